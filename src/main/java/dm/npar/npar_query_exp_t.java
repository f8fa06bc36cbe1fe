package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/**
 * SELECT items FROM tables [WHERE ...] [GROUP BY ...] [HAVING ...].
 */
public class npar_query_exp_t extends OMG {
	/** npar_select_item_t nodes */
	public dm_lst_t select_item_list;
	/** the FROM list (npar_normal_tv_t / npar_joined_table_t nodes), null without FROM */
	public dm_lst_t from_clause_null;
	/**
	 * The condition after WHERE.
	 */
	public npar_exp_t where_clause;
}
