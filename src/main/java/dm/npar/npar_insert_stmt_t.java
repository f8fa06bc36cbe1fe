package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/** INSERT INTO table [alias] [(columns)] VALUES (...) | query */
public class npar_insert_stmt_t extends OMG {
	public npar_full_tv_name_t full_tv_name;
	public npar_alias_t alias;
	public dm_lst_t column_list;
	/**
	 * Set for the INSERT ... query form.
	 */
	public npar_select_stmt_t query;
}
