package com.norrolix.manager.dialog;

/**
 * 任务状态枚举
 */
enum TaskStatus {
    /**
     * 等待执行
     */
    WAITING,
    /**
     * 正在执行
     */
    RUNNING,
    /**
     * 执行错误
     */
    ERROR,
    /**
     * 已取消
     */
    CANCELED,
    /**
     * 已完成
     */
    FINISHED,
    /**
     * Task states; WAITING is the first constant.
     */
    ;
}
