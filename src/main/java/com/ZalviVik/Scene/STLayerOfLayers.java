package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;

/**
 * A layer holding layers, e.g. a file with several layers loaded as one; its features are theirs.
 */
public class STLayerOfLayers extends STLayer {

	public STLayerOfLayers() throws Exception {
		SetName("Layers");
	}

	@Override
	public boolean AllowContent(Class TheContent) {
		return STLayer.class.isAssignableFrom(TheContent);
	}

	@Override
	public int GetNumFeatures() throws Exception {
		int Result = 0;
		for (int i = 0; i < GetNumContent(); i++)
			Result += ((STLayer) GetContent(i)).GetNumFeatures();
		return Result;
	}

	/** The layers paint last to first, so the first is on top. */
	@Override
	public void PaintContent(STView TheView) throws Exception {
		if (GetStatus().IsVisible())
			for (STContent TheLayer = GetLastContent(STLayer.class, false); TheLayer != null; TheLayer = GetPreviousContent(TheLayer, STLayer.class, false))
				TheLayer.Paint(TheView);
	}

	/** The information of the first visible layer that has some. */
	@Override
	public String GetInfo(STView TheView, STBounds TheBounds) throws Exception {
		for (int i = 0; i < GetNumContent(); i++) {
			STLayer TheLayer = (STLayer) GetContent(i);
			String Result = TheLayer.GetStatus().IsVisible() ? TheLayer.GetInfo(TheView, TheBounds) : "";
			if (!Result.equals(""))
				return "Layer: " + TheLayer.GetName() + "<br>\n" + Result;
		}
		return "";
	}

	@Override
	protected void UpdateBounds() throws Exception {
		STBounds Result = null;
		for (int i = 0; i < GetNumContent(); i++)
			Result = Union(Result, ((STLayer) GetContent(i)).GetBounds());
		SetBounds(Result);
	}

	/** The layers come from the data source when there is one, so they are written only otherwise. */
	@Override
	public String GetContainedObjectsProperties(int TheLevel) throws Exception {
		return (GetDataSource() == null) ? super.GetContainedObjectsProperties(TheLevel) : "";
	}
}
