/*
 * Draws a web map tile layer: each paint picks a zoom level from the view's map units per pixel,
 * works out which 256-pixel tiles cover the view, starts background fetches for tiles not yet
 * cached, and draws the cached tiles scaled into place. Tiles live in a jagged cache indexed by
 * zoom, row and column. Paint and the requester threads fill it lazily, and Reset empties it when
 * the settings tab is applied. Map units are pixels of the deepest zoom level, with rows counted
 * down from the top of the world square. A shared flag stops paint from asking for more tiles
 * while a fetch is running.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemExtentPanel;
import com.ZalviVik.SRS.STProjectionBoundsFinder;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

public class STLayerTileService extends STLayer {

    /**
     * Base address of the tile service. Zoom, column and row are appended straight after it to
     * form each tile's address, so it must end with a slash.
     */
    private String TileService = "http://tile.stamen.com/terrain/";

    /**
     * Side of one tile in pixels; tiles are drawn as squares of this side scaled to the view.
     */
    private final int TILE_WIDTH = 256;
    /**
     * Tiles across the world at the deepest zoom, 18: 2 to the 18th, which is 262144.
     */
    private final int WORLD_WIDTH_IN_TILES = STBase.Round(Math.pow(2, 18));
    /**
     * Side of the world square in map units: 262144 tiles times 256 pixels gives 67108864, so one
     * map unit is one pixel at zoom 18.
     */
    private final int WORLD_WIDTH_IN_PIXELS = (WORLD_WIDTH_IN_TILES * TILE_WIDTH);
    
    //19 zoom levels from 0 to 18, each holding rows of tile images
    private BufferedImage [][][] TheSteps = new BufferedImage [19][][];
    
    /**
     * Set when a TileRequester is built and cleared when its fetch ends, whether it succeeds or
     * fails. While it is set, Paint asks for no new tiles.
     */
    private boolean  RequestingATile  = false;
    
    
    //************************************************************
    //************************************************************
    //************************************************************
    //   Settings Panel: Tile Service
    //************************************************************
    //************************************************************
    //************************************************************
    private class MySettingsPanel extends STControlPanel {

        private STComboBoxControl TheOrientationComboBox = null;
        private STComboBoxControl TheTypeComboBox = null;
        private STStyleSettingControl TheStyleComboBox = null;
        /**
         * Holds the service text field from SetSettingsToUI until GetSettingsFromUI reads it, so
         * SetSettingsToUI must run first.
         */
        private STTextFieldControl TileServiceControl = null;
        private STTextFieldControl TheNumColumnsTextField = null;
        private STCheckBoxControl ShowBoundsControl = null;
        private STCheckBoxControl ShowGridControl = null;

        @Override
        public void SetSettingsToUI() throws Exception {

            // The field starts out showing the layer's current service address.
            TileServiceControl = AddTextFieldControl("Tile Service:", STLayerTileService.this.TileService);

                UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {

            String NewTileService = TileServiceControl.GetText();

            // A changed address empties the cache before the new address is stored, so tiles from
            // the old service are never drawn with the new one.
            if (!NewTileService.equals(STLayerTileService.this.TileService)) {
                STLayerTileService.this.Reset();
                STLayerTileService.this.TileService= NewTileService;
            }

            // The cache is emptied on every call, whether or not the address changed, so all tiles
            // are fetched again on the next paint.
            STLayerTileService.this.Reset();
        }
    }

    /**
     * Converts a longitude and latitude in degrees to spherical Web Mercator tile indexes at the
     * given zoom, returned as {column, row} and truncated to whole tiles. For longitude 0 and
     * latitude 0 at zoom 1, both values normalize to 0.5, and times 2 tiles they give {1, 1}.
     */
    private double[] ProjectFromGeographic(int Zoom, double Lon, double Lat) {
        //Lat/Lon to Web Mercator tile indexes

        double LatInRadians = Math.toRadians(Lat);
        double LonInRadians = Math.toRadians(Lon);
        //spherical
        double Easting = LonInRadians;
        // Mercator northing ln(tan lat + 1/cos lat), which grows without bound as latitude nears
        // the poles.
        double Northing = Math.log(
                Math.tan(LatInRadians) + 1.0 / Math.cos(LatInRadians));

        // Maps both values onto 0..1, with 0 at the west edge and, because northing is flipped, 0
        // at the top edge.
        Easting = (1 + Easting / Math.PI) / 2.0;
        Northing = (1 - Northing / Math.PI) / 2.0;

        double NumTiles = Math.pow(2.0, Zoom);
        Easting *= NumTiles;
        Northing *= NumTiles;

        //Compute tile indexes without zooming/panning
        int XStart = (int) Easting;
        int YStart = (int) Northing;
        double[] Result = new double[]{XStart, YStart};
        return Result;
    }

    //******************************************************************
    //******************************************************************
    private class TileRequester implements Runnable {

        /**
         * Fixed at construction: the zoom, row and column of the cache cell to fill and the
         * service address at that moment. A later address change does not alter a request already
         * made.
         */
        private int Zoom;
        private int Row;
        private int Column;
        private String TileService;

        //******************************************************************
        //******************************************************************
        public TileRequester(String NewTileService, int NewZoom, int NewRow, int NewColumn) {
            this.Zoom = NewZoom;
            this.Row = NewRow;
            this.Column = NewColumn;
            this.TileService = NewTileService;
            // Raising the flag in the constructor, on the calling thread, makes it visible to
            // Paint before the fetch thread starts.
            RequestingATile = true;
        }

        //******************************************************************
        //******************************************************************
        public void run() {

            int ZoomNumber = Zoom;
            int y = Row;
            int x = Column;
            
            // The address is the service, then zoom, then column as x, then row as y, then .jpg.
            String URLString = TileService + ZoomNumber + "/" + x + "/" + y + ".jpg";
            //  http://tile.stamen.com/terrain/18/68795/112651.jpg

            try {
                URL url = new URL(URLString);
                // The image is written straight into the shared cache cell. A failed read leaves
                // the cell null, so a later paint asks for it again.
                TheSteps[Zoom][Row][Column]= ImageIO.read(url);
               
                RequestingATile = false;
                // Repaints so the new tile appears without waiting for other input.
                RepaintViews();
              
            } catch (Exception e) {RequestingATile = false;
            }

        }
    }

    
      
    //****************************************************************
    //****************************************************************
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {

        // Adds the shared Content, Extent and Visibility tabs, then the Tile Service tab built by
        // MySettingsPanel.
        TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
        TheDialog.AddTabPanel("Extent", new STItemExtentPanel());
        TheDialog.AddTabPanel("Visiblity", new STLayerPanelVisibility());
        TheDialog.AddTabPanel("Tile Service", new MySettingsPanel(), true);
    }

    
    //****************************************************************
    //****************************************************************
    private void Reset() {
        // Drops every cached zoom level at once. Rows and cells are allocated again lazily by
        // RequestMissingTile and Paint.
        TheSteps = new BufferedImage [19][][];
    }

    //****************************************************************
    //****************************************************************
    private void SetupRegion(STSRS TheSRS) throws Exception {
        // Runs a projection bounds finder over the given SRS.
        STProjectionBoundsFinder TheBoundsFinder = new STProjectionBoundsFinder();
        TheBoundsFinder.Process(TheSRS);
    }

    //******************************************************************
    //******************************************************************
    public void RequestMissingTile(int Zoom,
            int ViewTileColumnLeft, int ViewTileColumnRight, int ViewTileRowTop, int ViewTileRowBottom) {

        // Zoom Z has 2^Z tiles per side, for example 8 at zoom 3. The zoom level and each row in
        // the range are allocated with that many slots on first use. The indexes passed in must
        // already lie within 0..MaxTiles-1, as Paint's clamps ensure.
        int MaxTiles = STBase.Round(Math.pow(2, Zoom)); 
        
        if (TheSteps[Zoom] == null) TheSteps[Zoom] = new BufferedImage[MaxTiles ][];
        
        BufferedImage[][]  TheTiles = TheSteps[Zoom];
        
        for (int Row = ViewTileRowTop; Row <= ViewTileRowBottom; Row++) {
                if (TheTiles[Row] == null) {
                      TheTiles[Row] = new BufferedImage[MaxTiles ];
                }

                for (int Column = ViewTileColumnLeft; Column <= ViewTileColumnRight; Column++) {
                    
                    // Each empty cell in the range gets its own fetch thread, so a view with 3 by
                    // 4 missing tiles starts 12 fetches.
                    if (TheTiles[Row][Column] == null) {
                                TileRequester TheRequester = new TileRequester(
                                        this.TileService, Zoom, Row, Column);

                                Thread OurThread = new Thread(TheRequester, "Request Tile");
                                 OurThread.start();
                            }
                }
            }
        }
    //****************************************************************
    //****************************************************************
    @Override
    public void Paint(STView TheView) throws Exception {
        
        // Nothing is drawn or requested while the layer is hidden.
        if (GetStatus().IsVisible()) {
            
            // The view's style is swapped for the layer's own and restored at the end of the
            // visible branch.
            STStyle OldStyle = TheView.GetStyle();
            if (GetStyle() != null) {
                TheView.SetStyle(GetStyle());
            }

            //Get the current view
            double  ViewRefX = TheView.GetRefX();
            double ViewRefWidth = TheView.GetRefWidth();
            double  ViewRefY = TheView.GetRefY();
            double ViewRefHeight = TheView.GetRefHeight();

            //How big is 1 pixel in map units
            double ViewPixelRefWidth = TheView.GetRefWidthFromPixelWidth(1);

            // For one map unit per pixel or less, the zoom is 18. A pixel at least 262144 units
            // wide fits the world in one tile, so the zoom is 0. Otherwise the pixel width is
            // halved until it is at most 1, each halving taking one level off 18, and one is then
            // added back. For 8 units per pixel: 8, 4, 2, 1 takes three halvings to 15, then 16.
            int Zoom = 5; //default

            if (ViewPixelRefWidth  <= 1 ) {
                Zoom = 18;
            } else  if (ViewPixelRefWidth * TILE_WIDTH >= WORLD_WIDTH_IN_PIXELS) {
                Zoom = 0;
            } else {
            
             Zoom = 18;
             double Temp = ViewPixelRefWidth;
              
                while (Temp > 1.0 ) {
                   Zoom--;
                   Temp = Temp /2.0;
                }
                
             Zoom++;   
            }

             // These guards keep Zoom within the 19 levels that the cache holds.
             if (Zoom > 18) Zoom = 18;
             if (Zoom < 0) Zoom = 0;
                      
            //Number of tiles at this zoom
            int MaxTiles = STBase.Round(Math.pow(2, Zoom));
            //Tile width in map units
            double TileRefWidth = WORLD_WIDTH_IN_PIXELS  / MaxTiles;
            //Find the tile index of the left top of the given view
            int ViewTileColumnLeft = STBase.Floor(ViewRefX / TileRefWidth);
            // Rows count down from the world's top edge at WORLD_WIDTH_IN_PIXELS. A view top 3000
            // units below that edge, with 1024-unit tiles, starts at row 2.
            int ViewTileRowTop = STBase.Floor((WORLD_WIDTH_IN_PIXELS - ViewRefY) / TileRefWidth);
            //Find upper left top of the first tile
            double TileRefX = ViewTileColumnLeft * TileRefWidth;
            double TileRefY = WORLD_WIDTH_IN_PIXELS - (ViewTileRowTop * TileRefWidth);

            //Get the bottom right coordinates to find the last tile
            double ViewRefRight = ViewRefX + ViewRefWidth;
            double ViewRefBottom = ViewRefY + ViewRefHeight;
            // Ceil on the right and bottom edges can reach one tile past the view; the clamps
            // below cut the range back to the grid.
            int ViewTileColumnRight = STBase.Ceil(ViewRefRight / TileRefWidth);
            int ViewTileRowBottom = STBase.Ceil((WORLD_WIDTH_IN_PIXELS - ViewRefBottom) / TileRefWidth);

            //Clamp the tile indexes to the tiles that exist at this zoom
            if (ViewTileColumnLeft < 0) {
                ViewTileColumnLeft = 0;
            }

            if (ViewTileRowTop < 0) {
                ViewTileRowTop = 0;
            }

            if (ViewTileColumnRight >= MaxTiles) {
                ViewTileColumnRight = MaxTiles - 1;
            }

            if (ViewTileRowBottom >= MaxTiles) {
                ViewTileRowBottom = MaxTiles - 1;
            }

            // Missing Tile Request 
            if (!RequestingATile && (ViewTileColumnLeft < MaxTiles || ViewTileColumnRight >= 0 || 
                    ViewTileRowTop < MaxTiles || ViewTileRowBottom >= 0)) {
                RequestMissingTile(Zoom, ViewTileColumnLeft, ViewTileColumnRight,
                        ViewTileRowTop, ViewTileRowBottom);
            }

            Graphics2D TheGraphics = TheView.GetGraphics();

           // The zoom level is still null if RequestMissingTile has not run for it, as when a
           // fetch was already under way.
           BufferedImage[][]  TheTiles = TheSteps[Zoom];
 
           if (TheTiles != null) {
               
                //Draw visible tiles 
                for (int Row = ViewTileRowTop; Row <= ViewTileRowBottom; Row++) {
                // Rows missing from an allocated level are created here too. An exception is
                // reported and drawing carries on.
                try {
                    if (TheTiles[Row] == null) {
                           TheTiles[Row] = new BufferedImage[MaxTiles];
                        }
                    } catch (Exception e) {
                        STReport.Error(e);
                    }

                for (int Column = ViewTileColumnLeft; Column <= ViewTileColumnRight; Column++) {

                    BufferedImage Temp = null;

                    // Only cells a requester has already filled are drawn. The rest stay blank
                    // until their fetch ends and triggers a repaint.
                    if (TheSteps[Zoom] != null && TheSteps[Zoom][Row] != null && TheSteps[Zoom][Row][Column] != null) {

                        Temp = TheSteps[Zoom][Row][Column];

                        
                        //Get the left top of the current tile to render in the correct place
                        TileRefX = Column * TileRefWidth;
                        TileRefY = WORLD_WIDTH_IN_PIXELS  - (Row * TileRefWidth);
                        int PixelX = STBase.Round(TheView.GetPixelXFromRefX(TileRefX));
                        int PixelY = STBase.Round(TheView.GetPixelYFromRefY(TileRefY));
                        int TileWidthInPixels = STBase.Round(TheView.GetPixelWidthFromRefWidth(TileRefWidth));

                        TheGraphics.drawImage(Temp, PixelX, PixelY,
                                TileWidthInPixels, TileWidthInPixels, null);

                    }

                }
            }

            }

            TheView.SetStyle(OldStyle);
            
        }
    
        

    }

    //****************************************************************
    //****************************************************************
    public STLayerTileService() throws Exception {

        SetName("Tile Web Service Layer");

        // The extent is built from the world width so that it spans the whole tile grid.
        SetExtent(new STBounds(0, WORLD_WIDTH_IN_PIXELS,  WORLD_WIDTH_IN_PIXELS, -WORLD_WIDTH_IN_PIXELS));
    }
}
