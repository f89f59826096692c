package com.ZalviVik.Painter;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Exception.STExceptionProgramming;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

public class STPainterRaster extends STPainter
{
	/**
	 * Threshold in view pixels per raster pixel at which PaintRaster switches from one drawn image
	 * to filling each pixel separately.
	 */
	private static int MAX_PIXEL_DIMENSION_FOR_RASTER_RENDERING = 100;

	// Whether to use stretching when painting the layer
	private boolean StretchFlag = true;
	// Min and max values for the stretch
	private double StretchMin = 0;
	private double StretchMax = 255;
	// The optional color ramp used to display grayscale rasters
	private STColorRamp TheColorRamp = null;

	// Amount to paste this layer on top of other layers. Sort of like an alpha value.
	private int Transparency = 255;

	// if true, draw the drawable raster component
	private boolean DrawRasters = true;

	private boolean StretchInitialized = false;

	private Image TheIcon = null;

	// update all the places where we need to reflect a change of settings in the display
	private void DisplayChanged() throws Exception
	{
		// The parent layer is told first, then the tree and views repaint. A painter without a
		// parent still repaints.
		STLayerRaster TheLayer = (STLayerRaster) GetParent();
		if(TheLayer != null)
			TheLayer.DisplayChanged();

		// repaint the project tree and all views
		RepaintTree();
		RepaintViews();
	}

