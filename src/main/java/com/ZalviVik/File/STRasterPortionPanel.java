/*
 * Shows and collects the raster handler's portion settings. SetSettingsToUI takes the handler's
 * bounds or, when it has none, the full bounds that LoadRasterInfo reads into a fresh STRaster,
 * and then builds the checkbox and the bounds control. GetSettingsFromUI copies both values back
 * into the handler.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;

/** The raster handler's load settings: whether to read only a portion of the raster, and its bounds (the whole raster to start with). */
public class STRasterPortionPanel extends STControlPanel {

    private STCheckBoxControl LoadPortionControl = null;
    private STBoundsControl BoundsControl = null;

    public STRasterPortionPanel() {
    }

    /**
     * The settings object must be an STFileRaster, otherwise the cast throws.
     */
    private STFileRaster GetHandler() {
        return (STFileRaster) GetSettingsObject();
    }

    @Override
    public void SetSettingsToUI() throws Exception {
        STBounds TheBounds = GetHandler().GetBounds();
        if (TheBounds == null) {
            STRaster TheInfo = new STRaster();
            GetHandler().LoadRasterInfo(TheInfo);
            TheBounds = TheInfo.GetBounds();
        }
        LoadPortionControl = AddCheckBoxControl("Load Portion Only", GetHandler().GetLoadPortion());
        BoundsControl = AddBoundsControl("Portion:", TheBounds, false, true, true);
        UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
        // Runs only after SetSettingsToUI, which creates both controls; before that they are null.
        GetHandler().SetLoadPortion(LoadPortionControl.GetSelected());
        GetHandler().SetBounds(BoundsControl.GetRefBounds());
    }
}
