package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The regions of a region layer, one per feature. GetEdges puts the regions into the topological form:
 * the rings are cut at the vertices where regions (or rings) meet or part, and every stretch between two
 * vertices becomes one edge shared by all the rings that run along it.
 */
public class STRegions implements Cloneable {
    private ArrayList<STRegion> Regions = new ArrayList<STRegion>();
    private STEdgesTopological Edges = new STEdgesTopological(this);
    /** Set when a region's coordinates changed, so GetEdges builds the topology again. */
    boolean Dirty = false;

    public STRegions() {
    }

    public int GetNumRegions() {
        return Regions.size();
    }

    /** The region at the index, or null past the end. */
    public STRegion GetRegion(int RegionIndex) throws Exception {
        return RegionIndex < Regions.size() ? Regions.get(RegionIndex) : null;
    }

    /** Puts a region at the index; null leaves an empty region there. */
    public void SetRegion(int RegionIndex, STRegion NewRegion) throws Exception {
        if (NewRegion == null)
            NewRegion = new STRegion();
        Regions.get(RegionIndex).Owner = null;
        Regions.set(RegionIndex, Own(NewRegion));
    }

    /** Inserts an empty region at the index (-1 at the end) and returns its index. */
    public int InsertRegion(int RegionIndex) throws Exception {
        if (RegionIndex < 0)
            RegionIndex = Regions.size();
        Regions.add(RegionIndex, Own(new STRegion()));
        return RegionIndex;
    }

    public void DeleteRegion(int RegionIndex) throws Exception {
        Regions.remove(RegionIndex).Owner = null;
    }

    /** Adds empty regions or drops the last ones to give the number of regions. */
    public void SetNumRegions(int NumRegions) throws Exception {
        while (Regions.size() > NumRegions)
            DeleteRegion(Regions.size() - 1);
        while (Regions.size() < NumRegions)
            InsertRegion(-1);
    }

    /** The region type of every region. */
    public void SetType(STRegion.TYPE NewType) throws Exception {
        for (STRegion TheRegion : Regions)
            TheRegion.SetType(NewType);
    }

    public STBounds GetBounds() throws Exception {
        STBounds Result = null;
        for (STRegion TheRegion : Regions)
            Result = STContentBounded.Union(Result, TheRegion.GetBounds());
        return Result;
    }

    private STRegion Own(STRegion TheRegion) {
        if (TheRegion.Owner != null && TheRegion.Owner != this)
            TheRegion = (STRegion) TheRegion.clone();
        TheRegion.Owner = this;
        Dirty |= TheRegion.GetCoordinates().length > 0;
        return TheRegion;
    }

    /** A deep copy, regions and edges. */
    @Override
    public Object clone() {
        STRegions Result = new STRegions();
        Result.Edges = Edges.Copy(Result);
        for (STRegion TheRegion : Regions) {
            STRegion Copy = TheRegion.Copy(Result.Edges);
            Copy.Owner = Result;
            Result.Regions.add(Copy);
        }
        Result.Dirty = Dirty;
        return Result;
    }

    /** The edges of the topological form (an STEdgesTopological), built again when regions changed. */
    public STEdges GetEdges() {
        if (Dirty)
            BuildTopology();
        return Edges;
    }

