package com.ZalviVik.Utility;

import java.util.Arrays;

/** Descriptive statistics of value arrays. */
public class STStats
{
	private static double[] Check(double[] Values) throws Exception
	{
		if (Values == null || Values.length == 0) throw new Exception("Sorry, there are no values for the statistic");
		return Values;
	}

	public static double GetMin(double[] TheValues) throws Exception { return Arrays.stream(Check(TheValues)).min().getAsDouble(); }
	public static double GetMax(double[] TheValues) throws Exception { return Arrays.stream(Check(TheValues)).max().getAsDouble(); }
	public static double GetMean(double[] TheValues) throws Exception { return Arrays.stream(Check(TheValues)).average().getAsDouble(); }
	public static double GetMean(int[] TheValues) throws Exception { return GetMean(Arrays.stream(TheValues).asDoubleStream().toArray()); }
	public static double GetStdDev(int[] TheValues) throws Exception { return GetStdDev(Arrays.stream(TheValues).asDoubleStream().toArray()); }

	/** The sample standard deviation (n-1 in the denominator); 0 for a single value. */
	public static double GetStdDev(double[] TheValues) throws Exception
	{
		double Mean = GetMean(TheValues);
		if (TheValues.length == 1) return 0;
		double Sum = 0;
		for (double Value : TheValues) Sum += (Value - Mean) * (Value - Mean);
		return Math.sqrt(Sum / (TheValues.length - 1));
	}

	/** Counts of the values in NumBins equal bins from the smallest to the largest value (the largest goes in the last bin). */
	public static long[] Histogram(double[] TheValues, int NumBins) throws Exception
	{
		double Min = GetMin(TheValues), Range = GetMax(TheValues) - Min;
		long[] Result = new long[NumBins];
		for (double Value : TheValues)
			Result[Range == 0 ? 0 : Math.min(NumBins - 1, (int)((Value - Min) / Range * NumBins))]++;
		return Result;
	}
}
