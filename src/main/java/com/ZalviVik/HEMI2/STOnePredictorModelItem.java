package com.ZalviVik.HEMI2;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.Modeling.STSubgraphROC;

import java.awt.Color;

/**
 * The graph of one HEMI 2 covariate model over the covariate's range: the covariate's histogram Fc
 * (green), the occurrences' histogram Fco (red), each scaled to a top of 1, and the response curve (blue).
 */
public class STOnePredictorModelItem extends STItemGraphXY
{
	/** The graph of model ModelIndex of the HEMI 2 model (filled by SetupModelItem), added to TheParent when one is given. */
	public STOnePredictorModelItem(STContent TheParent, STHEMI2 TheHEMI2, int ModelIndex)
	{
		try
		{
			SetName("Model of covariate " + ModelIndex);
			if (TheParent != null) TheParent.InsertContentAtStart(this, false);
		}
		catch (Exception TheException)
		{
			throw new RuntimeException(TheException);
		}
	}

	/** Fills the item with the model's histograms and curve. */
	public static void SetupModelItem(STOnePredictorModelItem ModelItem, STOnePredictorModel MyModel) throws Exception
	{
		double[][] Curves = { ScaleToOne(MyModel.GetFc()), ScaleToOne(MyModel.GetFco()), MyModel.GetModelYs() };
		Color[] Colors = { new Color(0, 160, 0), Color.RED, Color.BLUE };
		for (int i = 0; i < Curves.length; i++)
		{
			ModelItem.InsertSubgraph(i, Curves[i]);
			STSubgraph TheSubgraph = ModelItem.GetSubgraph(i);
			TheSubgraph.SetColor(Colors[i]);
		}
		ModelItem.SetXMin(MyModel.GetCovariateMin());
		ModelItem.SetXMax(MyModel.GetCovariateMax());
		ModelItem.SetYRange(0, 1);
	}

	private static double[] ScaleToOne(double[] Values)
	{
		double Max = 0;
		for (double Value : Values) Max = Math.max(Max, Value);
		double[] Result = new double[Values.length];
		for (int i = 0; i < Values.length; i++) Result[i] = (Max > 0) ? Values[i] / Max : 0;
		return Result;
	}

	/** Makes the item a ROC graph: subgraph 0 takes the curve's Ys with SetData. */
	public static void SetupROCItem(STItemGraphXY ROCItem) throws Exception
	{
		ROCItem.InsertSubgraph(0, new STSubgraphROC());
	}
}
