package com.ZalviVik.Item;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Scene.STLayer;

/**
 * An item holding layers and items (a scene or a document), with the current area of interest.
 */
public class STItemContainer extends STItem {

	private STItem AOI = null;

	public STItemContainer() throws Exception {
		SetName("Container");
	}

	@Override
	public boolean AllowContent(Class TheContent) {
		return STLayer.class.isAssignableFrom(TheContent) || STItem.class.isAssignableFrom(TheContent);
	}

	/** The current area of interest, or null. */
	public STItem GetAOI() throws Exception {
		return AOI;
	}

	public void SetAOI(STItem New) throws Exception {
		AOI = New;
		RepaintViews();
	}

	/** The contents paint last to first, so the first is on top; then the area of interest. */
	@Override
	public void PaintContent(STView TheView) throws Exception {
		for (STContent TheContent = GetLastContent(null, false); TheContent != null; TheContent = GetPreviousContent(TheContent, null, false))
			TheContent.Paint(TheView);
		if (AOI != null)
			AOI.Paint(TheView);
	}

	/** The bounds of all contents. */
	@Override
	protected void UpdateBounds() throws Exception {
		STBounds Result = null;
		for (int i = 0; i < GetNumContent(); i++)
			if (GetContent(i) instanceof STContentBounded)
				Result = Union(Result, ((STContentBounded) GetContent(i)).GetBounds());
		SetBounds(Result);
	}
}
