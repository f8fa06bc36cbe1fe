package dm.npar;

import dm.OMG;
import dm.dm_lst_node_t;

/**
 * left JOIN right [ON condition]: from_tv holds the left side (a table or another join),
 * from_tv2 the right table.
 */
public class npar_joined_table_t extends OMG {
	/**
	 * In a JOIN b JOIN c, from_tv holds the join of a and b, and from_tv2 holds c.
	 */
	public dm_lst_node_t from_tv;
	public dm_lst_node_t from_tv2;
	/** a plain table joined without its own node; null when from_tv2 holds it */
	public npar_normal_tv_t normal_tv;
	public npar_exp_t join_condition;
}
