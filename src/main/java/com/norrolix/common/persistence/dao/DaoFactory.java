package com.norrolix.common.persistence.dao;

import com.norrolix.common.persistence.transaction.TransactionProxy;
import com.norrolix.common.service.locator.ServiceLocator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the one implementation of a DAO interface: for {@code a.b.dao.IXxxDao} the class
 * {@code a.b.dao.impl.XxxDao}, behind a proxy that honours {@code @TransactionType}. DAOs keep no
 * state of their own; they work on the thread's current session.
 */
public class DaoFactory {

	private static final Map<Class<?>, Object> DAOS = new ConcurrentHashMap<Class<?>, Object>();

	private DaoFactory() {
	}

	public static <T> T getDao(Class<T> iface) {
		// computeIfAbsent builds the proxy at most once per interface. All threads share that one
		// instance.
		Object dao = DAOS.computeIfAbsent(iface,
				key -> TransactionProxy.create(iface, ServiceLocator.newImplementation(iface, "impl")));
		return iface.cast(dao);
	}
}
