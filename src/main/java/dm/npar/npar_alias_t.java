package dm.npar;

import dm.OMG;

/**
 * The alias of a table, view or sub-query.
 */
public class npar_alias_t extends OMG {
	/** 0: written without AS, 1: with AS */
	public int type;
	public String par_LT_IDENTIFIER;

	@Override
	public String toString() {
		// Null while no identifier is set.
		return par_LT_IDENTIFIER;
	}
}
