package com.ZalviVik.Settings;

import com.ZalviVik.Base.STIO;

/** A settings tab of a process: the control panel's controls plus paths to browse for and text between controls. */
public class STProcessPanel extends STControlPanel {

    public STProcessPanel() {
    }

    public STBrowseControl AddBrowseControl(String Label, String ThePath, STIO.MODE TheMode) {
        return AddControl(new STBrowseControl(Label, ThePath, TheMode));
    }

    public STTextPaneControl AddTextPaneControl(STTextPaneControl.STYLE TheStyle, String Text) {
        return AddControl(new STTextPaneControl(TheStyle, Text));
    }
}
