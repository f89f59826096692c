package com.ZalviVik.JOGL;

import com.ZalviVik.Base.STReport;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Stand-in for the panel an OpenGL 3D view renders into (see STView3D): each paint draws the view.
 */
public class STPanel3D extends JPanel {
	private final STView3D TheView;

	public STPanel3D(STView3D TheView3D) {
		TheView = TheView3D;
	}

	@Override
	protected void paintComponent(Graphics TheGraphics) {
		try {
			TheView.Paint((Graphics2D) TheGraphics);
		} catch (Exception e) {
			STReport.Error(e);
		}
	}
}
