package com.ZalviVik.Modeling;

import com.ZalviVik.Raster.STRaster;

import java.util.Arrays;

/**
 * Receiver operating characteristic of a habitat map for presence-only data: the presences are the
 * map values at the test points, the background is every valid pixel of the map. For each threshold,
 * X is the fraction of the background at or above it (the area predicted) and Y the fraction of the
 * presences at or above it.
 */
public class STROC
{
	/** Number of Y values of the curve, at X = 0, 0.01, ... 1, so curves of different runs can be combined. */
	public static final int NUM_SAMPLES = 101;

	private double AUC = 0;
	private double[] Ys = null;

	public STROC()
	{
	}

	/** Finds the curve and AUC of the map at the test points; points off the map or on no-data pixels are left out. */
	public void Find(double[] TestXs, double[] TestYs, STRaster TheHabitatMap) throws Exception
	{
		double[] Presences = GetValuesAtPoints(TestXs, TestYs, TheHabitatMap);
		double[] Background = GetValues(TheHabitatMap);
		int Count = 0;
		for (double Value : Background)
			if (Double.isNaN(Value) == false && Double.isInfinite(Value) == false) Background[Count++] = Value;
		Compute(Presences, Arrays.copyOf(Background, Count), null);
	}

	/**
	 * Finds the curve and AUC from presence values and background values, each background value counting
	 * BackgroundWeights[i] times (null: once). The AUC is the area under the exact curve, which equals
	 * the chance that a presence ranks above a background value, ties counting one half.
	 */
	public void Compute(double[] Presences, double[] Background, double[] BackgroundWeights) throws Exception
	{
		if (Presences.length == 0 || Background.length == 0)
			throw new Exception("Sorry, the ROC needs test points and background values on the habitat map");
		int NumP = Presences.length, NumB = Background.length;
		// Both lists sorted from the highest value down; the weights follow their background values
		Integer[] Order = new Integer[NumB];
		for (int i = 0; i < NumB; i++) Order[i] = i;
		Arrays.sort(Order, (a, b) -> Double.compare(Background[b], Background[a]));
		double[] P = Presences.clone();
		Arrays.sort(P);
		double TotalB = 0;
		for (int i = 0; i < NumB; i++) TotalB += (BackgroundWeights == null) ? 1 : BackgroundWeights[i];

		// Curve points, one per distinct threshold: all values at or above it are predicted present
		double[] CurveX = new double[NumP + NumB + 2];
		double[] CurveY = new double[NumP + NumB + 2];
		int NumPoints = 1;
		int IndexP = NumP - 1, IndexB = 0;
		double SumB = 0;
		AUC = 0;
		while (IndexP >= 0 || IndexB < NumB)
		{
			double Threshold = Math.max(IndexP >= 0 ? P[IndexP] : Double.NEGATIVE_INFINITY,
				IndexB < NumB ? Background[Order[IndexB]] : Double.NEGATIVE_INFINITY);
			while (IndexP >= 0 && P[IndexP] >= Threshold) IndexP--;
			while (IndexB < NumB && Background[Order[IndexB]] >= Threshold)
			{
				SumB += (BackgroundWeights == null) ? 1 : BackgroundWeights[Order[IndexB]];
				IndexB++;
			}
			CurveX[NumPoints] = SumB / TotalB;
			CurveY[NumPoints] = (NumP - 1 - IndexP) / (double) NumP;
			AUC += (CurveX[NumPoints] - CurveX[NumPoints - 1]) * (CurveY[NumPoints] + CurveY[NumPoints - 1]) / 2;
			NumPoints++;
		}

		// The curve's Ys at evenly spaced Xs (linear between its points)
		Ys = new double[NUM_SAMPLES];
		int Segment = 1;
		for (int i = 0; i < NUM_SAMPLES; i++)
		{
			double X = i / (double) (NUM_SAMPLES - 1);
			while (Segment < NumPoints - 1 && CurveX[Segment] <= X) Segment++;
			double X0 = CurveX[Segment - 1], X1 = CurveX[Segment];
			Ys[i] = (X1 <= X0) ? CurveY[Segment] : CurveY[Segment - 1] + (CurveY[Segment] - CurveY[Segment - 1]) * (X - X0) / (X1 - X0);
		}
	}

	public double GetAUC() throws Exception
	{
		return AUC;
	}

	/** The curve's Ys at X = 0 to 1 in NUM_SAMPLES steps. */
	public double[] GetYs() throws Exception
	{
		return Ys;
	}

	/** The band-0 map values at the points that fall on valid pixels. */
	public static double[] GetValuesAtPoints(double[] Xs, double[] Ys, STRaster TheRaster) throws Exception
	{
		double[] Result = new double[Xs.length];
		int Count = 0;
		for (int i = 0; i < Xs.length; i++)
		{
			double[] ThePixel = TheRaster.GetPixelByRef(Xs[i], Ys[i]);
			if (ThePixel != null && Double.isNaN(ThePixel[0]) == false && Double.isInfinite(ThePixel[0]) == false)
				Result[Count++] = ThePixel[0];
		}
		return Arrays.copyOf(Result, Count);
	}

	/** The band-0 value of each pixel, row by row (index y * width + x); pixels without a value are NaN. */
	public static double[] GetValues(STRaster TheRaster) throws Exception
	{
		int Width = TheRaster.GetWidthInPixels(), Height = TheRaster.GetHeightInPixels();
		double[] Result = new double[Width * Height];
		for (int y = 0; y < Height; y++)
			for (int x = 0; x < Width; x++)
				Result[y * Width + x] = TheRaster.IsValid(x, y) ? TheRaster.GetPixel(x, y, 0) : Double.NaN;
		return Result;
	}
}
