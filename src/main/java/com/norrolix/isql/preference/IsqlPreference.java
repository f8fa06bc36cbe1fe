/*
 * Exposes the isql settings kept in the editors plugin's preference store through static getters,
 * and uses part of them to style SQL text in a viewer. When the class loads, it registers default
 * values and builds a fixed table of nine syntax-coloring categories. Each category holds a
 * localized description and the color, bold and italic keys that processSyntaxColoring maps onto a
 * TextViewerConfiguration's text attributes. Two values are read once and cached in static fields:
 * the prompt configuration, taken from the store, and the auto-replace list, taken from a JSON
 * file. Their save methods write the store or file and update the cache, so getPromptConfig must
 * have run before savePromptConfig.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.gui.text.highlight.TextViewerConfiguration;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.assistant.SQLAssistantUtil;
import com.norrolix.common.sql.assistant.prompt.config.PromptConfig;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.JsonUtil;
import com.norrolix.isql.model.AutoReplaceItem;
import com.norrolix.isql.preference.assistant.SQLPromptPreferencePage;
import com.norrolix.tool.Globals;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

/**
 * isql偏好设置
 */

@SuppressWarnings("restriction")
public class IsqlPreference {

	/**
	 * Null until the first getPromptConfig call, after which that method returns this same object.
	 * savePromptConfig then updates it in place through reset rather than replacing it.
	 */
	private static PromptConfig PROMPT_CONFIG;
	/**
	 * Cached auto-replace items; null means the next getAutoReplaceItemList call reads the file
	 * again, and setDefaultAutoReplaceItemList sets it back to null.
	 */
	private static List<AutoReplaceItem> AUTO_REPLACE_ITEM_LIST; 
	
	/**
	 * Nine entries in a fixed order (keyword, datatype, function, operator, string, single-line
	 * comment, multi-line comment, separator, other). It is public and mutable, and both
	 * isSyntaxColoringProperty and the list overload of processSyntaxColoring iterate it.
	 */
	public static List<SQLTextAttribute> sqlTextAttributes;
	
	// 初始化偏好设置
	static {
		// 初始化默认偏好设置
		new PreferenceInitializer().initializeDefaultPreferences();
		// Default values are registered just above, while the class is first loaded, so the
		// getters below read those defaults until the user stores a value.
		sqlTextAttributes = new ArrayList<>();
		
		// The three keys set here must match the string literals in the four-argument
		// processSyntaxColoring; a category whose keys are not matched there is listed but never
		// applied to the viewer.
		SQLTextAttribute sqlTextAttribute = new SQLTextAttribute();
		sqlTextAttribute.descrition = Messages.getMessage("isql.preference.isql_preference.keyword");
		sqlTextAttribute.colorPreference="isql.editor.sql.keyword.color";
		sqlTextAttribute.boldPreference = "isql.editor.sql.keyword.bold";
		sqlTextAttribute.italicPreference = "isql.editor.sql.keyword.italic";
		sqlTextAttributes.add(sqlTextAttribute);
		
		sqlTextAttribute = new SQLTextAttribute();
		sqlTextAttribute.descrition = Messages.getMessage("isql.preference.isql_preference.datatype");
		sqlTextAttribute.colorPreference="isql.editor.sql.datatype.color";
		sqlTextAttribute.boldPreference = "isql.editor.sql.datatype.bold";
		sqlTextAttribute.italicPreference = "isql.editor.sql.datatype.italic";
		sqlTextAttributes.add(sqlTextAttribute);
		
		sqlTextAttribute = new SQLTextAttribute();
		sqlTextAttribute.descrition = Messages.getMessage("isql.preference.isql_preference.function");
		sqlTextAttribute.colorPreference="isql.editor.sql.function.color";
		sqlTextAttribute.boldPreference = "isql.editor.sql.function.bold";
		sqlTextAttribute.italicPreference = "isql.editor.sql.function.italic";
		sqlTextAttributes.add(sqlTextAttribute);
		
		sqlTextAttribute = new SQLTextAttribute();
		sqlTextAttribute.descrition = Messages.getMessage("isql.preference.isql_preference.operator");
		sqlTextAttribute.colorPreference="isql.editor.sql.operator.color";
		sqlTextAttribute.boldPreference = "isql.editor.sql.operator.bold";
		sqlTextAttribute.italicPreference = "isql.editor.sql.operator.italic";
		sqlTextAttributes.add(sqlTextAttribute);
		
		sqlTextAttribute = new SQLTextAttribute();
		sqlTextAttribute.descrition = Messages.getMessage("isql.preference.isql_preference.string");
		sqlTextAttribute.colorPreference="isql.editor.sql.string.color";
		sqlTextAttribute.boldPreference = "isql.editor.sql.string.bold";
		sqlTextAttribute.italicPreference = "isql.editor.sql.string.italic";
		sqlTextAttributes.add(sqlTextAttribute);
		
		sqlTextAttribute = new SQLTextAttribute();
		sqlTextAttribute.descrition = Messages.getMessage("isql.preference.isql_preference.single_line_comment");
		sqlTextAttribute.colorPreference="isql.editor.sql.single.comment.color";
		sqlTextAttribute.boldPreference = "isql.editor.sql.single.comment.bold";
		sqlTextAttribute.italicPreference = "isql.editor.sql.single.comment.italic";
		sqlTextAttributes.add(sqlTextAttribute);
		
		sqlTextAttribute = new SQLTextAttribute();
		sqlTextAttribute.descrition = Messages.getMessage("isql.preference.isql_preference.mult_line_comment");
		sqlTextAttribute.colorPreference="isql.editor.sql.multi.comment.color";
		sqlTextAttribute.boldPreference = "isql.editor.sql.multi.comment.bold";
		sqlTextAttribute.italicPreference = "isql.editor.sql.multi.comment.italic";
		sqlTextAttributes.add(sqlTextAttribute);
		
		sqlTextAttribute = new SQLTextAttribute();
		sqlTextAttribute.descrition = Messages.getMessage("isql.preference.isql_preference.separator");
		sqlTextAttribute.colorPreference="isql.editor.sql.separator.color";
		sqlTextAttribute.boldPreference = "isql.editor.sql.separator.bold";
		sqlTextAttribute.italicPreference = "isql.editor.sql.separator.italic";
		sqlTextAttributes.add(sqlTextAttribute);
		
		// The "other" entry uses the default.* keys, which processSyntaxColoring maps to
		// DEFAULT_TEXT_ATTRIBUTE.
		sqlTextAttribute = new SQLTextAttribute();
		sqlTextAttribute.descrition = Messages.getMessage("isql.preference.isql_preference.other");
		sqlTextAttribute.colorPreference="isql.editor.sql.default.color";
		sqlTextAttribute.boldPreference = "isql.editor.sql.default.bold";
		sqlTextAttribute.italicPreference = "isql.editor.sql.default.italic";
		sqlTextAttributes.add(sqlTextAttribute);
	}
	
