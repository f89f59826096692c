/*
 * Builds and reads back the Overall settings tab of a Monte Carlo run. SetSettingsToUI creates the
 * controls from the settings object, a point transform, and from its Monte Carlo run. It keeps the
 * raster list and the control references in fields. GetSettingsFromUI reads those same fields, so
 * it relies on SetSettingsToUI having run first on the same panel. The static helpers
 * GetMonteCarlo and GetRasterLayers are also called by the other settings panels of the package.
 * NoiseControls lets several panels edit a noise injection with the same three controls.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.HEMI2.STHEMI2;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Settings.STTextPaneControl;

import java.util.ArrayList;

/**
 * The "Overall" tab of the Monte Carlo models: the occurrences (the point layer the model runs on), the
 * covariates (raster layers of its scene, which become the transform's inputs) and the run's settings.
 */
public class STMonteCarloPanel extends STProcessPanel
{
	/**
	 * Rasters and CovariateControls are parallel: checkbox i belongs to raster i, and both are
	 * filled together in SetSettingsToUI.
	 */
	private ArrayList<STLayerRaster> Rasters;
	private STCheckBoxControl[] CovariateControls;
	private STTextFieldControl NumIterationsControl;
	private STBrowseControl TempFolderControl;
	/**
	 * UseFocOverFcControl and DoJackknifeControl stay null when the run does not offer them, so
	 * GetSettingsFromUI checks for null before reading them.
	 */
	private STCheckBoxControl OutputHTMLControl, OpenBrowserControl, OutputInputsControl, UncertaintyMapControl, FitModelControl,
		UseFocOverFcControl, DoJackknifeControl;

	public STMonteCarloPanel()
	{
	}

	/** The Monte Carlo run a panel sets up: the dialog's owner, or the run of a HEMI 2 model. */
	static STMonteCarlo GetMonteCarlo(STControlPanel ThePanel) throws Exception
	{
		// A HEMI 2 owner gives its own run. Any other owner is cast straight to STMonteCarlo, so
		// an owner of another type throws ClassCastException.
		STBase Owner = ThePanel.GetSettingsObject();
		return (Owner instanceof STHEMI2) ? ((STHEMI2) Owner).GetMonteCarlo() : (STMonteCarlo) Owner;
	}

	/** The raster layers beside the point layer the model runs on. */
	static ArrayList<STLayerRaster> GetRasterLayers(STControlPanel ThePanel) throws Exception
	{
		ArrayList<STLayerRaster> Result = new ArrayList<>();
		// The settings object must be a point transform. With no point layer, or a layer without a
		// parent, the list stays empty.
		STLayerPoint ThePoints = ((STTransformPoint) ThePanel.GetSettingsObject()).GetPointLayer();
		STContent TheScene = (ThePoints == null) ? null : ThePoints.GetParent();
		// Only direct children of the scene are checked, in scene order, and that order becomes
		// the order of the covariate checkboxes.
		for (int i = 0; (TheScene != null) && (i < TheScene.GetNumContent()); i++)
			if (TheScene.GetContent(i) instanceof STLayerRaster) Result.add((STLayerRaster) TheScene.GetContent(i));
		return Result;
	}

