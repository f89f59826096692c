/*
 * Checks the region and point layers of a scene together with the transforms that act on them. It
 * covers the popup menu entries, the simplifier and topology runs started by OKPressed, selection
 * by relation, copy and delete of selected points, and the settings dialogs of a layer and of a
 * transform. Each test builds its own scene, usually through Squares, which puts a two-feature
 * regions layer at its start. Class setup runs once before any test: it points user.home at a new
 * temporary directory and marks the preferences as agreed.
 */
package com.ZalviVik.Scene;

import static org.junit.Assert.*;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STSelectRelatives;
import com.ZalviVik.VectorTransform.STSimplifier;
import com.ZalviVik.VectorTransform.STTopology;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The transform framework and the selection on region and point layers of a scene. */
public class STLayerRegionsTest {

	@BeforeClass
	public static void SetUp() throws Exception {
		// user.home is replaced before GetPreferences is first called here, so any later use of
		// the home directory in this class sees the new temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("STLayerRegionsTest").toString());
		STApp.GetPreferences().SetAgreed(true);
	}

	/** Two unit squares side by side; the first has extra points close to its corners and almost on its sides. */
	private static STLayerRegions Squares(STScene TheScene) throws Exception {
		STLayerRegions TheLayer = new STLayerRegions();
		STTable TheTable = new STTable();
		TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Name");
		TheLayer.SetTable(TheTable);
		// The SetCell calls below write rows 0 and 1, so they rely on SetNumFeatures having sized
		// the table that was just attached.
		TheLayer.SetNumFeatures(2);
		TheTable.SetCell(0, 0, "West");
		TheTable.SetCell(1, 0, "East");
		// The four-level array holds areas, then rings, then an X array and a Y array. This ring
		// has nine points, the first repeated at the end, and traces the unit square with four
		// extra points. Each extra point lies at most 0.005 off a side, for example (0.5, 1.001),
		// so the simplifier test can expect fewer than nine coordinates after a tolerance of 0.01.
		TheLayer.GetRegion(0).SetRegion(new double[][][][] { { { { 0, 0, 0, 0.5, 1, 1, 1, 0.5, 0 }, { 0, 0.005, 1, 1.001, 1, 0.995, 0, 0.001, 0 } } } });
		TheLayer.GetRegion(1).SetRegion(new double[][][][] { { { { 2, 2, 3, 3, 2 }, { 0, 1, 1, 0, 0 } } } });
		TheScene.InsertContentAtStart(TheLayer, false);
		return TheLayer;
	}

	/**
	 * Collects the text of every menu item reachable from TheMenu, descending into submenus. A
	 * JMenu holds its items in its own popup, so getMenuComponents is needed for it, while a popup
	 * menu's children come from getComponents. A JMenu is also a JMenuItem, so a submenu's own
	 * title is added before its items.
	 */
	private static List<String> Texts(Container TheMenu, List<String> Result) {
		Component[] Items = (TheMenu instanceof JMenu) ? ((JMenu) TheMenu).getMenuComponents() : TheMenu.getComponents();
		for (Component TheItem : Items) {
			if (TheItem instanceof JMenuItem)
				Result.add(((JMenuItem) TheItem).getText());
			if (TheItem instanceof JMenu)
				Texts((JMenu) TheItem, Result);
		}
		return Result;
	}

	@Test
	public void PopupMenuListsTheTransformsThatTakeTheLayer() throws Exception {
		STScene TheScene = new STScene();
		STLayerRegions TheRegions = Squares(TheScene);
		STLayerPoint ThePoints = new STLayerPoint();
		TheScene.InsertContentAtEnd(ThePoints);
		List<String> RegionItems = Texts(TheRegions.GetPopupMenu(), new ArrayList<String>());
		// containsAll checks only that each entry is present, not the order or how often it
		// appears.
		assertTrue(RegionItems.containsAll(List.of("Simplify...", "Topology...", "Nearest Different Layers...", "Relate...", "Painter", "Settings...")));
		// Water is a development feature and takes rasters
		assertFalse(RegionItems.contains("Water..."));
		List<String> PointItems = Texts(ThePoints.GetPopupMenu(), new ArrayList<String>());
		assertTrue(PointItems.contains("Nearest Different Layers..."));
		assertFalse(PointItems.contains("Simplify..."));
	}

