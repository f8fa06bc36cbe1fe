/*
 * Shows an existing audit SQL sequence as a read-only property table of its name and SQL, plus its
 * create DDL. The DDL is built once in the constructor from the audit DAO and returned unchanged
 * by getDDL.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.model.AuditSqlSequence;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * 审计SQL队列属性对话框。
 * 
 */
public class AuditSqlSequencePropertyDialog extends BasePropertyDialog {
	private AuditSqlSequence sqlSeq;

	private String sqlSeqDDL;

	private IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);

	@Override
	public DatabaseObject getDatabaseObject() {
		return sqlSeq;
	}

	/**
	 * 构造函数。
	 * 
	 */
	public AuditSqlSequencePropertyDialog(AuditSqlSequence sqlSeq) {
		this.sqlSeq = sqlSeq;
		// Each DAO statement is followed by two line separators, leaving a blank line between
		// statements; later changes to sqlSeq do not reach this text.
		List<String> sqlList = auditDao.buildAuditSqlSequenceCreateDDL(sqlSeq);
		StringBuilder sql = new StringBuilder();
		for (String s : sqlList) {
			sql.append(s + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		sqlSeqDDL = sql.toString();
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.audit_sql_sequence_property_dialog.title");
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.AUDIT_SQL_SEQ);
	}

	@Override
	protected String getDDL() {
		return sqlSeqDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Two rows of three columns each: caption, value and description; the second row's value
		// is the string form of getSqls().
		SQLRow[] rows = new SQLRow[2];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		rows[0].setValue(0, Messages.getMessage("manager.dialog.audit_sql_sequence_property_dialog.prop_name"));
		rows[0].setValue(1, sqlSeq.getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.audit_sql_sequence_property_dialog.prop_name_desc"));

		rows[1].setValue(0, Messages.getMessage("manager.dialog.audit_sql_sequence_property_dialog.prop_sql_seq"));
		rows[1].setValue(1, sqlSeq.getSqls().toString());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.audit_sql_sequence_property_dialog.prop_sql_seq_desc"));

		return rows;
	}
}
