package com.ZalviVik.Base;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A node of the content tree (project, scenes, layers, painters, items): a parent, an ordered list of
 * children, simple read/write lock counters, a tree selection flag, the popup menu, the settings
 * dialog, the tree painting hooks and the STX form of the children.
 */
public class STContent extends STBase {

	public static int TREE_ICON_WIDTH = 16;
	protected static int TREE_ROW_HEIGHT = 20;
	protected static int TREE_INDENT = 16;

	private static final String[] PACKAGES = { "Base", "App", "Scene", "Painter", "Item", "Raster", "Chart", "HEMI2", "MonteCarlo",
			"Modeling", "Symbol", "Table", "Vector", "Pyramid", "Transform", "VectorTransform", "VectorExtensions", "RasterTransform" };

	private STContent Parent = null;
	private ArrayList<STContent> Contents = new ArrayList<STContent>();
	private int ReadLocks = 0;
	private int WriteLocks = 0;
	private Thread WriteOwner = null;
	private boolean Selected = false;
	private boolean Expanded = true;
	private int NameWidthInPixels = -1;
	private int NodePixelLeft = 0;
	private int NodePixelTop = -1;
	private int NodePixelBottom = -1;

	/** The "Content" settings tab: the name of the content. */
	public static class STContentPanel extends STControlPanel {
		private STTextFieldControl NameControl = null;

		public STContentPanel() {
		}

		@Override
		public void SetSettingsToUI() throws Exception {
			NameControl = AddTextFieldControl("Name:", GetContent().GetName());
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
			GetContent().SetName(NameControl.GetText());
		}

		private STContent GetContent() throws Exception {
			return (STContent) GetSettingsObject();
		}
	}

	/******************************************* Tree *******************************************/

	public STContent GetParent() throws Exception {
		return Parent;
	}

	public void SetParent(STContent New) throws Exception {
		Parent = New;
	}

	public int GetNumContent() throws Exception {
		return Contents.size();
	}

	public STContent GetContent(int Index) throws Exception {
		return Contents.get(Index);
	}

	/** Whether this content may hold contents of the given class; subclasses widen it. */
	public boolean AllowContent(Class TheContent) {
		return false;
	}

	public void InsertContentAtStart(STContent NewContent, boolean Repaint) throws Exception {
		InsertContent(0, NewContent, Repaint);
	}

	public void InsertContentAtEnd(STContent NewContent) throws Exception {
		InsertContent(Contents.size(), NewContent, false);
	}

	public void InsertContent(int Index, STContent NewContent, boolean Repaint) throws Exception {
		if (!AllowContent(NewContent.getClass()))
			throw new Exception("Sorry, a " + GetClassName() + " cannot hold a " + NewContent.GetClassName());
		if (NewContent.GetParent() != null)
			NewContent.GetParent().RemoveContent(NewContent, false);
		synchronized (this) {
			Contents.add(Index, NewContent);
		}
		NewContent.SetParent(this);
		if (Repaint) {
			RepaintTree();
			RepaintViews();
		}
	}

	public void RemoveContent(STContent TheContent, boolean Repaint) throws Exception {
		if (TheContent.IsLocked())
			throw new Exception("Sorry, " + TheContent.GetName() + " is in use and cannot be removed");
		synchronized (this) {
			Contents.remove(TheContent);
		}
		TheContent.SetParent(null);
		if (Repaint) {
			RepaintTree();
			RepaintViews();
		}
	}

	private boolean Matches(STContent TheContent, Class TheClass, boolean ExactClass) {
		return (TheClass == null) || (ExactClass ? TheContent.getClass() == TheClass : TheClass.isInstance(TheContent));
	}

	/** Last child of the class (or exactly that class), or null. */
	public STContent GetLastContent(Class TheClass, boolean ExactClass) throws Exception {
		return GetPreviousContent(null, TheClass, ExactClass);
	}

	/** The matching child before Current (from the end when Current is null), or null. */
	public synchronized STContent GetPreviousContent(STContent Current, Class TheClass, boolean ExactClass) throws Exception {
		int Index = (Current == null) ? Contents.size() : Contents.indexOf(Current);
		for (int i = Index - 1; i >= 0; i--)
			if (Matches(Contents.get(i), TheClass, ExactClass))
				return Contents.get(i);
		return null;
	}

	/** The matching child after Current (from the start when Current is null), or null. */
	public synchronized STContent GetNextContent(STContent Current, Class TheClass, boolean ExactClass) throws Exception {
		int Index = (Current == null) ? -1 : Contents.indexOf(Current);
		if ((Current != null) && (Index == -1))
			return null;
		for (int i = Index + 1; i < Contents.size(); i++)
			if (Matches(Contents.get(i), TheClass, ExactClass))
				return Contents.get(i);
		return null;
	}

