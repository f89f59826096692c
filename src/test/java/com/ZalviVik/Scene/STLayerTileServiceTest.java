/*
 * Checks the tile web service layer against a tile server run as a separate Java process. It
 * compares painted pixel colours with the colour that server gives each tile and checks the
 * request lines it prints. SetUp reads the server's URL from its first output line, then a daemon
 * thread copies every later line into Requests, which WaitForTile reads under the same lock.
 * TearDown stops the process.
 */
package com.ZalviVik.Scene;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STView;
import com.ZalviVik.Base.STViewTest;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tile layer against the stand-in tile server (stubs/tileserver), started on a free port; the
 * server logs each request. A 512 x 512 view of the whole world shows zoom 2 (tiles of 128 pixels).
 */
public class STLayerTileServiceTest {
	private static Process TheServer;
	private static String TheURL;
	private static final List<String> Requests = new ArrayList<String>();

	@BeforeClass
	public static void SetUp() throws Exception {
		// Runs the server's single source file with the current runtime's java launcher; error
		// output is merged into standard output so it also reaches the log reader.
		TheServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/tileserver/STTileServer.java", "0").redirectErrorStream(true).start();
		BufferedReader TheReader = new BufferedReader(new InputStreamReader(TheServer.getInputStream()));
		String TheLine = TheReader.readLine();
		// The URL is taken from where "http" starts in the first line. That line must contain it,
		// or indexOf gives -1 and substring throws.
		TheURL = TheLine.substring(TheLine.indexOf("http"));
		// Reading goes on in a daemon thread so the server's output is drained and the thread does
		// not keep the JVM alive. An exception, for example when the process is destroyed, simply
		// ends the loop.
		Thread TheLogReader = new Thread(() -> {
			try {
				for (String Line = TheReader.readLine(); Line != null; Line = TheReader.readLine())
					synchronized (Requests) { Requests.add(Line); }
			} catch (Exception e) {
			}
		});
		TheLogReader.setDaemon(true);
		TheLogReader.start();
	}

	@AfterClass
	public static void TearDown() {
		TheServer.destroy();
	}

	private static STView NewView(STScene TheScene) throws Exception {
		STView TheView = new STView(TheScene);
		TheView.SetDimensionInPixels(512, 512);
		return TheView;
	}

	/** Paints the view until the pixel shows the stand-in's tile z/x/y (its background colour), at most 20 s. */
	private static void WaitForTile(STView TheView, int X, int Y, int Zoom, int Column, int Row) throws Exception {
		// The expected colour is computed from column, row and zoom with fixed saturation and
		// brightness, and must match what the server paints for that tile.
		Color Expected = Color.getHSBColor((float) ((Column * 0.618034 + Row * 0.381966 + Zoom * 0.1) % 1.0), 0.35f, 0.95f), TheColor = null;
		// 765 is the largest possible sum of the three channel differences (3 × 255), so the loop
		// always paints at least once.
		int Difference = 765;
		// The view is repainted every 100 ms until the pixel is within 30 of the expected colour
		// or 20 s pass, since the first paints may not yet have the tile.
		for (long End = System.currentTimeMillis() + 20000; Difference >= 30 && System.currentTimeMillis() < End; Thread.sleep(100)) {
			BufferedImage TheImage = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
			TheView.Paint(TheImage.createGraphics());
			TheColor = new Color(TheImage.getRGB(X, Y));
			Difference = Math.abs(TheColor.getRed() - Expected.getRed()) + Math.abs(TheColor.getGreen() - Expected.getGreen()) + Math.abs(TheColor.getBlue() - Expected.getBlue());
		}
		assertTrue(Expected + " " + TheColor, Difference < 30);
		// The log must hold the exact line for this tile with status 200, which shows the colour
		// came from a real download of that tile.
		synchronized (Requests) { assertTrue(Requests.toString(), Requests.contains("GET /" + Zoom + "/" + Column + "/" + Row + ".jpg 200")); }
	}

	@Test
	public void SceneMenuAddsALayerThatDrawsTheTilesOfTheViewZoomAndTheNextLevelWhenZoomed() throws Exception {
		STScene TheScene = new STScene();
		// The first component of the scene's popup is a submenu, and clicking its "Add Tile Web
		// Service Layer" item places the new layer at index 0.
		JMenu TheMenu = (JMenu) TheScene.GetPopupMenu().getComponent(0);
		for (Component TheItem : TheMenu.getMenuComponents())
			if (((JMenuItem) TheItem).getText().equals("Add Tile Web Service Layer"))
				((JMenuItem) TheItem).doClick();
		STLayerTileService TheLayer = (STLayerTileService) TheScene.GetContent(0);
		STViewTest.Settings(TheLayer, "Tile Service:", TheURL);
		STView TheView = NewView(TheScene);
		// At zoom 2 the 512-pixel view holds 4 by 4 tiles of 128 pixels. Pixel (20, 20) falls in
		// column 0, row 0, and pixel (300, 200) falls in column 300 / 128 = 2, row 200 / 128 = 1.
		WaitForTile(TheView, 20, 20, 2, 0, 0);
		WaitForTile(TheView, 300, 200, 2, 2, 1);
		// Zooming in by 2 at the centre shows the middle of the world at zoom 3
		TheView.ZoomAt(256, 256, 0.5);
		// At zoom 3 there are 8 by 8 tiles, and the view now spans the middle half, columns 2 to
		// 5. Pixel (20, 20) therefore lands in column 2, row 2.
		WaitForTile(TheView, 20, 20, 3, 2, 2);
	}

	@Test
	public void KeepsRequestingAfterAFailedDownloadAndANewServiceDropsTheOldTiles() throws Exception {
		STScene TheScene = new STScene();
		STLayerTileService TheLayer = new STLayerTileService();
		TheScene.InsertContentAtStart(TheLayer);
		STView TheView = NewView(TheScene);
		// Nothing listens on port 1, so these downloads fail
		STViewTest.Settings(TheLayer, "Tile Service:", "http://127.0.0.1:1/");
		// One paint with the unreachable address, then a pause, so failed downloads happen before
		// the working URL is set.
		TheView.Paint(new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB).createGraphics());
		Thread.sleep(500);
		STViewTest.Settings(TheLayer, "Tile Service:", TheURL);
		// Pixel (20, 500) is column 0, row 500 / 128 = 3. Its arrival shows that requests go on
		// after the earlier failures.
		WaitForTile(TheView, 20, 500, 2, 0, 3);
		STViewTest.Settings(TheLayer, "Tile Service:", "http://127.0.0.1:1/");
		BufferedImage TheImage = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
		TheView.Paint(TheImage.createGraphics());
		// Right after switching back to the unreachable address the pixel is plain white, so tiles
		// from the earlier service are no longer drawn.
		assertEquals(Color.WHITE.getRGB(), TheImage.getRGB(20, 500));
	}
}
