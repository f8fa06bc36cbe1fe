package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/**
 * A declaration: variables of one type (var_name_lst, lvtype), a cursor or a type.
 */
public class npar_decl_stmt_t extends OMG {
	/** npar_decl_var_t nodes */
	public dm_lst_t var_name_lst;
	/**
	 * The one type shared by every name in var_name_lst.
	 */
	public npar_datatype_t lvtype;
	/** npar_cursor_decl_t, or null */
	public Object cursor;
	public npar_decl_plsql_type_t decl_plsql_type;
}
