/*
 * Exports a three-point layer to a local PostgreSQL table through STDatabaseManager's settings
 * dialog, then reads the table back with plain JDBC. Before each test a fresh layer is built and
 * the target table is dropped. The layer is exported by creating the table, appending its rows and
 * updating them by key. A separate test runs a connection check and expects the exact
 * wrong-password message. Run drives the dialog in the order the export needs, and Query flattens
 * any result set to a string for exact comparison.
 */
package com.ZalviVik.IO;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Before;
import org.junit.Test;

/** Needs PostgreSQL on localhost:5432 with user postgres, password postgres (.ci/run starts it) */
public class STDatabaseManagerTest {
	/**
	 * A space and quote marks in the name check identifier quoting. In SQL it becomes "st export
	 * ""test""", with inner quotes doubled.
	 */
	private static final String TABLE = "st export \"test\"";
	private STLayerPoint TheLayer;

	/**
	 * Runs before each test, so every test starts with no table and an unchanged layer.
	 */
	@Before
	public void MakeLayerAndDropTable() throws Exception {
		TheLayer = new STLayerPoint();
		STTable TheTable = new STTable();
		TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "id");
		TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "name");
		TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "value");
		TheLayer.SetTable(TheTable);
		// Points (0,10), (1,11) and (2,12), with ids 1 to 3, names p1 to p3 and values 0, 0.5 and
		// 1.0.
		for (int i = 0; i < 3; i++) {
			TheLayer.AddPoint(i, 10 + i);
			TheTable.SetCell(i, 0, i + 1);
			TheTable.SetCell(i, 1, "p" + (i + 1));
			TheTable.SetCell(i, 2, 0.5 * i);
		}
		// try-with-resources closes the statement, then the connection, even if the drop fails.
		try (Connection TheConnection = new STPostgreSQL("localhost", 5432, "postgres", "postgres", "postgres").Connect();
			Statement TheStatement = TheConnection.createStatement()) {
			TheStatement.executeUpdate("DROP TABLE IF EXISTS " + STPostgreSQL.Quote(TABLE));
		}
	}

	/** As the layer's "Export To Database" items do, with OK pressed on the dialog instead of showing it */
	private void Run(STDatabaseManager.ACTION TheAction, String Password) throws Exception {
		STDatabaseManager TheManager = new STDatabaseManager();
		TheManager.SetMode(STIO.MODE.SAVE);
		TheManager.SetAction(TheAction);
		TheManager.SetConnection("localhost", 5432, "postgres", "postgres", Password);
		TheManager.SetTableName(TABLE);
		TheManager.SetKeyColumn("id");
		STSettingsDialog TheDialog = TheManager.NewSettingsDialog(null, true, true);
		// The layer goes in before the settings are read from the dialog, and both happen before
		// OK runs the export.
		TheDialog.SetInput(0, TheLayer);
		TheDialog.GetSettingsFromUI();
		TheDialog.OKPressed();
		TheDialog.dispose();
	}

	/**
	 * Joins each row's columns with "|" and ends each row with ";". An empty result gives "", and
	 * an SQL NULL shows as "null".
	 */
	private static String Query(String TheSQL) throws Exception {
		StringBuilder Result = new StringBuilder();
		try (Connection TheConnection = new STPostgreSQL("localhost", 5432, "postgres", "postgres", "postgres").Connect();
			Statement TheStatement = TheConnection.createStatement(); ResultSet TheRows = TheStatement.executeQuery(TheSQL)) {
			while (TheRows.next()) {
				for (int i = 1; i <= TheRows.getMetaData().getColumnCount(); i++) Result.append(i > 1 ? "|" : "").append(TheRows.getString(i));
				Result.append(";");
			}
		}
		return Result.toString();
	}

	@Test
	public void CreateAppendUpdate() throws Exception {
		Run(STDatabaseManager.ACTION.CREATE_TABLE, "postgres");
		// The key and attribute columns keep their order, followed by a text geometry column.
		assertEquals("id|bigint;name|text;value|double precision;geometry|text;", Query(
			"SELECT column_name, data_type FROM information_schema.columns WHERE table_name = 'st export \"test\"' ORDER BY ordinal_position"));
		String Select = "SELECT * FROM \"st export \"\"test\"\"\" ORDER BY id";
		// Creating the table adds no rows.
		assertEquals("", Query(Select));

		Run(STDatabaseManager.ACTION.APPEND, "postgres");
		assertEquals("1|p1|0|POINT (0 10);2|p2|0.5|POINT (1 11);3|p3|1|POINT (2 12);", Query(Select));

		// Update matches on the key column: a row the table lacks (id 7) changes nothing
		TheLayer.GetTable().SetCell(1, 1, "it's new");
		TheLayer.GetTable().SetCell(1, 2, 9.25);
		TheLayer.SetPoint(1, 5, 6);
		// Row 3's id becomes 7. The database has no id 7, so that row is skipped, and id 3 keeps
		// its old values.
		TheLayer.GetTable().SetCell(2, 0, 7);
		Run(STDatabaseManager.ACTION.UPDATE, "postgres");
		// Only id 2 changes: its name, which needs its apostrophe escaped, its value and its
		// point.
		assertEquals("1|p1|0|POINT (0 10);2|it's new|9.25|POINT (5 6);3|p3|1|POINT (2 12);", Query(Select));
	}

	@Test
	public void TestAndWrongPassword() throws Exception {
		// A successful check returns text starting with "PostgreSQL".
		assertTrue(new STPostgreSQL("localhost", 5432, "postgres", "postgres", "postgres").Test().startsWith("PostgreSQL"));
		try {
			Run(STDatabaseManager.ACTION.CREATE_TABLE, "wrong");
			fail();
		} catch (Exception TheException) {
			assertEquals("Sorry, the database refused user postgres: please check the user name and password", TheException.getMessage());
		}
	}
}
