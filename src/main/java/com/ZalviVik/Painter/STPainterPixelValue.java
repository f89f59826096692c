/*
 * Overrides only the raster step of painting. Each valid pixel that lies under the view gets its
 * band values, joined by commas, written near its reference position. Nothing is drawn until one
 * raster pixel spans at least 40 view pixels.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Utility.STStringUtil;

/**
 * Writes each pixel's values in the pixel, once the pixels are at least MIN_PIXEL_SIZE view pixels
 * wide.
 */
public class STPainterPixelValue extends STPainter {
	private static final int MIN_PIXEL_SIZE = 40;

	public STPainterPixelValue() throws Exception {
		SetName("Pixel Values");
	}

	@Override
	public void PaintRaster(STView TheView, STRaster TheRaster) throws Exception {
		// abs() is taken because the converted width can be negative; the check also skips rasters
		// that are not allocated.
		if (!TheRaster.GetAllocated() || Math.abs(TheView.GetPixelWidthFromRefWidth(TheRaster.GetPixelRefWidth())) < MIN_PIXEL_SIZE)
			return;
		// Only the pixels under the view
		int XStart = (int) Math.max(0, Math.floor(TheRaster.GetPixelXFromRefX(TheView.GetRefX())));
		// floor and ceil widen the range to include partly visible pixels, and the bounds are
		// clamped to the raster's pixel range.
		int XEnd = (int) Math.min(TheRaster.GetWidthInPixels() - 1, Math.ceil(TheRaster.GetPixelXFromRefX(TheView.GetRefX() + TheView.GetRefWidth())));
		int YStart = (int) Math.max(0, Math.floor(TheRaster.GetPixelYFromRefY(TheView.GetRefY())));
		int YEnd = (int) Math.min(TheRaster.GetHeightInPixels() - 1, Math.ceil(TheRaster.GetPixelYFromRefY(TheView.GetRefY() + TheView.GetRefHeight())));
		// Integer arithmetic gives 40 / 2 - 2 = 18 view pixels, converted to a reference width
		// that shifts the text left.
		double Left = TheView.GetRefWidthFromPixelWidth(MIN_PIXEL_SIZE / 2 - 2);
		for (int y = YStart; y <= YEnd; y++)
			for (int x = XStart; x <= XEnd; x++)
				if (TheRaster.IsValid(x, y)) {
					String TheText = "";
					for (int b = 0; b < TheRaster.GetNumBands(); b++)
						TheText += (b == 0 ? "" : ",") + STStringUtil.FormatDouble(TheRaster.GetPixel(x, y, b), 4);
					TheView.PaintTextWithRef(TheText, TheRaster.GetRefXFromPixelX(x) - Left, TheRaster.GetRefYFromPixelY(y));
				}
	}
}
