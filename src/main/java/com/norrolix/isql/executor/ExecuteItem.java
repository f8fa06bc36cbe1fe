/*
 * Describes one statement to run and where it sits in the source text. Items can nest under a
 * parent, and the nesting shapes their displayed index.
 */
package com.norrolix.isql.executor;

import java.util.List;

/**
 * 执行节点。一个执行节点表示一条将要执行的SQL
 */
public class ExecuteItem
{

    /** 静态的COMMIT执行节点 */
    public static final ExecuteItem COMMIT = new ExecuteItem();

    /** 静态的ROLLBACK执行节点 */
    public static final ExecuteItem ROLLBACK = new ExecuteItem();

    /** 父节点 */
    public ExecuteItem parent;

    /** 节点待执行的SQL */
    public String sql;

    /** 执行索引 */
    public int index;

    /** 节点到执行文本开始端偏移量 */
    public int startOffset;

    /** 节点到执行文本结束端偏移量 */
    public int endOffset;

    /** 起始行号 */
    public int startLine;

    /** 执行参数 */
    public List<Object> params;

    /** 是否包含STRUCT参数 */
    public boolean containStructParam;

    /**
     * 获取文本格式索引
     * @return String
     */
    public String getIndexText()
    {
        // Indexes are joined from the root down: index 3, under a parent with index 2, under a
        // root with index 1, yields "1-2-3". A root item yields just its own index.
        return parent != null ? parent.getIndexText() + "-" + index : String
                .valueOf(index);
    }
}
