package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A one-column table of edge indexes for the region, area and polygon selected in the window. It
 * is empty when no window is set.
 */
public class STEdgeIndexTableModel extends STBase implements TableModel, TableModelListener
{
	private STRegionEditWindow2 TheWindow;
	private int					 NumUpdateBlocks;
	protected EventListenerList listenerList = new EventListenerList();


	public STEdgeIndexTableModel()
	{
		TheWindow = null;
		NumUpdateBlocks = 0;
	}

	private STRegions GetRegions()
	{
		STRegions TheRegions = null;

		if (TheWindow != null)
			TheRegions = TheWindow.GetRegions();
		return TheRegions;
	}


	public void GetProperties(STProperties TheSettings) throws Exception
	{

	}

	public void SetProperties(STProperties TheSettings) throws Exception
	{

	}

	public void addTableModelListener(TableModelListener l) {
		listenerList.add(TableModelListener.class, l);
	}

	public void removeTableModelListener(TableModelListener l) {
		listenerList.remove(TableModelListener.class, l);
	}

	public Class getColumnClass(int c) {
		String Temp = "";
		return Temp.getClass();
	}

	public int getColumnCount()
	{
		return 1;
	}

	public String getColumnName(int col)
	{
		String 		Result = "";



		switch (col)
		{
		case 0:
			Result = "Edge Indexes";
			break;
		}

		return Result;
	}

	public int getRowCount()
	{
		int			NumRows;
		STRegions	TheRegions;
		STRegion	TheRegion;
		int			RegionIndex;
		int			AreaIndex;
		int			PolyIndex;

		NumRows = 0;
		TheRegions = GetRegions();
		if (TheRegions != null)
		{

			try
			{
				// Any exception from the selection lookups is reported, and the table then shows 0
				// rows.
				RegionIndex = TheWindow.GetSelectedRegionIndex();
				TheRegion = TheRegions.GetRegion(RegionIndex);
				if (TheRegion != null)
				{
					AreaIndex = TheWindow.GetSelectedAreaIndex();
					PolyIndex = TheWindow.GetSelectedPolyIndex();

					if (TheRegion != null)
						NumRows = TheRegion.GetNumEdgeIndexes(AreaIndex, PolyIndex);						
				}
			}
			catch (Exception e)
			{
				STReport.Error(e);
			}
		}
		return NumRows;
	}

	public Object getValueAt(int row, int col)
	{
		Object		Result;
		STRegions	TheRegions;

		Result = null;				
		TheRegions = GetRegions();
		if (TheRegions != null)
		{
			switch (col)
			{
			case 0:
				// The cell shows the row number itself; null is returned when there are no
				// regions.
				Result = Integer.toString(row);
				break;
			}
		}

		return Result;
	}

	public void setValueAt(Object value, int row, int col){

		if (col > 0)
		{
			// Nothing is stored here; only an update event is sent.
			fireTableCellUpdated(row, col);
		}
	}

	public boolean isCellEditable(int row, int col) {
		boolean Result;

		Result = false;

		return Result;
	}


	/**
	 * Receives change events from other table models; nothing is done here.
	 */
	public void tableChanged(TableModelEvent e) {
	}

	/**
	 * Notifies all listeners that the contents
	 * of the underlying table model has changed.
	 */
	public void fireTableChanged(TableModelEvent e) {
		Object[] listeners;

		listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			// The listener list holds pairs of (class, listener), so it steps by 2 and the
			// listener is at i+1.
			if (listeners[i]==TableModelListener.class) {
				((TableModelListener)listeners[i+1]).tableChanged(e);
			}
		}
	}

	/**
	 * Notifies all listeners that the contents of the table
	 * has been inserted or deleted.
	 */
	public void fireTableDataChanged() {
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * Notifies all listeners that the specified cell
	 * in the data table has been updated.
	 */
	public void fireTableCellUpdated(int row, int column) {
		fireTableChanged(new TableModelEvent(this,
				row, row, column));
	}

	/**
	 * Notifies all listeners that the table's structure has changed.
	 * The number of columns in the table, and the names and types of
	 * the new columns may be different from the previous state.
	 * If the <code>JTable</code> receives this event and its
	 * <code>autoCreateColumnsFromModel</code>
	 * flag is set it discards any table columns that it had and
	 * reallocates default columns from the model.  If the
	 * <code>autoCreateColumnsFromModel</code> flag is false, then
	 * <code>JTable</code> treats this the same as a
	 * <code>fireTableDataChanged</code> call.
	 *
	 */
	public void fireTableStructureChanged() {
		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}

	public void SetWindow(STRegionEditWindow2 NewParent)
	{
		// Setting null detaches the model, and every row count is 0 after that.
		TheWindow = NewParent;
	}

	public void SelectedPolyChanged()
	{
		// A structure change makes the table ask again for its columns and rows after a new
		// polygon is selected.
		fireTableStructureChanged();
	}


}
