package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/** CREATE [OR REPLACE] VIEW name [(columns)] AS query */
public class npar_create_view_t extends OMG {
	public npar_full_tv_name_t full_tv_name;
	/**
	 * Column names in parentheses after the view name, when written.
	 */
	public dm_lst_t column_list;
	public npar_select_stmt_t query;
}