	/**
	 * Every getter calls this anew and nothing here caches the store, so a value changed in the
	 * store is seen on the next call. Per IPreferenceStore, a key with no stored or default value
	 * reads as false, 0 or the empty string.
	 */
	public static IPreferenceStore getPreferenceStore() {
		return EditorsPlugin.getDefault().getPreferenceStore();
	}
	
	/**
	 * @return 是否自动打开编辑器
	 */
	public static boolean isAutoOpenEditor() {
		return getPreferenceStore().getBoolean("isql.autoOpenEditor");
	}
	
	/**
	 * @return 是否在多会话中打开sql编辑器
	 */
	public static boolean isMultiSession() {
		return getPreferenceStore().getBoolean("isql.multiSession");
	}
	
	/**
	 * @return 默认是否自动提交
	 */
	public static boolean isAutoCommit() {
		return getPreferenceStore().getBoolean("isql.autoCommit");
	}
	
	/**
	 * @return 是否处理含有花括号的特殊转义的 SQL 语法
	 */
	public static boolean isEscapeProcessing() {
		return getPreferenceStore().getBoolean("isql.escapeProcessing");
	}
	
	/**
	 * @return 是否显示执行计划
	 */
	public static boolean isShowPlan() {
		return getPreferenceStore().getBoolean("isql.showPlan");
	}
	
	/**
	 * @return 遇到错误的处理策略
	 */
	public static int isContinueWhenError() {
		// Returns an int code rather than a flag even though the name starts with "is"; callers
		// decide what each code means.
		return getPreferenceStore().getInt("isql.continueWhenError");
	}
	
	/**
	 * @return 是否执行新的SQL后关闭之前的结果页面
	 */
	public static boolean closePreviousResultPages() {
		return getPreferenceStore().getBoolean("isql.closePreviousResultPages");
	}
	
	/**
	 * @return 是否记录执行的SQL日志
	 */
	public static boolean logExecuteSql() {
		return getPreferenceStore().getBoolean("isql.sqlLog");
	}
	
	/**
	 * @return 是否限制内存
	 */
	public static boolean isLimitMemory() {
		return getPreferenceStore().getBoolean("isql.limitMemory");
	}
	
	/**
	 * @return 最小空闲内存
	 */
	public static int getMinFreeMemory() {
		// Read as an int; the unit is not fixed here and is up to the callers that compare it.
		return getPreferenceStore().getInt("isql.minFreeMemory");
	}
	
