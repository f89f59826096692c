package com.ZalviVik.IO;

import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.vividsolutions.jts.geom.Geometry;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.GregorianCalendar;

/**
 * A PostgreSQL database reached through its JDBC driver. Vector layers are written as tables with
 * a column per attribute column and the geometry as WKT text in the column "geometry".
 */
public class STPostgreSQL {
	public static final String GEOMETRY_COLUMN = "geometry";

	private String Host = "localhost", Database = "postgres", User = "postgres", Password = "";
	private int Port = 5432;

	public STPostgreSQL() { }

	public STPostgreSQL(String Host, int Port, String Database, String User, String Password) {
		this.Host = Host;
		this.Port = Port;
		this.Database = Database;
		this.User = User;
		this.Password = Password;
	}

	public Connection Connect() throws Exception {
		try {
			return DriverManager.getConnection("jdbc:postgresql://" + Host + ":" + Port + "/" + Database, User, Password);
		} catch (SQLException TheException) {
			// 28P01 invalid password, 28000 invalid authorization
			if ("28P01".equals(TheException.getSQLState()) || "28000".equals(TheException.getSQLState()))
				throw new Exception("Sorry, the database refused user " + User + ": please check the user name and password");
			throw new Exception("Sorry, could not connect to database " + Database + " on " + Host + ":" + Port + " (" + TheException.getMessage() + ")");
		}
	}

	/** Connects and runs a query: prints and returns the server's version */
	public String Test() throws Exception {
		try (Connection TheConnection = Connect(); Statement TheStatement = TheConnection.createStatement();
			ResultSet TheResult = TheStatement.executeQuery("SELECT version()")) {
			TheResult.next();
			System.out.println("Connected to " + TheResult.getString(1));
			return TheResult.getString(1);
		}
	}

	/** A quoted SQL identifier */
	public static String Quote(String Identifier) {
		return "\"" + Identifier.replace("\"", "\"\"") + "\"";
	}

	private static String GetSQLType(STColumn.COLUMN_TYPE TheType) {
		switch (TheType) {
		case INTEGER: return "bigint";
		case DOUBLE: return "double precision";
		case DATE: return "timestamp";
		default: return "text";
		}
	}

	/** Makes an empty table with a column per attribute column of the layer and the geometry column */
	public void CreateTable(String TableName, STLayerVectors TheLayer) throws Exception {
		StringBuilder TheSQL = new StringBuilder("CREATE TABLE " + Quote(TableName) + " (");
		STTable TheTable = TheLayer.GetTable();
		for (int i = 0; TheTable != null && i < TheTable.GetNumColumns(); i++)
			TheSQL.append(Quote(TheTable.GetHeading(i)) + " " + GetSQLType(TheTable.GetColumn(i).GetType()) + ", ");
		TheSQL.append(Quote(GEOMETRY_COLUMN) + " text)");
		try (Connection TheConnection = Connect(); Statement TheStatement = TheConnection.createStatement()) {
			TheStatement.executeUpdate(TheSQL.toString());
		}
	}

	/** Adds the layer's features as rows; returns the number of rows added */
	public int Append(String TableName, STLayerVectors TheLayer) throws Exception {
		STTable TheTable = TheLayer.GetTable();
		int NumColumns = TheTable == null ? 0 : TheTable.GetNumColumns();
		StringBuilder Names = new StringBuilder(), Values = new StringBuilder();
		for (int i = 0; i < NumColumns; i++) {
			Names.append(Quote(TheTable.GetHeading(i)) + ", ");
			Values.append("?, ");
		}
		String TheSQL = "INSERT INTO " + Quote(TableName) + " (" + Names + Quote(GEOMETRY_COLUMN) + ") VALUES (" + Values + "?)";
		return Run(TheSQL, TheLayer, -1);
	}

	/** Changes the rows whose key column matches a feature's value in that column; returns the number of rows changed */
	public int Update(String TableName, String KeyColumn, STLayerVectors TheLayer) throws Exception {
		STTable TheTable = TheLayer.GetTable();
		int KeyIndex = TheTable == null ? -1 : TheTable.GetColumnIndex(KeyColumn);
		if (KeyIndex < 0) throw new Exception("Sorry, the layer has no attribute column " + KeyColumn + " to match rows with");
		StringBuilder Sets = new StringBuilder();
		for (int i = 0; i < TheTable.GetNumColumns(); i++) if (i != KeyIndex) Sets.append(Quote(TheTable.GetHeading(i)) + " = ?, ");
		String TheSQL = "UPDATE " + Quote(TableName) + " SET " + Sets + Quote(GEOMETRY_COLUMN) + " = ? WHERE " + Quote(KeyColumn) + " = ?";
		return Run(TheSQL, TheLayer, KeyIndex);
	}

	/** Runs TheSQL once per feature with the attribute values (the key column's last when KeyIndex>=0) and the geometry as parameters */
	private int Run(String TheSQL, STLayerVectors TheLayer, int KeyIndex) throws Exception {
		STTable TheTable = TheLayer.GetTable();
		int NumColumns = TheTable == null ? 0 : TheTable.GetNumColumns();
		int Count = 0;
		try (Connection TheConnection = Connect(); PreparedStatement TheStatement = TheConnection.prepareStatement(TheSQL)) {
			TheConnection.setAutoCommit(false);
			for (int Row = 0; Row < TheLayer.GetNumFeatures(); Row++) {
				int Parameter = 1;
				for (int i = 0; i < NumColumns; i++) if (i != KeyIndex) SetParameter(TheStatement, Parameter++, TheTable.GetColumn(i), Row);
				Geometry TheGeometry = TheLayer.GetGeometry(Row);
				TheStatement.setString(Parameter++, TheGeometry == null ? null : TheGeometry.toText());
				if (KeyIndex >= 0) SetParameter(TheStatement, Parameter, TheTable.GetColumn(KeyIndex), Row);
				Count += TheStatement.executeUpdate();
			}
			TheConnection.commit();
		}
		return Count;
	}

	private static void SetParameter(PreparedStatement TheStatement, int Parameter, STColumn TheColumn, int Row) throws Exception {
		switch (TheColumn.GetType()) {
		case INTEGER: TheStatement.setLong(Parameter, TheColumn.GetLongCell(Row)); break;
		case DOUBLE: TheStatement.setDouble(Parameter, TheColumn.GetDoubleCell(Row)); break;
		case DATE:
			GregorianCalendar TheDate = TheColumn.GetDateCell(Row);
			if (TheDate == null) TheStatement.setNull(Parameter, Types.TIMESTAMP);
			else TheStatement.setTimestamp(Parameter, new Timestamp(TheDate.getTimeInMillis()));
			break;
		default: TheStatement.setString(Parameter, TheColumn.GetStringCell(Row));
		}
	}
}
