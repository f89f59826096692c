/*
 * Adapts AWT key callbacks to capitalised methods that may throw. Each listener method calls its
 * counterpart and reports any exception through STReport, so the exception does not reach the
 * event thread. The three hooks do nothing here, so subclasses override only the ones they need.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STReport;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

//! Listens for key events and calls KeyPressed, KeyReleased, KeyTyped
////////////////////////////////////////////////////////////////////////////////////////////////////
public class STKeyListener implements KeyListener
  {
    // Public Methods
    //
    // Implement KeyListener Methods
    public void keyReleased(KeyEvent e)
      {
        try {KeyReleased(e);}
        catch (Exception ThException) {STReport.Error(ThException);}
      }

    public void keyPressed(KeyEvent e)
      {
        try {KeyPressed(e);}
        catch (Exception ThException) {STReport.Error(ThException);}
      }

    public void keyTyped(KeyEvent e)
      {
        try {KeyTyped(e);}
        catch (Exception ThException) {STReport.Error(ThException);}
      }

    // Other methods
    //
    public void KeyReleased(KeyEvent evt) throws Exception
      {
      }

    public void KeyPressed(KeyEvent evt) throws Exception
      {
      }

    public void KeyTyped(KeyEvent evt) throws Exception
      {
      }
  }
