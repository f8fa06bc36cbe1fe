package com.norrolix.common.sql.assistant.parse;

import java.util.Objects;

/**
 * A request to check an editor's text: the text, how its statements are split, and whom to tell
 * of the errors. Two requests are equal when they check the same text the same way.
 */
public class SQLParseInfo {
	private boolean enable;
	private String sql;
	private String split;
	private int type;
	private String[] excludeReservedWords;
	private ClearAllErrorMarksFunc clearAllErrorMarksFunc;
	private ShowErrorPositionFunc showErrorPositionFunc;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSplit() {
		return split;
	}

	public void setSplit(String split) {
		this.split = split;
	}

	/** 0: a script of statements; otherwise one program. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String[] getExcludeReservedWords() {
		return excludeReservedWords;
	}

	public void setExcludeReservedWords(String[] excludeReservedWords) {
		this.excludeReservedWords = excludeReservedWords;
	}

	public ClearAllErrorMarksFunc getClearAllErrorMarksFunc() {
		return clearAllErrorMarksFunc;
	}

	public void setClearAllErrorMarksFunc(ClearAllErrorMarksFunc clearAllErrorMarksFunc) {
		this.clearAllErrorMarksFunc = clearAllErrorMarksFunc;
	}

	public ShowErrorPositionFunc getShowErrorPositionFunc() {
		return showErrorPositionFunc;
	}

	public void setShowErrorPositionFunc(ShowErrorPositionFunc showErrorPositionFunc) {
		this.showErrorPositionFunc = showErrorPositionFunc;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SQLParseInfo)) {
			return false;
		}
		SQLParseInfo other = (SQLParseInfo) obj;
		// The callbacks, enable and excludeReservedWords do not count. A request replaces any
		// waiting one with the same text, split and type, whoever queued it.
		return type == other.type && Objects.equals(sql, other.sql) && Objects.equals(split, other.split);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals.
		return Objects.hash(sql, split, type);
	}
}
