/*
 * Holds a multi-band raster grid in memory with everything needed to place, read, convert, draw
 * and save it. Pixels live in one typed matrix chosen by the data type, and GetPixel and SetPixel
 * convert each sample to and from double, so copying between types, statistics and drawing all go
 * through them. Drawing runs in two stages: GetDrawingRaster turns samples into a UINT8 raster
 * laid out per pixel type, and GetDrawingImage turns that into an ARGB image it caches under a key
 * built from its arguments. The methods here that change pixels, the mask or the palette call
 * DisplayChanged to drop that cache; SetPixel and the returned matrices do not. GetProperties and
 * SetProperties carry the properties and, for an allocated raster, the pixels and mask as Base64
 * text.
 */
package com.ZalviVik.Raster;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Utility.STArrayUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Base64;

/**
 * A raster in memory: a grid of pixels with one or more bands, stored as one matrix per data type
 * with rows [y][x * NumBands + Band] (bands interleaved). Bounds run from the top-left corner:
 * XMin, YMax, a width and a (usually negative) height. A raster may hold only its properties
 * (GetAllocated false) when it describes a file.
 */
public class STRaster extends STBase {

	/**
	 * UINT16 and INT16 are both stored in short matrices; only GetPixel and SetPixel tell them
	 * apart, by masking with 0xFFFF or clipping to 0..65535.
	 */
	public enum DATA_TYPE { FLOAT32, UINT8, INT32, UINT16, FLOAT64, INT16 }
	/**
	 * N_BAND is neither gray nor colour; in a drawing raster it is the layout of gray followed by
	 * alpha.
	 */
	public enum PIXEL_TYPE { GRAY, PALETTE, ARGB, RGB, N_BAND }

	private int WidthInPixels = 0;
	private int HeightInPixels = 0;
	private int NumBands = 1;
	private DATA_TYPE DataType = DATA_TYPE.UINT8;
	private PIXEL_TYPE PixelType = PIXEL_TYPE.GRAY;
	private STBounds TheBounds = null;
	private STSRS TheRefSystem = null;
	private STPalette ThePalette = null;
	/**
	 * -1 means that no palette index is drawn transparent.
	 */
	private int PaletteTransparentIndex = -1;
	private STContent TheParent = null;

	/** One of byte[][], short[][], int[][], float[][] or double[][]; null when not allocated. */
	private Object TheData = null;
	/** Null when there is no mask; a zero entry marks a pixel without a value. */
	private byte[][] TheMask = null;

	/** The last drawing image and the settings it was made with; DisplayChanged drops it. */
	private Image TheDrawingImage = null;
	/**
	 * Text built from every argument of GetDrawingImage; the cached image is reused only when a
	 * new call builds an equal key.
	 */
	private String TheDrawingKey = null;

	public STRaster() { }

	/** A raster with the properties of TheRaster, allocated, with its pixels and/or mask copied when asked. */
	public STRaster(STRaster TheRaster, boolean CopyData, boolean CopyMask) throws Exception {
		// Properties come first, so Allocate sizes the matrix from TheRaster's width, height,
		// bands and type.
		CopyPropertiesButNotData(TheRaster);
		// Allocate clears the mask, which is why the mask is cloned only after it.
		Allocate();
		if ( CopyData ) CopyData(TheRaster);
		if ( ( CopyMask ) && ( TheRaster.TheMask != null ) ) TheMask = STArrayUtil.Clone(TheRaster.TheMask);
	}

	// Memory

	public void Allocate() throws Exception {
		// A raster with zero width or height cannot be allocated, so width and height must be set
		// first, by the setters or SetProperties.
		if ( ( WidthInPixels <= 0 ) || ( HeightInPixels <= 0 ) ) throw new Exception("Sorry, the raster needs a width and height before it is allocated");
		// Bands are interleaved in each row: a 100 pixel wide RGB raster gets rows of 300 samples,
		// with pixel x, band b at x * 3 + b.
		int Length = WidthInPixels * NumBands;
		switch ( DataType ) {
			case UINT8: TheData = new byte[HeightInPixels][Length]; break;
			case INT16: case UINT16: TheData = new short[HeightInPixels][Length]; break;
			case INT32: TheData = new int[HeightInPixels][Length]; break;
			case FLOAT32: TheData = new float[HeightInPixels][Length]; break;
			default: TheData = new double[HeightInPixels][Length]; break;
		}
		// A new matrix starts with no mask, so every pixel counts as valid until a mask is set.
		TheMask = null;
		DisplayChanged();
	}
	public void Deallocate() throws Exception {
		TheData = null;
		TheMask = null;
		DisplayChanged();
	}
	public boolean GetAllocated() { return TheData != null; }

