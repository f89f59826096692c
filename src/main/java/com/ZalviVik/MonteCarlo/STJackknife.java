package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Utility.STStats;
import com.ZalviVik.Utility.STStringUtil;

/**
 * Jackknife of a model of several covariates: the model is scored with each covariate alone and, when
 * there are several, without each covariate. The callers fill JackKnife_AICs and JackKnife_AUCs
 * [trial][iteration]; Compute then takes their means and standard deviations over the iterations.
 */
public class STJackknife
{
	public int NumJackknifeCombinations;
	/** [trial] the indexes of the models in the trial's combined model. */
	public int[][] JackknifeCombinationArray;
	public double[][] JackKnife_AICs;
	public double[][] JackKnife_AUCs;

	private double[] MeanAICs, StdDevAICs, MeanAUCs, StdDevAUCs;

	public STJackknife(int NumModels, int NumIterations)
	{
		NumJackknifeCombinations = (NumModels > 1) ? 2 * NumModels : NumModels;
		JackknifeCombinationArray = new int[NumJackknifeCombinations][];
		for (int i = 0; i < NumModels; i++)
		{
			JackknifeCombinationArray[i] = new int[] { i };
			if (NumModels > 1)
			{
				int[] Others = new int[NumModels - 1];
				for (int j = 0, k = 0; j < NumModels; j++)
					if (j != i) Others[k++] = j;
				JackknifeCombinationArray[NumModels + i] = Others;
			}
		}
		JackKnife_AICs = new double[NumJackknifeCombinations][NumIterations];
		JackKnife_AUCs = new double[NumJackknifeCombinations][NumIterations];
	}

	public void Compute(int NumModels) throws Exception
	{
		MeanAICs = new double[NumJackknifeCombinations];
		StdDevAICs = new double[NumJackknifeCombinations];
		MeanAUCs = new double[NumJackknifeCombinations];
		StdDevAUCs = new double[NumJackknifeCombinations];
		for (int i = 0; i < NumJackknifeCombinations; i++)
		{
			MeanAICs[i] = STStats.GetMean(JackKnife_AICs[i]);
			StdDevAICs[i] = STStats.GetStdDev(JackKnife_AICs[i]);
			MeanAUCs[i] = STStats.GetMean(JackKnife_AUCs[i]);
			StdDevAUCs[i] = STStats.GetStdDev(JackKnife_AUCs[i]);
		}
	}

	/** TheHTML with a table of the trials' mean and standard deviation of AICc and AUC appended. */
	public String OutputToHTML(int NumModels, String TheHTML) throws Exception
	{
		TheHTML += "<h2>Jackknife</h2>\n<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n"
			+ "<tr><th>Model</th><th>AIC Mean</th><th>AIC Std. Dev.</th><th>AUC Mean</th><th>AUC Std. Dev.</th></tr>\n";
		for (int i = 0; i < NumJackknifeCombinations; i++)
		{
			String Name = (i < NumModels) ? "Only covariate " + i : "Without covariate " + (i - NumModels);
			TheHTML += "<tr><td>" + Name + "</td><td>" + (int) MeanAICs[i] + "</td><td>" + STStringUtil.FormatDouble(StdDevAICs[i], 100, 2)
				+ "</td><td>" + STStringUtil.FormatDouble(MeanAUCs[i], 100, 4) + "</td><td>" + STStringUtil.FormatDouble(StdDevAUCs[i], 100, 4) + "</td></tr>\n";
		}
		return TheHTML + "</table>\n";
	}
}
