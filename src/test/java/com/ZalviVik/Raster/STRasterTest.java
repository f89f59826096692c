/*
 * Exercises raster internals and raster transforms on small hand-built grids: drawing rasters and
 * color ramps, nearest sampling, calculator arithmetic, STX round trips, mosaicking into a tile
 * pyramid, pyramid painting and stretch persistence, and a layer that reads tiles and portions
 * from a file or from memory. NewRaster builds every input, so each expected value can be traced
 * back to the row-by-row values passed in.
 */
package com.ZalviVik.Raster;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.FileHandlers.STFileASCII;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.RasterTransform.STClassifier;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STMosaic;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerRaster;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class STRasterTest {

	/** A one-band raster of the type over (XMin, YMax) with one-unit pixels, filled row by row. */
	static STRaster NewRaster(STRaster.DATA_TYPE Type, int Width, double XMin, double YMax, double... Values) throws Exception {
		// The bounds take a negative height, so YMax is the top edge and rows run downward; with
		// YMax 8 and two rows, YMin is 6.
		STRaster TheRaster = new STRaster();
		TheRaster.SetWidthInPixels(Width);
		// Height comes from integer division, so Values must fill whole rows.
		TheRaster.SetHeightInPixels(Values.length / Width);
		TheRaster.SetDataType(Type);
		TheRaster.SetBounds(new STBounds(XMin,YMax,Width,-(Values.length / Width)));
		TheRaster.Allocate();
		// Index i goes to column i % Width and row i / Width; with Width 2, the third value lands
		// at column 0, row 1.
		for (int i = 0; i < Values.length; i++) TheRaster.SetPixel(i % Width,i / Width,0,Values[i]);
		return TheRaster;
	}

	@Test
	public void DrawingRasterStretchesAndRamps() throws Exception {
		STRaster Gray = NewRaster(STRaster.DATA_TYPE.FLOAT32,3,0,1,10,15,20);
		// Stretching 10..20 onto 0..255 maps 15 to 127.5, which is stored as 128.
		STRaster TheDrawing = Gray.GetDrawingRaster(true,10,20,null,255);
		assertEquals(STRaster.PIXEL_TYPE.GRAY,TheDrawing.GetPixelType());
		assertArrayEquals(new byte[] { 0, (byte)128, (byte)255 },TheDrawing.GetMatrixOfBytes()[0]);

		STRaster WithHole = NewRaster(STRaster.DATA_TYPE.FLOAT32,3,0,1,10,20,Double.NaN);
		STColorRamp TheRamp = new STColorRamp(new Color[] { Color.BLACK, Color.RED });
		TheDrawing = WithHole.GetDrawingRaster(true,10,20,TheRamp,200);
		assertEquals(STRaster.PIXEL_TYPE.ARGB,TheDrawing.GetPixelType());
		// With a ramp, the drawing is four bytes per pixel in red, green, blue, alpha order. 10
		// takes the ramp's black and 20 its red, each with alpha 200, and NaN becomes all zeros,
		// fully transparent.
		assertArrayEquals(new byte[] { 0, 0, 0, (byte)200, (byte)255, 0, 0, (byte)200, 0, 0, 0, 0 },TheDrawing.GetMatrixOfBytes()[0]);
		// without a ramp, a hole makes a gray and alpha pair per pixel
		assertArrayEquals(new byte[] { 0, (byte)255, (byte)255, (byte)255, 0, 0 },WithHole.GetDrawingRaster(true,10,20,null,255).GetMatrixOfBytes()[0]);
		// The 3-pixel raster comes out as an image 6 wide when the last two arguments are both 2.
		assertEquals(6,WithHole.GetDrawingImage(true,10,20,TheRamp,255,2,2).getWidth(null));
	}

	@Test
	public void StandardColorRampLoads() throws Exception {
		STColorRamp TheRamp = STColorRamp.GetStandardColorRamp("Red_Yellow_Blue2.stx");
		// Indexes 0 and 255 are the two ends of the ramp.
		assertEquals(new Color(215,48,39),TheRamp.GetColor(0));
		assertEquals(new Color(69,117,180),TheRamp.GetColor(255));
		STRaster Colored = STColorRamp.ColorRamp(NewRaster(STRaster.DATA_TYPE.UINT8,1,0,1,255),TheRamp);
		assertEquals(STRaster.PIXEL_TYPE.RGB,Colored.GetPixelType());
		// A UINT8 value of 255 takes the last ramp color, whose blue band, band 2, is 180.
		assertEquals(180,(int)Colored.GetPixel(0,0,2));
	}

	@Test
	public void SampleNearest() throws Exception {
		STRaster TheRaster = NewRaster(STRaster.DATA_TYPE.INT16,4,0,2,0,1,2,3,10,11,12,13);
		// Resampling the 4x2 grid to 2x1 picks 11 and 13 from the bottom row, and the bounds keep
		// their full width of 4 units.
		STRaster TheResult = STSample.Sample(TheRaster,null,2,1,STSample.METHOD.NEAREST);
		assertEquals(11,TheResult.GetPixel(0,0,0),0);
		assertEquals(13,TheResult.GetPixel(1,0,0),0);
		assertEquals(4,TheResult.GetBounds().GetWidth(),1e-9);
		// The part starts at x 1 and keeps one-unit pixels, so its pixel (1, 1) is the source's
		// (2, 1), value 12.
		STRaster ThePart = STSample.PixelSample(TheRaster,1,0,1,1,2,2,STSample.METHOD.NEAREST);
		assertEquals(12,ThePart.GetPixel(1,1,0),0);
		assertEquals(1,ThePart.GetBounds().GetXMin(),1e-9);
		// a destination reaching past the source gets a mask there
		STRaster TheWider = new STRaster();
		// This destination spans x 2..6, but the source ends at x 4, so its right half has no
		// source pixels.
		TheWider.SetBounds(new STBounds(2,2,4,-2));
		TheWider.SetWidthInPixels(4);
		TheWider.SetHeightInPixels(2);
		STSample.Sample(TheRaster,TheWider,STSample.METHOD.NEAREST);
		assertEquals(3,TheWider.GetPixel(1,0,0),0);
		// x 5.5 lies past the source, so that pixel is masked and a lookup by reference returns
		// null.
		assertNull(TheWider.GetPixelByRef(5.5,1.5));
	}

	@Test
	public void CalculatorGivesThePopulationStdDev() throws Exception {
		// A's second pixel is NaN, and it carries through every calculator step to the result.
		STRaster A = NewRaster(STRaster.DATA_TYPE.FLOAT32,2,0,1,2,Double.NaN);
		STRaster B = NewRaster(STRaster.DATA_TYPE.UINT8,2,0,1,4,1);
		// The mean is (2 + 4) / 2 = 3 at pixel 0; a UINT8 input mixes with a FLOAT32 one here.
		STRaster Mean = STCalculator.Divide(STCalculator.Add(A,B),2);
		assertEquals(3,Mean.GetPixel(0,0,0),0);
		STRaster Sum = STCalculator.Add(STCalculator.Power(STCalculator.Subtract(A,Mean),2),STCalculator.Power(STCalculator.Subtract(B,Mean),2));
		// Dividing by the count 2 gives the population value: sqrt(((2 - 3)² + (4 - 3)²) / 2) = 1.
		STRaster StdDev = STCalculator.Power(STCalculator.Divide(Sum,2),0.5);
		assertEquals(1,StdDev.GetPixel(0,0,0),1e-9);
		assertTrue(Double.isNaN(StdDev.GetPixel(1,0,0)));
		// The NaN left at pixel 1 is replaced by 0.
		assertEquals(0,STClassifier.ClassifyNaNToNewValue(StdDev,0).GetPixel(1,0,0),0);
		assertEquals(2,STCalculator.Min(A,B).GetPixel(0,0,0),0);
		assertEquals(4,STCalculator.Max(A,B).GetPixel(0,0,0),0);
		assertEquals(2,A.GetPixel(0,0,0),0); // inputs unchanged
	}

	@Test
	public void STXKeepsThePixels() throws Exception {
		STRaster TheRaster = NewRaster(STRaster.DATA_TYPE.INT16,2,5,8,-3,7,300,9);
		// Mask 0 at row 1, column 0 hides the value 300 from lookups by reference, but the pixel
		// value itself still survives the STX round trip; INT16 is needed to hold -3 and 300.
		TheRaster.SetMaskMatrix(new byte[][] { { 1, 1 }, { 0, 1 } });
		STRaster TheCopy = new STRaster();
		TheCopy.LoadFromString(TheRaster.WriteToSTX(null,"",0),0);
		assertEquals(STRaster.DATA_TYPE.INT16,TheCopy.GetDataType());
		assertEquals(-3,TheCopy.GetPixel(0,0,0),0);
		assertEquals(300,TheCopy.GetPixel(0,1,0),0);
		assertEquals(6,TheCopy.GetBounds().GetYMin(),1e-9);
		assertNull(TheCopy.GetPixelByRef(5.5,6.5));
		// (6.5, 6.5) is column 1, row 1, where the mask is 1, so the value 9 is returned.
		assertEquals(9,TheCopy.GetPixelByRef(6.5,6.5)[0],0);
	}

	@Test
	public void MosaicJoinsTwoAdjacentRastersAndTilesThem() throws Exception {
		File Folder = Files.createTempDirectory("mosaic").toFile();
		File Inputs = new File(Folder,"in");
		Inputs.mkdirs();
		// Two 2x2 grids, the second starting at x 2, together cover x 0..4; each is written as an
		// ASCII grid named after its left edge.
		for (STRaster TheRaster : new STRaster[] { NewRaster(STRaster.DATA_TYPE.FLOAT32,2,0,2,1,2,3,4), NewRaster(STRaster.DATA_TYPE.FLOAT32,2,2,2,5,6,7,8) }) {
			STFileASCII TheFile = new STFileASCII();
			TheFile.SetPath(new File(Inputs,(int)TheRaster.GetRefX() + ".asc").getPath());
			TheFile.SaveToFile(TheRaster);
		}
		STMosaic TheMosaic = new STMosaic();
		TheMosaic.SetInputFolderPath(Inputs.getPath());
		String OutputPath = new File(Folder,"out/Mosaic.tif").getPath();
		TheMosaic.SetOutputFilePath(OutputPath);
		TheMosaic.Mosaic();
		// Mosaic writes a tile pyramid at the output path, and every read below goes through that
		// pyramid.
		assertTrue(STRasterPyramid.FilePyramidEixsts(OutputPath));
		STRasterPyramid ThePyramid = new STRasterPyramid();
		STRaster TheInfo = new STRaster();
		ThePyramid.InitializeFromFile(OutputPath,TheInfo);
		assertEquals(4,TheInfo.GetWidthInPixels());
		assertEquals(4,TheInfo.GetBounds().GetXMax(),1e-9);
		STRaster TheTile = ThePyramid.ReadTile(0,0,0);
		// Tile 0 of level 0 holds the whole 4x2 mosaic, so each tile row joins the left grid's row
		// to the right grid's.
		assertArrayEquals(new float[] { 1, 2, 5, 6 },TheTile.GetMatrixOfFloats()[0],0);
		assertArrayEquals(new float[] { 3, 4, 7, 8 },TheTile.GetMatrixOfFloats()[1],0);
		// (2.5, 0.5) is column 2 of the bottom row, which is the right grid's 7.
		assertEquals(7,ThePyramid.GetPixelByRef(2.5,0.5)[0],0);
	}

	@Test
	public void PyramidTilesAreStretchedOverTheWholeRaster() throws Exception {
		// A 300x1 raster of the values 0..299 is drawn at one screen pixel per raster pixel, so
		// the painting takes more than one pyramid tile.
		double[] Values = new double[300];
		for (int i = 0; i < 300; i++) Values[i] = i;
		STLayerRaster TheLayer = new STLayerRaster();
		TheLayer.SetUsePyramid(true);
		TheLayer.SetRaster(NewRaster(STRaster.DATA_TYPE.FLOAT32,300,0,1,Values));
		STView TheView = new STView();
		TheView.SetDimensionInPixels(300,1);
		TheView.SetCenterRefScaled(150,0.5,1,1,false);
		BufferedImage TheImage = new BufferedImage(300,1,BufferedImage.TYPE_INT_RGB);
		TheView.SetGraphics(TheImage.createGraphics());
		STPainterRaster ThePainter = (STPainterRaster)TheLayer.GetContent(0);
		TheLayer.Paint(TheView,ThePainter);
		// The stretch spans the whole raster's 0..299, so column 280 gets red 255 * 280 / 299 =
		// 238, within 2.
		assertEquals(299,ThePainter.GetStretchMax(),0);
		assertEquals(255 * 280 / 299,new Color(TheImage.getRGB(280,0)).getRed(),2); // in the second tile
	}

	@Test
	public void ProjectKeepsTheStretchRangeSavedWithTheLayer() throws Exception {
		STLayerRaster TheLayer = new STLayerRaster();
		TheLayer.SetRaster(NewRaster(STRaster.DATA_TYPE.FLOAT32,4,0,1,0,100,200,299));
		((STPainterRaster)TheLayer.GetContent(0)).SetStretch(true,50,150);
		STLayerRaster TheCopy = new STLayerRaster();
		// The stretch of 50..150 set on the painter must survive WriteToSTX and LoadFromString,
		// and painting the copy must not replace it with the data range 0..299.
		TheCopy.LoadFromString(TheLayer.WriteToSTX(null,"",0),0);
		STPainterRaster ThePainter = (STPainterRaster)TheCopy.GetContent(0);
		STView TheView = new STView();
		TheView.SetDimensionInPixels(4,1);
		TheView.SetCenterRefScaled(2,0.5,1,1,false);
		TheView.SetGraphics(new BufferedImage(4,1,BufferedImage.TYPE_INT_RGB).createGraphics());
		TheCopy.Paint(TheView,ThePainter);
		assertEquals(50,ThePainter.GetStretchMin(),0);
		assertEquals(150,ThePainter.GetStretchMax(),0);
	}

	@Test
	public void LayerReadsTilesAndPortionsFromItsFileOrMemory() throws Exception {
		STRaster TheRaster = NewRaster(STRaster.DATA_TYPE.FLOAT32,2,0,2,1,2,3,4);
		STFileASCII TheFile = new STFileASCII();
		TheFile.SetPath(new File(Files.createTempDirectory("layer").toFile(),"grid.asc").getPath());
		TheFile.SaveToFile(TheRaster);
		// A file layer whose raster properties alone are in memory reads its pixels from the file
		STLayerRaster TheLayer = new STLayerRaster();
		TheLayer.SetDataSource(TheFile);
		// A file used as the data source loads only the raster's properties; pixels are read
		// between OpenRasterForReading and CloseRasterFromReading.
		assertFalse(TheLayer.GetRasterInfo().GetAllocated());
		TheLayer.OpenRasterForReading();
		// Tile 0 of level 0 holds the whole 2x2 grid, so pixel (1, 1) is 4.
		assertEquals(4,TheLayer.ReadTile(0,0,0).GetPixel(1,1,0),0);
		STRaster ThePortion = NewRaster(STRaster.DATA_TYPE.FLOAT32,1,0,0,0,0);
		// The bounds cover the right column, x 1..2 over y 0..2, at 1 by 2 pixels, so the portion
		// gets 2 above 4.
		TheLayer.ReadRasterPortion(ThePortion,new STBounds(1,2,1,-2),1,2,STSample.METHOD.NEAREST);
		TheLayer.CloseRasterFromReading();
		assertEquals(4,ThePortion.GetPixel(0,1,0),0);
		// A memory layer samples its own raster
		STLayerRaster TheMemory = new STLayerRaster();
		TheMemory.SetRaster(TheRaster);
		ThePortion = new STRaster();
		// The memory layer fills an empty, unallocated raster and gives the same 2 and 4.
		TheMemory.ReadRasterPortion(ThePortion,new STBounds(1,2,1,-2),1,2,STSample.METHOD.NEAREST);
		assertEquals(2,ThePortion.GetPixel(0,0,0),0);
		assertEquals(4,ThePortion.GetPixel(0,1,0),0);
	}
}
