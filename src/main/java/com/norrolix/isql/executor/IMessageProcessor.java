package com.norrolix.isql.executor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;

import java.util.List;

/**
 * 消息处理器
 */
public interface IMessageProcessor
{

    /** 执行异常 */
    static final String MESSAGE_NULLPOINTER = Messages
            .getMessage("isql.executor.i_message_processor.system_error");

    /** 重新连接 */
    static final String MESSAGE_RECONNECT = Messages
            .getMessage("isql.executor.i_message_processor.reconnect");

    /** 执行SQL为空 */
    static final String MESSAGE_NO_SQL = Messages
            .getMessage("isql.executor.i_message_processor.no_sql_to_execute");

    /** 无法打开文件 */
    static final String MESSAGE_CANNOT_OPEN_FILE = Messages
            .getMessage("isql.executor.i_message_processor.can_not_open_file");

    /** 光标位置无效 */
    static final String MESSAGE_CURSOR_INVALID = Messages
            .getMessage("isql.executor.i_message_processor.make_sure_cursor_in_the_right_position");

    /** 执行被取消 */
    static final String MESSAGE_CANCELED = Messages
            .getMessage("isql.executor.i_message_processor.execute_has_been_cancled");

    /** 总执行条数 */
    static final String MESSAGE_TOTAL_SQL = Messages
            .getMessage("isql.executor.i_message_processor.execute_sql_count");

    /** 当前执行的SQL */
    static final String MESSAGE_EXECUTE_SQL = Messages
            .getMessage("isql.executor.i_message_processor.execute_sql_id")
            + SystemUtil.LINE_SEPARATOR + "{1}";

    /** 执行的时间 */
    static final String MESSAGE_SUCCESS = Messages
            .getMessage("isql.executor.i_message_processor.execute_success_cost");

    /** 执行编号 */
    static final String MESSAGE_SUCCESS_WITH_EXECUTE_ID = Messages
            .getMessage("isql.executor.i_message_processor.execute_success_cost_and_id");

    /** 成功执行条数 */
    static final String MESSAGE_SUCCESS_SQL = Messages
            .getMessage("isql.executor.i_message_processor.execute_success_sql_count");

    /** 执行失败条数 */
    static final String MESSAGE_FAIL_SQL = Messages
            .getMessage("isql.executor.i_message_processor.execute_fail_sql_count");

    /** 影响行数 */
    static final String MESSAGE_AFFECTED = Messages
            .getMessage("isql.executor.i_message_processor.effect_row_count");

    /** 影响行数超出 */
    static final String MESSAGE_AFFECTED_LIMIT = Messages
            .getMessage("isql.executor.i_message_processor.effect_row_more_than");

    /** 结果集过大加载提醒 */
    static final String MESSAGE_LOAD_RESULT_TOO_LARGE = Messages
            .getMessage("isql.executor.i_message_processor.resultset_is_too_huge_to_load");

    /** 事务不存在 */
    static final String MESSAGE_NO_TRANSACTION = Messages
            .getMessage("isql.executor.i_message_processor.no_transaction_exist");

    /** 提交成功 */
    static final String MESSAGE_COMMIT_SUCCESS = Messages
            .getMessage("isql.executor.i_message_processor.commit_success");

    /** 提交失败 */
    static final String MESSAGE_COMMIT_FAIL = Messages
            .getMessage("isql.executor.i_message_processor.commit_fail")
            + SystemUtil.LINE_SEPARATOR + "{0}";

    /** 回滚成功 */
    static final String MESSAGE_ROLLBACK_SUCCESS = Messages
            .getMessage("isql.executor.i_message_processor.rollback_success");

    /** 回滚失败 */
    static final String MESSAGE_ROLLBACK_FAIL = Messages
            .getMessage("isql.executor.i_message_processor.rollback_fail")
            + SystemUtil.LINE_SEPARATOR + "{0}";

    /**
     * 设置此次执行的标记
     * @param context
     */
    void setExecuteContext(ExecuteContext context);

    /**
     * 开始执行所有的sql
     * @param itemCount
     */
    void begin(int itemCount);

    /**
     * 开始执行一组sql
     * @param item
     */
    void one(ExecuteItem item);

    /**
     * 执行一组sql状态为成功(的情况下)
     * @param result
     */
    void success(ExecuteResult result);

    /**
     * 执行一组sql状态为成功(的情况下)
     * @param result
     * @param object
     */
    void success(ExecuteResult result, Object object);

    /**
     * 执行一组sql状态为成功(的情况下)
     * @param result
     * @param object
     * @param message
     */
    void success(ExecuteResult result, Object object, String message);

    /**
     * 执行一组sql,设置结果
     * @param item
     * @param message
     * @param reason
     */
    void result(ExecuteItem item, String message, Object... reason);

    /**
     * 执行一组sql状态为失败(的情况下)
     * @param item
     * @param e
     */
    void fail(ExecuteItem item, Throwable e);

    /**
     * 结束执行所有的sql,设置成功或者失败的数目
     * @param itemSuccessCount
     * @param itemFailCount
     */
    void end(int itemSuccessCount, int itemFailCount);

    /**
     * 执行被取消
     */
    void canceled();

    /**
     * 消息处理
     * @param item
     * @param message
     * @param reason
     */
    void message(ExecuteItem item, String message, Object... reason);

    /**
     * 错误消息处理
     * @param item
     * @param message
     * @param reason
     */
    void error(ExecuteItem item, String message, Object... reason);

    /**
     * 显示执行提示信息
     */
    void showMessage();

    /**
     * 设置执行结果导出处理器
     * @param spool
     */
    void setSpoolProcessor(ISpoolProcessor spool);

    /**
     * 处理参数日志
     * @param params
     * @param containStruct 
     */
    void param(List<Object> params, boolean containStruct);
}
