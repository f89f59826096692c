package com.ZalviVik.RasterTransform;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * Conversions of rasters between data types.
 */
public class STDataType {

	/** TheRaster itself when it is FLOAT32, else a FLOAT32 copy. */
	public static STRaster ConvertToFloat(STRaster TheRaster) throws Exception {
		return Convert(TheRaster,STRaster.DATA_TYPE.FLOAT32);
	}

	/**
	 * TheRaster itself when it already has the data type, else a copy with the new type (values
	 * rounded and clipped into integer ranges). Pixels without a value become NaN in float copies.
	 */
	public static STRaster Convert(STRaster TheRaster, STRaster.DATA_TYPE NewType) throws Exception {
		if ( TheRaster.GetDataType() == NewType ) return TheRaster;
		STRaster TheResult = new STRaster();
		TheResult.CopyPropertiesButNotData(TheRaster);
		TheResult.SetName(TheRaster.GetName());
		TheResult.SetDataType(NewType);
		TheResult.Allocate();
		TheResult.CopyData(TheRaster);
		boolean Float = ( NewType == STRaster.DATA_TYPE.FLOAT32 ) || ( NewType == STRaster.DATA_TYPE.FLOAT64 );
		byte[][] TheMask = TheRaster.GetMaskMatrix();
		if ( TheMask != null ) {
			TheResult.SetMaskMatrix(STArrayUtil.Clone(TheMask));
			for (int y = 0; ( y < TheMask.length ) && ( Float ); y++)
				for (int x = 0; x < TheMask[y].length; x++)
					if ( TheMask[y][x] == 0 ) for (int b = 0; b < TheRaster.GetNumBands(); b++) TheResult.SetPixel(x,y,b,Double.NaN);
		}
		return TheResult;
	}

	/** True when every value of type Inner fits exactly in type Outer. */
	public static boolean Contains(STRaster.DATA_TYPE Outer, STRaster.DATA_TYPE Inner) {
		if ( ( Outer == Inner ) || ( Outer == STRaster.DATA_TYPE.FLOAT64 ) ) return true;
		switch ( Inner ) {
			case UINT8: return true;
			case INT16: return ( Outer == STRaster.DATA_TYPE.INT32 ) || ( Outer == STRaster.DATA_TYPE.FLOAT32 );
			case UINT16: return ( Outer == STRaster.DATA_TYPE.INT32 ) || ( Outer == STRaster.DATA_TYPE.FLOAT32 );
			default: return false;
		}
	}
}