	@Override
	public void SetSettingsToUI() throws Exception
	{
		STTransformPoint TheTransform = (STTransformPoint) GetSettingsObject();
		STMonteCarlo TheRun = GetMonteCarlo(this);
		STLayerPoint ThePoints = TheTransform.GetPointLayer();
		AddValueControl("Occurrences:", (ThePoints == null) ? "None" : ThePoints.GetName());

		// The covariates: the current inputs, or every raster layer when none is set
		AddTextPaneControl(STTextPaneControl.STYLE.SECTION_HEADING, "Covariates:");
		Rasters = GetRasterLayers(this);
		CovariateControls = new STCheckBoxControl[Rasters.size()];
		// Only input 0 is tested: when it is empty, every raster starts ticked.
		boolean NoneSet = TheTransform.GetInput(0) == null;
		for (int i = 0; i < Rasters.size(); i++)
		{
			boolean IsInput = false;
			// The == test matches the same layer object only, not a layer with an equal name.
			for (int j = 0; j < TheTransform.GetNumInputs(); j++)
				IsInput |= TheTransform.GetInput(j) == Rasters.get(i);
			CovariateControls[i] = AddCheckBoxControl(Rasters.get(i).GetName(), NoneSet || IsInput);
		}

		AddTextPaneControl(STTextPaneControl.STYLE.SECTION_HEADING, "Run:");
		NumIterationsControl = AddTextFieldControl("Number of Iterations:", TheRun.GetNumIterations());
		TempFolderControl = AddBrowseControl("Output Folder:", TheRun.GetTempFolder(), STIO.MODE.SAVE);
		TempFolderControl.SetContainsFolderPath(true);
		OutputHTMLControl = AddCheckBoxControl("Output HTML Report", TheRun.GetOutputHTML());
		OpenBrowserControl = AddCheckBoxControl("Open Browser with Results", TheRun.GetOpenBrowserWithResults());
		OutputInputsControl = AddCheckBoxControl("Save Each Iteration's Occurrences", TheRun.GetOutputEachIterationsInputs());
		UncertaintyMapControl = AddCheckBoxControl("Add Uncertainty Map to the Scene", TheRun.GetSendUncertaintyMapToScene());
		FitModelControl = AddCheckBoxControl("Fit Model on Each Iteration", TheRun.GetFitModel());
		if (TheRun instanceof STMonteCarloHEMI)
			UseFocOverFcControl = AddCheckBoxControl("Use Fco/Fc (else Fco)", TheRun.GetUseFocOverFc());
		if (TheRun.SupportsJackknife())
			DoJackknifeControl = AddCheckBoxControl("Do Jackknife", TheRun.GetDoJackknife());
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception
	{
		STTransformPoint TheTransform = (STTransformPoint) GetSettingsObject();
		STMonteCarlo TheRun = GetMonteCarlo(this);
		int NumCovariates = 0;
		// Ticked rasters fill the inputs from slot 0 in checkbox order, and ticks past the
		// transform's number of inputs are dropped. For example, with 3 inputs and rasters 0, 2, 3
		// and 4 ticked, the inputs become rasters 0, 2 and 3.
		for (int i = 0; i < Rasters.size(); i++)
			if (CovariateControls[i].GetSelected() && NumCovariates < TheTransform.GetNumInputs())
				TheTransform.SetInput(NumCovariates++, Rasters.get(i));
		// The remaining slots are cleared so that earlier covariates do not linger: with 3 inputs
		// and two ticks, slot 2 becomes null.
		for (int i = NumCovariates; i < TheTransform.GetNumInputs(); i++)
			TheTransform.SetInput(i, (STContent) null);
		// A Maxent run keeps its own occurrence layer, which is refreshed from the transform's
		// point layer on every apply.
		if (TheRun instanceof STMonteCarloMaxent)
			((STMonteCarloMaxent) TheRun).SetOccurrences(TheTransform.GetPointLayer());

		TheRun.SetNumIterations(NumIterationsControl.GetInt());
		// Backslashes become slashes and a trailing slash is added, so "C:\out" is stored as
		// "C:/out/".
		String Folder = TempFolderControl.GetText().replace('\\', '/');
		TheRun.SetTempFolder(Folder.endsWith("/") ? Folder : Folder + "/");
		TheRun.SetOutputHTML(OutputHTMLControl.GetSelected());
		TheRun.SetOpenBrowserWithResults(OpenBrowserControl.GetSelected());
		TheRun.SetOutputEachIterationsInputs(OutputInputsControl.GetSelected());
		TheRun.SetSendUncertaintyMapToScene(UncertaintyMapControl.GetSelected());
		TheRun.SetFitModel(FitModelControl.GetSelected());
		if (UseFocOverFcControl != null)
			TheRun.SetUseFocOverFc(UseFocOverFcControl.GetSelected());
		if (DoJackknifeControl != null)
			TheRun.SetDoJackknife(DoJackknifeControl.GetSelected());
	}

	/** The controls of one noise injection: the distribution and its two parameters. */
	public static class NoiseControls
	{
		/**
		 * These are set only by the constructor and read on each call to GetNoiseInjection.
		 */
		private STComboBoxControl DistributionControl;
		private STTextFieldControl Parameter1Control, Parameter2Control;

		/** Adds the controls to the panel, showing the noise given (or the first of an array; none when null). */
		public NoiseControls(STControlPanel ThePanel, String Label, STNoiseInjection Current) throws Exception
		{
			// A missing noise is shown as a new STNoiseInjection: NONE with both parameters at 0.
			if (Current == null) Current = new STNoiseInjection();
			DistributionControl = ThePanel.AddComboBoxControl(Label, STNoiseInjection.DISTRIBUTION.values(), Current.GetDistribution());
			Parameter1Control = ThePanel.AddTextFieldControl("    Mean or Min:", Current.GetParameter1());
			Parameter2Control = ThePanel.AddTextFieldControl("    Std. Dev. or Max:", Current.GetParameter2());
		}

		public NoiseControls(STControlPanel ThePanel, String Label, STNoiseInjection[] Current) throws Exception
		{
			// Only the first entry is shown; a null or empty array falls back to the default
			// noise.
			this(ThePanel, Label, (Current == null || Current.length == 0) ? null : Current[0]);
		}

		/** A new noise injection as set (a raster one moves whole rasters). */
		public STNoiseInjection GetNoiseInjection(boolean Raster) throws Exception
		{
			// Each call builds a new object from the controls. Raster chooses
			// STNoiseInjectionRaster, which shifts a raster's bounds rather than its pixel values.
			STNoiseInjection.DISTRIBUTION Distribution = (STNoiseInjection.DISTRIBUTION) DistributionControl.GetSelectedItem();
			double Parameter1 = Parameter1Control.GetDouble(), Parameter2 = Parameter2Control.GetDouble();
			return Raster ? new STNoiseInjectionRaster(Distribution, Parameter1, Parameter2) : new STNoiseInjection(Distribution, Parameter1, Parameter2);
		}
	}
}
