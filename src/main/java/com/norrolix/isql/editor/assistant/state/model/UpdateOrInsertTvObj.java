/*
 * Holds the table source of a DML statement as parser nodes: a named table, a sub-query and the
 * alias that columns may be qualified by. Each field stays null until its setter is called.
 */
package com.norrolix.isql.editor.assistant.state.model;

import dm.npar.npar_alias_t;
import dm.npar.npar_full_tv_name_t;
import dm.npar.npar_select_stmt_t;

/**
 * The table (or sub-query) an INSERT, UPDATE or DELETE works on, with its alias.
 */
public class UpdateOrInsertTvObj {
	private npar_full_tv_name_t tvNameObj;
	private npar_select_stmt_t subQuery;
	/**
	 * NparTvObj gives an object of this class type 5.
	 */
	private npar_alias_t aliasObj;

	public npar_full_tv_name_t getTvNameObj() {
		return tvNameObj;
	}

	public void setTvNameObj(npar_full_tv_name_t tvNameObj) {
		this.tvNameObj = tvNameObj;
	}

	public npar_select_stmt_t getSubQuery() {
		return subQuery;
	}

	public void setSubQuery(npar_select_stmt_t subQuery) {
		this.subQuery = subQuery;
	}

	public npar_alias_t getAliasObj() {
		return aliasObj;
	}

	public void setAliasObj(npar_alias_t aliasObj) {
		this.aliasObj = aliasObj;
	}
}
