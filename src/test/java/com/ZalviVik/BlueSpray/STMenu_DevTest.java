/*
 * Clicks items of the development menu and checks what they leave behind. The chart item must open
 * a window that paints a graph. The QAQC item runs in a child Java process whose working folder is
 * a temporary folder; it must copy an input shapefile to the outputs folder and report on stderr
 * when the output differs from the expected file.
 */
package com.ZalviVik.BlueSpray;

import static org.junit.Assert.*;

import com.ZalviVik.App.STChartWindow;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STColumn.COLUMN_TYPE;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Development menu items clicked as the program joins them. UpdateEPSG and Test Projections are
 * clicked in STSRSTest; Unlock All, timing, class analysis (STAppTest) and STMosaic (STRasterTest)
 * are tested on the members the items call.
 */
public class STMenu_DevTest
  {
    @Rule
    public TemporaryFolder Folder=new TemporaryFolder();

    /**
     * Clicks every item whose text equals Text, with no press delay; when no item matches, nothing
     * is clicked.
     */
    static void Click(JMenu TheMenu,String Text)
      {
        for (int i=0; i<TheMenu.getItemCount(); i++)
            if (Text.equals(TheMenu.getItem(i).getText())) TheMenu.getItem(i).doClick(0);
      }

    @Test
    public void ChartShowsAGraph() throws Exception
      {
        SwingUtilities.invokeAndWait(() -> Click(new STMenu_Dev(),"Chart"));
        STChartWindow TheWindow=null;
        // Keeps the last showing chart window found.
        for (Window Each : Window.getWindows()) if (Each instanceof STChartWindow && Each.isShowing()) TheWindow=(STChartWindow)Each;
        assertNotNull(TheWindow);
        BufferedImage TheImage=new BufferedImage(TheWindow.getContentPane().getWidth(),TheWindow.getContentPane().getHeight(),BufferedImage.TYPE_INT_RGB);
        TheWindow.getContentPane().paint(TheImage.getGraphics());
        TheWindow.dispose();
        HashSet<Integer> TheColors=new HashSet<Integer>();
        // Counts the distinct pixel colours; more than two are taken as a drawn graph.
        for (int y=0; y<TheImage.getHeight(); y++) for (int x=0; x<TheImage.getWidth(); x++) TheColors.add(TheImage.getRGB(x,y));
        assertTrue(TheColors.size()>2);
      }

    /** Runs in a process whose working folder holds the item's C:\ProjectsJava\QAQC\... folders */
    public static class QAQC
      {
        public static void main(String[] Args) throws Exception
          {
            // The click runs on the event thread; System.exit then ends the process even if Swing
            // threads are still alive.
            SwingUtilities.invokeAndWait(() -> Click(new STMenu_Dev(),"QAQC BlueSpray"));
            System.exit(0);
          }
      }

    private String RunQAQC() throws Exception
      {
        // Uses the same Java and class path as the test, runs headless, and sets the temporary
        // folder as working folder so that the item finds its folders there.
        Process TheProcess=new ProcessBuilder(Paths.get(System.getProperty("java.home"),"bin","java").toString(),"-Djava.awt.headless=true",
            "-cp",System.getProperty("java.class.path"),QAQC.class.getName()).directory(Folder.getRoot()).start();
        // Error output is read to its end before waiting, so a full pipe cannot stall the child;
        // an empty result means nothing was printed there.
        String Result=new String(TheProcess.getErrorStream().readAllBytes());
        TheProcess.waitFor();
        return Result;
      }

    @Test
    public void QAQCSavesTheInputShapefileAndComparesItWithTheExpected() throws Exception
      {
        STLayerRegions TheLayer=new STLayerRegions();
        STTable TheTable=new STTable();
        TheTable.InsertColumn(-1,COLUMN_TYPE.STRING,"Name");
        TheLayer.SetTable(TheTable);
        TheLayer.SetNumFeatures(2);
        TheLayer.SetGeometry(0,new WKTReader().read("POLYGON ((0 0,0 10,10 10,10 0,0 0))"));
        TheLayer.SetGeometry(1,new WKTReader().read("POLYGON ((20 0,20 5,25 5,20 0))"));
        TheTable.SetCell(0,0,"A");
        TheTable.SetCell(1,0,"B");
        // %s takes the input, output and expected folder names, and the whole path, C: included,
        // is created under the temporary root.
        String ThePath=Folder.getRoot()+"/C:/ProjectsJava/QAQC/%s/ne_110m_admin_0_countries/ne_110m_admin_0_countries.shp";
        for (String TheFolder : new String[] {"1_Inputs","3_ExpectedOutputs"})
          {
            STFileUtil.MakeSureFilePathExists(String.format(ThePath,TheFolder));
            // The input and expected files start out identical.
            STFileManager.SaveToFile(String.format(ThePath,TheFolder),TheLayer);
          }
        assertEquals("",RunQAQC());
        File TheOutput=new File(String.format(ThePath,"2_Outputs"));
        // The item writes the input layer to 2_Outputs byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(String.format(ThePath,"1_Inputs")).toPath()),Files.readAllBytes(TheOutput.toPath()));

        File TheExpected=new File(String.format(ThePath,"3_ExpectedOutputs"));
        byte[] TheBytes=Files.readAllBytes(TheExpected.toPath());
        // Changing the last byte of the expected file makes the comparison fail, and its message
        // appears on stderr.
        TheBytes[TheBytes.length-1]++;
        Files.write(TheExpected.toPath(),TheBytes);
        assertTrue(RunQAQC().contains("ne_110m_admin_0_countries.shp is not equal to "));
      }
  }
