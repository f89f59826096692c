/*
 * Loads and saves vector layers through the GDAL/OGR Java bindings for the formats listed in
 * TheFileFormats. A static driver table is built once per process, after the library loader has
 * run the Initializer, and every public entry point first calls SetupDrivers and treats a null
 * table as "OGR unavailable". Reading goes OpenFile, then per OGR layer a table pass and a
 * geometry pass, then CloseFile; TheSource is only valid between those two calls. Files with more
 * than one layer fill an STLayerOfLayers, one child per layer whose class can be determined.
 * Saving turns table columns into OGR fields and writes each feature through its WKT text.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.App.STLibraryLoader;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.SRS.STFilePRJ;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerOfLayers;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.io.WKTWriter;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

/**
 * Handler instances share the static driver table, but each keeps its own open data source and
 * layer count, so one instance should not be reading two files at once.
 */
public class STFileOGR extends STFileHandler
{
 /**
  * Returned as a whole by GetFileFormats; the S-57 entry is the only one registered under two
  * extensions, so either extension selects it.
  */
 private static final STFileFormatter TheFileFormats[] =
  {
   new STFileFormatter(STFileOGR.class, "Exchange Files", "e00", true, true),
   new STFileFormatter(STFileOGR.class, "AutoCAD Files", "dxf", true, true),
   new STFileFormatter(STFileOGR.class, "Idrisi Vector", "vct", true, true),
   new STFileFormatter(STFileOGR.class, "Electronic Nautical Charts (S-57) (OGR)", new String[]{"000", "enc"}, true, true),
   new STFileFormatter(STFileOGR.class, "GPS Exchange Format", "gpx", true, true),
   new STFileFormatter(STFileOGR.class, "Scalable Vector Graphics", "svg", true, true),
   new STFileFormatter(STFileOGR.class, "GeoJSON", "js", true, true),
  };
  
  
 //   Set to null to force a re-initialization
 private static Driver TheDrivers[] = null;
 private static String Descriptions[] = null;
  
 /**
  * Native data source opened by OpenFile and released by CloseFile; null whenever no file is open.
  */
 private DataSource TheSource = null;
 /**
  * Number of layers in the file last opened by OpenFile; GetOutputClasses uses it to choose
  * between a single layer and a layer of layers.
  */
 private int LayerCount = 0;
 private static boolean InitializationFailed = false;

  /**************************************************************************
  * This is a global static initializer for the OGR library
  **************************************************************************/  
 public static class Initializer extends STLibraryLoader.Initializer
  {
   /**
    * SetupDrivers hands this initializer to STLibraryLoader.LoadLibraries; it registers every OGR
    * driver and then reports success to the loader.
    */
   public void run()
    {
     // Registration must come before the driver enumeration in SetupDrivers, because OGR counts
     // only registered drivers.
     ogr.RegisterAll();
     SetStatus(STLibraryLoader.LOAD_STATUS.SUCCESSFUL);
    }
  }

  /**************************************************************************
  * This call gets a list of all of the drivers that OGR supports
  **************************************************************************/
 private void SetupDrivers() throws Exception
  {
   // When the loader has already failed nothing is attempted, TheDrivers stays null and every
   // caller returns null or skips its work.
   if (STLibraryLoader.GetStatus() != STLibraryLoader.LOAD_STATUS.FAILED)
    {

     // The table is static, so only the first handler to get here pays for loading and
     // enumeration.
     if (TheDrivers == null)
      {
       STFileOGR.Initializer TheInitializer = new Initializer();

       boolean LoadSuccessful = STLibraryLoader.LoadLibraries(TheInitializer);
	   // On a failed load both arrays stay null, so the next call tries the load again.
	   if (LoadSuccessful)
	    {
         int DriverCount = ogr.GetDriverCount();
         
         TheDrivers = new Driver[DriverCount];
         Descriptions = new String[DriverCount];
      
         for (int I = 0; I < DriverCount; I++)
          {
           Driver TheDriver = ogr.GetDriver(I);
           Descriptions[I] = TheDriver.getName();
           TheDrivers[I] = TheDriver;
		  }

	    }
	  }
    }
  }

  /**************************************************************************
  * Get a driver from the name
  **************************************************************************/   
 private Driver GetDriverFromName(String Name)
  {
   //   Assume that it is null
   Driver TheDriver = null;
   
   // Linear scan with no early exit, so if two drivers shared a name the later one would be
   // returned; null when nothing matches. TheDrivers must already be set up, since the loop reads
   // its length.
   for (int I = 0; I < TheDrivers.length; I++)
    {
     if (Descriptions[I].equals(Name)) TheDriver = TheDrivers[I];
    }
    
   return TheDriver;
  }
 