	@Test
	public void SimplifierRunsThroughTheDialogPathAndKeepsRegionsValid() throws Exception {
		// A fresh scene and layer for each type, so no type works on output left by the one
		// before.
		for (STSimplifier.SIMPLIFY_TYPE TheType : STSimplifier.SIMPLIFY_TYPE.values()) {
			STScene TheScene = new STScene();
			STLayerRegions TheLayer = Squares(TheScene);
			Simplify(TheLayer, TheType, 0.01, true);
			// The layer is simplified in place: no output is added
			assertEquals(1, TheScene.GetNumContent());
			Geometry West = TheLayer.GetGeometry(0);
			assertTrue(West.isValid());
			// West starts with nine coordinates, so fewer than nine means at least one of the
			// near-side points was dropped; on failure the message names the type and the
			// resulting geometry.
			assertTrue(TheType + " " + West, West.getCoordinates().length < 9);
			// The extra points lie within 0.005 of the square's sides, so dropping them leaves the
			// area at 1 to within 0.01.
			assertEquals(1, West.getArea(), 0.01);
		}
		// Simple keeps the far corners of squares that share a side (edges with two middle points)
		STLayerRegions TheLayer = Squares(new STScene());
		// Both squares are 10 by 10 and share the side x = 10 from y 0 to 10, so exactly 200 in
		// total means no corner moved and no gap or overlap appeared.
		TheLayer.GetRegion(0).SetRegion(new double[][][][] { { { { 0, 0, 10, 10, 0 }, { 0, 10, 10, 0, 0 } } } });
		TheLayer.GetRegion(1).SetRegion(new double[][][][] { { { { 10, 10, 20, 20, 10 }, { 0, 10, 10, 0, 0 } } } });
		Simplify(TheLayer, STSimplifier.SIMPLIFY_TYPE.SIMPLE, 1, true);
		assertEquals(200, TheLayer.GetGeometry(0).getArea() + TheLayer.GetGeometry(1).getArea(), 0);
		// A small region kept blank (Delete Empty Features off) is passed over by every type
		for (STSimplifier.SIMPLIFY_TYPE TheType : STSimplifier.SIMPLIFY_TYPE.values()) {
			TheLayer = Squares(new STScene());
			TheLayer.GetRegion(0).SetRegion(new double[][][][] { { { { 0, 0, 10, 10, 0 }, { 0, 10, 10, 0, 0 } } } });
			// East is still the unit square from x 2 to 3, smaller than the tolerance of 2, so it
			// ends with no areas but stays as region 1. The 10 by 10 West touches nothing, and its
			// area must stay exactly 100.
			Simplify(TheLayer, TheType, 2, false);
			assertEquals(0, TheLayer.GetRegion(1).GetNumAreas());
			assertEquals(100, TheLayer.GetGeometry(0).getArea(), 0);
		}
	}

	/**
	 * Runs the simplifier as its dialog would, but without showing it. The settings go in as
	 * properties keyed by the STSimplifier class and a setting name, the layer becomes input 0,
	 * and OKPressed applies the transform; for this transform that changes the given layer in
	 * place.
	 */
	private static void Simplify(STLayerRegions TheLayer, STSimplifier.SIMPLIFY_TYPE TheType, double Tolerance, boolean DeleteEmptyFeatures) throws Exception {
		STSimplifier TheProcess = new STSimplifier();
		STProperties TheSettings = new STProperties();
		TheSettings.Add(STSimplifier.class, "TheType", TheType);
		TheSettings.Add(STSimplifier.class, "Tolerance", Tolerance);
		TheSettings.Add(STSimplifier.class, "DeleteEmptyFeatures", DeleteEmptyFeatures);
		TheProcess.SetProperties(TheSettings);
		TheProcess.SetInput(0, TheLayer);
		TheProcess.OKPressed();
	}

	@Test
	public void TopologyOutputGoesIntoTheScene() throws Exception {
		STScene TheScene = new STScene();
		STLayerRegions TheLayer = Squares(TheScene);
		STTopology TheProcess = new STTopology();
		TheProcess.SetInput(0, TheLayer);
		TheProcess.OKPressed();
		// The scene had only the input layer, so 2 means exactly one output layer was added.
		assertEquals(2, TheScene.GetNumContent());
		// The output is placed ahead of the input, at index 0, and keeps the input's feature
		// table, including the row for East.
		STLayerRegions TheOutput = (STLayerRegions) TheScene.GetContent(0);
		assertEquals("Topology Output", TheOutput.GetName());
		assertEquals(2, TheOutput.GetNumFeatures());
		assertEquals("East", TheOutput.GetTable().GetStringCell(1, 0));
		// The output must hold its own regions object, not share the input's, so later edits to
		// one do not reach the other.
		assertNotSame(TheLayer.GetRegions(), TheOutput.GetRegions());
		// A point layer is not a topology input
		try {
			// SetInput itself refuses a point layer, with a message starting "Sorry", before any
			// run is attempted.
			TheProcess.SetInput(0, new STLayerPoint());
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Sorry"));
		}
	}

