package com.ZalviVik.Utility;

import com.ZalviVik.Base.STBounds;

/** Polygon helpers for coordinate arrays. */
public class STPolyUtil
{
	/** The bounds of the first NumCoordinates points, with a negative height (Y up); null for none. */
	public static STBounds GetBounds(double[] Xs, double[] Ys, int NumCoordinates) throws Exception
	{
		if (NumCoordinates == 0) return null;
		double XMin = Xs[0], XMax = Xs[0], YMin = Ys[0], YMax = Ys[0];
		for (int i = 1; i < NumCoordinates; i++)
		{
			XMin = Math.min(XMin, Xs[i]);
			XMax = Math.max(XMax, Xs[i]);
			YMin = Math.min(YMin, Ys[i]);
			YMax = Math.max(YMax, Ys[i]);
		}
		return new STBounds(XMin, YMax, XMax - XMin, YMin - YMax);
	}
}
