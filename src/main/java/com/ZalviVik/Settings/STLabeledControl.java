package com.ZalviVik.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A row of a control panel: a label on the left, the control's component filling the rest. */
public class STLabeledControl extends JPanel {

    public STLabeledControl(String Label, Component TheComponent) {
        super(new BorderLayout(6, 0));
        if (Label != null) {
            JLabel TheLabel = new JLabel(Label);
            TheLabel.setPreferredSize(new Dimension(Math.max(170, TheLabel.getPreferredSize().width), TheLabel.getPreferredSize().height));
            add(TheLabel, BorderLayout.WEST);
        }
        add(TheComponent, BorderLayout.CENTER);
    }
}