	/******************************************* Locks ******************************************/

	/**
	 * Locks this content for reading or writing. MaxWaitMillis -1 waits as long as needed, otherwise the
	 * lock is tried for at most that many milliseconds and a "Sorry" exception is thrown when it is not
	 * free. A thread holding the write lock may lock again.
	 */
	public synchronized void Lock(int MaxWaitMillis, boolean Write) throws Exception {
		long End = System.currentTimeMillis() + MaxWaitMillis;
		Thread Current = Thread.currentThread();
		while ((WriteLocks > 0 && WriteOwner != Current) || (Write && ReadLocks > 0 && WriteOwner != Current)) {
			long Wait = (MaxWaitMillis < 0) ? 0 : End - System.currentTimeMillis();
			if (MaxWaitMillis >= 0 && Wait <= 0)
				throw new Exception("Sorry, " + GetName() + " is in use, please try again later");
			wait(Wait);
		}
		if (Write) {
			WriteLocks++;
			WriteOwner = Current;
		} else
			ReadLocks++;
	}

	public synchronized void Unlock(boolean Write) throws Exception {
		if (Write) {
			if (WriteLocks == 0)
				throw new Exception("Sorry, " + GetName() + " is not locked for writing");
			if (--WriteLocks == 0)
				WriteOwner = null;
		} else {
			if (ReadLocks == 0)
				throw new Exception("Sorry, " + GetName() + " is not locked for reading");
			ReadLocks--;
		}
		notifyAll();
	}

	public synchronized boolean IsLocked() {
		return (ReadLocks > 0) || (WriteLocks > 0);
	}

	public synchronized boolean IsLockedForWriting() {
		return WriteLocks > 0;
	}

	/** The first child of the class, locked (see Lock), or null when there is none. */
	public STContent LockFirstContent(int MaxWaitMillis, boolean Write, Class TheClass, boolean ExactClass) throws Exception {
		return LockNextContent(null, MaxWaitMillis, Write, TheClass, ExactClass);
	}

	/** The child of the class after Previous (which the caller has unlocked), locked, or null. */
	public STContent LockNextContent(STContent Previous, int MaxWaitMillis, boolean Write, Class TheClass, boolean ExactClass) throws Exception {
		STContent Result = GetNextContent(Previous, TheClass, ExactClass);
		if (Result != null)
			Result.Lock(MaxWaitMillis, Write);
		return Result;
	}

	/***************************************** Selection ****************************************/

	public boolean GetSelected() throws Exception {
		return Selected;
	}

	public void SetSelected(boolean New) throws Exception {
		Selected = New;
	}

	/** Unselects every content below this one in the tree (layers also clear their feature selection). */
	public void UnselectContents() throws Exception {
		UnselectTree();
	}

	private void UnselectTree() throws Exception {
		for (STContent TheContent : GetContentsCopy()) {
			TheContent.SetSelected(false);
			TheContent.UnselectTree();
		}
	}

	/** Removes the contents selected in the tree below this one (layers also delete their selected features). */
	public void DeleteSelection() throws Exception {
		DeleteSelectedInTree();
		RepaintTree();
		RepaintViews();
	}

	private void DeleteSelectedInTree() throws Exception {
		for (STContent TheContent : GetContentsCopy()) {
			if (TheContent.GetSelected())
				RemoveContent(TheContent, false);
			else
				TheContent.DeleteSelectedInTree();
		}
	}

	/** The selected content at or below this one that comes last in tree order, or null. */
	public STContent GetLastSelected() throws Exception {
		STContent Result = GetSelected() ? this : null;
		for (STContent TheContent : GetContentsCopy()) {
			STContent Temp = TheContent.GetLastSelected();
			if (Temp != null)
				Result = Temp;
		}
		return Result;
	}

	private synchronized List<STContent> GetContentsCopy() {
		return new ArrayList<STContent>(Contents);
	}

	/***************************************** Painting *****************************************/

	public void Paint(STView TheView) throws Exception {
		PaintContent(TheView);
	}

	/** Draws this content into the view; contents with nothing of their own to draw keep this. */
	public void PaintContent(STView TheView) throws Exception {
	}

	/** Repaints the showing windows, so each view draws its contents again. */
	public void RepaintViews() throws Exception {
		for (Window TheWindow : Window.getWindows())
			if (TheWindow.isShowing())
				TheWindow.repaint();
	}

	public void RepaintTree() throws Exception {
		if (STApp.GetTree() != null)
			STApp.GetTree().Repaint();
	}

