/*
 * Tests the nearest-feature process on point and region layers, running it as its settings dialog
 * would and reading the two columns it adds to the first layer's table. Points builds a point
 * layer from x,y pairs and adds it to the scene, Run drives the dialog through input, settings and
 * OK, and AssertNearest checks each row's feature index and distance. A second run on the same
 * layer appends two more columns after the first pair.
 */
package com.ZalviVik.VectorExtensions;

import static org.junit.Assert.*;

import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import org.junit.Test;

public class STNearestTest {

    /**
     * XYs holds x,y pairs, so it must have an even length: an odd one reads past the end of the
     * array.
     */
    private static STLayerPoint Points(STScene TheScene, double... XYs) throws Exception {
        STLayerPoint TheLayer = new STLayerPoint();
        TheLayer.SetTable(new STTable());
        for (int i = 0; i < XYs.length; i += 2)
            TheLayer.AddPoint(XYs[i], XYs[i + 1]);
        TheScene.InsertContentAtEnd(TheLayer);
        return TheLayer;
    }

    /** As the layer's "Nearest Different Layers..." item: the dialog gets the layer as input 0, then OK. */
    private static void Run(STLayerVectors TheLayer, STLayerVectors Other) throws Exception {
        STSettingsDialog TheDialog = new STNearest().NewSettingsDialog(null, false, true);
        TheDialog.SetInput(0, TheLayer);
        if (Other != null)
            TheDialog.SetInput(1, Other);
        TheDialog.SetSettingsToUI();
        TheDialog.GetSettingsFromUI();
        TheDialog.OKPressed();
        TheDialog.dispose();
    }

    /**
     * Row i of the table must hold Indexes[i] in Column and Distances[i] in Column + 1.
     */
    private static void AssertNearest(STTable TheTable, int Column, int[] Indexes, double[] Distances) throws Exception {
        for (int i = 0; i < Indexes.length; i++) {
            assertEquals(Indexes[i], TheTable.GetIntegerCell(i, Column));
            assertEquals(Distances[i], TheTable.GetDoubleCell(i, Column + 1), 1e-12);
        }
    }

    @Test
    public void AddsFeatureIndexAndMinDistanceAgainstAnotherLayerAndItself() throws Exception {
        STScene TheScene = new STScene();
        // Against (9,0) and (0,1): (0,0) gets row 1 at 1, (10,0) gets row 0 at 1, and (0,3) gets
        // row 1 at 2.
        STLayerPoint ThePoints = Points(TheScene, 0, 0, 10, 0, 0, 3);
        STLayerPoint Others = Points(TheScene, 9, 0, 0, 1);
        Run(ThePoints, Others);
        AssertNearest(ThePoints.GetTable(), 0, new int[] { 1, 0, 1 }, new double[] { 1, 1, 2 });
        // Only the first input's table gets columns; the other layer's table stays empty.
        assertEquals(0, Others.GetTable().GetNumColumns());
        // The second input starts at the scene's first layer, here the layer itself: a point never finds itself
        Run(ThePoints, null);
        assertArrayEquals(new String[] { "FeatureIndex", "MinDistance", "FeatureIndex", "MinDistance" }, ThePoints.GetTable().GetHeadings());
        // Within itself: (0,0) finds (0,3) at 3, (10,0) finds (0,0) at 10, and (0,3) finds (0,0)
        // at 3.
        AssertNearest(ThePoints.GetTable(), 2, new int[] { 2, 0, 0 }, new double[] { 3, 10, 3 });
    }

    /** A feature without vertices is never the nearest, in another layer or in the same one. */
    @Test
    public void FeaturesWithoutVerticesArePassedOver() throws Exception {
        STScene TheScene = new STScene();
        STLayerRegions TheRegions = new STLayerRegions();
        TheRegions.SetTable(new STTable());
        // The third region is never given a shape, so it has no vertices.
        TheRegions.SetNumFeatures(3);
        for (int i = 0; i < 2; i++)
            TheRegions.GetRegion(i).SetRegion(new double[][][][] { { { { 3 * i, 3 * i, 3 * i + 1, 3 * i + 1, 3 * i }, { 0, 1, 1, 0, 0 } } } });
        TheScene.InsertContentAtEnd(TheRegions);
        STLayerPoint ThePoints = Points(TheScene, 5, 0);
        Run(ThePoints, TheRegions);
        // The squares span x 0 to 1 and 3 to 4, so (5,0) is 1 from row 1.
        AssertNearest(ThePoints.GetTable(), 0, new int[] { 1 }, new double[] { 1 });
        Run(TheRegions, null);
        // The squares are 2 apart, so each finds the other. The third row is not checked.
        AssertNearest(TheRegions.GetTable(), 0, new int[] { 1, 0 }, new double[] { 2, 2 });
    }
}
