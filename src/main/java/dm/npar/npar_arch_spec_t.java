package dm.npar;

import dm.OMG;

/**
 * The archive part of BACKUP ARCHIVELOG: NOT BACKED UP [n TIMES | SINCE TIME '...'] [DELETE INPUT].
 */
public class npar_arch_spec_t extends OMG {
	/** -1: no NOT BACKED UP, 0: NOT BACKED UP, 1: n TIMES, 2: SINCE TIME */
	public int not_baked_type = -1;
	/**
	 * n_times goes with not_baked_type 1, since_time with 2.
	 */
	public int n_times;
	public String since_time;
	public boolean del_flag;
}
