package com.ZalviVik.HEMI2;

import com.ZalviVik.Modeling.STAICC;
import com.ZalviVik.Modeling.STROC;
import com.ZalviVik.MonteCarlo.STNoiseInjection;
import com.ZalviVik.Raster.STRaster;

/**
 * The HEMI 2 response curve of one covariate. The covariate's range is split into NUM_BINS bins; Fc is
 * the share of the covariate's pixels in each bin, Fco the share of the occurrences. The curve runs
 * through control points (covariate value, response): each control point stands for an equal span of
 * bins and takes Fco/Fc of its span (or Fco alone), the curve is linear between them and flat beyond,
 * scaled so its top is 1. Fitting picks the number of control points with the lowest AICc.
 */
public class STOnePredictorModel implements Cloneable
{
	public static final int NUM_BINS = 256;
	public static final int MAX_CONTROL_POINTS = 12;

	private STRaster TheCovariate = null;
	/** Bin of each pixel (index y * width + x), -1 where the covariate has no value. */
	private int[] PixelBins = null;
	/** Bins of the training occurrences on valid pixels. */
	private int[] OccurrenceBins = null;
	private double[] PixelCounts = null, Fc = null, Fco = null;
	private double CovariateMin = 0, CovariateMax = 0;

	private double[] ControlXs = null, ControlYs = null;
	private double[] ModelYs = null;
	private boolean UseFocOverFc = true;
	private boolean UseInModel = true;

	private double LogLikelihood = 0, AIC = 0, AUC = 0;
	private double[] ROC = null;

	/**
	 * Takes the covariate and the training occurrences and makes the histograms; null clears them.
	 */
	public void Setup(double[] Xs, double[] Ys, STRaster Covariate) throws Exception
	{
		TheCovariate = Covariate;
		PixelBins = null;
		OccurrenceBins = null;
		if (Covariate == null)
			return;
		double[] Values = STROC.GetValues(Covariate);
		CovariateMin = Double.POSITIVE_INFINITY;
		CovariateMax = Double.NEGATIVE_INFINITY;
		for (double Value : Values)
			if (Double.isNaN(Value) == false)
			{
				CovariateMin = Math.min(CovariateMin, Value);
				CovariateMax = Math.max(CovariateMax, Value);
			}
		if (CovariateMin > CovariateMax)
			throw new Exception("Sorry, the covariate " + Covariate.GetName() + " has no values");
		PixelBins = new int[Values.length];
		PixelCounts = new double[NUM_BINS];
		for (int i = 0; i < Values.length; i++)
		{
			PixelBins[i] = GetBin(Values[i]);
			if (PixelBins[i] >= 0) PixelCounts[PixelBins[i]]++;
		}
		Fc = Normalize(PixelCounts);
		double[] OccurrenceValues = STROC.GetValuesAtPoints(Xs, Ys, Covariate);
		OccurrenceBins = new int[OccurrenceValues.length];
		double[] OccurrenceCounts = new double[NUM_BINS];
		for (int i = 0; i < OccurrenceValues.length; i++)
		{
			OccurrenceBins[i] = GetBin(OccurrenceValues[i]);
			OccurrenceCounts[OccurrenceBins[i]]++;
		}
		Fco = Normalize(OccurrenceCounts);
		// A curve kept from an earlier fit is scored on the new data
		if (ControlXs != null)
			UpdateModel();
	}

	private static double[] Normalize(double[] Counts)
	{
		double Sum = 0;
		for (double Count : Counts) Sum += Count;
		double[] Result = new double[Counts.length];
		for (int i = 0; i < Counts.length; i++) Result[i] = (Sum > 0) ? Counts[i] / Sum : 0;
		return Result;
	}

	/** The bin of a covariate value, -1 for NaN. */
	public int GetBin(double Value)
	{
		if (Double.isNaN(Value)) return -1;
		if (CovariateMax <= CovariateMin) return 0;
		return Math.max(0, Math.min(NUM_BINS - 1, (int) ((Value - CovariateMin) / (CovariateMax - CovariateMin) * NUM_BINS)));
	}

	/** The covariate value at the centre of a bin. */
	public double GetBinX(double Bin)
	{
		return CovariateMin + (Bin + 0.5) * (CovariateMax - CovariateMin) / NUM_BINS;
	}

	/** Fits the curve: for 1 to MAX_CONTROL_POINTS control points, keeps the one with the lowest AICc on the training occurrences. */
	public void FitModel() throws Exception
	{
		if (OccurrenceBins == null || OccurrenceBins.length == 0)
			throw new Exception("Sorry, HEMI 2 needs occurrences on the covariate " + TheCovariate.GetName());
		double BestAIC = Double.POSITIVE_INFINITY;
		double[] BestXs = null, BestYs = null;
		for (int NumPoints = 1; NumPoints <= MAX_CONTROL_POINTS; NumPoints++)
		{
			ControlXs = new double[NumPoints];
			ControlYs = new double[NumPoints];
			for (int i = 0; i < NumPoints; i++)
			{
				int Start = i * NUM_BINS / NumPoints, End = (i + 1) * NUM_BINS / NumPoints;
				double SumFc = 0, SumFco = 0;
				for (int Bin = Start; Bin < End; Bin++)
				{
					SumFc += Fc[Bin];
					SumFco += Fco[Bin];
				}
				ControlXs[i] = GetBinX((Start + End - 1) / 2.0);
				ControlYs[i] = UseFocOverFc ? ((SumFc > 0) ? SumFco / SumFc : 0) : SumFco;
			}
			UpdateModel();
			if (AIC < BestAIC)
			{
				BestAIC = AIC;
				BestXs = ControlXs;
				BestYs = ControlYs;
			}
		}
		ControlXs = BestXs;
		ControlYs = BestYs;
		UpdateModel();
	}

