/*
 * Shows a small, always-on-top, read-only HTML text window at the top right of the default screen,
 * and rewrites its text about the scene's area of interest each time AOIChanged runs. The text
 * depends on the current tool. With the arrow or point tool it lists the point or box coordinates,
 * and the point tool also queries every layer that is not hidden at that point. The line tool
 * shows the distance between the first two polygon points, and the box tool shows the area of the
 * bounds. SetText replaces the text directly, and the resize handler keeps the scroll pane filling
 * the window.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Item.STItemPolygon;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

////////////////////////////////////////////////////////////////////////////////////////////////////
//
//! STInfoWindow.java
//
// Description:
// STInfoWindow displays information about the GIS position in a Swing window.
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public class STInfoWindow extends STBaseDialog
  {
    // Members
    //
    private JTextPane TextPane_Info;
    private JScrollPane jScrollPane1;

    // Public Methods
    //
    @Override
    public void AOIChanged(STItemContainer TheScene,STView TheView) throws Exception
      {
        // FeatureIndex stays -1 throughout this method, so the layer loop below goes on until
        // LockNextContent returns null.
        int FeatureIndex=-1;
        double RefX=0.0,RefY=0.0;
        double Tolerance=0;

        // The base class runs first. The text is replaced only when there is a scene with an AOI
        // and one of the four tools below is current; otherwise the previous text stays.
        super.AOIChanged(TheScene,TheView);

        if (TheScene!=null)
          { // Update the information text based on the new AOI
            STItem TheAOI=TheScene.GetAOI();
            if (TheAOI!=null)
              {
                STTool TheTool=STApp.GetCurrentTool();
                if (TheTool==STToolsItemContainer.TOOLS.TOOL_ARROW || TheTool==STToolsItemContainer.TOOLS.TOOL_AOI_POINT)
                  {
                    String Temp="<html><body><font size=3 face='Arial'>Location Selected: <br>\n";
                    // Box AOIs report this extent as it is; for a polygon AOI it is replaced
                    // below.
                    STBounds TheExtent=TheAOI.GetExtent();
                    if (TheAOI instanceof STItemPolygon)
                      { // tool is set to point AOI
                        STItemPolygon TheAOIPolygon=(STItemPolygon)TheAOI;
                        RefX = TheAOIPolygon.GetPointRefX(0);
                        RefY = TheAOIPolygon.GetPointRefY(0);
                        // A zero-size bounds at the first point becomes the extent passed to
                        // GetInfo later, so layers are asked about that single point and not about
                        // the polygon's extent.
                        TheExtent=new STBounds(RefX,RefY,0,0);
                        Temp += " X="+RefX+"<br>\n";
                        Temp += " Y="+RefY+"<br>\n";
                      }
                    else
                      if (TheAOI instanceof STItemBox)
                        { // tool is set to box AOI
                          Temp += " Left="+TheExtent.GetXMin()+"<br>\n";
                          Temp += " Right="+TheExtent.GetXMax()+"<br>\n";
                          Temp += " Top="+TheExtent.GetYMax()+"<br>\n";
                          Temp += " Bottom="+TheExtent.GetYMin()+"<br>\n";
                        }
                    Temp += "<br>\n";

                    if (TheTool==STToolsItemContainer.TOOLS.TOOL_AOI_POINT)
                      { // query the point location based on all the visible layers of the scene
                        // Each layer is locked before use and unlocked in the finally block even
                        // if GetInfo throws; the next layer is then fetched using the current one
                        // as the position reference.
                        STLayer TheLayer=(STLayer)TheScene.LockFirstContent(0,false,STLayer.class,false);
                        while (TheLayer!=null && FeatureIndex==-1)
                          {
                            try
                              {
                                if (TheLayer.GetStatus()!=STLayer.STATUS.HIDDEN)
                                  {
                                    String Temp2=TheLayer.GetInfo(TheView,TheExtent);
                                    // An empty string means the layer has nothing near the point,
                                    // and that layer is left out of the text.
                                    if (!Temp2.equals(""))
                                      { // A sufficiently close feature has been found for this layer.
                                        Temp += "Layer: "+TheLayer.GetName()+"<br>\n";
                                        Temp += Temp2;
                                        Temp += "<br>";
                                      }
                                  }
                              }
                            finally
                              {
                                TheLayer.Unlock(false);
                              }
                            if (FeatureIndex==-1)
                                TheLayer=(STLayer)TheScene.LockNextContent(TheLayer,0,false,STLayer.class,false);
                          }
                      } // if setting a point AOI
                    Temp += "</html>";
                    TextPane_Info.setText(Temp);
                  }
                else
                  if (TheTool==STToolsItemContainer.TOOLS.TOOL_AOI_LINE)
                    { // Get the line length
                      STItemPolygon TheAOIPolygon=(STItemPolygon)TheAOI;
                      if (TheAOIPolygon!=null)
                        {
                          double RefX1=TheAOIPolygon.GetPointRefX(0);
                          double RefY1=TheAOIPolygon.GetPointRefY(0);
                          double RefX2=TheAOIPolygon.GetPointRefX(1);
                          double RefY2=TheAOIPolygon.GetPointRefY(1);
                          // Euclidean distance in reference units between the first two points;
                          // for (0,0) and (3,4) it is sqrt(9+16)=5.
                          double Distance=Math.sqrt(Math.pow(RefX2-RefX1,2)+Math.pow(RefY2-RefY1,2));
                          String Temp="<html>Distance="+Distance;
                          Temp += "</html>";
                          TextPane_Info.setText(Temp);
                        }
                    }
                  else
                    if (TheTool==STToolsItemContainer.TOOLS.TOOL_AOI_BOX)
                      { // get the area of the rectangle
                        STBounds TheAOIBounds=TheAOI.GetBounds();
                        if (TheAOIBounds!=null)
                          {
                            // The height is taken as YMin-YMax, which is negative for a normal
                            // box, so Math.abs makes the product positive. For X 2..5 and Y 1..4
                            // the product is 3*(-3)=-9, shown as 9.
                            double Area=Math.abs((TheAOIBounds.GetXMax()-TheAOIBounds.GetXMin())*(TheAOIBounds.GetYMin()-TheAOIBounds.GetYMax()));
                            String Temp="<html>Area="+Area;
                            Temp += "</html>";
                            TextPane_Info.setText(Temp);
                          }
                      }
              }
          }
        // Runs even when nothing above changed the text.
        invalidate();
        repaint();
      }

    public STInfoWindow()
      {
        this(null,false);
      }

    public STInfoWindow(Frame parent,boolean modal)
      {
        super(parent,modal,null);
        initComponents();
        
        // The size comes from UpdateBounds and the packed components. The window is then moved so
        // its right edge meets the screen's right edge at the top; on a screen at x=0 that is 1920
        // wide, a window 260 wide gets x=1660.
        UpdateBounds();
        Rectangle TheBounds=getBounds();
        Rectangle TheScreenBounds=STSystemUtil.GetDefaultScreenBounds();
        TheBounds.x=TheScreenBounds.x+TheScreenBounds.width-TheBounds.width;
        TheBounds.y=0;
        setBounds(TheBounds);
      }

    public void SetText(String New)
      {
        TextPane_Info.setText(New);
      }

    private void initComponents()
      {
        jScrollPane1 = new JScrollPane();
        TextPane_Info = new JTextPane();

        setTitle("Information");
        setAlwaysOnTop(true);
        setName("Form");
        addComponentListener(new ComponentAdapter() 
          {
            public void componentHidden(ComponentEvent evt)
              {
                formComponentHidden(evt);
              }
            public void componentResized(ComponentEvent evt)
              {
                formComponentResized(evt);
              }
          }
        );
        // With no layout manager the scroll pane keeps the bounds set by hand, so
        // formComponentResized must resize it itself.
        getContentPane().setLayout(null);

        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setName("jScrollPane1");

        // The HTML content type lets the markup built in AOIChanged render as formatted text.
        TextPane_Info.setContentType("text/html");
        TextPane_Info.setEditable(false);
        TextPane_Info.setAutoscrolls(false);
        TextPane_Info.setName("TextPane_Info");
        jScrollPane1.setViewportView(TextPane_Info);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(0,0,250,190);

        pack();
      }

    private void formComponentHidden(ComponentEvent evt)
      {

      }

    private void formComponentResized(ComponentEvent evt)
      {
        Rectangle TheBounds=getBounds();
        Rectangle TheScrollPaneBounds=jScrollPane1.getBounds();
        // The pane is kept 10 pixels short of the window's right edge and 30 pixels short of its
        // bottom; a 300x250 window with the pane at 0,0 gives a 290x220 pane.
        jScrollPane1.setBounds(TheScrollPaneBounds.x, TheScrollPaneBounds.y, TheBounds.width-TheScrollPaneBounds.x-10, TheBounds.height-TheScrollPaneBounds.y-10-20);
        TextPane_Info.setBounds(0,0, TheBounds.width-TheScrollPaneBounds.x-10, TheBounds.height-TheScrollPaneBounds.y-10-20);
      }
  }
