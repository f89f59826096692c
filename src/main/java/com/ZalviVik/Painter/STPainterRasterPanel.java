/*
 * Shows and applies the raster painter's stretch, colour ramp and transparency. SetSettingsToUI
 * fills the controls from the painter. GetSettingsFromUI validates the transparency before it
 * writes anything back. The ramp is matched by name against the RAMPS list, and it is replaced
 * only when the chosen name differs from the painter's current ramp.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STTextFieldControl;

/**
 * The raster painter's Rendering tab: the stretch (on/off, min, max), the colour ramp for gray
 * rasters and the transparency (0 clear to 255 opaque).
 */
public class STPainterRasterPanel extends STControlPanel {
	private static final String NONE = "None";
	/** The colour ramps shipped with the program. */
	private static final String[] RAMPS = { NONE, "Red_Yellow_Blue2.stx" };

	private STCheckBoxControl StretchControl;
	private STTextFieldControl MinControl, MaxControl, TransparencyControl;
	private STComboBoxControl RampControl;

	@Override
	public void SetSettingsToUI() throws Exception {
		STPainterRaster ThePainter = (STPainterRaster) GetSettingsObject();
		StretchControl = AddCheckBoxControl("Stretch", ThePainter.GetStretchFlag());
		MinControl = AddTextFieldControl("Stretch Min:", ThePainter.GetStretchMin());
		MaxControl = AddTextFieldControl("Stretch Max:", ThePainter.GetStretchMax());
		STColorRamp TheRamp = ThePainter.GetColorRamp();
		// A null ramp is shown as "None".
		RampControl = AddComboBoxControl("Color Ramp:", RAMPS, TheRamp == null ? NONE : TheRamp.GetName());
		TransparencyControl = AddTextFieldControl("Transparency (0-255):", ThePainter.GetTransparency());
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
		STPainterRaster ThePainter = (STPainterRaster) GetSettingsObject();
		// The range is checked before any setter runs, so a value such as 256 throws and leaves
		// the painter unchanged.
		int Transparency = TransparencyControl.GetInt();
		if (Transparency < 0 || Transparency > 255)
			throw new Exception("Sorry, the transparency must be from 0 to 255");
		ThePainter.SetStretch(StretchControl.GetSelected(), MinControl.GetDouble(), MaxControl.GetDouble());
		String RampName = (String) RampControl.GetSelectedItem();
		STColorRamp TheRamp = ThePainter.GetColorRamp();
		// An unchanged choice keeps the existing ramp object; choosing "None" sets the ramp to
		// null.
		if (!RampName.equals(TheRamp == null ? NONE : TheRamp.GetName())) {
			TheRamp = null;
			if (!RampName.equals(NONE)) {
				TheRamp = STColorRamp.GetStandardColorRamp(RampName);
				// The loaded ramp is named after its entry, so a later comparison with the combo
				// box selection matches.
				TheRamp.SetName(RampName);
			}
			ThePainter.SetColorRamp(TheRamp);
		}
		ThePainter.SetTransparency(Transparency);
	}
}
