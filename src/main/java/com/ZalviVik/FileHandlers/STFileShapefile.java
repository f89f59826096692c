/*
 * Loading reads the whole .shp into a little-endian buffer, turns each record into an
 * [area][poly][dimension][point] array and reads the .dbf into a table with one row per record. It
 * then fills either a point or a region layer, names it after the file and attaches the reference
 * system from the .prj. Saving runs the other way: each feature becomes the bytes of one record
 * while a shared bounding box grows, and the .shp and .shx are built from the same record lengths,
 * followed by the .dbf, a .cpg and the .prj. Fields the format stores big-endian are written by
 * reversing bytes inside the little-endian buffers.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Vector.STRegion;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * ESRI shapefiles: the shapes in the .shp with their .shx index, the attributes in the .dbf (dBASE III)
 * and the reference system in the .prj. Points load into a point layer (or a region layer of points);
 * multipoints, line strings and polygons (clockwise outer rings, counter-clockwise holes) into a region
 * layer. Z and M shapes load as their 2D shapes.
 */
public class STFileShapefile extends STFileHandler
{
 private static final STFileFormatter TheFileFormats[] = { new STFileFormatter(STFileShapefile.class, "Shapefiles", "shp", true, true) };
 /**
  * The base shape type codes; Z and M variants map onto them through GetBaseType.
  */
 private static final int NULL = 0, POINT = 1, POLYLINE = 3, POLYGON = 5, MULTIPOINT = 8;

 public STFileShapefile() throws Exception { SetName("Shapefile Handler"); }

 public STFileFormatter[] GetFileFormats(Class TheClass) { return TheFileFormats; }

 public Class[] GetInputClasses(int Index) { return new Class[] { STLayerPoint.class, STLayerRegions.class }; }

 /** A point file loads into either layer, the other shape types into a region layer; null for types we cannot read. */
 public Class[] GetOutputClasses(int Index) throws Exception
  {
   int Type;
   // Only the 100-byte header is read; the file's shape type sits at byte 32.
   try (InputStream In = Files.newInputStream(new File(GetPath()).toPath()))
    {
     Type = GetBaseType(Little(In.readNBytes(100)).getInt(32));
    }
   // PolygonZ (15) reduces to 5 and gives only the region layer; MultiPatch (31) gives -1 and so
   // null.
   return Type == POINT ? new Class[] { STLayerPoint.class, STLayerRegions.class } : Type < 0 ? null : new Class[] { STLayerRegions.class };
  }

 private static ByteBuffer Little(byte[] Bytes) { return ByteBuffer.wrap(Bytes).order(ByteOrder.LITTLE_ENDIAN); }

 /** 11 and 21 (PointZ, PointM) give POINT and so on; -1 for MultiPatch and unknown types. */
 private static int GetBaseType(int Type) { return Type > 28 || Type < 0 ? -1 : Type % 10; }

 /**
  * Swaps the extension: roads.shp with dbf gives roads.dbf.
  */
 private String GetPath(String Extension) throws Exception { return STFileUtil.GetFilePathWithoutExtension(GetPath()) + "." + Extension; }

 private byte[] Read(String Extension) throws Exception
  {
   File TheFile = new File(GetPath(Extension));
   if (!TheFile.exists()) throw new Exception("Sorry, the file " + TheFile.getPath() + " does not exist");
   return Files.readAllBytes(TheFile.toPath());
  }

 /** UTF-8 when the .cpg says so, else Latin-1. */
 private Charset GetCharset() throws Exception
  {
   File TheFile = new File(GetPath("cpg"));
   // The check ignores case: a .cpg holding utf-8 or UTF8 gives UTF-8, while one holding 1252
   // gives Latin-1, as does a missing .cpg.
   return TheFile.exists() && Files.readString(TheFile.toPath()).toUpperCase().contains("UTF") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
  }

 //******************************************************************
 // Loading

