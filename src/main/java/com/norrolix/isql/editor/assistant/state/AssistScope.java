package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.state.model.NparTvObj;
import com.norrolix.isql.editor.assistant.state.model.UpdateOrInsertTvObj;

import dm.dm_lst_node_t;
import dm.dm_lst_t;
import dm.npar.npar_alias_t;
import dm.npar.npar_delete_stmt_t;
import dm.npar.npar_exp_t;
import dm.npar.npar_full_tv_name_t;
import dm.npar.npar_insert_stmt_t;
import dm.npar.npar_joined_table_t;
import dm.npar.npar_query_exp_t;
import dm.npar.npar_select_stmt_t;
import dm.npar.npar_update_stmt_t;
import dm.parse.ParserStates;
import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the parser stack at the cursor: the name parts written before it and the tables in
 * scope there.
 */
final class AssistScope {

	private AssistScope() {
	}

	/**
	 * The parts of a dotted name written just before the cursor ("S.T." gives [S, T]); empty when
	 * the cursor does not follow a qualifier.
	 */
	static String[] typedParts(YYStack yystack) {
		// A height below 0 means an empty stack.
		if (yystack == null || yystack.height < 0) {
			return new String[0];
		}
		// Only the value at 0 is read, so a qualifier counts only when it is the last thing read.
		Object top = yystack.valueAt(0);
		dm_lst_t parts = null;
		if (top instanceof npar_full_tv_name_t) {
			parts = ((npar_full_tv_name_t) top).qualified_name;
		} else if (top instanceof npar_exp_t) {
			parts = ((npar_exp_t) top).name;
		}
		if (parts == null) {
			return new String[0];
		}
		List<String> names = new ArrayList<String>();
		for (dm_lst_node_t node = parts.start; node != null; node = node.next) {
			// Each part is taken by toString of its node data.
			names.add(node.data.toString());
		}
		return names.toArray(new String[0]);
	}

	/** The schema written before the cursor ("S." gives S), or null. */
	static String typedSchema(YYStack yystack) {
		String[] parts = typedParts(yystack);
		// The last part is returned: "A.B." gives [A, B] and so B.
		return parts.length == 0 ? null : parts[parts.length - 1];
	}

	/**
	 * The table sources visible at the cursor, innermost query first: the FROM lists of the
	 * queries being read, the join being read and the target of an INSERT, UPDATE or DELETE (or
	 * of CREATE INDEX ... ON).
	 */
	static List<NparTvObj> tablesInScope(YYStack yystack) {
		List<NparTvObj> list = new ArrayList<NparTvObj>();
		if (yystack == null) {
			return list;
		}
		// Identity keeps each node once even when several stack entries hold it. Nodes that are
		// equal but distinct still each count.
		Map<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
		for (int i = 0; i <= yystack.height; i++) {
			Object value = yystack.valueAt(i);
			// Null values add nothing.
			if (value == null || seen.containsKey(value)) {
				continue;
			}
			seen.put(value, Boolean.TRUE);
			if (value instanceof npar_query_exp_t) {
				addFromList(list, ((npar_query_exp_t) value).from_clause_null);
			} else if (value instanceof npar_joined_table_t) {
				list.add(new NparTvObj(value));
			} else if (value instanceof npar_update_stmt_t) {
				npar_update_stmt_t update = (npar_update_stmt_t) value;
				// The UPDATE target goes before the tables of its FROM list.
				list.add(new NparTvObj(target(update.full_tv_name, update.sub_query, update.alias)));
				addFromList(list, update.from_clause_null);
			} else if (value instanceof npar_insert_stmt_t) {
				npar_insert_stmt_t insert = (npar_insert_stmt_t) value;
				// An INSERT with no table name adds no target.
				if (insert.full_tv_name != null) {
					list.add(new NparTvObj(target(insert.full_tv_name, null, insert.alias)));
				}
			} else if (value instanceof npar_delete_stmt_t) {
				npar_delete_stmt_t delete = (npar_delete_stmt_t) value;
				list.add(new NparTvObj(target(delete.full_tv_name, null, delete.alias)));
			} else if (value instanceof npar_full_tv_name_t && yystack.stateAt(i) == ParserStates.INDEX_COLUMNS) {
				list.add(new NparTvObj(target((npar_full_tv_name_t) value, null, null)));
			}
		}
		return list;
	}

	/**
	 * A null list adds nothing. Each node is wrapped as it is, and NparTvObj works out its type.
	 */
	static void addFromList(List<NparTvObj> list, dm_lst_t fromList) {
		if (fromList == null) {
			return;
		}
		for (dm_lst_node_t node = fromList.start; node != null; node = node.next) {
			list.add(new NparTvObj(node.data));
		}
	}

	private static UpdateOrInsertTvObj target(npar_full_tv_name_t name, npar_select_stmt_t subQuery, npar_alias_t alias) {
		UpdateOrInsertTvObj target = new UpdateOrInsertTvObj();
		target.setTvNameObj(name);
		target.setSubQuery(subQuery);
		target.setAliasObj(alias);
		return target;
	}
}
