package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerRaster;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Paints a flow-direction raster (codes from STWater: 1 up-right, 2 right, ... 8 up, clockwise; 9
 * a sink, 10 a flat pixel) as a short line from each pixel's center toward the neighbour it
 * drains into, a dot on sinks and a ring on flats. Pixels smaller than MIN_PIXEL_SIZE view pixels
 * are not drawn.
 */
public class STPainterRasterDirection extends STPainter {

	private static final int MIN_PIXEL_SIZE = 6;
	/** X and Y steps toward the neighbour of codes 1 to 8 (rows run downward). */
	private static final int[] DX = { 1, 1, 1, 0, -1, -1, -1, 0 };
	private static final int[] DY = { -1, 0, 1, 1, 1, 0, -1, -1 };

	public STPainterRasterDirection() throws Exception {
		SetName("Flow Directions");
	}

	@Override
	public STBase.PHASE GetPhase() { return STBase.PHASE.DEVELOPMENT; }

	@Override
	public void PaintLayer(STView TheView, STLayer TheLayer) throws Exception {
		if ( !( TheLayer instanceof STLayerRaster ) ) return;
		STRaster TheRaster = ((STLayerRaster)TheLayer).GetRaster();
		if ( ( TheRaster == null ) || ( TheRaster.GetMatrixOfBytes() == null ) || ( TheView.GetGraphics() == null ) ) return;
		PaintRaster(TheView,TheRaster);
	}

	@Override
	public void PaintRaster(STView TheView, STRaster TheRaster) throws Exception {
		Graphics2D TheGraphics = TheView.GetGraphics();
		double Size = Math.abs(TheView.GetPixelWidthFromRefWidth(TheRaster.GetPixelRefWidth()));
		if ( Size < MIN_PIXEL_SIZE ) return;
		byte[][] TheCodes = TheRaster.GetMatrixOfBytes();
		int Radius = (int)Math.max(1,Size / 8);
		TheGraphics.setColor(Color.BLUE);
		for (int y = 0; y < TheRaster.GetHeightInPixels(); y++) {
			int Y = (int)TheView.GetPixelYFromRefY(TheRaster.GetRefYFromPixelY(y));
			if ( ( Y < -Size ) || ( Y > TheView.GetHeightInPixels() + Size ) ) continue;
			for (int x = 0; x < TheRaster.GetWidthInPixels(); x++) {
				int X = (int)TheView.GetPixelXFromRefX(TheRaster.GetRefXFromPixelX(x));
				if ( ( X < -Size ) || ( X > TheView.GetWidthInPixels() + Size ) ) continue;
				int Code = TheCodes[y][x];
				if ( ( Code >= 1 ) && ( Code <= 8 ) )
					TheGraphics.drawLine(X,Y,(int)(X + DX[Code - 1] * Size * 0.4),(int)(Y + DY[Code - 1] * Size * 0.4));
				else if ( Code == 9 ) TheGraphics.fillOval(X - Radius,Y - Radius,2 * Radius,2 * Radius);
				else if ( Code == 10 ) TheGraphics.drawOval(X - Radius,Y - Radius,2 * Radius,2 * Radius);
			}
		}
	}
}
