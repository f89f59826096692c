/*
 * Provides the shared machinery for Monte Carlo runs of a point-based habitat model, leaving the
 * model fit itself to subclasses through Process and GetNumParameters. In each iteration, GetData
 * perturbs and splits the occurrence points, ComputeCovariateRasterLayers perturbs and saves the
 * covariate rasters, UpdateResults stores ROC, AUC and AIC figures, and
 * SaveHabitatMapForThisIeration saves the predicted map and adds it to a running sum. After all
 * iterations, ComputeFinalRasters, OutputFinalResults and OutputOverallResultsToHTML must run in
 * that order to build mean, standard deviation, minimum and maximum maps, a CSV table and HTML
 * fragments. All outputs live under TempFolder, which Initialize empties, and Initialize also
 * allocates the per-iteration arrays, so it must be called first.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Modeling.STAICC;
import com.ZalviVik.Modeling.STROC;
import com.ZalviVik.Modeling.STSubgraphROC;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.RasterTransform.STClassifier;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STExportAsRaster;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STStats;
import com.ZalviVik.Utility.STStringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class STMonteCarlo extends STTransformPoint
{
	/**
	 * Output file names: ROCFileName is written into each iteration folder and the rest into
	 * TempFolder, where the HTML links to them by these same names.
	 */
	public static final String ROCFileName = "ROC_AllCovariates.png";
	public final static String MeanRasterWebPath = "MeanRaster.png";
	public final static String StdDevRasterWebPath = "StdDevRaster.png";
	public final static String MaxRasterFileName = "MaxMap_Display.png";
	public final static String MinRasterFileName = "MinMap_Display.png";
	
	public final static String ResultTableFileName = "Results.csv";
	
	public final static String AICMeansFileName = "AICMeans.png";
	public final static String AICStdDevsFileName = "AICStdDevs.png";
	public final static String AUCMeansFileName = "AUCMeans.png";
	public final static String AUCStdDevsFileName = "AUCStdDevs.png";
	
	/**
	 * Digit count passed to STStringUtil.FormatDouble for the minimum and maximum legend labels.
	 */
	private static int MAX_DIGITS = 6;
	
	
	/**
	 * Root for every output file. Initialize creates it and deletes all of its contents, and
	 * iteration folders are built beneath it by plain string concatenation, so it needs a trailing
	 * separator.
	 */
	protected String TempFolder = "C:/STTemp/";
	/**
	 * The same standard color ramp colors the web images and draws ColorRamp.png, so each legend
	 * matches its image.
	 */
	private final String ColorRampFileName = "Red_Yellow_Blue2.stx";

	
	
	/**
	 * Sizes the per-iteration arrays in Initialize and is the divisor for the mean and standard
	 * deviation rasters, so it must not change between Initialize and ComputeFinalRasters.
	 */
	private int NumIterations = 1;
	/**
	 * When set, ComputeFinalRasters inserts a copy of the standard deviation raster as a layer at
	 * the start of the occurrence layer's scene.
	 */
	private boolean SendUncertaintyMapToScene = false;
	/**
	 * Within this class, this flag only decides whether each iteration's habitat map is also saved
	 * as a display PNG.
	 */
	private boolean OutputHTML = true;
	private boolean OpenBrowserWithResults = true;
	/**
	 * When set, GetData saves each iteration's training points, and test points if any, as
	 * shapefiles in the iteration folder.
	 */
	private boolean OutputEachIterationsInputs = false;
	/**
	 * FitModel, UseFocOverFc and DoJackknife are only stored and exposed through accessors here.
	 */
	private boolean FitModel = true;
	private boolean UseFocOverFc = true;
	private boolean DoJackknife = true;

	
	/**
	 * Applied to every occurrence X and Y in GetData. A non-null instance exists by default, and
	 * setting it to null skips coordinate noise.
	 */
	protected STNoiseInjection OccurrenceCoordinateNoiseInjection = new STNoiseInjection();
	/**
	 * Per-covariate noise arrays are indexed like the covariate inputs. A null array or a null
	 * entry skips that covariate.
	 */
	protected STNoiseInjection[] CovariateNoiseInjections  = null;
	protected STNoiseInjectionRaster[] CovariateRasterNoiseInjections  = null;
	/**
	 * The X and Y sensitivity-test settings are only held and exposed through accessors here.
	 */
	protected STNoiseInjection[] XSensitivityTestings = null;
	protected STNoiseInjection[] YSensitivityTestings = null;

	
	/**
	 * Optional separate validation points. When set, GetData requires both their X and Y
	 * coordinates to be present.
	 */
	protected STLayerPoint TheValidationDataSet = null;
	/**
	 * Percent of occurrences kept for training in each iteration; 100 means no test split.
	 */
	private double PercentTraining = 100;
	
	/**
	 * Running per-pixel sum of the iteration habitat maps, later divided by NumIterations to give
	 * MeanRaster.
	 */
	protected STRaster SumRaster = null;
	
	protected STRaster MeanRaster = null;
	/**
	 * Each summary histogram is filled by OutputFinalResults and read for the legend ranges in
	 * OutputOverallResultsToHTML.
	 */
	protected STRasterHistogram MeanRasterHistogram = null;
	
	protected STRaster MinRaster = null;
	protected STRasterHistogram MinRasterHistogram = null;
	
	protected STRaster MaxRaster = null;
	protected STRasterHistogram MaxRasterHistogram = null;
	
	private STRaster StdDevRaster = null;
	protected STRasterHistogram StdDevRasterHistogram = null;
	
	/**
	 * Per-iteration results indexed by iteration number, allocated by Initialize and filled by
	 * UpdateResults. ROCYs holds each iteration's ROC Y values for the overall ROC statistics.
	 */
	private int[] NumParameters = null;
	private double[] AUCs = null;
	private double[] AICs = null;
	private double[] LogLikelihoods = null;
	private double[][] ROCYs = null;
	
	// Raster image with a color ramp legend; the %%...%% placeholders are replaced for each raster
	private final String LegendHTML = "<table>\n" +
		"<tr>\n" +
		"\t<td><a href='%%RasterFileName%%'><img src='%%RasterFileName%%' style='height:500px;border:solid 1px black'></a></td>\n" +
		"\t<td>\n" +
		"\t\t<table style='position:relative;height:160px'>\n" +
		"\t\t\t<tr>\n" +
		"\t\t\t\t<td><img src='ColorRamp.png' style='height:160px'></td>\n" +
		"\t\t\t\t<td>\n" +
		"\t\t\t\t\t<table height='100%' >\n" +
		"\t\t\t\t\t\t<tr><td  style=\"vertical-align:top\">%%MaxValue%%</td></tr>\n" +
		"\t\t\t\t\t\t<tr><td style=\"vertical-align:bottom\">%%MinValue%%</td></tr>\n" +
		"\t\t\t\t\t</table>\n" +
		"\t\t\t\t</td>\n" +
		"\t\t\t</tr>\n" +
		"\t\t</table>\n" +
		"\t</td>\n" +
		"</tr>\n" +
		"</table>\n";
	
	
	/**
	 * Bins the values into 10 counts with STStats.Histogram and draws them as bars in subgraph 0.
	 * The X axis runs from the smallest to the largest value so that the bars span the data range.
	 */
	protected void SetupHistogramFromValues( double[] TheValues, STItemGraphXY TheGraph )throws Exception
	{
		long[] Histogram;
		
		Histogram = STStats.Histogram(TheValues, 10);
		
		TheGraph.InsertSubgraph( 0, Histogram );
		STSubgraph TheSubgraph = TheGraph.GetSubgraph( 0 ); 
		TheSubgraph.SetType(STItemGraphXY.SUBGRAPH.BAR);
		
		TheGraph.SetXMin( STStats.GetMin( TheValues ) );
		TheGraph.SetXMax( STStats.GetMax( TheValues ) );
		
	
	}
	
	
	/**
	 * Draws the values as a graph in subgraph 0 and writes it as a 450 by 300 pixel image into
	 * TempFolder under the given name. It produces the cumulative mean and deviation curves.
	 */
	protected void SaveGraphAsRasterToFile(double[] TheData, String FileName)throws Exception
	{
	
		STItemGraphXY TheGraph = new STItemGraphXY();
		TheGraph.InsertSubgraph(0, TheData);
		TheGraph.SetExtent(new STBounds(0, 0, 450, -300));
		STExportAsRaster.ExportAsRasterToFile(TheGraph, 450, 300, TempFolder + FileName);
	
	}
	
	/**
	 * Writes a colored preview of a raster for the HTML pages, shrinking it to at most 800 pixels
	 * wide while keeping the aspect ratio.
	 */
	protected void SaveRasterForWeb(STRaster TheRaster, String FilePath)throws Exception
	{
		STRaster WebRaster = TheRaster;
		
		if(WebRaster.GetWidthInPixels() > 800)
		{
			// Example: a 2000 by 1500 raster gives a Factor of 0.4 and a height of round(600) =
			// 600, so it is resampled to 800 by 600. Nearest-neighbor sampling keeps original
			// pixel values rather than blending them.
			double Factor = 800.0 / WebRaster.GetWidthInPixels();
			long Test = Math.round(Factor * WebRaster.GetHeightInPixels());
			int HeightInPixels = (int)Test;
			
			WebRaster = STSample.Sample(WebRaster, null, 800, HeightInPixels, STSample.METHOD.NEAREST);
		}
		
		// The range is read from the full-size raster, not the resampled one, so band 0's true
		// minimum and maximum stretch the color ramp.
		double[][] MinMaxes = STRasterHistogram.GetBandMinMaxes(TheRaster, null);
		double Min = MinMaxes[0][0];
		double Max = MinMaxes[0][1];
		
		 
		
		STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
		
		
		// Values between Min and Max are mapped through the color ramp into a displayable raster
		// before saving.
		WebRaster = WebRaster.GetDrawingRaster(true, Min, Max, TheColorRamp, 255);

		STFileManager.SaveToFile(FilePath, WebRaster, false,false, GetProgressDialog());
		
		
	}
	
	
	/**
	 * Draws a 10-bin histogram of the values, saves it as FilePath + FileName, and returns HTML
	 * that refers to the image by FileName alone. The page therefore has to sit in FilePath for
	 * the link to resolve.
	 */
	protected String GetHistogramHTML(double[] TheValues, String FilePath, String FileName, String Caption)throws Exception
	{
	
		STItemGraphXY TheGraph = new STItemGraphXY();
		SetupHistogramFromValues(TheValues, TheGraph);
		TheGraph.SetExtent(new STBounds(0, 0, 450, -300));
		STExportAsRaster.ExportAsRasterToFile(TheGraph, 450, 300, FilePath + FileName);
		
		String TheHTML = "<img src='" + FileName + "'><br>\n" + "<caption>" + Caption + "</caption>\n" + "<br>" + "<br>";
		
		return TheHTML;
		
	}
	
	
	
	/**
	 * Builds one iteration's occurrence data as Data[set][axis], where set 0 is training, set 1 is
	 * test, axis 0 is X and axis 1 is Y. With TrainingPercent at 100, every point is used for
	 * training and Data[1] stays null.
	 */
	protected double[][][] GetData(double TrainingPercent, STLayerPoint TheOccurrences, int Iteration)throws Exception
	{
	
		double[][][] Data;

		Data = new double[2][2][];
		
		double[] OriginalXs = TheOccurrences.GetXs().clone(); // important that we always work on copies here
		double[] OriginalYs = TheOccurrences.GetYs().clone();
		
		
		// Each coordinate gets its own draw, so the X and Y of one point move independently.
		if(OccurrenceCoordinateNoiseInjection != null)
		{
			for(int i = 0; i < OriginalXs.length; i++)
			{
				double X = OriginalXs[i];
				double Y = OriginalYs[i];
				
				OriginalXs[i] = OccurrenceCoordinateNoiseInjection.InjectNoise(X);
				OriginalYs[i] = OccurrenceCoordinateNoiseInjection.InjectNoise(Y);
			}
		}
		
		
		double[] TrainingXs = OriginalXs;
		double[] TrainingYs = OriginalYs;
		double[] TestXs=null;
		double[] TestYs=null;
		
		
		// These are stored up front so that, without a split, the training set is all of the noisy
		// points.
		Data[0][0] = TrainingXs;
		Data[0][1] = TrainingYs;
		
		if(OriginalXs != null && OriginalYs != null && TrainingPercent != 100)
		{
			int NumTraining = 0;
			int NumTest = 0;
			
			
			TrainingXs = new double[OriginalXs.length];
			TrainingYs = new double[OriginalXs.length];
			TestXs = new double[OriginalXs.length];
			TestYs = new double[OriginalXs.length];
			
			for(int i = 0; i < OriginalXs.length; i++)
			{
				// Each point is assigned independently. Random lies in [0, 100), so with
				// TrainingPercent 70 a draw of 70.5 sends the point to test while 42.0 keeps it
				// for training. About 30% of points become test points, but the exact count varies
				// per iteration.
				double Random =  Math.random() * 100.0;
				
				double X = OriginalXs[i];
				double Y = OriginalYs[i];
				
				if(Random > TrainingPercent)
				{
					TestXs[NumTest] = X;
					TestYs[NumTest] = Y;
					++NumTest;
				}
				else
				{
					TrainingXs[NumTraining] = X;
					TrainingYs[NumTraining] = Y;
					++NumTraining;
				}
			}
			
			// The arrays were sized for the case where every point lands in one set, so they are
			// trimmed to the counts actually filled.
			TestXs = STArrayUtil.ResizeArray(TestXs, NumTest);
			TestYs = STArrayUtil.ResizeArray(TestYs, NumTest);
			
			Data[1][0] = TestXs;
			Data[1][1] = TestYs;
			
			TrainingXs = STArrayUtil.ResizeArray(TrainingXs, NumTraining);
			TrainingYs = STArrayUtil.ResizeArray(TrainingYs, NumTraining);
			
			Data[0][0] = TrainingXs;
			Data[0][1] = TrainingYs;
		}
		
		// When a validation layer is set, its points become the test points written out below.
		// Data keeps the split result.
		if(TheValidationDataSet != null)
		{
			TestXs = TheValidationDataSet.GetXs();
			TestYs = TheValidationDataSet.GetYs();
			if((TestXs == null) || (TestYs == null))
			{
				throw new Exception("Sorry, the x and y coordinates will have to be specified.  Please use a shapefile for the validation points");
			}
		}
		
		
		
		// Test points are saved only when a split or a validation set produced them.
		if(OutputEachIterationsInputs)
		{
			STSRS TheSRS = null;
			
			TheSRS = TheOccurrences.GetRefSystem();
			
			SavePointsToIterationFolder(TrainingXs, TrainingYs, "TrainingOccurrences.shp", Iteration, TheSRS);
			
			if(TestXs != null)
			{
				SavePointsToIterationFolder(TestXs, TestYs, "TestOccurrences.shp", Iteration, TheSRS );
				
			}
				
		}
		
		
		return Data;
		
	}
	
	/**
	 * Builds a temporary point layer whose table has X and Y double columns, attaches the
	 * coordinates and reference system, and saves it into the iteration folder under FileName.
	 */
	private void SavePointsToIterationFolder(double[] Xs, double[] Ys, String FileName, int Iteration, STSRS TheSRS )throws Exception
	{
		STLayerPoint Temp = new STLayerPoint();

		STTable TheTable = new STTable();
		TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.DOUBLE, "X");
		STColumn XColumn = TheTable.GetColumn(0);
		
		TheTable.InsertColumn(1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
		STColumn YColumn = TheTable.GetColumn(1);

		Temp.SetTable(TheTable);
		// The feature count is taken from Xs alone, so Ys must have the same length.
		Temp.SetNumFeatures(Xs.length);
		Temp.SetXIndex(0);
		Temp.SetYIndex(1);
		Temp.SetRefSystem(TheSRS);
		
		XColumn.SetDoubleArray(Xs);
		YColumn.SetDoubleArray(Ys);

		String IterationFolderPath =GetIterationFolderPath(Iteration);
		STFileManager.SaveToFile(IterationFolderPath + FileName, Temp, false,false, GetProgressDialog());
	}
	
	/**
	 * Returns new raster layers for this iteration's covariates, each backed by a float raster
	 * saved in the iteration folder after any noise is applied. Every covariate input must be an
	 * STLayerRaster, or the casts throw ClassCastException.
	 */
	protected STLayerRaster[] ComputeCovariateRasterLayers(int Iteration) throws Exception
	{
		STSRS TheSRS = null;
	
		int NumCovariates = GetNumCovariates();
		STLayerRaster[] TheCovariateLayers = new STLayerRaster[NumCovariates];
		for(int i = 0; i < NumCovariates; ++i)
		{
			// This pass only records the last non-null reference system; the layer array is
			// rebuilt below.
			STLayerRaster ThePredictorLayer = (STLayerRaster)GetCovariateLayer(i);
			TheCovariateLayers[i] = ThePredictorLayer;
			
			
			if(ThePredictorLayer.GetRefSystem() != null)
			{
				TheSRS = ThePredictorLayer.GetRefSystem();
			}
		
		}
		
	
		STRaster[] TheCovariateRasters = null;
		
		// Have an array for the predictor rasters
		TheCovariateRasters = new STRaster[NumCovariates];
		for(int i = 0; i < NumCovariates; ++i)
		{
			STLayerRaster ThePredictorLayer = (STLayerRaster)GetCovariateLayer(i);
			
			TheCovariateRasters[i] = ThePredictorLayer.GetRaster();
			// Each raster is named after its layer so that the saved file name below reflects the
			// covariate.
			TheCovariateRasters[i].SetName(ThePredictorLayer.GetName());
			
			
			if(ThePredictorLayer.GetRefSystem() != null)
			{
				TheSRS = ThePredictorLayer.GetRefSystem();
			}
		}
		
		// Get predictor rasters
		TheCovariateRasters = GetMatchingInputRasters(TheCovariateRasters, 
														new STRaster.DATA_TYPE[] {STRaster.DATA_TYPE.FLOAT32},
													true,
													true);
	
		// Raster-level noise is applied before per-value noise, so when both are set for a
		// covariate the second works on the output of the first.
		STNoiseInjectionRaster CovariateRasterNoiseInjection  = null;;
		if (CovariateRasterNoiseInjections != null)
		{
			for(int i = 0; i < NumCovariates; ++i)
			{
				CovariateRasterNoiseInjection = CovariateRasterNoiseInjections[i];
				if(CovariateRasterNoiseInjection != null)
				{
					TheCovariateRasters[i] = CovariateRasterNoiseInjection.InjectNoise(TheCovariateRasters[i]);
				}
			}
		}
	
		if (CovariateNoiseInjections != null)
		{
			for(int i = 0; i < NumCovariates; ++i)
			{
				if(CovariateNoiseInjections[i] != null)
				{
					TheCovariateRasters[i] = CovariateNoiseInjections[i].InjectNoise(TheCovariateRasters[i]);
				}
			}
		}
		
		TheCovariateLayers = new STLayerRaster[TheCovariateRasters.length];
		for(int i = 0; i < NumCovariates; ++i)
		{
			STRaster TheRaster =TheCovariateRasters[i];		

			// A raster with a parent is cloned, so the reference system set below changes a copy
			// rather than the raster its parent holds.
			if(TheRaster.GetParent() != null)
			{
				TheRaster =  (STRaster)TheRaster.clone();
			}
			
			
			// File names begin with the covariate index, which keeps them distinct even when two
			// covariates share a name.
			String FileName =  "CovariateRaster_" + i + "_" + STFileUtil.GetFileNameFromPath(TheRaster.GetName(), false) + ".tif";
			
			// Every saved covariate gets the last non-null reference system found among the
			// inputs, or null if none had one.
			TheRaster.SetRefSystem(TheSRS);
			
			String IterationFolderPath = GetIterationFolderPath(Iteration);
			STFileManager.SaveToFile(IterationFolderPath + FileName, TheRaster, false,false, GetProgressDialog());
			
			// The file handler becomes the new layer's data source, which ties the layer to the
			// saved copy.
			STFileHandler TheFile = STFileManager.GetFileHandler(STIO.MODE.SAVE, IterationFolderPath  + FileName, TheRaster.getClass());
			
			 TheCovariateLayers[i] = new STLayerRaster();
			 TheCovariateLayers[i].SetName(TheRaster.GetName());
			 TheCovariateLayers[i].SetRaster(TheRaster);
			 TheCovariateLayers[i].SetDataSource(TheFile);
			 TheCovariateLayers[i].SetRefSystem(TheRaster.GetRefSystem());
		}
		
		
		return TheCovariateLayers;

	}
	
	
	/**
	 * Returns a readable label such as "Normal(mean=0.0, std dev=1.5)"; any other distribution
	 * gives "None". Parameters needs at least two entries for NORMAL and UNIFORM.
	 */
	protected String GetNoiseInjectionString(STNoiseInjection.DISTRIBUTION Distribution, double[] Parameters)
	{
		String TheOccurrenceNoiseInjection = "None";
		
		switch (Distribution)
		{
			case NORMAL:{     
                                 TheOccurrenceNoiseInjection = "Normal(mean=" + Parameters[0] + ", std dev=" + Parameters[1] + ")";
                                 break;
                         }
			case UNIFORM:{
                                 TheOccurrenceNoiseInjection = "Uniform(min=" + Parameters[0] + ", max=" + Parameters[1] + ")";
                                 break;
                         }
		 	
		}
		
		return TheOccurrenceNoiseInjection;
	}
	
	
	/**
	 * Every input index accepts only point layers.
	 */
	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
		Class[] TheResult = new Class[] {STLayerPoint.class};
		
		return TheResult;
	}
	
	/**
	 * Always throws, so a subclass must override Process with the actual iteration loop.
	 */
	@Override
	public void Process()throws Exception
	{
		try
		{
			throw new Exception("Sorry, this function must be overriden");
		}
		catch(Exception e)
		{
			throw e;
		}
		
	}
	
	
	
	
	
	
	
	// Accessor Functions
	
	public final int GetNumIterations()
	{
		return NumIterations;
	}
	/**
	 * Set this before Initialize, which sizes the result arrays from this count.
	 */
	public final void SetNumIterations(int NewIterations)
	{
		NumIterations = NewIterations;
	}
	
	public final double GetPercentTraining()
	{
		return PercentTraining;
	}
	/**
	 * The value is a percent, compared in GetData against a uniform draw from 0 to 100.
	 */
	public final void SetPercentTraining(double NewPercentTraining)
	{
		PercentTraining = NewPercentTraining;
	}

	
	public final boolean  GetOutputHTML()
	{
		return OutputHTML;
	}
	public final void SetOutputHTML(boolean NewOutputHTML)
	{
		OutputHTML = NewOutputHTML;
	}
	
	public final boolean  GetOpenBrowserWithResults()
	{
		return OpenBrowserWithResults;
	}
	public final void SetOpenBrowserWithResults(boolean NewOpenBrowserWithResults)
	{
		OpenBrowserWithResults = NewOpenBrowserWithResults;
	}
	
	public final String GetTempFolder()
	{
		return TempFolder;
	}
	/**
	 * The string is concatenated directly with file names, so it needs a trailing separator.
	 */
	public final void SetTempFolder(String NewTempFolder)
	{
		TempFolder = NewTempFolder;
	}
	
	public final boolean GetSendUncertaintyMapToScene()
	{
		return SendUncertaintyMapToScene;
	}
	public final void SetSendUncertaintyMapToScene(boolean  NewSendUncertinatyMapToScene)
	{
		SendUncertaintyMapToScene = NewSendUncertinatyMapToScene;
	}
	
	public final boolean GetFitModel()
	{
		return FitModel;
	}
	public final void SetFitModel(boolean NewFitModel)
	{
		FitModel = NewFitModel;
	}
	
	
	public final boolean GetUseFocOverFc()
	{
		return UseFocOverFc;
	}
	public final void SetUseFocOverFc(boolean NewUseFocOverFc)
	{
		UseFocOverFc = NewUseFocOverFc;
	}
	
	public final boolean GetDoJackknife()
	{
		return DoJackknife;
	}
	public final void SetDoJackknife(boolean NewDoJackknife)
	{
		DoJackknife = NewDoJackknife;
	}

	
	public final boolean GetOutputEachIterationsInputs()
	{
		return OutputEachIterationsInputs;
	}
	public final void SetOutputEachIterationsInputs(boolean New)
	{
		OutputEachIterationsInputs = New;
	}
	
	public final STNoiseInjection GetOccurrenceCoordinateNoiseInjection()
	{
		return OccurrenceCoordinateNoiseInjection;
	}
	public final void SetOccurrenceCoordinateNoiseInjection(STNoiseInjection New)
	{
		OccurrenceCoordinateNoiseInjection = New;
	}
	
	public final STNoiseInjection[] GetCovariateNoiseInjections()
	{
		return CovariateNoiseInjections;
	}
	public final void SetCovariateNoiseInjections(STNoiseInjection[] New)
	{
		CovariateNoiseInjections = New;
	}
	/**
	 * Returns null when no array is set, but an Index outside an existing array still throws. The
	 * same holds for the other indexed noise getters.
	 */
	public final STNoiseInjection GetCovariateNoiseInjection(int Index)
	{
		STNoiseInjection Result = null;
		if(CovariateNoiseInjections != null)
		{
			Result = CovariateNoiseInjections[Index];
		}
		
		return Result;
	}
	
	
	
	public final STNoiseInjectionRaster[] GetCovariateRasterNoiseInjections()
	{
		return CovariateRasterNoiseInjections;
	}
	public final void SetCovariateRasterNoiseInjections(STNoiseInjectionRaster[] New)
	{
		CovariateRasterNoiseInjections = New;
	}
	public final STNoiseInjectionRaster GetCovariateRasterNoiseInjection(int Index)
	{
		STNoiseInjectionRaster Result = null;
		if(CovariateRasterNoiseInjections != null)
		{
			Result = CovariateRasterNoiseInjections[Index];
		}
		
		return Result;
	}
	
	
	public final STNoiseInjection[] GetXSensitivityTestings()
	{
		return XSensitivityTestings;
	}
	public final void SetXSensitivityTestings(STNoiseInjection[] New)
	{
		XSensitivityTestings = New;
	}
	public final STNoiseInjection GetXSensitivityTesting(int Index)
	{
		STNoiseInjection Result = null;
		if(XSensitivityTestings != null)
		{
			Result = XSensitivityTestings[Index];
		}
		
		return Result;
	}
	
	
	
	public final STNoiseInjection[] GetYSensitivityTestings()
	{
		return YSensitivityTestings;
	}
	public final void SetYSensitivityTestings(STNoiseInjection[] New)
	{
		YSensitivityTestings = New;
	}
	public final STNoiseInjection GetYSensitivityTestings(int Index)
	{
		STNoiseInjection Result = null;
		if(YSensitivityTestings != null)
		{
			Result = YSensitivityTestings[Index];
		}
		
		return Result;
	}
	
	
	public final void SetValidationDataSet(STLayerPoint New)
	{
		TheValidationDataSet = New;
	}
	public final STLayerPoint GetValidationDataSet()
	{
		return TheValidationDataSet;
	}
	
	/**
	 * The per-iteration getters return 0 or null until Initialize has allocated the arrays. After
	 * that, an index outside 0 to NumIterations-1 throws.
	 */
	public int GetNumParameters(int Iteration)
	{
		int Result = 0;
		if(NumParameters != null)
		{
			Result = NumParameters[Iteration];
		}
		
		return Result;
	}
	public double GetAUC(int Iteration)
	{
		double Result = 0;
		if(AUCs != null)
		{
			Result = AUCs[Iteration];
		}
		
		return Result;
	}
	public double GetAIC(int Iteration)
	{
		double Result = 0;
		if(AICs != null)
		{
			Result = AICs[Iteration];
		}
		
		return Result;
	}
	
	public double GetLogLikelihood(int Iteration)
	{
		double Result = 0;
		if(LogLikelihoods != null)
		{
			Result = LogLikelihoods[Iteration];
		}
		
		return Result;
	}
	
	
	public double[] GetROCYs(int Iteration)
	{
		double[] Result = null;
		if(ROCYs != null)
		{
			Result = ROCYs[Iteration];
		}
		
		return Result;
	}
	
	
	
	
	
	/**
	 * Counts covariates as the run of non-null inputs starting at index 0 and stops at the first
	 * null. For inputs A, B, null, C it returns 2, so C is ignored.
	 */
	public int GetNumCovariates()throws Exception
	{
		int NumPredictors = 0;
		
		int MaxPredictors = GetNumInputs();
	
		for( ;  NumPredictors < MaxPredictors ; ++NumPredictors)
		{
			if( GetCovariateLayer(NumPredictors) == null)
			{
				break;
			}
		}
		
		
		return NumPredictors;
	}
		
	/**
	 * Covariates are simply the transform's inputs, taken by index.
	 */
	public STContent GetCovariateLayer(int Index) throws Exception
	{
		STContent Result = null;
		Result = GetInput(Index);
		return Result;
	}
	
	 
 	
	/**
	 * Always true for this class.
	 */
	public boolean SupportsJackknife()
	{
		return true;
	}
	
	
	// Support Functions
	
	protected final void Initialize(int NumModels)throws Exception
	{
		// Each result array gets one slot per iteration. The rows of ROCYs are filled later by
		// UpdateResults.
		NumParameters = new int[NumIterations];
		LogLikelihoods = new double[NumIterations];
		AICs = new double[NumIterations];
		AUCs = new double[NumIterations];
		ROCYs = new double[NumIterations][];
		
		// The output folder is created if needed and then emptied, so files from an earlier run,
		// including old iteration folders, are removed before new ones are written.
		STFileUtil.MakeSureFilePathExists(TempFolder);
		STFileUtil.DeleteAllContents(TempFolder);
		
		
		// The accumulators are reset so that a previous run's maps do not leak into the sum,
		// minimum or maximum.
		SumRaster = null;
		
		
		MeanRaster = null;
		MeanRasterHistogram = null;
		
		
		MinRaster = null;
		MinRasterHistogram = null;
		
		
		MaxRaster = null;
		MaxRasterHistogram = null;
		
		
		StdDevRaster = null;
		StdDevRasterHistogram = null;
		
	}
			
	/**
	 * Builds TempFolder + "Iteration_" + Iteration + "/", for example Iteration_3/ under
	 * TempFolder. It creates the folder on every call, so callers can write into it directly.
	 */
	protected final String GetIterationFolderPath(int Iteration)throws Exception
	{
		String IterationFilePath = TempFolder + "Iteration_" + Iteration + "/";
		
		STFileUtil.MakeSureFilePathExists(IterationFilePath);
		
		return IterationFilePath;
		
	}
	
	
	
	/**
	 * Records one iteration's ROC Y values, AUC, parameter count, log-likelihood and AIC into the
	 * arrays from Initialize, and writes the ROC curve as a 450 by 300 image in the iteration
	 * folder. It calls GetNumParameters, which the subclass must override and which must describe
	 * this iteration's model.
	 */
	protected final void UpdateResults(int Iteration, STROC TheROC, STAICC TheAICC) throws Exception
	{
		String IterationFilePath = GetIterationFolderPath(Iteration);
		
		ROCYs[Iteration] = TheROC.GetYs();
		AUCs[Iteration] = TheROC.GetAUC();
		
		STItemGraphXY ROCItem  = new STItemGraphXY();
		ROCItem.InsertSubgraph(0,new STSubgraphROC() );
		STSubgraphROC ROCGraph = (STSubgraphROC)ROCItem.GetSubgraph(0);
		ROCItem.SetExtent(new STBounds(0, 0, 450, -300));
		ROCGraph.SetROC(TheROC);
		STExportAsRaster.ExportAsRasterToFile(ROCItem, 450, 300,  IterationFilePath + ROCFileName);
		
		NumParameters[Iteration] = GetNumParameters();
		
		LogLikelihoods[Iteration] = TheAICC.GetLogLikelihood();
		AICs[Iteration] =  TheAICC.GetAIC();
	
		
	}
	
	
	/**
	 * Appends a per-iteration table of parameter count, log-likelihood, AIC and AUC, followed by
	 * mean and standard deviation rows. IterationFilePath is a link pattern in which each %
	 * becomes the iteration index.
	 */
	protected final String AddStatsForEachIterationToHTML(String TheHTML, String IterationFilePath)throws Exception
	{
		
		double MeanNumParameters = STStats.GetMean(NumParameters);
		double StdDevNumParameters = STStats.GetStdDev(NumParameters);
		
		double MeanLogLikelihoods = STStats.GetMean(LogLikelihoods);
		double StdDevLogLikelihoods = STStats.GetStdDev(LogLikelihoods);
		
		double MeanAICs = STStats.GetMean(AICs);
		double StdDevAICs = STStats.GetStdDev(AICs);
		
		double MeanAUCs = STStats.GetMean(AUCs);
		double StdDevAUCs = STStats.GetStdDev(AUCs);

		
		TheHTML = TheHTML  + "<br>\n";
		TheHTML = TheHTML  + "<h2>Statitics for each iteration</h2>\n";
		TheHTML = TheHTML  + "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n<tr><th>Iteration</th><th>Number of Parameters</th><th>-LogLikelyhood</th><th>AIC</th><th>AUC</th></tr>\n";

		for(int i = 0; i < NumIterations; ++i)
		{
			// Example: the pattern Iteration_%/Results.html becomes Iteration_4/Results.html for i
			// = 4.
			String FilePath = IterationFilePath.replace("%", "" + i);;

			
			TheHTML = TheHTML + "<tr><td><a href='" + FilePath + "'>Iteration " + i + "</a></td>" + "\n";
			TheHTML = TheHTML + "<td>" + NumParameters[i] +  "</td>" + "\n";
			// Casting to int truncates toward zero, so -123.7 shows as -123.
			TheHTML = TheHTML + "<td>" + (int)LogLikelihoods[i] +  "</td>" + "\n";
			TheHTML = TheHTML + "<td>" + (int)AICs[i] +  "</td>" + "\n";
			TheHTML = TheHTML + "<td>" + STStringUtil.FormatDouble(AUCs[i], 100, 4) + "</td>" + "\n";
			TheHTML = TheHTML + "</tr>";
		}
			
			TheHTML = TheHTML + "<tr><td>Mean</td><td>" + MeanNumParameters +  "</td>";
			TheHTML = TheHTML + "<td>" + (int)MeanLogLikelihoods + "</td>";
			TheHTML = TheHTML + "<td>" + (int)MeanAICs + "</td>";
			TheHTML = TheHTML + "<td>" + STStringUtil.FormatDouble(MeanAUCs, 100, 4) + "</td>"  + "</tr>" + "\n";
			
			TheHTML = TheHTML + "<tr><td>Std. Dev.</td><td>" + StdDevNumParameters +  "</td>";
			TheHTML = TheHTML + "<td>" + STStringUtil.FormatDouble(StdDevLogLikelihoods, 100, 2) + "</td>";
			TheHTML = TheHTML + "<td>" + STStringUtil.FormatDouble(StdDevAICs, 100, 2) + "</td>";
			TheHTML = TheHTML + "<td>" + STStringUtil.FormatDouble(StdDevAUCs, 4) +  "</td>" + "</tr>" + "\n";
			
			TheHTML = TheHTML + "</table>\n";
			TheHTML = TheHTML + "<br>\n\n";

			
			// The cumulative curve images, written by OutputFinalResults, are linked only when
			// there is more than one iteration.
			if (NumIterations > 1)
			{
				TheHTML = TheHTML + "<h2>Cumulation Curves</h2>\n";
				TheHTML = TheHTML + "<p>These curves show the mean of the performance measures as the iterations progress.  The number of iterations should be increased until the values stabilize.</p>\n";
			
				TheHTML = TheHTML + "<center>\n";
			
				TheHTML = TheHTML + "<img src='" + AICMeansFileName + "'><br>\n";
				TheHTML = TheHTML + "Cumulative AIC Means" + "<br><br>\n\n";
				
				TheHTML = TheHTML + "<img src='" + AICStdDevsFileName + "'><br>\n";
				TheHTML = TheHTML + "Cumulative AIC Standard Deviations" +"<br>\n\n";
				
				TheHTML = TheHTML + "<img src='" + AUCMeansFileName + "'><br>\n";
				TheHTML = TheHTML + "Cumulative AUC Means" +"<br>\n\n";
				
				TheHTML = TheHTML + "<img src='" + AUCStdDevsFileName + "'><br>\n";
				TheHTML = TheHTML + "Cumulative AUC Standard Deviations" +"<br>\n\n";
			
				TheHTML = TheHTML + "</center>\n";
			}
			
			
			
			return TheHTML;
	}
	
	/**
	 * Saves the iteration's habitat map as HabitatMap.tif, which ComputeFinalRasters later
	 * reloads, optionally saves a colored PNG named as GetHabitatMapFilePath returns, and adds the
	 * map to SumRaster. It must be called once for each iteration 0 to NumIterations-1 before
	 * ComputeFinalRasters.
	 */
	protected final void SaveHabitatMapForThisIeration(STRaster TheHabitatMap, int CurrentIteration)throws Exception
	{
		String IterationFolderPath = GetIterationFolderPath( CurrentIteration);
		
		STFileManager.SaveToFile(IterationFolderPath + "HabitatMap.tif", TheHabitatMap, false,false, GetProgressDialog());				
			
		
		if(OutputHTML)
		{
			String HabitatMapFileName = "HabitatMap_Display_" + CurrentIteration + ".png";
			
			
			SaveRasterForWeb(TheHabitatMap, IterationFolderPath + HabitatMapFileName);
			

		}
		
		 
		// The first map is kept by reference as the starting sum. Each later map is combined
		// through STCalculator.Add, whose result replaces SumRaster.
		if(SumRaster == null)
		{
			SumRaster= TheHabitatMap;
		}
		else
		{
			SumRaster = STCalculator.Add(SumRaster,TheHabitatMap );
		}
	}
	
	/**
	 * Returns only the file name, relative to the iteration folder, matching the display PNG
	 * written when OutputHTML is set.
	 */
	protected final String GetHabitatMapFilePath(int Iteration)
	{
		String HabitatMapFileName = "HabitatMap_Display_" + Iteration + ".png";
		return HabitatMapFileName;
	}

	
	
	/**
	 * Builds per-pixel mean, population standard deviation, minimum and maximum rasters over all
	 * iterations. It rereads each saved HabitatMap.tif rather than keeping every map in memory.
	 */
	protected final void ComputeFinalRasters(STLayerPoint TheOccurrences)throws Exception
	{	 
		
		// Example: a pixel with values 2, 4 and 6 over three iterations sums to 12, giving a mean
		// of 4.
		MeanRaster = STCalculator.Divide(SumRaster, NumIterations);
		
		
		StdDevRaster = null;
		
		
		
		for(int i = 0 ; i < NumIterations; ++i)
		{
			String IterationFolderPath = GetIterationFolderPath(i);
			
			STRaster TheRaster = new STRaster();
			
			STFileManager.LoadFromFile(IterationFolderPath + "HabitatMap.tif", TheRaster );
			
			// For the same pixel, the squared deviations are 4, 0 and 4, which sum to 8. Dividing
			// by 3 and taking the square root below gives about 1.63.
			STRaster Temp = STCalculator.Subtract(TheRaster, MeanRaster);
			 Temp =  STCalculator.Power(Temp, 2);
			 
			 if(StdDevRaster == null)
			 {
				StdDevRaster = (STRaster)Temp.clone(); 
			 }
			 else
			 {
				 StdDevRaster =  STCalculator.Add(StdDevRaster, Temp);
			 }
			 
			 // The first loaded map is cloned to seed the minimum and maximum, which then shrink
			 // or grow pixel by pixel. This relies on Initialize having reset both rasters to
			 // null.
			 if(MinRaster == null)
			 {
				MinRaster = (STRaster)TheRaster.clone(); 
			 }
			 else
			 {
				MinRaster =  STCalculator.Min(MinRaster, TheRaster);
			 }
			 

			 if(MaxRaster == null)
			 {
				 MaxRaster = (STRaster)TheRaster.clone(); 
			 }
			 else
			 {
				 MaxRaster =  STCalculator.Max(MaxRaster, TheRaster);
			 }
			 
			
		}
		
		
		StdDevRaster =   STCalculator.Divide(StdDevRaster, NumIterations);
		StdDevRaster = STCalculator.Power(StdDevRaster, 0.5);
		// Any NaN pixels in the result are set to 0.
		StdDevRaster = STClassifier.ClassifyNaNToNewValue(StdDevRaster, 0);
	
		 
		
		
		if(SendUncertaintyMapToScene)
		{
			// The occurrence layer's parent must be an STScene here, or the cast throws.
			STScene TheScene = (STScene)TheOccurrences.GetParent();
			STLayerRaster TheLayer = new STLayerRaster();
			TheLayer.SetName( "Uncertainty Map");
			TheLayer.SetRaster((STRaster)StdDevRaster.clone());
		
			TheScene.InsertContentAtStart(TheLayer);
		}

		
	}

	
	/**
	 * Writes the cumulative AIC and AUC curves, a Results.csv table of all per-iteration measures,
	 * and the four summary rasters as GeoTIFF and web images. It fills the histograms that
	 * OutputOverallResultsToHTML reads, and ComputeFinalRasters must have run first.
	 */
	protected final void OutputFinalResults()throws Exception
	{
		double[] AICMeans = new double[NumIterations];
		double[] AICStdDevs = new double[NumIterations];
		double[] AUCMeans = new double[NumIterations];
		double[] AUCStdDevs = new double[NumIterations];
		
		for(int i = 0; i < NumIterations; ++i)
		{
			// Entry i is the statistic over iterations 0 to i. For example, AUCs of 0.8, 0.9 and
			// 0.7 give cumulative means of 0.8, 0.85 and 0.8.
			double[] TempAICs = new double[i+1];
			double[] TempAUCs = new double[i+1];

			System.arraycopy( AUCs, 0, TempAUCs, 0, i+1 );
			System.arraycopy( AICs, 0, TempAICs, 0, i+1 );


			AICMeans[i] = STStats.GetMean(TempAICs);
			AICStdDevs[i] = STStats.GetStdDev( TempAICs);
			
			AUCMeans[i] = STStats.GetMean( TempAUCs);
			AUCStdDevs[i] = STStats.GetStdDev(TempAUCs);
		}
		
		
		
		SaveGraphAsRasterToFile(AICMeans, AICMeansFileName);
		SaveGraphAsRasterToFile(AICStdDevs, AICStdDevsFileName);
		SaveGraphAsRasterToFile(AUCMeans, AUCMeansFileName);
		SaveGraphAsRasterToFile(AUCStdDevs, AUCStdDevsFileName);
		
		STTable TheTable = new STTable();
		// Each column array holds NumIterations values, one per row set here.
		TheTable.SetNumRows(NumIterations);
		
		
		int NumParameterIndex = TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.INTEGER, "NumParams");
		int AUCIndex = TheTable.InsertColumn(1, STColumn.COLUMN_TYPE.DOUBLE, "AUCs");
		int AUCMeanIndex = TheTable.InsertColumn(2, STColumn.COLUMN_TYPE.DOUBLE, "AUCMeans");
		int AUCStdDevIndex = TheTable.InsertColumn(3, STColumn.COLUMN_TYPE.DOUBLE, "AUCStdDevs");
		
		int AICIndex = TheTable.InsertColumn(4, STColumn.COLUMN_TYPE.DOUBLE, "AICs");
		int AICMeanIndex = TheTable.InsertColumn(5, STColumn.COLUMN_TYPE.DOUBLE, "AICMeans");
		int AICStdDevIndex = TheTable.InsertColumn(6, STColumn.COLUMN_TYPE.DOUBLE, "AICStdDevs");
		
		int LogLikelihoodsIndex = TheTable.InsertColumn(7, STColumn.COLUMN_TYPE.DOUBLE, "LogLikelihoods");
		
		
		
		
		STColumn NumParameterColumn = TheTable.GetColumn(NumParameterIndex);
		NumParameterColumn.SetLongArray(STArrayUtil.ConvertToLong(NumParameters));
		
		
		STColumn AUCColumn = TheTable.GetColumn(AUCIndex);
		AUCColumn.SetDoubleArray(AUCs);

	
		STColumn AUCMeanColumn = TheTable.GetColumn(AUCMeanIndex);
		AUCMeanColumn.SetDoubleArray(AUCMeans);
		
		STColumn AUCStdDevColumn = TheTable.GetColumn(AUCStdDevIndex);
		AUCStdDevColumn.SetDoubleArray(AUCStdDevs);
		
		
		
		STColumn AICColumn = TheTable.GetColumn(AICIndex);
		AICColumn.SetDoubleArray(AICs);
		
		STColumn AICMeanColumn = TheTable.GetColumn(AICMeanIndex);
		AICMeanColumn.SetDoubleArray(AICMeans);
		
		STColumn AICStdDevColumn = TheTable.GetColumn(AICStdDevIndex);
		AICStdDevColumn.SetDoubleArray(AICStdDevs);
		
		
		
		STColumn LogLikelihoodColumn = TheTable.GetColumn(LogLikelihoodsIndex);
		LogLikelihoodColumn.SetDoubleArray( LogLikelihoods );
		
		
		// The table is saved into TempFolder as comma-separated text.
		STFileText.SaveToFile(TempFolder + ResultTableFileName, TheTable,
		STFileText.DELIMITER.COMMA,true );
	 	
		
		// Each histogram is taken here so that its band 0 minimum and maximum can later label the
		// map's legend.
		MeanRasterHistogram = MeanRaster.GetHistogram(null);
		STFileManager.SaveToFile(TempFolder + "Mean_Habitat.tif", MeanRaster, false,false, GetProgressDialog());
		
		SaveRasterForWeb(MeanRaster, TempFolder + MeanRasterWebPath);
		
		StdDevRasterHistogram = StdDevRaster.GetHistogram(null);
		STFileManager.SaveToFile(TempFolder + "StdDev_Habitat.tif", StdDevRaster, false,false, GetProgressDialog());
	
		SaveRasterForWeb(StdDevRaster, TempFolder + StdDevRasterWebPath);
		
		
		MinRasterHistogram = MinRaster.GetHistogram(null);
		STFileManager.SaveToFile(TempFolder + "Min_HabitatMap.tif", MinRaster, false,false, GetProgressDialog());
		
		SaveRasterForWeb(MinRaster, TempFolder + MinRasterFileName);
		
		
		MaxRasterHistogram = MaxRaster.GetHistogram(null);
		STFileManager.SaveToFile(TempFolder + "Max_HabitatMap.tif", MaxRaster, false,false, GetProgressDialog());
		
		SaveRasterForWeb(MaxRaster, TempFolder + MaxRasterFileName);
	
		
		
	
		
	}
	
	
	/**
	 * Builds a 100 by 500 gray strip with values rising from 0 at the bottom to 255 at the top and
	 * colors it with the same ramp as the maps. It saves the result as ColorRamp.png, the legend
	 * image that LegendHTML links to.
	 */
	final protected void OutputColorRamp()throws Exception
	{
		STRaster TheColorRampRaster = new STRaster();
		TheColorRampRaster.SetWidthInPixels(100);
		TheColorRampRaster.SetHeightInPixels(500);
		
		TheColorRampRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
		TheColorRampRaster.Allocate();
	
		STFiller.Fill(TheColorRampRaster, STFiller.FILL_TYPE.FILL_BOTTOM_TO_TOP, 0, 255);
		
		
		STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
		
		STRaster ColorRampRaster = STColorRamp.ColorRamp(TheColorRampRaster, TheColorRamp);
		
		STFileManager.SaveToFile(TempFolder + "ColorRamp.png", ColorRampRaster);
	}
	
	
	/**
	 * Appends the overall results section: the four summary maps with legends, the overall ROC
	 * and, with more than one iteration, histograms of log-likelihood, AIC and AUC. The histograms
	 * from OutputFinalResults must already exist, and all image links are relative to TempFolder.
	 */
	protected final String OutputOverallResultsToHTML(String TheHTML)throws Exception
	{
		String ImageHTML;
		
		// Save color ramp
		OutputColorRamp();
		
		
		// Output Map of Mean Occurrence Probability
		double MeanRasterMin = MeanRasterHistogram.GetMin(0);
		double MeanRasterMax = MeanRasterHistogram.GetMax(0);
		
		// The band 0 extremes of each histogram become the bottom and top legend labels.
		double MinRasterMin = MinRasterHistogram.GetMin(0);
		double MinRasterMax = MinRasterHistogram.GetMax(0);
		
		double MaxRasterMin = MaxRasterHistogram.GetMin(0);
		double MaxRasterMax = MaxRasterHistogram.GetMax(0);
		
		double StdDevRasterMin = StdDevRasterHistogram.GetMin(0);
		double StdDevRasterMax = StdDevRasterHistogram.GetMax(0);
		
		
		TheHTML = TheHTML + "<h2>Overall Results</h2>\n";
		TheHTML = TheHTML + "<center>\n";
		
		// Each map starts from a fresh copy of the template, so placeholders filled for one map do
		// not carry over to the next.
		ImageHTML = new String(LegendHTML);
 	    ImageHTML = ImageHTML.replace("%%RasterFileName%%", MeanRasterWebPath);
 	    ImageHTML = ImageHTML.replace("%%MinValue%%", STStringUtil.FormatDouble(MeanRasterMin, MAX_DIGITS));
 	    ImageHTML = ImageHTML.replace("%%MaxValue%%", STStringUtil.FormatDouble(MeanRasterMax, MAX_DIGITS));
 	   
		TheHTML = TheHTML + ImageHTML ;
		TheHTML = TheHTML + "<caption>" + "Mean (average) habitat map for all of the iterations" +"<br><br>\n";
		TheHTML = TheHTML + "</center>\n";
		
		
		TheHTML = TheHTML + "<center>\n";
		
		ImageHTML = new String(LegendHTML);
 	    ImageHTML = ImageHTML.replace("%%RasterFileName%%", StdDevRasterWebPath);
 	    ImageHTML = ImageHTML.replace("%%MinValue%%", STStringUtil.FormatDouble(StdDevRasterMin, MAX_DIGITS));
 	    ImageHTML = ImageHTML.replace("%%MaxValue%%", STStringUtil.FormatDouble(StdDevRasterMax, MAX_DIGITS));
		
		TheHTML = TheHTML + ImageHTML;
		TheHTML = TheHTML + "<caption>" + "Uncertainty map showing the standard deviation for each pixel from all the models" +"<br><br>\n";
		TheHTML = TheHTML + "</center>\n";
		
		
		TheHTML = TheHTML + "<center>\n";
		
		ImageHTML = new String(LegendHTML);
 	    ImageHTML = ImageHTML.replace("%%RasterFileName%%", MaxRasterFileName);
 	    ImageHTML = ImageHTML.replace("%%MinValue%%", STStringUtil.FormatDouble(MaxRasterMin, MAX_DIGITS));
 	    ImageHTML = ImageHTML.replace("%%MaxValue%%", STStringUtil.FormatDouble(MaxRasterMax, MAX_DIGITS));
		
		TheHTML = TheHTML + ImageHTML;
		String Caption = "Map of the maximum habitat" +
				".  These maps are useful for invasive species and other instances where you would want to make sure you were covering all the potential habitat.";
		TheHTML = TheHTML + "<caption>" + Caption + "</caption>\n" + "<br>" + "<br>\n";
		TheHTML = TheHTML + "</center>\n";
		
		
		TheHTML = TheHTML + "<center>\n";
		
		ImageHTML = new String(LegendHTML);
 	    ImageHTML = ImageHTML.replace("%%RasterFileName%%", MinRasterFileName);
 	    ImageHTML = ImageHTML.replace("%%MinValue%%", STStringUtil.FormatDouble(MinRasterMin, MAX_DIGITS));
 	    ImageHTML = ImageHTML.replace("%%MaxValue%%", STStringUtil.FormatDouble(MinRasterMax, MAX_DIGITS));
		
		TheHTML = TheHTML + ImageHTML ;
		
		Caption = "Minimum habitat" +
				".  These maps are for decisions such as setting up reserves where you want to make sure you have habitat for a species.";
		TheHTML = TheHTML + "<caption>" + Caption + "</caption>\n" + "<br>" + "<br>\n";
		TheHTML = TheHTML + "</center>\n";
		
		
		// Output Overall ROC
		
		STModelStats ROCStats = new STModelStats();
		// Per-position statistics across all iterations' ROC Y arrays feed the overall ROC graph,
		// whose X range spans 0 to 1.
		ROCStats.ComputeStats(ROCYs, 0, 1);
		ROCStats.SetXRange(0, 1);
			
	
		double MeanAUCs = STStats.GetMean(AUCs);
		
		String Notes =  "AUC: " + STStringUtil.FormatDouble(MeanAUCs, 100, 2);
		String FileName = "OverallROC.png";
		
		Caption = "Overall ROC" +
				".  The mean is in black with the minimum and maximum graphs in red and the 95% confidence interval in blue.";
		
		// SetupGraphs writes the ROC image into TempFolder and returns the updated HTML.
		TheHTML =  ROCStats.SetupGraphs(TempFolder, TheHTML, FileName, Caption, Notes);
		
		// Output Performance Measure Graphs
		if(NumIterations > 1)
		{
			TheHTML = TheHTML + "<h3>Performance measure histograms</h3>";
			TheHTML = TheHTML + "<p>The histograms below should approximate a normal distribution.</p>" + "<br>";
			
			TheHTML = TheHTML + "<center> \n";
					
			TheHTML = TheHTML +  GetHistogramHTML(LogLikelihoods, TempFolder, "LogLikelihoods_Histogram.png", "Histogram of all LogLikelihood values");
			
			TheHTML = TheHTML +  GetHistogramHTML(AICs, TempFolder, "AIC_Histogram.png", "Histogram of all AIC values");
			
			TheHTML = TheHTML +  GetHistogramHTML(AUCs, TempFolder, "AUC_Histogram.png", "Histogram of all AUC values");
			
			TheHTML = TheHTML + "</center> \n";
		
		}
		
		
		return TheHTML;
		
	}
	
	
	
	
	
	/**
	 * Always throws, so subclasses must override it, since UpdateResults calls it for each
	 * iteration.
	 */
	public int GetNumParameters()throws Exception
	{
			throw new Exception("Sorry, this function must be overriden");
	}
	
	/**
	 * Returns a paragraph with the current local date and time, formatted as month/day/year with a
	 * 24-hour clock.
	 */
	public static String GetHTMLDate()
	{
		Date TheDate = new Date();
		
		String TheDateString = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(TheDate);
		
		String TheHTML = "<p>Date:" + TheDateString + "</p>\n";
		
		return TheHTML;
	}
	
	
	
}
