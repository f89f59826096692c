package com.ZalviVik.App;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

//! The project tree: each content paints its own node, and a mouse press goes to the content on that row
public class STContentTree extends JPanel
  {
    private static final Font TREE_FONT=new Font("SansSerif",Font.PLAIN,12);
    private static final int TREE_LEFT=4,TREE_TOP=4;

    /**
     * The view the nodes paint through; it carries the graphics of the current paint.
     */
    private final STView TheTreeView=new STView();
    /**
     * Only the first paint failure is reported, not one per repaint.
     */
    private int NumPaintErrors=0;

    public STContentTree()
      {
        setBackground(Color.WHITE);
        addMouseListener(new MouseAdapter()
          {
            public void mousePressed(MouseEvent evt)
              {
                try {MousePressed(evt);}
                catch (Exception e) {STReport.Error(e);}
              }
          });
      }

    public void Repaint()
      {
        repaint();
      }

    protected void paintComponent(Graphics TheGraphics)
      {
        super.paintComponent(TheGraphics);
        try
          {
            STProject TheProject=STApp.GetProject();
            if (TheProject!=null)
              {
                TheTreeView.SetGraphics((Graphics2D)TheGraphics);
                int Bottom=TheProject.PaintNode(TheTreeView,TREE_LEFT,TREE_TOP,TREE_FONT);
                // The scroll pane scrolls over the painted height
                if (getPreferredSize().height!=Bottom+TREE_TOP)
                  {
                    setPreferredSize(new Dimension(160,Bottom+TREE_TOP));
                    revalidate();
                  }
              }
          }
        catch (Exception e)
          {
            if (NumPaintErrors++==0) STReport.Error(e);
          }
      }

    /**
     * The content on the pressed row handles the press (select, expand, popup menu, settings); a
     * press below every row clears the selection. The main window then shows the new selection.
     */
    public void MousePressed(MouseEvent TheEvent) throws Exception
      {
        STProject TheProject=STApp.GetProject();
        if (TheProject==null) return;
        STContent TheContent=TheProject.GetContentAtPixelY(TheEvent.getY());
        if (TheContent!=null)
            TheContent.MousePressedInBranch(this,TheEvent,TheContent.GetNodePixelTop());
        else
            STApp.UnselectAll();
        repaint();
        // The main window clears the old selection's controls, then shows the new selection's
        STAppView TheAppView=STApp.GetAppView();
        STContent TheSelected=STApp.GetLastSelected();
        if (TheAppView!=null)
          {
            TheAppView.SelectedChanged(null);
            if (TheSelected!=null) TheAppView.SelectedChanged(TheSelected);
          }
      }
  }
