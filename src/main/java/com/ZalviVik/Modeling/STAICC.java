package com.ZalviVik.Modeling;

import com.ZalviVik.Raster.STRaster;

/**
 * Log-likelihood and corrected Akaike information criterion (AICc) of a habitat map at test points.
 * The map is taken as a probability distribution over its pixels: each value is divided by the sum of
 * all valid values so the grid sums to 1. Maxent's <species>.asc is logistic output (the code passes no
 * outputformat), so it too is normalised this way before the likelihood is computed.
 */
public class STAICC
{
	private int NumParameters = 0;
	private double LogLikelihood = 0;
	private double AIC = 0;

	public STAICC()
	{
	}

	public void SetNumParameters(int NumParameters) throws Exception
	{
		this.NumParameters = NumParameters;
	}

	public void AICC(double[] TestXs, double[] TestYs, STRaster TheHabitatMap) throws Exception
	{
		double Sum = 0;
		for (double Value : STROC.GetValues(TheHabitatMap))
			if (Double.isNaN(Value) == false && Double.isInfinite(Value) == false) Sum += Value;
		AICC(STROC.GetValuesAtPoints(TestXs, TestYs, TheHabitatMap), Sum);
	}

	/**
	 * From the map values at the points and the sum of the map. A point on a zero value would give an
	 * infinite log-likelihood; its probability is taken as the smallest normal double instead.
	 */
	public void AICC(double[] PointValues, double Sum) throws Exception
	{
		if (PointValues.length == 0 || Sum <= 0)
			throw new Exception("Sorry, the AICc needs test points on a habitat map with values above 0");
		LogLikelihood = 0;
		for (double Value : PointValues)
			LogLikelihood += Math.log(Math.max(Value / Sum, Double.MIN_NORMAL));
		int n = PointValues.length, k = NumParameters;
		AIC = 2 * k - 2 * LogLikelihood;
		// The small-sample correction needs more points than parameters + 1; with fewer the plain AIC stays
		if (n - k - 1 > 0)
			AIC += 2.0 * k * (k + 1) / (n - k - 1);
	}

	/** The AICc (the plain AIC when there are too few points for the correction). */
	public double GetAIC() throws Exception
	{
		return AIC;
	}

	public double GetLogLikelihood() throws Exception
	{
		return LogLikelihood;
	}
}
