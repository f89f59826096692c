package com.ZalviVik.File;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * One file format of a handler (the handler's class is passed but not kept): a description, its
 * extensions (without the dot; "" for a folder format) and whether the handler can read and write
 * it. Also the chooser's filter.
 */
public class STFileFormatter extends FileFilter {

    private final String Description;
    private final String[] Extensions;
    private final boolean CanRead;
    private final boolean CanWrite;

    public STFileFormatter(Class TheHandlerClass, String TheDescription, String Extension, boolean Read, boolean Write) {
        this(TheHandlerClass, TheDescription, new String[] { Extension }, Read, Write);
    }

    public STFileFormatter(Class TheHandlerClass, String TheDescription, String[] TheExtensions, boolean Read, boolean Write) {
        Description = TheDescription;
        Extensions = TheExtensions;
        CanRead = Read;
        CanWrite = Write;
    }

    public String[] GetExtensions() { return Extensions; }
    public boolean GetCanRead() { return CanRead; }
    public boolean GetCanWrite() { return CanWrite; }

    /** True when the path ends with one of the extensions (case ignored); a folder format matches folders and paths without an extension. */
    public boolean Matches(String ThePath) {
        String Extension = STFileManager.GetExtension(ThePath);
        for (String Candidate : Extensions) {
            if (Candidate.equalsIgnoreCase(Extension)) return true;
            if (Candidate.isEmpty() && new File(ThePath).isDirectory()) return true;
        }
        return false;
    }

    @Override
    public boolean accept(File TheFile) {
        return TheFile.isDirectory() || Matches(TheFile.getPath());
    }

    @Override
    public String getDescription() {
        return Description + (Extensions[0].isEmpty() ? "" : " (*." + String.join(", *.", Extensions) + ")");
    }
}
