package com.ZalviVik.Vector;

import java.util.ArrayList;

/**
 * Edges that run between vertices shared by the regions of one STRegions. A vertex slot emptied by
 * CombineVertices or RemoveUnusedVertices stays as null, like an empty edge slot.
 * A full index along an edge runs from -1 (start vertex) through the middle coordinates 0..n-1 to n (end vertex).
 */
public class STEdgesTopological extends STEdges {
    private ArrayList<int[]> EndVertexes = new ArrayList<int[]>();
    private ArrayList<double[]> Vertices = new ArrayList<double[]>();
    STRegions TheRegions;

    public STEdgesTopological(STRegions NewRegions) {
        TheRegions = NewRegions;
    }

    void Clear() {
        NumEdges = 0;
        Middles.clear();
        EndVertexes.clear();
        Vertices.clear();
        Version++;
    }

    int AddVertex(double[] TheCoordinate) {
        Vertices.add(TheCoordinate);
        return Vertices.size() - 1;
    }

    int AddEdge(int StartVertex, int EndVertex, double[][] TheMiddles) {
        int EdgeIndex = NewSlot();
        while (EndVertexes.size() < Middles.size())
            EndVertexes.add(new int[] { -1, -1 });
        Middles.set(EdgeIndex, TheMiddles);
        EndVertexes.set(EdgeIndex, new int[] { StartVertex, EndVertex });
        Version++;
        return EdgeIndex;
    }

    @Override
    protected double[] GetEndCoordinate(int EdgeIndex, boolean Start) {
        return Vertices.get(EndVertexes.get(EdgeIndex)[Start ? 0 : 1]);
    }

    public int GetStartVertexIndex(int EdgeIndex) {
        return IsEdge(EdgeIndex) ? EndVertexes.get(EdgeIndex)[0] : -1;
    }

    public int GetEndVertexIndex(int EdgeIndex) {
        return IsEdge(EdgeIndex) ? EndVertexes.get(EdgeIndex)[1] : -1;
    }

    public int GetMaxVertices() {
        return Vertices.size();
    }

    /** The vertex coordinate, null for an empty vertex slot. */
    public double[] GetVertexCoordinate(int VertexIndex) {
        return VertexIndex >= 0 && VertexIndex < Vertices.size() ? Vertices.get(VertexIndex) : null;
    }

    /** Fills TheCoordinate (X, Y) with the coordinate at the full index of the edge. */
    public void GetEdgeCoordinateFromFullIndex(int EdgeIndex, int FullIndex, double[] TheCoordinate) {
        double[][] TheMiddles = Middles.get(EdgeIndex);
        if (FullIndex < 0 || FullIndex >= TheMiddles[0].length) {
            double[] Vertex = GetEndCoordinate(EdgeIndex, FullIndex < 0);
            TheCoordinate[0] = Vertex[0];
            TheCoordinate[1] = Vertex[1];
        } else {
            TheCoordinate[0] = TheMiddles[0][FullIndex];
            TheCoordinate[1] = TheMiddles[1][FullIndex];
        }
    }

    /** Every edge ending at vertex 2 ends at vertex 1 instead; vertex 2 is removed (vertex 1 keeps its coordinate). */
    public void CombineVertices(int VertexIndex1, int VertexIndex2) {
        if (VertexIndex1 == VertexIndex2)
            return;
        for (int[] Ends : EndVertexes) {
            for (int i = 0; i < 2; i++)
                if (Ends[i] == VertexIndex2)
                    Ends[i] = VertexIndex1;
        }
        Vertices.set(VertexIndex2, null);
        Version++;
    }

    /** Empties the edge's slot; regions must not refer to it any more. */
    public void RemoveEdge(int EdgeIndex) {
        Middles.set(EdgeIndex, null);
        EndVertexes.set(EdgeIndex, new int[] { -1, -1 });
        Version++;
    }

    void RemoveVertex(int VertexIndex) {
        Vertices.set(VertexIndex, null);
    }

    /**
     * Splits the edge at a middle coordinate, which becomes a new vertex: the edge keeps the part up to it
     * and a new edge takes the rest; regions walking the edge walk both. Returns {new vertex index, new edge
     * index}, or null when the full index is not a middle coordinate.
     */
    public int[] SplitEdge(int EdgeIndex, int FullIndex) {
        int NumMiddles = GetNumCoordinatesInEdge(EdgeIndex);
        if (FullIndex < 0 || FullIndex >= NumMiddles)
            return null;
        double[][] TheMiddles = Middles.get(EdgeIndex);
        int Dims = TheMiddles.length;
        double[] VertexCoordinate = new double[Dims];
        double[][] First = new double[Dims][], Second = new double[Dims][];
        for (int d = 0; d < Dims; d++) {
            VertexCoordinate[d] = TheMiddles[d][FullIndex];
            First[d] = java.util.Arrays.copyOfRange(TheMiddles[d], 0, FullIndex);
            Second[d] = java.util.Arrays.copyOfRange(TheMiddles[d], FullIndex + 1, NumMiddles);
        }
        int NewVertex = AddVertex(VertexCoordinate);
        int NewEdge = AddEdge(NewVertex, GetEndVertexIndex(EdgeIndex), Second);
        Middles.set(EdgeIndex, First);
        EndVertexes.get(EdgeIndex)[1] = NewVertex;
        if (TheRegions != null)
            TheRegions.SplitEdgeRefs(EdgeIndex, NewEdge);
        return new int[] { NewVertex, NewEdge };
    }

