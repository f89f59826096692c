package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Pyramid.STPyramid;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPyramid;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

/**
 * Writes a layer to a folder as Info.js plus one AttributeColumn_N.js per table column. Pyramid
 * layers also get their tiles written by the pyramid.
 */
public class STFileCanvasMapFolder extends STFileHandler
{
    /**
     * The path returned by GetPath() is used as a folder, and the output files are created inside
     * it.
     */
    public static final STFileFormatter CANVAS_MAP_FOLDER_FORMAT = new STFileFormatter(STFileCanvasMapFolder.class,"Canvas Map Folder","",true,true);
    private static final STFileFormatter[] TheFileFormats = { CANVAS_MAP_FOLDER_FORMAT};

	@Override
	public Class []GetInputClasses(int Index) throws Exception
	{
		return new Class[] { STLayer.class };
	}
	@Override
	public Class []GetOutputClasses(int Index) throws Exception
	{
		// No output classes are declared, so this handler only saves.
		Class Result[] = null;
		return Result;
	}

	public STFileCanvasMapFolder() throws Exception { SetName("Canvas Map Folder Handler"); }
    @Override
    public STFileFormatter []GetFileFormats(Class TheClass) throws Exception { return TheFileFormats; }
    
	@Override
	public void SaveToFile(STBase TheLayer) throws Exception
    {
		try
		{
			// EndProgress sits in finally, so the progress display is closed even when a save
			// throws.
			StartProgress("Saving to CanvasMap folder","");
			
			// Two steps in the range 0..2: step 0 is the info files and step 1 is the tiles.
			UpdateProgress("Saving info",0,2,0);
			// The cast requires an STLayer, which matches GetInputClasses. Other content throws
			// ClassCastException.
			SaveInfoToFile((STLayer)TheLayer);
			if(TheLayer instanceof STLayerPyramid)
			{
				STLayerPyramid TheVectorPyramidLayer = (STLayerPyramid)TheLayer;
				STPyramid ThePyramid = TheVectorPyramidLayer.GetPyramid();

				UpdateProgress("Saving tiles",0,2,1);
				ThePyramid.SaveToJSON(this,GetPath());
			}
		}
		finally
		{
			EndProgress();
		}
    }

	@Override
	public void SaveToFile(STSRS TheRefSystem) throws Exception { }
	


