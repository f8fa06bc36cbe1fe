/*
 * A daemon thread that keeps the SQL assistant cache up to date for one connection. It sleeps
 * until setCanRun(true) is called. It then asks the DAO for the system-object status and, when
 * that changed and the assistant is enabled, reloads every object type in turn while recording
 * progress. After each pass it waits until update() has been called and the editor's update
 * interval has passed since the pass ended. setStop makes the loop close the session it holds and
 * return. Other threads set the flags and replace the session, and read progress only as a clone.
 */
package com.norrolix.isql.editor.assistant;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.ISqlAssistantDao;
import com.norrolix.isql.editor.assistant.state.BaseState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plsql.DBObjectType;

public class CacheUpdateThread extends Thread{
    private Session session;
    private ISqlEditorSub sqlEditorSub;

    /**
     * true：线程退出
     */
    private boolean stop;

    /**
     * true：需要更新
     */
    private boolean update;
    /**
     * true:可以开始执行更新操作
     */
    private boolean canRun;


    private CacheUpdateProgress progress = new CacheUpdateProgress();

    private static final boolean PRINT_USED_TIME = false;

    /**
     * 上次更新sysObjects数据时的时间和记录条数
     */
    private long[] lastObjectStatus = new long[2];

    /**
     * Time the last pass ended, set in the finally block; the wait loop measures the update
     * interval from here.
     */
    private long lastUpdateTime = 0;

    private ISqlAssistantDao sqlAssistantDao;

    public CacheUpdateThread(ISqlEditorSub sqlEditorSub, Session session) {
        sqlAssistantDao = DaoFactory.getDao(ISqlAssistantDao.class);
        // Set before start(), so this thread does not keep the JVM alive.
        setDaemon(true);
        setName("SQL-ASSISTANT-UPDATE_" + StringUtil.encrypt(CacheUpdateThreads.getSessionValue(session)));
        this.session = session;
        this.sqlEditorSub = sqlEditorSub;
    }
    @Override
    public void run() {
        while (true) {
            // The only exit from run(); it closes whichever session is held at that moment,
            // including one set later through setSession.
            if (stop) {
                MiscUtil.close(session);
                return;
            }
            if (! canRun) {
                //等待可以执行
                while (! stop && !canRun) {
                    try {
                        Thread.sleep(100);
                    } catch (Throwable e) {

                    }
                }
            }

            // Going back to the top lets the stop branch close the session in one place.
            if (stop) {
                continue;
            }

            long startTime = 0;
            try {
                // needUpdateCache runs first and stores the new status as a side effect, whatever
                // isAssistantEnable returns.
                if (needUpdateCache() && sqlEditorSub.isAssistantEnable()) {

                    startTime = System.currentTimeMillis();

                    progress.setCurUpdateTime(startTime);

                    updateAllObjects(session);
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (Throwable e) {
                    }
                }
            } catch (Throwable e) {
                progress.setError(e.getMessage());
            } finally {
                // The update request is cleared after every pass, so starting another pass needs a
                // new call to update().
                update = false;
                lastUpdateTime = System.currentTimeMillis();
                // startTime stays 0 when the pass only slept, so the timing and type in progress
                // change only after a refresh was started.
                if (startTime != 0) {
                    progress.setError("");
                    progress.setType(null);
                    progress.setLastUsedTime(System.currentTimeMillis() - startTime);
                    progress.setLastUpdateTime(startTime);
                }
            }

            // Leaves only when update is set and the interval has passed. With an interval of 5, a
            // pass that ends at t and an update() at t+1000 break the loop at about t+5000.
            while (! stop) {
                //判断是否有更新动作
                //如果有更新(用户操作SQL/DDL语句)，则需要更新，但是需要等待至少一个更新间隔
                //没有更新，继续等待
                boolean flag = false;
                if (update) {
                    long interval = 1000L * sqlEditorSub.getUpdatePromptsInterval();
                    if (System.currentTimeMillis() - lastUpdateTime > interval) {
                        flag = true;
                    }
                }
                if (flag) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (Throwable e) {

                }

            }

        }
    }

    /**
     * Order: all DB types, then SYNONYM_OBJS, then the schema types. The count is set before the
     * loop, so readers see the total while index and type move forward.
     */
    private void updateAllObjects(Session session) {
        long startTime = System.currentTimeMillis();

        List<DBObjectType> typeList = new ArrayList<>();
        typeList.addAll(Arrays.asList(BaseState.getDBTypes()));
        typeList.add(DBObjectType.SYNONYM_OBJS);
        typeList.addAll(Arrays.asList(BaseState.getSchemaTypes()));

        progress.setTypeCount(typeList.size());
        for (int i = 0; i < typeList.size(); i++) {
            DBObjectType t = typeList.get(i);
            progress.setType(t);
            progress.setTypeIndex(i);
            updateCache(session, t, sqlEditorSub);
        }
    }

    private void updateCache(Session session, DBObjectType t, ISqlEditorSub sqlEditorSub) {
        long startTime = System.currentTimeMillis();
        BaseState.updateCache(session, t, sqlEditorSub);
    }

    /**
     *
     * 查询系统表，判断是否需要更新缓存(总记录数、最新的更新时间)
     * true 需要更新
     * @return
     */
    private boolean needUpdateCache() {
        long startTime = System.currentTimeMillis();

        // The session is made current before the DAO call, so the query runs on this thread's own
        // connection.
        SessionContext.setCurrentSession(session);

        boolean flag = false;
        long[] newObjectStatus = this.sqlAssistantDao.getSysObjectsStatus();

        // The status starts as {0, 0}, so the first check is true unless the DAO also returns two
        // zeros, for example {t, 500} against {0, 0}.
        flag = newObjectStatus[0] != lastObjectStatus[0] || newObjectStatus[1] != lastObjectStatus[1];
        if (flag) {
            lastObjectStatus[0] = newObjectStatus[0];
            lastObjectStatus[1] = newObjectStatus[1];
        }

        return flag;
    }

    public CacheUpdateProgress getProgress() {
        return progress.clone();
    }

    public void setStop() {
        this.stop = true;
    }

    public void update() {
        this.update = true;
    }

    public void setCanRun(boolean canRun) {
        this.canRun = canRun;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Used by CacheUpdateThreads to swap in a new connection when the held one has dropped; the
     * value may be null.
     */
    public void setSession(Session session) {
        this.session = session;
    }
}
