package com.norrolix.isql.executor;

/**
 * 执行结果类
 * <p>
 * result为执行的返回结果
 */
public class ExecuteResult
{
    /**
     * 对应的执行单元
     */
    private ExecuteItem executeItem;

    /**
     * 是否成功执行
     */
    private boolean successful;

    /**
     * 对应的执行SQL
     */
    private String sql;

    /**
     * 执行结果
     */
    private Object result;

    /**
     * 执行计划
     */
    private String explainPlan;

    /**
     * autoTrace计划
     */
    private String autoTrace;

    /**
     * 统计消耗的执行时间
     */
    private long elapsedTime;

    /**
     * 执行日志
     */
    private String printMessage;

    /**
     * 构造函数
     * @param successful
     */
    public ExecuteResult(boolean successful)
    {
        this.successful = successful;
    }

    /**
     * 构造函数
     * @param successful
     * @param elapsedTime
     */
    public ExecuteResult(boolean successful, long elapsedTime)
    {
        this.successful = successful;
        this.elapsedTime = elapsedTime;
    }

    /**
     * 获取待执行项
     * @return
     */
    public ExecuteItem getExecuteItem()
    {
        return executeItem;
    }

    /**
     * 设置待执行项
     * @param executeItem
     */
    public void setExecuteItem(ExecuteItem executeItem)
    {
        this.executeItem = executeItem;
    }

    /**
     * 获取执行结果
     * @return
     */
    public Object getResult()
    {
        return result;
    }

    /**
     * 设置执行结果
     * @param result
     */
    public void setResult(Object result)
    {
        this.result = result;
    }

    /**
     * 获取执行计划
     * @return String
     */
    public String getExplainPlan()
    {
        return explainPlan;
    }

    /**
     * 设置执行计划
     * @param explainPlan
     */
    public void setExplainPlan(String explainPlan)
    {
        this.explainPlan = explainPlan;
    }

    /**
     * 获取autoTrace计划
     * @return String
     */
    public String getAutoTrace()
    {
        return autoTrace;
    }

    /**
     * 设置autoTrace计划
     * @param autoTrace
     */
    public void setAutoTrace(String autoTrace)
    {
        this.autoTrace = autoTrace;
    }

    /**
     * 获取是否执行成功结果
     * @return boolean
     */
    public boolean isSuccessful()
    {
        return successful;
    }

    /**
     * 设置执行成功结果
     * @param successful
     */
    public void setSuccessful(boolean successful)
    {
        this.successful = successful;
    }

    /**
     * 获取消耗的时间
     * @return long
     */
    public long getElapsedTime()
    {
        return elapsedTime;
    }

    /**
     * 设置消耗时间
     * @param elapsedTime
     */
    public void setElapsedTime(long elapsedTime)
    {
        this.elapsedTime = elapsedTime;
    }

    /**
     * 获取待执行的SQL
     * @return String
     */
    public String getSql()
    {
        return sql;
    }

    /**
     * 设置待执行的SQL
     * @param sql
     */
    public void setSql(String sql)
    {
        this.sql = sql;
    }

    /**
     * 获取打印结果
     * @return String
     */
    public String getPrintMessage()
    {
        return printMessage;
    }

    /**
     * 设置打印结果
     * @param printMessage
     */
    public void setPrintMessage(String printMessage)
    {
        this.printMessage = printMessage;
    }
}
