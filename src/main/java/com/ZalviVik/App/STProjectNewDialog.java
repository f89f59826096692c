/*
 * Asks for a scene name and, on OK, makes a new project holding one empty scene of that name the
 * application's project. The base dialog's OK reads the text field through GetSettingsFromUI, then
 * calls OKPressed, and closes only when neither throws.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBaseDialog;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

//! File > New: starts a new project holding one empty scene with the name given
public class STProjectNewDialog extends STBaseDialog
  {
    private JTextField TextField_SceneName=new JTextField("Scene 1");
    private String SceneName="Scene 1";

    public STProjectNewDialog(Frame parent,boolean modal)
      {
        // With no parent given, the main frame becomes the owner.
        super(parent==null ? STApp.GetMainFrame() : parent,modal,null);
        setTitle("New Project");
        getContentPane().setLayout(null);
        JLabel TheLabel=new JLabel("Scene name:");
        TheLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        getContentPane().add(TheLabel);
        TheLabel.setBounds(10,20,100,20);
        getContentPane().add(TextField_SceneName);
        TextField_SceneName.setBounds(120,20,220,20);
        setSize(380,140);
        UpdateBounds();
        AddOKCancelButtons(true,true,true);
        STApp.SetLocationRelativeToMainFrame(this);
      }

    @Override
    public void GetSettingsFromUI() throws Exception
      {
        SceneName=TextField_SceneName.getText().trim();
      }

    @Override
    public void OKPressed() throws Exception
      {
        super.OKPressed();
        // The name was trimmed, so a name of only spaces fails here too; the exception keeps the
        // dialog open and the current project unchanged.
        if (SceneName.isEmpty()) throw new Exception("Sorry, the scene needs a name");
        STApp.SetProject(STProject.NewProject(SceneName));
      }
  }
