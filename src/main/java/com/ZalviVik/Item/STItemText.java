/*
 * Stores the text as lines, which painting spreads evenly down the bounds. The properties save and
 * restore the text as one string joined by newlines.
 */
package com.ZalviVik.Item;

import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;

/**
 * Lines of text placed at the left top of its bounds.
 */
public class STItemText extends STItem {

	private String[] Lines = new String[0];

	public STItemText() throws Exception {
		SetName("Text");
	}

	/** The lines joined by new lines, as a text pane shows them. */
	public String GetTextFromLines() throws Exception {
		return String.join("\n", Lines);
	}

	public void SetTextFromLines(String TheText) throws Exception {
		// The limit -1 keeps trailing empty strings, so "a\n" gives two lines and joining them
		// gives back the same text.
		Lines = TheText.split("\n", -1);
	}

	@Override
	public void PaintContent(STView TheView) throws Exception {
		if (GetBounds() != null) {
			// The guard only matters for the initial empty array, since a split always yields at
			// least one line. For example, a bounds height of -30 with 3 lines gives Height 10,
			// and the lines sit at YMax - 10, YMax - 20 and YMax - 30.
			double Height = (Lines.length == 0) ? 0 : -GetBounds().GetHeight() / Lines.length;
			for (int i = 0; i < Lines.length; i++)
				TheView.PaintTextWithRef(Lines[i], GetBounds().GetXMin(), GetBounds().GetYMax() - (i + 1) * Height);
		}
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		TheSettings.Add(STItemText.class, "Text", GetTextFromLines());
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		// Using the current text as the default leaves it unchanged when the settings have no
		// "Text" entry.
		SetTextFromLines(TheSettings.Get(STItemText.class, "Text", GetTextFromLines()));
	}
}
