package com.ZalviVik.Base;

import static org.junit.Assert.*;
import org.junit.Test;

public class STBoundsTest
{
	@Test
	public void NegativeHeightPutsYMinBelowYMax() throws Exception
	{
		STBounds B = new STBounds(10, 50, 20, -30);
		assertEquals(30, B.GetXMax(), 0);
		assertEquals(20, B.GetYMin(), 0);
		assertTrue(B.In(10, 20, 0));
		assertFalse(B.In(10, 51, 0));
		assertTrue(B.In(10, 51, 1));
		B.SetXMin(15);
		assertEquals(30, B.GetXMax(), 0);
		B.PositionXMin(0);
		assertEquals(15, B.GetXMax(), 0);
	}

	@Test
	public void ExpandMakesNearBoxesOverlap() throws Exception
	{
		STBounds A = new STBounds(0, 10, 10, -10), B = new STBounds(10.5, 10, 5, -10);
		STBounds Touching = new STBounds(10, 30, 5, -20);
		assertFalse(A.Overlaps(B));
		assertTrue(A.Overlaps(Touching));
		assertFalse(A.Overlaps(new STBounds(0, 10.5, 10, -0.4)));
		STBounds Wide = (STBounds)A.clone();
		Wide.Expand(1, -1, 0);
		assertTrue(Wide.Overlaps(B));
		assertEquals(-1, Wide.GetXMin(), 0);
		assertEquals(11, Wide.GetYMax(), 0);
		assertEquals(-1, Wide.GetYMin(), 0);
		assertEquals(0, A.GetXMin(), 0);
	}
}
