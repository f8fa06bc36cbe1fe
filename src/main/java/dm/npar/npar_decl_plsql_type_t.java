package dm.npar;

import dm.OMG;

/** TYPE name IS ... */
public class npar_decl_plsql_type_t extends OMG {
	/**
	 * The name after TYPE.
	 */
	public String name;
}
