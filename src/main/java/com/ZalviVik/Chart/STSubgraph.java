package com.ZalviVik.Chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;

/** One data series of an STItemGraphXY: a line through the values, or bars. */
public class STSubgraph
{
	protected double[] Data = null;
	private STItemGraphXY.SUBGRAPH Type = STItemGraphXY.SUBGRAPH.LINE;
	private Color TheColor = Color.BLACK;

	public void SetData(double[] New) throws Exception
	{
		Data = New;
	}

	public void SetType(STItemGraphXY.SUBGRAPH New) throws Exception
	{
		Type = New;
	}

	public void SetColor(Color New)
	{
		TheColor = New;
	}

	/** The X range the data spread over when the graph sets none: the value indexes. */
	public double[] GetDefaultXRange()
	{
		return new double[] { 0, (Data == null) ? 1 : Math.max(1, Data.length - 1) };
	}

	/** The Y range of the data (bars start from 0); NaN values are skipped. */
	public double[] GetDefaultYRange()
	{
		double Min = (Type == STItemGraphXY.SUBGRAPH.BAR) ? 0 : Double.POSITIVE_INFINITY, Max = Double.NEGATIVE_INFINITY;
		if (Data != null)
			for (double Value : Data)
				if (Double.isNaN(Value) == false)
				{
					Min = Math.min(Min, Value);
					Max = Math.max(Max, Value);
				}
		return new double[] { Min, Max };
	}

	/**
	 * Draws the data into the plot area, which shows the graph's Y range; the values spread evenly across
	 * the area (a line from the first to the last value, or one bar per value). NaN values leave gaps.
	 */
	public void Paint(Graphics2D TheGraphics, Rectangle Area, double YMin, double YMax) throws Exception
	{
		if (Data == null || Data.length == 0)
			return;
		TheGraphics.setColor(TheColor);
		double YScale = Area.height / ((YMax > YMin) ? (YMax - YMin) : 1);
		if (Type == STItemGraphXY.SUBGRAPH.BAR)
		{
			double Width = Area.width / (double) Data.length;
			for (int i = 0; i < Data.length; i++)
			{
				int Top = (int) Math.round(Area.y + Area.height - (Data[i] - YMin) * YScale);
				int Left = (int) Math.round(Area.x + i * Width);
				int Right = (int) Math.round(Area.x + (i + 1) * Width);
				TheGraphics.fillRect(Left, Top, Math.max(1, Right - Left - 1), Area.y + Area.height - Top);
			}
			return;
		}
		TheGraphics.setStroke(new BasicStroke(2));
		Path2D.Double ThePath = new Path2D.Double();
		boolean Drawing = false;
		for (int i = 0; i < Data.length; i++)
		{
			if (Double.isNaN(Data[i]))
			{
				Drawing = false;
				continue;
			}
			double X = Area.x + ((Data.length == 1) ? 0 : i * Area.width / (double) (Data.length - 1));
			double Y = Area.y + Area.height - (Data[i] - YMin) * YScale;
			if (Drawing) ThePath.lineTo(X, Y);
			else ThePath.moveTo(X, Y);
			Drawing = true;
		}
		TheGraphics.draw(ThePath);
	}
}
