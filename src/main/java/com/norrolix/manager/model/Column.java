/*
 * Database object for a table column, linking the owning Table and an SQLColumn that holds the
 * column's SQL definition. The table accessors give empty strings when no table is set.
 * getFullName prefixes the table's full name, which requires a table.
 */
package com.norrolix.manager.model;

import com.norrolix.common.persistence.model.SQLColumn;

public class Column extends DatabaseObject
{
	private Table table;

	public Table getTable()
	{
		return table;
	}

	public void setTable(Table table)
	{
		this.table = table;
	}

	/**
	 * Starts as a new SQLColumn, so it is non-null unless setSqlColumn passes in null.
	 */
	private SQLColumn sqlColumn = new SQLColumn();

	public SQLColumn getSqlColumn()
	{
		return sqlColumn;
	}

	public String getTableName()
	{
		// Gives an empty string rather than null when the column has no table.
		return table == null ? "" : table.getName();
	}

	public String getTableId()
	{
		return table == null ? "" : table.getId();
	}

	public void setSqlColumn(SQLColumn sqlColumn)
	{
		this.sqlColumn = sqlColumn;
	}

	@Override
	public String getFullName()
	{
		// table must be set here; a null table throws NullPointerException, unlike getTableName
		// and getTableId.
		StringBuilder fullName = new StringBuilder(table.getFullName());
		fullName.append(".");

		// isAddDoubleQuote is inherited. When it is set, the name is wrapped in double quotes
		// after processDoubleQuoteOfName, giving for example the table's full name followed by
		// ."col".
		if (isAddDoubleQuote)
		{
			fullName.append("\"");
			fullName.append(processDoubleQuoteOfName(getName()));
			fullName.append("\"");
		} else
		{
			fullName.append(getName());
		}

		return fullName.toString();
	}

}
