/*
 * Builds a labelled column of text fields for a bounding box and reads an STBounds back from them.
 * X Min and Y Max come first, then Width and Height when WithSize, then X Max and Y Min when
 * WithMax, in a one-column grid. GetRefBounds rebuilds the bounds from the first four fields only.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.Base.STBounds;
import java.awt.GridLayout;
import javax.swing.JPanel;

/**
 * Labelled bounds: left X and top Y, with the width and height (negative for Y-down boxes) when
 * WithSize, and the right X and bottom Y shown read-only when WithMax.
 */
public class STBoundsControl extends STLabeledControl {

    private final STTextFieldControl XMin, YMax, Width, Height;

    public STBoundsControl(String Label, STBounds Bounds, boolean ReadOnly, boolean WithSize, boolean WithMax) throws Exception {
        super(Label, new JPanel(new GridLayout(0, 1)));
        // The field panel is taken as the last component of this control, so the fields can be
        // added to it.
        JPanel Fields = (JPanel) getComponent(getComponentCount() - 1);
        Fields.add(XMin = new STTextFieldControl("X Min:", Double.toString(Bounds.GetXMin()), null));
        Fields.add(YMax = new STTextFieldControl("Y Max:", Double.toString(Bounds.GetYMax()), null));
        // Width and Height are always created, even when not shown, so GetRefBounds can read them;
        // hidden fields keep the starting values.
        Width = new STTextFieldControl("Width:", Double.toString(Bounds.GetWidth()), null);
        Height = new STTextFieldControl("Height:", Double.toString(Bounds.GetHeight()), null);
        if (WithSize) {
            Fields.add(Width);
            Fields.add(Height);
        }
        if (WithMax) {
            STTextFieldControl XMax = new STTextFieldControl("X Max:", Double.toString(Bounds.GetXMax()), null);
            STTextFieldControl YMin = new STTextFieldControl("Y Min:", Double.toString(Bounds.GetYMin()), null);
            XMax.SetEditable(false);
            YMin.SetEditable(false);
            Fields.add(XMax);
            Fields.add(YMin);
        }
        // Only these four fields follow ReadOnly; X Max and Y Min stay read-only in every case.
        for (STTextFieldControl TheField : new STTextFieldControl[] { XMin, YMax, Width, Height }) TheField.SetEditable(!ReadOnly);
    }

    /** The bounds from the fields. */
    public STBounds GetRefBounds() throws Exception {
        return new STBounds(XMin.GetDouble(), YMax.GetDouble(), Width.GetDouble(), Height.GetDouble());
    }
}
