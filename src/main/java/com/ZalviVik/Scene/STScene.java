/*
 * Holds a map's layers, with the first on top, and one reference system, and adds the scene's menu
 * and settings tab. When saved, the reference system's STX text wraps the contained objects' text.
 * When loading, a section tagged with the STScene class name becomes the reference system and
 * every other section goes to the superclass. Layers added from the menu go through
 * InsertContentAtStart, so they land on top.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import javax.swing.JMenu;

/**
 * A map: layers (first on top) in one reference system, and the area of interest.
 */
public class STScene extends STItemContainer {

	/**
	 * Null means no system, and then none is written out.
	 */
	private STSRS RefSystem = null;

	public STScene() throws Exception {
		SetName("Scene");
	}

	public STSRS GetRefSystem() throws Exception {
		return RefSystem;
	}

	public void SetRefSystem(STSRS New) throws Exception {
		RefSystem = New;
	}

	/** Adds a layer on top and repaints. */
	public void InsertContentAtStart(STContent TheLayer) throws Exception {
		InsertContentAtStart(TheLayer, true);
	}

	@Override
	public String GetContainedObjectsProperties(int TheLevel) throws Exception {
		String TheContent = super.GetContainedObjectsProperties(TheLevel);
		// Without a system the contained objects' text is returned unchanged.
		return (RefSystem == null) ? TheContent : RefSystem.WriteToSTX(STScene.class, TheContent, TheLevel);
	}

	@Override
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart)
			throws Exception {
		// Only a section tagged with this class name holds the reference system; any other section
		// is a contained object for the superclass.
		if (!ContainerClassName.equals(STScene.class.getSimpleName()))
			return super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		// A fresh STSRS replaces the old one, and the value LoadFromString returns is passed back
		// so that parsing can continue.
		RefSystem = new STSRS();
		return RefSystem.LoadFromString(TheString, IndexStart);
	}

	/** A Scene menu: a new view window of the scene, and a tile web service layer added on top. */
	@Override
	protected void AddMenuItems(Container ThePopupMenu) throws Exception {
		JMenu TheMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Scene");
		STSystemUtil.AddMenuItem(TheMenu, "", "New View", new STActionListener() {
			@Override
			public void ActionPerformed(ActionEvent evt) throws Exception {
				STView.OpenView(STScene.this);
			}
		});
		STSystemUtil.AddMenuItem(TheMenu, "", "Add Tile Web Service Layer", new STActionListener() {
			@Override
			public void ActionPerformed(ActionEvent evt) throws Exception {
				InsertContentAtStart(new STLayerTileService());
			}
		});
		super.AddMenuItems(ThePopupMenu);
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		// The same panel serves layers; it checks the settings object's type itself.
		TheDialog.AddTabPanel("Reference System", new STRefSystemPanel());
	}
}
