package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;

/**
 * Resamples rasters to other sizes and bounds.
 */
public class STSample {

	/** NEAREST takes the source pixel that holds each destination pixel's center. */
	public enum METHOD { NEAREST }

	/**
	 * Samples TheSource into TheDestin, whose bounds, width and height are set beforehand; the
	 * destination gets the source's data type, bands, pixel type and palette. Destination pixels
	 * that fall outside the source (or on a source pixel without a value) get no value: NaN in
	 * float rasters, a zero mask entry otherwise.
	 */
	public static void Sample(STRaster TheSource, STRaster TheDestin, METHOD Type) throws Exception {
		STBounds TheBounds = TheDestin.GetBounds();
		int Width = TheDestin.GetWidthInPixels();
		int Height = TheDestin.GetHeightInPixels();
		TheDestin.CopyPropertiesButNotData(TheSource);
		TheDestin.SetBounds(TheBounds);
		TheDestin.SetWidthInPixels(Width);
		TheDestin.SetHeightInPixels(Height);
		TheDestin.Allocate();
		int[] Xs = new int[Width];
		for (int x = 0; x < Width; x++) Xs[x] = (int)Math.floor(TheSource.GetPixelXFromRefX(TheDestin.GetRefXFromPixelX(x)) + 0.5);
		for (int y = 0; y < Height; y++) {
			int SourceY = (int)Math.floor(TheSource.GetPixelYFromRefY(TheDestin.GetRefYFromPixelY(y)) + 0.5);
			for (int x = 0; x < Width; x++) Copy(TheSource,Xs[x],SourceY,TheDestin,x,y);
		}
	}

	/** A new raster of the given size over TheSource's bounds (TheDestin, when given, is filled and returned instead). */
	public static STRaster Sample(STRaster TheSource, STRaster TheDestin, int WidthInPixels, int HeightInPixels, METHOD Type) throws Exception {
		if ( TheDestin == null ) TheDestin = new STRaster();
		TheDestin.SetBounds(TheSource.GetBounds());
		TheDestin.SetWidthInPixels(WidthInPixels);
		TheDestin.SetHeightInPixels(HeightInPixels);
		Sample(TheSource,TheDestin,Type);
		TheDestin.SetName(TheSource.GetName());
		return TheDestin;
	}

	/**
	 * A raster of DestinWidth x DestinHeight pixels whose pixel (x, y) is the source pixel at
	 * (InputStartX + (x + 0.5) * RateX, InputStartY + (y + 0.5) * RateY), clipped to the source;
	 * its bounds cover the source pixels sampled.
	 */
	public static STRaster PixelSample(STRaster TheSource, double InputStartX, double InputStartY, double RateX, double RateY, int DestinWidth, int DestinHeight, METHOD Type) throws Exception {
		STRaster TheDestin = new STRaster();
		TheDestin.CopyPropertiesButNotData(TheSource);
		TheDestin.SetWidthInPixels(DestinWidth);
		TheDestin.SetHeightInPixels(DestinHeight);
		if ( TheSource.GetBounds() != null ) {
			double PixelWidth = TheSource.GetPixelRefWidth(), PixelHeight = TheSource.GetPixelRefHeight();
			TheDestin.SetBounds(new STBounds(TheSource.GetRefX() + InputStartX * PixelWidth,TheSource.GetRefY() + InputStartY * PixelHeight,DestinWidth * RateX * PixelWidth,DestinHeight * RateY * PixelHeight));
		}
		TheDestin.Allocate();
		int MaxX = TheSource.GetWidthInPixels() - 1, MaxY = TheSource.GetHeightInPixels() - 1;
		for (int y = 0; y < DestinHeight; y++) {
			int SourceY = Math.min(MaxY,Math.max(0,(int)Math.floor(InputStartY + (y + 0.5) * RateY)));
			for (int x = 0; x < DestinWidth; x++)
				Copy(TheSource,Math.min(MaxX,Math.max(0,(int)Math.floor(InputStartX + (x + 0.5) * RateX))),SourceY,TheDestin,x,y);
		}
		return TheDestin;
	}

	private static void Copy(STRaster TheSource, int SourceX, int SourceY, STRaster TheDestin, int x, int y) throws Exception {
		boolean Inside = ( SourceX >= 0 ) && ( SourceY >= 0 ) && ( SourceX < TheSource.GetWidthInPixels() ) && ( SourceY < TheSource.GetHeightInPixels() );
		if ( ( Inside ) && ( ( TheSource.GetMaskMatrix() == null ) || ( TheSource.GetMaskMatrix()[SourceY][SourceX] != 0 ) ) ) {
			for (int b = 0; b < TheSource.GetNumBands(); b++) TheDestin.SetPixel(x,y,b,TheSource.GetPixel(SourceX,SourceY,b));
		} else if ( ( TheDestin.GetDataType() == STRaster.DATA_TYPE.FLOAT32 ) || ( TheDestin.GetDataType() == STRaster.DATA_TYPE.FLOAT64 ) ) {
			for (int b = 0; b < TheSource.GetNumBands(); b++) TheDestin.SetPixel(x,y,b,Double.NaN);
		} else {
			if ( TheDestin.GetMaskMatrix() == null ) {
				byte[][] TheMask = new byte[TheDestin.GetHeightInPixels()][TheDestin.GetWidthInPixels()];
				for (byte[] Row : TheMask) java.util.Arrays.fill(Row,(byte)1);
				TheDestin.SetMaskMatrix(TheMask);
			}
			TheDestin.GetMaskMatrix()[y][x] = 0;
		}
	}
}
