package com.ZalviVik.Utility;

import java.util.Arrays;

/** Array helpers. */
public class STArrayUtil
{
	/** A deep copy of a 2D mask (null stays null). */
	public static byte[][] Clone(byte[][] TheMaskBuffer) throws Exception
	{
		if (TheMaskBuffer == null) return null;
		byte[][] Result = new byte[TheMaskBuffer.length][];
		for (int i = 0; i < Result.length; i++)
			Result[i] = TheMaskBuffer[i] == null ? null : TheMaskBuffer[i].clone();
		return Result;
	}

	public static long[] ConvertToLong(int[] Values) throws Exception
	{
		return Arrays.stream(Values).asLongStream().toArray();
	}

	/** A copy with Length entries: cut, or padded with zeros. */
	public static double[] ResizeArray(double[] Values, int Length) throws Exception
	{
		return Arrays.copyOf(Values, Length);
	}

	/** Reverses the first Count entries in place. */
	public static void ReverseArrayEntries(double[] Values, int Count)
	{
		for (int i = 0, j = Count - 1; i < j; i++, j--)
		{
			double Temp = Values[i];
			Values[i] = Values[j];
			Values[j] = Temp;
		}
	}
}
