/*
 * Drives the program's main window against one shared scene. SetUp builds the window on the Swing
 * event thread, drops the grid file on the scene and adds a region layer. The tests then paint the
 * view into images, send mouse, wheel and key events to its canvas, and read the information
 * window, the content tree and the settings dialogs. All of this state sits in static fields
 * shared by every test, so most tests put back the tool, painter settings, style or selection they
 * change, in finally blocks or at their end. Helpers run jobs on the event thread and look up
 * components by type or by label.
 */
package com.ZalviVik.Base;

import static org.junit.Assert.*;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.App.STInfoWindow;
import com.ZalviVik.App.STJFrameView;
import com.ZalviVik.BlueSpray.STBlueSprayView2;
import com.ZalviVik.Item.STItemPolygon;
import com.ZalviVik.Item.STItemText;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STLabeledControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyleToolPanel;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Tool.STToolsItemContainer.TOOLS;
import com.ZalviVik.Utility.STShapeUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's view window on a scene holding a raster (grid.asc, 20 x 10 cells of 1 x 0.5, cell
 * value 10 * column + row, row 0 at the top) and a region layer (the rectangle 2..8 x 1..3).
 */
public class STViewTest {
	private static STBlueSprayView2 TheFrame;
	private static STScene TheScene;
	private static STView TheView;
	private static Component TheCanvas;
	private static STLayerRaster TheRaster;
	private static STLayerRegions TheRegions;

	/**
	 * Lets lambdas passed to OnEDT throw checked exceptions.
	 */
	interface Job { void Run() throws Exception; }

	/**
	 * Runs the job on the Swing event thread and waits for it; a thrown exception is wrapped in a
	 * RuntimeException, which invokeAndWait hands back as an InvocationTargetException, so the
	 * test fails.
	 */
	static void OnEDT(Job TheJob) throws Exception {
		SwingUtilities.invokeAndWait(() -> { try { TheJob.Run(); } catch (Exception e) { throw new RuntimeException(e); } });
	}

	@SuppressWarnings("unchecked")
	static <T> T Find(Container TheContainer, Class<T> TheClass) {
		for (Component TheComponent : TheContainer.getComponents()) {
			if (TheClass.isInstance(TheComponent))
				return (T) TheComponent;
			if (TheComponent instanceof Container && Find((Container) TheComponent, TheClass) != null)
				return Find((Container) TheComponent, TheClass);
		}
		return null;
	}

	/** The control of the settings dialog whose label (or check box text) is Label. */
	static STLabeledControl FindControl(Container TheContainer, String Label) {
		for (Component TheComponent : TheContainer.getComponents()) {
			if (TheComponent instanceof STLabeledControl)
				for (Component TheChild : ((Container) TheComponent).getComponents())
					if (Label.equals(TheChild instanceof JLabel ? ((JLabel) TheChild).getText() : TheChild instanceof AbstractButton ? ((AbstractButton) TheChild).getText() : null))
						return (STLabeledControl) TheComponent;
			// A control's own children are checked first; otherwise the search descends into every
			// container and returns the first match found depth-first.
			STLabeledControl Result = (TheComponent instanceof Container) ? FindControl((Container) TheComponent, Label) : null;
			if (Result != null)
				return Result;
		}
		return null;
	}

	/** Sets controls of the owner's settings dialog (label, value, ...) and applies them as OK does. */
	public static void Settings(STBase Owner, Object... LabelsAndValues) throws Exception {
		STSettingsDialog TheDialog = Owner.NewSettingsDialog(null, false, true);
		TheDialog.SetSettingsToUI();
		// Values come in label, value pairs, and the control's type decides how each is set; text
		// fields get the value's toString, so the integer 0 becomes the text 0.
		for (int i = 0; i < LabelsAndValues.length; i += 2) {
			STLabeledControl TheControl = FindControl(TheDialog, (String) LabelsAndValues[i]);
			Object Value = LabelsAndValues[i + 1];
			// A label with no control leaves TheControl null, which falls through to the
			// text-field cast and throws NullPointerException.
			if (TheControl instanceof STCheckBoxControl)
				((STCheckBoxControl) TheControl).SetSelected((Boolean) Value);
			else if (TheControl instanceof STComboBoxControl)
				((STComboBoxControl) TheControl).SetSelectedItem(Value);
			else
				((STTextFieldControl) TheControl).SetText(Value.toString());
		}
		TheDialog.GetSettingsFromUI();
		TheDialog.dispose();
	}

