/*
 * Holds a raster image as a scene layer and serves its pixels to painters and to any code that
 * reads or writes rasters through the layer. Each reader and writer method picks a backing store
 * in a set order: an allocated in-memory raster, then a pyramid, then the layer's data source.
 * TheRaster is filled lazily by GetRasterInfo, GetRaster, ReadRasterInfo and UpdateBounds, and it
 * may hold only properties without pixel data; any read that fails resets it to null so the next
 * call tries again. A pyramid is built from a pyramid file in SetDataSource, or from memory in
 * DataChanged when UsePyramid is set. SetUsePyramid(false), DataChanged and OpenRasterForWriting
 * all drop the current pyramid.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingConstructor;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterPixelValue;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterPalettePanel;
import com.ZalviVik.Raster.STRasterPyramid;
import com.ZalviVik.Raster.STRasterReader;
import com.ZalviVik.Raster.STRasterWriter;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

/**
 * Acts as both a raster reader and a raster writer, so other raster code can read from or write
 * into a layer much as it would with a raster file.
 */
@STScriptingClass
public class STLayerRaster extends STLayer implements STRasterReader, STRasterWriter {
	
	//The following constants specify limits for using a pyramid to access a raster (optional)
	private static int MIN_PYRAMID_SIZE = 10000; //Minimum width and height to use a pyramid dynamically
	/**
	 * UseRasterForTiles compares against this limit with a strict less-than. An allocated raster
	 * reporting 75,000,000 bytes is served as one tile; one reporting exactly 100,000,000 bytes is
	 * not.
	 */
	private static int MAX_SIZE_TO_USE_RASTER_FOR_TILES = 100000000; //Maximum number of bytes to fit entire raster in memory
	
	//The member variables below manage a raster that can come from a raster file or pyramid or memory.
	private boolean UsePyramid = false; //Use a pyramid to read raster when create from a file
	/**
	 * Has three states: null, properties only, or allocated with pixels. Methods test GetAllocated
	 * before reading pixels from it, and otherwise fall back to the pyramid or the data source.
	 */
	private STRaster TheRaster = null; //The raster in memory and, if it corresponds to a file, it may not have pixel data
	/**
	 * Set by SetDataSource when a pyramid file exists next to the raster file, or by DataChanged
	 * when UsePyramid is on. When non-null it takes priority for opening, closing, tiling and 2D
	 * painting.
	 */
	private STRasterPyramid ThePyramid = null; //If pyramid is being used, it will not be in memory but in a file
	
	//Number of paint errors; only the first one is rethrown
	private int NumPaintErrors = 0;
	
	//Icon for tree
	private ImageIcon TheIcon = null;
	
	//A thread to notify after painting
	private Thread RepaintThread = null;
	
	//Painting types supported by raster layers
	private static STPainter.PAINT[] PaintingTypes = {STPainter.PAINT.RASTER};
	
	/************************************* Control Panels **************************************/
	
	private class MyBoundsPanel extends STControlPanel {
		
		/**
		 * Stays null when the layer had no raster when the tab was filled; GetSettingsFromUI then
		 * applies nothing.
		 */
		private STBoundsControl TheBoundsControl = null;
		
		/**
		 * GetRaster may read the full pixel data from the source. UpdateBounds still runs when no
		 * raster exists, so a dirty bounds flag is resolved either way.
		 */
		public void SetSettingsToUI() throws Exception {
			STRaster TheRaster = GetRaster();
			if (TheRaster != null) {
				STBounds TheExtent = TheRaster.GetBounds();
				TheBoundsControl = AddBoundsControl("Bounds:",TheExtent,false,true,true);
			}
			UpdateBounds();
		}

		public void GetSettingsFromUI() throws Exception {
			// Without a raster when the tab was shown there is no bounds control to apply.
			if (TheBoundsControl == null) return;
			STRaster TheRaster = GetRaster();
			if (TheRaster != null)
				TheRaster.SetBounds(TheBoundsControl.GetRefBounds());
			// The layer's bounds are set as well, so the layer extent and the raster extent agree
			// after editing.
			STLayerRaster.this.SetBounds(TheBoundsControl.GetRefBounds());
		}
		
	}
	
	/**
	 * Offers only the pixel types that fit the raster's band count and shows read-only facts about
	 * the raster.
	 */
	private class MySettingsPanel extends STControlPanel {
		
		private STComboBoxControl ThePixelTypeComboBox = null;
		private STTextFieldControl ThePaletteTransparentTextField = null;
		
		private STCheckBoxControl UsePyramidCheckBox = null;
		
