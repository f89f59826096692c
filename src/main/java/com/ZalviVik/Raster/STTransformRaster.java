package com.ZalviVik.Raster;

import com.ZalviVik.Base.STTransform;
import com.ZalviVik.RasterTransform.STDataType;

/**
 * Base of the transforms whose inputs are rasters (STWater).
 */
public class STTransformRaster extends STTransform {

	public STTransformRaster() { }

	/**
	 * TheRaster itself when its data type is one of DataTypes; otherwise, when Convert is set, a
	 * copy in the first of DataTypes that holds every value of the raster's type (the last one
	 * when none does); otherwise an error.
	 */
	public STRaster GetMatchingInputRaster(STRaster TheRaster, STRaster.DATA_TYPE[] DataTypes, boolean Convert) throws Exception {
		STRaster.DATA_TYPE TheType = TheRaster.GetDataType();
		for (STRaster.DATA_TYPE Type : DataTypes) if ( Type == TheType ) return TheRaster;
		if ( !Convert ) throw new Exception("Sorry, the raster's data type (" + TheType + ") is not supported by this transform");
		STRaster.DATA_TYPE NewType = DataTypes[DataTypes.length - 1];
		for (int i = DataTypes.length - 1; i >= 0; i--) if ( STDataType.Contains(DataTypes[i],TheType) ) NewType = DataTypes[i];
		return STDataType.Convert(TheRaster,NewType);
	}
}