	public static int GetBytesPerSample(DATA_TYPE TheType) {
		switch ( TheType ) {
			case UINT8: return 1;
			case INT16: case UINT16: return 2;
			case INT32: case FLOAT32: return 4;
			default: return 8;
		}
	}
	/**
	 * Computed in long so large rasters do not wrap: 20000 x 20000 pixels x 3 bands of FLOAT32 is
	 * 4800000000 bytes, beyond int range.
	 */
	public long GetSizeInBytes() { return (long)WidthInPixels * HeightInPixels * NumBands * GetBytesPerSample(DataType); }

	// Copying

	/** Copies every property, never the pixels, and leaves this raster unallocated. */
	public void CopyPropertiesButNotData(STRaster TheRaster) throws Exception {
		WidthInPixels = TheRaster.WidthInPixels;
		HeightInPixels = TheRaster.HeightInPixels;
		NumBands = TheRaster.NumBands;
		DataType = TheRaster.DataType;
		PixelType = TheRaster.PixelType;
		// Bounds and palette are cloned, so changing them on one raster leaves the other alone;
		// the reference system object is shared by both.
		TheBounds = TheRaster.TheBounds == null ? null : (STBounds)TheRaster.TheBounds.clone();
		TheRefSystem = TheRaster.TheRefSystem;
		ThePalette = TheRaster.ThePalette == null ? null : (STPalette)TheRaster.ThePalette.clone();
		PaletteTransparentIndex = TheRaster.PaletteTransparentIndex;
		TheData = null;
		TheMask = null;
		DisplayChanged();
	}
	/** Copies the properties and, when TheRaster is allocated, its pixels and mask. */
	public void Copy(STRaster TheRaster) throws Exception {
		CopyPropertiesButNotData(TheRaster);
		if ( TheRaster.GetAllocated() ) {
			// Allocate clears the mask, so the mask clone has to come after CopyData.
			Allocate();
			CopyData(TheRaster);
			if ( TheRaster.TheMask != null ) TheMask = STArrayUtil.Clone(TheRaster.TheMask);
		}
	}
	/** Copies the pixels of a raster of the same size into this allocated raster, converting data types as needed. */
	public void CopyData(STRaster TheInput) throws Exception {
		// The band count has to match too: a 3-band raster cannot take pixels from a 1-band one of
		// the same size.
		if ( ( TheInput.WidthInPixels != WidthInPixels ) || ( TheInput.HeightInPixels != HeightInPixels ) || ( TheInput.NumBands != NumBands ) )
			throw new Exception("Sorry, the rasters must have the same dimensions to copy pixels");
		// Allocating here also drops any mask this raster had.
		if ( TheData == null ) Allocate();
		if ( TheInput.DataType == DataType ) {
			// With the same type each row is copied whole; Array.get fetches the row from
			// whichever typed matrix TheData holds.
			for (int y = 0; y < HeightInPixels; y++) System.arraycopy(Array.get(TheInput.TheData,y),0,Array.get(TheData,y),0,WidthInPixels * NumBands);
		} else {
			// Different types go sample by sample through double, so SetPixel rounds and clips:
			// FLOAT32 300.7 copied into UINT8 becomes 255, and -4.2 becomes 0.
			for (int y = 0; y < HeightInPixels; y++)
				for (int x = 0; x < WidthInPixels; x++)
					for (int b = 0; b < NumBands; b++) SetPixel(x,y,b,TheInput.GetPixel(x,y,b));
		}
		DisplayChanged();
	}
	/** A deep copy with no parent, so it can be changed and re-parented freely. */
	@Override
	public Object clone() {
		STRaster TheResult = new STRaster();
		try {
			// Copy never touches TheParent, so the copy starts without one; the name is set
			// separately because Copy handles only raster properties.
			TheResult.Copy(this);
			TheResult.SetName(GetName());
		} catch (Exception TheException) {
			throw new RuntimeException(TheException);
		}
		return TheResult;
	}

	// Pixels

