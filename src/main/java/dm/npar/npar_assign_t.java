package dm.npar;

import dm.OMG;

/** target := value (or target = value) */
public class npar_assign_t extends OMG {
	/**
	 * e1 is the target, e2 the value.
	 */
	public npar_exp_t e1;
	public npar_exp_t e2;
}
