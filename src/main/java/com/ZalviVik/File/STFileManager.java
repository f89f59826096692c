package com.ZalviVik.File;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.FileHandlers.STFileASCII;
import com.ZalviVik.FileHandlers.STFileCanvasMapFolder;
import com.ZalviVik.FileHandlers.STFileImage;
import com.ZalviVik.FileHandlers.STFileGPX;
import com.ZalviVik.FileHandlers.STFileGeoJSONRaster;
import com.ZalviVik.FileHandlers.STFileOGR;
import com.ZalviVik.FileHandlers.STFileShapefile;
import com.ZalviVik.SRS.STFilePRJ;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STFileUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The one list of file-handler classes, and loading and saving by path: the handler is the first
 * one in the list with a format for the path's extension (readable when loading, writable when
 * saving) whose classes take the content (GetOutputClasses when loading, GetInputClasses when saving).
 */
public class STFileManager {

    /** Each handler's owner adds its class here. */
    private static final List<Class<? extends STFileHandler>> HandlerClasses = new ArrayList<>(Arrays.asList(
        STFileText.class,
        STFileSTX.class,
        STFileGPX.class,
        STFileGeoJSONRaster.class,
        STFileCanvasMapFolder.class,
        STFileASCII.class, STFileImage.class,
        STFileShapefile.class,
        STFileOGR.class));

    /** The extension of the file name, lower case and without the dot ("" when there is none). */
    public static String GetExtension(String ThePath) {
        return STFileUtil.GetFileExtension(ThePath).toLowerCase();
    }

    /** Every format of every handler for the class (null for all) that can load or save as asked. */
    public static List<STFileFormatter> GetFileFormats(STIO.MODE TheMode, Class TheClass) throws Exception {
        List<STFileFormatter> Result = new ArrayList<>();
        for (Class<? extends STFileHandler> TheHandlerClass : HandlerClasses) {
            STFileFormatter[] Formats = null;
            try {
                Formats = TheHandlerClass.getDeclaredConstructor().newInstance().GetFileFormats(TheClass);
            } catch (Exception | LinkageError e) {
                // a handler whose library is missing offers nothing
            }
            if (Formats != null) for (STFileFormatter TheFormat : Formats) {
                if (TheMode == STIO.MODE.LOAD ? TheFormat.GetCanRead() : TheFormat.GetCanWrite()) Result.add(TheFormat);
            }
        }
        return Result;
    }

    /** The handler, with its path and mode set, that loads the file into (or saves from) the class. */
    public static STFileHandler GetFileHandler(STIO.MODE TheMode, String ThePath, Class TheClass) throws Exception {
        Exception Problem = null;
        for (Class<? extends STFileHandler> TheHandlerClass : HandlerClasses) {
            try {
                STFileHandler TheHandler = TheHandlerClass.getDeclaredConstructor().newInstance();
                if (!HasFormat(TheHandler, TheMode, ThePath, TheClass)) continue;
                TheHandler.SetPath(ThePath);
                TheHandler.SetMode(TheMode);
                Class[] Classes = TheMode == STIO.MODE.LOAD ? TheHandler.GetOutputClasses(0) : TheHandler.GetInputClasses(0);
                if (Classes != null) for (Class Candidate : Classes) {
                    if (TheClass == null || Candidate.isAssignableFrom(TheClass)) return TheHandler;
                }
            } catch (Exception | LinkageError e) {
                Problem = e instanceof Exception ? (Exception) e : new Exception(e.toString());
            }
        }
        if (Problem != null) throw Problem;
        throw new Exception("Sorry, there is no file handler to " + (TheMode == STIO.MODE.LOAD ? "load" : "save") + " a "
            + (TheClass == null ? "content" : TheClass.getSimpleName()) + " " + (TheMode == STIO.MODE.LOAD ? "from" : "to") + " " + ThePath);
    }

    private static boolean HasFormat(STFileHandler TheHandler, STIO.MODE TheMode, String ThePath, Class TheClass) throws Exception {
        // the GPX handler lists no formats (it stays out of the file choosers): it is reached by its extension
        if (TheHandler instanceof STFileGPX) return GetExtension(ThePath).equals("gpx");
        STFileFormatter[] Formats = TheHandler.GetFileFormats(TheClass);
        if (Formats != null) for (STFileFormatter TheFormat : Formats) {
            if ((TheMode == STIO.MODE.LOAD ? TheFormat.GetCanRead() : TheFormat.GetCanWrite()) && TheFormat.Matches(ThePath)) return true;
        }
        return false;
    }

    //******************************************************************
    public static void LoadFromFile(String ThePath, STBase TheContent) throws Exception {
        LoadFromFile(ThePath, TheContent, false);
    }

    /** Loads the file into the content; WithDialog first shows the handler's settings (when it has some) and stops on Cancel. */
    public static void LoadFromFile(String ThePath, STBase TheContent, boolean WithDialog) throws Exception {
        ThePath = STFileUtil.GetPlatformPath(ThePath);
        if (!new File(ThePath).exists()) throw new Exception("Sorry, the file " + ThePath + " does not exist");
        STFileHandler TheHandler = GetFileHandler(STIO.MODE.LOAD, ThePath, TheContent.getClass());
        if (WithDialog && TheHandler.HasLoadDialog() && !ShowDialog(TheHandler)) return;
        TheHandler.LoadFromFile(TheContent);
    }

    public static void SaveToFile(String ThePath, STBase TheContent) throws Exception {
        SaveToFile(ThePath, TheContent, false, false, null);
    }

    public static void SaveToFile(String ThePath, STBase TheContent, boolean WithDialog, boolean WithProgress) throws Exception {
        SaveToFile(ThePath, TheContent, WithDialog, WithProgress, null);
    }

    /**
     * Saves the content. WithDialog first shows the handler's settings (when it has some) and stops on
     * Cancel; the handler reports its progress in TheProgressDialog when one is given, else, when
     * WithProgress, in a progress window opened for the save (while the main window shows).
     */
    public static void SaveToFile(String ThePath, STBase TheContent, boolean WithDialog, boolean WithProgress, STProcess.STProgressDialog TheProgressDialog) throws Exception {
        ThePath = STFileUtil.GetPlatformPath(ThePath);
        STFileHandler TheHandler = GetFileHandler(STIO.MODE.SAVE, ThePath, TheContent.getClass());
        if (WithDialog && TheHandler.HasSaveDialog() && !ShowDialog(TheHandler)) return;
        if (TheProgressDialog != null) TheHandler.SetProgressDialog(TheProgressDialog);
        else if (WithProgress) TheHandler.StartProgress("Saving", new File(ThePath).getName());
        try {
            TheHandler.SaveToFile(TheContent);
        } finally {
            TheHandler.EndProgress();
        }
    }

    private static boolean ShowDialog(STFileHandler TheHandler) throws Exception {
        STSettingsDialog TheDialog = TheHandler.NewSettingsDialog(null, true, true);
        TheDialog.setVisible(true);
        return TheDialog.GetOKPressed();
    }

    /** The reference system in the .prj file beside the file, or null when there is none. */
    public static STSRS LoadRefSystemFromFile(String ThePath) throws Exception {
        return STFilePRJ.Load(STFileHandler.GetPRJPath(ThePath));
    }
}