	/** The value of one sample; unsigned types give 0..255 and 0..65535. */
	public double GetPixel(int x, int y, int Band) {
		// Index into the interleaved row: pixel 5, band 2 of a 3-band raster is entry 17. There is
		// no bounds check, so the matrix must be allocated and x, y and Band in range.
		int Index = x * NumBands + Band;
		switch ( DataType ) {
			// Java bytes are signed, so the mask turns a stored -56 back into 200.
			case UINT8: return ((byte[][])TheData)[y][Index] & 0xFF;
			case INT16: return ((short[][])TheData)[y][Index];
			case UINT16: return ((short[][])TheData)[y][Index] & 0xFFFF;
			case INT32: return ((int[][])TheData)[y][Index];
			case FLOAT32: return ((float[][])TheData)[y][Index];
			default: return ((double[][])TheData)[y][Index];
		}
	}
	/** Sets one sample; integer types round and clip the value to their range. */
	public void SetPixel(int x, int y, int Band, double Value) {
		int Index = x * NumBands + Band;
		switch ( DataType ) {
			// Values 128..255 wrap to negative bytes on the cast; GetPixel masks them back.
			case UINT8: ((byte[][])TheData)[y][Index] = (byte)Clip(Value,0,255); break;
			case INT16: ((short[][])TheData)[y][Index] = (short)Clip(Value,Short.MIN_VALUE,Short.MAX_VALUE); break;
			case UINT16: ((short[][])TheData)[y][Index] = (short)Clip(Value,0,65535); break;
			// Math.round returns a long, which the clip has already kept inside int range.
			case INT32: ((int[][])TheData)[y][Index] = (int)Clip(Value,Integer.MIN_VALUE,Integer.MAX_VALUE); break;
			// Floating types keep the value as it is, NaN included, and NaN is how they mark
			// pixels without a value.
			case FLOAT32: ((float[][])TheData)[y][Index] = (float)Value; break;
			default: ((double[][])TheData)[y][Index] = Value; break;
		}
	}
	private static long Clip(double Value, double Min, double Max) {
		// Integer types have no NaN, so NaN is stored as 0.
		if ( Double.isNaN(Value) ) return 0;
		// For UINT8, 254.6 rounds to 255 and 300 clips to 255.
		return Math.round(Math.max(Min,Math.min(Max,Value)));
	}
	/** True when the pixel has a value: inside the mask and not NaN in band 0. */
	public boolean IsValid(int x, int y) {
		// Only band 0 is tested for NaN, and integer types never hold NaN, so for them the mask
		// alone decides.
		if ( ( TheMask != null ) && ( TheMask[y][x] == 0 ) ) return false;
		return !Double.isNaN(GetPixel(x,y,0));
	}
	/** One value per band for the pixel that holds the point, or null outside the raster or on a pixel without a value. */
	public double[] GetPixelByRef(double RefX, double RefY) throws Exception {
		if ( ( TheData == null ) || ( TheBounds == null ) ) return null;
		// Floors from the pixel's corner rather than its center, so any point inside a pixel picks
		// that pixel.
		int x = (int)Math.floor((RefX - TheBounds.GetXMin()) / GetPixelRefWidth());
		// With a negative pixel height, for example YMax 100, pixel height -2 and RefY 95: (95 -
		// 100) / -2 = 2.5, which floors to row 2.
		int y = (int)Math.floor((RefY - TheBounds.GetYMax()) / GetPixelRefHeight());
		if ( ( x < 0 ) || ( y < 0 ) || ( x >= WidthInPixels ) || ( y >= HeightInPixels ) ) return null;
		// Unlike IsValid, this does not reject a NaN sample; the NaN is returned in the array.
		if ( ( TheMask != null ) && ( TheMask[y][x] == 0 ) ) return null;
		double[] TheResult = new double[NumBands];
		for (int b = 0; b < NumBands; b++) TheResult[b] = GetPixel(x,y,b);
		return TheResult;
	}

	// Matrices: the raster's own storage (not copies), or null when the data type differs.
	public byte[][] GetMatrixOfBytes() { return DataType == DATA_TYPE.UINT8 ? (byte[][])TheData : null; }
	public short[][] GetMatrixOfShorts() { return ( DataType == DATA_TYPE.INT16 || DataType == DATA_TYPE.UINT16 ) ? (short[][])TheData : null; }
	public int[][] GetMatrixOfInts() { return DataType == DATA_TYPE.INT32 ? (int[][])TheData : null; }
	public float[][] GetMatrixOfFloats() { return DataType == DATA_TYPE.FLOAT32 ? (float[][])TheData : null; }
	public double[][] GetMatrixOfDoubles() { return DataType == DATA_TYPE.FLOAT64 ? (double[][])TheData : null; }

	public byte[][] GetMaskMatrix() { return TheMask; }
	/**
	 * The matrix is kept as given, and it must be HeightInPixels rows of WidthInPixels bytes to
	 * fit the [y][x] indexing used everywhere.
	 */
	public void SetMaskMatrix(byte[][] New) { TheMask = New; DisplayChanged(); }
	public boolean HasMask() { return TheMask != null; }

