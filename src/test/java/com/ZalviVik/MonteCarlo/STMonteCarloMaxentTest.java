/*
 * Runs the Maxent Monte Carlo transform the way the point layer's Statistics menu and its settings
 * dialog would, against a maxent.jar that a shell script builds once per class, then checks the
 * report, the AUCs and the error messages for too few samples or no raster covariate. Each test
 * gets a fresh user home. Run reuses the scene, menu lookup, dialog and report helpers of the HEMI
 * test, so changes to those helpers reach these tests too.
 */
package com.ZalviVik.MonteCarlo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STScene;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class STMonteCarloMaxentTest
{
	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/** The stand-in's maxent.jar, built for these tests. */
	@ClassRule
	public static TemporaryFolder Stub = new TemporaryFolder();

	@BeforeClass
	public static void BuildTheStandIn() throws Exception
	{
		// The script gets the class-level temporary folder as its argument and must exit with 0;
		// if it fails here, no test in the class runs.
		assertTrue(new ProcessBuilder("sh", "stubs/maxent/build.sh", Stub.getRoot().getPath()).inheritIO().start().waitFor() == 0);
	}

	@Before
	public void SetUp() throws Exception
	{
		// Pointing user.home into the per-test folder keeps the agreement flag and any other
		// preferences written here out of the real home.
		System.setProperty("user.home", Temp.newFolder("home").getPath());
		STApp.GetPreferences().SetAgreed(true);
	}

	/** Maxent from the point layer's menu, its Maxent Folder (set only in its Maxent tab) pointing at the stand-in. */
	private File Run(STScene TheScene, int PercentTraining, boolean... LayersAreCategorical) throws Exception
	{
		STMonteCarloMaxent TheMaxent = (STMonteCarloMaxent) STMonteCarloHEMITest.Offered((STLayerPoint) TheScene.GetContent(0), STMonteCarloMaxent.class);
		// With no flags given, the transform keeps its own categorical setting.
		if (LayersAreCategorical.length > 0) TheMaxent.SetLayersAreCategorical(LayersAreCategorical);
		// The private MaxentFolder field is set by reflection; if the field is renamed,
		// getDeclaredField throws NoSuchFieldException and every test here fails.
		Field MaxentFolder = STMonteCarloMaxent.class.getDeclaredField("MaxentFolder");
		MaxentFolder.setAccessible(true);
		MaxentFolder.set(TheMaxent, Stub.getRoot().getPath());
		File Folder = Temp.newFolder();
		// The transform is passed twice because it is both the menu entry whose dialog is opened
		// and the Monte Carlo run whose settings that dialog shows and keeps.
		STMonteCarloHEMITest.RunThroughDialog(TheScene, TheMaxent, TheMaxent, Folder.getPath(), PercentTraining);
		return Folder;
	}

	@Test
	public void MaxentRunWithTheStandIn() throws Exception
	{
		File Folder = Run(STMonteCarloHEMITest.MakeScene(30), 70);
		for (double AUC : STMonteCarloHEMITest.CheckReport(Folder, "Output_%/Test.html"))
			assertTrue("AUC " + AUC, AUC > 0.7);
	}

	@Test
	public void TooFewSamplesGiveTheMessage() throws Exception
	{
		try
		{
			Run(STMonteCarloHEMITest.MakeScene(4), 100); // all four train, so none is lost to the test split
			fail();
		}
		catch (Exception TheException)
		{
			// The assertion rests only on the message text, so rewording the check breaks this
			// test.
			assertTrue(TheException.getMessage().contains("less than 5 samples"));
		}
	}

	@Test
	public void NoCovariateGivesTheMessage() throws Exception
	{
		// MakeScene puts the occurrences at index 0, so the loop that follows removes both rasters
		// and leaves only the point layer.
		STScene TheScene = STMonteCarloHEMITest.MakeScene(30);
		while (TheScene.GetNumContent() > 1) TheScene.RemoveContent(TheScene.GetContent(1), false);
		try
		{
			Run(TheScene, 70);
			fail();
		}
		catch (Exception TheException)
		{
			assertTrue(TheException.getMessage(), TheException.getMessage().contains("at least one raster predictor"));
		}
	}

	/** A categorical covariate whose name holds a space is toggled by the name of the layer file written for it. */
	@Test
	public void CategoricalCovariateNamedWithASpace() throws Exception
	{
		STScene TheScene = STMonteCarloHEMITest.MakeScene(30);
		// Content 1 is the first raster, Favoured, because the points sit at index 0.
		TheScene.GetContent(1).SetName("Favoured Cells");
		// The flags true, false mark Favoured Cells categorical and Noise continuous; iteration
		// 0's page must say categorical and must not report a flag that matched no layer.
		String TheHTML = Files.readString(new File(Run(TheScene, 70, true, false), "Output_0/Test.html").toPath());
		assertTrue(TheHTML, TheHTML.contains("categorical") && !TheHTML.contains("matches no layer"));
	}
}