	/**
	 * Save to Info.js file, plus one js file per attribute column
	 **/
	public void SaveInfoToFile(STContentBounded TheContent) throws Exception
	{
		// Path where we'll save the info
		String FolderPath = GetPath();
		String TheOutputPath = STFileUtil.AppendPaths(FolderPath,"Info.js");
		
		// Create output stream
		FileOutputStream TheFileStream = new FileOutputStream(TheOutputPath);
		DataOutputStream TheDataStream = new DataOutputStream(TheFileStream);
		try
		{
		
		//
		// General Bounds
		//
		
		// Title
		String LayerName = TheContent.GetName();
		TheDataStream.writeBytes("{ \r\n");
		TheDataStream.writeBytes("\t\"Title\":\"" + EscapeJSON(LayerName) + "\"," + "\r\n");
		
		// Bounds of everything
		STBounds TheBounds = TheContent.GetBounds();
		TheDataStream.writeBytes("\t\"Bounds\":{\r\n");
		TheDataStream.writeBytes("\t\t\"XMin\":"	+ TheBounds.GetXMin() + "," + "\r\n");
		TheDataStream.writeBytes("\t\t\"XMax\":"	+ TheBounds.GetXMax() + "," + "\r\n");
		TheDataStream.writeBytes("\t\t\"YMin\":"	+ TheBounds.GetYMin() + "," + "\r\n");
		// YMax is the last member of Bounds, so it takes no trailing comma.
		TheDataStream.writeBytes("\t\t\"YMax\":"	+ TheBounds.GetYMax() + "\r\n");
		// Only the pyramid members below follow Bounds, so the comma goes with them.
		TheDataStream.writeBytes("\t}" + ((TheContent instanceof STLayerPyramid) ? "," : "") + "\r\n");
		

		//
		// Pyramid Stuff
		//

		// Should we have a pyramid layer?
		if(TheContent instanceof STLayerPyramid)
		{
			STLayerPyramid TheVectorPyramidLayer = (STLayerPyramid)TheContent;
			STPyramid ThePyramid = TheVectorPyramidLayer.GetPyramid();

			STBounds TheOriginalBounds = ThePyramid.GetOriginalBounds();
			TheDataStream.writeBytes("\t\"OriginalBounds\":{\r\n");
			TheDataStream.writeBytes("\t\t\"XMin\":"	+ TheOriginalBounds.GetXMin() + "," + "\r\n");
			TheDataStream.writeBytes("\t\t\"XMax\":"	+ TheOriginalBounds.GetXMax() + "," + "\r\n");
			TheDataStream.writeBytes("\t\t\"YMin\":"	+ TheOriginalBounds.GetYMin() + "," + "\r\n");
			TheDataStream.writeBytes("\t\t\"YMax\":"	+ TheOriginalBounds.GetYMax() + "\r\n");
			TheDataStream.writeBytes("\t},\r\n");
			
			TheDataStream.writeBytes("\t\"TopZoomLevel\":"	+ ThePyramid.GetTopZoomLevel() + "," + "\r\n");
			
			TheDataStream.writeBytes("\t\"TileRefWidth\":"	+ ThePyramid.GetTileRefWidth() + "," + "\r\n");
			
			TheDataStream.writeBytes("\t\"MinColumn\":"	+ ThePyramid.GetMinColumn()	+ "," + "\r\n");
			TheDataStream.writeBytes("\t\"MaxColumn\":"	+ ThePyramid.GetMaxColumn()	+ "," + "\r\n");
			TheDataStream.writeBytes("\t\"NumColumns\":"+ ThePyramid.GetNumColumns() + "," + "\r\n");

			TheDataStream.writeBytes("\t\"MinRow\":"	+ ThePyramid.GetMinRow()	+ "," + "\r\n");
			TheDataStream.writeBytes("\t\"MaxRow\":"	+ ThePyramid.GetMaxRow()	+ "," + "\r\n");
			// No line ending is written here. The branch below adds a comma only when the pixel
			// members follow, so NumRows stays valid as the last member.
			TheDataStream.writeBytes("\t\"NumRows\":"	+ ThePyramid.GetNumRows());

			// If we've got an pixel stuff
			double MinMaxes[] = ThePyramid.GetOverallMinMaxes();
			if(MinMaxes != null)
			{
				TheDataStream.writeBytes("," + "\r\n");
				// Index 0 is taken as the minimum and index 1 as the maximum, so the array needs
				// at least two entries.
				TheDataStream.writeBytes("\t\"MinPixelValues\":" + MinMaxes[0] + "," + "\r\n");
				TheDataStream.writeBytes("\t\"MaxPixelValues\":"+ MinMaxes[1] + "\r\n");
			}
			else
				TheDataStream.writeBytes("\r\n");
		}

		// Great, close up Info.js
		TheDataStream.writeBytes("}\r\n");
		// Closing the DataOutputStream also closes the underlying file stream.
		TheDataStream.close();
		TheFileStream.close();

		// Write out one AttributeColumn_N.js file per table column
		if(TheContent instanceof STLayer)
		{
			STLayer TheLayer = (STLayer)TheContent;
			STTable TheTable = TheLayer.GetTable();
			if(TheTable != null)
			{			
				// Loop through and calculate
				String[] TheHeadings = TheTable.GetHeadings();
				// The file number, heading index and GetColumn index are all i, so headings must
				// line up with the table's columns.
				for(int i = 0; i < TheHeadings.length; i++)
				{
					// What we need for this attribute
					String TheHeading = TheHeadings[i];
					
					// Create output stream
					TheOutputPath = STFileUtil.AppendPaths(FolderPath, "AttributeColumn_" + i + ".js");
					TheFileStream = new FileOutputStream(TheOutputPath);
					TheDataStream = new DataOutputStream(TheFileStream);
					
					// Begin js
					TheDataStream.writeBytes("{ \r\n");

					// Heading
					TheDataStream.writeBytes("\t\"Heading\":\"" + EscapeJSON(TheHeading)	+ "\"," + "\r\n");

					// Column Type
					STColumn TheColumn = TheTable.GetColumn(i);
					STColumn.COLUMN_TYPE ColumnType = TheColumn.GetType();
					TheDataStream.writeBytes("\t\"Type\":\"" + ColumnType.name() + "\"," + "\r\n");

					// Values
					String[] TheString = TheColumn.GetStringArray();
					TheDataStream.writeBytes("\t\"Values\":[");
					for (int j = 0; j < TheString.length; j++)
					{
						// First value we really let em hang, afterwards we have to put a comma in
						if(j != 0) TheDataStream.writeBytes(",");

						String Text = TheString[j];
						// Text-like types are quoted and escaped, and numeric types are written bare.
						// STRING a gives "a", and INTEGER 5 gives 5.
						switch (ColumnType)
						{
							case STRING:
							case DATE:
							case BLOB:
							case UNKNOWN:
								{
									TheDataStream.writeBytes("\"" + EscapeJSON(Text) + "\"");
								}
								break;

							case INTEGER:
							case DOUBLE:
								{
									// The text is written verbatim, so it must already be valid
									// JSON number text.
									TheDataStream.writeBytes(Text);
								}
								break;
						}
					}
					TheDataStream.writeBytes("]" + "\r\n");

					// Great, close up
					TheDataStream.writeBytes("}\r\n");
					TheDataStream.close();
					TheFileStream.close();
				}
				
			}
		}
		}
		finally
		{
			// Closes the file being written when a write fails; closing a closed stream is harmless
			TheDataStream.close();
		}
	}

	/**
	 * Text as the inside of a JSON string: quote marks, backslashes and control characters are
	 * escaped, and so is any character past ASCII, since writeBytes keeps only its low byte.
	 **/
	private static String EscapeJSON(String Text)
	{
		StringBuilder Result = new StringBuilder();
		for(char c : Text.toCharArray())
			Result.append((c == '"' || c == '\\') ? "\\" + c : (c < 0x20 || c > 0x7e) ? String.format("\\u%04x",(int)c) : String.valueOf(c));
		return Result.toString();
	}

}
