/*
 * Builds a "Development" menu whose items each run one test or maintenance task when chosen:
 * unlocking the project, timing and chart windows, coordinate-system data updates, projection
 * round trips, mosaicking, reference docs, and a file-level regression check. Every handler is an
 * STActionListener whose ActionPerformed may throw Exception, so the handlers have no try/catch of
 * their own. The QAQC item loads a shapefile into a region layer and writes it back out. It then
 * passes the output folder and an expected-output folder to CompareFolders, which throws on the
 * first difference in file count or bytes.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STChartWindow;
import com.ZalviVik.App.STClassAnalysis;
import com.ZalviVik.App.STProject;
import com.ZalviVik.EPSG.STEPSGDatabase;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.IO.STPostgreSQL;
import com.ZalviVik.RasterTransform.STMosaic;
import com.ZalviVik.SRS.STFilePRJ;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STLinearUnit;
import com.ZalviVik.SRS.STPCSValues;
import com.ZalviVik.SRS.STProjectionSystem;
import com.ZalviVik.SRS.STProjectorManager;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Development MenuItems for BlueSpray
 */
public class STMenu_Dev extends JMenu
   {
   public STMenu_Dev()
      {
      // One variable is reused for every item, and each item is passed to add() before the
      // variable is reassigned, so an item that is never passed to add() stays off the menu.
      JMenuItem TheMenuItem=null;

      setText("Development");
      // The component name differs from the displayed text, so code that finds this menu through
      // getName must use this value and not "Development".
      setName("AdminMenu");

      TheMenuItem=new JMenuItem();
      TheMenuItem.setText("Unlock All");
      TheMenuItem.setName("Unlock All");
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            STProject TheProject=STApp.GetProject();
            TheProject.UnlockAll(false);
            }
         });
      add(TheMenuItem);

      TheMenuItem=new JMenuItem();
      TheMenuItem.setText("Timing Test");
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            STTimingDialog TheDialog=new STTimingDialog(null, true);
            TheDialog.setVisible(true);
            }
         });
      add(TheMenuItem);

      TheMenuItem=new JMenuItem();
      TheMenuItem.setText("UpdatePRJ");
      TheMenuItem.setName("UpdatePRJ");
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            String TheFolderPath="C:/ProjectsJava/Coordinate Systems";
            new STFilePRJ();
            }
         });
      add(TheMenuItem);

      TheMenuItem=new JMenuItem();
      TheMenuItem.setText("UpdateEPSG");
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            STEPSGDatabase.QueryAndSavePCSes();
            }
         });
      add(TheMenuItem);

      TheMenuItem=new JMenuItem();
      TheMenuItem.setText("Test Projections");
      TheMenuItem.setName("Test Projections");
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            // The coordinates start as X -105, Y 40 and are overwritten by each projection, so
            // each step takes the previous step's output as its input.
            double RefX=-105.,RefY=40.;
            double Temp[]=null;
            STSRS TheSource=null,TheDestin=null;
            String ParameterName;
            double ParameterValue;

            System.out.println("Geographic NAD 27: RefX="+RefX+" RefY="+RefY);
            // First test: NAD 27 to NAD 83 and back, with source and destination swapped on the
            // return call, so a correct round trip prints values close to the starting ones. The
            // expected value in the next message is printed beside the result for comparison by
            // eye.
            TheSource=STSRS.NewGeographic(STGCS.NAD27);
            TheDestin=STSRS.NewGeographic(STGCS.NAD83);
            Temp=STProjectorManager.Project(RefX, RefY, TheSource, TheDestin);
            // Project returns an array with X at index 0 and Y at index 1.
            RefX=Temp[0];
            RefY=Temp[1];
            System.out.println("Geographic NAD 83 (ex: -105.000535725,39.99998431667): RefX="+RefX+" RefY="+RefY);
            Temp=STProjectorManager.Project(RefX, RefY, TheDestin, TheSource);
            RefX=Temp[0];
            RefY=Temp[1];
            System.out.println("Geographic NAD 27: RefX="+RefX+" RefY="+RefY);

            // RefX and RefY are not reset here, so the WGS 84 to UTM test starts from the NAD 27
            // round-trip result rather than exactly from -105 and 40.
            System.out.println("Geographic: RefX="+RefX+" RefY="+RefY);
            TheSource=STSRS.NewGeographic(STGCS.WGS_84);
            // Zone 13 contains longitude -105: floor((-105 + 180) / 6) + 1 = floor(12.5) + 1 = 13,
            // and 13 * 6 - 183 = -105 puts the point on that zone's central meridian.
            TheDestin=STSRS.NewUTM(STGCS.WGS_84, 13, false);
            Temp=STProjectorManager.Project(RefX, RefY, TheSource, TheDestin);
            RefX=Temp[0];
            RefY=Temp[1];
            System.out.println("UTM: RefX="+RefX+" RefY="+RefY);
            Temp=STProjectorManager.Project(RefX, RefY, TheDestin, TheSource);
            RefX=Temp[0];
            RefY=Temp[1];
            System.out.println("Geographic: RefX="+RefX+" RefY="+RefY);

            // Test Parameters
            TheDestin=STSRS.NewUTM(STGCS.WGS_84, 13, false);
            // The parameter set is read from a fresh UTM definition, and its count bounds the loop
            // below.
            STProjectionSystem TheProjectionSystem=TheDestin.GetProjectionSystem();
            STPCSValues TheDestinValues=TheProjectionSystem.GetPCSValues();
            int NumParameters=TheDestinValues.GetNumParameters();
            ParameterName=null;
            ParameterValue=0.;
            for (int i=0; i<NumParameters; i++)
               {
               int ParameterIndex=12;
               }

            // The inputs are reset so the State Plane check starts from X -105, Y 40 whatever
            // drift the earlier round trips left.
            RefX=-105.;
            RefY=40.;
            Temp=null;
            System.out.println("Geographic: RefX="+RefX+" RefY="+RefY);
            TheSource=STSRS.NewGeographic(STGCS.WGS_84);
            // Projects to NAD 83 Colorado Central State Plane in meters, then back to WGS 84
            // geographic.
            TheDestin=STSRS.NewStatePlane(STGCS.NAD83, "Colorado", "Central", STLinearUnit.METER);
            Temp=STProjectorManager.Project(RefX, RefY, TheSource, TheDestin);
            RefX=Temp[0];
            RefY=Temp[1];
            System.out.println("Colorado Central: RefX="+RefX+" RefY="+RefY);
            Temp=STProjectorManager.Project(RefX, RefY, TheDestin, TheSource);
            RefX=Temp[0];
            RefY=Temp[1];
            System.out.println("Geographic: RefX="+RefX+" RefY="+RefY);
            }
         });
      add(TheMenuItem);

      TheMenuItem=new JMenuItem();
      TheMenuItem.setText("Mosaic & Tile");
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            STMosaic TheProcess=new STMosaic();
            TheProcess.Mosaic();
            }
         });
      add(TheMenuItem);

      TheMenuItem=new JMenuItem();
      TheMenuItem.setText("Create Reference Docs");
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            STClassAnalysis.FindClassNames();
            }
         });
      add(TheMenuItem);

      // Created but not added to the menu
      TheMenuItem=new JMenuItem();
      TheMenuItem.setText("PostgreSQL");
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            STPostgreSQL TheTest=new STPostgreSQL();
            TheTest.Test();
            }
         });

      TheMenuItem=new JMenuItem();
      TheMenuItem.setText("Chart");
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            STChartWindow TheWindow=new STChartWindow();
            TheWindow.setVisible(true);
            }
         });
      add(TheMenuItem);
      
      TheMenuItem=new JMenuItem();
      TheMenuItem.setText("QAQC BlueSpray");
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            // The fixed folders are split into inputs, outputs and expected outputs; the expected
            // folder is only read, so it is not passed to MakeSureFilePathExists.
            String InputPath="C:\\ProjectsJava\\QAQC\\1_Inputs\\ne_110m_admin_0_countries\\";
            STFileUtil.MakeSureFilePathExists(InputPath);
            
            String OutputPath="C:\\ProjectsJava\\QAQC\\2_Outputs\\ne_110m_admin_0_countries\\";
            String ExpectedOutputPath="C:\\ProjectsJava\\QAQC\\3_ExpectedOutputs\\ne_110m_admin_0_countries\\";
            STFileUtil.MakeSureFilePathExists(OutputPath);
            
            STLayerRegions TheLayer=new STLayerRegions();
            
            // The shapefile is read into an empty STLayerRegions and written from that same layer.
            // CompareFolders then checks every file in the output folder, not only the .shp, so
            // any other file the save writes, or an earlier run left there, counts toward the file
            // total and the byte comparison.
            STFileManager.LoadFromFile(InputPath+"ne_110m_admin_0_countries.shp", TheLayer);
            STFileManager.SaveToFile(OutputPath+"ne_110m_admin_0_countries.shp", TheLayer);
            CompareFolders(OutputPath, ExpectedOutputPath);
            }
         });
      add(TheMenuItem);
      }

   /**
    * Compares two folders file by file and throws on the first mismatch. File.listFiles returns
    * null when a path ('\' taken as a separator) is not a readable directory, which makes the length check throw
    * NullPointerException. Files are paired by their position in the two listings, and listFiles
    * makes no ordering promise, so matching relies on both listings coming back in the same order.
    */
   void CompareFolders(String OutputPath, String ExpectedOutputPath) throws Exception
      {
      File OutputFolder=new File(STFileUtil.GetPlatformPath(OutputPath));
      File ExpectedOutputFolder=new File(STFileUtil.GetPlatformPath(ExpectedOutputPath));

      File[] OutputFiles=OutputFolder.listFiles();
      File[] ExpectedOutputFiles=ExpectedOutputFolder.listFiles();
      // A count mismatch fails before any file is read.
      if (OutputFiles.length!=ExpectedOutputFiles.length) throw new Exception("Sorry, number of output files does not match");

      for (int i=0; i<OutputFiles.length; i++)
         {
         // Files at the same index in the two listings are paired, and each absolute path is
         // turned into a Path for java.nio.
         Path OutputFilePath=Paths.get(OutputFiles[i].getAbsolutePath());
         Path ExpectedOutputFilePath=Paths.get(ExpectedOutputFiles[i].getAbsolutePath());
         // readAllBytes loads each whole file into memory and throws IOException for an entry that
         // is a subfolder, so both folders must hold plain files only.
         byte[] OutputBytes=Files.readAllBytes(OutputFilePath);
         byte[] ExpectedOutputBytes=Files.readAllBytes(ExpectedOutputFilePath);
         // Arrays.equals is true only for equal lengths with identical bytes in order, and the
         // exception text names the two files that differ.
         if (!Arrays.equals(OutputBytes, ExpectedOutputBytes)) throw new Exception(OutputFiles[i] + " is not equal to " + ExpectedOutputFiles[i]);
         }
      }
   }
