/*
 * Builds a Help menu holding one About item whose action shows the application's about box.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class STMenu_Help extends JMenu
   {
   public STMenu_Help()
      {
      setText("Help");
      JMenuItem TheMenuItem=new JMenuItem("About...");
      // ActionPerformed is declared to throw Exception, so the about-box call needs no local try
      // block.
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            STApp.ShowAboutBox();
            }
         });
      add(TheMenuItem);
      }
   }
