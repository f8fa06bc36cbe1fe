/*
 * A Function that also records how it is implemented outside the database: a language code, a
 * reference directory and the referenced function name, with getExtTypeName turning the code into
 * a label.
 */
package com.norrolix.manager.model;

public class ExternalFunction extends Function {
	public static final int TYPE_C = 0;
	public static final int TYPE_JAVA = 1;
	public static final int TYPE_CS = 2;
	public static final int TYPE_PYTHON2 = 3;
	public static final int TYPE_PYTHON3 = 4;

	private int extType = TYPE_C;
	private String refDir;
	private String refFuncName;
	
	public void setExtType(int extType) {
		this.extType = extType;
	}
	public int getExtType() {
		return extType;
	}
	public void setRefDir(String refDir) {
		this.refDir = refDir;
	}
	public String getRefDir() {
		return refDir;
	}
	public void setRefFuncName(String refFuncName) {
		this.refFuncName = refFuncName;
	}
	public String getRefFuncName() {
		return refFuncName;
	}
	/**
	 * Maps codes 0 to 4 to their labels; for example TYPE_PYTHON3 (4) gives "PYTHON3". Any other
	 * code gives an empty string rather than an error.
	 */
	public String getExtTypeName(){
		switch (extType) {
		case ExternalFunction.TYPE_C:
			return "C";
		case ExternalFunction.TYPE_JAVA:
			return "JAVA";
		case ExternalFunction.TYPE_CS:
			return "CS";
		case ExternalFunction.TYPE_PYTHON2:
			return "PYTHON2";
		case ExternalFunction.TYPE_PYTHON3:
			return "PYTHON3";
		default:
			return "";
		}
	}
}
