package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterLabel;
import com.ZalviVik.Painter.STPainterPixelValue;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JMenu;

/**
 * A layer of a scene: features (rows of its attribute table), a status, painters as its contents, a
 * data source it loads from, a reference system, bounds and the settings for 3D views.
 */
public class STLayer extends STContentBounded {

	public enum STATUS {
		VISIBLE, HIDDEN;

		public boolean IsVisible() {
			return this != HIDDEN;
		}
	}

	private static final Class[] PAINTER_CLASSES = { STPainter.class, STPainterLabel.class, STPainterRaster.class,
			STPainterRasterDirection.class, STPainterPixelValue.class };

	private STTable TheTable = null;
	private int NumFeatures = 0;
	private STATUS Status = STATUS.VISIBLE;
	private STIO DataSource = null;
	private STSRS RefSystem = null;
	private STStyle Style = null;
	private double ZOffset = 0;
	private double ZMultiplier = 1;
	private STLayerRaster ElevationLayer = null;
	private STLayer Theme = null;
	private double MinScale = 0;
	private double MaxScale = 0;
	private BufferedImage TheIcon = null;

	/** The "3D" tab: Z offset, Z multiplier and the elevation layer a 3D view drapes this layer on. */
	public static class MyLayer3DPanel extends STControlPanel {
		private STTextFieldControl OffsetControl = null;
		private STTextFieldControl MultiplierControl = null;
		private STComboBoxControl ElevationControl = null;

		public MyLayer3DPanel() {
		}

		@Override
		public void SetSettingsToUI() throws Exception {
			STLayer TheLayer = (STLayer) GetSettingsObject();
			OffsetControl = AddTextFieldControl("Z Offset:", TheLayer.ZOffset);
			MultiplierControl = AddTextFieldControl("Z Multiplier:", TheLayer.ZMultiplier);
			ElevationControl = AddComboBoxControl("Elevation Layer:", TheLayer.GetSiblingChoices(STLayerRaster.class),
					TheLayer.ElevationLayer == null ? NONE : TheLayer.ElevationLayer);
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
			STLayer TheLayer = (STLayer) GetSettingsObject();
			TheLayer.ZOffset = OffsetControl.GetDouble();
			TheLayer.ZMultiplier = MultiplierControl.GetDouble();
			Object Selected = ElevationControl.GetSelectedItem();
			TheLayer.ElevationLayer = (Selected instanceof STLayerRaster) ? (STLayerRaster) Selected : null;
		}
	}

	/** The first entry of the layer combo boxes. */
	static final String NONE = "None";

	/** "None" and the layers of the class beside this one in its parent (shown by name). */
	Object[] GetSiblingChoices(Class TheClass) throws Exception {
		ArrayList<Object> Result = new ArrayList<Object>();
		Result.add(NONE);
		STContent TheParent = GetParent();
		STContent TheContent = (TheParent == null) ? null : TheParent.GetNextContent(null, TheClass, false);
		while (TheContent != null) {
			Result.add(TheContent);
			TheContent = TheParent.GetNextContent(TheContent, TheClass, false);
		}
		return Result.toArray();
	}

	@Override
	public String toString() {
		try {
			return GetName();
		} catch (Exception e) {
			return super.toString();
		}
	}

	public STLayer() throws Exception {
		SetName("Layer");
	}

	/****************************************** Content *****************************************/

	/** Layers hold the basic painter and label painters; subclasses add the painters they draw with. */
	@Override
	public boolean AllowContent(Class TheContent) {
		return (TheContent == STPainter.class) || STPainterLabel.class.isAssignableFrom(TheContent);
	}

