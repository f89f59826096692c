package com.ZalviVik.App;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STBase.PHASE;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.BlueSpray.STBlueSprayView2;
import com.ZalviVik.BlueSpray.STTimingDialog;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application behind the agreement gate: user.home is a temporary folder and the test agrees.
 */
public class STAppTest
  {
    private static File Home;

    @BeforeClass
    public static void SetUp() throws Exception
      {
        Home=Files.createTempDirectory("STAppTest").toFile();
        System.setProperty("user.home",Home.getPath());
        STApp.GetPreferences().SetAgreed(true);
        STApp.GetPreferences().SetShowAboutOnLaunch(false);
      }

    private static STBlueSprayView2 NewFrame() throws Exception
      {
        final STBlueSprayView2[] Result=new STBlueSprayView2[1];
        SwingUtilities.invokeAndWait(() -> Result[0]=new STBlueSprayView2());
        return Result[0];
      }

    private static ArrayList<String> GetMenuNames(STBlueSprayView2 TheFrame)
      {
        ArrayList<String> Result=new ArrayList<String>();
        JMenuBar TheBar=TheFrame.GetMenuBar();
        for (int i=0; i<TheBar.getMenuCount(); i++) Result.add(TheBar.getMenu(i).getText());
        return Result;
      }

    @Test
    public void FrameStartsWithMenusAndProjectAndDevelopmentMenuByPhase() throws Exception
      {
        STApp.GetPreferences().SetPhase(PHASE.BETA);
        STBlueSprayView2 TheFrame=NewFrame();
        try
          {
            assertSame(TheFrame,STApp.GetMainFrame());
            assertEquals(Arrays.asList("File","Edit","Utilities","Windows","Help"),GetMenuNames(TheFrame));
            assertEquals(1,STApp.GetProject().GetNumContent());
            assertTrue(STApp.GetProject().GetContent(0) instanceof STScene);

            // A floating window gets a Windows menu item while it is visible
            JMenu TheWindowsMenu=TheFrame.GetMenuBar().getMenu(3);
            int NumItems=TheWindowsMenu.getItemCount();
            SwingUtilities.invokeAndWait(() -> {try {STApp.ShowFloatingWindow(STStdOutWindow.class);} catch (Exception e) {throw new RuntimeException(e);}});
            SwingUtilities.invokeAndWait(() -> {});
            assertEquals(NumItems+1,TheWindowsMenu.getItemCount());
            assertEquals("Standard Output",TheWindowsMenu.getItem(NumItems).getText());
            SwingUtilities.invokeAndWait(() -> {try {STApp.GetFloatingWindow(STStdOutWindow.class).setVisible(false);} catch (Exception e) {throw new RuntimeException(e);}});
            SwingUtilities.invokeAndWait(() -> {});
            assertEquals(NumItems,TheWindowsMenu.getItemCount());
          }
        finally {TheFrame.dispose();}

        STApp.GetPreferences().SetPhase(PHASE.INVESTIGATION);
        TheFrame=NewFrame();
        try {assertEquals("Development",GetMenuNames(TheFrame).get(5));}
        finally {TheFrame.dispose();}
      }

    @Test
    public void NoPasscodeIsAccepted() throws Exception
      {
        for (String ThePasscode : new String[] {"","0","passcode","BlueSpray"})
            assertFalse(STApp.CheckPasscode(ThePasscode));
      }

    @Test
    public void PreferencesPersistAcrossAReload() throws Exception
      {
        STPreferences ThePreferences=STApp.GetPreferences();
        ThePreferences.SetPhase(PHASE.DEVELOPMENT);
        ThePreferences.SetMainWindowBounds(new Rectangle(30,40,900,700));
        for (int i=0; i<12; i++) ThePreferences.AddRecentProject("/tmp/Project"+i+".stx");
        ThePreferences.AddRecentProject("/tmp/Project5.stx");

        STPreferences TheReload=new STPreferences();
        assertTrue(TheReload.GetAgreed());
        assertFalse(TheReload.GetShowAboutOnLaunch());
        assertEquals(PHASE.DEVELOPMENT,TheReload.GetPhase());
        assertEquals(new Rectangle(30,40,900,700),TheReload.GetMainWindowBounds().GetRectangle());
        JMenu TheMenu=new JMenu();
        TheReload.FillRecentProjectMenu(TheMenu);
        assertEquals(10,TheMenu.getItemCount());
        assertEquals("/tmp/Project5.stx",TheMenu.getItem(0).getText());
        assertEquals("/tmp/Project11.stx",TheMenu.getItem(1).getText());
      }

    @Test
    public void ShowFeatureUpToThePreferencesPhase() throws Exception
      {
        STApp.GetPreferences().SetPhase(PHASE.BETA);
        assertTrue(STApp.ShowFeature(PHASE.RELEASED));
        assertTrue(STApp.ShowFeature(PHASE.BETA));
        assertFalse(STApp.ShowFeature(PHASE.DEVELOPMENT));
        assertFalse(STApp.ShowFeature(PHASE.INVESTIGATION));
        STApp.GetPreferences().SetPhase(PHASE.INVESTIGATION);
        assertTrue(STApp.ShowFeature(PHASE.INVESTIGATION));
      }

    @Test
    public void ProjectSavedAndReopenedKeepsSceneAndLayer() throws Exception
      {
        STApp.SetProject(STProject.NewProject("Parks"));
        STProject TheProject=STApp.GetProject();
        assertFalse(TheProject.HasUnsavedChanges());
        STScene TheScene=(STScene)TheProject.GetContent(0);
        STLayerRegions TheLayer=new STLayerRegions();
        TheLayer.SetName("Trails");
        TheScene.InsertContentAtStart(TheLayer,false);
        assertTrue(TheProject.HasUnsavedChanges());

        String ThePath=new File(Home,"Parks.stx").getPath();
        STApp.SaveProject(ThePath);
        assertFalse(TheProject.HasUnsavedChanges());
        JMenu TheRecent=new JMenu();
        STApp.GetPreferences().FillRecentProjectMenu(TheRecent);
        assertEquals(ThePath,TheRecent.getItem(0).getText());

        STApp.OpenProject(ThePath);
        STProject TheOpened=STApp.GetProject();
        assertNotSame(TheProject,TheOpened);
        assertEquals(ThePath,TheOpened.GetFilePath());
        STContent TheOpenedScene=TheOpened.GetContent(0);
        assertTrue(TheOpenedScene instanceof STScene);
        assertEquals("Parks",TheOpenedScene.GetName());
        assertTrue(TheOpenedScene.GetContent(0) instanceof STLayerRegions);
        assertEquals("Trails",TheOpenedScene.GetContent(0).GetName());
        assertFalse(TheOpened.HasUnsavedChanges());
      }

    @Test
    public void CopyAndPasteAndUnlockAll() throws Exception
      {
        STApp.SetProject(STProject.NewProject("Scene A"));
        STProject TheProject=STApp.GetProject();
        STContent TheScene=TheProject.GetContent(0);
        TheScene.SetSelected(true);
        STApp.SetClipboardContents(1);
        STApp.PasteClipboardContents();
        assertEquals(2,TheProject.GetNumContent());
        assertNotSame(TheScene,TheProject.GetContent(0));
        assertEquals("Scene A",TheProject.GetContent(0).GetName());

        TheScene.Lock(-1,true);
        TheScene.Lock(-1,false);
        TheProject.UnlockAll(false);
        assertFalse(TheScene.IsLocked());
      }

    @Test
    public void TimingDrawsTheViewTheGivenNumberOfTimes() throws Exception
      {
        final int[] NumPaints={0};
        STView TheView=new STView()
          {
            public void Paint(Graphics2D TheGraphics) {NumPaints[0]++;}
          };
        assertTrue(STTimingDialog.TimePaints(TheView,7)>=0);
        assertEquals(7,NumPaints[0]);
      }

    @Test
    public void ClassAnalysisWritesTheScriptingReference() throws Exception
      {
        File ThePage=new File(Home,"Reference.html");
        ArrayList<Class> TheClasses=STClassAnalysis.FindClassNames(ThePage.getPath());
        ArrayList<String> TheNames=new ArrayList<String>();
        for (Class TheClass : TheClasses) TheNames.add(TheClass.getSimpleName());
        assertTrue(TheNames.containsAll(Arrays.asList("STLayerRaster","STSimplifier","STTopology","STNearest","STWater")));
        String TheText=new String(Files.readAllBytes(ThePage.toPath()));
        assertTrue(TheText.contains("Constructor: new STLayerRaster()"));
        assertTrue(TheText.contains("Enum: SIMPLIFY_TYPE {"));
        assertTrue(TheText.contains("TheRaster"));
      }
  }
