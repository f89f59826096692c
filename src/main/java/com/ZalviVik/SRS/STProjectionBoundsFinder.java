package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBounds;

/**
 * Finds the extent of a reference system's valid area: a 5 degree grid of geographic points
 * (latitudes to +-85 as web maps use) is projected and the points that project to finite
 * coordinates bound the area.
 */
public class STProjectionBoundsFinder {
	private STBounds TheBounds = null;

	public STProjectionBoundsFinder() { }

	public void Process(STSRS TheSRS) throws Exception {
		STSRS Geographic = STSRS.NewGeographic(STGCS.WGS_84);
		double XMin = Double.MAX_VALUE, XMax = -Double.MAX_VALUE, YMin = Double.MAX_VALUE, YMax = -Double.MAX_VALUE;
		for (double Lon = -180; Lon <= 180; Lon += 5) {
			for (double Lat = -85; Lat <= 85; Lat += 5) {
				double[] Result;
				try {
					Result = STProjectorManager.Project(Lon, Lat, Geographic, TheSRS);
				} catch (Exception TheException) {
					continue; // outside the projection's domain
				}
				if (!Double.isFinite(Result[0]) || !Double.isFinite(Result[1])) continue;
				XMin = Math.min(XMin, Result[0]);
				XMax = Math.max(XMax, Result[0]);
				YMin = Math.min(YMin, Result[1]);
				YMax = Math.max(YMax, Result[1]);
			}
		}
		if (XMin > XMax) throw new Exception("Sorry, no point of the world projects into " + TheSRS.GetName());
		TheBounds = new STBounds(XMin, YMax, XMax - XMin, YMax - YMin);
	}

	/** The bounds found by Process, null before */
	public STBounds GetBounds() { return TheBounds; }
}
