/*
 * Loads and saves any STBase object as UTF-8 text through STFileText's string helpers. Saving
 * writes the object's WriteToSTX text; loading finds the object's opening tag and hands the text
 * and that offset to its LoadFromString.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBase;

/** The program's own STX text files: any object written with WriteToSTX and read back with LoadFromString. */
public class STFileSTX extends STFileHandler {

    public static final STFileFormatter STX_FORMAT = new STFileFormatter(STFileSTX.class, "Project Files", "stx", true, true);

    @Override
    public STFileFormatter[] GetFileFormats(Class TheClass) {
        return new STFileFormatter[] { STX_FORMAT };
    }

    @Override
    public Class[] GetInputClasses(int Index) {
        return new Class[] { STBase.class };
    }

    @Override
    public Class[] GetOutputClasses(int Index) {
        return new Class[] { STBase.class };
    }

    @Override
    public void LoadFromFile(STBase TheContent) throws Exception {
        String Text = STFileText.LoadString(GetPath(), STFileText.CHARSET.UTF8);
        // For an STTable the search is for "<STTable"; the first match is used, and when there is
        // none the load stops before the content is touched.
        int Start = Text.indexOf('<' + TheContent.getClass().getSimpleName());
        if (Start < 0) throw new Exception("Sorry, " + GetPath() + " holds no " + TheContent.getClass().getSimpleName());
        TheContent.LoadFromString(Text, Start);
    }

    @Override
    public void SaveToFile(STBase TheContent) throws Exception {
        STFileText.SaveString(GetPath(), TheContent.WriteToSTX(null, "", 0));
    }
}
