/*
 * Creates an audit SQL sequence from a name and a block of SQL text entered on the general page.
 * checkFields trims both fields, writes the name into the AuditSqlSequence given to the
 * constructor and keeps the text in sqls. okPressed calls it in strict mode and buildDDL in
 * lenient mode, and each then passes sqlSeq and sqls to the audit DAO, so the DDL page shows what
 * OK would create.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.model.AuditSqlSequence;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 审计SQL队列创建对话框。
 * 
 */
public class AuditSqlSequenceDialog extends DatabaseObjectDialog {
	private Text sqlSeqNameText;

	private SqlTextViewer sqlSeqTv;

	private AuditSqlSequence sqlSeq;
	
	/**
	 * Trimmed SQL text last accepted by checkFields; null until a check succeeds.
	 */
	private String sqls;
	
	private IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);

	/**
	 * 构造函数。
	 * 
	 */
	public AuditSqlSequenceDialog(AuditSqlSequence sqlSeq) {
		// The caller's object is filled in place by checkFields.
		this.sqlSeq = sqlSeq;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ImageFactory.getImage(Images.AUDIT_SQL_SEQ));
		newShell.setText(Messages.getMessage("manager.dialog.audit_sql_sequence_dialog.title.audit_sql_sequnce_create"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.AuditSqlSequenceDialog");
	}

	@Override
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	/**
	 * 添加主页面
	 */
	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.audit_rule_dialog.page.general"));

		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;

		Label sqlSeqNameLabel = new Label(comp, SWT.NONE);
		sqlSeqNameLabel.setText(Messages.getMessage("manager.dialog.audit_sql_sequence_dialog.sql_seq_name.label"));
		sqlSeqNameText = new Text(comp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		sqlSeqNameText.setLayoutData(gd);
		sqlSeqNameText.forceFocus();

		Label sqlSeqLabel = new Label(comp, SWT.NONE);
		sqlSeqLabel.setText(Messages.getMessage("manager.dialog.audit_sql_sequence_dialog.sql_seq.label"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		sqlSeqLabel.setLayoutData(gd);

		sqlSeqTv = new SqlTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		sqlSeqTv.getControl().setLayoutData(gd);
	}

	@Override
	protected void service() {
		beforeService();
		auditDao.createAuditSqlSequence(sqlSeq, sqls);
	}

	@Override
	protected void okPressed() {
		// The service runs only when every check passes; a failed check or a DAO error leaves the
		// dialog open.
		if (checkFields(true)) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.audit_sql_sequence_dialog.error.sql_seq_create"), t);
				return;
			}
		} else {
			return;
		}

		super.okPressed();
	}

	protected String buildDDL() {
		// Lenient mode allows empty fields and skips the count limit, but text that cannot be
		// split still shows an error, and sqls then keeps its previous value.
		checkFields(false);
		List<String> sqlList = auditDao.buildAuditSqlSequenceCreateDDL(sqlSeq, sqls);
		StringBuilder sql = new StringBuilder();
		for (String s : sqlList) {
			sql.append(s + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	/**
	 * 检查字段合法性。
	 * 
	 * @param check -是否检查为空字段
	 * @return -是否通过合法性检查
	 */
	private boolean checkFields(boolean check) {
		// The name is stored on sqlSeq before the SQL is checked, so it is kept even if the SQL
		// check fails.
		String value = StringUtil.trimToEmpty(sqlSeqNameText.getText());
		if (check && StringUtil.isEmpty(value)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.audit_sql_sequence_dialog.error.sql_seq_name_not_empty"));
			sqlSeqNameText.forceFocus();
			return false;
		}
		sqlSeq.setName(value);

		value = StringUtil.trimToEmpty(sqlSeqTv.getText());
		if (check && StringUtil.isEmpty(value)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.audit_sql_sequence_dialog.error.sql_seq_not_empty"));
			sqlSeqTv.getControl().forceFocus();
			return false;
		}
		// SQLUtil.splitSqls returning null or an empty list counts as a parse error; in strict
		// mode more than 8 statements is rejected, so 9 statements fail while 8 pass.
		if (StringUtil.isNotEmpty(value)) {
			List<String> sqlList = SQLUtil.splitSqls(value, null);
			if (sqlList == null || sqlList.size() == 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.audit_sql_sequence_dialog.error.sql_seq_sql_parse_fail"));
				return false;
			}
			if (check && sqlList != null && sqlList.size() > 8) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.audit_sql_sequence_dialog.error.sql_seq_sql_count_more"));
				return false;
			}
		}
		// The whole trimmed text is stored, not the split list.
		this.sqls = value;
		return true;
	}
}