	@Test
	public void RelateCopyDeleteAndClearActOnTheSelection() throws Exception {
		STScene TheScene = new STScene();
		STLayerRegions TheRegions = Squares(TheScene);
		STLayerPoint ThePoints = new STLayerPoint();
		ThePoints.SetTable(new STTable());
		// Point (0.5, 0.5) is inside West, (2.5, 0.5) is inside East, and (9, 9) is away from
		// both.
		ThePoints.AddPoint(0.5, 0.5);
		ThePoints.AddPoint(2.5, 0.5);
		ThePoints.AddPoint(9, 9);
		TheScene.InsertContentAtEnd(ThePoints);
		// Only West is selected, which limits the first relation run to West.
		TheRegions.GetTable().SetRowsSelected(new boolean[] { true, false });

		STSelectRelatives TheProcess = new STSelectRelatives();
		TheProcess.SetInput(0, ThePoints);
		TheProcess.SetInput(1, TheRegions);
		TheProcess.OKPressed();
		// With the settings left as they are, only the point inside the selected West square is
		// selected, so unselected East does not count.
		assertArrayEquals(new boolean[] { true, false, false }, ThePoints.GetTable().GetRowsSelected());
		// Within a distance of 1, the far point is still out but both squares count once none is selected
		TheRegions.UnselectContents();
		STProperties TheSettings = new STProperties();
		TheSettings.Add(STSelectRelatives.class, "Relation", STSelectRelatives.RELATION.WITHIN_DISTANCE);
		TheSettings.Add(STSelectRelatives.class, "Distance", 1.0);
		TheProcess.SetProperties(TheSettings);
		TheProcess.OKPressed();
		// (9, 9) is 10 from East's nearest corner (3, 1), since the offsets are 6 and 8, which is
		// far beyond the distance of 1.
		assertArrayEquals(new boolean[] { true, true, false }, ThePoints.GetTable().GetRowsSelected());

		STLayerPoint TheCopy = new STLayerPoint();
		// The copy receives only the two selected points, in their original order, each with its
		// table row.
		TheCopy.CopySelected(ThePoints);
		assertArrayEquals(new double[] { 0.5, 2.5 }, TheCopy.GetXs(), 0);
		assertEquals(2, TheCopy.GetTable().GetNumRows());

		// Deleting the two selected points also removes their table rows, leaving only the point
		// at (9, 9).
		ThePoints.DeleteSelection();
		assertEquals(1, ThePoints.GetNumFeatures());
		assertEquals(9, ThePoints.GetXs()[0], 0);
		assertEquals(1, ThePoints.GetTable().GetNumRows());
		// Nothing selected: copying refuses
		try {
			// UnselectContents earlier cleared West's selection, so the regions layer has no
			// selected rows here and the copy is refused with a "Sorry" message.
			new STLayerRegions().CopySelected(TheRegions);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Sorry"));
		}
	}

	/**
	 * Depth-first search in component order that checks each component before its children and
	 * returns the first instance of TheClass, or null if none is found.
	 */
	private static <T extends Component> T Find(Container Parent, Class<T> TheClass) {
		for (Component TheComponent : Parent.getComponents()) {
			if (TheClass.isInstance(TheComponent))
				return TheClass.cast(TheComponent);
			T Result = (TheComponent instanceof Container) ? Find((Container) TheComponent, TheClass) : null;
			if (Result != null)
				return Result;
		}
		return null;
	}

	@Test
	public void SettingsDialogsOfLayerAndTransform() throws Exception {
		STScene TheScene = new STScene();
		STLayerRegions TheLayer = Squares(TheScene);
		STSettingsDialog TheDialog = TheLayer.NewSettingsDialog(null, false, true);
		// The calls follow a user's order: fill the controls from the layer, edit them, read them
		// back with GetSettingsFromUI, then press OK; the asserts run after OKPressed.
		TheDialog.SetSettingsToUI();
		// The first text field inside the content panel is the name field, as the assert on
		// GetName shows.
		Find(Find(TheDialog, STContent.STContentPanel.class), JTextField.class).setText("Parcels");
		// Clearing the first check box in the visibility panel is what turns the layer's status to
		// HIDDEN.
		Find(Find(TheDialog, STLayerPanelVisibility.class), JCheckBox.class).setSelected(false);
		TheDialog.GetSettingsFromUI();
		TheDialog.OKPressed();
		assertEquals("Parcels", TheLayer.GetName());
		assertEquals(STLayer.STATUS.HIDDEN, TheLayer.GetStatus());
		TheDialog.dispose();
		// OK in a transform's dialog runs it and adds the output, named in the dialog, to the scene
		TheDialog = new STTopology().NewSettingsDialog(null, false, true);
		// The renamed layer is the transform's input, so the output's name comes only from the
		// text typed into the output control.
		TheDialog.SetInput(0, TheLayer);
		TheDialog.SetSettingsToUI();
		Find(Find(TheDialog, STOutputControl.class), JTextField.class).setText("Clean Parcels");
		TheDialog.GetSettingsFromUI();
		TheDialog.OKPressed();
		// As in the direct topology run, the output goes to index 0, ahead of the input layer.
		assertEquals("Clean Parcels", TheScene.GetContent(0).GetName());
		TheDialog.dispose();
	}
}
