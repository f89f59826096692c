package com.ZalviVik.File;

import com.ZalviVik.Base.STIO;
import java.awt.Component;
import java.io.File;
import java.util.List;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/** File choosers: each returns the chosen path, or null when the user cancels. */
public class STFileChooser {

    private static File LastFolder = null;

    /** Chooses among the formats (all files when none); on save the first extension of the chosen format is added when the name has none. */
    private static String Choose(Component Parent, List<STFileFormatter> Formats, STIO.MODE TheMode, String StartPath, boolean Folders) {
        JFileChooser TheChooser = new JFileChooser(LastFolder);
        if (StartPath != null && !StartPath.isEmpty()) TheChooser.setSelectedFile(new File(StartPath));
        if (Folders) TheChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (Formats != null) for (STFileFormatter TheFormat : Formats) TheChooser.addChoosableFileFilter(TheFormat);
        if (Formats != null && !Formats.isEmpty()) TheChooser.setFileFilter(Formats.get(0));
        int Result = TheMode == STIO.MODE.SAVE ? TheChooser.showSaveDialog(Parent) : TheChooser.showOpenDialog(Parent);
        if (Result != JFileChooser.APPROVE_OPTION) return null;
        File TheFile = TheChooser.getSelectedFile();
        LastFolder = TheFile.getParentFile();
        String ThePath = TheFile.getPath();
        if (TheMode == STIO.MODE.SAVE && TheChooser.getFileFilter() instanceof STFileFormatter && STFileManager.GetExtension(ThePath).isEmpty()) {
            String Extension = ((STFileFormatter) TheChooser.getFileFilter()).GetExtensions()[0];
            if (!Extension.isEmpty()) ThePath += "." + Extension;
        }
        return ThePath;
    }

    /** A file of the given format, or of any format that loads or saves the class (null for every class). */
    public static String GetFilePathUsingClass(Component Parent, STFileFormatter TheFormat, STIO.MODE TheMode, Class TheClass, String StartPath) throws Exception {
        return Choose(Parent, TheFormat != null ? List.of(TheFormat) : STFileManager.GetFileFormats(TheMode, TheClass), TheMode, StartPath, false);
    }

    public static String GetFilePath(Component Parent, STFileFormatter TheFormat, STIO.MODE TheMode, String StartPath) {
        return Choose(Parent, TheFormat != null ? List.of(TheFormat) : null, TheMode, StartPath, false);
    }

    public static String GetFolderPath(Component Parent, STIO.MODE TheMode, String StartPath) {
        return Choose(Parent, null, TheMode, StartPath, true);
    }

    /** A project (.stx) file. */
    public static String GetSTXFilePath(Component Parent, STIO.MODE TheMode, String StartPath) {
        return Choose(Parent, List.of(STFileSTX.STX_FORMAT), TheMode, StartPath, false);
    }

    /** Puts the chosen path in the text field, starting from the path it holds. */
    public static void SetTextFieldToFilePath(JTextField TheField, Component Parent, STIO.MODE TheMode, STFileFormatter TheFormat, String StartPath) {
        String ThePath = GetFilePath(Parent, TheFormat, TheMode, StartPath != null ? StartPath : TheField.getText());
        if (ThePath != null) TheField.setText(ThePath);
    }
}
