/*
 * Lists the names of the project's documents in a combo box and, on OK, either prints the chosen
 * one or opens its page setup. The names come from the first STDocuments content of the project,
 * and a combo index is used directly as a content index. The mode defaults to printing; call
 * SetMode before the dialog is used to choose page setup.
 */
package com.ZalviVik.Item;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STDocuments;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STContent;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComboBox;

/**
 * Chooses one of the project's documents to print or set up the page of.
 */
public class STDocumentSelectDialog extends STBaseDialog {

	public enum MODE {
		PRINT, PAGE_SETUP
	}

	private MODE Mode = MODE.PRINT;
	private JComboBox<String> DocumentBox = new JComboBox<String>();
	private STDocuments TheDocuments = null;

	public STDocumentSelectDialog(Frame Parent, boolean Modal) throws Exception {
		super(Parent, Modal, null);
		setTitle("Select a Document");
		getContentPane().setLayout(new BorderLayout());
		// When the project has no STDocuments, TheDocuments stays null and the box stays empty, so
		// OKPressed gets index -1 and returns.
		TheDocuments = (STDocuments) STApp.GetProject().GetNextContent(null, STDocuments.class, false);
		for (int i = 0; TheDocuments != null && i < TheDocuments.GetNumContent(); i++)
			DocumentBox.addItem(TheDocuments.GetContent(i).GetName());
		getContentPane().add(DocumentBox, BorderLayout.CENTER);
		AddOKCancelButtons(true, true, false);
	}

	public void SetMode(MODE New) {
		Mode = New;
		setTitle(New == MODE.PRINT ? "Print a Document" : "Page Setup of a Document");
	}

	/** Prints or sets up the chosen document, locked while it does. */
	@Override
	public void OKPressed() throws Exception {
		// The box was filled in content order, so the selected index is also the document's index
		// in TheDocuments.
		int Index = DocumentBox.getSelectedIndex();
		if (Index < 0)
			return;
		STContent TheDocument = TheDocuments.GetContent(Index);
		// The unlock sits in finally, so a cancelled dialog or a thrown exception still releases
		// the lock.
		TheDocument.Lock(-1, true);
		try {
			if (Mode == MODE.PRINT)
				((STDocument) TheDocument).Print();
			else
				((STDocument) TheDocument).PageSetup();
		} finally {
			TheDocument.Unlock(true);
		}
	}
}
