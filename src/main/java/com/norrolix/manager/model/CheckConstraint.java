/*
 * Check constraint that adds a column name and a condition expression to the base Constraint,
 * constructed with the TYPE_CHECK type. reset copies state from another check constraint on top of
 * the base reset.
 */
package com.norrolix.manager.model;

public class CheckConstraint extends Constraint
{

	private String columnName;
	private String constraintExpr;

	public CheckConstraint()
	{
		super(TYPE_CHECK);
	}

	public final String getConstraintExpr()
	{
		return constraintExpr;
	}

	public final void setConstraintExpr(String expression)
	{
		constraintExpr = expression;
	}

	public final String getColumnName()
	{
		return columnName;
	}

	public final void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}

	/**
	 * dbobj must be a CheckConstraint or the cast throws ClassCastException. After the base reset,
	 * only the expression is copied here.
	 */
	public void reset(DatabaseObject dbobj)
	{
		super.reset(dbobj);

		CheckConstraint checkConstraint = (CheckConstraint) dbobj;
		setConstraintExpr(checkConstraint.getConstraintExpr());
	}

}
