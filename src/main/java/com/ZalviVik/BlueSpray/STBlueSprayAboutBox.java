/*
 * An about box that shows the logo, version, vendor and description text, plus a checkbox that
 * says whether it should appear at launch. The constructor sets the checkbox from the stored
 * preference, and the close button writes the checkbox back to the preferences and disposes the
 * dialog. Closing from the title bar disposes it without saving, so any change to the checkbox is
 * lost on that path.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STPreferences;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class STBlueSprayAboutBox extends STBaseDialog
{
    public STBlueSprayAboutBox(java.awt.Frame parent) throws Exception
    {
        super(parent, true, null);
        initComponents();
        UpdateBounds();
        // Makes Enter press the close button, which is also the only path that saves the checkbox.
        getRootPane().setDefaultButton(jButton1);

        // Must follow initComponents, which creates ShowDialog; this is where the constructor's
        // checked Exception can come from.
        ShowDialog.setSelected(STApp.GetPreferences().GetShowAboutOnLaunch());
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {

        // These labels are locals, so their text is fixed once the dialog is built and no other
        // code can reach them.
        JLabel appTitleLabel = new JLabel();
        JLabel versionLabel = new JLabel();
        JLabel appVersionLabel = new JLabel();
        JLabel appVendorLabel = new JLabel();
        JLabel appDescLabel = new JLabel();
        JLabel versionLabel1 = new JLabel();
        ShowDialog = new JCheckBox();
        jLabel1 = new JLabel();
        jButton1 = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);
        getContentPane().setLayout(null);

        getContentPane().add(appTitleLabel);
        // The title label gets no text and a 0 by 0 size, so it takes up no visible space.
        appTitleLabel.setBounds(240, 10, 0, 0);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/BlueSpray/Bundle"); // NOI18N
        versionLabel.setText(bundle.getString("STBlueSprayAboutBox.versionLabel.text")); // NOI18N
        getContentPane().add(versionLabel);
        versionLabel.setBounds(240, 180, 110, 20);

        appVersionLabel.setText(bundle.getString("STBlueSprayAboutBox.appVersionLabel.text")); // NOI18N
        getContentPane().add(appVersionLabel);
        appVersionLabel.setBounds(360, 150, 170, 20);

        appVendorLabel.setText(bundle.getString("STBlueSprayAboutBox.appVendorLabel.text")); // NOI18N
        getContentPane().add(appVendorLabel);
        appVendorLabel.setBounds(360, 180, 220, 50);

        appDescLabel.setText(bundle.getString("STBlueSprayAboutBox.appDescLabel.text")); // NOI18N
        appDescLabel.setVerticalAlignment(SwingConstants.TOP);
        getContentPane().add(appDescLabel);
        appDescLabel.setBounds(240, 40, 310, 100);

        versionLabel1.setText(bundle.getString("STBlueSprayAboutBox.versionLabel1.text")); // NOI18N
        getContentPane().add(versionLabel1);
        versionLabel1.setBounds(240, 150, 110, 20);

        ShowDialog.setText(bundle.getString("STBlueSprayAboutBox.ShowDialog.text")); // NOI18N
        getContentPane().add(ShowDialog);
        ShowDialog.setBounds(250, 240, 190, 23);

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        // The path starts with a slash, so it is looked up from the classpath root and not from
        // this class's package.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/MediumLogo.png"))); // NOI18N
        jLabel1.setAlignmentY(0.0F);
        jLabel1.setName("jLabel1"); 
        getContentPane().add(jLabel1);
        // The logo fills the left 230 pixels, which is why every text label starts at x 240 or
        // more.
        jLabel1.setBounds(0, 0, 230, 260);

        jButton1.setText(bundle.getString("STBlueSprayAboutBox.jButton1.text")); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton1ActionPerformed(evt);
            }
        });
        getContentPane().add(jButton1);
        jButton1.setBounds(445, 240, 60, 20);

        // pack runs after every component is placed, so the dialog's size is worked out from the
        // bounds set above.
        pack();
    }// </editor-fold>                        

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
    {
        try
        {
            STPreferences ThePreferences = STApp.GetPreferences();
            // The preference is written before dispose; if the write throws, the error is reported
            // and the dialog stays open.
            ThePreferences.SetShowAboutOnLaunch(ShowDialog.isSelected());
            dispose();
        } catch (Exception e) {STReport.Error(e); }
    }

    // Variables declaration - do not modify                     
    private JCheckBox ShowDialog;
    private JButton jButton1;
    private JLabel jLabel1;
    // End of variables declaration                   
}
