package dm.npar;

import dm.OMG;

/** A parameter: name [IN|OUT|IN OUT] type [default]. */
public class npar_param_def_t extends OMG {
	public String param_name;
	/**
	 * IN, OUT or IN OUT as written.
	 */
	public String in_out;
	public npar_datatype_t plsql_datatype;
}
