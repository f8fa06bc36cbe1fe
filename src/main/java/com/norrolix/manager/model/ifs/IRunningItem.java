/*
 * Declares a serializable bean contract for one step of a running program: its line number and
 * line content, the schema, package and method names, a bpSeq number, and whether the step calls
 * SQL.
 */
package com.norrolix.manager.model.ifs;

import java.io.Serializable;

public interface IRunningItem extends Serializable{

	public String getLineContent();
	public void setLineContent(String lineContent);
	
	public int getBpSeq();
	public void setBpSeq(int bpSeq);
	
	public int getLineNum();
	public void setLineNum(int lineNum);
	
	public String getSchName();
	public void setSchName(String schName);
	
	public String getPkgName();
	public void setPkgName(String pkgName);

	public String getMethodName();
	public void setMethodName(String methodName);
	
	public boolean isCallSql();
	public void setCallSql(boolean isCallSql);
}
