package com.ZalviVik.Base;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STShapeUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JInternalFrame;

/**
 * Shows a content (a scene) in a pixel area: reference X grows to the right from the left edge
 * (XMin) and reference Y counts down from the top edge (YMax); the scales are reference units per
 * pixel. Mouse, wheel and key events go to the current tool.
 */
public class STView extends STBase {
	/** The views shown in windows, closed when another project is set. */
	private static final ArrayList<STView> OpenViews = new ArrayList<STView>();

	private STContent Parent = null;
	private STPanelInterface ThePanel = null;
	private Graphics2D TheGraphics = null;
	private STStyle TheStyle = NewDefaultStyle();
	private double XMin = 0, YMax = 0, ScaleX = 1, ScaleY = 1;
	private int WidthInPixels = 0, HeightInPixels = 0;
	/** False until the view has been fitted to its parent's extent (then the next paint fits it). */
	private boolean ExtentSet = false;
	/** True once the user has panned or zoomed; until then a resize fits the view again. */
	private boolean Navigated = false;
	private int CheckPositionBlocks = 0, RepaintBlocks = 0;

	public STView() {
	}

	public STView(STContent NewParent) {
		Parent = NewParent;
	}

	/** The content shown in the view; may be null. */
	public STContent GetParent() { return Parent; }

	public static STStyle NewDefaultStyle() {
		return new STStyle(new Color(255, 240, 150, 160), Color.BLACK);
	}

	/************************************* Windows *************************************/

	/** Opens a view of the content in a window of the main frame (none without a main frame). */
	public static STView OpenView(STContent TheParent) throws Exception {
		STView TheView = new STView(TheParent);
		if (STApp.GetAppView() != null)
			STApp.GetAppView().AddFrameToView(TheView);
		return TheView;
	}

	/** Closes the open view windows and opens one for each scene of the project. */
	public static void OpenViews(STContent TheProject) throws Exception {
		for (STView TheView : new ArrayList<STView>(OpenViews))
			TheView.ThePanel.Close();
		OpenViews.clear();
		for (int i = 0; TheProject != null && i < TheProject.GetNumContent(); i++)
			if (TheProject.GetContent(i) instanceof STItemContainer)
				OpenView(TheProject.GetContent(i));
	}

	/** Shows the view in the window, which fills the desktop. */
	public void SetPanelView(STPanelInterface TheFrame) throws Exception {
		ThePanel = TheFrame;
		TheFrame.SetView(this);
		OpenViews.add(this);
		if (TheFrame instanceof JInternalFrame) {
			JInternalFrame TheInternalFrame = (JInternalFrame) TheFrame;
			if (Parent != null)
				TheInternalFrame.setTitle(Parent.GetName());
			TheInternalFrame.setMaximum(true);
		}
		TheFrame.SetVisible(true);
		if (TheFrame instanceof JInternalFrame)
			((JInternalFrame) TheFrame).setSelected(true);
	}


	/** Repaints the window, unless repaints are blocked. */
	public void Repaint() throws Exception {
		if (RepaintBlocks == 0 && ThePanel != null)
			ThePanel.Repaint();
	}

	public void IncrementRepaintBlocks() { RepaintBlocks++; }
	public void DecrementRepaintBlocks() { RepaintBlocks--; }
	public void IncrementCheckPositionBlocks() { CheckPositionBlocks++; }
	public void DecrementCheckPositionBlocks() { CheckPositionBlocks--; }

	/** The view moved or zoomed: the window shows it, unless position checks are blocked. */
	private void PositionChanged() throws Exception {
		if (CheckPositionBlocks == 0)
			Repaint();
	}

	/** Tells the dialogs that show the area of interest (the Information window) that it changed. */
	public void AOIChanged() throws Exception {
		if (Parent instanceof STItemContainer)
			for (Window TheWindow : Window.getWindows())
				if (TheWindow instanceof STBaseDialog)
					((STBaseDialog) TheWindow).AOIChanged((STItemContainer) Parent, this);
		Repaint();
	}

	/********************************** Coordinates **********************************/

	public int GetWidthInPixels() { return WidthInPixels; }
	public int GetHeightInPixels() { return HeightInPixels; }

	/** The pixel size; the position and scale stay once the user has panned or zoomed, else the next paint fits the view again. */
	public void SetDimensionInPixels(int CanvasWidth, int CanvasHeight) throws Exception {
		WidthInPixels = CanvasWidth;
		HeightInPixels = CanvasHeight;
		if (!Navigated)
			ExtentSet = false;
	}

