package com.ZalviVik.Utility;

import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.algorithm.RobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.Polygonal;
import com.vividsolutions.jts.noding.IntersectionAdder;
import com.vividsolutions.jts.noding.MCIndexNoder;
import com.vividsolutions.jts.noding.NodedSegmentString;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;
import com.vividsolutions.jts.operation.union.UnaryUnionOp;
import java.util.ArrayList;
import java.util.Collection;

/** Conversions between STRegion coordinates and JTS 1.13 geometries. */
public class STJTSUtil {
    private static final GeometryFactory Factory = new GeometryFactory();

    /**
     * The region as a JTS geometry of the type: points, line strings (one per poly) or polygons (one per area,
     * poly 0 the shell, later polys holes; rings are closed when needed and rings of fewer than three
     * distinct points are left out). Null when the type is NONE or nothing is left.
     */
    public static Geometry GetGeometry(STRegion TheRegion, STRegion.TYPE TheRegionType) throws Exception {
        ArrayList<Geometry> Parts = new ArrayList<Geometry>();
        for (int a = 0; a < TheRegion.GetNumAreas(); a++) {
            int NumPolys = TheRegion.GetNumPolys(a);
            if (TheRegionType == STRegion.TYPE.POINTS) {
                for (int p = 0; p < NumPolys; p++)
                    for (Coordinate C : GetCoordinates(TheRegion, a, p, false))
                        Parts.add(Factory.createPoint(C));
            } else if (TheRegionType == STRegion.TYPE.LINESTRINGS) {
                for (int p = 0; p < NumPolys; p++) {
                    Coordinate[] Cs = GetCoordinates(TheRegion, a, p, false);
                    if (Cs.length >= 2)
                        Parts.add(Factory.createLineString(Cs));
                }
            } else if (TheRegionType == STRegion.TYPE.ELEMENTS && NumPolys > 0) {
                LinearRing Shell = GetRing(TheRegion, a, 0);
                if (Shell != null) {
                    ArrayList<LinearRing> Holes = new ArrayList<LinearRing>();
                    for (int p = 1; p < NumPolys; p++) {
                        LinearRing Hole = GetRing(TheRegion, a, p);
                        if (Hole != null)
                            Holes.add(Hole);
                    }
                    Parts.add(Factory.createPolygon(Shell, Holes.toArray(new LinearRing[0])));
                }
            }
        }
        if (Parts.isEmpty())
            return null;
        return Parts.size() == 1 ? Parts.get(0) : Factory.buildGeometry(Parts);
    }

    private static LinearRing GetRing(STRegion TheRegion, int AreaIndex, int PolyIndex) throws Exception {
        Coordinate[] Cs = GetCoordinates(TheRegion, AreaIndex, PolyIndex, true);
        return Cs.length >= 4 ? Factory.createLinearRing(Cs) : null;
    }