	@BeforeClass
	public static void SetUp() throws Exception {
		File Home = Files.createTempDirectory("STViewTest").toFile();
		// Points user.home at the new temporary folder before the preferences are set; the grid
		// file is written into the same folder.
		System.setProperty("user.home", Home.getPath());
		STApp.GetPreferences().SetAgreed(true);
		STApp.GetPreferences().SetShowAboutOnLaunch(false);
		// With dx 1 and dy 0.5, the 20 columns and 10 rows cover X 0..20 and Y 0..5, and the
		// values run from 0 at the top left to 199 at the bottom right, the range the painter
		// stretches.
		StringBuilder TheText = new StringBuilder("ncols 20\nnrows 10\nxllcorner 0\nyllcorner 0\ndx 1\ndy 0.5\nNODATA_value -9999\n");
		for (int y = 0; y < 10; y++, TheText.append('\n'))
			for (int x = 0; x < 20; x++)
				TheText.append(x * 10 + y).append(' ');
		File TheFile = new File(Home, "grid.asc");
		Files.writeString(TheFile.toPath(), TheText);
		OnEDT(() -> {
			TheFrame = new STBlueSprayView2();
			TheFrame.setBounds(0, 0, 1000, 700);
			TheFrame.setVisible(true);
			// The new frame's project holds the scene at index 0, the scene the view window shows.
			TheScene = (STScene) STApp.GetProject().GetContent(0);
			// The file is dropped on the scene as on its view window
			Transferable TheFiles = new Transferable() {
				public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
				public boolean isDataFlavorSupported(DataFlavor TheFlavor) { return true; }
				public Object getTransferData(DataFlavor TheFlavor) { return List.of(TheFile); }
			};
			// Action 1 is DnDConstants.ACTION_COPY; straight after the drop the raster layer is
			// the scene's only content.
			TheScene.ImportData(TheFiles.getTransferDataFlavors(), TheFiles, new Point(5, 5), 1, null);
			TheRaster = (STLayerRaster) TheScene.GetContent(0);
			TheRegions = new STLayerRegions();
			TheRegions.SetNumFeatures(1);
			// One polygon with one ring, given as its X values and then its Y values and closed by
			// repeating (2, 1).
			TheRegions.GetRegion(0).SetRegion(new double[][][][] { { { { 2, 8, 8, 2, 2 }, { 1, 1, 3, 3, 1 } } } });
			TheRegions.SetBoundsDirty(true);
			// Placed at the start, the region layer comes before the raster, and the tests see it
			// drawn over the raster.
			TheScene.InsertContentAtStart(TheRegions);
		});
		OnEDT(() -> {
			// The view and its canvas, the first component of the view window's content pane, are
			// taken from the frame once it has been built.
			STJFrameView TheWindow = Find(TheFrame.getContentPane(), STJFrameView.class);
			TheView = TheWindow.GetView();
			TheCanvas = TheWindow.getContentPane().getComponent(0);
		});
	}

	@AfterClass
	public static void TearDown() throws Exception {
		OnEDT(() -> {
			// Hides the floating information window that the tool test opens, then closes the main
			// frame.
			STApp.GetFloatingWindow(STInfoWindow.class).setVisible(false);
			TheFrame.dispose();
		});
	}

	private static BufferedImage Paint() throws Exception {
		// The image has the view's pixel size, so ref coordinates convert to pixels in it as they
		// do on screen; the painting runs on the event thread.
		BufferedImage TheImage = new BufferedImage(TheView.GetWidthInPixels(), TheView.GetHeightInPixels(), BufferedImage.TYPE_INT_RGB);
		OnEDT(() -> TheView.Paint(TheImage.createGraphics()));
		return TheImage;
	}

	private static Color PixelAt(BufferedImage TheImage, double RefX, double RefY) {
		// Converts ref coordinates to view pixels, truncated to whole pixels.
		return new Color(TheImage.getRGB((int) TheView.GetPixelXFromRefX(RefX), (int) TheView.GetPixelYFromRefY(RefY)));
	}

