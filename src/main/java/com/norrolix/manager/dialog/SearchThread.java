/*
 * A named daemon thread, so it does not keep the JVM alive. stopFlag is volatile so that a stop
 * requested from another thread is seen at once.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.ReflectUtil;

/**
 * @ClassName: SearchThread
 * @Description: db对象搜索线程
 */
class SearchThread extends Thread {
    protected volatile boolean stopFlag = false;

    public SearchThread() {
        this.setName("Database-Object-Search");
        this.setDaemon(true);
    }

    public void doStop() {
        this.stopFlag = true;
        // 重置当前会话以中断正在执行的查询
        MiscUtil.execute(
                () -> ReflectUtil.executeMethod(SessionContext.currentSession(), "reset"));
        // The interrupt comes after the flag is set, so a thread woken from a sleep or wait
        // already sees stopFlag as true.
        this.interrupt();
    }
}