	/** The data of this content changed: its children are told. */
	public void DataChanged() throws Exception {
		for (STContent TheContent : GetContentsCopy())
			TheContent.DataChanged();
	}

	/** Frees the memory this content holds. */
	public void Deallocate() throws Exception {
		for (STContent TheContent : GetContentsCopy())
			TheContent.Deallocate();
	}

	/*************************************** Menu and dialog ***************************************/

	public JPopupMenu GetPopupMenu() throws Exception {
		JPopupMenu ThePopupMenu = new JPopupMenu();
		AddMenuItems(ThePopupMenu);
		return ThePopupMenu;
	}

	/** The popup menu items every content has; subclasses add theirs first and call this. */
	protected void AddMenuItems(Container ThePopupMenu) throws Exception {
		JMenu Menu = STSystemUtil.NewMenu(ThePopupMenu, "", "Content");
		STSystemUtil.AddMenuItem(Menu, "", "Settings...", new STActionListener() {
			@Override
			public void ActionPerformed(ActionEvent evt) throws Exception {
				NewSettingsDialog(STApp.GetMainFrame(), false, true).setVisible(true);
			}
		});
		STSystemUtil.AddMenuItem(Menu, "", "Remove", new STActionListener() {
			@Override
			public void ActionPerformed(ActionEvent evt) throws Exception {
				if (Parent != null)
					Parent.RemoveContent(STContent.this, true);
			}
		});
	}

	/**
	 * Adds an item for each transform of the type whose input 0 accepts TheContent and whose phase is
	 * shown; the item opens the transform's settings dialog with input 0 set and the parent as the
	 * output host.
	 */
	public void AddTransformItems(JMenu TheMenu, STContent TheContent, STContent TheParent, STTransform.TYPE TheType) throws Exception {
		for (STTransform TheTransform : STTransform.GetTransforms(TheContent, TheType)) {
			STSystemUtil.AddMenuItem(TheMenu, "", TheTransform.GetMenuItemText(), new STActionListener() {
				@Override
				public void ActionPerformed(ActionEvent evt) throws Exception {
					STSettingsDialog TheDialog = TheTransform.NewSettingsDialog(STApp.GetMainFrame(), true, true);
					TheDialog.SetInput(0, TheContent);
					TheTransform.SetOutputHost(TheParent);
					TheDialog.setVisible(true);
				}
			});
		}
	}

