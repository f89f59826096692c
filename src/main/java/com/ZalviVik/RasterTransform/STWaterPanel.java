package com.ZalviVik.RasterTransform;

import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STTextFieldControl;

/**
 * The settings tab of STWater: what to compute, its input rasters (input 2 is the direction
 * raster of a stream network), the output's name, the least accumulation of a stream and whether
 * flow directions continue over flat areas.
 */
public class STWaterPanel extends STControlPanel {

	private STComboBoxControl TheTypeControl = null;
	private STInputControl TheInputControl = null;
	private STInputControl TheDirectionControl = null;
	private STOutputControl TheOutputControl = null;
	private STTextFieldControl TheMinAccumulationControl = null;
	private STCheckBoxControl TheFlowOverFlatControl = null;
	private String DefaultOutputName = null;

	@Override
	public void SetSettingsToUI() throws Exception {
		STWater TheWater = (STWater)GetSettingsObject();
		TheTypeControl = AddComboBoxControl("Compute:",STWater.TYPE.values(),TheWater.GetType());
		TheInputControl = AddInputControl("Input (DEM, directions or accumulation):",0);
		TheDirectionControl = AddInputControl("Directions (stream network):",1);
		TheOutputControl = AddOutputControl("Output:",0);
		DefaultOutputName = TheOutputControl.GetOutputName();
		TheMinAccumulationControl = AddTextFieldControl("Minimum Accumulation:",TheWater.GetMinAccumulation());
		TheFlowOverFlatControl = AddCheckBoxControl("Flow Over Flat Areas",TheWater.GetFlowOverFlat());
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
		STWater TheWater = (STWater)GetSettingsObject();
		TheWater.SetType((STWater.TYPE)TheTypeControl.GetSelectedItem());
		TheWater.SetInput(0,TheInputControl);
		if ( TheWater.GetType() == STWater.TYPE.STREAM_NETWORK ) TheWater.SetInput(1,TheDirectionControl);
		// An untouched output name follows the type chosen here
		if ( !TheOutputControl.GetOutputName().equals(DefaultOutputName) ) TheWater.SetOutput(0,TheOutputControl);
		TheWater.SetMinAccumulation(TheMinAccumulationControl.GetInt());
		TheWater.SetFlowOverFlat(TheFlowOverFlatControl.GetSelected());
	}
}
