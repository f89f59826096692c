package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.Transform.STExportAsRaster;

import java.awt.Color;

/**
 * Statistics of a set of curves (one per Monte Carlo iteration) at each X: the mean, minimum, maximum
 * and the 95% interval (mean +/- 1.96 standard deviations), and the graph that shows them.
 */
public class STModelStats
{
	private double[] MeanYs, MinYs, MaxYs, LowerYs, UpperYs;
	private double XMin = Double.NaN, XMax = Double.NaN;

	public STModelStats()
	{
	}

	/** The statistics of curves that share the X range XMin to XMax; null curves are left out. */
	public void ComputeStats(double[][] Curves, double XMin, double XMax) throws Exception
	{
		int Length = 0;
		for (double[] Curve : Curves)
			if (Curve != null) Length = Math.max(Length, Curve.length);
		MeanYs = new double[Length];
		MinYs = new double[Length];
		MaxYs = new double[Length];
		LowerYs = new double[Length];
		UpperYs = new double[Length];
		for (int i = 0; i < Length; i++)
		{
			double Sum = 0, SumSquares = 0, Min = Double.POSITIVE_INFINITY, Max = Double.NEGATIVE_INFINITY;
			int Count = 0;
			for (double[] Curve : Curves)
			{
				if (Curve == null || i >= Curve.length || Double.isNaN(Curve[i]))
					continue;
				Sum += Curve[i];
				SumSquares += Curve[i] * Curve[i];
				Min = Math.min(Min, Curve[i]);
				Max = Math.max(Max, Curve[i]);
				Count++;
			}
			double Mean = (Count == 0) ? Double.NaN : Sum / Count;
			double StdDev = (Count == 0) ? Double.NaN : Math.sqrt(Math.max(0, SumSquares / Count - Mean * Mean));
			MeanYs[i] = Mean;
			MinYs[i] = (Count == 0) ? Double.NaN : Min;
			MaxYs[i] = (Count == 0) ? Double.NaN : Max;
			LowerYs[i] = Mean - 1.96 * StdDev;
			UpperYs[i] = Mean + 1.96 * StdDev;
		}
		SetXRange(XMin, XMax);
	}

	/**
	 * The statistics of curves that each span their own X range (Mins[i] to Maxs[i]): every curve is
	 * resampled (linearly) onto the same number of points over the range of all of them; where a curve
	 * has no value it is left out.
	 */
	public void ComputeStatsForDifferentXRanges(double[][] Curves, double[] Mins, double[] Maxs) throws Exception
	{
		double OverallMin = Double.POSITIVE_INFINITY, OverallMax = Double.NEGATIVE_INFINITY;
		int Length = 0;
		for (int i = 0; i < Curves.length; i++)
		{
			if (Curves[i] == null) continue;
			OverallMin = Math.min(OverallMin, Mins[i]);
			OverallMax = Math.max(OverallMax, Maxs[i]);
			Length = Math.max(Length, Curves[i].length);
		}
		double[][] Resampled = new double[Curves.length][];
		for (int i = 0; i < Curves.length; i++)
		{
			double[] Curve = Curves[i];
			if (Curve == null) continue;
			Resampled[i] = new double[Length];
			for (int j = 0; j < Length; j++)
			{
				double X = (Length == 1) ? OverallMin : OverallMin + (OverallMax - OverallMin) * j / (Length - 1);
				double Position = (Maxs[i] > Mins[i]) ? (X - Mins[i]) / (Maxs[i] - Mins[i]) * (Curve.length - 1) : 0;
				if (Position < -1e-9 || Position > Curve.length - 1 + 1e-9)
					Resampled[i][j] = Double.NaN;
				else
				{
					int Index = Math.min((int) Math.max(0, Position), Curve.length - 1);
					double Fraction = Math.max(0, Position - Index);
					Resampled[i][j] = (Index + 1 < Curve.length) ? Curve[Index] + (Curve[Index + 1] - Curve[Index]) * Fraction : Curve[Index];
				}
			}
		}
		ComputeStats(Resampled, OverallMin, OverallMax);
	}

	public double[] GetMinModelYs() throws Exception
	{
		return MinYs;
	}

	public double[] GetMaxModelYs() throws Exception
	{
		return MaxYs;
	}

	public void SetXRange(double XMin, double XMax) throws Exception
	{
		this.XMin = XMin;
		this.XMax = XMax;
	}

	/**
	 * Draws the mean (black), minimum and maximum (red) and 95% interval (blue) into TempFolder + FileName
	 * (450x300 pixels) and returns TheHTML with the image, its caption and the notes (may be null) appended.
	 */
	public String SetupGraphs(String TempFolder, String TheHTML, String FileName, String Caption, String Notes) throws Exception
	{
		STItemGraphXY TheGraph = new STItemGraphXY();
		double[][] Curves = { LowerYs, UpperYs, MinYs, MaxYs, MeanYs };
		Color[] Colors = { Color.BLUE, Color.BLUE, Color.RED, Color.RED, Color.BLACK };
		for (int i = 0; i < Curves.length; i++)
		{
			TheGraph.InsertSubgraph(i, Curves[i]);
			STSubgraph TheSubgraph = TheGraph.GetSubgraph(i);
			TheSubgraph.SetColor(Colors[i]);
		}
		TheGraph.SetXMin(XMin);
		TheGraph.SetXMax(XMax);
		TheGraph.SetExtent(new STBounds(0, 0, 450, -300));
		STExportAsRaster.ExportAsRasterToFile(TheGraph, 450, 300, TempFolder + FileName);

		TheHTML += "<center>\n<img src='" + FileName + "'><br>\n<caption>" + Caption + "</caption><br>\n";
		if (Notes != null)
			TheHTML += Notes + "<br>\n";
		return TheHTML + "<br>\n</center>\n";
	}
}
