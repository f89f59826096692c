package com.ZalviVik.Base;

/**
 * A content that covers an area: its bounds are kept and, when marked dirty, made again by UpdateBounds.
 */
public class STContentBounded extends STContent {

	private STBounds Bounds = null;
	private boolean BoundsDirty = true;

	public STBounds GetBounds() throws Exception {
		UpdateBounds();
		return Bounds;
	}

	/** Sets the bounds (null for none) and marks them current. */
	public void SetBounds(STBounds New) throws Exception {
		Bounds = New;
		BoundsDirty = false;
	}

	public boolean GetBoundsDirty() throws Exception {
		return BoundsDirty;
	}

	public void SetBoundsDirty(boolean New) {
		BoundsDirty = New;
	}

	/** The extent is the area the content covers, the same as its bounds. */
	public STBounds GetExtent() throws Exception {
		return GetBounds();
	}

	public void SetExtent(STBounds New) throws Exception {
		SetBounds(New);
	}

	/** Makes the bounds again when they are dirty; contents that compute bounds override it. */
	protected void UpdateBounds() throws Exception {
		BoundsDirty = false;
	}

	/** The smallest bounds holding both (either may be null). */
	public static STBounds Union(STBounds A, STBounds B) throws Exception {
		if (A == null)
			return (B == null) ? null : (STBounds) B.clone();
		if (B == null)
			return (STBounds) A.clone();
		double XMin = Math.min(A.GetXMin(), B.GetXMin()), YMax = Math.max(A.GetYMax(), B.GetYMax());
		return new STBounds(XMin, YMax, Math.max(A.GetXMax(), B.GetXMax()) - XMin, Math.min(A.GetYMin(), B.GetYMin()) - YMax);
	}
}
