/*
 * Shows a region layer's topology, read-only, in one window. The constructor builds the topology
 * once, takes the first region from the table selection, and lays out three spinners above three
 * table models. Any spinner change runs SelectionChanged, which fits the area and poly ranges to
 * the chosen region and then refreshes all three models. Those models read the regions and
 * selected indexes back through this window's getters.
 */
package com.ZalviVik.Vector;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STTable;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;

/**
 * Shows the topological form of a region layer: the edge indexes of the region, area and poly chosen at the
 * top, the layer's edges and its vertices, in three tables.
 */
public class STRegionEditWindow2 extends JFrame {
    private STLayerRegions TheLayer;
    private SpinnerNumberModel RegionModel = new SpinnerNumberModel(0, 0, 0, 1);
    private SpinnerNumberModel AreaModel = new SpinnerNumberModel(0, 0, 0, 1);
    private SpinnerNumberModel PolyModel = new SpinnerNumberModel(0, 0, 0, 1);
    private STEdgeIndexTableModel EdgeIndexModel = new STEdgeIndexTableModel();
    private STEdgeTableModel EdgeModel = new STEdgeTableModel();
    private STVertexTableModel VertexModel = new STVertexTableModel();

    /** Opens on the layer's first selected feature (or the first feature). */
    public STRegionEditWindow2(STLayerRegions NewLayer) throws Exception {
        super("Regions: " + NewLayer.GetName());
        TheLayer = NewLayer;
        // GetEdges builds the topological form first if regions changed, so the edge index table
        // has references to show.
        TheLayer.GetRegions().GetEdges();
        RegionModel.setMaximum(Math.max(0, TheLayer.GetNumFeatures() - 1));
        STTable TheTable = TheLayer.GetTable();
        boolean[] Selected = TheTable != null ? TheTable.GetRowsSelected() : null;
        // Walking from the last row down leaves the lowest selected row below the feature count as
        // the value; with no selected rows the region stays 0.
        for (int i = Selected != null ? Selected.length - 1 : -1; i >= 0; i--)
            if (Selected[i] && i < TheLayer.GetNumFeatures())
                RegionModel.setValue(i);
        // The models keep this window so they can read the regions and the three selected indexes
        // when they refresh.
        EdgeIndexModel.SetWindow(this);
        EdgeModel.SetWindow(this);
        VertexModel.SetWindow(this);

        JPanel TopPanel = new JPanel();
        SpinnerNumberModel[] Models = { RegionModel, AreaModel, PolyModel };
        String[] Labels = { "Region:", "Area:", "Poly:" };
        for (int i = 0; i < 3; i++) {
            TopPanel.add(new JLabel(Labels[i]));
            JSpinner TheSpinner = new JSpinner(Models[i]);
            TheSpinner.addChangeListener(e -> SelectionChanged());
            TopPanel.add(TheSpinner);
        }
        JPanel Tables = new JPanel(new GridLayout(1, 3));
        Tables.add(new JScrollPane(new JTable(EdgeIndexModel)));
        Tables.add(new JScrollPane(new JTable(EdgeModel)));
        Tables.add(new JScrollPane(new JTable(VertexModel)));
        getContentPane().add(TopPanel, BorderLayout.NORTH);
        getContentPane().add(Tables, BorderLayout.CENTER);
        // This first call sets the area and poly ranges and fills the tables before the window is
        // shown.
        SelectionChanged();
        setSize(720, 420);
    }

    /** Keeps the area and poly choices within the chosen region and refreshes the tables. */
    private void SelectionChanged() {
        try {
            // With no regions the ranges are left as they are, but the finally block still
            // refreshes the tables.
            if (GetRegions().GetNumRegions() == 0)
                return;
            STRegion TheRegion = GetRegions().GetRegion(GetSelectedRegionIndex());
            AreaModel.setMaximum(Math.max(0, TheRegion.GetNumAreas() - 1));
            // Setting a smaller maximum does not change the spinner's value, so it is clamped
            // here: area 3 on a region with 2 areas becomes area 1.
            if (GetSelectedAreaIndex() > (Integer) AreaModel.getMaximum())
                AreaModel.setValue(AreaModel.getMaximum());
            // A region with no areas gives 0 polys, so the poly range becomes 0 to 0.
            int NumPolys = TheRegion.GetNumAreas() > 0 ? TheRegion.GetNumPolys(GetSelectedAreaIndex()) : 0;
            PolyModel.setMaximum(Math.max(0, NumPolys - 1));
            if (GetSelectedPolyIndex() > (Integer) PolyModel.getMaximum())
                PolyModel.setValue(PolyModel.getMaximum());
        } catch (Exception e) {
            STReport.Error(e);
        } finally {
            // Running in finally refreshes the tables even after an early return or a reported
            // error.
            EdgeIndexModel.SelectedPolyChanged();
            EdgeModel.SelectedEdgeChanged();
            VertexModel.SelectedEdgeChanged();
        }
    }

    public STRegions GetRegions() {
        try {
            return TheLayer.GetRegions();
        } catch (Exception e) {
            STReport.Error(e);
            return null;
        }
    }

    public int GetSelectedRegionIndex() throws Exception {
        return (Integer) RegionModel.getValue();
    }

    public int GetSelectedAreaIndex() throws Exception {
        return (Integer) AreaModel.getValue();
    }

    public int GetSelectedPolyIndex() throws Exception {
        return (Integer) PolyModel.getValue();
    }
}
