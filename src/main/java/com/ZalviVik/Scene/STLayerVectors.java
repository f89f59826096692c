/*
 * Provides the shared behaviour of vector feature layers: a popup menu for the attribute table,
 * the selection and database export; painting through the layer's painter contents followed by the
 * selected features; click info as an HTML attribute table; and pyramid flags. PaintContent calls
 * each STPainter content from last to first, then this class's Paint with the table's selection,
 * which fills the region of each selected feature. The geometry accessors throw or return null
 * here, so a subclass must override those its painting and menus reach. The attribute table's row
 * numbers are used as feature numbers by the selection painting and the click info.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.IO.STDatabaseManager;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleToolPanel;
import com.ZalviVik.Table.STSelectRandomizer;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STSelectRelatives;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JPanel;

public class STLayerVectors extends STLayer {

    /**
     * Holds whether pyramid rasters should be used; GetFeatureRaster here returns null whatever
     * its value.
     */
    private boolean UsePyramid = false;
    /**
     * Starts as true; only read and written through its getter and setter.
     */
    private boolean PyramidDebugging = true;

    //********************************************************************
    //********************************************************************
    //********************************************************************
    @Override    
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {

        // The menu gets Attributes, Selection and Export To Database submenus, and then the
        // superclass items.
        JMenu AttributesMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Attributes");
        
        // Creates an empty table for the layer if it has none, then shows it.
        STSystemUtil.AddMenuItem(AttributesMenu, "", "Visible", new STActionListener() {
        
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {

                STTable TheTable = GetTable();
                if (TheTable == null) {
                    TheTable = new STTable();
                    SetTable(TheTable);
                }

                TheTable.SetVisible(true);
            }
        });      
        
        
         
        // Does nothing when the layer has no table or when the chooser returns no path.
        STSystemUtil.AddMenuItem(AttributesMenu, "", "Save", new STActionListener() {
        
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {

                STTable TheTable = GetTable();
                if (TheTable != null) {
                    String TheFilePath = STFileChooser.GetSTXFilePath(null,  STIO.MODE.SAVE, null);
                    if (TheFilePath != null) {
                        STFileManager.SaveToFile(TheFilePath,  TheTable, true, true);
                    }
                    
                }
            }
        });
        
        // A missing table is created with this layer as its parent and attached before the chooser
        // opens, so it stays attached even if loading is cancelled.
        STSystemUtil.AddMenuItem(AttributesMenu, "", "Load", new STActionListener() {
        
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {

                
                STTable TheTable = GetTable();
                if (TheTable == null) {
                    TheTable = new STTable();
                    TheTable.SetParent(STLayerVectors.this);
                    SetTable(TheTable);
                } 
                
               
                // Asks for a tab-delimited file; a null path means the user cancelled and nothing
                // is loaded.
                String FilePath =  STFileChooser.GetFilePathUsingClass(null,  STFileText.TAB_DELIMITED, STIO.MODE.LOAD, STLayerVectors.class, null);

                if (FilePath != null) {
                     
                    STFileManager.LoadFromFile(FilePath, TheTable, true);  
                    }
                
                
            }
            
   
        });
        
            
        //********************************************************************
        //********************************************************************
        // Menu: Selection
        //********************************************************************
        //********************************************************************  
        JMenu SelectionMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Selection");

        // Clears the selection on the layer's contents.
        STSystemUtil.AddMenuItem(SelectionMenu, "", "Clear", new STActionListener() {
   
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
               
               UnselectContents();
            }
        });
        
        
        // The new layer gets the same kind as this one, points or regions, receives a copy of the
        // selected features, and is inserted at the start of the parent's contents.
        STSystemUtil.AddMenuItem(SelectionMenu, "", "Copy To New Layer", new STActionListener() {
           
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
                
               STLayer NewLayer = null;
         
               if (STLayerVectors.this instanceof STLayerPoint) {
                      NewLayer = new STLayerPoint();
               }  else if (STLayerVectors.this instanceof STLayerRegions) {
                      NewLayer = new STLayerRegions();
               }  
                       
               //Transfer to a copy.
               NewLayer.CopySelected(STLayerVectors.this);
                
               // The parent is cast to STItemContainer, so this item relies on the layer sitting
               // directly in such a container.
               STItemContainer TheScene = (STItemContainer)  STLayerVectors.this.GetParent();
               TheScene.InsertContentAtStart(NewLayer, true);
            }
        });
        
    
        // Opens a modal STSelectRelatives dialog with this layer as input 0 and the layer's parent
        // as the host for input 1.
        STSystemUtil.AddMenuItem(SelectionMenu, "", "Relate...", new STActionListener() {
          
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {

                STSelectRelatives TheProcess = new STSelectRelatives();

                //Create a modal dialog with an OK button
                boolean Modal = true;
                boolean WithOkButton = true;

                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, Modal, WithOkButton);

                TheDialog.SetInput(0, STLayerVectors.this);
                TheDialog.SetInputHost(1, STLayerVectors.this.GetParent());

                //Popup the Dialog
                TheDialog.setVisible(true);
            }
        });
        
        
        // Deletes the selected features.
        STSystemUtil.AddMenuItem(SelectionMenu, "", "Delete", new STActionListener() {
            
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
            
                DeleteSelection();
            
            }
        });
        
   
        
        // Opens a modal STSelectRandomizer dialog with this layer as its only input.
        STSystemUtil.AddMenuItem(SelectionMenu, "", "Randomize...", new STActionListener() {
         
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {

                
                STSelectRandomizer TheProcess = new STSelectRandomizer();

                //Create a dialog with a tabbed menu and add the STSelectRandomizerPanel
                boolean Modal = true;
                boolean WithOkButton = true;

                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, Modal, WithOkButton);

                TheDialog.SetInput(0, STLayerVectors.this);

                //Popup the Dialog
                TheDialog.setVisible(true);
            }
        });
        

        //********************************************************************
        //********************************************************************
        // Menu: Export To
        //********************************************************************
        //********************************************************************

        
        JMenu ExportToMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Export To Database");

        // Each database item builds an STDatabaseManager in save mode, sets one action, and opens
        // a modal dialog with an OK button, with this layer as input 0. This item creates a new
        // table.
        STSystemUtil.AddMenuItem(ExportToMenu, "", "Create Table...", new STActionListener() {
          
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
            
                STDatabaseManager TheHandler = new STDatabaseManager();
                TheHandler.SetMode(STIO.MODE.SAVE);
                TheHandler.SetAction(STDatabaseManager.ACTION.CREATE_TABLE);
                STSettingsDialog TheDialog = TheHandler.NewSettingsDialog(null, true, true);
                TheDialog.SetInput(0, STLayerVectors.this);
                TheDialog.setVisible(true);
            }
        });

        
        // Same as Create Table, but appends the layer's features to an existing table.
        STSystemUtil.AddMenuItem(ExportToMenu, "", "Append To Table...", new STActionListener() {
           
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
            
            
                STDatabaseManager TheHandler = new STDatabaseManager();
                TheHandler.SetMode(STIO.MODE.SAVE);
                TheHandler.SetAction(STDatabaseManager.ACTION.APPEND);
                STSettingsDialog TheDialog = TheHandler.NewSettingsDialog(null, true, true);
                TheDialog.SetInput(0, STLayerVectors.this);
                TheDialog.setVisible(true);
            }
        });
       
        
        // Same as Create Table, but updates an existing table.
        STSystemUtil.AddMenuItem(ExportToMenu, "", "Update Table...", new STActionListener() {
          
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
            
                STDatabaseManager TheHandler = new STDatabaseManager();
                TheHandler.SetMode(STIO.MODE.SAVE);
                TheHandler.SetAction(STDatabaseManager.ACTION.UPDATE);
                STSettingsDialog TheDialog = TheHandler.NewSettingsDialog(null, true, true);
                TheDialog.SetInput(0, STLayerVectors.this);
                TheDialog.setVisible(true);
            }
        });
        
        // Then add the superclass menu items
        super.AddMenuItems(ThePopupMenu);
    }
      
    //****************************************************************
    //****************************************************************
    @Override
    public void PaintContent(STView TheView) throws Exception {

        // The superclass content is painted first and this layer's features after it.
        super.PaintContent(TheView);

        // Nothing is drawn unless CheckVisible passes for this view and, further in, the layer
        // status is visible.
        if (CheckVisible(TheView)) {
            
            STStyle OldStyle = TheView.GetStyle();

            if (GetStyle() != null) {
                TheView.SetStyle(GetStyle());
            }

            // The block counters are decremented in finally, so they stay balanced even when a
            // painter throws; the view's style is put back there too.
            try {

                TheView.IncrementCheckPositionBlocks();
                TheView.IncrementRepaintBlocks();

                STTable TheTable = GetTable();
                
               
                if (GetStatus().IsVisible()) {

                    STPainter ThePainter = null;

                    // NumRows becomes the larger of the table's row count and the feature count;
                    // 40 rows and 50 features give 50.
                    int NumRows = 0;

                    if (TheTable != null) {
                        NumRows = TheTable.GetNumRows();
                    }

                    if (NumRows < GetNumFeatures()) {
                        NumRows = GetNumFeatures();
                    }

                    //Paint with each Painter, from last to first
                    ThePainter = (STPainter) GetLastContent(STPainter.class, false);

                    while (ThePainter != null) {

                        ThePainter.PaintLayer(TheView, this);

                        ThePainter = (STPainter) GetPreviousContent(ThePainter, STPainter.class, false);
                    }

                    //Paint the selected features
                    if (TheTable != null) {

                        // A null selection array means there are no selected features to draw.
                        boolean[] FeaturesSelected = TheTable.GetRowsSelected();

                        if (FeaturesSelected != null) {

                            // The selected features are drawn in the selected style from the app
                            // preferences. Because the selection array passed is not null, this
                            // class's Paint keeps that style rather than the layer's.
                            STStyle TheStyle = STApp.GetPreferences().GetSelectedStyle();

                            TheView.SetStyle(TheStyle);

                            ThePainter = new STPainter();

                            Paint(TheView, ThePainter, FeaturesSelected);
                        }
                    }

                    // Debug drawing runs last, after the painters and the selection.
                    PaintDebugging(TheView);
                }
            } finally {
                TheView.DecrementCheckPositionBlocks();
                TheView.DecrementRepaintBlocks();
                TheView.SetStyle(OldStyle);
            }
        }
    }
    
    //****************************************************************
    //****************************************************************
    // The layer's Fill and Pen colours; a colour chosen becomes the layer's style.
    @Override
    public void AddComponentsForSelected(JPanel Panel_Controls) throws Exception {

        // The tool panel starts from the layer's style, or a new default style if the layer has
        // none. Each change sets the chosen style on the layer and repaints the views.
        Panel_Controls.add(new STStyleToolPanel(GetStyle() != null ? GetStyle() : STView.NewDefaultStyle()) {
            @Override
            public void StyleChanged() throws Exception {
                STLayerVectors.this.SetStyle(GetStyle());
                RepaintViews();
            }
        });
    }
        
    //****************************************************************
    //****************************************************************
    @Override
    public String GetDefaultExportFileExtention() {
        // Vector layers export as shapefiles by default.
        return ".shp";
    }

    
    /**
     * Does nothing here, leaving the feature order unchanged.
     */
    @Override
    public void Sort(int[] DataRowIndexes2) throws Exception {
         //Override to allow layers to manage sorting
    }
    
    //****************************************************************
    //****************************************************************
    //Click Info
    @Override
    public String GetInfo(STView TheView,  STBounds TheBounds) throws Exception {

        // Returns an empty string when the layer is hidden or no feature lies near the clicked
        // point.
        String Temp = "";

        // Stays -1 unless InFeature finds a feature near the point.
        int FeatureIndex = -1;

        //************************************
        //Use the left top of the bounds as the place to look for
        double RefX = TheBounds.GetXMin();
        // The bounds' minimum X and maximum Y give its left top corner, since Y grows upward in
        // map units.
        double RefY = TheBounds.GetYMax();

        if (GetStatus().IsVisible()) {
            
            // The 8-pixel tolerance is converted to map units, for example 16 units at 2 units per
            // pixel.
            double Tolerance = TheView.GetRefWidthFromPixelWidth(8);
            FeatureIndex = InFeature(TheView, RefX, RefY, Tolerance);
        }

        if (FeatureIndex != -1) {

            STTable TheTable = GetTable();
            // FeatureIndex is used as the table row, so each row must belong to the feature with
            // the same index. Each column gives one HTML row pairing its heading with the cell
            // value.
            if (TheTable != null && TheTable.GetNumColumns() > 0) {
                Temp = Temp + "Attributes for feature " + FeatureIndex + ":<br>\n";
                Temp = Temp + "<table border='1' cellspacing='0'>\n";
                
                // For each Column (Field)
                for (int i = 0; i < TheTable.GetNumColumns(); i++) {
                    String Heading = TheTable.GetHeading(i);
                    String Value = TheTable.GetStringCell(FeatureIndex, i);

                    Temp = Temp + "<tr><td><font size=3 face='Arial'>" + Heading + "</font></td>"
                            + "<td><font size=3 face='Arial'>" + Value + "</font></td></tr>\n";

                }

                Temp = Temp + "</table>\n";

            } else {
                // Used when there is no table or the table has no columns.
                Temp = Temp + "Feature " + FeatureIndex + " has no attributes <br>\n";
            }
        }

        return Temp;
    }

    
    //****************************************************************
    //****************************************************************
    // VIRTUAL
    public int GetNumCoordinates() throws Exception {
        // Throws unless a subclass overrides it.
        throw new Exception("Sorry, needs to be overriden");
    }

    //****************************************************************
    //****************************************************************
    // VIRTUAL - TRANSFORMATION
    public void GetCoordinates(double[][] Coordinates) throws Exception {
        // Throws unless a subclass overrides it to fill Coordinates.
        throw new Exception("Sorry, needs to be overriden");
    }

    //****************************************************************
    //****************************************************************
    // VIRTUAL - SYMBOLIZATION
    public void CopyCoordinates(double[][] Coordinates) throws Exception {
        // Throws unless a subclass overrides it.
        throw new Exception("Sorry, needs to be overriden");
    }

    //****************************************************************
    //****************************************************************
    public Geometry GetGeometry(int Index) throws Exception {
       
        // Returns null unless a subclass overrides it.
        Geometry Result = null;

        return Result;
    }

    //****************************************************************
    //****************************************************************
    public void SetGeometry(int Index, Geometry New) throws Exception {
      
        // Throws unless a subclass overrides it.
        throw new Exception("Sorry, this function needs to be overriden");
    }

    //****************************************************************
    //****************************************************************
    // VIRTUAL
    public STRegion GetRegion(int Index) throws Exception {
        // Throws unless a subclass overrides it; this class's Paint calls it for every feature it
        // draws.
        throw new Exception("Sorry, STLayerVectors.GetRegoins() needs to be overriden");
    }

    
    //****************************************************************
    //****************************************************************
    // VIRTUAL
    public void SetRegion(int Index, STRegion New) throws Exception {
        // Throws unless a subclass overrides it.
        throw new Exception("Sorry, STLayerVectors.SetRegions() needs to be overriden");
    }

    
    @Override
    public void Paint(STView TheView, STPainter ThePainter, boolean[] RowsSelected) throws Exception {
     
     //Overidden for negatives/selection
     STStyle OldStyle = TheView.GetStyle();
     // Selected rows keep the view's (selected) style; a null style leaves the view's style as it is.
     if (RowsSelected == null && GetStyle() != null) TheView.SetStyle(GetStyle());

     // With no selection array, every feature is filled. Otherwise only features whose entry is
     // true are filled, so the array needs at least GetNumFeatures entries.
     int NumFeatures = GetNumFeatures();

     for (int i = 0; i < NumFeatures; i++) {

            if (RowsSelected == null ||  RowsSelected[i] == true) {
                                  
                 // Each feature's region comes from GetRegion, so a subclass that does not
                 // override it makes this loop throw.
                 STRegion TheRefBorder = GetRegion(i);
                 TheView.PaintRefArea(TheRefBorder, 1);
               
             }
     }

     // Puts back the style the view had on entry.
     TheView.SetStyle(OldStyle);
     }

    //****************************************************************
    //****************************************************************
    // VIRTUAL PYRAMID
    public STRaster GetFeatureRaster(int Row, double PixelRefWidth) throws Exception {

        // No raster is available here; a subclass can override this to supply one.
        return null;
    }

    //****************************************************************
    //****************************************************************
    public void SetUsePyramid(boolean New) {

        UsePyramid = New;
    }

    //****************************************************************
    //****************************************************************
    public boolean GetUsePyramid() {

        return UsePyramid;
    }

    //****************************************************************
    //****************************************************************
    public void SetPyramidDebugging(boolean New) {

        PyramidDebugging = New;
    }

    //****************************************************************
    //****************************************************************
    public boolean GetPyramidDebugging() {

        return PyramidDebugging;
    }

    //****************************************************************
    //****************************************************************
    public STLayerVectors() throws Exception {
    }

}
