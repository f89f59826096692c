/*
 * Holds a view's drawing attributes as plain mutable fields and builds AWT Font and Stroke objects
 * from them on each request. The fill and pen colours come only from the constructor and may be
 * null. Font colour, line width, symbol size, font name and font size start at fixed values that
 * the setters overwrite.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBase;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;

/**
 * How a view draws: fill and pen colours, line width, the size of point symbols and the font.
 */
public class STStyle extends STBase {
	private Color FillColor;
	private Color PenColor;
	private Color FontColor = Color.BLACK;
	private double LineWidth = 1;
	private double SymbolSize = 8;
	private String FontName = "SansSerif";
	private double FontSize = 10;

	public STStyle(Color NewFillColor, Color NewPenColor) {
		FillColor = NewFillColor;
		PenColor = NewPenColor;
	}

	public Color GetFillColor() throws Exception { return FillColor; }
	public void SetFillColor(Color New) throws Exception { FillColor = New; }
	public Color GetPenColor() throws Exception { return PenColor; }
	public void SetPenColor(Color TheColor) throws Exception { PenColor = TheColor; }
	public Color GetFontColor() throws Exception { return FontColor; }
	public void SetFontColor(Color New) throws Exception { FontColor = New; }
	public double GetLineWidth() throws Exception { return LineWidth; }
	public void SetLineWidth(double New) throws Exception { LineWidth = New; }
	/** Width and height of the symbol drawn for a point, in pixels. */
	public double GetSymbolSize() throws Exception { return SymbolSize; }
	public void SetSymbolSize(double New) throws Exception { SymbolSize = New; }
	public double GetFontSize() throws Exception { return FontSize; }
	public void SetFontSize(double New) throws Exception { FontSize = New; }
	public void SetFontName(String New) throws Exception { FontName = New; }

	/**
	 * The size is rounded to whole points, so a FontSize of 10.6 gives an 11-point plain font.
	 */
	public Font GetFont() throws Exception { return new Font(FontName, Font.PLAIN, (int) Math.round(FontSize)); }

	/**
	 * A new stroke is built on each call, so a later SetLineWidth affects only strokes made after
	 * it.
	 */
	public Stroke GetStroke() throws Exception { return new BasicStroke((float) LineWidth); }
}
