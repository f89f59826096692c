/*
 * Checks the Reference System panel in the settings dialog of a point layer and of a scene by
 * choosing combo box entries and reading the result back from the content. Choose fills the dialog
 * from the content, finds the panel, selects the entry and reads the controls back, without
 * pressing OK. The test points user.home at a temporary folder while it runs and restores it
 * afterwards.
 */
package com.ZalviVik.Scene;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Settings.STSettingsDialog;
import java.awt.Component;
import java.awt.Container;
import javax.swing.JComboBox;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class STRefSystemPanelTest {
	@Rule
	public TemporaryFolder Folder = new TemporaryFolder();

	/**
	 * Depth-first search that returns the first JComboBox at or below TheComponent, or null.
	 */
	private static JComboBox FindComboBox(Component TheComponent) {
		if (TheComponent instanceof JComboBox) return (JComboBox) TheComponent;
		if (TheComponent instanceof Container)
			for (Component Child : ((Container) TheComponent).getComponents()) {
				JComboBox Result = FindComboBox(Child);
				if (Result != null) return Result;
			}
		return null;
	}

	/** Chooses in the Reference System tab of the content's settings dialog */
	private static void Choose(STContent TheContent, String Choice) throws Exception {
		STSettingsDialog TheDialog = TheContent.NewSettingsDialog(null, false, true);
		TheDialog.SetSettingsToUI();
		STRefSystemPanel ThePanel = null;
		// Only the direct children of the first component in the content pane are searched. If
		// several are panels of this type, the last one wins; if none is, ThePanel stays null.
		for (Component C : ((Container) TheDialog.getContentPane().getComponent(0)).getComponents())
			if (C instanceof STRefSystemPanel) ThePanel = (STRefSystemPanel) C;
		FindComboBox(ThePanel).setSelectedItem(Choice);
		TheDialog.GetSettingsFromUI();
		TheDialog.dispose();
	}

	/** The Reference System tab of a layer (and of a scene) offers the saved EPSG PCSes and sets the chosen one (then None) */
	@Test
	public void ChoosesAPCS() throws Exception {
		String OldHome = System.getProperty("user.home");
		// A temporary home is used while choosing, and the finally block restores the old value
		// even when an assert fails, so other tests see the usual user.home.
		System.setProperty("user.home", Folder.getRoot().getPath());
		try {
			STLayerPoint TheLayer = new STLayerPoint();
			Choose(TheLayer, "26954: NAD83 / Colorado Central");
			assertEquals("NAD83 / Colorado Central", TheLayer.GetRefSystem().GetName());
			Choose(TheLayer, "None");
			assertNull(TheLayer.GetRefSystem());
			STScene TheScene = new STScene();
			Choose(TheScene, "26954: NAD83 / Colorado Central");
			assertEquals("NAD83 / Colorado Central", TheScene.GetRefSystem().GetName());
		} finally {
			System.setProperty("user.home", OldHome);
		}
	}
}
