/*
 * Shows a layer's visibility and scale range in the settings dialog and writes them back.
 * SetSettingsToUI builds the three controls and keeps them in fields, so GetSettingsFromUI needs
 * it to have run first on the same panel.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STTextFieldControl;

/**
 * The "Visibility" tab of a layer: shown or hidden, and the scale range it shows in (0 for no limit).
 */
public class STLayerPanelVisibility extends STControlPanel {

	private STCheckBoxControl VisibleControl = null;
	private STTextFieldControl MinScaleControl = null;
	private STTextFieldControl MaxScaleControl = null;

	@Override
	public void SetSettingsToUI() throws Exception {
		STLayer TheLayer = (STLayer) GetSettingsObject();
		VisibleControl = AddCheckBoxControl("Visible", TheLayer.GetStatus().IsVisible());
		MinScaleControl = AddTextFieldControl("Minimum Scale:", TheLayer.GetMinScale());
		MaxScaleControl = AddTextFieldControl("Maximum Scale:", TheLayer.GetMaxScale());
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
		STLayer TheLayer = (STLayer) GetSettingsObject();
		// The check box maps to just two statuses: checked gives VISIBLE and cleared gives HIDDEN.
		TheLayer.SetStatus(VisibleControl.GetSelected() ? STLayer.STATUS.VISIBLE : STLayer.STATUS.HIDDEN);
		// Both limits are set together in one call, from the numbers parsed out of the two text
		// fields.
		TheLayer.SetScaleRange(MinScaleControl.GetDouble(), MaxScaleControl.GetDouble());
	}
}
