package com.ZalviVik.Pyramid;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Scene.STLayerVectors;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier;

import java.io.File;
import java.io.FileWriter;

/**
 * A tile pyramid over a vector layer. Zoom level TopZoomLevel has tiles TileRefWidth wide; each level
 * above doubles the tile width, so level 0 has one tile covering the whole layer. Columns count from
 * the left of the original bounds and rows down from its top.
 */
public class STPyramid {

	/** A tile is drawn this many pixels wide, so features are simplified to a tile width over this. */
	private static final int TILE_PIXELS = 256;

	private STLayerVectors TheLayer = null;
	private STBounds OriginalBounds = null;
	private double TileRefWidth = 0;
	private int TopZoomLevel = 0;

	/** Sets up the pyramid of the layer with NumTopTiles tiles across the wider side at the top zoom level. */
	public STPyramid(STLayerVectors Layer, int NumTopTiles) throws Exception {
		TheLayer = Layer;
		OriginalBounds = Layer.GetBounds();
		if (OriginalBounds == null)
			throw new Exception("Sorry, the layer " + Layer.GetName() + " has no features for a pyramid");
		double Size = Math.max(OriginalBounds.GetWidth(), -OriginalBounds.GetHeight());
		TopZoomLevel = (int) Math.ceil(Math.log(Math.max(NumTopTiles, 1)) / Math.log(2));
		TileRefWidth = ((Size > 0) ? Size : 1) / Math.pow(2, TopZoomLevel);
	}

	public STBounds GetOriginalBounds() {
		return OriginalBounds;
	}

	public int GetTopZoomLevel() {
		return TopZoomLevel;
	}

	public double GetTileRefWidth() {
		return TileRefWidth;
	}

	public int GetMinColumn() {
		return 0;
	}

	public int GetMaxColumn() throws Exception {
		return GetNumColumns() - 1;
	}

	/** Number of tile columns at the top zoom level. */
	public int GetNumColumns() throws Exception {
		return Math.max(1, (int) Math.ceil(OriginalBounds.GetWidth() / TileRefWidth));
	}

	public int GetMinRow() {
		return 0;
	}

	public int GetMaxRow() throws Exception {
		return GetNumRows() - 1;
	}

	public int GetNumRows() throws Exception {
		return Math.max(1, (int) Math.ceil(-OriginalBounds.GetHeight() / TileRefWidth));
	}

	/** Pixel value range of a raster pyramid; a vector pyramid has none (null). */
	public double[] GetOverallMinMaxes() {
		return null;
	}

	/** Bounds of a tile (negative height). */
	public STBounds GetTileBounds(int Zoom, int Column, int Row) throws Exception {
		double Width = TileRefWidth * Math.pow(2, TopZoomLevel - Zoom);
		return new STBounds(OriginalBounds.GetXMin() + Column * Width, OriginalBounds.GetYMax() - Row * Width, Width, -Width);
	}

	/**
	 * Writes Folder/Zoom/Column/Row.js for every tile holding features: the indexes and coordinates of
	 * the features whose bounds overlap the tile, simplified to the tile's pixel size.
	 */
	public void SaveToJSON(STFileHandler TheHandler, String Folder) throws Exception {
		GeometryFactory TheFactory = new GeometryFactory();
		for (int Zoom = 0; Zoom <= TopZoomLevel; Zoom++) {
			TheHandler.UpdateProgress("Saving zoom level " + Zoom, 0, TopZoomLevel + 1, Zoom);
			int Scale = (int) Math.pow(2, TopZoomLevel - Zoom);
			for (int Column = 0; Column <= (GetNumColumns() - 1) / Scale; Column++)
				for (int Row = 0; Row <= (GetNumRows() - 1) / Scale; Row++) {
					STBounds Tile = GetTileBounds(Zoom, Column, Row);
					Geometry TileBox = TheFactory.toGeometry(new com.vividsolutions.jts.geom.Envelope(Tile.GetXMin(), Tile.GetXMax(), Tile.GetYMin(), Tile.GetYMax()));
					StringBuilder Text = new StringBuilder();
					for (int i = 0; i < TheLayer.GetNumFeatures(); i++) {
						Geometry TheGeometry = TheLayer.GetGeometry(i);
						if (TheGeometry == null || !TheGeometry.intersects(TileBox))
							continue;
						Geometry Simple = DouglasPeuckerSimplifier.simplify(TheGeometry, Tile.GetWidth() / TILE_PIXELS);
						Text.append(Text.length() == 0 ? "" : ",\r\n").append("{\"Index\":").append(i).append(",\"Coordinates\":[");
						Coordinate[] Coordinates = Simple.getCoordinates();
						for (int j = 0; j < Coordinates.length; j++)
							Text.append(j == 0 ? "" : ",").append(Coordinates[j].x).append(',').append(Coordinates[j].y);
						Text.append("]}");
					}
					if (Text.length() > 0) {
						File TheFile = new File(Folder, Zoom + File.separator + Column + File.separator + Row + ".js");
						TheFile.getParentFile().mkdirs();
						try (FileWriter TheWriter = new FileWriter(TheFile)) {
							TheWriter.write("{\"Features\":[\r\n" + Text + "\r\n]}\r\n");
						}
					}
				}
		}
	}
}
