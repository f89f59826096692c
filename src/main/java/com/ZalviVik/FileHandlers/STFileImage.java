/*
 * ReadRaster decodes the file with ImageIO and takes the raster's data type from the buffer type
 * and its pixel type from the color model and band count. It then copies any index palette, sets
 * pixel-space bounds, calls LoadWorldFile and copies the samples one row of one band at a time.
 * WriteRaster reverses this: NewImage builds an empty image with a color model that the format
 * named by the path's extension can hold, samples are copied in row by row, and the first ImageIO
 * writer for that format writes the file while reporting progress.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.File.STWriteFileProgressListener;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Image rasters through javax.imageio: TIFF (any data type, so float grids keep their values),
 * PNG (8 and 16 bit) and JPEG (8 bit, no alpha), georeferenced by world files (.tfw, .pgw,
 * .jgw). Without a world file an image covers (0, 0) to (width, height).
 */
public class STFileImage extends STFileRaster {

	private static STFileFormatter[] TheFileFormats = {
		new STFileFormatter(STFileImage.class,"TIFF Image",new String[] { "tif", "tiff" },true,true),
		new STFileFormatter(STFileImage.class,"PNG Image","png",true,true),
		new STFileFormatter(STFileImage.class,"JPEG Image",new String[] { "jpg", "jpeg" },true,true)
	};

	public STFileImage() throws Exception {
		SetName("Image File Handler");
	}

	@Override
	public STFileFormatter[] GetFileFormats(Class TheClass) { return TheFileFormats; }
	@Override
	public boolean SupportsWriting() { return true; }

	/**
	 * Anything but png, jpg or jpeg, tif and tiff included, is handled as TIFF.
	 */
	private String GetFormatName() throws Exception {
		String Path = GetPath().toLowerCase();
		if ( Path.endsWith(".png") ) return "png";
		if ( Path.endsWith(".jpg") || Path.endsWith(".jpeg") ) return "jpeg";
		return "tiff";
	}

