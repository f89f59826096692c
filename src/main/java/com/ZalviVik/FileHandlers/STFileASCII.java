/*
 * Read, shared by ReadRasterInfo and ReadRaster, splits the file on whitespace and takes
 * keyword/value pairs until it meets a token that does not start with a letter. It keeps that
 * token as the first cell, then fills a FLOAT32 matrix starting with the top row. WriteRaster
 * writes the same layout back from band 0, with NO_DATA standing in for invalid and infinite
 * pixels.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.Raster.STRaster;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StreamTokenizer;

/**
 * ESRI ASCII grid files (.asc): a header (ncols, nrows, xllcorner or xllcenter, yllcorner or
 * yllcenter, cellsize, NODATA_value) and then the values row by row from the top. Grids load as
 * one-band FLOAT32 rasters whose NODATA pixels are NaN; pixels without a value are written as
 * NODATA_value.
 */
public class STFileASCII extends STFileRaster {

	/**
	 * Written as the NODATA_value and in place of invalid or infinite pixels; it is cast to long
	 * so the header reads -9999.
	 */
	public static final double NO_DATA = -9999;

	private static STFileFormatter[] TheFileFormats = { new STFileFormatter(STFileASCII.class,"ESRI ASCII Grid","asc",true,true) };

	public STFileASCII() {
		// Placement goes into the header (xllcorner, yllcorner, cellsize), so no world file is
		// asked for.
		SetWriteWorldFile(false);
	}

	@Override
	public STFileFormatter[] GetFileFormats(Class TheClass) { return TheFileFormats; }
	@Override
	public boolean SupportsWriting() { return true; }

	/** Reads the header into TheRaster and, when ReadValues is set, the values too. */
	private void Read(STRaster TheRaster, boolean ReadValues) throws Exception {
		BufferedReader TheReader = new BufferedReader(new FileReader(GetPath()));
		try {
			StreamTokenizer TheTokens = new StreamTokenizer(TheReader);
			// Without resetSyntax the tokenizer would parse numbers itself and drop exponents such
			// as 1e-3. Here every printable character joins a word and codes 0 to 32 separate
			// words, so each number arrives as text in sval.
			TheTokens.resetSyntax();
			TheTokens.wordChars(33,255);
			TheTokens.whitespaceChars(0,32);
			int Width = 0, Height = 0;
			double X = 0, Y = 0, CellWidth = 0, CellHeight = 0, NoData = Double.NaN;
			boolean Center = false;
			String FirstValue = null;
			while ( TheTokens.nextToken() == StreamTokenizer.TT_WORD ) {
				String Key = TheTokens.sval.toLowerCase();
				// A token starting with a digit, sign or point ends the header and is the first
				// grid value; it is saved because the tokenizer has already consumed it.
				if ( !Character.isLetter(Key.charAt(0)) ) { FirstValue = TheTokens.sval; break; }
				TheTokens.nextToken();
				double Value = Double.parseDouble(TheTokens.sval);
				switch ( Key ) {
					case "ncols": Width = (int)Value; break;
					case "nrows": Height = (int)Value; break;
					// Only xllcenter sets Center; the shift further down then moves both X and Y
					// by half a cell.
					case "xllcenter": Center = true; // fall through
					case "xllcorner": X = Value; break;
					case "yllcenter": case "yllcorner": Y = Value; break;
					// For each axis, the keyword read last wins among cellsize, dx and dy.
					case "cellsize": CellWidth = CellHeight = Value; break;
					case "dx": CellWidth = Value; break;
					case "dy": CellHeight = Value; break;
					case "nodata_value": NoData = Value; break;
				}
			}
			if ( ( Width <= 0 ) || ( Height <= 0 ) || ( CellWidth <= 0 ) || ( CellHeight <= 0 ) ) throw new Exception("Sorry, " + GetPath() + " is not a valid ASCII grid");
			// Center to corner: xllcenter 100.5 with cellsize 1 gives X = 100.
			if ( Center ) { X -= CellWidth / 2; Y -= CellHeight / 2; }
			TheRaster.SetWidthInPixels(Width);
			TheRaster.SetHeightInPixels(Height);
			TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
			TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
			TheRaster.SetNumBands(1);
			// Top-left origin with a negative height, so row 0 is the top: yllcorner 0, nrows 3
			// and cellsize 10 give a top of 30 and a height of -30.
			TheRaster.SetBounds(new STBounds(X,Y + Height * CellHeight,Width * CellWidth,-Height * CellHeight));
			if ( ReadValues ) {
				TheRaster.Allocate();
				float[][] TheData = TheRaster.GetMatrixOfFloats();
				for (int y = 0; y < Height; y++) {
					for (int x = 0; x < Width; x++) {
						String Token = FirstValue;
						FirstValue = null;
						if ( Token == null ) {
							if ( TheTokens.nextToken() != StreamTokenizer.TT_WORD ) throw new Exception("Sorry, " + GetPath() + " ends before all of its values");
							Token = TheTokens.sval;
						}
						double Value = Double.parseDouble(Token);
						// Exact match only; with no NODATA_value the NaN default never equals
						// anything, so every value is kept.
						TheData[y][x] = Value == NoData ? Float.NaN : (float)Value;
					}
				}
			}
		} finally {
			TheReader.close();
		}
	}

