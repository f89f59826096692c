/*
 * Reads and writes delimited tables by turning the whole file into one string and back. Loading
 * decodes the file as UTF-8, and Parse splits it into rows of cells; the first row gives the
 * headings and the second gives the column types when IsTypesLine accepts it, otherwise GuessType
 * picks each column's type. Saving builds the heading, type and cell rows, quotes cells where
 * needed and writes the text as UTF-8 in one go. The extension picks the delimiter both ways, and
 * progress reports every 10000 rows or lines let the user cancel.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text files: static helpers for lines and strings, and the handler of delimited tables (tab, or
 * comma for .csv). A table file holds a line of headings, a line of column types (STRING, INTEGER,
 * ...) and then one line per row. A file without the types line (from another program) gets its
 * types from its cells: INTEGER when all are whole numbers, DOUBLE when all are numbers, else STRING.
 * Cells holding the delimiter, a quote or a line break are quoted ("a ""b""").
 */
public class STFileText extends STFileHandler {

    /** ASCII reads and writes bytes one to one (ISO 8859-1), so no byte is lost. */
    public enum CHARSET { ASCII, UTF8 }
    public enum DELIMITER { COMMA, TAB }

    /**
     * Both formats can be read and written; .txt and .tab files are tab-delimited, and .csv files
     * use commas.
     */
    public static final STFileFormatter TAB_DELIMITED = new STFileFormatter(STFileText.class, "Tab Delimited Text", new String[] { "txt", "tab" }, true, true);
    public static final STFileFormatter COMMA_DELIMITED = new STFileFormatter(STFileText.class, "Comma Separated Values", "csv", true, true);
    /**
     * GetFileFormats returns this same array whatever class it is asked about.
     */
    private static final STFileFormatter[] TheFileFormats = { TAB_DELIMITED, COMMA_DELIMITED };

