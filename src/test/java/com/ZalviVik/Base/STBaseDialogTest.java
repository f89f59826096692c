/*
 * Checks dialog behaviour: sticky components moving and growing with a resized dialog, the OK
 * button's order of calls and staying open when OKPressed throws, progress cancellation through
 * STProcess, and whether controls in several real dialogs are wide enough for their texts. The
 * sticky test builds the dialog on the event thread; the others build and query dialogs directly
 * and dispose them at the end.
 */
package com.ZalviVik.Base;

import static org.junit.Assert.*;
import com.ZalviVik.App.STProjectNewDialog;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.IO.STDatabaseManager;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.VectorExtensions.STNearest;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class STBaseDialogTest
{
	/** Run on the event thread: from another thread a late resize event of the window could interleave. */
	@Test
	public void StickyComponentsFollowTheResize() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
		STBaseDialog D = new STBaseDialog(null, false, null);
		D.getContentPane().setLayout(null);
		JLabel Label = new JLabel("Code"); JButton Button = new JButton("Go"); JScrollPane Scroll = new JScrollPane();
		D.getContentPane().add(Label); Label.setBounds(10, 350, 120, 20);
		D.getContentPane().add(Button); Button.setBounds(463, 350, 100, 20);
		D.getContentPane().add(Scroll); Scroll.setBounds(10, 10, 560, 330);
		D.pack();
		D.UpdateBounds();
		D.MakeSticky(Label, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 0, 40);
		D.MakeSticky(Button, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.MOVE, 16, 40);
		D.MakeSticky(Scroll, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 16, 70);
		// The dialog grew so every gap fits: 40 under the row, 70 under the scroll pane.
		assertEquals(410, D.getContentPane().getHeight());
		assertEquals(350, Label.getY());
		Rectangle Before = Button.getBounds();

		// The dialog grows 100 wide and 50 high: MOVE shifts by the change, SIZE grows by it and
		// NONE keeps the coordinate, so Label goes from y 350 to 400 with x 10, Button moves 100
		// right and Scroll grows from 560x330 to 660x380.
		D.setSize(D.getWidth() + 100, D.getHeight() + 50);
		D.validate();
		// UpdateBounds applies the sticky rules once validate has given the content pane its new
		// size.
		D.UpdateBounds();
		assertEquals(new Rectangle(10, 400, 120, 20), Label.getBounds());
		assertEquals(new Rectangle(Before.x + 100, 400, 100, 20), Button.getBounds());
		assertEquals(new Rectangle(10, 10, 660, 380), Scroll.getBounds());
		D.dispose();
		});
	}

	@Test
	public void OKReadsTheUIThenRunsOKPressedThenCloses() throws Exception
	{
		ArrayList<String> Calls = new ArrayList<>();
		boolean[] Fail = { false };
		STBaseDialog D = new STBaseDialog(null, false, null)
		{
			@Override public void GetSettingsFromUI() { Calls.add("UI"); }
			@Override public void OKPressed() throws Exception { Calls.add("OK"); if (Fail[0]) throw new Exception("Sorry, test"); }
		};
		D.getContentPane().setLayout(null);
		D.UpdateBounds();
		D.AddOKCancelButtons(true, true, true);
		JButton OK = D.getRootPane().getDefaultButton();
		// The first click throws in OKPressed and the dialog stays open; the second succeeds and
		// disposes it, with GetSettingsFromUI run before OKPressed both times.
		Fail[0] = true;
		OK.doClick();
		assertTrue(D.isDisplayable());
		Fail[0] = false;
		OK.doClick();
		assertEquals(java.util.List.of("UI", "OK", "UI", "OK"), Calls);
		assertFalse(D.isDisplayable());
	}

	@Test
	public void CancelInTheProgressWindowStopsTheProcess() throws Exception
	{
		STProcess TheProcess = new STProcess();
		TheProcess.StartProgress("Run", "Starting");
		// Without a progress dialog, StartProgress creates none.
		assertNull(TheProcess.GetProgressDialog());

		STProcess.STProgressDialog TheDialog = new STProcess.STProgressDialog(null, "Run");
		TheProcess.SetProgressDialog(TheDialog);
		TheProcess.StartProgress("Run", "Starting");
		TheProcess.UpdateProgress("Step 1 of 10", 0, 10, 1);
		// Lets the progress update queued to the event thread reach the dialog before its message
		// is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("Step 1 of 10", TheDialog.GetMessage());
		TheDialog.Cancel();
		// After Cancel the next progress update must throw STExceptionUserCanceled.
		try { TheProcess.UpdateProgress("Step 2 of 10", 0, 10, 2); fail(); }
		catch (STExceptionUserCanceled TheException) { }
		TheDialog.dispose();
	}

	/** Buttons and control labels are as wide as their texts, and the database export's text fields have room. */
	@Test
	public void ButtonsLabelsAndFieldsShowTheirTexts() throws Exception
	{
		for (Window TheDialog : new Window[] { new STProjectNewDialog(null, false), new STNearest().NewSettingsDialog(null, false, true),
				new STDatabaseManager().NewSettingsDialog(null, false, true) })
		{
			// Settings dialogs are filled from their settings first, so the texts measured are the
			// ones a user would see.
			if (TheDialog instanceof STSettingsDialog) ((STSettingsDialog) TheDialog).SetSettingsToUI();
			TheDialog.validate();
			AssertTextsShow(TheDialog);
			TheDialog.dispose();
		}
	}

	private static void AssertTextsShow(Container TheContainer)
	{
		for (Component TheComponent : TheContainer.getComponents())
		{
			String TheText = TheComponent instanceof JLabel ? ((JLabel) TheComponent).getText() : TheComponent instanceof AbstractButton ? ((AbstractButton) TheComponent).getText() : "";
			// The component's width is compared with its UI delegate's preferred width, which is
			// what the text needs.
			if (!TheText.isEmpty()) assertTrue(TheText, TheComponent.getWidth() >= ((JComponent) TheComponent).getUI().getPreferredSize((JComponent) TheComponent).width);
			if (TheComponent instanceof JTextField) assertTrue(TheComponent.getWidth() >= 200);
			if (TheComponent instanceof Container) AssertTextsShow((Container) TheComponent);
		}
	}
}
