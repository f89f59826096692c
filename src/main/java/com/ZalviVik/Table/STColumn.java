/*
 * Stores one column of cells in a single typed array chosen by Init. NumRows counts the rows in
 * use, while the array may be longer; SetNumRows, InsertRow and DeleteRow grow it by doubling and
 * blank freed slots. Getters and setters convert between types through text, parsing numbers and
 * dates and throwing when a value does not fit the column. GetProperties and SetProperties save
 * and restore the column as escaped, tab-separated text, and clone copies the arrays.
 */
package com.ZalviVik.Table;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One typed column of an STTable. INTEGER cells are kept as longs and DOUBLE cells as doubles (an
 * empty cell reads 0); the other types keep objects: String (STRING, UNKNOWN), GregorianCalendar
 * (DATE) and byte[] (BLOB), where an empty cell is null.
 */
public class STColumn extends STBase {

    public enum COLUMN_TYPE { STRING, DATE, BLOB, UNKNOWN, INTEGER, DOUBLE }

    private COLUMN_TYPE Type = COLUMN_TYPE.STRING;
    private String Heading = "";
    /**
     * Only indices below this count are cells; slots past it are spare capacity.
     */
    private int NumRows = 0;
    /**
     * Init leaves exactly one of the three arrays non-null, and every method finds the live one by
     * testing Longs, then Doubles.
     */
    private long[] Longs = null;
    private double[] Doubles = null;
    private Object[] Objects = null;

    public STColumn() {
        this(COLUMN_TYPE.STRING, "", 0);
    }

    public STColumn(COLUMN_TYPE TheType, String TheHeading, int TheNumRows) {
        Heading = TheHeading;
        Init(TheType, TheNumRows);
    }

    private void Init(COLUMN_TYPE TheType, int TheNumRows) {
        Type = TheType;
        Longs = Type == COLUMN_TYPE.INTEGER ? new long[TheNumRows] : null;
        Doubles = Type == COLUMN_TYPE.DOUBLE ? new double[TheNumRows] : null;
        // Objects is made only when neither numeric array was, so STRING, DATE, BLOB and UNKNOWN
        // all share it.
        Objects = Longs == null && Doubles == null ? new Object[TheNumRows] : null;
        NumRows = TheNumRows;
    }

    public COLUMN_TYPE GetType() { return Type; }
    public String GetHeading() { return Heading; }
    public int GetNumRows() { return NumRows; }

    private int Capacity() {
        // The length of the live array, which can exceed NumRows after growth.
        return Longs != null ? Longs.length : Doubles != null ? Doubles.length : Objects.length;
    }

    /** Sets the row count; new rows are empty. */
    public void SetNumRows(int New) {
        // Growing past capacity at least doubles it: with capacity 4, New 5 resizes to 8.
        // Shrinking blanks rows New to NumRows, so a later regrow within capacity finds them
        // empty.
        if (New > Capacity()) Resize(Math.max(New, Capacity() * 2));
        else if (New < NumRows) Clear(New, NumRows);
        NumRows = New;
    }

    private void Resize(int TheCapacity) {
        // Arrays.copyOf pads with 0 or null, so the added slots are already empty cells.
        if (Longs != null) Longs = Arrays.copyOf(Longs, TheCapacity);
        if (Doubles != null) Doubles = Arrays.copyOf(Doubles, TheCapacity);
        if (Objects != null) Objects = Arrays.copyOf(Objects, TheCapacity);
    }

    private void Clear(int From, int To) {
        if (Longs != null) Arrays.fill(Longs, From, To, 0);
        if (Doubles != null) Arrays.fill(Doubles, From, To, 0);
        if (Objects != null) Arrays.fill(Objects, From, To, null);
    }