 /**
  * Leaves TheSource untouched (normally null) when OGR is unavailable or no path is set; callers
  * must check TheSource themselves. A path that OGR cannot open raises an exception instead.
  */
 private void OpenFile() throws Exception
  {
   SetupDrivers();

   if (TheDrivers != null)
    {
     String TheFilePath = GetPath();
	   
     if (TheFilePath != null)
      {
       // The one-argument Open opens the file read-only.
       TheSource = ogr.Open(TheFilePath);

       if (TheSource == null) throw new Exception("Sorry, we could not open the file:" + TheFilePath);

       LayerCount = TheSource.GetLayerCount();
      }
    }
  }

 /**
  * delete frees the native data source; clearing the field makes a second call harmless and
  * signals to later checks that nothing is open.
  */
 private void CloseFile() throws Exception
  {
   if (TheSource != null)
    {
     TheSource.delete();
     TheSource = null;
    }
  }
 
 /**
  * Collapses OGR geometry codes into a small code per family: points 1, lines and multilines 2,
  * polygons and multipolygons 3, multipoints 4, collections 7, none or unknown 100. Each 2.5D
  * variant maps like its flat form, and any other code throws.
  */
 private int GetTypeFromGeometryType(int TheGeometryType) throws Exception
  {
   int Result = -1;
   
   switch(TheGeometryType)
	{
	 case ogr.wkbNone:
	 case ogr.wkbUnknown:
	 //   Unknown type with the 2.5D flag set
	 case 0x80000000:
	  Result = 100;
	  break;
	   
	 case ogr.wkbPoint:
	 case ogr.wkbPoint25D:
	  Result = 1;
	  break;
	   
	 case ogr.wkbLineString:
	 case ogr.wkbLineString25D:
	 case ogr.wkbMultiLineString:
	 case ogr.wkbMultiLineString25D:
	  Result = 2;
 	  break;
 	  
	 case ogr.wkbPolygon:
	 case ogr.wkbPolygon25D:
	 case ogr.wkbMultiPolygon:
	 case ogr.wkbMultiPolygon25D:
	  Result = 3;
	  break;

	 case ogr.wkbMultiPoint:
	 case ogr.wkbMultiPoint25D:
	  Result = 4;
	  break;
	  
	 case ogr.wkbGeometryCollection:
	 case ogr.wkbGeometryCollection25D:
	  Result = 7;
	  break;

	 default:
	 throw new Exception("Sorry, unknown OGR file type");

	}
   

   return Result;
  }
 
 /**
  * Chooses the layer class for one OGR layer, or null when the layer has no features or its code
  * is neither 1, 2, 3 nor 4. For example, a DXF layer declared wkbUnknown whose first feature is a
  * LineString gives code 2 and so STLayerRegions.
  */
 private Class GetSTLayerClassFromOGRLayer(Layer TheOGRLayer) throws Exception
  {
   Class TheResult = null;


   FeatureDefn TheDef = TheOGRLayer.GetLayerDefn();
   int TheGeomType = TheDef.GetGeomType();

   // This consumes the first feature, so the read loops that follow must call ResetReading before
   // iterating.
   Feature TheFeature = TheOGRLayer.GetNextFeature();

   //   Only determine a class when the layer has at least one feature
   if (TheFeature != null)
    {
     // The class comes from the layer definition's geometry type, or from the feature just read when
     // that type is unknown (DXF). An empty layer yields null.
     int GeometryType = GetTypeFromGeometryType(TheGeomType == ogr.wkbUnknown && TheFeature.GetGeometryRef() != null ? TheFeature.GetGeometryRef().GetGeometryType() : TheGeomType);
     // Codes 7 and 100 match no case and leave the result null, so the caller skips that layer or
     // keeps its default class.
     switch (GeometryType)
      {
       case 1:
        TheResult = STLayerPoint.class;
        break;

       case 2:
       case 3:
        TheResult = STLayerRegions.class;
        break;

       case 4:
        TheResult = STLayerRegions.class;
       break;
      }
    }

   return TheResult;
  }
 
 /**
  * The table is filled before the geometry so that both passes share the same row order; a layer
  * that is neither points nor regions gets only its table.
  */
 private void LoadLayerFromFile(Layer TheOGRLayer, STLayer TheSTLayer) throws Exception
  {
   // OGR returns the count as a long; it is narrowed to int for the table and the layer.
   int NumFeatures = (int)TheOGRLayer.GetFeatureCount();

   STTable TheTable = new STTable();
   // Rows are sized up front so that SetCell can address row N for the Nth feature.
   TheTable.SetNumRows(NumFeatures);
      
   //   Read the table in prior to the points or regions
   ReadTableFromOGRLayer(TheOGRLayer,TheTable);

   TheSTLayer.SetNumFeatures(NumFeatures);
   TheSTLayer.SetTable(TheTable);

   if (TheSTLayer instanceof STLayerPoint)
    {
     STLayerPoint TheLayerPoint = (STLayerPoint) TheSTLayer;
     ReadLayerPoints(TheOGRLayer, TheLayerPoint);
    }
   else
    {
     if (TheSTLayer instanceof STLayerRegions)
      {
       STLayerRegions TheLayerRegions = (STLayerRegions) TheSTLayer;
       ReadLayerRegions(TheOGRLayer,TheLayerRegions);
      }
    }
  }
 