	private static void Mouse(int Type, double RefX, double RefY) throws Exception {
		// A button-1 event with click count 1, at the pixel of the ref point, sent straight to the
		// canvas.
		OnEDT(() -> TheCanvas.dispatchEvent(new MouseEvent(TheCanvas, Type, 0, 0, (int) TheView.GetPixelXFromRefX(RefX), (int) TheView.GetPixelYFromRefY(RefY), 1, false, MouseEvent.BUTTON1)));
	}

	private static String InfoText() throws Exception {
		return Find(((STInfoWindow) STApp.GetFloatingWindow(STInfoWindow.class)).getContentPane(), JTextPane.class).getText();
	}

	private static double InfoValue(String Name) throws Exception {
		// Finds Name= followed by a number in the info text; when there is none, the assert
		// message shows the whole text.
		Matcher TheMatcher = Pattern.compile(Name + "=([-0-9.E]+)").matcher(InfoText());
		assertTrue(InfoText(), TheMatcher.find());
		return Double.parseDouble(TheMatcher.group(1));
	}

	@Test
	public void LayersShowInTheViewWindowDrawnByTheirPainters() throws Exception {
		assertSame(TheScene, TheView.GetParent());
		assertTrue(TheView.GetWidthInPixels() > 300 && TheView.GetHeightInPixels() > 200);
		BufferedImage TheImage = Paint();
		// The raster painter stretches 0..199 to black..white; the rectangle is filled over it
		assertTrue(PixelAt(TheImage, 0.5, 4.75).getRed() < 20);
		assertTrue(PixelAt(TheImage, 19.5, 0.25).getRed() > 235);
		Color InSquare = PixelAt(TheImage, 5, 2);
		assertTrue(InSquare.toString(), InSquare.getRed() - InSquare.getBlue() > 40);
		assertEquals(Color.WHITE, PixelAt(TheImage, 10, TheView.GetRefY() - TheView.GetScaleY()));
		// Y -0.2 lies below the grid's bottom edge at 0, where the white background shows.
		assertEquals(Color.WHITE, PixelAt(TheImage, 10, -0.2));
	}

	@Test
	public void DragWheelAndKeysPanAndZoomTheView() throws Exception {
		STApp.SetCurrentTool(TOOLS.TOOL_ARROW);
		// Scale is the ref size of one pixel, as the pan check below shows.
		double RefX = TheView.GetRefX(), RefY = TheView.GetRefY(), Scale = TheView.GetScaleX();
		OnEDT(() -> {
			TheCanvas.dispatchEvent(new MouseEvent(TheCanvas, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false, MouseEvent.BUTTON1));
			TheCanvas.dispatchEvent(new MouseEvent(TheCanvas, MouseEvent.MOUSE_DRAGGED, 0, 0, 150, 120, 1, false, MouseEvent.BUTTON1));
			TheCanvas.dispatchEvent(new MouseEvent(TheCanvas, MouseEvent.MOUSE_RELEASED, 0, 0, 150, 120, 1, false, MouseEvent.BUTTON1));
		});
		// The ref point grabbed at pixel (100, 100) ends up under (150, 120): RefX drops by 50
		// pixels' worth and RefY grows by 20.
		assertEquals(RefX - 50 * Scale, TheView.GetRefX(), 1e-9);
		assertEquals(RefY + 20 * Scale, TheView.GetRefY(), 1e-9);
		// A notch away from the user zooms in by 2, keeping the point under the mouse
		double WheelRefX = TheView.GetRefXFromPixelX(200), WheelRefY = TheView.GetRefYFromPixelY(150);
		OnEDT(() -> TheCanvas.dispatchEvent(new MouseWheelEvent(TheCanvas, MouseEvent.MOUSE_WHEEL, 0, 0, 200, 150, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1)));
		assertEquals(Scale / 2, TheView.GetScaleX(), 1e-12);
		assertEquals(WheelRefX, TheView.GetRefXFromPixelX(200), 1e-9);
		assertEquals(WheelRefY, TheView.GetRefYFromPixelY(150), 1e-9);
		// The minus key zooms out by 2 and undoes the wheel; it is called on the view directly
		// instead of being sent to the canvas.
		TheView.KeyPressed(new KeyEvent(TheCanvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_MINUS, '-'));
		assertEquals(Scale, TheView.GetScaleX(), 1e-12);
		// Resets the extent from the item, undoing the pan and zoom for the tests that follow.
		TheView.SetExtentToItem();
	}

