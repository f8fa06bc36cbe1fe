/*
 * Represents one frame of a call stack: the schema, package, method, line number, depth, line text
 * and parameters of the current location, plus the schema, package and method of the calling
 * frame. The full-name methods build qualified names through DatabaseObject.getFullName and choose
 * which parts to pass by whether the schema is empty. The Obj methods prefer the package over the
 * method. getFullName joins the qualified method name, the trimmed parameters, the line number and
 * the line content into one display string.
 */
package com.norrolix.manager.model;

import com.norrolix.manager.model.ifs.IStackItem;

public class StackItem implements IStackItem {

	private static final long serialVersionUID = -2699705372946118432L;
	private String schName;
	private String pkgName;
	private int lineNum;
	private int depth;// 深度
	private String methodName;
	private String lineContent;
	private String paramContent;
	private String parentSchName;
	private String parentPkgName;
	private String parentMethodName;
	public static final String DGB_MAIN = "dbg_main";

	/**
	 * Null schema, package and method names read back as "", so the full-name builders can pass
	 * them straight on. The parent getters further down return whatever was stored, null included.
	 */
	@Override
	public String getSchName() {
		return schName == null ? "" : schName;
	}

	@Override
	public void setSchName(String schName) {
		this.schName = schName;
	}

	@Override
	public String getPkgName() {
		return pkgName == null ? "" : pkgName;
	}

	@Override
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	@Override
	public int getLineNum() {
		return lineNum;
	}

	@Override
	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public void setDepth(int depth) {
		this.depth = depth;
	}

	@Override
	public String getMethodName() {
		return methodName == null ? "" : methodName;
	}

	@Override
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	@Override
	public String getLineContent() {
		return lineContent;
	}

	@Override
	public void setLineContent(String lineContent) {
		this.lineContent = lineContent;
	}

	/**
	 * With no schema there is no qualified package name, so "" is returned. Otherwise the schema
	 * and package are passed to getFullName, with a null package turned into "" by getPkgName.
	 */
	public String getPkgFullName() {
		if (DatabaseObject.isEmpty(schName)) {
			return "";
		}
		String fullName = DatabaseObject.getFullName(new String[] {
			this.getSchName(), this.getPkgName() });
		return fullName;
	}

	/**
	 * Unlike getPkgFullName, the raw parentPkgName is passed, so a null parent package reaches
	 * getFullName unchanged.
	 */
	public String getParentPkgFullName() {
		if (DatabaseObject.isEmpty(parentSchName)) {
			return "";
		}
		String fullName = DatabaseObject.getFullName(new String[] {
			parentSchName, parentPkgName });
		return fullName;
	}

	/**
	 * Three cases. With no schema and a method name, the method is qualified alone; with no schema
	 * and no method, the result is "". With a schema, all three parts are passed, and a missing
	 * package or method arrives as "". For example, a schema with a null package and method "p"
	 * passes {schema, "", "p"}.
	 */
	public String getMethodFullName() {
		if (DatabaseObject.isEmpty(schName)) {
			if (DatabaseObject.isNotEmpty(this.getMethodName())) {
				return DatabaseObject.getFullName(new String[] { this
						.getMethodName() });
			} else {
				return "";
			}
		} else {
			String fullName = DatabaseObject.getFullName(new String[] {
				this.getSchName(), this.getPkgName(), this.getMethodName() });
			return fullName;

		}
	}

	public String getParentMethodFullName() {
		if (DatabaseObject.isEmpty(parentSchName)) {
			// With no parent schema the parent method name alone is qualified, and a missing one
			// gives "".
			if (DatabaseObject.isNotEmpty(parentMethodName)) {
				return DatabaseObject.getFullName(new String[] {
						parentMethodName });
			} else {
				return "";
			}
		} else {
			// The parent fields are passed raw here, so a null parent package or method reaches
			// getFullName unchanged, unlike the getters used in getMethodFullName.
			String fullName = DatabaseObject.getFullName(new String[] {
				parentSchName, parentPkgName, parentMethodName });
			return fullName;
		}
	}

	/**
	 * Produces, for example, the qualified method name, then the trimmed parameters, then " [line:
	 * 12] - " and the line content. A null paramContent adds nothing, but StringBuilder appends a
	 * null lineContent as the text "null".
	 */
	public String getFullName() {
		return new StringBuilder(this.getMethodFullName())
				.append(
						this.getParamContent() == null ? "" : this
								.getParamContent().trim()).append(" [line: ")
				.append(lineNum).append("] - ").append(lineContent).toString();
	}

	@Override
	public String getParamContent() {
		return paramContent;
	}

	@Override
	public void setParamContent(String paramContent) {
		this.paramContent = paramContent;
	}

	@Override
	public String getParentSchName() {
		return parentSchName;
	}

	@Override
	public void setParentSchName(String parentSchName) {
		this.parentSchName = parentSchName;
	}

	@Override
	public String getParentPkgName() {
		return parentPkgName;
	}

	@Override
	public void setParentPkgName(String parentPkgName) {
		this.parentPkgName = parentPkgName;
	}

	@Override
	public String getParentMethodName() {
		return parentMethodName;
	}

	@Override
	public void setParentMethodName(String parentMethodName) {
		this.parentMethodName = parentMethodName;
	}

	/**
	 * Names the frame's object by its package when DatabaseObject.isNotEmpty accepts it, else by
	 * its method, and returns null when neither qualifies.
	 */
	public String getObjName() {
		if (DatabaseObject.isNotEmpty(pkgName)) {
			return pkgName;
		} else if (DatabaseObject.isNotEmpty(methodName)) {
			return methodName;
		}
		return null;
	}

	/**
	 * Uses the same precedence as getObjName but returns the qualified form. A package-backed
	 * frame therefore goes through getPkgFullName, which gives "" when no schema is set.
	 */
	public String getObjFullName() {
		if (DatabaseObject.isNotEmpty(pkgName)) {
			return this.getPkgFullName();
		} else if (DatabaseObject.isNotEmpty(methodName)) {
			return this.getMethodFullName();
		}
		return null;
	}

	public String getParentObjName() {
		if (DatabaseObject.isNotEmpty(this.getParentPkgName())) {
			return this.getParentPkgName();
		} else if (DatabaseObject.isNotEmpty(this.getParentMethodName())) {
			return this.getParentMethodName();
		}
		return null;
	}

	/**
	 * Parent counterpart of getObjFullName. Because getParentPkgFullName yields "" without a
	 * parent schema, the result can be an empty string rather than null.
	 */
	public String getParentObjFullName() {
		if (DatabaseObject.isNotEmpty(this.getParentPkgName())) {
			return this.getParentPkgFullName();
		} else if (DatabaseObject.isNotEmpty(this.getParentMethodName())) {
			return this.getParentMethodFullName();
		}
		return null;
	}

}
