/*
 * Holds an ordered list of subgraphs and draws them together in one plot area with shared axes.
 * Paint first works out the axis ranges: X comes from the set bounds or, when XMin is unset, from
 * the first subgraph's default index range, and Y from the set range or the combined data ranges
 * of all subgraphs. Each subgraph then draws itself into the same area with that Y range, and the
 * axes and their end labels are drawn on top.
 */
package com.ZalviVik.Chart;

import com.ZalviVik.Item.STItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;

/** An item that draws XY graphs: its subgraphs (lines, bars, ROC curves) over shared axes. */
public class STItemGraphXY extends STItem
{
	public enum SUBGRAPH { BAR, LINE }

	private ArrayList<STSubgraph> Subgraphs = new ArrayList<>();
	private double XMin = Double.NaN, XMax = Double.NaN, YMin = Double.NaN, YMax = Double.NaN;

	public STItemGraphXY()
	{
	}

	/** The subgraph at the index, or null when there is none. */
	public STSubgraph GetSubgraph(int Index) throws Exception
	{
		// An out-of-range index gives null instead of throwing, so callers can probe past the end.
		return (Index >= 0 && Index < Subgraphs.size()) ? Subgraphs.get(Index) : null;
	}

	public void InsertSubgraph(int Index, STSubgraph TheSubgraph) throws Exception
	{
		// Index must lie from 0 to the current count or ArrayList.add throws; list order is
		// drawing order, so later subgraphs paint over earlier ones.
		Subgraphs.add(Index, TheSubgraph);
	}

	/** Inserts a line through the values. */
	public void InsertSubgraph(int Index, double[] TheData) throws Exception
	{
		STSubgraph TheSubgraph = new STSubgraph();
		TheSubgraph.SetData(TheData);
		InsertSubgraph(Index, TheSubgraph);
	}

	/** Inserts the histogram's counts as bars. */
	public void InsertSubgraph(int Index, long[] Histogram) throws Exception
	{
		double[] TheData = new double[Histogram.length];
		// Each long count is widened to double, which is exact only up to 2^53.
		for (int i = 0; i < Histogram.length; i++) TheData[i] = Histogram[i];
		STSubgraph TheSubgraph = new STSubgraph();
		TheSubgraph.SetData(TheData);
		TheSubgraph.SetType(SUBGRAPH.BAR);
		InsertSubgraph(Index, TheSubgraph);
	}

	public void SetXMin(double New) throws Exception
	{
		XMin = New;
	}

	public void SetXMax(double New) throws Exception
	{
		XMax = New;
	}

	/** Fixes the Y axis; unset (NaN), it spans the data. */
	public void SetYRange(double Min, double Max)
	{
		YMin = Min;
		YMax = Max;
	}

	/** Draws the graph (white background, axes with their end values, then the subgraphs) into the size given. */
	public void Paint(Graphics2D TheGraphics, int Width, int Height) throws Exception
	{
		TheGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		TheGraphics.setColor(Color.WHITE);
		TheGraphics.fillRect(0, 0, Width, Height);
		double[] XRange = { XMin, XMax }, YRange = { YMin, YMax };
		double DataYMin = Double.POSITIVE_INFINITY, DataYMax = Double.NEGATIVE_INFINITY;
		for (STSubgraph TheSubgraph : Subgraphs)
		{
			// Only the first subgraph supplies a default X range, and only when XMin is unset; a
			// set XMax is still kept.
			if (Double.isNaN(XRange[0]) && Subgraphs.indexOf(TheSubgraph) == 0)
				XRange = new double[] { Double.isNaN(XMin) ? TheSubgraph.GetDefaultXRange()[0] : XMin,
					Double.isNaN(XMax) ? TheSubgraph.GetDefaultXRange()[1] : XMax };
			double[] Range = TheSubgraph.GetDefaultYRange();
			// Bars report 0 as their minimum, so a bar subgraph pulls the Y axis down to 0; a line
			// subgraph with no valid values reports plus and minus infinity, which leave the
			// running minimum and maximum unchanged.
			DataYMin = Math.min(DataYMin, Range[0]);
			DataYMax = Math.max(DataYMax, Range[1]);
		}
		// With no data DataYMin stays above DataYMax and the axis falls back to 0 to 1; only YMin
		// decides whether the set range is used.
		if (Double.isNaN(YRange[0]))
			YRange = new double[] { (DataYMin > DataYMax) ? 0 : DataYMin, (DataYMin > DataYMax) ? 1 : DataYMax };
		// A flat range such as 5 to 5 becomes 5 to 6, so the axis always has a nonzero span.
		if (YRange[1] <= YRange[0])
			YRange[1] = YRange[0] + 1;

		// The area leaves 70 pixels left for Y labels, 10 at top and right, and 30 below for X
		// labels; a 400 by 300 graph gets 320 by 260 at (70, 10).
		Rectangle Area = new Rectangle(70, 10, Width - 80, Height - 40);
		for (STSubgraph TheSubgraph : Subgraphs)
			TheSubgraph.Paint(TheGraphics, Area, YRange[0], YRange[1]);

		TheGraphics.setColor(Color.BLACK);
		TheGraphics.drawLine(Area.x, Area.y, Area.x, Area.y + Area.height);
		TheGraphics.drawLine(Area.x, Area.y + Area.height, Area.x + Area.width, Area.y + Area.height);
		int Ascent = TheGraphics.getFontMetrics().getAscent();
		// The top label's baseline sits one ascent below the area top so the text stays inside it;
		// the bottom label's baseline lies on the X axis.
		TheGraphics.drawString(Format(YRange[1]), 4, Area.y + Ascent);
		TheGraphics.drawString(Format(YRange[0]), 4, Area.y + Area.height);
		if (Double.isNaN(XRange[0]) == false)
		{
			TheGraphics.drawString(Format(XRange[0]), Area.x, Area.y + Area.height + Ascent + 4);
			String Text = Format(XRange[1]);
			// The right X label is right-aligned to the area's right edge using its measured
			// width.
			TheGraphics.drawString(Text, Area.x + Area.width - TheGraphics.getFontMetrics().stringWidth(Text), Area.y + Area.height + Ascent + 4);
		}
	}

	private static String Format(double Value)
	{
		// %.4g keeps four significant digits: 1234.5678 shows as 1235 and 1234567 as 1.235e+06.
		return String.format("%.4g", Value);
	}
}
