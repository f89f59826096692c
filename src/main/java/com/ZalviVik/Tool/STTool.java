package com.ZalviVik.Tool;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STView;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * A tool of the tool panel: a view sends its mouse, wheel and key events to the current tool
 * (STApp.GetCurrentTool()). The wheel zooms, the arrow keys pan and + / - zoom with every tool.
 */
public interface STTool {
	/** True when the tool draws with the style of the style tool panel. */
	public boolean GetUsesStyle() throws Exception;

	public void MousePressed(STView TheView, MouseEvent evt) throws Exception;

	public void MouseDragged(STView TheView, MouseEvent evt) throws Exception;

	public void MouseReleased(STView TheView, MouseEvent evt) throws Exception;

	/** Shows the reference position under the mouse in the main window's status area. */
	public default void MouseMoved(STView TheView, MouseEvent evt) throws Exception {
		if (STApp.GetAppView() != null)
			STApp.GetAppView().SetMessage("X=" + TheView.GetRefXFromPixelX(evt.getX()) + " Y=" + TheView.GetRefYFromPixelY(evt.getY()));
	}

	/** Each notch away from the user zooms in by 2 around the mouse; towards the user zooms out. */
	public default void MouseWheelMoved(STView TheView, MouseWheelEvent evt) throws Exception {
		TheView.ZoomAt(evt.getX(), evt.getY(), Math.pow(2, evt.getPreciseWheelRotation()));
	}

	public default void KeyPressed(STView TheView, KeyEvent evt) throws Exception {
		int Width = TheView.GetWidthInPixels(), Height = TheView.GetHeightInPixels();
		switch (evt.getKeyCode()) {
			case KeyEvent.VK_LEFT: TheView.Pan(Width / 4, 0); break;
			case KeyEvent.VK_RIGHT: TheView.Pan(-Width / 4, 0); break;
			case KeyEvent.VK_UP: TheView.Pan(0, Height / 4); break;
			case KeyEvent.VK_DOWN: TheView.Pan(0, -Height / 4); break;
			case KeyEvent.VK_PLUS: case KeyEvent.VK_EQUALS: case KeyEvent.VK_ADD: TheView.ZoomAt(Width / 2, Height / 2, 0.5); break;
			case KeyEvent.VK_MINUS: case KeyEvent.VK_SUBTRACT: TheView.ZoomAt(Width / 2, Height / 2, 2); break;
		}
	}

	public default void KeyReleased(STView TheView, KeyEvent evt) throws Exception {
	}
}
