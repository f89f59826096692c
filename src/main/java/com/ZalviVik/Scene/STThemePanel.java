package com.ZalviVik.Scene;

import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;

/**
 * The "Theme" tab of a layer: the layer whose painting is draped over this one in 3D views (this layer itself when None).
 */
public class STThemePanel extends STControlPanel {

	private STComboBoxControl ThemeControl = null;

	@Override
	public void SetSettingsToUI() throws Exception {
		STLayer TheLayer = (STLayer) GetSettingsObject();
		ThemeControl = AddComboBoxControl("Theme Layer:", TheLayer.GetSiblingChoices(STLayer.class),
				TheLayer.GetTheme() == TheLayer ? STLayer.NONE : TheLayer.GetTheme());
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
		Object Selected = ThemeControl.GetSelectedItem();
		((STLayer) GetSettingsObject()).SetTheme((Selected instanceof STLayer) ? (STLayer) Selected : null);
	}
}
