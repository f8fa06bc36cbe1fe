/*
 * Checked exception with an optional message; the no-argument form leaves getMessage null.
 */
package com.norrolix.manager.model;

/**
 * 调试模式下发送 SQL 时出现的异常
 *
 */
public class DebugSqlException extends Exception{

	private static final long serialVersionUID = 1L;
	
	public DebugSqlException(String message){
		super(message);
	}
	
	public DebugSqlException(){
		super();
	}
}
