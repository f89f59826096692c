/*
 * Keeps attribute columns that must share one row count, plus optional per-row selection flags.
 * GetNumRows reconciles lengths: it raises NumRows and every column to the longest column, and row
 * edits, selection reads and the Swing model call it first. Changes to rows, columns or selection
 * call DataChanged, which refreshes the window only after SetVisible has built it. Columns are
 * saved and loaded as contained objects, and clone deep-copies columns and selection but not the
 * window.
 */
package com.ZalviVik.Table;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import java.util.ArrayList;
import java.util.Arrays;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * An attribute table: typed columns (STColumn) of the same number of rows, addressed (row, column),
 * with a per-row selection. Rows line up with the features of the parent layer.
 */
public class STTable extends STBase {

    private ArrayList<STColumn> Columns = new ArrayList<>();
    /**
     * May lag behind a column that was lengthened directly, until GetNumRows updates it.
     */
    private int NumRows = 0;
    private boolean[] RowsSelected = null; // null while nothing was ever selected
    private STContent Parent = null;
    private JFrame TheFrame = null;
    /**
     * Null until the window is first shown, so DataChanged does nothing before that.
     */
    private Model TheModel = null;

    public STTable() {
    }

    public void SetParent(STContent New) { Parent = New; }

    //******************************************************************
    // Columns
    public int GetNumColumns() { return Columns.size(); }

    public STColumn GetColumn(int ColumnIndex) throws Exception {
        // A bad index gives a readable error rather than an IndexOutOfBoundsException.
        if (ColumnIndex < 0 || ColumnIndex >= Columns.size()) throw new Exception("Sorry, the table has no column " + ColumnIndex);
        return Columns.get(ColumnIndex);
    }

    public String GetHeading(int ColumnIndex) throws Exception { return GetColumn(ColumnIndex).GetHeading(); }

    public String[] GetHeadings() {
        String[] Result = new String[Columns.size()];
        for (int i = 0; i < Result.length; i++) Result[i] = Columns.get(i).GetHeading();
        return Result;
    }

    /** Index of the column with this heading (case ignored), -1 if none. */
    public int GetColumnIndex(String Heading) {
        // Case is ignored, and when headings repeat the first match wins.
        for (int i = 0; i < Columns.size(); i++) if (Columns.get(i).GetHeading().equalsIgnoreCase(Heading)) return i;
        return -1;
    }

    /** Inserts an empty column before ColumnIndex (-1 appends) and returns its index. */
    public int InsertColumn(int ColumnIndex, STColumn.COLUMN_TYPE TheType, String Heading) throws Exception {
        // Any index outside 0..size appends, not only -1; for example, 7 with three columns gives
        // 3.
        if (ColumnIndex < 0 || ColumnIndex > Columns.size()) ColumnIndex = Columns.size();
        // The column starts with NumRows rows so it lines up with the others.
        Columns.add(ColumnIndex, new STColumn(TheType, Heading, NumRows));
        DataChanged();
        return ColumnIndex;
    }

    public void DeleteColumn(int ColumnIndex) throws Exception {
        Columns.remove(GetColumn(ColumnIndex));
        DataChanged();
    }

    //******************************************************************
    // Rows. A column given a longer array (SetDoubleArray) lengthens the table.
    public int GetNumRows() {
        // Never shrinks: with NumRows 3 and one column of 5 rows, the result is 5 and every column
        // is padded to 5.
        int Max = NumRows;
        for (STColumn TheColumn : Columns) Max = Math.max(Max, TheColumn.GetNumRows());
        for (STColumn TheColumn : Columns) TheColumn.SetNumRows(Max);
        return NumRows = Max;
    }

    public void SetNumRows(int New) {
        NumRows = New;
        for (STColumn TheColumn : Columns) TheColumn.SetNumRows(New);
        // Flags of kept rows survive and new rows start unselected; a null selection stays null.
        if (RowsSelected != null) RowsSelected = Arrays.copyOf(RowsSelected, New);
        DataChanged();
    }

    /** Inserts an empty row before RowIndex (-1 appends) and returns its index. */
    public int InsertRow(int RowIndex) {
        GetNumRows(); // brings every column to the same length
        if (RowIndex < 0 || RowIndex > NumRows) RowIndex = NumRows;
        for (STColumn TheColumn : Columns) TheColumn.InsertRow(RowIndex);
        if (RowsSelected != null) {
            // Inserting at 1 in 4 rows puts old flag 0 at 0 and old flags 1..3 at 2..4, and row 1
            // starts unselected.
            boolean[] New = new boolean[NumRows + 1];
            System.arraycopy(RowsSelected, 0, New, 0, RowIndex);
            System.arraycopy(RowsSelected, RowIndex, New, RowIndex + 1, NumRows - RowIndex);
            RowsSelected = New;
        }
        NumRows++;
        DataChanged();
        return RowIndex;
    }

    public void DeleteRow(int RowIndex) {
        GetNumRows();
        // RowIndex must be an existing row. The flags after it shift down, so deleting row 1 of 4
        // moves old flags 2..3 to 1..2.
        for (STColumn TheColumn : Columns) TheColumn.DeleteRow(RowIndex);
        if (RowsSelected != null) {
            boolean[] New = new boolean[NumRows - 1];
            System.arraycopy(RowsSelected, 0, New, 0, RowIndex);
            System.arraycopy(RowsSelected, RowIndex + 1, New, RowIndex, NumRows - 1 - RowIndex);
            RowsSelected = New;
        }
        NumRows--;
        DataChanged();
    }

