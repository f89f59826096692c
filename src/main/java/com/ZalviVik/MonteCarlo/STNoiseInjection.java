package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Raster.STRaster;

import java.util.Random;

/**
 * Noise added to values for Monte Carlo runs: NORMAL adds a draw from a normal distribution (parameters
 * mean and standard deviation), UNIFORM a draw between a minimum and a maximum, NONE leaves values as
 * they are.
 */
public class STNoiseInjection extends STBase
{
	public enum DISTRIBUTION { NORMAL, UNIFORM, NONE }

	protected static final Random TheRandom = new Random();

	private DISTRIBUTION Distribution = DISTRIBUTION.NONE;
	private double Parameter1 = 0;
	private double Parameter2 = 0;

	public STNoiseInjection()
	{
	}

	public STNoiseInjection(DISTRIBUTION Distribution, double Parameter1, double Parameter2)
	{
		this.Distribution = Distribution;
		this.Parameter1 = Parameter1;
		this.Parameter2 = Parameter2;
	}

	public DISTRIBUTION GetDistribution() throws Exception
	{
		return Distribution;
	}

	/** The mean (NORMAL) or minimum (UNIFORM). */
	public double GetParameter1()
	{
		return Parameter1;
	}

	/** The standard deviation (NORMAL) or maximum (UNIFORM). */
	public double GetParameter2()
	{
		return Parameter2;
	}

	/** "None", "Normal(mean=.., std dev=..)" or "Uniform(min=.., max=..)". */
	public String GetNoiseInjectionString() throws Exception
	{
		switch (Distribution)
		{
			case NORMAL: return "Normal(mean=" + Parameter1 + ", std dev=" + Parameter2 + ")";
			case UNIFORM: return "Uniform(min=" + Parameter1 + ", max=" + Parameter2 + ")";
			default: return "None";
		}
	}

	/** A new draw of the noise (0 for NONE). */
	public double GetNoise() throws Exception
	{
		switch (Distribution)
		{
			case NORMAL: return Parameter1 + Parameter2 * TheRandom.nextGaussian();
			case UNIFORM: return Parameter1 + (Parameter2 - Parameter1) * TheRandom.nextDouble();
			default: return 0;
		}
	}

	/** The value with a new draw of noise added. */
	public double InjectNoise(double Value) throws Exception
	{
		return Value + GetNoise();
	}

	/**
	 * A copy of the raster with independent noise added to each pixel (the raster itself is returned when
	 * there is no noise); integer rasters round the results, pixels without a value (NaN) keep none.
	 */
	public STRaster InjectNoise(STRaster TheRaster) throws Exception
	{
		if (Distribution == DISTRIBUTION.NONE)
			return TheRaster;
		STRaster Result = (STRaster) TheRaster.clone();
		for (int y = 0; y < Result.GetHeightInPixels(); y++)
			for (int x = 0; x < Result.GetWidthInPixels(); x++)
				for (int b = 0; b < Result.GetNumBands(); b++)
					Result.SetPixel(x, y, b, Result.GetPixel(x, y, b) + GetNoise());
		return Result;
	}

	/** The array at the length given: its entries kept, missing ones without noise. */
	public static STNoiseInjection[] Resize(STNoiseInjection[] Old, int Length)
	{
		STNoiseInjection[] Result = new STNoiseInjection[Length];
		for (int i = 0; i < Length; i++)
			Result[i] = (Old != null && i < Old.length && Old[i] != null) ? Old[i] : new STNoiseInjection();
		return Result;
	}

	public static STNoiseInjectionRaster[] Resize(STNoiseInjectionRaster[] Old, int Length)
	{
		STNoiseInjectionRaster[] Result = new STNoiseInjectionRaster[Length];
		for (int i = 0; i < Length; i++)
			Result[i] = (Old != null && i < Old.length && Old[i] != null) ? Old[i] : new STNoiseInjectionRaster();
		return Result;
	}
}
