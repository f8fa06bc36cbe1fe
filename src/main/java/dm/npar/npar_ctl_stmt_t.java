package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/**
 * IF / LOOP / WHILE / FOR: the conditions and the statement lists they guard. For IF, branch i
 * runs under condition i; a last branch without condition is the ELSE.
 */
public class npar_ctl_stmt_t extends OMG {
	/** npar_exp_t conditions (IF, WHILE) or the FOR header */
	public dm_lst_t conditions;
	/** dm_lst_t of npar_stmt_t per branch */
	public dm_lst_t branches;
}