    /**
     * SetName can throw a checked exception, so wrapping it lets this no-argument constructor
     * declare none.
     */
    public STFileText() {
        try {
            SetName("Text File Handler");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Charset GetCharset(CHARSET TheCharset) {
        return TheCharset == CHARSET.UTF8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
    }

    /**
     * isFile also rejects a folder, unlike Exists, which accepts any existing path.
     */
    private static File GetExistingFile(String ThePath) throws Exception {
        File TheFile = new File(ThePath);
        if (!TheFile.isFile()) throw new Exception("Sorry, the file " + ThePath + " does not exist");
        return TheFile;
    }

    //******************************************************************
    // Static helpers
    public static boolean Exists(String ThePath) {
        return new File(ThePath).exists();
    }

    /** The file's lines, at most MaxLines of them (-1 for all). */
    public static String[] LoadLines(String ThePath, int MaxLines, CHARSET TheCharset) throws Exception {
        List<String> Lines = Files.readAllLines(GetExistingFile(ThePath).toPath(), GetCharset(TheCharset));
        // MaxLines 0 gives an empty array, and any negative value keeps every line.
        if (MaxLines >= 0 && Lines.size() > MaxLines) Lines = Lines.subList(0, MaxLines);
        return Lines.toArray(new String[0]);
    }

    public static String LoadString(String ThePath, CHARSET TheCharset) throws Exception {
        return new String(Files.readAllBytes(GetExistingFile(ThePath).toPath()), GetCharset(TheCharset));
    }

    /** Writes the text as UTF-8, replacing the file. */
    public static void SaveString(String ThePath, String TheText) throws Exception {
        // The text is always encoded as UTF-8 whatever charset it was loaded with, and an existing
        // file is replaced.
        Files.write(new File(ThePath).toPath(), TheText.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the lines, each ended by a line break, with progress (cancel stops the save). */
    public void Private_SaveLines(String ThePath, String[] Lines, CHARSET TheCharset) throws Exception {
        // All lines are gathered in memory before the single write, so a cancel during the
        // progress reports leaves the file untouched.
        StringBuilder Text = new StringBuilder();
        for (int i = 0; i < Lines.length; i++) {
            if (i % 10000 == 0) UpdateProgress("Saving " + new File(ThePath).getName(), 0, Lines.length, i);
            Text.append(Lines[i]).append("\r\n");
        }
        Files.write(new File(ThePath).toPath(), Text.toString().getBytes(GetCharset(TheCharset)));
    }

    //******************************************************************
    // Tables
    /** Writes the table as delimited text; the headings line when WithHeadings. */
    public static void SaveToFile(String ThePath, STTable TheTable, DELIMITER TheDelimiter, boolean WithHeadings) throws Exception {
        SaveTable(ThePath, TheTable, TheDelimiter == DELIMITER.TAB ? '\t' : ',', WithHeadings, false);
    }

    private static void SaveTable(String ThePath, STTable TheTable, char Delimiter, boolean WithHeadings, boolean WithTypes) throws Exception {
        int NumColumns = TheTable.GetNumColumns();
        List<String[]> Rows = new ArrayList<>();
        if (WithHeadings) Rows.add(TheTable.GetHeadings());
        // Type names come from COLUMN_TYPE.name(), which is the form that IsTypesLine and valueOf
        // recognise when the file is loaded back.
        if (WithTypes) {
            String[] Types = new String[NumColumns];
            for (int i = 0; i < NumColumns; i++) Types[i] = TheTable.GetColumn(i).GetType().name();
            Rows.add(Types);
        }
        for (int Row = 0; Row < TheTable.GetNumRows(); Row++) {
            String[] Cells = new String[NumColumns];
            for (int i = 0; i < NumColumns; i++) Cells[i] = TheTable.GetStringCell(Row, i);
            Rows.add(Cells);
        }
        StringBuilder Text = new StringBuilder();
        for (String[] Cells : Rows) {
            for (int i = 0; i < Cells.length; i++) {
                String Cell = Cells[i];
                // With a comma delimiter, the cell a,"b" is written as "a,""b""", and Parse turns
                // it back into a,"b".
                if (Cell.indexOf(Delimiter) >= 0 || Cell.indexOf('"') >= 0 || Cell.indexOf('\n') >= 0 || Cell.indexOf('\r') >= 0)
                    Cell = "\"" + Cell.replace("\"", "\"\"") + "\"";
                Text.append(i > 0 ? String.valueOf(Delimiter) : "").append(Cell);
            }
            // Every row ends with \r\n, which Parse consumes as a single break, so no empty row
            // appears between rows or at the end.
            Text.append("\r\n");
        }
        SaveString(ThePath, Text.toString());
    }

    /** Splits delimited text into rows of cells, honouring quoted cells. */
    private static List<String[]> Parse(String Text, char Delimiter) {
        List<String[]> Rows = new ArrayList<>();
        List<String> Cells = new ArrayList<>();
        StringBuilder Cell = new StringBuilder();
        boolean Quoted = false;
        int Length = Text.length();
        for (int i = 0; i < Length; i++) {
            char C = Text.charAt(i);
            // Inside quotes every character is kept, delimiters and line breaks included; a
            // doubled quote adds one quote, and a single quote ends the quoted part.
            if (Quoted) {
                if (C != '"') Cell.append(C);
                else if (i + 1 < Length && Text.charAt(i + 1) == '"') Cell.append(Text.charAt(i++));
                else Quoted = false;
            } else if (C == '"' && Cell.length() == 0) Quoted = true;
            else if (C == Delimiter) {
                Cells.add(Cell.toString());
                Cell.setLength(0);
            } else if (C == '\n' || C == '\r') {
                // \r\n counts as one break, and a lone \r or \n each ends a row.
                if (C == '\r' && i + 1 < Length && Text.charAt(i + 1) == '\n') i++;
                Cells.add(Cell.toString());
                Cell.setLength(0);
                Rows.add(Cells.toArray(new String[0]));
                Cells.clear();
            } else Cell.append(C);
        }
        // This keeps a last row that has no closing line break, while text ending in a break adds
        // no extra empty row.
        if (Cell.length() > 0 || !Cells.isEmpty()) {
            Cells.add(Cell.toString());
            Rows.add(Cells.toArray(new String[0]));
        }
        return Rows;
    }

    /** Fills the table (its columns are replaced) from a delimited file with a headings line. */
    public void LoadTable(STTable TheTable) throws Exception {
        String ThePath = GetPath();
        // Only .csv uses commas; any other extension, such as .txt or .tab, is read as
        // tab-delimited.
        List<String[]> Rows = Parse(LoadString(ThePath, CHARSET.UTF8), STFileManager.GetExtension(ThePath).equals("csv") ? ',' : '\t');
        if (Rows.isEmpty()) throw new Exception("Sorry, the file " + ThePath + " has no headings line");
        // The heading count fixes the column count: cells beyond it are ignored, and a row with
        // fewer cells leaves the rest unset.
        String[] Headings = Rows.remove(0);
        int NumColumns = Headings.length;
        STColumn.COLUMN_TYPE[] Types = new STColumn.COLUMN_TYPE[NumColumns];
        if (!Rows.isEmpty() && IsTypesLine(Rows.get(0), NumColumns)) {
            String[] Names = Rows.remove(0);
            // IsTypesLine has already checked every trimmed name, so valueOf finds a match for
            // each.
            for (int i = 0; i < NumColumns; i++) Types[i] = STColumn.COLUMN_TYPE.valueOf(Names[i].trim());
        } else {
            for (int i = 0; i < NumColumns; i++) Types[i] = GuessType(Rows, i);
        }
        // The cells go into a scratch table first, so a load that fails leaves the table as it was
        for (STTable Target : new STTable[] { new STTable(), TheTable }) {
            while (Target.GetNumColumns() > 0) Target.DeleteColumn(0);
            Target.SetNumRows(Rows.size());
            for (int i = 0; i < NumColumns; i++) Target.InsertColumn(i, Types[i], Headings[i].trim());
            for (int Row = 0; Row < Rows.size(); Row++) {
                if (Row % 10000 == 0) UpdateProgress("Loading " + new File(ThePath).getName(), 0, Rows.size(), Row);
                String[] Cells = Rows.get(Row);
                for (int i = 0; i < NumColumns && i < Cells.length; i++) {
                    try {
                        Target.SetCell(Row, i, Cells[i]);
                    } catch (Exception e) {
                        throw new Exception("Sorry, line " + (Row + 3) + " of " + ThePath + ": " + e.getMessage());
                    }
                }
            }
        }
    }

    private static boolean IsTypesLine(String[] Cells, int NumColumns) {
        if (Cells.length != NumColumns) return false;
        for (String Cell : Cells) {
            // Each cell must exactly name a type after trimming, so a data row such as "abc" or
            // "12" is never taken as the types line.
            if (Arrays.stream(STColumn.COLUMN_TYPE.values()).noneMatch(Type -> Type.name().equals(Cell.trim()))) return false;
        }
        return true;
    }

    private static STColumn.COLUMN_TYPE GuessType(List<String[]> Rows, int Column) {
        boolean Integers = true, Numbers = true, Any = false;
        for (String[] Cells : Rows) {
            // Missing and empty cells are skipped, so they affect neither the integer test nor the
            // number test.
            String Cell = Column < Cells.length ? Cells[Column].trim() : "";
            if (Cell.isEmpty()) continue;
            Any = true;
            // At most 18 digits keeps the value within the range of a long; "12" and "-3" pass,
            // while "1.5" and "1e5" fail here but still parse as numbers.
            Integers &= Cell.matches("[-+]?\\d{1,18}");
            try {
                Double.parseDouble(Cell);
            } catch (NumberFormatException e) {
                Numbers = false;
            }
        }
        // A column with no non-empty cells is STRING; for example "12","-3" gives INTEGER,
        // "12","1.5" gives DOUBLE, and "12","abc" gives STRING.
        return !Any || !Numbers ? STColumn.COLUMN_TYPE.STRING : Integers ? STColumn.COLUMN_TYPE.INTEGER : STColumn.COLUMN_TYPE.DOUBLE;
    }

    //******************************************************************
    // Handler
    @Override
    public STFileFormatter[] GetFileFormats(Class TheClass) {
        return TheFileFormats;
    }

    @Override
    public Class[] GetInputClasses(int Index) {
        return new Class[] { STTable.class };
    }

    @Override
    public Class[] GetOutputClasses(int Index) {
        return new Class[] { STTable.class };
    }

    @Override
    public void LoadFromFile(STBase TheContent) throws Exception {
        // The base method always throws, so the cast below is reached only for an STTable.
        if (!(TheContent instanceof STTable)) super.LoadFromFile(TheContent);
        LoadTable((STTable) TheContent);
    }

    @Override
    public void SaveToFile(STBase TheContent) throws Exception {
        if (!(TheContent instanceof STTable)) super.SaveToFile(TheContent);
        // Unlike the public static SaveToFile, this writes both the headings and the types line,
        // so LoadTable reads the column types back instead of guessing them.
        SaveTable(GetPath(), (STTable) TheContent, STFileManager.GetExtension(GetPath()).equals("csv") ? ',' : '\t', true, true);
    }
}
