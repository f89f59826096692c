package com.ZalviVik.Exception;

/** Thrown when the user cancels a running job (see STProcess.UpdateProgress); not an error to report. */
public class STExceptionUserCanceled extends Exception
{
	public STExceptionUserCanceled()
	{
		super("Sorry, the operation was canceled.");
	}
}