 public void LoadFromFile(STBase TheContent) throws Exception
  {
   if (!(TheContent instanceof STLayerVectors)) super.LoadFromFile(TheContent);
   ByteBuffer TheShapes = Little(Read("shp"));
   // The file-wide type decides the layer checks and the region type; each record still carries
   // its own type, which ReadShape reads.
   int Type = GetBaseType(TheShapes.getInt(32));
   List<double[][][][]> Shapes = new ArrayList<double[][][][]>();
   // each record: number and content length in 16-bit words (big-endian), then the content
   for (int Position = 100; Position + 8 <= TheShapes.limit(); Position += 8 + 2 * Integer.reverseBytes(TheShapes.getInt(Position + 4)))
    {
     // Skips the 8-byte record header. The next position comes from the content length, not from
     // where ReadShape stops, so unread Z and M data are stepped over; a point record of 10 words
     // moves on 8 + 20 = 28 bytes.
     TheShapes.position(Position + 8);
     Shapes.add(ReadShape(TheShapes));
    }
   int NumFeatures = Shapes.size();
   // The table gets as many rows as there are shapes, whatever the .dbf's record count.
   STTable TheTable = ReadTable(NumFeatures);

   if (TheContent instanceof STLayerPoint)
    {
     // A file of only null shapes passes too.
     if (Type != POINT && Type != NULL) throw new Exception("Sorry, " + GetPath() + " does not hold points; load it into a region layer");
     STLayerPoint TheLayer = (STLayerPoint) TheContent;
     TheLayer.SetXIndex(-1);
     TheLayer.SetYIndex(-1);
     TheLayer.SetTable(TheTable);
     TheLayer.SetNumFeatures(NumFeatures);
     // Null shapes leave their point unset; the others give X and Y from the single point of the
     // first area.
     for (int I = 0; I < NumFeatures; I++)
      if (Shapes.get(I) != null) TheLayer.SetPoint(I, Shapes.get(I)[0][0][0][0], Shapes.get(I)[0][0][1][0]);
    }
   else
    {
     STLayerRegions TheLayer = (STLayerRegions) TheContent;
     TheLayer.SetRegions(null);
     TheLayer.SetTable(TheTable);
     // Points and multipoints load as POINTS, polylines as LINESTRINGS, and polygons or a
     // null-typed file as ELEMENTS.
     TheLayer.SetRegionType(Type == POINT || Type == MULTIPOINT ? STRegion.TYPE.POINTS : Type == POLYLINE ? STRegion.TYPE.LINESTRINGS : STRegion.TYPE.ELEMENTS);
     TheLayer.SetNumFeatures(NumFeatures);
     // A null shape is passed on as null.
     for (int I = 0; I < NumFeatures; I++) TheLayer.GetRegion(I).SetRegion(Shapes.get(I));
    }
   STLayer TheLayer = (STLayer) TheContent;
   TheLayer.SetName(STFileUtil.GetFileNameFromPath(GetPath(), false));
   TheLayer.SetRefSystem(LoadRefSystemFromFile());
   TheLayer.SetDataSource(this);
   TheLayer.DataChanged();
  }

 /**
  * One record's shape as [area][poly][dimension][point], null for a null shape: a point or each point of a
  * multipoint is an area of one point, each part of a line an area, and each outer ring an area with the
  * holes that lie in it (a hole in no outer ring becomes an area of its own).
  */
 private static double[][][][] ReadShape(ByteBuffer B) throws Exception
  {
   // Uses the record's own type, so PointZ and PointM records read as points: X and Y come first,
   // and the Z or M after them is left unread.
   int ShapeType = B.getInt(), Type = GetBaseType(ShapeType);
   if (Type == NULL) return null;
   if (Type == POINT) return new double[][][][] { { { { B.getDouble() }, { B.getDouble() } } } };
   if (Type != MULTIPOINT && Type != POLYLINE && Type != POLYGON) throw new Exception("Sorry, shape type " + ShapeType + " is not supported");
   // Skips the record's bounding box of four doubles.
   B.position(B.position() + 32);
   // Multipoints carry no part count, so they get no part starts.
   int NumParts = Type == MULTIPOINT ? 0 : B.getInt(), NumPoints = B.getInt();
   int Starts[] = new int[NumParts + 1];
   for (int I = 0; I < NumParts; I++) Starts[I] = B.getInt();
   Starts[NumParts] = NumPoints;
   double XYs[][] = new double[2][NumPoints];
   for (int I = 0; I < NumPoints; I++)
    {
     XYs[0][I] = B.getDouble();
     XYs[1][I] = B.getDouble();
    }
   if (Type == MULTIPOINT)
    {
     double Result[][][][] = new double[NumPoints][][][];
     for (int I = 0; I < NumPoints; I++) Result[I] = new double[][][] { { { XYs[0][I] }, { XYs[1][I] } } };
     return Result;
    }
   List<List<double[][]>> Areas = new ArrayList<List<double[][]>>();
   List<double[][]> Holes = new ArrayList<double[][]>();
   for (int I = 0; I < NumParts; I++)
    {
     double Part[][] = { Arrays.copyOfRange(XYs[0], Starts[I], Starts[I + 1]), Arrays.copyOfRange(XYs[1], Starts[I], Starts[I + 1]) };
     // Only polygon rings that ClockwisePolygon reports as NO become holes; every other ring and
     // every line part opens an area.
     if (Type == POLYGON && STGeometryUtil.ClockwisePolygon(Part[0], Part[1], Part[0].length) == STGeometryUtil.CLOCKWIZE.NO) Holes.add(Part);
     else Areas.add(new ArrayList<double[][]>(List.<double[][]>of(Part)));
    }
   for (double[][] Hole : Holes)
    {
     List<double[][]> Owner = null;
     for (List<double[][]> Area : Areas)
      if (Hole[0].length > 0 && IsInside(Hole[0][0], Hole[1][0], Area.get(0))) Owner = Area;
     if (Owner != null) Owner.add(Hole);
     else Areas.add(new ArrayList<double[][]>(List.<double[][]>of(Hole)));
    }
   double Result[][][][] = new double[Areas.size()][][][];
   // Each area lists its outer ring first, then its holes in the order they were found.
   for (int I = 0; I < Result.length; I++) Result[I] = Areas.get(I).toArray(new double[0][][]);
   return Result;
  }

