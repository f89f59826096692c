/*
 * Shows the settings object's extent in a bounds control and writes the edited bounds back.
 * SetSettingsToUI must run first, because it creates the control that GetSettingsFromUI reads.
 */
package com.ZalviVik.Item;

import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STControlPanel;

/**
 * The "Extent" tab: the area a content covers, in reference units.
 */
public class STItemExtentPanel extends STControlPanel {

	private STBoundsControl TheBoundsControl = null;

	@Override
	public void SetSettingsToUI() throws Exception {
		TheBoundsControl = AddBoundsControl("Extent:", ((STContentBounded) GetSettingsObject()).GetExtent(), false, true, true);
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
		((STContentBounded) GetSettingsObject()).SetExtent(TheBoundsControl.GetRefBounds());
	}
}
