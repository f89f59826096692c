/*
 * Writes the text of one table column at the middle of each visible feature of a vector layer. The
 * column name is kept in Column. GetProperties and SetProperties save and restore it, and the
 * Labels tab edits it and repaints the views.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STTable;

/**
 * Writes the value of one attribute column (the first when the column is not found) at the centre
 * of each feature of a vector layer.
 */
public class STPainterLabel extends STPainter {
	private String Column = "";

	public STPainterLabel() throws Exception {
		SetName("Labels");
	}

	@Override
	public void PaintLayer(STView TheView, STLayer TheLayer) throws Exception {
		STTable TheTable = TheLayer.GetTable();
		// Nothing is drawn for non-vector layers, for a missing table or for a table without
		// columns.
		if (!(TheLayer instanceof STLayerVectors) || TheTable == null || TheTable.GetNumColumns() == 0)
			return;
		// A negative column index is clamped to 0, the first column.
		int ColumnIndex = Math.max(0, TheTable.GetColumnIndex(Column));
		// Rows are paired with features by index, up to the smaller of the two counts.
		for (int i = 0; i < Math.min(TheLayer.GetNumFeatures(), TheTable.GetNumRows()); i++) {
			STBounds TheBounds = ((STLayerVectors) TheLayer).GetRegion(i).GetBounds();
			// The label point is XMin plus half the width and YMax plus half the height. For
			// example, bounds with XMin 0, width 10, YMax 20 and height -10 put the label at (5,
			// 15).
			if (TheBounds != null && TheView.IsVisible(TheBounds))
				TheView.PaintTextWithRef(TheTable.GetStringCell(i, ColumnIndex), TheBounds.GetXMin() + TheBounds.GetWidth() / 2, TheBounds.GetYMax() + TheBounds.GetHeight() / 2);
		}
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		TheSettings.Add(STPainterLabel.class, "Column", Column);
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		// The current Column is passed as the default value for the lookup.
		Column = TheSettings.Get(STPainterLabel.class, "Column", Column);
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		TheDialog.AddTabPanel("Labels", new STControlPanel() {
			private STTextFieldControl ColumnControl;

			public void SetSettingsToUI() throws Exception {
				ColumnControl = AddTextFieldControl("Column:", Column);
				UpdateBounds();
			}

			public void GetSettingsFromUI() throws Exception {
				// The text is stored as typed, and RepaintViews redraws the views with the new
				// column.
				Column = ColumnControl.GetText();
				RepaintViews();
			}
		}, true);
	}
}
