package com.ZalviVik.HEMI2;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Modeling.STAICC;
import com.ZalviVik.Modeling.STROC;
import com.ZalviVik.MonteCarlo.STCovariateNoiseSettingsPanel;
import com.ZalviVik.MonteCarlo.STMonteCarloHEMI;
import com.ZalviVik.MonteCarlo.STMonteCarloPanel;
import com.ZalviVik.MonteCarlo.STMonteCarloValidationSettingsPanel;
import com.ZalviVik.MonteCarlo.STNoiseInjection;
import com.ZalviVik.MonteCarlo.STOccurrenceNoiseInjectionSettingsPanel;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;

import javax.swing.JScrollPane;

/**
 * The HEMI 2 habitat model: one response curve (STOnePredictorModel) per covariate raster, fitted from
 * the occurrences; the habitat map is the product of the curves of the covariates in the model. Run
 * from a point layer (the occurrences, see STTransformPoint.GetPointLayer); its inputs are the covariate
 * raster layers. Its settings dialog starts a Monte Carlo run (STMonteCarloHEMI) of the model.
 */
public class STHEMI2 extends STTransformPoint
{
	private STOnePredictorModel[] Models = new STOnePredictorModel[0];
	/** The last map from GetMap, which GetAICC and GetROC score. */
	private STRaster CurrentMap = null;
	private STMonteCarloHEMI TheMonteCarlo = null;

	public STHEMI2() throws Exception
	{
		SetName("HEMI 2");
	}

