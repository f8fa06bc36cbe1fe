/*
 * Keeps values in a size-bounded map under strings that a CacheKey generates, and refreshes them
 * by running tasks from the subclass on a cached thread pool. get reads the entry under the map
 * lock, returns it as is when the key forbids querying, and otherwise reloads when the value is
 * missing or older than validTime. Sync keys wait up to syncGetTimeout for the reload. Async keys
 * wait getTimeout, then pass the task to a CancleTask that waits taskTimeout more before storing
 * the result or cancelling. put stamps each value with the current time, and later ages are
 * measured from that stamp.
 */
package com.norrolix.isql.editor.assistant.proposal;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 抽象类，实现缓存的常见方法
 * 
 * 缓存中添加项目 泛型T表示缓存的值
 * 
 * 重要接口： 1、CacheTask<T>：用于查询或其它操作，并返回泛型变量的类 2、CacheKey:用于查询的条件
 * 
 */
public abstract class Cache<T> {

	private LinkedHashMap<String, CacheItem> caches;// 用于记录缓存
	private int validTime = 5000;// 缓存有效期，默认5s
	private int getTimeout = 200;// 异步获取值的超时时间，默认200ms
	private int syncGetTimeout = 600 * 1000;// 同步获取值的超时时间，默认600s
	private int taskTimeout = 5000;// 任务超时时间，默认5s
	private ExecutorService threadPool;

	/**
	 * 构造函数
	 * 
	 * @param name 缓存名称
	 * @param maxSize 最大缓存个数
	 */
	public Cache(String name, final int maxSize) {
		// The third argument true orders entries by access, so once size passes maxSize the least
		// recently read or written entry is dropped. For example, with maxSize 2, reading A and
		// then putting C evicts B. Reads reorder the map too, which is why get also locks caches.
		caches = new LinkedHashMap<String, Cache<T>.CacheItem>(maxSize, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
				if (size() > maxSize) {
					return true;
				}
				return false;
			}

		};
		threadPool = Executors.newCachedThreadPool();
	}

	/**
	 * 从缓存中获取变量
	 * 
	 * 优先从缓存中获取，如果该变量的缓存过期或者未缓存， 通过createNewTask异步或者同步来填充/更新变量
	 * 
	 * @param key 查询条件
	 * @return 泛型变量
	 */
	public T get(CacheKey key) {
		// 获取原始缓存项
		CacheItem cacheItem = null;
		synchronized (caches) {
			cacheItem = caches.get(key.generateKey());
		}
		T cacheValue = cacheItem != null ? cacheItem.obj : null;
		T reloadValue = null;
		// 直接返回结果，不需要查询
		if (!key.isCanQuery()) {
			return cacheValue;
		}
		// 是否需要加载新的值填充变量
		boolean reload = false;
		long currentTime = System.currentTimeMillis();
		if (cacheValue == null) {
			reload = true;
		} else {
			// The timestamp is moved forward before reloading, so other calls within the next
			// validTime return the stale value instead of starting more reloads. For example, with
			// validTime 5000, ts 1000 and now 7000, the age is 6000, so a reload runs and ts
			// becomes 7000.
			if ((currentTime - cacheItem.ts) > validTime) {
				reload = true;
				cacheItem.ts = currentTime;
			}
		}
		if (reload) {
			// 执行新的任务获取新的值
			CacheTask<T> task = createNewTask(key);
			threadPool.submit(task);

			try {
				// 等待一段时间，期望重新加载值能够在该时间内完成
				reloadValue = task.get(key.isAsync() ? getTimeout : syncGetTimeout, TimeUnit.MILLISECONDS);
				if (reloadValue != null) {
					put(task.getKey(), reloadValue);
				}
			} catch (Throwable e) {
				// 异步返回，处理任务的超时情况，交给CancleTask完成任务或者超时取消任务
				// 超时后并不会终止task，只是定义了一次等待时间
				if (key.isAsync()) {
					// Only async keys get a follow-up wait. For a sync key, a timeout or failure
					// just falls back to the cached value.
					threadPool.submit(new CancleTask(task, taskTimeout));
				}
			}
		}
		// Returns the fresh value when one arrived in time; otherwise returns the old one, which
		// may be stale or null.
		return reloadValue == null ? cacheValue : reloadValue;
	}

	/**
	 * 更新根据key更新缓存中项的值
	 * 
	 * @param key
	 *            缓存项的key
	 * @param value
	 *            缓存中的值，value是泛型
	 */
	public void put(CacheKey key, T value) {
		synchronized (caches) {
			caches.put(key.generateKey(), new CacheItem(value, System.currentTimeMillis()));
		}
	}

	/**
	 * 缓存中值描述的类，泛型T obj表示抽象的变量 ts表示最后的更新时间
	 *
	 */
	class CacheItem {
		T obj;
		long ts;

		public CacheItem(T obj, long ts) {
			this.obj = obj;
			this.ts = ts;
		}
	}

	/**
	 * 处理异步查询返回
	 *
	 */
	class CancleTask implements Runnable {
		private CacheTask<T> executeTask;
		private long timeout;

		CancleTask(CacheTask<T> executeTask, long timeout) {
			this.executeTask = executeTask;
			this.timeout = timeout;
		}

		@Override
		public void run() {
			try {
				// 处理任务取消超时处理
				T newValue = executeTask.get(timeout, TimeUnit.MILLISECONDS);
				if (newValue != null) {
					put(executeTask.getKey(), newValue);
				}
			} catch (Throwable e) {
				// 超时后取消该任务
				executeTask.cancle();
				// The cancle hook runs first so a subclass can act on its resource, then
				// cancel(true) stops the task itself.
				executeTask.cancel(true);
			}
		}
	}

	/**
	 * 创建新的缓存查询任务 可以让继承类具体定义操作内容
	 * 
	 * @param key 查询条件
	 * @return 查询任务
	 */
	public abstract CacheTask<T> createNewTask(CacheKey key);

}
