package com.ZalviVik.Painter;

import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;

/**
 * The raster painter's Visibility tab: whether it draws the rasters at all.
 */
public class STPainterVisibilityPanel extends STControlPanel {
	private STCheckBoxControl DrawControl;

	@Override
	public void SetSettingsToUI() throws Exception {
		DrawControl = AddCheckBoxControl("Draw rasters", ((STPainterRaster) GetSettingsObject()).GetDrawRasters());
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
		((STPainterRaster) GetSettingsObject()).SetDrawRasters(DrawControl.GetSelected());
	}
}
