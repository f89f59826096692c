/*
 * Wraps a check box that carries its own text, so the row has no separate left label; the
 * selection is read and set on the box directly.
 */
package com.ZalviVik.Settings;

import javax.swing.JCheckBox;

/** A check box with its label. */
public class STCheckBoxControl extends STLabeledControl {

    private final JCheckBox TheBox;

    public STCheckBoxControl(String Label, boolean Selected) {
        this(new JCheckBox(Label, Selected));
    }

    private STCheckBoxControl(JCheckBox TheBox) {
        super(null, TheBox);
        this.TheBox = TheBox;
    }

    public boolean GetSelected() { return TheBox.isSelected(); }
    public void SetSelected(boolean New) { TheBox.setSelected(New); }
}
