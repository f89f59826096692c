/*
 * Checks the regions container and its topological edges. It covers how rings become edges shared
 * by neighbouring regions, how edges split and vertices combine, how a region converts to and from
 * JTS geometry with holes, and what the region edit window lists. Square and Regions build data in
 * the four-level coordinate form, and NumLive treats an edge slot with null bounds as empty.
 * GetEdges builds the edges on demand and returns the same object until a region changes.
 */
package com.ZalviVik.Vector;

import static org.junit.Assert.*;

import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STJTSUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import javax.swing.JTable;
import org.junit.Test;

public class STRegionsTest {
    static double[][][][] Square(double X0, double Y0, double X1, double Y1) {
        // The ring runs (X0, Y0), (X0, Y1), (X1, Y1), (X1, Y0) and back to (X0, Y0), as one area
        // with one ring.
        return new double[][][][] { { { { X0, X0, X1, X1, X0 }, { Y0, Y1, Y1, Y0, Y0 } } } };
    }

    static STRegions Regions(double[][][][]... All) throws Exception {
        STRegions Result = new STRegions();
        for (double[][][][] Coordinates : All)
            Result.GetRegion(Result.InsertRegion(-1)).SetRegion(Coordinates);
        return Result;
    }

    public static int NumLive(STEdges TheEdges) {
        int N = 0;
        for (int e = 0; e < TheEdges.GetMaxEdges(); e++)
            if (TheEdges.GetEdgeBounds(e) != null)
                N++;
        return N;
    }

    @Test
    public void AdjacentSquaresShareTheirCommonEdge() throws Exception {
        STRegions TheRegions = Regions(Square(0, 0, 1, 1), Square(1, 0, 2, 1));
        Geometry Before = TheRegions.GetRegion(1).GetGeometry();
        STEdgesTopological TheEdges = (STEdgesTopological) TheRegions.GetEdges();
        // The two squares share the side x = 1, so there are 3 edges: the shared side and each
        // square's other three sides as one edge. They meet at 2 vertices, (1, 0) and (1, 1).
        assertEquals(3, NumLive(TheEdges));
        assertEquals(2, TheEdges.GetMaxVertices());
        // The one edge with no middle coordinates is the shared one, walked in opposite directions
        int Shared = -1;
        for (int e = 0; e < 3; e++)
            if (TheEdges.GetNumCoordinatesInEdge(e) == 0)
                Shared = e;
        STRegion A = TheRegions.GetRegion(0), B = TheRegions.GetRegion(1);
        assertEquals(2, A.GetNumEdgeIndexes(0, 0));
        boolean AFound = false, BFound = false;
        for (int i = 0; i < 2; i++) {
            // A region refers to edge e as e when walked forward and as -e - 1 when reversed, so
            // edge 0 reversed is -1 and cannot be mistaken for 0.
            AFound |= A.GetEdgeIndex(0, 0, i) == Shared || A.GetEdgeIndex(0, 0, i) == -Shared - 1;
            BFound |= B.GetEdgeIndex(0, 0, i) == Shared || B.GetEdgeIndex(0, 0, i) == -Shared - 1;
        }
        assertTrue(AFound && BFound);
        // equalsTopo allows a different start point or order, since B is now read back through the
        // shared edges.
        assertTrue(Before.equalsTopo(B.GetGeometry()));
        assertSame(TheEdges, TheRegions.GetEdges());
        // A changed region makes the edges be built again
        A.SetRegion(Square(5, 5, 6, 6));
        // Once A moves to (5, 5) the squares no longer touch, so each ring becomes a single loop
        // edge.
        assertEquals(2, NumLive(TheRegions.GetEdges()));
        // Past the end there is no region
        TheRegions.DeleteRegion(1);
        // Deleting region 1 leaves one region, so index 1 is past the end.
        assertNull(TheRegions.GetRegion(1));
    }

