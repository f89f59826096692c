package com.ZalviVik.Settings;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import java.awt.Component;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * The content for one input of the dialog's owner: a choice among the contents of the input host
 * (the dialog's host for this input, else the parent of the dialog's input) that the owner's
 * GetInputClasses accepts, starting at the dialog's input.
 */
public class STInputControl extends STLabeledControl {

    private final JComboBox<STContent> TheBox;

    public STInputControl(String Label, int Index, STSettingsDialog TheDialog) throws Exception {
        this(Label, new JComboBox<STContent>());
        STContent Selected = TheDialog == null ? null : TheDialog.GetInput(Index);
        STContent Host = TheDialog == null ? null : TheDialog.GetInputHost(Index);
        if (Host == null && Selected != null) Host = Selected.GetParent();
        if (Host == null && TheDialog != null && TheDialog.GetInput(0) != null) Host = TheDialog.GetInput(0).GetParent();
        STBase Owner = TheDialog == null ? null : TheDialog.GetOwner();
        if (Host != null) {
            for (int i = 0; i < Host.GetNumContent(); i++) {
                STContent Candidate = Host.GetContent(i);
                if (!(Owner instanceof STTransform) || ((STTransform) Owner).AcceptsInput(Index, Candidate)) TheBox.addItem(Candidate);
            }
        }
        if (Selected != null) {
            if (((DefaultComboBoxModel<STContent>) TheBox.getModel()).getIndexOf(Selected) < 0) TheBox.addItem(Selected);
            TheBox.setSelectedItem(Selected);
        }
    }

    private STInputControl(String Label, JComboBox<STContent> TheBox) {
        super(Label, TheBox);
        this.TheBox = TheBox;
        TheBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> List, Object Value, int Index, boolean Selected, boolean Focus) {
                String Name = "";
                try {
                    if (Value != null) Name = ((STContent) Value).GetName();
                } catch (Exception e) {
                    Name = Value.toString();
                }
                return super.getListCellRendererComponent(List, Name, Index, Selected, Focus);
            }
        });
    }

    /** The chosen content, or null when there is none. */
    public STContent GetSelectedContent() {
        return (STContent) TheBox.getSelectedItem();
    }
}