    /**
     * Drops middle coordinates (Douglas Peucker) that lie closer than the tolerance to the line kept between
     * their neighbours; the vertices stay.
     */
    public void SimplifyEdge(int EdgeIndex, double Tolerance) {
        int NumMiddles = GetNumCoordinatesInEdge(EdgeIndex);
        if (NumMiddles == 0)
            return;
        double[][] TheMiddles = Middles.get(EdgeIndex);
        int N = NumMiddles + 2;
        double[] Xs = new double[N], Ys = new double[N];
        for (int i = -1; i <= NumMiddles; i++) {
            double[] C = new double[2];
            GetEdgeCoordinateFromFullIndex(EdgeIndex, i, C);
            Xs[i + 1] = C[0];
            Ys[i + 1] = C[1];
        }
        boolean[] Keep = new boolean[N];
        Keep[0] = Keep[N - 1] = true;
        ArrayList<int[]> Stack = new ArrayList<int[]>();
        Stack.add(new int[] { 0, N - 1 });
        while (!Stack.isEmpty()) {
            int[] Span = Stack.remove(Stack.size() - 1);
            int Farthest = -1;
            double MaxDistance = -1;
            for (int i = Span[0] + 1; i < Span[1]; i++) {
                double Distance = SegmentDistance(Xs[i], Ys[i], Xs[Span[0]], Ys[Span[0]], Xs[Span[1]], Ys[Span[1]]);
                if (Distance > MaxDistance) {
                    MaxDistance = Distance;
                    Farthest = i;
                }
            }
            if (Farthest != -1 && MaxDistance >= Tolerance) {
                Keep[Farthest] = true;
                Stack.add(new int[] { Span[0], Farthest });
                Stack.add(new int[] { Farthest, Span[1] });
            }
        }
        int NumKept = 0;
        for (int i = 1; i < N - 1; i++)
            if (Keep[i])
                NumKept++;
        if (NumKept == NumMiddles)
            return;
        double[][] NewMiddles = new double[TheMiddles.length][NumKept];
        for (int i = 1, j = 0; i < N - 1; i++) {
            if (Keep[i]) {
                for (int d = 0; d < TheMiddles.length; d++)
                    NewMiddles[d][j] = TheMiddles[d][i - 1];
                j++;
            }
        }
        TakeMiddleCoordinatesForEdge(EdgeIndex, NewMiddles, false);
    }

    private static double SegmentDistance(double X, double Y, double X1, double Y1, double X2, double Y2) {
        double DX = X2 - X1, DY = Y2 - Y1, Length2 = DX * DX + DY * DY;
        double T = Length2 == 0 ? 0 : Math.max(0, Math.min(1, ((X - X1) * DX + (Y - Y1) * DY) / Length2));
        return Math.hypot(X - (X1 + T * DX), Y - (Y1 + T * DY));
    }

    /**
     * The coordinates [dimension][point] of a path of edge references (index, or -(index+1) backwards);
     * repeated coordinates where edges join are written once.
     */
    double[][] GetPathCoordinates(int[] EdgeRefs, int Dims) {
        ArrayList<double[]> Points = new ArrayList<double[]>();
        for (int Ref : EdgeRefs) {
            int EdgeIndex = Ref >= 0 ? Ref : -Ref - 1;
            if (!IsEdge(EdgeIndex))
                continue;
            int N = GetNumCoordinatesInEdge(EdgeIndex);
            double[][] TheMiddles = Middles.get(EdgeIndex);
            for (int k = -1; k <= N; k++) {
                int i = Ref >= 0 ? k : N - 1 - k;
                double[] Point = new double[Dims];
                double[] Vertex = i < 0 || i >= N ? GetEndCoordinate(EdgeIndex, i < 0) : null;
                for (int d = 0; d < Dims; d++) {
                    if (Vertex != null)
                        Point[d] = d < Vertex.length ? Vertex[d] : 0;
                    else
                        Point[d] = d < TheMiddles.length ? TheMiddles[d][i] : 0;
                }
                double[] Last = Points.isEmpty() ? null : Points.get(Points.size() - 1);
                if (Last == null || Last[0] != Point[0] || Last[1] != Point[1])
                    Points.add(Point);
            }
        }
        double[][] Result = new double[Dims][Points.size()];
        for (int i = 0; i < Points.size(); i++)
            for (int d = 0; d < Dims; d++)
                Result[d][i] = Points.get(i)[d];
        return Result;
    }

    /** A deep copy belonging to other regions. */
    STEdgesTopological Copy(STRegions NewRegions) {
        STEdgesTopological Result = new STEdgesTopological(NewRegions);
        Result.NumEdges = NumEdges;
        for (int e = 0; e < Middles.size(); e++) {
            Result.Middles.add(Middles.get(e) == null ? null : GetMiddleCoordinatesOrEmpty(e));
            Result.EndVertexes.add(EndVertexes.get(e).clone());
        }
        for (double[] Vertex : Vertices)
            Result.Vertices.add(Vertex == null ? null : Vertex.clone());
        return Result;
    }

    private double[][] GetMiddleCoordinatesOrEmpty(int EdgeIndex) {
        double[][] Result = GetMiddleCoordinatesForEdge(EdgeIndex);
        return Result != null ? Result : new double[Middles.get(EdgeIndex).length][0];
    }
}
