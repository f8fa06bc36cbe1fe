package dm.npar;

import dm.OMG;

/** DELETE [FROM] table [alias] [WHERE ...] */
public class npar_delete_stmt_t extends OMG {
	public npar_full_tv_name_t full_tv_name;
	/**
	 * The alias after the table, when one is written.
	 */
	public npar_alias_t alias;
	public npar_exp_t where_clause;
}
