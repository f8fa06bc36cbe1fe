package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/** A table or view name as written: [schema.]name, the parts as strings. */
public class npar_full_tv_name_t extends OMG {
	/**
	 * One or two string parts; toString gives schema.name.
	 */
	public dm_lst_t qualified_name;
}
