package com.norrolix.common.sql.assistant.prompt.result;

import com.norrolix.common.sql.assistant.prompt.PromptType;
import com.norrolix.common.sql.assistant.prompt.result.ext.BaseExt;
import com.norrolix.common.util.model.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * One proposal: a name of some kind, where it belongs (parent), the parts of it that match what
 * was typed, and what it inserts.
 */
public class Prompt {
	private String name;
	private String alias;
	private PromptType type;
	private String parentName;
	private String parentAlias;
	/**
	 * The flag behind isAlias and setIsAlias. It is kept apart from the alias text above, and the
	 * two are set independently.
	 */
	private boolean alias_;
	private BaseExt ext;
	private String replace;
	private boolean fixReplace;
	/**
	 * Final and never null. getPositions hands out this list itself, so callers add ranges to it
	 * directly; there is no setter.
	 */
	private final List<Position> positions = new ArrayList<Position>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public PromptType getType() {
		return type;
	}

	public void setType(PromptType type) {
		this.type = type;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentAlias() {
		return parentAlias;
	}

	public void setParentAlias(String parentAlias) {
		this.parentAlias = parentAlias;
	}

	/** Whether the proposal is the alias of a table in the statement. */
	public boolean isAlias() {
		return alias_;
	}

	public void setIsAlias(boolean isAlias) {
		this.alias_ = isAlias;
	}

	public BaseExt getExt() {
		return ext;
	}

	public void setExt(BaseExt ext) {
		this.ext = ext;
	}

	/** The text inserted; null for the name itself. */
	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}

	/** Whether getReplace is inserted as it stands, without quoting or case changes. */
	public boolean isFixReplace() {
		return fixReplace;
	}

	public void setFixReplace(boolean fixReplace) {
		this.fixReplace = fixReplace;
	}

	/** The [start, end) ranges of the shown name that match what was typed, ascending. */
	public List<Position> getPositions() {
		return positions;
	}
}
