/*
 * Dialog for creating a replication group, with a two-column general page for name and description
 * followed by a DDL page. checkFields copies the trimmed inputs into the group passed to the
 * constructor. The DDL preview and the DAO create call both then use that group. There is no
 * modify mode: okPressed and service only ever create.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationGroupDao;
import com.norrolix.manager.model.ReplicationGroup;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * @description 复制组对话框
 * 
 */
public class ReplicationGroupDialog extends DatabaseObjectDialog {

	/**
	 * 复制组名输入框大小写处理
	 */
	private CaseTextViewer repGroupNameTv;
	/**
	 * 复制组名
	 */
	private Text repGroupNameText;
	/**
	 * 复制组描述
	 */
	private Text descText;

	/**
	 * 复制组Dao
	 */
	private IReplicationGroupDao replicationGroupDao = DaoFactory
			.getDao(IReplicationGroupDao.class);

	/**
	 * 新建对象
	 */
	private ReplicationGroup newReplicationGroup;

	/**
	 * @description 构造函数
	 * 
	 * @param replicationGroup
	 *            新建的复制组
	 */
	public ReplicationGroupDialog(ReplicationGroup replicationGroup) {
		// The caller's object is filled in place, so after OK it holds the entered name and
		// description.
		this.newReplicationGroup = replicationGroup;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getTitle());
		newShell.setImage(ImageFactory.getImage(Images.REPLICATION));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ReplicationGroupDialog");
	}

	protected String getTitle() {
		// One fixed title, since the dialog only creates.
		return Messages.getMessage("manager.dialog.replication_group_dialog.title");
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	/**
	 * @description 添加通用页面
	 */
	protected void addGeneralPage() {
		Composite rootPage = newPage(Messages.getMessage("manager.dialog.replication_group_dialog.page_general"));
		GridLayout gridLayout = (GridLayout) rootPage.getLayout();
		// Two columns: each row is a label followed by its field.
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);

		// 复制组信息
		Label label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_group_dialog.label_group"));
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The last argument is 0 when the preference to double-quote object names is on and 1
		// otherwise.
		repGroupNameTv = new CaseTextViewer(rootPage, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		repGroupNameText = repGroupNameTv.getControl();
		repGroupNameText.setLayoutData(gridData);

		// 复制组描述
		label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_group_dialog.label_desc"));
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		label.setLayoutData(gridData);
		descText = new Text(rootPage, SWT.BORDER | SWT.V_SCROLL);
		GridData descGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// The description box is given a fixed height of 80 pixels while stretching horizontally.
		descGridData.heightHint = 80;
		descText.setLayoutData(descGridData);
	}

	/**
	 * @description 检查页面内字段是否合法
	 * 
	 * @param check
	 *            是否需要显示错误提示
	 */
	private boolean checkFields(boolean check) {
		// The name is required only when check is true; with check false an empty name is stored
		// as is. The description is optional and trimmed.
		String val = StringUtil.trimToEmpty(repGroupNameText.getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.replication_group_dialog.check_group_empty"));
			repGroupNameText.setFocus();
			return false;
		}
		newReplicationGroup.setName(val);
		val = StringUtil.trimToEmpty(descText.getText());
		newReplicationGroup.setDesc(val);
		return true;
	}

	protected String buildDDL() {
		// Copies the page into the group without error dialogs before building the create DDL.
		checkFields(false);
		return replicationGroupDao.buildReplicationGroupCreateDDL(newReplicationGroup);
	}

	protected void service() {
		// beforeService runs before the create call.
		beforeService();
		replicationGroupDao.createReplicationGroup(newReplicationGroup);
	}

	@Override
	protected void okPressed() {
		// A missing name or a service error keeps the dialog open; only a successful create closes
		// it.
		if (checkFields(true)) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.dialog.replication_group_dialog.error_create_fail"), t);
			} else {
				super.okPressed();
			}
		}
	}
}
