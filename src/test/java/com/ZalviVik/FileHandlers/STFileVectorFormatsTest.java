package com.ZalviVik.FileHandlers;

import static org.junit.Assert.*;

import com.ZalviVik.File.STFileManager;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerOfLayers;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerPyramid;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STColumn.COLUMN_TYPE;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.io.WKTReader;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Shapefiles, GPX, OGR (GDAL) files and the Canvas Map folder, on files made here. */
public class STFileVectorFormatsTest {

	@Rule
	public TemporaryFolder Folder = new TemporaryFolder();

	private String Path(String Name) { return new File(Folder.getRoot(), Name).getPath(); }

	private static final String[] POLYGONS = { "POLYGON ((0 0,0 10,10 10,10 0,0 0),(2 2,4 2,4 4,2 4,2 2))", "POLYGON ((20 0,20 5,25 5,20 0))",
		"POLYGON ((30 0,30 3,33 3,33 0,30 0))" };

	private static STTable NewTable(String... Headings) throws Exception {
		STTable TheTable = new STTable();
		for (String Heading : Headings) TheTable.InsertColumn(-1, COLUMN_TYPE.STRING, Heading);
		return TheTable;
	}

	private static STLayerRegions Polygons() throws Exception {
		STLayerRegions TheLayer = new STLayerRegions();
		TheLayer.SetTable(NewTable("Name"));
		TheLayer.SetNumFeatures(3);
		for (int i = 0; i < 3; i++) {
			TheLayer.SetGeometry(i, new WKTReader().read(POLYGONS[i]));
			TheLayer.GetTable().SetCell(i, 0, "P" + i);
		}
		return TheLayer;
	}

	private static void AssertSameRegions(STLayerRegions Expected, STLayerRegions Actual) throws Exception {
		assertEquals(Expected.GetNumFeatures(), Actual.GetNumFeatures());
		for (int i = 0; i < Expected.GetNumFeatures(); i++)
			assertTrue(Actual.GetGeometry(i).toText(), Expected.GetGeometry(i).equalsExact(Actual.GetGeometry(i)));
		STTable A = Expected.GetTable(), B = Actual.GetTable();
		assertArrayEquals(A.GetHeadings(), B.GetHeadings());
		for (int c = 0; c < A.GetNumColumns(); c++) {
			assertEquals(A.GetColumn(c).GetType(), B.GetColumn(c).GetType());
			assertArrayEquals(A.GetColumn(c).GetStringArray(), B.GetColumn(c).GetStringArray());
		}
	}

