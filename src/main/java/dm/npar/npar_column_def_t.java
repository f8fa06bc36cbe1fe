package dm.npar;

import dm.OMG;

/** A column of CREATE TABLE. */
public class npar_column_def_t extends OMG {
	public String name;
	/**
	 * The column's type as written.
	 */
	public npar_datatype_t datatype;
}