		public void SetSettingsToUI() throws Exception {
			// Uses the field directly rather than GetRaster, so filling this panel never triggers
			// a full pixel read.
			if (TheRaster != null) {
				STRaster.PIXEL_TYPE[] Types = null;
				// Choices by band count: 1 band gives GRAY or N_BAND, plus PALETTE if it is
				// already a palette raster. 3 bands give RGB or N_BAND, 4 bands give ARGB or
				// N_BAND, and any other count gives only N_BAND.
				if (TheRaster.GetNumBands() == 1) {
					if (TheRaster.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE)
						Types = new STRaster.PIXEL_TYPE[] {STRaster.PIXEL_TYPE.GRAY,STRaster.PIXEL_TYPE.PALETTE,STRaster.PIXEL_TYPE.N_BAND};
					else
						Types = new STRaster.PIXEL_TYPE[] {STRaster.PIXEL_TYPE.GRAY,STRaster.PIXEL_TYPE.N_BAND};
				}
				else if (TheRaster.GetNumBands() == 3)
					Types = new STRaster.PIXEL_TYPE[] {STRaster.PIXEL_TYPE.RGB,STRaster.PIXEL_TYPE.N_BAND};
				else if (TheRaster.GetNumBands() == 4)
					Types = new STRaster.PIXEL_TYPE[] {STRaster.PIXEL_TYPE.ARGB,STRaster.PIXEL_TYPE.N_BAND};
				else
					Types = new STRaster.PIXEL_TYPE[] {STRaster.PIXEL_TYPE.N_BAND};
				
				// Preselects the current pixel type, which is expected to be among the listed
				// choices.
				ThePixelTypeComboBox = AddComboBoxControl("Pixel Type:",Types,TheRaster.GetPixelType());
				
				// The transparent index field exists only for palette rasters; GetSettingsFromUI
				// checks it for null before reading it.
				if (TheRaster.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE)
					ThePaletteTransparentTextField = AddTextFieldControl("Transparent Index",TheRaster.GetPaletteTransparentIndex());
				
				UsePyramidCheckBox = AddCheckBoxControl("Use Pyramid",UsePyramid);
				
				//Add a read only text fields for important item that describe the raster
				STRaster TheInfo = GetRasterInfo();
				String Temp = "";
			
				// These getters go through GetRasterInfo, which returns the already cached raster
				// here, so no source read happens.
				AddValueControl("Pixel Type:",GetPixelType().toString());
				AddValueControl("Data Type:",GetDataType().toString());
				AddValueControl("Number of Bands:",TheInfo.GetNumBands());
				AddValueControl("Width:",TheInfo.GetWidthInPixels() + " in pixels");
				AddValueControl("Height:",TheInfo.GetHeightInPixels() + " in pixels");
				String TheText = STStringUtil.FormatDouble(GetSizeInBytes(),20,0,true);
				AddValueControl("Size:",TheText + " in bytes");
				AddValueControl("Pixel Width:",TheInfo.GetPixelRefWidth() + " in reference units");
				AddValueControl("Pixel Height:",TheInfo.GetPixelRefHeight() + " in reference units");
				
				if (TheInfo.HasMask())
					Temp = "Yes";
				else
					Temp = "No";
				AddValueControl("Has Mask:",Temp);
				
				if (TheInfo.GetPalette() != null)
					Temp = "Yes";
				else
					Temp = "No";
				AddValueControl("Has Palette:",Temp);
				
				// Reports whether a pyramid object exists now, whether built from a file or from
				// memory. HasFilePyramid checks only the file.
				if (ThePyramid != null)
					Temp = "Yes";
				else
					Temp = "No";
				
				AddValueControl("Has Pyramid:",Temp);
				
				//XY pixel size for geographical coordinate systems
				STSRS TheSRS = GetRefSystem();
				// A reference system without a projection is treated as geographic, so pixel sizes
				// are shown as angular resolution strings.
				if ((TheSRS != null) && (TheSRS.GetProjectionSystem() == null)) {
					double PixelRefWidth = TheRaster.GetPixelRefWidth();
					double PixelRefHeight = TheRaster.GetPixelRefHeight();
					AddValueControl("X Resolution: ",STStringUtil.GetGeographicResolutionString(PixelRefWidth));				
					AddValueControl("Y Resolution: ",STStringUtil.GetGeographicResolutionString(PixelRefHeight));				
				}
			}
			UpdateBounds();
	
		}
		
		/**
		 * AddSettingsPanels adds this panel only when the layer already holds a raster, so the
		 * combo box and check box created in SetSettingsToUI exist here.
		 */
		public void GetSettingsFromUI() throws Exception {
			STRaster TheRaster = GetRaster();
			if (TheRaster != null) {
				STRaster.PIXEL_TYPE PixelType = (STRaster.PIXEL_TYPE)ThePixelTypeComboBox.GetSelectedItem();
				TheRaster.SetPixelType(PixelType);
				if (ThePaletteTransparentTextField != null)
					TheRaster.SetPaletteTransparentIndex(ThePaletteTransparentTextField.GetInt());
			}
			// Turning the option off drops the pyramid at once; turning it on only sets the flag,
			// and the pyramid is built on the next DataChanged.
			SetUsePyramid(UsePyramidCheckBox.GetSelected());
		}
		
	}

	/****************************************** Misc. ******************************************/
	
	//Raster is essentially in memory
	private boolean UseRasterForTiles() throws Exception {
		// True only when the raster holds pixel data and is under the byte limit. In that case the
		// whole raster is served as a single tile at step 0.
		boolean Result = false;
		if ((TheRaster != null) && (TheRaster.GetAllocated()))
			if (TheRaster.GetSizeInBytes() < MAX_SIZE_TO_USE_RASTER_FOR_TILES)
				Result = true;
		return Result;
	}

