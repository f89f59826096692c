/*
 * Hosts one STView inside a resizable internal frame, on a canvas that SetView creates. A 3D view
 * gets an STPanel3D; any other view gets an STCanvas that draws the view and forwards mouse and
 * wheel events to it. Drops on the 2D canvas are checked and imported by the content that owns the
 * view. SetupSizes fits the canvas to the frame on each resize, passes the pixel size to the view
 * and fits the view to its data once, the first time a view is present. BlockScrollUpdates is a
 * counter shared by SetupSizes and the scroll adjustment listener, so each skips its work while a
 * change is in progress; text editing overlays a JTextPane on the canvas between TextEditStart and
 * TextEditStop.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STPanelInterface;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemText;
import com.ZalviVik.JOGL.STPanel3D;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Utility.STShapeUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextPane;

//! Handles an InternalFrame for viewing a collection of data.
////////////////////////////////////////////////////////////////////////////////////////////////////
public class STJFrameView extends JInternalFrame implements STPanelInterface
  {
    // Constants
    //
    private static final int CANVAS_WIDTH_MIN=16,CANVAS_HEIGHT_MIN=16;

    // Members
    //
    private STView TheView=null;
    /**
     * Set once SetExtentToItem has run, so the view is fitted to its data only on the first
     * SetupSizes call that has a view.
     */
    private boolean ViewInitialized=false;

    private JPanel TheCanvas=null;
    private JScrollBar TheHorizontalBar=null,TheVerticalBar=null;
    /**
     * Nonzero while SetupSizes or the adjustment listener is changing sizes or the center. Both
     * act only when it is zero, so changes they cause do not re-enter them.
     */
    private int BlockScrollUpdates=0;

    // Text box specific members
    private JTextPane TheTextPane=null;
    /**
     * The text item being edited; its reference bounds decide where TheTextPane sits on the
     * canvas.
     */
    private STItemText TheTextBox=null;
    /**
     * Set by TextEditStart and TextEditMoved, so the next paint places the pane from the text box
     * bounds.
     */
    private boolean TextBoxInvalid=true;

    /**
     * Attached only to the 2D canvas; every accept or import decision is handed to the content
     * that owns the view.
     */
    class STDropTargetListener implements DropTargetListener
      { // Monitors the mouse dragged into a region while active
        // Connected to JPanel
        private STContent GetTarget()
          {
            STContent TheTarget=null;
            // Null when no view has been set.
            if (TheView!=null)
                TheTarget=TheView.GetParent();
            return TheTarget;
          }
        /**
         * If CanImport throws, the error is reported and the drag is treated as unacceptable.
         */
        public boolean isDragAcceptable(DropTargetDragEvent TheEvent)
          {
            boolean Result=false;
            try
              {
                STContent TheTarget=GetTarget();
                Result=TheTarget.CanImport(TheEvent.getCurrentDataFlavors(),TheEvent.getTransferable(),false);
              }
            catch (Exception e) {STReport.Error(e);}
            return Result;
          }
        public boolean isDropAcceptable(DropTargetDropEvent TheEvent)
          {
            boolean Result=false;
            try
              {
                STContent TheTarget=GetTarget();
                Result=TheTarget.CanImport(TheEvent.getCurrentDataFlavors(),TheEvent.getTransferable(),false);
              }
            catch (Exception e) {STReport.Error(e);}
            return Result;
          }
        /**
         * Rejecting here tells the drag source this canvas will not take the data; dragOver and
         * dragExit add no further checks.
         */
        public void dragEnter(DropTargetDragEvent TheEvent)
          {
            try
              {
                STContent TheTarget=GetTarget();
                boolean CanImport=TheTarget.CanImport(TheEvent.getCurrentDataFlavors(),TheEvent.getTransferable(),false);
                if (!CanImport)
                    TheEvent.rejectDrag();
              }
            catch (Exception e) {STReport.Error(e);}
          }
        public void dragOver(DropTargetDragEvent TheEvent)
          {
          }
        public void dragExit(DropTargetEvent TheEvent)
          {
          }
        /**
         * A change of drop action repeats the same CanImport test.
         */
        public void dropActionChanged(DropTargetDragEvent TheEvent)
          {
            if (!isDragAcceptable(TheEvent))
                TheEvent.rejectDrag();
          }
        public void drop(DropTargetDropEvent TheEvent)
          {
            try
              {
                // The drop is accepted with the source's chosen action before the data is
                // examined.
                int Action = TheEvent.getDropAction();
                TheEvent.acceptDrop(Action);
                if (!isDropAcceptable(TheEvent))
                  {
                    // An accepted drop can no longer be rejected, so it is completed as failed.
                    TheEvent.dropComplete(false);
                  }
                else
                  {
                    STContent TheTarget=GetTarget();
                    if (TheTarget!=null)
                        TheTarget.ImportData(TheEvent.getCurrentDataFlavors(),TheEvent.getTransferable(),TheEvent.getLocation(),Action,TheView);
                    // dropComplete(true) is reached only if ImportData did not throw; a throw
                    // completes the drop as failed below.
                    TheEvent.dropComplete(true);
                  }
              }
            catch (Exception e)
              {
                TheEvent.dropComplete(false);
                STReport.Error(e);
              }
          }
      }

    class STCanvas extends JPanel
      {
        /**
         * Counts paints that threw. Once it is nonzero the view is no longer drawn, and only the
         * first error is reported, so a failing Paint does not fill the report on every repaint.
         */
        private int NumPaintErrors=0;

        public STCanvas()
          { // Setup listeners/drop target for scrolling, mouse-interaction events, and drop listeners
            // Set up listeners
            addMouseListener
              (
                new MouseAdapter()
                  {
                    public void mousePressed(MouseEvent evt)
                      {
                        // Exceptions from the view are reported here so that AWT event dispatch
                        // carries on.
                        try {TheView.MousePressed(evt);}
                        catch (Exception e) {STReport.Error(e);}
                      }
                    public void mouseReleased(MouseEvent evt)
                      {
                        try {TheView.MouseReleased(evt);}
                        catch (Exception e) {STReport.Error(e);}
                      }
                  }
              );
            addMouseMotionListener
              (
                new MouseMotionAdapter()
                  {
                    public void mouseDragged(MouseEvent evt)
                      {
                        try {TheView.MouseDragged(evt);}
                        catch (Exception e) {STReport.Error(e);}
                      }
                    public void mouseMoved(MouseEvent evt)
                      {
                        try {TheView.MouseMoved(evt);}
                        catch (Exception e) {STReport.Error(e);}
                      }
                  }
              );
            addMouseWheelListener
              (
                new MouseWheelListener()
                  {
                    public void mouseWheelMoved(MouseWheelEvent evt)
                      {
                        try {TheView.MouseWheelMoved(evt);}
                        catch (Exception e) {STReport.Error(e);}
                      }
                  }
              );
            // Set up drop target
            STDropTargetListener TheListener=new STDropTargetListener();
            // Registering the drop target makes the listener above receive drag and drop events
            // over this panel.
            DropTarget TheTarget=new DropTarget(this,TheListener);
            setDropTarget(TheTarget);
            // Not opaque, so super.paint does not fill over what the view drew. The null layout
            // leaves the text pane at the bounds that paint gives it.
            setOpaque(false);
            setLayout(null);
          }

        public void paint(Graphics TheGraphics)
          {
            try
              {
                if (NumPaintErrors==0)
                  {
                    Graphics2D TheGraphics2D=(Graphics2D)TheGraphics;

                    // Paint the item
                    if (TheView!=null)
                        TheView.Paint(TheGraphics2D);

                    // if there is a text box present, request that it be updated and show its pane
                    if (TheTextPane!=null && TextBoxInvalid)
                      { // Figure out the text box bounds relative to the pixel panel, and update the text pane position
                        // Convert the text box reference bounds to pixels. This is redone only
                        // when TextEditStart or TextEditMoved has set the flag.
                        Rectangle2D.Double TheBounds=TheView.GetPixelRectangle2DFromRef(TheTextBox.GetBounds());
                        Rectangle IntRect=STShapeUtil.GetIntRect(TheBounds);
                        TheTextPane.setBounds(IntRect);
                        TextBoxInvalid=false;
                      }
                  }
              }
            catch (Exception e)
              {
                NumPaintErrors++;
                if (NumPaintErrors==1)
                    STReport.Error(e);
              }
            // Runs after the view is drawn, so child components such as the text pane appear on
            // top; it also runs after paint errors.
            super.paint(TheGraphics);
          }
      }

    public void setVisible(boolean Flag)
      {
        super.setVisible(Flag);
        // STApp is told about each show or hide of this frame.
        STApp.WindowVisiblilityChanged(this,Flag);
      }

    ///////////////////////////////////////////////////
    // Methods for STPanel interface
    public void SetView(STView NewView) throws Exception
      {
        // Set up panel based on the type of view
        if (NewView instanceof STView3D)
          {
            // The 3D view and its panel are linked both ways: the panel is built from the view,
            // and the view is given the panel.
            STView3D TheView3D=(STView3D) NewView;
            TheCanvas=new STPanel3D(TheView3D);
            TheView3D.Set3DPanel((STPanel3D)TheCanvas);
          }
        else
            TheCanvas=new STCanvas();
        // The canvas is added and TheView is set before SetupSizes, which does nothing without a
        // canvas and passes the size on to the view.
        add(TheCanvas);

        TheView=NewView;
        SetupSizes();

        TheCanvas.setBackground(new Color(128,128,128));
        TheCanvas.setEnabled(true);
        TheCanvas.setVisible(true);

        SetScrollValues();
      }
    public STView GetView() {return TheView;}
    public void SetVisible(boolean Flag) {setVisible(Flag);}
    public boolean GetVisible() {return isVisible();}
    public void SetCursor(java.awt.Cursor New) {setCursor(New);}
    public void Repaint() throws Exception {repaint();}
    /**
     * Disposes the frame, whereas the close button only hides it.
     */
    public void Close() {dispose();}
    public void setBounds(Rectangle TheBounds)
      {
        super.setBounds(TheBounds);
      }
    public void SetBounds(Rectangle TheBounds) {setBounds(TheBounds);}
    public Rectangle GetBounds() {return getBounds();}

    // Other methods
    public void SetupSizes()
      {
        try
          {
            if (TheCanvas!=null)
              {
                // A call made while a size or scroll update is in progress returns without doing
                // anything.
                if (BlockScrollUpdates==0)
                  {
                    BlockScrollUpdates++;
                    int CanvasWidth=getSize().width;
                    // 22 pixels of the frame's height are kept out of the canvas, and both sides
                    // are raised to at least 16; a 10x30 frame gives width 10 and height 8, both
                    // raised to 16.
                    int CanvasHeight=getSize().height-22;

                    if (CanvasWidth<CANVAS_WIDTH_MIN) CanvasWidth=CANVAS_WIDTH_MIN;
                    if (CanvasHeight<CANVAS_HEIGHT_MIN) CanvasHeight=CANVAS_HEIGHT_MIN;

                    // The view and the canvas are resized only when the size actually changes, and
                    // the view gets the new pixel size before the canvas is resized.
                    if (CanvasWidth!=TheCanvas.getWidth() || CanvasHeight!=TheCanvas.getHeight())
                      {
                        if (TheView!=null)
                            TheView.SetDimensionInPixels(CanvasWidth,CanvasHeight);
                        if (TheCanvas!=null)
                          {
                            TheCanvas.setLocation(0,0);
                            TheCanvas.setSize(CanvasWidth,CanvasHeight);
                          }
                      }

                    if (TheView!=null && !ViewInitialized)
                      { // Set the view to encompass all of the data
                        TheView.SetExtentToItem();
                        ViewInitialized=true;
                      }

                    BlockScrollUpdates--;

                    UpdateScrollBars();
                  } // if not blocking scroll updates
              } // if the canvas exists
          }
        catch (Exception e) {STReport.Error(e);}
      }

    public void UpdateScrollBars()
      {
      }

    public void SetScrollValues() throws Exception
      {
      }

    // Text box edit section
    public void TextEditStart(STView TheView,STItemText New) throws Exception
      {
        // The pane starts at fixed bounds. TextBoxInvalid makes the next canvas paint move it to
        // the text item's bounds converted to pixels, and Repaint asks for that paint.
        TheTextBox=New;
        TheTextPane=new JTextPane();
        TheTextPane.setName("Form");
        TheTextPane.setText(New.GetTextFromLines());
        TheTextPane.setBounds(100,100,400,100);
        TheTextPane.setVisible(true);
        TheTextPane.setBorder(BorderFactory.createLineBorder(Color.black));
        TheCanvas.add(TheTextPane);
        TextBoxInvalid=true;
        Repaint();
      }

    /**
     * Only sets the flag; the pane moves on the next canvas paint, which this method does not
     * request.
     */
    public void TextEditMoved() throws Exception
      { // Flag the text box needs to be updated and repainted
        TextBoxInvalid=true;
      }

    public String TextEditStop() throws Exception
      {
        // Must follow TextEditStart, since it reads and removes the pane created there. TheTextBox
        // keeps its last value.
        String TheText=TheTextPane.getText();

        TheCanvas.remove(TheTextPane);
        // With the pane gone, paint no longer positions a text pane.
        TheTextPane=null;

        Repaint();

        return TheText;
      }

    public STJFrameView()
      {
        initComponents();

        // Set listeners
        class MyAdjustmentListener implements AdjustmentListener
          {
            /**
             * Moves the view's center to match the scroll bars. This happens only when no size or
             * scroll update is running and the scene has an extent.
             */
            public void adjustmentValueChanged(AdjustmentEvent evt)
              {
                try
                  {
                    STItem TheScene=(STItem)TheView.GetParent();
                    if (TheScene!=null)
                      {
                        STBounds TheBounds=TheScene.GetExtent();
                        if (BlockScrollUpdates==0 && TheBounds!=null && TheVerticalBar!=null)
                          {
                            // Get the new center position based on pixels
                            int HorizontalValue=TheHorizontalBar.getValue();
                            int VerticalValue=TheVerticalBar.getValue();

                            // Compute the new center in terms of reference positions
                            double CenterRefX=(HorizontalValue+TheCanvas.getWidth()/2)*TheView.GetScaleX()+TheBounds.GetXMin();
                            // Scroll values are pixel offsets from the extent's left and top
                            // edges; adding half the canvas size gives the center pixel, and the
                            // view's scale turns it into reference units, with Y measured down
                            // from YMax. For horizontal 100, width 400, scale X 0.5 and XMin 10, X
                            // is (100+200)*0.5+10=160; for vertical 50, height 300, scale Y 2 and
                            // YMax 500, Y is 500-(50+150)*2=100.
                            double CenterRefY=TheBounds.GetYMax()-(VerticalValue+TheCanvas.getHeight()/2)*TheView.GetScaleY();

                            // Adjust the view
                            BlockScrollUpdates++;
                            // Raising the counter around the recenter stops any SetupSizes call it
                            // triggers from running.
                            TheView.SetCenterRefScaled(CenterRefX,CenterRefY,TheView.GetScaleX(),TheView.GetScaleY(),false);
                            BlockScrollUpdates--;
                          }
                      }
                  }
                catch (Exception e) {STReport.Error(e);}
              }
          }
        AdjustmentListener listener=new MyAdjustmentListener();
        // Each bar gets the listener only if it exists when the constructor runs.
        if (TheHorizontalBar!=null) TheHorizontalBar.addAdjustmentListener(listener);
        if (TheVerticalBar!=null) TheVerticalBar.addAdjustmentListener(listener);

        // Key events go to the view once one is set; before SetView they are ignored.
        addKeyListener(
          new KeyAdapter()
            {
              public void keyPressed(KeyEvent evt)
                {
                  try
                    {
                      if (TheView!=null)
                          TheView.KeyPressed(evt);
                    }
                  catch (Exception e) {STReport.Error(e);}
                }
              public void keyReleased(KeyEvent evt)
                {
                  try
                    {
                      if (TheView!=null)
                          TheView.KeyReleased(evt);
                    }
                  catch (Exception e) {STReport.Error(e);}
                }
            }
          );

        // Lets the frame take keyboard focus, so the key listener above receives events.
        setFocusable(true);
      }

    private void initComponents()
      {
        setClosable(true);
        // Closing hides the frame rather than disposing it, so it can be shown again.
        setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("View");
        setName("Form");
        try
          {
            // A veto of the selection is printed and construction continues.
            setSelected(true);
          }
        catch (PropertyVetoException e1) {e1.printStackTrace();}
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
        // No layout manager: SetupSizes places and sizes the canvas itself.
        getContentPane().setLayout(null);
        pack();
      }

    private void formComponentResized(ComponentEvent evt)
      {
        // Each resize of the frame refits the canvas and the view's pixel size.
        SetupSizes();
      }

    private void formComponentHidden(ComponentEvent evt)
      {

      }
  }
