package com.ZalviVik.VectorTransform;

import static org.junit.Assert.*;

import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import org.junit.Test;

public class STFixProblemsTest {
    @Test
    public void RemovesRepeatedPointsAndTwoPointPolys() throws Exception {
        STRegion TheRegion = new STRegion();
        TheRegion.SetRegion(new double[][][][] {
            // Area 0: a repeated point in the outer ring, a two point hole
            { { { 0, 0, 0, 5, 5, 0 }, { 0, 5, 5, 5, 0, 0 } }, { { 1, 2, 1 }, { 1, 1, 1 } } },
            // Area 1: a two point outer ring, so the whole area goes
            { { { 7, 8, 8, 7 }, { 7, 8, 8, 7 } }, { { 7, 7.5, 7.2, 7 }, { 7, 7.2, 7.5, 7 } } } });
        STFixProblems.RemoveNonuniquePointsAndTwoPointPolygons(TheRegion);
        assertEquals(1, TheRegion.GetNumAreas());
        assertEquals(1, TheRegion.GetNumPolys(0));
        assertArrayEquals(new double[] { 0, 0, 5, 5, 0 }, TheRegion.GetCoordinateValuesInPoly(0, 0, 0), 0);

        // Line strings keep two points and lose one point lines
        STRegion Line = new STRegion();
        Line.SetType(STRegion.TYPE.LINESTRINGS);
        Line.SetRegion(new double[][][][] { { { { 0, 1 }, { 0, 1 } } }, { { { 3, 3 }, { 3, 3 } } } });
        STFixProblems.RemoveNonuniquePointsAndTwoPointPolygons(Line);
        assertEquals(1, Line.GetNumAreas());

        // A sound region in the topological form is left as it is
        STRegions TheRegions = new STRegions();
        TheRegions.GetRegion(TheRegions.InsertRegion(-1)).SetRegion(new double[][][][] { { { { 0, 0, 1, 0 }, { 0, 1, 0, 0 } } } });
        TheRegions.GetEdges();
        STFixProblems.RemoveNonuniquePointsAndTwoPointPolygons(TheRegions.GetRegion(0));
        assertEquals(1, TheRegions.GetRegion(0).GetNumEdgeIndexes(0, 0));
    }
}
