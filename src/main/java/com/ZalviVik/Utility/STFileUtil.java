package com.ZalviVik.Utility;

import java.io.File;

/** File path helpers. Paths may use '/' or '\' as separators. */
public class STFileUtil
{
	private static int LastSeparator(String Path)
	{
		return Math.max(Path.lastIndexOf('/'), Path.lastIndexOf('\\'));
	}

	/** The path with '\' taken as a separator: turned into '/' where that is the platform's separator. */
	public static String GetPlatformPath(String Path)
	{
		return File.separatorChar == '/' ? Path.replace('\\', '/') : Path;
	}

	/** Joins a folder and a name with one separator between them. */
	public static String AppendPaths(String Folder, String Name)
	{
		if (Folder == null || Folder.isEmpty()) return Name;
		boolean FolderEnds = Folder.endsWith("/") || Folder.endsWith("\\");
		boolean NameStarts = Name.startsWith("/") || Name.startsWith("\\");
		if (FolderEnds && NameStarts) return Folder + Name.substring(1);
		return FolderEnds || NameStarts ? Folder + Name : Folder + "/" + Name;
	}

	/** Deletes everything inside the folder (the folder itself stays); a missing folder is left as it is. */
	public static void DeleteAllContents(String TempFolder) throws Exception
	{
		File[] TheFiles = new File(TempFolder).listFiles();
		if (TheFiles == null) return;
		for (File TheFile : TheFiles)
		{
			if (TheFile.isDirectory()) DeleteAllContents(TheFile.getPath());
			DeleteFile(TheFile.getPath());
		}
	}

	/** Deletes the file (or empty folder) if it exists. */
	public static void DeleteFile(String Path) throws Exception
	{
		File TheFile = new File(Path);
		if (TheFile.exists() && TheFile.delete() == false)
			throw new Exception("Sorry, the file " + Path + " could not be deleted");
	}

	/** The text after the last '.' of the file name ("" when it has none), e.g. "js" for roads.js. */
	public static String GetFileExtension(String FilePath)
	{
		int Index = FilePath.lastIndexOf('.');
		return Index > LastSeparator(FilePath) ? FilePath.substring(Index + 1) : "";
	}

	/** The file name part of a path, with or without its extension. */
	public static String GetFileNameFromPath(String FilePath, boolean WithExtension) throws Exception
	{
		String Name = FilePath.substring(LastSeparator(FilePath) + 1);
		int Index = Name.lastIndexOf('.');
		return WithExtension || Index == -1 ? Name : Name.substring(0, Index);
	}

	/** The path without the extension of its file name: C:/data/roads.js gives C:/data/roads. */
	public static String GetFilePathWithoutExtension(String FilePath)
	{
		int Index = FilePath.lastIndexOf('.');
		return Index > LastSeparator(FilePath) ? FilePath.substring(0, Index) : FilePath;
	}

	/**
	 * Creates the folders of a path: all of it when it ends with a separator or names no file
	 * (no extension), otherwise the folder that holds the file.
	 */
	public static void MakeSureFilePathExists(String Path) throws Exception
	{
		Path = GetPlatformPath(Path);
		String Folder = Path;
		if (!(Path.endsWith("/") || Path.endsWith("\\")) && GetFileExtension(Path).length() > 0)
			Folder = Path.substring(0, LastSeparator(Path) + 1);
		if (Folder.isEmpty()) return;
		File TheFolder = new File(Folder);
		if (TheFolder.isDirectory() == false && TheFolder.mkdirs() == false)
			throw new Exception("Sorry, the folder " + Folder + " could not be created");
	}
}
