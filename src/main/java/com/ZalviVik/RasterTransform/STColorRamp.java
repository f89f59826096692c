/*
 * A ramp is an ordered array of colours. GetColor interpolates linearly between neighbouring
 * colours for a gray value, and ColorRamp applies it to every pixel of band 0 to build an RGB
 * raster. GetProperties and SetProperties store the array as one "r,g,b;r,g,b" string.
 * GetStandardColorRamp reads a ramp bundled as a class resource and hands its text to
 * LoadFromString.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;

import java.awt.Color;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A colour ramp: colours spread evenly over the gray values 0 to 255, blended between them.
 * Standard ramps are STX files shipped beside this class.
 */
public class STColorRamp extends STBase {

	/**
	 * GetColor reads TheColors[Index + 1], so a ramp needs at least two colours.
	 */
	private Color[] TheColors = { Color.BLACK, Color.WHITE };

	public STColorRamp() { }
	public STColorRamp(Color[] NewColors) { TheColors = NewColors; }

	/** The colour for a gray value 0..255. */
	public Color GetColor(int Gray) {
		// For example, with 3 colours and Gray 128, Position = 128 / 255 * 2 ≈ 1.004, giving Index
		// 1 and Fraction ≈ 0.004.
		double Position = Math.max(0,Math.min(255,Gray)) / 255.0 * (TheColors.length - 1);
		// At Gray 255 the Position is exactly length - 1, which is clamped to length - 2 with
		// Fraction 1, so the result is the last colour and the read stays in bounds.
		int Index = Math.min((int)Position,TheColors.length - 2);
		double Fraction = Position - Index;
		Color A = TheColors[Index], B = TheColors[Index + 1];
		return new Color((int)Math.round(A.getRed() + (B.getRed() - A.getRed()) * Fraction),
			(int)Math.round(A.getGreen() + (B.getGreen() - A.getGreen()) * Fraction),
			(int)Math.round(A.getBlue() + (B.getBlue() - A.getBlue()) * Fraction));
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		String Temp = "";
		// Entries are joined by ";" with none leading, so the default ramp gives
		// "0,0,0;255,255,255".
		for (Color TheColor : TheColors) Temp += ( Temp.length() > 0 ? ";" : "" ) + TheColor.getRed() + "," + TheColor.getGreen() + "," + TheColor.getBlue();
		TheSettings.Add(STColorRamp.class,"Colors",Temp);
	}
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		String Temp = TheSettings.Get(STColorRamp.class,"Colors","");
		// An empty or absent setting keeps the current colours.
		if ( Temp.length() > 0 ) {
			String[] Entries = Temp.split(";");
			TheColors = new Color[Entries.length];
			for (int i = 0; i < Entries.length; i++) TheColors[i] = STPalette.ParseColor(Entries[i]);
		}
	}

	/** A ramp read from the STX file of that name shipped with the program (e.g. "Red_Yellow_Blue2.stx"). */
	public static STColorRamp GetStandardColorRamp(String ColorRampFileName) throws Exception {
		// A relative name resolves against this class's package, so the files must sit beside the
		// class.
		InputStream TheStream = STColorRamp.class.getResourceAsStream(ColorRampFileName);
		if ( TheStream == null ) throw new Exception("Sorry, there is no standard color ramp named " + ColorRampFileName);
		String TheString;
		try {
			TheString = new String(TheStream.readAllBytes(),StandardCharsets.UTF_8);
		} finally {
			TheStream.close();
		}
		STColorRamp TheResult = new STColorRamp();
		// Parsing starts at the first '<', skipping any text before it.
		TheResult.LoadFromString(TheString,TheString.indexOf('<'));
		return TheResult;
	}

	/** An RGB (UINT8) raster with the ramp's colour for each gray value (band 0, clipped to 0..255) of TheRaster. */
	public static STRaster ColorRamp(STRaster TheRaster, STColorRamp TheColorRamp) throws Exception {
		STRaster TheResult = new STRaster();
		TheResult.CopyPropertiesButNotData(TheRaster);
		TheResult.SetDataType(STRaster.DATA_TYPE.UINT8);
		TheResult.SetNumBands(3);
		TheResult.SetPixelType(STRaster.PIXEL_TYPE.RGB);
		// The palette is dropped because the output is direct RGB, not indexed.
		TheResult.SetPalette(null);
		TheResult.Allocate();
		for (int y = 0; y < TheRaster.GetHeightInPixels(); y++)
			for (int x = 0; x < TheRaster.GetWidthInPixels(); x++) {
				double Value = TheRaster.GetPixel(x,y,0);
				// A NaN maps to gray 0, the first colour. Out-of-range values are clamped in
				// GetColor, so 300 is treated as 255.
				Color TheColor = TheColorRamp.GetColor(Double.isNaN(Value) ? 0 : (int)Math.round(Value));
				TheResult.SetPixel(x,y,0,TheColor.getRed());
				TheResult.SetPixel(x,y,1,TheColor.getGreen());
				TheResult.SetPixel(x,y,2,TheColor.getBlue());
			}
		return TheResult;
	}
}
