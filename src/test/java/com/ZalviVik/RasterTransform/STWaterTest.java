/*
 * Runs the water transform on a small synthetic DEM: flow directions, sink filling, flow
 * accumulation and stream networks, along with the settings dialog path and integer DEMs offset
 * past the signed limits. Outputs are chained: FILL_SINK output feeds FLOW_DIRECTION, whose output
 * feeds FLOW_ACCUMULATION. STREAM_NETWORK takes the accumulation as input 0 and the directions as
 * input 1. Streams builds one-row cases directly, to test side columns and a very long stream.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STSettingsDialog;

import org.junit.Test;

/**
 * A 7 x 7 DEM falling 10 per row to the south, with a valley down column 3 (5 lower per column
 * toward it) and a pit at (5, 2).
 */
public class STWaterTest {

	private static STLayerRaster NewDEMLayer() throws Exception { return NewDEMLayer(STRaster.DATA_TYPE.FLOAT32,0); }
	private static STLayerRaster NewDEMLayer(STRaster.DATA_TYPE Type, int Offset) throws Exception {
		STRaster TheDEM = new STRaster();
		TheDEM.SetWidthInPixels(7);
		TheDEM.SetHeightInPixels(7);
		TheDEM.SetDataType(Type);
		TheDEM.SetBounds(new STBounds(0,7,7,-7));
		TheDEM.Allocate();
		// Elevation at (x, y) is Offset + 100 - 10y + 5|x - 3|, so (1, 1) is 100 and (3, 3) is 70;
		// the pit at (5, 2) would be 90 and is set to Offset + 50.
		for (int y = 0; y < 7; y++)
			for (int x = 0; x < 7; x++) TheDEM.SetPixel(x,y,0,Offset + 100 - 10 * y + 5 * Math.abs(x - 3));
		TheDEM.SetPixel(5,2,0,Offset + 50);
		STLayerRaster TheLayer = new STLayerRaster();
		TheLayer.SetRaster(TheDEM);
		return TheLayer;
	}

	private static STWater Run(STWater.TYPE Type, STLayerRaster Input0, STLayerRaster Input1) throws Exception {
		STWater TheWater = new STWater();
		TheWater.SetType(Type);
		// The stream assertions below expect streams of 3 or more, which matches this threshold.
		TheWater.SetMinAccumulation(3);
		TheWater.SetInput(0,Input0);
		if ( Input1 != null ) TheWater.SetInput(1,Input1);
		TheWater.Process();
		return TheWater;
	}
	private static STLayerRaster RunRaster(STWater.TYPE Type, STLayerRaster Input) throws Exception {
		return (STLayerRaster)Run(Type,Input,null).GetOutput(0);
	}

	@Test
	public void FillSinksDirectionsAccumulationAndStreams() throws Exception {
		STLayerRaster TheDEM = NewDEMLayer();
		byte[][] RawDirections = RunRaster(STWater.TYPE.FLOW_DIRECTION,TheDEM).GetRaster().GetMatrixOfBytes();
		// Byte matrices index [row][column], so [2][5] is the pit at x 5, y 2.
		assertEquals(9,RawDirections[2][5]); // the pit is a sink
		assertEquals(3,RawDirections[1][1]); // down-right into the valley
		assertEquals(4,RawDirections[2][3]); // down the valley
		assertEquals(5,RawDirections[4][5]); // down-left into the valley

		STLayerRaster TheFilled = RunRaster(STWater.TYPE.FILL_SINK,TheDEM);
		STRaster Filled = TheFilled.GetRaster();
		// The pit's eight neighbours range from 75 at (4, 3) to 105 at (6, 1), so filling raises
		// 50 to 75, and the lines after check that (3, 3) keeps its 70 and the input DEM is
		// unchanged.
		assertEquals(75,Filled.GetPixel(5,2,0),0); // raised to its lowest neighbour
		assertEquals(70,Filled.GetPixel(3,3,0),0);
		assertEquals(50,TheDEM.GetRaster().GetPixel(5,2,0),0);

		STLayerRaster TheDirections = RunRaster(STWater.TYPE.FLOW_DIRECTION,TheFilled);
		byte[][] Directions = TheDirections.GetRaster().GetMatrixOfBytes();
		assertEquals(5,Directions[2][5]); // the filled pit was flat and now follows its neighbour
		assertEquals(3,Directions[1][4]);

		// Moving south down the valley column, the counts grow 6, 13, 18, 23, and the outlet row
		// has the largest.
		STLayerRaster TheAccumulation = RunRaster(STWater.TYPE.FLOW_ACCUMULATION,TheDirections);
		int[][] Counts = TheAccumulation.GetRaster().GetMatrixOfInts();
		assertEquals(0,Counts[1][1]);
		assertEquals(2,Counts[2][3]);
		assertEquals(2,Counts[2][5]);
		assertEquals(3,Counts[3][4]);
		assertEquals(6,Counts[3][3]);
		assertEquals(13,Counts[4][3]);
		assertEquals(18,Counts[5][3]);
		assertEquals(23,Counts[6][3]);

		// Streams of 3 or more: the valley from (3,5) up to the junction at (3,4), then to (3,3) and (4,3)
		STLayerRegions TheStreams = (STLayerRegions)Run(STWater.TYPE.STREAM_NETWORK,TheAccumulation,TheDirections).GetOutput(0);
		assertEquals(3,TheStreams.GetNumFeatures());
		// Bounds are cell centres: column 3 is x 3.5, and with YMax 7, rows 3 and 4 are y 3.5 and
		// 2.5.
		STBounds First = TheStreams.GetRegion(0).GetBounds();
		assertEquals(3.5,First.GetXMin(),1e-9);
		assertEquals(3.5,First.GetXMax(),1e-9);
		assertEquals(2.5,First.GetYMin(),1e-9);
		assertEquals(3.5,First.GetYMax(),1e-9);

		try {
			// WATERSHEDS throws, and the test pins its exact message.
			Run(STWater.TYPE.WATERSHEDS,TheDEM,null);
			fail();
		} catch (Exception TheException) {
			assertEquals("Sorry, not implemented yet",TheException.getMessage());
		}
	}

