/*
 * Forwards an ImageIO writer's progress to an STProcess and lets the user cancel the write midway.
 * Only imageProgress acts; the other callbacks are empty.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Exception.STExceptionUserCanceled;

import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;

public class STWriteFileProgressListener implements IIOWriteProgressListener
{
	STProcess TheProcess = null;
	String StartString = "";
	String EndString = "";
	int MinProgress = 0;
	int MaxProgress = 100;
	int ProgressOffset = 0;

	@Override
	public void imageComplete(ImageWriter source) { }
	
	@Override
	public void imageProgress(ImageWriter source,float percentageDone)
	{
		try
		{
			// With no process, nothing is reported. The value is the offset plus the percentage,
			// cut to an int: an offset of 100 and 42.7 percent give 142, checked against
			// MinProgress and MaxProgress. The text is StartString, then the raw float, then
			// EndString.
			if(TheProcess != null)
				TheProcess.UpdateProgress(StartString + percentageDone + EndString,MinProgress,MaxProgress,(int)(ProgressOffset + percentageDone));
		}
		// A cancel asks the writer to stop, so the write ends early.
		catch(STExceptionUserCanceled e) { source.abort(); }
	}

	@Override
	public void imageStarted(ImageWriter source,int imageIndex) { }
	@Override
	public void writeAborted(ImageWriter source) { }
	@Override
	public void thumbnailComplete(ImageWriter source) { } 
	@Override
	public void thumbnailProgress(ImageWriter source,float percentageDone) { }
	@Override
	public void thumbnailStarted(ImageWriter source,int imageIndex,int thumbnailIndex) { }
	
	public STWriteFileProgressListener(STProcess NewTheProcess,String NewStartString,String NewEndString,int NewMinProgress,int NewMaxProgress,int NewProgressOffset)
	{
		TheProcess = NewTheProcess;
		StartString = NewStartString;
		EndString = NewEndString;
		MaxProgress = NewMaxProgress;
		MinProgress = NewMinProgress;
		ProgressOffset = NewProgressOffset;
	}

	/**
	 * Changing the offset or the message affects every later progress report.
	 */
	public void SetProgressOffset(int NewProgressOffset) { ProgressOffset = NewProgressOffset; }
	public void SetMessage(String NewStartString,String NewEndString)
	{
		StartString = NewStartString;
		EndString = NewEndString;
	}
}