	// Statistics

	/** [band][0 = min, 1 = max] over the pixels with values; null when there are none or no pixels. */
	public double[][] GetMinMaxes() {
		if ( TheData == null ) return null;
		double[][] TheResult = null;
		for (int y = 0; y < HeightInPixels; y++) {
			for (int x = 0; x < WidthInPixels; x++) {
				// A masked-out pixel is skipped for all bands, while a NaN sample skips only its
				// own band.
				if ( ( TheMask != null ) && ( TheMask[y][x] == 0 ) ) continue;
				for (int b = 0; b < NumBands; b++) {
					double Value = GetPixel(x,y,b);
					if ( Double.isNaN(Value) ) continue;
					// The result is created at the first usable sample, so a raster with none
					// returns null rather than the MAX_VALUE starting values.
					if ( TheResult == null ) {
						TheResult = new double[NumBands][];
						// A band whose samples are all NaN keeps MAX_VALUE as its min and
						// -MAX_VALUE as its max.
						for (int i = 0; i < NumBands; i++) TheResult[i] = new double[] { Double.MAX_VALUE, -Double.MAX_VALUE };
					}
					if ( Value < TheResult[b][0] ) TheResult[b][0] = Value;
					if ( Value > TheResult[b][1] ) TheResult[b][1] = Value;
				}
			}
		}
		return TheResult;
	}
	public STRasterHistogram GetHistogram(STBounds TheArea) throws Exception { return new STRasterHistogram(this,TheArea); }

	// Geometry: reference coordinates of a pixel are those of its center

	public STBounds GetBounds() { return TheBounds; }
	public void SetBounds(STBounds New) { TheBounds = New; }
	public double GetRefX() throws Exception { return TheBounds.GetXMin(); }
	public double GetRefY() throws Exception { return TheBounds.GetYMax(); }
	/**
	 * Size of a pixel in reference units; all the geometry methods need bounds to be set.
	 */
	public double GetPixelRefWidth() throws Exception { return TheBounds.GetWidth() / WidthInPixels; }
	/** Negative when rows run from north to south, as in a world file. */
	public double GetPixelRefHeight() throws Exception { return TheBounds.GetHeight() / HeightInPixels; }
	/**
	 * Adding 0.5 gives the pixel's center: pixel 0 of bounds starting at XMin 10 with pixels 2
	 * wide maps to 11.
	 */
	public double GetRefXFromPixelX(double PixelX) throws Exception { return TheBounds.GetXMin() + (PixelX + 0.5) * GetPixelRefWidth(); }
	public double GetRefYFromPixelY(double PixelY) throws Exception { return TheBounds.GetYMax() + (PixelY + 0.5) * GetPixelRefHeight(); }
	/**
	 * The inverse of GetRefXFromPixelX, so a pixel's center gives a whole number and its left edge
	 * gives -0.5.
	 */
	public double GetPixelXFromRefX(double RefX) throws Exception { return (RefX - TheBounds.GetXMin()) / GetPixelRefWidth() - 0.5; }
	public double GetPixelYFromRefY(double RefY) throws Exception { return (RefY - TheBounds.GetYMax()) / GetPixelRefHeight() - 0.5; }
	/**
	 * The absolute value keeps the size positive when the pixel height is negative.
	 */
	public double GetRefWidthFromPixelWidth(double PixelWidth) throws Exception { return PixelWidth * Math.abs(GetPixelRefWidth()); }
	public double GetRefHeightFromPixelHeight(double PixelHeight) throws Exception { return PixelHeight * Math.abs(GetPixelRefHeight()); }

	// Drawing

