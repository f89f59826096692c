/*
 * Turns a comma-separated text file into a JSON array of string arrays, with one inner array per
 * line. The source and destination fields are filled by typing or through the browse buttons.
 * GetSettingsFromUI copies both fields into SourcePath and DestinPath, which OKPressed then uses
 * to read the source lines and write the JSON, so they must be set before OKPressed runs.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class STTableToJSONDialog extends STBaseDialog
{
	/**
	 * Source text path and destination JSON path; GetSettingsFromUI is where they are set.
	 */
	String SourcePath;
	String DestinPath;
    
	// Accepts file names with one of the given extensions
	private class FileFilter implements FilenameFilter
    {
        String [] Extensions;
        public FileFilter(String [] New) { Extensions = New; }
        
        public boolean accept(File dir,String TheFileName)
        {
        	// Look for text extension
            boolean Result = false;
            // lastIndexOf returns -1 when there is no dot, so the whole name is compared;
            // "data.CSV" yields "CSV", which matches "csv" ignoring case.
            int Index = TheFileName.lastIndexOf(".");
            String Extension = TheFileName.substring(Index + 1);
            
            // If one of our extensions, then we're good
            for(int i = 0; i < Extensions.length && !Result; i++)
                if(Extension.equalsIgnoreCase(Extensions[i]) == true)
                    Result = true;
            
            return Result;
        }
    }
	private static String []GetExtensions() throws Exception
    {
        String Result[] = { "csv","txt" };
        return Result;
    }
	
	@Override
	public void GetSettingsFromUI() throws Exception
	{
		SourcePath = TextField_Source.getText();
		DestinPath = TextField_Destin.getText();
	}

	@Override
	public void OKPressed() throws Exception
	{
		super.OKPressed();
		
		// Load the lines
		String [] TheLines = STFileText.LoadLines(SourcePath,10000,STFileText.CHARSET.ASCII);
		
		// Create output stream
		// Save our new text file
		FileOutputStream TheFileStream = new FileOutputStream(DestinPath);
		BufferedOutputStream TheBufferedStream = new BufferedOutputStream(TheFileStream);
		try
		{
		// Write open brace
		String TheLine = "[\r\n";
		// getBytes uses the platform default charset, as do the later writes.
		byte []Temp = TheLine.getBytes();
		TheBufferedStream.write(Temp);

		// Loop through creating strings
		for(int y = 0; y < TheLines.length && TheLines[y] != null; y++)
		{
			// Grab and clean up line
			TheLine = TheLines[y];
			// Trimming drops surrounding spaces, and also a trailing carriage return, before any
			// escaping happens.
			TheLine = TheLine.trim();
			
			// Escape backslashes, quote marks and tabs so each field stays a valid JSON string
			TheLine = TheLine.replace("\\","\\\\").replace("\"","\\\"").replace("\t","\\t");

			// Add quote marks around and in the middle
			TheLine = TheLine.replace(",","\",\"");
			// Each field becomes a quoted string: a,b"c is by now a,b\"c and ends as ["a","b\"c"].
			// Escaping had to come first so these added quote marks stay unescaped. The loop stops
			// at the first null entry, and the comma is added only when a non-null line follows,
			// so the last element has none.
			TheLine = "[\"" + TheLine + "\"]" + ((y + 1 < TheLines.length && TheLines[y + 1] != null) ? "," : "");
			
			// Stick on the return
			TheLine = TheLine + "\r\n";

			// Write
			Temp = TheLine.getBytes();
			TheBufferedStream.write(Temp);
		}
		
		// Write close brace
		TheLine = "]\r\n";
		Temp = TheLine.getBytes();
		TheBufferedStream.write(Temp);
		}
		finally
		{
		// Close up shop, also when a write fails
		TheBufferedStream.close();
		// Closing the buffered stream first flushes its pending bytes into the file stream and
		// closes it, so this second close acts on an already-closed stream.
		TheFileStream.close();
		}
	}



    /** Creates new dialog */
    public STTableToJSONDialog(Frame parent, boolean modal)
    {
        super(parent, modal,null);
        // The components must exist before the base dialog's UpdateBounds and AddOKCancelButtons
        // run.
        initComponents();
		UpdateBounds();
		AddOKCancelButtons(true,true,true);
    }

	private void initComponents()
	{
		TextField_Source = new JTextField();
		Button_BrowseSource = new JButton();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		TextField_Destin = new JTextField();
		Button_BrowseDestin = new JButton();
		jLabel3 = new JLabel();

		// With no layout manager, each component sits at its setBounds rectangle and keeps that
		// size.
		getContentPane().setLayout(null);

		getContentPane().add(TextField_Source);
		TextField_Source.setBounds(110, 80, 310, 20);

		Button_BrowseSource.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png")));
		Button_BrowseSource.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				Button_BrowseSourceActionPerformed(evt);
			}
		});
		getContentPane().add(Button_BrowseSource);
		Button_BrowseSource.setBounds(430, 80, 60, 30);

		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		// Label texts come from the package bundle, under keys named for STFileConvertDialog.
		ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/File/Bundle"); // NOI18N
		jLabel1.setText(bundle.getString("STFileConvertDialog.jLabel1.text")); // NOI18N
		getContentPane().add(jLabel1);
		jLabel1.setBounds(0, 80, 110, 20);

		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setText(bundle.getString("STFileConvertDialog.jLabel2.text")); // NOI18N
		getContentPane().add(jLabel2);
		jLabel2.setBounds(10, 120, 100, 20);

		getContentPane().add(TextField_Destin);
		TextField_Destin.setBounds(110, 120, 310, 20);

		Button_BrowseDestin.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png")));
		Button_BrowseDestin.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				Button_BrowseDestinActionPerformed(evt);
			}
		});
		getContentPane().add(Button_BrowseDestin);
		Button_BrowseDestin.setBounds(430, 120, 60, 30);

		jLabel3.setText(bundle.getString("STFileConvertDialog.jLabel3.text")); // NOI18N
		getContentPane().add(jLabel3);
		jLabel3.setBounds(20, 20, 640, 20);

		pack();
	}

	private void Button_BrowseSourceActionPerformed(ActionEvent evt)
	{
		try
		{
			// The chooser opens in LOAD mode for the source. Any failure is reported through
			// STReport rather than thrown out of the Swing event handler.
			STFileChooser.SetTextFieldToFilePath(TextField_Source,null,STIO.MODE.LOAD,null,null);
		}
		catch(Exception e)
		{
			STReport.Error(e);
		}
	}

	private void Button_BrowseDestinActionPerformed(ActionEvent evt)
	{
		try
		{
			// The chooser opens in SAVE mode for the destination, and errors are reported the same
			// way.
			STFileChooser.SetTextFieldToFilePath(TextField_Destin,null,STIO.MODE.SAVE,null,null);
		}
		catch(Exception e)
		{
			STReport.Error(e);
		}
	}

	// Variables declaration - do not modify
	private JButton Button_BrowseDestin;
	private JButton Button_BrowseSource;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JTextField TextField_Destin;
	private JTextField TextField_Source;
	// End of variables declaration
}
