/*
 * Registers the default value for each manager setting in the store returned by
 * ManagerPreference.getPreferenceStore(). Defaults live apart from user values. A getter returns
 * the default until the user saves a value of their own, and performDefaults on the preference
 * pages brings it back. The connection type entries are generated per element of
 * ConnectionType.DEFAULT_CONNECTION_TYPES, so adding a type there adds its default name,
 * description and color keys here.
 */
package com.norrolix.manager.preference;

import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.model.ConnectionType;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * @description Manager 默认首选项声明
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
    /**
     * Takes no arguments, so the preference framework can create it reflectively.
     */
    public PreferenceInitializer() {
    }

    /**
     * 声明首选项的默认值
     */
    public void initializeDefaultPreferences() {
        // Every default below goes into this one store. ProgramPreferencePage binds its fields to
        // ToolPreference's store instead.
        IPreferenceStore preferenceStore = ManagerPreference.getPreferenceStore();
        // manager config
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_GENERAL_DISPLAY_LIMIT, true);
        // Caps the displayed result rows at 100 when the display limit flag just above it is on.
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_GENERAL_MAX_DISPLAY_ROW, 100);
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_ADD_DOUBLE_QUOTE_FOR_OBJECT_NAME, false);
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_SHOW_HOME_EDITOR, false);
        // navigator
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_NAVIGATOR_LOAD_BATCH, true);
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_NAVIGATOR_LOAD_BATCH_SIZE, 5000);
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_NAVIGATOR_HOVER_ENABLE, true);
        // editor
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_SHOW_COLUMN_DETAIL_ON_HEADER, true);
        // Stored as the string "0" rather than an int, so readers have to use getString for this
        // key and the next one.
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_AGENT_TYPE_NAME, "0");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_TRIGGER_DISPALY_TYPE, "0");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_OBJECT_SEARCH_BATCH_SIZE, 100);
        // connection-type
        for (ConnectionType connType : ConnectionType.DEFAULT_CONNECTION_TYPES) {
            // Builds a key per type from the prefix plus "_" plus the id. A type with id 1 gets
            // "manager.connectionTypeName_1", and names, descriptions and colors of different
            // types never collide.
            preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_CONNECTION_TYPE_NAME + "_" + connType.getId(), connType.getName());
            preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_CONNECTION_TYPE_DESC + "_" + connType.getId(), connType.getDesc());
            // PreferenceConverter saves the RGB in its comma-separated string form. getColor()
            // must return at least three entries, used as red, green and blue.
            PreferenceConverter.setDefault(preferenceStore
                    , PreferenceConstants.PREFERENCE_MANAGER_CONNECTION_TYPE_COLOR + "_" + connType.getId()
                    , new RGB(connType.getColor()[0], connType.getColor()[1], connType.getColor()[2]));
        }
        // debug
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_ENABLE_RESULT_LIMIT, true);
        // The length limit defaults to 10 and the row-count limit to 10000. Both apply when the
        // debug result limit flag above is true.
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_RESULT_LENGTH_LIMIT, 10);
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_RESULT_COUNT_LIMIT, 10000);
        // terminal
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_FONT_SIZE, 16);
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_MENU_ITEM_MAX_COUNT, 10);
        // Takes its value from the page's own constant, so the store default and
        // TerminalPreferencePage.performDefaults yield the same command.
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_DEFAULT_CMD, TerminalPreferencePage.DEFAULT_CMD);
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_THEME, TerminalPreferencePage.LIGHT);
        // navigator
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_NAVIGATOR_SEARCH_AUTO_RELOAD, false);
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_NAVIGATOR_SEARCH_CASE_SENSITIVE, true);
        // editor
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_ENABLE_EDITOR_MODE, false);
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_DOUBLE_CLICK_EXPAND, true);
        // ddl
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PREVIEW_SQL_BEFORE_UPDATE, false);
        // The null-value color defaults to a mid gray of 128 on each channel.
        PreferenceConverter.setDefault(preferenceStore, PreferenceConstants.PREFERENCE_MANAGER_NULL_VALUE_COLOR, new RGB(128, 128, 128));
        // 程序对象后缀
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PROC, ".prc");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_FUNC, ".fnc");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PKG, ".pck");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PKG_SPEC, ".spc");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PKG_BODY, ".bdy");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_CLASS, ".cls");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_CLASS_SPEC, ".clss");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_CLASS_BODY, ".clsb");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_TYPE, ".typ");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_TYPE_SPEC, ".tps");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_TYPE_BODY, ".tpb");
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_ERD, ".diagram");
        // 用户对象默认导出目录
        preferenceStore.setDefault(PreferenceConstants.PREFERENCE_MANAGER_DEFAULT_USER_OBJ_EXPORT_DIR
                , SystemUtil.getHomeOfOSUser(SystemUtil.getCurrentOSUserName()));
    }
}
