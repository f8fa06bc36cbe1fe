/*
 * Holds the program type codes and their file extensions, and builds file filter lists from them.
 * The extension used for a type comes from user preferences. The default extension table serves as
 * a message key suffix, so filter labels stay tied to the type whatever extension is configured.
 * isProgramFile and both filter array builders read the configured extensions through
 * getFilePostfixName.
 */
package com.norrolix.manager.editor.database_object.program;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.preference.ManagerPreference;

/**
 * Type codes run from 1 to 12; any code outside that range gets an empty default extension.
 */
public class ProgramUtil {

	/** 代码类型：存储过程 **/
	public static final int TYPE_PROC = 1;
	/** 代码类型：函数 **/
	public static final int TYPE_FUNC = 2;
	/** 代码类型：包 **/
	public static final int TYPE_PKG = 3;
	/** 代码类型：包规范 **/
	public static final int TYPE_PKG_SPEC = 4;
	/** 代码类型：包主体 **/
	public static final int TYPE_PKG_BODY = 5;
	/** 代码类型：Class **/
	public static final int TYPE_CLASS = 6;
	/** 代码类型：Class规范 **/
	public static final int TYPE_CLASS_SPEC = 7;
	/** 代码类型：Class主体 **/
	public static final int TYPE_CLASS_BODY = 8;
	/** 代码类型：Type **/
	public static final int TYPE_TYPE = 9;
	/** 代码类型：Type规范 **/
	public static final int TYPE_TYPE_SPEC = 10;
	/** 代码类型：Type主体 **/
	public static final int TYPE_TYPE_BODY = 11;
	/** 代码类型：ERD **/
	public static final int TYPE_ERD = 12;

	/**
	 * Default extensions returned by getDefaultFilePostfixName; the extensions actually matched
	 * come from preferences.
	 */
	public static final String FILE_POSTFIX_PROC = ".prc";
	public static final String FILE_POSTFIX_FUNC = ".fnc";
	public static final String FILE_POSTFIX_PKG = ".pck";
	public static final String FILE_POSTFIX_CLASS = ".cls";
	public static final String FILE_POSTFIX_TYPE = ".typ";
	public static final String FILE_POSTFIX_PKG_SPEC = ".spc";
	public static final String FILE_POSTFIX_PKG_BODY = ".bdy";
	public static final String FILE_POSTFIX_TYPE_SPEC = ".tps";
	public static final String FILE_POSTFIX_TYPE_BODY = ".tpb";
	public static final String FILE_POSTFIX_CLASS_SPEC = ".clss";
	public static final String FILE_POSTFIX_CLASS_BODY = ".clsb";
	public static final String FILE_POSTFIX_ERD = ".diagram";
	/** SQL：整个脚本 **/
	public static final int SQL_TYPE_FULL = 2;
	/** SQL：程序定义部分 **/
	public static final int SQL_TYPE_SPEC = 4;
	/** SQL：程序实现部分 **/
	public static final int SQL_TYPE_BODY = 8;

