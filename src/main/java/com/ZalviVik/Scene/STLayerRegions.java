package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import com.ZalviVik.Vector.STRegionEditWindow2;
import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Utility.STSystemUtil;
import java.awt.Container;
import java.awt.event.ActionEvent;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * A layer of regions (polygons, line strings or points by the layer's region type): one STRegion per
 * feature, kept in an STRegions that also holds their shared edges. Region Row matches table row Row.
 */
public class STLayerRegions extends STLayerVectors {

	private STRegions TheRegions = new STRegions();
	private STRegion.TYPE RegionType = STRegion.TYPE.ELEMENTS;

	public STLayerRegions() throws Exception {
		SetName("Region Layer");
		// Drawn by the basic painter until the user adds others
		InsertContentAtStart(new STPainter(), false);
	}

	public STRegions GetRegions() throws Exception {
		return TheRegions;
	}

	/** Replaces the regions; the feature count follows them (a table gets a row per region). */
	public void SetRegions(STRegions New) throws Exception {
		TheRegions = (New == null) ? new STRegions() : New;
		super.SetNumFeatures(TheRegions.GetNumRegions());
	}

	public STRegion.TYPE GetRegionType() throws Exception {
		return RegionType;
	}

	/** The region type is stored on the whole layer and given to every region. */
	public void SetRegionType(STRegion.TYPE New) throws Exception {
		RegionType = New;
		TheRegions.SetType(New);
	}

	@Override
	public int GetNumFeatures() throws Exception {
		return TheRegions.GetNumRegions();
	}

	/** Sets the number of features; new features get empty regions of the layer's type. */
	@Override
	public void SetNumFeatures(int New) throws Exception {
		int Old = TheRegions.GetNumRegions();
		TheRegions.SetNumRegions(New);
		for (int i = Old; i < New; i++)
			TheRegions.GetRegion(i).SetType(RegionType);
		super.SetNumFeatures(New);
	}

	/** Inserts a feature with an empty region (and a table row) at Row, -1 appends; returns its index. */
	public int InsertRow(int Row) throws Exception {
		Row = TheRegions.InsertRegion(Row);
		TheRegions.GetRegion(Row).SetType(RegionType);
		if (GetTable() != null)
			GetTable().InsertRow(Row);
		super.SetNumFeatures(TheRegions.GetNumRegions());
		return Row;
	}

	/** Removes a feature; the next feature moves down into this index. */
	@Override
	public void DeleteRow(int Row) throws Exception {
		TheRegions.DeleteRegion(Row);
		super.DeleteRow(Row);
	}

	@Override
	public STRegion GetRegion(int Index) throws Exception {
		return TheRegions.GetRegion(Index);
	}

	@Override
	public void SetRegion(int Index, STRegion New) throws Exception {
		TheRegions.SetRegion(Index, New);
		DataChanged();
	}

	@Override
	public Geometry GetGeometry(int Index) throws Exception {
		return GetRegion(Index).GetGeometry();
	}

	@Override
	public void SetGeometry(int Index, Geometry New) throws Exception {
		GetRegion(Index).SetRegion(New);
		DataChanged();
	}

	/** The first feature whose geometry lies within the tolerance of the point, or -1. */
	@Override
	public int InFeature(STView TheView, double RefX, double RefY, double Tolerance) throws Exception {
		Geometry ThePoint = new GeometryFactory().createPoint(new Coordinate(RefX, RefY));
		for (int i = 0; i < GetNumFeatures(); i++) {
			STBounds TheBounds = GetRegion(i).GetBounds();
			if (TheBounds != null && TheBounds.In(RefX, RefY, Tolerance)) {
				Geometry TheGeometry = GetGeometry(i);
				if (TheGeometry != null && TheGeometry.distance(ThePoint) <= Tolerance)
					return i;
			}
		}
		return -1;
	}

	@Override
	protected void UpdateBounds() throws Exception {
		if (GetBoundsDirty())
			SetBounds(TheRegions.GetBounds());
	}

	/** Copies the selected regions of a region layer, with their table rows, into this layer. */
	@Override
	public void CopySelected(STLayer Source) throws Exception {
		STLayerRegions TheSource = (STLayerRegions) Source;
		boolean[] Selected = GetSelectedRows(Source);
		STRegions Copy = (STRegions) TheSource.GetRegions().clone();
		for (int i = Selected.length - 1; i >= 0; i--)
			if (!Selected[i])
				Copy.DeleteRegion(i);
		RegionType = TheSource.RegionType;
		SetTable(CopySelectedRows(Source, Selected));
		SetRegions(Copy);
		SetRefSystem(Source.GetRefSystem());
		SetName(Source.GetName() + " Selected");
	}

	/** Adds the window that shows the regions' edge indexes, edges and vertices. */
	@Override
	protected void AddMenuItems(Container ThePopupMenu) throws Exception {
		STSystemUtil.AddMenuItem(STSystemUtil.NewMenu(ThePopupMenu, "", "Regions"), "", "Edges and Vertices...", new STActionListener() {
			@Override
			public void ActionPerformed(ActionEvent evt) throws Exception {
				new STRegionEditWindow2(STLayerRegions.this).setVisible(true);
			}
		});
		super.AddMenuItems(ThePopupMenu);
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		TheSettings.Add(STLayerRegions.class, "RegionType", RegionType);
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		RegionType = TheSettings.Get(STLayerRegions.class, "RegionType", RegionType);
		super.SetProperties(TheSettings);
	}
}
