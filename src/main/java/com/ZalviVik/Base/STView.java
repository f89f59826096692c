package com.ZalviVik.Base;

import com.ZalviVik.App.*;
import com.ZalviVik.Base.*;
import com.ZalviVik.BlueSpray.*;
import com.ZalviVik.Chart.*;
import com.ZalviVik.EPSG.*;
import com.ZalviVik.Exception.*;
import com.ZalviVik.File.*;
import com.ZalviVik.FileHandlers.*;
import com.ZalviVik.HEMI2.*;
import com.ZalviVik.IO.*;
import com.ZalviVik.Item.*;
import com.ZalviVik.JOGL.*;
import com.ZalviVik.Modeling.*;
import com.ZalviVik.MonteCarlo.*;
import com.ZalviVik.Painter.*;
import com.ZalviVik.Pyramid.*;
import com.ZalviVik.Raster.*;
import com.ZalviVik.RasterTransform.*;
import com.ZalviVik.SRS.*;
import com.ZalviVik.Scene.*;
import com.ZalviVik.Settings.*;
import com.ZalviVik.Symbol.*;
import com.ZalviVik.Table.*;
import com.ZalviVik.Tool.*;
import com.ZalviVik.Transform.*;
import com.ZalviVik.Utility.*;
import com.ZalviVik.Vector.*;
import com.ZalviVik.VectorExtensions.*;
import com.ZalviVik.VectorTransform.*;
import java.awt.*;
import java.awt.event.*;
import java.awt.datatransfer.*;
import java.awt.geom.*;
import javax.swing.*;
import java.io.*;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import com.vividsolutions.jts.geom.Geometry;

public class STView extends STBase {
    public void DecrementCheckPositionBlocks() throws Exception {  }
    public void DecrementRepaintBlocks() throws Exception {  }
    public void FillRefBounds(STBounds p0) throws Exception {  }
    public Graphics2D GetGraphics() throws Exception { return null; }
    public int GetHeightInPixels() throws Exception { return 0; }
    public STContent GetParent() { return null; }
    public double GetPixelHeightFromRefHeight(double RemainderRefHeight) throws Exception { return 0; }
    public Rectangle2D.Double GetPixelRectangle2DFromRef(STBounds p0) throws Exception { return null; }
    public double GetPixelWidthFromRefWidth(double p0) throws Exception { return 0; }
    public double GetPixelXFromRefX(double p0) throws Exception { return 0; }
    public double GetPixelYFromRefY(double p0) throws Exception { return 0; }
    public double GetRefHeight() throws Exception { return 0; }
    public double GetRefWidth() throws Exception { return 0; }
    public double GetRefWidthFromPixelWidth(double p0) throws Exception { return 0; }
    public double GetRefX() throws Exception { return 0; }
    public double GetRefXFromPixelX(double p0) throws Exception { return 0; }
    public double GetRefY() throws Exception { return 0; }
    public double GetRefYFromPixelY(double p0) throws Exception { return 0; }
    public double GetScaleX() throws Exception { return 0; }
    public double GetScaleY() throws Exception { return 0; }
    public STStyle GetStyle() throws Exception { return null; }
    public int GetWidthInPixels() throws Exception { return 0; }
    public void IncrementCheckPositionBlocks() throws Exception {  }
    public void IncrementRepaintBlocks() throws Exception {  }
    public boolean IsVisible(STBounds TheAreaBounds) throws Exception { return false; }
    public void KeyPressed(KeyEvent evt) throws Exception {  }
    public void KeyReleased(KeyEvent evt) throws Exception {  }
    public void MouseDragged(MouseEvent evt) throws Exception {  }
    public void MouseMoved(MouseEvent evt) throws Exception {  }
    public void MousePressed(MouseEvent evt) throws Exception {  }
    public void MouseReleased(MouseEvent evt) throws Exception {  }
    public void MouseWheelMoved(MouseWheelEvent evt) throws Exception {  }
    public void Paint(Graphics2D TheGraphics2D) throws Exception {  }
    public void PaintRaster(STRaster TheRaster) throws Exception {  }
    public void PaintRefArea(STRegion TheRefBorder, int p1) throws Exception {  }
    public void PaintTextWithRef(String p0, double p1, double p2) throws Exception {  }
    public void SetCenterRefScaled(double CenterRefX, double CenterRefY, double p2, double p3, boolean p4) throws Exception {  }
    public void SetDimensionInPixels(int CanvasWidth, int CanvasHeight) throws Exception {  }
    public void SetExtentToItem() throws Exception {  }
    public void SetPanelView(STPanelInterface TheFrame) throws Exception {  }
    public void SetStyle(STStyle p0) throws Exception {  }
}