	/**
	 * @return sql文件读写的编码方式
	 */
	public static String getSqlFileEncoding() {
		// Returns the empty string, not null, when no encoding is stored or defaulted.
		return getPreferenceStore().getString("isql.sqlFileEncoding");
	}
	
	/**
	 * @return 是否使用语法着色
	 */
	public static boolean isUseSyntaxColoring() {
		return getPreferenceStore().getBoolean("isql.editor.syntax.coloring");
	}
	
	/**
	 * @return 是否预编译
	 */
	public static boolean isPreCompileEnable() {
		return getPreferenceStore().getBoolean("isql.editor.preCompileEnable");
	}
	
	/**
	 * @return sql编辑器语句分割符
	 */
	public static String getSplit() {
		// The statement separator is returned as a string, so it may be longer than one character.
		return getPreferenceStore().getString("isql.editor.split");
	}
	
	/**
	 * @return 是否自动提示对象定义
	 */
	public static boolean isObjDefinitionPrompEnable() {
		return getPreferenceStore().getBoolean("isql.editor.promitObjectDefinition");
	}

	/**
	 * @return 智能提示是否可用
	 */
	public static boolean isAssistantEnable() {
		return getPreferenceStore().getBoolean("isql.editor.assistant.enable");
	}
	
	/**
	 *  是否对对象名（表名、列名等）添加双引号
	 */
	public static boolean isAddDoubleQuoteForObjectName() {
		return getPreferenceStore().getBoolean("isql.editor.assistant.addDoubleQuoteForObjectName");
	}
	
	/**
	 * 	忽略模式名，如选中,则不显示模式名
	 */
	public static boolean isIgnoreSchName() {
		return getPreferenceStore().getBoolean("isql.editor.assistant.ignoreSchName");
	}
	
	/**
	 *  查询提示结果限制
	 */
	public static int getQueryPromptsLimit() {
		// An int limit; a key with no value reads as 0.
		return getPreferenceStore().getInt("isql.editor.assistant.resultLimit");
	}
	
	/**
	 * 自动提示是否启用特殊字符的提示
	 */
	public static boolean isAssistantSpecialCharacterEnable() {
		return getPreferenceStore().getBoolean("isql.editor.assistant.specialCharacter");
	}
	
	/**
	 * 是否将\r\n转换为\n
	 */
	public static boolean isRn2n() {
		// Only the stored flag; no newline conversion happens in this class.
		return getPreferenceStore().getBoolean("isql.editor.returnnewline2newline");
	}
	
	/**
	 * @return 结果集中LOB类型的数据的最大显示大小
	 */
	public static int getMaxLobSize() {
		return getPreferenceStore().getInt("isql.result.maxLobSize");
	}
	
	/**
	 * @return false表示不进行分页
	 */
	public static boolean isPagedResultSet() {
		// Read together with getPageSize: the page size applies only when this returns true.
		return getPreferenceStore().getBoolean("isql.result.pagedResultSet");
	}

	/**
	 * @return 分页大小
	 */
	public static int getPageSize() {
		return getPreferenceStore().getInt("isql.result.pageSize");
	}
	
	/**
	 * @return false表示不限制结果集大小
	 */
	public static boolean isLimitResultSet() {
		// Paired with getMaxRows, the same way the page flag pairs with the page size.
		return getPreferenceStore().getBoolean("isql.result.limitResultSet");
	}
	/**
	 * @return 结果集最大行数
	 */
	public static int getMaxRows() {
		return getPreferenceStore().getInt("isql.result.maxRows");
	}
	
	/**
	 * @return false表示不限制结果集页数
	 */
	public static boolean isLimitResultSetPageCount() {
		// Paired with getMaxPageCount.
		return getPreferenceStore().getBoolean("isql.result.limitResultSetPageCount");
	}
	
	/**
	 * @return 结果集最大页数
	 */
	public static int getMaxPageCount() {
		return getPreferenceStore().getInt("isql.result.maxPages");
	}
	
	/**
	 * @return 是否自动适配列宽
	 */
	public static boolean isAutoColWidth() {
		// Paired with getMaxColWidth.
		return getPreferenceStore().getBoolean("isql.result.autoColWidth");
	}
	
	/**
	 * @return 结果集最大列宽
	 */
	public static int getMaxColWidth() {
		return getPreferenceStore().getInt("isql.result.maxColWidth");
	}
	
	/**
	 * @return 文本消息最大长度
	 */
	public static int getMessageMaxSize() {
		return getPreferenceStore().getInt("isql.message.text.maxSize");
	}
	