	/** Reference units per pixel. */
	public double GetScaleX() { return ScaleX; }
	public double GetScaleY() { return ScaleY; }
	/** The left top of the view in reference units. */
	public double GetRefX() { return XMin; }
	public double GetRefY() { return YMax; }
	public double GetRefWidth() { return WidthInPixels * ScaleX; }
	/** Negative: Y decreases downward. */
	public double GetRefHeight() { return -HeightInPixels * ScaleY; }

	public double GetPixelXFromRefX(double RefX) { return (RefX - XMin) / ScaleX; }
	public double GetPixelYFromRefY(double RefY) { return (YMax - RefY) / ScaleY; }
	public double GetRefXFromPixelX(double PixelX) { return XMin + PixelX * ScaleX; }
	public double GetRefYFromPixelY(double PixelY) { return YMax - PixelY * ScaleY; }
	public double GetPixelWidthFromRefWidth(double RefWidth) { return RefWidth / ScaleX; }
	public double GetPixelHeightFromRefHeight(double RefHeight) { return RefHeight / ScaleY; }
	public double GetRefWidthFromPixelWidth(double PixelWidth) { return PixelWidth * ScaleX; }

	public Rectangle2D.Double GetPixelRectangle2DFromRef(STBounds TheBounds) throws Exception {
		return new Rectangle2D.Double(GetPixelXFromRefX(TheBounds.GetXMin()), GetPixelYFromRefY(TheBounds.GetYMax()),
				GetPixelWidthFromRefWidth(TheBounds.GetWidth()), -GetPixelHeightFromRefHeight(TheBounds.GetHeight()));
	}

	/** Whether the bounds overlap the area the view shows. */
	public boolean IsVisible(STBounds TheAreaBounds) throws Exception {
		return TheAreaBounds.GetXMin() <= XMin + GetRefWidth() && TheAreaBounds.GetXMax() >= XMin
				&& TheAreaBounds.GetYMin() <= YMax && TheAreaBounds.GetYMax() >= YMax + GetRefHeight();
	}

	/** Centres the view on the reference point with the scales (reference units per pixel). */
	public void SetCenterRefScaled(double CenterRefX, double CenterRefY, double NewScaleX, double NewScaleY, boolean Repaint) throws Exception {
		ScaleX = NewScaleX;
		ScaleY = NewScaleY;
		XMin = CenterRefX - WidthInPixels / 2.0 * ScaleX;
		YMax = CenterRefY + HeightInPixels / 2.0 * ScaleY;
		ExtentSet = true;
		if (Repaint)
			PositionChanged();
	}

	/** Fits the view to the extent of its parent item; nothing happens while the parent has no extent. */
	public void SetExtentToItem() throws Exception {
		STBounds TheExtent = (Parent instanceof STContentBounded) ? ((STContentBounded) Parent).GetExtent() : null;
		if (TheExtent != null) {
			double Scale = Math.max(TheExtent.GetWidth() / Math.max(1, WidthInPixels), -TheExtent.GetHeight() / Math.max(1, HeightInPixels));
			if (Scale <= 0)
				Scale = ScaleX;
			SetCenterRefScaled(TheExtent.GetXMin() + TheExtent.GetWidth() / 2, TheExtent.GetYMax() + TheExtent.GetHeight() / 2, Scale, Scale, true);
		}
	}

	/** Moves the content by the pixel offsets (a drag to the right shows what is further left). */
	public void Pan(double PixelDX, double PixelDY) throws Exception {
		XMin -= PixelDX * ScaleX;
		YMax += PixelDY * ScaleY;
		Navigated = true;
		PositionChanged();
	}

	/** Multiplies the scales by Factor (below 1 zooms in), keeping the reference point under the pixel in place. */
	public void ZoomAt(double PixelX, double PixelY, double Factor) throws Exception {
		double RefX = GetRefXFromPixelX(PixelX), RefY = GetRefYFromPixelY(PixelY);
		ScaleX *= Factor;
		ScaleY *= Factor;
		XMin = RefX - PixelX * ScaleX;
		YMax = RefY + PixelY * ScaleY;
		Navigated = true;
		PositionChanged();
	}

	/************************************ Painting ************************************/

	public Graphics2D GetGraphics() { return TheGraphics; }
	public void SetGraphics(Graphics2D New) { TheGraphics = New; }

	/** Never null: a null style puts back the view's default style. */
	public STStyle GetStyle() { return TheStyle; }
	public void SetStyle(STStyle New) { TheStyle = (New == null) ? NewDefaultStyle() : New; }

