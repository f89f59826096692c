package com.ZalviVik.SRS;

import java.util.ArrayList;

/** The named parameters of a projection (ESRI names, e.g. False_Easting) with their values */
public class STPCSValues {
	private ArrayList<String> Names = new ArrayList<String>();
	private ArrayList<Double> Values = new ArrayList<Double>();

	public void Add(String Name, double Value) {
		Names.add(Name);
		Values.add(Value);
	}

	public int GetNumParameters() throws Exception { return Names.size(); }

	public String GetParameterName(int Index) { return Names.get(Index); }

	public double GetParameterValue(int Index) { return Values.get(Index); }
}
