package com.ZalviVik.Raster;

/**
 * Writes a raster, whole or as tiles; implemented by raster file handlers and raster layers.
 */
public interface STRasterWriter {
	public void OpenRasterForWriting(STRaster TheRaster, boolean ShowDialogs) throws Exception;
	public void WriteRaster(STRaster TheRaster) throws Exception;
	public void CloseRasterFromWriting() throws Exception;
	public void SetupToWriteTiles(int NumSteps, int NumTileColumns, int NumTileRows, int TileWidthInPixels, int TileHeightInPixels) throws Exception;
	public void WriteTile(int Step, int Column, int Row, STRaster TheTile) throws Exception;
}
