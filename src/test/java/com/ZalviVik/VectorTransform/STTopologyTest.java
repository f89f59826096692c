/*
 * Tests the topology process on region layers whose squares lie 0.001 apart. It covers fixing
 * topology, combining edges or vertices, removing unused edges and vertices in place, an empty
 * layer, and a save and load of the settings. Run sets the new-layer flag, input, option and
 * tolerance before OKPressed. It reads the regions from output 0 when a new layer is made, or else
 * from the input layer itself.
 */
package com.ZalviVik.VectorTransform;

import static org.junit.Assert.*;

import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STEdgesTopological;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import com.ZalviVik.Vector.STRegionsTest;
import org.junit.Test;

public class STTopologyTest {
    /**
     * Two unit squares with a 0.001 gap, well within the 0.01 tolerance used below.
     */
    private static STLayerRegions TwoSquares() throws Exception {
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetTable(new STTable());
        TheLayer.SetNumFeatures(2);
        TheLayer.GetRegion(0).SetRegion(new double[][][][] { { { { 0, 0, 1, 1, 0 }, { 0, 1, 1, 0, 0 } } } });
        // The second square's left side lies 0.001 off the first square's right side
        TheLayer.GetRegion(1).SetRegion(new double[][][][] { { { { 1.001, 1.001, 2, 2, 1.001 }, { 0, 1, 1, 0, 0 } } } });
        return TheLayer;
    }

    private static STRegions Run(STLayerRegions TheLayer, STTopology.OPTION TheOption, double Tolerance, boolean NewLayer) throws Exception {
        STTopology TheProcess = new STTopology();
        TheProcess.SetCreateNewLayer(NewLayer);
        TheProcess.SetInput(0, TheLayer);
        TheProcess.SetOption(TheOption);
        TheProcess.SetTolerance(Tolerance);
        TheProcess.OKPressed();
        // With NewLayer false the process works on the input layer, so its regions hold the
        // result.
        return NewLayer ? ((STLayerRegions) TheProcess.GetOutput(0)).GetRegions() : TheLayer.GetRegions();
    }

    @Test
    public void FixTopologyMakesTheNearlyCoincidentSidesOneEdge() throws Exception {
        STLayerRegions TheLayer = TwoSquares();
        STRegions Result = Run(TheLayer, STTopology.OPTION.FIX_TOPOLOGY, 0.01, true);
        STEdgesTopological TheEdges = (STEdgesTopological) Result.GetEdges();
        STRegion A = Result.GetRegion(0), B = Result.GetRegion(1);
        // Some edge is walked by both squares
        boolean Shared = false;
        for (int i = 0; i < A.GetNumEdgeIndexes(0, 0); i++)
            for (int j = 0; j < B.GetNumEdgeIndexes(0, 0); j++)
                Shared |= A.GetEdgeIndex(0, 0, i) == -B.GetEdgeIndex(0, 0, j) - 1 || A.GetEdgeIndex(0, 0, i) == B.GetEdgeIndex(0, 0, j);
        assertTrue(Shared);
        // The second square now starts on the first square's side, and the two touch along it
        double MinX = Double.MAX_VALUE;
        for (double X : B.GetCoordinateValuesInPoly(0, 0, 0))
            MinX = Math.min(MinX, X);
        // The 0.001 gap is under the 0.01 tolerance, so the left side snaps from 1.001 to 1.
        assertEquals(1, MinX, 0);
        // A shared side of length 1 and a union area of exactly 2 mean the squares neither overlap
        // nor leave a gap.
        assertEquals(1, A.GetGeometry().intersection(B.GetGeometry()).getLength(), 1e-12);
        assertEquals(2, A.GetGeometry().union(B.GetGeometry()).getArea(), 1e-12);
        // The input layer is left as it was
        assertEquals(1.001, TheLayer.GetRegion(1).GetCoordinateValuesInPoly(0, 0, 0)[0], 0);
        // Combining edges alone joins the sides too; combining vertices moves only a ring's start onto the other's
        Result = Run(TheLayer, STTopology.OPTION.COMBINE_EDGES, 0.01, true);
        assertEquals(1, Result.GetRegion(0).GetGeometry().intersection(Result.GetRegion(1).GetGeometry()).getLength(), 1e-12);
        // The first square's ring now starts at (1,0), within 0.01 of the second ring's start
        // (1.001,0).
        TheLayer.GetRegion(0).SetRegion(new double[][][][] { { { { 1, 0, 0, 1, 1 }, { 0, 0, 1, 1, 0 } } } });
        double[] Xs = Run(TheLayer, STTopology.OPTION.COMBINE_VERTICES, 0.01, true).GetRegion(1).GetCoordinateValuesInPoly(0, 0, 0);
        // Only the start and closing x move to 1; the corner at (1.001,1) keeps its x.
        assertArrayEquals(new double[] { 1, 1.001, 2, 2, 1 }, Xs, 0);
    }