	@Override
	public void ReadRasterInfo(STRaster TheRaster) throws Exception { Read(TheRaster,false); }
	@Override
	public void ReadRaster(STRaster TheRaster) throws Exception { Read(TheRaster,true); }

	/** Writes band 0 of TheRaster; whole values are written without a decimal point. */
	@Override
	public void WriteRaster(STRaster TheRaster) throws Exception {
		BufferedWriter TheWriter = new BufferedWriter(new FileWriter(GetPath()));
		try {
			STBounds TheBounds = TheRaster.GetBounds();
			TheWriter.write("ncols " + TheRaster.GetWidthInPixels() + "\nnrows " + TheRaster.GetHeightInPixels() + "\n");
			TheWriter.write("xllcorner " + TheBounds.GetXMin() + "\nyllcorner " + TheBounds.GetYMin() + "\n");
			double CellWidth = Math.abs(TheRaster.GetPixelRefWidth()), CellHeight = Math.abs(TheRaster.GetPixelRefHeight());
			// Relative tolerance of 1e-9: cell sizes 2 and 2.5 get dx and dy, while sizes that
			// differ only by rounding get a single cellsize.
			if ( Math.abs(CellWidth - CellHeight) > CellWidth * 1e-9 ) TheWriter.write("dx " + CellWidth + "\ndy " + CellHeight + "\n");
			else TheWriter.write("cellsize " + CellWidth + "\n");
			TheWriter.write("NODATA_value " + (long)NO_DATA + "\n");
			StringBuilder TheLine = new StringBuilder();
			for (int y = 0; y < TheRaster.GetHeightInPixels(); y++) {
				TheLine.setLength(0);
				for (int x = 0; x < TheRaster.GetWidthInPixels(); x++) {
					if ( x > 0 ) TheLine.append(' ');
					double Value = TheRaster.IsValid(x,y) ? TheRaster.GetPixel(x,y,0) : NO_DATA;
					if ( Double.isInfinite(Value) ) Value = NO_DATA;
					// Whole numbers print as integers (3.0 becomes 3); FLOAT32 rasters print
					// through float, so 0.1f shows as 0.1 rather than its longer double expansion.
					if ( Value == Math.rint(Value) ) TheLine.append((long)Value);
					else if ( TheRaster.GetDataType() == STRaster.DATA_TYPE.FLOAT32 ) TheLine.append((float)Value);
					else TheLine.append(Value);
				}
				TheLine.append('\n');
				TheWriter.write(TheLine.toString());
			}
		} finally {
			TheWriter.close();
		}
	}
}
