package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/**
 * A query: its query expressions joined by UNION/INTERSECT/MINUS, and ORDER BY.
 */
public class npar_select_stmt_t extends OMG {
	/** npar_query_exp_t nodes, the first being the one that names the columns */
	public dm_lst_t query_list;
	public dm_lst_t order_by_list;

	public npar_query_exp_t firstQuery() {
		// Null for a missing or empty query_list; the first node's data must be an
		// npar_query_exp_t or the cast throws.
		return query_list == null || query_list.start == null ? null : (npar_query_exp_t) query_list.start.data;
	}
}
