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

public class STBounds {
    public STBounds(double XMin, double YMax, double Width, double Height) { }
    public Object clone() { return null; }
    public void Expand(double Tolerance, double p1, double p2) throws Exception {  }
    public double GetHeight() throws Exception { return 0; }
    public Rectangle GetRectangle() throws Exception { return null; }
    public double GetWidth() throws Exception { return 0; }
    public double GetXMax() throws Exception { return 0; }
    public double GetXMin() throws Exception { return 0; }
    public double GetYMax() throws Exception { return 0; }
    public double GetYMin() throws Exception { return 0; }
    public boolean In(double RefX, double RefY, double Tolerance) throws Exception { return false; }
    public boolean Overlaps(STBounds EdgeBounds2) throws Exception { return false; }
    public void PositionXMin(double p0) throws Exception {  }
    public void PositionYMax(double p0) throws Exception {  }
    public void SetHeight(double p0) throws Exception {  }
    public void SetWidth(double p0) throws Exception {  }
    public void SetXMin(double p0) throws Exception {  }
}
