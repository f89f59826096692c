package com.ZalviVik.JOGL;

import com.ZalviVik.Base.STReport;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * The panel a 3D view renders into: each paint draws the view.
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
