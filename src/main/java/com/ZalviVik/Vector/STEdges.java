package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBounds;
import java.util.ArrayList;

/**
 * A set of edges. Each edge slot holds the edge's middle coordinates ([dimension][point], the ones between
 * its two end coordinates, which the subclass keeps). Slots are allocated ahead (the count doubles when
 * full) and a removed edge leaves its slot empty (null), so edge indexes stay stable and indexes up to
 * GetMaxEdges include empty slots.
 */
public abstract class STEdges {
    protected ArrayList<double[][]> Middles = new ArrayList<double[][]>();
    /** The number of slots handed out so far. */
    protected int NumEdges = 0;
    /** Raised on every change of the edges, so regions and cached bounds know to recompute. */
    int Version = 0;
    private STBounds[] BoundsCache = null;
    private int BoundsVersion = -1;

    /** The coordinate at the start (or end) of an existing edge. */
    protected abstract double[] GetEndCoordinate(int EdgeIndex, boolean Start);

    /** The number of edge slots, empty ones included. */
    public int GetMaxEdges() {
        return Middles.size();
    }

    /** The next free slot, allocating more slots when all are handed out. */
    protected int NewSlot() {
        if (NumEdges == Middles.size())
            Middles.addAll(java.util.Collections.nCopies(Math.max(8, NumEdges), (double[][]) null));
        return NumEdges++;
    }

    public boolean IsEdge(int EdgeIndex) {
        return EdgeIndex >= 0 && EdgeIndex < Middles.size() && Middles.get(EdgeIndex) != null;
    }

    /** The number of middle coordinates (0 for an empty slot). */
    public int GetNumCoordinatesInEdge(int EdgeIndex) {
        return IsEdge(EdgeIndex) ? Middles.get(EdgeIndex)[0].length : 0;
    }

    /** Bounds of the edge (negative height), null for an empty slot. */
    public STBounds GetEdgeBounds(int EdgeIndex) {
        if (!IsEdge(EdgeIndex))
            return null;
        if (BoundsVersion != Version || BoundsCache == null || BoundsCache.length < Middles.size()) {
            BoundsCache = new STBounds[Middles.size()];
            BoundsVersion = Version;
        }
        if (BoundsCache[EdgeIndex] == null) {
            double[] Start = GetEndCoordinate(EdgeIndex, true), End = GetEndCoordinate(EdgeIndex, false);
            double[][] TheMiddles = Middles.get(EdgeIndex);
            double[][] Ends = { { Start[0], End[0] }, { Start[1], End[1] } };
            BoundsCache[EdgeIndex] = STRegion.GetBounds(new double[][][] { Ends, TheMiddles[0].length > 0 ? TheMiddles : Ends });
        }
        return BoundsCache[EdgeIndex];
    }

    /** A copy of the edge's middle coordinates {Xs, Ys[, Zs]}; null for an empty slot or an edge without any. */
    public double[][] GetMiddleCoordinatesForEdge(int EdgeIndex) {
        if (GetNumCoordinatesInEdge(EdgeIndex) == 0)
            return null;
        double[][] Result = Middles.get(EdgeIndex).clone();
        for (int d = 0; d < Result.length; d++)
            Result[d] = Result[d].clone();
        return Result;
    }

    /**
     * Replaces the middle coordinates of an edge by NewPoints ({Xs, Ys[, Zs]}, null for none); with Copy
     * the arrays are copied, otherwise the edge keeps the given arrays.
     */
    public void TakeMiddleCoordinatesForEdge(int EdgeIndex, double[][] NewPoints, boolean Copy) {
        if (!IsEdge(EdgeIndex))
            return;
        if (NewPoints == null)
            NewPoints = new double[Middles.get(EdgeIndex).length][0];
        else if (Copy) {
            NewPoints = NewPoints.clone();
            for (int d = 0; d < NewPoints.length; d++)
                NewPoints[d] = NewPoints[d].clone();
        }
        Middles.set(EdgeIndex, NewPoints);
        Version++;
    }
}
