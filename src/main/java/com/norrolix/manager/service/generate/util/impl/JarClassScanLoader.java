/*
 * Finds concrete implementations of an interface inside jar files by scanning every class entry,
 * not by reading service descriptors. loadFromJar and loadFromPath both pass each jar to
 * loadSingleJarImplementing. That method opens a new URLClassLoader per jar, parented to the
 * interface's own loader, gets names from getClassNamesFromJar and loads each class without
 * initializing it. Classes that fail to load are logged and skipped, so one bad class does not
 * stop the rest of the jar. One shared instance is reached through getInstance, and no state is
 * kept between calls.
 */
package com.norrolix.manager.service.generate.util.impl;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.manager.service.generate.util.IGeneratorJarLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 扫描jar包加载实现类
 */
public class JarClassScanLoader implements IGeneratorJarLoader {

	protected static final Log log = LogFactory.getLog(JarClassScanLoader.class);

	/**
	 * 单例模式持有者
	 */
	private static class holder {

		/**
		 * The holder class is initialized only when getInstance first touches it, so the instance
		 * is created lazily and the JVM guarantees it is created once.
		 */
		private static final JarClassScanLoader INSTANCE = new JarClassScanLoader();

	}

	/**
	 * 私有化构造器，防止被实例化
	 */
	private JarClassScanLoader() {
		// 防止类外部实例化
	}

	/**
	 * 获取单例后对象
	 * 
	 * @return 实例对象
	 */
	public static JarClassScanLoader getInstance() {
		return holder.INSTANCE;
	}

	/**
	 * 从指定的JAR文件中加载实现类对象
	 * 
	 * @param jarFileName   jar包文件名
	 * @param interfaceClass 指定接口类型
	 * @return 加载到的实现类列表对象
	 */
	@Override
	public List<Class<?>> loadFromJar(String jarFileName, Class<?> interfaceClass) throws Exception {
		// 创建一个列表来保存找到的实现类
		List<Class<?>> implementingClasses = new ArrayList<Class<?>>();
		// 获取JAR文件
		File file = new File(jarFileName);
		// 加载JAR文件
		implementingClasses.addAll(loadSingleJarImplementing(file, interfaceClass));
		// 返回
		return implementingClasses;
	}

	/**
	 * 从指定的目录加载实现类对象
	 * 
	 * @param directoryPath  指定路径
	 * @param interfaceClass 指定接口类型
	 * @return 加载后的实现类列表对象
	 */
	@Override
	public List<Class<?>> loadFromPath(String directoryPath, Class<?> interfaceClass) throws Exception {
		File dir = new File(directoryPath);
		// 获取目录中所有的JAR文件
		File[] files = dir.listFiles((d, name) -> name.endsWith(".jar"));
		// 创建一个列表来保存找到的实现类
		List<Class<?>> implementingClasses = new ArrayList<Class<?>>();
		// listFiles returns null when the path is not a readable directory; that case yields an
		// empty list instead of an exception.
		if (files != null) {
			for (File file : files) {
				// 加载JAR文件
				implementingClasses.addAll(loadSingleJarImplementing(file, interfaceClass));
			}
		}
		return implementingClasses;
	}

	/**
	 * 加载单个jar包里的指定接口类
	 * 
	 * @param file           jar包文件
	 * @param interfaceClass 指定接口类
	 * @return 加载到的类列表
	 */
	public List<Class<?>> loadSingleJarImplementing(File file, Class<?> interfaceClass) throws Exception {
		List<Class<?>> implementingClasses = new ArrayList<Class<?>>();
		// A name not ending in .jar, in any letter case, returns an empty list without the file
		// being opened.
		if (file.getName().toLowerCase().endsWith(".jar")) {
			// 把jar包转成URL数组
			URL[] urls = { file.toURI().toURL() };
			// 用URL数组和当前的布类加载器创建一个新的类加载器
			// 类加载器保持打开，返回的类在使用时仍需通过它加载依赖的类和资源
			URLClassLoader classLoader = new URLClassLoader(urls, interfaceClass.getClassLoader());
			// 获取JAR文件中所有的类名
			List<String> classNames = getClassNamesFromJar(file);
			// 检查每个类是否是指定接口的实现且不是抽象类
			for (String className : classNames) {
				try {
					// Passing false skips static initializers, so scanning runs no code from the
					// scanned classes; initialization waits until the caller first uses a returned
					// class.
					Class<?> cls = Class.forName(className, false, classLoader);
					if (interfaceClass.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers())
							&& !cls.isInterface()) {
						implementingClasses.add(cls);
					}
				} catch (Exception | UnsatisfiedLinkError | NoClassDefFoundError | ExceptionInInitializerError
						| UnsupportedClassVersionError e) {
					log.error(e);
				}
			}
		}
		return implementingClasses;
	}

	/**
	 * 从jar包中读取所有的类名
	 * 
	 * @param jarFile jar包对象
	 * @return 类名列表
	 * @throws IOException
	 */
	private List<String> getClassNamesFromJar(File jarFile) throws IOException {
		List<String> classNames = new ArrayList<String>();

		// 获取JAR文件
		try (JarFile jar = new JarFile(jarFile);) {
			// 遍历JAR文件中的所有条目
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				// 如果条目的名称以.class结束，那么它是一个类
				String entryName = entry.getName();
				if (entryName.endsWith(".class")) {
					// 去掉.class后缀，然后将斜杠替换为点，得到类名
					String calssName = entryName.substring(0, entryName.length() - ".class".length()).replace('/',
							'.');
					classNames.add(calssName);
				}
			}
		}
		return classNames;
	}

}
