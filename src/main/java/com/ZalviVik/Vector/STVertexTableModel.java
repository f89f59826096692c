/*
 * A read-only Swing table model that lists the vertices of the edge set reached through the
 * attached window's regions, one row per vertex slot. Row counts and cells are looked up again on
 * every call through GetRegions and GetEdgesTopological, so nothing is cached and the view shows
 * whatever the window holds when it repaints. Listeners are kept in an EventListenerList and
 * reached through the fire methods; SelectedEdgeChanged sends a structure change so views re-read
 * everything. Until SetWindow is called, the row count is zero and every cell is null.
 */
package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class STVertexTableModel extends STBase implements TableModel, TableModelListener
{
	
	/**
	 * Only source of data for the model; it stays null until SetWindow, which makes every lookup
	 * below return null.
	 */
	private STRegionEditWindow2 TheWindow = null;
	/**
	 * Stores class and listener pairs; fireTableChanged walks these pairs to deliver events.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	private STRegions GetRegions()
	{
		STRegions TheRegions = null;
				
		if (TheWindow != null)
			TheRegions = TheWindow.GetRegions();
		
		return TheRegions;
	}

	/**
	 * Returns null when no window is set, and callers treat that null as "no data" rather than as
	 * an error.
	 */
	private STEdgesTopological GetEdgesTopological()
	{
		STEdgesTopological TheEdges = null;
		STRegions TheRegions = GetRegions();
		
		if (TheWindow != null)
			TheEdges = (STEdgesTopological) TheRegions.GetEdges();
		
		return TheEdges;
	}

	/////////////////////////////////////////////////////////////////////////
	// Base functions
	/////////////////////////////////////////////////////////////////////////

	public void GetProperties(STProperties TheSettings) throws Exception
	{
	}

	public void SetProperties(STProperties TheSettings) throws Exception
	{
	}

	/////////////////////////////////////////////////////////////////////////
	// TableModel functions
	/////////////////////////////////////////////////////////////////////////

	public void addTableModelListener(TableModelListener l)
	{
		listenerList.add(TableModelListener.class, l);
	}
  
	public void removeTableModelListener(TableModelListener l)
	{
		listenerList.remove(TableModelListener.class, l);
	}
  
	// every column is reported as String
	public Class getColumnClass(int c)
	{
		String Temp = "";
		
		return Temp.getClass();
	}
  
	public int getColumnCount()
	{
		return 4;
	}
  
	/**
	 * Only column 0 gets a header; columns 1 to 3 get an empty name.
	 */
	public String getColumnName(int col)
	{
		String Result = "";

		switch (col)
		{
			case 0:
				Result = "Vertices";
				break;
		}

		return Result;
	}
  
	/**
	 * One row per vertex slot as GetMaxVertices reports it; if that call throws, the error is
	 * reported and the table shows zero rows instead of failing.
	 */
	public int getRowCount()
	{
		int NumRows = 0;
		STEdgesTopological TheEdges = GetEdgesTopological();

		if (TheEdges != null)
		{
			try
			{
				NumRows = TheEdges.GetMaxVertices();
			}
			catch (Exception e)
			{
				STReport.Error(e);
			}
		}
		
		return NumRows;
	}
  
	/**
	 * Column 0 is the row index as text, and columns from 1 read components of the row's vertex
	 * coordinate at col - 1. The result is null when no edges, coordinate or Z exist, or after a
	 * reported error.
	 */
	public Object getValueAt(int row, int col)
	{
		Object Result = null;

		try
		{
			STEdgesTopological TheEdges = GetEdgesTopological();
	
			if (TheEdges != null)
			{
				// The coordinate is fetched before the switch, even for column 0, which does not
				// use it.
				double[] TheCoordinate = TheEdges.GetVertexCoordinate(row);
				
				switch (col)
				{
					case 0:
						Result = Integer.toString(row);
						break;
					case 1:
						if (TheCoordinate != null)
							Result = TheCoordinate[0];
						break;
					case 2:
						if (TheCoordinate != null)
							Result = TheCoordinate[1];
						break;
					// Z is shown only when the array has a third entry, so a 2D coordinate {1.5,
					// 2.0} on row 4 reads "4", 1.5, 2.0, null.
					case 3:
						if (TheCoordinate != null && TheCoordinate.length > 2)
							Result = TheCoordinate[2];
						break;
				}
			}
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}

		return Result;
	}
  
	/**
	 * Stores nothing; for columns past 0 it only tells listeners the cell changed, and
	 * isCellEditable returns false, so a JTable will not call this from its own editing.
	 */
	public void setValueAt(Object value, int row, int col)
	{
		if (col > 0)
		{
			fireTableCellUpdated(row, col);
		}
	}
  
	public boolean isCellEditable(int row, int col)
	{
		boolean Result = false;
		
		return Result;
	}

	/**
	 * Events this model receives as a listener are ignored.
	 */
	public void tableChanged(TableModelEvent e)
	{
	}

	public void fireTableChanged(TableModelEvent e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == TableModelListener.class)
			{
				((TableModelListener)listeners[i+1]).tableChanged(e);
			}
		}
	}


	public void fireTableDataChanged()
	{
		fireTableChanged(new TableModelEvent(this));
	}

	public void fireTableCellUpdated(int row, int column)
	{
		fireTableChanged(new TableModelEvent(this, row, row, column));
	}

	public void fireTableStructureChanged()
	{
		// A HEADER_ROW event tells a JTable the structure changed, so it rebuilds its columns as
		// well as its rows.
		fireTableChanged(new TableModelEvent(this,TableModelEvent.HEADER_ROW));
	}

	public void SetWindow(STRegionEditWindow2 NewParent)
	{
		TheWindow = NewParent;
	}
	
	/**
	 * Uses a structure change rather than a data change, so a newly selected edge set with a
	 * different vertex count fully redraws the table.
	 */
	public void SelectedEdgeChanged()
	{
		fireTableStructureChanged();
	}

};
