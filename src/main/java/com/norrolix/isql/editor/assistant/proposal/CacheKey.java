package com.norrolix.isql.editor.assistant.proposal;

/**
 * 抽象类 定义查询缓存的过程中的参数等内容
 * 
 * 抽象类方法generateKey定义缓存底层真正的存储 isCanQuery表示本次查询是否需要更新该缓存 isAsync表示查询是同步或者异步，同步则需要等待获取值
 * 
 */
public abstract class CacheKey {

	/**
	 * 根据具体参数设计存储缓存的key
	 * 
	 * @return 缓存的key
	 */
	public abstract String generateKey();

	/**
	 * 本次查询是否需要更新该缓存，在具体实现中确定
	 * 
	 * @return 是否需要更新
	 */
	public abstract boolean isCanQuery();

	/**
	 * 本次查询是同步还是异步 同步需要超时等待获取值，而异步获取只短暂等待
	 * 
	 * @return 是否异步
	 */
	public abstract boolean isAsync();

}