 /**
  * Maps each OGR field type to a column type: integer, real, date and date-time keep a matching
  * type, while lists, binary and time fields become strings. A field type not in the switch
  * produces an UNKNOWN column. Values are then copied row by row as text.
  */
 private void ReadTableFromOGRLayer(Layer TheOGRLayer, STTable TheTable) throws Exception
  {
   TheOGRLayer.GetFeatureCount();
      
   //  Get the attribute field definitions
   FeatureDefn TheAttrbiuteDefinition = TheOGRLayer.GetLayerDefn();
   int NumFields = TheAttrbiuteDefinition.GetFieldCount();

   //  Create a column for each attribute field
   for (int I = 0; I < NumFields; I++)
    {
     FieldDefn TheFieldDef = TheAttrbiuteDefinition.GetFieldDefn(I);
     int FieldType = TheFieldDef.GetFieldType();
     TheFieldDef.GetPrecision();
     TheFieldDef.GetWidth();
     String TheName = TheFieldDef.GetName();

     STColumn.COLUMN_TYPE ColumnType = STColumn.COLUMN_TYPE.UNKNOWN;

     switch (FieldType)
      {
       case ogr.OFTInteger:
        ColumnType = STColumn.COLUMN_TYPE.INTEGER;
        break;

       case ogr.OFTIntegerList:
        ColumnType = STColumn.COLUMN_TYPE.STRING;
        break;

       case ogr.OFTReal:
        ColumnType = STColumn.COLUMN_TYPE.DOUBLE;
        break;

       case ogr.OFTRealList:
        ColumnType = STColumn.COLUMN_TYPE.STRING;
        break;

       case ogr.OFTString:
        ColumnType = STColumn.COLUMN_TYPE.STRING;
        break;

       case ogr.OFTStringList:
        ColumnType = STColumn.COLUMN_TYPE.STRING;
        break;

       case ogr.OFTBinary:
        ColumnType = STColumn.COLUMN_TYPE.STRING;
        break;

       case ogr.OFTDate:
        ColumnType = STColumn.COLUMN_TYPE.DATE;
        break;

       case ogr.OFTTime:
        ColumnType = STColumn.COLUMN_TYPE.STRING;
        break;

       case ogr.OFTDateTime:
        ColumnType = STColumn.COLUMN_TYPE.DATE;
        break;
      }

     // Columns are inserted in field order, and SetCell below addresses them by that same index I.
     TheTable.InsertColumn(-1, ColumnType, TheName);
    }
   
   // Rewind, because GetSTLayerClassFromOGRLayer may already have consumed the first feature.
   TheOGRLayer.ResetReading();

   //  Get the next feature from the attribute table
   Feature TheFeature = TheOGRLayer.GetNextFeature();
   
   int Row = 0;
   
   while (TheFeature != null)
    {
     for (int I = 0; I < NumFields; I++)
      {
       // Every value is fetched as text whatever its field type; the table receives that string
       // for the typed column.
       String Temp  = TheFeature.GetFieldAsString(I);
      
       // A value the table rejects leaves that cell as it was, and the load carries on with the
       // next field.
       try
        {
         TheTable.SetCell(Row, I, Temp);
        }
       catch (Exception e)
		{
		}
        
      }
                 
     TheFeature = TheOGRLayer.GetNextFeature();
     
     // Row advances once per feature, so table row N always belongs to the Nth feature read.
     Row++;
    }
  }
 
 /**
  * Copies one X/Y per feature into the point layer by row. A feature with no geometry leaves its
  * row unset but still advances Row, keeping points aligned with table rows.
  */
 private void ReadLayerPoints(Layer TheOGRLayer, STLayerPoint TheLayerPoint) throws Exception 
  {
   int FeatureCount = (int)TheOGRLayer.GetFeatureCount();
   TheLayerPoint.SetNumFeatures(FeatureCount);
      
   // Rewind, because the table pass read the layer to its end.
   TheOGRLayer.ResetReading();
   Feature TheFeature = TheOGRLayer.GetNextFeature();
      
   int Row = 0;

   /* Note that reading this way is only possible in sequential order. It cannot
      be used at the same time as OGRLayer::GetFeature().
   */
      
   while (TheFeature != null)
    {
     Geometry TheGeometry = TheFeature.GetGeometryRef();
          
     if (TheGeometry != null)
      {
       //  Note that we appear to get mostly one geometry, not sure how we would handle
       //  a multi point.
       double X = TheGeometry.GetX();
       // Only X and Y are taken; any Z value is dropped for point layers.
       double Y = TheGeometry.GetY();

       TheLayerPoint.SetPoint(Row,X,Y);
      }
       
     TheFeature = TheOGRLayer.GetNextFeature();

     Row++;
    }   
  }
 
