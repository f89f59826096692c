package com.ZalviVik.VectorTransform;

import com.ZalviVik.Vector.STRegion;
import java.util.ArrayList;

/** Repairs of region geometry that the vector transforms apply before their work. */
public class STFixProblems {
    /**
     * Removes points that repeat the point before them, then the polys left with fewer than three distinct
     * points (two for line strings). An area whose outer poly goes whole, as does an area left without
     * polys. Point regions are left as they are; the region is only set again when something changed.
     */
    public static void RemoveNonuniquePointsAndTwoPointPolygons(STRegion TheInputRegion) throws Exception {
        if (TheInputRegion.GetType() == STRegion.TYPE.POINTS)
            return;
        boolean Lines = TheInputRegion.GetType() == STRegion.TYPE.LINESTRINGS;
        double[][][][] Coordinates = TheInputRegion.GetCoordinates();
        boolean Changed = false;
        ArrayList<double[][][]> Areas = new ArrayList<double[][][]>();
        for (double[][][] Area : Coordinates) {
            ArrayList<double[][]> Polys = new ArrayList<double[][]>();
            for (int p = 0; p < Area.length; p++) {
                double[][] Poly = RemoveRepeats(Area[p]);
                int NumPoints = Poly[0].length;
                int NumDistinct = NumPoints > 1 && Poly[0][0] == Poly[0][NumPoints - 1] && Poly[1][0] == Poly[1][NumPoints - 1] ? NumPoints - 1 : NumPoints;
                Changed |= Poly != Area[p];
                if (NumDistinct >= (Lines ? 2 : 3))
                    Polys.add(Poly);
                else {
                    Changed = true;
                    if (p == 0 && !Lines) {
                        Polys.clear();
                        break;
                    }
                }
            }
            if (!Polys.isEmpty())
                Areas.add(Polys.toArray(new double[0][][]));
        }
        if (Changed)
            TheInputRegion.SetRegion(Areas.toArray(new double[0][][][]));
    }

    /** The poly without points equal (in X and Y) to the point before them; the same arrays when there are none. */
    private static double[][] RemoveRepeats(double[][] Poly) {
        int N = Poly[0].length;
        int[] Keep = new int[N];
        int n = 0;
        for (int i = 0; i < N; i++)
            if (i == 0 || Poly[0][i] != Poly[0][i - 1] || Poly[1][i] != Poly[1][i - 1])
                Keep[n++] = i;
        if (n == N)
            return Poly;
        double[][] Result = new double[Poly.length][n];
        for (int d = 0; d < Poly.length; d++)
            for (int i = 0; i < n; i++)
                Result[d][i] = Poly[d][Keep[i]];
        return Result;
    }
}
