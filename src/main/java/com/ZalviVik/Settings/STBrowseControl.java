/*
 * Shows an editable path in a field beside its label, with a Browse button on the right. The
 * button opens STFileChooser, seeded with the field's current text. Any path it returns replaces
 * the text.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileChooser;
import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JTextField;

/** A labelled path field with a Browse button that opens a file (or folder) chooser. */
public class STBrowseControl extends STLabeledControl {

    private final JTextField TheField;
    /**
     * Read at each click rather than at construction, so calling SetContainsFolderPath after the
     * control is built still switches between the folder and file choosers.
     */
    private boolean ContainsFolderPath = false;

    public STBrowseControl(String Label, String ThePath, STIO.MODE TheMode) {
        // A null path starts the field empty.
        this(Label, new JTextField(ThePath == null ? "" : ThePath), TheMode);
    }

    private STBrowseControl(String Label, JTextField TheField, STIO.MODE TheMode) {
        super(Label, TheField);
        this.TheField = TheField;
        JButton TheButton = new JButton("Browse...");
        TheButton.addActionListener(evt -> {
            try {
                String ThePath = ContainsFolderPath ? STFileChooser.GetFolderPath(this, TheMode, GetText()) : STFileChooser.GetFilePath(this, null, TheMode, GetText());
                // A null result, such as a cancelled chooser, leaves the field unchanged.
                if (ThePath != null) TheField.setText(ThePath);
            } catch (Exception e) {
                STReport.Error(e);
            }
        });
        add(TheButton, BorderLayout.EAST);
    }

    public String GetText() { return TheField.getText(); }

    /** True when the path is a folder, so Browse picks folders. */
    public void SetContainsFolderPath(boolean New) { ContainsFolderPath = New; }
}
