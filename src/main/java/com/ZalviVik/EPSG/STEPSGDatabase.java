package com.ZalviVik.EPSG;

import com.ZalviVik.App.STPreferences;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;

/** The EPSG reference systems in the proj4 definitions that proj4j-epsg ships (proj4/nad/epsg) */
public class STEPSGDatabase {
	private static ArrayList<String[]> Definitions = null;

	/** Every definition as {code, name, proj4 parameters} */
	public static synchronized ArrayList<String[]> ReadDefinitions() throws Exception {
		if (Definitions != null) return Definitions;
		InputStream TheStream = STEPSGDatabase.class.getResourceAsStream("/proj4/nad/epsg");
		if (TheStream == null) throw new Exception("Sorry, the EPSG definitions of proj4j-epsg are not on the class path");
		ArrayList<String[]> Result = new ArrayList<String[]>();
		try (BufferedReader TheReader = new BufferedReader(new InputStreamReader(TheStream, "UTF-8"))) {
			String Line, Name = null;
			while ((Line = TheReader.readLine()) != null) {
				if (Line.startsWith("#")) Name = Line.substring(1).trim();
				else if (Line.startsWith("<") && Line.indexOf('>') > 0) {
					int End = Line.indexOf('>');
					Result.add(new String[] { Line.substring(1, End), Name, Line.substring(End + 1).replace("<>", "").trim() });
					Name = null;
				}
			}
		}
		Definitions = Result;
		return Result;
	}

	/** The file of projected coordinate systems that the program offers, in the preferences folder */
	public static String GetPCSFilePath() throws Exception {
		return new File(STPreferences.GetFile().getParentFile(), "PCSes.txt").getPath();
	}

	/** Saves the projected coordinate systems (code and name, tab-delimited, a line each) to GetPCSFilePath() */
	public static void QueryAndSavePCSes() throws Exception {
		File TheFile = new File(GetPCSFilePath());
		TheFile.getParentFile().mkdirs();
		try (PrintWriter TheWriter = new PrintWriter(TheFile, "UTF-8")) {
			for (String[] Entry : ReadDefinitions()) {
				if (Entry[1] != null && !Entry[2].contains("+proj=longlat") && !Entry[2].contains("+proj=geocent"))
					TheWriter.println(Entry[0] + "\t" + Entry[1]);
			}
		}
	}

	/** The saved projected coordinate systems as {code, name}; saves them first when there is no file yet */
	public static ArrayList<String[]> GetPCSes() throws Exception {
		File TheFile = new File(GetPCSFilePath());
		if (!TheFile.exists()) QueryAndSavePCSes();
		ArrayList<String[]> Result = new ArrayList<String[]>();
		for (String Line : Files.readAllLines(TheFile.toPath())) {
			String[] Fields = Line.split("\t", 2);
			if (Fields.length == 2) Result.add(Fields);
		}
		return Result;
	}
}
