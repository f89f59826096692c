package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Pyramid.STPyramid;

/**
 * A layer that serves a vector layer (its one content) through a tile pyramid, e.g. for export to a
 * Canvas Map folder.
 */
public class STLayerPyramid extends STLayer {

	/** Tiles across the wider side of the layer at the most detailed zoom level. */
	private int NumTopTiles = 16;
	private STPyramid ThePyramid = null;

	public STLayerPyramid() throws Exception {
		SetName("Pyramid Layer");
	}

	@Override
	public boolean AllowContent(Class TheContent) {
		return STLayerVectors.class.isAssignableFrom(TheContent) || super.AllowContent(TheContent);
	}

	public STLayerVectors GetSourceLayer() throws Exception {
		return (STLayerVectors) GetNextContent(null, STLayerVectors.class, false);
	}

	/** The pyramid of the source layer, made on first use and again after the data changed. */
	public STPyramid GetPyramid() throws Exception {
		if (ThePyramid == null) {
			if (GetSourceLayer() == null)
				throw new Exception("Sorry, " + GetName() + " holds no vector layer");
			ThePyramid = new STPyramid(GetSourceLayer(), NumTopTiles);
		}
		return ThePyramid;
	}

	@Override
	public void DataChanged() throws Exception {
		ThePyramid = null;
		super.DataChanged();
	}

	@Override
	protected void UpdateBounds() throws Exception {
		SetBounds(GetSourceLayer() == null ? null : GetSourceLayer().GetBounds());
	}

	@Override
	public int GetNumFeatures() throws Exception {
		return GetSourceLayer() == null ? 0 : GetSourceLayer().GetNumFeatures();
	}

	@Override
	public void PaintContent(STView TheView) throws Exception {
		if (GetStatus().IsVisible() && GetSourceLayer() != null)
			GetSourceLayer().Paint(TheView);
	}

	@Override
	public String GetInfo(STView TheView, STBounds TheBounds) throws Exception {
		return GetSourceLayer() == null ? "" : GetSourceLayer().GetInfo(TheView, TheBounds);
	}
}
