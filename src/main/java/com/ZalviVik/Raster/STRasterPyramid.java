package com.ZalviVik.Raster;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.FileHandlers.STFileImage;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Utility.STFileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A pyramid of tiles over a raster: step 0 at full resolution, each further step at half the
 * resolution of the one before, each step cut into tiles of TILE_SIZE pixels. An in-memory
 * pyramid samples its tiles from the base raster when asked; a file pyramid reads them from the
 * folder beside the raster file ("Name_Pyramid/Step/Column_Row.tif", with world files, and
 * "Info.stx" describing the base raster), as WriteToFolder writes it.
 */
public class STRasterPyramid {

	public static final int TILE_SIZE = 256;
	private static final String INFO_FILE_NAME = "Info.stx";

	private STContent TheParent = null;
	private STRaster TheBaseRaster = null;
	private STRaster TheInfo = null;
	private String TheFolderPath = null;
	private int NumSteps = 1;
	private HashMap<String,STRaster> TheTiles = new HashMap<String,STRaster>();
	/** The raster painter whose stretch was taken from the whole raster. */
	private STPainter StretchedPainter = null;

	public STRasterPyramid() { }

	public static String GetPyramidFolderPath(String TheFilePath) {
		return STFileUtil.GetFilePathWithoutExtension(TheFilePath) + "_Pyramid";
	}
	/** True when a pyramid folder was written for the raster file. */
	public static boolean FilePyramidEixsts(String TheFilePath) {
		return ( TheFilePath != null ) && new File(GetPyramidFolderPath(TheFilePath),INFO_FILE_NAME).exists();
	}
	private static int GetNumSteps(STRaster TheRaster) {
		int Size = Math.max(TheRaster.GetWidthInPixels(),TheRaster.GetHeightInPixels());
		int Steps = 1;
		while ( Size > TILE_SIZE ) { Size = ( Size + 1 ) / 2; Steps++; }
		return Steps;
	}

	public void InitializeFromMemory(STRaster TheRaster) {
		TheBaseRaster = TheRaster;
		TheInfo = TheRaster;
		TheFolderPath = null;
		NumSteps = GetNumSteps(TheRaster);
		TheTiles.clear();
	}
	/** Reads the pyramid beside the raster file; TheRaster gets the base raster's properties (no pixels). */
	public void InitializeFromFile(String TheFilePath, STRaster TheRaster) throws Exception {
		TheFolderPath = GetPyramidFolderPath(TheFilePath);
		String TheString = new String(Files.readAllBytes(new File(TheFolderPath,INFO_FILE_NAME).toPath()),StandardCharsets.UTF_8);
		TheRaster.LoadFromString(TheString,TheString.indexOf('<'));
		TheInfo = TheRaster;
		TheBaseRaster = null;
		NumSteps = GetNumSteps(TheRaster);
		TheTiles.clear();
	}

	/** Writes the pyramid of TheRaster beside TheFilePath, every step and tile. */
	public static void WriteToFolder(STRaster TheRaster, String TheFilePath) throws Exception {
		String Folder = GetPyramidFolderPath(TheFilePath);
		STRasterPyramid ThePyramid = new STRasterPyramid();
		ThePyramid.InitializeFromMemory(TheRaster);
		for (int Step = 0; Step < ThePyramid.NumSteps; Step++) {
			new File(Folder,Integer.toString(Step)).mkdirs();
			for (int Column = 0; Column < ThePyramid.GetNumTileColumns(Step); Column++)
				for (int Row = 0; Row < ThePyramid.GetNumTileRows(Step); Row++) {
					STFileImage TheFile = new STFileImage();
					TheFile.SetPath(GetTilePath(Folder,Step,Column,Row));
					TheFile.SaveRasterToFile(ThePyramid.ReadTile(Step,Column,Row),false);
				}
		}
		STRaster TheInfo = new STRaster();
		TheInfo.CopyPropertiesButNotData(TheRaster);
		Files.write(new File(Folder,INFO_FILE_NAME).toPath(),TheInfo.WriteToSTX(STRasterPyramid.class,"",0).getBytes(StandardCharsets.UTF_8));
	}
	private static String GetTilePath(String Folder, int Step, int Column, int Row) {
		return Folder + File.separator + Step + File.separator + Column + "_" + Row + ".tif";
	}

	public void OpenRasterForReading() { }
	/** Frees the tiles read so far. */
	public void CloseRasterFromReading() { TheTiles.clear(); }
	public void SetParent(STContent New) { TheParent = New; }
	public STContent GetParent() { return TheParent; }

	public int GetNumSteps() { return NumSteps; }
	private int GetStepWidth(int Step) { return (int)Math.ceil(TheInfo.GetWidthInPixels() / (double)(1 << Step)); }
	private int GetStepHeight(int Step) { return (int)Math.ceil(TheInfo.GetHeightInPixels() / (double)(1 << Step)); }
	public int GetNumTileColumns(int Step) { return (int)Math.ceil(GetStepWidth(Step) / (double)TILE_SIZE); }
	public int GetNumTileRows(int Step) { return (int)Math.ceil(GetStepHeight(Step) / (double)TILE_SIZE); }
	public int GetTileWidthInPixels() { return TILE_SIZE; }
	public int GetTileHeightInPixels() { return TILE_SIZE; }