	@Override
	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.BETA;
	}

	@Override
	public STTransform.TYPE GetTransformType() throws Exception
	{
		return STTransform.TYPE.STATISTICS;
	}

	@Override
	public String GetMenuItemText() throws Exception
	{
		return "Monte Carlo HEMI 2...";
	}

	@Override
	public int GetNumInputs() throws Exception
	{
		return 20;
	}

	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
		return new Class[] { STLayerRaster.class };
	}

	@Override
	public int GetNumOutputs() throws Exception
	{
		return 0;
	}

	public STLayerPoint GetOccurrences() throws Exception
	{
		return GetPointLayer();
	}

	/** The sampling bias raster the run reports: none, since this model weights every pixel alike. */
	public STRaster GetBiasRaster() throws Exception
	{
		return null;
	}

	/** The leading inputs that are set. */
	public int GetNumPredictors() throws Exception
	{
		int NumPredictors = 0;
		while (NumPredictors < GetNumInputs() && GetInput(NumPredictors) != null) NumPredictors++;
		return NumPredictors;
	}

	/** The model of covariate Index (input Index), made on first use. */
	public STOnePredictorModel GetPredictorModel(int Index) throws Exception
	{
		if (Index >= Models.length)
			Models = java.util.Arrays.copyOf(Models, Index + 1);
		if (Models[Index] == null)
			Models[Index] = new STOnePredictorModel();
		return Models[Index];
	}

	/** Gives model Index its training occurrences and covariate layer; nulls clear them. */
	public void Setup(int Index, double[] Xs, double[] Ys, STLayerRaster TheCovariate) throws Exception
	{
		GetPredictorModel(Index).Setup(Xs, Ys, (TheCovariate == null) ? null : TheCovariate.GetRaster());
		CurrentMap = null;
	}

	public void FitModel() throws Exception
	{
		for (int i = 0; i < GetNumPredictors(); i++)
			GetPredictorModel(i).FitModel();
	}

	/** Moves each model's control points by the noise of its covariate (X: covariate value, Y: response); arrays may be null. */
	public void InjectNoiseToControlPoints(STNoiseInjection[] XSensitivityTestings, STNoiseInjection[] YSensitivityTestings) throws Exception
	{
		for (int i = 0; i < GetNumPredictors(); i++)
			GetPredictorModel(i).InjectNoiseToControlPoints((XSensitivityTestings == null) ? null : XSensitivityTestings[i],
				(YSensitivityTestings == null) ? null : YSensitivityTestings[i]);
	}

	/** The parameters of the models in use. */
	public int GetNumParameters() throws Exception
	{
		int Result = 0;
		for (int i = 0; i < GetNumPredictors(); i++)
			if (GetPredictorModel(i).GetUseInModel()) Result += GetPredictorModel(i).GetNumParameters();
		return Result;
	}

	/**
	 * The habitat map on the covariates' grid: for each pixel the product of the curves of the models in
	 * use (Index -1), or of model Index alone; NaN where a covariate has no value. GetAICC and GetROC then
	 * score this map.
	 */
	public STRaster GetMap(int Index) throws Exception
	{
		int NumPredictors = GetNumPredictors();
		STRaster Template = null;
		for (int i = 0; i < NumPredictors; i++)
		{
			STOnePredictorModel TheModel = GetPredictorModel(i);
			if (TheModel.GetModelYs() == null)
				throw new Exception("Sorry, the HEMI 2 model of covariate " + i + " has not been fitted");
			if (Template == null) Template = TheModel.GetCovariate();
			else if (TheModel.GetCovariate().GetWidthInPixels() != Template.GetWidthInPixels() || TheModel.GetCovariate().GetHeightInPixels() != Template.GetHeightInPixels())
				throw new Exception("Sorry, the covariates must have the same number of rows and columns");
		}
		if (Template == null)
			throw new Exception("Sorry, HEMI 2 needs at least one covariate raster");
		STRaster TheMap = new STRaster();
		TheMap.CopyPropertiesButNotData(Template);
		TheMap.SetNumBands(1);
		TheMap.SetDataType(STRaster.DATA_TYPE.FLOAT32);
		TheMap.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
		TheMap.Allocate();
		TheMap.SetName("HabitatMap");
		int Width = Template.GetWidthInPixels();
		for (int y = 0; y < Template.GetHeightInPixels(); y++)
			for (int x = 0; x < Width; x++)
			{
				double Value = 1;
				for (int i = 0; i < NumPredictors; i++)
					if ((Index == -1) ? GetPredictorModel(i).GetUseInModel() : (i == Index))
						Value *= GetPredictorModel(i).GetValue(y * Width + x);
				TheMap.SetPixel(x, y, 0, Value);
			}
		CurrentMap = TheMap;
		return TheMap;
	}

	private STRaster GetCurrentMap() throws Exception
	{
		return (CurrentMap == null) ? GetMap(-1) : CurrentMap;
	}

	public STAICC GetAICC(double[] TestXs, double[] TestYs) throws Exception
	{
		STAICC TheAICC = new STAICC();
		TheAICC.SetNumParameters(GetNumParameters());
		TheAICC.AICC(TestXs, TestYs, GetCurrentMap());
		return TheAICC;
	}

	public STROC GetROC(double[] TestXs, double[] TestYs) throws Exception
	{
		STROC TheROC = new STROC();
		TheROC.Find(TestXs, TestYs, GetCurrentMap());
		return TheROC;
	}

	/** The Monte Carlo run of this model, which the settings dialog sets up. */
	public STMonteCarloHEMI GetMonteCarlo() throws Exception
	{
		if (TheMonteCarlo == null)
		{
			TheMonteCarlo = new STMonteCarloHEMI();
			TheMonteCarlo.SetHEMI2(this);
		}
		return TheMonteCarlo;
	}

	/** Runs the Monte Carlo HEMI 2 model (covariates without noise settings get none). */
	@Override
	public void Process() throws Exception
	{
		if (GetOccurrences() == null)
			throw new Exception("Sorry, HEMI 2 needs a point layer of occurrences");
		STMonteCarloHEMI TheRun = GetMonteCarlo();
		int NumPredictors = GetNumPredictors();
		TheRun.SetCovariateNoiseInjections(STNoiseInjection.Resize(TheRun.GetCovariateNoiseInjections(), NumPredictors));
		TheRun.SetCovariateRasterNoiseInjections(STNoiseInjection.Resize(TheRun.GetCovariateRasterNoiseInjections(), NumPredictors));
		if (TheRun.GetXSensitivityTestings() != null)
			TheRun.SetXSensitivityTestings(STNoiseInjection.Resize(TheRun.GetXSensitivityTestings(), NumPredictors));
		if (TheRun.GetYSensitivityTestings() != null)
			TheRun.SetYSensitivityTestings(STNoiseInjection.Resize(TheRun.GetYSensitivityTestings(), NumPredictors));
		TheRun.Process();
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		TheDialog.AddTabPanel("Overall", new STMonteCarloPanel(), true);
		TheDialog.AddTabPanel("Occurrence Noise Injection", new STOccurrenceNoiseInjectionSettingsPanel(), false);
		TheDialog.AddTabPanel("Covariate Noise Injection", new JScrollPane(new STCovariateNoiseSettingsPanel()), false);
		TheDialog.AddTabPanel("Validation", new STMonteCarloValidationSettingsPanel(), false);
		TheDialog.AddTabPanel("HEMI 2", new HEMI2SettingsPanel(), false);
		TheDialog.setTitle("Monte Carlo HEMI 2 Settings");
	}

	/** Sensitivity testing: noise on every model's control points. */
	private class HEMI2SettingsPanel extends STProcessPanel
	{
		private STMonteCarloPanel.NoiseControls XControls, YControls;

		@Override
		public void SetSettingsToUI() throws Exception
		{
			STMonteCarloHEMI TheRun = GetMonteCarlo();
			XControls = new STMonteCarloPanel.NoiseControls(this, "Control point X (covariate value) noise:", TheRun.GetXSensitivityTestings());
			YControls = new STMonteCarloPanel.NoiseControls(this, "Control point Y (response) noise:", TheRun.GetYSensitivityTestings());
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception
		{
			STMonteCarloHEMI TheRun = GetMonteCarlo();
			int NumPredictors = GetNumPredictors();
			STNoiseInjection[] Xs = new STNoiseInjection[NumPredictors], Ys = new STNoiseInjection[NumPredictors];
			for (int i = 0; i < NumPredictors; i++)
			{
				Xs[i] = XControls.GetNoiseInjection(false);
				Ys[i] = YControls.GetNoiseInjection(false);
			}
			TheRun.SetXSensitivityTestings(Xs);
			TheRun.SetYSensitivityTestings(Ys);
		}
	}

	/**
	 * A copy with its own map and progress window that shares the covariate models: STMonteCarloHEMI runs
	 * the copy but reads the number of parameters from the model it was given (this one).
	 */
	@Override
	public Object clone()
	{
		try
		{
			if (GetNumPredictors() > 0)
				GetPredictorModel(GetNumPredictors() - 1);
		}
		catch (Exception TheException)
		{
			throw new RuntimeException(TheException);
		}
		STHEMI2 TheResult = (STHEMI2) super.clone();
		TheResult.CurrentMap = null;
		return TheResult;
	}
}