    /** Inserts an empty row before RowIndex (-1 or NumRows appends). */
    public void InsertRow(int RowIndex) {
        if (RowIndex < 0) RowIndex = NumRows;
        // Growing first makes room for the shifted tail. With NumRows 3 and RowIndex 1, NumRows
        // becomes 4 and the copy moves 2 cells, rows 1 and 2, to 2 and 3.
        SetNumRows(NumRows + 1);
        Object Array = Longs != null ? Longs : Doubles != null ? Doubles : Objects;
        System.arraycopy(Array, RowIndex, Array, RowIndex + 1, NumRows - 1 - RowIndex);
        // After the shift, RowIndex still holds its old value, so it is blanked.
        Clear(RowIndex, RowIndex + 1);
    }

    public void DeleteRow(int RowIndex) {
        Object Array = Longs != null ? Longs : Doubles != null ? Doubles : Objects;
        // With NumRows 4 and RowIndex 1, rows 2 and 3 move to 1 and 2; SetNumRows then blanks the
        // old last row.
        System.arraycopy(Array, RowIndex + 1, Array, RowIndex, NumRows - 1 - RowIndex);
        SetNumRows(NumRows - 1);
    }

    private void CheckRow(int RowIndex) throws Exception {
        // Every cell accessor calls this first, since indices past NumRows would otherwise reach
        // stale spare slots instead of failing.
        if (RowIndex < 0 || RowIndex >= NumRows) throw new Exception("Sorry, row " + RowIndex + " is outside column " + Heading + " (" + NumRows + " rows)");
    }

    //******************************************************************
    // Getters
    public String GetStringCell(int RowIndex) throws Exception {
        CheckRow(RowIndex);
        // Numeric cells always print, an empty one as "0" or "0.0". Object cells print "" when
        // empty, and BLOB bytes print as Base64.
        switch (Type) {
            case INTEGER: return Long.toString(Longs[RowIndex]);
            case DOUBLE: return Double.toString(Doubles[RowIndex]);
            case DATE: return Objects[RowIndex] == null ? "" : FormatDate((GregorianCalendar) Objects[RowIndex]);
            case BLOB: return Objects[RowIndex] == null ? "" : Base64.getEncoder().encodeToString((byte[]) Objects[RowIndex]);
            default: return Objects[RowIndex] == null ? "" : (String) Objects[RowIndex];
        }
    }

    public double GetDoubleCell(int RowIndex) throws Exception {
        CheckRow(RowIndex);
        if (Type == COLUMN_TYPE.DOUBLE) return Doubles[RowIndex];
        if (Type == COLUMN_TYPE.INTEGER) return Longs[RowIndex];
        // Other types go through text, so a STRING "3.5" reads 3.5, while an empty cell throws
        // because "" is not a number.
        return ParseDouble(GetStringCell(RowIndex));
    }

    public int GetIntegerCell(int RowIndex) throws Exception {
        return (int) GetLongCell(RowIndex);
    }

    public long GetLongCell(int RowIndex) throws Exception {
        CheckRow(RowIndex);
        if (Type == COLUMN_TYPE.INTEGER) return Longs[RowIndex];
        // Non-INTEGER cells are read as a double and must be whole: DOUBLE 2.0 gives 2, and 2.5
        // throws.
        return ToLong(GetDoubleCell(RowIndex));
    }

    /** The date of a DATE cell, null when the cell is empty. */
    public GregorianCalendar GetDateCell(int RowIndex) throws Exception {
        CheckRow(RowIndex);
        // Other types parse their text, so an INTEGER cell's "5" throws, having fewer than three
        // numbers.
        if (Type != COLUMN_TYPE.DATE) return ParseDate(GetStringCell(RowIndex));
        // A clone is returned, so changing it leaves the stored date as it was.
        return Objects[RowIndex] == null ? null : (GregorianCalendar) ((GregorianCalendar) Objects[RowIndex]).clone();
    }

    /** All cells as text; INTEGER 5 gives "5". */
    public String[] GetStringArray() throws Exception {
        String[] Result = new String[NumRows];
        for (int i = 0; i < NumRows; i++) Result[i] = GetStringCell(i);
        return Result;
    }

