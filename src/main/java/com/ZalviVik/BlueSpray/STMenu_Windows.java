package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STInfoWindow;
import com.ZalviVik.App.STStdOutWindow;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The Windows menu: the floating windows, then (added by the main frame as they show and hide)
 * one item per open window that brings it to the front.
 */
public class STMenu_Windows extends javax.swing.JMenu
   {
   public STMenu_Windows()
      {
      setText("Windows");
      AddFloatingWindowItem("Information", STInfoWindow.class);
      AddFloatingWindowItem("Standard Output", STStdOutWindow.class);
      add(new JPopupMenu.Separator());
      }

   private void AddFloatingWindowItem(String Text, final Class TheClass)
      {
      JMenuItem TheMenuItem=new JMenuItem(Text);
      TheMenuItem.addActionListener(new STActionListener()
         {
         @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
            {
            STApp.ShowFloatingWindow(TheClass);
            }
         });
      add(TheMenuItem);
      }
   }