    /** The poly's coordinates without repeated neighbours, closed when asked. */
    private static Coordinate[] GetCoordinates(STRegion TheRegion, int AreaIndex, int PolyIndex, boolean Close) throws Exception {
        double[] Xs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 0);
        double[] Ys = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 1);
        double[] Zs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 2);
        ArrayList<Coordinate> Result = new ArrayList<Coordinate>();
        for (int i = 0; i < Xs.length; i++) {
            Coordinate C = Zs != null ? new Coordinate(Xs[i], Ys[i], Zs[i]) : new Coordinate(Xs[i], Ys[i]);
            if (Result.isEmpty() || !C.equals2D(Result.get(Result.size() - 1)))
                Result.add(C);
        }
        if (Close && Result.size() > 1 && !Result.get(0).equals2D(Result.get(Result.size() - 1)))
            Result.add(new Coordinate(Result.get(0)));
        return Result.toArray(new Coordinate[0]);
    }

    /**
     * The coordinates [area][poly][dimension][point] of a JTS geometry: a polygon is an area of its shell and
     * holes, a line string or a point an area with one poly. TheType[0] receives the region type (POINTS,
     * LINESTRINGS, or ELEMENTS when there is any polygon). Null for a null or empty geometry.
     */
    public static double[][][][] GetCoordinates(Geometry TheGeometry, STRegion.TYPE[] TheType) {
        if (TheGeometry == null || TheGeometry.isEmpty())
            return null;
        ArrayList<double[][][]> Areas = new ArrayList<double[][][]>();
        boolean[] Kinds = new boolean[3];
        AddAreas(TheGeometry, Areas, Kinds);
        TheType[0] = Kinds[2] ? STRegion.TYPE.ELEMENTS : Kinds[1] ? STRegion.TYPE.LINESTRINGS : STRegion.TYPE.POINTS;
        return Areas.toArray(new double[0][][][]);
    }

    private static void AddAreas(Geometry TheGeometry, ArrayList<double[][][]> Areas, boolean[] Kinds) {
        if (TheGeometry.isEmpty())
            return;
        if (TheGeometry instanceof Polygon) {
            Polygon ThePolygon = (Polygon) TheGeometry;
            double[][][] Area = new double[1 + ThePolygon.getNumInteriorRing()][][];
            Area[0] = GetPoly(ThePolygon.getExteriorRing());
            for (int i = 1; i < Area.length; i++)
                Area[i] = GetPoly(ThePolygon.getInteriorRingN(i - 1));
            Areas.add(Area);
            Kinds[2] = true;
        } else if (TheGeometry instanceof LineString || TheGeometry instanceof Point) {
            Areas.add(new double[][][] { GetPoly(TheGeometry) });
            Kinds[TheGeometry instanceof Point ? 0 : 1] = true;
        } else {
            for (int i = 0; i < TheGeometry.getNumGeometries(); i++)
                AddAreas(TheGeometry.getGeometryN(i), Areas, Kinds);
        }
    }

    private static double[][] GetPoly(Geometry TheGeometry) {
        Coordinate[] Cs = TheGeometry.getCoordinates();
        double[][] Result = new double[2][Cs.length];
        for (int i = 0; i < Cs.length; i++) {
            Result[0][i] = Cs[i].x;
            Result[1][i] = Cs[i].y;
        }
        return Result;
    }

    /**
     * Repairs self-intersecting polygons: the rings are noded where they cross and polygonized, and the
     * faces inside an odd number of the original rings (even-odd rule) are joined. A bow tie becomes its two
     * triangles. Other geometries are returned as they are.
     */
    public static Geometry FixPolygonIntersections(Geometry TheInput) throws Exception {
        if (!(TheInput instanceof Polygonal) || TheInput.isEmpty())
            return TheInput;
        ArrayList<Coordinate[]> Rings = new ArrayList<Coordinate[]>();
        for (int i = 0; i < TheInput.getNumGeometries(); i++) {
            Polygon ThePolygon = (Polygon) TheInput.getGeometryN(i);
            Rings.add(ThePolygon.getExteriorRing().getCoordinates());
            for (int h = 0; h < ThePolygon.getNumInteriorRing(); h++)
                Rings.add(ThePolygon.getInteriorRingN(h).getCoordinates());
        }
        ArrayList<NodedSegmentString> Strings = new ArrayList<NodedSegmentString>();
        for (Coordinate[] Ring : Rings)
            Strings.add(new NodedSegmentString(Ring, null));
        MCIndexNoder TheNoder = new MCIndexNoder(new IntersectionAdder(new RobustLineIntersector()));
        TheNoder.computeNodes(Strings);
        ArrayList<Geometry> Lines = new ArrayList<Geometry>();
        for (Object Noded : TheNoder.getNodedSubstrings())
            Lines.add(Factory.createLineString(((NodedSegmentString) Noded).getCoordinates()));
        Polygonizer ThePolygonizer = new Polygonizer();
        ThePolygonizer.add(Factory.buildGeometry(Lines).union());
        ArrayList<Geometry> Faces = new ArrayList<Geometry>();
        for (Object Face : (Collection<?>) ThePolygonizer.getPolygons()) {
            Coordinate Inside = ((Geometry) Face).getInteriorPoint().getCoordinate();
            int Count = 0;
            for (Coordinate[] Ring : Rings)
                if (CGAlgorithms.isPointInRing(Inside, Ring))
                    Count++;
            if (Count % 2 == 1)
                Faces.add((Geometry) Face);
        }
        Geometry Result = UnaryUnionOp.union(Faces, Factory);
        return Result != null ? Result : Factory.createPolygon(null, null);
    }
}
