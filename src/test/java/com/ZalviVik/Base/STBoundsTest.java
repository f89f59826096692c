/*
 * Checks STBounds rectangles given as left edge, top edge, width and negative height: point tests
 * with a tolerance, overlap that counts touching corners, and edge moves on a clone that leave the
 * original unchanged.
 */
package com.ZalviVik.Base;

import static org.junit.Assert.*;
import org.junit.Test;

public class STBoundsTest
{
	@Test
	public void InOverlapsAndExpandWorkWithNegativeHeights() throws Exception
	{
		STBounds A = new STBounds(0, 10, 10, -10), B = new STBounds(10.5, 10, 5, -10);
		assertTrue(A.In(10, 0, 0));
		assertFalse(A.In(10, 11, 0));
		assertTrue(A.In(10, 11, 1));
		STBounds Touching = new STBounds(10, 30, 5, -20);
		assertFalse(A.Overlaps(B));
		assertTrue(A.Overlaps(Touching));
		assertFalse(A.Overlaps(new STBounds(0, 10.5, 10, -0.4)));
		STBounds Wide = (STBounds)A.clone();
		// Every edge of the clone moves out by 1, so X runs -1..11 and Y runs -1..11, which now
		// reaches B at X 10.5.
		Wide.Expand(1, -1, 0);
		assertTrue(Wide.Overlaps(B));
		assertEquals(-1, Wide.GetXMin(), 0);
		assertEquals(11, Wide.GetYMax(), 0);
		assertEquals(-1, Wide.GetYMin(), 0);
		assertEquals(0, A.GetXMin(), 0);
		Wide.SetXMin(5); // the right edge stays
		assertEquals(11, Wide.GetXMax(), 0);
		Wide.PositionXMin(0); // the size stays
		assertEquals(6, Wide.GetXMax(), 0);
	}
}
