package dm.npar;

import dm.OMG;

/** CURSOR name [(parameters)] IS query */
public class npar_cursor_decl_t extends OMG {
	public String cursor_name;
	/**
	 * The query after IS.
	 */
	public npar_select_stmt_t query;
}