	@Test
	public void SettingsDialogRunsWater() throws Exception {
		STLayerRaster TheDEM = NewDEMLayer();
		STWater TheWater = new STWater();
		// This is set before the dialog is built, so the dialog must show it and hand it back
		// unchanged through GetSettingsFromUI.
		TheWater.SetFlowOverFlat(false);
		STSettingsDialog TheDialog = TheWater.NewSettingsDialog(null,false,true);
		TheDialog.SetInput(0,TheDEM);
		TheDialog.GetSettingsFromUI();
		TheDialog.OKPressed();
		assertFalse(TheWater.GetFlowOverFlat());
		STLayerRaster TheOutput = (STLayerRaster)TheWater.GetOutput(0);
		// With no type set, the dialog run fills sinks: its output is named Filled Sinks and the
		// pit rises to 75.
		assertEquals("Filled Sinks",TheOutput.GetName());
		assertEquals(75,TheOutput.GetRaster().GetPixel(5,2,0),0);
	}

	/** UINT8 and UINT16 elevations across the signed limit give the same fill and directions. */
	@Test
	public void IntegerDEMsReadUnsigned() throws Exception {
		STLayerRaster TheFilled = RunRaster(STWater.TYPE.FILL_SINK,NewDEMLayer());
		byte[][] Expected = RunRaster(STWater.TYPE.FLOW_DIRECTION,TheFilled).GetRaster().GetMatrixOfBytes();
		// Offset 50 puts the UINT8 DEM at 90..165, across 127. Offset 32700 puts the UINT16 DEM at
		// 32740..32815, across 32767. Read as signed, the upper values would turn negative and the
		// fill and directions would change.
		for (int Offset : new int[] { 50, 32700 }) {
			STLayerRaster TheDEM = NewDEMLayer((Offset < 256) ? STRaster.DATA_TYPE.UINT8 : STRaster.DATA_TYPE.UINT16,Offset);
			assertEquals(9,RunRaster(STWater.TYPE.FLOW_DIRECTION,TheDEM).GetRaster().GetMatrixOfBytes()[2][5]);
			TheFilled = RunRaster(STWater.TYPE.FILL_SINK,TheDEM);
			assertEquals(Offset + 75,TheFilled.GetRaster().GetPixel(5,2,0),0);
			assertArrayEquals(Expected,RunRaster(STWater.TYPE.FLOW_DIRECTION,TheFilled).GetRaster().GetMatrixOfBytes());
		}
	}

	/** The stream network of 3-row rasters whose middle row holds the accumulations and directions given. */
	private static STLayerRegions Streams(int[] Accumulations, int[] Directions) throws Exception {
		STLayerRaster[] TheLayers = new STLayerRaster[2];
		for (int i = 0; i < 2; i++) {
			STRaster TheRaster = new STRaster();
			TheRaster.SetWidthInPixels(Directions.length);
			TheRaster.SetHeightInPixels(3);
			// Accumulations go into an INT32 raster for input 0 and directions into a UINT8 raster
			// for input 1; only the middle row is written.
			TheRaster.SetDataType((i == 0) ? STRaster.DATA_TYPE.INT32 : STRaster.DATA_TYPE.UINT8);
			TheRaster.SetBounds(new STBounds(0,3,Directions.length,-3));
			TheRaster.Allocate();
			for (int x = 0; x < Directions.length; x++) TheRaster.SetPixel(x,1,0,(i == 0) ? Accumulations[x] : Directions[x]);
			TheLayers[i] = new STLayerRaster();
			TheLayers[i].SetRaster(TheRaster);
		}
		return (STLayerRegions)Run(STWater.TYPE.STREAM_NETWORK,TheLayers[0],TheLayers[1]).GetOutput(0);
	}

	/** Streams traced into the first and the last column, and one 200000 pixels long. */
	@Test
	public void StreamsReachTheSideColumnsAndRunLong() throws Exception {
		// The two side columns each start a stream of their own: one begins at column 0's centre x
		// 0.5, the other ends at column 4's centre x 4.5.
		STLayerRegions TheStreams = Streams(new int[] { 5, 9, 0, 9, 5 },new int[] { 2, 0, 0, 0, 6 });
		assertEquals(2,TheStreams.GetNumFeatures());
		assertEquals(0.5,TheStreams.GetRegion(0).GetBounds().GetXMin(),1e-9);
		assertEquals(4.5,TheStreams.GetRegion(1).GetBounds().GetXMax(),1e-9);
		int Length = 200000;
		int[] Accumulations = new int[Length], Directions = new int[Length];
		// Column 0 keeps 0, and accumulation falls from 199999 to 1 along the row. The last cell
		// at or above the threshold 3 is column Length - 3, whose centre is Length - 2.5.
		for (int x = 1; x < Length; x++) { Accumulations[x] = Length - x; Directions[x] = 6; }
		TheStreams = Streams(Accumulations,Directions);
		assertEquals(1,TheStreams.GetNumFeatures());
		assertEquals(Length - 2.5,TheStreams.GetRegion(0).GetBounds().GetXMax(),1e-9);
	}
}