 private static boolean IsInside(double X, double Y, double Ring[][])
  {
   boolean Result = false;
   double Xs[] = Ring[0], Ys[] = Ring[1];
   for (int I = 0, J = Xs.length - 1; I < Xs.length; J = I++)
    if ((Ys[I] > Y) != (Ys[J] > Y) && X < (Xs[J] - Xs[I]) * (Y - Ys[I]) / (Ys[J] - Ys[I]) + Xs[I]) Result = !Result;
   return Result;
  }

 /** The .dbf: C and L give STRING, N with decimals (or F) DOUBLE, N without INTEGER, D DATE. */
 private STTable ReadTable(int NumRows) throws Exception
  {
   byte Bytes[] = Read("dbf");
   ByteBuffer B = Little(Bytes);
   Charset TheCharset = GetCharset();
   // dBASE header: the record count is an int at byte 4, and the header and record lengths are
   // unsigned shorts at bytes 8 and 10.
   int NumRecords = B.getInt(4), HeaderLength = B.getShort(8) & 0xFFFF, RecordLength = B.getShort(10) & 0xFFFF;
   STTable TheTable = new STTable();
   List<int[]> Fields = new ArrayList<int[]>();
   // Field descriptors take 32 bytes each from byte 32 and end at the 0x0D terminator or the
   // header's end.
   for (int Field = 32, Offset = 1; Field + 32 <= HeaderLength && Bytes[Field] != 0x0D; Field += 32)
    {
     // Within a descriptor the name fills bytes 0 to 10, padded with zeros; the type is byte 11,
     // the width byte 16 and the decimals byte 17.
     int Width = Bytes[Field + 16] & 0xFF, Decimals = Bytes[Field + 17] & 0xFF;
     char Type = (char) Bytes[Field + 11];
     String Name = new String(Bytes, Field, 11, TheCharset);
     if (Name.indexOf(0) >= 0) Name = Name.substring(0, Name.indexOf(0));
     // N(10,0) becomes INTEGER, while N(19,0), N(12,3) and any F become DOUBLE; L and unknown
     // types are read as strings.
     TheTable.InsertColumn(-1, Type == 'N' || Type == 'F' ? (Decimals == 0 && Type == 'N' && Width < 19 ? STColumn.COLUMN_TYPE.INTEGER : STColumn.COLUMN_TYPE.DOUBLE)
      : Type == 'D' ? STColumn.COLUMN_TYPE.DATE : STColumn.COLUMN_TYPE.STRING, Name.trim());
     // Offsets start at 1 because each record opens with a one-byte deletion flag.
     Fields.add(new int[] { Offset, Width, Type });
     Offset += Width;
    }
   TheTable.SetNumRows(NumRows);
   // Shapes without a .dbf record keep empty cells, and records beyond the shapes are ignored.
   for (int Row = 0; Row < Math.min(NumRows, NumRecords); Row++)
    for (int Column = 0; Column < Fields.size(); Column++)
     {
      int Field[] = Fields.get(Column);
      String Value = new String(Bytes, HeaderLength + Row * RecordLength + Field[0], Field[1], TheCharset).trim();
      // YYYYMMDD; the format's fillers of an empty cell ('*' in numbers, 00000000 in dates) load as empty cells
      if ((Field[2] == 'N' || Field[2] == 'F') && Value.matches("\\*+") || Field[2] == 'D' && Value.equals("00000000")) Value = "";
      // Dates turn from YYYYMMDD into YYYY-MM-DD; cells of other lengths are kept as read.
      if (Field[2] == 'D' && Value.length() == 8) Value = Value.substring(0, 4) + "-" + Value.substring(4, 6) + "-" + Value.substring(6);
      TheTable.SetCell(Row, Column, Value);
     }
   return TheTable;
  }