	/**
	 * A UINT8 raster ready to draw, laid out per its pixel type: GRAY one byte; N_BAND two bytes
	 * (gray, alpha); RGB three; ARGB four (red, green, blue, alpha); PALETTE one index. Values are
	 * stretched from StretchMin..StretchMax to 0..255 when StretchFlag is set, else clipped. A gray
	 * raster with a colour ramp gives ARGB. Pixels without a value become transparent, the others
	 * get the Transparency (0..255) as alpha.
	 */
	public STRaster GetDrawingRaster(boolean StretchFlag, double StretchMin, double StretchMax, STColorRamp TheColorRamp, int Transparency) throws Exception {
		if ( TheData == null ) throw new Exception("Sorry, the raster has no pixels to draw");
		int InBands = NumBands;
		int OutBands = 1;
		PIXEL_TYPE OutType = PIXEL_TYPE.GRAY;
		boolean HasInvalid = false;
		// Scans only until it finds the first pixel without a value; the result decides whether
		// the output needs alpha.
		for (int y = 0; ( y < HeightInPixels ) && ( !HasInvalid ); y++)
			for (int x = 0; ( x < WidthInPixels ) && ( !HasInvalid ); x++) HasInvalid = !IsValid(x,y);
		// With Transparency 255, every pixel valid and no colour ramp, there is no alpha, so a
		// gray raster stays one-band GRAY.
		boolean Alpha = ( Transparency < 255 ) || HasInvalid;
		if ( PixelType == PIXEL_TYPE.PALETTE ) {
			// Palette indices are copied as they are, never stretched or coloured.
			OutType = PIXEL_TYPE.PALETTE;
		} else if ( ( PixelType == PIXEL_TYPE.ARGB ) || ( ( PixelType == PIXEL_TYPE.RGB ) && ( Alpha ) ) || ( ( TheColorRamp != null ) && ( InBands == 1 || PixelType == PIXEL_TYPE.GRAY || PixelType == PIXEL_TYPE.N_BAND ) ) ) {
			OutType = PIXEL_TYPE.ARGB; OutBands = 4;
		} else if ( PixelType == PIXEL_TYPE.RGB ) {
			OutType = PIXEL_TYPE.RGB; OutBands = 3;
		} else if ( Alpha ) {
			// A gray raster that needs alpha becomes two bands, gray then alpha.
			OutType = PIXEL_TYPE.N_BAND; OutBands = 2;
		}
		STRaster TheResult = new STRaster();
		// Copies bounds and palette, then overrides the data type, pixel type and band count
		// before Allocate, so the matrix gets the output layout.
		TheResult.CopyPropertiesButNotData(this);
		TheResult.DataType = DATA_TYPE.UINT8;
		TheResult.PixelType = OutType;
		TheResult.NumBands = OutBands;
		TheResult.Allocate();
		byte[][] Destin = TheResult.GetMatrixOfBytes();
		double Range = StretchMax - StretchMin;
		// Reads at most four input bands: a single-band raster reads only band 0, RGB three, ARGB
		// four.
		int[] Gray = new int[Math.min(InBands,4)];
		for (int y = 0; y < HeightInPixels; y++) {
			byte[] Row = Destin[y];
			for (int x = 0; x < WidthInPixels; x++) {
				boolean Valid = IsValid(x,y);
				// Alpha for this pixel is 0 without a value and Transparency otherwise; ARGB input
				// replaces it below.
				int A = Valid ? Transparency : 0;
				for (int b = 0; b < Gray.length; b++) {
					double Value = GetPixel(x,y,b);
					// The alpha band of ARGB input is never stretched.
					if ( ( StretchFlag ) && ( OutType != PIXEL_TYPE.PALETTE ) && ( !( PixelType == PIXEL_TYPE.ARGB && b == 3 ) ) )
						Value = Range == 0 ? 0 : (Value - StretchMin) / Range * 255;
					Gray[b] = (int)Clip(Value,0,255);
				}
				int Index = x * OutBands;
				switch ( OutType ) {
					// GRAY and PALETTE both store a single byte, which for PALETTE is the index.
					case PALETTE: case GRAY: Row[Index] = (byte)Gray[0]; break;
					case N_BAND: Row[Index] = (byte)Gray[0]; Row[Index + 1] = (byte)A; break;
					case RGB: for (int b = 0; b < 3; b++) Row[Index + b] = (byte)Gray[b]; break;
					default:
						if ( ( PixelType == PIXEL_TYPE.RGB ) || ( PixelType == PIXEL_TYPE.ARGB ) ) {
							for (int b = 0; b < 3; b++) Row[Index + b] = (byte)Gray[b];
							// The input alpha is scaled by Transparency: alpha 128 with
							// Transparency 128 gives 64.
							if ( PixelType == PIXEL_TYPE.ARGB ) A = Valid ? Gray[3] * Transparency / 255 : 0;
						} else {
							// Only a ramp raster reaches this branch, since the ARGB case for a
							// non-RGB type requires TheColorRamp; the colour comes from band 0
							// after stretching or clipping.
							Color TheColor = TheColorRamp.GetColor(Gray[0]);
							Row[Index] = (byte)TheColor.getRed();
							Row[Index + 1] = (byte)TheColor.getGreen();
							Row[Index + 2] = (byte)TheColor.getBlue();
						}
						Row[Index + 3] = (byte)A;
				}
			}
		}
		return TheResult;
	}