 /**
  * Transposes OGR's point-major array into the dimension-major form that STRegion stores. Example:
  * the 2D line (0,0),(1,2),(2,4) comes back from GetPoints as [[0,0],[1,2],[2,4]] and leaves as
  * [[0,1,2],[0,2,4]]. The geometry must have at least two dimensions.
  */
 private double[][] GetCoordinatesFromGeometry(Geometry TheGeometry)
  {
   int CoordinateDimensions = TheGeometry.GetCoordinateDimension();
   double ThePoints[][] = TheGeometry.GetPoints();

   //  STRegion stores the coordinates by dimension, so transpose the points
   double Result[][] = new double[CoordinateDimensions][ThePoints.length];
   
   for (int J = 0; J < ThePoints.length; J++)
	{
     Result[0][J] = ThePoints[J][0];
     Result[1][J] = ThePoints[J][1];
     
     // The third row exists only when the geometry reports three dimensions.
     if (CoordinateDimensions > 2) Result[2][J] = ThePoints[J][2];
	}   
   

   
   return Result;
  }
 
 /**
  * Builds one STRegion per feature as an array indexed [part][ring][dimension][vertex]. Features
  * without geometry are skipped but still advance Row. The layer's region type is set again from
  * every feature that has a geometry, so the last such feature decides it.
  */
 private void ReadLayerRegions(Layer TheOGRLayer, STLayerRegions TheLayerRegions) throws Exception
  {
   TheOGRLayer.ResetReading();
   int FeatureCount = (int)TheOGRLayer.GetFeatureCount();
   
   TheOGRLayer.GetName();
      
   TheLayerRegions.SetNumFeatures(FeatureCount);
   //  Not sure if I still have to reset the reading or not…

   TheOGRLayer.ResetReading();   
   Feature TheFeature = TheOGRLayer.GetNextFeature();
   
   int Row = 0;
   
   while (TheFeature != null)
    {
     
     // Collections and unknown types leave this at NONE with null coordinates, and both are still
     // passed to the layer below.
     STRegion.TYPE TheRegionType = STRegion.TYPE.NONE;
     double[][][][] Regions = null;

     Geometry TheGeometry = TheFeature.GetGeometryRef();

     if (TheGeometry != null)
      {
       int GeometryType = TheGeometry.GetGeometryType();
       int CoordinateDimensions = TheGeometry.GetCoordinateDimension();

       switch(GeometryType)
        {
         case ogr.wkbNone:
         case ogr.wkbUnknown:
         //   Unknown type with the 2.5D flag set
         case 0x80000000:

         case ogr.wkbGeometryCollection:
         case ogr.wkbGeometryCollection25D:
          break;


         case ogr.wkbPoint:
         case ogr.wkbPoint25D:
          {
           //  Note that an ogr point can have only 1 ring and only 1 part (i.e. it is just a morphology type)
           TheRegionType = STRegion.TYPE.POINTS;
           // A lone point becomes one part with one ring holding a single vertex.
           Regions = new double[1][1][CoordinateDimensions][1];

           Regions[0][0][0][0] = TheGeometry.GetX();
           Regions[0][0][1][0] = TheGeometry.GetY();

           if (CoordinateDimensions > 2) Regions[0][0][2][0] = TheGeometry.GetZ();

          }
         break;


         case ogr.wkbLineString:
         case ogr.wkbLineString25D:
         {
          TheRegionType = STRegion.TYPE.LINESTRINGS;

          // A single line is one part with one ring.
          Regions = new double[1][1][][];
          Regions[0][0] = GetCoordinatesFromGeometry(TheGeometry);
         }
          break;

         case ogr.wkbPolygon:
         case ogr.wkbPolygon25D:
          {
           TheRegionType = STRegion.TYPE.ELEMENTS;

           // Each child of an OGR polygon is one ring; the first child is the exterior ring.
           int Count = TheGeometry.GetGeometryCount();

           // The whole polygon is a single part whose rings are its children.
           Regions = new double[1][Count][][];

           for (int I = 0; I < Count; I++)
            {
             Geometry TheChildGeometry = TheGeometry.GetGeometryRef(I);
             if (TheChildGeometry == null) throw new Exception("Sorry, null child geometry");

             Regions[0][I] = GetCoordinatesFromGeometry(TheChildGeometry);
            }
          }
          break;

         case ogr.wkbMultiPoint:
         case ogr.wkbMultiPoint25D:
          {
           TheRegionType = STRegion.TYPE.POINTS;

           int Count = TheGeometry.GetGeometryCount();

           // Each point of a multipoint becomes its own part; for example three 2D points give an
           // array shaped [3][1][2][1].
           Regions = new double[Count][1][CoordinateDimensions][1];
           for (int I = 0; I < Count; I++)
            {
             Geometry TheChildGeometry = TheGeometry.GetGeometryRef(I);
             if (TheChildGeometry == null) throw new Exception("Sorry, null child geometry");

             Regions[I][0][0][0] = TheChildGeometry.GetX();
             Regions[I][0][1][0] = TheChildGeometry.GetY();
             
             if (CoordinateDimensions > 2) Regions[I][0][2][0] = TheChildGeometry.GetZ();
            }
          }
          break;

         case ogr.wkbMultiLineString:
         case ogr.wkbMultiLineString25D:
          {
           TheRegionType = STRegion.TYPE.LINESTRINGS;

           int Count = TheGeometry.GetGeometryCount();

           // Each line of a multiline becomes its own part holding one ring.
           Regions = new double[Count][1][][];
           for (int I = 0; I < Count; I++)
            {
             Geometry TheChildGeometry = TheGeometry.GetGeometryRef(I);
             if (TheChildGeometry == null) throw new Exception("Sorry, null child geometry");

             //  Build the multi line string
             Regions[I][0] = GetCoordinatesFromGeometry(TheChildGeometry);
            }

          }
          break;

         case ogr.wkbMultiPolygon:
         case ogr.wkbMultiPolygon25D:
          {
           TheRegionType = STRegion.TYPE.ELEMENTS;

           int ElementCount = TheGeometry.GetGeometryCount();
           // Each polygon becomes a part and its rings the second index; for example two polygons,
           // the second with one hole, give parts holding 1 and 2 rings.
           Regions = new double[ElementCount][][][];

           for (int I = 0; I < ElementCount; I++)
            {
             Geometry TheElementGeometry = TheGeometry.GetGeometryRef(I);
             int TheRingCount = TheElementGeometry.GetGeometryCount();

             Regions[I] = new double[TheRingCount][][];

             for (int J = 0; J < TheRingCount; J++)
              {
               Geometry TheRing = TheElementGeometry.GetGeometryRef(J);
               Regions[I][J] = GetCoordinatesFromGeometry(TheRing);
              }
            }
          }
          break;


         default:
         {
          // An unexpected code stops the read of the whole layer, not just this feature.
          throw new Exception("Sorry, unknown OGR file type");

         }

        }

       TheLayerRegions.SetRegionType(TheRegionType);

       // Relies on SetNumFeatures above having made one region per row.
       STRegion TheRegion = TheLayerRegions.GetRegion(Row);
       TheRegion.SetNumDimensions(CoordinateDimensions);
       TheRegion.SetRegion(Regions);
      }

      
     TheFeature = TheOGRLayer.GetNextFeature();

     Row++;
    }
      
  }
  
  
 /**************************************************************************
 * Get the properties of this handler
 **************************************************************************/
 public void GetProperties(STProperties TheSettings) throws Exception
  {
   // No OGR-specific properties; only the base handler's properties are read.
   super.GetProperties(TheSettings);
  }