    //******************************************************************
    // Setters: the column converts the value to its type and throws when it cannot.
    public void SetCell(int RowIndex, String Value) throws Exception {
        CheckRow(RowIndex);
        // Null is treated as empty text.
        if (Value == null) Value = "";
        switch (Type) {
            // Blank text stores 0; otherwise the text must parse to a whole number, so "3.0"
            // stores 3 and "3.5" throws.
            case INTEGER: Longs[RowIndex] = Value.trim().isEmpty() ? 0 : ToLong(ParseDouble(Value)); break;
            case DOUBLE: Doubles[RowIndex] = Value.trim().isEmpty() ? 0 : ParseDouble(Value); break;
            // ParseDate gives null for blank text, which leaves the cell empty.
            case DATE: Objects[RowIndex] = ParseDate(Value); break;
            // Only exactly empty text clears the cell; other text is trimmed and Base64-decoded,
            // and the decoder throws on invalid input.
            case BLOB: Objects[RowIndex] = Value.isEmpty() ? null : Base64.getDecoder().decode(Value.trim()); break;
            default: Objects[RowIndex] = Value;
        }
    }

    public void SetCell(int RowIndex, double Value) throws Exception {
        CheckRow(RowIndex);
        // Text columns store whole values below 1e15 without a fraction, so 5.0 becomes "5" while
        // 5.5 stays "5.5"; DATE and BLOB columns refuse numbers.
        if (Type == COLUMN_TYPE.DOUBLE) Doubles[RowIndex] = Value;
        else if (Type == COLUMN_TYPE.INTEGER) Longs[RowIndex] = ToLong(Value);
        else if (Type == COLUMN_TYPE.STRING || Type == COLUMN_TYPE.UNKNOWN) Objects[RowIndex] = Value == Math.rint(Value) && Math.abs(Value) < 1e15 ? Long.toString((long) Value) : Double.toString(Value);
        else throw new Exception("Sorry, a number cannot be put in the " + Type + " column " + Heading);
    }

    public void SetCell(int RowIndex, long Value) throws Exception {
        CheckRow(RowIndex);
        // Other columns take the value through the double setter and its rules.
        if (Type == COLUMN_TYPE.INTEGER) Longs[RowIndex] = Value;
        else SetCell(RowIndex, (double) Value);
    }

    public void SetCell(int RowIndex, GregorianCalendar Value) throws Exception {
        CheckRow(RowIndex);
        // Other columns receive the date as FormatDate text, which INTEGER and DOUBLE columns then
        // fail to parse.
        if (Type == COLUMN_TYPE.DATE) Objects[RowIndex] = Value;
        else SetCell(RowIndex, Value == null ? "" : FormatDate(Value));
    }

    /** Replaces the cells by the values (the column then has Values.length rows). */
    public void SetDoubleArray(double[] Values) throws Exception {
        // Resizing first blanks any old rows past Values.length; each value then follows the
        // column's conversion rules.
        SetNumRows(Values.length);
        for (int i = 0; i < Values.length; i++) SetCell(i, Values[i]);
    }

    public void SetLongArray(long[] Values) throws Exception {
        SetNumRows(Values.length);
        for (int i = 0; i < Values.length; i++) SetCell(i, Values[i]);
    }

    //******************************************************************
    private double ParseDouble(String Value) throws Exception {
        try {
            return Double.parseDouble(Value.trim());
        } catch (NumberFormatException e) {
            throw new Exception("Sorry, '" + Value + "' is not a number (column " + Heading + ")");
        }
    }

    private long ToLong(double Value) throws Exception {
        // Rejects any fraction, and also NaN, since NaN never equals itself.
        if (Value != Math.rint(Value)) throw new Exception("Sorry, " + Value + " is not a whole number (column " + Heading + ")");
        return (long) Value;
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String FormatDate(GregorianCalendar TheDate) {
        // Calendar months count from 0, hence the +1; HOUR_OF_DAY gives a 24-hour clock.
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", TheDate.get(Calendar.YEAR), TheDate.get(Calendar.MONTH) + 1,
            TheDate.get(Calendar.DATE), TheDate.get(Calendar.HOUR_OF_DAY), TheDate.get(Calendar.MINUTE), TheDate.get(Calendar.SECOND));
    }

