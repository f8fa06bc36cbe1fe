/*
 * Declares a step debugger session driven over SQL. tryInitDebug takes the code, a blockPkgDebug
 * flag and initial variables. execDebug, pauseDebug and the step methods move execution, while
 * getStackItems, getVariables, getRunningItem and getVarValue read the current position and
 * values. Breakpoints can be set, cancelled singly or in bulk, and updated. commit, rollback,
 * clearDebug and closeDebugStmts are declared alongside these calls. getDebuggerResult takes the
 * run SQL, a start time in milliseconds and a cursor id. Every method carries the NO_TRANSACTION
 * marker.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.BreakPoint;
import com.norrolix.manager.model.DebugExplain;
import com.norrolix.manager.model.DebugInitVar;
import com.norrolix.manager.model.RunningItem;
import com.norrolix.manager.model.StackItem;
import com.norrolix.manager.model.Variable;
import com.norrolix.manager.model.debug.DebuggerResult;

import java.sql.SQLException;
import java.util.List;

public interface IDebugDao
{
    @TransactionType(value = "NO_TRANSACTION")
    void clearDebug(List<DebugInitVar> initVars) throws SQLException;

    /**
     * setBreakPoint returns a BreakPoint and declares Exception, which is broader than the
     * SQLException declared by cancelBreakPoint.
     */
    @TransactionType(value = "NO_TRANSACTION")
    BreakPoint setBreakPoint(BreakPoint breakPoint) throws Exception;

    @TransactionType(value = "NO_TRANSACTION")
    void cancelBreakPoint(BreakPoint breakPoint) throws SQLException;

    /**
     * The bulk cancel returns a List<BreakPoint>, whereas the single cancelBreakPoint returns
     * void.
     */
    @TransactionType(value = "NO_TRANSACTION")
    List<BreakPoint> cancelBreakPoints(List<BreakPoint> breakPoints) throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    void updateBreakPoints(List<BreakPoint> breakPoints) throws Exception;

    @TransactionType(value = "NO_TRANSACTION")
    void execDebug() throws SQLException;

    /**
     * pauseDebug declares no checked exception, unlike execDebug and the three step methods.
     */
    @TransactionType(value = "NO_TRANSACTION")
    void pauseDebug();

    @TransactionType(value = "NO_TRANSACTION")
    void stepIn() throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    void stepReturn() throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    void stepOver() throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    String getVarValue(String varName) throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    List<StackItem> getStackItems() throws SQLException;

    /**
     * The Variable type is fully qualified here and at getVariables(String[]), even though it is
     * also imported; both refer to the same model class.
     */
    @TransactionType(value = "NO_TRANSACTION")
    List<com.norrolix.manager.model.Variable> getVariables() throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    RunningItem getRunningItem() throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    boolean tryInitDebug(String code, boolean blockPkgDebug, List<DebugInitVar> initVars) throws Exception;

    @TransactionType(value = "NO_TRANSACTION")
    String getCode() throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    StackItem locateStack(String loc) throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    List<String> getPfObjNameList(String curSql);

    @TransactionType(value = "NO_TRANSACTION")
    List<DebugInitVar> getScanDebugInitVar(String curSql) throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    boolean isSupportExplain();

    @TransactionType(value = "NO_TRANSACTION")
    List<com.norrolix.manager.model.Variable> getVariables(String[] varName) throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    List<String> getExplains(List<DebugExplain> explains, StackItem si) throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    boolean isSupportCursorExplain();

    @TransactionType(value = "NO_TRANSACTION")
    void closeDebugStmts();

    @TransactionType(value = "NO_TRANSACTION")
    void commit() throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    void rollback() throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    boolean isFinished() throws SQLException;

    @TransactionType(value = "NO_TRANSACTION")
    String getPrintMsg();

    /**
     * getExcutedTime keeps that spelling; it returns a long and declares no exception.
     */
    @TransactionType(value = "NO_TRANSACTION")
    long getExcutedTime();
    
    @TransactionType(value = "NO_TRANSACTION")
    DebuggerResult getDebuggerResult(String runSql, long startMills , int dbmsGetCursorId);
}