	@Override
	public void ReadRaster(STRaster TheRaster) throws Exception {
		BufferedImage TheImage = ImageIO.read(new File(GetPath()));
		// ImageIO.read returns null when no installed reader accepts the file.
		if ( TheImage == null ) throw new Exception("Sorry, " + GetPath() + " is not an image we can read");
		WritableRaster TheData = TheImage.getRaster();
		ColorModel TheColorModel = TheImage.getColorModel();
		int Width = TheImage.getWidth(), Height = TheImage.getHeight();
		int NumBands = TheData.getNumBands();
		// Packed models keep several samples in one buffer element, as in TYPE_INT_RGB or 1-bit
		// images. The buffer type then says nothing of the sample size, so these images load as
		// UINT8.
		boolean Packed = ( TheData.getSampleModel() instanceof SinglePixelPackedSampleModel ) || ( TheData.getSampleModel() instanceof MultiPixelPackedSampleModel );
		STRaster.DATA_TYPE DataType = STRaster.DATA_TYPE.UINT8;
		if ( !Packed ) {
			// TYPE_BYTE and any type not listed keep UINT8.
			switch ( TheData.getDataBuffer().getDataType() ) {
				case DataBuffer.TYPE_USHORT: DataType = STRaster.DATA_TYPE.UINT16; break;
				case DataBuffer.TYPE_SHORT: DataType = STRaster.DATA_TYPE.INT16; break;
				case DataBuffer.TYPE_INT: DataType = STRaster.DATA_TYPE.INT32; break;
				case DataBuffer.TYPE_FLOAT: DataType = STRaster.DATA_TYPE.FLOAT32; break;
				case DataBuffer.TYPE_DOUBLE: DataType = STRaster.DATA_TYPE.FLOAT64; break;
			}
		}
		STRaster.PIXEL_TYPE PixelType = STRaster.PIXEL_TYPE.N_BAND;
		// The palette is tested first, so a one-band indexed image becomes PALETTE, not GRAY;
		// cases that match none of these, such as two bands or 16-bit RGB, stay N_BAND.
		if ( TheColorModel instanceof IndexColorModel ) PixelType = STRaster.PIXEL_TYPE.PALETTE;
		else if ( NumBands == 1 ) PixelType = STRaster.PIXEL_TYPE.GRAY;
		else if ( ( NumBands == 3 ) && ( DataType == STRaster.DATA_TYPE.UINT8 ) ) PixelType = STRaster.PIXEL_TYPE.RGB;
		else if ( ( NumBands == 4 ) && ( TheColorModel.hasAlpha() ) && ( DataType == STRaster.DATA_TYPE.UINT8 ) ) PixelType = STRaster.PIXEL_TYPE.ARGB;
		TheRaster.SetWidthInPixels(Width);
		TheRaster.SetHeightInPixels(Height);
		TheRaster.SetDataType(DataType);
		TheRaster.SetPixelType(PixelType);
		TheRaster.SetNumBands(NumBands);
		if ( TheColorModel instanceof IndexColorModel ) {
			IndexColorModel TheIndexModel = (IndexColorModel)TheColorModel;
			STPalette ThePalette = new STPalette(TheIndexModel.getMapSize());
			// Color(int) drops the alpha byte that getRGB returns, so only the transparent index
			// below carries transparency.
			for (int i = 0; i < ThePalette.GetNumEntries(); i++) ThePalette.SetColor(i,new Color(TheIndexModel.getRGB(i)));
			TheRaster.SetPalette(ThePalette);
			// getTransparentPixel gives -1 when the model has no transparent index.
			TheRaster.SetPaletteTransparentIndex(TheIndexModel.getTransparentPixel());
		}
		// Pixel space with row 0 at the top: a 200 by 100 image spans x 0 to 200 and y 100 down to
		// 0. LoadWorldFile runs after this default is set.
		TheRaster.SetBounds(new STBounds(0,Height,Width,-Height));
		LoadWorldFile(TheRaster);
		// Allocate comes after the size, type and band settings above.
		TheRaster.Allocate();
		double[] Row = new double[Width];
		for (int y = 0; y < Height; y++) {
			for (int b = 0; b < NumBands; b++) {
				// Samples come back as doubles whatever the buffer type; one Row array is reused
				// for every band and row.
				TheData.getSamples(0,y,Width,1,b,Row);
				for (int x = 0; x < Width; x++) TheRaster.SetPixel(x,y,b,Row[x]);
			}
		}
	}

