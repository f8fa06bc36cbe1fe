package com.norrolix.common.service.locator;

import com.norrolix.common.persistence.transaction.TransactionProxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the one implementation of a service interface: for {@code a.b.IXxxService} the class
 * {@code a.b.impl.XxxService} (or {@code a.b.imp.XxxService}), behind a proxy that honours
 * {@code @TransactionType}.
 */
public class ServiceLocator {

	/**
	 * Holds one proxied instance per interface; computeIfAbsent on this map creates it at most
	 * once, even for concurrent first calls.
	 */
	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<Class<?>, Object>();

	private ServiceLocator() {
	}

	public static <T> T getService(Class<T> iface) {
		// A failed lookup throws out of computeIfAbsent and stores nothing, so the next call looks
		// again.
		Object service = SERVICES.computeIfAbsent(iface,
				key -> TransactionProxy.create(iface, newImplementation(iface, "impl", "imp")));
		return iface.cast(service);
	}

	/**
	 * Creates the implementation of the interface: the class in one of the sub-packages whose name
	 * is the interface's without the leading "I".
	 */
	public static Object newImplementation(Class<?> iface, String... subPackages) {
		String simpleName = iface.getSimpleName();
		// IXxxService becomes XxxService. A name not of that form, such as Iterator or XxxService,
		// looks for XxxServiceImpl instead.
		String implName = simpleName.length() > 1 && simpleName.charAt(0) == 'I' && Character.isUpperCase(simpleName.charAt(1))
				? simpleName.substring(1)
				: simpleName + "Impl";
		String packageName = iface.getPackage().getName();
		ClassLoader loader = iface.getClassLoader();
		for (String subPackage : subPackages) {
			String className = packageName + "." + subPackage + "." + implName;
			Class<?> implClass;
			try {
				implClass = Class.forName(className, true, loader);
			} catch (ClassNotFoundException e) {
				// a plural first word takes its singular in the implementation's name (IExtGroupsService: ExtGroupService)
				className = packageName + "." + subPackage + "." + implName.replaceFirst("s(Service|Dao)$", "$1");
				try {
					implClass = Class.forName(className, true, loader);
				} catch (ClassNotFoundException notThere) {
					// Neither name is in this sub-package, so the next one is tried.
					continue;
				}
			}
			// Checked before an instance is made, so a misplaced class fails here with both names.
			if (!iface.isAssignableFrom(implClass)) {
				throw new IllegalStateException(className + " does not implement " + iface.getName());
			}
			try {
				// Needs an accessible no-argument constructor.
				return implClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Can not create " + className, e);
			}
		}
		throw new IllegalStateException("No implementation of " + iface.getName());
	}
}
