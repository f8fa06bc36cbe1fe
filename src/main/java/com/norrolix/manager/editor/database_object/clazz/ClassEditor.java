/*
 * Package editor specialised for classes. New objects become ClassNode tree nodes, and the save
 * dialog's file postfix and filter name are picked from the SQL type bits being saved.
 */
package com.norrolix.manager.editor.database_object.clazz;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.Pair;
import com.norrolix.manager.editor.database_object.pkg.PackageEditor;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.view.navigator.tree.node.ClassNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

/**
 * 类执行函数编辑器。
 * 
 */
public class ClassEditor extends PackageEditor {

	public static final String ID = "com.norrolix.manager.editor.database_object.clazz.ClassEditor";

	@Override
	protected NavigatorTreeNode createNewNavigatorTreeNode(ITreeNode parentNode, DatabaseObject object) {
		return new ClassNode(parentNode, (com.norrolix.manager.model.Class) object);
	}

	@Override
	protected Pair<String, String> getSaveDialogFilter(int sqlType) {
		// The combined check must come first, because a value with both bits set would also pass
		// each single-bit test below. For example, SPEC|BODY maps to TYPE_CLASS, while BODY alone
		// maps to TYPE_CLASS_BODY.
		if ((sqlType & ProgramUtil.SQL_TYPE_BODY) == ProgramUtil.SQL_TYPE_BODY &&//
				(sqlType & ProgramUtil.SQL_TYPE_SPEC) == ProgramUtil.SQL_TYPE_SPEC) {
			return new Pair<String, String>(//
					ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_CLASS), //
					ProgramUtil.getFileFilterName(ProgramUtil.TYPE_CLASS));
		}
		if ((sqlType & ProgramUtil.SQL_TYPE_BODY) == ProgramUtil.SQL_TYPE_BODY) {
			return new Pair<String, String>(//
					ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_CLASS_BODY), //
					ProgramUtil.getFileFilterName(ProgramUtil.TYPE_CLASS_BODY));
		}
		if ((sqlType & ProgramUtil.SQL_TYPE_SPEC) == ProgramUtil.SQL_TYPE_SPEC) {
			return new Pair<String, String>(//
					ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_CLASS_SPEC), //
					ProgramUtil.getFileFilterName(ProgramUtil.TYPE_CLASS_SPEC));
		}
		// With neither bit set, the postfix and filter name are both empty strings.
		return new Pair<String, String>("", "");
	}

	@Override
	protected String getEditorID() {
		return ID;
	}
}
