package com.norrolix.manager.editor.debug;

/**
 * 调试相关回调接口
 * 
 */
public interface IDebugListener {
    
    /**
     * 调试开始前的回调
     */
    void beforeDebuging();
    
    /**
     * 调试结束后的回调
     */
    void afterDebuging();

}
