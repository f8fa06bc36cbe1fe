package dm.npar;

import dm.OMG;

/** One item of a select list: an expression (or *, t.*) and its alias. */
public class npar_select_item_t extends OMG {
	public npar_exp_t exp;
	/**
	 * The name given after the expression.
	 */
	public String alias;
}
