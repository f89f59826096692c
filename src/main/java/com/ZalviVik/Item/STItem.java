package com.ZalviVik.Item;

import com.ZalviVik.Base.STContentBounded;

/**
 * Something drawn in a scene or a document (a shape, a text, an area of interest, a layer container).
 */
public class STItem extends STContentBounded {

	public STItem() {
	}

	@Override
	public boolean AllowContent(Class TheContent) {
		return false;
	}
}
