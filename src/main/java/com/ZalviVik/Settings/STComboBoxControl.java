/*
 * Offers a fixed list of items in a combo box beside a label, and reads or sets the current
 * choice.
 */
package com.ZalviVik.Settings;

import javax.swing.JComboBox;

/** A labelled choice among items. */
public class STComboBoxControl extends STLabeledControl {

    private final JComboBox<Object> TheBox;

    public STComboBoxControl(String Label, Object[] Items, Object Selected) {
        this(Label, new JComboBox<Object>(Items));
        // A null Selected keeps the box's default choice, which is the first item when Items is
        // not empty.
        if (Selected != null) TheBox.setSelectedItem(Selected);
    }

    private STComboBoxControl(String Label, JComboBox<Object> TheBox) {
        super(Label, TheBox);
        this.TheBox = TheBox;
    }

    public Object GetSelectedItem() { return TheBox.getSelectedItem(); }
    public void SetSelectedItem(Object New) { TheBox.setSelectedItem(New); }
}
