/*
 * Holds point features either in two parallel coordinate arrays or in two numeric columns of the
 * attribute table, and UsesColumns picks the storage on every read and write. Hit testing, bounds,
 * regions and JTS geometries all read through GetX and GetY, so they behave the same with either
 * storage. SetPoint, AddPoint and DeleteRow keep the arrays in step with the feature count, and
 * GetProperties and SetProperties save the arrays as comma-separated text.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.Arrays;

/**
 * A layer of points. The coordinates are kept in the layer (Xs, Ys) or, when X and Y column indexes are
 * set, read from those columns of the attribute table. Point Row always matches table row Row.
 */
public class STLayerPoint extends STLayerVectors {

	/**
	 * Xs[i] and Ys[i] together form point i, so both arrays are always resized together.
	 */
	private double[] Xs = new double[0];
	private double[] Ys = new double[0];
	/**
	 * -1 means no column; the table is read only when both indexes are 0 or more.
	 */
	private int XIndex = -1;
	private int YIndex = -1;

	public STLayerPoint() throws Exception {
		SetName("Point Layer");
		// Drawn by the basic painter until the user adds others
		InsertContentAtStart(new STPainter(), false);
	}

	private boolean UsesColumns() throws Exception {
		// All three conditions are needed; with only one index set, or with no table, the arrays
		// are used.
		return (XIndex >= 0) && (YIndex >= 0) && (GetTable() != null);
	}

	public void SetXIndex(int New) throws Exception {
		// DataChanged follows because changing an index can move every point to the other storage.
		XIndex = New;
		DataChanged();
	}

	public void SetYIndex(int New) throws Exception {
		YIndex = New;
		DataChanged();
	}

	@Override
	public int GetNumFeatures() throws Exception {
		return UsesColumns() ? GetTable().GetNumRows() : Xs.length;
	}

	@Override
	public void SetNumFeatures(int New) throws Exception {
		// copyOf pads with 0.0 when growing and cuts when shrinking, so growing 3 points to 5 adds
		// two points at (0, 0).
		Xs = Arrays.copyOf(Xs, New);
		Ys = Arrays.copyOf(Ys, New);
		super.SetNumFeatures(New);
	}

	/** The X coordinates (the layer's own array, or the X column's values); callers that change them clone first. */
	public double[] GetXs() throws Exception {
		return UsesColumns() ? GetColumnValues(XIndex) : Xs;
	}

	public double[] GetYs() throws Exception {
		return UsesColumns() ? GetColumnValues(YIndex) : Ys;
	}

	private double[] GetColumnValues(int Column) throws Exception {
		STTable TheTable = GetTable();
		// A new array is built on each call, so changing it does not change the table.
		double[] Result = new double[TheTable.GetNumRows()];
		for (int i = 0; i < Result.length; i++)
			Result[i] = TheTable.GetDoubleCell(i, Column);
		return Result;
	}

	public double GetX(int Row) throws Exception {
		return UsesColumns() ? GetTable().GetDoubleCell(Row, XIndex) : Xs[Row];
	}

	public double GetY(int Row) throws Exception {
		return UsesColumns() ? GetTable().GetDoubleCell(Row, YIndex) : Ys[Row];
	}

	public void SetPoint(int Row, double X, double Y) throws Exception {
		if (UsesColumns()) {
			GetTable().SetCell(Row, XIndex, X);
			GetTable().SetCell(Row, YIndex, Y);
		} else {
			Xs[Row] = X;
			Ys[Row] = Y;
		}
		// Marks the bounds dirty so that UpdateBounds rescans the points.
		SetBoundsDirty(true);
	}

	/** Appends a point (and a table row) and returns its index. */
	public int AddPoint(double X, double Y) throws Exception {
		// The current count is the new point's index, so a layer of 4 points gives Row 4.
		int Row = GetNumFeatures();
		if (UsesColumns())
			GetTable().InsertRow(-1);
		else
			SetNumFeatures(Row + 1);
		SetPoint(Row, X, Y);
		return Row;
	}

	@Override
	public void DeleteRow(int Row) throws Exception {
		if (!UsesColumns()) {
			// Shifts the later points down one, so deleting index 1 of [a, b, c] gives [a, c, c]
			// before the copy drops the last slot.
			for (int i = Row; i < Xs.length - 1; i++) {
				Xs[i] = Xs[i + 1];
				Ys[i] = Ys[i + 1];
			}
			Xs = Arrays.copyOf(Xs, Xs.length - 1);
			Ys = Arrays.copyOf(Ys, Ys.length - 1);
		}
		super.DeleteRow(Row);
	}

	/** The point as a region of type POINTS. */
	@Override
	public STRegion GetRegion(int Index) throws Exception {
		STRegion Result = new STRegion();
		Result.SetType(STRegion.TYPE.POINTS);
		Result.SetRegion(new double[][][][] { { { { GetX(Index) }, { GetY(Index) } } } });
		return Result;
	}