	/** GDAL writes the shapefile (clockwise outer rings, a counter-clockwise hole); it loads, saves back and GDAL reads our copy. */
	@Test
	public void ShapefileOfPolygonsLoadsAndSavesBack() throws Exception {
		ogr.RegisterAll();
		DataSource TheSource = ogr.GetDriverByName("ESRI Shapefile").CreateDataSource(Path("parcels.shp"));
		Layer TheLayer = TheSource.CreateLayer("parcels", null, ogr.wkbPolygon);
		FieldDefn AreaField = new FieldDefn("Area", ogr.OFTReal);
		AreaField.SetWidth(12);
		AreaField.SetPrecision(3);
		TheLayer.CreateField(new FieldDefn("Name", ogr.OFTString));
		TheLayer.CreateField(new FieldDefn("Owners", ogr.OFTInteger));
		TheLayer.CreateField(AreaField);
		TheLayer.CreateField(new FieldDefn("Seen", ogr.OFTDate)); // never set: GDAL fills it with 00000000
		for (int i = 0; i < 3; i++) {
			Feature TheFeature = new Feature(TheLayer.GetLayerDefn());
			TheFeature.SetGeometry(org.gdal.ogr.Geometry.CreateFromWkt(POLYGONS[i]));
			TheFeature.SetField("Name", "Lot " + i);
			if (i > 0) TheFeature.SetField("Owners", i + 1); // unset: GDAL fills it with '*'
			TheFeature.SetField("Area", 1.25 * i);
			TheLayer.CreateFeature(TheFeature);
		}
		TheSource.delete();

		STLayerRegions Loaded = new STLayerRegions();
		STFileManager.LoadFromFile(Path("parcels.shp"), Loaded);
		assertEquals("parcels", Loaded.GetName());
		assertEquals(STRegion.TYPE.ELEMENTS, Loaded.GetRegionType());
		assertEquals(3, Loaded.GetNumFeatures());
		assertEquals(2, Loaded.GetRegion(0).GetNumPolys(0));
		assertEquals(96, Loaded.GetGeometry(0).getArea(), 1e-9);
		assertTrue(Loaded.GetGeometry(1).equalsNorm(new WKTReader().read(POLYGONS[1])));
		STTable TheTable = Loaded.GetTable();
		assertArrayEquals(new String[] { "Name", "Owners", "Area", "Seen" }, TheTable.GetHeadings());
		assertEquals(Arrays.asList(COLUMN_TYPE.STRING, COLUMN_TYPE.INTEGER, COLUMN_TYPE.DOUBLE, COLUMN_TYPE.DATE),
			Arrays.asList(TheTable.GetColumn(0).GetType(), TheTable.GetColumn(1).GetType(), TheTable.GetColumn(2).GetType(), TheTable.GetColumn(3).GetType()));
		assertNull(TheTable.GetColumn(3).GetDateCell(0));
		assertEquals("Lot 2", TheTable.GetStringCell(2, 0));
		assertEquals(3, TheTable.GetIntegerCell(2, 1));
		assertEquals(2.5, TheTable.GetDoubleCell(2, 2), 0);

		STFileManager.SaveToFile(Path("copy.shp"), Loaded);
		STLayerRegions Again = new STLayerRegions();
		STFileManager.LoadFromFile(Path("copy.shp"), Again);
		AssertSameRegions(Loaded, Again);

		DataSource TheCopy = ogr.Open(Path("copy.shp"));
		Feature TheFeature = TheCopy.GetLayer(0).GetFeature(0);
		assertEquals(1, TheFeature.GetGeometryRef().GetGeometryCount() - 1);
		assertEquals(96, TheFeature.GetGeometryRef().GetArea(), 1e-9);
		assertEquals(2.5, TheCopy.GetLayer(0).GetFeature(2).GetFieldAsDouble("Area"), 0);
		TheCopy.delete();
	}

	/** Points with a date and a number column and a reference system; loading a polygon file into a point layer fails. */
	@Test
	public void PointShapefileRoundTrips() throws Exception {
		STLayerPoint ThePoints = new STLayerPoint();
		STTable TheTable = new STTable();
		TheTable.InsertColumn(-1, COLUMN_TYPE.DATE, "Seen");
		TheTable.InsertColumn(-1, COLUMN_TYPE.DOUBLE, "Depth");
		ThePoints.SetTable(TheTable);
		ThePoints.AddPoint(-105.5, 40.25);
		ThePoints.AddPoint(3, -4);
		TheTable.SetCell(0, 0, "2021-03-04");
		TheTable.SetCell(1, 1, -0.125);
		ThePoints.SetRefSystem(STSRS.NewFromEPSG(4326));
		STFileManager.SaveToFile(Path("wells.shp"), ThePoints);

		STLayerPoint Loaded = new STLayerPoint();
		STFileManager.LoadFromFile(Path("wells.shp"), Loaded);
		assertArrayEquals(ThePoints.GetXs(), Loaded.GetXs(), 0);
		assertArrayEquals(ThePoints.GetYs(), Loaded.GetYs(), 0);
		assertEquals(COLUMN_TYPE.DATE, Loaded.GetTable().GetColumn(0).GetType());
		assertArrayEquals(TheTable.GetColumn(0).GetStringArray(), Loaded.GetTable().GetColumn(0).GetStringArray());
		assertArrayEquals(TheTable.GetColumn(1).GetStringArray(), Loaded.GetTable().GetColumn(1).GetStringArray());
		assertNotNull(Loaded.GetRefSystem());

		STFileManager.SaveToFile(Path("parcels.shp"), Polygons());
		try {
			STFileManager.LoadFromFile(Path("parcels.shp"), new STLayerPoint());
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Sorry, there is no file handler"));
		}
	}