	@Test
	public void ToolsSetTheAOIAndTheInformationWindowShowsValuesDistanceAndArea() throws Exception {
		try {
			STApp.SetCurrentTool(TOOLS.TOOL_AOI_POINT);
			Mouse(MouseEvent.MOUSE_PRESSED, 3.5, 4.25);
			Mouse(MouseEvent.MOUSE_RELEASED, 3.5, 4.25);
			STItemPolygon ThePoint = (STItemPolygon) TheScene.GetAOI();
			// A tolerance of one pixel in ref units covers the truncation of the click position.
			assertEquals(3.5, ThePoint.GetPointRefX(0), TheView.GetScaleX());
			assertTrue(STApp.GetFloatingWindow(STInfoWindow.class).isVisible());
			// Column 3, row 1 holds 31; the rectangle is not there
			assertTrue(InfoText(), InfoText().contains("grid<br>") && InfoText().contains("Pixel Values: 31.0") && !InfoText().contains("Region Layer"));
			// A click with the arrow selects a location too
			STApp.SetCurrentTool(TOOLS.TOOL_ARROW);
			Mouse(MouseEvent.MOUSE_PRESSED, 5.5, 4.25);
			Mouse(MouseEvent.MOUSE_RELEASED, 5.5, 4.25);
			assertEquals(5.5, InfoValue("X"), TheView.GetScaleX());

			STApp.SetCurrentTool(TOOLS.TOOL_AOI_LINE);
			Mouse(MouseEvent.MOUSE_PRESSED, 1, 1);
			Mouse(MouseEvent.MOUSE_DRAGGED, 4, 5);
			Mouse(MouseEvent.MOUSE_RELEASED, 4, 5);
			STItemPolygon TheLine = (STItemPolygon) TheScene.GetAOI();
			assertEquals(Math.hypot(TheLine.GetPointRefX(1) - TheLine.GetPointRefX(0), TheLine.GetPointRefY(1) - TheLine.GetPointRefY(0)), InfoValue("Distance"), 1e-9);
			// From (1, 1) to (4, 5) is 3 across and 4 up, so 5; the tolerance allows a few pixels
			// of rounding at the two ends.
			assertEquals(5, InfoValue("Distance"), 3 * TheView.GetScaleX());

			STApp.SetCurrentTool(TOOLS.TOOL_AOI_BOX);
			Mouse(MouseEvent.MOUSE_PRESSED, 2, 7);
			Mouse(MouseEvent.MOUSE_DRAGGED, 6, 4);
			Mouse(MouseEvent.MOUSE_RELEASED, 6, 4);
			STBounds TheBox = TheScene.GetAOI().GetBounds();
			// Heights are negative, so width times minus height gives the area; the box from (2,
			// 7) to (6, 4) is 4 by 3, so 12.
			assertEquals(TheBox.GetWidth() * -TheBox.GetHeight(), InfoValue("Area"), 1e-9);
			assertEquals(12, InfoValue("Area"), 12 * TheView.GetScaleX());
		} finally {
			STApp.SetCurrentTool(TOOLS.TOOL_ARROW);
		}
	}

	@Test
	public void RasterPainterStretchRampAndTransparencyChangeTheDrawing() throws Exception {
		STPainterRaster ThePainter = (STPainterRaster) TheRaster.GetLastContent(STPainterRaster.class, false);
		// Cell (10, 5) holds 105: stretched 0..199 it is 134, unstretched 105
		assertEquals(134, PixelAt(Paint(), 10.5, 2.25).getRed(), 2);
		try {
			Settings(ThePainter, "Stretch", false);
			Color TheColor = PixelAt(Paint(), 10.5, 2.25);
			// Without the stretch the gray level is the cell value itself, equal in red and blue.
			assertEquals(105, TheColor.getRed(), 2);
			assertEquals(105, TheColor.getBlue(), 2);
			Settings(ThePainter, "Color Ramp:", "Red_Yellow_Blue2.stx");
			TheColor = PixelAt(Paint(), 10.5, 2.25);
			assertTrue(TheColor.toString(), Math.abs(TheColor.getRed() - TheColor.getBlue()) > 30);
			// The integer 0 goes in through the text field; with transparency 0 the white
			// background shows through the raster.
			Settings(ThePainter, "Transparency (0-255):", 0);
			assertEquals(Color.WHITE, PixelAt(Paint(), 10.5, 2.25));
		} finally {
			// Puts the painter back to what the other tests expect: no ramp, opaque, stretched
			// over 0..199.
			ThePainter.SetColorRamp(null);
			ThePainter.SetTransparency(255);
			ThePainter.SetStretch(true, 0, 199);
		}
	}

