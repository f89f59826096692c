package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBounds;

/**
 * One area of a region: its polys, poly (subarea) 0 the outer ring and every later one a hole, each
 * stored by dimension, [poly][dimension][point].
 */
public class STRegionArea {
    private double[][][] Polys;

    public STRegionArea(double[][][] ThePolys) {
        Polys = ThePolys;
    }

    /** Bounds of the area with a negative height (YMin below YMax); null when it has no points. */
    public STBounds GetBounds() throws Exception {
        return STRegion.GetBounds(Polys);
    }

    public int GetNumPolys() throws Exception {
        return Polys.length;
    }

    /** {Xs, Ys[, Zs]} of a subarea. */
    public double[][] GetPointsInSubarea(int SubareaIndex) throws Exception {
        return Polys[SubareaIndex];
    }
}
