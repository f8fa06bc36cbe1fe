/*
 * Carries one execution's identity and a string-keyed scratch map that collaborators use to pass
 * objects between the steps of that execution.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.util.IdGenerator;

import java.util.HashMap;

/**
 * 执行上下文。一次执行即一次SQL执行所需数据
 */
public class ExecuteContext
{
    /** 该次执行的唯一标识 */
    private long contextKey;

    /** 该次执行相关数据的map */
    private HashMap<String, Object> dataMap = new HashMap<String, Object>();

    /**
     * 构造函数
     */
    ExecuteContext()
    {
        // Each context gets a freshly generated key; equality and hash use only this key, never
        // the map contents.
        contextKey = IdGenerator.generate();
    }

    @Override
    public int hashCode()
    {
        return new Long(contextKey).hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ExecuteContext)
        {
            if (((ExecuteContext) obj).contextKey == this.contextKey)
                return true;
        }
        return false;
    }

    /**
     * 执行过程中存放临时变量的方法
     * @param key
     * @param value
     */
    public void set(String key, Object value)
    {
        // Setting the same key again replaces the earlier value.
        dataMap.put(key, value);
    }

    /**
     * 获取变量值
     * @param key
     * @return
     */
    public Object get(String key)
    {
        return dataMap.get(key);
    }

    /**
     * 静态工厂方法
     * 创建一个执行上下文
     * @return
     */
    public static ExecuteContext createContext()
    {
        return new ExecuteContext();
    }
}
