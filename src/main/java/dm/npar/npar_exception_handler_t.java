package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/** WHEN name [OR name ...] THEN statements */
public class npar_exception_handler_t extends OMG {
	/** the exception names (npar_exp_t) */
	public dm_lst_t conditions;
	/** npar_stmt_t nodes */
	public dm_lst_t stmt_list;
}
