package com.ZalviVik.Item;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;

/**
 * A rectangle given by its bounds (e.g. a box area of interest).
 */
public class STItemBox extends STItem {

	public STItemBox() throws Exception {
		SetName("Box");
	}

	public STItemBox(STBounds TheBounds) throws Exception {
		this();
		SetBounds(TheBounds);
	}

	@Override
	public void PaintContent(STView TheView) throws Exception {
		if (GetBounds() != null)
			TheView.FillRefBounds(GetBounds());
	}
}
