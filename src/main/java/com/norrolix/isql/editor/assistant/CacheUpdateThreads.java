/*
 * A static registry of cache update threads, keyed by host, port and user name, so sessions to the
 * same server and user share one thread. addUpdateThread first prunes the registry against the
 * given sessions. It then starts a thread for a connected editor session if none exists for its
 * key, giving the thread its own newly connected copy of that session. A thread is stopped and
 * removed once no connected session in the list has its key. updateCache and setCanRun let a
 * waiting thread start and ask for a refresh.
 */
package com.norrolix.isql.editor.assistant;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheUpdateThreads {

    /**
     * A ConcurrentHashMap, so updateThreads can remove entries while iterating its key set.
     */
    private static ConcurrentHashMap<String, CacheUpdateThread> threadMap = new ConcurrentHashMap<>();
    public CacheUpdateThreads() {
    }

    /**
     * 根据会话，添加缓存更新线程
     * @param editorSession	isql会话
     * @param allSession	当前所有的会话
     */
    public static void addUpdateThread(ISqlEditorSub sqlEditorSub, Session editorSession, List<Session> allSession) {

        // 根据会话建立缓存更新线程对象
        // 如果当前会话已经存在缓存更新线程对象，则不需要新建
        //1.更新threadMap
        updateThreads(allSession);

        //2.如果editorSession已连接，则新建并把相关信息放置到threadMap中
        String id = getSessionValue(editorSession);
        // getSessionValue returns an empty string only for a null session.
        if (StringUtil.isEmpty(id)) {
            return;
        }
        if (! isConnect(editorSession)) {
            return;
        }
        // An existing thread is kept and only its session is replaced. When getNewSession fails,
        // the thread gets null.
        if (threadMap.containsKey(id)) {
            //线程已存在但其持有的session已断开时，
            //使用editorSession新建连接重新赋值
            CacheUpdateThread thread = threadMap.get(id);
            Session session = thread.getSession();
            if (! isConnect(session)) {
                thread.setSession(getNewSession(editorSession));
            }
            return;
        }
        // A new thread starts with canRun false and idles until setCanRun or updateCache is called
        // for its key.
        CacheUpdateThread thread = new CacheUpdateThread(sqlEditorSub, getNewSession(editorSession));
        threadMap.put(id, thread);

        thread.start();
    }

    private static Session getNewSession(Session editorSession) {
        Session session = new Session();
        // Copies the editor session's settings and opens a separate connection. On any exception
        // it closes the copy and returns null.
        session.reset(editorSession, true);
        try {
            session.connect();
        } catch (Exception e) {
            MiscUtil.close(session);
            session = null;
        }
        return session;
    }

    /**
     * 根据会话，删除缓存更新线程
     * @param allSession	当前所有的会话，包括已断开的
     */
    public static void removeUpdateThread(List<Session> allSession) {

        // 如果该会话已经没有了，则需要移除并停止该会话的缓存更新线程
        //1.更新threadMap
        updateThreads(allSession);
    }

    /**
     * 根据给定的会话，清理没有的线程
     * @param allSession
     */
    private static void updateThreads(List<Session> allSession) {
        // Used as a set of the keys that have a connected session. Null, duplicate and
        // disconnected entries are skipped.
        Map<String, Boolean> map = new HashMap<>();
        //把当前已经连接上的会话放置到map中
        if (allSession != null) {
            for (int i = 0; i < allSession.size(); i++) {
                String id = getSessionValue(allSession.get(i));
                if (StringUtil.isEmpty(id)) {
                    continue;
                }
                if (map.containsKey(id)) {
                    continue;
                }
                //未连接的会话不放入map，其对应的线程将从threadMap中移除并退出
                if (! isConnect(allSession.get(i))) {
                    continue;
                }
                map.put(id, true);
            }
        }
        //如果存在的线程，但是map中没有，则需要取消/退出该线程
        for (String id : threadMap.keySet()) {
            if (! map.containsKey(id)) {
                // setStop only raises the flag; the thread closes its own session the next time
                // its loop checks it.
                CacheUpdateThread td = threadMap.remove(id);
                //线程退出时关闭其持有的session
                td.setStop();
            }
        }
    }

    public static String getSessionValue(Session session) {
        String id = "";
        if (session == null) {
            return id;
        }
        // Host "dbhost", port 1234 and user "admin" give "dbhost_1234_admin".
        id = session.getHost() + "_" + session.getPort() + "_" + session.getUserName();
        return id;
    }

    private static boolean isConnect(Session session) {
        if (session == null) {
            return false;
        }
        if (session.isConnect()) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前会话所关联的缓存更新线程的进度情况
     * @param session
     * @return
     */
    public static CacheUpdateProgress getCacheUpdateProgress(Session session) {
        // A null session yields an empty key, which is never stored, so the result is null.
        String id = getSessionValue(session);
        CacheUpdateThread thread = threadMap.get(id);
        if (thread != null) {
            return thread.getProgress();
        } else {
            return null;
        }
    }

    /**
     * 根据会话，更新缓存
     * @param session
     * @return
     */
    public static boolean updateCache(Session session) {
        String id = getSessionValue(session);
        CacheUpdateThread thread = threadMap.get(id);
        if (thread == null) {
            return false;
        }
        //设置可以执行状态
        thread.setCanRun(true);
        thread.update();
        return true;
    }

    /**
     *
     * 根据会话设置对应的线程可以执行
     * @param session
     */
    public static void setCanRun(Session session) {
        // Does nothing when no thread is registered for this key.
        String id = getSessionValue(session);
        CacheUpdateThread thread = threadMap.get(id);
        if (thread == null) {
            return;
        }
        thread.setCanRun(true);
    }
}
