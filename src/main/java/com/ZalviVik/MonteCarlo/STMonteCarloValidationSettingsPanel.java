/*
 * Edits the run's training percentage and validation point layer. The combo box lists "None"
 * followed by the point layers of the scene that holds the occurrences. Names[i] names
 * PointLayers[i - 1], and both directions of the mapping rely on that offset of one.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STTextFieldControl;

import java.util.ArrayList;

/**
 * How the models are tested: the percent of the occurrences that train each iteration's model (the rest
 * test it), or a separate point layer of validation points.
 */
public class STMonteCarloValidationSettingsPanel extends STControlPanel
{
	private STTextFieldControl PercentTrainingControl;
	private STComboBoxControl ValidationControl;
	/**
	 * Both lists are filled in SetSettingsToUI and read in GetSettingsFromUI, so the two calls
	 * must happen on the same panel, in that order.
	 */
	private ArrayList<STLayerPoint> PointLayers = new ArrayList<>();
	private ArrayList<String> Names = new ArrayList<>();

	public STMonteCarloValidationSettingsPanel()
	{
	}

	@Override
	public void SetSettingsToUI() throws Exception
	{
		STMonteCarlo TheRun = STMonteCarloPanel.GetMonteCarlo(this);
		PercentTrainingControl = AddTextFieldControl("Percent Training:", TheRun.GetPercentTraining());
		Names.add("None");
		STLayerPoint ThePoints = ((STTransformPoint) GetSettingsObject()).GetPointLayer();
		STContent TheScene = (ThePoints == null) ? null : ThePoints.GetParent();
		// The occurrences' own layer is a point layer of this scene, so it is one of the choices
		// too.
		for (int i = 0; (TheScene != null) && (i < TheScene.GetNumContent()); i++)
			if (TheScene.GetContent(i) instanceof STLayerPoint)
			{
				PointLayers.add((STLayerPoint) TheScene.GetContent(i));
				Names.add(TheScene.GetContent(i).GetName());
			}
		// indexOf returns -1 when the current validation set is null or is not in this scene,
		// which gives 0, "None". A layer at list index 2 gives entry 3.
		int Selected = PointLayers.indexOf(TheRun.GetValidationDataSet()) + 1;
		ValidationControl = AddComboBoxControl("Validation Points:", Names.toArray(), Names.get(Selected));
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception
	{
		STMonteCarlo TheRun = STMonteCarloPanel.GetMonteCarlo(this);
		TheRun.SetPercentTraining(PercentTrainingControl.GetDouble());
		// If two layers share a name, indexOf picks the first. Index 0 ("None") and -1 both clear
		// the validation set.
		int Index = Names.indexOf(ValidationControl.GetSelectedItem());
		TheRun.SetValidationDataSet((Index > 0) ? PointLayers.get(Index - 1) : null);
	}
}
