package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Settings.STControlPanel;

/** The noise added to the occurrences' coordinates (independent draws for X and Y, reference units). */
public class STOccurrenceNoiseInjectionSettingsPanel extends STControlPanel
{
	private STMonteCarloPanel.NoiseControls Controls;

	public STOccurrenceNoiseInjectionSettingsPanel()
	{
	}

	@Override
	public void SetSettingsToUI() throws Exception
	{
		Controls = new STMonteCarloPanel.NoiseControls(this, "Coordinate noise:", STMonteCarloPanel.GetMonteCarlo(this).GetOccurrenceCoordinateNoiseInjection());
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception
	{
		STMonteCarloPanel.GetMonteCarlo(this).SetOccurrenceCoordinateNoiseInjection(Controls.GetNoiseInjection(false));
	}
}
