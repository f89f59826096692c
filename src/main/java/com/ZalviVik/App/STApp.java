package com.ZalviVik.App;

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

public class STApp {
    public static void CheckForSaveChanges() throws Exception {  }
    public static boolean CheckPasscode(String p0) throws Exception { return false; }
    public static void CopyClipbardToSystem() {  }
    public static STApp GetApplication() throws Exception { return null; }
    public static STTool GetCurrentTool() throws Exception { return null; }
    public static Window GetFloatingWindow(Class p0) throws Exception { return null; }
    public static STContent GetLastSelected() throws Exception { return null; }
    public static Frame GetMainFrame() throws Exception { return null; }
    public static STPreferences GetPreferences() throws Exception { return null; }
    public static STProject GetProject() throws Exception { return null; }
    public static void HideFloatingWindows() throws Exception {  }
    public static void Initialize(STContentTree TreeProject, STApp.TYPE p1) throws Exception {  }
    public static void OpenProject(String FilePath) throws Exception {  }
    public static void PasteClipboardContents() throws Exception {  }
    public void RequestExit() throws Exception {  }
    public static void SaveProject(String p0) throws Exception {  }
    public static void SetAppView(STAppView p0) throws Exception {  }
    public static void SetClipboardContents(int p0) {  }
    public static void SetInitialized() {  }
    public static void SetLocationRelativeToMainFrame(Window p0) throws Exception {  }
    public static void SetMainWindow(JFrame p0) {  }
    public static boolean ShowFeature(STBase.PHASE p0) throws Exception { return false; }
    public static void ShowFloatingWindow(Class p0) throws Exception {  }
    public static void ShowFloatingWindows() throws Exception {  }
    public static void ShowLaunchWindows() throws Exception {  }
    public static void ShowPreferences(boolean p0) throws Exception {  }
    public static void UnselectAll() throws Exception {  }
    public static void WindowVisiblilityChanged(Container p0, boolean Flag) {  }
    public enum TYPE { APPLICATION }
}
