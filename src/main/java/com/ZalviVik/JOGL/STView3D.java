package com.ZalviVik.JOGL;

import com.ZalviVik.Base.STView;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerRaster;

/**
 * Stand-in for the 3D (OpenGL) view, which is not rebuilt here: nothing in the program creates a 3D
 * view. It keeps what the layers give it (z offset, z multiplier, elevation layer, theme) and draws
 * flat, as an STView, into its STPanel3D.
 */
public class STView3D extends STView {
	private STPanel3D ThePanel = null;
	private double ZOffset = 0, ZMultiplier = 1;
	private STLayerRaster ElevationLayer = null;
	private STLayer Theme = null;

	public void Set3DPanel(STPanel3D New) { ThePanel = New; }
	public void SetZOffset(double New) { ZOffset = New; }
	public void SetZMultiplier(double New) { ZMultiplier = New; }
	public void SetElevationRasterLayer(STLayerRaster New) { ElevationLayer = New; }
	public void SetTheme(STLayer New) { Theme = New; }
}
