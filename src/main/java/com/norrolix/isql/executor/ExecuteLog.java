/*
 * Records execution history as a list of top-level entries, each either a single statement log or
 * a group holding a batch's logs. The begin and end methods find the current group and item
 * through the ExecuteContext. A batch must therefore call beginGroupExecute before its items and
 * endGroupExecute after them, and each item needs beginItemExecute before addItemLog. Text
 * appended to an item is copied into its group, so a group's text reads as the whole batch
 * transcript.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Isql窗口执行日志类
 */
public class ExecuteLog
{

    private static ExecuteLog defaultInstance;

    /** 日志组属性名称 */
    private static final String LOG_GROUP = "logGroup";

    /** 日志项属性名称 */
    private static final String LOG_ITEM = "logItem";

    /**
     * 默认实例方法
     * @return
     */
    public static ExecuteLog getInstance()
    {
        // The shared log is created on the first call; newInstance gives separate logs, each with
        // its own list.
        if (defaultInstance == null)
        {
            defaultInstance = new ExecuteLog();
        }
        return defaultInstance;
    }

    /**
     * 创建新的实例
     * @return ExecuteLog
     */
    public static ExecuteLog newInstance()
    {
        return new ExecuteLog();
    }

    /**
     * 日志内容类
     */
    public static class LogItem extends AbstractTreeNode implements Cloneable
    {

        private boolean success;

        private String sql;

        private Date date;

        /**
         * Holds only this entry's own text; a group's buffer also receives its children's text
         * through append.
         */
        private StringBuilder textBuffer = new StringBuilder();

        public LogItem()
        {
            this.date = new Date();
        }

        /**
         * 获取执行时间
         * @return Date
         */
        public Date getDate()
        {
            return date;
        }

        /**
         * 是否成功
         * @return boolean
         */
        public boolean isSuccess()
        {
            return success;
        }

        /**
         * 设置执行结果
         * @param success
         */
        public void setSuccess(boolean success)
        {
            this.success = success;
        }

        /**
         * 获取执行SQL
         * @return String
         */
        public String getSql()
        {
            return sql;
        }

        /**
         * 设置SQL
         * @param sql
         */
        public void setSql(String sql)
        {
            this.sql = sql;
        }

        /**
         * 追加日志内容
         * @param text
         */
        public void append(String text)
        {
            textBuffer.append(text);
            // A child passes each appended text on to its group, so a group's text interleaves its
            // own messages with its children's in the order they were appended.
            if (parent != null)
            {
                ((LogGroup) parent).append(text);
            }
        }

        /**
         * 获取日志内容
         * @return String
         */
        @Override
        public String getText()
        {
            return textBuffer.toString();
        }

        @Override
        protected void loadChildren()
        {
        }

        @Override
        public boolean hasChildren()
        {
            return false;
        }

        /**
         * 设置父节点
         * @param parent
         */
        public void setParent(LogItem parent)
        {
            this.parent = parent;
        }

        @Override
        public LogItem clone()
        {
            LogItem log = null;
            try
            {
                // super.clone copies fields shallowly, so the buffer and child list are replaced
                // below to keep edits to the copy out of the original's text and list.
                log = (LogItem) super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                // Used when cloning is refused: a fresh entry takes the same SQL, result and date,
                // and its buffer and children are filled below just as on the normal path.
                log = new LogItem();
                log.sql = sql;
                log.success = success;
                log.date = date;
            }
            log.textBuffer = new StringBuilder();
            log.textBuffer.append(this.textBuffer);
            log.children = new ArrayList<ITreeNode>();
            log.children.addAll(this.children);
            // The child objects are shared, and after this loop each one points to the copy as its
            // parent, so their later appends go to the copy's text.
            for (ITreeNode child : log.children)
            {
                ((LogItem) child).parent = log;
            }
            return log;
        }
    }

    /**
     * 日志组类（用于批量SQL执行的日志组合）
     */
    public static class LogGroup extends LogItem
    {

        public LogGroup()
        {
            // A group's SQL is a localized label rather than a statement.
            setSql(Messages
                    .getMessage("isql.executor.execute_log.execute_sql_group"));
        }

        public void addLog(LogItem log)
        {
            // Setting the parent is what makes the child's later appends reach this group.
            this.addChild(log);
            log.setParent(this);
        }

        @Override
        public ITreeNode[] getChildren(boolean reload)
        {
            // Ignores reload and returns a new array built from the current children.
            return children.toArray(new ITreeNode[children.size()]);
        }

        @Override
        protected void loadChildren()
        {
        }

