/*
 * Keeps the points as two parallel arrays of reference coordinates that grow one point at a time.
 * Any change marks the bounds dirty, so UpdateBounds rebuilds them only when needed, as the union
 * of zero-size boxes at the points. Painting chooses the region type from the point count.
 */
package com.ZalviVik.Item;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Vector.STRegion;

import java.util.Arrays;

/**
 * A polygon (or, with a single point, a location) given by its points in reference units.
 */
public class STItemPolygon extends STItem {

	private double[] RefXs = new double[0];
	private double[] RefYs = new double[0];

	public STItemPolygon() throws Exception {
		SetName("Polygon");
	}

	public double GetPointRefX(int Index) throws Exception {
		return RefXs[Index];
	}

	public double GetPointRefY(int Index) throws Exception {
		return RefYs[Index];
	}

	public void AddPoint(double RefX, double RefY) throws Exception {
		// Both arrays grow together and stay the same length, which UpdateBounds and PaintContent
		// rely on.
		RefXs = Arrays.copyOf(RefXs, RefXs.length + 1);
		RefYs = Arrays.copyOf(RefYs, RefYs.length + 1);
		RefXs[RefXs.length - 1] = RefX;
		RefYs[RefYs.length - 1] = RefY;
		SetBoundsDirty(true);
	}

	public void SetPoint(int Index, double RefX, double RefY) throws Exception {
		// Index must be below the point count, or the array access throws.
		RefXs[Index] = RefX;
		RefYs[Index] = RefY;
		SetBoundsDirty(true);
	}

	@Override
	protected void UpdateBounds() throws Exception {
		if (GetBoundsDirty()) {
			STBounds Result = null;
			// With no points the loop does not run and the bounds are set to null.
			for (int i = 0; i < RefXs.length; i++)
				Result = Union(Result, new STBounds(RefXs[i], RefYs[i], 0, 0));
			SetBounds(Result);
		}
	}

	@Override
	public void PaintContent(STView TheView) throws Exception {
		if (RefXs.length > 0) {
			STRegion TheRegion = new STRegion();
			// For example, 3 or more points give ELEMENTS, 2 give LINESTRINGS and 1 gives POINTS.
			// With 0 points nothing is painted.
			TheRegion.SetType(RefXs.length > 2 ? STRegion.TYPE.ELEMENTS : RefXs.length == 2 ? STRegion.TYPE.LINESTRINGS : STRegion.TYPE.POINTS);
			TheRegion.SetRegion(new double[][] { RefXs, RefYs }, RefXs.length);
			TheView.PaintRefArea(TheRegion, 1);
		}
	}
}
