package com.norrolix.tool;

import com.norrolix.common.util.SystemUtil;

import java.util.Locale;

/**
 * Where the server's manuals lie under its installation directory.
 */
public class Docs {

	private Docs() {
	}

	/**
	 * The path, relative to the installation directory, of the manual named sql, dba, program or
	 * install, in the language of the tool.
	 */
	public static String getDoc(String name) {
		// The separator is always "/", not File.separator. For example, "sql" gives doc/sql_, then
		// the language postfix, then .pdf.
		return "doc/" + name + "_" + SystemUtil.getLanguagePostfixName(Locale.getDefault()) + ".pdf";
	}
}
