package com.norrolix.isql.editor.assistant.state.model;

import dm.npar.npar_joined_table_t;
import dm.npar.npar_normal_tv_t;

/**
 * A table source in scope at the cursor: type 1 a table, view or derived table
 * (npar_normal_tv_t), 2 a join (npar_joined_table_t), 5 the target of an INSERT, UPDATE or
 * DELETE (UpdateOrInsertTvObj); 0 for anything else.
 */
public class NparTvObj {
	private final Object tvObj;
	/**
	 * This class only ever sets 1, 2, 5 or 0, never 3 or 4.
	 */
	private final int type;

	public NparTvObj(Object tvObj) {
		this.tvObj = tvObj;
		// A null object matches no check and gets type 0.
		if (tvObj instanceof npar_normal_tv_t) {
			type = 1;
		} else if (tvObj instanceof npar_joined_table_t) {
			type = 2;
		} else if (tvObj instanceof UpdateOrInsertTvObj) {
			type = 5;
		} else {
			type = 0;
		}
	}

	public Object getTvObj() {
		return tvObj;
	}

	public int getType() {
		return type;
	}
}
