package com.ZalviVik.Raster;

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

public class STRasterPyramid {
    public STRasterPyramid() { }
    public void CloseRasterFromReading() throws Exception {  }
    public void DisplayChanged() throws Exception {  }
    public static boolean FilePyramidEixsts(String TheFilePath) throws Exception { return false; }
    public int GetNumSteps() throws Exception { return 0; }
    public int GetNumTileColumns(int Step) throws Exception { return 0; }
    public int GetNumTileRows(int Step) throws Exception { return 0; }
    public double[] GetPixelByRef(double RefX, double RefY) throws Exception { return null; }
    public int GetTileHeightInPixels() throws Exception { return 0; }
    public int GetTileWidthInPixels() throws Exception { return 0; }
    public void InitializeFromFile(String TheFilePath, STRaster TheRaster) throws Exception {  }
    public void InitializeFromMemory(STRaster TheRaster) throws Exception {  }
    public void OpenRasterForReading() throws Exception {  }
    public void Paint(STView TheView, STPainter ThePainter) throws Exception {  }
    public STRaster ReadTile(int Step, int Column, int Row) throws Exception { return null; }
    public void SetParent(STContent p0) throws Exception {  }
}
