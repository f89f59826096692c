package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;

/**
*<p>File handler class for Geo Json raster files</p>
*<pre>
*General properties of the raster:
*	-Number of bands
*	-Width (in pixels)
*	-Height (in pixels)
*	-Bounds
*	-Minimum and maximum pixel values
*Raster Data: grid of float cell values, written row by row.
*</pre>
*/

public class STFileGeoJSONRaster
extends STFileRaster
{
	/**
	 * This is the single format this handler offers, with the "js" extension.
	 */
	private static STFileFormatter[] TheFileFormats=
	{
		new STFileFormatter
		(
			STFileGeoJSONRaster.class,"GeoJSON Raster","js",false,true
		)
	};
	//
	private boolean WritePRJFile=true;
	//
	/**
	 *<p>Gets settings file properties</p>
	 */
	public void GetProperties(STProperties TheProperties)
	throws Exception
	{
		super.GetProperties(TheProperties);
	}
	//
	//
	/**
	 *<p>Sets settings file properties</p>
	 */
	public void SetProperties(STProperties TheProperties)
	throws Exception
	{
		super.SetProperties(TheProperties);
	}
	//
	//
	/**
	 *<p>Add panels to dialog that allow setting of the settings file properties</p>
	 */
	public void AddSettingsPanels(STSettingsDialog TheParent)
	throws Exception
	{
		super.AddSettingsPanels(TheParent);
		//
		if(GetMode()==STIO.MODE.LOAD)
		{
		}
	}
	//
	//
	/**
	 *<p>Returns input classes for this function</p>
	 */
	public Class[] GetInputClasses(int Index)
	throws Exception
	{
		return(new Class[]{STLayerRaster.class,STRaster.class});
	}
	//
	//
	/**
	 *<p>Returns output classes for this function</p>
	 */
	public Class[] GetOutputClasses(int Index)
	throws Exception
	{
		// There are no output classes, so this handler is used only for saving.
		return(new Class[0]);
	}
	//
	//
	/**
	 *<p>Returns array of file formats</p>
	 */
	public STFileFormatter[] GetFileFormats(Class TheClass)
	throws Exception
	{
		return(TheFileFormats);
	}
	//
	//
	/**
	 *<p>Returns true if this file handler has a load dialog</p>
	 */
	public boolean HasLoadDialog()
	{
		return(false);
	}
	//
	//
	/**
	 *<p>Returns true if this file handler has a save dialog</p>
	 */
	public boolean HasSaveDialog()
	{
		return(true);
	}
	//
	//
	/**
	 *<style>.code {background-color:#ffffcd}</style>
	 *<p>Saves raster content to file</p>
	 *
	 *<pre>
	 *Format:
	 *{ "NumBands":1,...
	 *	 "WidthInPixels":539,...
	 *	 "HeightInPixels":778,...
	 *	 "Bounds":{
	 *	    "XMin":-174,...
	 *	    "XMax":-169,...
	 *	    "YMin":63,...
	 *	    "YMax":59
	 *	 },...
	 *	 "MinPixelValues":0.0,...
	 *	 "MaxPixelValues":2.0,...
	 *	 "Data":[
	 *	    [1.0,3.5,2.3,4,...]
	 *	    ...,
	 *	    [3.5,2.9,4,3]
	 *	 ]
	 *}
	 *</pre>
	 */
	public void SaveRasterToFile(STRaster TheRaster,boolean ShowDialogs)
	throws Exception
	{
		FileWriter TheFileWriter=null;
		BufferedWriter TheBufferedWriter=null;
		FileOutputStream TheFileStream=null;
		//
		try
		{
			String FilePath=GetPath();
			//
			TheFileStream=new FileOutputStream(FilePath);
			// writeBytes keeps only the low byte of each char. The text written here is ASCII
			// names, numbers and punctuation. Lines end in CRLF.
			DataOutputStream TheDataStream=new DataOutputStream(TheFileStream);
			//
			//===============
			//Write file...
			//===============
			TheDataStream.writeBytes("{ \r\n");
			TheDataStream.writeBytes("\t"+"\"NumBands\":"+TheRaster.GetNumBands()+","+"\r\n");
			//
			int WidthInPixels=TheRaster.GetWidthInPixels();
			int HeightInPixels=TheRaster.GetHeightInPixels();
			//
			TheDataStream.writeBytes("\t"+"\"WidthInPixels\":"+WidthInPixels+","+"\r\n");
			TheDataStream.writeBytes("\t"+"\"HeightInPixels\":"+HeightInPixels+","+"\r\n");
			//
			STBounds TheBounds=TheRaster.GetBounds();
			TheDataStream.writeBytes("\t"+"\"Bounds\":{"+"\r\n");
			TheDataStream.writeBytes("\t\t"+"\"XMin\":"+TheBounds.GetXMin()+","+"\r\n");
			TheDataStream.writeBytes("\t\t"+"\"XMax\":"+TheBounds.GetXMax()+","+"\r\n");
			TheDataStream.writeBytes("\t\t"+"\"YMin\":"+TheBounds.GetYMin()+","+"\r\n");
			// YMax has no trailing comma because it is the last member of Bounds.
			TheDataStream.writeBytes("\t\t"+"\"YMax\":"+TheBounds.GetYMax()+"\r\n");
			TheDataStream.writeBytes("\t"+"},"+"\r\n");
			//
			double[][] MinMaxes=TheRaster.GetMinMaxes();
			double[] MinMax=STRasterHistogram.GetOverallMinMaxes(MinMaxes);
			// The min and max entries are written only when an overall range exists. Each ends in
			// a comma because Data always follows, so the output stays valid either way.
			if(MinMax!=null)
			{
				TheDataStream.writeBytes("\t"+"\"MinPixelValues\":"+MinMax[0]+","+"\r\n");
				TheDataStream.writeBytes("\t"+"\"MaxPixelValues\":"+MinMax[1]+","+"\r\n");		
			}
			//
			TheDataStream.writeBytes("\t"+"\"Data\":["+"\r\n");
			// TheRaster is replaced by its float version, and that version is also the one whose
			// reference system is written below.
			TheRaster=STDataType.ConvertToFloat(TheRaster);
			float[][] TheData=TheRaster.GetMatrixOfFloats();
			// Rows are written in y order, indexed [y][x]. For example, 539 x 778 pixels gives 778
			// rows of 539 values each.
			for(int y=0;y<HeightInPixels;y++)
			{
				TheDataStream.writeBytes("\t\t[");
				for(int x=0;x<WidthInPixels;x++)
				{
					// A comma goes before every value but the first in a row.
					if(x!=0)
					{
						TheDataStream.writeBytes(",");
					}
					TheDataStream.writeBytes(Float.toString(TheData[y][x]));
				}
				TheDataStream.writeBytes("]");
				// The last row gets no trailing comma.
				if(y!=(HeightInPixels-1))
				{
					TheDataStream.writeBytes(",");
				}
				TheDataStream.writeBytes("\r\n");
			}
			TheDataStream.writeBytes("\t"+"]"+"\r\n");
			//
			TheDataStream.writeBytes("}"+"\r\n");
			//
			TheDataStream.close();
			TheFileStream.close();
		}
		catch(Exception TheException)
		{
			// A user cancel is not reported as an error, and execution continues to the projection
			// step.
			if((TheException instanceof STExceptionUserCanceled)==false)
			{
				throw new Exception("Sorry, there was a problem writing the file");
			}
		}
		finally
		{
			if(TheBufferedWriter!=null)
			{
				TheBufferedWriter.close();
			}
			if(TheFileWriter!=null)
			{
				TheFileWriter.close();
			}
			// Closes the file also when writing failed; closing it again is harmless.
			if(TheFileStream!=null)
			{
				TheFileStream.close();
			}
			//
			EndProgress();
		}
		// The projection file is written after the raster, and only when the raster has a
		// reference system.
		if(WritePRJFile==true)
		{
			if(TheRaster.GetRefSystem()!=null)
			{
				SaveToFile(TheRaster.GetRefSystem());
			}
		}
	}
	//
	//	
	/**
	 *<p>Constructor</p>
	 */
	public STFileGeoJSONRaster()
	throws Exception
	{
		super();
		SetName("GeoJSON Raster File Handler");
	}
	//
	//
	/**
	 *<p>Sets if to write out a projection file parallel with raster file when
	 *saving</p>
	 */
	public void SetWritePRJFile(boolean New)
	{
		WritePRJFile=New;
	}
	//
	//
	/**
	 *<p>Gets if to write out a projection file parallel with raster file when
	 *saving</p>
	 */
	public boolean GetWritePRJFile()
	{
		return(WritePRJFile);
	}
}
