/*
 * Builds the File menu for the project lifecycle. New and Open first call
 * STApp.CheckForSaveChanges, and Open, Save and Save As get paths from
 * STFileChooser.GetSTXFilePath. The Recent submenu is refilled from preferences each time it
 * opens, and Exit asks the application to exit. Every handler catches exceptions and reports them
 * through STReport.Error, and DoPrinter sends print or page-setup requests to a project document
 * while holding locks that finally blocks release.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STDocuments;
import com.ZalviVik.App.STProject;
import com.ZalviVik.App.STProjectNewDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.Item.STDocument;
import com.ZalviVik.Item.STDocumentSelectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class STMenu_File extends JMenu
   {
   /**
    * Locks the project's first STDocuments content and branches on how many documents it holds:
    * none throws, exactly one is handled here, and two or more open an STDocumentSelectDialog set
    * to the same mode. The outer finally unlocks the container whichever branch runs or throws.
    */
   private static void DoPrinter(STDocumentSelectDialog.MODE Mode) throws Exception
      {
      STDocuments TheDocuments=(STDocuments) STApp.GetProject().LockFirstContent(-1, true, STDocuments.class, false);
      try
         {
         if (TheDocuments.GetNumContent()==0) throw new Exception("Sorry, you need to create a document to print");

         if (TheDocuments.GetNumContent()==1)
            {
            // The single document is locked on its own and unlocked in its own finally, so it is
            // released before the container, and a null result skips the action.
            STDocument TheDocument=(STDocument) TheDocuments.LockFirstContent(-1, true, STDocument.class, false);
            if (TheDocument!=null)
               {
               try
                  {
                  // Only PRINT and PAGE_SETUP act; any other mode leaves the single document
                  // untouched.
                  switch (Mode)
                     {
                     case PRINT:
                        TheDocument.Print();
                        break;
                     case PAGE_SETUP:
                        TheDocument.PageSetup();
                        break;
                     }
                  }
               finally
                  {
                  TheDocument.Unlock(true);
                  }
               }
            }
         else
            {
            STDocumentSelectDialog TheDialog=new STDocumentSelectDialog(null, true);
            TheDialog.SetMode(Mode);
            TheDialog.setVisible(true);
            }
         }
      finally
         {
         TheDocuments.Unlock(true);
         }
      }

   public STMenu_File()
      {
      JMenuItem MenuFile_New=new JMenuItem(), MenuFile_Open=new JMenuItem(), PrintSetupMenuItem=new JMenuItem(),
                MenuFile_PrintPreview=new JMenuItem(), MenuFile_Save=new JMenuItem(), MenuFile_SaveAs=new JMenuItem(),
                exitMenuItem=new JMenuItem();
      JMenu RecentProjects=new JMenu();

      setText("File");
      MenuFile_New.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,InputEvent.CTRL_MASK));
      MenuFile_New.setText("New");
      MenuFile_New.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent evt)
            {
            try
               {
               // Check for unsaved changes
               STApp.CheckForSaveChanges();

               // The dialog opens only after CheckForSaveChanges returns; if it throws, the catch
               // reports the error and no dialog appears.
               STProjectNewDialog TheDialog=new STProjectNewDialog(null, true);
               TheDialog.setVisible(true);
               }
            catch (Exception e)
               {
               STReport.Error(e);
               }
            }
         });
      this.add(MenuFile_New);

      MenuFile_Open.setText("Open");
      MenuFile_Open.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent evt)
            {
            try
               {
               // Check for unsaved changes
               STApp.CheckForSaveChanges();

               // Determine the project's path
               String FilePath=STFileChooser.GetSTXFilePath(null, STIO.MODE.LOAD, null);
               // A null path from the chooser skips opening, so the current project stays loaded.
               if (FilePath!=null) STApp.OpenProject(FilePath);
               }
            catch (Exception e)
               {
               STReport.Error(e);
               }
            }
         });
      this.add(MenuFile_Open);

      RecentProjects.setText("Recent");
      RecentProjects.addMenuListener(new MenuListener()
         {
         public void menuCanceled(MenuEvent evt)
            {
            }

         public void menuDeselected(MenuEvent evt)
            {
            }

         // Runs each time the submenu is selected, so FillRecentProjectMenu rebuilds the entries
         // from the current preferences rather than from a list built once when the menu is
         // created.
         public void menuSelected(MenuEvent evt)
            {
            try
               {
               // The listener is registered only on the Recent submenu, so the event source is
               // always that JMenu and the cast holds.
               JMenu TheSource=(JMenu) evt.getSource();
               STApp.GetPreferences().FillRecentProjectMenu(TheSource);
               }
            catch (Exception e)
               {
               STReport.Error(e);
               }
            }
         });
      this.add(RecentProjects);
      this.add(new JPopupMenu.Separator());

      // Save As always prompts for a path, unlike Save below, which reuses the project's stored
      // path.
      MenuFile_SaveAs.setText("Save As...");
      MenuFile_SaveAs.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent evt)
            {
            try
               {
               // Determine the project's path
               String FilePath=STFileChooser.GetSTXFilePath(null, STIO.MODE.SAVE, null);
               if (FilePath!=null) STApp.SaveProject(FilePath);
               }
            catch (Exception e)
               {
               STReport.Error(e);
               }
            }
         });
      this.add(MenuFile_SaveAs);

      MenuFile_Save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK));
      MenuFile_Save.setText("Save");
      MenuFile_Save.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent evt)
            {
            try
               {
               STProject TheProject=STApp.GetProject();
               // A project whose GetFilePath is non-null saves straight back to that path. With no
               // stored path the chooser is shown, and a null reply from it saves nothing.
               String TheFilePath=TheProject.GetFilePath();

               // Determine the project's path (if unknown)
               if (TheFilePath==null) TheFilePath=STFileChooser.GetSTXFilePath(null, STIO.MODE.SAVE, null);

               // Save the project
               if (TheFilePath!=null) STApp.SaveProject(TheFilePath);
               }
            catch (Exception e)
               {
               STReport.Error(e);
               }
            }
         });
      this.add(MenuFile_Save);
      this.add(new JPopupMenu.Separator());

      exitMenuItem.setText("Exit");
      exitMenuItem.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent evt)
            {
            try
               {
               // Exit goes through RequestExit rather than ending the process here, and any
               // exception it throws is reported like the other handlers.
               STApp.GetApplication().RequestExit();
               }
            catch (Exception e)
               {
               STReport.Error(e);
               }
            }
         });
      this.add(exitMenuItem);
      }
   }
