/*
 * Edits the palette of a raster layer, with one text field for each entry's colour and one for its
 * label. SetSettingsToUI builds the fields from the palette, and GetSettingsFromUI, which relies
 * on the arrays it filled, writes them back into that same palette and asks the layer to redraw.
 */
package com.ZalviVik.Raster;

import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Color;

/**
 * The palette tab of a raster layer: each palette entry's colour ("red,green,blue") and label.
 */
public class STRasterPalettePanel extends STControlPanel {

	/**
	 * Parallel to TheLabelControls: entry i's colour field and label field share index i.
	 */
	private STTextFieldControl[] TheColorControls = null;
	private STTextFieldControl[] TheLabelControls = null;

	private STPalette GetPalette() throws Exception {
		return ((STLayerRaster)GetSettingsObject()).GetRasterInfo().GetPalette();
	}

	@Override
	public void SetSettingsToUI() throws Exception {
		STPalette ThePalette = GetPalette();
		TheColorControls = new STTextFieldControl[ThePalette.GetNumEntries()];
		TheLabelControls = new STTextFieldControl[ThePalette.GetNumEntries()];
		for (int i = 0; i < ThePalette.GetNumEntries(); i++) {
			Color TheColor = ThePalette.GetColor(i);
			TheColorControls[i] = AddTextFieldControl(i + ": Color (R,G,B):",TheColor.getRed() + "," + TheColor.getGreen() + "," + TheColor.getBlue());
			TheLabelControls[i] = AddTextFieldControl(i + ": Label:",ThePalette.GetLabel(i) == null ? "" : ThePalette.GetLabel(i));
		}
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
		STPalette ThePalette = GetPalette();
		for (int i = 0; i < TheColorControls.length; i++) {
			// Only the number of comma-separated parts is checked here; parsing the numbers is
			// left to ParseColor.
			if ( TheColorControls[i].GetText().split(",").length != 3 ) throw new Exception("Sorry, palette entry " + i + " needs a color as red,green,blue");
			ThePalette.SetColor(i,STPalette.ParseColor(TheColorControls[i].GetText()));
			String Label = TheLabelControls[i].GetText().trim();
			// A blank label is stored as null, and SetSettingsToUI shows null as an empty field.
			ThePalette.SetLabel(i,Label.length() == 0 ? null : Label);
		}
		((STLayerRaster)GetSettingsObject()).DisplayChanged();
	}
}
