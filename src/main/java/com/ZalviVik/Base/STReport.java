package com.ZalviVik.Base;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import java.awt.Frame;
import java.awt.Window;
import javax.swing.JOptionPane;

/** Error reporting: a message box while the main window is showing; otherwise standard error, and a box without a parent while another window (the agreement) shows. */
public class STReport
{
	public static void Error(Exception TheException)
	{
		// A user cancel is not an error
		if (TheException instanceof STExceptionUserCanceled) return;
		// The messages of the wrapped causes are shown too, one per line.
		StringBuilder Message = new StringBuilder();
		for (Throwable Cause = TheException; Cause != null; Cause = Cause.getCause())
		{
			if (Message.length() > 0) Message.append('\n');
			Message.append(Cause.getMessage() != null ? Cause.getMessage() : Cause.getClass().getSimpleName());
		}
		Show(Message.toString(), TheException);
	}

	public static void Error(String Message)
	{
		Show(Message, null);
	}

	private static void Show(String Message, Exception TheException)
	{
		Frame TheFrame = null;
		try { TheFrame = STApp.GetMainFrame(); }
		catch (Exception e) { TheFrame = null; }
		if (TheFrame != null && TheFrame.isShowing())
			JOptionPane.showMessageDialog(TheFrame, Message, "Error", JOptionPane.ERROR_MESSAGE);
		else
		{
			System.err.println("Error: " + Message);
			if (TheException != null) TheException.printStackTrace();
			for (Window TheWindow : Window.getWindows())
				if (TheWindow.isShowing()) { JOptionPane.showMessageDialog(null, Message, "Error", JOptionPane.ERROR_MESSAGE); break; }
		}
	}
}
