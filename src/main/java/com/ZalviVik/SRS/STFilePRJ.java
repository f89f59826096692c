package com.ZalviVik.SRS;

import java.io.File;
import java.nio.file.Files;

/** ESRI .prj files: the reference system as WKT beside a data file */
public class STFilePRJ {
	public STFilePRJ() { }

	public static void Save(STSRS TheRefSystem, String PRJFilePath) throws Exception {
		Files.writeString(new File(PRJFilePath).toPath(), TheRefSystem.GetWKT());
	}

	/** The reference system in a .prj file, or null when there is no such file */
	public static STSRS Load(String PRJFilePath) throws Exception {
		File TheFile = new File(PRJFilePath);
		if (!TheFile.exists()) return null;
		return STSRS.NewFromWKT(Files.readString(TheFile.toPath()));
	}
}
