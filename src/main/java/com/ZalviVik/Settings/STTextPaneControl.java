package com.ZalviVik.Settings;

import java.awt.Font;
import javax.swing.JLabel;

/** A line of text between controls, e.g. a section heading. */
public class STTextPaneControl extends STLabeledControl {

    public enum STYLE { SECTION_HEADING }

    public STTextPaneControl(STYLE TheStyle, String Text) {
        super(null, new JLabel(Text));
        JLabel TheLabel = (JLabel) getComponent(0);
        if (TheStyle == STYLE.SECTION_HEADING) TheLabel.setFont(TheLabel.getFont().deriveFont(Font.BOLD));
    }
}
