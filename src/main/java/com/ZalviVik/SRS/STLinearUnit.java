package com.ZalviVik.SRS;

/** Linear units of projected systems: ESRI name, proj4 units code and metres per unit */
public enum STLinearUnit {
	METER("Meter", "m", 1.0),
	FOOT_US("Foot_US", "us-ft", 1200.0 / 3937.0),
	FOOT("Foot", "ft", 0.3048);

	public final String ESRIName, Proj4Code;
	public final double ToMeter;

	STLinearUnit(String ESRIName, String Proj4Code, double ToMeter) {
		this.ESRIName = ESRIName;
		this.Proj4Code = Proj4Code;
		this.ToMeter = ToMeter;
	}

	/** The unit with this many metres, or null */
	public static STLinearUnit FromToMeter(double TheToMeter) {
		for (STLinearUnit TheUnit : values()) if (Math.abs(TheUnit.ToMeter - TheToMeter) < 1e-9) return TheUnit;
		return null;
	}
}
