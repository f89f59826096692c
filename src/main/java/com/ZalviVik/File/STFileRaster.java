package com.ZalviVik.File;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterReader;
import com.ZalviVik.Raster.STRasterWriter;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageTypeSpecifier;

/**
 * This is a base file handler for raster formats. Subclasses must override ReadRaster; the writer
 * hooks do nothing. Open/Close for reading bracket the lifetime of TheFileRaster.
 */
public class STFileRaster extends STFileHandler implements STRasterReader, STRasterWriter {

	// Data Members
	private boolean LoadPortion = false;
	private STBounds TheBounds = null;
	private int WidthInPixels = -1;
	private int HeightInPixels = -1;
	private boolean WriteWorldFile = true;
	private STRaster TheFileRaster = null;

	// Internal Function to make sure raster contains a reference system object
	private void LoadRefSystemIntoRaster(STRaster TheRaster) {
		// A reference system is looked up only when the raster has none. It tries this handler's
		// own loader first, then STFileManager. Any error is swallowed, so the raster simply stays
		// without one.
		if ( TheRaster.GetRefSystem() == null ) {
			try {
				STSRS TheRefSystem = LoadRefSystemFromFile();
				if ( TheRefSystem != null ) {
					TheRaster.SetRefSystem(TheRefSystem);
				} else {
					TheRefSystem = STFileManager.LoadRefSystemFromFile(GetPath());
					if ( TheRefSystem != null ) {
						TheRaster.SetRefSystem(TheRefSystem);
					}
				}
			} catch (Exception TheError) {
				
			}
		}
	}

