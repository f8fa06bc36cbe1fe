/*
 * Builds random file-system paths in Windows, Linux or macOS style. The three checkbox settings
 * decide which styles are possible. doInitLocalField turns the ticked ones into availableTypes,
 * setProperty reruns it when any of them changes, and doGenerate picks one style at random and
 * calls the matching builder. Each builder writes a root folder from its static list into the
 * shared buffer sb, then generateCommonPath appends up to five more segments.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.util.ResourceUtils;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RandomUtils;

public class FilePathGenerator extends AbstractGenerator {
    /**
     * Folder names used for deeper segments in every style and also appended to the Windows roots,
     * so the static block must fill this list first.
     */
    public static final List<String> commonFolderList = new ArrayList<>();
    public static final List<String> windowsRootList = new ArrayList<>();
    public static final List<String> linuxRootList = new ArrayList<>();
    public static final List<String> macRootList = new ArrayList<>();

    static {
        commonFolderList.addAll(Arrays.asList("temp", "bin", "downloads", "desktop", "documents",
            "music", "pictures", "videos", "public", "private", "backup", "cache", "log", "config",
            "data", "game", "project", "workspace", "library", "share", "tools", "test", "common"));
        windowsRootList.addAll(Arrays.asList("windows", "users", "program files", "program Files (x86)",
            "programData", "temp"));
        windowsRootList.addAll(commonFolderList);
        linuxRootList.addAll(Arrays.asList("etc", "var", "usr", "opt", "mnt", "media", "srv", "proc",
            "sys", "dev", "boot", "lib", "lib64", "sbin", "bin", "home", "root", "tmp"));
        macRootList.addAll(Arrays.asList("Applications", "Library", "System", "Users", "Volumes", "bin",
            "cores", "dev", "etc", "home", "net", "private", "sbin", "tmp", "usr", "var"));
    }

    public FilePathGenerator() {
        availableTypes = new ArrayList<>();
    }

    public static final String GEN_CONF_PATH_WINDOWS = "pathWindows";
    public static final String GEN_CONF_PATH_LINUX = "pathLinux";
    public static final String GEN_CONF_PATH_MAC = "pathMac";

    protected List<String> availableTypes;

    /**
     * Reused by all three builders, each resetting its length to 0 first. toString copies the
     * content, so later calls don't change paths already returned.
     */
    protected StringBuilder sb = new StringBuilder();

    @Override
    public String getGeneratorName() {
        return "GEN_FILEPATH";
    }

    @Override
    protected void subInitKeys() {
        defaultGeneratorConfig.addKey(GEN_CONF_PATH_WINDOWS, true,
            new StringBuilder("Windows ").append(Messages.getMessage("manager.service.generate.generator.text.path")).toString(),
            PropertyWidgetType.CHECKBOX);
        defaultGeneratorConfig.addKey(GEN_CONF_PATH_LINUX, true,
            new StringBuilder("Linux ").append(Messages.getMessage("manager.service.generate.generator.text.path")).toString(),
            PropertyWidgetType.CHECKBOX);
        defaultGeneratorConfig.addKey(GEN_CONF_PATH_MAC, true,
            new StringBuilder("Mac ").append(Messages
                .getMessage("manager.service.generate.generator.text.path")).toString(),
            PropertyWidgetType.CHECKBOX);
    }

    @Override
    protected void subReset() {
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_PATH_WINDOWS);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_PATH_LINUX);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_PATH_MAC);
    }

    @Override
    protected Object doGenerate() {
        // If no style comes back, null is returned instead of a path.
        String type = ResourceUtils.getRandomElement(availableTypes);
        if (type == null) {
            return null;
        }
        switch (type) {
            case GEN_CONF_PATH_WINDOWS:
                return generateWindowsPath();
            case GEN_CONF_PATH_LINUX:
                return generateLinuxPath();
            case GEN_CONF_PATH_MAC:
                return generateMacPath();
            default:
                break;
        }
        return null;
    }

    @Override
    public void setProperty(String key, Object value) {
        // The super call comes first so that doInitLocalField reads the new checkbox value.
        super.setProperty(key, value);
        if (key.equals(GEN_CONF_PATH_WINDOWS) || key.equals(GEN_CONF_PATH_LINUX) ||
            key.equals(GEN_CONF_PATH_MAC)) {
            doInitLocalField();
        }
    }

    @Override
    protected void doInitLocalField() {
        // Rebuilt from scratch in a fixed order: Windows, Linux, Mac. With the defaults, all three
        // styles are candidates.
        availableTypes.clear();
        if ((boolean)defaultGeneratorConfig.getPropertyValue(GEN_CONF_PATH_WINDOWS)) {
            availableTypes.add(GEN_CONF_PATH_WINDOWS);
        }
        if ((boolean)defaultGeneratorConfig.getPropertyValue(GEN_CONF_PATH_LINUX)) {
            availableTypes.add(GEN_CONF_PATH_LINUX);
        }
        if ((boolean)defaultGeneratorConfig.getPropertyValue(GEN_CONF_PATH_MAC)) {
            availableTypes.add(GEN_CONF_PATH_MAC);
        }
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        return true;
    }

    /**
     * 生成的路径以随机盘符开头
     */
    public String generateWindowsPath() {
        sb.setLength(0);

        // Math.random() lies in [0,1), so 65 + r*26 cast to char falls in 'A'..'Z'. For r = 0.5,
        // 65 + 13 = 78 gives 'N', so the path starts like "N:\temp".
        sb.append((char)(65 + Math.random() * 26)).append(":");
        sb.append("\\").append(ResourceUtils.getRandomElement(windowsRootList));

        generateCommonPath(sb, 5, true);
        return sb.toString();
    }

    /**
     * Linux的根目录比较固定
     */
    public String generateLinuxPath() {
        sb.setLength(0);
        // Linux and Mac paths differ only in the root list. Both use / and the same folder list.
        sb.append("/").append(ResourceUtils.getRandomElement(linuxRootList));

        generateCommonPath(sb, 5, false);
        return sb.toString();
    }

    public String generateMacPath() {
        sb.setLength(0);
        sb.append("/").append(ResourceUtils.getRandomElement(macRootList));

        generateCommonPath(sb, 5, false);
        return sb.toString();
    }

    /**
     * 生成文件路径中常见的格式，分级，最多 level 级
     */
    public void generateCommonPath(StringBuilder sb, int level, boolean windows) {
        String separator = windows ? "\\" : "/";

        // The upper bound of nextInt is exclusive, so level + 1 allows 0 to level segments. With
        // level 5 a path gets 0 to 5 extra parts.
        int x = RandomUtils.nextInt(0, level + 1);
        for (int i = 0; i < x; ++i) {
            // Each segment has an even chance of being a common folder name or a random
            // alphanumeric name of 2 to 15 characters (the bound 16 is exclusive). For example,
            // "C:\temp" can grow to "C:\temp\cache\aB3".
            if (Math.random() > 0.5) {
                sb.append(separator).append(ResourceUtils.getRandomElement(commonFolderList));
            } else {
                sb.append(separator).append(RandomStringUtils.randomAlphanumeric(2, 16));
            }
        }
    }
}
