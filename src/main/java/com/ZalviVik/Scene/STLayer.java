package com.ZalviVik.Scene;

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

public class STLayer extends STContentBounded {
    public STLayer() { }
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {  }
    public void AddPaintersToMenu(JMenu NewPainterMenu) throws Exception {  }
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {  }
    public void AddTransformItems(JMenu p0, STLayer p1, STContent p2, STTransform.TYPE p3) throws Exception {  }
    public boolean AllowContent(Class TheContent) { return false; }
    public boolean CheckVisible(STView TheView) throws Exception { return false; }
    public void CopySelected(STLayer p0) throws Exception {  }
    public void DataChanged() throws Exception {  }
    public void Deallocate() throws Exception {  }
    public int GetAdditionalDataFlavors(DataFlavor[] TheDataFlavors, int FlavorIndex) throws Exception { return 0; }
    public boolean GetBoundsDirty() throws Exception { return false; }
    public String GetContainedObjectsProperties(int TheLevel) throws Exception { return null; }
    public STIO GetDataSource() { return null; }
    public String GetDefaultExportFileExtention() throws Exception { return null; }
    public STLayerRaster GetElevationLayer() throws Exception { return null; }
    public String GetInfo(STView TheView, STBounds TheBounds) throws Exception { return null; }
    public STContent GetLastContent(Class p0, boolean p1) throws Exception { return null; }
    public int GetNumFeatures() throws Exception { return 0; }
    public STContent GetParent() throws Exception { return null; }
    public STBase.PHASE GetPhase() throws Exception { return null; }
    public STContent GetPreviousContent(STContent ThePainter, Class p1, boolean p2) throws Exception { return null; }
    public STSRS GetRefSystem() throws Exception { return null; }
    public STLayer.STATUS GetStatus() throws Exception { return null; }
    public STStyle GetStyle() throws Exception { return null; }
    public STTable GetTable() throws Exception { return null; }
    public STLayer GetTheme() throws Exception { return null; }
    public Image GetTreeIcon(int HeightInPixels) throws Exception { return null; }
    public double GetZMultiplier() throws Exception { return 0; }
    public double GetZOffset() throws Exception { return 0; }
    public int InFeature(STView TheView, double RefX, double RefY, double Tolerance) throws Exception { return 0; }
    public void InsertContentAtStart(STContent p0, boolean p1) throws Exception {  }
    public void LoadFromSource(STProcess TheProcess) throws Exception {  }
    public boolean NeedsDataSource() throws Exception { return false; }
    public void Paint(STView TheView) throws Exception {  }
    public void Paint(STView TheView, STPainter ThePainter, boolean[] RowsSelected) throws Exception {  }
    public void PaintContent(STView TheView) throws Exception {  }
    public void PaintDebugging(STView TheView) throws Exception {  }
    public void RepaintViews() throws Exception {  }
    public void SetBounds(STBounds p0) throws Exception {  }
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception { return 0; }
    public void SetDataSource(STIO New) throws Exception {  }
    public void SetExtent(STBounds p0) throws Exception {  }
    public void SetNumFeatures(int NumFeatures) throws Exception {  }
    public void SetRefSystem(STSRS p0) throws Exception {  }
    public void SetTable(STTable TheTable) throws Exception {  }
    public void Sort(int[] DataRowIndexes2) throws Exception {  }
    public void Unlock(boolean p0) throws Exception {  }
    public void UnselectContents() throws Exception {  }
    protected void UpdateBounds() throws Exception {  }
    public enum STATUS { VISIBLE, HIDDEN;
        public boolean IsVisible() { return this != HIDDEN; }
    }
    public static class MyLayer3DPanel extends STControlPanel {
        public MyLayer3DPanel() { }
    }
}
