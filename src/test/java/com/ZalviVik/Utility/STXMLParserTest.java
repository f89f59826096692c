package com.ZalviVik.Utility;

import static org.junit.Assert.*;
import com.ZalviVik.FileHandlers.STFileGPX;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import org.junit.Test;

public class STXMLParserTest
{
	/** The GPX reader of the first commit walks the text with the parser's helpers. */
	@Test
	public void GPXWaypointsAreRead() throws Exception
	{
		String TheGPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"x\">\n <!-- a comment -->\n"
			+ " <metadata><name>Trip</name></metadata>\n"
			+ " <wpt lat=\"45.5\" lon=\"-122.25\">\n  <ele>12.5</ele>\n  <name>A &amp; B</name>\n"
			+ "  <extensions><x a=\"1\"><y/></x></extensions>\n  <sym>Flag</sym>\n </wpt>\n"
			+ " <wpt lat=\"1\" lon=\"2\"><name>Two</name></wpt>\n</gpx>\n";
		STTable TheTable = new STTable();
		for (String Heading : new String[] { "Latitude", "Longitude", "Elevation" }) TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, Heading);
		for (String Heading : new String[] { "Time", "Name", "Comment", "Description", "Link_HREF", "Link_Text", "Symbol", "Type", "Label" })
			TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, Heading);

		new STFileGPX().LoadFromString(TheTable, TheGPX, 0);

		assertEquals(2, TheTable.GetNumRows());
		assertEquals(45.5, TheTable.GetDoubleCell(0, 0), 0);
		assertEquals(-122.25, TheTable.GetDoubleCell(0, 1), 0);
		assertEquals(12.5, TheTable.GetDoubleCell(0, 2), 0);
		assertEquals("A & B", TheTable.GetStringCell(0, 4));
		assertEquals("Flag", TheTable.GetStringCell(0, 9));
		assertEquals(2.0, TheTable.GetDoubleCell(1, 1), 0);
		assertEquals("Two", TheTable.GetStringCell(1, 4));
	}

	@Test
	public void HelpersOnNestedAndBrokenText() throws Exception
	{
		String S = "<a k=\"1>2\">\n <b>x<c/>y</b> text </a>";
		String Tag = STXMLParser.GetTagFromXML(S, 0);
		assertEquals("<a k=\"1>2\">", Tag);
		assertEquals("1>2", STXMLParser.GetAttributesFromXMLTag(Tag).get("k"));
		assertEquals(" <b>", STXMLParser.GetTagFromXML(S, Tag.length() + 1));
		assertEquals("x<c/>y", STXMLParser.GetXMLContent(S, Tag.length()));
		assertEquals(S.indexOf(" text"), STXMLParser.MovePastTagEnd(S, S.indexOf("x<c/>")));
		assertEquals(-1, STXMLParser.FindNextTagInContent(S, S.indexOf(" text")));
		assertEquals(S.length(), STXMLParser.MovePastTagEnd(S, Tag.length()));
		try { STXMLParser.FindNextTagInContent("<a> text", 3); fail(); }
		catch (Exception TheException) { assertTrue(TheException.getMessage().startsWith("Sorry")); }
	}
}
