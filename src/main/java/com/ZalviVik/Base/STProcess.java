package com.ZalviVik.Base;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import java.awt.BorderLayout;
import java.awt.Frame;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Base of the long-running jobs (transforms, file handlers): progress shown in a small window
 * while a main window is showing, and a Cancel that UpdateProgress turns into
 * STExceptionUserCanceled.
 */
public class STProcess extends STBase
{
	/** The progress window: a message, a progress bar and a Cancel button. */
	public static class STProgressDialog extends JDialog
	{
		private final JLabel Label_Message = new JLabel(" ");
		private final JProgressBar ProgressBar = new JProgressBar();
		private volatile boolean Canceled = false;

		public STProgressDialog(Frame Owner, String Title)
		{
			super(Owner, Title, false);
			JButton Button_Cancel = new JButton("Cancel");
			Button_Cancel.addActionListener(evt -> Cancel());
			JPanel ThePanel = new JPanel(new BorderLayout(8, 8));
			ThePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			ThePanel.add(Label_Message, BorderLayout.NORTH);
			ThePanel.add(ProgressBar, BorderLayout.CENTER);
			JPanel ButtonPanel = new JPanel();
			ButtonPanel.add(Button_Cancel);
			ThePanel.add(ButtonPanel, BorderLayout.SOUTH);
			setContentPane(ThePanel);
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			setSize(380, 140);
			setLocationRelativeTo(Owner);
		}

		/** Shows the message and the position of Current between Min and Max. */
		public void SetProgress(String Message, int Min, int Max, int Current)
		{
			Runnable Update = () -> {
				Label_Message.setText(Message);
				ProgressBar.setMinimum(Min);
				ProgressBar.setMaximum(Max);
				ProgressBar.setValue(Current);
			};
			if (SwingUtilities.isEventDispatchThread() == false) { SwingUtilities.invokeLater(Update); return; }
			// A job run on the event thread blocks repainting, so the window is painted now.
			Update.run();
			JComponent TheContent = (JComponent)getContentPane();
			TheContent.paintImmediately(TheContent.getBounds());
		}

		public String GetMessage() { return Label_Message.getText(); }
		/** What the Cancel button does: the next UpdateProgress throws STExceptionUserCanceled. */
		public void Cancel() { Canceled = true; }
		public boolean IsCanceled() { return Canceled; }
	}

	private STProgressDialog TheProgressDialog = null;
	private boolean OwnsProgressDialog = false;

	/**
	 * Opens the progress window when a main window is showing (never in headless runs). A window
	 * given with SetProgressDialog is reused instead.
	 */
	public void StartProgress(String Title, String Message) throws Exception
	{
		if (TheProgressDialog == null)
		{
			Frame TheFrame = STApp.GetMainFrame();
			if (TheFrame == null || TheFrame.isShowing() == false) return;
			TheProgressDialog = new STProgressDialog(TheFrame, Title);
			OwnsProgressDialog = true;
			TheProgressDialog.setVisible(true);
		}
		else TheProgressDialog.setTitle(Title);
		TheProgressDialog.SetProgress(Message, 0, 100, 0);
	}

	/** Updates the progress window; throws STExceptionUserCanceled once Cancel was pressed. */
	public void UpdateProgress(String Message, int Min, int Max, int Current) throws STExceptionUserCanceled
	{
		if (TheProgressDialog == null) return;
		if (TheProgressDialog.IsCanceled()) throw new STExceptionUserCanceled();
		TheProgressDialog.SetProgress(Message, Min, Max, Current);
	}

	/** Closes the progress window this process opened; a shared one stays for its owner. */
	public void EndProgress() throws Exception
	{
		if (OwnsProgressDialog && TheProgressDialog != null)
		{
			TheProgressDialog.dispose();
			TheProgressDialog = null;
		}
		OwnsProgressDialog = false;
	}

	public STProgressDialog GetProgressDialog() throws Exception { return TheProgressDialog; }

	/** Makes this process report into another process's window (null for none). */
	public void SetProgressDialog(STProgressDialog New) throws Exception
	{
		EndProgress();
		TheProgressDialog = New;
	}
}