        @Override
        public boolean hasChildren()
        {
            return true;
        }
    }

    // 日志列表
    private List<LogItem> logs = new ArrayList<LogItem>();

    /**
     * 开始批量SQL的执行
     * @param context
     * @param msg
     */
    public void beginGroupExecute(ExecuteContext context, String msg)
    {
        LogGroup logGroup = new LogGroup();
        logGroup.append(msg);
        context.set(LOG_GROUP, logGroup);
        // Storing the group in the context makes the following beginItemExecute calls nest their
        // items under it instead of at the top level.
        logs.add(logGroup);
    }

    /**
     * 开始执行单条SQL
     * @param context
     * @param item
     * @param msg
     */
    public void beginItemExecute(ExecuteContext context, ExecuteItem item,
            String msg)
    {
        LogItem logItem = new LogItem();
        LogGroup logGroup = (LogGroup) context.get(LOG_GROUP);
        if (logGroup != null)
        {
            logGroup.addLog(logItem);
        }
        else
        {
            logs.add(logItem);
        }
        logItem.setSql(item.sql);
        // The item is attached before the message is appended, so the opening message also lands
        // in the group's text.
        logItem.append(msg);
        context.set(LOG_ITEM, logItem);
    }

    /**
     * 结束执行单条SQL
     * @param context
     * @param success
     * @param msg
     */
    public void endItemExecute(ExecuteContext context, boolean success,
            String msg)
    {
        // With no item in the context this does nothing, unlike addItemLog, which expects one.
        LogItem logItem = (LogItem) context.get(LOG_ITEM);
        if (logItem != null)
        {
            logItem.append(msg);
            logItem.setSuccess(success);
        }
    }

    /**
     * 添加日志项
     * @param context
     * @param msg
     */
    public void addItemLog(ExecuteContext context, String msg)
    {
        LogItem logItem = (LogItem) context.get(LOG_ITEM);
        logItem.append(msg);
    }

    /**
     * 日志元素执行结束
     * @param context
     * @param msg
     */
    public void endGroupExecute(ExecuteContext context, String msg)
    {
        LogGroup logGroup = (LogGroup) context.get(LOG_GROUP);
        logGroup.append(msg);

        // Success starts true, so a group with no children counts as successful; children true,
        // false, true give false.
        boolean success = true;
        for (ITreeNode child : logGroup.getChildren())
        {
            success = success && ((LogItem) child).isSuccess();
        }
        logGroup.setSuccess(success);
    }

    /**
     * 删除日志项
     * @param log
     * @return Set<LogItem>
     */
    public Set<LogItem> remove(LogItem log)
    {
        Set<LogItem> logItems = new HashSet<LogItem>();
        // An entry found at the top level is removed and returned on its own.
        if (!logs.remove(log))
        {
            if (log.getParent() != null)
            {
                log.getParent().removeChild(log);
                // A child is detached from its group, and the group is dropped from the top level
                // once it is empty. Only then does the returned set hold anything, namely that
                // group.
                if (log.getParent().getChildCount() == 0)
                {
                    logs.remove(log.getParent());
                    logItems.add((LogItem) log.getParent());
                }
            }
            else if (log instanceof LogGroup)
            {
                // A group outside the top-level list has each of its children removed recursively,
                // and the group itself is returned.
                for (ITreeNode node : ((LogGroup) log).getChildren())
                {
                    LogItem logNode = (LogItem) node;
                    this.remove(logNode);
                }
                logItems.add(log);
                return logItems;
            }
        }
        else
        {
            logItems.add(log);
        }
        return logItems;
    }

    /**
     * 清空日志
     */
    public void removeAll()
    {
        logs.clear();
    }

    /**
     * 删除第i条日志
     * @param i
     */
    public void remove(int i)
    {
        logs.remove(i);
    }

    /**
     * 获取日志长度
     * @return int
     */
    public int getSize()
    {
        return logs.size();
    }

    /**
     * 获取最后一个日志项
     * @return LogItem
     */
    public LogItem getLastLogItem()
    {
        if (logs.size() != 0)
        {
            return logs.get(logs.size() - 1);
        }
        return null;
    }

    /**
     * 获取第i条日志
     * @param i
     * @return LogItem
     */
    public LogItem get(int i)
    {
        return logs.get(i);
    }

    /**
     * 获取所有日志项
     * @return LogItem[]
     */
    public LogItem[] getAll()
    {
        // The array is a copy of the list, but the entries in it are shared.
        return logs.toArray(new LogItem[logs.size()]);
    }
}
