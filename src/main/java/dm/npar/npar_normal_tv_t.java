package dm.npar;

import dm.OMG;

/**
 * A table, view or derived table (sub-query) of a FROM clause, with its alias.
 */
public class npar_normal_tv_t extends OMG {
	/**
	 * full_tv_name for a table or view, derived_table for a sub-query.
	 */
	public npar_full_tv_name_t full_tv_name;
	public npar_select_stmt_t derived_table;
	/** npar_alias_t, or null */
	public Object alias_name;
}
