/*
 * Finds implementations of an interface in jar files through the standard ServiceLoader mechanism,
 * so only classes listed in META-INF/services descriptors are found. Each jar gets its own
 * URLClassLoader parented to the interface's loader. ServiceLoader instantiates every listed
 * provider, and the list keeps their runtime classes. loadFromPath collects across all jars in a
 * directory and isolates failures per jar, while loadFromJar lets any failure reach the caller.
 */
package com.norrolix.manager.service.generate.util.impl;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.manager.service.generate.util.IGeneratorJarLoader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * SPI机制jar包加载类
 */
public class JarServiceLoader implements IGeneratorJarLoader {

	private static final Log log = LogFactory.getLog(JarServiceLoader.class);

	/**
	 * 单例模式持有者
	 */
	private static class holder {

		private static final JarServiceLoader INSTANCE = new JarServiceLoader();

	}

	/**
	 * 私有化构造器，防止被实例化
	 */
	private JarServiceLoader() {
		// 防止类外部实例化
	}

	/**
	 * 获取单例后对象
	 * 
	 * @return 实例对象
	 */
	public static JarServiceLoader getInstance() {
		return holder.INSTANCE;
	}

	@Override
	public List<Class<?>> loadFromJar(String jarFileName, Class<?> interfaceClass) throws Exception {
		File file = new File(jarFileName);

		// 加载JAR文件
		return loadSingleJarImplementing(file, interfaceClass);
	}

	@Override
	public List<Class<?>> loadFromPath(String directoryPath, Class<?> interfaceClass) throws Exception {
		File dir = new File(directoryPath);

		// 获取目录中所有的JAR文件
		File[] files = dir.listFiles((d, name) -> name.endsWith(".jar"));
		// 创建一个列表来保存找到的实现类
		List<Class<?>> implementingClasses = new ArrayList<Class<?>>();
		if (files != null) {
			for (File file : files) {
				// 加载JAR文件
				try {
					// Catching Throwable also covers ServiceConfigurationError, which
					// ServiceLoader throws when a listed provider cannot be found or created;
					// classes collected from earlier jars are kept.
					implementingClasses.addAll(loadSingleJarImplementing(file, interfaceClass));
				} catch (Throwable e) {
					// 单个jar包加载失败时记录日志并继续加载其余jar包
					log.error(e);
				}

			}
		}
		return implementingClasses;
	}

	/**
	 * 加载单个jar包实现SPI的实现类并返回
	 * 
	 * @param file           要加载的jar包对象
	 * @param interfaceClass 指定接口类
	 * @return 加载的所有实现类
	 */
	public <T> List<Class<?>> loadSingleJarImplementing(File file, Class<T> interfaceClass) throws Exception {
		// 创建一个列表来保存找到的实现类
		List<Class<?>> implementingClasses = new ArrayList<Class<?>>();

		if (file != null && file.getName().toLowerCase().endsWith(".jar")) {
			// 把jar包转成URL数组
			URL[] urls = { file.toURI().toURL() };

			// 用URL数组和当前的布类加载器创建一个新的类加载器
			URLClassLoader classLoader = new URLClassLoader(urls, interfaceClass.getClassLoader());
			// 使用ServiceLoader来加载实现了指定接口的类
			ServiceLoader<T> serviceLoader = ServiceLoader.load(interfaceClass, classLoader);
			// 遍历并实例化所有实现了接口的类
			for (T service : serviceLoader) {
				if (interfaceClass.isAssignableFrom(service.getClass())) {
					implementingClasses.add(service.getClass());
				}
			}
		}
		// 返回找到的实现类列表
		return implementingClasses;
	}
}