	// Settings Functions
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);

		// Fields still at their defaults (null or -1) are not stored, so -1 acts as "unset".
		if ( TheBounds != null ) {
			TheSettings.Add(STFileRaster.class,"TheBounds",TheBounds);
		}
		if ( WidthInPixels != -1 ) {
			TheSettings.Add(STFileRaster.class,"WidthInPixels",WidthInPixels);
		}
		if ( HeightInPixels != -1 ) {
			TheSettings.Add(STFileRaster.class,"HeightInPixels",HeightInPixels);
		}
	}
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);

		// The current field value is passed as the default, so a missing key leaves the field
		// unchanged.
		TheBounds = TheSettings.Get(STFileRaster.class,"TheBounds",TheBounds);
		WidthInPixels = TheSettings.Get(STFileRaster.class,"WidthInPixels",WidthInPixels);
		HeightInPixels = TheSettings.Get(STFileRaster.class,"HeightInPixels",HeightInPixels);
	}

	// Function to add settings panels
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);

		// Add the raster portion panel if we are loading
		if ( GetMode() == STIO.MODE.LOAD ) {
			// The portion panel only makes sense when loading, since it controls what part is
			// read.
			TheDialog.AddTabPanel("Settings",new STRasterPortionPanel(),true);
		}
	}

	// I/O Functions
	@Override
	public Class[] GetInputClasses(int Index) throws Exception {
		return new Class[] { STLayerRaster.class, STRaster.class };
	}
	
	@Override
	public Class[] GetOutputClasses(int Index) throws Exception {
		return new Class[] { STLayerRaster.class, STRaster.class };
	}
	
	@Override
	public void LoadFromFile(STBase TheContent) throws Exception {
		String FilePath = GetPath();
	
		// Set the name of the dataset into the layer
		TheContent.SetName(STFileUtil.GetFileNameFromPath(FilePath,false));
	
		if ( TheContent instanceof STLayerRaster ) {
			// Get a pointer to the layer object
			STLayerRaster TheLayerRaster = (STLayerRaster) TheContent;
	
			// Clear out any existing reference system and add the new one
			TheLayerRaster.SetRefSystem(null);
	
			// Create new raster
			STRaster TheRaster = new STRaster();
	
			// Open the file
			OpenRasterForReading();
	
			// Try to call load raster
			try {
				if ( LoadPortion ) {
					// Portion loading relies on TheBounds, WidthInPixels and HeightInPixels having
					// been set. Otherwise they are still null and -1.
					ReadRasterPortion(TheRaster,TheBounds,WidthInPixels,HeightInPixels,STSample.METHOD.NEAREST);
				} else {
					ReadRaster(TheRaster);
				}
			} finally {			
				// Close the file
				CloseRasterFromReading();
			}
	
			// Make sure any reference system is loaded
			LoadRefSystemIntoRaster(TheRaster);
	
			// Set the raster back into the layer object
			TheLayerRaster.SetRaster(TheRaster);
	
			// Update the loader
			TheLayerRaster.SetDataSource(this);
	
			// Set the reference system into the layer
			TheLayerRaster.SetRefSystem(TheRaster.GetRefSystem());
		} else if ( TheContent instanceof STRaster ) {
			// A bare STRaster is always loaded in full; LoadPortion applies only to layers.
			LoadRaster((STRaster) TheContent);
		} else {
			throw new Exception("Sorry, we cannot load a raster into a " + TheContent.GetClassName() + " object");
		}
	}

	@Override
	public void SaveToFile(STBase TheContent) throws Exception {
		// Determine type of object to save
		if ( TheContent instanceof STLayerRaster ) {
			// Get a pointer to the layer object
			STLayerRaster TheLayerRaster = (STLayerRaster) TheContent;
	
			// Get a pointer to the data
			STRaster TheRaster = TheLayerRaster.GetRaster();

			// Get a pointer to the reference system
			STSRS TheRefSystem = TheLayerRaster.GetRefSystem();
			// A layer without its own reference system falls back to its parent scene's. If
			// neither has one, null is set and no reference file is saved.
			if ( ( TheRefSystem == null ) && (TheLayerRaster.GetParent() instanceof STScene) ) {
				STScene TheScene = (STScene) TheLayerRaster.GetParent();
				TheRefSystem = TheScene.GetRefSystem();
			}
			// This sets the reference system on the layer's own raster object, not on a copy.
			TheRaster.SetRefSystem(TheRefSystem);

			// Save the raster to a file
			SaveRasterToFile(TheRaster,true);		
		} else if ( TheContent instanceof STRaster ) {
			SaveRasterToFile((STRaster) TheContent,true);
		} else {
			throw new Exception("Sorry, this version of the software cannot save a '" + TheContent.GetClassName() + "'");
		}	
	}

	// Functions to get/set the settings
	public boolean GetWriteWorldFile() { return WriteWorldFile; }
	public void SetWriteWorldFile(boolean NewWriteWorldFile) { WriteWorldFile = NewWriteWorldFile; }

	// Function to get information about the file
	public void LoadRasterInfo(STRaster TheRaster) throws Exception {
		// Open the file
		OpenRasterForReading();
		try {
			ReadRasterInfo(TheRaster);
		} catch (Exception TheException) {
			throw TheException;
		} finally {
			CloseRasterFromReading();
		}

		// Make sure any reference system is loaded
		LoadRefSystemIntoRaster(TheRaster);
	}
	public void LoadRaster(STRaster TheRaster) throws Exception {
		// Open the file
		OpenRasterForReading();
		try {
			ReadRaster(TheRaster);
		} finally {			// Close the file
			CloseRasterFromReading();
		}

		// Make sure any reference system is loaded
		LoadRefSystemIntoRaster(TheRaster);
	}

	/**
	 * The world file is written only after the raster stream is closed, and the reference system
	 * is saved last.
	 */
	public void SaveRasterToFile(STRaster TheRaster,boolean ShowDialogs) throws Exception {
		// Open the file
		OpenRasterForWriting(TheRaster,ShowDialogs);

		// Write out the data
		try {
			WriteRaster(TheRaster);
		} catch (Exception TheException) {
			throw TheException;
		} finally {
			// Close the file
			CloseRasterFromWriting();
		}

		// Save a world file
		SaveWorldFile(TheRaster);

		// Make sure any reference system is saved to a seperate file
		if ( TheRaster.GetRefSystem() != null ) {
			STSRS TheRefSystem = TheRaster.GetRefSystem();
			SaveToFile(TheRefSystem);		
		}
	}

	@Override 
	public String LoadInformationFromFile() throws Exception {
		String Result = super.LoadInformationFromFile();

		// Re-Load the file info and append to base version of function
		STRaster TheRaster = new STRaster();
		LoadRasterInfo(TheRaster);
		Result += TheRaster.GetInformation();

		return Result;
	}

	// Interface Methods

	// STRasterReader Interface
	public boolean SupportsPyramidCreation() { return false; }
	/**
	 * ReadRasterPortion below still works, but it reads the whole file and resamples it instead of
	 * reading only part.
	 */
	public boolean SupportsReadRasterPortion() {return false; }
	public void OpenRasterForReading() throws Exception {
		// Create an empty container to load the image data into
		TheFileRaster = new STRaster();
		// On failure TheFileRaster is reset to null, so no half-read raster is left open.
		try {
			ReadRasterInfo(TheFileRaster);
		} catch (Exception TheError) {
			TheFileRaster = null;
			throw TheError;
		}
	}
	public void CloseRasterFromReading() throws Exception {	
		TheFileRaster = null;
	}
	/**
	 * The raster info is obtained by reading the full raster and then freeing its pixel storage. A
	 * subclass that cannot read a header on its own pays for a full read here.
	 */
	public void ReadRasterInfo(STRaster TheRaster) throws Exception {
		ReadRaster(TheRaster);
		TheRaster.Deallocate();
	}
	public void ReadRaster(STRaster TheRaster) throws Exception {
		throw new Exception("Sorry, ReadRaster() must be overriden");
	}
	public void ReadRasterPortion(STRaster TheRaster, STBounds TheBounds, int WidthInPixels, int HeightInPixels, STSample.METHOD Type) throws Exception {
		// See if the raster is not allocated in the file raster
		if ( TheFileRaster.GetAllocated() == false ) {
			TheFileRaster.Allocate();

			// Load the raster from the file
			ReadRaster(TheFileRaster);
		}
		
		// Set the bounds, width, and height in the destination raster
		TheRaster.SetBounds(TheBounds);
		TheRaster.SetWidthInPixels(WidthInPixels);
		TheRaster.SetHeightInPixels(HeightInPixels);
		
		// Sample the file raster into the destination raster
		STSample.Sample(TheFileRaster,TheRaster,Type);
		
	}

	// Functions that are used to access the raster surface from a file
	public double[] GetPixelByRef(double RefX, double RefY) throws Exception {
		// See if the raster is not allocated in the file raster
		if ( TheFileRaster.GetAllocated() == false ) {
			TheFileRaster.Allocate();

			// Load the raster from the file
			ReadRaster(TheFileRaster);
		}
	
		// Return the value from the sample point
		double[] Result = TheFileRaster.GetPixelByRef(RefX,RefY);
		return Result;
	}

	// These functions allow us to build a pyramid for keeping a slow down at the higher scales
	public int GetNumSteps() throws Exception { return 1; }
	/**
	 * The file is treated as a single tile at a single step, so only step 0's tile (0,0) is valid.
	 */
	public int GetNumTileColumns(int Step) throws Exception {
		int NumColumns = 1;
		return NumColumns;
	}
	public int GetNumTileRows(int Step) throws Exception {
		int NumRows = 1;
		return NumRows;
	};
	/**
	 * This needs an open reader, because the tile size is the whole file raster's size.
	 */
	public int GetTileWidthInPixels() throws Exception {
		int WidthInPixels = TheFileRaster.GetWidthInPixels();
		return WidthInPixels;
	};
	public int GetTileHeightInPixels() throws Exception {
		int HeightInPixels = TheFileRaster.GetHeightInPixels();
		return HeightInPixels;
	};
	public void ReadTileInfo(int Step, int Column, int Row, STRaster TheRaster) throws Exception {
		ReadRasterInfo(TheRaster);
		TheRaster.SetWidthInPixels(GetTileWidthInPixels());
		TheRaster.SetHeightInPixels(GetTileHeightInPixels());
	}
	public STRaster ReadTile(int Step, int Column, int Row) throws Exception {
		STRaster TheResult = null;
		// Any column or row other than 0 is rejected, since there is exactly one tile.
		if ( ( (Column < 0) || (Column >= GetNumTileColumns(Step)) ) || ( (Row < 0) || (Row >= GetNumTileRows(Step)) ) ) {
			throw new Exception("Sorry, the column and/or row index for the tile is out of bounds");
		}
		TheResult = new STRaster();
		ReadTileInfo(Step,Column,Row,TheResult);
		TheResult.Allocate();
		// A tile is the whole image, read in full each time it is requested.
		ReadRaster(TheResult);
		return TheResult;
	}


	// STRasterWriter Interface
	public boolean SupportsWriting() { return false; }
	/**
	 * These writer hooks are empty, so SaveRasterToFile writes no pixels here but still writes the
	 * world file and reference system.
	 */
	public void OpenRasterForWriting(STRaster TheRaster, boolean ShowDialogs) throws Exception {}
	public void CloseRasterFromWriting() throws Exception {}
	public void WriteRaster(STRaster TheRaster) throws Exception {}
	public void SetupToWriteTiles(int NumSteps, int NumTileColumns, int NumTileRows, int TileWidthInPixels, int TileHeightInPixels) throws Exception {}
	public void WriteTile(int Step, int Column, int Row, STRaster TheTile) throws Exception {
		throw new Exception("Sorry, this raster format does not support tiles");
	}

	// STIO Interface
	public boolean SupportsReading() { return true; }

	// Data Accessor Methods
	public void SetLoadPortion(boolean New) { LoadPortion = New; } 
	public boolean GetLoadPortion() { return LoadPortion; } 	
	
	public void SetBounds(STBounds NewBounds) { TheBounds = NewBounds; } 
	public STBounds GetBounds() { return TheBounds; } 

	public void SetWidthInPixels(int New) { WidthInPixels = New; } 
	public int GetWidthInPixels() { return WidthInPixels; } 

	public void SetHeightInPixels(int New) { HeightInPixels = New; } 
	public int GetHeightInPixels() { return HeightInPixels; } 

	// Utility Functions
	public String[] GetWorldFileExtensions() throws Exception {
		String[] WorldFileExtensions = null;
		String Extension = null;

		// Get the file path and find the last '.' character
		String TheFilePath = GetPath();		
		// With no '.' in the path, Index is -1 and the whole path becomes the extension.
		int Index = TheFilePath.lastIndexOf(".");

		// Extract the extension and make it lower case
		Extension = TheFilePath.substring(Index + 1);
		Extension = Extension.toLowerCase();

		// Build the world file extension list out
		WorldFileExtensions = new String[1];
		if ( Extension.equals("png") ) {
			WorldFileExtensions = new String[2];
		}
		// The world file extension is the first and third letters of the image extension plus "w",
		// so "tif" gives "tfw", "jpg" gives "jgw" and "png" gives "pgw". An extension shorter than
		// three characters makes substring throw here.
		WorldFileExtensions[0] = Extension.substring(0,1) + Extension.substring(2,3) + "w";
		if ( Extension.equals("png") ) {
			WorldFileExtensions[1] = "pgwx";
		}
		return WorldFileExtensions;
	}
	public boolean LoadWorldFile(STRaster TheRaster) throws Exception {
		String[] WorldFileExtensions = null;
		String Temp = null;

		String TheFilePath = GetPath();		

		// Initialize returned value to false
		boolean Result = false;

		// Get the world file extensions
		WorldFileExtensions = GetWorldFileExtensions();
		if ( WorldFileExtensions != null ) {
			for (int i=0;i < WorldFileExtensions.length;i++) {
				// Make a valid file path
				int Index = TheFilePath.lastIndexOf(".");
				Temp = TheFilePath.substring(0,Index+1);
				Temp += WorldFileExtensions[i];

				// See if the file exists				
				if ( STFileText.Exists(Temp) ) {
					// The loop keeps going after a match, so a later extension overrides earlier
					// bounds. For png, a ".pgwx" file wins over ".pgw" when both exist.
					Result = true;	// Note, we found a world file

					// Load the world file as lines of text
					String[] Lines = STFileText.LoadLines(Temp,-1,STFileText.CHARSET.ASCII);
					// Only lines 0, 3, 4 and 5 are used; the two rotation lines are ignored. The
					// raster's pixel size must already be set: 0.5 units per pixel times 1000
					// pixels gives a width of 500.
					double PixelRefWidth = Double.parseDouble(Lines[0]);
					double PixelRefHeight = Double.parseDouble(Lines[3]);
					double RefX = Double.parseDouble(Lines[4]);
					double RefY = Double.parseDouble(Lines[5]);

					// Create new bounds object
					TheRaster.SetBounds(new STBounds(RefX, RefY, PixelRefWidth * TheRaster.GetWidthInPixels(), PixelRefHeight * TheRaster.GetHeightInPixels()));
				}
			}
		}
		return Result;
	}
	public void SaveWorldFile(STRaster TheInfo) throws Exception {
		FileOutputStream TheFileStream = null;
		DataOutputStream TheDataStream = null;
		
		String TheFilePath = GetPath();		
	
		// Get the world file extensions
		String[] WorldFileExtensions = null;
		WorldFileExtensions = GetWorldFileExtensions();
		if ( WorldFileExtensions != null ) {
			for (int i=0;i < WorldFileExtensions.length;i++) {
				// Nothing is written when the raster has no bounds or WriteWorldFile is off.
				if ( (WorldFileExtensions[i] != null) && (TheInfo.GetBounds() != null) && (WriteWorldFile) ) {
					int Index = TheFilePath.lastIndexOf(".");
					// TheFilePath is reassigned on each pass. This still works because the last
					// '.' stays the one before the extension, so "x.pgw" becomes "x.pgwx".
					TheFilePath = TheFilePath.substring(0,Index+1) + WorldFileExtensions[i];

					try {
						// Open an output stream to the file
						TheFileStream = new FileOutputStream(TheFilePath);
			
						// Allocate a data stream object
			    		TheDataStream = new DataOutputStream(TheFileStream);

			    		// Write out all of the values to the world file
			    		TheDataStream.writeBytes(Double.toString(TheInfo.GetPixelRefWidth())  + "\r\n");
			    		// The two zero lines fill the rotation slots, keeping the six-line order
			    		// that LoadWorldFile reads back.
			    		TheDataStream.writeBytes("0\r\n");
			    		TheDataStream.writeBytes("0\r\n");
			    		TheDataStream.writeBytes(Double.toString(TheInfo.GetPixelRefHeight())  + "\r\n");
			    		TheDataStream.writeBytes(Double.toString(TheInfo.GetRefX())  + "\r\n");
			    		TheDataStream.writeBytes(Double.toString(TheInfo.GetRefY())  + "\r\n");
					} finally {
						// Close the data streams
						if ( TheDataStream != null ) {
				    		TheDataStream.close();
						}
						if ( TheFileStream != null ) {
							TheFileStream.close();
						}
					}
				}
			}
		}
	}

	/**
	 * Types not listed return an empty string.
	 */
	public static String GetImageTypeName(ImageTypeSpecifier TheType) {
		String Result = "";
		switch ( TheType.getBufferedImageType() ) {
			case BufferedImage.TYPE_CUSTOM: Result += "A custom image type (TYPE_CUSTOM)"; break;
			case BufferedImage.TYPE_INT_RGB: Result += "Represents an image with 8-bit RGB color components packed into integer pixels. The image has a DirectColorModel without alpha (TYPE_INT_RGB)."; break;
			case BufferedImage.TYPE_INT_ARGB: Result += " Represents an image with 8-bit RGBA color components packed into integer pixels. (TYPE_INT_ARGB)"; break;
			case BufferedImage.TYPE_INT_ARGB_PRE: Result += "Represents an image with 8-bit RGBA color components packed into integer pixels. The image has a DirectColorModel with alpha. The color data in this image is considered to be premultiplied with alpha.  (TYPE_INT_ARGB_PRE)"; break;
			case BufferedImage.TYPE_INT_BGR: Result += "Represents an image with 8-bit RGB color components, corresponding to a Windows- or Solaris- style BGR color model, with the colors Blue, Green, and Red packed into integer pixels. There is no alpha. The image has a DirectColorModel.  (TYPE_INT_BGR)"; break;
			case BufferedImage.TYPE_3BYTE_BGR: Result += " Represents an image with 8-bit RGB color components, corresponding to a Windows-style BGR color model) with the colors Blue, Green, and Red stored in 3 bytes. (TYPE_3BYTE_BGR)"; break;
			case BufferedImage.TYPE_4BYTE_ABGR: Result += "Represents an image with 8-bit RGBA color components with the colors Blue, Green, and Red stored in 3 bytes and 1 byte of alpha. (TYPE_4BYTE_ABGR)"; break;
			case BufferedImage.TYPE_4BYTE_ABGR_PRE: Result += "Represents an image with 8-bit RGBA color components with the colors Blue, Green, and Red stored in 3 bytes and 1 byte of alpha. (TYPE_4BYTE_ABGR_PRE)"; break;
			case BufferedImage.TYPE_USHORT_565_RGB: Result += "Represents an image with 5-6-5 RGB color components (5-bits red, 6-bits green, 5-bits blue) with no alpha. This image has a DirectColorModel.  (TYPE_USHORT_565_RGB)"; break;
			case BufferedImage.TYPE_USHORT_555_RGB: Result += "Represents an image with 5-5-5 RGB color components (5-bits red, 5-bits green, 5-bits blue) with no alpha. This image has a DirectColorModel.  (TYPE_USHORT_555_RGB)"; break;
			case BufferedImage.TYPE_BYTE_GRAY: Result += "Represents a unsigned byte grayscale image, non-indexed. This image has a ComponentColorModel with a CS_GRAY (TYPE_BYTE_GRAY)"; break;
			case BufferedImage.TYPE_USHORT_GRAY: Result += "Represents an unsigned short grayscale image, non-indexed). This image has a ComponentColorModel with a CS_GRAY ColorSpace.  (TYPE_USHORT_GRAY)"; break;
			case BufferedImage.TYPE_BYTE_BINARY: Result += "An opaque byte-packed 1, 2, or 4 bit image (TYPE_BYTE_BINARY)"; break;
			case BufferedImage.TYPE_BYTE_INDEXED: Result += "An indexed, or palette, image with 256 colors (TYPE_BYTE_INDEXED)"; break;
		}
		return Result;
	}

}
