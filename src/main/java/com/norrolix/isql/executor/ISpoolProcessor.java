package com.norrolix.isql.executor;

import java.util.List;

/**
 * 执行结果导出处理器
 */
public interface ISpoolProcessor
{

    /**
     * 写消息
     * @param message
     */
    void writeMessage(String message);

    /**
     * 写入执行项
     * @param executeItems
     */
    void writeExecuteItems(List<ExecuteItem> executeItems);

    /**
     * 处理一条结果
     * @param cols
     * @param row
     */
    void writeResult(String[] cols, Object[] row);
    
    /**
     * 开始写一个结果
     * @param sql
     */
    void begin(String sql);
    
    /**
     * 结束写一个结果
     * @param sql
     */
    void end(String sql);
    
}