	@Override
	public Geometry GetGeometry(int Index) throws Exception {
		return new GeometryFactory().createPoint(new Coordinate(GetX(Index), GetY(Index)));
	}

	/** The nearest point within the tolerance, or -1. */
	@Override
	public int InFeature(STView TheView, double RefX, double RefY, double Tolerance) throws Exception {
		int Result = -1;
		// Starting at the tolerance rejects farther points, and <= lets a later point at the same
		// distance win: with two points both 2 away and a tolerance of 3, the later index is
		// returned.
		double Best = Tolerance;
		for (int i = 0; i < GetNumFeatures(); i++) {
			double Distance = Math.hypot(GetX(i) - RefX, GetY(i) - RefY);
			if (Distance <= Best) {
				Best = Distance;
				Result = i;
			}
		}
		return Result;
	}

	@Override
	protected void UpdateBounds() throws Exception {
		if (GetBoundsDirty()) {
			STBounds Result = null;
			int Num = GetNumFeatures();
			if (Num > 0) {
				// Starting at the opposite extremes lets the first point set all four limits.
				double XMin = Double.MAX_VALUE, XMax = -Double.MAX_VALUE, YMin = Double.MAX_VALUE, YMax = -Double.MAX_VALUE;
				for (int i = 0; i < Num; i++) {
					XMin = Math.min(XMin, GetX(i));
					XMax = Math.max(XMax, GetX(i));
					YMin = Math.min(YMin, GetY(i));
					YMax = Math.max(YMax, GetY(i));
				}
				// Bounds are kept as the top-left corner, the width and a negative height, so Y
				// from 2 to 5 gives YMax 5 and height -3; with no points the bounds are null.
				Result = new STBounds(XMin, YMax, XMax - XMin, YMin - YMax);
			}
			SetBounds(Result);
		}
	}

	/** Copies the selected points of a point layer, with their table rows, into this layer. */
	@Override
	public void CopySelected(STLayer Source) throws Exception {
		STLayerPoint ThePoints = (STLayerPoint) Source;
		boolean[] Selected = GetSelectedRows(Source);
		// The indexes are copied before the table, so once the copied rows are set UsesColumns
		// shows whether the coordinates came with the table.
		XIndex = ThePoints.XIndex;
		YIndex = ThePoints.YIndex;
		STTable TheTable = CopySelectedRows(Source, Selected);
		SetTable(TheTable);
		if (!UsesColumns()) {
			int Row = 0;
			// Sizes the arrays to the copied row count and fills them with the selected points in
			// order, so point Row matches table row Row.
			SetNumFeatures(TheTable.GetNumRows());
			for (int i = 0; i < Selected.length; i++)
				if (Selected[i])
					SetPoint(Row++, ThePoints.GetX(i), ThePoints.GetY(i));
		}
		SetRefSystem(Source.GetRefSystem());
		SetName(Source.GetName() + " Selected");
		DataChanged();
	}

	/***************************************** STX *****************************************/

	/** Column indexes and, for a layer without a data source, its coordinates. */
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		if (XIndex != -1)
			TheSettings.Add(STLayerPoint.class, "XIndex", XIndex);
		if (YIndex != -1)
			TheSettings.Add(STLayerPoint.class, "YIndex", YIndex);
		// Coordinates are written only when the layer itself holds them.
		if (GetDataSource() == null && !UsesColumns()) {
			TheSettings.Add(STLayerPoint.class, "Xs", ToString(Xs));
			TheSettings.Add(STLayerPoint.class, "Ys", ToString(Ys));
		}
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		XIndex = TheSettings.Get(STLayerPoint.class, "XIndex", XIndex);
		YIndex = TheSettings.Get(STLayerPoint.class, "YIndex", YIndex);
		// The null defaults mean the arrays are replaced only when both keys are present.
		String TheXs = TheSettings.Get(STLayerPoint.class, "Xs", (String) null);
		String TheYs = TheSettings.Get(STLayerPoint.class, "Ys", (String) null);
		if (TheXs != null && TheYs != null) {
			double[] NewXs = FromString(TheXs), NewYs = FromString(TheYs);
			// SetNumFeatures runs first so the superclass count matches, and then the parsed
			// arrays replace the resized ones.
			SetNumFeatures(NewXs.length);
			Xs = NewXs;
			Ys = NewYs;
		}
	}

	private static String ToString(double[] Values) {
		StringBuilder Result = new StringBuilder();
		for (int i = 0; i < Values.length; i++)
			Result.append(i == 0 ? "" : ",").append(Values[i]);
		return Result.toString();
	}

	private static double[] FromString(String Values) {
		// An empty string gives no points.
		if (Values.isEmpty())
			return new double[0];
		return Arrays.stream(Values.split(",")).mapToDouble(Double::parseDouble).toArray();
	}
}
