package dm.npar;

import dm.dm_lst_node_t;

/** A declared variable name, itself a node of the declaration's name list. */
public class npar_decl_var_t extends dm_lst_node_t {
	public String name;

	public npar_decl_var_t(String name) {
		// The name is also the node's data, so toString prints it.
		super(name);
		this.name = name;
	}
}
