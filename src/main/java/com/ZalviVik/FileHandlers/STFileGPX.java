/*
 * Reads GPX waypoints from an XML text file into the table of a point layer; saving always fails
 * with an exception. LoadFromFile builds a twelve-column table, reads the whole file as one UTF-8
 * string and passes it to LoadFromString. LoadFromString walks the elements recursively, passing
 * an index forward and returning the index just past the element it consumed. Each wpt element
 * goes to WPT_LoadFromString, which collects its attributes and known children into one new table
 * row and hands any other child back to LoadFromString. The layer then takes longitude as X and
 * latitude as Y.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STXMLParser;

/**
*<p>File handler class</p>
*/

public class STFileGPX
extends STFileHandler
{
	/**
	 * The types of files this handler can read/write
	 */
	private static STFileFormatter[] TheFileFormats={};
	//
	private static String[] Attributes=new String[1000];
	//
	//
	/**
	 *<p>Loads data from GPX (wpt tag) string into table</p>
	 */
	public int WPT_LoadFromString(STTable TheTable,String TheString,int IndexStart)
	throws Exception
	{
		// These defaults are what a waypoint's row gets for any value its element lacks: 0.0 for
		// the numbers and an empty string for the text fields.
		double Lat=0.0;
		double Lon=0.0;
		double Elevation=0.0;
		String Time="";
		String Name="";
		String Comment="";
		String Description="";
		String Link_HREF="";
		String Link_Text="";
		String Symbol="";
		String Type="";
		String Label="";
		//
		try
		{
			// ThisTag is the opening wpt tag; its length is used to step from IndexStart into the
			// element's content, or past an empty wpt.
			String ThisTag=STXMLParser.GetTagFromXML(TheString,IndexStart);
			// lat and lon come from the attributes of the opening wpt tag, each falling back to
			// 0.0 when absent.
			STProperties TheSettings=GetPropertiesFromSTX(TheString,IndexStart);
			Lat=TheSettings.Get(STFileGPX.class,"lat",0.0);
			Lon=TheSettings.Get(STFileGPX.class,"lon",0.0);
			//
			if(STXMLParser.HaveContentInXMLTag(TheString,IndexStart)==true)
			{
				IndexStart=IndexStart+ThisTag.length();
				// Every branch below must move IndexStart past the child it handled, otherwise
				// this loop would test the same position again.
				while(STXMLParser.HaveEndXMLTag(TheString,IndexStart)==false)
				{
					int ChildStart=STXMLParser.FindNextTagInContent(TheString,IndexStart);
					// A result of -1 means text rather than a tag sits at IndexStart, so the scan
					// jumps to the next '<'.
					if(ChildStart==-1)
					{
						IndexStart=TheString.indexOf("<",IndexStart);
						continue;
					}
					String ChildTag=STXMLParser.GetTagFromXML(TheString,IndexStart);
					String ChildName=STXMLParser.GetNameFromXMLTag(ChildTag);
					//
					if(ChildName.equals("ele")==true)
					{
						// The content is read while IndexStart still points at the child's opening
						// tag, before the index is moved past the element.
						String TheContent=STXMLParser.GetXMLContent(TheString,IndexStart);
						IndexStart=IndexStart+ChildTag.length();
						IndexStart=STXMLParser.MovePastTagEnd(TheString,IndexStart);
						Elevation=STStringUtil.ParseDouble(TheContent,true);
					}
					else
					if(ChildName.equals("time")==true)
					{
						Time=STXMLParser.GetXMLContent(TheString,IndexStart);
						IndexStart=IndexStart+ChildTag.length();
						IndexStart=STXMLParser.MovePastTagEnd(TheString,IndexStart);
					}
					else
					if(ChildName.equals("name")==true)
					{
						Name=STXMLParser.GetXMLContent(TheString,IndexStart);
						IndexStart=IndexStart+ChildTag.length();
						IndexStart=STXMLParser.MovePastTagEnd(TheString,IndexStart);
					}
					else
					if(ChildName.equals("cmt")==true)
					{
						Comment=STXMLParser.GetXMLContent(TheString,IndexStart);
						IndexStart=IndexStart+ChildTag.length();
						IndexStart=STXMLParser.MovePastTagEnd(TheString,IndexStart);
					}
					else
					if(ChildName.equals("desc")==true)
					{
						Description=STXMLParser.GetXMLContent(TheString,IndexStart);
						IndexStart=IndexStart+ChildTag.length();
						IndexStart=STXMLParser.MovePastTagEnd(TheString,IndexStart);
					}
					else
					if(ChildName.equals("link")==true)
					{
						// The href attribute and the text child, which comes first, are kept; then
						// the general loader consumes the whole element and returns the index just
						// after it.
						Link_HREF=GetPropertiesFromSTX(TheString,IndexStart).Get(STFileGPX.class,"href","");
						// The search for a text child only happens when the link element has
						// content; otherwise TextStart is -1 and Link_Text stays empty.
						int TextStart=STXMLParser.HaveContentInXMLTag(TheString,IndexStart) ? STXMLParser.FindNextTagInContent(TheString,IndexStart+ChildTag.length()) : -1;
						if(TextStart!=-1 && STXMLParser.GetNameFromXMLTag(STXMLParser.GetTagFromXML(TheString,TextStart)).equals("text")) Link_Text=STXMLParser.GetXMLContent(TheString,TextStart);
						// Only the first child of link is checked for text, so a text element that
						// follows another child is not captured.
						IndexStart=LoadFromString(TheTable,TheString,IndexStart);
					}
					else
					if(ChildName.equals("sym")==true)
					{
						Symbol=STXMLParser.GetXMLContent(TheString,IndexStart);
						IndexStart=IndexStart+ChildTag.length();
						IndexStart=STXMLParser.MovePastTagEnd(TheString,IndexStart);
					}
					else
					if(ChildName.equals("type")==true)
					{
						Type=STXMLParser.GetXMLContent(TheString,IndexStart);
						IndexStart=IndexStart+ChildTag.length();
						IndexStart=STXMLParser.MovePastTagEnd(TheString,IndexStart);
					}
					else
					{
						// Unrecognised children, such as extensions, are consumed recursively; a
						// wpt nested inside one would add its own row before this waypoint's row.
						IndexStart=LoadFromString(TheTable,TheString,IndexStart);
					}
				}
				// Steps past the closing wpt tag so the caller continues with the next sibling.
				IndexStart=STXMLParser.MovePastTagEnd(TheString,IndexStart);
			}
			else IndexStart=IndexStart+ThisTag.length();
		}
		catch(Exception TheException)
		{
			// The position where parsing failed is added to the message, and the cause is kept.
			throw new Exception("Sorry, there was a problem reading from the file."
			+ "[Index="+IndexStart+"]"
			,TheException);
		}
		// The row is added only after the element parsed without error, so a failing waypoint
		// leaves no partial row. The cell indexes 0 to 11 follow the column order created in
		// LoadFromFile.
		int RowIndex=TheTable.InsertRow(-1);
		TheTable.SetCell(RowIndex,0,Lat);
		TheTable.SetCell(RowIndex,1,Lon);
		TheTable.SetCell(RowIndex,2,Elevation);
		TheTable.SetCell(RowIndex,3,Time);
		TheTable.SetCell(RowIndex,4,Name);
		TheTable.SetCell(RowIndex,5,Comment);
		TheTable.SetCell(RowIndex,6,Description);
		TheTable.SetCell(RowIndex,7,Link_HREF);
		TheTable.SetCell(RowIndex,8,Link_Text);
		TheTable.SetCell(RowIndex,9,Symbol);
		TheTable.SetCell(RowIndex,10,Type);
		TheTable.SetCell(RowIndex,11,Label);
		//
		return(IndexStart);
	}
	//
	//
	/**
	 *<p>Loads data from GPX string into table</p>
	 */
	public int LoadFromString(STTable TheTable,String TheString,int IndexStart)
	throws Exception
	{
		try
		{
			// Positions are offsets into the trimmed string; recursive calls receive the
			// already-trimmed string, so trimming it again leaves those offsets unchanged.
			TheString=TheString.trim();
			String ThisTag=STXMLParser.GetTagFromXML(TheString,IndexStart);
			//
			if(STXMLParser.HaveContentInXMLTag(TheString,IndexStart)==true)
			{
				IndexStart=IndexStart+ThisTag.length();
				// The length check ends the loop at the end of the string when no closing tag is
				// found.
				while(STXMLParser.HaveEndXMLTag(TheString,IndexStart)==false
				&& IndexStart<TheString.length())
				{
					int ChildStart=STXMLParser.FindNextTagInContent(TheString,IndexStart);
					if(ChildStart==-1)
					{
						int EndContent=TheString.indexOf("<",IndexStart);
						if(EndContent!=-1)
						{
							String Content=TheString.substring(IndexStart,EndContent);
							IndexStart=IndexStart+Content.length();
						}
					}
					else
					{
						String ChildTag=STXMLParser.GetTagFromXML(TheString,IndexStart);
						String ChildName=STXMLParser.GetNameFromXMLTag(ChildTag);
						//
						if(ChildName.equals("wpt")==true)
						{
							// Because every other element is recursed into, wpt elements are found
							// at any depth, for example directly under gpx.
							IndexStart=WPT_LoadFromString(TheTable,TheString,IndexStart);
						}
						else
						{
							IndexStart=LoadFromString(TheTable,TheString,IndexStart);
						}
					}
				}
				IndexStart=STXMLParser.MovePastTagEnd(TheString,IndexStart);
			}
			else
			{
				IndexStart=IndexStart+ThisTag.length();
			}
		}
		catch(Exception TheException)
		{
			throw new Exception("Sorry, there was a problem reading from the file."
			+ "[Index="+IndexStart+"]"
			,TheException);
		}
		//
		return(IndexStart);
	}
	//
	//
	/**
	 *<p>Returns input classes for this function</p>
	 */
	public Class[] GetInputClasses(int Index)
	throws Exception
	{
		// Point and region layers are both listed as accepted inputs.
		Class[] Result={STLayerPoint.class,STLayerRegions.class};
		return(Result);
	}
	//
	//
	/**
	 *<p>Returns output classes for this function</p>
	 */
	public Class[] GetOutputClasses(int Index)
	throws Exception
	{
		Class[] Result=null;
		//
		Class TheClass=GetClass(GetPath());
		if(TheClass!=null)
		{
			Result=new Class[1];
			Result[0]=TheClass;
		}
		//
		return(Result);
	}
	//
	//
	/**
	 *<p>Returns array of file formats</p>
	 */
	public STFileFormatter[] GetFileFormats(Class TheClass)
	throws Exception
	{
		// The format list is empty, so this handler offers no file formats.
		return(TheFileFormats);
	}
	//
	//
	/**
	 *<p>Loads content from file</p>
	 */
	public void LoadFromFile(STBase TheContent)
	throws Exception
	{
		String TheFilePath=GetPath();
		//
		try
		{
			// Content that is not an STLayer is left unchanged and no error is raised.
			if(TheContent instanceof STLayer)
			{
				int ColumnIndex=-1;

				STTable TheTable=new STTable();

				// Column positions 0 to 11 are fixed by this insertion order and must stay in step
				// with the SetCell indexes in WPT_LoadFromString.
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE,"Latitude");
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE,"Longitude");
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE,"Elevation");
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING,"Time");
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING,"Name");
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING,"Comment");
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING,"Description");
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING,"Link_HREF");
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING,"Link_Text");
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING,"Symbol");
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING,"Type");
				ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING,"Label");
				//
				String Lines=STFileText.LoadString(TheFilePath,STFileText.CHARSET.UTF8);
				// Parsing starts at offset 0 of the whole file; the returned end index is not
				// needed here.
				LoadFromString(TheTable,Lines,0);
				//
				STLayerPoint TheLayer=(STLayerPoint)TheContent;
				TheLayer.SetTable(TheTable);
				// Column 1 (Longitude) is used as X and column 0 (Latitude) as Y.
				TheLayer.SetXIndex(1);
				TheLayer.SetYIndex(0);
			}
		}
		catch(Exception TheException)
		{
			throw new Exception("Sorry, there was a problem loading the file."
			+" Please check the file name and make sure it is a shape file."
			,TheException);
		}
	}
	//
	//
	/**
	 *<p>Saves content to file</p>
	 */
	public void SaveToFile(STBase TheContent)
	throws Exception
	{
		// Whatever the content, the call ends in the exception below.
		GetPath();
		//
		throw new Exception("Sorry, save for GPX format is not yet supported");
	}
	//
	//	
	/**
	 *<p>Constructor</p>
	 */
	public STFileGPX()
	throws Exception
	{
		super();
		// Sets the display name of this handler.
		SetName("GPX File Handler");
	}
	//
	//
	/**
	 *<p>Returns class for this file type</p>
	 */
	public static Class GetClass(String TheFilePath)
	throws Exception
	{
		// The path argument is not examined; the result is STLayerPoint.class for every path.
		Class Result=null;
		//
			Result=STLayerPoint.class;
		//
		return(Result);
	}
}
