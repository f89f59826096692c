package com.ZalviVik.Settings;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.Box;
import javax.swing.JPanel;

/**
 * A settings tab. SetSettingsToUI adds the controls (laid out top-down, one per row) from the
 * object's values and ends with UpdateBounds; GetSettingsFromUI copies the controls' values back.
 * The settings dialog calls both. Member names here stay clear of the owners' methods that the inner
 * panels call unqualified (SetInput, SetOutput, GetRaster, ...).
 */
public class STControlPanel extends JPanel {

    private STSettingsDialog SettingsDialog = null;
    private int NumRows = 0;
    private Component Filler = null;

    public STControlPanel() {
        super(new GridBagLayout());
    }

    public void SetSettingsToUI() throws Exception { }
    public void GetSettingsFromUI() throws Exception { }

    public STSettingsDialog GetSettingsDialog() { return SettingsDialog; }
    public void SetSettingsDialog(STSettingsDialog New) { SettingsDialog = New; }

    /** The object whose settings this panel shows (the dialog's owner). */
    public STBase GetSettingsObject() {
        return SettingsDialog == null ? null : SettingsDialog.GetOwner();
    }

    /** Adds a control in the next row. */
    public <T extends Component> T AddControl(T TheControl) {
        GridBagConstraints Constraints = new GridBagConstraints();
        Constraints.gridx = 0;
        Constraints.gridy = NumRows++;
        Constraints.weightx = 1;
        Constraints.fill = GridBagConstraints.HORIZONTAL;
        Constraints.anchor = GridBagConstraints.NORTH;
        Constraints.insets = new Insets(2, 6, 2, 6);
        add(TheControl, Constraints);
        return TheControl;
    }

    /** Ends the layout: the rows stay at the top and the panel is laid out again. */
    public void UpdateBounds() {
        if (Filler != null) remove(Filler);
        GridBagConstraints Constraints = new GridBagConstraints();
        Constraints.gridy = NumRows;
        Constraints.weighty = 1;
        add(Filler = Box.createVerticalGlue(), Constraints);
        revalidate();
        repaint();
    }

    public STTextFieldControl AddTextFieldControl(String Label, String Text) {
        return AddControl(new STTextFieldControl(Label, Text, null));
    }

    public STTextFieldControl AddTextFieldControl(String Label, String Text, String Units) {
        return AddControl(new STTextFieldControl(Label, Text, Units));
    }

    public STTextFieldControl AddTextFieldControl(String Label, double Value) {
        return AddTextFieldControl(Label, Double.toString(Value));
    }

    public STTextFieldControl AddTextFieldControl(String Label, int Value) {
        return AddTextFieldControl(Label, Integer.toString(Value));
    }

    /** A read-only value. */
    public STTextFieldControl AddValueControl(String Label, String Value) {
        STTextFieldControl TheControl = AddTextFieldControl(Label, Value);
        TheControl.SetEditable(false);
        return TheControl;
    }

    public STTextFieldControl AddValueControl(String Label, int Value) {
        return AddValueControl(Label, Integer.toString(Value));
    }

    public STCheckBoxControl AddCheckBoxControl(String Label, boolean Selected) {
        return AddControl(new STCheckBoxControl(Label, Selected));
    }

    /** A choice among the items (e.g. an enum's values()); GetSelectedItem gives the chosen item back. */
    public STComboBoxControl AddComboBoxControl(String Label, Object[] Items, Object Selected) {
        return AddControl(new STComboBoxControl(Label, Items, Selected));
    }

    public STBoundsControl AddBoundsControl(String Label, STBounds TheBounds, boolean ReadOnly, boolean WithSize, boolean WithMax) throws Exception {
        return AddControl(new STBoundsControl(Label, TheBounds, ReadOnly, WithSize, WithMax));
    }

    /** The content for input Index of the dialog's owner. */
    public STInputControl AddInputControl(String Label, int Index) throws Exception {
        return AddControl(new STInputControl(Label, Index, SettingsDialog));
    }

    /** The name of output Index of the dialog's owner. */
    public STOutputControl AddOutputControl(String Label, int Index) throws Exception {
        return AddControl(new STOutputControl(Label, Index, SettingsDialog));
    }
}
