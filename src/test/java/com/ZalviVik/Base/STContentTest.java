/*
 * Exercises how contents nest, lock and travel. A scene keeps its children in order and refuses
 * the wrong kinds, and read and write locks guard contents across threads. Scenes and layers
 * survive being written to STX text and loaded back. Dropped files become layers, and a layer's
 * popup menu exports it through a file chooser that a Swing timer answers. Each test builds its
 * own scenes and layers.
 */
package com.ZalviVik.Base;

import static org.junit.Assert.*;

import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

import org.junit.Test;

public class STContentTest {

	/**
	 * Builds a named point layer from X, Y pairs in order; an odd number of values throws
	 * ArrayIndexOutOfBoundsException on the missing Y.
	 */
	private static STLayerPoint Points(String Name, double... XYs) throws Exception {
		STLayerPoint TheLayer = new STLayerPoint();
		TheLayer.SetName(Name);
		for (int i = 0; i < XYs.length; i += 2)
			TheLayer.AddPoint(XYs[i], XYs[i + 1]);
		return TheLayer;
	}

	@Test
	public void InsertOrderRefusalMoveAndDeleteSelection() throws Exception {
		STScene TheScene = new STScene(), Other = new STScene();
		STLayerPoint A = Points("A"), B = Points("B");
		STLayerRegions C = new STLayerRegions();
		TheScene.InsertContentAtStart(A, false);
		// B goes in front of A, so the order is B, A, C, which the index, last and previous
		// lookups below rely on.
		TheScene.InsertContentAtStart(B, false);
		TheScene.InsertContentAtEnd(C);
		assertSame(B, TheScene.GetContent(0));
		assertSame(C, TheScene.GetLastContent(STLayer.class, false));
		assertSame(A, TheScene.GetPreviousContent(C, STLayer.class, false));
		// With the last flag true, none of the three layers is returned, while the same call with
		// false found C.
		assertNull(TheScene.GetLastContent(STLayer.class, true));
		assertSame(TheScene, A.GetParent());
		// A layer cannot hold a scene
		try {
			A.InsertContentAtEnd(new STScene());
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Sorry"));
		}
		// Inserting elsewhere moves the content
		Other.InsertContentAtEnd(B);
		// Moving B to Other takes it out of TheScene, leaving A and C.
		assertEquals(2, TheScene.GetNumContent());
		assertSame(Other, B.GetParent());
		// Delete removes the contents selected in the tree; the features selected in a layer below stay
		C.SetSelected(true);
		A.SetTable(new com.ZalviVik.Table.STTable());
		A.AddPoint(1, 1);
		A.GetTable().SetRowsSelected(new boolean[] { true });
		// Only C, selected in the tree, is removed; A keeps the point whose table row is selected,
		// and UnselectContents leaves that row selected.
		TheScene.DeleteSelection();
		assertEquals(1, TheScene.GetNumContent());
		assertNull(C.GetParent());
		assertEquals(1, A.GetNumFeatures());
		TheScene.UnselectContents();
		assertTrue(A.GetTable().GetRowsSelected()[0]);
	}

	@Test
	public void LocksAreCountedAndBlockWriters() throws Exception {
		STScene TheScene = new STScene();
		STLayerPoint A = Points("A"), B = Points("B");
		TheScene.InsertContentAtEnd(A);
		TheScene.InsertContentAtEnd(new STOtherItem());
		TheScene.InsertContentAtEnd(B);
		// Takes a read lock (false) on the first STLayer from index 0, which is A.
		STLayer First = (STLayer) TheScene.LockFirstContent(0, false, STLayer.class, false);
		assertSame(A, First);
		assertTrue(A.IsLocked());
		// Another thread cannot lock it for writing while it is read
		Exception[] Result = new Exception[1];
		// The write attempt runs on another thread, and the array carries its exception out of the
		// lambda; join makes the result visible before the check.
		Thread Writer = new Thread(() -> {
			try {
				A.Lock(50, true);
			} catch (Exception e) {
				Result[0] = e;
			}
		});
		Writer.start();
		Writer.join();
		assertNotNull(Result[0]);
		// A locked content cannot be removed
		try {
			TheScene.RemoveContent(A, false);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Sorry"));
		}
		A.Unlock(false);
		assertFalse(A.IsLocked());
		// The search after A skips STOtherItem, which is not an STLayer, and write-locks B.
		STContent Next = TheScene.LockNextContent(A, 0, true, STLayer.class, false);
		assertSame(B, Next);
		assertTrue(B.IsLockedForWriting());
		B.Unlock(true);
		// No layer follows B, so nothing is locked and null comes back.
		assertNull(TheScene.LockNextContent(B, 0, false, STLayer.class, false));
		try {
			// B is no longer locked, so a second unlock fails.
			B.Unlock(true);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Sorry"));
		}
	}