    //******************************************************************
    // Cells
    public String GetStringCell(int RowIndex, int ColumnIndex) throws Exception { return GetColumn(ColumnIndex).GetStringCell(RowIndex); }
    public double GetDoubleCell(int RowIndex, int ColumnIndex) throws Exception { return GetColumn(ColumnIndex).GetDoubleCell(RowIndex); }
    public int GetIntegerCell(int RowIndex, int ColumnIndex) throws Exception { return GetColumn(ColumnIndex).GetIntegerCell(RowIndex); }

    /**
     * The cell setters do not call DataChanged, so they do not refresh an open window.
     */
    public void SetCell(int RowIndex, int ColumnIndex, String Value) throws Exception { GetColumn(ColumnIndex).SetCell(RowIndex, Value); }
    public void SetCell(int RowIndex, int ColumnIndex, double Value) throws Exception { GetColumn(ColumnIndex).SetCell(RowIndex, Value); }
    public void SetCell(int RowIndex, int ColumnIndex, int Value) throws Exception { GetColumn(ColumnIndex).SetCell(RowIndex, Value); }

    //******************************************************************
    // Selection
    /** One flag per row, or null when no row has been selected. */
    public boolean[] GetRowsSelected() {
        // Syncs with GetNumRows first, padding with false when a column grew. It returns the
        // table's own array, not a copy.
        if (RowsSelected != null && RowsSelected.length != GetNumRows()) RowsSelected = Arrays.copyOf(RowsSelected, NumRows);
        return RowsSelected;
    }

    /** Sets the selection flags (null clears the selection). */
    public void SetRowsSelected(boolean[] New) {
        // Kept as given, with no length check; the next GetRowsSelected fits it to the row count.
        RowsSelected = New;
        DataChanged();
    }

    public int GetNumRowsSelected() {
        int Result = 0;
        if (GetRowsSelected() != null) for (boolean Selected : RowsSelected) if (Selected) Result++;
        return Result;
    }

    //******************************************************************
    /** Shows (or hides) a window with the table's cells; edits are written back to the columns. */
    public void SetVisible(boolean Visible) throws Exception {
        // The frame and its model are built once, on the first show; hiding keeps them.
        if (Visible && TheFrame == null) {
            TheFrame = new JFrame(Parent != null ? "Attributes of " + Parent.GetName() : "Attributes");
            TheFrame.add(new JScrollPane(new JTable(TheModel = new Model())));
            TheFrame.setSize(600, 400);
        }
        if (TheFrame != null) TheFrame.setVisible(Visible);
    }

    private void DataChanged() {
        // A structure change makes the JTable re-read the headings and the row and column counts,
        // not only the cells.
        if (TheModel != null) TheModel.fireTableStructureChanged();
    }

    private class Model extends AbstractTableModel {
        /**
         * Goes through GetNumRows, so painting also pads short columns.
         */
        public int getRowCount() { return GetNumRows(); }
        public int getColumnCount() { return Columns.size(); }
        public String getColumnName(int Column) { return Columns.get(Column).GetHeading(); }
        public boolean isCellEditable(int Row, int Column) { return true; }
        public Object getValueAt(int Row, int Column) {
            try {
                // A cell that cannot be read shows as empty instead of breaking the paint.
                return Columns.get(Column).GetStringCell(Row);
            } catch (Exception e) {
                return "";
            }
        }
        public void setValueAt(Object Value, int Row, int Column) {
            try {
                Columns.get(Column).SetCell(Row, (String) Value);
            } catch (Exception e) {
                // setValueAt cannot throw checked exceptions, so a rejected edit is reported here.
                STReport.Error(e);
            }
        }
    }

    //******************************************************************
    // STX: the columns are the contained objects
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        // Resets to an empty table with no selection; SetContainedObjectProperties adds columns
        // one at a time.
        Columns.clear();
        NumRows = 0;
        RowsSelected = null;
        DataChanged();
    }

    @Override
    public String GetContainedObjectsProperties(int TheLevel) throws Exception {
        String Result = "";
        // Each column appends its text to the accumulated string, in column order.
        for (STColumn TheColumn : Columns) Result = TheColumn.WriteToSTX(STTable.class, Result, TheLevel);
        return Result;
    }

    @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception {
        if (!ContainedObjectClassName.equals("STColumn")) return super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
        STColumn TheColumn = new STColumn();
        // Parsing starts at IndexStart, and the position after the column is returned to the
        // caller.
        IndexStart = TheColumn.LoadFromString(TheString, IndexStart);
        Columns.add(TheColumn);
        // Raises NumRows to the longest column loaded so far.
        GetNumRows();
        return IndexStart;
    }

    /** A deep copy: columns and selection are copied, the window is not. */
    @Override
    public Object clone() {
        STTable Result = (STTable) super.clone();
        // super.clone would share the list, so the copy gets a new list of cloned columns.
        Result.Columns = new ArrayList<>();
        for (STColumn TheColumn : Columns) Result.Columns.add((STColumn) TheColumn.clone());
        if (RowsSelected != null) Result.RowsSelected = RowsSelected.clone();
        // The copy builds its own window on its first SetVisible.
        Result.TheFrame = null;
        Result.TheModel = null;
        return Result;
    }
}
