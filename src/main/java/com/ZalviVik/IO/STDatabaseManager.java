/*
 * Exports a vector layer to a PostgreSQL table through STPostgreSQL. The settings panel copies the
 * connection, table and key column into the manager, and OK in the dialog calls Process. Process
 * checks the mode, the layer and the table name, then creates an empty table, inserts one row per
 * feature, or updates the rows whose key column matches. SetInput must give the layer before
 * Process runs; the panel does this from the dialog's input 0.
 */
package com.ZalviVik.IO;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STLabeledControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import javax.swing.JPasswordField;

/**
 * Exports a vector layer to a PostgreSQL table: creates the table, appends the features as rows
 * or updates the rows that match on a key column (ACTION), with the connection and table from its
 * settings dialog.
 */
public class STDatabaseManager extends STBase {
	/**
	 * CREATE_TABLE adds no rows; APPEND inserts every feature; UPDATE matches rows on KeyColumn.
	 */
	public enum ACTION { CREATE_TABLE, APPEND, UPDATE }

	private ACTION TheAction = ACTION.CREATE_TABLE;
	private STIO.MODE TheMode = STIO.MODE.SAVE;
	private String Host = "localhost", Database = "postgres", User = "postgres", Password = "", TableName = "", KeyColumn = "";
	/**
	 * 5432 is PostgreSQL's usual port.
	 */
	private int Port = 5432;
	private STLayerVectors TheLayer = null;

	public STDatabaseManager() throws Exception {
		SetName("Export To Database");
	}

	public void SetAction(STDatabaseManager.ACTION New) throws Exception { TheAction = New; }

	public void SetMode(STIO.MODE New) throws Exception { TheMode = New; }

	/** Input 0 is the layer to export */
	public void SetInput(int Index, STContent New) throws Exception {
		// A null layer is rejected too, since instanceof is false for null. Index is not checked,
		// so any index sets the exported layer.
		if (!(New instanceof STLayerVectors)) throw new Exception("Sorry, only vector layers can be exported to a database");
		TheLayer = (STLayerVectors) New;
	}

	public void SetConnection(String Host, int Port, String Database, String User, String Password) {
		this.Host = Host;
		this.Port = Port;
		this.Database = Database;
		this.User = User;
		this.Password = Password;
	}

	public void SetTableName(String New) { TableName = New; }

	public void SetKeyColumn(String New) { KeyColumn = New; }

	/** Runs the action on the layer; returns the number of rows added or changed */
	public int Process() throws Exception {
		if (TheMode != STIO.MODE.SAVE) throw new Exception("Sorry, layers can only be saved (exported) to a database");
		if (TheLayer == null) throw new Exception("Sorry, there is no layer to export");
		// Trimming rejects a name made only of spaces.
		if (TableName.trim().equals("")) throw new Exception("Sorry, please enter a table name");
		// Each STPostgreSQL operation opens and closes its own connection.
		STPostgreSQL TheDatabase = new STPostgreSQL(Host, Port, Database, User, Password);
		switch (TheAction) {
		case CREATE_TABLE:
			TheDatabase.CreateTable(TableName, TheLayer);
			// Returns 0, so OKPressed prints no count for a new table.
			return 0;
		case APPEND:
			return TheDatabase.Append(TableName, TheLayer);
		default:
			// The default branch is UPDATE. STPostgreSQL.Update throws if the layer has no
			// attribute column named KeyColumn, which includes the initial empty name.
			return TheDatabase.Update(TableName, KeyColumn, TheLayer);
		}
	}

	/** OK in the settings dialog runs the action */
	@Override
	public void OKPressed() throws Exception {
		int Count = Process();
		// For example, appending 3 features to table T prints "3 rows of T were added".
		if (TheAction != ACTION.CREATE_TABLE) System.out.println(Count + " rows of " + TableName + " were " + (TheAction == ACTION.APPEND ? "added" : "changed"));
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Database", new MySettingsPanel());
	}

	/** The connection, the table and (for Update) the key column */
	public static class MySettingsPanel extends STControlPanel {
		private STTextFieldControl HostControl, PortControl, DatabaseControl, UserControl, TableControl;
		private JPasswordField PasswordField;
		private STComboBoxControl KeyControl = null;

		@Override
		public void SetSettingsToUI() throws Exception {
			STDatabaseManager TheManager = (STDatabaseManager) GetSettingsObject();
			// The layer is the dialog's input 0 (the dialog passes inputs on to transforms only)
			if (GetSettingsDialog().GetInput(0) != null) TheManager.SetInput(0, GetSettingsDialog().GetInput(0));
			HostControl = AddTextFieldControl("Host:", TheManager.Host);
			// GetSettingsFromUI reads this field back with GetInt.
			PortControl = AddTextFieldControl("Port:", TheManager.Port);
			DatabaseControl = AddTextFieldControl("Database:", TheManager.Database);
			UserControl = AddTextFieldControl("User:", TheManager.User);
			AddControl(new STLabeledControl("Password:", PasswordField = new JPasswordField(TheManager.Password)));
			TableControl = AddTextFieldControl("Table:", TheManager.TableName);
			// The key column list is offered only for UPDATE on a layer with a table. Otherwise
			// KeyControl stays null and KeyColumn keeps its value.
			if (TheManager.TheAction == ACTION.UPDATE && TheManager.TheLayer != null && TheManager.TheLayer.GetTable() != null)
				KeyControl = AddComboBoxControl("Key Column:", TheManager.TheLayer.GetTable().GetHeadings(), TheManager.KeyColumn);
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
			STDatabaseManager TheManager = (STDatabaseManager) GetSettingsObject();
			// The arguments follow SetConnection's order: host, port, database, user, password.
			TheManager.SetConnection(HostControl.GetText(), PortControl.GetInt(), DatabaseControl.GetText(),
				UserControl.GetText(), new String(PasswordField.getPassword()));
			// The table name is written to the field directly, so it is not trimmed here; Process
			// checks it.
			TheManager.TableName = TableControl.GetText();
			if (KeyControl != null) TheManager.KeyColumn = (String) KeyControl.GetSelectedItem();
		}
	}
}
