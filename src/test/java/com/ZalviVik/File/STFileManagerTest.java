/*
 * Checks that STFileManager saves tables to tab-delimited, CSV and STX files and loads them back
 * unchanged. It also checks that a file with no types line gets its column types from its cells. A
 * bad number in a typed file must fail with the line number and leave the target table as it was.
 * Handlers are chosen by extension, mode and object class, and a missing file fails with a "does
 * not exist" message. NewTable builds the shared fixture and AssertSame compares headings, row
 * counts, column types and cell text. Every file lives in a per-test TemporaryFolder.
 */
package com.ZalviVik.File;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.FileHandlers.STFileGeoJSONRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Table.STColumn.COLUMN_TYPE;
import com.ZalviVik.Table.STTable;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class STFileManagerTest {

    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    /**
     * Builds a table with one column of each of four types and two rows. Row 1 sets only its name,
     * so its other cells stay at their defaults.
     */
    private static STTable NewTable() throws Exception {
        STTable TheTable = new STTable();
        TheTable.InsertColumn(-1, COLUMN_TYPE.STRING, "Name");
        TheTable.InsertColumn(-1, COLUMN_TYPE.INTEGER, "Count");
        TheTable.InsertColumn(-1, COLUMN_TYPE.DOUBLE, "Area");
        TheTable.InsertColumn(-1, COLUMN_TYPE.DATE, "Seen");
        TheTable.InsertRow(-1);
        TheTable.InsertRow(-1);
        // Holds a tab, a comma, quote marks and a newline, so each format's quoting and escaping
        // must keep the cell whole.
        TheTable.SetCell(0, 0, "tab\there, \"quoted\"\nnext line");
        TheTable.SetCell(0, 1, 42);
        TheTable.SetCell(0, 2, 2.5);
        TheTable.SetCell(0, 3, "2020/01/15 10:20:30");
        // "007" keeps its zeros only if the STRING column type is honoured when loading.
        TheTable.SetCell(1, 0, "007");
        return TheTable;
    }

    /**
     * Compares cells by their string form, so a value survives as long as its text does. The
     * column count is taken from Expected.
     */
    private static void AssertSame(STTable Expected, STTable Actual) throws Exception {
        assertArrayEquals(Expected.GetHeadings(), Actual.GetHeadings());
        assertEquals(Expected.GetNumRows(), Actual.GetNumRows());
        for (int i = 0; i < Expected.GetNumColumns(); i++) {
            assertEquals(Expected.GetColumn(i).GetType(), Actual.GetColumn(i).GetType());
            assertArrayEquals(Expected.GetColumn(i).GetStringArray(), Actual.GetColumn(i).GetStringArray());
        }
    }

    /** Tab-delimited (.txt), comma-separated (.csv) and STX (the attribute table's Save/Load) keep columns, types and cells. */
    @Test
    public void TableRoundTripsThroughEachTableFormat() throws Exception {
        STTable TheTable = NewTable();
        // The same source table goes to each format in turn, and the extension decides the
        // handler.
        for (String Name : new String[] { "t.txt", "t.csv", "t.stx" }) {
            String ThePath = new File(Folder.getRoot(), Name).getPath();
            STFileManager.SaveToFile(ThePath, TheTable, true, true);
            // A fresh table on each pass, so nothing left from the previous format can hide a
            // loss.
            STTable Loaded = new STTable();
            STFileManager.LoadFromFile(ThePath, Loaded, true);
            AssertSame(TheTable, Loaded);
        }
        // The date was set with slashes but reads back with dashes: the table keeps dates in this
        // one form, and saving did not alter it.
        assertEquals("2020-01-15 10:20:30", TheTable.GetStringCell(0, 3));
    }

    /** A table file from elsewhere has no types line: the cells give the types. */
    @Test
    public void PlainFileGetsTypesFromItsCells() throws Exception {
        File TheFile = Folder.newFile("plain.txt");
        // Value holds 2.5 and 3, so its column is DOUBLE. Code holds "A1" and an empty cell, so
        // its column is STRING. Lines end in CRLF.
        Files.writeString(TheFile.toPath(), "Id\tValue\tCode\r\n1\t2.5\tA1\r\n2\t3\t\r\n");
        STTable TheTable = new STTable();
        STFileManager.LoadFromFile(TheFile.getPath(), TheTable);
        assertEquals(COLUMN_TYPE.INTEGER, TheTable.GetColumn(0).GetType());
        assertEquals(COLUMN_TYPE.DOUBLE, TheTable.GetColumn(1).GetType());
        assertEquals(COLUMN_TYPE.STRING, TheTable.GetColumn(2).GetType());
        // "3" in a DOUBLE column reads as 3.0.
        assertEquals(3.0, TheTable.GetColumn(1).GetDoubleCell(1), 0);
    }

    @Test
    public void BadNumberInTypedFileNamesTheLine() throws Exception {
        File TheFile = Folder.newFile("bad.txt");
        // The second line is the types line. "lots" sits on the fourth line of the file, so that
        // is the line the message must name.
        Files.writeString(TheFile.toPath(), "Id\tArea\nINTEGER\tDOUBLE\n1\t2.5\n2\tlots\n");
        STTable TheTable = new STTable();
        // One column and three rows that the failed load must leave untouched.
        TheTable.InsertColumn(-1, COLUMN_TYPE.STRING, "Name");
        TheTable.SetNumRows(3);
        try {
            STFileManager.LoadFromFile(TheFile.getPath(), TheTable);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("line 4") && e.getMessage().contains("'lots' is not a number"));
        }
        // The table is left as it was
        assertArrayEquals(new String[] { "Name" }, TheTable.GetHeadings());
        assertEquals(3, TheTable.GetNumRows());
    }

    @Test
    public void HandlerIsPickedByExtensionModeAndClass() throws Exception {
        // The extension matches regardless of case.
        assertEquals(STFileText.class, STFileManager.GetFileHandler(STIO.MODE.LOAD, "a.TXT", STTable.class).getClass());
        assertEquals(STFileSTX.class, STFileManager.GetFileHandler(STIO.MODE.SAVE, "a.stx", STTable.class).getClass());
        STFileHandler TheHandler = STFileManager.GetFileHandler(STIO.MODE.SAVE, "r.js", STRaster.class);
        assertEquals(STFileGeoJSONRaster.class, TheHandler.getClass());
        // The handler keeps the path it was picked for.
        assertEquals("r.js", TheHandler.GetPath());
        AssertNoHandler(STIO.MODE.SAVE, "a.xyz", STTable.class);
        // Same path as the successful SAVE above, so only the mode differs here.
        AssertNoHandler(STIO.MODE.LOAD, "r.js", STRaster.class); // the GeoJSON raster handler only saves
        // A table extension with a raster class: the class must match too.
        AssertNoHandler(STIO.MODE.SAVE, "a.txt", STRaster.class);
    }

    /**
     * Passes only if GetFileHandler throws with the "no file handler" message.
     */
    private static void AssertNoHandler(STIO.MODE TheMode, String ThePath, Class TheClass) {
        try {
            STFileManager.GetFileHandler(TheMode, ThePath, TheClass);
            fail(ThePath);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Sorry, there is no file handler"));
        }
    }

    /** A missing file of any format (table, shapefile, ...) fails before a handler is picked. */
    @Test
    public void LoadingAMissingFileFails() throws Exception {
        try {
            // The file is never created.
            STFileManager.LoadFromFile(new File(Folder.getRoot(), "none.txt").getPath(), new STTable());
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
        }
    }
}