 /**************************************************************************
 * Set the properties of this handler
 **************************************************************************/   
 public void SetProperties(STProperties TheSettings) throws Exception
  {
   // Only the base handler's properties are stored.
   super.SetProperties(TheSettings);
  }
  
   
  /**************************************************************************
  * Settings panel update trigger
  **************************************************************************/
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	 {
	  // The base panels are added; the load-mode branch adds nothing further.
	  super.AddSettingsPanels(TheDialog);
      
      if (GetMode() == STIO.MODE.LOAD)
       {
       }
      
	 }

	 
  /**************************************************************************
  * Get the classes that I can work with
  **************************************************************************/
 public Class[] GetInputClasses(int Index) throws Exception
  {
   // Index is not used; the list is the same for every index, and null when OGR is unavailable.
   Class Result[] = null;

   SetupDrivers();

   if (TheDrivers != null)
	{
     Result = new Class[] {STLayerPoint.class,STLayerRegions.class,STLayerOfLayers.class};
	}

   return Result;
  }
   
  /**************************************************************************
  * Get the classes that I can work with
  **************************************************************************/
 public Class[] GetOutputClasses(int Index) throws Exception
  {
   // Opens the file to look at its layers. Two or more layers give STLayerOfLayers; otherwise the
   // first layer's class is used, with STLayerPoint as the fallback. Any exception is swallowed
   // after closing the source: a failure in OpenFile leaves the result null, while a failure after
   // the default has been set leaves STLayerPoint.
   Class Result[] = null;

   SetupDrivers();

   if (TheDrivers != null)
    {
     try
	  {
       //   This kind of hack!!!
       OpenFile();
        
       // Default for a single layer whose class cannot be determined, for example an empty one.
       Result = new Class[] {STLayerPoint.class};
       
       // LayerCount is the count OpenFile just read from the source.
       if (LayerCount > 1)
        {
         Result = new Class[] {STLayerOfLayers.class};
        }
       else
        {
		 //   Get the class from the file
         if (TheSource != null)
		  {
           Layer TheOGRLayer = TheSource.GetLayer(0);
           Class Temp = GetSTLayerClassFromOGRLayer(TheOGRLayer);

           //  If a class could be determined than assign it
           if (Temp != null) Result = new Class[] {Temp};
		  }
        }

	   CloseFile();
	  }
     catch (Exception e)
      {
	   // Releases the native source so that a failed inspection does not keep the file open.
	   if (TheSource != null) CloseFile();
      }
    }

   return Result;
  }
   

