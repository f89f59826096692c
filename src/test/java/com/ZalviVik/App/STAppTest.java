/*
 * Drives the application's frame, menus, dialogs, preferences and project through real Swing
 * components and checks the results. SetUp points user.home at a temporary folder and stores the
 * agreement and about-box choices before any test runs, and the tests read stored preferences back
 * with new STPreferences instances. Find and FindShowing search components by class and button
 * text; WhenShowing polls on a Swing Timer, so a modal dialog that blocks the test thread can
 * still be answered on the event thread. The tests share STApp's static project and preferences,
 * so each sets the phase it needs first. One test runs DeclineAgreement in a child JVM with its
 * own home folder and reads that JVM's output.
 */
package com.ZalviVik.App;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STBase.PHASE;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.BlueSpray.STAgreementDialog;
import com.ZalviVik.BlueSpray.STBlueSprayAboutBox;
import com.ZalviVik.BlueSpray.STBlueSprayView2;
import com.ZalviVik.BlueSpray.STMenu_Edit;
import com.ZalviVik.BlueSpray.STTimingDialog;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application behind the agreement gate: user.home is a temporary folder and the test agrees.
 */
public class STAppTest
  {
    /**
     * Temporary folder used as user.home for the whole class; saved projects and the reference
     * page are written into it, and the child-JVM test sets user.home back to it afterwards.
     */
    private static File Home;

    @BeforeClass
    public static void SetUp() throws Exception
      {
        Home=Files.createTempDirectory("STAppTest").toFile();
        // Set before any preferences are stored, so the choices saved below and later reloads
        // through new STPreferences() all use the temporary folder.
        System.setProperty("user.home",Home.getPath());
        // Agreeing first keeps the agreement dialog from opening when a frame is built; the about
        // box is off at launch except in the test that turns it back on.
        STApp.GetPreferences().SetAgreed(true);
        STApp.GetPreferences().SetShowAboutOnLaunch(false);
      }

    private static STBlueSprayView2 NewFrame() throws Exception
      {
        final STBlueSprayView2[] Result=new STBlueSprayView2[1];
        // The frame is built on the event thread; the one-element array carries it out of the
        // lambda, which cannot assign a local variable.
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

    /**
     * The first component of the class (with the text, for a button) in TheContainer or its menus.
     */
    private static <T extends Component> T Find(Container TheContainer,Class<T> TheClass,String TheText)
      {
        // A JMenu's items sit in its popup rather than among its components, so menus are searched
        // through getMenuComponents; the search is depth-first and the first match in component
        // order wins.
        for (Component TheComponent : (TheContainer instanceof JMenu) ? ((JMenu)TheContainer).getMenuComponents() : TheContainer.getComponents())
          {
            // When a text is given the match is cast to AbstractButton, so a text may only be
            // passed with a button class.
            if (TheClass.isInstance(TheComponent) && (TheText==null || TheText.equals(((AbstractButton)TheComponent).getText()))) return TheClass.cast(TheComponent);
            T TheResult=(TheComponent instanceof Container) ? Find((Container)TheComponent,TheClass,TheText) : null;
            if (TheResult!=null) return TheResult;
          }
        return null;
      }

    /**
     * A showing window of the class or holding a component of it, or null.
     */
    private static Window FindShowing(Class TheClass)
      {
        for (Window TheWindow : Window.getWindows())
            if (TheWindow.isShowing() && (TheClass.isInstance(TheWindow) || Find(TheWindow,(Class<Component>)TheClass,null)!=null)) return TheWindow;
        return null;
      }

    /**
     * Acts on the window once it shows (polled on the Swing thread: answers a modal dialog the test thread opened).
     */
    private static void WhenShowing(Class TheClass,Consumer<Window> TheAction)
      {
        // Fires every 50 ms on the event thread, which a modal dialog keeps pumping, so it still
        // runs while the test thread is blocked in the click that opened the dialog.
        Timer TheTimer=new Timer(50,null);
        // The timer is stopped before the action, so the action runs once even if it opens another
        // window of the same class.
        TheTimer.addActionListener(e -> {Window TheWindow=FindShowing(TheClass); if (TheWindow!=null) {TheTimer.stop(); TheAction.accept(TheWindow);}});
        TheTimer.start();
      }

    private static void Click(Container TheContainer,String TheText)
      {
        // When no button has the text, Find returns null and the click throws, which fails the
        // test at this point.
        Find(TheContainer,AbstractButton.class,TheText).doClick();
      }

    /**
     * The colour on screen at (200,200) once it is TheColor, or after two seconds.
     */
    private static Color WaitForColor(Color TheColor) throws Exception
      {
        Robot TheRobot=new Robot();
        // The pixel at (200,200) lies inside dialogs placed at (100,100) with size 200x200; up to
        // 40 polls of 50 ms, after which the current colour is returned so the assertion shows
        // what was there.
        for (int i=0; i<40 && !TheRobot.getPixelColor(200,200).equals(TheColor); i++) Thread.sleep(50);
        return TheRobot.getPixelColor(200,200);
      }

    @Test
    public void FrameStartsWithMenusAndProjectAndDevelopmentMenuByPhase() throws Exception
      {
        // BETA gives the five menus checked below; with INVESTIGATION further down a Development
        // menu appears at index 5.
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
            // Counted first so the checks hold however many fixed items the Windows menu has.
            int NumItems=TheWindowsMenu.getItemCount();
            SwingUtilities.invokeAndWait(() -> {try {STApp.ShowFloatingWindow(STStdOutWindow.class);} catch (Exception e) {throw new RuntimeException(e);}});
            // An empty invokeAndWait lets events queued by showing the window run before the menu
            // is counted.
            SwingUtilities.invokeAndWait(() -> {});
            assertEquals(NumItems+1,TheWindowsMenu.getItemCount());
            assertEquals("Standard Output",TheWindowsMenu.getItem(NumItems).getText());
            SwingUtilities.invokeAndWait(() -> {try {STApp.GetFloatingWindow(STStdOutWindow.class).setVisible(false);} catch (Exception e) {throw new RuntimeException(e);}});
            // Same flush, so the item removed on hiding is gone before counting.
            SwingUtilities.invokeAndWait(() -> {});
            assertEquals(NumItems,TheWindowsMenu.getItemCount());

            // A window's item raises it above another
            JDialog TheRed=new JDialog((java.awt.Frame)null,"Red"), TheBlue=new JDialog((java.awt.Frame)null,"Blue");
            // The colour on screen tells which dialog is on top; both get the same bounds, so one
            // covers the other.
            TheRed.getContentPane().setBackground(Color.RED);
            TheBlue.getContentPane().setBackground(Color.BLUE);
            // Blue is shown last, so it starts on top.
            SwingUtilities.invokeAndWait(() -> {for (JDialog TheDialog : new JDialog[] {TheRed,TheBlue}) {TheDialog.setBounds(100,100,200,200); TheDialog.setVisible(true);}});
            try
              {
                assertEquals(Color.BLUE,WaitForColor(Color.BLUE));
                // Clicking Red's item in the Windows menu must bring Red above Blue.
                SwingUtilities.invokeAndWait(() -> Click(TheWindowsMenu,"Red"));
                assertEquals(Color.RED,WaitForColor(Color.RED));
                // A disposed window loses its item
                TheRed.dispose();
                // After the flush only Blue's item is left of the two, so the count is the base
                // plus one.
                SwingUtilities.invokeAndWait(() -> {});
                assertEquals(NumItems+1,TheWindowsMenu.getItemCount());
              }
            finally {TheRed.dispose(); TheBlue.dispose();}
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
        // Each of these, the empty string included, must be refused.
        for (String ThePasscode : new String[] {"","0","passcode"})
            assertFalse(STApp.CheckPasscode(ThePasscode));
      }

    @Test
    public void PreferencesPersistAcrossAReload() throws Exception
      {
        STPreferences ThePreferences=STApp.GetPreferences();
        ThePreferences.SetPhase(PHASE.DEVELOPMENT);
        ThePreferences.SetMainWindowBounds(new Rectangle(30,40,900,700));
        // Twelve projects and then Project5 again: the reloaded menu holds 10 items, with Project5
        // moved to the top and Project11, the newest before it, second.
        for (int i=0; i<12; i++) ThePreferences.AddRecentProject("/tmp/Project"+i+".stx");
        ThePreferences.AddRecentProject("/tmp/Project5.stx");

        // A fresh STPreferences must read back what was stored, including the agreement and about
        // choices made in SetUp.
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
        // With BETA, features of RELEASED and BETA show and later phases do not; INVESTIGATION
        // shows features of its own phase.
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
        // The layer goes first in the scene, which is why the reopened scene's content 0 is
        // checked; adding it gives the project unsaved changes.
        TheScene.InsertContentAtStart(TheLayer,false);
        assertTrue(TheProject.HasUnsavedChanges());

        String ThePath=new File(Home,"Parks.stx").getPath();
        // Saving clears the unsaved flag and puts the path at the top of the recent-project list.
        STApp.SaveProject(ThePath);
        assertFalse(TheProject.HasUnsavedChanges());
        JMenu TheRecent=new JMenu();
        STApp.GetPreferences().FillRecentProjectMenu(TheRecent);
        assertEquals(ThePath,TheRecent.getItem(0).getText());

        // Opening replaces STApp's project with a new object loaded from the file.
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
        // The scene is selected so Copy has something to copy.
        TheScene.SetSelected(true);
        // The Edit menu is built on its own, without a frame, and its Copy item is clicked by its
        // exact text.
        Click(new STMenu_Edit(),"Copy (Unfinished)");
        // Paste adds a second scene; a new object with the same name sits at index 0.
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
        // Array so the anonymous view can count its paints.
        final int[] NumPaints={0};
        STView TheView=new STView()
          {
            public void Paint(Graphics2D TheGraphics) {NumPaints[0]++;}
          };
        // TimePaints must return a non-negative value and paint the view exactly the given number
        // of times.
        assertTrue(STTimingDialog.TimePaints(TheView,7)>=0);
        assertEquals(7,NumPaints[0]);
      }

    @Test
    public void ClassAnalysisWritesTheScriptingReference() throws Exception
      {
        File ThePage=new File(Home,"Reference.html");
        // Writes the reference page to the given path and returns the classes it covered.
        ArrayList<Class> TheClasses=STClassAnalysis.FindClassNames(ThePage.getPath());
        ArrayList<String> TheNames=new ArrayList<String>();
        for (Class TheClass : TheClasses) TheNames.add(TheClass.getSimpleName());
        assertTrue(TheNames.containsAll(Arrays.asList("STLayerRaster","STSimplifier","STTopology","STNearest","STWater")));
        String TheText=new String(Files.readAllBytes(ThePage.toPath()));
        assertTrue(TheText.contains("Constructor: new STLayerRaster()"));
        assertTrue(TheText.contains("Enum: SIMPLIFY_TYPE {"));
        assertTrue(TheText.contains("TheRaster"));
      }

    @Test(timeout=60000)
    public void NewAndExitAskToSaveUnsavedChangesAndNewMakesAnEmptyScene() throws Exception
      {
        STApp.GetPreferences().SetPhase(PHASE.BETA);
        STBlueSprayView2 TheFrame=NewFrame();
        try
          {
            // The added layer gives the project unsaved changes, so both Exit and New ask to save.
            STApp.GetProject().GetContent(0).InsertContentAtStart(new STLayerRegions(),false);
            String[] TheQuestion={null};
            // Exit asks; Cancel keeps the program running
            WhenShowing(JOptionPane.class,TheWindow -> {TheQuestion[0]=((Dialog)TheWindow).getTitle(); Click(TheWindow,"Cancel");});
            Click(TheFrame.GetMenuBar(),"Exit");
            assertEquals("Save Changes",TheQuestion[0]);

            // New asks too; No goes on to the New Project dialog
            TheQuestion[0]=null;
            // Both waiters are armed before New; the second finds the New Project dialog only once
            // it shows after No, fills in the name and presses OK.
            WhenShowing(JOptionPane.class,TheWindow -> {TheQuestion[0]=((Dialog)TheWindow).getTitle(); Click(TheWindow,"No");});
            WhenShowing(STProjectNewDialog.class,TheWindow -> {Find(TheWindow,JTextField.class,null).setText("Rivers"); Click(TheWindow,"OK");});
            Click(TheFrame.GetMenuBar(),"New");
            assertEquals("Save Changes",TheQuestion[0]);
            STProject TheProject=STApp.GetProject();
            assertEquals(1,TheProject.GetNumContent());
            assertEquals("Rivers",TheProject.GetContent(0).GetName());
            assertEquals(0,TheProject.GetContent(0).GetNumContent());
            // Without changes no question blocks
            assertFalse(TheProject.HasUnsavedChanges());
            // With no unsaved changes this returns without a dialog; if a question showed, nothing
            // would answer it and the 60 s timeout would fail the test.
            STApp.CheckForSaveChanges();
          }
        finally {TheFrame.dispose();}
      }

    /**
     * Answers the about box: notes whether show-on-launch is checked, sets it and presses OK.
     */
    private static Boolean[] AnswerAboutBox(boolean Show)
      {
        // Array so the answer given on the event thread can be read by the test thread.
        Boolean[] WasChecked={null};
        WhenShowing(STBlueSprayAboutBox.class,TheWindow -> {
            JCheckBox TheBox=Find(TheWindow,JCheckBox.class,null);
            WasChecked[0]=TheBox.isSelected();
            TheBox.setSelected(Show);
            Click(TheWindow,"OK");});
        return WasChecked;
      }

    @Test(timeout=60000)
    public void PreferencesDialogAndAboutBoxKeepTheirChoices() throws Exception
      {
        STApp.GetPreferences().SetPhase(PHASE.BETA);
        // The about box shows at launch; unchecking its box and OK keeps it from showing again
        STApp.GetPreferences().SetShowAboutOnLaunch(true);
        // Armed before the frame is built, so the box is answered as soon as it shows at launch.
        Boolean[] WasChecked=AnswerAboutBox(false);
        STBlueSprayView2 TheFrame=NewFrame();
        try
          {
            assertEquals(Boolean.TRUE,WasChecked[0]);
            // Pressing OK with the box unchecked stored the choice, as a fresh reload shows.
            assertFalse(new STPreferences().GetShowAboutOnLaunch());
            // Help > About shows it with the kept choice
            WasChecked=AnswerAboutBox(false);
            // Shown again from the Help menu, the box now starts unchecked.
            Click(TheFrame.GetMenuBar(),"About...");
            assertEquals(Boolean.FALSE,WasChecked[0]);

            // Edit > Preferences (not modal): choose a phase and press OK
            SwingUtilities.invokeAndWait(() -> Click(TheFrame.GetMenuBar(),"Preferences... (Beta)"));
            Window TheDialog=FindShowing(STSettingsDialog.class);
            // OK must store the chosen phase and close the dialog.
            SwingUtilities.invokeAndWait(() -> {Find(TheDialog,JComboBox.class,null).setSelectedItem(PHASE.DEVELOPMENT); Click(TheDialog,"OK");});
            assertFalse(TheDialog.isShowing());
            assertEquals(PHASE.DEVELOPMENT,new STPreferences().GetPhase());
          }
        finally {TheFrame.dispose();}
      }

    /**
     * Run in a child JVM: starts the program without the agreement, tries a passcode, answers the refusal's box, then declines.
     */
    public static class DeclineAgreement
      {
        public static void main(String[] args) throws Exception
          {
            // The child's home has no agreement, so the program opens the agreement dialog; the
            // loop waits for it from the main thread.
            STBlueSprayView2.main(args);
            Window TheWindow;
            while ((TheWindow=FindShowing(STAgreementDialog.class))==null) Thread.sleep(50);
            final Window TheDialog=TheWindow;
            // The refusal box's message is printed so the parent test can find it in the child's
            // output.
            WhenShowing(JOptionPane.class,TheBox -> {System.out.println("Box: "+Find(TheBox,JOptionPane.class,null).getMessage()); Click(TheBox,"OK");});
            // Accept with a wrong passcode opens the refusal box, answered by the timer inside the
            // modal loop; Decline then ends the program.
            SwingUtilities.invokeAndWait(() -> {Find(TheDialog,JPasswordField.class,null).setText("guess"); Click(TheDialog,"Accept"); Click(TheDialog,"Decline");});
          }
      }

    @Test
    public void WithoutTheAgreementAPasscodeIsRefusedAndDeclineEndsTheProgram() throws Exception
      {
        // A separate home keeps the child's preferences apart from this class's folder.
        File TheChildHome=Files.createTempDirectory("STAppTestChild").toFile(), TheOutput=new File(TheChildHome,"out.txt");
        // Same java, library path and class path as this test; error output is merged into the
        // output file.
        Process TheChild=new ProcessBuilder(System.getProperty("java.home")+"/bin/java","-Duser.home="+TheChildHome,
            "-Djava.library.path="+System.getProperty("java.library.path"),"-cp",System.getProperty("java.class.path"),DeclineAgreement.class.getName())
            .redirectErrorStream(true).redirectOutput(TheOutput).start();
        // Waits at most 60 s, then kills the child either way so a hung child does not outlive the
        // test.
        boolean Ended=TheChild.waitFor(60,TimeUnit.SECONDS);
        TheChild.destroyForcibly();
        String TheText=new String(Files.readAllBytes(TheOutput.toPath()));
        // The child's output is each assertion's message, so a failure shows what the child
        // printed.
        assertTrue(TheText,Ended);
        assertEquals(TheText,0,TheChild.exitValue());
        assertTrue(TheText,TheText.contains("Box: Sorry, the passcode is not correct"));
        // Swapped so a fresh STPreferences reads the child's stored choices, then restored for the
        // other tests.
        System.setProperty("user.home",TheChildHome.getPath());
        try {assertFalse(new STPreferences().GetAgreed());}
        finally {System.setProperty("user.home",Home.getPath());}
      }
  }
