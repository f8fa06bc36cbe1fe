/*
 * Keeps the state of each generation dialog in static concurrent maps keyed by a dialog ID: its
 * meta config, connection service, concurrent service, preview generator and a list of concurrent
 * objects. Callers store state with a set method, read it back with the matching get, and must
 * call the matching clear method to remove it, since nothing else in the class removes entries.
 * Services that do not depend on a dialog are handed out through the last four getters.
 */
package com.norrolix.manager.service.generate.util;

import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.service.generate.ConcurrentService;
import com.norrolix.manager.service.generate.ConfigService;
import com.norrolix.manager.service.generate.ConnectionService;
import com.norrolix.manager.service.generate.DbInfoService;
import com.norrolix.manager.service.generate.GenerateCommonService;
import com.norrolix.manager.service.generate.GeneratorService;
import com.norrolix.sdk.generate.IGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局上下文，管理所有的生成配置会话
 */
public class GenerateComponentContext {

    /**
     * Each map holds one entry per dialog ID; set replaces any existing entry, get returns null
     * when absent, and clear removes only that dialog's entry.
     */
    private static final Map<String, GenerateMetaConfig> METADATA_MAP = new ConcurrentHashMap<>();
    private static final Map<String, ConnectionService> CONNECTION_SERVICE_MAP = new ConcurrentHashMap<>();
    private static final Map<String, ConcurrentService> CONCURRENT_SERVICE_MAP = new ConcurrentHashMap<>();
    private static final Map<String, IGenerator> PREVIEW_GENERATOR_MAP = new ConcurrentHashMap<>();
    /**
     * Unlike the other maps, each dialog keeps a list here that grows with every
     * setConcurrentObject call.
     */
    private static final Map<String, List<Object>> CONCURRENT_OBJECT = new ConcurrentHashMap<>();

    private GenerateComponentContext() {
    }

    public static GenerateMetaConfig getMetaData(String genDialogID) {
        return METADATA_MAP.get(genDialogID);
    }

    public static void setMetaData(String genDialogID, GenerateMetaConfig metaData) {
        METADATA_MAP.put(genDialogID, metaData);
    }

    public static void clearMetaData(String genDialogID) {
        METADATA_MAP.remove(genDialogID);
    }

    public static ConnectionService getConnectionService(String genDialogID) {
        return CONNECTION_SERVICE_MAP.get(genDialogID);
    }

    public static void setConnectionService(String genDialogID, ConnectionService connectionService) {
        CONNECTION_SERVICE_MAP.put(genDialogID, connectionService);
    }

    public static void clearConnectionService(String genDialogID) {
        CONNECTION_SERVICE_MAP.remove(genDialogID);
    }

    public static ConcurrentService getConcurrentService(String genDialogID) {
        return CONCURRENT_SERVICE_MAP.get(genDialogID);
    }

    public static void setConcurrentService(String genDialogID, ConcurrentService concurrentService) {
        CONCURRENT_SERVICE_MAP.put(genDialogID, concurrentService);
    }

    public static void clearConcurrentService(String genDialogID) {
        CONCURRENT_SERVICE_MAP.remove(genDialogID);
    }

    public static IGenerator getPreviewGenerator(String genDialogID) {
        return PREVIEW_GENERATOR_MAP.get(genDialogID);
    }

    public static void setPreviewGenerator(String genDialogID, IGenerator previewGenerator) {
        PREVIEW_GENERATOR_MAP.put(genDialogID, previewGenerator);
    }

    public static void clearPreviewGenerator(String genDialogID) {
        PREVIEW_GENERATOR_MAP.remove(genDialogID);
    }

    /**
     * idx is the position in insertion order, so the first object set for a dialog is at 0.
     * Returns null when the dialog has no list, but an idx outside the list throws
     * IndexOutOfBoundsException.
     */
    public static Object getConcurrentobject(String genDialogID, int idx) {
        List<Object> tableObjectList = CONCURRENT_OBJECT.get(genDialogID);
        if (tableObjectList == null) {
            return null;
        }
        return tableObjectList.get(idx);
    }

    public static void setConcurrentObject(String genDialogID, Object concurrentObject) {
        // Creates the dialog's list on first use; later calls append to it.
        List<Object> tableObjectMap = CONCURRENT_OBJECT.get(genDialogID);
        if (tableObjectMap == null) {
            tableObjectMap = new ArrayList<>();
            CONCURRENT_OBJECT.put(genDialogID, tableObjectMap);
        }
        tableObjectMap.add(concurrentObject);
    }

    public static void clearConcurrentObject(String genDialogID) {
        // Drops the whole list, so indexes restart at 0 for the next object set for this dialog.
        CONCURRENT_OBJECT.remove(genDialogID);
    }

    /**
     * These return shared instances from getInstance, independent of any dialog ID.
     */
    public static DbInfoService getDbInfoService() {
        return DbInfoService.getInstance();
    }

    public static ConfigService getConfigService() {
        return ConfigService.getInstance();
    }

    public static GeneratorService getGeneratorService() {
        return GeneratorService.getInstance();
    }

    public static GenerateCommonService getGenerateCommonService() {
        return GenerateCommonService.getInstance();
    }
}
