package com.ZalviVik.File;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.SRS.STFilePRJ;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Utility.STFileUtil;
import java.io.File;

/**
 * Base of all file handlers. A handler reads the classes GetOutputClasses names from the file at
 * GetPath() and writes the classes GetInputClasses names to it, in the formats GetFileFormats lists.
 * STFileManager picks the handler for a path and a content class.
 */
public class STFileHandler extends STProcess implements STIO {

    private String Path = null;
    private STIO.MODE Mode = STIO.MODE.LOAD;

    public STFileHandler() {
    }

    public String GetPath() { return Path; }
    public void SetPath(String New) { Path = New; }
    public STIO.MODE GetMode() { return Mode; }
    public void SetMode(STIO.MODE New) { Mode = New; }

    /** The formats this handler offers for the content class (a null class asks for every format). */
    public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception {
        return new STFileFormatter[0];
    }

    /** The classes this handler can save. */
    public Class[] GetInputClasses(int Index) throws Exception {
        return new Class[0];
    }

    /** The classes this handler can load into; null or empty when it only saves. */
    public Class[] GetOutputClasses(int Index) throws Exception {
        return new Class[0];
    }

    public boolean SupportsReading() throws Exception {
        for (STFileFormatter TheFormat : GetFileFormats(null)) if (TheFormat.GetCanRead()) return true;
        return false;
    }

    public boolean SupportsWriting() throws Exception {
        for (STFileFormatter TheFormat : GetFileFormats(null)) if (TheFormat.GetCanWrite()) return true;
        return false;
    }

    /** True when the handler has settings to ask for before loading (STFileManager then shows its settings dialog). */
    public boolean HasLoadDialog() { return false; }
    public boolean HasSaveDialog() { return false; }

    public void LoadFromFile(STBase TheContent) throws Exception {
        throw new Exception("Sorry, the " + getClass().getSimpleName() + " handler cannot load a " + TheContent.getClass().getSimpleName());
    }

    public void SaveToFile(STBase TheContent) throws Exception {
        throw new Exception("Sorry, the " + getClass().getSimpleName() + " handler cannot save a " + TheContent.getClass().getSimpleName());
    }

    /** The reference system in the .prj file beside the file, or null when there is none. */
    public STSRS LoadRefSystemFromFile() throws Exception {
        return STFileManager.LoadRefSystemFromFile(GetPath());
    }

    /** Writes the reference system to the .prj file beside the file; a null system writes nothing. */
    public void SaveToFile(STSRS TheRefSystem) throws Exception {
        if (TheRefSystem != null) STFilePRJ.Save(TheRefSystem, GetPRJPath(GetPath()));
    }

    /** roads.shp gives roads.prj */
    public static String GetPRJPath(String ThePath) {
        return STFileUtil.GetFilePathWithoutExtension(ThePath) + ".prj";
    }

    /** A short text about the file; subclasses append what they know about its content. */
    public String LoadInformationFromFile() throws Exception {
        File TheFile = new File(GetPath());
        if (!TheFile.exists()) throw new Exception("Sorry, the file " + GetPath() + " does not exist");
        return "File: " + TheFile.getAbsolutePath() + "\nSize: " + TheFile.length() + " bytes\n";
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        if (Path != null) TheSettings.Add(STFileHandler.class, "Path", Path);
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        String New = TheSettings.Get(STFileHandler.class, "Path", "");
        if (!New.isEmpty()) Path = New;
    }
}
