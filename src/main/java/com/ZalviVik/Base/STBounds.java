package com.ZalviVik.Base;

import java.awt.Rectangle;

/**
 * A box given by its left X, top Y, width and height. Heights are negative for boxes in Y-up
 * (map) coordinates, so YMin = YMax + Height; the tests below work with either sign.
 */
public class STBounds implements Cloneable
{
	private double XMin, YMax, Width, Height;

	public STBounds(double XMin, double YMax, double Width, double Height)
	{
		this.XMin = XMin;
		this.YMax = YMax;
		this.Width = Width;
		this.Height = Height;
	}

	@Override
	public Object clone()
	{
		return new STBounds(XMin, YMax, Width, Height);
	}

	public double GetXMin() throws Exception { return XMin; }
	public double GetYMax() throws Exception { return YMax; }
	public double GetXMax() throws Exception { return XMin + Width; }
	public double GetYMin() throws Exception { return YMax + Height; }
	public double GetWidth() throws Exception { return Width; }
	public double GetHeight() throws Exception { return Height; }
	public void SetWidth(double New) throws Exception { Width = New; }
	public void SetHeight(double New) throws Exception { Height = New; }

	/** Moves the left edge and keeps the right edge. */
	public void SetXMin(double New) throws Exception
	{
		Width = XMin + Width - New;
		XMin = New;
	}

	/** Moves the box, keeping its size, so its left edge is at New. */
	public void PositionXMin(double New) throws Exception { XMin = New; }
	/** Moves the box, keeping its size, so its top is at New. */
	public void PositionYMax(double New) throws Exception { YMax = New; }

	/**
	 * Widens the box by DX on the left and right and by DY at the top and bottom; DY carries the
	 * sign of the height, so (T,-T) widens a Y-up box by T on every side. These bounds are 2D,
	 * so DZ changes nothing.
	 */
	public void Expand(double DX, double DY, double DZ) throws Exception
	{
		XMin -= DX;
		Width += 2 * DX;
		YMax -= DY;
		Height += 2 * DY;
	}

	private double Left() { return Math.min(XMin, XMin + Width); }
	private double Right() { return Math.max(XMin, XMin + Width); }
	private double Bottom() { return Math.min(YMax, YMax + Height); }
	private double Top() { return Math.max(YMax, YMax + Height); }

	/** True when (RefX,RefY) lies in the box widened by Tolerance (edges included). */
	public boolean In(double RefX, double RefY, double Tolerance) throws Exception
	{
		return RefX >= Left() - Tolerance && RefX <= Right() + Tolerance
			&& RefY >= Bottom() - Tolerance && RefY <= Top() + Tolerance;
	}

	/** True when the two boxes share any point (touching counts). */
	public boolean Overlaps(STBounds Other) throws Exception
	{
		return Left() <= Other.Right() && Other.Left() <= Right()
			&& Bottom() <= Other.Top() && Other.Bottom() <= Top();
	}

	/** The box as a java.awt.Rectangle (e.g. window bounds): (XMin,YMax) is its corner, sizes are absolute. */
	public Rectangle GetRectangle() throws Exception
	{
		return new Rectangle(STBase.Round(XMin), STBase.Round(YMax), STBase.Round(Math.abs(Width)), STBase.Round(Math.abs(Height)));
	}

	/** "XMin,YMax,Width,Height", the form STProperties reads back. */
	@Override
	public String toString()
	{
		return XMin + "," + YMax + "," + Width + "," + Height;
	}
}