	/** An item beside the layers, so LockNextContent has to skip it. */
	public static class STOtherItem extends com.ZalviVik.Item.STItemBox {
		public STOtherItem() throws Exception {
		}
	}

	@Test
	public void SceneWithPointLayerSurvivesSTX() throws Exception {
		STScene TheScene = new STScene();
		TheScene.SetName("My Scene");
		STLayerPoint TheLayer = Points("Cities", 1, 2, 3.5, -4);
		TheLayer.SetStatus(STLayer.STATUS.HIDDEN);
		TheLayer.SetScaleRange(0, 1000);
		STPainter ThePainter = new STPainter();
		ThePainter.SetName("Outline");
		TheLayer.InsertContentAtStart(ThePainter, false);
		TheScene.InsertContentAtStart(TheLayer, false);
		// Writes the scene, its layer and the layer's painter as STX text, which a fresh scene
		// then loads.
		String Text = TheScene.WriteToSTX(null, "", 0);

		STScene Copy = new STScene();
		Copy.LoadFromString(Text, 0);
		assertEquals("My Scene", Copy.GetName());
		assertEquals(1, Copy.GetNumContent());
		STLayerPoint Layer2 = (STLayerPoint) Copy.GetContent(0);
		assertEquals("Cities", Layer2.GetName());
		assertSame(Copy, Layer2.GetParent());
		assertEquals(STLayer.STATUS.HIDDEN, Layer2.GetStatus());
		assertEquals(1000, Layer2.GetMaxScale(), 0);
		assertArrayEquals(new double[] { 1, 3.5 }, Layer2.GetXs(), 0);
		assertArrayEquals(new double[] { 2, -4 }, Layer2.GetYs(), 0);
		// The painters written replace the one a new point layer starts with
		assertEquals(TheLayer.GetNumContent(), Layer2.GetNumContent());
		assertEquals("Outline", Layer2.GetContent(0).GetName());
		// The points span Y from 2 down to -4 and heights are kept negative, so the height is -6.
		assertEquals(-6, Layer2.GetBounds().GetHeight(), 0);
	}

	@Test
	public void DroppedFileBecomesALayerThatReloadsFromTheProject() throws Exception {
		File TheFile = new File(Files.createTempDirectory("STContentTest").toFile(), "grid.asc");
		Files.writeString(TheFile.toPath(), "ncols 3\nnrows 2\nxllcorner 10\nyllcorner 20\ncellsize 5\nNODATA_value -9999\n1 2 3\n4 5 6\n");
		DataFlavor[] Flavors = { DataFlavor.javaFileListFlavor };
		// Offers the file in the file-list flavor only; getTransferData returns the file whatever
		// flavor is asked for.
		Transferable TheData = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return Flavors;
			}

			public boolean isDataFlavorSupported(DataFlavor TheFlavor) {
				return TheFlavor.isFlavorJavaFileListType();
			}