    @Test
    public void ZeroToleranceEmptyLayerAndRemovingUnused() throws Exception {
        // With zero tolerance nothing is joined and the gap stays.
        STRegions Result = Run(TwoSquares(), STTopology.OPTION.FIX_TOPOLOGY, 0, true);
        assertEquals(1.001, Result.GetRegion(1).GetCoordinateValuesInPoly(0, 0, 0)[0], 0);
        // The two rings share nothing, so two edges stay live.
        assertEquals(2, STRegionsTest.NumLive(Result.GetEdges()));
        STLayerRegions Empty = new STLayerRegions();
        Empty.SetTable(new STTable());
        // An empty layer gives an empty result rather than an error.
        assertEquals(0, Run(Empty, STTopology.OPTION.FIX_TOPOLOGY, 0.01, true).GetNumRegions());
        // In place: the deleted square's edge and vertex are no longer used
        STLayerRegions TheLayer = TwoSquares();
        // The edges are taken before the deletion, so the same object can be checked after the
        // in-place runs.
        STEdgesTopological TheEdges = (STEdgesTopological) TheLayer.GetRegions().GetEdges();
        // The deleted square leaves its edge and vertex behind until the removal options run.
        TheLayer.DeleteRow(1);
        Run(TheLayer, STTopology.OPTION.REMOVE_UNUSED_EDGES, 0, false);
        assertEquals(1, STRegionsTest.NumLive(TheEdges));
        Run(TheLayer, STTopology.OPTION.REMOVE_UNUSED_VERTICES, 0, false);
        assertNotNull(TheEdges.GetVertexCoordinate(0));
        assertNull(TheEdges.GetVertexCoordinate(1));
        // getNumPoints counts the repeated closing point, so 4 corners remain.
        assertEquals(4, TheLayer.GetGeometry(0).getNumPoints() - 1);
    }

    /** Squares in a row, each 0.001 off the next: the splits outgrow twice the first edge slots. The option and new layer setting are kept. */
    @Test
    public void FixTopologyOnARowOfSquaresAndTheSettingsKept() throws Exception {
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetTable(new STTable());
        TheLayer.SetNumFeatures(8);
        for (int i = 0; i < 8; i++)
            TheLayer.GetRegion(i).SetRegion(new double[][][][] { { { { i * 1.001, i * 1.001, i * 1.001 + 1, i * 1.001 + 1, i * 1.001 }, { 0, 1, 1, 0, 0 } } } });
        STRegions Result = Run(TheLayer, STTopology.OPTION.FIX_TOPOLOGY, 0.01, true);
        for (int i = 1; i < 8; i++)
            assertEquals(1, Result.GetRegion(i - 1).GetGeometry().intersection(Result.GetRegion(i).GetGeometry()).getLength(), 1e-12);
        STTopology TheProcess = new STTopology(), TheCopy = new STTopology();
        TheProcess.SetOption(STTopology.OPTION.REMOVE_UNUSED_EDGES);
        TheProcess.SetCreateNewLayer(false);
        // A round trip through WriteToSTX and LoadFromString must keep the option and the
        // new-layer flag.
        TheCopy.LoadFromString(TheProcess.WriteToSTX(null, "", 0), 0);
        assertEquals(STTopology.OPTION.REMOVE_UNUSED_EDGES, TheCopy.GetOption());
        assertFalse(TheCopy.GetCreateNewLayer());
    }
}
