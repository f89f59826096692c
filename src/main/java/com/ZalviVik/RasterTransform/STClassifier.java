package com.ZalviVik.RasterTransform;

import com.ZalviVik.Raster.STRaster;

/**
 * Reclassifies raster values.
 */
public class STClassifier {

	/** A copy of TheRaster whose NaN samples are NewValue. */
	public static STRaster ClassifyNaNToNewValue(STRaster TheRaster, double NewValue) throws Exception {
		STRaster TheResult = (STRaster)TheRaster.clone();
		for (int y = 0; y < TheResult.GetHeightInPixels(); y++)
			for (int x = 0; x < TheResult.GetWidthInPixels(); x++)
				for (int b = 0; b < TheResult.GetNumBands(); b++)
					if ( Double.isNaN(TheResult.GetPixel(x,y,b)) ) TheResult.SetPixel(x,y,b,NewValue);
		return TheResult;
	}
}
