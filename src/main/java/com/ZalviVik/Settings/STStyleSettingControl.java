package com.ZalviVik.Settings;

import javax.swing.JPanel;

/** A control for a drawing style; declared as a field type by the tile layer's settings panel, which does not add one yet. */
public class STStyleSettingControl extends JPanel {
}