	public STRaster ReadTile(int Step, int Column, int Row) throws Exception {
		if ( ( Step < 0 ) || ( Step >= NumSteps ) || ( Column < 0 ) || ( Column >= GetNumTileColumns(Step) ) || ( Row < 0 ) || ( Row >= GetNumTileRows(Step) ) )
			throw new Exception("Sorry, the step, column and/or row of the tile is out of bounds");
		String Key = Step + "/" + Column + "/" + Row;
		STRaster TheTile = TheTiles.get(Key);
		if ( TheTile == null ) {
			if ( TheBaseRaster != null ) {
				int Factor = 1 << Step;
				int Width = Math.min(TILE_SIZE,GetStepWidth(Step) - Column * TILE_SIZE);
				int Height = Math.min(TILE_SIZE,GetStepHeight(Step) - Row * TILE_SIZE);
				TheTile = STSample.PixelSample(TheBaseRaster,Column * TILE_SIZE * Factor,Row * TILE_SIZE * Factor,Factor,Factor,Width,Height,STSample.METHOD.NEAREST);
			} else {
				STFileImage TheFile = new STFileImage();
				TheFile.SetPath(GetTilePath(TheFolderPath,Step,Column,Row));
				TheTile = new STRaster();
				TheFile.ReadRaster(TheTile);
				TheTile.SetPixelType(TheInfo.GetPixelType());
				TheTile.SetPalette(TheInfo.GetPalette());
			}
			TheTiles.put(Key,TheTile);
		}
		return TheTile;
	}

	/** The value of the full resolution pixel at the point, or null outside the raster. */
	public double[] GetPixelByRef(double RefX, double RefY) throws Exception {
		if ( TheBaseRaster != null ) return TheBaseRaster.GetPixelByRef(RefX,RefY);
		int x = (int)Math.floor(TheInfo.GetPixelXFromRefX(RefX) + 0.5), y = (int)Math.floor(TheInfo.GetPixelYFromRefY(RefY) + 0.5);
		if ( ( x < 0 ) || ( y < 0 ) || ( x >= TheInfo.GetWidthInPixels() ) || ( y >= TheInfo.GetHeightInPixels() ) ) return null;
		return ReadTile(0,x / TILE_SIZE,y / TILE_SIZE).GetPixelByRef(RefX,RefY);
	}

	/** The overall minimum and maximum of the whole raster (over the full resolution tiles of a file pyramid), or null. */
	private double[] GetOverallMinMax() throws Exception {
		if ( TheBaseRaster != null ) return STRasterHistogram.GetOverallMinMaxes(TheBaseRaster.GetMinMaxes());
		ArrayList<double[]> TheMinMaxes = new ArrayList<double[]>();
		for (int Column = 0; Column < GetNumTileColumns(0); Column++)
			for (int Row = 0; Row < GetNumTileRows(0); Row++) {
				double[][] TileMinMaxes = ReadTile(0,Column,Row).GetMinMaxes();
				TheTiles.remove("0/" + Column + "/" + Row);
				if ( TileMinMaxes != null ) TheMinMaxes.addAll(Arrays.asList(TileMinMaxes));
			}
		return TheMinMaxes.isEmpty() ? null : STRasterHistogram.GetOverallMinMaxes(TheMinMaxes.toArray(new double[0][]));
	}

	/**
	 * Paints the visible tiles of the step whose pixels are closest to (not smaller than) the view's
	 * pixels. A raster painter first takes its stretch from the whole raster, not from the first tile.
	 */
	public void Paint(STView TheView, STPainter ThePainter) throws Exception {
		if ( ( ThePainter instanceof STPainterRaster ) && ( ThePainter != StretchedPainter ) && ((STPainterRaster)ThePainter).GetStretchFlag() && ( TheInfo.GetPixelType() != STRaster.PIXEL_TYPE.PALETTE ) ) {
			StretchedPainter = ThePainter;
			double[] TheMinMax = GetOverallMinMax();
			if ( TheMinMax != null ) ((STPainterRaster)ThePainter).SetStretch(true,TheMinMax[0],TheMinMax[1]);
		}
		double ViewPixelsPerPixel = Math.abs(TheInfo.GetPixelRefWidth() / TheView.GetScaleX());
		int Step = 0;
		while ( ( Step < NumSteps - 1 ) && ( ViewPixelsPerPixel * (1 << (Step + 1)) <= 1 ) ) Step++;
		STBounds TheBounds = TheInfo.GetBounds();
		double TileRefWidth = TheInfo.GetPixelRefWidth() * TILE_SIZE * (1 << Step);
		double TileRefHeight = TheInfo.GetPixelRefHeight() * TILE_SIZE * (1 << Step);
		for (int Column = 0; Column < GetNumTileColumns(Step); Column++)
			for (int Row = 0; Row < GetNumTileRows(Step); Row++) {
				STBounds TileBounds = new STBounds(TheBounds.GetXMin() + Column * TileRefWidth,TheBounds.GetYMax() + Row * TileRefHeight,TileRefWidth,TileRefHeight);
				if ( TheView.IsVisible(TileBounds) ) ThePainter.PaintRaster(TheView,ReadTile(Step,Column,Row));
			}
	}
	/** Tiles are drawn again with the new display settings. */
	public void DisplayChanged() {
		for (STRaster TheTile : TheTiles.values()) TheTile.DisplayChanged();
	}
}
