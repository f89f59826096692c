package com.ZalviVik.Modeling;

import com.ZalviVik.Chart.STSubgraph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/** A ROC curve in a graph: the curve over X 0 to 1, the diagonal of a random model, and the AUC. */
public class STSubgraphROC extends STSubgraph
{
	private double AUC = Double.NaN;

	public STSubgraphROC()
	{
	}

	public void SetROC(STROC TheROC) throws Exception
	{
		super.SetData(TheROC.GetYs());
		AUC = TheROC.GetAUC();
	}

	/** Sets the curve's Ys at evenly spaced Xs; the AUC is then the area under them. */
	@Override
	public void SetData(double[] New) throws Exception
	{
		super.SetData(New);
		AUC = 0;
		for (int i = 1; i < New.length; i++)
			AUC += (New[i] + New[i - 1]) / 2 / (New.length - 1);
	}

	@Override
	public double[] GetDefaultXRange()
	{
		return new double[] { 0, 1 };
	}

	@Override
	public double[] GetDefaultYRange()
	{
		return new double[] { 0, 1 };
	}

	@Override
	public void Paint(Graphics2D TheGraphics, Rectangle Area, double YMin, double YMax) throws Exception
	{
		TheGraphics.setColor(Color.GRAY);
		TheGraphics.drawLine(Area.x, Area.y + Area.height, Area.x + Area.width, Area.y);
		super.Paint(TheGraphics, Area, YMin, YMax);
		if (Double.isNaN(AUC) == false)
		{
			TheGraphics.setColor(Color.BLACK);
			TheGraphics.drawString("AUC: " + String.format("%.4f", AUC), Area.x + Area.width / 2, Area.y + Area.height - 10);
		}
	}
}