	@Override
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.RELEASED;
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		TheDialog.AddTabPanel("Content", new STContentPanel());
	}

	/** OK in the settings dialog: the views draw this content with its new settings. */
	@Override
	public void OKPressed() throws Exception {
		RepaintViews();
	}

	/** Adds the controls of this content to the tool controls panel when it is selected. */
	public void AddComponentsForSelected(JPanel Panel_Controls) throws Exception {
		Panel_Controls.add(new JLabel(GetName()));
	}

	/**************************************** Drag and drop ***************************************/

	/** Flavors this content offers besides its own; returns the index after the added ones. */
	public int GetAdditionalDataFlavors(DataFlavor[] TheDataFlavors, int FlavorIndex) throws Exception {
		return FlavorIndex;
	}

	/**
	 * Whether dropped data can be imported: a file list onto a content that holds layers. With ReadData
	 * the files themselves are checked for a handler (during a drag the data may not be readable yet).
	 */
	public boolean CanImport(DataFlavor[] TheFlavors, Transferable TheTransferable, boolean ReadData) throws Exception {
		boolean Result = false;
		for (DataFlavor TheFlavor : TheFlavors)
			if (TheFlavor.isFlavorJavaFileListType())
				Result = AllowContent(STLayer.class);
		if (Result && ReadData)
			for (Object TheFile : (List) TheTransferable.getTransferData(DataFlavor.javaFileListFlavor))
				try {
					STFileManager.GetFileHandler(STIO.MODE.LOAD, ((File) TheFile).getPath(), null);
				} catch (Exception e) {
					Result = false;
				}
		return Result;
	}

	/** Loads each dropped file into a new layer (its handler is the layer's data source) placed at the start of this content. */
	public void ImportData(DataFlavor[] TheFlavors, Transferable TheTransferable, Point TheLocation, int Action, STView TheView) throws Exception {
		if (!CanImport(TheFlavors, TheTransferable, false))
			throw new Exception("Sorry, " + GetName() + " cannot import this data");
		for (Object TheFile : (List) TheTransferable.getTransferData(DataFlavor.javaFileListFlavor)) {
			String FilePath = ((File) TheFile).getPath();
			STFileHandler TheHandler = STFileManager.GetFileHandler(STIO.MODE.LOAD, FilePath, null);
			Class LayerClass = null;
			for (Class TheClass : TheHandler.GetOutputClasses(0))
				if (LayerClass == null && STLayer.class.isAssignableFrom(TheClass))
					LayerClass = TheClass;
			if (LayerClass == null)
				throw new Exception("Sorry, " + FilePath + " does not hold a layer");
			STLayer TheLayer = (STLayer) LayerClass.getDeclaredConstructor().newInstance();
			TheLayer.SetDataSource(TheHandler);
			TheLayer.LoadFromSource(null);
			InsertContentAtStart(TheLayer, true);
		}
	}

	/******************************************** STX *******************************************/

	@Override
	public String GetContainedObjectsProperties(int TheLevel) throws Exception {
		String TheContent = super.GetContainedObjectsProperties(TheLevel);
		for (STContent Child : GetContentsCopy())
			TheContent = Child.WriteToSTX(STContent.class, TheContent, TheLevel);
		return TheContent;
	}

	/** Children written by GetContainedObjectsProperties are created from their class name and added at the end. */
	@Override
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart)
			throws Exception {
		if (ContainerClassName.equals(STContent.class.getSimpleName())) {
			STContent Child = (STContent) NewObject(ContainedObjectClassName);
			Child.SetParent(this);
			IndexStart = Child.LoadFromString(TheString, IndexStart);
			Child.SetParent(null);
			InsertContent(Contents.size(), Child, false);
		} else
			IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		return IndexStart;
	}

	/** Reading a content from STX replaces its children (e.g. the painter a layer starts with) by those written. */
	@Override
	public int LoadFromString(String TheString, int IndexStart) throws Exception {
		for (STContent TheContent : GetContentsCopy())
			RemoveContent(TheContent, false);
		return super.LoadFromString(TheString, IndexStart);
	}

	/** A copy with copies of the children, no parent, no locks and not selected. */
	@Override
	public Object clone() {
		STContent Result = (STContent) super.clone();
		Result.Parent = null;
		Result.Contents = new ArrayList<STContent>();
		Result.ReadLocks = Result.WriteLocks = 0;
		Result.WriteOwner = null;
		Result.Selected = false;
		for (STContent TheContent : GetContentsCopy()) {
			STContent Copy = (STContent) TheContent.clone();
			Copy.Parent = Result;
			Result.Contents.add(Copy);
		}
		return Result;
	}

	/** A new object of the com.ZalviVik class with the given simple name. */
	public static Object NewObject(String SimpleClassName) throws Exception {
		for (String ThePackage : PACKAGES) {
			try {
				return Class.forName("com.ZalviVik." + ThePackage + "." + SimpleClassName).getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException e) {
			}
		}
		throw new Exception("Sorry, the class " + SimpleClassName + " is unknown");
	}

	/******************************************* Tree UI ******************************************/

	public Image GetTreeIcon(int HeightInPixels) throws Exception {
		return null;
	}

	/** Forgets a cached tree icon so it is made again. */
	protected void ResetTreeIcon() {
	}

	public int GetNameWidthInPixels() throws Exception {
		return NameWidthInPixels;
	}

	public void SetupNameWidth(Graphics2D TheGraphics, STContent TheContent, Font TheTreeFont) throws Exception {
		FontMetrics TheMetrics = TheGraphics.getFontMetrics(TheTreeFont);
		String TheName = TheContent.GetName();
		TheContent.NameWidthInPixels = TheMetrics.stringWidth(TheName == null ? "" : TheName);
	}

	/** Left of the node's icon, in tree pixels, as last painted. */
	public int GetNodePixelLeft() throws Exception {
		return NodePixelLeft;
	}

	/** Top of the node, in tree pixels, as last painted (-1 when not painted). */
	public int GetNodePixelTop() throws Exception {
		return NodePixelTop;
	}

	/** Draws the box that expands or collapses the children; returns the left for the rest of the node. */
	public int PaintNodeExpansionBox(STView TheOverallView, int Left, int CurrentTop) throws Exception {
		if (GetNumContent() > 0) {
			Graphics2D TheGraphics = TheOverallView.GetGraphics();
			int Top = CurrentTop + (TREE_ROW_HEIGHT - 9) / 2;
			TheGraphics.setColor(Color.BLACK);
			TheGraphics.drawRect(Left + 1, Top, 8, 8);
			TheGraphics.drawLine(Left + 3, Top + 4, Left + 7, Top + 4);
			if (!Expanded)
				TheGraphics.drawLine(Left + 5, Top + 2, Left + 5, Top + 6);
		}
		NodePixelLeft = Left + 12;
		return NodePixelLeft;
	}

	/** Draws a small mark after the node for each kind of lock held. */
	public void PaintNodeLocks(STView TheOverallView, int CurrentLeft, int CurrentTop, int PixelHeight) throws Exception {
		Graphics2D TheGraphics = TheOverallView.GetGraphics();
		int Top = CurrentTop - PixelHeight + 4;
		if (IsLockedForWriting()) {
			TheGraphics.setColor(Color.RED);
			TheGraphics.fillRect(CurrentLeft + 2, Top, 6, 6);
		} else if (IsLocked()) {
			TheGraphics.setColor(Color.ORANGE);
			TheGraphics.fillRect(CurrentLeft + 2, Top, 6, 6);
		}
		TheGraphics.setColor(Color.BLACK);
	}

	/** Paints this node (expansion box, icon, name, locks) and, when expanded, its children; returns the new top. */
	public int PaintNode(STView TheOverallView, double BoundsLeft, int CurrentTop, Font TheTreeFont) throws Exception {
		Graphics2D TheGraphics = TheOverallView.GetGraphics();
		NodePixelTop = CurrentTop;
		int Left = PaintNodeExpansionBox(TheOverallView, (int) BoundsLeft, CurrentTop);
		Image TheIcon = GetTreeIcon(TREE_ROW_HEIGHT - 4);
		if (TheIcon != null)
			TheGraphics.drawImage(TheIcon, Left, CurrentTop + 2, TREE_ICON_WIDTH, TREE_ROW_HEIGHT - 4, null);
		Left += TREE_ICON_WIDTH + 4;
		TheGraphics.setFont(TheTreeFont);
		if (NameWidthInPixels == -1)
			SetupNameWidth(TheGraphics, this, TheTreeFont);
		String TheName = GetName() == null ? "" : GetName();
		int BaseLine = CurrentTop + TREE_ROW_HEIGHT - 5;
		if (Selected) {
			TheGraphics.setColor(Color.BLACK);
			TheGraphics.fillRect(Left - 2, CurrentTop + 1, NameWidthInPixels + 4, TREE_ROW_HEIGHT - 2);
			TheGraphics.setColor(Color.WHITE);
		} else
			TheGraphics.setColor(Color.BLACK);
		TheGraphics.drawString(TheName, Left, BaseLine);
		CurrentTop += TREE_ROW_HEIGHT;
		PaintNodeLocks(TheOverallView, Left + NameWidthInPixels, CurrentTop, TREE_ROW_HEIGHT);
		if (Expanded)
			for (STContent TheContent : GetContentsCopy()) {
				// The rows of a child span from its top to the top after it, whichever PaintNode painted them
				TheContent.NodePixelTop = CurrentTop;
				CurrentTop = TheContent.NodePixelBottom = TheContent.PaintNode(TheOverallView, BoundsLeft + TREE_INDENT, CurrentTop, TheTreeFont);
			}
		NodePixelBottom = CurrentTop;
		return CurrentTop;
	}

	/** The content whose rows (as last painted) hold the tree pixel Y: the deepest one, searching this node and its open children. */
	public STContent GetContentAtPixelY(int Y) throws Exception {
		STContent Result = null;
		if (Expanded)
			for (STContent TheContent : GetContentsCopy())
				if (Result == null)
					Result = TheContent.GetContentAtPixelY(Y);
		if (Result == null && NodePixelTop >= 0 && Y >= NodePixelTop && Y < NodePixelBottom)
			Result = this;
		return Result;
	}

	/**
	 * A mouse press on this node's row: the expansion box opens or closes the children, the popup
	 * trigger shows the popup menu, a double click opens the settings and a press selects the node alone.
	 * Returns: true if the event was used.
	 */
	public boolean MousePressedInBranch(STContentTree TheTree, MouseEvent TheEvent, int ContentYPosition) throws Exception {
		if (TheEvent.getX() < NodePixelLeft && TheEvent.getX() >= NodePixelLeft - 12 && GetNumContent() > 0)
			Expanded = !Expanded;
		else {
			if (!Selected) {
				STApp.UnselectAll();
				SetSelected(true);
			}
			if (TheEvent.getButton() == MouseEvent.BUTTON3 || TheEvent.isPopupTrigger())
				GetPopupMenu().show(TheTree, TheEvent.getX(), TheEvent.getY());
			else if (TheEvent.getClickCount() > 1)
				NewSettingsDialog(STApp.GetMainFrame(), false, true).setVisible(true);
		}
		RepaintTree();
		return true;
	}
}
