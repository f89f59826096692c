package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;

/**
 * Noise on a raster as a whole: the position error of the raster. Each injection moves the whole
 * raster by one draw in X and another in Y (reference units), leaving the pixel values as they are.
 */
public class STNoiseInjectionRaster extends STNoiseInjection
{
	public STNoiseInjectionRaster()
	{
	}

	public STNoiseInjectionRaster(DISTRIBUTION Distribution, double Parameter1, double Parameter2)
	{
		super(Distribution, Parameter1, Parameter2);
	}

	@Override
	public String GetNoiseInjectionString() throws Exception
	{
		String Result = super.GetNoiseInjectionString();
		return Result.equals("None") ? Result : "Position " + Result;
	}

	/** A copy of the raster moved by the noise (the raster itself when there is none). */
	@Override
	public STRaster InjectNoise(STRaster TheRaster) throws Exception
	{
		if (GetDistribution() == DISTRIBUTION.NONE)
			return TheRaster;
		STRaster Result = (STRaster) TheRaster.clone();
		STBounds Bounds = TheRaster.GetBounds();
		Result.SetBounds(new STBounds(Bounds.GetXMin() + GetNoise(), Bounds.GetYMax() + GetNoise(), Bounds.GetWidth(), Bounds.GetHeight()));
		return Result;
	}
}
