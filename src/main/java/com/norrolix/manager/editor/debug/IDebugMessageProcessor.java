package com.norrolix.manager.editor.debug;

/**
 * 
 * 调试消息处理接口
 */
public interface IDebugMessageProcessor
{

    /**
     * 功能: 显示信息
     * 
     * @param message 信息内容
     * @param flag 结果类型(true表示调试结果，false表示调试过程中的异常) 
     *        <br>例如：调试存储过程的过程中创建临时表或往临时表插入数据的出错信息显示在异常信息选项卡，
     *        <br>最终调试结果(如通过'短线调试执行到存储过程'等方式)显示在调试结果选项卡。
     *        <br>true
     *        表示调试结果显示在哪，false表示异常信息显示在哪
     * @param errorCode 错误码
     */
    void message(String message, boolean flag, int errorCode);

    /**
     * 功能: 完成调试
     */
    void finish();

    /**
     * 功能: 说明正在调试中
     */
    void debuging();
}
