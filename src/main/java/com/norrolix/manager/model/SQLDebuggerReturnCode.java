/*
 * Defines the SQL breakpoint debugger's return codes as int constants. 0 marks a finished
 * statement, -9601 through -9608 mark debugging errors, and the positive value 6001 is the
 * fatal-error threshold.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

/**
 * 存储SQL断点调试的返回码
 *
 */
public class SQLDebuggerReturnCode implements Serializable {

	private static final long serialVersionUID = -3529581999784369307L;

	/**
	 * All members are static constants, so an instance carries no state.
	 */
	public SQLDebuggerReturnCode() {
		
	}
	
	/**
	 * SQL语句调试结束（正常SQL语句调试完毕）
	 */
	public static final int EC_DBG_FINISH = 0;
	
	/**
	 * 调试断点不合法
	 */
	public static final int EC_DBG_BREAK_INVALID = -9601;
	
	/**
	 * 指定行号或断点超过了函数总行数
	 */
	public static final int EC_DBG_LINE_OUTOF_RANGE = -9602;
	
	/**
	 * 当SQL语句处于自由态时，若使用resume命令调试该SQL语句则将返回此值
	 */
	public static final int EC_TIMER_INT = -9603;
	
	/**
	 * 调试对象不存在
	 */
	public static final int EC_DBG_OBJ_NOT_EXISTED = -9604;
	
	/**
	 * 无效调试语句
	 */
	public static final int EC_INVALID_DBG_STATEMENT = -9605;
	
	/**
	 * 其它调试错误
	 */
	public static final int EC_DBG = -9606;
	
	/**
	 * DStep与DSkip中标识数量不匹配
	 */
	public static final int EC_DBG_MARKS_NOT_MATCH = -9607;
	
	/**
	 * 调试方法未找到
	 */
	public static final int EC_DBG_METHOD_NOT_FOUND = -9608;
	
	/**
	 * DPI致命错误返回码（超过6001即认为是DPI致命错误）
	 */
	public static final int MAX_RUNTIME_EXCEPT_CODE = 6001;
	
}