	/**
	 * Returns null when there is no data source or when the source cannot read rasters; every
	 * caller checks for null.
	 */
	private STRasterReader GetRasterReader() {
		STRasterReader TheRasterAccess = null;
		STIO TheDataSource = GetDataSource();
		if ((TheDataSource != null) && (TheDataSource instanceof STRasterReader))
			TheRasterAccess = (STRasterReader)GetDataSource();
		return TheRasterAccess;
	}
	
	/**
	 * Same as GetRasterWriter's reader counterpart: null unless the data source can write rasters.
	 */
	private STRasterWriter GetRasterWriter() {
		STRasterWriter TheRasterAccess = null;
		STIO TheDataSource = GetDataSource();
		if ((TheDataSource != null) && (TheDataSource instanceof STRasterWriter))
			TheRasterAccess = (STRasterWriter)GetDataSource();
		return TheRasterAccess;
	}

	/************************************** Serialization ***************************************/
	
	@Override
	public STBase.PHASE GetPhase() {return STBase.PHASE.RELEASED;}
	
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
	}
	
	/**
	 * The raster is written out only for memory layers; a layer with a data source reloads its
	 * pixels from that source instead.
	 */
	@Override
	public String GetContainedObjectsProperties(int TheLevel) throws Exception {
		String TheContent = "";
		TheContent = super.GetContainedObjectsProperties(TheLevel);
	
		//In-memory raster
		if ((GetDataSource() == null) && (TheRaster != null))
			TheContent = TheRaster.WriteToSTX(STLayerRaster.class,TheContent,TheLevel);
		
		return TheContent;
	}
	
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
	}

	/**
	 * Restores the raster that GetContainedObjectsProperties wrote. It returns the advanced parse
	 * index so the caller continues after the raster text.
	 */
	@Override
	public int SetContainedObjectProperties(String ContainedObjectClassName,String ContainerClassName,String ObjectName,String TheString,int IndexStart) throws Exception {
	
		// Any other object class inside this container is skipped, and IndexStart is returned
		// unchanged.
		if (ContainerClassName.equals(STLayerRaster.class.getSimpleName())) {
			if (ContainedObjectClassName.equals(STRaster.class.getSimpleName())) {
				TheRaster = new STRaster();
				IndexStart = TheRaster.LoadFromString(TheString,IndexStart);
				// The loaded raster is parented to this layer, as rasters set through SetRaster
				// are.
				TheRaster.SetParent(this);
			}
		}
		else
			IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName,ContainerClassName,ObjectName,TheString,IndexStart);
		
		return IndexStart;
		
	}
	
	/***************************************** Memory ******************************************/
	
	public void Deallocate() throws Exception {
		// Nulling the field makes the next GetRaster or GetRasterInfo read from the data source
		// again; the icon is also reloaded on next use.
		if (TheRaster != null)
			TheRaster.Deallocate();
		TheRaster = null;
		TheIcon = null;
		super.Deallocate();
	}

	/******************************************* UI ********************************************/
	
	@Override
	public int GetAdditionalDataFlavors(DataFlavor[] TheDataFlavors,int FlavorIndex) {
		// The caller's array must have room for two more entries. It returns the next free index,
		// for example 3 in and 5 out.
		TheDataFlavors[FlavorIndex++] = DataFlavor.javaFileListFlavor;
		TheDataFlavors[FlavorIndex++] = DataFlavor.imageFlavor;
		return FlavorIndex;
	}
	
	/***************************************** Content *****************************************/
	
	//Shows client that GetDataSource will be used
	@Override
	public boolean NeedsDataSource()  {return true;}
	
	@Override
	public boolean AllowContent(Class TheContent) {
		// Extends the base rules so the three raster painter kinds can be added as content.
		boolean Allow = super.AllowContent(TheContent);
		if (STPainterRasterDirection.class.isAssignableFrom(TheContent))
			Allow = true;
		if (STPainterRaster.class.isAssignableFrom(TheContent))
			Allow = true;
		if (STPainterPixelValue.class.isAssignableFrom(TheContent))
			Allow = true;
		return Allow;
	}

	/******************************************* Menus *****************************************/
	
	@Override
	protected void AddMenuItems(Container ThePopupMenu) throws Exception {
		
		//Add items with the applicable transforms
		JMenu TransformMenu1 = STSystemUtil.NewMenu(ThePopupMenu,"","Transforms (General)");
		// Builds four submenus, one per transform type, each filled by AddTransformItems with this
		// layer and its parent.
		AddTransformItems(TransformMenu1,this,GetParent(),STTransform.TYPE.GENERAL);
		JMenu TransformMenu2 = STSystemUtil.NewMenu(ThePopupMenu,"","Transforms (Statistics)");
		AddTransformItems(TransformMenu2,this,GetParent(),STTransform.TYPE.STATISTICS);
		JMenu TransformMenu3 = STSystemUtil.NewMenu(ThePopupMenu,"","Transforms (Cartography)");
		AddTransformItems(TransformMenu3,this,GetParent(),STTransform.TYPE.CARTOGRAPHY);
		JMenu TransformMenu4 = STSystemUtil.NewMenu(ThePopupMenu,"","Transforms (Other)");
		AddTransformItems(TransformMenu4,this,GetParent(),STTransform.TYPE.OTHER);
		
		JMenu NewPainterMenu = STSystemUtil.NewMenu(ThePopupMenu,"","New Painter");
		AddPaintersToMenu(NewPainterMenu);
		
		// Base-class items are appended after the transform and painter menus.
		super.AddMenuItems(ThePopupMenu);
		
	}
	
	/*************************************** Settings UI ***************************************/
	
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		
		// Tabs are added in display order; the Extent tab is always present.
		TheDialog.AddTabPanel("Content",new STContent.STContentPanel());
		TheDialog.AddTabPanel("Theme",new STThemePanel());
		TheDialog.AddTabPanel("Visiblity",new STLayerPanelVisibility());
		TheDialog.AddTabPanel("3D",new STLayer.MyLayer3DPanel());
		TheDialog.AddTabPanel("Source",new STLayerSourcePanel());
		TheDialog.AddTabPanel("Reference System",new STRefSystemPanel());
		
		TheDialog.AddTabPanel("Extent",new MyBoundsPanel(),true);
		
		// Tests the field, not GetRaster, so opening the dialog never loads pixels. The Raster and
		// Palette tabs appear only once a raster is cached.
		if (TheRaster != null) {
			TheDialog.AddTabPanel("Raster",new MySettingsPanel(),true);
			if (TheRaster.GetPalette() != null)
				TheDialog.AddTabPanel("Palette",new STRasterPalettePanel());
		}
		
		//No feature settings
		
	}
	
	/***************************************** Tree ******************************************/
	
	@Override
	public Image GetTreeIcon(int HeightInPixels) {
		
		// The icon is loaded once and cached until Deallocate clears it; HeightInPixels is not
		// used.
		if (TheIcon == null) {
			TheIcon = STSystemUtil.GetIcon(STScene.class.getResource("resources/Icon_LayerRasters.gif"));
		}
			
		return TheIcon.getImage();
		
	}

	/************************************** Painting System **************************************/
	
	public STPainter.PAINT[] GetPaintingTypes() {return PaintingTypes;}
	
	/*************************************** Export/Import ****************************************/
	
	public String GetDefaultExportFileExtention() {return ".tif";}
	
	/*************************************** GIS *******************************************/
	
	//Returns 0 if the point is within the raster bounds or -1 if not
	public int InFeature(STView TheView,double RefX,double RefY,double Tolerance) throws Exception {
		// GetRasterInfo may read raster properties from the source on first use. The tolerance
		// widens the bounds test, and a layer with no raster always returns -1.
		int Result = -1;
		STRaster Temp = GetRasterInfo();
		if (Temp != null) {
			STBounds TheBounds = Temp.GetBounds();
			if ((TheBounds != null) && (TheBounds.In(RefX,RefY,Tolerance)))
				Result = 0;
		}
		return Result;
	}
	
	/********************************************* Data ******************************************/
	
	//Also set-up pyramid if it exists
	public void SetDataSource(STIO New) throws Exception {
		// After the base class stores the source, a raster file with a matching pyramid file gets
		// an empty raster and a pyramid. The pyramid fills that raster with properties from the
		// file.
		super.SetDataSource(New);
		if ((New != null) && (New instanceof STFileRaster)) {
			String TheFilePath = New.GetPath();
			if (STRasterPyramid.FilePyramidEixsts(TheFilePath)) {
				TheRaster = new STRaster();
				ThePyramid = new STRasterPyramid();
				ThePyramid.SetParent(this);
				ThePyramid.InitializeFromFile(TheFilePath,TheRaster);
			}
		}

	}
	
	//Load through the layer data mechanism only when there is no file pyramid
	public void LoadFromSource(STProcess TheProcess) throws Exception {
		// With a file pyramid, pixels are read through the pyramid on demand, so the base loading
		// path is skipped.
		if (ThePyramid == null)
			super.LoadFromSource(TheProcess);
	}
	
	/**
	 * Reports the pixel under the top-left corner of the given bounds (XMin, YMax). The pixel
	 * coordinates are rounded to the nearest whole pixel.
	 */
	public String GetInfo(STView TheView,STBounds TheBounds) throws Exception {
		String Temp = "";
		if (TheRaster != null) {
			double RefX = TheBounds.GetXMin();
			double RefY = TheBounds.GetYMax();
			long PixelX = Math.round(TheRaster.GetPixelXFromRefX(RefX));
			long PixelY = Math.round(TheRaster.GetPixelYFromRefY(RefY));
			// Null when the point lies outside the raster bounds or no store can supply the pixel;
			// only the coordinate line is then written.
			double[] ThePixel = GetPixelByRef(RefX,RefY);
			Temp += "Pixel-based Coordinate (x,y): " + PixelX + "," + PixelY + "<br>\n";
			if ((ThePixel != null) && (ThePixel != null)) {
				Temp += "Pixel Values: ";
				for (int j=0;j<ThePixel.length;j++) {
					if (j != 0)
						Temp += ", ";
					Temp += ThePixel[j];
				}
				Temp += "<br>\n";
			}
		}
		return Temp;
	}
	
	//Load the raster information only when needed to compute the bounds
	protected void UpdateBounds() throws Exception {
		// Runs only when the bounds are dirty. When no raster is cached, it reads just the
		// properties from the source, between an open and a close call.
		if (GetBoundsDirty()) {
			STBounds TheBounds = null;
			if (TheRaster == null) {
				STRasterReader TheRasterAccess = GetRasterReader();
				if (TheRasterAccess != null) {
					TheRasterAccess.OpenRasterForReading();
					try {
						TheRaster = new STRaster();
						TheRasterAccess.ReadRasterInfo(TheRaster);
					}
					catch(Exception e) {
						//Let user handle it; the next update reads the source again
						TheRaster = null;
						throw e;
					}
					finally {
						// Closing in finally keeps the source from being left open after a failed
						// read.
						TheRasterAccess.CloseRasterFromReading();
					}
				}
			}
			if (TheRaster != null)
				TheBounds = TheRaster.GetBounds();
			// Passes null bounds when there is neither a cached raster nor a readable source.
			SetBounds(TheBounds);
		}
	}

	/********************************************* Paint ******************************************/
	
	//Special loop to find the painter to use for this layer
	public void Paint(STView TheView) throws Exception {
		// The view's style is swapped for the layer's style during painting and restored in
		// finally.
		STStyle OldStyle = TheView.GetStyle();
		try {
			if (GetStyle() != null)
				TheView.SetStyle(GetStyle());
			if (CheckVisible(TheView)) {
								
				// Walks painters from the last content back to the first. The default painter
				// inserted first by the constructor is therefore reached last.
				STPainter ThePainter = (STPainter)GetLastContent(STPainter.class,false);
				if (ThePainter != null) {
					while (ThePainter != null) {
						ThePainter.PaintLayer(TheView,this);
						ThePainter = (STPainter)GetPreviousContent(ThePainter,STPainter.class,false);
					}
				}
				else {
					//Use a default painter
					STPainter Temp = new STPainterRaster();
					// A fresh raster painter is used when the content holds no painter at all.
					Temp.PaintLayer(TheView,this);
				}
			
			}
		}
		catch(Exception e) {
			// Only the first failure is rethrown; later failures are counted and swallowed.
			// NumPaintErrors is never reset here, so after one failure later paint errors stay
			// silent.
			NumPaintErrors++;
			if (NumPaintErrors == 1)
				throw e;
		}
		finally {
			// Runs on success, failure and swallowed failure alike, so the view's style is put
			// back and a thread waiting on the repaint is never left blocked. notify requires
			// holding the thread's monitor, hence the synchronized block.
			TheView.SetStyle(OldStyle);
			if (RepaintThread != null) {
				synchronized (RepaintThread) {
					RepaintThread.notify();
				}
			}
		}
	}
	
    //A process or other thread may need to be notified when the layer has been repainted on the screen
	public void NotifyOnRepaint(Thread New) {RepaintThread = New;}
	
	/********************************************* Raster ******************************************/
	
	public void DataChanged() throws Exception {
		// Any pyramid is discarded first, including one built from a file. It is then rebuilt from
		// the in-memory raster only when UsePyramid is on.
		ThePyramid = null;
		if (UsePyramid) {
			//Always make an in memory pyramid always because we have the base raster in memory.
			//It is important to do each time, because the memory may have changed.
			ThePyramid = new STRasterPyramid();
			ThePyramid.SetParent(this);
			ThePyramid.InitializeFromMemory(TheRaster);
		}
		super.DataChanged();
	}
	
	/**
	 * A memory raster with pixels needs no opening. Otherwise the pyramid, or if there is none the
	 * data source, is opened.
	 */
	public void OpenRasterForReading() throws Exception {
		if (ThePyramid != null)
			ThePyramid.OpenRasterForReading();
		else if ((TheRaster == null) || (!TheRaster.GetAllocated())) {
			STRasterReader TheRasterAccess = GetRasterReader();
			if (TheRasterAccess != null)
				TheRasterAccess.OpenRasterForReading();
		}
	}
	
	/**
	 * Mirrors OpenRasterForReading, so each open is paired with a close on the same store.
	 */
	public void CloseRasterFromReading() throws Exception {
		if (ThePyramid != null)
			ThePyramid.CloseRasterFromReading();
		else if ((TheRaster == null) || (!TheRaster.GetAllocated())) {
			STRasterReader TheRasterAccess = GetRasterReader();
			if (TheRasterAccess != null)
				TheRasterAccess.CloseRasterFromReading();
		}
	}
	
	/**
	 * Copies properties from the cached raster if there is one. Otherwise it reads them from the
	 * source and caches them, so later calls avoid another read.
	 */
	public void ReadRasterInfo(STRaster TheResult) throws Exception {
		if (TheRaster != null) {
			TheResult.CopyPropertiesButNotData(TheRaster);
		}
		else {
			STRasterReader TheRasterReader = GetRasterReader();
			if (TheRasterReader != null) {
				TheRaster = new STRaster();
				// A failed read leaves no empty raster cached, so the next call reads the source again
				try { TheRasterReader.ReadRasterInfo(TheRaster); } catch(Exception e) { TheRaster = null; throw e; }
				TheResult.CopyPropertiesButNotData(TheRaster);
			}
		}
	}
	
	/**
	 * The memory path copies the whole allocated raster into TheResult. Without pixels in memory,
	 * the source fills TheResult directly and nothing is cached.
	 */
	public void ReadRaster(STRaster TheResult) throws Exception {
		if ((TheRaster == null) || (!TheRaster.GetAllocated())) {
			STRasterReader TheRasterReader = GetRasterReader();
			if (TheRasterReader != null)
				TheRasterReader.ReadRaster(TheResult);
		}
		else
			TheResult.Copy(TheRaster);
	}

	/**
	 * The result raster is given the requested bounds and size, and its pixels are sampled from
	 * the layer's raster. Otherwise the reader handles the request.
	 */
	public void ReadRasterPortion(STRaster TheRaster,STBounds TheBounds,int WidthInPixels,int HeightInPixels,STSample.METHOD Type) throws Exception {
		// The parameter hides the field, so the layer's raster is this.TheRaster.
		if ((this.TheRaster == null) || (!this.TheRaster.GetAllocated())) {
			STRasterReader TheRasterReader = GetRasterReader();
			if (TheRasterReader != null)
				TheRasterReader.ReadRasterPortion(TheRaster,TheBounds,WidthInPixels,HeightInPixels,Type);
		}
		else {
			// Sample the memory raster into the result's bounds and size
			TheRaster.SetBounds(TheBounds);
			TheRaster.SetWidthInPixels(WidthInPixels);
			TheRaster.SetHeightInPixels(HeightInPixels);
			// Resamples the layer's memory raster into the result using the requested sampling
			// method.
			STSample.Sample(this.TheRaster,TheRaster,Type);
		}
	}
	
	/**
	 * The point is first checked against the raster bounds with zero tolerance. Stores are then
	 * tried in order: allocated memory, pyramid, then the data source.
	 */
	public double[] GetPixelByRef(double RefX,double RefY) throws Exception {
		double[] Result = null;
		if (InFeature(null,RefX,RefY,0) >= 0) {
			if ((TheRaster != null) && (TheRaster.GetAllocated()))
				Result = TheRaster.GetPixelByRef(RefX,RefY);
			else if (ThePyramid != null)
				Result = ThePyramid.GetPixelByRef(RefX,RefY);
			else if (GetRasterReader() != null) { //only if no pyramid
				STRasterReader TheRasterReader = GetRasterReader();
				Result = TheRasterReader.GetPixelByRef(RefX,RefY);
			}
		}
		return Result;
	}
	
	/**
	 * Returns 1 when the memory raster serves as the single tile. Otherwise the count comes from
	 * the pyramid or the reader, and stays 1 if neither exists.
	 */
	public int GetNumSteps() throws Exception {
		int Result = 1;
		if (!UseRasterForTiles()) {
			if (ThePyramid != null)
				Result = ThePyramid.GetNumSteps();
			else {
				STRasterReader TheRasterAccess = GetRasterReader();
				if (TheRasterAccess != null)
					Result = TheRasterAccess.GetNumSteps();
			}
		}
		return Result;
	}
	
	/**
	 * Same choice of store as GetNumSteps; 1 column when memory serves the tile.
	 */
	public int GetNumTileColumns(int Step) throws Exception {
		int Result = 1;
		if (!UseRasterForTiles()) {
			if (ThePyramid != null)
				Result = ThePyramid.GetNumTileColumns(Step);
			else {
				STRasterReader TheRasterAccess = GetRasterReader();
				if (TheRasterAccess != null)
					Result = TheRasterAccess.GetNumTileColumns(Step);
			}
		}
		return Result;
	}
	
	/**
	 * Same choice of store as GetNumSteps; 1 row when memory serves the tile.
	 */
	public int GetNumTileRows(int Step) throws Exception {
		int Result = 1;
		if (!UseRasterForTiles()) {
			if (ThePyramid != null)
				Result = ThePyramid.GetNumTileRows(Step);
			else {
				STRasterReader TheRasterAccess = GetRasterReader();
				if (TheRasterAccess != null)
					Result = TheRasterAccess.GetNumTileRows(Step);
			}
		}
		return Result;
	}
	
	/**
	 * With no cached raster the result is 1, even if a pyramid or reader exists. When memory
	 * serves the tile, the tile is as wide as the whole raster.
	 */
	public int GetTileWidthInPixels() throws Exception {
		int Result = 1;
		if (TheRaster != null) {
			if (UseRasterForTiles()) {
				if (TheRaster != null)
					Result = TheRaster.GetWidthInPixels();
			}
			else if (ThePyramid != null)
				Result = ThePyramid.GetTileWidthInPixels();
			else {
				STRasterReader TheRasterAccess = GetRasterReader();
				if (TheRasterAccess != null)
					Result = TheRasterAccess.GetTileWidthInPixels();
			}
		}
		return Result;
	}
	
	/**
	 * Matches GetTileWidthInPixels: the full raster height in memory mode, and 1 when nothing is
	 * cached.
	 */
	public int GetTileHeightInPixels() throws Exception {
		int Result = 1;
		if (TheRaster != null) {
			if (UseRasterForTiles())
				Result = TheRaster.GetHeightInPixels();
			else if (ThePyramid != null)
				Result = ThePyramid.GetTileHeightInPixels();
			else {
				STRasterReader TheRasterAccess = GetRasterReader();
				if (TheRasterAccess != null)
					Result = TheRasterAccess.GetTileHeightInPixels();
			}
		}
		return Result;
	}
	
	//A variant of the depth but with a column and row
	public void ReadTileInfo(int Step,int Column,int Row,STRaster TheResult) throws Exception {
		ReadRasterInfo(TheResult);
		
		//Make tile dimensions
		TheResult.SetWidthInPixels(GetTileWidthInPixels());
		TheResult.SetHeightInPixels(GetTileHeightInPixels());
		
	}
	
	//A variant of the depth but with a column and row
	public STRaster ReadTile(int Step,int Column,int Row) throws Exception {
		
		// In memory mode the cached raster object itself is returned, not a copy, so changes to
		// the tile change the layer's raster.
		STRaster TheResult = null;

		//If the image is small enough to hold in memory, dont use the pyramid at all
		if (UseRasterForTiles()) {
			if ((Column != 0) || (Row != 0))
				throw new Exception("Sorry, the row and column must be zero unless a pyramid file format is provided");
			else
				TheResult = TheRaster;
		}
		//Use the pyramid 
		else if (ThePyramid != null)
			TheResult = ThePyramid.ReadTile(Step,Column,Row);
		else {
			STRasterReader TheRasterAccess = GetRasterReader();
			if (TheRasterAccess != null)
				TheResult = TheRasterAccess.ReadTile(Step,Column,Row);
		}
		
		return TheResult;
	}
	
	/********************************* For importing rasters with writing support ********************************/
	
	public boolean SupportsWriting() {return true;}
	
	/**
	 * A memory layer gets a new allocated raster shaped like TheInput, ready for WriteRaster. The
	 * pyramid is then dropped because its data no longer matches.
	 */
	public void OpenRasterForWriting(STRaster TheInput,boolean ShowDialogs) throws Exception {
		STRasterWriter TheRasterAccess = GetRasterWriter();
		if (TheRasterAccess != null)
			TheRasterAccess.OpenRasterForWriting(TheInput,ShowDialogs);
		else {//a memory layer
			TheRaster = new STRaster();
			TheRaster.CopyPropertiesButNotData(TheInput);
			TheRaster.Allocate();
		}
		
		//No longer valid
		ThePyramid = null;
		
	}
	
	/**
	 * The memory path copies into the raster allocated by OpenRasterForWriting, so that call must
	 * come first.
	 */
	public void WriteRaster(STRaster TheInput) throws Exception {
		STRasterWriter TheRasterAccess = GetRasterWriter();
		if (TheRasterAccess != null)
			TheRasterAccess.WriteRaster(TheInput);
		else 
			TheRaster.CopyData(TheInput);
	}
	
	/**
	 * Memory layers hold their data directly and have nothing to close.
	 */
	public void CloseRasterFromWriting() throws Exception {
		STRasterWriter TheRasterAccess = GetRasterWriter();
		if (TheRasterAccess != null)
			TheRasterAccess.CloseRasterFromWriting();
	}
	
	/**
	 * Tiled writing is possible only through a writer data source.
	 */
	public void SetupToWriteTiles(int NumSteps, int NumTileColumns, int NumTileRows, int TileWidthInPixels, int TileHeightInPixels) throws Exception {
		STRasterWriter TheRasterAccess = GetRasterWriter();
		if (TheRasterAccess != null)
			TheRasterAccess.SetupToWriteTiles(NumSteps, NumTileColumns, NumTileRows, TileWidthInPixels, TileHeightInPixels);
		else
			throw new Exception("Sorry, this is not implemented");
	}
	
	/**
	 * A memory layer accepts only tile 0,0 and stores the tile object itself as its raster,
	 * without copying.
	 */
	public void WriteTile(int Step,int Column,int Row,STRaster TheTile) throws Exception {
		STRasterWriter TheRasterAccess = GetRasterWriter();
		if (TheRasterAccess != null)
			TheRasterAccess.WriteTile(Step, Column, Row, TheTile);
		else {
			if ((Column != 0) || (Row != 0))
				throw new Exception("Sorry, the row and column must be zero unless a pyramid file format is provided");
			else
				TheRaster = TheTile;
		}
	}
	
	/***************************************** Construction ***************************************/
	
	@STScriptingConstructor(Parameters="")
	public STLayerRaster() throws Exception {
		// The default raster painter becomes the first content, so Paint always finds at least one
		// painter unless it is removed.
		super();
		
		//Painter for all layers always the first content
		STPainterRaster ThePainter =  new STPainterRaster();
		InsertContentAtStart(ThePainter,false);
		
		SetName("Raster Layer");
		
	}
		
	//Raster may have changed for display purposes only
	public final void DisplayChanged() throws Exception {
		// Passes the display change on to whichever stores exist, so cached display data is
		// refreshed in both.
		if (TheRaster != null)
			TheRaster.DisplayChanged();
		if (ThePyramid != null)
			ThePyramid.DisplayChanged();
	}
	
	//Message from a raster painter
	public final void Paint(STView TheView,STPainter ThePainter) throws Exception {
		// 3D views get the layer's z offset, z multiplier, elevation layer and theme, and always
		// paint the memory raster even when a pyramid exists. 2D views prefer the pyramid.
		if (GetStatus().IsVisible()) {
			if (TheView instanceof STView3D) {
				STView3D TheView3D = (STView3D)TheView;
				TheView3D.SetZOffset(GetZOffset());
				TheView3D.SetZMultiplier(GetZMultiplier());
				TheView3D.SetElevationRasterLayer(GetElevationLayer());
				TheView3D.SetTheme(GetTheme());
				ThePainter.PaintRaster(TheView,TheRaster); //paint memory raster
			}
			else if (ThePyramid != null)
				ThePyramid.Paint(TheView,ThePainter); //paint pyramid raster
			else if (TheRaster != null)
				ThePainter.PaintRaster(TheView,TheRaster); //paint memory raster
		}
	}
	
	/***************************************** Information *****************************************/

	//Set and get the underlying raster for in-memory
	@STScriptingFunction(ReturnName="TheRaster",Parameters="")
	public final STRaster GetRaster() throws Exception {
		// Reads the full raster only when nothing is cached. If GetRasterInfo already cached a
		// properties-only raster, that raster is returned without pixel data.
		if (TheRaster == null) {
			STRasterReader TheReader = (STRasterReader)GetDataSource();
			if (TheReader != null) {
				try {
					TheRaster = new STRaster();
					TheReader.ReadRaster(TheRaster);
				}
				catch(Exception e) {
					TheRaster = null;
					throw e;
				}
			}
		}
		return TheRaster;
	}
	
	@STScriptingFunction(ReturnName="",Parameters="TheRaster")
	public final void SetRaster(STRaster New) throws Exception {
		// Takes ownership of the given raster by parenting it to this layer. DataChanged then
		// rebuilds the pyramid when UsePyramid is on.
		TheRaster = New;
		if ((TheRaster != null) && (TheRaster.GetParent() != this)) 
			TheRaster.SetParent(this);
		DataChanged(); //sees if pyramid needs to be created
	}
	
	public final STRaster GetRasterInfo() throws Exception {
		// Caches a properties-only raster read from the source; a failed read leaves the field
		// null.
		if (TheRaster == null) { //look at file or URL
			STRasterReader TheReader = (STRasterReader)GetDataSource();
			if (TheReader != null) {
				try {
					TheRaster = new STRaster();
					TheReader.ReadRasterInfo(TheRaster);
				}
				catch(Exception e) {
					TheRaster = null;
					throw e;
				}
			}
		}
		return TheRaster;
	}
	
	//Helpful UI function to get layer raster bytes
	public final long GetSizeInBytes() throws Exception {
		// Returns 0 when the layer has neither a cached raster nor a source.
		long Result = 0;
		STRaster Temp = GetRasterInfo();
		if (Temp != null)
			Result = Temp.GetSizeInBytes();
		return Result;
	}
	
	public final int GetWidth() throws Exception {
		int Result = 0;
		STRaster Temp = GetRasterInfo();
		if (Temp != null)
			Result = Temp.GetWidthInPixels();
		return Result;
	}

	public final int GetHeight() throws Exception {
		int Result = 0;
		STRaster Temp = GetRasterInfo();
		if (Temp != null)
			Result = Temp.GetHeightInPixels();
		return Result;
	}
	
	public final int GetNumBands() throws Exception {
		int Result = 0;
		STRaster Temp = GetRasterInfo();
		if (Temp != null)
			Result = Temp.GetNumBands();
		return Result;
	}
	
	public final STRaster.DATA_TYPE GetDataType() throws Exception {
		// Defaults to UINT8 when no raster information can be obtained; GetPixelType likewise
		// defaults to GRAY.
		STRaster.DATA_TYPE Result = STRaster.DATA_TYPE.UINT8;
		STRaster Temp = GetRasterInfo();
		if (Temp != null)
			Result = Temp.GetDataType();
		return Result;
	}
	
	public final STRaster.PIXEL_TYPE GetPixelType() throws Exception {
		STRaster.PIXEL_TYPE Result = STRaster.PIXEL_TYPE.GRAY;
		STRaster Temp = GetRasterInfo();
		if (Temp != null)
			Result = Temp.GetPixelType();
		return Result;
	}
	
	public final STPalette GetPalette() throws Exception {
		STPalette Result = null;
		STRaster Temp = GetRasterInfo();
		if (Temp != null)
			Result = Temp.GetPalette();
		return Result;
	}
	
	public final boolean IsInteger() throws Exception {
		boolean Result = true;
		// Only FLOAT32 and FLOAT64 count as non-integer; every other data type, including the
		// UINT8 default, gives true.
		switch (GetDataType()) {
			case FLOAT32:	
			case FLOAT64:
				Result = false;
				break;
			//default is true
		}
		return Result;
	}
	
	/**
	 * Only changes the flag and, when turning off, drops the pyramid; no pyramid is built here.
	 */
	public final void SetUsePyramid(boolean New) {
		UsePyramid = New;
		if (!UsePyramid)
			ThePyramid = null;
	}
	
	/**
	 * Checks the file system on each call, independent of whether ThePyramid is currently set.
	 */
	public final boolean HasFilePyramid() throws Exception {
		boolean Result = false;
		STIO TheIO = GetDataSource();
		if ((TheIO != null) && (TheIO instanceof STFileRaster)) {
			String TheFilePath = TheIO.GetPath();
			if (STRasterPyramid.FilePyramidEixsts(TheFilePath))
				Result = true;
		}
		return Result;
	}
	
}
