/*
 * Declares how classes of a given service interface are loaded from one jar or a directory.
 */
package com.norrolix.manager.service.generate.util;

import java.util.List;

public interface IGeneratorJarLoader {
    List<Class<?>> loadFromJar(String jarPath, Class<?> serviceInterface) throws Exception;
    List<Class<?>> loadFromPath(String dirPath, Class<?> serviceInterface) throws Exception;

}
