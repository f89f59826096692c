package com.ZalviVik.RasterTransform;

import com.ZalviVik.Raster.STRaster;

/**
 * Fills rasters with generated values.
 */
public class STFiller {

	public enum FILL_TYPE { FILL_BOTTOM_TO_TOP, FILL_TOP_TO_BOTTOM }

	/**
	 * Fills every band of the allocated raster with a vertical gradient from StartValue to EndValue:
	 * FILL_TOP_TO_BOTTOM puts StartValue on the top row, FILL_BOTTOM_TO_TOP on the bottom row.
	 */
	public static void Fill(STRaster TheRaster, FILL_TYPE Type, double StartValue, double EndValue) throws Exception {
		int Height = TheRaster.GetHeightInPixels();
		for (int y = 0; y < Height; y++) {
			double Fraction = Height == 1 ? 0 : (double)y / (Height - 1);
			if ( Type == FILL_TYPE.FILL_BOTTOM_TO_TOP ) Fraction = 1 - Fraction;
			double Value = StartValue + (EndValue - StartValue) * Fraction;
			for (int x = 0; x < TheRaster.GetWidthInPixels(); x++)
				for (int b = 0; b < TheRaster.GetNumBands(); b++) TheRaster.SetPixel(x,y,b,Value);
		}
		TheRaster.DisplayChanged();
	}
}
