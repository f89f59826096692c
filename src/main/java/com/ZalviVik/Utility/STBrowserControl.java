package com.ZalviVik.Utility;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/** Opens pages in the system's web browser. */
public class STBrowserControl
{
	/** Opens a URL (http:, file:, ...) or a local file path in the browser. */
	public static void displayURL(String TheURL) throws Exception
	{
		if (Desktop.isDesktopSupported() == false || Desktop.getDesktop().isSupported(Desktop.Action.BROWSE) == false)
			throw new Exception("Sorry, no web browser is available to show " + TheURL);
		URI TheURI = TheURL.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !TheURL.matches("^[a-zA-Z]:[/\\\\].*")
			? new URI(TheURL) : new File(TheURL).toURI();
		Desktop.getDesktop().browse(TheURI);
	}
}