	/** Paints the background and the parent's contents (the scene's layers through their painters). */
	public void Paint(Graphics2D TheGraphics2D) throws Exception {
		TheGraphics = TheGraphics2D;
		if (!ExtentSet)
			SetExtentToItem();
		TheStyle = NewDefaultStyle();
		TheGraphics.setColor(Color.WHITE);
		TheGraphics.fillRect(0, 0, WidthInPixels, HeightInPixels);
		if (Parent != null)
			Parent.Paint(this);
	}

	/** Fills the bounds with the fill colour and outlines them with the pen. */
	public void FillRefBounds(STBounds TheBounds) throws Exception {
		DrawShape(GetPixelRectangle2DFromRef(TheBounds), true);
	}

	private void DrawShape(Shape TheShape, boolean Fill) throws Exception {
		if (TheShape == null)
			return;
		if (Fill && TheStyle.GetFillColor() != null) {
			TheGraphics.setColor(TheStyle.GetFillColor());
			TheGraphics.fill(TheShape);
		}
		if (TheStyle.GetPenColor() != null) {
			TheGraphics.setColor(TheStyle.GetPenColor());
			TheGraphics.setStroke(TheStyle.GetStroke());
			TheGraphics.draw(TheShape);
		}
	}

	/** Draws a feature with the style: points as squares, line strings with the pen, areas filled and outlined. */
	public void PaintRefArea(STRegion TheRefBorder, int PixelTolerance) throws Exception {
		if (TheRefBorder == null)
			return;
		double Size = TheStyle.GetSymbolSize();
		for (int a = 0; a < TheRefBorder.GetNumAreas(); a++) {
			if (TheRefBorder.GetType() == STRegion.TYPE.ELEMENTS)
				DrawShape(STShapeUtil.GetPixelShapesFromRegionArea(this, TheRefBorder.GetArea(a), true, PixelTolerance), true);
			else
				for (int p = 0; p < TheRefBorder.GetNumPolys(a); p++) {
					double[] Xs = TheRefBorder.GetCoordinateValuesInPoly(a, p, 0), Ys = TheRefBorder.GetCoordinateValuesInPoly(a, p, 1);
					if (TheRefBorder.GetType() == STRegion.TYPE.LINESTRINGS)
						DrawShape(STShapeUtil.GetPixelShapeFromRefCoordinates(this, Xs, Ys, Xs.length, false, PixelTolerance), false);
					else
						for (int i = 0; i < Xs.length; i++)
							DrawShape(new Rectangle2D.Double(GetPixelXFromRefX(Xs[i]) - Size / 2, GetPixelYFromRefY(Ys[i]) - Size / 2, Size, Size), true);
				}
		}
	}

	/** Draws the text with its baseline's left at the reference point, in the style's font. */
	public void PaintTextWithRef(String TheText, double RefX, double RefY) throws Exception {
		TheGraphics.setFont(TheStyle.GetFont());
		TheGraphics.setColor(TheStyle.GetFontColor());
		TheGraphics.drawString(TheText, (float) GetPixelXFromRefX(RefX), (float) GetPixelYFromRefY(RefY));
	}

	/** Draws the raster's image, without stretch or colour ramp, over its bounds. */
	public void PaintRaster(STRaster TheRaster) throws Exception {
		Image TheImage = TheRaster.GetDrawingImage(false, 0, 255, null, 255, 1, 1);
		Rectangle2D.Double TheRect = GetPixelRectangle2DFromRef(TheRaster.GetBounds());
		TheGraphics.drawImage(TheImage, (int) Math.round(TheRect.x), (int) Math.round(TheRect.y), (int) Math.round(TheRect.width), (int) Math.round(TheRect.height), null);
	}

	/************************************* Events *************************************/

	public void MousePressed(MouseEvent evt) throws Exception { STApp.GetCurrentTool().MousePressed(this, evt); }
	public void MouseDragged(MouseEvent evt) throws Exception { STApp.GetCurrentTool().MouseDragged(this, evt); }
	public void MouseReleased(MouseEvent evt) throws Exception { STApp.GetCurrentTool().MouseReleased(this, evt); }
	public void MouseMoved(MouseEvent evt) throws Exception { STApp.GetCurrentTool().MouseMoved(this, evt); }
	public void MouseWheelMoved(MouseWheelEvent evt) throws Exception { STApp.GetCurrentTool().MouseWheelMoved(this, evt); }
	public void KeyPressed(KeyEvent evt) throws Exception { STApp.GetCurrentTool().KeyPressed(this, evt); }
	public void KeyReleased(KeyEvent evt) throws Exception { STApp.GetCurrentTool().KeyReleased(this, evt); }
}
