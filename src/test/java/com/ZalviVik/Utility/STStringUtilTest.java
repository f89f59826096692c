package com.ZalviVik.Utility;

import static org.junit.Assert.*;
import org.junit.Test;

public class STStringUtilTest
{
	@Test
	public void FormatDoubleCases() throws Exception
	{
		assertEquals("0.8124", STStringUtil.FormatDouble(0.81236, 100, 4));
		assertEquals("2.50", STStringUtil.FormatDouble(2.5, 100, 2));
		assertEquals("1,234,567", STStringUtil.FormatDouble(1234567L, 20, 0, true));
		assertEquals("1.23E5", STStringUtil.FormatDouble(123456.7, 3, 2));
		assertEquals("123.457", STStringUtil.FormatDouble(123.456789, 6));
		assertEquals("0.000123457", STStringUtil.FormatDouble(0.0001234567, 6));
		assertEquals("-2", STStringUtil.FormatDouble(-2.0, 6));
	}

	@Test
	public void ParseDoubleRejectsText() throws Exception
	{
		assertEquals(12.5, STStringUtil.ParseDouble(" 12.5\n", true), 0);
		assertTrue(Double.isNaN(STStringUtil.ParseDouble("high", false)));
		try { STStringUtil.ParseDouble("high", true); fail(); }
		catch (Exception TheException) { assertTrue(TheException.getMessage().startsWith("Sorry")); }
	}
}
