/*
 * Builds the Edit menu, where each item forwards to one static call on STApp, STUndo or the
 * last-selected content. Handlers whose call can throw a checked exception catch it and pass it to
 * STReport.Error.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STUndo;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class STMenu_Edit extends JMenu
   {
   public STMenu_Edit()
      {
      JMenu Edit=new JMenu();
      JMenuItem MenuEdit_Undo=new JMenuItem(), Cut=new JMenuItem(), Copy=new JMenuItem(), Paste=new JMenuItem(), Delete=new JMenuItem(),
                PreferencesMenuItem=new JMenuItem();

      setText("Edit");
      // An ActionEvent fired by the menu itself, rather than by one of its items, is answered only
      // with an error report.
      this.addActionListener(new ActionListener()
         {

         public void actionPerformed(ActionEvent evt)
            {
            STReport.Error("Sorry, this feature is not yet implemented");
            }
         });

      MenuEdit_Undo.setText("Undo (Unfinished)");
      MenuEdit_Undo.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent evt)
            {
            // ActionListener.actionPerformed cannot throw checked exceptions, so an Undo failure
            // is caught here and shown through STReport rather than leaving the handler.
            try { STUndo.Undo(); } catch (Exception e) { STReport.Error(e); }
            }
         });
      this.add(MenuEdit_Undo);
      this.add(new JPopupMenu.Separator());

      Cut.setText("Cut (Unfinished)");
      Cut.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent evt)
            {
            // Cut and Copy differ only in the integer passed to SetClipboardContents, which needs
            // no try/catch because it declares no checked exception.
            STApp.SetClipboardContents(2);
            }
         });
      this.add(Cut);

      Copy.setText("Copy (Unfinished)");
      Copy.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent evt)
            {
            STApp.SetClipboardContents(1);
            }
         });
      this.add(Copy);

      Paste.setText("Paste (Unfinished)");
      Paste.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent evt)
            {
            try { STApp.PasteClipboardContents(); } catch (Exception e) { STReport.Error(e); }
            }
         });
      this.add(Paste);

      Delete.setText("Delete (Unfinished)");
      Delete.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent evt)
            {
            try
               {
               // With no last-selected content the handler does nothing and reports nothing.
               STContent TheContent=STApp.GetLastSelected();
               if (TheContent!=null) TheContent.DeleteSelection();
               }
            catch (Exception e)
               {
               STReport.Error(e);
               }
            }
         });
      this.add(Delete);
      this.add(new JPopupMenu.Separator());

      PreferencesMenuItem.setText("Preferences... (Beta)");
      PreferencesMenuItem.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent evt)
            {
            try { STApp.ShowPreferences(false); } catch (Exception e) { STReport.Error(e); }
            }
         });
      this.add(PreferencesMenuItem);
      }
   }
