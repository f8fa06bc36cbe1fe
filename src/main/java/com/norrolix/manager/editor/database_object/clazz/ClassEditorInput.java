/*
 * Editor input for a class. It supplies the class type name, icon and DBObjectType, the subtitles
 * for the specification and body parts, and a default DDL template with one statement per part.
 * Inputs created with actionType 1 also get a sequence number from a counter shared by all
 * instances.
 */
package com.norrolix.manager.editor.database_object.clazz;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dialog.ClassDialog;
import com.norrolix.manager.editor.database_object.pkg.PackageEditorInput;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import plsql.DBObjectType;

public class ClassEditorInput extends PackageEditorInput {

	/**
	 * 用于记录新建类执行函数的数量
	 */
	private static int index = 0;

	/**
	 * 新建默认类执行函数的序数，从1开始。
	 */
	private int newEditorindex;

	public ClassEditorInput(NavigatorTreeNode treeNode, Session session, com.norrolix.manager.model.Class clazz,
			List<Pair<Integer, String>> originalSqls, int actionType) {
		super(treeNode, session, clazz, originalSqls, actionType);
		// Only actionType 1 advances the static counter, so the first such input gets 1 and the
		// second gets 2. Inputs created any other way keep 0, and nothing shown here resets the
		// count.
		if (actionType == 1) {
			index++;
			newEditorindex = index;
		}
	}

	public ClassEditorInput(Session session, String filePath, List<Pair<Integer, String>> sqls) {
		// This constructor never touches the counter, so inputs opened this way report index 0.
		super(session, filePath, sqls);
	}

	@Override
	protected String getDBObjectTypeName() {
		return Messages.getMessage("manager.editor.database_object.clazz.class_editor_input.obj_type_name");
	}

	@Override
	public DBObjectType getDBObjectType() {
		return DBObjectType.CLASS;
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.CLASS);
	}

	@Override
	protected Map<Integer, String> getSubTitleNames() {
		// A fresh map is built on every call, with subtitles keyed by the same SQL type constants
		// used in the DDL pairs.
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(ProgramUtil.SQL_TYPE_SPEC, Messages
				.getMessage("manager.editor.database_object.clazz.class_editor_input.specification_title"));
		map.put(ProgramUtil.SQL_TYPE_BODY,
				Messages.getMessage("manager.editor.database_object.clazz.class_editor_input.body_title"));
		return map;
	}

	@Override
	public List<Pair<Integer, String>> getDefaultDDL() {
		// The specification pair is added before the body pair, so callers receive the two parts
		// in that order.
		List<Pair<Integer, String>> list = new ArrayList<Pair<Integer, String>>();

		StringBuilder sb = new StringBuilder();
		// The header uses the object's full name, followed by AS, the dialog's default
		// specification text and END;, each line ended with the system line separator.
		sb.append("CREATE OR REPLACE CLASS ")//
				.append(this.getDatabaseObject().getFullName())//
				.append(SystemUtil.LINE_SEPARATOR);
		sb.append("AS").append(SystemUtil.LINE_SEPARATOR);
		sb.append(ClassDialog.getDefaultPackageSpecification());
		sb.append("END;").append(SystemUtil.LINE_SEPARATOR);
		Pair<Integer, String> definition = new Pair<Integer, String>(ProgramUtil.SQL_TYPE_SPEC, sb.toString());
		list.add(definition);

		sb = new StringBuilder();
		sb.append("CREATE OR REPLACE CLASS BODY ")//
				.append(this.getDatabaseObject().getFullName())//
				.append(SystemUtil.LINE_SEPARATOR);
		sb.append("AS").append(SystemUtil.LINE_SEPARATOR);

		// Only the first two entries of the default body are used, joined directly, so that array
		// must hold at least two elements.
		String[] classBody = ClassDialog.getDefaultClassBody();
		sb.append(classBody[0] + classBody[1]);
		sb.append("END;").append(SystemUtil.LINE_SEPARATOR);
		Pair<Integer, String> body = new Pair<Integer, String>(ProgramUtil.SQL_TYPE_BODY, sb.toString());
		list.add(body);

		return list;
	}

	@Override
	protected int getNewEditorIndex() {
		return newEditorindex;
	}
}
