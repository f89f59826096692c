package com.ZalviVik.Painter;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Draws the layer that holds it. This basic painter draws a vector layer's points, lines and
 * areas with the view's style (the layer's style when it has one) and a raster layer's image as it
 * is.
 */
public class STPainter extends STContent {
	public enum PAINT { RASTER }

	public STPainter() throws Exception {
		SetName("Painter");
	}

	/** Raster layers send their raster (or pyramid tiles) back to PaintRaster; other layers paint all their features. */
	public void PaintLayer(STView TheView, STLayer TheLayer) throws Exception {
		if (TheLayer instanceof STLayerRaster)
			((STLayerRaster) TheLayer).Paint(TheView, this);
		else
			TheLayer.Paint(TheView, this, null);
	}

	public void PaintRaster(STView TheView, STRaster TheRaster) throws Exception {
		TheView.PaintRaster(TheRaster);
	}

	/** A swatch of the style the features are drawn with. */
	@Override
	public Image GetTreeIcon(int HeightInPixels) throws Exception {
		STStyle TheStyle = (GetParent() instanceof STLayer) ? ((STLayer) GetParent()).GetStyle() : null;
		if (TheStyle == null)
			TheStyle = STView.NewDefaultStyle();
		BufferedImage TheIcon = new BufferedImage(TREE_ICON_WIDTH, Math.max(4, HeightInPixels), BufferedImage.TYPE_INT_ARGB);
		Graphics2D TheGraphics = TheIcon.createGraphics();
		TheGraphics.setColor(TheStyle.GetFillColor());
		TheGraphics.fillRect(1, 1, TREE_ICON_WIDTH - 2, TheIcon.getHeight() - 2);
		TheGraphics.setColor(TheStyle.GetPenColor());
		TheGraphics.drawRect(1, 1, TREE_ICON_WIDTH - 3, TheIcon.getHeight() - 3);
		TheGraphics.dispose();
		return TheIcon;
	}
}
