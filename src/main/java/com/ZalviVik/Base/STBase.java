package com.ZalviVik.Base;

import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STXMLParser;
import java.awt.Frame;
import java.util.Map;

/**
 * Root of the program's objects: a name, a feature phase, settings kept in STProperties and the
 * STX text form that projects and preferences are saved in.
 * <p>STX form: one element per object, named by its simple class name, with Container and Name
 * attributes; inside it a Property element per setting, then the contained objects' elements.</p>
 */
public class STBase implements Cloneable
{
	/** Feature phases, from the most finished to the least; ordinal order is used to compare them. */
	public enum PHASE { RELEASED, BETA, DEVELOPMENT, INVESTIGATION }

	private String TheName = "";

	public STBase() { }

	public String GetName() throws Exception { return TheName; }
	public void SetName(String New) throws Exception { TheName = New; }
	public String GetClassName() throws Exception { return getClass().getSimpleName(); }
	/** The phase of development this class is in; subclasses that are not finished override it. */
	public PHASE GetPhase() throws Exception { return PHASE.RELEASED; }

	/** Adds this object's settings; each subclass calls super and adds its own under its class. */
	public void GetProperties(STProperties TheSettings) throws Exception { }
	/** Reads this object's settings; each subclass calls super and reads its own. */
	public void SetProperties(STProperties TheSettings) throws Exception { }

	/** STX of the contained objects at the given level; a container appends each child's WriteToSTX. */
	public String GetContainedObjectsProperties(int TheLevel) throws Exception { return ""; }

	/**
	 * Reads one contained object's element that starts at IndexStart and returns the index after
	 * it. Returning IndexStart unchanged means the element is not known to this class.
	 */
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName,
		String TheString, int IndexStart) throws Exception
	{
		return IndexStart;
	}

	/** Appends this object's STX element to TheContent, indented by TheLevel tabs. */
	public String WriteToSTX(Class Container, String TheContent, int TheLevel) throws Exception
	{
		String Indent = "\t".repeat(TheLevel);
		String Tag = getClass().getSimpleName();
		STProperties TheSettings = new STProperties();
		GetProperties(TheSettings);

		StringBuilder Result = new StringBuilder(TheContent == null ? "" : TheContent);
		Result.append(Indent).append('<').append(Tag);
		if (Container != null) Result.append(" Container=\"").append(Container.getSimpleName()).append('"');
		if (GetName() != null) Result.append(" Name=\"").append(STXMLParser.Escape(GetName())).append('"');
		Result.append(">\n").append(TheSettings.ToSTX(TheLevel + 1)).append(GetContainedObjectsProperties(TheLevel + 1));
		Result.append(Indent).append("</").append(Tag).append(">\n");
		return Result.toString();
	}

	/**
	 * Reads the STX element at IndexStart (leading white space, declarations and comments are
	 * skipped): its Name, its properties (given to SetProperties before the first contained
	 * object) and its contained objects (given to SetContainedObjectProperties). Returns the index
	 * after the element's end tag.
	 */
	public int LoadFromString(String TheString, int IndexStart) throws Exception
	{
		IndexStart = STXMLParser.SkipToElement(TheString, IndexStart);
		String Tag = STXMLParser.GetTagFromXML(TheString, IndexStart);
		String ElementName = STXMLParser.GetNameFromXMLTag(Tag);
		String NewName = STXMLParser.GetAttributesFromXMLTag(Tag).get("Name");
		if (NewName != null) SetName(NewName);

		STProperties TheSettings = new STProperties();
		boolean SettingsGiven = false;
		boolean HaveContent = STXMLParser.HaveContentInXMLTag(TheString, IndexStart);
		IndexStart += Tag.length();
		if (HaveContent)
		{
			while (STXMLParser.HaveEndXMLTag(TheString, IndexStart) == false)
			{
				int ChildStart = STXMLParser.FindNextTagInContent(TheString, IndexStart);
				if (ChildStart == -1)
					throw new Exception("Sorry, there is unexpected text in the " + ElementName + " element [Index=" + IndexStart + "]");
				String ChildTag = STXMLParser.GetTagFromXML(TheString, IndexStart);
				String ChildName = STXMLParser.GetNameFromXMLTag(ChildTag);
				Map<String, String> Attributes = STXMLParser.GetAttributesFromXMLTag(ChildTag);
				if (ChildName.equals("Property"))
				{
					TheSettings.AddFromSTX(Attributes);
					boolean ChildContent = STXMLParser.HaveContentInXMLTag(TheString, IndexStart);
					IndexStart += ChildTag.length();
					if (ChildContent) IndexStart = STXMLParser.MovePastTagEnd(TheString, IndexStart);
					continue;
				}
				if (SettingsGiven == false) { SetProperties(TheSettings); SettingsGiven = true; }
				String Container = Attributes.getOrDefault("Container", "");
				int Next = SetContainedObjectProperties(ChildName, Container, Attributes.get("Name"), TheString, ChildStart);
				if (Next <= ChildStart)
					throw new Exception("Sorry, the element " + ChildName + " (container " + Container + ") is not known to " + ElementName);
				IndexStart = Next;
			}
			IndexStart = STXMLParser.MovePastTagEnd(TheString, IndexStart);
		}
		if (SettingsGiven == false) SetProperties(TheSettings);
		return IndexStart;
	}

	/** The attributes of the tag at IndexStart as properties of this object's class (e.g. lat and lon of a GPX wpt). */
	public STProperties GetPropertiesFromSTX(String TheString, int IndexStart) throws Exception
	{
		STProperties Result = new STProperties();
		for (Map.Entry<String, String> Entry : STXMLParser.GetAttributesFromXMLTag(STXMLParser.GetTagFromXML(TheString, IndexStart)).entrySet())
			Result.Add(getClass(), Entry.getKey(), Entry.getValue());
		return Result;
	}

	/** Creates the settings dialog of this object with the tabs from AddSettingsPanels. */
	public STSettingsDialog NewSettingsDialog(Frame TheParent, boolean Modal, boolean WithOkButton) throws Exception
	{
		STSettingsDialog TheDialog = new STSettingsDialog(TheParent, Modal, WithOkButton, this);
		TheDialog.setTitle(GetName());
		AddSettingsPanels(TheDialog);
		return TheDialog;
	}

	/** Called by the settings dialog's OK after every panel's GetSettingsFromUI (a transform runs its Process). */
	public void OKPressed() throws Exception { }

	/** Adds this object's settings tabs; each subclass calls super and adds its own. */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception { }

	@Override
	public Object clone()
	{
		try { return super.clone(); }
		catch (CloneNotSupportedException TheException) { throw new IllegalStateException(TheException); }
	}

	public static int Round(double Value) { return (int)Math.round(Value); }
	public static int Floor(double Value) { return (int)Math.floor(Value); }
	public static int Ceil(double Value) { return (int)Math.ceil(Value); }
}
