/*
 * Describes one source line reached while stepping through stored code. It records the line
 * number, breakpoint mark, text, owning schema, package and method, and whether the line runs a
 * SQL statement. The name getters turn null into an empty string, and the two full-name builders
 * rely on that when they pass parts to DatabaseObject.getFullName. A blank method name makes both
 * builders return an empty string.
 */
package com.norrolix.manager.model;

import com.norrolix.manager.model.ifs.IRunningItem;

public class RunningItem implements IRunningItem {
	private static final long serialVersionUID = 5337736637052405166L;

	/**
	 * 行号
	 */
	private int lineNum;
	
	/**
	 * 断点标记
	 */
	private int bpSeq;
	
	/**
	 * 源码
	 */
	private String lineContent;
	
	/**
	 * 模式名
	 */
	private String schName;
	
	/**
	 * 包名
	 */
	private String pkgName;
	
	/**
	 * 方法名
	 */
	private String methodName;
	
	/**
	 * 当前行是否为执行sql语句
	 */
	private boolean isCallSql;


	@Override
	public String getLineContent() {
		return lineContent;
	}

	@Override
	public void setLineContent(String lineContent) {
		this.lineContent = lineContent;
	}
	
	@Override
	public int getBpSeq() {
		return bpSeq;
	}

	@Override
	public void setBpSeq(int bpSeq) {
		this.bpSeq = bpSeq;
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
	public String getSchName() {
		// Null reads back as an empty string here and in the package and method getters, so these
		// getters never return null.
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
	public String getMethodName() {
		return methodName == null ? "" : methodName;
	}

	@Override
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	
	/**
	 * The guard tests the method name, not the package, so an item with a package but no method
	 * yields an empty string. Otherwise the schema and package form a two-part name.
	 */
	public String getPkgFullName() {
		if (DatabaseObject.isEmpty(getMethodName())) {
			return "";
		} else {
			String symbol = DatabaseObject.getFullName(new String[] { getSchName(), getPkgName() });
			return symbol;
		}
	}
	
	public String getMethodFullName() {
		if (DatabaseObject.isEmpty(getMethodName())) {
			return "";
		} else {
			// This branch is reached only with a non-empty method name, so the second test always
			// holds. An empty schema gives a one-part name from the method alone, e.g. method f
			// gives getFullName({"f"}), and any package is dropped.
			if (DatabaseObject.isEmpty(getSchName()) && DatabaseObject.isNotEmpty(getMethodName())) {
				return DatabaseObject.getFullName(new String[] { getMethodName() });
			} else {
				// With a schema present all three parts are passed, e.g. {S, P, f}. An empty
				// package still fills the middle slot as an empty string.
				String symbol = DatabaseObject.getFullName(new String[] { getSchName(), getPkgName(), getMethodName() });
				return symbol;
			}
		}
	}
	
	@Override
	public boolean isCallSql() {
		return isCallSql;
	}

	@Override
	public void setCallSql(boolean isCallSql) {
		this.isCallSql = isCallSql;
	}

}
