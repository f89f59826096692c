package com.ZalviVik.SRS;

import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/** Projects coordinates between reference systems with proj4j (datum shifts included) */
public class STProjectorManager {
	private static String LastSource = null, LastDestin = null;
	private static CoordinateTransform LastTransform = null;

	/** (x, y, source, destination) returns {new X, new Y}; geographic coordinates are degrees, X the longitude */
	public static synchronized double[] Project(double RefX, double RefY, STSRS TheSource, STSRS TheDestin) throws Exception {
		if (TheSource == null || TheDestin == null) throw new Exception("Sorry, projecting needs a source and a destination reference system");
		if (!TheSource.GetParameters().equals(LastSource) || !TheDestin.GetParameters().equals(LastDestin)) {
			LastTransform = new CoordinateTransformFactory().createTransform(TheSource.GetCRS(), TheDestin.GetCRS());
			LastSource = TheSource.GetParameters();
			LastDestin = TheDestin.GetParameters();
		}
		ProjCoordinate Result = new ProjCoordinate();
		LastTransform.transform(new ProjCoordinate(RefX, RefY), Result);
		return new double[] { Result.x, Result.y };
	}
}
