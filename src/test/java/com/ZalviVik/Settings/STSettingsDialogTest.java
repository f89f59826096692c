/*
 * Checks settings dialogs for transforms. With a randomizer, OK selects rows in the input layer;
 * with the simplifier, an input control lists only the scene layers that transform accepts. Both
 * tests follow the order SetInput, SetSettingsToUI, GetSettingsFromUI, and OKPressed where needed,
 * and dispose the dialog at the end.
 */
package com.ZalviVik.Settings;

import static org.junit.Assert.*;

import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Table.STSelectRandomizer;
import com.ZalviVik.VectorTransform.STSimplifier;
import javax.swing.JComboBox;
import org.junit.Test;

public class STSettingsDialogTest {

    /** Selection > Randomize...: the dialog's OK reads the panel and selects in the input layer. */
    @Test
    public void RandomizeDialogSelectsInItsInputLayer() throws Exception {
        STLayer TheLayer = new STLayerPoint();
        TheLayer.SetNumFeatures(20);
        STSettingsDialog TheDialog = new STSelectRandomizer().NewSettingsDialog(null, true, true);
        TheDialog.SetInput(0, TheLayer);
        TheDialog.SetSettingsToUI();
        assertEquals("Randomize", TheDialog.GetSelectedTitle());
        TheDialog.GetSettingsFromUI();
        TheDialog.OKPressed();
        assertTrue(TheDialog.GetOKPressed());
        // The default amount of 10 % applied to 20 features gives the 2 selected rows.
        assertEquals(2, TheLayer.GetTable().GetNumRowsSelected());
        TheDialog.dispose();
    }

    /** A transform's input control offers the scene's layers its input accepts, and OK's GetSettingsFromUI gives the choice to the transform. */
    @Test
    public void InputControlOffersTheLayersTheTransformAccepts() throws Exception {
        STScene TheScene = new STScene();
        STLayerRegions Regions1 = new STLayerRegions(), Regions2 = new STLayerRegions();
        TheScene.InsertContentAtEnd(Regions1);
        TheScene.InsertContentAtEnd(new STLayerPoint());
        TheScene.InsertContentAtEnd(Regions2);
        STSimplifier TheTransform = new STSimplifier();
        STSettingsDialog TheDialog = TheTransform.NewSettingsDialog(null, true, true);
        TheDialog.SetInput(0, Regions1);
        TheDialog.SetSettingsToUI();

        STInputControl TheControl = new STInputControl("Input:", 0, TheDialog);
        // The scene holds two regions layers and one point layer, so 2 items means the point layer
        // is left out.
        assertEquals(2, ((JComboBox) TheControl.getComponent(1)).getItemCount());
        assertSame(Regions1, TheControl.GetSelectedContent());

        TheDialog.GetSettingsFromUI();
        // Reading the controls back hands the chosen layer to the transform as input 0.
        assertSame(Regions1, TheTransform.GetInput(0));
        TheDialog.dispose();
    }
}