			public Object getTransferData(DataFlavor TheFlavor) {
				return List.of(TheFile);
			}
		};
		STScene TheScene = new STScene();
		assertTrue(TheScene.CanImport(Flavors, TheData, true));
		assertFalse(TheScene.CanImport(new DataFlavor[] { DataFlavor.stringFlavor }, TheData, false));
		TheScene.ImportData(Flavors, TheData, new Point(), DnDConstants.ACTION_COPY, null);
		STLayerRaster TheLayer = (STLayerRaster) TheScene.GetContent(0);
		assertEquals(3, TheLayer.GetWidth());
		// Two rows of 5-unit cells above the lower-left corner at Y 20 put the top at 30; the
		// three columns span X 10 to 25.
		assertEquals(30, TheLayer.GetBounds().GetYMax(), 0);
		// A layer holds no layers, so it takes no files
		assertFalse(TheLayer.CanImport(Flavors, TheData, false));

		TheLayer.SetName("Grid");
		STScene Copy = new STScene();
		Copy.LoadFromString(TheScene.WriteToSTX(null, "", 0), 0);
		STLayerRaster Reloaded = (STLayerRaster) Copy.GetContent(0);
		assertEquals("Grid", Reloaded.GetName());
		// The reloaded layer names the same file and reads its cells: ref (20, 22) falls in column
		// 2 of the bottom row, which holds 6.
		assertEquals(TheFile.getPath(), Reloaded.GetDataSource().GetPath());
		assertEquals(6, Reloaded.GetRaster().GetPixelByRef(20, 22)[0], 0);
		assertEquals(1, Reloaded.GetNumContent());
	}

	/** Content > Export... starts the chooser at the layer's name and export extension and saves by the extension typed. */
	private static String Export(STLayer TheLayer, File TheFile) throws Exception {
		String[] Suggested = { null };
		// Polls every 50 ms for a showing dialog whose first component is a JFileChooser; the
		// timer's actions run on the event thread while doClick waits on the modal chooser.
		Timer TheTimer = new Timer(50, null);
		TheTimer.addActionListener(e -> {
			for (Window TheWindow : Window.getWindows())
				if (TheWindow.isShowing() && TheWindow instanceof JDialog && ((JDialog) TheWindow).getContentPane().getComponent(0) instanceof JFileChooser) {
					// Stopping first keeps a later tick from answering again; the suggested name
					// is read before the typed file replaces it.
					TheTimer.stop();
					JFileChooser TheChooser = (JFileChooser) ((JDialog) TheWindow).getContentPane().getComponent(0);
					Suggested[0] = TheChooser.getSelectedFile().getName();
					TheChooser.setSelectedFile(TheFile);
					TheChooser.approveSelection();
				}
		});
		TheTimer.start();
		JPopupMenu TheMenu = TheLayer.GetPopupMenu();
		JMenu TheContentMenu = (JMenu) TheMenu.getComponent(TheMenu.getComponentCount() - 1);
		// doClick returns once the chooser closes, so Suggested is filled by the time it is
		// returned.
		TheContentMenu.getItem(TheContentMenu.getItemCount() - 1).doClick();
		return Suggested[0];
	}

	@Test
	public void ExportItemSavesARasterAndAVectorLayerByTheTypedExtension() throws Exception {
		File Folder = Files.createTempDirectory("STContentTest").toFile();
		STLayerRaster TheRaster = new STLayerRaster();
		Files.writeString(new File(Folder, "grid.asc").toPath(), "ncols 2\nnrows 1\nxllcorner 10\nyllcorner 20\ncellsize 5\nNODATA_value -9999\n1.5 4\n");
		STFileManager.LoadFromFile(new File(Folder, "grid.asc").getPath(), TheRaster);
		TheRaster.SetName("grid");
		assertEquals("grid.tif", Export(TheRaster, new File(Folder, "out.tif")));
		STLayerRaster Copy = new STLayerRaster();
		STFileManager.LoadFromFile(new File(Folder, "out.tif").getPath(), Copy);
		// Two 5-unit cells from X 10 reach X 20, and ref X 17 lies in column 1, which holds 4.
		assertEquals(4, Copy.GetPixelByRef(17, 22)[0], 0);
		assertEquals(20, Copy.GetBounds().GetXMax(), 1e-9);

		STLayerPoint ThePoints = Points("wells", 1, 2, 3.5, -4);
		// Points suggest .shp, but the typed .js extension decides the format, and loading that
		// file gives back both X values.
		assertEquals("wells.shp", Export(ThePoints, new File(Folder, "wells.js")));
		STLayerPoint Loaded = new STLayerPoint();
		STFileManager.LoadFromFile(new File(Folder, "wells.js").getPath(), Loaded);
		assertArrayEquals(new double[] { 1, 3.5 }, Loaded.GetXs(), 0);
	}
}
