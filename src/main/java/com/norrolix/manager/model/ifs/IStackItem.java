/*
 * Declares a serializable bean contract for one stack entry: a depth, the line number and content,
 * the schema, package and method names, a parameter text, and the names of a parent schema,
 * package and method.
 */
package com.norrolix.manager.model.ifs;

import java.io.Serializable;

public interface IStackItem extends Serializable{

	public int getDepth();
	public int getLineNum();
	public String getSchName();
	public String getPkgName();
	public String getMethodName();
	public String getLineContent();
	public String getParamContent();
	/**
	 * The parent names are kept as three separate strings beside the item's own three names.
	 */
	public String getParentSchName();
	public String getParentPkgName();
	public String getParentMethodName();
	
	public void setDepth(int depth);
	public void setLineNum(int lineNum);
	public void setSchName(String schName);
	public void setPkgName(String pkgName);
	public void setMethodName(String methodName);
	public void setLineContent(String lineContent);
	public void setParamContent(String paramContent);
	public void setParentSchName(String parentSchName);
	public void setParentPkgName(String parentPkgName);
	public void setParentMethodName(String parentMethodName);
}
