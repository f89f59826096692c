/*
 * Derives hydrology rasters and stream lines from an elevation raster, running one step per call
 * of Process as picked by Type. FillSink raises one-pixel pits. FlowDirection codes each pixel
 * with the neighbour it drains to, and FlowOverFlat can then resolve level pixels.
 * FindAccumulation counts the pixels upstream of each pixel. FindNetwork traces upstream from high
 * counts into line strings. Steps chain across runs: a direction raster feeds accumulation, and
 * accumulation plus directions feed the network. Network tracing shares raster size, output layer
 * and accumulation raster through instance fields that FindNetwork sets before FindReaches and
 * AddEdge read them.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Vector.STRegion;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Hydrology transforms on elevation rasters: sink filling, flow direction,
 * flow accumulation and stream networks.
 */
@STScriptingClass
public class STWater extends STTransformRaster
{
	public static enum TYPE { FILL_SINK, FLOW_DIRECTION, FLOW_ACCUMULATION, STREAM_NETWORK, WATERSHEDS };

	/**
	 * Data types each step accepts, handed to GetMatchingInputRaster: direction codes are one byte
	 * per pixel and accumulation counts are 32-bit ints.
	 */
	private static STRaster.DATA_TYPE[] Direction_DataTypes = { STRaster.DATA_TYPE.UINT8 };
	private static STRaster.DATA_TYPE[] Accumulation_DataTypes = { STRaster.DATA_TYPE.INT32 };
	/**
	 * Elevation types that FillSink and FlowDirection accept; each has its own branch in their
	 * type switches.
	 */
	private static STRaster.DATA_TYPE[] DEM_DataTypes = { STRaster.DATA_TYPE.UINT8, STRaster.DATA_TYPE.UINT16, STRaster.DATA_TYPE.FLOAT64 };
	
	/**
	 * Picks which single step Process runs; GetProperties persists it only when it differs from
	 * FILL_SINK.
	 */
	private TYPE Type = TYPE.FILL_SINK;
	/**
	 * When set, Process resolves flat pixels (code 10) in a fresh direction raster with
	 * FlowOverFlat before storing it.
	 */
	private boolean FlowOverFlatFlag = true;
	/**
	 * Passed to FindNetwork as MinCount: only pixels whose accumulation is at least this value
	 * start or extend a stream.
	 */
	private int MinAccumulation = 100;
	
	/**
	 * Tracing state shared by FindNetwork, FindReaches and AddEdge; FindNetwork assigns all of it
	 * before the first trace, so the other two only work when called from within it.
	 */
	private STLayerRegions TheOutputVectorLayer = null;
	private STRaster TheInputAccumulationRaster = null;
	/**
	 * FindReaches uses these for its right and bottom bounds checks; LengthInPixels sizes the
	 * coordinate buffers so one trace can hold every pixel.
	 */
	private int WidthInPixels = 0;
	private int HeightInPixels = 0;
	private int LengthInPixels = 0;
	
	/**
	 * Reads one elevation of any data type (INT16 as signed shorts, UINT8 and UINT16 unsigned).
	 */
	private static double GetDEMPixel(STRaster TheDEM, int x, int y) throws Exception
	{
		double Result = 0;
		
		// Every type other than INT16 and INT32 falls back to GetPixel on band 0. FlowOverFlat
		// calls this for its own elevation and once per level test, up to 25 reads per flat pixel
		// per pass.
		switch (TheDEM.GetDataType()) {
			case INT16:
				short[][] TheBuffer = TheDEM.GetMatrixOfShorts();
				Result = TheBuffer[y][x];
				break;
			case INT32:
				int[][] TheIntBuffer = TheDEM.GetMatrixOfInts();
				Result = TheIntBuffer[y][x];
				break;
			default: Result = TheDEM.GetPixel(x, y, 0);
		}
			
		return Result;
	}
	
