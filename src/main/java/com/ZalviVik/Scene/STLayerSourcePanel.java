package com.ZalviVik.Scene;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Settings.STControlPanel;

/**
 * The "Source" tab of a layer: where its data comes from and how much of it there is.
 */
public class STLayerSourcePanel extends STControlPanel {

	@Override
	public void SetSettingsToUI() throws Exception {
		STLayer TheLayer = (STLayer) GetSettingsObject();
		STIO TheSource = TheLayer.GetDataSource();
		AddValueControl("Source:", TheSource == null ? "Memory" : TheSource.GetPath());
		if (TheSource != null)
			AddValueControl("Handler:", TheSource.getClass().getSimpleName());
		AddValueControl("Number of Features:", TheLayer.GetNumFeatures());
		UpdateBounds();
	}
}
