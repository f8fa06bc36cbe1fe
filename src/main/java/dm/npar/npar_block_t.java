package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/**
 * [DECLARE declarations] BEGIN statements [EXCEPTION handlers] END.
 */
public class npar_block_t extends OMG {
	/** npar_stmt_t nodes: declarations and local procedures/functions */
	public dm_lst_t decl_stmt_lst;
	/** npar_stmt_t nodes */
	public dm_lst_t stmt_list;
	/** npar_exception_handler_t nodes, null without EXCEPTION */
	public dm_lst_t exception_list;
}
