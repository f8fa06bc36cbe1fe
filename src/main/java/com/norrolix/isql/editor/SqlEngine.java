/*
 * Keeps one SQL executor per editor in a static map and exposes static entry points to run, stop
 * and shut down statements. On an editor's first run, execute builds a NonBlockingSQLExecutor and
 * wires the editor's document adapter and processors into it. On every run it refreshes the
 * session, options and preferences before starting. stop halts every executor bound to the same
 * session object and resets that connection; shutdown discards the editor's executor, so the next
 * execute creates a new one.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.persistence.jdbc.StatementPool;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.isql.executor.IExecuteListener;
import com.norrolix.isql.executor.NonBlockingSQLExecutor;
import com.norrolix.isql.executor.SQLExecutor;
import com.norrolix.isql.preference.IsqlPreference;

import java.util.Collection;
import java.util.HashMap;

/**
 * SqlEngine类中的static方法execute(...)为执行SQL语句入口，方法stop(...)为停止当前执行的语句，方法shutdown(...)为关闭语句执行。
 */
public class SqlEngine {

    /**
     * key:SqlEditor, value:SQLExecutor
     */
    private static HashMap<SqlEditor, SQLExecutor> sqlExecutorMap = new HashMap<SqlEditor, SQLExecutor>();

    /**
     * 执行SQL的入口
     * 
     * @param sqlEditor
     *            输入文档
     * @param type
     *            SQL执行类型
     * @param executeListener
     *            SQL执行完成的回调接口
     */
    public static void execute(SqlEditor sqlEditor, int type, IExecuteListener executeListener) {
        // The executor and its processors are wired only on an editor's first run; later runs
        // reuse the same instance.
        SQLExecutor sqlExecutor = sqlExecutorMap.get(sqlEditor);
        if (sqlExecutor == null) {
            sqlExecutor = new NonBlockingSQLExecutor(sqlEditor.getSqlTextViewer().getTextWidget().getShell(), sqlEditor
                    .getSession());
            sqlExecutor.setSqlDocument(new SqlExecutorDocument(sqlEditor));
            sqlExecutor.setMessageProcessor(sqlEditor.getMessageProcessor());
            sqlExecutor.setResultProcessor(sqlEditor.getResultProcessor());
            sqlExecutor.setSpoolProcessor(sqlEditor.getSpoolProcessor());
            sqlExecutor.setStatusProcessor(sqlEditor.getStatusProcessor());
            sqlExecutorMap.put(sqlEditor, sqlExecutor);
        }
        // These settings are copied on every call, so a session switch or a changed preference
        // applies to the next run.
        sqlExecutor.setSession(sqlEditor.getSession());
        sqlExecutor.setFlashbackQueryContion(sqlEditor.getFlashbackQueryContion());
        sqlExecutor.setAutoTraceLevel(sqlEditor.getAutoTraceLevel());
        sqlExecutor.setEt(sqlEditor.isEt());
        sqlExecutor.setContinueWhenError(IsqlPreference.isContinueWhenError());
        sqlExecutor.setAutoCommit(sqlEditor.isAutoCommit());
        sqlExecutor.setSplit(sqlEditor.getSplit());
        sqlExecutor.setEscapeProcessing(IsqlPreference.isEscapeProcessing());
        sqlExecutor.setShowExplainPlan(IsqlPreference.isShowPlan());
        sqlExecutor.execute(type, executeListener);
        sqlExecutor.setSqlEditor(sqlEditor);
    }

    /**
     * 停止SQL执行
     * 
     * @param sqlEditor
     *            输入文档
     */
    public static void stop(SqlEditor sqlEditor) {
        SQLExecutor sqlExecutor = sqlExecutorMap.get(sqlEditor);
        if (null != sqlExecutor) {
            final Session session = sqlExecutor.getSession();
            if (null != session) {
                Collection<SQLExecutor> values = sqlExecutorMap.values();
                for (SQLExecutor executor : values) {
                    // Executors of other editors are matched by identity of the Session object, so
                    // all work on that connection is halted, not just this editor's.
                    if (executor.getSession() == session && !executor.isStop()) {
                        executor.stop();
                    }

                }
                sqlExecutor.stop();
                // Only a connected session is reset. The task handed to MiscUtil.execute calls a
                // method named reset on the connection by reflection and then drops the connection
                // from StatementPool.
                if (session.isConnect()) {
                    MiscUtil.execute(new Runnable() {
                        public void run() {
                            ReflectUtil.executeMethod(session.getConnection(), "reset");
                            StatementPool.removeConnection(session.getConnection());
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns null for an editor that has never executed or has been shut down.
     */
    public static SQLExecutor getSQLExecutor(SqlEditor sqlEditor) {
        return sqlExecutorMap.get(sqlEditor);
    }

    /**
     * 关闭SQL执行
     * 
     * @param sqlEditor
     *            输入文档
     */
    public static void shutdown(SqlEditor sqlEditor) {
        SQLExecutor sqlExecutor = sqlExecutorMap.get(sqlEditor);
        if (null != sqlExecutor) {
            sqlExecutor.shutdown();
            // Removing the entry means the next execute for this editor builds a fresh executor.
            sqlExecutorMap.remove(sqlEditor);
        }

    }

    /**
     * 获取sqlExecutorMap
     * 
     * @return sqlExecutorMap
     */
    public static HashMap<SqlEditor, SQLExecutor> getSqlExecutorMap() {
        // Returns the live map itself, so changes made by callers alter the registry.
        return sqlExecutorMap;
    }
}
