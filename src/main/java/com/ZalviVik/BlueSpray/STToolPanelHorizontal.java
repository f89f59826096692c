package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Tool.STToolsItemContainer;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The tool buttons along the top of the main window; pressing one makes it the current tool.
 */
public class STToolPanelHorizontal extends JPanel
{
    private final JToggleButton[] TheButtons;

    public STToolPanelHorizontal()
    {
        setLayout(null);
        STToolsItemContainer.TOOLS[] TheTools=STToolsItemContainer.TOOLS.values();
        TheButtons=new JToggleButton[TheTools.length];
        ButtonGroup TheGroup=new ButtonGroup();
        for (int i=0; i<TheTools.length; i++)
        {
            final STToolsItemContainer.TOOLS TheTool=TheTools[i];
            // TOOL_AOI_POINT is shown as "AOI Point"
            String TheText="";
            for (String TheWord : TheTool.name().substring(5).split("_"))
                TheText+=(TheText.isEmpty() ? "" : " ")+(TheWord.equals("AOI") ? TheWord : TheWord.charAt(0)+TheWord.substring(1).toLowerCase());
            TheButtons[i]=new JToggleButton(TheText, TheTool==STApp.GetCurrentTool());
            TheButtons[i].setToolTipText(TheText+" tool");
            TheButtons[i].setMargin(new Insets(2, 2, 2, 2));
            TheButtons[i].addActionListener(new STActionListener()
            {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception
                {
                    STApp.SetCurrentTool(TheTool);
                }
            });
            TheGroup.add(TheButtons[i]);
            add(TheButtons[i]);
            TheButtons[i].setBounds(5+i*88, 10, 84, 30);
        }
    }

    /**
     * The area-of-interest tools work in a scene, so they are enabled only when the selected
     * content is a scene or lies in one; the arrow is always available.
     */
    public void SelectedChanged(STContent TheSelectedContent) throws Exception
    {
        boolean InScene=false;
        for (STContent TheContent=TheSelectedContent; TheContent!=null && !InScene; TheContent=TheContent.GetParent())
            InScene=(TheContent instanceof STItemContainer);
        STToolsItemContainer.TOOLS[] TheTools=STToolsItemContainer.TOOLS.values();
        for (int i=0; i<TheTools.length; i++)
            TheButtons[i].setEnabled(InScene || TheTools[i]==STToolsItemContainer.TOOLS.TOOL_ARROW);
    }
}