 //******************************************************************
 // Saving

 /** Writes the .shp, .shx, .dbf, a .cpg (UTF-8) and, when the layer has a reference system, the .prj. */
 public void SaveToFile(STBase TheContent) throws Exception
  {
   if (!(TheContent instanceof STLayerVectors)) super.SaveToFile(TheContent);
   STLayerVectors TheLayer = (STLayerVectors) TheContent;
   int NumFeatures = TheLayer.GetNumFeatures();
   // Point layers save as points. Region layers save by region type: POINTS as multipoints,
   // LINESTRINGS as polylines and anything else as polygons.
   int Type = POINT;
   if (TheLayer instanceof STLayerRegions)
    {
     STRegion.TYPE TheType = ((STLayerRegions) TheLayer).GetRegionType();
     Type = TheType == STRegion.TYPE.POINTS ? MULTIPOINT : TheType == STRegion.TYPE.LINESTRINGS ? POLYLINE : POLYGON;
    }
   // Starts inverted so the first point sets every side.
   double Box[] = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
   byte Records[][] = new byte[NumFeatures][];
   // 100 bytes of header, then 8 bytes of record header plus the content for each feature.
   int Length = 100;
   for (int I = 0; I < NumFeatures; I++)
    {
     List<double[][]> Parts = new ArrayList<double[][]>();
     if (Type == POINT) Parts.add(new double[][] { { ((STLayerPoint) TheLayer).GetX(I) }, { ((STLayerPoint) TheLayer).GetY(I) } });
     else
      {
       double Coordinates[][][][] = TheLayer.GetRegion(I).GetCoordinates();
       for (double[][][] Area : Coordinates)
        for (int Poly = 0; Poly < Area.length; Poly++)
         if (Area[Poly][0].length > 0) Parts.add(Type == POLYGON ? GetRing(Area[Poly], Poly == 0) : Area[Poly]);
      }
     Records[I] = WriteShape(Type, Parts, Box);
     Length += 8 + Records[I].length;
    }
   // With no points at all the box is still inverted, so it is written as zeros.
   if (Box[0] > Box[2]) Box = new double[4];

   // The .shx holds 100 bytes of header and 8 bytes per record.
   ByteBuffer TheShapes = WriteHeader(Length, Type, Box), TheIndex = WriteHeader(100 + 8 * NumFeatures, Type, Box);
   for (int I = 0; I < NumFeatures; I++)
    {
     // Offsets and lengths are counted in 16-bit words and stored big-endian. The offset is taken
     // before the record is written, so the first is 50, and record numbers start at 1.
     TheIndex.putInt(Integer.reverseBytes(TheShapes.position() / 2)).putInt(Integer.reverseBytes(Records[I].length / 2));
     TheShapes.putInt(Integer.reverseBytes(I + 1)).putInt(Integer.reverseBytes(Records[I].length / 2)).put(Records[I]);
    }
   Files.write(new File(GetPath("shp")).toPath(), TheShapes.array());
   Files.write(new File(GetPath("shx")).toPath(), TheIndex.array());
   Files.write(new File(GetPath("dbf")).toPath(), WriteTable(TheLayer.GetTable(), NumFeatures));
   Files.writeString(new File(GetPath("cpg")).toPath(), "UTF-8");
   // Without a reference system, any existing .prj is removed.
   if (TheLayer.GetRefSystem() == null) STFileUtil.DeleteFile(GetPath("prj"));
   else SaveToFile(TheLayer.GetRefSystem());
  }

