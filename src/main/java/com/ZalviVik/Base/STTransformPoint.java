package com.ZalviVik.Base;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerPoint;

/**
 * A transform whose first input is a point layer (e.g. occurrences for the Monte Carlo models).
 */
public class STTransformPoint extends STTransform {

	public STTransformPoint() {
	}

	@Override
	public Class[] GetInputClasses(int Index) throws Exception {
		return new Class[] { STLayerPoint.class };
	}

	/** The point layer the transform runs on when its inputs take other layers (the Monte Carlo models' occurrences). */
	private STLayerPoint PointLayer = null;

	public STLayerPoint GetPointLayer() {
		return PointLayer;
	}

	/** A point transform is offered on point layers even when its inputs take other layers (see SetInput). */
	@Override
	public boolean AcceptsInput(int Index, STContent TheContent) throws Exception {
		return super.AcceptsInput(Index, TheContent) || ((Index == 0) && (TheContent instanceof STLayerPoint));
	}

	/** A point layer given as input 0 that the input does not take becomes the point layer. */
	@Override
	public void SetInput(int Index, STContent New) throws Exception {
		if ((Index == 0) && (New instanceof STLayerPoint) && (super.AcceptsInput(0, New) == false))
			PointLayer = (STLayerPoint) New;
		else
			super.SetInput(Index, New);
	}

	/**
	 * Each raster converted to one of the data types (as STTransformRaster.GetMatchingInputRaster does,
	 * passing Convert on); with SameGrid every raster must have the size of the first.
	 */
	public STRaster[] GetMatchingInputRasters(STRaster[] TheRasters, STRaster.DATA_TYPE[] TheDataTypes, boolean Convert, boolean SameGrid) throws Exception {
		STTransformRaster TheConverter = new STTransformRaster();
		STRaster[] Result = new STRaster[TheRasters.length];
		for (int i = 0; i < TheRasters.length; i++) {
			Result[i] = TheConverter.GetMatchingInputRaster(TheRasters[i], TheDataTypes, Convert);
			if (SameGrid && (Result[i].GetWidthInPixels() != Result[0].GetWidthInPixels() || Result[i].GetHeightInPixels() != Result[0].GetHeightInPixels()))
				throw new Exception("Sorry, the rasters " + Result[0].GetName() + " and " + Result[i].GetName() + " must have the same number of rows and columns");
		}
		return Result;
	}
}
