/*
 * Checks raster handlers through STFileManager. An ASCII grid loads into a layer and saves back as
 * the same text. A FLOAT32 TIFF keeps its values, world file and reference system. A PNG takes its
 * bounds from a world file and refuses a float raster. A one-band raster saves as a fixed
 * GeoJSON-style text. Bounds and pixel lookups are checked against values worked out from the
 * headers and world files.
 */
package com.ZalviVik.FileHandlers;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerRaster;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class STFileRasterFormatsTest {

	/**
	 * A new temporary directory on every call, so tests share no files.
	 */
	private static File Folder() throws Exception { return Files.createTempDirectory("rasters").toFile(); }
	/**
	 * Reads the whole file as text in the platform charset.
	 */
	private static String Read(File TheFile) throws Exception { return new String(Files.readAllBytes(TheFile.toPath())); }

	@Test
	public void ASCIIGridLoadsIntoALayerAndSavesBack() throws Exception {
		File Folder = Folder();
		File TheFile = new File(Folder,"dem.asc");
		// Three 10-unit columns from xllcorner 100 give XMax 130. Two rows up from yllcorner 200
		// give YMax 220.
		Files.write(TheFile.toPath(),"ncols 3\nnrows 2\nxllcorner 100\nyllcorner 200\ncellsize 10\nNODATA_value -9999\n1 2 -9999\n4 5.5 6\n".getBytes());
		STLayerRaster TheLayer = new STLayerRaster();
		STFileManager.LoadFromFile(TheFile.getPath(),TheLayer);
		STRaster TheRaster = TheLayer.GetRaster();
		STBounds TheBounds = TheRaster.GetBounds();
		assertEquals(100,TheBounds.GetXMin(),1e-9);
		assertEquals(220,TheBounds.GetYMax(),1e-9);
		assertEquals(130,TheBounds.GetXMax(),1e-9);
		assertEquals(200,TheBounds.GetYMin(),1e-9);
		// (115,205) falls in column (115-100)/10 = 1.5, so column 1. It falls in row (220-205)/10
		// = 1.5 down from the top, so row 1. That cell holds 5.5.
		assertEquals(5.5,TheLayer.GetPixelByRef(115,205)[0],0);
		// The third value of the top row is -9999, the NODATA value, which loads as NaN.
		assertTrue(Double.isNaN(TheRaster.GetPixel(2,0,0)));

		File TheCopy = new File(Folder,"copy.asc");
		STFileManager.SaveToFile(TheCopy.getPath(),TheLayer);
		String Text = Read(TheCopy);
		// Header numbers are written back as doubles, and NaN goes back out as -9999.
		assertTrue(Text, Text.startsWith("ncols 3\nnrows 2\nxllcorner 100.0\nyllcorner 200.0\ncellsize 10.0\nNODATA_value -9999\n"));
		assertTrue(Text, Text.endsWith("1 2 -9999\n4 5.5 6\n"));
	}

	@Test
	public void FloatTIFKeepsItsValuesAndWorldFile() throws Exception {
		File Folder = Folder();
		STRaster TheRaster = new STRaster();
		TheRaster.SetWidthInPixels(3);
		TheRaster.SetHeightInPixels(2);
		TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
		// XMin 500, YMax 1000, width 30, height -20. That gives XMax 530, YMin 980, and pixels 10
		// wide and 10 tall over the 3x2 grid.
		TheRaster.SetBounds(new STBounds(500,1000,30,-20));
		TheRaster.Allocate();
		float[][] TheData = TheRaster.GetMatrixOfFloats();
		// Rows are replaced inside the raster's own matrix. NaN must come back as NaN and 1e6
		// exactly.
		TheData[0] = new float[] { 0.125f, -7.5f, 1e6f };
		TheData[1] = new float[] { Float.NaN, 3, 4.75f };
		STSRS UTM = STSRS.NewUTM(STGCS.WGS_84, 13, false); // saved to dem.prj beside the raster and read back with it
		TheRaster.SetRefSystem(UTM);
		String ThePath = new File(Folder,"dem.tif").getPath();
		STFileManager.SaveToFile(ThePath,TheRaster);
		// World file lines: pixel width, two zero rotation terms, negative pixel height, then 500
		// and 1000 from the bounds. Lines end in CRLF.
		assertEquals("10.0\r\n0\r\n0\r\n-10.0\r\n500.0\r\n1000.0\r\n",Read(new File(Folder,"dem.tfw")));

		STLayerRaster TheLayer = new STLayerRaster();
		STFileManager.LoadFromFile(ThePath,TheLayer);
		STRaster TheCopy = TheLayer.GetRaster();
		assertEquals(STRaster.DATA_TYPE.FLOAT32,TheCopy.GetDataType());
		assertArrayEquals(TheData[0],TheCopy.GetMatrixOfFloats()[0],0);
		assertArrayEquals(TheData[1],TheCopy.GetMatrixOfFloats()[1],0);
		assertEquals(980,TheCopy.GetBounds().GetYMin(),1e-9);
		assertEquals(530,TheCopy.GetBounds().GetXMax(),1e-9);
		assertEquals(UTM.GetWKT(),TheCopy.GetRefSystem().GetWKT());
	}

	@Test
	public void PNGWithWorldFileLoadsWithItsBounds() throws Exception {
		File Folder = Folder();
		// A black 4x2 image whose bottom-right pixel is set to (10,20,30).
		BufferedImage TheImage = new BufferedImage(4,2,BufferedImage.TYPE_3BYTE_BGR);
		TheImage.setRGB(3,1,new Color(10,20,30).getRGB());
		File TheFile = new File(Folder,"map.png");
		ImageIO.write(TheImage,"png",TheFile);
		// Pixels are 2 wide and 3 tall from (10,50). The image spans 10 + 4*2 = 18 in x and 50 -
		// 2*3 = 44 in y.
		Files.write(new File(Folder,"map.pgw").toPath(),"2\n0\n0\n-3\n10\n50\n".getBytes());
		STRaster TheRaster = new STRaster();
		STFileManager.LoadFromFile(TheFile.getPath(),TheRaster);
		assertEquals(STRaster.PIXEL_TYPE.RGB,TheRaster.GetPixelType());
		assertEquals(10,TheRaster.GetBounds().GetXMin(),1e-9);
		assertEquals(50,TheRaster.GetBounds().GetYMax(),1e-9);
		assertEquals(18,TheRaster.GetBounds().GetXMax(),1e-9);
		assertEquals(44,TheRaster.GetBounds().GetYMin(),1e-9);
		// (17,45) gives column (17-10)/2 = 3.5, so column 3, and row (50-45)/3 ≈ 1.7, so row 1:
		// the coloured pixel.
		assertArrayEquals(new double[] { 10, 20, 30 },TheRaster.GetPixelByRef(17,45),0);
		// 8-bit only: a float raster cannot go to png
		TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
		// Reallocates for the new type before saving. The error must point to tif instead.
		TheRaster.Allocate();
		try {
			STFileManager.SaveToFile(new File(Folder,"float.png").getPath(),TheRaster);
			fail();
		} catch (Exception TheException) {
			assertTrue(TheException.getMessage().contains("tif"));
		}
	}

	@Test
	public void GeoJSONRasterSavesTheDocumentedJSON() throws Exception {
		STRaster TheRaster = new STRaster();
		TheRaster.SetWidthInPixels(2);
		TheRaster.SetHeightInPixels(2);
		// A 5 by 4 extent from (-174,63) gives XMax -169 and YMin 59. No data type is set, so the
		// raster is written through its byte matrix.
		TheRaster.SetBounds(new STBounds(-174,63,5,-4));
		TheRaster.Allocate();
		TheRaster.GetMatrixOfBytes()[0] = new byte[] { 1, 2 };
		// (byte)200 holds -56 as a Java byte, yet the expected maximum is 200.0, so bytes are read
		// as unsigned.
		TheRaster.GetMatrixOfBytes()[1] = new byte[] { 3, (byte)200 };
		STLayerRaster TheLayer = new STLayerRaster();
		TheLayer.SetRaster(TheRaster);
		File TheFile = new File(Folder(),"raster.js");
		STFileManager.SaveToFile(TheFile.getPath(),TheLayer);
		assertEquals("{ \r\n\t\"NumBands\":1,\r\n\t\"WidthInPixels\":2,\r\n\t\"HeightInPixels\":2,\r\n\t\"Bounds\":{\r\n\t\t\"XMin\":-174.0,\r\n\t\t\"XMax\":-169.0,\r\n"
			+ "\t\t\"YMin\":59.0,\r\n\t\t\"YMax\":63.0\r\n\t},\r\n\t\"MinPixelValues\":1.0,\r\n\t\"MaxPixelValues\":200.0,\r\n\t\"Data\":[\r\n\t\t[1.0,2.0],\r\n\t\t[3.0,200.0]\r\n\t]\r\n}\r\n",Read(TheFile));
	}
}
