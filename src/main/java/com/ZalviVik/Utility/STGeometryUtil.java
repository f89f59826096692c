package com.ZalviVik.Utility;

/** Geometry helpers for coordinate arrays. */
public class STGeometryUtil
{
	/** Ring direction; UNKNOWN for rings with no area. */
	public enum CLOCKWIZE { YES, NO, UNKNOWN }

	/** The direction of the ring of the first NumCoordinates points (Y up), from the sign of its area. */
	public static STGeometryUtil.CLOCKWIZE ClockwisePolygon(double[] Xs, double[] Ys, int NumCoordinates)
	{
		double Area2 = 0;
		for (int i = 0; i < NumCoordinates; i++)
		{
			int j = (i + 1) % NumCoordinates;
			Area2 += Xs[i] * Ys[j] - Xs[j] * Ys[i];
		}
		return Area2 < 0 ? CLOCKWIZE.YES : Area2 > 0 ? CLOCKWIZE.NO : CLOCKWIZE.UNKNOWN;
	}
}
