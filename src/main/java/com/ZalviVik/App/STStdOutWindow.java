package com.ZalviVik.App;

import com.ZalviVik.Base.STBaseDialog;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

//! Floating window that shows what the program writes to its standard output
public class STStdOutWindow extends STBaseDialog
  {
    private JTextArea TextArea=new JTextArea();

    public STStdOutWindow()
      {
        super(null,false,null);
        setTitle("Standard Output");
        TextArea.setEditable(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(TextArea),BorderLayout.CENTER);
        setSize(500,300);
        STApp.SetLocationRelativeToMainFrame(this);
      }

    /**
     * Receives the whole text written so far and scrolls to its end.
     */
    public void SetText(String Text)
      {
        TextArea.setText(Text);
        TextArea.setCaretPosition(Text.length());
      }
  }