 /** The poly closed and turned clockwise (an outer ring) or counter-clockwise (a hole). */
 private static double[][] GetRing(double Poly[][], boolean Outer)
  {
   int N = Poly[0].length;
   // Exact equality decides closure. An open ring is lengthened by one and its first point
   // repeated, so a triangle of 3 points becomes 4; a closed ring keeps its length.
   boolean Closed = Poly[0][0] == Poly[0][N - 1] && Poly[1][0] == Poly[1][N - 1];
   double Result[][] = { Arrays.copyOf(Poly[0], Closed ? N : N + 1), Arrays.copyOf(Poly[1], Closed ? N : N + 1) };
   Result[0][Result[0].length - 1] = Poly[0][0];
   Result[1][Result[1].length - 1] = Poly[1][0];
   // Both coordinate arrays are reversed together when the orientation disagrees with Outer.
   if ((STGeometryUtil.ClockwisePolygon(Result[0], Result[1], Result[0].length) == STGeometryUtil.CLOCKWIZE.YES) != Outer)
    for (double[] Values : Result) STArrayUtil.ReverseArrayEntries(Values, Values.length);
   return Result;
  }

 /** A record's content; no parts give a null shape. Box grows by the points. */
 private static byte[] WriteShape(int Type, List<double[][]> Parts, double Box[])
  {
   int NumPoints = 0;
   double ShapeBox[] = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
   for (double[][] Part : Parts)
    for (int I = 0; I < Part[0].length; I++, NumPoints++)
     for (int D = 0; D < 4; D++)
      {
       double Value = Part[D % 2][I];
       ShapeBox[D] = D < 2 ? Math.min(ShapeBox[D], Value) : Math.max(ShapeBox[D], Value);
       Box[D] = D < 2 ? Math.min(Box[D], Value) : Math.max(Box[D], Value);
      }
   // Four zero bytes give shape type 0, a null shape, which still counts as a record.
   if (NumPoints == 0) return new byte[4];
   // A point record is the type plus X and Y, 20 bytes; with one point, the box minimum is that
   // point.
   if (Type == POINT) return Little(new byte[20]).putInt(POINT).putDouble(ShapeBox[0]).putDouble(ShapeBox[1]).array();
   boolean WithParts = Type != MULTIPOINT;
   // 40 bytes of type, box and point count, 4 more for the part count and 4 per part start, then
   // 16 per point: a polyline of 2 parts and 5 points takes 40 + 4 + 8 + 80 = 132.
   ByteBuffer B = Little(new byte[40 + (WithParts ? 4 + 4 * Parts.size() : 0) + 16 * NumPoints]).putInt(Type);
   for (double Value : ShapeBox) B.putDouble(Value);
   if (WithParts) B.putInt(Parts.size());
   B.putInt(NumPoints);
   // Part starts are running point totals: parts of 4 and 3 points give 0 and 4.
   for (int I = 0, Start = 0; WithParts && I < Parts.size(); Start += Parts.get(I++)[0].length) B.putInt(Start);
   for (double[][] Part : Parts)
    for (int I = 0; I < Part[0].length; I++) B.putDouble(Part[0][I]).putDouble(Part[1][I]);
   return B.array();
  }

 /** The 100-byte header of the .shp and .shx; the buffer is positioned after it. */
 private static ByteBuffer WriteHeader(int Length, int Type, double Box[])
  {
   // Length sizes the buffer as the whole file, so records go straight after the header.
   ByteBuffer B = Little(new byte[Length]);
   // File code and length (in words) are big-endian, while version and type are little-endian; the
   // Z and M ranges after the box stay zero.
   B.putInt(0, Integer.reverseBytes(9994)).putInt(24, Integer.reverseBytes(Length / 2)).putInt(28, 1000).putInt(32, Type);
   for (int D = 0; D < 4; D++) B.putDouble(36 + 8 * D, Box[D]);
   return B.position(100);
  }

