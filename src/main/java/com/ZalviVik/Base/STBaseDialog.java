package com.ZalviVik.Base;

import com.ZalviVik.Item.STItemContainer;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Base of the program's dialogs. With a null layout, UpdateBounds sizes the dialog to hold its
 * components and MakeSticky rules keep components at a distance from the right and bottom edges
 * when the dialog is resized.
 */
public class STBaseDialog extends JDialog
{
	/** Per axis: NONE stays put, MOVE keeps the gap to the far edge, SIZE grows with the dialog. */
	public enum STICKY { NONE, MOVE, SIZE }

	private static final int MARGIN = 10;

	private static class StickyRule
	{
		Component TheComponent;
		STICKY Horizontal, Vertical;
		int GapRight, GapBottom;
	}

	private final ArrayList<StickyRule> TheRules = new ArrayList<>();
	protected STContent TheContent;

	/** TheContent is the content the dialog works on, null for none. */
	public STBaseDialog(Frame parent, boolean modal, STContent TheContent)
	{
		super(parent, modal);
		this.TheContent = TheContent;
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent evt) { ApplyStickyRules(); }
		});
	}

	/** With a null layout, makes the dialog big enough for its components plus a margin, then applies the sticky rules. */
	public void UpdateBounds()
	{
		Container ThePane = getContentPane();
		if (ThePane.getLayout() == null)
		{
			int Width = 0, Height = 0;
			for (Component TheComponent : ThePane.getComponents())
			{
				Rectangle TheBounds = TheComponent.getBounds();
				Width = Math.max(Width, TheBounds.x + TheBounds.width + MARGIN);
				Height = Math.max(Height, TheBounds.y + TheBounds.height + MARGIN);
			}
			GrowContent(Width, Height);
		}
		ApplyStickyRules();
	}

	private void GrowContent(int Width, int Height)
	{
		Dimension Size = getContentPane().getSize();
		if (Width <= Size.width && Height <= Size.height) return;
		getContentPane().setPreferredSize(new Dimension(Math.max(Width, Size.width), Math.max(Height, Size.height)));
		pack();
	}

	/**
	 * Keeps TheComponent at least GapRight from the right edge (and GapBottom from the bottom)
	 * for a MOVE or SIZE axis: the dialog grows if needed and the current gap is kept from then on.
	 */
	public void MakeSticky(Component TheComponent, STICKY Horizontal, STICKY Vertical, int GapRight, int GapBottom)
	{
		Rectangle TheBounds = TheComponent.getBounds();
		GrowContent(Horizontal == STICKY.NONE ? 0 : TheBounds.x + TheBounds.width + GapRight,
			Vertical == STICKY.NONE ? 0 : TheBounds.y + TheBounds.height + GapBottom);
		Dimension Size = getContentPane().getSize();
		StickyRule TheRule = new StickyRule();
		TheRule.TheComponent = TheComponent;
		TheRule.Horizontal = Horizontal;
		TheRule.Vertical = Vertical;
		TheRule.GapRight = Math.max(GapRight, Size.width - TheBounds.x - TheBounds.width);
		TheRule.GapBottom = Math.max(GapBottom, Size.height - TheBounds.y - TheBounds.height);
		TheRules.add(TheRule);
		ApplyStickyRules();
	}

	private void ApplyStickyRules()
	{
		Dimension Size = getContentPane().getSize();
		if (Size.width == 0 && Size.height == 0) return;
		for (StickyRule TheRule : TheRules)
		{
			Rectangle B = TheRule.TheComponent.getBounds();
			if (TheRule.Horizontal == STICKY.MOVE) B.x = Size.width - TheRule.GapRight - B.width;
			if (TheRule.Horizontal == STICKY.SIZE) B.width = Math.max(0, Size.width - TheRule.GapRight - B.x);
			if (TheRule.Vertical == STICKY.MOVE) B.y = Size.height - TheRule.GapBottom - B.height;
			if (TheRule.Vertical == STICKY.SIZE) B.height = Math.max(0, Size.height - TheRule.GapBottom - B.y);
			TheRule.TheComponent.setBounds(B);
		}
	}

	/**
	 * Adds OK and/or Cancel at the bottom right. OK calls GetSettingsFromUI, then OKPressed, then
	 * closes (an error is reported and the dialog stays open); Cancel closes. With Sticky the
	 * buttons follow the bottom-right corner when the dialog is resized.
	 */
	public void AddOKCancelButtons(boolean WithOK, boolean WithCancel, boolean Sticky)
	{
		JButton Button_OK = new JButton("OK"), Button_Cancel = new JButton("Cancel");
		Button_OK.addActionListener(evt -> {
			try
			{
				GetSettingsFromUI();
				OKPressed();
				dispose();
			}
			catch (Exception TheException) { STReport.Error(TheException); }
		});
		Button_Cancel.addActionListener(evt -> dispose());
		if (WithOK) getRootPane().setDefaultButton(Button_OK);

		Container ThePane = getContentPane();
		if (ThePane.getLayout() != null)
		{
			JPanel ButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			if (WithOK) ButtonPanel.add(Button_OK);
			if (WithCancel) ButtonPanel.add(Button_Cancel);
			ThePane.add(ButtonPanel, BorderLayout.SOUTH);
			pack();
			return;
		}
		UpdateBounds();
		Dimension Size = ThePane.getSize();
		int X = Size.width - MARGIN, Y = Size.height;
		GrowContent(Size.width, Y + 25 + MARGIN);
		for (JButton TheButton : new JButton[] { WithCancel ? Button_Cancel : null, WithOK ? Button_OK : null })
		{
			if (TheButton == null) continue;
			int Width = Math.max(80, TheButton.getPreferredSize().width);
			X -= Width + 10;
			TheButton.setBounds(X, Y, Width, 25);
			ThePane.add(TheButton);
			if (Sticky) MakeSticky(TheButton, STICKY.MOVE, STICKY.MOVE, 0, 0);
		}
	}

	/** Reads the controls into the dialog's fields; called by OK before OKPressed. */
	public void GetSettingsFromUI() throws Exception { }
	/** The dialog's work when OK is pressed, after GetSettingsFromUI. */
	public void OKPressed() throws Exception { }
	/** Called when the area of interest of a scene changes, for dialogs that show it. */
	public void AOIChanged(STItemContainer TheScene, STView TheView) throws Exception { }
}
