package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;

import java.util.ArrayList;

/**
 * The noise of each covariate raster: on its values (an independent draw per pixel) and on its position
 * (the whole raster moved by one draw in X and one in Y). One row per raster layer of the scene; the
 * settings go to the covariates chosen in the Overall tab.
 */
public class STCovariateNoiseSettingsPanel extends STControlPanel
{
	private ArrayList<STLayerRaster> Rasters;
	private STMonteCarloPanel.NoiseControls[] ValueControls, PositionControls;

	public STCovariateNoiseSettingsPanel()
	{
	}

	@Override
	public void SetSettingsToUI() throws Exception
	{
		STTransformPoint TheTransform = (STTransformPoint) GetSettingsObject();
		STMonteCarlo TheRun = STMonteCarloPanel.GetMonteCarlo(this);
		Rasters = STMonteCarloPanel.GetRasterLayers(this);
		ValueControls = new STMonteCarloPanel.NoiseControls[Rasters.size()];
		PositionControls = new STMonteCarloPanel.NoiseControls[Rasters.size()];
		for (int i = 0; i < Rasters.size(); i++)
		{
			int Index = -1;
			for (int j = 0; j < TheTransform.GetNumInputs(); j++)
				if (TheTransform.GetInput(j) == Rasters.get(i)) Index = j;
			String Name = Rasters.get(i).GetName();
			ValueControls[i] = new STMonteCarloPanel.NoiseControls(this, Name + " values:", (Index < 0) ? null : TheRun.GetCovariateNoiseInjection(Index));
			PositionControls[i] = new STMonteCarloPanel.NoiseControls(this, Name + " position:", (Index < 0) ? null : TheRun.GetCovariateRasterNoiseInjection(Index));
		}
		UpdateBounds();
	}

	/** Runs after the Overall tab has set the covariates (the inputs). */
	@Override
	public void GetSettingsFromUI() throws Exception
	{
		STTransformPoint TheTransform = (STTransformPoint) GetSettingsObject();
		STMonteCarlo TheRun = STMonteCarloPanel.GetMonteCarlo(this);
		int NumCovariates = TheRun.GetNumCovariates();
		STNoiseInjection[] Values = STNoiseInjection.Resize((STNoiseInjection[]) null, NumCovariates);
		STNoiseInjectionRaster[] Positions = STNoiseInjection.Resize((STNoiseInjectionRaster[]) null, NumCovariates);
		for (int j = 0; j < NumCovariates; j++)
			for (int i = 0; i < Rasters.size(); i++)
				if (TheTransform.GetInput(j) == Rasters.get(i))
				{
					Values[j] = ValueControls[i].GetNoiseInjection(false);
					Positions[j] = (STNoiseInjectionRaster) PositionControls[i].GetNoiseInjection(true);
				}
		TheRun.SetCovariateNoiseInjections(Values);
		TheRun.SetCovariateRasterNoiseInjections(Positions);
	}
}
