package com.ZalviVik.App;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.BlueSpray.STBlueSprayAboutBox;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

//! The application: main window, project, preferences, current tool, floating windows and clipboard
public class STApp
  {
    public enum TYPE { APPLICATION }

    private static final STApp TheApplication=new STApp();
    private static JFrame TheMainWindow=null;
    private static STAppView TheAppView=null;
    private static STContentTree TheTree=null;
    private static boolean Initialized=false;
    private static STProject TheProject=null;
    private static STPreferences ThePreferences=null;
    private static STTool TheCurrentTool=STToolsItemContainer.TOOLS.TOOL_ARROW;
    private static final LinkedHashMap<Class,Window> TheFloatingWindows=new LinkedHashMap<Class,Window>();
    private static final ArrayList<Window> TheHiddenFloatingWindows=new ArrayList<Window>();
    private static STContent TheClipboardContent=null;
    /**
     * Lists every dialog and frame other than the main window in the Windows menu while it shows.
     */
    private static final AWTEventListener TheWindowListener=new AWTEventListener()
      {
        public void eventDispatched(AWTEvent TheEvent)
          {
            Object TheSource=TheEvent.getSource();
            if ((TheSource instanceof Dialog || TheSource instanceof Frame) && TheSource!=TheMainWindow)
              {
                if (TheEvent.getID()==ComponentEvent.COMPONENT_SHOWN) WindowVisiblilityChanged((Window)TheSource,true);
                else if (TheEvent.getID()==ComponentEvent.COMPONENT_HIDDEN || TheEvent.getID()==WindowEvent.WINDOW_CLOSED) WindowVisiblilityChanged((Window)TheSource,false);
              }
          }
      };

    // Main window and view
    public static void SetMainWindow(JFrame New) {TheMainWindow=New;}
    public static Frame GetMainFrame() {return TheMainWindow;}
    public static void SetAppView(STAppView New) {TheAppView=New;}
    public static STAppView GetAppView() {return TheAppView;}
    public static STApp GetApplication() {return TheApplication;}
    public static STContentTree GetTree() {return TheTree;}

    /**
     * The view of the selected frame in the main window, or null.
     */
    public static STView GetSelectedView()
      {
        return (TheAppView==null) ? null : TheAppView.GetSelectedView();
      }

    /**
     * Called by the main frame once its tree exists (Type is APPLICATION, the only kind): loads the
     * preferences and starts an empty project holding one scene.
     */
    public static void Initialize(STContentTree TreeProject,TYPE Type) throws Exception
      {
        TheTree=TreeProject;
        Toolkit.getDefaultToolkit().removeAWTEventListener(TheWindowListener);
        Toolkit.getDefaultToolkit().addAWTEventListener(TheWindowListener,AWTEvent.COMPONENT_EVENT_MASK|AWTEvent.WINDOW_EVENT_MASK);
        GetPreferences();
        SetProject(STProject.NewProject("Scene 1"));
      }

    public static void SetInitialized() {Initialized=true;}

    // Preferences and features
    /**
     * Loaded on first use from the preferences file under user.home.
     */
    public static STPreferences GetPreferences() throws Exception
      {
        if (ThePreferences==null) ThePreferences=new STPreferences();
        return ThePreferences;
      }

    /**
     * True when features of ThePhase are shown: phases run RELEASED, BETA, DEVELOPMENT,
     * INVESTIGATION and the preferences hold the highest one shown.
     */
    public static boolean ShowFeature(STBase.PHASE ThePhase) throws Exception
      {
        return ThePhase.ordinal()<=GetPreferences().GetPhase().ordinal();
      }

    /**
     * Opens the preferences' settings dialog; its OK button stores (and so saves) the changes.
     */
    public static void ShowPreferences(boolean Modal) throws Exception
      {
        STSettingsDialog TheDialog=GetPreferences().NewSettingsDialog(TheMainWindow,Modal,true);
        TheDialog.setTitle("Preferences");
        SetLocationRelativeToMainFrame(TheDialog);
        TheDialog.setVisible(true);
      }

    /**
     * No passcode or key exists in this source, so no passcode is accepted. There is no other way
     * past the agreement.
     */
    public static boolean CheckPasscode(String ThePasscode) throws Exception
      {
        return false;
      }

    public static void ShowLaunchWindows() throws Exception
      {
        if (GetPreferences().GetShowAboutOnLaunch()) ShowAboutBox();
      }

    public static void ShowAboutBox() throws Exception
      {
        STBlueSprayAboutBox TheBox=new STBlueSprayAboutBox(TheMainWindow);
        SetLocationRelativeToMainFrame(TheBox);
        TheBox.setVisible(true);
      }

    public static void SetLocationRelativeToMainFrame(Window TheWindow)
      {
        TheWindow.setLocationRelativeTo(TheMainWindow);
      }

    // Project
    public static STProject GetProject() {return TheProject;}

    public static void SetProject(STProject New) throws Exception
      {
        TheProject=New;
        // Each scene of the project is shown in a view window, in place of the last project's
        STView.OpenViews(New);
        if (TheAppView!=null) TheAppView.SelectedChanged(null);
        if (TheTree!=null) TheTree.Repaint();
      }

    /**
     * Asks whether to save a project with unsaved changes. Yes saves it (asking for a path when it
     * has none), No goes on, and Cancel or closing the question throws STExceptionUserCanceled.
     */
    public static void CheckForSaveChanges() throws Exception
      {
        if (TheProject!=null && TheProject.HasUnsavedChanges())
          {
            int Answer=JOptionPane.showConfirmDialog(TheMainWindow,"Save the changes to the project?","Save Changes",JOptionPane.YES_NO_CANCEL_OPTION);
            if (Answer==JOptionPane.YES_OPTION)
              {
                String TheFilePath=TheProject.GetFilePath();
                if (TheFilePath==null) TheFilePath=STFileChooser.GetSTXFilePath(TheMainWindow,STIO.MODE.SAVE,null);
                if (TheFilePath==null) throw new STExceptionUserCanceled();
                SaveProject(TheFilePath);
              }
            else if (Answer!=JOptionPane.NO_OPTION) throw new STExceptionUserCanceled();
          }
      }

    public static void OpenProject(String FilePath) throws Exception
      {
        SetProject(STProject.Open(FilePath));
        GetPreferences().AddRecentProject(FilePath);
      }

    public static void SaveProject(String FilePath) throws Exception
      {
        TheProject.Save(FilePath);
        GetPreferences().AddRecentProject(FilePath);
        if (TheTree!=null) TheTree.Repaint();
      }

    /**
     * Exit: asks to save unsaved changes (Cancel keeps the program running), keeps the main
     * window's bounds in the preferences and ends the program.
     */
    public void RequestExit() throws Exception
      {
        try {CheckForSaveChanges();}
        catch (STExceptionUserCanceled e) {return;}
        if (TheMainWindow!=null && TheMainWindow.isShowing() && TheMainWindow.getExtendedState()==Frame.NORMAL)
            GetPreferences().SetMainWindowBounds(TheMainWindow.getBounds());
        System.exit(0);
      }

    // Tools and selection
    public static STTool GetCurrentTool() {return TheCurrentTool;}
    public static void SetCurrentTool(STTool New) {TheCurrentTool=New;}

    /**
     * The content most recently selected in the project tree, or null.
     */
    public static STContent GetLastSelected() throws Exception
      {
        return (TheProject==null) ? null : TheProject.GetLastSelected();
      }

    public static void UnselectAll() throws Exception
      {
        if (TheProject!=null)
          {
            TheProject.SetSelected(false);
            TheProject.UnselectContents();
          }
      }

    // Floating windows
    /**
     * The one window of the given class (created with its no-argument constructor on first use).
     */
    public static Window GetFloatingWindow(Class TheClass) throws Exception
      {
        Window TheWindow=TheFloatingWindows.get(TheClass);
        if (TheWindow==null)
          {
            TheWindow=(Window)TheClass.getDeclaredConstructor().newInstance();
            TheFloatingWindows.put(TheClass,TheWindow);
          }
        return TheWindow;
      }

    public static void ShowFloatingWindow(Class TheClass) throws Exception
      {
        Window TheWindow=GetFloatingWindow(TheClass);
        if (!TheWindow.isVisible()) TheWindow.setVisible(true);
      }

    /**
     * Hides the visible floating windows while the main window is iconified.
     */
    public static void HideFloatingWindows() throws Exception
      {
        for (Window TheWindow : TheFloatingWindows.values())
          {
            if (TheWindow.isVisible())
              {
                TheHiddenFloatingWindows.add(TheWindow);
                TheWindow.setVisible(false);
              }
          }
      }

    public static void ShowFloatingWindows() throws Exception
      {
        for (Window TheWindow : TheHiddenFloatingWindows) TheWindow.setVisible(true);
        TheHiddenFloatingWindows.clear();
      }

    /**
     * Keeps the main window's Windows menu in step once the main window is built.
     */
    public static void WindowVisiblilityChanged(Container TheWindow,boolean Flag)
      {
        if (Initialized && TheAppView!=null) TheAppView.WindowVisiblilityChanged(TheWindow,Flag);
      }

    // Clipboard
    /**
     * Mode 2 cuts the last selected content (removes it from its parent), any other mode copies it.
     */
    public static void SetClipboardContents(int Mode)
      {
        try
          {
            STContent TheContent=GetLastSelected();
            if (TheContent==null) throw new Exception("Sorry, select something to "+(Mode==2 ? "cut" : "copy"));
            if (TheContent==TheProject) throw new Exception("Sorry, the project itself cannot be cut or copied");
            TheClipboardContent=CopyContent(TheContent);
            if (Mode==2) TheContent.GetParent().RemoveContent(TheContent,true);
          }
        catch (Exception e) {STReport.Error(e);}
      }

    /**
     * Adds a copy of the clipboard content to the last selected content, or to the nearest
     * content above it that can hold it.
     */
    public static void PasteClipboardContents() throws Exception
      {
        if (TheClipboardContent==null) throw new Exception("Sorry, there is nothing to paste");
        STContent TheCopy=CopyContent(TheClipboardContent);
        STContent TheTarget=GetLastSelected();
        if (TheTarget==null) TheTarget=TheProject;
        // A copy goes beside a selected content of its own kind, not into it
        if (TheTarget.getClass()==TheCopy.getClass() && TheTarget.GetParent()!=null) TheTarget=TheTarget.GetParent();
        while (TheTarget!=null && !TheTarget.AllowContent(TheCopy.getClass())) TheTarget=TheTarget.GetParent();
        if (TheTarget==null) throw new Exception("Sorry, a "+TheCopy.GetClassName()+" cannot be pasted there");
        TheTarget.InsertContentAtStart(TheCopy,true);
      }

    /**
     * A new content made from the STX form of TheContent, so the copy shares nothing with it.
     */
    private static STContent CopyContent(STContent TheContent) throws Exception
      {
        STContent TheCopy=(STContent)STContent.NewObject(TheContent.getClass().getSimpleName());
        TheCopy.LoadFromString(TheContent.WriteToSTX(STContent.class,"",0),0);
        return TheCopy;
      }

    /**
     * Puts the clipboard content's STX text on the system clipboard when the main window loses the
     * focus, so other programs can paste it.
     */
    public static void CopyClipbardToSystem()
      {
        try
          {
            if (TheClipboardContent!=null)
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(TheClipboardContent.WriteToSTX(STContent.class,"",0)),null);
          }
        catch (Exception e) {STReport.Error(e);}
      }
  }