 /**
  * The .dbf: STRING (and BLOB, UNKNOWN) as C, INTEGER as N, DOUBLE as N with the decimals its values need
  * (at least one), DATE as D. A layer without columns gets an FID column.
  */
 private static byte[] WriteTable(STTable TheTable, int NumRows) throws Exception
  {
   int NumColumns = TheTable == null ? 0 : TheTable.GetNumColumns();
   // Count is at least 1, so the FID column has a slot when the table has no columns.
   int Count = Math.max(NumColumns, 1), RecordLength = 1;
   String Names[] = new String[Count];
   char Types[] = new char[Count];
   int Widths[] = new int[Count], Decimals[] = new int[Count];
   byte Values[][][] = new byte[Count][NumRows][];
   for (int Column = 0; Column < Count; Column++)
    {
     STColumn TheColumn = NumColumns == 0 ? null : TheTable.GetColumn(Column);
     STColumn.COLUMN_TYPE Type = TheColumn == null ? STColumn.COLUMN_TYPE.INTEGER : TheColumn.GetType();
     Names[Column] = TheColumn == null ? "FID" : TheColumn.GetHeading();
     Types[Column] = Type == STColumn.COLUMN_TYPE.INTEGER || Type == STColumn.COLUMN_TYPE.DOUBLE ? 'N' : Type == STColumn.COLUMN_TYPE.DATE ? 'D' : 'C';
     if (Type == STColumn.COLUMN_TYPE.DOUBLE)
      {
       // Decimals run from 1 to 15 and fit the most precise value: 2.5 and 0.125 give 3, while
       // whole values such as 2.0 keep 1.
       Decimals[Column] = 1;
       for (int Row = 0; Row < NumRows; Row++)
        Decimals[Column] = Math.max(Decimals[Column], Math.min(15, BigDecimal.valueOf(TheColumn.GetDoubleCell(Row)).stripTrailingZeros().scale()));
      }
     // Dates are always 8 wide; other widths grow from 1 to the longest value.
     Widths[Column] = Types[Column] == 'D' ? 8 : 1;
     for (int Row = 0; Row < NumRows; Row++)
      {
       String Value;
       // FID values are row indices starting at 0.
       if (TheColumn == null) Value = Integer.toString(Row);
       else if (Type == STColumn.COLUMN_TYPE.DOUBLE) Value = BigDecimal.valueOf(TheColumn.GetDoubleCell(Row)).setScale(Decimals[Column], RoundingMode.HALF_UP).toPlainString();
       else if (Type == STColumn.COLUMN_TYPE.DATE)
        {
         GregorianCalendar TheDate = TheColumn.GetDateCell(Row);
         // Calendar months count from 0, hence the + 1; a missing date is written blank.
         Value = TheDate == null ? "" : String.format("%04d%02d%02d", TheDate.get(Calendar.YEAR), TheDate.get(Calendar.MONTH) + 1, TheDate.get(Calendar.DATE));
        }
       else Value = TheColumn.GetStringCell(Row);
       Values[Column][Row] = Value.getBytes(StandardCharsets.UTF_8);
       // Widths count UTF-8 bytes and stop at 254, the most one byte of the descriptor can hold;
       // longer values are cut when written.
       Widths[Column] = Math.min(254, Math.max(Widths[Column], Values[Column][Row].length));
      }
     RecordLength += Widths[Column];
    }
   // The 32-byte file header, 32 bytes per descriptor and the 0x0D terminator; the buffer adds one
   // more byte for the closing 0x1A.
   int HeaderLength = 33 + 32 * Count;
   ByteBuffer B = Little(new byte[HeaderLength + NumRows * RecordLength + 1]);
   Calendar Today = Calendar.getInstance();
   // Version 3, then the year less 1900, the month and the day the file is written.
   B.put((byte) 3).put((byte) (Today.get(Calendar.YEAR) - 1900)).put((byte) (Today.get(Calendar.MONTH) + 1)).put((byte) Today.get(Calendar.DATE));
   B.putInt(NumRows).putShort((short) HeaderLength).putShort((short) RecordLength).position(32);
   for (int Column = 0; Column < Count; Column++)
    {
     byte Name[] = Names[Column].getBytes(StandardCharsets.UTF_8);
     // Names keep at most 10 bytes, padded by the zeros of the fresh buffer; the position then
     // jumps to the type byte.
     B.put(Name, 0, Math.min(10, Name.length)).position(32 + 32 * Column + 11);
     // Skips the four bytes between the type and the width.
     B.put((byte) Types[Column]).position(B.position() + 4);
     B.put((byte) Widths[Column]).put((byte) Decimals[Column]).position(32 + 32 * (Column + 1));
    }
   B.put((byte) 0x0D);
   for (int Row = 0; Row < NumRows; Row++)
    {
     // A blank deletion flag marks each record as live.
     B.put((byte) ' ');
     for (int Column = 0; Column < Count; Column++)
      {
       byte Value[] = Values[Column][Row];
       int Length = Math.min(Value.length, Widths[Column]), Pad = Widths[Column] - Length;
       // numbers are right-aligned, text left-aligned, both padded with blanks
       if (Types[Column] == 'N') for (int I = 0; I < Pad; I++) B.put((byte) ' ');
       B.put(Value, 0, Length);
       if (Types[Column] != 'N') for (int I = 0; I < Pad; I++) B.put((byte) ' ');
      }
    }
   return B.put((byte) 0x1A).array();
  }
}