  /**************************************************************************
  * Return true if the IO handle has a load dialog
  **************************************************************************/
 public boolean HasLoadDialog()
  {
   // Always reports a load dialog for this handler.
   return true;
  }

  /**************************************************************************
  * Get the file formats of this handler
  **************************************************************************/
 public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
  {
   // A null class means "any class". The shared static array is returned, or null when OGR is
   // unavailable or the class is not one of the listed layer types.
   STFileFormatter Result[] = null;

   SetupDrivers();

   if (TheDrivers != null)
    {
     if (TheClass == null ||
         STLayerVectors.class.isAssignableFrom(TheClass) ||
         STLayerPoint.class.isAssignableFrom(TheClass) ||
         STLayer.class.isAssignableFrom(TheClass))
	  {
       Result = TheFileFormats;
      }
    }
      
   return Result;
  }

  /**************************************************************************
  * Read the file
  **************************************************************************/      
 public void LoadFromFile(STBase TheOutput) throws Exception
  {
   // The caller must pass an STLayer, and for a multi-layer file an STLayerOfLayers, or the casts
   // throw ClassCastException.
   STLayer TheSTLayer = (STLayer) TheOutput;

   //  Open the file
   OpenFile();
   // OpenFile can return without opening anything, so this check turns that into an explicit
   // error.
   if (TheSource == null) throw new Exception("Sorry, the file could not be opened: the OGR library did not load or no file path is set");

   try
    {
   //  Get the data source
   if (TheSource.GetLayerCount() > 1)
    {
     STLayerOfLayers TheSTLayerOfLayers = (STLayerOfLayers) TheSTLayer;
      
     int LayerCount = TheSource.GetLayerCount();
      
     for (int II = 0; II < LayerCount; II++)
	  {
       Layer TheOGRLayer = TheSource.GetLayer(II);
       TheOGRLayer.GetGeomType();
      
       // Layers whose class cannot be determined, such as empty layers or collection-only layers,
       // are skipped instead of loaded.
       Class LayerClass = GetSTLayerClassFromOGRLayer(TheOGRLayer);
        
       if (LayerClass != null)
	    {
         // The chosen class is instantiated reflectively, so it needs an accessible no-argument
         // constructor.
         STLayer TempLayer = (STLayer) LayerClass.newInstance();

         String Name = TheOGRLayer.GetName();
         TempLayer.SetName(Name);
	     LoadLayerFromFile(TheOGRLayer, TempLayer);

         // Child layers keep the file's layer order, apart from those skipped.
         TheSTLayerOfLayers.InsertContentAtEnd(TempLayer);
	    }

      }
    }
   else
    {
     //  Get the layer
     Layer TheOGRLayer = TheSource.GetLayer(0);
     // A single-layer file is loaded straight into the layer the caller supplied, under the OGR
     // layer's name.
     TheSTLayer.SetName(TheOGRLayer.GetName());
     LoadLayerFromFile(TheOGRLayer, TheSTLayer);
    }
    }
   finally
    {
   //  Close the file, also when reading a layer fails
   CloseFile();
    }
  }
   
  /**************************************************************************
  * No headers are available for OGR files
  **************************************************************************/   
 public String[] LoadHeadersFromFile(boolean IgnoreColumnsToInclude) throws Exception
  {
   // Always null: attribute names are read during the load itself.
   String Result[] = null;

   return Result;
  }
   
