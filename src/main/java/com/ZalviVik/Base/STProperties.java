package com.ZalviVik.Base;

import com.ZalviVik.Utility.STXMLParser;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings values keyed by (class simple name, name). Values read from STX text are converted
 * to the type of the default given to Get.
 */
public class STProperties
{
	private final LinkedHashMap<String, Object> Values = new LinkedHashMap<>();

	public void Add(Class TheClass, String Name, Object Value) throws Exception
	{
		Values.put(TheClass.getSimpleName() + "/" + Name, Value);
	}

	/** The value of (TheClass, Name) as the type of Default, or Default when there is none. */
	@SuppressWarnings("unchecked")
	public <T> T Get(Class TheClass, String Name, T Default)
	{
		Object Value = Values.get(TheClass.getSimpleName() + "/" + Name);
		if (Value == null) return Default;
		if (Default == null || Default.getClass().isInstance(Value)) return (T)Value;
		Class Type = Default instanceof Enum ? ((Enum)Default).getDeclaringClass() : Default.getClass();
		return (T)Convert(Value instanceof STBounds ? Value.toString() : String.valueOf(Value), Type);
	}

	/** Converts STX text to Type (the wrappers, String, STBounds, enums). */
	@SuppressWarnings("unchecked")
	static Object Convert(String Text, Class Type)
	{
		if (Type == String.class) return Text;
		String Trimmed = Text.trim();
		if (Type == Integer.class) return Integer.valueOf(Trimmed);
		if (Type == Double.class) return Double.valueOf(Trimmed);
		if (Type == Long.class) return Long.valueOf(Trimmed);
		if (Type == Float.class) return Float.valueOf(Trimmed);
		if (Type == Boolean.class)
		{
			if (Trimmed.equalsIgnoreCase("true") || Trimmed.equalsIgnoreCase("false")) return Boolean.valueOf(Trimmed);
			throw new IllegalArgumentException("Sorry, '" + Text + "' is not true or false");
		}
		if (Type == STBounds.class)
		{
			String[] Parts = Trimmed.split(",");
			if (Parts.length != 4) throw new IllegalArgumentException("Sorry, '" + Text + "' is not a bounds");
			return new STBounds(Double.parseDouble(Parts[0]), Double.parseDouble(Parts[1]), Double.parseDouble(Parts[2]), Double.parseDouble(Parts[3]));
		}
		if (Type.isEnum()) return Enum.valueOf(Type, Trimmed);
		throw new IllegalArgumentException("Sorry, a " + Type.getSimpleName() + " cannot be read from text");
	}

	/** One Property element per value, each on its own line at the given level. */
	String ToSTX(int TheLevel)
	{
		StringBuilder Result = new StringBuilder();
		for (Map.Entry<String, Object> Entry : Values.entrySet())
		{
			String Key = Entry.getKey();
			int Index = Key.indexOf('/');
			Object Value = Entry.getValue();
			if (Value == null) continue;
			String Type = Value instanceof Enum ? "Enum" : Value.getClass().getSimpleName();
			Result.append("\t".repeat(TheLevel)).append("<Property Class=\"").append(Key, 0, Index)
				.append("\" Name=\"").append(STXMLParser.Escape(Key.substring(Index + 1)))
				.append("\" Type=\"").append(Type)
				.append("\" Value=\"").append(STXMLParser.Escape(Value.toString())).append("\"/>\n");
		}
		return Result.toString();
	}

	/** Adds the value of a Property element, typed by its Type attribute (unknown types stay text). */
	void AddFromSTX(Map<String, String> Attributes) throws Exception
	{
		String ClassName = Attributes.get("Class"), Name = Attributes.get("Name"), Value = Attributes.get("Value");
		if (ClassName == null || Name == null || Value == null)
			throw new Exception("Sorry, a Property element needs Class, Name and Value attributes");
		Object Typed = Value;
		switch (Attributes.getOrDefault("Type", "String"))
		{
			case "Integer": Typed = Convert(Value, Integer.class); break;
			case "Double": Typed = Convert(Value, Double.class); break;
			case "Long": Typed = Convert(Value, Long.class); break;
			case "Float": Typed = Convert(Value, Float.class); break;
			case "Boolean": Typed = Convert(Value, Boolean.class); break;
			case "STBounds": Typed = Convert(Value, STBounds.class); break;
			default: break;
		}
		Values.put(ClassName + "/" + Name, Typed);
	}
}