	/** The drawing raster as an image, scaled by ScaleX and ScaleY (nearest neighbour). */
	public Image GetDrawingImage(boolean StretchFlag, double StretchMin, double StretchMax, STColorRamp TheColorRamp, int Transparency, double ScaleX, double ScaleY) throws Exception {
		// The ramp enters the key by object identity, so a ramp changed in place keeps the same
		// key and DisplayChanged is what forces a rebuild.
		String Key = StretchFlag + "," + StretchMin + "," + StretchMax + "," + System.identityHashCode(TheColorRamp) + "," + Transparency + "," + ScaleX + "," + ScaleY;
		if ( ( TheDrawingImage != null ) && ( Key.equals(TheDrawingKey) ) ) return TheDrawingImage;
		STRaster TheRaster = GetDrawingRaster(StretchFlag,StretchMin,StretchMax,TheColorRamp,Transparency);
		// Built at one image pixel per raster pixel; scaling follows.
		BufferedImage TheImage = new BufferedImage(WidthInPixels,HeightInPixels,BufferedImage.TYPE_INT_ARGB);
		byte[][] Source = TheRaster.GetMatrixOfBytes();
		for (int y = 0; y < HeightInPixels; y++) {
			for (int x = 0; x < WidthInPixels; x++) {
				int R, G, B, A = 255;
				switch ( TheRaster.PixelType ) {
					case ARGB: R = Source[y][x * 4] & 0xFF; G = Source[y][x * 4 + 1] & 0xFF; B = Source[y][x * 4 + 2] & 0xFF; A = Source[y][x * 4 + 3] & 0xFF; break;
					case RGB: R = Source[y][x * 3] & 0xFF; G = Source[y][x * 3 + 1] & 0xFF; B = Source[y][x * 3 + 2] & 0xFF; break;
					case N_BAND: R = G = B = Source[y][x * 2] & 0xFF; A = Source[y][x * 2 + 1] & 0xFF; break;
					case PALETTE: {
						int Index = Source[y][x] & 0xFF;
						// A missing palette, or an index past its last entry, draws black.
						Color TheColor = ( ThePalette != null ) && ( Index < ThePalette.GetNumEntries() ) ? ThePalette.GetColor(Index) : Color.BLACK;
						R = TheColor.getRed(); G = TheColor.getGreen(); B = TheColor.getBlue();
						// Palette alpha comes from PaletteTransparentIndex and from IsValid on
						// this raster, since the one-byte palette layout carries no alpha.
						A = ( Index == PaletteTransparentIndex ) || ( !IsValid(x,y) ) ? 0 : Transparency;
						break;
					}
					// GRAY repeats its one byte in red, green and blue, fully opaque.
					default: R = G = B = Source[y][x] & 0xFF;
				}
				// Packs the channels as 0xAARRGGBB, the layout TYPE_INT_ARGB uses.
				TheImage.setRGB(x,y,(A << 24) | (R << 16) | (G << 8) | B);
			}
		}
		Image TheResult = TheImage;
		if ( ( ScaleX != 1 ) || ( ScaleY != 1 ) ) {
			// Rounds up and keeps at least one pixel: 100 pixels at ScaleX 0.333 give 34, and 1
			// pixel at 0.1 gives 1.
			BufferedImage Scaled = new BufferedImage(Math.max(1,(int)Math.ceil(WidthInPixels * ScaleX)),Math.max(1,(int)Math.ceil(HeightInPixels * ScaleY)),BufferedImage.TYPE_INT_ARGB);
			Graphics2D TheGraphics = Scaled.createGraphics();
			// Nearest neighbour keeps pixel edges sharp and leaves palette colours unblended.
			TheGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			TheGraphics.drawImage(TheImage,0,0,Scaled.getWidth(),Scaled.getHeight(),null);
			TheGraphics.dispose();
			TheResult = Scaled;
		}
		// Kept for the next call with the same key until DisplayChanged clears it.
		TheDrawingImage = TheResult;
		TheDrawingKey = Key;
		return TheResult;
	}
	/** Drops the cached drawing image, so the next paint rebuilds it. */
	public void DisplayChanged() {
		TheDrawingImage = null;
		TheDrawingKey = null;
	}

	// Information

