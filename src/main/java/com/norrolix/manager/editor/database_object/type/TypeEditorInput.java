/*
 * Supplies the ProgramEditorInput with what a type editor needs: its display name, icon, object
 * kind, the schema and encryption flags read from a Type, subtitles for the specification and body
 * tabs, and a default two-part DDL template for new types. New editors opened with action type 1
 * get a sequential index from a counter shared by all instances.
 */
package com.norrolix.manager.editor.database_object.type;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.editor.database_object.program.ProgramEditorInput;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import plsql.DBObjectType;

public class TypeEditorInput extends ProgramEditorInput {
	/**
	 * Shared by every instance and only ever incremented, so each new-type editor gets the next
	 * number: the first gets 1, the second 2, and so on.
	 */
	private static int index = 0;
	private int newEditorindex;

	public TypeEditorInput(NavigatorTreeNode treeNode, Session session, Type type, List<Pair<Integer, String>> originalSqls, int actionType) {
		super(treeNode, session, type, originalSqls, actionType);
		// Only action type 1 takes a number; any other action leaves newEditorindex at its default
		// 0.
		if (actionType == 1) {
			index++;
			newEditorindex = index;
		}
	}

	/**
	 * Inputs opened from a file never touch the counter, so their editor index stays 0.
	 */
	public TypeEditorInput(Session session, String filePath, List<Pair<Integer, String>> sqls) {
		super(session, filePath, sqls);
	}

	@Override
	protected String getDBObjectTypeName() {
		return Messages.getMessage("manager.editor.database_object.type.type_editor_input.obj_type_name");
	}

	@Override
	public DBObjectType getDBObjectType() {
		return DBObjectType.TYPE;
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.TYPE);
	}

	@Override
	public List<Pair<Integer, String>> getDefaultDDL() {
		// Builds two entries, the specification first and then the body, each a statement of the
		// form CREATE OR REPLACE TYPE name, a line break, AS, a localized hint text and a closing
		// semicolon. For a type named S.T the first entry starts with CREATE OR REPLACE TYPE S.T.
		List<Pair<Integer, String>> list = new ArrayList<Pair<Integer, String>>();
		StringBuilder sb = null;
		sb = new StringBuilder();
		sb.append("CREATE OR REPLACE TYPE ").append(getDatabaseObject().getFullName()).append(SystemUtil.LINE_SEPARATOR);
		sb.append("AS").append(SystemUtil.LINE_SEPARATOR);
		sb.append(Messages.getMessage("manager.dialog.type_dialog.head.info"));

		sb.append(";").append(SystemUtil.LINE_SEPARATOR);
		Pair<Integer, String> definition = new Pair<Integer, String>(ProgramUtil.SQL_TYPE_SPEC, sb.toString());

		list.add(definition);

		// A fresh builder is needed here; reusing the old one would append the body after the
		// specification text.
		sb = new StringBuilder();
		sb.append("CREATE OR REPLACE TYPE BODY ").append(getDatabaseObject().getFullName()).append(SystemUtil.LINE_SEPARATOR);
		sb.append("AS").append(SystemUtil.LINE_SEPARATOR);
		sb.append(Messages.getMessage("manager.dialog.type_dialog.body.info"));
		sb.append(";").append(SystemUtil.LINE_SEPARATOR);

		Pair<Integer, String> body = new Pair<Integer, String>(ProgramUtil.SQL_TYPE_BODY, sb.toString());
		list.add(body);
		return list;
	}

	@Override
	protected Map<Integer, String> getSubTitleNames() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		// The keys are the same SQL_TYPE_SPEC and SQL_TYPE_BODY codes used in getDefaultDDL, so
		// each tab's subtitle matches its DDL entry.
		map.put(ProgramUtil.SQL_TYPE_SPEC, Messages.getMessage("manager.editor.database_object.type.type_editor_input.specification_title"));
		map.put(ProgramUtil.SQL_TYPE_BODY, Messages.getMessage("manager.editor.database_object.type.type_editor_input.body_title"));
		return map;
	}

	@Override
	protected String getSchemaName(DatabaseObject databaseObject) {
		return ((Type) databaseObject).getSchemaName();
	}

	@Override
	protected int getNewEditorIndex() {
		return newEditorindex;
	}

	@Override
	protected boolean isEncrypt(DatabaseObject databaseObject) {
		// Reads the head (specification) flag; the body has its own flag in isEncryptBody.
		return ((Type) databaseObject).isHeadEncrypted();
	}

	@Override
	protected boolean isEncryptBody(DatabaseObject databaseObject) {
		return ((Type) databaseObject).isBodyEncrypted();
	}
	
	
}
