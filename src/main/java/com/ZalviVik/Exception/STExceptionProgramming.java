package com.ZalviVik.Exception;

/** Thrown when the code reaches a case it does not handle (a programming error, not a user error). */
public class STExceptionProgramming extends Exception
{
	public STExceptionProgramming(String Message)
	{
		super(Message);
	}
}
