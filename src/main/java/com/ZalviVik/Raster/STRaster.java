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

public class STRaster extends STBase {
    public STRaster() { }
    public STRaster(STRaster TheDEM, boolean p1, boolean p2) { }
    public void Allocate() throws Exception {  }
    public Object clone() { return null; }
    public void Copy(STRaster TheRaster) throws Exception {  }
    public void CopyData(STRaster TheInput) throws Exception {  }
    public void CopyPropertiesButNotData(STRaster p0) throws Exception {  }
    public void Deallocate() throws Exception {  }
    public void DisplayChanged() throws Exception {  }
    public boolean GetAllocated() throws Exception { return false; }
    public STBounds GetBounds() throws Exception { return null; }
    public STRaster.DATA_TYPE GetDataType() throws Exception { return null; }
    public Image GetDrawingImage(boolean StretchFlag, double StretchMin, double StretchMax, STColorRamp TheColorRamp, int Transparency, double p5, double p6) throws Exception { return null; }
    public STRaster GetDrawingRaster(boolean p0, double p1, double p2, STColorRamp TheColorRamp, int p4) throws Exception { return null; }
    public int GetHeightInPixels() throws Exception { return 0; }
    public STRasterHistogram GetHistogram(STBounds p0) throws Exception { return null; }
    public String GetInformation() throws Exception { return null; }
    public byte[][] GetMaskMatrix() throws Exception { return null; }
    public byte[][] GetMatrixOfBytes() throws Exception { return null; }
    public double[][] GetMatrixOfDoubles() throws Exception { return null; }
    public float[][] GetMatrixOfFloats() throws Exception { return null; }
    public int[][] GetMatrixOfInts() throws Exception { return null; }
    public short[][] GetMatrixOfShorts() throws Exception { return null; }
    public double[][] GetMinMaxes() throws Exception { return null; }
    public String GetName() throws Exception { return null; }
    public int GetNumBands() throws Exception { return 0; }
    public STPalette GetPalette() throws Exception { return null; }
    public int GetPaletteTransparentIndex() throws Exception { return 0; }
    public STContent GetParent() throws Exception { return null; }
    public double[] GetPixelByRef(double RefX, double RefY) throws Exception { return null; }
    public double GetPixelRefHeight() throws Exception { return 0; }
    public double GetPixelRefWidth() throws Exception { return 0; }
    public STRaster.PIXEL_TYPE GetPixelType() throws Exception { return null; }
    public double GetPixelXFromRefX(double RefX) throws Exception { return 0; }
    public double GetPixelYFromRefY(double RefY) throws Exception { return 0; }
    public double GetRefHeightFromPixelHeight(double RemainderRasterPixelY) throws Exception { return 0; }
    public STSRS GetRefSystem() { return null; }
    public double GetRefWidthFromPixelWidth(double RemainderRasterPixelWidth) throws Exception { return 0; }
    public double GetRefX() throws Exception { return 0; }
    public double GetRefXFromPixelX(double p0) throws Exception { return 0; }
    public double GetRefY() throws Exception { return 0; }
    public double GetRefYFromPixelY(double p0) throws Exception { return 0; }
    public long GetSizeInBytes() throws Exception { return 0; }
    public int GetWidthInPixels() throws Exception { return 0; }
    public boolean HasMask() throws Exception { return false; }
    public int LoadFromString(String TheString, int IndexStart) throws Exception { return 0; }
    public void SetBounds(STBounds p0) throws Exception {  }
    public void SetDataType(STRaster.DATA_TYPE p0) throws Exception {  }
    public void SetHeightInPixels(int p0) throws Exception {  }
    public void SetMaskMatrix(byte[][] p0) throws Exception {  }
    public void SetPaletteTransparentIndex(int p0) throws Exception {  }
    public void SetParent(STContent p0) throws Exception {  }
    public void SetPixelType(STRaster.PIXEL_TYPE p0) throws Exception {  }
    public void SetRefSystem(STSRS TheRefSystem) throws Exception {  }
    public void SetWidthInPixels(int p0) throws Exception {  }
    public String WriteToSTX(Class p0, String TheContent, int TheLevel) throws Exception { return null; }
    public enum DATA_TYPE { FLOAT32, UINT8, INT32, UINT16, FLOAT64, INT16 }
    public enum PIXEL_TYPE { GRAY, PALETTE, ARGB, RGB, N_BAND }
}