	@Test(timeout = 60000)
	public void GPXWaypointsLoadIntoAPointLayer() throws Exception {
		Files.writeString(new File(Path("trip.gpx")).toPath(), "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"test\">\n"
			+ " <!-- a comment -->\n <metadata><name>Trip</name></metadata>\n"
			+ " <wpt lat=\"40.5\" lon=\"-105.25\"><ele>1520.5</ele><name>Camp</name><extensions><x a=\"1\"><y/></x></extensions></wpt>\n"
			+ " <wpt lat=\"40.6\" lon=\"-105.3\"><name>Lake &amp; Dam</name><sym>Flag</sym></wpt>\n"
			+ " <wpt lat=\"-1\" lon=\"2\"><ele>3</ele><time>2020-01-01T10:00:00Z</time><name>Top</name></wpt>\n <wpt lat=\"1\" lon=\"1\"/>\n"
			+ " <wpt lat=\"5\" lon=\"6\">\n  <name>Gate</name>\n  text between the children\n  <sym>Pin</sym>\n </wpt>\n</gpx>\n");
		STLayerPoint TheLayer = new STLayerPoint();
		STFileManager.LoadFromFile(Path("trip.gpx"), TheLayer);
		STTable TheTable = TheLayer.GetTable();
		assertEquals(5, TheTable.GetNumRows()); // neither the empty waypoint nor the text in the last one may hang the reader
		assertArrayEquals(new String[] { "40.5", "-105.25", "1520.5", "Camp" }, Row(TheTable, 0));
		assertArrayEquals(new String[] { "40.6", "-105.3", "0.0", "Lake & Dam" }, Row(TheTable, 1));
		assertEquals("Flag", TheTable.GetStringCell(1, 9));
		assertArrayEquals(new String[] { "-1.0", "2.0", "3.0", "Top" }, Row(TheTable, 2));
		assertArrayEquals(new String[] { "5.0", "6.0", "0.0", "Gate" }, Row(TheTable, 4));
		assertEquals("Pin", TheTable.GetStringCell(4, 9));
		assertEquals(-105.3, TheLayer.GetX(1), 0);
		assertEquals(40.6, TheLayer.GetY(1), 0);
	}

	private static String[] Row(STTable TheTable, int Row) throws Exception {
		return new String[] { TheTable.GetStringCell(Row, 0), TheTable.GetStringCell(Row, 1), TheTable.GetStringCell(Row, 2), TheTable.GetStringCell(Row, 4) };
	}

