package com.ZalviVik.Raster;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.RasterTransform.STSample;

/**
 * Reads a raster, whole, in part, by pixel or as tiles of a pyramid; implemented by raster file
 * handlers and raster layers. Open/Close bracket a series of reads.
 */
public interface STRasterReader {
	public void OpenRasterForReading() throws Exception;
	public void CloseRasterFromReading() throws Exception;
	public void ReadRasterInfo(STRaster TheRaster) throws Exception;
	public void ReadRaster(STRaster TheRaster) throws Exception;
	public void ReadRasterPortion(STRaster TheRaster, STBounds TheBounds, int WidthInPixels, int HeightInPixels, STSample.METHOD Type) throws Exception;
	public double[] GetPixelByRef(double RefX, double RefY) throws Exception;
	public int GetNumSteps() throws Exception;
	public int GetNumTileColumns(int Step) throws Exception;
	public int GetNumTileRows(int Step) throws Exception;
	public int GetTileWidthInPixels() throws Exception;
	public int GetTileHeightInPixels() throws Exception;
	public STRaster ReadTile(int Step, int Column, int Row) throws Exception;
}
