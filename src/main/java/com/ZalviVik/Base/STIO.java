package com.ZalviVik.Base;

/** A data source or destination on disk (the file handlers). */
public interface STIO
{
	public enum MODE { LOAD, SAVE }

	public String GetPath() throws Exception;
	public boolean SupportsReading() throws Exception;
}
