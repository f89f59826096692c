/*
 * Checks spatial reference systems by projecting known points: UTM zone 13, Colorado Central state
 * plane, and a NAD27 to NAD83 datum shift, each with a round trip back within 1e-6 degrees. It
 * also checks that a .prj file and the STX form keep a system, that saving through the OGR handler
 * writes a reference system the file manager can read back, and that the Development menu writes
 * the PCS list and prints test projections.
 */
package com.ZalviVik.SRS;

import static org.junit.Assert.*;

import com.ZalviVik.BlueSpray.STMenu_Dev;
import com.ZalviVik.EPSG.STEPSGDatabase;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.FileHandlers.STFileOGR;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import javax.swing.JMenu;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class STSRSTest {
	@Rule
	public TemporaryFolder Folder = new TemporaryFolder();

	/**
	 * Projects (X, Y) forward, copies the result into Forward, and returns that result projected
	 * back, so one call serves both the forward and the inverse assertions.
	 */
	private static double[] RoundTrip(STSRS Source, STSRS Destin, double X, double Y, double[] Forward) throws Exception {
		double[] Result = STProjectorManager.Project(X, Y, Source, Destin);
		Forward[0] = Result[0];
		Forward[1] = Result[1];
		return STProjectorManager.Project(Result[0], Result[1], Destin, Source);
	}

	@Test
	public void UTMZone13() throws Exception {
		double[] Forward = new double[2];
		double[] Back = RoundTrip(STSRS.NewGeographic(STGCS.WGS_84), STSRS.NewUTM(STGCS.WGS_84, 13, false), -105, 40, Forward);
		// -105 is zone 13's central meridian, so the easting equals the 500000 false easting.
		assertEquals(500000, Forward[0], 1);
		assertEquals(4427757, Forward[1], 1);
		assertEquals(-105, Back[0], 1e-6);
		assertEquals(40, Back[1], 1e-6);
		assertEquals(5, STSRS.NewUTM(STGCS.WGS_84, 13, false).GetProjectionSystem().GetPCSValues().GetNumParameters());
		// A geographic system has no projection, so this returns null.
		assertNull(STSRS.NewGeographic(STGCS.WGS_84).GetProjectionSystem());
	}

	@Test
	public void ColoradoCentral() throws Exception {
		STSRS Geographic = STSRS.NewGeographic(STGCS.NAD83), Central = STSRS.NewStatePlane(STGCS.NAD83, "Colorado", "Central", STLinearUnit.METER);
		// The zone's origin projects to its false easting and northing
		double[] Origin = STProjectorManager.Project(-105.5, 37.0 + 50.0 / 60, Geographic, Central);
		assertEquals(914401.8289, Origin[0], 1e-3);
		assertEquals(304800.6096, Origin[1], 1e-3);
		double[] Forward = new double[2];
		double[] Back = RoundTrip(STSRS.NewGeographic(STGCS.WGS_84), Central, -105, 40, Forward);
		assertEquals(-105, Back[0], 1e-6);
		assertEquals(40, Back[1], 1e-6);
		try {
			STSRS.NewStatePlane(STGCS.NAD83, "Colorado", "Nowhere", STLinearUnit.METER);
			fail();
		} catch (Exception TheException) {
			assertTrue(TheException.getMessage().startsWith("Sorry"));
		}
	}

	@Test
	public void NAD27ToNAD83() throws Exception {
		double[] Forward = new double[2];
		double[] Back = RoundTrip(STSRS.NewGeographic(STGCS.NAD27), STSRS.NewGeographic(STGCS.NAD83), -105, 40, Forward);
		// A real shift: within 1e-4 degrees of the NADCON value -105.000535725, 39.99998431667
		assertEquals(-105.000535725, Forward[0], 1e-4);
		assertEquals(39.99998431667, Forward[1], 1e-4);
		// This rejects a datum shift that does nothing: the longitude must move by more than 1e-4
		// degrees.
		assertTrue(Math.abs(Forward[0] + 105) > 1e-4);
		assertEquals(-105, Back[0], 1e-6);
		assertEquals(40, Back[1], 1e-6);
	}

	@Test
	public void PRJReadsBackAndSTXKeepsTheSystem() throws Exception {
		STSRS UTM = STSRS.NewUTM(STGCS.WGS_84, 13, false);
		String ThePath = new File(Folder.getRoot(), "roads.prj").getPath();
		STFilePRJ.Save(UTM, ThePath);
		assertTrue(Files.readString(new File(ThePath).toPath()).startsWith("PROJCS[\"WGS_1984_UTM_Zone_13N\",GEOGCS[\"GCS_WGS_1984\""));
		STSRS Loaded = STFilePRJ.Load(ThePath);
		assertEquals(UTM.GetWKT(), Loaded.GetWKT());
		assertEquals(STGCS.WGS_84, Loaded.GetGCS());
		double[] A = STProjectorManager.Project(-104, 41, STSRS.NewGeographic(STGCS.WGS_84), UTM);
		double[] B = STProjectorManager.Project(-104, 41, STSRS.NewGeographic(STGCS.WGS_84), Loaded);
		assertArrayEquals(A, B, 1e-6);
		// A .prj file that does not exist gives null, not an exception.
		assertNull(STFilePRJ.Load(new File(Folder.getRoot(), "none.prj").getPath()));

		// A vector file saved with a reference system writes its .prj beside it (roads.js gives roads.prj)
		STFileOGR TheHandler = new STFileOGR();
		TheHandler.SetPath(new File(Folder.getRoot(), "trails.js").getPath());
		// Saving the reference system through the OGR handler lets LoadRefSystemFromFile find it
		// again from the vector file's path.
		TheHandler.SaveToFile(UTM);
		assertEquals(UTM.GetWKT(), STFileManager.LoadRefSystemFromFile(TheHandler.GetPath()).GetWKT());

		STSRS FromSTX = new STSRS();
		FromSTX.LoadFromString(UTM.WriteToSTX(null, "", 0), 0);
		assertEquals(UTM.GetName(), FromSTX.GetName());
		assertEquals(UTM.GetParameters(), FromSTX.GetParameters());
	}

	/**
	 * doClick(0) fires the action at once for each item whose text matches exactly; if no item
	 * matches, nothing happens and no error is raised.
	 */
	private static void Click(JMenu TheMenu, String Text) {
		for (int i = 0; i < TheMenu.getItemCount(); i++)
			if (Text.equals(TheMenu.getItem(i).getText())) TheMenu.getItem(i).doClick(0);
	}

	/** The Development menu's UpdateEPSG saves the PCS list; its Test Projections prints the projected points */
	@Test
	public void DevelopmentMenu() throws Exception {
		// user.home, System.out and System.err are process-wide, so they are saved here and
		// restored in finally, even when a click throws.
		String OldHome = System.getProperty("user.home");
		PrintStream OldOut = System.out, OldErr = System.err;
		ByteArrayOutputStream Out = new ByteArrayOutputStream(), Err = new ByteArrayOutputStream();
		File PCSFile = null;
		// Whatever the menu writes under the home directory lands in the temporary folder.
		System.setProperty("user.home", Folder.getRoot().getPath());
		try {
			System.setOut(new PrintStream(Out, true));
			System.setErr(new PrintStream(Err, true));
			STMenu_Dev TheMenu = new STMenu_Dev();
			Click(TheMenu, "UpdateEPSG");
			Click(TheMenu, "Test Projections");
			PCSFile = new File(STEPSGDatabase.GetPCSFilePath());
		} finally {
			System.setProperty("user.home", OldHome);
			System.setOut(OldOut);
			System.setErr(OldErr);
		}
		// Any error output from either menu item fails the test.
		assertEquals("", Err.toString());
		String Text = Files.readString(PCSFile.toPath());
		assertTrue(Text.contains("26954\tNAD83 / Colorado Central\n"));
		// 4326 is a geographic code and must not start a line in the PCS list.
		assertFalse(Text.contains("\n4326\t"));
		assertTrue(Out.toString(), Out.toString().contains("UTM: RefX=499999.99"));
		assertTrue(Out.toString(), Out.toString().contains("Colorado Central: RefX=957101.06"));
	}
}
