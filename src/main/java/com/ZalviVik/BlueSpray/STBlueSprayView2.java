/*
 * The main application window: a frame with absolute layout holding a tool panel, a control panel
 * and a status pane across the top, and a split pane below with the content tree on the left and a
 * desktop of internal view frames on the right. The constructor builds the menus and panels,
 * registers the frame with STApp, initializes the application, asks for the agreement and exits if
 * it is refused, then shows the launch windows and restores the saved bounds. Selection changes
 * rebuild the control panel and are passed on to the tool panel, and the Windows menu gets one
 * item for each visible window. main sends System.out to the Standard Output window through
 * MyPrintStream.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STAppView;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.App.STJFrameView;
import com.ZalviVik.App.STPreferences;
import com.ZalviVik.App.STStdOutWindow;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleToolPanel;
import com.ZalviVik.Tool.STTool;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class STBlueSprayView2 extends JFrame implements STAppView
{ 
    static final int PROJECT_TREE_WIDTH = 160;
    static final int WINDOW_PAD = 5;
    /**
     * Height of the top row of panels, so the split pane always starts just below them.
     */
    static final int WINDOW_TOP = 50; 
    /**
     * Zero, so it takes nothing off the split pane width in formComponentResized.
     */
    static final int TOOL_PANEL_WIDTH = 0;
    private JPanel Panel_Controls;
    private JPanel StatusPanel;
    private JDesktopPane Desktop_Views;
    private JPanel Tool_Panel;
    /**
     * Set in the constructor; WindowVisiblilityChanged needs it to be non-null.
     */
    private JMenu Menu_Windows = null;
  
    /**
     * The last style panel built; GetStyle reads it, and a rebuild passes its style to the new
     * panel.
     */
    private STStyleToolPanel TheStyleToolPanel = null;    
    private JMenuBar MenuBar = null;
    private JSplitPane SplitPane = null;  
    private JScrollPane jScrollPane1 = null;
    private STContentTree TreeProject = null;
    private JTextPane StatusMessageLabel = null;
    
    /**
     * Handles closing, iconify and focus loss; default closing is turned off in initComponents, so
     * windowClosing is the only close path.
     */
    private class MyWindowListener implements WindowListener
    {
    @Override
        public void windowActivated(WindowEvent event) 
        {
        }

    @Override
        public void windowDeactivated(WindowEvent event) 
        {  
            // Copies the application clipboard to the system clipboard each time the frame loses
            // focus.
            STApp.CopyClipbardToSystem();
        }

    @Override
        public void windowDeiconified(WindowEvent event) 
        {
            try
            {
                // Brings the floating windows back along with the frame when it is restored from
                // the minimized state.
                STApp.ShowFloatingWindows();        
            } catch (Exception e) {STReport.Error(e); }
        }

    @Override
        public void windowIconified(WindowEvent event) 
        {
            try
            {
                STApp.HideFloatingWindows();
            } catch (Exception e) {STReport.Error(e); }
        }

    @Override
        public void windowOpened(WindowEvent event)
        {
        }

    @Override
        public void windowClosing(WindowEvent event) 
        {
            try
            {
                // The frame itself stays open; whether the program ends is left to RequestExit.
                STApp.GetApplication().RequestExit();
            } catch (Exception e) {STReport.Error(e); }
        }

    @Override
        public void windowClosed(WindowEvent event) 
        {
        }
    }
    
    /**
     * A print stream that collects everything written to it and shows it in the standard output window
     */
    private class MyPrintStream extends PrintStream
    {

        /**
         * Holds all output since the stream was created; it is never cleared, so every write shows
         * the whole history.
         */
        String Text = "";
        
        public MyPrintStream()
        {
            // The stream passed to the superclass is the System.out in place when main builds this
            // object, before it calls System.setOut.
            super(System.out);            
        }
        
    @Override
        public void write(byte[] buf, int off, int len)
        {
            try
            {
                // Each write shows the Standard Output window and replaces its text with the full
                // history. For example, writing "a" and then "b" shows "a" and then "ab".
                STApp.ShowFloatingWindow(STStdOutWindow.class);
                STStdOutWindow TheDialog = (STStdOutWindow)STApp.GetFloatingWindow(STStdOutWindow.class);
                String Temp = new String(buf, off, len);
                Text += Temp;
                TheDialog.SetText(Text);
                TheDialog.setVisible(true);
            } catch (Exception e) {STReport.Error(e); }
        }
        
    /**
     * Does nothing: write sends text straight to the window, so nothing is buffered here.
     */
    @Override
        public void flush()
        {            
        }
        
    }
    
    
    /**
     * Wraps a view in a new internal frame that almost fills the desktop. For a 700 by 400 desktop
     * the frame is at (4,4) and is 690 by 394; the view gets the frame through SetPanelView.
     */
    public void AddFrameToView(STView TheView) throws Exception
    {
        STJFrameView TheFrame = null;
        
        TheFrame = new STJFrameView();
        Desktop_Views.add(TheFrame);
        
        Rectangle DesktopBounds = Desktop_Views.getBounds();
        TheFrame.setBounds(4, 4, DesktopBounds.width - 10, DesktopBounds.height - 6);

        TheView.SetPanelView(TheFrame);
    }
    
    
    public void SetMessage(String Text)
    {
        // The status pane uses an HTML content type, so Text is read as HTML, and each call
        // replaces the message shown before.
        StatusMessageLabel.setText(Text);
    }
    
    /**
     * The old controls are removed first. If the current tool uses a style, a style panel is
     * added, keeping the style chosen so far. Otherwise the selected content adds its own
     * controls, so TheSelectedContent must not be null on that path.
     */
    public final void UpdateSecondaryToolPanel(STContent TheSelectedContent) throws Exception
    {
        // The current tool must not be null, since GetUsesStyle is called on it right away.
        STTool TheTool = STApp.GetCurrentTool();
        Panel_Controls.removeAll();
        
        // <editor-fold defaultstate="collapsed" desc="If we use style">
        if (TheTool.GetUsesStyle())
        {
             // GetStyle is read before the new panel is assigned, so the new panel starts from the
             // old panel's style, or from null the first time.
             TheStyleToolPanel = new STStyleToolPanel(GetStyle());
             Panel_Controls.add(TheStyleToolPanel);
        }
        // </editor-fold>
        
        else
        {
             TheSelectedContent.AddComponentsForSelected(Panel_Controls);
        }
           
        // Lays out the newly added controls, since they were added to a panel that is already
        // showing.
        Panel_Controls.validate();
    }
    
    /**
     * Returns null until a style panel has been built.
     */
    public STStyle GetStyle()
    {
        STStyle TheStyle = null;
        
        if (TheStyleToolPanel != null)
        {
            TheStyle = TheStyleToolPanel.GetStyle();
        }
        
        return TheStyle;
    }
    
    public void SelectedChanged(STContent TheSelectedContent) throws Exception
    {
        // With nothing selected, the control panel is only emptied; the tool panel gets no call.
        if (TheSelectedContent == null)
        {
            Panel_Controls.removeAll();
            Panel_Controls.invalidate();
            Panel_Controls.repaint();
        }
        else
        {

            UpdateSecondaryToolPanel(TheSelectedContent);
            // This cast relies on Tool_Panel being built as an STToolPanelHorizontal in the
            // constructor.
            STToolPanelHorizontal Temp = (STToolPanelHorizontal)Tool_Panel;
            Temp.SelectedChanged(TheSelectedContent);
        }

    }

    /**
     * Each setup stage has its own try block, so an exception is reported and the later stages
     * still run. SetInitialized is reached even when an earlier stage failed.
     */
    public STBlueSprayView2()
    {
        initComponents();

        setTitle("BlueSpray");

        // The frame is registered as the main window before the menus and panels are built.
        STApp.SetMainWindow(this);

        try
        {
            MenuBar = new JMenuBar();
            setJMenuBar(MenuBar);

            MenuBar.add(new STMenu_File());
            MenuBar.add(new STMenu_Edit());
            MenuBar.add(new STMenu_Utilities());

            Menu_Windows = new STMenu_Windows();
            MenuBar.add(Menu_Windows);
            MenuBar.add(new STMenu_Help ());
            
            // The development menu is added only when STApp says the INVESTIGATION phase is shown.
            if (STApp.ShowFeature(STBase.PHASE.INVESTIGATION))
            {
                MenuBar.add(new STMenu_Dev());
            }
            
            // <editor-fold defaultstate="collapsed" desc="Tool Panel">
            Tool_Panel = new STToolPanelHorizontal();
            Tool_Panel.setBorder(BorderFactory.createEtchedBorder());
            Tool_Panel.setName("Tool_Panel");
            Tool_Panel.setLayout(null);
            add(Tool_Panel);
            // The top row is laid out by hand: the tool panel at x 0 to 360, the controls at 364
            // to 694 and the status pane at 694 to 1194, each 50 high to match WINDOW_TOP.
            Tool_Panel.setBounds(0, 0, 360, 50);
            // </editor-fold>
            
            // <editor-fold defaultstate="collapsed" desc="Panel_Controls">
            Panel_Controls = new JPanel();
            Panel_Controls.setBorder(BorderFactory.createEtchedBorder());
            Panel_Controls.setName("Panel_Controls");
            Panel_Controls.setLayout(null);
            add(Panel_Controls);
            Panel_Controls.setBounds(364, 0, 330, 50);
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="StatusPanel ">
            StatusPanel = new JPanel();
            StatusPanel.setLayout(null);
            add(StatusPanel);
            StatusPanel.setBounds(694, 0, 500, 50);
            
            StatusMessageLabel = new JTextPane();
            StatusPanel.add(StatusMessageLabel);
            StatusMessageLabel.setBounds(0, 0, 500, 50);          
            // Switches the status pane to HTML, so messages from SetMessage can carry markup.
            StatusMessageLabel.setContentType("text/html");
            StatusMessageLabel.setEditable(false);
            StatusMessageLabel.setAutoscrolls(false);
            StyledDocument doc = StatusMessageLabel.getStyledDocument();
            Style fontSize = doc.addStyle("fontSize", null);
            StyleConstants.setFontSize(fontSize, 12);
            
            SimpleAttributeSet TheAttributeSet =  new SimpleAttributeSet();
            StyleConstants.setAlignment(TheAttributeSet, StyleConstants.ALIGN_LEFT);
            // Sets left alignment on the paragraphs the document holds at this point.
            doc.setParagraphAttributes(0, doc.getLength(), TheAttributeSet, false);

            // </editor-fold>
            
            // <editor-fold defaultstate="collapsed" desc="SplitPane">
            SplitPane = new JSplitPane();
            Desktop_Views = new JDesktopPane();
            SplitPane.setPreferredSize(new java.awt.Dimension(200, 326));
            SplitPane.setRightComponent(Desktop_Views);

            jScrollPane1 = new JScrollPane();
            TreeProject = new STContentTree ();
            jScrollPane1.setViewportView(TreeProject);

            SplitPane.setLeftComponent(jScrollPane1);
            add(SplitPane);
            // Starting bounds only; formComponentResized sets them again whenever the frame is
            // resized.
            SplitPane.setBounds(0, WINDOW_TOP, 710, 400);
            // </editor-fold>
                   
        } catch (Exception e) {STReport.Error(e); }

        try
        {
            addWindowListener(new MyWindowListener());
            STApp.SetAppView(this);
            // The content tree built above is passed to STApp here, so the tree must exist before
            // Initialize is called.
            STApp.Initialize(TreeProject, STApp.TYPE.APPLICATION);
            SplitPane.setDividerLocation(300);
            
        } catch (Exception e) {STReport.Error(e); }
        
        try
        {
            // The agreement is asked for after initialization and before any launch window is
            // shown.
            if (!STApp.GetPreferences().GetAgreed())
            {
                STAgreementDialog TheDialog = new STAgreementDialog(STApp.GetMainFrame ());
                STApp.SetLocationRelativeToMainFrame(TheDialog);
                TheDialog.setVisible(true);
                // The flag is read again after setVisible returns; if the user did not accept, the
                // process ends at once.
                if (!STApp.GetPreferences().GetAgreed())
                {
                    System.exit(0);
                }
            }
        } catch (Exception e) {STReport.Error(e); }
        
        try
        {    
            STApp.ShowLaunchWindows();       
            STPreferences ThePreferences = STApp.GetPreferences();
            STBounds TheMainWindowBounds = ThePreferences.GetMainWindowBounds();
            Rectangle TheBounds = TheMainWindowBounds.GetRectangle();
            // Restoring the saved bounds sets off componentResized, which fits the split pane to
            // the restored size.
            setBounds(TheBounds);
        }catch (Exception e) {STReport.Error(e); }
        
        STApp.SetInitialized ();
      }

    public STView GetSelectedView()
    {
        STView TheView = null;
        
        // Assumes every internal frame on the desktop is an STJFrameView; returns null when no
        // frame is selected.
        STJFrameView TheSelectedFrame = (STJFrameView)Desktop_Views.getSelectedFrame();
        if (TheSelectedFrame != null)
        {
            TheView = TheSelectedFrame.GetView();
        }      
        return TheView;
    }
    
    /**
     * A menu item that remembers its window, so WindowVisiblilityChanged can find it by reference.
     */
    private class WindowMenuItem extends JMenuItem
    {
        Container TheWindow = null;                
    }
    
    private class WindowMenuActionListener implements ActionListener
    {
        Container TheContainer = null;
        
        public WindowMenuActionListener (Container New)
        {
            TheContainer = New;
        }
        
    @Override
        public void actionPerformed(ActionEvent evt)
        {
            // Both window types are brought to the front with toFront; any other container is
            // ignored.
            if (TheContainer instanceof Window)
            {
                Window TheWindow = (Window)TheContainer;
                TheWindow.toFront ();
            }
            else if (TheContainer instanceof  JInternalFrame)
            {
                JInternalFrame TheWindow = (JInternalFrame)TheContainer;
                TheWindow.toFront ();                
            }

        }
    }
    
    /**
     * Keeps the Windows menu in step with window visibility. A known window that becomes hidden is
     * removed, a visible new window is added, and the other two cases change nothing. Windows are
     * matched by reference.
     */
    public void WindowVisiblilityChanged(Container TheWindow, boolean Visible)
    {
        WindowMenuItem TheMenuItem = null;
        
         // <editor-fold defaultstate="collapsed" desc="Make sure there isn't already a menu*">
        for (int i = 0; i < Menu_Windows.getItemCount() && (TheMenuItem == null); i++)
        {
            JMenuItem Temp = Menu_Windows.getItem(i);
            if (Temp instanceof WindowMenuItem)
            {
                TheMenuItem = (WindowMenuItem)Temp;
                if (TheMenuItem.TheWindow != TheWindow)
                {
                    TheMenuItem = null;
                }
            }
        }
        // </editor-fold>
       
       if (TheMenuItem != null)
       {
            // <editor-fold defaultstate="collapsed" desc="!Visible -> Delete">
            if (!Visible)
            {
                Menu_Windows.remove(TheMenuItem);
            }        
            
            // </editor-fold>
       }
       else if (Visible)
       {
            // <editor-fold defaultstate="collapsed" desc="!Visible -> NOP, Visible -> Create">
        TheMenuItem = new WindowMenuItem();
        TheMenuItem.TheWindow = TheWindow;

        // Used only when the container is none of the window types checked below.
        String TheName = "Untitled";
        
        if (TheWindow instanceof JInternalFrame)
        {
            JInternalFrame TheFrame = (JInternalFrame)TheWindow;
            TheName = TheFrame.getTitle();
         }
        else if (TheWindow instanceof JDialog)
        {
            JDialog TheFrame = (JDialog)TheWindow;
            TheName = TheFrame.getTitle();
         }
        
        // A JDialog is also a Dialog, so this check and the one after it read the same title the
        // earlier checks already found.
        if (TheWindow instanceof Frame)
        {
            TheName = ((Frame)(TheWindow)).getTitle();
        }
        
        if (TheWindow instanceof Dialog)
        {
            TheName = ((Dialog)(TheWindow)).getTitle();
        }

        TheMenuItem.setText(TheName);
        TheMenuItem.addActionListener(new WindowMenuActionListener (TheWindow));
        Menu_Windows.add(TheMenuItem);
       }
    }
    
    public void AddMenu(JMenu TheMenu) throws Exception
    {
        // Waits, checking every 10 ms, until the constructor has created the menu bar.
        while (GetMenuBar() == null)
        {
            Thread.sleep (10);
        }
        
        MenuBar.add(TheMenu);
        // The bar is already showing, so it must be laid out and repainted for the new menu to
        // appear.
        MenuBar.revalidate();
        MenuBar.repaint();
    }

    public JMenuBar GetMenuBar()
    {
        return MenuBar;
    }
    
    // <editor-fold defaultstate="open" desc="initComponents()">
    private void initComponents()
    {
        // Closing does nothing by default; MyWindowListener sends it to RequestExit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent evt)
            {
                formComponentResized(evt);
            }
        });
        // Absolute layout: every child placed in the constructor keeps its setBounds position.
        getContentPane().setLayout(null);
        pack ();
    }
    // </editor-fold>//GEN-END:initComponents
  
    private void formComponentResized(ComponentEvent evt)
    {
        Rectangle TheRect = getBounds();
        // Resize events can come during pack, before SplitPane exists, which is why it is checked
        // for null.
        if ((TheRect != null)
            && (SplitPane != null)
            && (TheRect.getHeight() > 0))
        {
            try
            {
                // Fills the area below the top row and leaves a 44 pixel bottom margin. For a 1000
                // by 700 frame the split pane is at (5,50) and is 989 by 601.
                SplitPane.setBounds(WINDOW_PAD, WINDOW_TOP,
                                    TheRect.width - 2 * WINDOW_PAD - TOOL_PANEL_WIDTH - 1,
                                    TheRect.height - WINDOW_TOP - WINDOW_PAD - 44 );
            } catch (Exception e)
            {
            }
            SplitPane.invalidate();
            SplitPane.repaint();
        }

    }

    /**
     * Starts the program: creates the main frame on the Swing thread, sends standard output to
     * the Standard Output window through the frame's print stream, and shows the frame.
     */
    public static void main(String[] args)
    {
        // The frame is built on the Swing event thread.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                STBlueSprayView2 TheFrame = new STBlueSprayView2();
                // System.out is redirected only after the constructor returns, so anything printed
                // while the frame is being built goes to the old standard output.
                System.setOut(TheFrame.new MyPrintStream());
                TheFrame.setVisible(true);
            }
        });
    }
   
   
}
