package com.ZalviVik.Utility;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small XML helpers for walking a string with an index (GPX files and the STX form). An index
 * may point at white space before a tag; the helpers skip it.
 */
public class STXMLParser
{
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	private static int SkipSpace(String TheString, int Index)
	{
		while (Index < TheString.length() && Character.isWhitespace(TheString.charAt(Index))) Index++;
		return Index;
	}

	/** Index after the '>' of the tag whose '<' is at Start (quotes, comments and <?...?> respected). */
	private static int TagEnd(String TheString, int Start) throws Exception
	{
		int End = -1;
		if (TheString.startsWith("<!--", Start)) { End = TheString.indexOf("-->", Start + 4); if (End != -1) End += 3; }
		else if (TheString.startsWith("<?", Start)) { End = TheString.indexOf("?>", Start + 2); if (End != -1) End += 2; }
		else
		{
			char Quote = 0;
			for (int i = Start + 1; i < TheString.length() && End == -1; i++)
			{
				char c = TheString.charAt(i);
				if (Quote != 0) { if (c == Quote) Quote = 0; }
				else if (c == '"' || c == '\'') Quote = c;
				else if (c == '>') End = i + 1;
			}
		}
		if (End == -1) throw new Exception("Sorry, an XML tag is not closed [Index=" + Start + "]");
		return End;
	}

	/** '<' index of the end tag that closes the content starting at Index, past nested elements; -1 if none. */
	private static int FindClosingTag(String TheString, int Index) throws Exception
	{
		int Depth = 0;
		while ((Index = TheString.indexOf('<', Index)) != -1)
		{
			int End = TagEnd(TheString, Index);
			if (TheString.startsWith("</", Index)) { if (Depth == 0) return Index; Depth--; }
			else if (!TheString.startsWith("<!", Index) && !TheString.startsWith("<?", Index) && TheString.charAt(End - 2) != '/') Depth++;
			Index = End;
		}
		return -1;
	}

	/** The index of the next element's '<' after white space, declarations and comments. */
	public static int SkipToElement(String TheString, int IndexStart) throws Exception
	{
		IndexStart = SkipSpace(TheString, IndexStart);
		while (TheString.startsWith("<?", IndexStart) || TheString.startsWith("<!", IndexStart))
			IndexStart = SkipSpace(TheString, TagEnd(TheString, IndexStart));
		if (IndexStart >= TheString.length() || TheString.charAt(IndexStart) != '<')
			throw new Exception("Sorry, no XML element was found [Index=" + IndexStart + "]");
		return IndexStart;
	}

	/**
	 * The text from IndexStart through the end of the tag that follows (any white space before it
	 * included), so adding its length to IndexStart steps past the tag.
	 */
	public static String GetTagFromXML(String TheString, int IndexStart) throws Exception
	{
		int Start = SkipSpace(TheString, IndexStart);
		if (Start >= TheString.length() || TheString.charAt(Start) != '<')
			throw new Exception("Sorry, an XML tag was expected [Index=" + IndexStart + "]");
		return TheString.substring(IndexStart, TagEnd(TheString, Start));
	}

	/** The element name of a tag: "wpt" for <wpt lat="1">, "ele" for </ele>. */
	public static String GetNameFromXMLTag(String ChildTag) throws Exception
	{
		String Tag = ChildTag.trim();
		int Start = Tag.startsWith("</") ? 2 : 1, End = Start;
		while (End < Tag.length() && !Character.isWhitespace(Tag.charAt(End)) && "/>".indexOf(Tag.charAt(End)) == -1) End++;
		return Tag.substring(Start, End);
	}

	/** The attributes of a tag, in order, with entities decoded. */
	public static Map<String, String> GetAttributesFromXMLTag(String Tag)
	{
		Map<String, String> Result = new LinkedHashMap<>();
		Matcher TheMatcher = ATTRIBUTE.matcher(Tag);
		while (TheMatcher.find())
			Result.put(TheMatcher.group(1), Unescape(TheMatcher.group(2) != null ? TheMatcher.group(2) : TheMatcher.group(3)));
		return Result;
	}

