package com.norrolix.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches members that are not public API: calls methods and reads or sets fields by name,
 * searching the class and its superclasses. Failures come back unchecked.
 */
public class ReflectUtil {

	private ReflectUtil() {
	}

	public static ClassLoader getDefaultClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : ReflectUtil.class.getClassLoader();
	}

	public static Object executeMethod(Object target, String methodName) {
		return executeMethod(target, methodName, new Class[0], new Object[0]);
	}

	public static Object executeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		if (target == null) {
			throw new IllegalArgumentException("No object to call " + methodName + " on");
		}
		Method method = findMethod(target.getClass(), methodName, parameterTypes);
		try {
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// An exception thrown by the called method: a RuntimeException is rethrown unchanged,
			// and a checked exception or Error is wrapped in IllegalStateException.
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause
					: new IllegalStateException(cause.getMessage(), cause);
		} catch (IllegalAccessException | RuntimeException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Unlike executeMethod, a null target fails with NullPointerException before any lookup. The
	 * same holds for setFieldValue.
	 */
	public static Object getFieldValue(Object target, String fieldName) {
		Field field = findField(target.getClass(), fieldName);
		try {
			field.setAccessible(true);
			return field.get(target);
		} catch (IllegalAccessException | RuntimeException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static void setFieldValue(Object target, String fieldName, Object value) {
		Field field = findField(target.getClass(), fieldName);
		try {
			field.setAccessible(true);
			field.set(target, value);
		} catch (IllegalAccessException | RuntimeException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static Object newInstance(Class<?> clazz, Class<?>[] parameterTypes, Object[] args) {
		try {
			// Only constructors declared on clazz itself are found, because constructors are not
			// inherited.
			Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
			constructor.setAccessible(true);
			return constructor.newInstance(args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause
					: new IllegalStateException(cause.getMessage(), cause);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static Object newInstance(String className, Class<?>[] parameterTypes, Object[] args, ClassLoader loader) {
		try {
			// Passing true initialises the class, so its static initialisers run here.
			return newInstance(Class.forName(className, true, loader), parameterTypes, args);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * First the declared methods of any visibility on the class and then its superclasses. After
	 * that, getMethod adds public methods that come only from interfaces, such as default methods,
	 * which the superclass walk never reaches.
	 */
	private static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		try {
			return clazz.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException("No method " + name + " in " + clazz.getName(), e);
		}
	}

	/**
	 * Only superclasses are searched, not interfaces. If a subclass field hides one of the same
	 * name, the subclass field is the one found.
	 */
	private static Field findField(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new IllegalStateException("No field " + name + " in " + clazz.getName());
	}
}