	/** Makes the image to write; PNG and JPEG take only 8-bit (PNG also 16-bit) data and JPEG no alpha. */
	private BufferedImage NewImage(STRaster TheRaster) throws Exception {
		String Format = GetFormatName();
		int Width = TheRaster.GetWidthInPixels(), Height = TheRaster.GetHeightInPixels(), NumBands = TheRaster.GetNumBands();
		STRaster.DATA_TYPE DataType = TheRaster.GetDataType();
		STRaster.PIXEL_TYPE PixelType = TheRaster.GetPixelType();
		// Only TIFF takes every data type: a FLOAT32 raster saved as .png or a UINT16 raster saved
		// as .jpg throws, while UINT16 saved as .png passes.
		if ( ( !Format.equals("tiff") ) && ( DataType != STRaster.DATA_TYPE.UINT8 ) && ( !( Format.equals("png") && DataType == STRaster.DATA_TYPE.UINT16 ) ) )
			throw new Exception("Sorry, " + Format + " files hold only 8-bit" + ( Format.equals("png") ? " and 16-bit" : "" ) + " rasters; save " + DataType + " rasters as tif");
		// The indexed image is used only for 8-bit palette rasters that carry a palette; other
		// palette rasters fall through to the band-count checks.
		if ( ( PixelType == STRaster.PIXEL_TYPE.PALETTE ) && ( TheRaster.GetPalette() != null ) && ( DataType == STRaster.DATA_TYPE.UINT8 ) ) {
			byte[][] ThePalette = TheRaster.GetPalette().GetData();
			// The palette's three arrays are passed as red, green and blue, and the red array's
			// length sets the map size.
			IndexColorModel TheModel = new IndexColorModel(8,ThePalette[0].length,ThePalette[0],ThePalette[1],ThePalette[2],TheRaster.GetPaletteTransparentIndex());
			return new BufferedImage(Width,Height,BufferedImage.TYPE_BYTE_INDEXED,TheModel);
		}
		// Alpha needs both four bands and the ARGB pixel type; four N_BAND bands end in the
		// exception below.
		boolean Alpha = ( NumBands == 4 ) && ( PixelType == STRaster.PIXEL_TYPE.ARGB );
		if ( Format.equals("jpeg") && Alpha ) throw new Exception("Sorry, jpg files cannot hold transparency; save ARGB rasters as png or tif");
		ColorSpace TheSpace;
		if ( NumBands == 1 ) TheSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		else if ( ( NumBands == 3 ) || Alpha ) TheSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		else throw new Exception("Sorry, image files hold 1, 3 or 4 (ARGB) bands, not " + NumBands);
		int BufferType;
		switch ( DataType ) {
			case UINT8: BufferType = DataBuffer.TYPE_BYTE; break;
			case UINT16: BufferType = DataBuffer.TYPE_USHORT; break;
			case INT16: BufferType = DataBuffer.TYPE_SHORT; break;
			case INT32: BufferType = DataBuffer.TYPE_INT; break;
			case FLOAT32: BufferType = DataBuffer.TYPE_FLOAT; break;
			// FLOAT64 and any other data type use a double buffer.
			default: BufferType = DataBuffer.TYPE_DOUBLE; break;
		}
		ComponentColorModel TheModel = new ComponentColorModel(TheSpace,Alpha,false,Alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE,BufferType);
		// The compatible raster holds one band per color model component, with alpha last when
		// present; WriteRaster fills these bands by index.
		return new BufferedImage(TheModel,TheModel.createCompatibleWritableRaster(Width,Height),false,null);
	}

	@Override
	public void WriteRaster(STRaster TheRaster) throws Exception {
		BufferedImage TheImage = NewImage(TheRaster);
		WritableRaster TheData = TheImage.getRaster();
		int Width = TheRaster.GetWidthInPixels();
		double[] Row = new double[Width];
		for (int y = 0; y < TheRaster.GetHeightInPixels(); y++) {
			for (int b = 0; b < TheRaster.GetNumBands(); b++) {
				for (int x = 0; x < Width; x++) Row[x] = TheRaster.GetPixel(x,y,b);
				// setSamples converts each double to the buffer's element type.
				TheData.setSamples(0,y,Width,1,b,Row);
			}
		}
		Iterator<ImageWriter> TheWriters = ImageIO.getImageWritersByFormatName(GetFormatName());
		if ( !TheWriters.hasNext() ) throw new Exception("Sorry, there is no writer for " + GetFormatName() + " files");
		ImageWriter TheWriter = TheWriters.next();
		File TheFile = new File(GetPath());
		// The old file is removed first. The stream ImageIO opens on an existing file writes over
		// it without truncating, so a smaller new image would leave old bytes at the end.
		TheFile.delete();
		ImageOutputStream TheStream = ImageIO.createImageOutputStream(TheFile);
		try {
			TheWriter.setOutput(TheStream);
			// Reports progress from 0 to 100 percent while the writer runs.
			TheWriter.addIIOWriteProgressListener(new STWriteFileProgressListener(this,"Writing ","%",0,100,0));
			TheWriter.write(TheImage);
		} finally {
			// dispose and close run even when writing throws.
			TheWriter.dispose();
			TheStream.close();
		}
	}
}
