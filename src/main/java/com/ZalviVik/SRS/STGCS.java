package com.ZalviVik.SRS;

/**
 * Geographic coordinate systems (datums) with their ESRI names and proj4 parameters.
 * proj4j ships no NADCON grid for the conterminous US, so NAD27 shifts to WGS 84 / NAD83 by the
 * three-parameter geocentric translation of EPSG transformation 1173 (NAD27 to WGS 84, CONUS mean):
 * dX=-8, dY=160, dZ=176 m. NAD83 is taken as equal to WGS 84 (zero translation).
 */
public enum STGCS {
	NAD27("North_American_1927", "Clarke_1866", 6378206.4, 294.9786982138982, "+ellps=clrk66 +towgs84=-8,160,176,0,0,0,0", "NAD27"),
	NAD83("North_American_1983", "GRS_1980", 6378137.0, 298.257222101, "+ellps=GRS80 +towgs84=0,0,0,0,0,0,0", "NAD83"),
	WGS_84("WGS_1984", "WGS_1984", 6378137.0, 298.257223563, "+datum=WGS84", "WGS84");

	public final String ESRIName, SpheroidName, Parameters, Proj4Datum;
	public final double A, InverseFlattening;

	STGCS(String ESRIName, String SpheroidName, double A, double InverseFlattening, String Parameters, String Proj4Datum) {
		this.ESRIName = ESRIName;
		this.SpheroidName = SpheroidName;
		this.A = A;
		this.InverseFlattening = InverseFlattening;
		this.Parameters = Parameters;
		this.Proj4Datum = Proj4Datum;
	}

	/** The GCS whose datum the proj4 parameters name, or null for any other datum */
	public static STGCS FromParameters(String TheParameters) {
		for (STGCS TheGCS : values()) {
			if (TheParameters.contains(TheGCS.Parameters) || TheParameters.contains("+datum=" + TheGCS.Proj4Datum + " ")
				|| TheParameters.endsWith("+datum=" + TheGCS.Proj4Datum)) return TheGCS;
		}
		return null;
	}

	/** The GCS for a WKT datum name in ESRI ("D_North_American_1983") or OGC ("North American Datum 1983") form */
	public static STGCS FromDatumName(String TheName) {
		String Key = TheName.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
		if (Key.contains("1927")) return NAD27;
		if (Key.contains("1983")) return NAD83;
		if (Key.contains("wgs1984") || Key.contains("wgs84")) return WGS_84;
		return null;
	}
}