	/**
	 * Raises each interior pixel lying below all eight neighbours up to the lowest of them, in a
	 * single pass, and returns a new raster. Pits wider than one pixel are left alone. Outer-ring
	 * pixels are never written. On failure the partial output is dropped, the exception rethrown
	 * and the progress bar closed by the finally.
	 */
	private STRaster FillSink(STRaster TheDEM) throws Exception
	{
		STRaster TheOutput = null;
		
		// Brings the DEM to one of DEM_DataTypes before the type switch below.
		TheDEM = GetMatchingInputRaster(TheDEM, DEM_DataTypes, true);
		
		StartProgress("Filling sinks in the elevation raster", "");
		try {
			int WidthPixels = TheDEM.GetWidthInPixels();
			int HeightPixels = TheDEM.GetHeightInPixels();
			
			// Null when the DEM has no mask, and then every interior pixel is processed; otherwise
			// a zero mask byte skips the pixel and leaves its output value as constructed.
			byte[][] TheMaskBuffer = TheDEM.GetMaskMatrix();
				
			switch (TheDEM.GetDataType()) {
			case UINT16: case INT16:
				// Comparisons run on an INT32 copy, and results are cast back to short when
				// stored.
				int[][] Source = STDataType.Convert(TheDEM, STRaster.DATA_TYPE.INT32).GetMatrixOfInts();
				
				TheOutput = new STRaster(TheDEM, true, false);
				
				short[][] Destin = TheOutput.GetMatrixOfShorts();
									
				// Starts at 1 and stops one short of each edge so all eight neighbour reads stay
				// inside the arrays.
				for (int y = 1; y < HeightPixels - 1; y++) {
					UpdateProgress("", 0, HeightPixels, y);
					
					for (int x = 1; x < WidthPixels - 1; x++) {
						if (TheMaskBuffer == null || TheMaskBuffer[y][x] != 0) {
							// Min becomes the lowest of the eight neighbours, centre excluded.
							// Example: a centre of 3 whose neighbours are 5, 6, 7, 8, 9, 7, 6, 5
							// gives Min 5, so the centre is written as 5; a centre of 6 among the
							// same neighbours stays 6.
							int Min = Source[y - 1][x - 1];
							
							if (Source[y - 1][x] < Min) Min = Source[y - 1][x];
							if (Source[y - 1][x + 1] < Min) Min = Source[y - 1][x + 1];
							
							if (Source[y][x - 1] < Min) Min = Source[y][x - 1];
							if (Source[y][x + 1] < Min) Min = Source[y][x + 1];
					
							if (Source[y + 1][x - 1] < Min) Min = Source[y + 1][x - 1];
							if (Source[y + 1][x] < Min) Min = Source[y + 1][x];
							if (Source[y + 1][x + 1] < Min) Min = Source[y + 1][x + 1];
									
							int Value = Source[y][x];
							
							// Only ever raises a value; a pixel at or above its lowest neighbour
							// is written back unchanged.
							if (Value < Min) Value = Min;
								
							Destin[y][x] = (short)Value;
						}
					}
				}
				
				break;
			case UINT8:
				// Same neighbour minimum as the 16-bit branch, read from an INT32 copy and stored
				// back as a byte.
				int[][] SourceByte = STDataType.Convert(TheDEM, STRaster.DATA_TYPE.INT32).GetMatrixOfInts();
				
				TheOutput = new STRaster(TheDEM, true, false);
				
				byte[][] DestinByte = TheOutput.GetMatrixOfBytes();
									
				for (int y = 1; y < HeightPixels - 1; y++) {
					UpdateProgress("", 0, HeightPixels, y);
					
					for (int x = 1; x < WidthPixels - 1; x++) {
						if (TheMaskBuffer == null || TheMaskBuffer[y][x] != 0) {
							int Min = SourceByte[y - 1][x - 1] & 0x00ff;
							
							if (SourceByte[y - 1][x] < Min) Min = SourceByte[y - 1][x];
							if (SourceByte[y - 1][x + 1] < Min) Min = SourceByte[y - 1][x + 1];
							
							if (SourceByte[y][x - 1] < Min) Min = SourceByte[y][x - 1];
							if (SourceByte[y][x + 1] < Min) Min = SourceByte[y][x + 1];
					
							if (SourceByte[y + 1][x - 1] < Min) Min = SourceByte[y + 1][x - 1];
							if (SourceByte[y + 1][x] < Min) Min = SourceByte[y + 1][x];
							if (SourceByte[y + 1][x + 1] < Min) Min = SourceByte[y + 1][x + 1];
									
							int Value = SourceByte[y][x];
							
							if (Value < Min) Value = Min;
								
							DestinByte[y][x] = (byte)Value;
						}
					}
				}
				
				break;
			case FLOAT64:
				// FLOAT64 is read from the DEM's own matrix without a conversion copy; writes go
				// to TheOutput's matrix.
				double[][] SourceDouble = TheDEM.GetMatrixOfDoubles();
				
				TheOutput = new STRaster(TheDEM, true, false);
				
				double[][] DestinDouble = TheOutput.GetMatrixOfDoubles();
									
				for (int y = 1; y < HeightPixels - 1; y++) {
					UpdateProgress("", 0, HeightPixels, y);
					
					for (int x = 1; x < WidthPixels - 1; x++) {
						if (TheMaskBuffer == null || TheMaskBuffer[y][x] != 0) {
							double Min = SourceDouble[y - 1][x - 1];
							
							if (SourceDouble[y - 1][x] < Min) Min = SourceDouble[y - 1][x];
							if (SourceDouble[y - 1][x + 1] < Min) Min = SourceDouble[y - 1][x + 1];
							
							if (SourceDouble[y][x - 1] < Min) Min = SourceDouble[y][x - 1];
							if (SourceDouble[y][x + 1] < Min) Min = SourceDouble[y][x + 1];
					
							if (SourceDouble[y + 1][x - 1] < Min) Min = SourceDouble[y + 1][x - 1];
							if (SourceDouble[y + 1][x] < Min) Min = SourceDouble[y + 1][x];
							if (SourceDouble[y + 1][x + 1] < Min) Min = SourceDouble[y + 1][x + 1];
									
							double Value = SourceDouble[y][x];
							
							if (Value < Min) Value = Min;
								
							DestinDouble[y][x] = Value;
						}
					}
				}
				
				break;
			default:
				throw new Exception("Sorry, unsupported data type");
			}
			
			// The output carries the input's mask, so later steps that test the mask skip the same
			// pixels.
			if (TheMaskBuffer != null) TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMaskBuffer));
		}
		catch (Exception e) {
			TheOutput = null;
			throw e;
		}
		finally {
			EndProgress();
		}
		
		return TheOutput;
	}
	
	/**
	 * Writes one code per interior pixel into a new UINT8 raster. Codes 1 to 8 run clockwise from
	 * upper right toward the lowest neighbour: 1 upper right, 2 right, 3 lower right, 4 below, 5
	 * lower left, 6 left, 7 upper left, 8 above. Code 9 marks a pixel lower than all its
	 * neighbours, and 10 one whose lowest neighbour is level with it. Border pixels are not
	 * written.
	 */
	private STRaster FlowDirection(STRaster TheDEM) throws Exception
	{
		STRaster TheOutput = null;
		
		TheDEM = GetMatchingInputRaster(TheDEM, DEM_DataTypes, true);
		
		StartProgress("Creating a flow direction raster", "");
		try {
			int WidthPixels = TheDEM.GetWidthInPixels();
			int HeightPixels = TheDEM.GetHeightInPixels();
			
			TheOutput = new STRaster();
			TheOutput.CopyPropertiesButNotData(TheDEM);
			// One byte per pixel holds codes 1 to 10; FlowOverFlat, FindAccumulation and
			// FindNetwork read them back as bytes.
			TheOutput.SetDataType(STRaster.DATA_TYPE.UINT8);
			TheOutput.Allocate();
			
			byte[][] Destin = TheOutput.GetMatrixOfBytes();
			
			byte[][] TheMaskBuffer = TheDEM.GetMaskMatrix();
			
			switch (TheDEM.GetDataType()) {
			case UINT16: case INT16:
				int[][] Source = STDataType.Convert(TheDEM, STRaster.DATA_TYPE.INT32).GetMatrixOfInts();
									
				for (int y = 1; y < HeightPixels - 1; y++) {
					UpdateProgress("", 0, HeightPixels, y);
					
					for (int x = 1; x < WidthPixels - 1; x++) {
						if (TheMaskBuffer == null || TheMaskBuffer[y][x] != 0) {
							// The search starts from the neighbour above, and a later neighbour
							// wins only when strictly lower, so ties keep the earlier one.
							double Min = Source[y - 1][x];
							byte Direction = 8;
							
							if (Source[y][x - 1] < Min) {
								Min = Source[y][x - 1];
								Direction = 6;
							}
							if (Source[y][x + 1] < Min) {
								Min = Source[y][x + 1];
								Direction = 2;
							}
					
							if (Source[y + 1][x] < Min) {
								Min = Source[y + 1][x];
								Direction = 4;
							}
							
							if (Source[y - 1][x - 1] < Min) {
								Min = Source[y - 1][x - 1];
								Direction = 7;
							}
							if (Source[y - 1][x + 1] < Min) {
								Min = Source[y - 1][x + 1];
								Direction = 1;
							}
							if (Source[y + 1][x - 1] < Min) {
								Min = Source[y + 1][x - 1];
								Direction = 5;
							}
							if (Source[y + 1][x + 1] < Min) {
								Min = Source[y + 1][x + 1];
								Direction = 3;
							}
									
							// Example: centre 5 with above 7, left 4, right 3, below 6 and every
							// diagonal 8. Min goes 7, then 4 (code 6), then 3 (code 2). 5 is above
							// 3, so the code stays 2 and water leaves to the right.
							double Value = Source[y][x];
								
							if (Value < Min) Direction = 9; // In a sink
							else if (Value == Min) Direction = 10; // Flowing over flat
							
							Destin[y][x] = Direction;
						}
					}
				}
				
				break;
			case UINT8:
				int[][] SourceByte = STDataType.Convert(TheDEM, STRaster.DATA_TYPE.INT32).GetMatrixOfInts();
									
				for (int y = 1; y < HeightPixels - 1; y++) {
					UpdateProgress("", 0, HeightPixels, y);
					
					for (int x = 1; x < WidthPixels - 1; x++) {
						if (TheMaskBuffer == null || TheMaskBuffer[y][x] != 0) {
							double Min = SourceByte[y - 1][x];
							byte Direction = 8;
							
							if (SourceByte[y][x - 1] < Min) {
								Min = SourceByte[y][x - 1];
								Direction = 6;
							}
							if (SourceByte[y][x + 1] < Min) {
								Min = SourceByte[y][x + 1];
								Direction = 2;
							}
					
							if (SourceByte[y + 1][x] < Min) {
								Min = SourceByte[y + 1][x];
								Direction = 4;
							}
							
							if (SourceByte[y - 1][x - 1] < Min) {
								Min = SourceByte[y - 1][x - 1];
								Direction = 7;
							}
							if (SourceByte[y - 1][x + 1] < Min) {
								Min = SourceByte[y - 1][x + 1];
								Direction = 1;
							}
							if (SourceByte[y + 1][x - 1] < Min) {
								Min = SourceByte[y + 1][x - 1];
								Direction = 5;
							}
							if (SourceByte[y + 1][x + 1] < Min) {
								Min = SourceByte[y + 1][x + 1];
								Direction = 3;
							}
									
							double Value = SourceByte[y][x];
								
							if (Value < Min) Direction = 9; // In a sink
							else if (Value == Min) Direction = 10; // Flowing over flat
							
							Destin[y][x] = Direction;
						}
					}
				}
				
				break;
			case FLOAT64:
				double[][] SourceDouble = TheDEM.GetMatrixOfDoubles();
									
				for (int y = 1; y < HeightPixels - 1; y++) {
					UpdateProgress("", 0, HeightPixels, y);
					
					for (int x = 1; x < WidthPixels - 1; x++) {
						if (TheMaskBuffer == null || TheMaskBuffer[y][x] != 0) {
							// Same lowest-neighbour rule on doubles, read without a conversion
							// copy.
							double Min = SourceDouble[y - 1][x];
							byte Direction = 8;
							
							if (SourceDouble[y + 1][x] < Min) {
								Min = SourceDouble[y + 1][x];
								Direction = 4;
							}
							
							if (SourceDouble[y][x - 1] < Min) {
								Min = SourceDouble[y][x - 1];
								Direction = 6;
							}
							
							if (SourceDouble[y][x + 1] < Min) {
								Min = SourceDouble[y][x + 1];
								Direction = 2;
							}
					
							if (SourceDouble[y - 1][x - 1] < Min) {
								Min = SourceDouble[y - 1][x - 1];
								Direction = 7;
							}
							if (SourceDouble[y - 1][x + 1] < Min) {
								Min = SourceDouble[y - 1][x + 1];
								Direction = 1;
							}
							if (SourceDouble[y + 1][x - 1] < Min) {
								Min = SourceDouble[y + 1][x - 1];
								Direction = 5;
							}
							if (SourceDouble[y + 1][x + 1] < Min) {
								Min = SourceDouble[y + 1][x + 1];
								Direction = 3;
							}
									
							double Value = SourceDouble[y][x];
								
							if (Value < Min) Direction = 9; // In a sink
							else if (Value == Min) Direction = 10; // Flowing over flat
							
							Destin[y][x] = Direction;
						}
					}
				}
				
				break;
			default:
				throw new Exception("Sorry, unsupported data type");
			}
			
			if (TheMaskBuffer != null) TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMaskBuffer));
		}
		catch (Exception e) {
			TheOutput = null;
			throw e;
		}
		finally {
			EndProgress();
		}
					
		return TheOutput;
	}
	
	/**
	 * Rewrites code-10 pixels in the direction raster's byte matrix in place, taking elevations
	 * from TheDEM, for at most 100 passes or until a pass resolves none. Each flat pixel tries
	 * four rules in order. First it may follow a neighbour that keeps going straight. Failing
	 * that, it may take a level neighbour whose code turns 45, then 90, then 135 degrees. Straight
	 * codes also spread backward along their row or column. NumFlatPixels and NumFilledPixels only
	 * drive progress.
	 */
	private void FlowOverFlat(STRaster TheDEM, STRaster TheDirectionRaster) throws Exception
	{
		int Count = 0;
		byte Direction = 0;
		int NumFlatPixels = 0;
		int NumFilledPixels = 0;
		
		boolean FlowedOverAFlatArea = true;
		
		// Direction codes must be bytes; the DEM is not converted here, so GetDEMPixel reads it in
		// whatever type it has.
		TheDirectionRaster = GetMatchingInputRaster(TheDirectionRaster, Direction_DataTypes, true);
		
		int WidthPixels = TheDirectionRaster.GetWidthInPixels();
		int HeightPixels = TheDirectionRaster.GetHeightInPixels();
		
		byte[][] Source = TheDirectionRaster.GetMatrixOfBytes();
		
		byte[][] TheMaskBuffer = TheDirectionRaster.GetMaskMatrix();
		
		// Counts flat codes once, only as the progress total; the mask is not checked here.
		for (int y = 1; y < HeightPixels - 1; y++) {
			for (int x = 1; x < WidthPixels - 1; x++)
				if (Source[y][x] == 10) ++NumFlatPixels;
		}
			
		StartProgress("Flowing directions over flat areas", "");
		try {
			// Pixels still coded 10 after the last pass stay flat. Each pass sees codes written
			// earlier in the same pass, so scan order affects which way a flat area drains.
			for (; FlowedOverAFlatArea && Count < 100; Count++) {
				FlowedOverAFlatArea = false;
					
				for (int y = 1; y < HeightPixels - 1; y++) {
					UpdateProgress("", 0, NumFlatPixels, NumFilledPixels);
					
					for (int x = 1; x < WidthPixels - 1; x++) {
						if (TheMaskBuffer == null || TheMaskBuffer[y][x] != 0) {
							Direction = Source[y][x];
							
							if (Direction == 10) {
								// First choice: a neighbour whose own code points onward in the
								// direction of that neighbour, e.g. the upper-left neighbour
								// holding 7, so the flat pixel joins a parallel line of flow.
								if (Source[y - 1][x - 1] == 7) Direction = 7;
								else if (Source[y - 1][x] == 8) Direction = 8;
								else if (Source[y - 1][x + 1] == 1) Direction = 1;
								else if (Source[y][x - 1] == 6) Direction = 6;
								else if (Source[y][x + 1] == 2) Direction = 2;
								else if (Source[y + 1][x - 1] == 5) Direction = 5;
								else if (Source[y + 1][x] == 4) Direction = 4;
								else if (Source[y + 1][x + 1] == 3) Direction = 3;
								
								double Elevation = GetDEMPixel(TheDEM, x, y);
								
								// Second choice: a level neighbour whose code is one step round
								// the ring from the direction toward it, a 45 degree turn. Toward
								// upper left (7) that accepts 8 or 6. Elevations compare with ==,
								// so only exactly equal values count as level.
								if (Direction == 10) {
									if (Elevation == GetDEMPixel(TheDEM, x - 1, y - 1) && (Source[y - 1][x - 1] == 8 || Source[y - 1][x - 1] == 6)) Direction = 7;
									else if (Elevation == GetDEMPixel(TheDEM, x, y - 1) && (Source[y - 1][x] == 7 || Source[y - 1][x] == 1)) Direction = 8;
									else if (Elevation == GetDEMPixel(TheDEM, x + 1, y - 1) && (Source[y - 1][x + 1] == 8 || Source[y - 1][x + 1] == 2)) Direction = 1;
									else if (Elevation == GetDEMPixel(TheDEM, x - 1, y) && (Source[y][x - 1] == 7 || Source[y][x - 1] == 5)) Direction = 6;
									else if (Elevation == GetDEMPixel(TheDEM, x + 1, y) && (Source[y][x + 1] == 1 || Source[y][x + 1] == 3)) Direction = 2;
									else if (Elevation == GetDEMPixel(TheDEM, x - 1, y + 1) && (Source[y + 1][x - 1] == 6 || Source[y + 1][x - 1] == 4)) Direction = 5;
									else if (Elevation == GetDEMPixel(TheDEM, x, y + 1) && (Source[y + 1][x] == 5 || Source[y + 1][x] == 3)) Direction = 4;
									else if (Elevation == GetDEMPixel(TheDEM, x + 1, y + 1) && (Source[y + 1][x + 1] == 4 || Source[y + 1][x + 1] == 2)) Direction = 3;
								}
								
								// Third choice: two steps round the ring, a 90 degree turn; toward
								// upper left this accepts 5 or 1.
								if (Direction == 10) {
									if (Elevation == GetDEMPixel(TheDEM, x - 1, y - 1) && (Source[y - 1][x - 1] == 5 || Source[y - 1][x - 1] == 1)) Direction = 7;
									else if (Elevation == GetDEMPixel(TheDEM, x, y - 1) && (Source[y - 1][x] == 6 || Source[y - 1][x] == 2)) Direction = 8;
									else if (Elevation == GetDEMPixel(TheDEM, x + 1, y - 1) && (Source[y - 1][x + 1] == 7 || Source[y - 1][x + 1] == 3)) Direction = 1;
									else if (Elevation == GetDEMPixel(TheDEM, x - 1, y) && (Source[y][x - 1] == 8 || Source[y][x - 1] == 4)) Direction = 6;
									else if (Elevation == GetDEMPixel(TheDEM, x + 1, y) && (Source[y][x + 1] == 8 || Source[y][x + 1] == 4)) Direction = 2;
									else if (Elevation == GetDEMPixel(TheDEM, x - 1, y + 1) && (Source[y + 1][x - 1] == 7 || Source[y + 1][x - 1] == 3)) Direction = 5;
									else if (Elevation == GetDEMPixel(TheDEM, x, y + 1) && (Source[y + 1][x] == 6 || Source[y + 1][x] == 2)) Direction = 4;
									else if (Elevation == GetDEMPixel(TheDEM, x + 1, y + 1) && (Source[y + 1][x + 1] == 5 || Source[y + 1][x + 1] == 1)) Direction = 3;
								}
								
								// Last choice: three steps round the ring, a 135 degree turn;
								// toward upper left this accepts 4 or 2. A pixel matching none
								// stays 10 for the next pass.
								if (Direction == 10) {
									if (Elevation == GetDEMPixel(TheDEM, x - 1, y - 1) && (Source[y - 1][x - 1] == 4 || Source[y - 1][x - 1] == 2)) Direction = 7;
									else if (Elevation == GetDEMPixel(TheDEM, x, y - 1) && (Source[y - 1][x] == 5 || Source[y - 1][x] == 3)) Direction = 8;
									else if (Elevation == GetDEMPixel(TheDEM, x + 1, y - 1) && (Source[y - 1][x + 1] == 6 || Source[y - 1][x + 1] == 4)) Direction = 1;
									else if (Elevation == GetDEMPixel(TheDEM, x - 1, y) && (Source[y][x - 1] == 1 || Source[y][x - 1] == 3)) Direction = 6;
									else if (Elevation == GetDEMPixel(TheDEM, x + 1, y) && (Source[y][x + 1] == 7 || Source[y][x + 1] == 5)) Direction = 2;
									else if (Elevation == GetDEMPixel(TheDEM, x - 1, y + 1) && (Source[y + 1][x - 1] == 8 || Source[y + 1][x - 1] == 2)) Direction = 5;
									else if (Elevation == GetDEMPixel(TheDEM, x, y + 1) && (Source[y + 1][x] == 7 || Source[y + 1][x] == 1)) Direction = 4;
									else if (Elevation == GetDEMPixel(TheDEM, x + 1, y + 1) && (Source[y + 1][x + 1] == 6 || Source[y + 1][x + 1] == 8)) Direction = 3;
								}
								
								// Resolving any pixel keeps the outer loop going for another pass.
								if (Direction != 10) {
									FlowedOverAFlatArea = true;
									
									++NumFilledPixels;
									Source[y][x] = Direction;
									
									// Only the four straight codes spread along a row or column; a
									// diagonal code resolves just this one pixel.
									switch (Direction) {
									case 2:
										// For code 2, walks left and gives code 2 to each
										// consecutive level flat pixel, so a run 10 10 10 then 2
										// becomes 2 2 2 2 at once. The walk stops at the first
										// pixel that is not level or not 10, or before column 0.
										int TempX = x - 1;
										boolean Flowing = true;
										
										while (TempX > 0 && Flowing) {
											Flowing = false;
											
											Direction = Source[y][TempX];
											
											double Elevation2 = GetDEMPixel(TheDEM, TempX, y);
											
											if (Elevation2 == Elevation && Direction == 10) {
												++NumFilledPixels;
												Source[y][TempX] = 2;
												
												Flowing = true;
												--TempX;
											}
										}
										
										break;
									case 4:
										// Code 4 walks upward the same way, stopping before row 0.
										int TempY = y - 1;
										
										Flowing = true;
										
										while (TempY > 0 && Flowing) {
											Flowing = false;
											
											Direction = Source[TempY][x];
											
											double Elevation2 = GetDEMPixel(TheDEM, x, TempY);
											
											if (Elevation2 == Elevation && Direction == 10) {
												++NumFilledPixels;
												Source[TempY][x] = 4;
												
												Flowing = true;
												--TempY;
											}
										}
										
										break;
									case 6:
										// Code 6 walks right and may reach the last column, which
										// the outer scan never visits.
										TempX = x + 1;
										Flowing = true;
										
										while (TempX < WidthPixels && Flowing) {
											Flowing = false;
											
											Direction = Source[y][TempX];
											
											double Elevation2 = GetDEMPixel(TheDEM, TempX, y);
											
											if (Elevation2 == Elevation && Direction == 10) {
												++NumFilledPixels;
												Source[y][TempX] = 6;
												
												Flowing = true;
												++TempX;
											}
										}
										
										break;
									case 8:
										// Code 8 walks downward, up to the last row.
										TempY = y + 1;
										Flowing = true;
										
										while (TempY < HeightPixels && Flowing) {
											Flowing = false;
											
											Direction = Source[TempY][x];
											
											double Elevation2 = GetDEMPixel(TheDEM, x, TempY);
											
											if (Elevation2 == Elevation && Direction == 10) {
												++NumFilledPixels;
												Source[TempY][x] = 8;
												
												Flowing = true;
												++TempY;
											}
										}
										
										break;
									}
								}
							}
						}
					}
				}
			}			
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			EndProgress();
		}
	}
	
	/**
	 * Builds an INT32 raster in which each pixel counts the pixels upstream of it, by passing
	 * counts along the direction codes in repeated sweeps. A pixel passes its count on only once
	 * every neighbour draining into it is done.
	 */
	private STRaster FindAccumulation(STRaster TheDirectionRaster) throws Exception
	{
		STRaster TheOutput = null;
		
		TheDirectionRaster = GetMatchingInputRaster(TheDirectionRaster, Direction_DataTypes, true);
		
		StartProgress("Creating the new accumulation raster", "");
		try {
			int WidthPixels = TheDirectionRaster.GetWidthInPixels();
			int HeightPixels = TheDirectionRaster.GetHeightInPixels();
			int Length = WidthPixels * HeightPixels;
					
			byte[][] TheMaskBuffer = TheDirectionRaster.GetMaskMatrix();
			
			switch (TheDirectionRaster.GetDataType()) {
			case UINT8:
				byte[][] Source = TheDirectionRaster.GetMatrixOfBytes();
				
				TheOutput = new STRaster();
				TheOutput.CopyPropertiesButNotData(TheDirectionRaster);
				TheOutput.SetDataType(STRaster.DATA_TYPE.INT32);
				TheOutput.Allocate();
				
				int[][] Destin = TheOutput.GetMatrixOfInts();
				
				// At the start of every sweep these receive the row references of Destin and
				// Accumulated. Writes through either name therefore reach the same rows, and a
				// pixel marked earlier in a sweep is seen as done by pixels scanned after it.
				int[][] NewDestin = new int[HeightPixels][];
				
				boolean[][] Accumulated = new boolean[HeightPixels][];
				boolean[][] NewAccumulated = new boolean[HeightPixels][];
				
				// Every pixel starts at count zero and not done; Destin's rows are replaced with
				// fresh arrays here.
				for (int y = 0; y < HeightPixels; y++) {
					Accumulated[y] = new boolean[WidthPixels];
					Destin[y] = new int[WidthPixels];
					
					for (int x = 0; x < WidthPixels; x++) {
						Accumulated[y][x] = false;
						Destin[y][x] = 0;
					}
				}
				
				boolean Changed = true;
				int NumAccumulated = 0;
			
				// Sweeps until one changes nothing or 1000 have run. Pixels whose inflow never
				// resolves, such as a loop of codes, stay unmarked, and only the cap ends the
				// loop.
				for (int Count = 0; Changed && Count < 1000; Count++) {
					UpdateProgress(null, 0, Length, NumAccumulated);
					
					Changed = false;
					
					for (int i = 0; i < Destin.length; i++) {
						NewDestin[i] = Destin[i];
						NewAccumulated[i] = Accumulated[i];
					}
					
					for (int y = 1; y < HeightPixels - 1; y++) {
						for (int x = 1; x < WidthPixels - 1; x++) {
							// Only unmarked interior pixels are processed; border pixels can
							// receive counts but never pass any on.
							if ((TheMaskBuffer == null || TheMaskBuffer[y][x] != 0) && !Accumulated[y][x]) {
								int Value = Destin[y][x];
								int Direction = Source[y][x];
								
								boolean FlowIn = false;
								
								// A neighbour feeds this pixel when its code points back here,
								// e.g. the upper-left neighbour coded 3. Any such neighbour not
								// yet done makes this pixel wait.
								if (Source[y - 1][x - 1] == 3 && !Accumulated[y - 1][x - 1]) FlowIn = true;
								if (Source[y - 1][x] == 4 && !Accumulated[y - 1][x]) FlowIn = true;
								if (Source[y - 1][x + 1] == 5 && !Accumulated[y - 1][x + 1]) FlowIn = true;
								if (Source[y][x - 1] == 2 && !Accumulated[y][x - 1]) FlowIn = true;
								if (Source[y][x + 1] == 6 && !Accumulated[y][x + 1]) FlowIn = true;
								if (Source[y + 1][x - 1] == 1 && !Accumulated[y + 1][x - 1]) FlowIn = true;
								if (Source[y + 1][x] == 8 && !Accumulated[y + 1][x]) FlowIn = true;
								if (Source[y + 1][x + 1] == 7 && !Accumulated[y + 1][x + 1]) FlowIn = true;
								
								// Example: a chain A to B to C with nothing draining into A. A
								// adds 0 + 1 to B and is marked. Once A is marked, B adds its 1 +
								// 1 to C, so C ends at 2, the number of pixels upstream of it.
								if (!FlowIn) {
									// Codes 9, 10 and 0 match no case, so sinks and unresolved
									// flats are marked done without passing anything on.
									switch (Direction) {
									case 1:
										NewDestin[y - 1][x + 1] += Value + 1;
										break;
									case 2:
										NewDestin[y][x + 1] += Value + 1;
										break;
									case 3:
										NewDestin[y + 1][x + 1] += Value + 1;
										break;
									case 4:
										NewDestin[y + 1][x] += Value + 1;
										break;
									case 5:
										NewDestin[y + 1][x - 1] += Value + 1;
										break;
									case 6:
										NewDestin[y][x - 1] += Value + 1;
										break;
									case 7:
										NewDestin[y - 1][x - 1] += Value + 1;
										break;
									case 8:
										NewDestin[y - 1][x] += Value + 1;
										break;
									}
									
									NewAccumulated[y][x] = true;
									Changed = true;
									++NumAccumulated;
								}
							}
						}
					}
					
					for (int i = 0; i < Destin.length; i++) {
						Destin[i] = NewDestin[i];
						Accumulated[i] = NewAccumulated[i];
					}
				}
			
				if (TheMaskBuffer != null) TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMaskBuffer));
				
				break;
			default:
				throw new Exception("Sorry, unsupported data type");
			}
		}
		catch (Exception e) {
			TheOutput = null;
			throw e;
		}
		finally {
			EndProgress();
		}
		
		return TheOutput;
	}
	
	/**
	 * Turns an accumulation raster and its direction raster into line strings in TheOutputLayer,
	 * which first gets a new empty table. Each round picks the unmarked interior pixel with the
	 * largest accumulation at or above MinCount, marks it and traces upstream from it. Every
	 * traced run of more than one pixel becomes a line.
	 */
	private void FindNetwork(STRaster TheAccumulation, STRaster TheDirections, int MinCount, STLayerRegions TheOutputLayer) throws Exception
	{
		STRaster TheOutput = null;
		
		// Accumulation must be INT32 and directions UINT8, matching what FindAccumulation and
		// FlowDirection write.
		TheAccumulation = GetMatchingInputRaster(TheAccumulation, Accumulation_DataTypes, true); 
		TheDirections = GetMatchingInputRaster(TheDirections, Direction_DataTypes, true); 
		
		StartProgress("Creating the stream network", "");
		try {
			TheOutput = new STRaster();
			TheOutput.CopyPropertiesButNotData(TheAccumulation);
			TheOutput.SetDataType(STRaster.DATA_TYPE.UINT8);
			TheOutput.Allocate();
		
			// Set before any trace, since FindReaches and AddEdge read these fields rather than
			// taking them as parameters.
			WidthInPixels = TheAccumulation.GetWidthInPixels();
			HeightInPixels = TheAccumulation.GetHeightInPixels();
			LengthInPixels = WidthInPixels * HeightInPixels;
			
			TheOutputVectorLayer = TheOutputLayer;
			TheInputAccumulationRaster = TheAccumulation;
			
			TheOutputVectorLayer.SetTable(new STTable());
			
			// Nonzero entries mark pixels already placed on a stream; FindReaches only follows
			// unmarked pixels, so no pixel joins two traces.
			byte[][] TheOutputBuffer = TheOutput.GetMatrixOfBytes();
			byte[][] TheDirectionBuffer = TheDirections.GetMatrixOfBytes();
			
			if (TheDirectionBuffer == null) throw new Exception("Sorry, the direction raster must be 8-bit");
			
			switch (TheAccumulation.GetDataType()) {
			case INT32:
				int[][] TheAccumulationBuffer = TheAccumulation.GetMatrixOfInts();		
			
				boolean HaveValue = true;
				
				// Each round starts one trace; the loop ends when no unmarked pixel reaches
				// MinCount, or after a million rounds.
				for (int Count = 0; HaveValue && Count < 1000000; Count++) {
					HaveValue = false;
					// Starting one below MinCount lets the strict > accept a value equal to
					// MinCount; ties keep the first pixel in scan order, topmost then leftmost.
					int MaxValue = MinCount - 1;
					int MaxX = -1;
					int MaxY = -1;
					
					for (int y = 1; y < HeightInPixels - 1; y++) {
						UpdateProgress("", 0, HeightInPixels * 2, y);
						
						for (int x = 1; x < WidthInPixels - 1; x++) {
							if (TheAccumulationBuffer[y][x] > MaxValue && TheOutputBuffer[y][x] == 0) {
								MaxValue = TheAccumulationBuffer[y][x];
								
								MaxX = x;
								MaxY = y;
							}
						}
					}
					
					if (MaxValue >= MinCount) {
						HaveValue = true;
						// -1 marks the start of a trace; FindReaches marks the pixels it adds with
						// -127.
						TheOutputBuffer[MaxY][MaxX] = (byte)-1;
						
						// Full-raster buffers, so a trace can hold every pixel; the start sits at
						// index 0 and FindReaches appends after it.
						int[] Xs = new int[LengthInPixels];
						int[] Ys = new int[LengthInPixels];
						
						Xs[0] = MaxX;
						Ys[0] = MaxY;
						
						int NumPixels = 1;
						
						int RidgeDepth = 0;
						
						// FindReaches recurses once per traced pixel, so it runs on a thread of its own with
						// a 1 GB stack, room for a stream millions of pixels long, while this one waits.
						int StartX = MaxX, StartY = MaxY, StartNumPixels = NumPixels;
						// The Start copies exist because the lambda can only capture effectively
						// final locals, and MaxX, MaxY and NumPixels are reassigned.
						FutureTask<Integer> TheTrace = new FutureTask<Integer>(() -> FindReaches(StartX, StartY, MinCount, TheOutputBuffer, TheAccumulationBuffer, TheDirectionBuffer, RidgeDepth, Xs, Ys, StartNumPixels));
						new Thread(null, TheTrace, "Stream network", 1L << 30).start();
						// get blocks until the trace thread ends, so the shared buffers are never
						// used by both threads at once.
						try { NumPixels = TheTrace.get(); }
						catch (ExecutionException e) { throw (e.getCause() instanceof Exception) ? (Exception)e.getCause() : e; }
						
						// FindReaches returns the end of the run still attached to the start
						// pixel; branches it split off are already written.
						if (NumPixels > 1) AddEdge(Xs, Ys, 0, NumPixels);
					} 
				}
				
				TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheOutputBuffer));
				
				break;
			default:
				throw new Exception("Sorry, unsupported data type");
			}
		}
		catch (Exception e) {
			TheOutput = null;
			throw e;
		}
		finally {
			EndProgress();
		}
	}
	
	/**
	 * Follows the stream upstream from (MaxX, MaxY), appending pixels to Xs and Ys from index
	 * OriginalNumPixels and recursing once per pixel. When at most one branch leaves this pixel it
	 * returns the new end index, so a single chain keeps growing the caller's line. Where branches
	 * split, AddEdge writes each one as its own line starting at the junction, and the caller gets
	 * OriginalNumPixels back.
	 */
	private int FindReaches(int MaxX, int MaxY, int MinCount, byte[][] TheOutputBuffer, int[][] TheAccumulationBuffer, byte[][] TheDirectionBuffer, int RidgeDepth, int[] Xs, int[] Ys, int OriginalNumPixels) throws Exception
	{
		int NumRidges = 0;
		int NumPixels = OriginalNumPixels;
		int NewMaxX = 0, NewMaxY = 0, NewMaxValue = 0;
		int MaxValue = 0;
		int Count = 0;
		
		// Repeats until no unmarked upstream neighbour reaches MinCount, so every qualifying
		// tributary here is followed, the largest remaining one first.
		while (MaxValue != -1) {
			MaxValue = -1;
			NewMaxValue = MinCount - 1;
			NewMaxX = -1;
			NewMaxY = -1;
			
			if (MaxY > 0) {
				if (MaxX > 0) {
					// The upper-left neighbour qualifies only if it is unmarked, beats the best so
					// far and is coded 3, i.e. drains down-right into this pixel; the seven checks
					// below mirror this with the code pointing back here.
					if (TheOutputBuffer[MaxY - 1][MaxX - 1] == 0 && TheAccumulationBuffer[MaxY - 1][MaxX - 1] > NewMaxValue && TheDirectionBuffer[MaxY - 1][MaxX - 1] == 3) {
						NewMaxValue = TheAccumulationBuffer[MaxY - 1][MaxX - 1];
						NewMaxX = MaxX - 1;
						NewMaxY = MaxY - 1;
					}
				}
				
				// Above
					
				if (TheOutputBuffer[MaxY - 1][MaxX] == 0 && TheAccumulationBuffer[MaxY - 1][MaxX] > NewMaxValue && TheDirectionBuffer[MaxY - 1][MaxX] == 4) {
					NewMaxValue = TheAccumulationBuffer[MaxY - 1][MaxX];
					NewMaxX = MaxX;
					NewMaxY = MaxY - 1;
				}
				
				// Upper right
				
				if (MaxX + 1 < WidthInPixels) {
					if (TheOutputBuffer[MaxY - 1][MaxX + 1] == 0 && TheAccumulationBuffer[MaxY - 1][MaxX + 1] > NewMaxValue && TheDirectionBuffer[MaxY - 1][MaxX + 1] == 5) {
						NewMaxValue = TheAccumulationBuffer[MaxY - 1][MaxX + 1];
						NewMaxX = MaxX + 1;
						NewMaxY = MaxY - 1;
					}
				}
			}
				
			// Next to

			if (MaxX + 1 < WidthInPixels) {
				if (TheOutputBuffer[MaxY][MaxX + 1] == 0 && TheAccumulationBuffer[MaxY][MaxX + 1] > NewMaxValue && TheDirectionBuffer[MaxY][MaxX + 1] == 6) {
					NewMaxValue = TheAccumulationBuffer[MaxY][MaxX + 1];
					NewMaxX = MaxX + 1;
					NewMaxY = MaxY;
				}
			}
				
			if (MaxX > 0) {
				if (TheOutputBuffer[MaxY][MaxX - 1] == 0 && TheAccumulationBuffer[MaxY][MaxX - 1] > NewMaxValue && TheDirectionBuffer[MaxY][MaxX - 1] == 2) {
					NewMaxValue = TheAccumulationBuffer[MaxY][MaxX - 1];
					NewMaxX = MaxX - 1;
					NewMaxY = MaxY;
				}
			}
			
			// Below
			
			if (MaxY + 1 < HeightInPixels) {
				if (MaxX > 0) {
					if (TheOutputBuffer[MaxY + 1][MaxX - 1] == 0 && TheAccumulationBuffer[MaxY + 1][MaxX - 1] > NewMaxValue && TheDirectionBuffer[MaxY + 1][MaxX - 1] == 1) {
						NewMaxValue = TheAccumulationBuffer[MaxY + 1][MaxX - 1];
						NewMaxX = MaxX - 1;
						NewMaxY = MaxY + 1;
					}
				}
				
				if (TheOutputBuffer[MaxY + 1][MaxX] == 0 && TheAccumulationBuffer[MaxY + 1][MaxX] > NewMaxValue && TheDirectionBuffer[MaxY + 1][MaxX] == 8) {
					NewMaxValue = TheAccumulationBuffer[MaxY + 1][MaxX];
					NewMaxX = MaxX;
					NewMaxY = MaxY + 1;
				}
					
				if (MaxX + 1 < WidthInPixels) {
					if (TheOutputBuffer[MaxY + 1][MaxX + 1] == 0 && TheAccumulationBuffer[MaxY + 1][MaxX + 1] > NewMaxValue && TheDirectionBuffer[MaxY + 1][MaxX + 1] == 7) {
						NewMaxValue = TheAccumulationBuffer[MaxY + 1][MaxX + 1];
						NewMaxX = MaxX + 1;
						NewMaxY = MaxY + 1;
					}
				}
			}
		
			// NewMaxValue began at MinCount - 1, so reaching MinCount means some neighbour
			// qualified.
			if (NewMaxValue >= MinCount) {
				MaxValue = NewMaxValue;
				
				// This marks the pixel as part of the network
				
				TheOutputBuffer[NewMaxY][NewMaxX] = (byte)-127;
				
				// At a second branch, the first branch is written out and the buffer rewound to
				// the junction. It runs from the junction at OriginalNumPixels - 1 through the
				// pixels that branch added. Example: OriginalNumPixels 5 and NumPixels 9 write
				// indices 4 to 8, five points, and the next branch restarts at index 5.
				if (NumRidges > 0) {
					AddEdge(Xs, Ys, OriginalNumPixels - 1, NumPixels - OriginalNumPixels + 1);
					NumPixels = OriginalNumPixels;
					MaxValue = 0;
				}
				
				Xs[NumPixels] = NewMaxX;
				Ys[NumPixels] = NewMaxY;
				
				++NumPixels;
				++RidgeDepth;
				
				// Returns either the end of an unbroken chain or, after a split, the index the
				// call started from.
				NumPixels = FindReaches(NewMaxX, NewMaxY, MinCount, TheOutputBuffer, TheAccumulationBuffer, TheDirectionBuffer, RidgeDepth, Xs, Ys, NumPixels);
				
				--RidgeDepth;
				
				++NumRidges;
			}
			
			++Count;
		}
				
		// With two or more branches the last one exists only in the buffer, so it is written here
		// and rewound; with one branch the chain is left for the caller to extend.
		if (NumRidges > 1) {
			AddEdge(Xs, Ys, OriginalNumPixels - 1, NumPixels - OriginalNumPixels + 1);
			
			NumPixels = OriginalNumPixels;
		}
		
		return NumPixels;
	}
	
	/**
	 * Writes NumPixels points of Xs and Ys from OffsetToFirstPixel as a line string in a new row
	 * of TheOutputVectorLayer. Pixel indices become reference coordinates through
	 * TheInputAccumulationRaster. Runs of fewer than two points are ignored.
	 */
	private void AddEdge(int[] Xs, int[] Ys, int OffsetToFirstPixel, int NumPixels) throws Exception
	{
		if (NumPixels > 1) {
			double[] RefXs = new double[NumPixels];
			double[] RefYs = new double[NumPixels];
				
			for (int i = 0; i < NumPixels; i++) {
				RefXs[i] = TheInputAccumulationRaster.GetRefXFromPixelX(Xs[OffsetToFirstPixel + i]);
				RefYs[i] = TheInputAccumulationRaster.GetRefYFromPixelY(Ys[OffsetToFirstPixel + i]);
			}
			
			int Index = TheOutputVectorLayer.InsertRow(-1);
						
			STRegion TheRegion = TheOutputVectorLayer.GetRegion(Index);
				
			TheRegion.SetType(STRegion.TYPE.LINESTRINGS);
			TheRegion.SetRegion(new double[][] { RefXs, RefYs }, NumPixels);
		}
	}
	
	/**
	 * Stores Type only when it differs from FILL_SINK; SetProperties keeps the current value when
	 * the key is absent.
	 */
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception 
	{
		super.GetProperties(TheSettings);
		
		if (Type != TYPE.FILL_SINK) TheSettings.Add(STWater.class, "Type", Type.name());
	}
	
	/**
	 * Reads Type back by name; TYPE.valueOf throws IllegalArgumentException for a name that is not
	 * one of its constants.
	 */
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception 
	{
		super.SetProperties(TheSettings);
		
		Type = TYPE.valueOf(TheSettings.Get(STWater.class, "Type", Type.name()));
	}

	@Override
	public STBase.PHASE GetPhase() 
	{
		return STBase.PHASE.DEVELOPMENT;
	}
	
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		
		TheDialog.AddTabPanel("Settings", new STWaterPanel(), true);
	}

	/**
	 * STREAM_NETWORK takes the accumulation raster as input 0 and the direction raster as input 1;
	 * every other type takes a single raster.
	 */
	@Override
	public int GetNumInputs() 
	{
		int Result = 1;
		
		switch (Type) {
		case STREAM_NETWORK:
			Result = 2;
			break;
		}
		
		return Result;
	}

	/**
	 * Every input must be a raster layer, whatever the index or type.
	 */
	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
		Class[] Result = { STLayerRaster.class };
		
		return Result;
	}

	@Override
	public int GetNumOutputs() 
	{
		return 1;
	}

	/**
	 * STREAM_NETWORK and WATERSHEDS produce a regions layer of vector shapes; the other types
	 * produce a raster layer.
	 */
	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
	{
		Class[] Result = null;
		
		Result = new Class[] { STLayerRaster.class };
		
		switch (Type) {
		case STREAM_NETWORK: case WATERSHEDS:
			Result = new Class[] { STLayerRegions.class };
			break;
		}
		
		return Result;
	}

	@Override
	public String GetDefaultOutputName(int Index) throws Exception 
	{
		String Result = "Water";

		switch (Type) {
		case STREAM_NETWORK:
			Result = "Stream Network";
			break;
		case WATERSHEDS:
			Result = "Watersheds";
			break;
		case FILL_SINK:
			Result = "Filled Sinks";
			break;
		case FLOW_DIRECTION:
			Result = "Flow Direction";
			break;
		case FLOW_ACCUMULATION:
			Result = "Flow Accumulation";
			break;
		}		
		
		return Result;
	}

	/**
	 * Runs the step Type selects on input 0 and stores its result in output 0; STREAM_NETWORK also
	 * reads input 1 and writes lines into the regions output instead of setting a raster.
	 */
	@Override
	public void Process() throws Exception
	{
		STLayerRaster TheSourceLayer = (STLayerRaster)GetInput(0);
		STRaster TheInput = TheSourceLayer.GetRaster();
		
		switch (Type) {
		case STREAM_NETWORK:
			STLayerRaster TheSourceLayer2 = (STLayerRaster)GetInput(1);
			STRaster TheInput2 = TheSourceLayer2.GetRaster();
			
			STLayerRegions TheOutputLayer = (STLayerRegions)GetOutput(0);
			
			FindNetwork(TheInput, TheInput2, MinAccumulation, TheOutputLayer);
			
			break;
		case WATERSHEDS:
			throw new Exception("Sorry, not implemented yet");
		case FILL_SINK:
			STLayerRaster TheOutputLayer2 = (STLayerRaster)GetOutput(0);
			STRaster TheRaster = FillSink(TheInput);
			if (TheRaster != null) TheOutputLayer2.SetRaster(TheRaster);
			break;
		case FLOW_DIRECTION:
			STLayerRaster TheOutputLayer3 = (STLayerRaster)GetOutput(0);
			STRaster TheDirectionRaster = FlowDirection(TheInput);
			
			// FlowOverFlat edits the codes before the raster is attached, and the layer then gets
			// a direction painter as its first content to draw them.
			if (TheInput != null) {
				if (FlowOverFlatFlag) FlowOverFlat(TheInput, TheDirectionRaster);
			
				TheOutputLayer3.SetRaster(TheDirectionRaster);
				TheOutputLayer3.InsertContentAtStart(new STPainterRasterDirection(), true);
			}
						
			break;
		case FLOW_ACCUMULATION:
			STLayerRaster TheOutputLayer4 = (STLayerRaster)GetOutput(0);
			STRaster TheRaster2 = FindAccumulation(TheInput);
			if (TheRaster2 != null) TheOutputLayer4.SetRaster(TheRaster2);
			break;
		}
	}
	
	@Override
	public String GetMenuItemText()
	{
		return "Water...";
	}
	
	public void SetType(TYPE New)
	{
		Type = New;
	}
	
	public TYPE GetType()
	{
		return Type;
	}
	
	/**
	 * No range check: at zero, every pixel with a count qualifies for the stream network.
	 */
	public void SetMinAccumulation(int New)
	{
		MinAccumulation = New;
	}
	
	public int GetMinAccumulation()
	{
		return MinAccumulation;
	}
	
	public void SetFlowOverFlat(boolean New)
	{
		FlowOverFlatFlag = New;
	}
	
	public boolean GetFlowOverFlat()
	{
		return FlowOverFlatFlag;
	}
}