	@Test
	public void OGRSavesAndLoadsGeoJSON() throws Exception {
		STLayerPoint ThePoints = new STLayerPoint();
		ThePoints.SetTable(NewTable("Name"));
		ThePoints.AddPoint(1.5, 2);
		ThePoints.AddPoint(-3, 4.25);
		ThePoints.GetTable().SetCell(1, 0, "B");
		STFileManager.SaveToFile(Path("points.js"), ThePoints);
		STLayerPoint LoadedPoints = new STLayerPoint();
		STFileManager.LoadFromFile(Path("points.js"), LoadedPoints);
		assertArrayEquals(ThePoints.GetXs(), LoadedPoints.GetXs(), 0);
		assertArrayEquals(ThePoints.GetYs(), LoadedPoints.GetYs(), 0);
		assertEquals("B", LoadedPoints.GetTable().GetStringCell(1, 0));

		STLayerRegions TheRegions = Polygons();
		STFileManager.SaveToFile(Path("regions.js"), TheRegions);
		STLayerRegions LoadedRegions = new STLayerRegions();
		STFileManager.LoadFromFile(Path("regions.js"), LoadedRegions);
		AssertSameRegions(TheRegions, LoadedRegions);

		// an attribute name used twice
		ThePoints.GetTable().InsertColumn(-1, COLUMN_TYPE.STRING, "Name");
		try {
			STFileManager.SaveToFile(Path("twice.js"), ThePoints);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("check if two of your attributes have the same name"));
		}
	}

	/** GDAL gives a DXF two layers when it keeps the block definitions as their own layer (DXF_INLINE_BLOCKS=FALSE). */
	@Test
	public void OGRLoadsADXFWithTwoLayers() throws Exception {
		Files.writeString(new File(Path("plan.dxf")).toPath(), String.join("\n", "0", "SECTION", "2", "HEADER", "0", "ENDSEC", "0", "SECTION", "2", "BLOCKS",
			"0", "BLOCK", "8", "0", "2", "Tree", "10", "0", "20", "0", "0", "LINE", "8", "0", "10", "0", "20", "0", "11", "1", "21", "2", "0", "ENDBLK",
			"0", "ENDSEC", "0", "SECTION", "2", "ENTITIES", "0", "INSERT", "8", "Trees", "2", "Tree", "10", "3", "20", "4", "0", "ENDSEC", "0", "EOF", ""));
		gdal.SetConfigOption("DXF_INLINE_BLOCKS", "FALSE");
		STLayerOfLayers TheLayers = new STLayerOfLayers();
		try {
			STFileManager.LoadFromFile(Path("plan.dxf"), TheLayers);
		} finally {
			gdal.SetConfigOption("DXF_INLINE_BLOCKS", null);
		}
		assertEquals(2, TheLayers.GetNumContent());
		STLayerRegions TheBlocks = (STLayerRegions) TheLayers.GetContent(0);
		assertEquals("blocks", TheBlocks.GetName());
		assertEquals("LINESTRING (0 0, 1 2)", TheBlocks.GetGeometry(0).toText());
		STLayerPoint TheEntities = (STLayerPoint) TheLayers.GetContent(1);
		assertEquals(3, TheEntities.GetX(0), 0);
		assertEquals("Trees", TheEntities.GetTable().GetStringCell(0, TheEntities.GetTable().GetColumnIndex("Layer")));
	}

	@Test
	public void CanvasMapFolderHoldsInfoAndOneFilePerColumn() throws Exception {
		STLayerRegions TheLayer = Polygons();
		TheLayer.GetTable().InsertColumn(-1, COLUMN_TYPE.INTEGER, "Rank");
		TheLayer.GetTable().SetCell(0, 0, "Say \"hi\" to C:\\Maps\n");
		File TheFolder = Folder.newFolder("canvas");
		STFileManager.SaveToFile(TheFolder.getPath(), TheLayer);
		assertEquals(Arrays.asList("AttributeColumn_0.js", "AttributeColumn_1.js", "Info.js"), Arrays.asList(TheFolder.list()).stream().sorted().toList());
		String Info = Files.readString(new File(TheFolder, "Info.js").toPath()).replaceAll("\\s", "");
		assertTrue(Info, Info.contains("\"Bounds\":{\"XMin\":0.0,\"XMax\":33.0,\"YMin\":0.0,\"YMax\":10.0}"));
		assertTrue(Info, Info.endsWith("\"YMax\":10.0}}")); // no comma before the closing brace
		assertTrue(Files.readString(new File(TheFolder, "AttributeColumn_0.js").toPath()).contains("[\"Say \\\"hi\\\" to C:\\\\Maps\\u000a\",\"P1\",\"P2\"]"));
		assertEquals("{\"Heading\":\"Rank\",\"Type\":\"INTEGER\",\"Values\":[0,0,0]}",
			Files.readString(new File(TheFolder, "AttributeColumn_1.js").toPath()).replaceAll("\\s", ""));

		// a pyramid layer adds its pyramid to Info.js and writes its tiles, zoom/column/row.js
		STLayerPyramid ThePyramid = new STLayerPyramid();
		ThePyramid.InsertContentAtEnd(TheLayer);
		File TheTiles = Folder.newFolder("tiles");
		STFileManager.SaveToFile(TheTiles.getPath(), ThePyramid);
		assertTrue(Files.readString(new File(TheTiles, "Info.js").toPath()).contains("\"TopZoomLevel\":"));
		assertTrue(Files.readString(new File(TheTiles, "0/0/0.js").toPath()).contains("{\"Index\":2,"));
	}
}
