/*
 * Builds a Utilities menu with one item that creates the table-to-JSON dialog with the main frame
 * as owner, places it relative to that frame and shows it.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.File.STTableToJSONDialog;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class STMenu_Utilities extends JMenu
   {
   public STMenu_Utilities()
      {
      setText("Utilities");
      JMenuItem TheMenuItem=new JMenuItem("Table to JSON...");
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            STTableToJSONDialog TheDialog=new STTableToJSONDialog(STApp.GetMainFrame(), true);
            // Placing the dialog before setVisible means it first appears at that spot rather than
            // moving after it is shown.
            STApp.SetLocationRelativeToMainFrame(TheDialog);
            TheDialog.setVisible(true);
            }
         });
      add(TheMenuItem);
      }
   }
