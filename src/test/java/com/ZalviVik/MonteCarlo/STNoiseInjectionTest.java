/*
 * Checks the noise injection classes. Normal and uniform draws must show the mean, spread and
 * range of their parameters, and the default constructor must apply no noise. Injecting into a
 * raster must return a new raster and leave the input as it was: the plain class adds noise to the
 * pixel values, while the raster class shifts the bounds.
 */
package com.ZalviVik.MonteCarlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;

import org.junit.Test;

public class STNoiseInjectionTest
{
	@Test
	public void DistributionsHaveTheirParameters() throws Exception
	{
		STNoiseInjection Normal = new STNoiseInjection(STNoiseInjection.DISTRIBUTION.NORMAL, 2, 3);
		double Sum = 0, SumSquares = 0;
		// With 40000 draws, the standard error of the mean is 3 / 200 = 0.015, well inside the 0.1
		// tolerance.
		int N = 40000;
		for (int i = 0; i < N; i++)
		{
			double Noise = Normal.InjectNoise(10) - 10;
			Sum += Noise;
			SumSquares += Noise * Noise;
		}
		assertEquals(2, Sum / N, 0.1);
		// The population standard deviation comes from the running sums as sqrt(mean of squares
		// minus square of mean).
		assertEquals(3, Math.sqrt(SumSquares / N - (Sum / N) * (Sum / N)), 0.1);

		STNoiseInjection Uniform = new STNoiseInjection(STNoiseInjection.DISTRIBUTION.UNIFORM, -1, 4);
		double Min = Double.MAX_VALUE, Max = -Double.MAX_VALUE;
		for (int i = 0; i < N; i++)
		{
			double Value = Uniform.InjectNoise(0);
			Min = Math.min(Min, Value);
			Max = Math.max(Max, Value);
		}
		// Draws fall in the half-open range [-1, 4); with 40000 of them, the extremes land within
		// 0.1 of each end.
		assertTrue(Min >= -1 && Min < -0.9 && Max < 4 && Max > 3.9);
		assertEquals("Uniform(min=-1.0, max=4.0)", Uniform.GetNoiseInjectionString());
		// The no-argument constructor describes itself as None and returns its input unchanged: 5
		// in gives 5 out.
		assertEquals("None", new STNoiseInjection().GetNoiseInjectionString());
		assertEquals(5, new STNoiseInjection().InjectNoise(5), 0);
	}

	@Test
	public void RasterNoiseOnValuesAndPosition() throws Exception
	{
		STRaster TheRaster = new STRaster();
		TheRaster.SetWidthInPixels(2);
		TheRaster.SetHeightInPixels(2);
		TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
		TheRaster.SetBounds(new STBounds(0, 2, 2, -2));
		TheRaster.Allocate();
		// The default raster injection hands back the very same object, not a copy.
		assertSame(TheRaster, new STNoiseInjectionRaster().InjectNoise(TheRaster));

		STRaster Noisy = new STNoiseInjection(STNoiseInjection.DISTRIBUTION.UNIFORM, 1, 2).InjectNoise(TheRaster);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 2; x++)
			{
				assertTrue(Noisy.GetPixel(x, y, 0) >= 1 && Noisy.GetPixel(x, y, 0) < 2);
				assertEquals(0, TheRaster.GetPixel(x, y, 0), 0);
			}

		// With both parameters 5, the uniform shift is exactly 5, so XMin 0 becomes 5 and YMax 2
		// becomes 7, while the pixel values stay 0.
		STRaster Moved = new STNoiseInjectionRaster(STNoiseInjection.DISTRIBUTION.UNIFORM, 5, 5).InjectNoise(TheRaster);
		assertEquals(5, Moved.GetBounds().GetXMin(), 1e-12);
		assertEquals(7, Moved.GetBounds().GetYMax(), 1e-12);
		assertEquals(0, Moved.GetPixel(1, 1, 0), 0);
		assertEquals(0, TheRaster.GetBounds().GetXMin(), 0);
	}
}
