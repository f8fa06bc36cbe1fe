package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/** CREATE [OR REPLACE] [PUBLIC] SYNONYM name FOR object */
public class npar_create_synonym_t extends OMG {
	public boolean is_public;
	/**
	 * Name parts of the synonym; object_name holds those after FOR.
	 */
	public dm_lst_t name;
	public dm_lst_t object_name;
}