  /**************************************************************************
  * Get extra information from a file
  **************************************************************************/   
 public String LoadInformationFromFile() throws Exception
  {
   // Always returns the same fixed text.
   String Result = "No information available";
   
   return Result;
  }

   
  /**************************************************************************
  * Save a point or region layer through OGR
  **************************************************************************/   
 public void SaveToFile(STBase TheContent) throws Exception
  {
   // The driver table is needed here only for the GeoJSON lookup below.
   SetupDrivers();

   int GeometryType = ogr.wkbNone;

   // The content must be a vector layer, or the cast throws.
   STLayerVectors TheLayer = (STLayerVectors) TheContent;

   //   Determine the geometry type
   if (TheLayer instanceof STLayerPoint)
    {
     GeometryType = ogr.wkbPoint;
    }
   else
    {
     if  (TheLayer instanceof STLayerRegions)
      {
       STLayerRegions TheLayerRegions = (STLayerRegions)  TheLayer;
       STRegion.TYPE TheType = TheLayerRegions.GetRegionType();
       
       // Every region type other than LINESTRINGS, including point regions, is written as a
       // polygon layer.
       if (TheType == STRegion.TYPE.LINESTRINGS)
        {
         GeometryType = ogr.wkbLineString;
        }
       else
        {
         GeometryType = ogr.wkbPolygon;
        }

      }
    }

   //   No spatial reference is written with the layer
   SpatialReference TheSpatialReference = null;
   
   String FilePath = GetPath();
   // An existing file is opened for update first, except a js file: GeoJSON is always made anew.
   DataSource OGRDataSource = FilePath.toLowerCase().endsWith(".js") ? null : ogr.Open(FilePath,true);
   
   // Only the js extension has a fallback; any other path that could not be opened throws below.
   // For example, a missing roads.dxf raises the "no driver" error, while out.js is rebuilt with
   // the GeoJSON driver.
   if (OGRDataSource == null)
    {
     String Extention = STFileUtil.GetFileExtension(FilePath);
     Extention = Extention.toLowerCase();
     if (Extention.equals("js"))
      {
	   // The old file is removed so that CreateDataSource starts from an empty file.
	   STFileUtil.DeleteFile(FilePath);
       // Looked up by OGR's registered driver name; the lookup yields null if that driver is not
       // registered.
       Driver OGRDriver = GetDriverFromName("GeoJSON");
	   OGRDataSource = OGRDriver.CreateDataSource(FilePath);
      }
    }

      
   if (OGRDataSource == null)
    {
	 throw new Exception("Sorry, we could not find an OGR driver for this extension");
    }
       
   // The finally block releases the data source even when writing a field or feature fails.
   try
    {
     //   Create the data layer
     Layer OGRLayer = OGRDataSource.CreateLayer("Name", TheSpatialReference, GeometryType);
   
     //   Pick up the table
     STTable TheTable = TheLayer.GetTable();
   
     if (TheTable != null)
      {
       int NumColumns = TheTable.GetNumColumns();
   
       // Counts the fields this loop has added, so that each addition can be checked against the
       // layer definition.
       int FieldCount = 0;
   
       for (int I = 0; I < NumColumns; I++)
        {
         STColumn TheColumn = TheTable.GetColumn(I);
         String Name = TheColumn.GetHeading();

	 
         int OGRType = -1;


         // Mirror of the load mapping; a column whose type is none of these four leaves -1 and
         // aborts the save.
         switch(TheColumn.GetType())
	      {
           case STRING:
            OGRType = ogr.OFTString;
            break;

           case DOUBLE:
            OGRType = ogr.OFTReal;
            break;

           case INTEGER:
            OGRType = ogr.OFTInteger;
            break;

           case DATE:
            OGRType = ogr.OFTDateTime;
            break;
           }
         
         if (OGRType == -1)  throw new Exception("Sorry, there is no match for the type in attribute column " + I);


         FieldDefn TheFieldDef = new FieldDefn(Name,OGRType);
         
         // OGR returns 0 for success, so any other value means the field was refused.
         int Success = OGRLayer.CreateField(TheFieldDef);
         
         if (Success != 0) throw new Exception("Sorry, an error occurred");

		 //   Make sure that the feature def has accepted the change
         FeatureDefn TheFeatureDef = OGRLayer.GetLayerDefn();
         // Example: with two columns both headed "Name", the second CreateField can report success
         // while the definition still holds one field instead of the expected two, and this check
         // throws.
         if (TheFeatureDef.GetFieldCount() != FieldCount+1) throw new Exception("Sorry, an OGR driver has indicated a field was added but did not add it (check if two of your attributes have the same name)");

		 FieldCount++;
        }
      }
   
     //   If it is a point layer dump the points out…     
     STLayer BSLayer = TheLayer;
   
     double Xs[] = null;
     double Ys[] = null;
   
     STLayerPoint ThePointLayer = null;

     int NumFeatures = BSLayer.GetNumFeatures();

     STLayerRegions RegionLayer = null;

     // Point layers are written from their X and Y arrays; any other vector layer is treated as a
     // region layer.
     if (TheLayer instanceof STLayerPoint)
      {
       ThePointLayer = (STLayerPoint) TheLayer;
       Xs = ThePointLayer.GetXs();
       Ys = ThePointLayer.GetYs();
      }
     else
      {
       RegionLayer = (STLayerRegions) TheLayer;
      }

     //   Each feature is written through its WKT form
     String TheWKT = null;

     for (int I = 0; I < NumFeatures; I++)
	  {
	   Geometry OGRGeometry = null;
	   TheWKT = null;

       if (Xs != null)
		{
         double X = Xs[I];
         double Y = Ys[I];

         // Java's double formatting is used, so X=1.5 and Y=2 give "POINT (1.5 2.0)".
         TheWKT = "POINT (" + X + " " + Y + ")";
		}
       else
		{
         if (RegionLayer != null)
		  {
		   STRegion.TYPE TheRegionType = RegionLayer.GetRegionType();

           //   Convert the STRegion to a JTS geometry
           STRegion TheRegion = RegionLayer.GetRegion(I);

           // When no JTS geometry is produced, no feature is written for this row, so the output
           // can hold fewer features than the layer.
           com.vividsolutions.jts.geom.Geometry TheGeometry = STJTSUtil.GetGeometry(TheRegion, TheRegionType);
           if (TheGeometry != null)
		    {
             WKTWriter TheWriter = new WKTWriter();
             TheWKT = TheWriter.write(TheGeometry);
		    }
		  }
		}

       if (TheWKT != null)
		{
         // OGR parses the WKT text built above into its own geometry.
         OGRGeometry = Geometry.CreateFromWkt(TheWKT);

   
         //   Create the ogr geometry
         Feature TheFeature = new Feature(OGRLayer.GetLayerDefn());
   
         // SetGeometryDirectly hands the geometry to the feature instead of copying it.
         TheFeature.SetGeometryDirectly(OGRGeometry);
   
         //   Step through the attribute fields and write the values to them
         int J = 0;

         if (TheTable != null)
          {	  
           int NumColumns = TheTable.GetNumColumns();
   
           for (J = 0; J < NumColumns; J++)
		    {
             STColumn TheColumn = TheTable.GetColumn(J);    
             // Fields are set by heading, the same names given to CreateField above.
             String ColumnName = TheTable.GetHeading(J);

                  //   Get the cell
                  switch(TheColumn.GetType())
	                {
                     case STRING:
                     TheFeature.SetField(ColumnName, TheColumn.GetStringCell(I));
                     break;
   
                     case DOUBLE:
                      TheFeature.SetField(ColumnName, TheColumn.GetDoubleCell(I));
                     break;
   
                     case INTEGER:
                      TheFeature.SetField(ColumnName, TheColumn.GetIntegerCell(I));
                     break;
   
                     case DATE:
                      {
                       // A null date leaves the field unset. Calendar months start at 0, so a
                       // January date has MONTH 0 and is written as 1.
                       GregorianCalendar TheDate = TheColumn.GetDateCell(I);
                       //   OGR expects months from 1 to 12 and hours from 0 to 23
                       if (TheDate != null) TheFeature.SetField(ColumnName, TheDate.get(Calendar.YEAR), TheDate.get(Calendar.MONTH) + 1, TheDate.get(Calendar.DATE), TheDate.get(Calendar.HOUR_OF_DAY), TheDate.get(Calendar.MINUTE), TheDate.get(Calendar.SECOND), 0);
                      }
                     break;
                    }
		     }
          }
   
   
        //   Store the point
        OGRLayer.CreateFeature(TheFeature);

	   }
	  }
    }
   finally
    {
     // delete closes the data source, so nothing is written out until this point.
     if (OGRDataSource != null) OGRDataSource.delete();
    }
 

 
  }