    /** Regions redirect their references from edge 2 to edge 1, which joins the same two vertices. */
    public void ChangedEdgeIndex(int EdgeIndex2, int EdgeIndex1) throws Exception {
        boolean Same = Edges.GetStartVertexIndex(EdgeIndex2) == Edges.GetStartVertexIndex(EdgeIndex1);
        if (Same && Edges.GetStartVertexIndex(EdgeIndex1) == Edges.GetEndVertexIndex(EdgeIndex1)
            && Edges.GetNumCoordinatesInEdge(EdgeIndex1) > 0 && Edges.GetNumCoordinatesInEdge(EdgeIndex2) > 0) {
            // A loop edge: the direction is the one whose first middle coordinate is nearer
            double[] A = new double[2], B = new double[2], C = new double[2];
            Edges.GetEdgeCoordinateFromFullIndex(EdgeIndex2, 0, A);
            Edges.GetEdgeCoordinateFromFullIndex(EdgeIndex1, 0, B);
            Edges.GetEdgeCoordinateFromFullIndex(EdgeIndex1, Edges.GetNumCoordinatesInEdge(EdgeIndex1) - 1, C);
            Same = Math.hypot(A[0] - B[0], A[1] - B[1]) <= Math.hypot(A[0] - C[0], A[1] - C[1]);
        }
        for (int[][][] Refs : AllRefs())
            for (int[][] Area : Refs)
                for (int[] Poly : Area)
                    for (int i = 0; i < Poly.length; i++) {
                        if (Poly[i] == EdgeIndex2)
                            Poly[i] = Same ? EdgeIndex1 : -EdgeIndex1 - 1;
                        else if (Poly[i] == -EdgeIndex2 - 1)
                            Poly[i] = Same ? -EdgeIndex1 - 1 : EdgeIndex1;
                    }
        Edges.Version++;
    }

    /** After edge E was split, its walkers walk E then NewEdge (backwards: NewEdge then E). */
    void SplitEdgeRefs(int E, int NewEdge) {
        for (int[][][] Refs : AllRefs())
            for (int[][] Area : Refs)
                for (int p = 0; p < Area.length; p++) {
                    int[] Poly = Area[p];
                    int[] NewPoly = new int[2 * Poly.length];
                    int n = 0;
                    for (int Ref : Poly) {
                        if (Ref == E) {
                            NewPoly[n++] = E;
                            NewPoly[n++] = NewEdge;
                        } else if (Ref == -E - 1) {
                            NewPoly[n++] = -NewEdge - 1;
                            NewPoly[n++] = Ref;
                        } else
                            NewPoly[n++] = Ref;
                    }
                    Area[p] = Arrays.copyOf(NewPoly, n);
                }
    }

    private ArrayList<int[][][]> AllRefs() {
        ArrayList<int[][][]> Result = new ArrayList<int[][][]>();
        for (STRegion TheRegion : Regions)
            if (TheRegion.IsTopological())
                Result.add(TheRegion.GetEdgeRefs());
        return Result;
    }

    /**
     * Merges the vertices that lie within the tolerance of each other (in X and in Y); edges that collapse to
     * a point are dropped.
     */
    public void CombineVertices(double Tolerance) throws Exception {
        GetEdges();
        Integer[] Order = new Integer[Edges.GetMaxVertices()];
        int n = 0;
        for (int v = 0; v < Order.length; v++)
            if (Edges.GetVertexCoordinate(v) != null)
                Order[n++] = v;
        Order = Arrays.copyOf(Order, n);
        Arrays.sort(Order, (A, B) -> Double.compare(Edges.GetVertexCoordinate(A)[0], Edges.GetVertexCoordinate(B)[0]));
        for (int i = 0; i < Order.length; i++) {
            double[] C1 = Edges.GetVertexCoordinate(Order[i]);
            if (C1 == null)
                continue;
            for (int j = i + 1; j < Order.length; j++) {
                double[] C2 = Edges.GetVertexCoordinate(Order[j]);
                if (C2 != null && C2[0] - C1[0] > Tolerance)
                    break;
                if (C2 != null && Math.abs(C2[1] - C1[1]) <= Tolerance)
                    Edges.CombineVertices(Order[i], Order[j]);
            }
        }
        for (int e = 0; e < Edges.GetMaxEdges(); e++)
            if (Edges.IsEdge(e) && Edges.GetNumCoordinatesInEdge(e) == 0 && Edges.GetStartVertexIndex(e) == Edges.GetEndVertexIndex(e))
                RemoveRefs(e);
    }

    private void RemoveRefs(int EdgeIndex) {
        for (int[][][] Refs : AllRefs())
            for (int[][] Area : Refs)
                for (int p = 0; p < Area.length; p++)
                    Area[p] = Arrays.stream(Area[p]).filter(Ref -> Ref != EdgeIndex && Ref != -EdgeIndex - 1).toArray();
        Edges.RemoveEdge(EdgeIndex);
    }

