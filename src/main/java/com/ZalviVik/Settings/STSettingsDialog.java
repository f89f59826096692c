package com.ZalviVik.Settings;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STTransform;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The settings dialog of an object (its owner, made by STBase.NewSettingsDialog): one tab per panel
 * the owner's AddSettingsPanels adds. The panels build their controls (SetSettingsToUI) when the
 * dialog is first shown, so inputs set after AddSettingsPanels are known to them. OK calls every
 * panel's GetSettingsFromUI, then the owner's OKPressed (a transform runs its Process).
 */
public class STSettingsDialog extends STBaseDialog {

    private final STBase Owner;
    private final JTabbedPane TheTabs = new JTabbedPane();
    private final ArrayList<STControlPanel> Panels = new ArrayList<>();
    private final ArrayList<STContent> Inputs = new ArrayList<>();
    private final ArrayList<STContent> InputHosts = new ArrayList<>();
    private STContent OutputHost = null;
    private boolean PanelsBuilt = false;
    private boolean OKDone = false;

    public STSettingsDialog(Frame Parent, boolean Modal, boolean WithOkButton, STBase TheOwner) {
        super(Parent, Modal, TheOwner instanceof STContent ? (STContent) TheOwner : null);
        Owner = TheOwner;
        getContentPane().add(TheTabs, BorderLayout.CENTER);
        AddOKCancelButtons(WithOkButton, true, true);
    }

    public STBase GetOwner() { return Owner; }

    public void AddTabPanel(String Title, Component ThePanel) {
        AddTabPanel(Title, ThePanel, false);
    }

    /** Adds a tab; Select makes it the tab shown first. A control panel may be given inside a scroll pane. */
    public void AddTabPanel(String Title, Component ThePanel, boolean Select) {
        Component Inner = ThePanel instanceof JScrollPane ? ((JScrollPane) ThePanel).getViewport().getView() : ThePanel;
        if (Inner instanceof STControlPanel) {
            ((STControlPanel) Inner).SetSettingsDialog(this);
            Panels.add((STControlPanel) Inner);
        }
        TheTabs.addTab(Title, ThePanel);
        if (Select) TheTabs.setSelectedComponent(ThePanel);
    }

    public String GetSelectedTitle() { return TheTabs.getTitleAt(TheTabs.getSelectedIndex()); }

    /** Builds every panel's controls once (setVisible does it before showing). */
    public void SetSettingsToUI() throws Exception {
        if (PanelsBuilt) return;
        PanelsBuilt = true;
        for (STControlPanel ThePanel : Panels) ThePanel.SetSettingsToUI();
        pack();
        setSize(Math.max(getWidth(), 480), getHeight());
        setLocationRelativeTo(getOwner());
    }

    @Override
    public void setVisible(boolean Visible) {
        if (Visible) {
            try {
                SetSettingsToUI();
            } catch (Exception e) {
                STReport.Error(e);
                return;
            }
        }
        super.setVisible(Visible);
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
        SetSettingsToUI();
        for (STControlPanel ThePanel : Panels) ThePanel.GetSettingsFromUI();
    }

    @Override
    public void OKPressed() throws Exception {
        if (Owner != null) Owner.OKPressed();
        OKDone = true;
    }

    /** True once OK has completed. */
    public boolean GetOKPressed() { return OKDone; }

    //******************************************************************
    // Inputs and outputs of the owner
    private static void Set(ArrayList<STContent> List, int Index, STContent New) {
        while (List.size() <= Index) List.add(null);
        List.set(Index, New);
    }

    /** Sets the content of an input (also the owner's input when it is a transform). */
    public void SetInput(int Index, STContent New) throws Exception {
        Set(Inputs, Index, New);
        if (Owner instanceof STTransform) ((STTransform) Owner).SetInput(Index, New);
    }

    public STContent GetInput(int Index) {
        return Index < Inputs.size() ? Inputs.get(Index) : null;
    }

    /** The content whose children an input control offers (by default the parent of the input). */
    public void SetInputHost(int Index, STContent New) {
        Set(InputHosts, Index, New);
    }

    public STContent GetInputHost(int Index) {
        return Index < InputHosts.size() ? InputHosts.get(Index) : null;
    }

    public void SetOutputHost(STContent New) {
        OutputHost = New;
        if (Owner instanceof STTransform) ((STTransform) Owner).SetOutputHost(New);
    }

    /** The content outputs go to: the one set here, else the owner transform's. */
    public STContent GetOutputHost() {
        if (OutputHost == null && Owner instanceof STTransform) return ((STTransform) Owner).GetOutputHost();
        return OutputHost;
    }
}