	/** Adds noise to the control points' covariate values (X) and responses (Y, kept at 0 or above); either may be null. */
	public void InjectNoiseToControlPoints(STNoiseInjection XNoise, STNoiseInjection YNoise) throws Exception
	{
		if (ControlXs == null) return;
		for (int i = 0; i < ControlXs.length; i++)
		{
			if (XNoise != null) ControlXs[i] = XNoise.InjectNoise(ControlXs[i]);
			if (YNoise != null) ControlYs[i] = Math.max(0, YNoise.InjectNoise(ControlYs[i]));
		}
		UpdateModel();
	}

	/** Makes the curve from the control points (sorted by X) and scores it on the training occurrences. */
	private void UpdateModel() throws Exception
	{
		int NumPoints = ControlXs.length;
		Integer[] Order = new Integer[NumPoints];
		for (int i = 0; i < NumPoints; i++) Order[i] = i;
		java.util.Arrays.sort(Order, (a, b) -> Double.compare(ControlXs[a], ControlXs[b]));
		double[] Xs = new double[NumPoints], Ys = new double[NumPoints];
		for (int i = 0; i < NumPoints; i++)
		{
			Xs[i] = ControlXs[Order[i]];
			Ys[i] = ControlYs[Order[i]];
		}
		ControlXs = Xs;
		ControlYs = Ys;
		ModelYs = new double[NUM_BINS];
		double Max = 0;
		for (int Bin = 0; Bin < NUM_BINS; Bin++)
		{
			double X = GetBinX(Bin);
			int i = 0;
			while (i < NumPoints && Xs[i] < X) i++;
			if (i == 0) ModelYs[Bin] = Ys[0];
			else if (i == NumPoints) ModelYs[Bin] = Ys[NumPoints - 1];
			else ModelYs[Bin] = Ys[i - 1] + (Ys[i] - Ys[i - 1]) * (X - Xs[i - 1]) / (Xs[i] - Xs[i - 1]);
			Max = Math.max(Max, ModelYs[Bin]);
		}
		for (int Bin = 0; Bin < NUM_BINS; Bin++)
			ModelYs[Bin] = (Max > 0) ? ModelYs[Bin] / Max : 1;

		// Every pixel of a bin has the bin's value, so the map's sum and the ROC background come from the bin counts
		double Sum = 0;
		for (int Bin = 0; Bin < NUM_BINS; Bin++) Sum += PixelCounts[Bin] * ModelYs[Bin];
		double[] Presences = new double[OccurrenceBins.length];
		for (int i = 0; i < Presences.length; i++) Presences[i] = ModelYs[OccurrenceBins[i]];
		STAICC TheAICC = new STAICC();
		TheAICC.SetNumParameters(GetNumParameters());
		TheAICC.AICC(Presences, Sum);
		LogLikelihood = TheAICC.GetLogLikelihood();
		AIC = TheAICC.GetAIC();
		STROC TheROC = new STROC();
		TheROC.Compute(Presences, ModelYs, PixelCounts);
		AUC = TheROC.GetAUC();
		ROC = TheROC.GetYs();
	}

	/** The curve's value for each pixel (index y * width + x), NaN where the covariate has none. */
	public double GetValue(int PixelIndex)
	{
		int Bin = PixelBins[PixelIndex];
		return (Bin < 0) ? Double.NaN : ModelYs[Bin];
	}

	public STRaster GetCovariate()
	{
		return TheCovariate;
	}

	public double[] GetFc()
	{
		return Fc;
	}

	public double[] GetFco()
	{
		return Fco;
	}

	/** The response for each of the NUM_BINS bins (null before fitting). */
	public double[] GetModelYs() throws Exception
	{
		return ModelYs;
	}

	public double GetCovariateMin() throws Exception
	{
		return CovariateMin;
	}

	public double GetCovariateMax() throws Exception
	{
		return CovariateMax;
	}

	/** One parameter per control point (its response; the covariate values follow from their number). */
	public int GetNumParameters() throws Exception
	{
		return (ControlXs == null) ? 0 : ControlXs.length;
	}

	public double GetLogLikelyhood() throws Exception
	{
		return LogLikelihood;
	}

	public double GetAIC() throws Exception
	{
		return AIC;
	}

	public double GetAUC() throws Exception
	{
		return AUC;
	}

	/** The ROC curve's Ys at X = 0 to 1 (see STROC). */
	public double[] GetROC() throws Exception
	{
		return ROC;
	}

	public void SetUseFocOverFc(boolean New) throws Exception
	{
		UseFocOverFc = New;
	}

	public boolean GetUseInModel()
	{
		return UseInModel;
	}

	public void SetUseInModel(boolean New) throws Exception
	{
		UseInModel = New;
	}

	/** A copy whose control points and curve can change without changing this one (the histograms are shared). */
	@Override
	public Object clone()
	{
		try
		{
			STOnePredictorModel TheResult = (STOnePredictorModel) super.clone();
			if (ControlXs != null)
			{
				TheResult.ControlXs = ControlXs.clone();
				TheResult.ControlYs = ControlYs.clone();
			}
			return TheResult;
		}
		catch (CloneNotSupportedException TheException)
		{
			throw new RuntimeException(TheException);
		}
	}
}
