package com.ZalviVik.Item;

import com.ZalviVik.Base.STView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

/**
 * A page layout holding items and layers; File > Print and Page Setup act on it.
 */
public class STDocument extends STItemContainer implements Printable {

	private PageFormat ThePageFormat = null;

	public STDocument() throws Exception {
		SetName("Document");
	}

	/** Lets the user choose the page; the choice is kept for printing. */
	public void PageSetup() throws Exception {
		PrinterJob TheJob = PrinterJob.getPrinterJob();
		ThePageFormat = TheJob.pageDialog(ThePageFormat == null ? TheJob.defaultPage() : ThePageFormat);
	}

	/** Prints the document on one page after the print dialog; nothing is printed when it is cancelled. */
	public void Print() throws Exception {
		PrinterJob TheJob = PrinterJob.getPrinterJob();
		TheJob.setJobName(GetName());
		if (ThePageFormat == null)
			TheJob.setPrintable(this);
		else
			TheJob.setPrintable(this, ThePageFormat);
		if (TheJob.printDialog())
			TheJob.print();
	}

	/** Paints the contents into the printable area of the page. */
	@Override
	public int print(Graphics TheGraphics, PageFormat Format, int PageIndex) {
		if (PageIndex > 0)
			return NO_SUCH_PAGE;
		try {
			Graphics2D TheGraphics2D = (Graphics2D) TheGraphics;
			TheGraphics2D.translate(Format.getImageableX(), Format.getImageableY());
			STView TheView = new STView();
			TheView.SetGraphics(TheGraphics2D);
			TheView.SetDimensionInPixels((int) Format.getImageableWidth(), (int) Format.getImageableHeight());
			PaintContent(TheView);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return PAGE_EXISTS;
	}
}
