package com.ZalviVik.Modeling;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class STROCTest
{
	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/** A 4x1 map over x 0..4 with the values given, one per unit-wide pixel. */
	static STRaster Map(double... Values) throws Exception
	{
		STRaster TheMap = new STRaster();
		TheMap.SetWidthInPixels(Values.length);
		TheMap.SetHeightInPixels(1);
		TheMap.SetDataType(STRaster.DATA_TYPE.FLOAT32);
		TheMap.SetBounds(new STBounds(0, 1, Values.length, -1));
		TheMap.Allocate();
		for (int x = 0; x < Values.length; x++) TheMap.SetPixel(x, 0, 0, Values[x]);
		return TheMap;
	}

	@Test
	public void AUCRanksPresencesAboveBackground() throws Exception
	{
		STROC TheROC = new STROC();
		TheROC.Compute(new double[] { 5, 6 }, new double[] { 1, 2, 3 }, null);
		assertEquals(1, TheROC.GetAUC(), 1e-12);
		assertEquals(1, TheROC.GetYs()[0], 1e-12); // all presences found before any background
		TheROC.Compute(new double[] { 2 }, new double[] { 2, 2 }, null); // ties count one half
		assertEquals(0.5, TheROC.GetAUC(), 1e-12);
		TheROC.Compute(new double[] { 2 }, new double[] { 1, 3 }, new double[] { 3, 1 }); // weighted background
		assertEquals(0.75, TheROC.GetAUC(), 1e-12);
	}

	@Test
	public void FindUsesTheMapAtTestPoints() throws Exception
	{
		STRaster TheMap = Map(0.1, 0.2, 0.9, Double.NaN);
		STROC TheROC = new STROC();
		// The point on the NaN pixel and the one off the map are left out; the background is the 3 valid pixels
		TheROC.Find(new double[] { 2.5, 3.5, 9 }, new double[] { 0.5, 0.5, 0.5 }, TheMap);
		assertEquals((1 + 1 + 0.5) / 3, TheROC.GetAUC(), 1e-9);
		assertEquals(STROC.NUM_SAMPLES, TheROC.GetYs().length);
		assertEquals(1, TheROC.GetYs()[STROC.NUM_SAMPLES - 1], 1e-12);
	}

	@Test
	public void AICcOfTheNormalisedMap() throws Exception
	{
		STAICC TheAICC = new STAICC();
		TheAICC.SetNumParameters(1);
		// Map sums to 4: points on 1 and 2 have probabilities 1/4 and 2/4
		TheAICC.AICC(new double[] { 0.5, 1.5, 1.5 }, new double[] { 0.5, 0.5, 0.5 }, Map(1, 2, 1, 0));
		double LL = Math.log(0.25) + 2 * Math.log(0.5);
		assertEquals(LL, TheAICC.GetLogLikelihood(), 1e-9);
		assertEquals(2 - 2 * LL + 2.0 * 1 * 2 / (3 - 1 - 1), TheAICC.GetAIC(), 1e-9);
		TheAICC.SetNumParameters(2); // n - k - 1 = 0: no correction
		TheAICC.AICC(new double[] { 0.5, 1.5, 1.5 }, new double[] { 0.5, 0.5, 0.5 }, Map(1, 2, 1, 0));
		assertEquals(4 - 2 * LL, TheAICC.GetAIC(), 1e-9);
	}

	@Test
	public void LambdasCountNonZeroFeatures() throws Exception
	{
		File TheFile = Temp.newFile("Test.lambdas");
		Files.writeString(TheFile.toPath(), "Layer_0, 1.5, 0.0, 10.0\nLayer_1, 0.0, 0.0, 5.0\n(Layer_0*Layer_0), -0.25, 0.0, 100.0\n"
			+ "linearPredictorNormalizer, 2.1\ndensityNormalizer, 40.2\nnumBackgroundPoints, 100\nentropy, 4.5\n");
		assertEquals(2, STMaxentLambdas.FindNumParameters(TheFile.getPath()));
	}
}
