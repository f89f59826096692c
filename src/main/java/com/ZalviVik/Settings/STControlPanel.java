package com.ZalviVik.Settings;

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

public class STControlPanel extends JPanel {
    public STControlPanel() { }
    public STBoundsControl AddBoundsControl(String p0, STBounds TheExtent, boolean p2, boolean p3, boolean p4) throws Exception { return null; }
    public STCheckBoxControl AddCheckBoxControl(String p0, boolean p1) throws Exception { return null; }
    public STComboBoxControl AddComboBoxControl(String p0, Object[] p1, Object p2) throws Exception { return null; }
    public STInputControl AddInputControl(String p0, int p1) throws Exception { return null; }
    public STOutputControl AddOutputControl(String p0, int p1) throws Exception { return null; }
    public STTextFieldControl AddTextFieldControl(String p0, String p1) throws Exception { return null; }
    public STTextFieldControl AddTextFieldControl(String p0, String p1, String p2) throws Exception { return null; }
    public STTextFieldControl AddTextFieldControl(String p0, double Tolerance) throws Exception { return null; }
    public STTextFieldControl AddTextFieldControl(String p0, int p1) throws Exception { return null; }
    public void AddValueControl(String p0, String p1) throws Exception {  }
    public void AddValueControl(String p0, int p1) throws Exception {  }
    public void GetSettingsFromUI() throws Exception {  }
    public void SetSettingsToUI() throws Exception {  }
    public void UpdateBounds() throws Exception {  }
}
