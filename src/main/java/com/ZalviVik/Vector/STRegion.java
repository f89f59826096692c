package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Utility.STJTSUtil;
import com.vividsolutions.jts.geom.Geometry;

/**
 * One feature's geometry: areas (parts), each with polys (rings: poly 0 the outer ring, later polys holes).
 * In the coordinate form the coordinates are stored by dimension, [area][poly][dimension][point].
 * In the topological form (made by STRegions.GetEdges) each poly is a list of edge references into the
 * shared STEdgesTopological: an edge index, or -(index+1) for the edge walked backwards.
 */
public class STRegion implements Cloneable {
    public enum TYPE { NONE, POINTS, LINESTRINGS, ELEMENTS }

    private TYPE Type = TYPE.ELEMENTS;
    private int NumDimensions = 2;
    private double[][][][] Coordinates = null;
    // Topological form
    private int[][][] EdgeRefs = null;
    private STEdgesTopological Edges = null;
    private int CacheVersion = -1;
    STRegions Owner = null;

    public STRegion() {
    }

    public void SetType(STRegion.TYPE NewType) throws Exception {
        if (NewType != Type)
            Changed();
        Type = NewType;
    }

    public TYPE GetType() {
        return Type;
    }

    public void SetNumDimensions(int CoordinateDimensions) throws Exception {
        NumDimensions = CoordinateDimensions;
    }

    /** Sets the coordinates, [area][poly][dimension][point]; null makes an empty region. */
    public void SetRegion(double[][][][] Regions) throws Exception {
        Coordinates = Regions;
        EdgeRefs = null;
        Edges = null;
        Changed();
    }

    /** Sets a single line string from {Xs, Ys[, Zs]} and its number of points. */
    public void SetRegion(double[][] TheCoordinates, int NumPoints) throws Exception {
        double[][] ThePoly = new double[TheCoordinates.length][];
        for (int i = 0; i < ThePoly.length; i++)
            ThePoly[i] = java.util.Arrays.copyOf(TheCoordinates[i], NumPoints);
        NumDimensions = ThePoly.length;
        SetRegion(new double[][][][] { { ThePoly } });
    }

    /** Replaces the contents by a JTS geometry (null empties the region); the type follows the geometry. */
    public void SetRegion(Geometry TheInput) throws Exception {
        TYPE[] TheType = { Type };
        double[][][][] Regions = STJTSUtil.GetCoordinates(TheInput, TheType);
        Type = TheType[0];
        NumDimensions = 2;
        SetRegion(Regions);
    }

    public Geometry GetGeometry() throws Exception {
        return STJTSUtil.GetGeometry(this, Type);
    }

    /** The coordinates [area][poly][dimension][point], made from the edges in the topological form (never null). */
    public double[][][][] GetCoordinates() {
        if (EdgeRefs != null && (Coordinates == null || CacheVersion != Edges.Version)) {
            Coordinates = new double[EdgeRefs.length][][][];
            for (int a = 0; a < EdgeRefs.length; a++) {
                Coordinates[a] = new double[EdgeRefs[a].length][][];
                for (int p = 0; p < EdgeRefs[a].length; p++)
                    Coordinates[a][p] = Edges.GetPathCoordinates(EdgeRefs[a][p], NumDimensions);
            }
            CacheVersion = Edges.Version;
        }
        if (Coordinates == null)
            Coordinates = new double[0][][][];
        return Coordinates;
    }

    public int GetNumAreas() throws Exception {
        return GetCoordinates().length;
    }

    public int GetNumPolys(int AreaIndex) throws Exception {
        return GetCoordinates()[AreaIndex].length;
    }

    /** The values of one dimension (0 X, 1 Y, 2 Z) of a poly; null for a dimension the region does not have. */
    public double[] GetCoordinateValuesInPoly(int AreaIndex, int PolyIndex, int Dimension) throws Exception {
        double[][] ThePoly = GetCoordinates()[AreaIndex][PolyIndex];
        return Dimension < ThePoly.length ? ThePoly[Dimension] : null;
    }

    public STRegionArea GetArea(int AreaIndex) throws Exception {
        return new STRegionArea(GetCoordinates()[AreaIndex]);
    }

    public STBounds GetAreaBounds(int AreaIndex) throws Exception {
        return GetBounds(GetCoordinates()[AreaIndex]);
    }