	/**
	 * @return 消息显示执行SQL截取长度
	 */
	public static int getSqlDiaplayLength() {
		// Length at which the executed SQL is cut when shown in a message.
		return getPreferenceStore().getInt("isql.message.sql.maxLength");
	}
	
	/**
	 * @return 是否不显示消息
	 */
	public static boolean isNotShowMessage() {
		return getPreferenceStore().getBoolean("isql.message.not.show");
	}
	
	/**
	 * Plain holder of one coloring category: a display description (the field name is spelled
	 * "descrition") and the three preference keys for that category.
	 */
	public static class SQLTextAttribute {
		public String descrition;
		public String colorPreference;
		public String boldPreference;
		public String italicPreference;
	}
	
	/**
	 * 检查property是否为语法着色相关的偏好设置
	 * @param property 字符串属性名字等
	 * @return 是否为语法着色相关的偏好设置
	 */
	public static boolean isSyntaxColoringProperty(String property) {
		// Linear scan of the nine entries. equals is called on the stored keys, so a null property
		// gives false instead of throwing.
		for (SQLTextAttribute sqlTextAttribute:sqlTextAttributes) {
			if (sqlTextAttribute.colorPreference.equals(property)
					|| sqlTextAttribute.boldPreference.equals(property)
					|| sqlTextAttribute.italicPreference.equals(property)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 配置语法着色
	 */
	public static void processSyntaxColoring(IPreferenceStore preferenceStore, TextViewerConfiguration textViewerConfiguration) {
		// Applies every key of every category. The bold and italic calls for the same category
		// compute the same style, because each reads both flags, so the second call repeats the
		// first.
		for (SQLTextAttribute sqlTextAttribute:sqlTextAttributes) {
			processSyntaxColoring(preferenceStore, textViewerConfiguration, sqlTextAttribute, sqlTextAttribute.colorPreference);
			processSyntaxColoring(preferenceStore, textViewerConfiguration, sqlTextAttribute, sqlTextAttribute.boldPreference);
			processSyntaxColoring(preferenceStore, textViewerConfiguration, sqlTextAttribute, sqlTextAttribute.italicPreference);
		}
	}
	
	/**
	 * Acts only when property is the given attribute's color key, or its bold or italic key; any
	 * other property leaves the configuration unchanged. The matching key is then mapped by its
	 * literal text to one of the configuration's attribute fields.
	 */
	public static void processSyntaxColoring(IPreferenceStore preferenceStore
			, TextViewerConfiguration textViewerConfiguration
			, SQLTextAttribute sqlTextAttribute, String property) {
		// 语法着色颜色
		if (property.equals(sqlTextAttribute.colorPreference)) {
			// Reads the stored color for this key as an RGB; PreferenceConverter returns its own
			// default color when nothing is stored.
			RGB rgb = PreferenceConverter.getColor(preferenceStore, property);
			if (property.equals("isql.editor.sql.keyword.color")) {
				// The RGB is turned into a color through ColorFactory before it becomes the
				// keyword foreground.
				textViewerConfiguration.KEYWORD_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
			} else if (property.equals("isql.editor.sql.datatype.color")) {
				textViewerConfiguration.DATATYPE_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
			} else if (property.equals("isql.editor.sql.function.color")) {
				textViewerConfiguration.FUNCTION_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
			} else if (property.equals("isql.editor.sql.operator.color")) {
				textViewerConfiguration.OPERATOR_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
			} else if (property.equals("isql.editor.sql.string.color")) {
				// The "string" category styles only the single-quoted string attribute.
				textViewerConfiguration.SINGLE_QUOTE_STRING_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
			} else if (property.equals("isql.editor.sql.separator.color")) {
				textViewerConfiguration.SEPARATOR_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
			} else if (property.equals("isql.editor.sql.single.comment.color")) {
				textViewerConfiguration.SINGLE_LINE_COMMENT_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
			} else if (property.equals("isql.editor.sql.multi.comment.color")) {
				textViewerConfiguration.MULTI_LINE_COMMENT_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
			} else if (property.equals("isql.editor.sql.default.color")) {
				textViewerConfiguration.DEFAULT_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
			}
		} 
		// 是否加粗、是否斜体
		else if (property.equals(sqlTextAttribute.boldPreference) || property.equals(sqlTextAttribute.italicPreference)) {
			// Both flags are read whatever key changed, because one SWT style holds both. For
			// example, with bold stored true and italic just switched on, style becomes BOLD |
			// ITALIC and bold is kept.
			boolean isBold = preferenceStore.getBoolean(sqlTextAttribute.boldPreference);
			boolean isItalic = preferenceStore.getBoolean(sqlTextAttribute.italicPreference);
			int style;
			if (isBold && isItalic) {
				style = SWT.BOLD | SWT.ITALIC;
			} else if(isBold){
				style = SWT.BOLD;
			} else if (isItalic) {
				style = SWT.ITALIC;
			} else{
				// SWT.NORMAL is 0 and clears both bold and italic.
				style= SWT.NORMAL;
			}
			// Either key of the pair routes to the same attribute, since the style computed above
			// already combines both flags.
			if (property.equals("isql.editor.sql.keyword.bold") || 
					property.equals("isql.editor.sql.keyword.italic")) {
				textViewerConfiguration.KEYWORD_TEXT_ATTRIBUTE.setStyle(style);
			} else if (property.equals("isql.editor.sql.datatype.bold") || 
					property.equals("isql.editor.sql.datatype.italic")) {
				textViewerConfiguration.DATATYPE_TEXT_ATTRIBUTE.setStyle(style);
			} else if (property.equals("isql.editor.sql.function.bold") || 
					property.equals("isql.editor.sql.function.italic")) {
				textViewerConfiguration.FUNCTION_TEXT_ATTRIBUTE.setStyle(style);
			} else if (property.equals("isql.editor.sql.operator.bold") || 
					property.equals("isql.editor.sql.operator.italic")) {
				textViewerConfiguration.OPERATOR_TEXT_ATTRIBUTE.setStyle(style);
			} else if (property.equals("isql.editor.sql.string.bold") || 
					property.equals("isql.editor.sql.string.italic")) {
				textViewerConfiguration.SINGLE_QUOTE_STRING_TEXT_ATTRIBUTE.setStyle(style);
			} else if (property.equals("isql.editor.sql.separator.bold") || 
					property.equals("isql.editor.sql.separator.italic")) {
				textViewerConfiguration.SEPARATOR_TEXT_ATTRIBUTE.setStyle(style);
			} else if (property.equals("isql.editor.sql.single.comment.bold") || 
					property.equals("isql.editor.sql.single.comment.italic")) {
				textViewerConfiguration.SINGLE_LINE_COMMENT_TEXT_ATTRIBUTE.setStyle(style);
			} else if (property.equals("isql.editor.sql.multi.comment.bold") || 
					property.equals("isql.editor.sql.multi.comment.italic")) {
				textViewerConfiguration.MULTI_LINE_COMMENT_TEXT_ATTRIBUTE.setStyle(style);
			} else if (property.equals("isql.editor.sql.default.bold") || 
					property.equals("isql.editor.sql.default.italic")) {
				textViewerConfiguration.DEFAULT_TEXT_ATTRIBUTE.setStyle(style);
			}
		}
	}
	
	/**
	 * @return 是否开启日志功能
	 */
	public static boolean isSpool() {
		// Master switch for the spool settings below; this class does not check it when the other
		// spool getters are read.
		return getPreferenceStore().getBoolean("isql.spool.enable");
	}
	/**
	 * @return 跟踪文件名
	 */
	public static String getSpoolFile() {
		return getPreferenceStore().getString("isql.spool.file");
	}
	/**
	 * @return 跟踪文件类型
	 */
	public static int getSpoolDataFileType() {
		// File type as an int code, read together with the directory and file name getters below.
		return getPreferenceStore().getInt("isql.spool.data.file_type");
	}
	/**
	 * @return 跟踪文件所属目录
	 */
	public static String getSpoolDataFileDir() {
		return getPreferenceStore().getString("isql.spool.data.file_dir");
	}
	/**
	 * @return 跟踪文件名
	 */
	public static String getSpoolDataFileFile() {
		return getPreferenceStore().getString("isql.spool.data.file_file");
	}
	/**
	 * @return 是否开启回显
	 */
	public static boolean isEcho() {
		return getPreferenceStore().getBoolean("isql.spool.echo");
	}
	/**
	 * @return 是否开启反馈
	 */
	public static boolean isFeedBack() {
		return getPreferenceStore().getBoolean("isql.spool.feedback");
	}
	/**
	 * @return 是否显示标题
	 */
	public static boolean isHeading() {
		return getPreferenceStore().getBoolean("isql.spool.heading");
	}
	/**
	 * @return 是否开启计时
	 */
	public static boolean isTiming() {
		return getPreferenceStore().getBoolean("isql.spool.timing");
	}
	/**
	 * @return 行分割符
	 */
	public static String getRowSeparator() {
		// The separators and the quote are returned as stored strings, which may be empty.
		return getPreferenceStore().getString("isql.spool.rowSeparator");
	}
	/**
	 * @return 列分割符
	 */
	public static String getColumnSeparator() {
		return getPreferenceStore().getString("isql.spool.columnSeparator");
	}
	/**
	 * @return 文本引号
	 */
	public static String getTextQuote() {
		return getPreferenceStore().getString("isql.spool.textQuote");
	}
	/**
	 * @return 跟踪文件的编码
	 */
	public static String getEncoding() {
		return getPreferenceStore().getString("isql.spool.encoding");
	}
	/**
	 * @return null的显示方式
	 */
	public static String getNullString() {
		// Text written in place of a SQL null value.
		return getPreferenceStore().getString("isql.spool.null");
	}
	/**
	 * @return 追写到文件
	 */
	public static boolean isAppend() {
		return getPreferenceStore().getBoolean("isql.spool.append");
	}

	/**
	 * 	是否启用数据自动保存
	 */
	public static boolean isEnableSaveDirtyEditor() {
		return getPreferenceStore().getBoolean("isql.enable_save_dirty_editor");
	}

	/**
	 * @return 自动保存时间间隔，单位ms
	 */
	public static long getSaveInterval() {
		// Stored in seconds and returned in milliseconds, for example 30 becomes 30000. The long
		// multiplication keeps large values from overflowing an int.
		return getPreferenceStore().getLong("isql.save_interval") * 1000L;
	}

	/**
	 * 是否在表头上展示列详细信息
	 */
	public static boolean isShowColumnDetailOnHeader() {
		// Simple flag getter; the same pattern holds for the menu and occurrence flags that
		// follow.
		return getPreferenceStore().getBoolean("isql.showColumnDetailOnHeader");
	}
	
	public static boolean isAdvancedMenuEnable() {
		return getPreferenceStore().getBoolean("isql.editor.advancedMenu");
	}
	
	public static boolean isToggleMarkOccurrences() {
		return getPreferenceStore().getBoolean("isql.editor.toggleMarkOccurrences");
	}
	
	public static boolean isFoldingMenuEnable() {
		return getPreferenceStore().getBoolean("isql.editor.foldingMenu");
	}

	/**
	 * Reads the assistant.* update keys; getPromptConfig reads a separate sqlPrompt.updateInterval
	 * key.
	 */
	public static boolean isAutoUpdatePrompts() {
		return getPreferenceStore().getBoolean("isql.editor.assistant.autoUpdateCache");
	}
	
	/**
	 * @return 提示内容更新的时间间隔
	 */
	public static int getUpdatePromptsInterval() {
		return getPreferenceStore().getInt("isql.editor.assistant.updateInterval");
	}
	
	/**
	 * @return 返回自动提示的特殊字符
	 */
	public static char[] getCompletionProposalSpecialCharacters() {
		// With either switch off, the result is an empty array, so no character triggers
		// completion.
		if (!isAssistantEnable() || !isAssistantSpecialCharacterEnable()) {
			return new char[0];
		}
		// Characters are appended in a fixed order: space, tab, open bracket, comma. For example,
		// with only space and comma enabled the result is {' ', ','}.
		StringBuilder sb = new StringBuilder();
		if (getPreferenceStore().getBoolean("isql.editor.assistant.spaceChar")) {
			sb.append(' ');
		}
		if (getPreferenceStore().getBoolean("isql.editor.assistant.tabChar")) {
			sb.append('\t');
		}
		if (getPreferenceStore().getBoolean("isql.editor.assistant.openBracketChar")) {
			sb.append('(');
		}
		if (getPreferenceStore().getBoolean("isql.editor.assistant.comma_char")) {
			sb.append(',');
		}
		// Returns an empty array when every switch is off, even though both enable flags passed.
		return sb.toString().toCharArray();
	}
	
	/**
	 * @return 返回脚本管理文件夹路径
	 */
	public static String getScriptManagerPath() {
		// Returns the stored path as is; getters here do not check whether it exists.
		return getPreferenceStore().getString("isql.script_manager.path");
	}
	
	public static boolean isEnableModifyScriptManagerPath() {
		return getPreferenceStore().getBoolean("isql.script_manager.custom");
	}
	
	/**
	 * @return gis默认坐标系
	 */
	public static int getGisDefaultSrid() {
		// Coordinate system id read as an int.
		return getPreferenceStore().getInt("isql.gis.default_srid");
	}

	/**
	 * @return gis单个显示对象最大大小
	 */
	public static int getGisMaxObjectSize() {
		return getPreferenceStore().getInt("isql.gis.max_object_size");
	}
	/**
	 * @return gis地图允许缩放的最小级别
	 */
	public static int getGisMinZoomLevel() {
		return getPreferenceStore().getInt("isql.gis.min_zoom_level");
	}
	
	/**
	 * @return gis默认地理底图
	 */
	public static String getGisDefaultTile() {
		return getPreferenceStore().getString("isql.gis.default_tile");
	}
	
	/**
	 * Lazy: only the first call reads the store, and later calls return the cached object even if
	 * the store has changed since, unless savePromptConfig updates it. The cache update settings
	 * in SQLAssistantUtil are also pushed only on this first call.
	 */
	public static PromptConfig getPromptConfig() {
		if (PROMPT_CONFIG != null) {
			return PROMPT_CONFIG;
		}
		PromptConfig promptConfig = new PromptConfig();
		boolean enable = getPreferenceStore().getBoolean("isql.editor.sqlPrompt.enable");
		promptConfig.setEnable(enable);
		boolean addDoubleQuote = getPreferenceStore().getBoolean("isql.editor.sqlPrompt.addDoubleQuote");
		promptConfig.setAddDoubleQuote(addDoubleQuote);
		boolean ignoreSchemaName = getPreferenceStore().getBoolean("isql.editor.sqlPrompt.ignoreSchName");
		promptConfig.setIgnoreSchemaName(ignoreSchemaName);
		boolean addTableNameForColumn = getPreferenceStore().getBoolean("isql.editor.sqlPrompt.addTableNameForColumn");
		promptConfig.setAddTableNameForColumn(addTableNameForColumn);
		boolean maintainColumnCreationOrder = getPreferenceStore().getBoolean("isql.editor.sqlPrompt.maintainColumnCreationOrder");
		promptConfig.setMaintainColumnCreationOrder(maintainColumnCreationOrder);
		int updatePromptsInterval = getPreferenceStore().getInt("isql.editor.sqlPrompt.updateInterval");
		// The update interval does not go into PromptConfig; it is passed to SQLAssistantUtil
		// under the "updatePromptsInterval" key, together with "sessionAliveTime" set to
		// Integer.MAX_VALUE.
		Map<String, Integer> map = new HashMap<>();
		map.put("updatePromptsInterval", updatePromptsInterval);
		map.put("sessionAliveTime", Integer.MAX_VALUE);
		SQLAssistantUtil.setCacheUpdateConfigProps(map);
		int maxDisplayCount = getPreferenceStore().getInt("isql.editor.sqlPrompt.maxDisplayCount");
		promptConfig.setMaxDisplayCount(maxDisplayCount);
		boolean showInCurSchema = getPreferenceStore().getBoolean("isql.editor.sqlPrompt.showInCurSchema");
		promptConfig.setShowInCurSchema(showInCurSchema);
		// The key ends in "minCharCountT"; savePromptConfig and setDefaultPromptConfig use the
		// same spelling, so the three must stay in step.
		int minCharCount = getPreferenceStore().getInt("isql.editor.sqlPrompt.minCharCountT");
		promptConfig.setMinCharCount(minCharCount);
		int minCharCountForFun = getPreferenceStore().getInt("isql.editor.sqlPrompt.minCharCountForFun");
		promptConfig.setMinCharCountForFun(minCharCountForFun);
		int delay = getPreferenceStore().getInt("isql.editor.sqlPrompt.delay");
		promptConfig.setDelay(delay);
		int strFilterType = getPreferenceStore().getInt("isql.editor.sqlPrompt.strFilterType");
		promptConfig.setStrFilterType(strFilterType);
		int codingStyle = getPreferenceStore().getInt("isql.editor.sqlPrompt.codingStyle");
		promptConfig.setCodingStyle(codingStyle);
		// The cached object is the one returned by getDefualtPromptConfig, then passed the values
		// read above through reset.
		PROMPT_CONFIG = SQLPromptPreferencePage.getDefualtPromptConfig();
		PROMPT_CONFIG.reset(promptConfig);
		return PROMPT_CONFIG;
	}
	
	/**
	 * Writes each setting back under the same keys getPromptConfig reads. Expects getPromptConfig
	 * to have run already, since it ends by resetting the cached object.
	 */
	public static void savePromptConfig(PromptConfig promptConfig) {
		getPreferenceStore().setValue("isql.editor.sqlPrompt.enable", promptConfig.isEnable());
		getPreferenceStore().setValue("isql.editor.sqlPrompt.addDoubleQuote", promptConfig.isAddDoubleQuote());
		getPreferenceStore().setValue("isql.editor.sqlPrompt.ignoreSchName", promptConfig.isIgnoreSchemaName());
		getPreferenceStore().setValue("isql.editor.sqlPrompt.addTableNameForColumn", promptConfig.isAddTableNameForColumn());
		getPreferenceStore().setValue("isql.editor.sqlPrompt.maintainColumnCreationOrder", promptConfig.isMaintainColumnCreationOrder());
		// The interval saved here is SQLAssistantUtil's current value, not a field of
		// promptConfig.
		getPreferenceStore().setValue("isql.editor.sqlPrompt.updateInterval", SQLAssistantUtil.getCacheUpdateConfigProp("updatePromptsInterval"));
		getPreferenceStore().setValue("isql.editor.sqlPrompt.maxDisplayCount", promptConfig.getMaxDisplayCount());
		getPreferenceStore().setValue("isql.editor.sqlPrompt.showInCurSchema", promptConfig.isShowInCurSchema());
		getPreferenceStore().setValue("isql.editor.sqlPrompt.minCharCountT", promptConfig.getMinCharCount());
		getPreferenceStore().setValue("isql.editor.sqlPrompt.minCharCountForFun", promptConfig.getMinCharCountForFun());
		getPreferenceStore().setValue("isql.editor.sqlPrompt.delay", promptConfig.getDelay());
		getPreferenceStore().setValue("isql.editor.sqlPrompt.strFilterType", promptConfig.getStrFilterType());
		getPreferenceStore().setValue("isql.editor.sqlPrompt.codingStyle", promptConfig.getCodingStyle());
		// Resets the cached object in place, so a reference returned earlier by getPromptConfig
		// stays the same object.
		PROMPT_CONFIG.reset(promptConfig);
	}
	
	/**
	 * Sets only the store defaults, not the current values, and leaves the cache untouched. Every
	 * default comes from the default prompt config except the update interval, which is fixed at
	 * 100.
	 */
	public static void setDefaultPromptConfig() {
		PromptConfig promptConfig = SQLPromptPreferencePage.getDefualtPromptConfig();
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.enable", promptConfig.isEnable());
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.addDoubleQuote", promptConfig.isAddDoubleQuote());
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.addTableNameForColumn", promptConfig.isAddTableNameForColumn());
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.maintainColumnCreationOrder", promptConfig.isMaintainColumnCreationOrder());
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.ignoreSchName", promptConfig.isIgnoreSchemaName());
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.updateInterval", 100);
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.maxDisplayCount", promptConfig.getMaxDisplayCount());
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.showInCurSchema", promptConfig.isShowInCurSchema());
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.minCharCountT", promptConfig.getMinCharCount());
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.minCharCountForFun", promptConfig.getMinCharCountForFun());
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.delay", promptConfig.getDelay());
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.strFilterType", promptConfig.getStrFilterType());
		getPreferenceStore().setDefault("isql.editor.sqlPrompt.codingStyle", promptConfig.getCodingStyle());
	}
	
	/**
	 * Lazy load from the JSON file at Globals.AUTO_REPLACE_FILE_PATH, after
	 * FileUtil.createPropertiesFile is called for that path.
	 */
	public static List<AutoReplaceItem> getAutoReplaceItemList() {
		if (AUTO_REPLACE_ITEM_LIST != null) {
			return AUTO_REPLACE_ITEM_LIST;
		}
		FileUtil.createPropertiesFile(Globals.AUTO_REPLACE_FILE_PATH);
		File autoReplaceFile = new File(Globals.AUTO_REPLACE_FILE_PATH);
		// If reading or parsing throws anything, an empty list is cached, so later calls do not
		// retry until the cache is cleared.
		try {
			String content = FileUtil.readText(autoReplaceFile);
			List<AutoReplaceItem> autoReplaceItemList = JsonUtil.arrayFromJson(content, AutoReplaceItem.class);
			AUTO_REPLACE_ITEM_LIST = autoReplaceItemList;
		} catch (Throwable e) {
			AUTO_REPLACE_ITEM_LIST = new ArrayList<>();
		}
		return AUTO_REPLACE_ITEM_LIST;
	}

	/**
	 * The cache is replaced before the write, so it keeps the new list even if writing throws;
	 * that exception is ignored here.
	 */
	public static void saveAutoReplaceItemList(List<AutoReplaceItem> autoReplaceItemList) {
		AUTO_REPLACE_ITEM_LIST = autoReplaceItemList;
		File autoReplaceFile = new File(Globals.AUTO_REPLACE_FILE_PATH);
		try {
			FileUtil.writeText(autoReplaceFile, JsonUtil.toJson(AUTO_REPLACE_ITEM_LIST));
		} catch (Exception e) {
			
		}
	}

	/**
	 * Empties the file and clears the cache, so the next getAutoReplaceItemList reads the empty
	 * file. If the write throws, the cache is left as it was.
	 */
	public static void setDefaultAutoReplaceItemList() {
		File autoReplaceFile = new File(Globals.AUTO_REPLACE_FILE_PATH);
		try {
			FileUtil.writeText(autoReplaceFile, "");
			AUTO_REPLACE_ITEM_LIST = null;
		} catch (Exception e) {

		}
	}
}
