/*
 * Checks STBase's STX text form: writing an object and loading it back, nested contained objects,
 * rejection of an unknown nested element, and reading settings from an element's attributes.
 * STThing writes one setting of each kind through GetProperties, reads them back through
 * SetProperties with its current values as defaults, and writes its child inside its own element;
 * SetContainedObjectProperties builds the child again when an STThing element inside an STThing is
 * read.
 */
package com.ZalviVik.Base;

import static org.junit.Assert.*;
import org.junit.Test;

public class STBaseTest
{
	/** A container with one setting of each kind and an optional nested child. */
	public static class STThing extends STBase
	{
		/**
		 * Box stays null by default and is written only when set, so loading text without it keeps
		 * the default.
		 */
		int Count = 1; double Ratio = 0.5; boolean Flag = true; String Label = "plain"; STBounds Box = null;
		PHASE ThePhase = PHASE.RELEASED; STThing Child = null;

		@Override public void GetProperties(STProperties S) throws Exception
		{
			S.Add(STThing.class, "Count", Count); S.Add(STThing.class, "Ratio", Ratio); S.Add(STThing.class, "Flag", Flag);
			S.Add(STThing.class, "Label", Label); S.Add(STThing.class, "ThePhase", ThePhase);
			if (Box != null) S.Add(STThing.class, "Box", Box);
		}
		@Override public void SetProperties(STProperties S) throws Exception
		{
			Count = S.Get(STThing.class, "Count", Count); Ratio = S.Get(STThing.class, "Ratio", Ratio); Flag = S.Get(STThing.class, "Flag", Flag);
			Label = S.Get(STThing.class, "Label", Label); ThePhase = S.Get(STThing.class, "ThePhase", ThePhase); Box = S.Get(STThing.class, "Box", Box);
		}
		@Override public String GetContainedObjectsProperties(int TheLevel) throws Exception
		{
			// The child is written inside the parent's element one level deeper; no child writes
			// nothing.
			return Child == null ? "" : Child.WriteToSTX(STThing.class, "", TheLevel);
		}
		@Override public int SetContainedObjectProperties(String ClassName, String Container, String Name, String S, int Index) throws Exception
		{
			// Any other element goes to the base class, which gives the unknown-element error
			// tested below.
			if (!ClassName.equals("STThing") || !Container.equals("STThing")) return super.SetContainedObjectProperties(ClassName, Container, Name, S, Index);
			Child = new STThing();
			// Returns the position after the child's text, so reading goes on with the rest of the
			// parent.
			return Child.LoadFromString(S, Index);
		}
	}

	@Test
	public void STXRoundTripKeepsPropertiesAndNestedObject() throws Exception
	{
		STThing Parent = new STThing();
		Parent.SetName("Top \"layer\" <1> & co");
		// 0.1 + 0.2 is not exactly 0.3, so an exact compare later checks the double is written
		// without rounding; the label's newline, tab and quotes and the name's quotes, angle
		// brackets and ampersand test escaping.
		Parent.Count = 42; Parent.Ratio = 0.1 + 0.2; Parent.Flag = false; Parent.Label = "two\nlines\t\"quoted\"";
		Parent.Box = new STBounds(-120.5, 45.25, 3, -2); Parent.ThePhase = STBase.PHASE.BETA;
		Parent.Child = new STThing();
		Parent.Child.SetName("inner");
		Parent.Child.Count = -7;

		String TheSTX = "<?xml version=\"1.0\"?>\n" + Parent.WriteToSTX(null, "", 0);
		STThing Copy = new STThing();
		// LoadFromString returns the position where reading stopped, which must be the end of the
		// trimmed text.
		assertEquals(TheSTX.trim().length(), Copy.LoadFromString(TheSTX, 0));

		assertEquals(Parent.GetName(), Copy.GetName());
		assertEquals(42, Copy.Count);
		assertEquals(0.1 + 0.2, Copy.Ratio, 0);
		assertFalse(Copy.Flag);
		assertEquals(Parent.Label, Copy.Label);
		assertEquals(STBase.PHASE.BETA, Copy.ThePhase);
		assertEquals(Parent.Box.toString(), Copy.Box.toString());
		assertEquals("inner", Copy.Child.GetName());
		assertEquals(-7, Copy.Child.Count);
		// The child's Label was never set, so it must come back as the default.
		assertEquals("plain", Copy.Child.Label);
		assertNull(Copy.Child.Child);
	}

	@Test
	public void UnknownNestedElementIsAnError() throws Exception
	{
		String TheSTX = "<STThing Name=\"a\">\n\t<STNoSuchThing Container=\"STThing\" Name=\"b\"/>\n</STThing>";
		try
		{
			new STThing().LoadFromString(TheSTX, 0);
			fail();
		}
		catch (Exception TheException) { assertTrue(TheException.getMessage().contains("STNoSuchThing")); }
	}

	@Test
	public void GetConvertsTextByTheDefaultsType() throws Exception
	{
		// Attributes in double and single quotes are both read.
		STProperties TheSettings = new STThing().GetPropertiesFromSTX("  <wpt lat=\"45.5\" lon='-122' n=\"3\">", 0);
		assertEquals(45.5, TheSettings.Get(STThing.class, "lat", 0.0), 0);
		assertEquals(-122.0, TheSettings.Get(STThing.class, "lon", 0.0), 0);
		assertEquals(3, (int)TheSettings.Get(STThing.class, "n", 0));
		// A missing attribute gives the default passed in.
		assertEquals(9.0, TheSettings.Get(STThing.class, "ele", 9.0), 0);
		// Settings are kept per class, so the same name under STBase finds nothing and gives the
		// default.
		assertEquals(0.0, TheSettings.Get(STBase.class, "lat", 0.0), 0);
	}
}
