/*
 * Measures how long the selected view takes to paint its scene. The Run button reads the repeat
 * count, finds the selected view and passes both to TimePaints, then writes the total seconds and
 * the milliseconds per draw into the result label. TimePaints paints into an off-screen ARGB image
 * sized to the view, so each timed draw goes to that image rather than the window.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Times drawing the selected view's scene a number of times and shows the result.
 */
public class STTimingDialog extends STBaseDialog
{
    private JTextField TextField_NumTimes=new JTextField("10", 6);
    private JLabel Label_Result=new JLabel("Select a view, then press Run.");

    public STTimingDialog(Frame parent, boolean modal)
    {
        super(parent, modal, null);
        setTitle("Timing Test");

        JPanel TheTop=new JPanel(new FlowLayout(FlowLayout.LEFT));
        TheTop.add(new JLabel("Number of times to draw:"));
        TheTop.add(TextField_NumTimes);
        JButton TheButton=new JButton("Run");
        TheButton.addActionListener(new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                // parseInt throws NumberFormatException on a blank or non-numeric field, which
                // ends the action before anything is drawn.
                int NumTimes=Integer.parseInt(TextField_NumTimes.getText().trim());
                STView TheView=STApp.GetSelectedView();
                if (TheView==null) throw new Exception("Sorry, select a view to time its drawing");
                double Seconds=TimePaints(TheView, NumTimes);
                // For example, 10 draws taking 0.250 s show 25.0 ms each; NumTimes is at least 1
                // here because TimePaints rejects smaller counts.
                Label_Result.setText(String.format("Drew the scene %d times in %.3f s (%.1f ms each)", NumTimes, Seconds, 1000*Seconds/NumTimes));
            }
        });
        TheTop.add(TheButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(TheTop, BorderLayout.NORTH);
        getContentPane().add(Label_Result, BorderLayout.CENTER);
        setSize(420, 120);
        STApp.SetLocationRelativeToMainFrame(this);
    }

    /**
     * Draws the view NumTimes into an image of the view's pixel size and returns the seconds taken.
     */
    public static double TimePaints(STView TheView, int NumTimes) throws Exception
    {
        if (NumTimes<1) throw new Exception("Sorry, the number of times must be at least 1");
        // Math.max keeps each side at least 1 pixel, since BufferedImage rejects a zero width or
        // height, as a view not yet sized would give.
        BufferedImage TheImage=new BufferedImage(Math.max(1, TheView.GetWidthInPixels()), Math.max(1, TheView.GetHeightInPixels()), BufferedImage.TYPE_INT_ARGB);
        long Start=System.nanoTime();
        for (int i=0; i<NumTimes; i++)
        {
            // A fresh Graphics2D per draw keeps colour, font or stroke set by one paint from
            // carrying into the next, and the finally block disposes it even when painting throws.
            Graphics2D TheGraphics=TheImage.createGraphics();
            try { TheView.Paint(TheGraphics); }
            finally { TheGraphics.dispose(); }
        }
        // The nanoTime difference divided by 1e9 gives seconds; creating the image happens before
        // Start and is not counted.
        return (System.nanoTime()-Start)/1e9;
    }
}
