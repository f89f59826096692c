/*
 * Every public method hands one OPERATION to Operate, which first calls NewResult to check the
 * sizes and allocate the output. It then walks each pixel and band, pairing TheRaster's sample
 * either with Other's sample at the same place or with the constant Value. The two-raster methods
 * pass a raster as Other, while Divide and Power pass null and put their number in Value.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Raster.STRaster;

/**
 * Pixel by pixel arithmetic on rasters. Results are new FLOAT32 rasters (FLOAT64 when an input
 * is FLOAT64) with the first input's properties; inputs are never changed.
 */
public class STCalculator {

	private enum OPERATION { ADD, SUBTRACT, MIN, MAX, DIVIDE, POWER }

	/**
	 * Other is null for the constant operations, so only TheRaster's type then picks FLOAT32 or
	 * FLOAT64. A size or band mismatch throws before anything is allocated.
	 */
	private static STRaster NewResult(STRaster TheRaster, STRaster Other) throws Exception {
		if ( ( Other != null ) && ( ( Other.GetWidthInPixels() != TheRaster.GetWidthInPixels() ) || ( Other.GetHeightInPixels() != TheRaster.GetHeightInPixels() ) || ( Other.GetNumBands() != TheRaster.GetNumBands() ) ) )
			throw new Exception("Sorry, the rasters must have the same width, height and number of bands");
		boolean Double64 = ( TheRaster.GetDataType() == STRaster.DATA_TYPE.FLOAT64 ) || ( ( Other != null ) && ( Other.GetDataType() == STRaster.DATA_TYPE.FLOAT64 ) );
		STRaster TheResult = new STRaster();
		TheResult.CopyPropertiesButNotData(TheRaster);
		TheResult.SetName(TheRaster.GetName());
		TheResult.SetDataType(Double64 ? STRaster.DATA_TYPE.FLOAT64 : STRaster.DATA_TYPE.FLOAT32);
		TheResult.Allocate();
		return TheResult;
	}

	/** Pixels without a value in either input are NaN in the result. */
	private static STRaster Operate(STRaster TheRaster, STRaster Other, double Value, OPERATION Operation) throws Exception {
		STRaster TheResult = NewResult(TheRaster,Other);
		for (int y = 0; y < TheRaster.GetHeightInPixels(); y++) {
			for (int x = 0; x < TheRaster.GetWidthInPixels(); x++) {
				// Validity is decided once per pixel, so a pixel masked in either input becomes
				// NaN in every band, not just one.
				boolean Valid = TheRaster.IsValid(x,y) && ( ( Other == null ) || Other.IsValid(x,y) );
				for (int b = 0; b < TheRaster.GetNumBands(); b++) {
					double A = TheRaster.GetPixel(x,y,b);
					double B = Other != null ? Other.GetPixel(x,y,b) : Value;
					double Result = Double.NaN;
					if ( Valid ) {
						switch ( Operation ) {
							case ADD: Result = A + B; break;
							case SUBTRACT: Result = A - B; break;
							case MIN: Result = Math.min(A,B); break;
							case MAX: Result = Math.max(A,B); break;
							// Division follows IEEE doubles and never throws: 5 / 0 gives Infinity
							// and 0 / 0 gives NaN.
							case DIVIDE: Result = A / B; break;
							// This default branch is POWER, so Math.pow rules apply; for example,
							// -4 to the power 0.5 gives NaN.
							default: Result = Math.pow(A,B); break;
						}
					}
					TheResult.SetPixel(x,y,b,Result);
				}
			}
		}
		return TheResult;
	}

	/**
	 * The 0 passed as Value is ignored here, since Operate reads Value only when Other is null.
	 */
	public static STRaster Add(STRaster TheRaster1, STRaster TheRaster2) throws Exception { return Operate(TheRaster1,TheRaster2,0,OPERATION.ADD); }
	public static STRaster Subtract(STRaster TheRaster1, STRaster TheRaster2) throws Exception { return Operate(TheRaster1,TheRaster2,0,OPERATION.SUBTRACT); }
	public static STRaster Min(STRaster TheRaster1, STRaster TheRaster2) throws Exception { return Operate(TheRaster1,TheRaster2,0,OPERATION.MIN); }
	public static STRaster Max(STRaster TheRaster1, STRaster TheRaster2) throws Exception { return Operate(TheRaster1,TheRaster2,0,OPERATION.MAX); }
	public static STRaster Divide(STRaster TheRaster, double Divisor) throws Exception { return Operate(TheRaster,null,Divisor,OPERATION.DIVIDE); }
	public static STRaster Power(STRaster TheRaster, double Exponent) throws Exception { return Operate(TheRaster,null,Exponent,OPERATION.POWER); }
}
