/*
 * Holds text in a field beside a label, with an optional units label on the right. On request it
 * converts the text to a double or int, and when that fails it throws a message naming the label.
 */
package com.ZalviVik.Settings;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** A labelled text field, with an optional units label after it. */
public class STTextFieldControl extends STLabeledControl {

    /**
     * Kept only to name the control in the conversion messages; a null label shows there as
     * "null".
     */
    private final String Label;
    private final JTextField TheField;

    public STTextFieldControl(String Label, String Text, String Units) {
        this(Label, new JTextField(Text == null ? "" : Text));
        if (Units != null) add(new JLabel(Units), BorderLayout.EAST);
    }

    private STTextFieldControl(String Label, JTextField TheField) {
        super(Label, TheField);
        this.Label = Label;
        this.TheField = TheField;
    }

    public String GetText() { return TheField.getText(); }
    public void SetText(String New) { TheField.setText(New); }
    public void SetEditable(boolean New) { TheField.setEditable(New); }

    public double GetDouble() throws Exception {
        try {
            // Surrounding spaces are trimmed first, so " 2.5 " reads 2.5.
            return Double.parseDouble(GetText().trim());
        } catch (NumberFormatException e) {
            throw new Exception("Sorry, " + Label + " needs a number, not '" + GetText() + "'");
        }
    }

    public int GetInt() throws Exception {
        try {
            // An empty field or "3.0" fails here, since Integer.parseInt accepts only digits with
            // an optional sign.
            return Integer.parseInt(GetText().trim());
        } catch (NumberFormatException e) {
            throw new Exception("Sorry, " + Label + " needs a whole number, not '" + GetText() + "'");
        }
    }
}