	public String GetInformation() throws Exception {
		String TheResult = "Width: " + WidthInPixels + " pixels\nHeight: " + HeightInPixels + " pixels\nNumber of Bands: " + NumBands +
			"\nData Type: " + DataType + "\nPixel Type: " + PixelType + "\n";
		if ( TheBounds != null ) {
			TheResult += "Bounds: XMin=" + TheBounds.GetXMin() + " XMax=" + TheBounds.GetXMax() + " YMin=" + TheBounds.GetYMin() + " YMax=" + TheBounds.GetYMax() + "\n";
			// The pixel height shows as negative when the bounds have a negative height.
			TheResult += "Pixel Size: " + GetPixelRefWidth() + " x " + GetPixelRefHeight() + "\n";
		}
		if ( ThePalette != null ) TheResult += "Palette: " + ThePalette.GetNumEntries() + " entries\n";
		if ( TheMask != null ) TheResult += "Has Mask: Yes\n";
		return TheResult;
	}

	// Settings: an allocated raster carries its pixels (and mask) as Base64 text

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		TheSettings.Add(STRaster.class,"WidthInPixels",WidthInPixels);
		TheSettings.Add(STRaster.class,"HeightInPixels",HeightInPixels);
		TheSettings.Add(STRaster.class,"NumBands",NumBands);
		TheSettings.Add(STRaster.class,"DataType",DataType.name());
		TheSettings.Add(STRaster.class,"PixelType",PixelType.name());
		if ( TheBounds != null ) {
			TheSettings.Add(STRaster.class,"XMin",TheBounds.GetXMin());
			TheSettings.Add(STRaster.class,"YMax",TheBounds.GetYMax());
			TheSettings.Add(STRaster.class,"RefWidth",TheBounds.GetWidth());
			TheSettings.Add(STRaster.class,"RefHeight",TheBounds.GetHeight());
		}
		// The default -1 is not written, and SetProperties then keeps its current value.
		if ( PaletteTransparentIndex != -1 ) TheSettings.Add(STRaster.class,"PaletteTransparentIndex",PaletteTransparentIndex);
		if ( ThePalette != null ) TheSettings.Add(STRaster.class,"Palette",ThePalette.ToString());
		if ( TheData != null ) {
			int Bytes = GetBytesPerSample(DataType);
			ByteBuffer TheBuffer = ByteBuffer.allocate((int)GetSizeInBytes());
			for (int y = 0; y < HeightInPixels; y++) {
				Object Row = Array.get(TheData,y);
				switch ( DataType ) {
					case UINT8: TheBuffer.put((byte[])Row); break;
					// The typed view starts at the buffer's current position, writes in the
					// buffer's default big-endian order, and leaves that position where it was.
					case INT16: case UINT16: TheBuffer.asShortBuffer().put((short[])Row); break;
					case INT32: TheBuffer.asIntBuffer().put((int[])Row); break;
					case FLOAT32: TheBuffer.asFloatBuffer().put((float[])Row); break;
					default: TheBuffer.asDoubleBuffer().put((double[])Row); break;
				}
				// So the position is moved on by one row of bytes here: FLOAT32 with 10 pixels and
				// 3 bands moves 120 bytes. A byte put already moves it, hence only for Bytes > 1.
				if ( Bytes > 1 ) TheBuffer.position(TheBuffer.position() + Bytes * WidthInPixels * NumBands);
			}
			TheSettings.Add(STRaster.class,"Data",Base64.getEncoder().encodeToString(TheBuffer.array()));
			if ( TheMask != null ) {
				// One byte per pixel, rows in order, with no bands.
				ByteBuffer TheMaskBuffer = ByteBuffer.allocate(WidthInPixels * HeightInPixels);
				for (byte[] Row : TheMask) TheMaskBuffer.put(Row);
				TheSettings.Add(STRaster.class,"Mask",Base64.getEncoder().encodeToString(TheMaskBuffer.array()));
			}
		}
	}
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		// Each Get falls back to the current value when its key is absent.
		WidthInPixels = TheSettings.Get(STRaster.class,"WidthInPixels",WidthInPixels);
		HeightInPixels = TheSettings.Get(STRaster.class,"HeightInPixels",HeightInPixels);
		NumBands = TheSettings.Get(STRaster.class,"NumBands",NumBands);
		DataType = DATA_TYPE.valueOf(TheSettings.Get(STRaster.class,"DataType",DataType.name()));
		PixelType = PIXEL_TYPE.valueOf(TheSettings.Get(STRaster.class,"PixelType",PixelType.name()));
		// NaN as the default marks absent bounds, in which case the current bounds are kept.
		double RefWidth = TheSettings.Get(STRaster.class,"RefWidth",Double.NaN);
		if ( !Double.isNaN(RefWidth) )
			TheBounds = new STBounds(TheSettings.Get(STRaster.class,"XMin",0.0),TheSettings.Get(STRaster.class,"YMax",0.0),RefWidth,TheSettings.Get(STRaster.class,"RefHeight",0.0));
		PaletteTransparentIndex = TheSettings.Get(STRaster.class,"PaletteTransparentIndex",PaletteTransparentIndex);
		String Temp = TheSettings.Get(STRaster.class,"Palette","");
		// An empty or absent palette string keeps the current palette.
		if ( Temp.length() > 0 ) ThePalette = STPalette.FromString(Temp);
		Temp = TheSettings.Get(STRaster.class,"Data","");
		if ( Temp.length() > 0 ) {
			// Has to follow the reads above: Allocate sizes the matrix from the width, height,
			// bands and type just read, and clears the mask.
			Allocate();
			ByteBuffer TheBuffer = ByteBuffer.wrap(Base64.getDecoder().decode(Temp));
			int Bytes = GetBytesPerSample(DataType);
			for (int y = 0; y < HeightInPixels; y++) {
				Object Row = Array.get(TheData,y);
				switch ( DataType ) {
					case UINT8: TheBuffer.get((byte[])Row); break;
					case INT16: case UINT16: TheBuffer.asShortBuffer().get((short[])Row); break;
					case INT32: TheBuffer.asIntBuffer().get((int[])Row); break;
					case FLOAT32: TheBuffer.asFloatBuffer().get((float[])Row); break;
					default: TheBuffer.asDoubleBuffer().get((double[])Row); break;
				}
				// Same position handling as in GetProperties, so rows are read back in the order
				// they were written.
				if ( Bytes > 1 ) TheBuffer.position(TheBuffer.position() + Bytes * WidthInPixels * NumBands);
			}
			Temp = TheSettings.Get(STRaster.class,"Mask","");
			if ( Temp.length() > 0 ) {
				ByteBuffer TheMaskBuffer = ByteBuffer.wrap(Base64.getDecoder().decode(Temp));
				// A mask is read only when data is present, matching GetProperties, which writes
				// it only then.
				TheMask = new byte[HeightInPixels][WidthInPixels];
				for (byte[] Row : TheMask) TheMaskBuffer.get(Row);
			}
		}
	}

	// Accessors

	public int GetWidthInPixels() { return WidthInPixels; }
	/**
	 * The size, band and type setters leave the matrix alone; Allocate must follow for GetPixel to
	 * index the new layout.
	 */
	public void SetWidthInPixels(int New) { WidthInPixels = New; }
	public int GetHeightInPixels() { return HeightInPixels; }
	public void SetHeightInPixels(int New) { HeightInPixels = New; }
	public int GetNumBands() { return NumBands; }
	public void SetNumBands(int New) { NumBands = New; }
	public DATA_TYPE GetDataType() { return DataType; }
	public void SetDataType(DATA_TYPE New) { DataType = New; }
	public PIXEL_TYPE GetPixelType() { return PixelType; }
	/** Before allocation the pixel type also sets the band count (GRAY and PALETTE 1, RGB 3, ARGB 4). */
	public void SetPixelType(PIXEL_TYPE New) {
		PixelType = New;
		// Once the raster is allocated the band count stays, so the pixel type only changes how
		// the bands are drawn.
		if ( TheData == null ) {
			// N_BAND sets no count and keeps the current one.
			if ( ( New == PIXEL_TYPE.GRAY ) || ( New == PIXEL_TYPE.PALETTE ) ) NumBands = 1;
			else if ( New == PIXEL_TYPE.RGB ) NumBands = 3;
			else if ( New == PIXEL_TYPE.ARGB ) NumBands = 4;
		}
		DisplayChanged();
	}
	public STPalette GetPalette() { return ThePalette; }
	/**
	 * Kept as given, not cloned as in CopyPropertiesButNotData.
	 */
	public void SetPalette(STPalette New) { ThePalette = New; DisplayChanged(); }
	public int GetPaletteTransparentIndex() { return PaletteTransparentIndex; }
	public void SetPaletteTransparentIndex(int New) { PaletteTransparentIndex = New; DisplayChanged(); }
	public STSRS GetRefSystem() { return TheRefSystem; }
	public void SetRefSystem(STSRS New) { TheRefSystem = New; }
	public STContent GetParent() { return TheParent; }
	/**
	 * Copy and clone never carry the parent over.
	 */
	public void SetParent(STContent New) { TheParent = New; }
}