	/**
	 * 检查文件名是否是程序文件
	 * @param name 文件名
	 */
	public static boolean isProgramFile(String name) {
		// Matches the configured extensions case-insensitively, so "X.PRC" counts when the
		// procedure extension is ".prc". ERD diagrams and .sql files are not treated as program
		// files.
		if (StringUtil.endWithIgnoreCase(name, getFilePostfixName(TYPE_PROC))
				|| StringUtil.endWithIgnoreCase(name, getFilePostfixName(TYPE_FUNC))
				|| StringUtil.endWithIgnoreCase(name, getFilePostfixName(TYPE_PKG))
				|| StringUtil.endWithIgnoreCase(name, getFilePostfixName(TYPE_PKG_SPEC))
				|| StringUtil.endWithIgnoreCase(name, getFilePostfixName(TYPE_PKG_BODY))
				|| StringUtil.endWithIgnoreCase(name, getFilePostfixName(TYPE_CLASS))
				|| StringUtil.endWithIgnoreCase(name, getFilePostfixName(TYPE_CLASS_SPEC))
				|| StringUtil.endWithIgnoreCase(name, getFilePostfixName(TYPE_CLASS_BODY))
				|| StringUtil.endWithIgnoreCase(name, getFilePostfixName(TYPE_TYPE))
				|| StringUtil.endWithIgnoreCase(name, getFilePostfixName(TYPE_TYPE_SPEC))
				|| StringUtil.endWithIgnoreCase(name, getFilePostfixName(TYPE_TYPE_BODY))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据SQL类型获取对应的文件后缀名
	 * @param sqlType SQL类型
	 */
	public static String getFilePostfixName(int sqlType) {
		// The preference value can differ from the FILE_POSTFIX_* constants, so this value, not
		// those constants, decides which names count as program files.
		return ManagerPreference.getProgramFilePostfixName(sqlType);
	}

	/**
	 * 根据SQL类型获取对应的默认文件后缀名
	 * @param sqlType SQL类型
	 */
	public static String getDefaultFilePostfixName(int sqlType) {
		// Any code without a case, including 0, returns an empty string.
		switch (sqlType) {
			case TYPE_FUNC:
				return FILE_POSTFIX_FUNC;
			case TYPE_PROC:
				return FILE_POSTFIX_PROC;
			case TYPE_PKG:
				return FILE_POSTFIX_PKG;
			case TYPE_PKG_SPEC:
				return FILE_POSTFIX_PKG_SPEC;
			case TYPE_PKG_BODY:
				return FILE_POSTFIX_PKG_BODY;
			case TYPE_TYPE:
				return FILE_POSTFIX_TYPE;
			case TYPE_TYPE_SPEC:
				return FILE_POSTFIX_TYPE_SPEC;
			case TYPE_TYPE_BODY:
				return FILE_POSTFIX_TYPE_BODY;
			case TYPE_CLASS:
				return FILE_POSTFIX_CLASS;
			case TYPE_CLASS_SPEC:
				return FILE_POSTFIX_CLASS_SPEC;
			case TYPE_CLASS_BODY:
				return FILE_POSTFIX_CLASS_BODY;
			case TYPE_ERD:
				return FILE_POSTFIX_ERD;
			default:
				return "";
		}
	}

	/**
	 * 获取文件过滤名
	 * @param sqlType SQL类型
	 */
	public static String getFileFilterName(int sqlType) {
		String defName = getDefaultFilePostfixName(sqlType);
		String newName = getFilePostfixName(sqlType);
			
		// Example: for TYPE_PROC with the extension set to ".sp", this looks up key
		// "file.filter.prc" with ".sp" as its argument; an unknown type gives the bare key
		// "file.filter".
		return Messages.getMessage("file.filter" + defName, new Object[] { newName });
	}

	/**
	 * 获取SQL文件过滤名称：*.sql, *.txt, 等
	 */
	public static String[] getSQLFileFilterNames() {
		// Fifteen labels in the same order as getSQLFileFilterExtensions; the two arrays pair by
		// index, so any entry that is added or moved must change both.
		String[] names = new String[] {
			Messages.getMessage("file.filter.sql"), // 1.Sql文件
			Messages.getMessage("file.filter.txt"), // 2.Txt文件
			getFileFilterName(TYPE_PROC), // 3.存储过程
			getFileFilterName(TYPE_FUNC), // 4.函数
			getFileFilterName(TYPE_PKG), // 5.包
			getFileFilterName(TYPE_PKG_SPEC), // 6.包规范
			getFileFilterName(TYPE_PKG_BODY), // 7.包主体
			getFileFilterName(TYPE_CLASS), // 8.Class
			getFileFilterName(TYPE_CLASS_SPEC), // 9.Class定义
			getFileFilterName(TYPE_CLASS_BODY), // 10.Class主体
			getFileFilterName(TYPE_TYPE), // 11.Type
			getFileFilterName(TYPE_TYPE_SPEC), // 12.Type定义
			getFileFilterName(TYPE_TYPE_BODY), // 13.Type主体
			getFileFilterName(TYPE_ERD), // 14.ER图
			Messages.getMessage("file.filter.all"), // 15.全部文件
		};
		
		return names;
	}

	/**
	 * 获取SQL文件过滤后缀名：*.sql, *.txt, 等
	 */
	public static String[] getSQLFileFilterExtensions() {
		// Patterns match getSQLFileFilterNames entry for entry; with default extensions the
		// procedure entry is "*.prc". The last entry holds two patterns, *.* and *, separated by a
		// semicolon.
		String[] str = new String[] {
			"*.sql",
			"*.txt",
			"*" + getFilePostfixName(TYPE_PROC),
			"*" + getFilePostfixName(TYPE_FUNC),
			"*" + getFilePostfixName(TYPE_PKG),
			"*" + getFilePostfixName(TYPE_PKG_SPEC),
			"*" + getFilePostfixName(TYPE_PKG_BODY),
			"*" + getFilePostfixName(TYPE_CLASS),
			"*" + getFilePostfixName(TYPE_CLASS_SPEC),
			"*" + getFilePostfixName(TYPE_CLASS_BODY),
			"*" + getFilePostfixName(TYPE_TYPE),
			"*" + getFilePostfixName(TYPE_TYPE_SPEC),
			"*" + getFilePostfixName(TYPE_TYPE_BODY),
			"*" + getFilePostfixName(TYPE_ERD),
			"*.*;*"
		};
		
		return str;
	}

}
