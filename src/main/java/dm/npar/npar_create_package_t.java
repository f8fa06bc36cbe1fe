package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/**
 * CREATE PACKAGE [BODY] (or CLASS [BODY], TYPE BODY) name AS definitions [BEGIN statements] END.
 */
public class npar_create_package_t extends OMG {
	/**
	 * Set for every BODY form; kind says which one.
	 */
	public boolean is_body;
	public boolean is_class;
	/** PACKAGE, CLASS or TYPE */
	public String kind;
	/** [schema.]name parts */
	public dm_lst_t name;
	/** declarations (npar_stmt_t) and procedures/functions (npar_stmt_t with cpkg_def_pro_stmt) */
	public dm_lst_t def_list;
	/** the initialisation part of a body, or null */
	public npar_block_t init_block;
}
