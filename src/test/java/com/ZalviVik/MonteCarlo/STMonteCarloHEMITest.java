package com.ZalviVik.MonteCarlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.HEMI2.STHEMI2;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class STMonteCarloHEMITest
{
	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	@Before
	public void SetUp() throws Exception
	{
		System.setProperty("user.home", Temp.newFolder("home").getPath());
		STApp.GetPreferences().SetAgreed(true);
	}

	/**
	 * A scene with 30 occurrences at x 16..20 of a 20x20 area (y 0..20) and two covariates: "Favoured"
	 * (the pixel's x, which the points favour) and "Noise" (random values).
	 */
	static STScene MakeScene(int NumPoints) throws Exception
	{
		Random TheRandom = new Random(7);
		STScene TheScene = new STScene();
		String[] Names = { "Favoured", "Noise" };
		for (int i = 0; i < 2; i++)
		{
			STRaster TheRaster = new STRaster();
			TheRaster.SetWidthInPixels(20);
			TheRaster.SetHeightInPixels(20);
			TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
			TheRaster.SetBounds(new STBounds(0, 20, 20, -20));
			TheRaster.Allocate();
			for (int y = 0; y < 20; y++)
				for (int x = 0; x < 20; x++) TheRaster.SetPixel(x, y, 0, (i == 0) ? x : TheRandom.nextDouble());
			STLayerRaster TheLayer = new STLayerRaster();
			TheLayer.SetName(Names[i]);
			TheLayer.SetRaster(TheRaster);
			TheScene.InsertContentAtEnd(TheLayer);
		}
		STLayerPoint ThePoints = new STLayerPoint();
		ThePoints.SetName("Occurrences");
		for (int i = 0; i < NumPoints; i++) ThePoints.AddPoint(16 + 4 * TheRandom.nextDouble(), 20 * TheRandom.nextDouble());
		TheScene.InsertContentAtStart(ThePoints);
		return TheScene;
	}

	/** The Results.html, Results.csv, per-iteration folders and summary maps of a 3-iteration run; returns the AUCs in the csv. */
	static double[] CheckReport(File Folder, String IterationFolder) throws Exception
	{
		String TheHTML = Files.readString(new File(Folder, "Results.html").toPath());
		assertTrue(TheHTML.contains("Overall Results") && TheHTML.contains("Iteration 2"));
		for (String Name : new String[] { "Mean_Habitat.tif", "StdDev_Habitat.tif", "Min_HabitatMap.tif", "Max_HabitatMap.tif", "MeanRaster.png",
			"OverallROC.png", "AUC_Histogram.png", IterationFolder.replace("%", "2") })
			assertTrue(Name, new File(Folder, Name).exists());
		String[] Lines = Files.readAllLines(new File(Folder, "Results.csv").toPath()).toArray(new String[0]);
		assertEquals(4, Lines.length);
		double[] AUCs = new double[3];
		for (int i = 0; i < 3; i++) AUCs[i] = Double.parseDouble(Lines[i + 1].split(",")[1]);
		// The mean habitat map ranks the favoured cells (high x) above the others
		STRaster Mean = new STRaster();
		STFileManager.LoadFromFile(new File(Folder, "Mean_Habitat.tif").getPath(), Mean);
		assertTrue(Mean.GetPixel(18, 10, 0) > Mean.GetPixel(2, 10, 0));
		return AUCs;
	}

	/** The transform of the class that the point layer's Statistics menu offers. */
	static STTransform Offered(STLayerPoint ThePoints, Class TheClass) throws Exception
	{
		for (STTransform TheTransform : STTransform.GetTransforms(ThePoints, STTransform.TYPE.STATISTICS))
			if (TheClass.isInstance(TheTransform)) return TheTransform;
		throw new Exception(TheClass + " is not offered");
	}

	/**
	 * As the menu item and the settings dialog do: the dialog with the point layer as input 0, the panels'
	 * settings taken, then OK. The run's settings are set first so the panels show and keep them.
	 */
	static void RunThroughDialog(STScene TheScene, STTransform TheTransform, STMonteCarlo TheRun, String Folder, int PercentTraining) throws Exception
	{
		STSettingsDialog TheDialog = TheTransform.NewSettingsDialog(null, false, true);
		TheDialog.SetInput(0, TheScene.GetContent(0));
		TheRun.SetNumIterations(3);
		TheRun.SetTempFolder(Folder + "/");
		TheRun.SetOpenBrowserWithResults(false);
		TheRun.SetPercentTraining(PercentTraining);
		TheDialog.SetSettingsToUI();
		TheDialog.GetSettingsFromUI();
		TheDialog.dispose();
		TheDialog.OKPressed();
	}

	@Test
	public void HEMI2RunFromThePointLayerMenu() throws Exception
	{
		File Folder = Temp.newFolder("hemi");
		STScene TheScene = MakeScene(30);
		STHEMI2 TheHEMI2 = (STHEMI2) Offered((STLayerPoint) TheScene.GetContent(0), STHEMI2.class);
		RunThroughDialog(TheScene, TheHEMI2, TheHEMI2.GetMonteCarlo(), Folder.getPath(), 70);
		assertEquals(2, TheHEMI2.GetNumPredictors());

		double[] AUCs = CheckReport(Folder, "Iteration_%/Results.html");
		for (double AUC : AUCs) assertTrue("AUC " + AUC, AUC > 0.8);
		assertTrue(Files.readString(new File(Folder, "Results.html").toPath()).contains("Jackknife"));
		assertTrue(new File(Folder, "ModelGraph_1.png").exists() && new File(Folder, "Iteration_0/Model_0.png").exists());
	}
}
