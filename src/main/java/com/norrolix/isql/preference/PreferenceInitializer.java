/*
 * Registers the default value of every isql preference key in the store returned by
 * IsqlPreference.getPreferenceStore(), so a key the user never set reads as the value given here.
 * Scalar defaults go through store.setDefault, and editor colours go through PreferenceConverter
 * as RGB triples. The script-manager folder default is built from the tool data directory, and the
 * last step hands the prompt defaults to IsqlPreference.setDefaultPromptConfig. The result-table
 * and script-manager preference pages in this package read and reset the same keys.
 */
package com.norrolix.isql.preference;

import com.norrolix.tool.Environment;
import com.norrolix.tool.Globals;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * 初始化默认设置
 * 
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// Defaults land in the same shared store that the preference pages bind to, so a key
		// spelled differently here and on a page gets no default.
		IPreferenceStore store = IsqlPreference.getPreferenceStore();
		store.setDefault("isql.autoOpenEditor", true); // 打开连接时自动打开SQL编辑器
		store.setDefault("isql.multiSession", true); // 多session：一个SQL编辑器对应一个session
		store.setDefault("isql.autoCommit", false); // 设置连接的自动提交状态的默认值
		store.setDefault("isql.escapeProcessing", true); // 设置连接的转义处理状态的默认值
		store.setDefault("isql.showPlan", false); // 默认不显示执行计划
		// The error-handling default reuses a constant from IsqlPreferencePage, so the value the
		// page offers and this default stay the same.
		store.setDefault("isql.continueWhenError", IsqlPreferencePage.ERROR_STOP);
		store.setDefault("isql.closePreviousResultPages", true);
		store.setDefault("isql.sqlLog", false);

		store.setDefault("isql.limitMemory", true);
		// Takes one fifth of Environment.maxMemory and divides it twice by 1024. For example, a
		// maxMemory of 1073741824 gives 214748364, then 209715, then 204 when each division
		// truncates.
		store.setDefault("isql.minFreeMemory", Environment.maxMemory / 5 / 1024 / 1024); // 限制使用的最大内存按JVM最大堆内存的五分之一计算

		store.setDefault("isql.result.maxLobSize", 10);
		// Row limiting is off by default, so the result page shows the maxRows editor disabled
		// until the box is ticked.
		store.setDefault("isql.result.limitResultSet", false);
		store.setDefault("isql.result.maxRows", 10000);
		// Page-count limiting is on by default, so the maxPages editor starts enabled on the
		// result page.
		store.setDefault("isql.result.limitResultSetPageCount", true);
		store.setDefault("isql.result.maxPages", 50);
		// Auto column width is on, and the result page enables the maxColWidth editor only while
		// this flag is true.
		store.setDefault("isql.result.autoColWidth", true);
		store.setDefault("isql.result.maxColWidth", 300);
		store.setDefault("isql.result.pagedResultSet", true);
		store.setDefault("isql.result.pageSize", 100);

		store.setDefault("isql.log.save", true);
		store.setDefault("isql.log.maxCount", 50);
		store.setDefault("isql.message.not.show", false);
		store.setDefault("isql.message.sql.maxLength", 1000);
		store.setDefault("isql.message.text.maxSize", 10000);
		// isql EditorPage
		store.setDefault("undoHistorySize", 25);
		store.setDefault("lineNumberRuler", false);
		store.setDefault("currentLine", true);
		store.setDefault("isql.editor.toggleMarkOccurrences", true);
		store.setDefault("isql.editor.returnnewline2newline", true);

		// isql AssistantPage
		store.setDefault("isql.editor.assistant.enable", true);
		store.setDefault("isql.editor.assistant.addDoubleQuoteForObjectName", false);
		store.setDefault("isql.editor.assistant.ignoreSchName", true);
		store.setDefault("isql.editor.assistant.autoUpdateCache", true);
		store.setDefault("isql.editor.assistant.updateInterval", 10);
		store.setDefault("isql.editor.assistant.resultLimit", 1000000);
		store.setDefault("isql.editor.assistant.specialCharacter", true);
		store.setDefault("isql.editor.assistant.spaceChar", true);
		store.setDefault("isql.editor.assistant.tabChar", false);
		store.setDefault("isql.editor.assistant.openBracketChar", false);
		store.setDefault("isql.editor.assistant.comma_char", false);
		store.setDefault("isql.editor.preCompileEnable", Globals.DM8 ? false : false);
		store.setDefault("isql.editor.promitObjectDefinition", false);

		// isql SyntaxColoring
		store.setDefault("isql.editor.syntax.coloring", true);
		store.setDefault("isql.editor.sql.keyword.bold", true);
		// PreferenceConverter writes each RGB as its default string form; readers must fetch it
		// back through PreferenceConverter.
		PreferenceConverter.setDefault(store, "isql.editor.current.line.highlight.color", new RGB(232, 242, 254));
		PreferenceConverter.setDefault(store, "isql.editor.sql.keyword.color", new RGB(0, 0, 255));
		PreferenceConverter.setDefault(store, "isql.editor.sql.datatype.color", new RGB(0, 128, 0));
		PreferenceConverter.setDefault(store, "isql.editor.sql.function.color", new RGB(128, 0, 64));
		PreferenceConverter.setDefault(store, "isql.editor.sql.string.color", new RGB(255, 0, 0));
		PreferenceConverter.setDefault(store, "isql.editor.sql.separator.color", new RGB(192, 192, 192));
		PreferenceConverter.setDefault(store, "isql.editor.sql.single.comment.color", new RGB(0, 128, 0));
		PreferenceConverter.setDefault(store, "isql.editor.sql.multi.comment.color", new RGB(0, 128, 0));

		// set 默认设置
		store.setDefault("isql.spool.enable", false);
		// The spool file type defaults to a constant from PreferenceConstants rather than a
		// literal.
		store.setDefault("isql.spool.data.file_type", PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_SHARE);
		store.setDefault("isql.spool.null", "NULL");
		store.setDefault("isql.spool.append", false);
		store.setDefault("isql.spool.timing", true);
		store.setDefault("isql.spool.heading", true);
		store.setDefault("isql.spool.feedback", true);
		store.setDefault("isql.spool.echo", true);

		store.setDefault("isql.enable_save_dirty_editor", true);
		store.setDefault("isql.save_interval", 60);

		store.setDefault("isql.showColumnDetailOnHeader", true);
		store.setDefault("isql.editor.foldingMenu", false);

		store.setDefault("isql.script_manager.custom", false);

		// The default script folder is a subfolder named isql under Globals.getToolDataDirPath().
		// ScriptManagerPreferencePage falls back to this default whenever the custom-path box is
		// unticked.
		File path = new File(Globals.getToolDataDirPath(), "isql");
		// Stored as an absolute path, so a relative tool data dir is resolved against the current
		// working directory at this moment.
		store.setDefault("isql.script_manager.path", path.getAbsolutePath());

		// gis 相关设置
		store.setDefault("isql.gis.default_srid", 4326);
		store.setDefault("isql.gis.max_object_size", 10000);
		store.setDefault("isql.gis.min_zoom_level", 18);
		// 智能提示
		IsqlPreference.setDefaultPromptConfig();
	}
}
