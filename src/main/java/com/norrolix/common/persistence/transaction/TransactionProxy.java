/*
 * Wraps a target in a JDK dynamic proxy for one interface. Each call either goes straight to the
 * target or is bracketed by begin, commit or rollback, and end on the current session's
 * TransactionManager. Which path it takes depends on the method's TransactionType, the thread's
 * session and whether a transaction is already running.
 */
package com.norrolix.common.persistence.transaction;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Puts an implementation behind its interface so that each call runs as the method's
 * {@link TransactionType} says: in a transaction on the current session's connection (joining
 * an open one; committed on return, rolled back on failure), or as it is.
 */
public class TransactionProxy implements InvocationHandler {

	private final Object target;

	private TransactionProxy(Object target) {
		this.target = target;
	}

	public static <T> T create(Class<T> iface, Object target) {
		Object proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface },
				new TransactionProxy(target));
		return iface.cast(proxy);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// equals, hashCode and toString reach the target directly and are never run in a
		// transaction.
		if (method.getDeclaringClass() == Object.class) {
			return invokeTarget(method, args);
		}
		Session session = SessionContext.currentSession();
		if (!needsTransaction(method) || session == null || session.getConnection() == null) {
			return invokeTarget(method, args);
		}
		TransactionManager transactionManager = session.getTransactionManager();
		// An outer proxied call already began the transaction, so this nested call joins it and
		// leaves commit and rollback to the outer call.
		if (transactionManager.isTransactionStarted()) {
			return invokeTarget(method, args);
		}
		transactionManager.beginTransaction();
		try {
			Object result = invokeTarget(method, args);
			transactionManager.commitTransaction();
			return result;
		} catch (Throwable t) {
			try {
				transactionManager.rollbackTransaction();
			} catch (TransactionException e) {
				// The rollback failure is kept as suppressed, so the caller still gets the
				// original failure.
				t.addSuppressed(e);
			}
			throw t;
		} finally {
			// Runs after commit or rollback to switch auto-commit back on and clear the started
			// flag.
			transactionManager.endTransaction();
		}
	}

	private boolean needsTransaction(Method method) {
		TransactionType type = method.getAnnotation(TransactionType.class);
		if (type == null) {
			type = method.getDeclaringClass().getAnnotation(TransactionType.class);
		}
		// A method annotation wins over one on the interface. With neither, the call runs in a
		// transaction.
		return type == null || !TransactionType.NO_TRANSACTION.equals(type.value());
	}

	private Object invokeTarget(Method method, Object[] args) throws Throwable {
		try {
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper, so callers and the rollback path see the target's
			// own exception.
			throw e.getCause();
		}
	}
}
