/*
 * Tests the static SQL builders of ExportScriptAction and the export submenu without a database.
 * The columns given to buildDmlSql are all INTEGER and differ only in their primary-key flag, and
 * the expected strings show quoted identifiers and one ? placeholder per bound value. Each
 * createSql call appends one statement, ended by a semicolon and the line separator, to a builder
 * the calls share.
 */
package com.norrolix.manager.view.navigator.tree.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.View;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.IAction;
import org.junit.jupiter.api.Test;

class ExportScriptActionTest {

	/**
	 * The asserted scripts end each statement with this separator, so the comparison holds on any
	 * platform.
	 */
	private static final String NL = System.lineSeparator();

	/**
	 * Only the primary-key flag set on the SQLColumn varies between the columns, since that flag
	 * decides which columns match the row in update and delete.
	 */
	private static Column column(String name, boolean primaryKey) {
		SQLColumn sqlColumn = new SQLColumn(name, Types.INTEGER);
		sqlColumn.setPrimaryKey(primaryKey);
		Column column = new Column();
		column.setName(name);
		column.setSqlColumn(sqlColumn);
		return column;
	}

	@Test
	void dmlScriptsBindValuesAndFindRowsByThePrimaryKey() {
		List<Column> columns = Arrays.asList(column("ID", true), column("NAME", false), column("QTY", false));
		String table = "\"S\".\"T\"";
		assertEquals("select \"ID\", \"NAME\", \"QTY\" from \"S\".\"T\"",
				ExportScriptAction.buildDmlSql(table, columns, SqlScriptAction.SQL_TYPE_SELECT));
		assertEquals("insert into \"S\".\"T\"(\"ID\", \"NAME\", \"QTY\") values(?, ?, ?)",
				ExportScriptAction.buildDmlSql(table, columns, SqlScriptAction.SQL_TYPE_INSERT));
		// With ID as the key, only NAME and QTY are set, and ID alone is the where placeholder,
		// giving three placeholders in all.
		assertEquals("update \"S\".\"T\" set \"NAME\" = ?, \"QTY\" = ? where \"ID\" = ?",
				ExportScriptAction.buildDmlSql(table, columns, SqlScriptAction.SQL_TYPE_UPDATE));
		assertEquals("delete from \"S\".\"T\" where \"ID\" = ?",
				ExportScriptAction.buildDmlSql(table, columns, SqlScriptAction.SQL_TYPE_DELETE));

		// Without a primary key every column finds the row.
		List<Column> noKey = Arrays.asList(column("A", false), column("B", false));
		assertEquals("update \"S\".\"T\" set \"A\" = ?, \"B\" = ? where \"A\" = ? and \"B\" = ?",
				ExportScriptAction.buildDmlSql(table, noKey, SqlScriptAction.SQL_TYPE_UPDATE));
		assertEquals("delete from \"S\".\"T\" where \"A\" = ? and \"B\" = ?",
				ExportScriptAction.buildDmlSql(table, noKey, SqlScriptAction.SQL_TYPE_DELETE));
	}

	@Test
	void dropAndAlterScriptsNameTheObjectInItsSchema() {
		Schema schema = new Schema();
		schema.setName("SALES");
		Table table = new Table();
		table.setSchema(schema);
		table.setName("ORDERS");
		View view = new View();
		view.setSchema(schema);
		// The quotes inside this name are expected doubled, BIG "ORDERS" becoming "BIG
		// ""ORDERS""", so the name stays a single quoted identifier.
		view.setName("BIG \"ORDERS\"");
		Function function = new Function();
		function.setSchema(schema);
		function.setName("TOTAL");

		StringBuilder sql = new StringBuilder();
		// Each call gets a new empty map, and all the statements collect in the one builder in
		// call order.
		ExportScriptAction.createSql(sql, new HashMap<Integer, String>(), table, SqlScriptAction.SQL_TYPE_DROP);
		ExportScriptAction.createSql(sql, new HashMap<Integer, String>(), view, SqlScriptAction.SQL_TYPE_DROP);
		ExportScriptAction.createSql(sql, new HashMap<Integer, String>(), view, SqlScriptAction.SQL_TYPE_ALTER);
		ExportScriptAction.createSql(sql, new HashMap<Integer, String>(), function, SqlScriptAction.SQL_TYPE_ALTER);
		// A table has no alter script: nothing is added.
		ExportScriptAction.createSql(sql, new HashMap<Integer, String>(), table, SqlScriptAction.SQL_TYPE_ALTER);
		assertEquals("drop table \"SALES\".\"ORDERS\";" + NL
				+ "drop view \"SALES\".\"BIG \"\"ORDERS\"\"\";" + NL
				+ "alter view \"SALES\".\"BIG \"\"ORDERS\"\"\" compile;" + NL
				+ "alter function \"SALES\".\"TOTAL\" compile;" + NL, sql.toString());
	}

	@Test
	void eachExportSubmenuNamesItsFourDestinations() {
		// The first action of the table's script menu is itself a MenuAction, and the texts of its
		// children are compared in order.
		MenuAction create = (MenuAction) SqlScriptAction.newSqlScriptMenuAction(new Table()).getActions()[0];
		assertEquals(List.of("File", "Clipboard", "New SQL Editor", "Current SQL Editor"),
				Arrays.stream(create.getActions()).map(IAction::getText).collect(Collectors.toList()));
	}
}
