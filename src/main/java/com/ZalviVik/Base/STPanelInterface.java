package com.ZalviVik.Base;

import java.awt.Cursor;
import java.awt.Rectangle;

/**
 * A window panel that shows a view (STJFrameView): the view uses it to repaint, change the cursor and find its size.
 */
public interface STPanelInterface {
	public void SetView(STView New) throws Exception;

	public STView GetView();

	public void SetVisible(boolean New);

	public boolean GetVisible();

	public void SetCursor(Cursor New);

	public void Repaint() throws Exception;

	public void Close();

	public void SetBounds(Rectangle New);

	public Rectangle GetBounds();
}