	// get the phase of development this class occurs in
	public PHASE GetPhase()
	{
		return STBase.PHASE.BETA;
	}

	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);

		// Only values that differ from the field defaults are written, so these checks must match
		// the initializers (true, true, 0, 255, 255). SetProperties keeps the current value for
		// any missing key.
		if(!StretchFlag)
			TheSettings.Add(STPainterRaster.class, "StretchFlag", StretchFlag);
		if(!DrawRasters)
			TheSettings.Add(STPainterRaster.class, "DrawRasters", DrawRasters);
		if(StretchMin != 0)
			TheSettings.Add(STPainterRaster.class, "StretchMin", StretchMin);
		if(StretchMax != 255)
			TheSettings.Add(STPainterRaster.class, "StretchMax", StretchMax);
		if(Transparency != 255)
			TheSettings.Add(STPainterRaster.class, "Transparency", Transparency);
	}

	public String GetContainedObjectsProperties(int TheLevel) throws Exception
	{
		String TheContent = "";

		TheContent = super.GetContainedObjectsProperties(TheLevel);

		if(TheColorRamp != null)
			TheContent = TheColorRamp.WriteToSTX(STPainterRaster.class, TheContent, TheLevel);

		return TheContent;
	}

	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);

		StretchFlag = TheSettings.Get(STPainterRaster.class, "StretchFlag", StretchFlag);
		DrawRasters = TheSettings.Get(STPainterRaster.class, "DrawRasters", DrawRasters);

		StretchMin = TheSettings.Get(STPainterRaster.class, "StretchMin", StretchMin);
		StretchMax = TheSettings.Get(STPainterRaster.class, "StretchMax", StretchMax);
		// A saved stretch range is kept by the next paint, not replaced by the raster's min and max.
		if(StretchMin != 0 || StretchMax != 255)
			StretchInitialized = true;
		Transparency = TheSettings.Get(STPainterRaster.class, "Transparency", Transparency);
	}

	/**
	 * Returns the string index after what was consumed. A color ramp under this class replaces any
	 * existing ramp. Other contained classes under this container consume nothing and return
	 * IndexStart unchanged.
	 */
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
	{
		if(ContainerClassName.equals(STPainterRaster.class.getSimpleName()))
		{
			if(ContainedObjectClassName.equals(STColorRamp.class.getSimpleName()))
			{
				TheColorRamp = new STColorRamp();

				IndexStart = TheColorRamp.LoadFromString(TheString, IndexStart);
			}
		}
		else
			IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);

		return IndexStart;
	}

	public Image GetTreeIcon(int HeightInPixels) throws Exception
	{
		// The icon is built once and cached until ResetTreeIcon. Later calls with a different
		// HeightInPixels get the cached size.
		if(TheIcon == null)
		{
			// create a raster which has black on top to white on the bottom
			STRaster TheRaster = new STRaster();

			TheRaster.SetWidthInPixels(TREE_ICON_WIDTH);
			TheRaster.SetHeightInPixels(HeightInPixels);
			TheRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
			TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
			TheRaster.Allocate();

			// A 0 to 255 gradient is rendered with this painter's stretch, ramp and transparency,
			// so the icon previews the layer's look.
			STFiller.Fill(TheRaster, STFiller.FILL_TYPE.FILL_TOP_TO_BOTTOM, 0, 255);

			// then get it's image. use those values we want the icon to use
			TheIcon = TheRaster.GetDrawingImage(StretchFlag, StretchMin, StretchMax, TheColorRamp, Transparency, 1, 1);
		}

		return TheIcon;
	}

	protected void ResetTreeIcon()
	{
		TheIcon = null;

		super.ResetTreeIcon();
	}

	public STBounds GetLegendSymbolRefDimensions(STView TheView) throws Exception
	{
		int Height = 20;			// the height in pixels of each palette entry

		// Legend sizes use 20 units per row: one row by default, two for a stretch (min and max
		// labels), and one per palette entry otherwise. Heights are negative.
		STBounds TheBounds = new STBounds(0, 0, 20, -20);

		if(StretchFlag)
			TheBounds = new STBounds(0, 0, 20, -40);
		else
		{
			// get the height of the palette
			STLayerRaster TheLayer = (STLayerRaster) this.GetParent();
			if(TheLayer != null)
			{
				STRaster TheRasterInfo = TheLayer.GetRasterInfo();

				if(TheRasterInfo != null && TheRasterInfo.GetPalette() != null)
				{
					STPalette ThePalette = TheRasterInfo.GetPalette();

					Height = ThePalette.GetNumEntries() * 20;
				}
			}

			TheBounds = new STBounds(0, 0, 20, -Height);
		}

		if(TheView != null)
		{
			STStyle TheStyle = TheView.GetStyle();

			double FontSize = TheStyle.GetFontSize();
			// Scaled to the view font. With font size 10 and a three-entry palette, height -60
			// becomes (-60 / 20) * 10 * 2.2 = -66 and width 20 becomes 12.
			TheBounds.SetWidth((TheBounds.GetWidth() / 20) * FontSize * 1.2);
			TheBounds.SetHeight((TheBounds.GetHeight() / 20) * FontSize * 2.2);
		}

		return TheBounds;
	}

	public void PaintLegendSymbol(STView TheView, STBounds TheBounds, boolean InProjectTree) throws Exception
	{
		// The legend height is negative, so it is negated to give the icon height in pixels.
		double Height = GetLegendSymbolRefDimensions(TheView).GetHeight();

		// get the icon at the apropriate size
		Image TheImage = GetTreeIcon((int) -Height);

		double PixelX = TheView.GetPixelXFromRefX(TheBounds.GetXMin());
		double PixelY = TheView.GetPixelYFromRefY(TheBounds.GetYMax());

		Graphics2D	 TheGraphics = TheView.GetGraphics();

		// paint the icon one pixel below the top of the bounds
		TheGraphics.drawImage(TheImage, (int) PixelX, (int) (PixelY + 1), null);

		// get the "min" and "max" labels, stack them on top of each other
		String TheText = GetName();

		if(TheText != null)
		{
			STStyle TheStyle = TheView.GetStyle();

			// for the text, we move to the right by two font sizes, and place the baselines near the top and bottom
			double FontSize = TheStyle.GetFontSize();

		    double X = TheBounds.GetXMin() + (2 * FontSize);
		    double BaseLineTop = (TheBounds.GetYMax()) - (0.9 * FontSize);
		    double BaseLineBottom = (TheBounds.GetYMin()) + (0.1 * FontSize);

			String MinText = Double.toString(StretchMin);
			String MaxText = Double.toString(StretchMax);

			Color TheFontColor = TheStyle.GetFontColor();
			Color TheFillColor = TheStyle.GetFillColor();

			// draw a selcted background
			if(InProjectTree && GetSelected())
			{
				// The selected highlight fills only the text area right of X and turns text white.
				// The saved font and fill colors are put back afterwards, so later painting keeps
				// the original style.
				STBounds FillBounds = (STBounds) TheBounds.clone();
				FillBounds.SetXMin(X);

				TheStyle.SetFillColor(Color.BLACK);
				TheView.SetStyle(TheStyle);

				TheView.FillRefBounds(FillBounds);

				TheStyle.SetFontColor(Color.WHITE);
				TheView.SetStyle(TheStyle);
			}

			TheView.PaintTextWithRef(MinText, X, BaseLineTop);
			TheView.PaintTextWithRef(MaxText, X, BaseLineBottom);

		    TheStyle.SetFontColor(TheFontColor);
		    TheStyle.SetFillColor(TheFillColor);
		    TheView.SetStyle(TheStyle);
		}
	}

	/*********************************************************************
	 * PaintNode(TheOverallView, BoundsLeft, CurrentTop, TheTreeFont)
	 * 
	 * Returns: the new current top
	 * Throws: Exception
	 * 
	 * Notes:
	 *       -this method paints the node into the project tree
	 ********************************************************************/
	public int PaintNode(STView TheOverallView, double BoundsLeft, int CurrentTop, Font TheTreeFont) throws Exception
	{
		boolean DoneDrawing = false;
		int CurrentLeft = 0;

		double RefHeight = STPainterRaster.this.GetLegendSymbolRefDimensions(TheOverallView).GetHeight();
		// Negating the negative legend height gives the row height in pixels used to advance
		// CurrentTop.
		int PixelHeight = (int) -RefHeight;

		// if stretch, just draw the legend symbol, with the normal expansion box like every other node
		if(StretchFlag)
		{
			CurrentLeft = PaintNodeExpansionBox(TheOverallView, (int) BoundsLeft, CurrentTop);

		    STBounds TheBounds = new STBounds(BoundsLeft, -CurrentTop, 500, -PixelHeight);

			STPainterRaster.this.PaintLegendSymbol(TheOverallView, TheBounds, true);

		    // add to the left so further stuff gets displayed at the right spot
		    CurrentLeft += 20;
		    CurrentTop += PixelHeight;

		    DoneDrawing = true;
		}
		else //if palette and palette was found in raster, draw it
		{
			STLayerRaster TheLayer = (STLayerRaster) this.GetParent();
			if(TheLayer != null)
			{
				STRaster TheRasterInfo = TheLayer.GetRasterInfo();

				// Each palette entry takes an 18-pixel row. With a null name nothing is drawn, but
				// the node still counts as drawn and CurrentTop does not move.
				if(TheRasterInfo.GetPalette() != null)
				{
					CurrentLeft = PaintNodeExpansionBox(TheOverallView, (int) BoundsLeft, CurrentTop);

					STPalette ThePalette = TheRasterInfo.GetPalette();
					STStyle TheStyle = TheOverallView.GetStyle();
					int TheTextHeight = (int) TheStyle.GetFontSize();

					// find out how wide this layer's name is
					String TheText = this.GetName();
					if(TheText != null) // only if the name isn't null do we want to draw anything
					{
						int TheTextWidth = GetNameWidthInPixels();

						// get the graphics to draw the palette entries with
						Graphics2D TheGraphics = TheOverallView.GetGraphics();

						// -1 means the name width has not been measured yet.
						if(TheTextWidth == -1)
						{
							this.SetupNameWidth(TheGraphics, this, TheTreeFont);
							TheTextWidth = this.GetNameWidthInPixels();
						}

						for(int i = 0; i < ThePalette.GetNumEntries(); i++)
						{
							Color TheColor = ThePalette.GetColor(i);

							TheGraphics.setColor(TheColor);
							TheGraphics.fillRect(CurrentLeft, CurrentTop + 4, 12, 12);

							TheGraphics.setColor(Color.BLACK);
							TheGraphics.drawRect(CurrentLeft, CurrentTop + 4, 12, 12);

							String Temp = Integer.toString(i) + ": ";
							if(ThePalette.GetLabel(i) != null)
								Temp += ThePalette.GetLabel(i);

							TheGraphics.drawString(Temp, CurrentLeft + 18, CurrentTop + TheTextHeight - 2);

							CurrentTop += 18;
						}

						TheGraphics.setColor(Color.BLACK);
					}

				    DoneDrawing = true;
				}
			}
		}

		// Without a parent layer, or without stretch or a palette, the default node painting is
		// used and its returned top is passed on.
		if(DoneDrawing)
		{
			// after painting the raster layer, draw the picture that indicates the locks, then return
			PaintNodeLocks(TheOverallView, CurrentLeft, CurrentTop, PixelHeight);
		}
		else
		{
			// otherwise paint as usual, using the default code for this purpose
			CurrentTop = super.PaintNode(TheOverallView, BoundsLeft, CurrentTop, TheTreeFont);
		}

		return CurrentTop;
	}

	/******************************************************
	 * MousePressedInBranch(TheTree, TheEvent, ContentYPosition)
	 * 
	 * Options: STContentTree TheTree
	 *        : MouseEvent TheEvent
	 *        : ContentYPosition
	 * 
	 * Returns: true if the event was used
	 * Throws: Exception
	 * 
	 * Notes:
	 *       -override. A left click on a palette entry brings up a color editor for it
	 *****************************************************/
	public boolean MousePressedInBranch(STContentTree TheTree, MouseEvent TheEvent, int ContentYPosition) throws Exception
	{
		boolean Used = false;

		TheEvent.getPoint();

		// leave room for the node expansion box
		int NodeLeft = GetNodePixelLeft();

		// A press first makes this node the only selection.
		if(GetSelected() == false)
		{
			// if this node isn't selected, select it and unselect others
			STApp.UnselectAll();

			SetSelected(true);
		}

		// right click brings up the pop up menu
		int XPosition = TheEvent.getX();

		// Presses within 6 pixels of the node's left, double clicks and popup presses get the
		// default handling. Only a single left press within 26 pixels of the left edits a palette
		// color.
		if(XPosition < (NodeLeft + 6))
			Used = super.MousePressedInBranch(TheTree, TheEvent, ContentYPosition);
		else if(TheEvent.getClickCount() > 1)
			Used = super.MousePressedInBranch(TheTree, TheEvent, ContentYPosition);
		else if(TheEvent.getButton() == MouseEvent.BUTTON3 || TheEvent.isPopupTrigger())
			Used = super.MousePressedInBranch(TheTree, TheEvent, ContentYPosition);
		else
		{
			// need to see if we clicked on a specific color
			if(XPosition < NodeLeft + 26)
			{
				STLayerRaster TheLayer = (STLayerRaster) this.GetParent();

				STRaster TheRaster = TheLayer.GetRasterInfo();

				STPalette ThePalette = TheRaster.GetPalette();

				// The palette entries are drawn in the tree only without stretch (see PaintNode).
				if(ThePalette != null && !StretchFlag)
				{
					int YPosition = TheEvent.getY();

					// on a left click we bring up an editor
					int Offset = YPosition - ContentYPosition;
					// The entry index is the offset from the content top divided by 18, so an
					// offset of 45 picks entry 2.
					int Index = Offset / 18;

					Color TheColor = ThePalette.GetColor(Index);

					TheColor = JColorChooser.showDialog(null, "Select a new color", TheColor);

					// a cancelled dialog keeps the old color
					if(TheColor != null)
						ThePalette.SetColor(Index, TheColor);
					
					// Views are repainted even after a cancelled dialog. Editing a color leaves
					// Used false.
					RepaintViews();
				}
			}			
		}

		return Used;
	}

	// add the popup menu items, which are the same as the parent's
	protected void AddMenuItems(Container ThePopupMenu) throws Exception
	{
		super.AddMenuItems(ThePopupMenu);
	}

	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);

		// Without a parent, the dialog's output host is taken as the raster layer.
		STLayerRaster TheLayer = (STLayerRaster) GetParent();

		// if the layer is null, it is probably displaying a symbol, get the raster from there
		if(TheLayer == null)
			TheLayer = (STLayerRaster) TheDialog.GetOutputHost();

		TheLayer.GetRasterInfo();

		TheDialog.AddTabPanel("Rendering", new STPainterRasterPanel(), true);
	}

	public boolean AllowContent(Class TheContent)
	{
		boolean Allow = false;

		// Only label painters may be contained.
		if(STPainterLabel.class.isAssignableFrom(TheContent))
			Allow = true;

		return Allow;
	}

	/************************************************************
	 * AllowContainer(ContainerClass)
	 * 
	 * Options: the container class to check
	 * 
	 * Returns: true if allowed
	 * 
	 * Notes:
	 *      -only raster layers are allowed as containers
	 ************************************************************/
	public boolean AllowContainer(Class ContainerClass)
	{
		boolean Result = false;

		if(STLayerRaster.class.isAssignableFrom(ContainerClass))
			Result = true;

		return Result;
	}

	public boolean Paints(PAINT Type)
	{
		boolean Result = false;

		if(Type == PAINT.RASTER)
			Result = true;

		return Result;
	}

	public void PaintRaster(STView TheView, STRaster TheRaster) throws Exception
	{
		if(DrawRasters)
		{
			// 3D views get the raster directly, without stretch, color ramp or transparency.
			if(TheView instanceof STView3D)
				TheView.PaintRaster(TheRaster);
			else
			{
				// The stretch range is taken once from the raster's overall min and max. It is
				// kept until DataChanged clears the flag. Palette rasters and unstretched layers
				// leave the flag false and are checked again on every paint.
				if(StretchInitialized == false)
				{
					// If the stretch flag is set and the stretch has not been initialized yet, initialize it
					// from the overall min and max of the pixel values.
					if(StretchFlag && TheRaster.GetPixelType() != STRaster.PIXEL_TYPE.PALETTE)
					{
						double[][] MinMaxes = TheRaster.GetMinMaxes();
						double[] OverallMinMaxes = STRasterHistogram.GetOverallMinMaxes(MinMaxes);
	
						if(MinMaxes != null)
						{
							StretchMin = OverallMinMaxes[0];
							StretchMax = OverallMinMaxes[1];
						}
						else
						{
							// With no min/max data the range collapses to 0..0.
							StretchMin = 0;
							StretchMax = 0;
						}
						StretchInitialized = true;
					}
				}
					
				PaintRaster(TheView, TheRaster, StretchFlag, StretchMin, StretchMax, TheColorRamp, Transparency);
			}
		}
	}

	// notify that the data behind this layer has changed
	public void DataChanged()
	{
		// The next 2D paint recomputes the stretch range, when stretching applies.
		StretchInitialized = false;
	}
	
	/*********************************************************************
	 * Constructor()
	 * 
	 * Options: nothing
	 * 
	 * Returns: nothing
	 * Throws: Exception
	 * 
	 * Notes:
	 *       -normal creator
	 *********************************************************************/
	public STPainterRaster() throws Exception
	{
		// call the parent class to initialize
		super();

		// set the name of this layer
		SetName("Raster Painter");
	}

	// Set the new stretch values.
	public final void SetStretch(boolean NewStretch, double NewMin, double NewMax) throws Exception
	{
		StretchMin = NewMin;
		StretchMax = NewMax;
		StretchFlag = NewStretch;
		
		// Marking the stretch initialized keeps the next paint from replacing these values with
		// the raster's min and max.
		StretchInitialized = true;

		DisplayChanged();

		ResetTreeIcon();
	}

	// get the current stretch min
	public final double GetStretchMin()
	{
		return StretchMin;
	}

	// get the current strench max
	public final double GetStretchMax()
	{
		return StretchMax;
	}

	// return whether or not stretches are currently on
	public final boolean GetStretchFlag()
	{
		return StretchFlag;
	}

	// set the color ramp to use when displaying the data
	public void SetColorRamp(STColorRamp New) throws Exception
	{
		TheColorRamp = New;

		DisplayChanged();

		ResetTreeIcon();
	}

	// get the color ramp we're using
	public final STColorRamp GetColorRamp()
	{
		return TheColorRamp;
	}

	// set the transparency to use
	public final void SetTransparency(int New) throws Exception
	{
		Transparency = New;

		DisplayChanged();
	}

	// get the current transparency
	public final int GetTransparency()
	{
		return Transparency;
	}

	// get the draw rasters flag, which controls whether the drawable ang georeferenced rasters are drawn
	public final boolean GetDrawRasters()
	{
		return DrawRasters;
	}

	// set the flag that controls whether or not georeferenced rasters are drawn
	public final void SetDrawRasters(boolean New) throws Exception
	{
		DrawRasters = New;

		DisplayChanged();
	}

	/***********************************************************
	 * PaintRaster(TheView, TheRaster, StretchFlag, StretchMin, StretchMax, TheColorRamp, Transparency)
	 * 
	 * Options: TheView
	 *        : TheRaster
	 *        : StretchFlag
	 *        : StretchMin
	 *        : StretchMax
	 *        : TheColorRamp
	 *        : Transparency
	 * 
	 * Returns: nothing
	 * 
	 * Notes:
	 *       -this is a separate method for sharing of this code
	 ***********************************************************/
	public static void PaintRaster(STView TheView, STRaster TheRaster, boolean StretchFlag, double StretchMin, double StretchMax, STColorRamp TheColorRamp, int Transparency) throws Exception
	{
		// these variables control how the raster is sampled

		double RateX = 1.0;
		double RateY = 1.0;
		double InputStartX = 0.0;
		double InputStartY = 0.0;

		boolean UseSampler = false;

		double TransformXScale = 1.0d;
		double TransformYScale = 1.0d;

		if(TheRaster.GetAllocated())
		{
			// Get the GeoRect of this raster (the rectangle in reference coordinates)
			STBounds TheBounds = TheRaster.GetBounds();

			// Get the scale from the original source raster to view coordinates as X and Y scale.
			double ScaleX = (TheBounds.GetWidth() / TheRaster.GetWidthInPixels()) / TheView.GetScaleX();
			// ScaleX and ScaleY are view pixels per raster pixel. A raster 100 reference units
			// wide with 50 pixels, in a view with scale 0.5, gives (100 / 50) / 0.5 = 4.
			double ScaleY = (TheBounds.GetHeight() / TheRaster.GetHeightInPixels()) / TheView.GetScaleY();

			// Bounds heights can be negative, so only the magnitude of the Y scale is kept. ScaleX
			// keeps its sign as computed.
			if(ScaleY < 0)
				ScaleY = -ScaleY;

			// Start with the destination size being the same as the input size
			int DestinWidthInPixels = TheRaster.GetWidthInPixels();;
			int DestinHeightInPixels = TheRaster.GetHeightInPixels();

			// set up conditions for the source and destination size of the raster
			if(ScaleY < 1 || ScaleX < 1)
			{
				// The raster is shrunk in the view, so down sample it to the destination size with the sampler.
				RateX = 1 / ScaleX;
				RateY = 1 / ScaleY;

				// If either axis shrinks, both axes are resampled. The ceil keeps a partial pixel,
				// e.g. 999 pixels at scale 0.25 gives 249.75, which becomes 250.
				DestinWidthInPixels = (int) Math.ceil(DestinWidthInPixels * ScaleX);
				DestinHeightInPixels = (int) Math.ceil(DestinHeightInPixels * ScaleY);

				UseSampler = true;
			}
			else	// note else!
			{
				// we just set the paint scale to greater than one so we need to do a transform, down sampling isn't required here
				TransformXScale = ScaleX;
				TransformYScale = ScaleY;

				// From here ScaleX and ScaleY are 1, so edge clipping below removes whole raster
				// pixels from the destination size. The magnification is carried only by
				// TransformXScale and TransformYScale.
				ScaleX = 1;
				ScaleY = 1;
			}

			// get the top left and bottom right coordinates of the image
			double ViewPixelLeft = TheView.GetPixelXFromRefX(TheBounds.GetXMin());
			double OriginalTopInView = TheView.GetPixelYFromRefY(TheBounds.GetYMax());
			double OriginalRightInView = TheView.GetPixelXFromRefX(TheBounds.GetXMax());
			// A raster whose right or bottom edge is at or before view pixel 0 is skipped
			// entirely.
			double OriginalBottomInView = TheView.GetPixelYFromRefY(TheBounds.GetYMin());

			// if the bottom right is off the left or top of the screen do not draw the image
			if((OriginalRightInView > 0.0) && (OriginalBottomInView > 0.0))
			{
				// off the left side of the screen?
				if(ViewPixelLeft < 0)
				{
					// get the position on the left side of the view and convert to pixel posiitons for the raster
					double RefX = TheView.GetRefXFromPixelX(0);
					double LeftRasterPixelX = TheRaster.GetPixelXFromRefX(RefX);
					int WholeRasterPixelX = STBase.Round(LeftRasterPixelX);

					// get the amount left over and add that to the whole amount. convert back to a reference width, then convert to a view width to get the pixel width 
					// off screen we are
					double RemainderRasterPixelWidth = LeftRasterPixelX - WholeRasterPixelX;
					// The fraction of a raster column left of the view edge, offset by half a
					// pixel, is converted to view pixels. The image is shifted left by that amount
					// so the partial column lines up.
					RemainderRasterPixelWidth += 0.5;

					double RemainderRefWidth = TheRaster.GetRefWidthFromPixelWidth(RemainderRasterPixelWidth);
					double RemainderViewPixelWidth = TheView.GetPixelWidthFromRefWidth(RemainderRefWidth);

					// reduce the destination size by the number of pixels to the left of this
					DestinWidthInPixels -= STBase.Round(WholeRasterPixelX * ScaleX);

					// Sampling starts at a later column only when more than half a raster column
					// lies off the left edge. Otherwise the image is drawn from column 0 at its
					// original negative left.
					if(LeftRasterPixelX > .5)
					{
						// start sampling at the first visible raster column
						InputStartX = WholeRasterPixelX;

						// we have to shift back the left side of the image
						ViewPixelLeft = -RemainderViewPixelWidth;

						UseSampler = true;
					}
				}

				// off the top of the screen?
				if(OriginalTopInView < 0.0)
				{
					// get the position on the top side of the view and convert to pixel positions for the raster
					double RefY = TheView.GetRefYFromPixelY(0);
					double TopRasterPixelY = TheRaster.GetPixelYFromRefY(RefY);
					int WholeRasterPixelY = STBase.Round(TopRasterPixelY);

					// get the amount left over and add that to the whole amount. convert back to a reference height, then convert to a view height to get the 
					// pixel height off screen we are
					double RemainderRasterPixelY = TopRasterPixelY - WholeRasterPixelY;
					RemainderRasterPixelY += 0.5;

					double RemainderRefHeight = TheRaster.GetRefHeightFromPixelHeight(RemainderRasterPixelY);
					double RemainderPixelHeight = TheView.GetPixelHeightFromRefHeight(RemainderRefHeight);

					// reduce the destination size by the number of pixels to the top of this
					DestinHeightInPixels -= STBase.Round(WholeRasterPixelY * ScaleY);

					// Rows are shifted for any positive top row position, unlike the left edge,
					// which waits for more than half a column.
					if(TopRasterPixelY > 0.0)
					{
						// start sampling at the first visible raster row
						InputStartY = WholeRasterPixelY;

						// we have to shift back the top of the image
						OriginalTopInView = -RemainderPixelHeight;

						UseSampler = true;
					}
				}

				// off the right side of the screen?
				if(OriginalRightInView > TheView.GetWidthInPixels())
				{
					// reduce destination width by number of pixels to right, using view to raster transform
					double RefX = TheView.GetRefXFromPixelX(TheView.GetWidthInPixels());
					double RasterPixelX = TheRaster.GetPixelXFromRefX(RefX);

					int Temp = STBase.Round(RasterPixelX);
					// Counts columns past the view's right edge. For a 200-pixel-wide raster whose
					// view edge falls on column 149, 200 - 149 - 1 = 50 columns are dropped.
					int NumRasterPixelsOffRight = (TheRaster.GetWidthInPixels() - Temp) - 1;

					DestinWidthInPixels -= STBase.Round(NumRasterPixelsOffRight * ScaleX);

					UseSampler = true;
				}

				// off the bottom of the screen?
				if(OriginalBottomInView > TheView.GetHeightInPixels())
				{
					// reduce destination height by number of pixels on bottom, using view to raster transform. note that this is NOT ye standard
					// "bottom is zero" coordinate system. It is at the top again.
					double RefY = TheView.GetRefYFromPixelY(TheView.GetHeightInPixels());
					double RasterPixelY = TheRaster.GetPixelYFromRefY(RefY);

					int Temp = STBase.Round(RasterPixelY);
					// Same count for rows below the view's bottom. Raster row 0 is at the top, so
					// rows remaining after the edge are the ones cut.
					int NumRasterPixelsOffBottom = (TheRaster.GetHeightInPixels() - Temp) - 1;

					DestinHeightInPixels -= STBase.Round(NumRasterPixelsOffBottom * ScaleY);

					UseSampler = true;
				}

				// do sampling, if flagged to do so
				if(UseSampler)
				{
					// Clipping can take a size to zero or below. In that case nothing is painted.
					if(DestinWidthInPixels > 0 && DestinHeightInPixels > 0)
					{
						// From here TheRaster refers to the sampled result, so pixel-to-reference
						// conversions below use its geometry.
						TheRaster = STSample.PixelSample(TheRaster, InputStartX, InputStartY, RateX, RateY, DestinWidthInPixels, DestinHeightInPixels, STSample.METHOD.NEAREST);
					}
					else
						TheRaster = null;
				}

				if(TheRaster != null)
				{
					Graphics2D TheGraphics = TheView.GetGraphics();

					if(TheGraphics != null)
					{
						// Plain source-over at full opacity is set, so any fading comes from
						// Transparency applied to the drawing raster or image. A composite left on
						// the graphics by earlier painting is not used.
						TheGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

						// When either transform scale reaches 100 view pixels per raster pixel,
						// each pixel is filled as its own reference rectangle. Below that, one
						// drawImage call paints the whole raster.
						if(!(TransformXScale < MAX_PIXEL_DIMENSION_FOR_RASTER_RENDERING && TransformYScale < MAX_PIXEL_DIMENSION_FOR_RASTER_RENDERING))
						{
							// This method of rendering requires the raster to be painted using individual painting of pixels

							STRaster Temp = TheRaster.GetDrawingRaster(StretchFlag, StretchMin, StretchMax, TheColorRamp, Transparency);

							int WidthInPixels = Temp.GetWidthInPixels();
							int HeightInPixels = Temp.GetHeightInPixels();

							// Each row of this matrix holds one raster row. The bytes per pixel
							// depend on the drawing raster's pixel type, as read below.
							byte[][] ArrayOfPixels = Temp.GetMatrixOfBytes();

							STStyle TheStyle = new STStyle(Color.BLACK, Color.BLACK);

							// setup the temporary bounding rectangle and color
							double PixelRefWidth = TheRaster.GetPixelRefWidth();
							double PixelRefHeight = TheRaster.GetPixelRefHeight();

							STBounds ThePixelBounds = new STBounds(0, 0, PixelRefWidth, PixelRefHeight);

							// do the drawing using a temporary rectangle
							Color TheColor = null;

							STPalette ThePalette = TheRaster.GetPalette();
							byte[][] ThePaletteData = null;
							if(ThePalette != null)
								ThePaletteData = ThePalette.GetData();

							for(int y = 0; y < HeightInPixels; y++)
							{
								for(int x = 0; x < WidthInPixels; x++)
								{
									switch(Temp.GetPixelType())
									{
										case ARGB:
										{
											// ARGB pixels are four bytes, read in red, green,
											// blue, alpha order. The & 0xFF turns signed Java
											// bytes into 0..255.
											int SampleIndex = (x * 4);
											int Red = ArrayOfPixels[y][SampleIndex] & 0xFF;
											int Green = ArrayOfPixels[y][SampleIndex + 1] & 0xFF;
											int Blue = ArrayOfPixels[y][SampleIndex + 2] & 0xFF;
											int Alpha = ArrayOfPixels[y][SampleIndex + 3] & 0xFF;

											TheColor = new Color(Red, Green, Blue, Alpha);
											break;
										}
										case RGB:
										{
											int SampleIndex = (x * 3);
											int Red = ArrayOfPixels[y][SampleIndex] & 0xFF;
											int Green = ArrayOfPixels[y][SampleIndex + 1] & 0xFF;
											int Blue = ArrayOfPixels[y][SampleIndex + 2] & 0xFF;

											TheColor = new Color(Red, Green, Blue);
											break;
										}
										case GRAY:
										{
											int Gray = ArrayOfPixels[y][x] & 0xFF;

											TheColor = new Color(Gray, Gray, Gray);
											break;
										}
										case N_BAND:
										{
											// N_BAND is read here as two bytes per pixel: a gray
											// value, then an alpha.
											int SampleIndex = (x * 2);
											int Gray = ArrayOfPixels[y][SampleIndex] & 0xFF;
											int Alpha = ArrayOfPixels[y][SampleIndex + 1] & 0xFF;

											TheColor = new Color(Gray, Gray, Gray, Alpha);
											break;
										}
										case PALETTE:
										{
											// A palette index selects a column of the palette
											// data, whose rows 0, 1 and 2 are red, green and blue.
											// ThePaletteData is null when the raster has no
											// palette.
											int Index = ArrayOfPixels[y][x] & 0xFF;

											int Red = ThePaletteData[0][Index] & 0xFF;
											int Green = ThePaletteData[1][Index] & 0xFF;
											int Blue = ThePaletteData[2][Index] & 0xFF;

											TheColor = new Color(Red, Green, Blue);
											break;
										}
										default:
											// Any other pixel type stops painting with a
											// programming exception.
											throw new STExceptionProgramming("Unsupported raster type");
									}

									TheStyle.SetFillColor(TheColor);
									TheStyle.SetPenColor(TheColor);

									TheView.SetStyle(TheStyle);

									double RefX = TheRaster.GetRefXFromPixelX(x);
									double RefY = TheRaster.GetRefYFromPixelY(y);

									// The rectangle is offset by half a pixel width and height
									// from the pixel's reference coordinate.
									ThePixelBounds.PositionXMin(RefX - PixelRefWidth / 2);
									ThePixelBounds.PositionYMax(RefY - PixelRefHeight / 2);

									TheView.FillRefBounds(ThePixelBounds);
								}
							}
						}
						else
						{
							// This method of rendering is the preferred method of painting the raster when it is not being transformed / scaled very much. This code
							// paints the raster by using a draw image call, which is much faster, but cannot transform the raster easily.
							Image DrawingImage = TheRaster.GetDrawingImage(StretchFlag, StretchMin, StretchMax, TheColorRamp, Transparency, TransformXScale, TransformYScale);

							int Width = DrawingImage.getWidth(null);
							int Height = DrawingImage.getHeight(null);

							TheGraphics.drawImage(DrawingImage, (int) ViewPixelLeft, (int) OriginalTopInView, Width, Height, null);
						}
					}
				}
			}
		}
	}
}
