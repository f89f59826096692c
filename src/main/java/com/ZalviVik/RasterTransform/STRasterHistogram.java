package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;

/**
 * The per band range of a raster's values (or of the part inside an area).
 */
public class STRasterHistogram {

	private double[][] MinMaxes = null;

	public STRasterHistogram(STRaster TheRaster, STBounds TheArea) throws Exception {
		MinMaxes = GetBandMinMaxes(TheRaster,TheArea);
	}

	public double GetMin(int Band) { return MinMaxes == null ? Double.NaN : MinMaxes[Band][0]; }
	public double GetMax(int Band) { return MinMaxes == null ? Double.NaN : MinMaxes[Band][1]; }

	/** {XStart, YStart, XEnd, YEnd} of the pixels inside TheArea (all pixels when it is null). */
	private static int[] GetPixelRange(STRaster TheRaster, STBounds TheArea) throws Exception {
		int[] TheResult = { 0, 0, TheRaster.GetWidthInPixels(), TheRaster.GetHeightInPixels() };
		if ( TheArea != null ) {
			double X1 = TheRaster.GetPixelXFromRefX(TheArea.GetXMin()) + 0.5, X2 = TheRaster.GetPixelXFromRefX(TheArea.GetXMax()) + 0.5;
			double Y1 = TheRaster.GetPixelYFromRefY(TheArea.GetYMax()) + 0.5, Y2 = TheRaster.GetPixelYFromRefY(TheArea.GetYMin()) + 0.5;
			TheResult[0] = Math.max(0,(int)Math.floor(Math.min(X1,X2)));
			TheResult[2] = Math.min(TheResult[2],(int)Math.ceil(Math.max(X1,X2)));
			TheResult[1] = Math.max(0,(int)Math.floor(Math.min(Y1,Y2)));
			TheResult[3] = Math.min(TheResult[3],(int)Math.ceil(Math.max(Y1,Y2)));
		}
		return TheResult;
	}

	/** [band][0 = min, 1 = max] of the values inside TheArea (the whole raster when null); null when there are none. */
	public static double[][] GetBandMinMaxes(STRaster TheRaster, STBounds TheArea) throws Exception {
		if ( TheArea == null ) return TheRaster.GetMinMaxes();
		int[] Range = GetPixelRange(TheRaster,TheArea);
		double[][] TheResult = null;
		for (int y = Range[1]; y < Range[3]; y++)
			for (int x = Range[0]; x < Range[2]; x++)
				if ( ( TheRaster.GetMaskMatrix() == null ) || ( TheRaster.GetMaskMatrix()[y][x] != 0 ) )
					for (int b = 0; b < TheRaster.GetNumBands(); b++) {
						double Value = TheRaster.GetPixel(x,y,b);
						if ( Double.isNaN(Value) ) continue;
						if ( TheResult == null ) {
							TheResult = new double[TheRaster.GetNumBands()][];
							for (int i = 0; i < TheResult.length; i++) TheResult[i] = new double[] { Double.MAX_VALUE, -Double.MAX_VALUE };
						}
						TheResult[b][0] = Math.min(TheResult[b][0],Value);
						TheResult[b][1] = Math.max(TheResult[b][1],Value);
					}
		return TheResult;
	}

	/** {min, max} over all bands, or null when MinMaxes is null. */
	public static double[] GetOverallMinMaxes(double[][] MinMaxes) {
		if ( MinMaxes == null ) return null;
		double[] TheResult = { Double.MAX_VALUE, -Double.MAX_VALUE };
		for (double[] MinMax : MinMaxes) {
			TheResult[0] = Math.min(TheResult[0],MinMax[0]);
			TheResult[1] = Math.max(TheResult[1],MinMax[1]);
		}
		return TheResult;
	}
}
