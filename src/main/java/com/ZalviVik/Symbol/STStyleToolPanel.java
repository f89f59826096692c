package com.ZalviVik.Symbol;

import com.ZalviVik.App.STActionListener;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * Tool-controls panel for tools that draw with a style: a fill and a pen colour button, each
 * opening a colour chooser that changes the style.
 */
public class STStyleToolPanel extends JPanel
{
    private STStyle TheStyle;

    /**
     * A null style starts a new one with a white fill and a black pen.
     */
    public STStyleToolPanel(STStyle New) throws Exception
    {
        super(new FlowLayout(FlowLayout.LEFT));
        TheStyle=(New!=null) ? New : new STStyle(Color.WHITE, Color.BLACK);
        setBounds(0, 0, 330, 50);
        AddColorButton("Fill", TheStyle.GetFillColor(), true);
        AddColorButton("Pen", TheStyle.GetPenColor(), false);
    }

    private void AddColorButton(final String Text, Color Initial, final boolean Fill)
    {
        final JButton TheButton=new JButton(Text);
        TheButton.setBackground(Initial);
        TheButton.addActionListener(new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                Color TheColor=JColorChooser.showDialog(STStyleToolPanel.this, Text+" Color", TheButton.getBackground());
                if (TheColor!=null)
                {
                    TheButton.setBackground(TheColor);
                    if (Fill) TheStyle.SetFillColor(TheColor);
                    else TheStyle.SetPenColor(TheColor);
                    StyleChanged();
                }
            }
        });
        add(TheButton);
    }

    public STStyle GetStyle()
    {
        return TheStyle;
    }

    /** Called after a colour is chosen; the owner of the style overrides it to use the style. */
    public void StyleChanged() throws Exception
    {
    }
}
