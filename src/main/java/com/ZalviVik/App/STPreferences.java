/*
 * Keeps the user's preferences as properties of an STBase. GetProperties and SetProperties map the
 * fields to STX keys; the constructor reads the file once, and Save writes every field back. Every
 * setter saves straight away, so the file follows each change. Recent projects are stored as a
 * count followed by the keys RecentProject0 up to one less than that count. The dialog panel fills
 * its controls from the fields and writes the user's choices back through the saving setters.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

//! The user's preferences, kept in Preferences.stx in a folder under user.home; each setter saves them
public class STPreferences extends STBase
  {
    private static final int MAX_RECENT_PROJECTS=10;

    private boolean Agreed=false;
    private boolean ShowAboutOnLaunch=true;
    /**
     * The height is stored negated, with the same sign SetMainWindowBounds uses.
     */
    private STBounds MainWindowBounds=new STBounds(20,20,1200,-800);
    /**
     * With BETA as the default, STApp.ShowFeature shows RELEASED and BETA features until the user
     * raises the phase.
     */
    private PHASE Phase=PHASE.BETA;
    private ArrayList<String> RecentProjects=new ArrayList<String>();
    private STStyle SelectedStyle=null;

    /**
     * The Preferences tab of the settings dialog (Edit > Preferences).
     */
    private class MyPreferencesPanel extends STControlPanel
      {
        /**
         * These controls are created in SetSettingsToUI, so GetSettingsFromUI must run after it or
         * it reads null controls.
         */
        private STCheckBoxControl ShowAboutControl=null;
        private STComboBoxControl PhaseControl=null;

        @Override
        public void SetSettingsToUI() throws Exception
          {
            ShowAboutControl=AddCheckBoxControl("Show the About box at launch",ShowAboutOnLaunch);
            PhaseControl=AddComboBoxControl("Features shown up to:",PHASE.values(),Phase);
            UpdateBounds();
          }

        @Override
        public void GetSettingsFromUI() throws Exception
          {
            // Each setter saves on its own, so applying the panel writes the file once per setter.
            SetShowAboutOnLaunch(ShowAboutControl.GetSelected());
            SetPhase((PHASE)PhaseControl.GetSelectedItem());
          }
      }

    /**
     * Reads the preferences file when there is one; otherwise the defaults hold.
     */
    public STPreferences() throws Exception
      {
        SetName("Preferences");
        File TheFile=GetFile();
        // A missing file, or a folder of that name, leaves the field defaults in place. The file
        // is read as UTF-8 to match Save.
        if (TheFile.isFile())
            LoadFromString(new String(Files.readAllBytes(TheFile.toPath()),StandardCharsets.UTF_8),0);
      }

    public static File GetFile()
      {
        return new File(new File(System.getProperty("user.home"),".ZalviVik"),"Preferences.stx");
      }

    public void Save() throws Exception
      {
        File TheFile=GetFile();
        // mkdirs creates the .ZalviVik folder on the first save. Files.write then replaces the
        // whole file.
        TheFile.getParentFile().mkdirs();
        Files.write(TheFile.toPath(),WriteToSTX(STPreferences.class,"",0).getBytes(StandardCharsets.UTF_8));
      }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
      {
        super.GetProperties(TheSettings);
        TheSettings.Add(STPreferences.class,"Agreed",Agreed);
        TheSettings.Add(STPreferences.class,"ShowAboutOnLaunch",ShowAboutOnLaunch);
        TheSettings.Add(STPreferences.class,"MainWindowBounds",MainWindowBounds);
        TheSettings.Add(STPreferences.class,"Phase",Phase);
        // The count is written before the entries so that SetProperties knows how many
        // RecentProject keys to read back.
        TheSettings.Add(STPreferences.class,"NumRecentProjects",RecentProjects.size());
        for (int i=0; i<RecentProjects.size(); i++)
            TheSettings.Add(STPreferences.class,"RecentProject"+i,RecentProjects.get(i));
      }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
      {
        super.SetProperties(TheSettings);
        Agreed=TheSettings.Get(STPreferences.class,"Agreed",Agreed);
        ShowAboutOnLaunch=TheSettings.Get(STPreferences.class,"ShowAboutOnLaunch",ShowAboutOnLaunch);
        MainWindowBounds=TheSettings.Get(STPreferences.class,"MainWindowBounds",MainWindowBounds);
        Phase=TheSettings.Get(STPreferences.class,"Phase",Phase);
        // A file without the count reads as 0 projects. Clearing first replaces the list instead
        // of adding to it, and a missing entry reads back as an empty path.
        int NumRecentProjects=TheSettings.Get(STPreferences.class,"NumRecentProjects",0);
        RecentProjects.clear();
        for (int i=0; i<NumRecentProjects; i++)
            RecentProjects.add(TheSettings.Get(STPreferences.class,"RecentProject"+i,""));
      }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
      {
        TheDialog.AddTabPanel("Preferences",new MyPreferencesPanel());
      }

    public boolean GetAgreed() {return Agreed;}
    public void SetAgreed(boolean New) throws Exception {Agreed=New; Save();}

    public boolean GetShowAboutOnLaunch() {return ShowAboutOnLaunch;}
    public void SetShowAboutOnLaunch(boolean New) throws Exception {ShowAboutOnLaunch=New; Save();}

    public STBounds GetMainWindowBounds() {return MainWindowBounds;}
    public void SetMainWindowBounds(Rectangle New) throws Exception
      {
        // For example, Rectangle(10,20,800,600) is stored as bounds (10,20,800,-600).
        MainWindowBounds=new STBounds(New.x,New.y,New.width,-New.height);
        Save();
      }

    /**
     * The highest feature phase shown (see STApp.ShowFeature).
     */
    public PHASE GetPhase() {return Phase;}
    public void SetPhase(PHASE New) throws Exception {Phase=New; Save();}

    /**
     * Puts the path first in the recent projects, keeping at most ten.
     */
    public void AddRecentProject(String FilePath) throws Exception
      {
        // Removing before inserting moves a path that is already listed to the front instead of
        // listing it twice: [A,B,C] plus B gives [B,A,C]. When an eleventh path is added, the loop
        // removes index 10, the oldest entry.
        RecentProjects.remove(FilePath);
        RecentProjects.add(0,FilePath);
        while (RecentProjects.size()>MAX_RECENT_PROJECTS) RecentProjects.remove(MAX_RECENT_PROJECTS);
        Save();
      }

    /**
     * One item per recent project, which opens it after asking to save the current one's changes.
     */
    public void FillRecentProjectMenu(JMenu TheMenu) throws Exception
      {
        // Clearing first lets the menu be rebuilt each time the list changes.
        TheMenu.removeAll();
        // Each item opens its own path. If the user cancels the save question, CheckForSaveChanges
        // throws STExceptionUserCanceled, which skips OpenProject, and STActionListener reports
        // it.
        for (final String FilePath : RecentProjects)
          {
            JMenuItem TheMenuItem=new JMenuItem(FilePath);
            TheMenuItem.addActionListener(new STActionListener()
              {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception
                  {
                    STApp.CheckForSaveChanges();
                    STApp.OpenProject(FilePath);
                  }
              });
            TheMenu.add(TheMenuItem);
          }
        if (RecentProjects.isEmpty())
          {
            JMenuItem TheMenuItem=new JMenuItem("(No recent projects)");
            TheMenuItem.setEnabled(false);
            TheMenu.add(TheMenuItem);
          }
      }

    /**
     * The style selected features are drawn with.
     */
    public STStyle GetSelectedStyle() throws Exception
      {
        // Built on first use and never written to the file, because neither GetProperties nor
        // SetProperties includes it. The colors are a translucent cyan (alpha 96 of 255) and blue.
        if (SelectedStyle==null) SelectedStyle=new STStyle(new Color(0,255,255,96),Color.BLUE);
        return SelectedStyle;
      }
  }
