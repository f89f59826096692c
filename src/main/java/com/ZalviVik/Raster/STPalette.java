package com.ZalviVik.Raster;

import java.awt.Color;

/**
 * The colour table of a palette raster: entries of red, green and blue with an optional label.
 */
public class STPalette implements Cloneable {

	/** [0] red, [1] green, [2] blue, one column per entry. */
	private byte[][] TheData = null;
	private String[] TheLabels = null;

	public STPalette(int NumEntries) {
		TheData = new byte[3][NumEntries];
		TheLabels = new String[NumEntries];
	}

	public int GetNumEntries() { return TheData[0].length; }
	public byte[][] GetData() { return TheData; }

	public Color GetColor(int Index) {
		return new Color(TheData[0][Index] & 0xFF,TheData[1][Index] & 0xFF,TheData[2][Index] & 0xFF);
	}
	public void SetColor(int Index, Color TheColor) {
		TheData[0][Index] = (byte)TheColor.getRed();
		TheData[1][Index] = (byte)TheColor.getGreen();
		TheData[2][Index] = (byte)TheColor.getBlue();
	}
	/** Null when the entry has no label. */
	public String GetLabel(int Index) { return TheLabels[Index]; }
	public void SetLabel(int Index, String New) { TheLabels[Index] = New; }

	@Override
	public Object clone() {
		STPalette TheResult = new STPalette(GetNumEntries());
		for (int i = 0; i < 3; i++) TheResult.TheData[i] = TheData[i].clone();
		TheResult.TheLabels = TheLabels.clone();
		return TheResult;
	}

	/** Entries as "red,green,blue[,label]" joined by ';' (labels must not hold ',' or ';'). */
	public String ToString() {
		StringBuilder TheResult = new StringBuilder();
		for (int i = 0; i < GetNumEntries(); i++) {
			if ( i > 0 ) TheResult.append(';');
			TheResult.append(TheData[0][i] & 0xFF).append(',').append(TheData[1][i] & 0xFF).append(',').append(TheData[2][i] & 0xFF);
			if ( TheLabels[i] != null ) TheResult.append(',').append(TheLabels[i]);
		}
		return TheResult.toString();
	}
	public static STPalette FromString(String TheString) {
		String[] Entries = TheString.split(";");
		STPalette TheResult = new STPalette(Entries.length);
		for (int i = 0; i < Entries.length; i++) {
			String[] Parts = Entries[i].split(",");
			TheResult.SetColor(i,ParseColor(Entries[i]));
			if ( Parts.length > 3 ) TheResult.TheLabels[i] = Parts[3];
		}
		return TheResult;
	}
	/** The colour of "red,green,blue" (anything after the blue is left out). */
	public static Color ParseColor(String Text) {
		String[] Parts = Text.split(",");
		return new Color(Integer.parseInt(Parts[0].trim()),Integer.parseInt(Parts[1].trim()),Integer.parseInt(Parts[2].trim()));
	}
}
