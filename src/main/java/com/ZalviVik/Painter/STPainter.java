package com.ZalviVik.Painter;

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

public class STPainter extends STContent {
    public STPainter() { }
    public static int TREE_ICON_WIDTH;
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {  }
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {  }
    public boolean AllowContent(Class TheContent) throws Exception { return false; }
    public void DataChanged() throws Exception {  }
    public String GetContainedObjectsProperties(int TheLevel) throws Exception { return null; }
    public String GetName() throws Exception { return null; }
    public int GetNameWidthInPixels() throws Exception { return 0; }
    public int GetNodePixelLeft() throws Exception { return 0; }
    public STContent GetParent() throws Exception { return null; }
    public STBase.PHASE GetPhase() throws Exception { return null; }
    public boolean GetSelected() throws Exception { return false; }
    public Image GetTreeIcon(int HeightInPixels) throws Exception { return null; }
    public boolean MousePressedInBranch(STContentTree TheTree, MouseEvent TheEvent, int ContentYPosition) throws Exception { return false; }
    public void PaintLayer(STView TheView, STLayer p1) throws Exception {  }
    public int PaintNode(STView TheOverallView, double BoundsLeft, int CurrentTop, Font TheTreeFont) throws Exception { return 0; }
    public int PaintNodeExpansionBox(STView TheOverallView, int p1, int CurrentTop) throws Exception { return 0; }
    public void PaintNodeLocks(STView TheOverallView, int CurrentLeft, int CurrentTop, int PixelHeight) throws Exception {  }
    public void PaintRaster(STView TheView, STRaster TheRaster) throws Exception {  }
    public void RepaintTree() throws Exception {  }
    public void RepaintViews() throws Exception {  }
    protected void ResetTreeIcon() {  }
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception { return 0; }
    public void SetSelected(boolean p0) throws Exception {  }
    public void SetupNameWidth(Graphics2D TheGraphics, STContent p1, Font TheTreeFont) throws Exception {  }
    public enum PAINT { RASTER }
}
