/*
 * Plain model of an alert entry on top of DatabaseObject: integer type, error type, error code and
 * delay time plus a free-text addition. Each value is read and written through a getter and setter
 * with no checks.
 */
package com.norrolix.manager.model;

public class Alert extends DatabaseObject {
	private int type; // 预警类型
	/** 错误类型 */
	private int errType;
	/** 错误代码 */
	private int errCode;
	/** 延时时间 */
	private int delayTime;
	/** 附加信息 */
	private String addText;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getErrType() {
		return errType;
	}

	public void setErrType(int errType) {
		this.errType = errType;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	public String getAddText() {
		return addText;
	}

	public void setAddText(String addText) {
		this.addText = addText;
	}
}
