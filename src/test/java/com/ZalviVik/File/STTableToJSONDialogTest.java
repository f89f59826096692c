package com.ZalviVik.File;

import static org.junit.Assert.*;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import javax.swing.JTextField;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class STTableToJSONDialogTest {

    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    /** Utilities > Table to JSON...: source and destination typed in, then OK. */
    @Test
    public void OKWritesTheCSVLinesAsAJSONArray() throws Exception {
        File Source = Folder.newFile("t.csv"), Destin = new File(Folder.getRoot(), "t.json");
        Files.writeString(Source.toPath(), "Name,Count\r\n  Oak , 3 \r\nPine,12\r\n\"Big\" Elm,C:\\Trees\r\n");
        STTableToJSONDialog TheDialog = new STTableToJSONDialog(null, false);
        ArrayList<JTextField> Fields = new ArrayList<>();
        for (Component TheComponent : TheDialog.getContentPane().getComponents())
            if (TheComponent instanceof JTextField)
                Fields.add((JTextField) TheComponent);
        Fields.get(0).setText(Source.getPath());
        Fields.get(1).setText(Destin.getPath());
        TheDialog.getRootPane().getDefaultButton().doClick();
        // Only the line's ends are trimmed; quote marks and backslashes are escaped; no comma follows the last line, so the array is valid JSON
        assertEquals("[\r\n[\"Name\",\"Count\"],\r\n[\"Oak \",\" 3\"],\r\n[\"Pine\",\"12\"],\r\n[\"\\\"Big\\\" Elm\",\"C:\\\\Trees\"]\r\n]\r\n", Files.readString(Destin.toPath()));
    }
}
