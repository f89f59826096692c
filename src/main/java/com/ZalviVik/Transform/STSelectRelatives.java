/*
 * Selects, in the table of input layer 0, the features that have at least one related feature in
 * input layer 1, using the relation and distance set in the settings panel. Process creates a
 * table for layer 0 when it has none. It then reads layer 1's selection to decide which of its
 * features take part, tests pairs until a relative is found, and replaces layer 0's selection with
 * the result. The transform has no output layer, and its relation and distance are saved with its
 * properties.
 */
package com.ZalviVik.Transform;

import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STTable;
import com.vividsolutions.jts.geom.Geometry;

/**
 * The Selection menu's Relate...: selects the features of input 0 that relate by location to the
 * selected features of input 1 (to all of them when none is selected).
 */
public class STSelectRelatives extends STTransform {

	public enum RELATION {
		INTERSECTS, WITHIN_DISTANCE, WITHIN, CONTAINS
	}

	private RELATION TheRelation = RELATION.INTERSECTS;
	private double Distance = 0;

	private class MySettingsPanel extends STControlPanel {
		private STInputControl Input0 = null;
		private STInputControl Input1 = null;
		private STComboBoxControl RelationControl = null;
		private STTextFieldControl DistanceControl = null;

		@Override
		public void SetSettingsToUI() throws Exception {
			Input0 = AddInputControl("Select In:", 0);
			Input1 = AddInputControl("Related To:", 1);
			RelationControl = AddComboBoxControl("Relation:", RELATION.values(), TheRelation);
			DistanceControl = AddTextFieldControl("Distance:", Distance);
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
			SetInput(0, Input0);
			SetInput(1, Input1);
			TheRelation = (RELATION) RelationControl.GetSelectedItem();
			Distance = DistanceControl.GetDouble();
		}
	}

	public STSelectRelatives() throws Exception {
		SetName("Select Relatives");
	}

	@Override
	public int GetNumInputs() {
		return 2;
	}

	@Override
	public Class[] GetInputClasses(int Index) {
		// Both inputs must be vector layers, because Process reads their geometries.
		return new Class[] { STLayerVectors.class };
	}

	@Override
	public int GetNumOutputs() {
		return 0;
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	/**
	 * A is a feature of input 0 and B a feature of input 1. So WITHIN means A lies inside B,
	 * CONTAINS means the reverse, and Distance matters only for WITHIN_DISTANCE.
	 */
	private boolean Related(Geometry A, Geometry B) {
		switch (TheRelation) {
		case WITHIN_DISTANCE:
			return A.isWithinDistance(B, Distance);
		case WITHIN:
			return A.within(B);
		case CONTAINS:
			return A.contains(B);
		default:
			return A.intersects(B);
		}
	}

	@Override
	public void Process() throws Exception {
		STLayerVectors TheLayer = (STLayerVectors) GetInput(0);
		STLayerVectors TheOther = (STLayerVectors) GetInput(1);
		if (TheLayer == null || TheOther == null)
			throw new Exception("Sorry, both layers are needed to select relatives");
		STTable TheTable = TheLayer.GetTable();
		if (TheTable == null) {
			TheTable = new STTable();
			TheTable.SetNumRows(TheLayer.GetNumFeatures());
			TheLayer.SetTable(TheTable);
		}
		// With no table, no selection or no flag set, every feature of input 1 is a candidate.
		boolean[] OtherSelected = (TheOther.GetTable() == null) ? null : TheOther.GetTable().GetRowsSelected();
		boolean AnyOther = false;
		for (int j = 0; OtherSelected != null && j < OtherSelected.length; j++)
			AnyOther |= OtherSelected[j];
		boolean[] Result = new boolean[TheLayer.GetNumFeatures()];
		StartProgress("Selecting relatives", "");
		try {
			for (int i = 0; i < Result.length; i++) {
				UpdateProgress("Selecting relatives", 0, Result.length, i);
				Geometry A = TheLayer.GetGeometry(i);
				// The inner loop stops at the first relative, and a feature without geometry stays
				// unselected.
				for (int j = 0; A != null && j < TheOther.GetNumFeatures() && !Result[i]; j++) {
					// Indexes past the end of the flags count as unselected.
					if (AnyOther && (j >= OtherSelected.length || !OtherSelected[j]))
						continue;
					Geometry B = TheOther.GetGeometry(j);
					// When both inputs are the same layer, a feature is not matched with itself.
					// For example, with INTERSECTS, where features 0 and 1 overlap and feature 2
					// stands apart, only 0 and 1 are selected.
					Result[i] = (B != null) && ((TheLayer != TheOther) || (i != j)) && Related(A, B);
				}
			}
		} finally {
			EndProgress();
		}
		// The whole selection of input 0 is replaced. Result is a new array, so a same-layer run
		// reads the old flags throughout.
		TheTable.SetRowsSelected(Result);
		TheLayer.RepaintViews();
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		TheSettings.Add(STSelectRelatives.class, "Relation", TheRelation);
		TheSettings.Add(STSelectRelatives.class, "Distance", Distance);
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		TheRelation = TheSettings.Get(STSelectRelatives.class, "Relation", TheRelation);
		Distance = TheSettings.Get(STSelectRelatives.class, "Distance", Distance);
	}
}
