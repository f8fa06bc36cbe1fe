/*
 * Keeps one SQLDebugger for each DebugForm in a static map and forwards start, continue, stop and
 * pause requests to it. A form's debugger is created on its first execute call, wired to the
 * form's message and status processors, DAO and breakpoint list, and then reused. stop and pause
 * do nothing until execute has created a debugger. shutdown must be called when the form goes away
 * to stop the debugger and drop its entry.
 */
package com.norrolix.manager.editor.debug;

import java.util.HashMap;

/**
 * <p>
 * Title: DebugEngine
 * </p>
 * <p>
 * Description: 调试引擎包装类，用来处理断点调试过程
 * </p>
 */
public class DebugEngine {
	// 一个debugForm 对应一个 SqlDebugger
	private static HashMap<DebugForm, SQLDebugger> sqlDeguggerMap = new HashMap<DebugForm, SQLDebugger>();

	public static void execute(DebugForm debugForm, int type, IDebugListener debugListener) {
		SQLDebugger sqlDebugger = sqlDeguggerMap.get(debugForm);
		if (sqlDebugger == null) {
			// Created only once per form; later calls reuse this instance, so its processors, DAO
			// and breakpoint list are never rewired.
			sqlDebugger = new NonBlockingSQLDebugger(debugForm.getContent().getShell(), debugForm.getSession());
			sqlDebugger.setMessageProcessor(debugForm.getMessageProcessor());
			sqlDebugger.setStatusProcessor(debugForm.getStatusProcessor());
			sqlDebugger.setDebugDao(debugForm.getDebugDao());
			sqlDebugger.setBpList(debugForm.getBreakPointList());
			sqlDeguggerMap.put(debugForm, sqlDebugger);
		}
		// 调用continue调试，将flag设置为true
		if ((type == SQLDebugger.ACTION_TYPE_START) || (type == SQLDebugger.ACTION_TYPE_CONTINUE)) {
			sqlDebugger.setContinueDebug(true);
		}
		// 适时更改最新的session
		sqlDebugger.setSession(debugForm.getSession());
		// Refreshing the session on every call lets a form whose session was replaced keep
		// debugging on the new one.
		sqlDebugger.execute(type, debugListener);
	}

	public static void stop(DebugForm debugForm) {
		SQLDebugger sqlDebugger = sqlDeguggerMap.get(debugForm);
		if (sqlDebugger != null)
			sqlDebugger.stop();
	}

	public static void pause(DebugForm debugForm) {
		SQLDebugger sqlDebugger = sqlDeguggerMap.get(debugForm);
		if (sqlDebugger != null)
			sqlDebugger.pause();
	}

	/**
	 * 根据DebugForm 获取相应的 SQLDebugger
	 * 
	 * @param debugForm
	 */
	public static SQLDebugger getSQLDebugger(DebugForm debugForm) {
		return sqlDeguggerMap.get(debugForm);
	}

	/**
	 * 移除指定的 debugForm 相应的 sqlDeguggerMap
	 * 
	 * @param debugForm
	 */
	public static void shutdown(DebugForm debugForm) {
		SQLDebugger sqlDebugger = sqlDeguggerMap.get(debugForm);
		if (sqlDebugger != null) {
			sqlDebugger.shutdown();
			sqlDeguggerMap.remove(debugForm);
		}
	}

	/***
	 * to return the map of the SQLDebugger objects
	 */
	public static HashMap<DebugForm, SQLDebugger> getSqlDebuggerMap() {
		// Returns the live map itself, so changes made through it affect the engine directly.
		return sqlDeguggerMap;
	}

}
