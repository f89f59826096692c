package com.ZalviVik.App;

import com.ZalviVik.Base.STReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//! Listens for actions and calls ActionPerformed, reporting any exception (as STKeyListener does for keys)
public class STActionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
      {
        try {ActionPerformed(e);}
        catch (Exception TheException) {STReport.Error(TheException);}
      }

    /**
     * Overridden by each menu item or button; an exception is reported by actionPerformed.
     */
    public void ActionPerformed(ActionEvent evt) throws Exception
      {
      }
  }