    @Test
    public void SplitEdgeAndCombineVertices() throws Exception {
        // The gap of 0.001 between the squares means no side is shared.
        STRegions TheRegions = Regions(Square(0, 0, 1, 1), Square(1.001, 0, 2, 1));
        STEdgesTopological TheEdges = (STEdgesTopological) TheRegions.GetEdges();
        // Separate rings: one loop edge each, starting and ending at the ring's first point
        assertEquals(2, NumLive(TheEdges));
        // The closed ring has 5 points; the first serves as both ends of the loop, leaving 3
        // middle coordinates.
        assertEquals(3, TheEdges.GetNumCoordinatesInEdge(0));
        assertEquals(TheEdges.GetStartVertexIndex(0), TheEdges.GetEndVertexIndex(0));
        // With 3 middle coordinates the valid split positions are 0 to 2, so -1 and 3 give null.
        assertNull(TheEdges.SplitEdge(0, -1));
        assertNull(TheEdges.SplitEdge(0, 3));
        Geometry Before = TheRegions.GetRegion(0).GetGeometry();
        // Middle coordinate 1 of the loop is (1, 1) and becomes a new vertex, Result[0]. Edge 0
        // keeps (0, 1) and ends there, and the new edge Result[1] starts there and keeps (1, 0).
        int[] Result = TheEdges.SplitEdge(0, 1);
        assertArrayEquals(new double[] { 1, 1 }, TheEdges.GetVertexCoordinate(Result[0]), 0);
        assertEquals(Result[0], TheEdges.GetEndVertexIndex(0));
        assertEquals(Result[0], TheEdges.GetStartVertexIndex(Result[1]));
        assertEquals(1, TheEdges.GetNumCoordinatesInEdge(0));
        assertEquals(1, TheEdges.GetNumCoordinatesInEdge(Result[1]));
        assertEquals(2, TheRegions.GetRegion(0).GetNumEdgeIndexes(0, 0));
        // equalsExact needs the same coordinates in the same order, so the split moved nothing.
        assertTrue(Before.equalsExact(TheRegions.GetRegion(0).GetGeometry()));
        // Vertex 2's edges move to vertex 1, which keeps its place; vertex 2's slot empties
        int V2 = TheEdges.GetStartVertexIndex(1);
        TheEdges.CombineVertices(Result[0], V2);
        // The kept vertex is (1, 1), so region 1 now starts there instead of at (1.001, 0).
        assertNull(TheEdges.GetVertexCoordinate(V2));
        assertEquals(Result[0], TheEdges.GetStartVertexIndex(1));
        assertEquals(1, TheRegions.GetRegion(1).GetCoordinateValuesInPoly(0, 0, 0)[0], 0);
        assertEquals(1, TheRegions.GetRegion(1).GetCoordinateValuesInPoly(0, 0, 1)[0], 0);
        // The regions' own combining uses the tolerance in X and Y
        STRegions Near = Regions(Square(0, 0, 1, 1), Square(0.01, 0.01, 3, 3));
        // The first corners (0, 0) and (0.01, 0.01) differ by 0.01 in both X and Y, more than
        // 0.001, so both vertices stay.
        Near.CombineVertices(0.001);
        assertEquals(2, ((STEdgesTopological) Near.GetEdges()).GetMaxVertices());
        assertNotNull(((STEdgesTopological) Near.GetEdges()).GetVertexCoordinate(1));
        // With a tolerance of 0.01 the difference of exactly 0.01 counts as within it, and the
        // vertices merge.
        Near.CombineVertices(0.01);
        assertNull(((STEdgesTopological) Near.GetEdges()).GetVertexCoordinate(1));
    }

