package com.ZalviVik.Settings;

import com.ZalviVik.Base.STTransform;
import javax.swing.JTextField;

/** The name of one output of the dialog's owner, starting from the owner's default output name. */
public class STOutputControl extends STLabeledControl {

    private final JTextField TheField;

    public STOutputControl(String Label, int Index, STSettingsDialog TheDialog) throws Exception {
        this(Label, new JTextField());
        if (TheDialog != null && TheDialog.GetOwner() instanceof STTransform) TheField.setText(((STTransform) TheDialog.GetOwner()).GetDefaultOutputName(Index));
    }

    private STOutputControl(String Label, JTextField TheField) {
        super(Label, TheField);
        this.TheField = TheField;
    }

    public String GetOutputName() { return TheField.getText().trim(); }
}
