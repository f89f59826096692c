package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.FileHandlers.STFileImage;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterPyramid;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Mosaics every raster file of an input folder into one raster (the first raster's pixel size,
 * data type and bands, over the union of their bounds; later rasters overwrite earlier ones where
 * they overlap, pixels no raster covers get no value) and writes it as a tif with its pyramid of
 * tiles (STRasterPyramid). The folders default to the development paths below.
 */
public class STMosaic extends STProcess {

	private String InputFolderPath = "C:/ProjectsJava/Mosaic/1_Inputs/";
	private String OutputFilePath = "C:/ProjectsJava/Mosaic/2_Outputs/Mosaic.tif";

	public STMosaic() throws Exception {
		SetName("Mosaic");
	}

	public void SetInputFolderPath(String New) { InputFolderPath = New; }
	public void SetOutputFilePath(String New) { OutputFilePath = New; }

	/** Loads the rasters of the input folder, mosaics them, and writes the mosaic and its tiles. */
	public void Mosaic() throws Exception {
		File[] TheFiles = new File(InputFolderPath).listFiles();
		if ( TheFiles == null ) throw new Exception("Sorry, the folder " + InputFolderPath + " does not exist");
		Arrays.sort(TheFiles);
		ArrayList<STRaster> TheRasters = new ArrayList<STRaster>();
		for (File TheFile : TheFiles) {
			STFileHandler TheHandler = null;
			try {
				TheHandler = STFileManager.GetFileHandler(STIO.MODE.LOAD,TheFile.getPath(),STRaster.class);
			} catch (Exception TheException) {
				continue; // not a raster file (e.g. a world file)
			}
			STRaster TheRaster = new STRaster();
			TheHandler.LoadFromFile(TheRaster);
			TheRasters.add(TheRaster);
		}
		STRaster TheMosaic = Mosaic(TheRasters.toArray(new STRaster[0]));
		new File(OutputFilePath).getAbsoluteFile().getParentFile().mkdirs();
		STFileImage TheFile = new STFileImage();
		TheFile.SetPath(OutputFilePath);
		TheFile.SaveRasterToFile(TheMosaic,false);
		STRasterPyramid.WriteToFolder(TheMosaic,OutputFilePath);
	}

	/** The mosaic of the rasters (see the class comment). */
	public STRaster Mosaic(STRaster[] TheRasters) throws Exception {
		if ( TheRasters.length == 0 ) throw new Exception("Sorry, there are no rasters to mosaic");
		STRaster First = TheRasters[0];
		double XMin = Double.MAX_VALUE, XMax = -Double.MAX_VALUE, YMin = Double.MAX_VALUE, YMax = -Double.MAX_VALUE;
		for (STRaster TheRaster : TheRasters) {
			STBounds TheBounds = TheRaster.GetBounds();
			XMin = Math.min(XMin,TheBounds.GetXMin()); XMax = Math.max(XMax,TheBounds.GetXMax());
			YMin = Math.min(YMin,TheBounds.GetYMin()); YMax = Math.max(YMax,TheBounds.GetYMax());
		}
		double PixelWidth = Math.abs(First.GetPixelRefWidth()), PixelHeight = Math.abs(First.GetPixelRefHeight());
		int Width = (int)Math.round((XMax - XMin) / PixelWidth), Height = (int)Math.round((YMax - YMin) / PixelHeight);
		STRaster TheResult = new STRaster();
		TheResult.CopyPropertiesButNotData(First);
		TheResult.SetName("Mosaic");
		TheResult.SetWidthInPixels(Width);
		TheResult.SetHeightInPixels(Height);
		TheResult.SetBounds(new STBounds(XMin,YMax,Width * PixelWidth,-Height * PixelHeight));
		TheResult.Allocate();
		boolean Float = ( TheResult.GetDataType() == STRaster.DATA_TYPE.FLOAT32 ) || ( TheResult.GetDataType() == STRaster.DATA_TYPE.FLOAT64 );
		byte[][] TheMask = new byte[Height][Width];
		StartProgress("Mosaicing rasters","");
		try {
			for (int y = 0; y < Height; y++) {
				UpdateProgress("",0,Height,y);
				double RefY = TheResult.GetRefYFromPixelY(y);
				for (int x = 0; x < Width; x++) {
					double RefX = TheResult.GetRefXFromPixelX(x);
					double[] ThePixel = null;
					for (int i = TheRasters.length - 1; ( i >= 0 ) && ( ThePixel == null ); i--) ThePixel = TheRasters[i].GetPixelByRef(RefX,RefY);
					for (int b = 0; b < TheResult.GetNumBands(); b++)
						TheResult.SetPixel(x,y,b,ThePixel != null && b < ThePixel.length ? ThePixel[b] : Double.NaN);
					TheMask[y][x] = (byte)( ThePixel != null ? 1 : 0 );
				}
			}
		} finally {
			EndProgress();
		}
		boolean Complete = true;
		for (int y = 0; ( y < Height ) && ( Complete ); y++) for (int x = 0; x < Width; x++) Complete &= TheMask[y][x] != 0;
		if ( ( !Complete ) && ( !Float ) ) TheResult.SetMaskMatrix(TheMask);
		return TheResult;
	}
}
