/*
 * Maps each manager setting to the string key under which it is kept in a JFace preference store.
 * PreferenceInitializer registers defaults under these keys, and the preference pages read and
 * write them. The string values are what get persisted, not the constant names, so changing a
 * value leaves settings already saved under the old string unreachable. The connection type keys
 * are only prefixes: callers append "_" and a connection type id to get one key per type. The
 * program postfix keys hold file name suffixes that must begin with a dot.
 */
package com.norrolix.manager.preference;

/**
 * @description 首选项存储key
 */
public class PreferenceConstants {
    /**
     * 一般设置==结果显示限制
     */
    public static final String PREFERENCE_MANAGER_GENERAL_DISPLAY_LIMIT = "manager.displayLimit";
    /**
     * 一般设置==结果显示最大行
     */
    public static final String PREFERENCE_MANAGER_GENERAL_MAX_DISPLAY_ROW = "manager.maxDisplayRow";
    /**
     * 一般设置==对象名自动添加双引号
     */
    public static final String PREFERENCE_MANAGER_ADD_DOUBLE_QUOTE_FOR_OBJECT_NAME = "manager.addDoubleQuoteForObjectName";
    /**
     * 一般设置==启动是否显示编辑器页签
     */
    public static final String PREFERENCE_MANAGER_SHOW_HOME_EDITOR = "manager.showHomeEditor";
    /**
     * 一般设置==是否启用欢迎页
     */
    public static final String PREFERENCE_MANAGER_ENABLE_ONLINE_DASHBOARD = "manager.enableOnlineDashboard";
    /**
     * 对象导航树==是否分批加载
     */
    public static final String PREFERENCE_MANAGER_NAVIGATOR_LOAD_BATCH = "manager.navigatorLoadBatch";
    /**
     * 对象导航树==分批加载大小
     */
    public static final String PREFERENCE_MANAGER_NAVIGATOR_LOAD_BATCH_SIZE = "manager.navigatorLoadBatchSize";
    /**
     * Holds a boolean for showing hover information in the object navigator tree.
     * PreferenceInitializer registers a default of true for it under the same string.
     */
    public static final String PREFERENCE_MANAGER_NAVIGATOR_HOVER_ENABLE = "manager.navigatorHoverEnable";
    /**
     * 编辑器设置==显示表列定义提示
     */
    public static final String PREFERENCE_MANAGER_SHOW_COLUMN_DETAIL_ON_HEADER = "manager.showColumnDetailOnHeader";
    /**
     * 连接类型==类型名称（键）
     */
    public static final String PREFERENCE_MANAGER_CONNECTION_TYPE_NAME = "manager.connectionTypeName";
    /**
     * 连接类型==类型描述（键）
     */
    public static final String PREFERENCE_MANAGER_CONNECTION_TYPE_DESC = "manager.connectionTypeDesc";
    /**
     * 连接类型==类型颜色（键）
     */
    public static final String PREFERENCE_MANAGER_CONNECTION_TYPE_COLOR = "manager.connectionTypeColor";
    /**
     * 代理类型名称
     */
    public static final String PREFERENCE_MANAGER_AGENT_TYPE_NAME = "manager.agentTypeName";
    /**
     * 触发器显示方式
     */
    public static final String PREFERENCE_MANAGER_TRIGGER_DISPALY_TYPE = "manager.triggerDiaplayType";
    /**
     * 调试日志==是否启用结果限制
     */
    public static final String PREFERENCE_MANAGER_DEBUG_ENABLE_RESULT_LIMIT = "manager.debug.ebableResultLimit";
    /**
     * 调试日志==结果长度限制
     */
    public static final String PREFERENCE_MANAGER_DEBUG_RESULT_LENGTH_LIMIT = "manager.debug.resultLengthLimit";
    /**
     * 调试日志==结果(行数)限制
     */
    public static final String PREFERENCE_MANAGER_DEBUG_RESULT_COUNT_LIMIT = "manager.debug.resultCountLimit";
    /**
     * 终端=终端主题
     */
    public static final String PREFERENCE_MANAGER_TERMINAL_THEME = "manager.terminal.theme";
    /**
     * 终端=终端字号
     */
    public static final String PREFERENCE_MANAGER_TERMINAL_FONT_SIZE = "manager.terminal.fontSize";
    /**
     * 终端=菜单显示最大数量
     */
    public static final String PREFERENCE_MANAGER_TERMINAL_MENU_ITEM_MAX_COUNT = "manager.terminal.menuItemMaxCount";
    /**
     * 终端=默认启动命令
     */
    public static final String PREFERENCE_MANAGER_TERMINAL_DEFAULT_CMD = "manager.terminal.defaultCmd";
    /**
     * 导航树==搜索区分大小写
     */
    public static final String PREFERENCE_MANAGER_NAVIGATOR_SEARCH_CASE_SENSITIVE = "manager.navigator.search.case_sensitive";
    /**
     * 导航树==自动加载(未加载的部分)
     */
    public static final String PREFERENCE_MANAGER_NAVIGATOR_SEARCH_AUTO_RELOAD = "manager.navigator.search.auto_reload";
    /**
     * 对象搜索==批量大小
     */
    public static final String PREFERENCE_MANAGER_OBJECT_SEARCH_BATCH_SIZE = "manager.navigator.objectSearch.batchSize";
    /**
     * 是否启用编辑器模式
     */
    public static final String PREFERENCE_MANAGER_ENABLE_EDITOR_MODE = "manager.enable_editor_mode";
    /**
     * 空值显示颜色
     */
    public static final String PREFERENCE_MANAGER_NULL_VALUE_COLOR = "manager.null_value_color";
    /**
     * 导航树==双击展开
     */
    public static final String PREFERENCE_MANAGER_DOUBLE_CLICK_EXPAND = "manager.double_click_expand";
    /**
     * 编辑DDL==保存时预览
     */
    public static final String PREFERENCE_MANAGER_PREVIEW_SQL_BEFORE_UPDATE = "manager.preview_sql_before_update";
    /**
     * 程序设置==存储过程
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PROC = "manager.program.file_postfix.proc";
    /**
     * 程序设置==函数
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_FUNC = "manager.program.file_postfix.func";
    /**
     * 程序设置==包
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PKG = "manager.program.file_postfix.pkg";
    /**
     * 程序设置==包规范
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PKG_SPEC = "manager.program.file_postfix.pkg_spec";
    /**
     * 程序设置==包体
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PKG_BODY = "manager.program.file_postfix.pkg_body";
    /**
     * 程序设置==类
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_CLASS = "manager.program.file_postfix.class";
    /**
     * 程序设置==类规范
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_CLASS_SPEC = "manager.program.file_postfix.class_spec";
    /**
     * 程序设置==类体
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_CLASS_BODY = "manager.program.file_postfix.class_body";
    /**
     * 程序设置==自定义类型
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_TYPE = "manager.program.file_postfix.type";
    /**
     * 程序设置==自定义类型规范
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_TYPE_SPEC = "manager.program.file_postfix.type_spec";
    /**
     * 程序设置==自定义类型体
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_TYPE_BODY = "manager.program.file_postfix.type_body";
    /**
     * 程序设置==ERD图
     */
    public static final String PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_ERD = "manager.program.file_postfix.type_erd";
    /**
     * 设置==默认的用户对象的导出目录
     */
    public static final String PREFERENCE_MANAGER_DEFAULT_USER_OBJ_EXPORT_DIR = "manager.default_user_obj_export_dir";
}