	@Override
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.RELEASED;
	}

	/** A small framed square, made once. */
	@Override
	public Image GetTreeIcon(int HeightInPixels) throws Exception {
		if (TheIcon == null) {
			TheIcon = new BufferedImage(TREE_ICON_WIDTH, TREE_ICON_WIDTH, BufferedImage.TYPE_INT_ARGB);
			Graphics TheGraphics = TheIcon.getGraphics();
			TheGraphics.setColor(new Color(170, 200, 230));
			TheGraphics.fillRect(2, 2, TREE_ICON_WIDTH - 4, TREE_ICON_WIDTH - 4);
			TheGraphics.setColor(Color.DARK_GRAY);
			TheGraphics.drawRect(2, 2, TREE_ICON_WIDTH - 5, TREE_ICON_WIDTH - 5);
			TheGraphics.dispose();
		}
		return TheIcon;
	}

	/*************************************** Features and table ***************************************/

	public STTable GetTable() throws Exception {
		return TheTable;
	}

	public void SetTable(STTable New) throws Exception {
		TheTable = New;
		if (New != null)
			New.SetParent(this);
	}

	public int GetNumFeatures() throws Exception {
		return NumFeatures;
	}

	/** Sets the number of features; an attribute table gets one row per feature. */
	public void SetNumFeatures(int New) throws Exception {
		NumFeatures = New;
		if ((TheTable != null) && (TheTable.GetNumRows() != New))
			TheTable.SetNumRows(New);
		DataChanged();
	}

	/** Removes one feature and its table row; the later features move down. */
	public void DeleteRow(int Row) throws Exception {
		if ((TheTable != null) && (Row < TheTable.GetNumRows()))
			TheTable.DeleteRow(Row);
		NumFeatures--;
		DataChanged();
	}

	/** Orders the features as the table rows were ordered; layers that keep their own order override it. */
	public void Sort(int[] DataRowIndexes) throws Exception {
	}

	/** Copies the selected features of another layer of the same kind into this one. */
	public void CopySelected(STLayer Source) throws Exception {
		throw new Exception("Sorry, a " + GetClassName() + " cannot copy features");
	}

	/** The selected rows of a layer's table; throws when none is selected. */
	protected static boolean[] GetSelectedRows(STLayer Source) throws Exception {
		if ((Source.GetTable() == null) || (Source.GetTable().GetNumRowsSelected() == 0))
			throw new Exception("Sorry, no features of " + Source.GetName() + " are selected");
		return Arrays.copyOf(Source.GetTable().GetRowsSelected(), Source.GetNumFeatures());
	}

	/** A copy of the layer's table holding only the selected rows (none selected). */
	protected static STTable CopySelectedRows(STLayer Source, boolean[] Selected) throws Exception {
		STTable Result = (STTable) Source.GetTable().clone();
		for (int i = Result.GetNumRows() - 1; i >= 0; i--)
			if (i >= Selected.length || !Selected[i])
				Result.DeleteRow(i);
		Result.SetRowsSelected(null);
		return Result;
	}

	/** Clears the feature selection and the selection of the painters. */
	@Override
	public void UnselectContents() throws Exception {
		super.UnselectContents();
		if (TheTable != null)
			TheTable.SetRowsSelected(null);
		RepaintViews();
	}

	/** Deletes the selected features (last first, so the indexes stay right) and any selected painter. */
	@Override
	public void DeleteSelection() throws Exception {
		boolean[] Selected = (TheTable == null) ? null : TheTable.GetRowsSelected();
		if (Selected != null) {
			for (int i = Math.min(Selected.length, GetNumFeatures()) - 1; i >= 0; i--)
				if (Selected[i])
					DeleteRow(i);
			TheTable.SetRowsSelected(null);
		}
		super.DeleteSelection();
	}

	/** The data changed: the bounds are made again and the painters told. */
	@Override
	public void DataChanged() throws Exception {
		SetBoundsDirty(true);
		super.DataChanged();
	}

	/*************************************** Status and style ***************************************/

	public STATUS GetStatus() throws Exception {
		return Status;
	}

	public void SetStatus(STATUS New) throws Exception {
		Status = New;
	}

	public STStyle GetStyle() throws Exception {
		return Style;
	}

	public void SetStyle(STStyle New) throws Exception {
		Style = New;
	}

	public double GetMinScale() {
		return MinScale;
	}

	public double GetMaxScale() {
		return MaxScale;
	}

	/** The scales (view units per reference unit) between which the layer shows; 0 means no limit. */
	public void SetScaleRange(double NewMinScale, double NewMaxScale) {
		MinScale = NewMinScale;
		MaxScale = NewMaxScale;
	}

	/** True when the layer is visible, the view's scale is in the layer's range and its bounds are in the view. */
	public boolean CheckVisible(STView TheView) throws Exception {
		if (!GetStatus().IsVisible())
			return false;
		double Scale = Math.abs(TheView.GetScaleX());
		if ((MinScale > 0 && Scale < MinScale) || (MaxScale > 0 && Scale > MaxScale))
			return false;
		STBounds TheBounds = GetBounds();
		return (TheBounds == null) || TheView.IsVisible(TheBounds);
	}

	/****************************************** Painting ******************************************/

	/** Paints the features (selected rows only unless RowsSelected is null) with the painter; layers with features override it. */
	public void Paint(STView TheView, STPainter ThePainter, boolean[] RowsSelected) throws Exception {
	}

	/** Draws debugging marks over the layer; the layers that keep debugging information override it. */
	public void PaintDebugging(STView TheView) throws Exception {
	}

	/***************************************** Information *****************************************/

	/** The index of the feature at the point, or -1; here 0 when the point is inside the layer's bounds. */
	public int InFeature(STView TheView, double RefX, double RefY, double Tolerance) throws Exception {
		STBounds TheBounds = GetBounds();
		return ((TheBounds != null) && TheBounds.In(RefX, RefY, Tolerance)) ? 0 : -1;
	}

	/** HTML text about the feature at the left top of the bounds, or "" when there is none. */
	public String GetInfo(STView TheView, STBounds TheBounds) throws Exception {
		String Result = "";
		if (GetStatus().IsVisible() && InFeature(TheView, TheBounds.GetXMin(), TheBounds.GetYMax(), TheView.GetRefWidthFromPixelWidth(8)) != -1)
			Result = "Inside " + GetName() + "<br>\n";
		return Result;
	}

	public String GetDefaultExportFileExtention() throws Exception {
		return ".stx";
	}

	/************************************ Data source and reference ************************************/

	public STIO GetDataSource() {
		return DataSource;
	}

	public void SetDataSource(STIO New) throws Exception {
		DataSource = New;
	}

	/** Layers that are loaded from a data source say so. */
	public boolean NeedsDataSource() throws Exception {
		return false;
	}

	/** Loads the layer from its data source (a file handler); TheProcess may report progress and is not needed. */
	public void LoadFromSource(STProcess TheProcess) throws Exception {
		if (!(DataSource instanceof STFileHandler))
			throw new Exception("Sorry, " + GetName() + " has no file to load from");
		((STFileHandler) DataSource).LoadFromFile(this);
		DataChanged();
	}

	public STSRS GetRefSystem() throws Exception {
		return RefSystem;
	}

	public void SetRefSystem(STSRS New) throws Exception {
		RefSystem = New;
	}

	/********************************************** 3D ********************************************/

	public double GetZOffset() throws Exception {
		return ZOffset;
	}

	public double GetZMultiplier() throws Exception {
		return ZMultiplier;
	}

	public STLayerRaster GetElevationLayer() throws Exception {
		return ElevationLayer;
	}

	/** The layer whose painting a 3D view drapes over the elevation: another layer, or this one. */
	public STLayer GetTheme() throws Exception {
		return (Theme == null) ? this : Theme;
	}

	public void SetTheme(STLayer New) throws Exception {
		Theme = New;
	}

	/******************************************** Menus ******************************************/

	/** Adds the transform menus (unless a subclass added them), the New Painter menu and the content items with Export... */
	@Override
	protected void AddMenuItems(Container ThePopupMenu) throws Exception {
		String[] Names = { "Transforms (General)", "Transforms (Statistics)", "Transforms (Cartography)", "Transforms (Other)" };
		STTransform.TYPE[] Types = { STTransform.TYPE.GENERAL, STTransform.TYPE.STATISTICS, STTransform.TYPE.CARTOGRAPHY, STTransform.TYPE.OTHER };
		for (int i = 0; i < Names.length; i++)
			if (FindMenu(ThePopupMenu, Names[i]) == null)
				AddTransformItems(STSystemUtil.NewMenu(ThePopupMenu, "", Names[i]), this, GetParent(), Types[i]);
		if (FindMenu(ThePopupMenu, "New Painter") == null)
			AddPaintersToMenu(STSystemUtil.NewMenu(ThePopupMenu, "", "New Painter"));
		super.AddMenuItems(ThePopupMenu);
		// the file handler is picked by the extension the user types
		STSystemUtil.AddMenuItem(FindMenu(ThePopupMenu, "Content"), "", "Export...", new STActionListener() {
			@Override
			public void ActionPerformed(ActionEvent evt) throws Exception {
				String ThePath = STFileChooser.GetFilePath(STApp.GetMainFrame(), null, STIO.MODE.SAVE, GetName() + GetDefaultExportFileExtention());
				if (ThePath != null) STFileManager.SaveToFile(ThePath, STLayer.this, true, true);
			}
		});
	}

	private static JMenu FindMenu(Container ThePopupMenu, String Text) {
		for (Component TheComponent : ThePopupMenu.getComponents())
			if ((TheComponent instanceof JMenu) && Text.equals(((JMenu) TheComponent).getText()))
				return (JMenu) TheComponent;
		return null;
	}

	/** An item for each painter this layer may hold; it adds a new painter of that class at the start. */
	public void AddPaintersToMenu(JMenu NewPainterMenu) throws Exception {
		for (Class ThePainterClass : PAINTER_CLASSES) {
			if (AllowContent(ThePainterClass)) {
				STSystemUtil.AddMenuItem(NewPainterMenu, "", ThePainterClass.getSimpleName().substring(2), new STActionListener() {
					@Override
					public void ActionPerformed(ActionEvent evt) throws Exception {
						InsertContentAtStart((STContent) ThePainterClass.getDeclaredConstructor().newInstance(), true);
					}
				});
			}
		}
	}

	/***************************************** Settings *****************************************/

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Theme", new STThemePanel());
		TheDialog.AddTabPanel("Visiblity", new STLayerPanelVisibility());
		TheDialog.AddTabPanel("3D", new MyLayer3DPanel());
		TheDialog.AddTabPanel("Source", new STLayerSourcePanel());
		TheDialog.AddTabPanel("Reference System", new STRefSystemPanel());
	}

	/******************************************* STX *******************************************/

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		if (Status != STATUS.VISIBLE)
			TheSettings.Add(STLayer.class, "Status", Status);
		if (DataSource != null && DataSource.GetPath() != null)
			TheSettings.Add(STLayer.class, "DataSource", DataSource.GetPath());
		if (ZOffset != 0)
			TheSettings.Add(STLayer.class, "ZOffset", ZOffset);
		if (ZMultiplier != 1)
			TheSettings.Add(STLayer.class, "ZMultiplier", ZMultiplier);
		if (MinScale != 0)
			TheSettings.Add(STLayer.class, "MinScale", MinScale);
		if (MaxScale != 0)
			TheSettings.Add(STLayer.class, "MaxScale", MaxScale);
		if (Style != null) {
			TheSettings.Add(STLayer.class, "FillColor", Style.GetFillColor().getRGB());
			TheSettings.Add(STLayer.class, "PenColor", Style.GetPenColor().getRGB());
		}
	}

	/** Reads the settings; a layer with a data source path reloads from that file. */
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		Status = TheSettings.Get(STLayer.class, "Status", Status);
		ZOffset = TheSettings.Get(STLayer.class, "ZOffset", ZOffset);
		ZMultiplier = TheSettings.Get(STLayer.class, "ZMultiplier", ZMultiplier);
		MinScale = TheSettings.Get(STLayer.class, "MinScale", MinScale);
		MaxScale = TheSettings.Get(STLayer.class, "MaxScale", MaxScale);
		Integer FillColor = TheSettings.Get(STLayer.class, "FillColor", (Integer) null), PenColor = TheSettings.Get(STLayer.class, "PenColor", (Integer) null);
		if (FillColor != null)
			Style = new STStyle(new Color(FillColor, true), new Color(PenColor, true));
		String ThePath = TheSettings.Get(STLayer.class, "DataSource", (String) null);
		if (ThePath != null) {
			String TheName = GetName();
			SetDataSource(STFileManager.GetFileHandler(STIO.MODE.LOAD, ThePath, getClass()));
			LoadFromSource(null);
			SetName(TheName);
		}
	}

	@Override
	public String GetContainedObjectsProperties(int TheLevel) throws Exception {
		String TheContent = super.GetContainedObjectsProperties(TheLevel);
		if (RefSystem != null)
			TheContent = RefSystem.WriteToSTX(STLayer.class, TheContent, TheLevel);
		return TheContent;
	}

	@Override
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart)
			throws Exception {
		if (ContainerClassName.equals(STLayer.class.getSimpleName()) && ContainedObjectClassName.equals(STSRS.class.getSimpleName())) {
			RefSystem = new STSRS();
			IndexStart = RefSystem.LoadFromString(TheString, IndexStart);
		} else
			IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		return IndexStart;
	}
}