    /** Bounds of all coordinates (negative height), null when the region has none. */
    public STBounds GetBounds() throws Exception {
        double[][][][] All = GetCoordinates();
        STBounds Result = null;
        for (double[][][] TheArea : All)
            Result = STContentBounded.Union(Result, GetBounds(TheArea));
        return Result;
    }

    /** Bounds of polys ([dimension][point] each), negative height; null without points. */
    static STBounds GetBounds(double[][][] ThePolys) {
        double XMin = Double.MAX_VALUE, XMax = -Double.MAX_VALUE, YMin = Double.MAX_VALUE, YMax = -Double.MAX_VALUE;
        for (double[][] ThePoly : ThePolys) {
            for (int i = 0; i < ThePoly[0].length; i++) {
                XMin = Math.min(XMin, ThePoly[0][i]);
                XMax = Math.max(XMax, ThePoly[0][i]);
                YMin = Math.min(YMin, ThePoly[1][i]);
                YMax = Math.max(YMax, ThePoly[1][i]);
            }
        }
        return XMin > XMax ? null : new STBounds(XMin, YMax, XMax - XMin, YMin - YMax);
    }

    /** Removes an area; the later areas shift down. */
    public void DeleteArea(int AreaIndex) throws Exception {
        GetCoordinates();
        Coordinates = Remove(Coordinates, AreaIndex);
        if (EdgeRefs != null)
            EdgeRefs = Remove(EdgeRefs, AreaIndex);
        else
            Changed();
    }

    private static <T> T[] Remove(T[] TheArray, int Index) {
        T[] Result = java.util.Arrays.copyOf(TheArray, TheArray.length - 1);
        System.arraycopy(TheArray, Index + 1, Result, Index, TheArray.length - Index - 1);
        return Result;
    }

    /** Number of edge references of a poly; 0 for no such poly or until the region is in the topological form. */
    public int GetNumEdgeIndexes(int AreaIndex, int PolyIndex) throws Exception {
        if (EdgeRefs == null || AreaIndex < 0 || AreaIndex >= EdgeRefs.length || PolyIndex < 0 || PolyIndex >= EdgeRefs[AreaIndex].length)
            return 0;
        return EdgeRefs[AreaIndex][PolyIndex].length;
    }

    /** Edge reference (edge index, or -(index+1) when walked backwards) of a poly in the topological form. */
    public int GetEdgeIndex(int AreaIndex, int PolyIndex, int Index) throws Exception {
        return EdgeRefs[AreaIndex][PolyIndex][Index];
    }

    boolean IsTopological() {
        return EdgeRefs != null;
    }

    int[][][] GetEdgeRefs() {
        return EdgeRefs;
    }

    void SetTopology(STEdgesTopological NewEdges, int[][][] NewRefs) {
        if (NewRefs == null)
            GetCoordinates();
        else
            Coordinates = null;
        Edges = NewEdges;
        EdgeRefs = NewRefs;
    }

    private void Changed() {
        if (Owner != null)
            Owner.Dirty = true;
    }

    /** A deep copy in the coordinate form, belonging to no STRegions. */
    @Override
    public Object clone() {
        STRegion Result = new STRegion();
        Result.Type = Type;
        Result.NumDimensions = NumDimensions;
        double[][][][] All = GetCoordinates();
        Result.Coordinates = new double[All.length][][][];
        for (int a = 0; a < All.length; a++) {
            Result.Coordinates[a] = new double[All[a].length][][];
            for (int p = 0; p < All[a].length; p++) {
                Result.Coordinates[a][p] = new double[All[a][p].length][];
                for (int d = 0; d < All[a][p].length; d++)
                    Result.Coordinates[a][p][d] = All[a][p][d].clone();
            }
        }
        return Result;
    }

    /** A copy that keeps the topological form, for a copy of the edges. */
    STRegion Copy(STEdgesTopological NewEdges) {
        STRegion Result = EdgeRefs == null ? (STRegion) clone() : new STRegion();
        if (EdgeRefs != null) {
            Result.Type = Type;
            Result.NumDimensions = NumDimensions;
            Result.SetTopology(NewEdges, EdgeRefs.clone());
            for (int a = 0; a < EdgeRefs.length; a++) {
                Result.EdgeRefs[a] = EdgeRefs[a].clone();
                for (int p = 0; p < EdgeRefs[a].length; p++)
                    Result.EdgeRefs[a][p] = EdgeRefs[a][p].clone();
            }
        }
        return Result;
    }
}
