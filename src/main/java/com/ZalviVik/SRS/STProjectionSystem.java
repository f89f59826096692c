package com.ZalviVik.SRS;

/** The projection of a projected reference system: its ESRI projection name, parameters and linear unit */
public class STProjectionSystem {
	private String Name;
	private STPCSValues Values;
	private String UnitName;
	private double ToMeter;

	public STProjectionSystem(String Name, STPCSValues Values, String UnitName, double ToMeter) {
		this.Name = Name;
		this.Values = Values;
		this.UnitName = UnitName;
		this.ToMeter = ToMeter;
	}

	public String GetName() { return Name; }

	public STPCSValues GetPCSValues() throws Exception { return Values; }

	public String GetUnitName() { return UnitName; }

	public double GetToMeter() { return ToMeter; }
}
