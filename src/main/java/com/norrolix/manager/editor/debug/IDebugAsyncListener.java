package com.norrolix.manager.editor.debug;

/**
 * 异步操作的接口
 * 
 * @param <T> 任务执行的返回值 
 */
public interface IDebugAsyncListener<T> {
    
    /**
     * 执行任务
     * 
     * @return T 函数返回值为空型(void)时,可以用null填入任意返回值,如 return null;
     * @throws Throwable
     */
    T execute() throws Throwable;
    
    /**
     * 执行成功后的回调
     * 
     * @param t 执行结果
     */
    void onSuccess(T t);
 
    /**
     * 执行异常后的回调
     * 
     * @param caught 捕获的异常
     */
    void onFailure(Throwable caught);
    
}
