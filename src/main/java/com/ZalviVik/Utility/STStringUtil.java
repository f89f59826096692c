package com.ZalviVik.Utility;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Number formatting and parsing (always with '.' as the decimal point). */
public class STStringUtil
{
	/** The value with at most MaxDigits significant digits and no trailing zeros: (123.456789,6) gives 123.457. */
	public static String FormatDouble(double Value, int MaxDigits) throws Exception
	{
		if (Double.isNaN(Value) || Double.isInfinite(Value)) return Double.toString(Value);
		BigDecimal Result = new BigDecimal(Value).round(new MathContext(MaxDigits)).stripTrailingZeros();
		return Result.signum() == 0 ? "0" : Result.toPlainString();
	}

	/** FormatDouble(Value, MaxIntegerDigits, NumDecimals, false). */
	public static String FormatDouble(double Value, int MaxIntegerDigits, int NumDecimals) throws Exception
	{
		return FormatDouble(Value, MaxIntegerDigits, NumDecimals, false);
	}

	/**
	 * The value with NumDecimals decimals: (0.81236,100,4) gives 0.8124; with Grouping, thousands
	 * are separated by commas: (1234567,20,0,true) gives 1,234,567. A value needing more than
	 * MaxIntegerDigits digits before the point is written in scientific notation (1.23E5).
	 */
	public static String FormatDouble(double Value, int MaxIntegerDigits, int NumDecimals, boolean Grouping) throws Exception
	{
		if (Double.isNaN(Value) || Double.isInfinite(Value)) return Double.toString(Value);
		String Decimals = NumDecimals > 0 ? "." + "0".repeat(NumDecimals) : "";
		String Pattern = Math.abs(Value) >= Math.pow(10, MaxIntegerDigits) ? "0" + Decimals + "E0" : (Grouping ? "#,##0" : "0") + Decimals;
		return new DecimalFormat(Pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(Value);
	}

	/**
	 * A geographic pixel size in degrees, with its size in arc minutes or arc seconds when under
	 * a degree: 0.0083333 gives "0.0083333 degrees (30 arc seconds)".
	 */
	public static String GetGeographicResolutionString(double Degrees) throws Exception
	{
		String Result = FormatDouble(Degrees, 6) + " degrees";
		double Size = Math.abs(Degrees);
		if (Size > 0 && Size < 1.0 / 60) Result += " (" + FormatDouble(Size * 3600, 4) + " arc seconds)";
		else if (Size > 0 && Size < 1) Result += " (" + FormatDouble(Size * 60, 4) + " arc minutes)";
		return Result;
	}

	/** The number in the trimmed text; a bad number throws when ThrowError is true and gives NaN otherwise. */
	public static double ParseDouble(String TheContent, boolean ThrowError) throws Exception
	{
		try
		{
			return Double.parseDouble(TheContent.trim());
		}
		catch (NumberFormatException | NullPointerException TheException)
		{
			if (ThrowError) throw new Exception("Sorry, '" + TheContent + "' is not a number", TheException);
			return Double.NaN;
		}
	}
}
