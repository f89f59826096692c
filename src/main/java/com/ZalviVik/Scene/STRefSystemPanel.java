/*
 * Lets the user pick the reference system of a scene or of a layer, whichever the settings object
 * is. The combo lists the current system if there is one, then None, a geographic system for each
 * STGCS value, and a "code: name" entry for each saved projected system. GetSettingsFromUI turns
 * the choice back into an STSRS, or null for None.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.EPSG.STEPSGDatabase;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import java.util.ArrayList;

/**
 * The "Reference System" settings tab of a layer or a scene: shows its reference system and offers None,
 * the geographic systems and the projected systems (EPSG) saved by STEPSGDatabase.
 */
public class STRefSystemPanel extends STControlPanel {
	private static final String NONE = "None";
	private STComboBoxControl SystemControl = null;

	public STRefSystemPanel() { }

	@Override
	public void SetSettingsToUI() throws Exception {
		STSRS Current = (GetSettingsObject() instanceof STScene) ? ((STScene) GetSettingsObject()).GetRefSystem()
			: ((STLayer) GetSettingsObject()).GetRefSystem();
		ArrayList<Object> Choices = new ArrayList<Object>();
		// The current system goes in first, so it can be selected even when it matches none of the
		// entries that follow.
		if (Current != null) Choices.add(Current);
		Choices.add(NONE);
		for (STGCS TheGCS : STGCS.values()) Choices.add(STSRS.NewGeographic(TheGCS));
		for (String[] ThePCS : STEPSGDatabase.GetPCSes()) Choices.add(ThePCS[0] + ": " + ThePCS[1]);
		SystemControl = AddComboBoxControl("Reference System:", Choices.toArray(), Current != null ? Current : NONE);
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
		Object Selected = SystemControl.GetSelectedItem();
		STSRS TheSRS = null;
		if (Selected instanceof STSRS) TheSRS = (STSRS) Selected;
		else if (!NONE.equals(Selected)) TheSRS = STSRS.NewFromEPSG(Integer.parseInt(((String) Selected).split(":")[0]));
		if (GetSettingsObject() instanceof STScene) ((STScene) GetSettingsObject()).SetRefSystem(TheSRS);
		else ((STLayer) GetSettingsObject()).SetRefSystem(TheSRS);
	}
}