    /** Empties the slots of edges that no region walks. */
    public void RemoveUnusedEdges() throws Exception {
        GetEdges();
        boolean[] Used = new boolean[Edges.GetMaxEdges()];
        for (int[][][] Refs : AllRefs())
            for (int[][] Area : Refs)
                for (int[] Poly : Area)
                    for (int Ref : Poly)
                        Used[Ref >= 0 ? Ref : -Ref - 1] = true;
        for (int e = 0; e < Used.length; e++)
            if (!Used[e] && Edges.IsEdge(e))
                Edges.RemoveEdge(e);
    }

    /** Empties the slots of vertices that no edge ends at. */
    public void RemoveUnusedVertices() throws Exception {
        GetEdges();
        boolean[] Used = new boolean[Edges.GetMaxVertices()];
        for (int e = 0; e < Edges.GetMaxEdges(); e++)
            if (Edges.IsEdge(e)) {
                Used[Edges.GetStartVertexIndex(e)] = true;
                Used[Edges.GetEndVertexIndex(e)] = true;
            }
        for (int v = 0; v < Used.length; v++)
            if (!Used[v])
                Edges.RemoveVertex(v);
    }

    /**
     * Builds the edges from the coordinates of every region that has lines or rings of two or more points.
     * A point is a vertex where its neighbouring points along all rings are not exactly two (rings meet,
     * part or end there); a ring without such a point gets a vertex at a point already made a vertex by an
     * identical ring, or else at its first point.
     */
    private void BuildTopology() {
        Dirty = false;
        ArrayList<STRegion> Members = new ArrayList<STRegion>();
        ArrayList<double[][][][]> AllCoordinates = new ArrayList<double[][][][]>();
        for (STRegion TheRegion : Regions) {
            double[][][][] Coordinates = TheRegion.GetCoordinates();
            boolean Fits = TheRegion.GetType() != STRegion.TYPE.POINTS && Coordinates.length > 0;
            for (double[][][] Area : Coordinates)
                for (double[][] Poly : Area)
                    Fits = Fits && Poly[0].length >= 2;
            if (Fits) {
                Members.add(TheRegion);
                AllCoordinates.add(Coordinates);
            } else if (TheRegion.IsTopological())
                TheRegion.SetTopology(null, null);
        }
        Edges.Clear();
        // Point ids for the distinct X,Y coordinates, and each ring as a list of point ids
        HashMap<String, Integer> PointIds = new HashMap<String, Integer>();
        ArrayList<double[]> Points = new ArrayList<double[]>();
        ArrayList<HashSet<Integer>> Neighbours = new ArrayList<HashSet<Integer>>();
        ArrayList<int[]> Rings = new ArrayList<int[]>();
        ArrayList<Integer> Ends = new ArrayList<Integer>();
        for (int r = 0; r < Members.size(); r++) {
            boolean Closed = Members.get(r).GetType() != STRegion.TYPE.LINESTRINGS;
            for (double[][][] Area : AllCoordinates.get(r))
                for (double[][] Poly : Area) {
                    int[] Ring = new int[Poly[0].length];
                    int n = 0;
                    for (int i = 0; i < Ring.length; i++) {
                        String Key = Poly[0][i] + "," + Poly[1][i];
                        Integer Id = PointIds.get(Key);
                        if (Id == null) {
                            Id = Points.size();
                            PointIds.put(Key, Id);
                            double[] Point = new double[Poly.length];
                            for (int d = 0; d < Poly.length; d++)
                                Point[d] = Poly[d][i];
                            Points.add(Point);
                            Neighbours.add(new HashSet<Integer>());
                        }
                        if (n == 0 || Ring[n - 1] != Id)
                            Ring[n++] = Id;
                    }
                    if (Closed && n > 1 && Ring[n - 1] == Ring[0])
                        n--;
                    Ring = Arrays.copyOf(Ring, n);
                    for (int i = 0; i < n; i++) {
                        if (Closed || i > 0)
                            Neighbours.get(Ring[i]).add(Ring[(i + n - 1) % n]);
                        if (Closed || i < n - 1)
                            Neighbours.get(Ring[i]).add(Ring[(i + 1) % n]);
                    }
                    Rings.add(Ring);
                    Ends.add(Closed ? -1 : n - 1);
                }
        }
        int[] VertexOfPoint = new int[Points.size()];
        Arrays.fill(VertexOfPoint, -1);
        boolean[] IsNode = new boolean[Points.size()];
        for (int Id = 0; Id < IsNode.length; Id++)
            IsNode[Id] = Neighbours.get(Id).size() != 2;
        for (int k = 0; k < Rings.size(); k++)
            if (Ends.get(k) >= 0) {
                IsNode[Rings.get(k)[0]] = true;
                IsNode[Rings.get(k)[Ends.get(k)]] = true;
            }
        // Directed (start point, next point) → edge reference
        HashMap<Long, Integer> EdgeRefs = new HashMap<Long, Integer>();
        long NumPoints = Points.size();
        int k = 0;
        for (int r = 0; r < Members.size(); r++) {
            double[][][][] Coordinates = AllCoordinates.get(r);
            int[][][] RegionRefs = new int[Coordinates.length][][];
            for (int a = 0; a < Coordinates.length; a++) {
                RegionRefs[a] = new int[Coordinates[a].length][];
                for (int p = 0; p < Coordinates[a].length; p++, k++) {
                    int[] Ring = Rings.get(k);
                    boolean Closed = Ends.get(k) < 0;
                    int n = Ring.length;
                    int Start = -1;
                    for (int i = 0; i < n && Start < 0; i++)
                        if (IsNode[Ring[i]])
                            Start = i;
                    for (int i = 0; i < n && Start < 0; i++)
                        if (VertexOfPoint[Ring[i]] >= 0)
                            Start = i;
                    if (Start < 0)
                        Start = 0;
                    IsNode[Ring[Start]] = true;
                    int Length = n < 2 ? 0 : Closed ? n : n - 1;
                    ArrayList<Integer> PolyRefs = new ArrayList<Integer>();
                    int EdgeStart = 0;
                    for (int i = 1; i <= Length; i++) {
                        int Id = Ring[(Start + i) % n];
                        if (!IsNode[Id] && i < Length)
                            continue;
                        int First = Ring[(Start + EdgeStart) % n], Second = Ring[(Start + EdgeStart + 1) % n];
                        Integer Ref = EdgeRefs.get(First * NumPoints + Second);
                        if (Ref == null) {
                            double[][] TheMiddles = new double[Points.get(First).length][i - EdgeStart - 1];
                            for (int j = EdgeStart + 1; j < i; j++)
                                for (int d = 0; d < TheMiddles.length; d++)
                                    TheMiddles[d][j - EdgeStart - 1] = d < Points.get(Ring[(Start + j) % n]).length ? Points.get(Ring[(Start + j) % n])[d] : 0;
                            Ref = Edges.AddEdge(Vertex(First, VertexOfPoint, Points), Vertex(Id, VertexOfPoint, Points), TheMiddles);
                            int BeforeLast = Ring[(Start + i - 1) % n];
                            EdgeRefs.put(First * NumPoints + Second, Ref);
                            EdgeRefs.putIfAbsent(Id * NumPoints + BeforeLast, -Ref - 1);
                        }
                        PolyRefs.add(Ref);
                        EdgeStart = i;
                    }
                    RegionRefs[a][p] = PolyRefs.stream().mapToInt(Integer::intValue).toArray();
                }
            }
            Members.get(r).SetTopology(Edges, RegionRefs);
        }
    }

    private int Vertex(int PointId, int[] VertexOfPoint, ArrayList<double[]> Points) {
        if (VertexOfPoint[PointId] < 0)
            VertexOfPoint[PointId] = Edges.AddVertex(Points.get(PointId).clone());
        return VertexOfPoint[PointId];
    }
}