	/**
	 * True unless the tag at IndexStart is empty (<x/>), a comment or an end tag. A <?xml?>
	 * declaration counts as holding the text after it, so a document is read through it.
	 */
	public static boolean HaveContentInXMLTag(String TheString, int IndexStart) throws Exception
	{
		String Tag = GetTagFromXML(TheString, IndexStart).trim();
		return !(Tag.endsWith("/>") || Tag.startsWith("<!") || Tag.startsWith("</"));
	}

	/** True when an end tag follows IndexStart (after white space). */
	public static boolean HaveEndXMLTag(String TheString, int IndexStart) throws Exception
	{
		return TheString.startsWith("</", SkipSpace(TheString, IndexStart));
	}

	/**
	 * The index of the tag that follows IndexStart after white space, or -1 when text comes
	 * first. Throws when no tag follows at all (the text ended inside an element).
	 */
	public static int FindNextTagInContent(String TheString, int IndexStart) throws Exception
	{
		int Index = SkipSpace(TheString, IndexStart);
		if (TheString.indexOf('<', Index) == -1)
			throw new Exception("Sorry, the XML ended inside an element [Index=" + IndexStart + "]");
		return TheString.charAt(Index) == '<' ? Index : -1;
	}

	/** The trimmed, decoded text between the element's tag at IndexStart and its end tag ("" for <x/>). */
	public static String GetXMLContent(String TheString, int IndexStart) throws Exception
	{
		int Start = SkipSpace(TheString, IndexStart);
		int ContentStart = TagEnd(TheString, Start);
		if (TheString.charAt(ContentStart - 2) == '/') return "";
		int ContentEnd = FindClosingTag(TheString, ContentStart);
		if (ContentEnd == -1) throw new Exception("Sorry, an XML element has no end tag [Index=" + Start + "]");
		return Unescape(TheString.substring(ContentStart, ContentEnd).trim());
	}

	/**
	 * From inside an element's content, the index after the end tag that closes it (nested
	 * elements are skipped); the string's length when there is none.
	 */
	public static int MovePastTagEnd(String TheString, int IndexStart) throws Exception
	{
		int Index = FindClosingTag(TheString, IndexStart);
		return Index == -1 ? TheString.length() : TagEnd(TheString, Index);
	}

	/** Text made safe for an attribute value or element content. */
	public static String Escape(String Text)
	{
		StringBuilder Result = new StringBuilder();
		for (char c : Text.toCharArray())
		{
			switch (c)
			{
				case '&': Result.append("&amp;"); break;
				case '<': Result.append("&lt;"); break;
				case '>': Result.append("&gt;"); break;
				case '"': Result.append("&quot;"); break;
				case '\n': Result.append("&#10;"); break;
				case '\r': Result.append("&#13;"); break;
				case '\t': Result.append("&#9;"); break;
				default: Result.append(c);
			}
		}
		return Result.toString();
	}

	/** Decodes the five named entities and numeric character references. */
	public static String Unescape(String Text)
	{
		StringBuilder Result = new StringBuilder();
		int Index = 0, Amp;
		while ((Amp = Text.indexOf('&', Index)) != -1)
		{
			int Semi = Text.indexOf(';', Amp);
			if (Semi == -1) break;
			String Entity = Text.substring(Amp + 1, Semi);
			String Replacement = null;
			switch (Entity)
			{
				case "amp": Replacement = "&"; break;
				case "lt": Replacement = "<"; break;
				case "gt": Replacement = ">"; break;
				case "quot": Replacement = "\""; break;
				case "apos": Replacement = "'"; break;
				default:
					try
					{
						if (Entity.startsWith("#x")) Replacement = new String(Character.toChars(Integer.parseInt(Entity.substring(2), 16)));
						else if (Entity.startsWith("#")) Replacement = new String(Character.toChars(Integer.parseInt(Entity.substring(1))));
					}
					catch (IllegalArgumentException TheException) { Replacement = null; }
			}
			Result.append(Text, Index, Amp).append(Replacement != null ? Replacement : Text.substring(Amp, Semi + 1));
			Index = Semi + 1;
		}
		return Result.append(Text.substring(Index)).toString();
	}
}