    /** Reads year, month, day and an optional hour, minute and second, separated by any non-digits ("2020/01/15 10:20"). */
    public GregorianCalendar ParseDate(String Value) throws Exception {
        String Text = Value.trim();
        if (Text.isEmpty()) return null;
        // Splitting on runs of non-digits turns "2020/01/15 10:20" into 2020, 01, 15, 10 and 20. A
        // leading non-digit yields an empty first part, which the loop skips.
        String[] Parts = Text.split("[^0-9]+");
        int[] Numbers = new int[6];
        int Count = 0;
        // Numbers past the sixth are ignored, and any missing time fields stay 0.
        for (String Part : Parts) if (!Part.isEmpty() && Count < 6) Numbers[Count++] = Integer.parseInt(Part);
        // The day is checked only against 1 to 31, not against the length of its month.
        if (Count < 3 || Numbers[1] < 1 || Numbers[1] > 12 || Numbers[2] < 1 || Numbers[2] > 31)
            throw new Exception("Sorry, '" + Value + "' is not a date (column " + Heading + ")");
        // The month goes back to Calendar's zero-based count.
        return new GregorianCalendar(Numbers[0], Numbers[1] - 1, Numbers[2], Numbers[3], Numbers[4], Numbers[5]);
    }

    //******************************************************************
    // STX: the heading, the type and the cells as text, tab separated (tab, line breaks and \ escaped)
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        StringBuilder Cells = new StringBuilder();
        for (int i = 0; i < NumRows; i++) {
            if (i > 0) Cells.append('\t');
            // Backslashes are escaped first, so the backslashes added by later escapes are not
            // doubled. A cell holding a real tab is saved as a backslash followed by t.
            Cells.append(GetStringCell(i).replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
        }
        TheSettings.Add(STColumn.class, "Heading", Heading);
        TheSettings.Add(STColumn.class, "Type", Type);
        // Saved separately because the joined text cannot tell zero rows from one empty row; both
        // give "".
        TheSettings.Add(STColumn.class, "NumRows", NumRows);
        TheSettings.Add(STColumn.class, "Cells", Cells.toString());
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        Heading = TheSettings.Get(STColumn.class, "Heading", Heading);
        // Rebuilds empty arrays for the saved type and row count before any cell is filled; a
        // missing type keeps the current one.
        Init(TheSettings.Get(STColumn.class, "Type", Type), TheSettings.Get(STColumn.class, "NumRows", 0));
        // The limit -1 keeps trailing empty cells, so a last empty cell still matches its row.
        String[] Cells = TheSettings.Get(STColumn.class, "Cells", "").split("\t", -1);
        // Rows without a saved cell stay empty, and surplus cells are ignored.
        for (int i = 0; i < NumRows && i < Cells.length; i++) {
            StringBuilder Cell = new StringBuilder();
            for (int j = 0; j < Cells[i].length(); j++) {
                char C = Cells[i].charAt(j);
                // A backslash before t, n or r gives that control character, and before any other
                // character, such as a second backslash, gives that character. A lone trailing
                // backslash is kept as is.
                if (C == '\\' && j + 1 < Cells[i].length()) {
                    C = Cells[i].charAt(++j);
                    C = C == 't' ? '\t' : C == 'n' ? '\n' : C == 'r' ? '\r' : C;
                }
                Cell.append(C);
            }
            // Each cell goes back through the text setter, which converts it to the column's type.
            SetCell(i, Cell.toString());
        }
    }

    @Override
    public Object clone() {
        STColumn Result = (STColumn) super.clone();
        // The arrays are cloned so that writes to the copy's cells stay out of this column; the
        // dates and byte arrays inside Objects are still shared by both.
        if (Longs != null) Result.Longs = Longs.clone();
        if (Doubles != null) Result.Doubles = Doubles.clone();
        if (Objects != null) Result.Objects = Objects.clone();
        return Result;
    }
}
