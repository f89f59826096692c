package com.ZalviVik.Table;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import java.util.Random;

/**
 * Selection > Randomize...: selects a random subset of the features (table rows) of the dialog's
 * input layer, either a percentage of them or a number of them; the rest are unselected.
 */
public class STSelectRandomizer extends STBase {

    public enum AMOUNT { PERCENTAGE, NUMBER }

    private AMOUNT TheAmount = AMOUNT.PERCENTAGE;
    private double Value = 10;
    private STSettingsDialog TheDialog = null;
    private final Random TheRandom = new Random();

    public STSelectRandomizer() {
        try {
            SetName("Randomize Selection");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void SetAmount(AMOUNT New, double NewValue) {
        TheAmount = New;
        Value = NewValue;
    }

    /** The number of rows to select out of NumRows. */
    public int GetNumToSelect(int NumRows) throws Exception {
        if (Value < 0 || (TheAmount == AMOUNT.PERCENTAGE && Value > 100)) throw new Exception("Sorry, " + Value + " is not a valid " + TheAmount.name().toLowerCase());
        int Result = TheAmount == AMOUNT.PERCENTAGE ? Round(NumRows * Value / 100) : (int) Value;
        return Math.min(Result, NumRows);
    }

    /** Selects the asked number of rows at random (a partial Fisher-Yates shuffle) and unselects the others. */
    public void Select(STTable TheTable) throws Exception {
        int NumRows = TheTable.GetNumRows();
        int NumToSelect = GetNumToSelect(NumRows);
        int[] Indexes = new int[NumRows];
        for (int i = 0; i < NumRows; i++) Indexes[i] = i;
        boolean[] Selected = new boolean[NumRows];
        for (int i = 0; i < NumToSelect; i++) {
            int j = i + TheRandom.nextInt(NumRows - i);
            int Temp = Indexes[i];
            Indexes[i] = Indexes[j];
            Indexes[j] = Temp;
            Selected[Indexes[i]] = true;
        }
        TheTable.SetRowsSelected(Selected);
    }

    /** Selects in the layer's table; a layer without one gets a table with a row per feature. */
    public void Select(STLayer TheLayer) throws Exception {
        STTable TheTable = TheLayer.GetTable();
        if (TheTable == null) {
            TheTable = new STTable();
            TheLayer.SetTable(TheTable);
        }
        if (TheTable.GetNumRows() < TheLayer.GetNumFeatures()) TheTable.SetNumRows(TheLayer.GetNumFeatures());
        Select(TheTable);
        TheLayer.RepaintViews();
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog NewDialog) throws Exception {
        super.AddSettingsPanels(NewDialog);
        TheDialog = NewDialog;
        NewDialog.AddTabPanel("Randomize", new MySettingsPanel(), true);
    }

    /** OK: selects in the dialog's input layer. */
    @Override
    public void OKPressed() throws Exception {
        STContent TheInput = TheDialog == null ? null : TheDialog.GetInput(0);
        if (!(TheInput instanceof STLayer)) throw new Exception("Sorry, there is no layer to select features in");
        Select((STLayer) TheInput);
    }

    private class MySettingsPanel extends STControlPanel {
        private STComboBoxControl AmountControl = null;
        private STTextFieldControl ValueControl = null;

        @Override
        public void SetSettingsToUI() throws Exception {
            AmountControl = AddComboBoxControl("Select a:", AMOUNT.values(), TheAmount);
            ValueControl = AddTextFieldControl("Amount:", Value);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            SetAmount((AMOUNT) AmountControl.GetSelectedItem(), ValueControl.GetDouble());
        }
    }
}