  /**************************************************************************
  * Add the projection
  **************************************************************************/   
 public void SaveToFile(STSRS TheRefSystem) throws Exception
  {
   //   Save the spatial reference
   if (TheRefSystem != null)
    {
	 // The projection goes into a .prj file beside the data, for example roads.dxf gives
	 // roads.prj; a null reference system writes nothing.
	 String PRJFilePath = STFileUtil.GetFilePathWithoutExtension(GetPath()) + ".prj";
     STFilePRJ.Save(TheRefSystem, PRJFilePath);
    }
  }






  /**************************************************************************
* Here is our constructor
  **************************************************************************/      
 public STFileOGR() throws Exception
  {
   // Only the handler's display name is set; drivers are loaded lazily on first use.
   SetName("OGR File Handler");
  }


   

 /**
  * Loads one file into a point layer and saves it again as GeoJSON, reporting any exception
  * through STReport.
  */
 public static void main(String args[])
  {
   try
    {
     String FilePath = "C:/ProjectsJava/Data_Test/Shapefiles/afewcities.shp";
         
     STFileOGR TheFile = new STFileOGR();
     // Calling this first is optional, since LoadFromFile reaches it through OpenFile.
     TheFile.SetupDrivers();
     TheFile.SetPath(FilePath);
     STLayer TheLayer = new STLayerPoint();
     TheFile.LoadFromFile(TheLayer);
 
	 TheFile.SetPath("C:/Temp/test.js");
     TheFile.SaveToFile(TheLayer);
 
    }
   catch (Exception e)
    {
     STReport.Error(e);
    }
    
   // Ends the JVM explicitly whether or not the load and save succeeded.
   System.exit(0);
  }
}
