/*
 * Shows the agreement text and a passcode field, and records acceptance only when the passcode is
 * right. Accept checks the typed passcode with STApp, sets the agreed flag in the preferences and
 * hides the dialog. A wrong passcode reports an error and leaves the dialog open for another try.
 * Decline, or closing the window, hides the dialog without touching the flag, so a caller that
 * reads the agreed flag after setVisible returns sees the choice.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public class STAgreementDialog extends STBaseDialog
{
    public STAgreementDialog(java.awt.Frame parent)
    {
        super(parent, true, null);

        initComponents();
        // Runs after initComponents because the components and their bounds must exist before the
        // base dialog works with them.
        UpdateBounds();

        // Tells STBaseDialog how each component follows a resize: the label, field and buttons use
        // MOVE, and only the scroll pane uses SIZE on both axes, so the agreement text area is the
        // part that grows.
        MakeSticky(jLabel1, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 0,40);
        MakeSticky(Passcode, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE,0, 40);
        MakeSticky(AcceptButton, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.MOVE,100, 40);
        MakeSticky(DeclineButton, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.MOVE,16, 40);
        MakeSticky(jScrollPane1, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 16,70);
     }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() 
    {

        DeclineButton = new JButton();
        AcceptButton = new JButton();
        jScrollPane1 = new JScrollPane();
        AgreementTextPanel = new JTextPane();
        jLabel1 = new JLabel();
        Passcode = new JPasswordField();

        // Closing from the title bar disposes the dialog without setting the agreed flag, so it
        // counts the same as Decline.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // With no layout manager, the setBounds calls below fix each component's absolute position
        // inside the dialog.
        getContentPane().setLayout(null);

        // Every label and the agreement text come from this bundle; a missing bundle or key throws
        // a MissingResourceException while the dialog is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/BlueSpray/Bundle"); // NOI18N
        DeclineButton.setText(bundle.getString("STAgreementDialog.DeclineButton.text")); // NOI18N
        DeclineButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                DeclineButtonActionPerformed(evt);
            }
        });
        getContentPane().add(DeclineButton);
        DeclineButton.setBounds(463, 350, 100, 20);

        AcceptButton.setText(bundle.getString("STAgreementDialog.AcceptButton.text")); // NOI18N
        AcceptButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                AcceptButtonActionPerformed(evt);
            }
        });
        getContentPane().add(AcceptButton);
        AcceptButton.setBounds(360, 350, 100, 20);

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // Read-only, so the user can scroll and copy the agreement but cannot change it.
        AgreementTextPanel.setEditable(false);
        AgreementTextPanel.setText(bundle.getString("STAgreementDialog.AgreementTextPanel.text")); // NOI18N
        jScrollPane1.setViewportView(AgreementTextPanel);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(10, 10, 560, 330);

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText(bundle.getString("STAgreementDialog.jLabel1.text")); // NOI18N
        getContentPane().add(jLabel1);
        jLabel1.setBounds(10, 350, 120, 20);
        getContentPane().add(Passcode);
        Passcode.setBounds(130, 350, 130, 20);

        pack();
    }// </editor-fold>                        

    private void DeclineButtonActionPerformed(java.awt.event.ActionEvent evt)
    {                                              
      // Only hides the dialog; the agreed flag keeps whatever value it had, normally false.
      setVisible(false);
    }                                             

    private void AcceptButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        try
        {
            char[] ThePasscode = Passcode.getPassword();
            // CheckPasscode takes a String, so the char array from the password field is turned
            // into one here.
            String Temp = new String(ThePasscode);
            if (STApp.CheckPasscode(Temp))
            {
                // The flag is set before hiding, so it is already stored when the caller resumes
                // after setVisible.
                STApp.GetPreferences().SetAgreed(true);
                setVisible(false);
            }
            else
            {
                // The dialog stays visible with the typed passcode still in place, so the user can
                // correct it and press Accept again.
                STReport.Error("Sorry, the passcode is not correct");
            }
        } catch (Exception e) {STReport.Error(e); }
        
    }                                             

                
    private JButton AcceptButton;
    private JTextPane AgreementTextPanel;
    private JButton DeclineButton;
    private JPasswordField Passcode;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;    
}
