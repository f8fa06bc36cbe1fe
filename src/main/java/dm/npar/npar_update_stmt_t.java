/*
 * Node for an UPDATE statement, holding its target table, alias, sub-query, FROM list and WHERE
 * condition.
 */
package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/** UPDATE table [alias] SET ... [FROM ...] [WHERE ...] */
public class npar_update_stmt_t extends OMG {
	public npar_full_tv_name_t full_tv_name;
	public npar_select_stmt_t sub_query;
	public npar_alias_t alias;
	public dm_lst_t from_clause_null;
	public npar_exp_t where_clause;
}
