package com.ZalviVik.Tool;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STInfoWindow;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Item.STItemPolygon;

import java.awt.event.MouseEvent;

/**
 * The tools that work on an item container (a scene) shown in a view.
 */
public class STToolsItemContainer {
	/**
	 * The arrow pans the view by dragging. The area-of-interest tools set the scene's AOI: a
	 * point, a line from the press to the release (its distance shows in the Information window)
	 * or a box (its area shows). A click with the arrow (no drag) sets a point AOI as well.
	 */
	public enum TOOLS implements STTool {
		TOOL_ARROW, TOOL_AOI_POINT, TOOL_AOI_LINE, TOOL_AOI_BOX;

		/** Pixel of the last press or drag. */
		private int LastX, LastY;
		private boolean Dragged;
		private double StartRefX, StartRefY;

		public boolean GetUsesStyle() { return false; }

		public void MousePressed(STView TheView, MouseEvent evt) throws Exception {
			LastX = evt.getX();
			LastY = evt.getY();
			Dragged = false;
			StartRefX = TheView.GetRefXFromPixelX(LastX);
			StartRefY = TheView.GetRefYFromPixelY(LastY);
			STItem TheAOI = null;
			if (this == TOOL_AOI_BOX)
				TheAOI = new STItemBox(new STBounds(StartRefX, StartRefY, 0, 0));
			else if (this != TOOL_ARROW) {
				STItemPolygon ThePolygon = new STItemPolygon();
				ThePolygon.AddPoint(StartRefX, StartRefY);
				if (this == TOOL_AOI_LINE)
					ThePolygon.AddPoint(StartRefX, StartRefY);
				TheAOI = ThePolygon;
			}
			if (TheAOI != null && TheView.GetParent() instanceof STItemContainer) {
				// The Information window shows what the AOI holds
				if (STApp.GetMainFrame() != null && STApp.GetMainFrame().isShowing())
					STApp.ShowFloatingWindow(STInfoWindow.class);
				((STItemContainer) TheView.GetParent()).SetAOI(TheAOI);
				TheView.AOIChanged();
			}
		}

		public void MouseDragged(STView TheView, MouseEvent evt) throws Exception {
			Dragged = true;
			if (this == TOOL_ARROW)
				TheView.Pan(evt.getX() - LastX, evt.getY() - LastY);
			else if (this != TOOL_AOI_POINT && TheView.GetParent() instanceof STItemContainer) {
				double RefX = TheView.GetRefXFromPixelX(evt.getX()), RefY = TheView.GetRefYFromPixelY(evt.getY());
				STItem TheAOI = ((STItemContainer) TheView.GetParent()).GetAOI();
				if (this == TOOL_AOI_LINE && TheAOI instanceof STItemPolygon)
					((STItemPolygon) TheAOI).SetPoint(1, RefX, RefY);
				else if (this == TOOL_AOI_BOX && TheAOI instanceof STItemBox)
					TheAOI.SetBounds(new STBounds(Math.min(StartRefX, RefX), Math.max(StartRefY, RefY), Math.abs(RefX - StartRefX), -Math.abs(RefY - StartRefY)));
				TheView.AOIChanged();
			}
			LastX = evt.getX();
			LastY = evt.getY();
		}

		public void MouseReleased(STView TheView, MouseEvent evt) throws Exception {
			if (evt.getX() != LastX || evt.getY() != LastY)
				MouseDragged(TheView, evt);
			else if (this == TOOL_ARROW && !Dragged)
				TOOL_AOI_POINT.MousePressed(TheView, evt);
		}
	}
}
