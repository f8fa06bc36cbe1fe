package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/**
 * An expression; for a plain column reference the dotted name parts, for a sub-query the query.
 */
public class npar_exp_t extends OMG {
	/** name parts of a column or variable reference, null for anything else */
	public dm_lst_t name;
	/** the query of a sub-query expression */
	public npar_select_stmt_t sub_query;
}
