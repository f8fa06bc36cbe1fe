package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/**
 * A procedure or function: its name, parameters, return type and, for a definition with a body,
 * its block.
 */
public class npar_cpkg_def_proc_t extends OMG {
	/**
	 * True for a procedure; a function also has plsql_datatype.
	 */
	public boolean is_proc;
	public String schema;
	public String name;
	/** npar_param_def_t nodes, null without a parameter list */
	public dm_lst_t param_def_list;
	/** the return type of a function */
	public npar_datatype_t plsql_datatype;
	public npar_block_t block;
}
