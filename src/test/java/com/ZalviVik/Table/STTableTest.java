/*
 * Checks the table's typed columns: how SetCell converts a value to the column's type, how it
 * reads back, and which values are refused. It also checks that inserted and deleted rows keep
 * columns and the selection aligned, and that the random selector sizes its selection correctly. A
 * refusal shows up as an exception whose message starts with "Sorry".
 */
package com.ZalviVik.Table;

import static org.junit.Assert.*;

import com.ZalviVik.Table.STColumn.COLUMN_TYPE;
import java.util.Calendar;
import org.junit.Test;

public class STTableTest {

    /**
     * Writes Value to row 0 of Column and expects a refusal; fail names the value if none comes,
     * and a wrong message is shown if the assert fails.
     */
    private static void AssertRejects(STTable TheTable, int Column, String Value) {
        try {
            TheTable.SetCell(0, Column, Value);
            fail(Value);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Sorry"));
        }
    }

    @Test
    public void CellsFollowTheirColumnType() throws Exception {
        STTable TheTable = new STTable();
        TheTable.SetNumRows(1);
        int S = TheTable.InsertColumn(-1, COLUMN_TYPE.STRING, "S");
        int I = TheTable.InsertColumn(-1, COLUMN_TYPE.INTEGER, "I");
        int D = TheTable.InsertColumn(-1, COLUMN_TYPE.DOUBLE, "D");
        int T = TheTable.InsertColumn(-1, COLUMN_TYPE.DATE, "T");
        int B = TheTable.InsertColumn(-1, COLUMN_TYPE.BLOB, "B");

        // Surrounding spaces are accepted by an integer column, and the cell reads back as 12.
        TheTable.SetCell(0, I, " 12 ");
        // The int 3 in a double column reads back as "3.0", while the double 4.0 in a string
        // column reads back as "4".
        TheTable.SetCell(0, D, 3);
        TheTable.SetCell(0, S, 4.0);
        // A year-month-day string with an unpadded month is parsed; Calendar.MONTH is zero-based,
        // so the third month compares equal to Calendar.MARCH.
        TheTable.SetCell(0, T, "2021-3-5");
        TheTable.SetCell(0, B, "AAEC");
        assertEquals(12, TheTable.GetIntegerCell(0, I));
        assertEquals("3.0", TheTable.GetStringCell(0, D));
        assertEquals("4", TheTable.GetStringCell(0, S));
        assertEquals(Calendar.MARCH, TheTable.GetColumn(T).GetDateCell(0).get(Calendar.MONTH));
        assertEquals("AAEC", TheTable.GetStringCell(0, B));

        // An integer column refuses "1.5" rather than truncating it.
        AssertRejects(TheTable, I, "1.5");
        AssertRejects(TheTable, I, "abc");
        AssertRejects(TheTable, D, "x");
        AssertRejects(TheTable, T, "hello");
        try {
            // A number is refused by a date column even though a date string is accepted.
            TheTable.SetCell(0, T, 1.0);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Sorry"));
        }
        // Empty cells: numbers read 0, a date reads null
        TheTable.SetCell(0, I, "");
        TheTable.SetCell(0, T, "");
        assertEquals(0, TheTable.GetIntegerCell(0, I));
        assertNull(TheTable.GetColumn(T).GetDateCell(0));
    }

    @Test
    public void RowsInsertDeleteAndCloneKeepColumnsAligned() throws Exception {
        STTable TheTable = new STTable();
        TheTable.InsertColumn(0, COLUMN_TYPE.DOUBLE, "X");
        TheTable.GetColumn(0).SetDoubleArray(new double[] { 1, 2, 3 });
        // Inserting at 0 pushes X to index 1; the new Name column takes the table's three rows as
        // empty strings.
        TheTable.InsertColumn(0, COLUMN_TYPE.STRING, "Name");
        assertEquals(3, TheTable.GetNumRows());
        TheTable.SetRowsSelected(new boolean[] { false, true, false });
        // InsertRow returns the new row's index. The row gets "" and 0.0, it is unselected, and
        // the old row 1's selection moves to row 2.
        assertEquals(1, TheTable.InsertRow(1));
        TheTable.SetCell(1, 0, "new");
        assertArrayEquals(new String[] { "", "new", "", "" }, TheTable.GetColumn(0).GetStringArray());
        assertArrayEquals(new String[] { "1.0", "0.0", "2.0", "3.0" }, TheTable.GetColumn(1).GetStringArray());
        assertArrayEquals(new boolean[] { false, false, true, false }, TheTable.GetRowsSelected());

        // The clone is independent: deleting its row 0 and editing it leave the original with 4
        // rows and 0.0 at row 1, column 1.
        STTable Copy = (STTable) TheTable.clone();
        Copy.DeleteRow(0);
        Copy.SetCell(0, 1, 9.0);
        assertEquals(4, TheTable.GetNumRows());
        assertEquals(0.0, TheTable.GetDoubleCell(1, 1), 0);
        // Deleting row 0 of the copy also drops its selection flag, so the selection stays aligned
        // with the rows.
        assertArrayEquals(new boolean[] { false, true, false }, Copy.GetRowsSelected());
    }

    @Test
    public void RandomizerSelectsTheAskedCount() throws Exception {
        STTable TheTable = new STTable();
        TheTable.SetNumRows(40);
        STSelectRandomizer TheRandomizer = new STSelectRandomizer();
        TheRandomizer.Select(TheTable);
        // 10 % of 40 rows gives 4.
        assertEquals(4, TheTable.GetNumRowsSelected()); // 10% by default
        TheRandomizer.SetAmount(STSelectRandomizer.AMOUNT.NUMBER, 7);
        TheRandomizer.Select(TheTable);
        assertEquals(7, TheTable.GetNumRowsSelected());
        TheRandomizer.SetAmount(STSelectRandomizer.AMOUNT.NUMBER, 100);
        TheRandomizer.Select(TheTable);
        // Asking for 100 rows in a 40-row table selects all 40 instead of failing.
        assertEquals(40, TheTable.GetNumRowsSelected());
        // Unlike a count above the row total, a percentage above 100 is refused.
        TheRandomizer.SetAmount(STSelectRandomizer.AMOUNT.PERCENTAGE, 150);
        try {
            TheRandomizer.Select(TheTable);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Sorry"));
        }
    }
}