	/** A press on the tree row at Y, as the tree was last painted; the main window shows the selection's controls. */
	private static void PressInTree(STContentTree TheTree, int Y) throws Exception {
		OnEDT(() -> TheTree.MousePressed(new MouseEvent(TheTree, MouseEvent.MOUSE_PRESSED, 0, 0, 150, Y, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	public void LayerStyleChosenInTheMainWindowIsDrawnAndSavedAndSelectedFeaturesOverIt() throws Exception {
		STContentTree TheTree = Find(TheFrame.getContentPane(), STContentTree.class);
		// Painting the tree records each node's pixel top, which the press then relies on.
		OnEDT(() -> TheTree.paint(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB).createGraphics()));
		PressInTree(TheTree, TheRegions.GetNodePixelTop() + 10);
		STStyleToolPanel ThePanel = Find(TheFrame.getContentPane(), STStyleToolPanel.class);
		try {
			ThePanel.GetStyle().SetFillColor(Color.RED);
			// StyleChanged applies the edited style to the selected region layer, so the rectangle
			// is drawn red.
			ThePanel.StyleChanged();
			assertEquals(Color.RED, PixelAt(Paint(), 5, 2));
			STLayerRegions TheCopy = new STLayerRegions();
			// The fill colour is written with the layer's STX and read back into a fresh layer.
			TheCopy.LoadFromString(TheRegions.WriteToSTX(null, "", 0), 0);
			assertEquals(Color.RED, TheCopy.GetStyle().GetFillColor());
			TheRegions.SetTable(new STTable());
			TheRegions.SetNumFeatures(1);
			TheRegions.GetTable().SetRowsSelected(new boolean[] { true });
			// With its only row selected, the feature is drawn over the red fill in a bluish
			// colour.
			assertTrue(PixelAt(Paint(), 5, 2).getBlue() > 60);
		} finally {
			// Clears the selection and drops the style and table this test gave the region layer.
			STApp.UnselectAll();
			TheRegions.SetStyle(null);
			TheRegions.SetTable(null);
		}
	}

	@Test
	public void ProjectTreeShowsEachLayerWithIconAndLegend() throws Exception {
		STContentTree TheTree = Find(TheFrame.getContentPane(), STContentTree.class);
		BufferedImage TheImage = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
		OnEDT(() -> {
			TheTree.setSize(200, 300);
			TheTree.paint(TheImage.createGraphics());
		});
		// Rows: project, scene, region layer (its painter below), raster layer (its painter's legend below)
		int RegionsTop = TheRegions.GetNodePixelTop(), RasterTop = TheRaster.GetNodePixelTop();
		// The region layer's painter row sits between the two layer rows, hence the gap of more
		// than 20 pixels.
		assertTrue(RegionsTop > 0 && RasterTop > RegionsTop + 20);
		assertEquals(new Color(170, 200, 230), new Color(TheImage.getRGB(56, RegionsTop + 10)));
		Color Swatch = new Color(TheImage.getRGB(72, RegionsTop + 30));
		assertTrue(Swatch.toString(), Swatch.getRed() > 240 && Swatch.getBlue() < 220);
		// The raster legend: a gradient from black to white
		assertTrue(new Color(TheImage.getRGB(60, RasterTop + 24)).getRed() < 60);
		assertTrue(new Color(TheImage.getRGB(60, RasterTop + 60)).getRed() > 190);
		// The legend is the raster painter's row
		PressInTree(TheTree, RasterTop + 40);
		STPainterRaster ThePainter = (STPainterRaster) TheRaster.GetLastContent(STPainterRaster.class, false);
		assertSame(ThePainter, STApp.GetLastSelected());
		// The stretched legend of a raster with a two-colour palette is no palette row to edit
		STRaster TheInfo = TheRaster.GetRasterInfo();
		try {
			TheInfo.SetPixelType(STRaster.PIXEL_TYPE.PALETTE);
			TheInfo.SetPalette(new STPalette(2));
			int Y = ThePainter.GetNodePixelTop() + 38, X = ThePainter.GetNodePixelLeft() + 10;
			// The press only has to pass without error; the finally block then drops the palette
			// and restores the gray pixel type.
			OnEDT(() -> TheTree.MousePressed(new MouseEvent(TheTree, MouseEvent.MOUSE_PRESSED, 0, 0, X, Y, 1, false, MouseEvent.BUTTON1)));
		} finally {
			TheInfo.SetPalette(null);
			TheInfo.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
		}
		// Selecting another content shows its controls in place of the last one's
		Container TheControls = null;
		// The controls panel is found by its component name among the frame's direct children.
		for (Component TheComponent : TheFrame.getContentPane().getComponents())
			if ("Panel_Controls".equals(TheComponent.getName()))
				TheControls = (Container) TheComponent;
		// Two selections in a row on the event thread; only the second one's controls, a single
		// label, remain.
		OnEDT(() -> { TheFrame.SelectedChanged(TheRegions); TheFrame.SelectedChanged(TheRaster); });
		assertEquals(1, TheControls.getComponentCount());
		assertTrue(TheControls.getComponent(0) instanceof JLabel);
		STApp.UnselectAll();
	}

	/** The view window completes a drop its scene cannot import as failed (an accepted drop cannot be rejected), and places each text edit over its text box. */
	@Test(timeout = 30000)
	public void ViewWindowCompletesARefusedDropAndPlacesEveryTextEdit() throws Exception {
		DropTarget TheTarget = TheCanvas.getDropTarget();
		Transferable TheText = new StringSelection("text");
		String[] TheDrop = { "" };
		// The overridden event records its calls in order; rejectDrop after acceptDrop throws, as
		// the javadoc above says such a drop must not be rejected.
		TheTarget.drop(new DropTargetDropEvent(TheTarget.getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public DataFlavor[] getCurrentDataFlavors() { return TheText.getTransferDataFlavors(); }
			public Transferable getTransferable() { return TheText; }
			public void acceptDrop(int Action) { TheDrop[0] += "accepted "; }
			public void rejectDrop() { if (!TheDrop[0].isEmpty()) throw new InvalidDnDOperationException("invalid rejectDrop()"); TheDrop[0] = "rejected"; }
			public void dropComplete(boolean Success) { TheDrop[0] += "completed " + Success; }
		});
		// The scene cannot import plain text, so the drop is accepted and then completed as
		// failed, never rejected.
		assertEquals("accepted completed false", TheDrop[0]);

		STJFrameView TheWindow = Find(TheFrame.getContentPane(), STJFrameView.class);
		STItemText TheBox = new STItemText();
		TheBox.SetBounds(new STBounds(2, 4, 6, -2));
		Rectangle[] Placed = new Rectangle[3];
		OnEDT(() -> {
			// The box covers X 2..8 and Y 2..4, and its pixel rectangle is what each edit pane
			// must match.
			Placed[0] = STShapeUtil.GetIntRect(TheView.GetPixelRectangle2DFromRef(TheBox.GetBounds()));
			// Two rounds check that a second edit of the same box lands where the first one did.
			for (int i = 1; i <= 2; i++) {
				TheWindow.TextEditStart(TheView, TheBox);
				TheCanvas.paint(new BufferedImage(TheCanvas.getWidth(), TheCanvas.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics());
				Placed[i] = Find((Container) TheCanvas, JTextPane.class).getBounds();
				TheWindow.TextEditStop();
			}
		});
		assertEquals(Placed[0], Placed[1]);
		assertEquals(Placed[0], Placed[2]);
	}

	@Test
	public void AreaCoordinatesHoldEveryContour() throws Exception {
		Path2D.Double TheOutline = new Path2D.Double();
		// 150 separate 2 by 2 squares, 3 units apart, appended to one path without joining them.
		for (int i = 0; i < 150; i++)
			TheOutline.append(new Rectangle(3 * i, 0, 2, 2), false);
		double[][][] TheContours = STShapeUtil.GetAreaCoordinates(TheOutline);
		assertEquals(150, TheContours.length);
		// Square 149 starts at X 447 and is 2 wide, so its contour's X values are 447, 449, 449,
		// 447.
		assertArrayEquals(new double[] { 447, 449, 449, 447 }, TheContours[149][0], 0);
	}
}