    @Test
    public void JTSRoundTripWithHole() throws Exception {
        Geometry Input = new WKTReader().read("POLYGON ((0 0, 0 10, 10 10, 10 0, 0 0), (2 2, 4 2, 4 4, 2 4, 2 2))");
        STRegion TheRegion = new STRegion();
        TheRegion.SetRegion(Input);
        assertEquals(1, TheRegion.GetNumAreas());
        assertEquals(2, TheRegion.GetNumPolys(0));
        // The region is 10 tall, but its bounds report a height of -10, so GetHeight is signed
        // here.
        assertEquals(-10, TheRegion.GetBounds().GetHeight(), 0);
        assertTrue(Input.equalsExact(TheRegion.GetGeometry()));
        // The same through the topological form
        STRegions TheRegions = new STRegions();
        TheRegions.InsertRegion(-1);
        TheRegions.SetRegion(0, TheRegion);
        TheRegions.GetEdges();
        // The hole, ring 1, also gets edge indexes once GetEdges builds the topological form.
        assertTrue(TheRegions.GetRegion(0).GetNumEdgeIndexes(0, 1) > 0);
        assertTrue(Input.equalsTopo(TheRegions.GetRegion(0).GetGeometry()));
        // TYPE.NONE gives no geometry, while LINESTRINGS gives the rings as lines; JTS names that
        // type "MultiLineString", hence toUpperCase.
        assertNull(STJTSUtil.GetGeometry(TheRegion, STRegion.TYPE.NONE));
        assertEquals("MULTILINESTRING", STJTSUtil.GetGeometry(TheRegion, STRegion.TYPE.LINESTRINGS).getGeometryType().toUpperCase());
        // A bow tie becomes its two triangles
        Geometry BowTie = new WKTReader().read("POLYGON ((0 0, 2 2, 2 0, 0 2, 0 0))");
        Geometry Fixed = STJTSUtil.FixPolygonIntersections(BowTie);
        assertTrue(Fixed.isValid());
        // The ring crosses itself at (1, 1). The two triangles, (0, 0), (1, 1), (0, 2) and (2, 0),
        // (2, 2), (1, 1), have area 1 each, and a valid area of 2 shows both were kept.
        assertEquals(2, Fixed.getArea(), 1e-9);
    }

    /**
     * Collects every JTable depth-first in component order without looking inside a table's own
     * children, so the order of Tables follows the window's layout.
     */
    private static void FindTables(Component TheComponent, ArrayList<JTable> Tables) {
        if (TheComponent instanceof JTable)
            Tables.add((JTable) TheComponent);
        else if (TheComponent instanceof Container)
            for (Component Child : ((Container) TheComponent).getComponents())
                FindTables(Child, Tables);
    }

    @Test
    public void EditWindowShowsTheSelectedRegionsEdgesAndTheVertices() throws Exception {
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetTable(new STTable());
        TheLayer.SetNumFeatures(2);
        TheLayer.GetRegion(0).SetRegion(Square(0, 0, 1, 1));
        // A hole in the second square, which is the selected feature
        double[][][][] Holed = { { Square(1, 0, 3, 1)[0][0], Square(1.5, 0.25, 2, 0.5)[0][0] } };
        TheLayer.GetRegion(1).SetRegion(Holed);
        TheLayer.GetTable().SetRowsSelected(new boolean[] { false, true });
        STRegionEditWindow2 TheWindow = new STRegionEditWindow2(TheLayer);
        // Row 1 is the only selected row, so the window opens on region 1.
        assertEquals(1, TheWindow.GetSelectedRegionIndex());
        ArrayList<JTable> Tables = new ArrayList<JTable>();
        FindTables(TheWindow.getContentPane(), Tables);
        // Edge indexes of region 1's outer ring (shared side + rest), all edge slots, the two vertices
        assertEquals(2, Tables.get(0).getModel().getRowCount());
        int NumEdges = TheLayer.GetRegions().GetEdges().GetMaxEdges();
        assertEquals(NumEdges, Tables.get(1).getModel().getRowCount());
        assertEquals("0", Tables.get(1).getModel().getValueAt(0, 1));
        assertEquals("", Tables.get(1).getModel().getValueAt(NumEdges - 1, 1));
        assertEquals(3, Tables.get(2).getModel().getRowCount());
        assertEquals(1.0, Tables.get(2).getModel().getValueAt(0, 1));
        TheWindow.dispose();
    }
}
