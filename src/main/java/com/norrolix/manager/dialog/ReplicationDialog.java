/*
 * Dialog for creating or modifying a replication: it builds a general page of fields plus a DDL
 * page, fills the master and standby instance lists from the MAL list loaded when the dialog is
 * constructed, and in modify mode loads the stored values and locks everything except the timeouts
 * and the timer. checkFields copies user input into newReplication. Both okPressed (with error
 * messages) and buildDDL (silently) call it before the DAO creates, modifies or previews.
 * actionType 1 means create and 2 means modify. In create mode newReplication and oldReplication
 * are the same object; in modify mode they are separate, and a successful OK copies the saved
 * values back into oldReplication.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationDao;
import com.norrolix.manager.model.Mal;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * @description 复制对象对话框
 * 
 */
public class ReplicationDialog extends DatabaseObjectDialog {

	/**
	 * 复制组名
	 */
	private Text repGroupNameText;
	/**
	 * 复制名输入框大小写处理
	 */
	private CaseTextViewer repNameTv;
	/**
	 * 复制名
	 */
	private Text repName;
	/**
	 * 复制描述
	 */
	private Text repDesc;
	/**
	 * 复制失败超时时间
	 */
	private Text repTimeOut;
	/**
	 * 主实例
	 */
	private Combo mInstanceCombo;
	/**
	 * 主实例失败超时时间
	 */
	private Text mInstanceTimeOut;
	/**
	 * 备实例
	 */
	private Combo sInstanceCombo;
	/**
	 * 备实例失败超时时间
	 */
	private Text sInstanceTimeOut;
	/**
	 * 作业名
	 */
	private Text timerName;
	/**
	 * 归档路径
	 */
	private Text archPath;
	/**
	 * 归档路径按钮
	 */
	private Button archPathBtn;
	/**
	 * 作业按钮
	 */
	private Button timerButton;
	/**
	 * 启用调度作业
	 */
	private Button timerEnableButton;
	/**
	 * 操作类型，1：create；2：modify
	 */
	private int actionType;
	/**
	 * 初始对象
	 */
	private Replication oldReplication;
	/**
	 * 新建对象
	 */
	private Replication newReplication;
	/**
	 * 复制Dao
	 */
	private IReplicationDao replicationDao = DaoFactory.getDao(IReplicationDao.class);
	/**
	 * MAL实例列表
	 */
	private List<Mal> malList = replicationDao.getMal();

	/**
	 * @description 构造方法
	 * 
	 * @param oldReplication
	 *            选择复制
	 * @param actionType
	 *            类型 1: create; 2: modify
	 */
	public ReplicationDialog(Replication oldReplication, int actionType) {
		this.oldReplication = oldReplication;
		this.actionType = actionType;
		// In create mode the caller's object is edited in place, so getReplication returns the
		// very instance passed in.
		if (actionType == 1) {
			newReplication = oldReplication;
		} else {
			// In modify mode a fresh object keeps only id, name, group and timer; checkFields
			// fills the rest from the page, so oldReplication stays untouched until a successful
			// save and both are handed to the DAO.
			newReplication = new Replication();
			newReplication.setId(oldReplication.getId());
			newReplication.setName(oldReplication.getName());
			newReplication.setGroup(oldReplication.getGroup());
			newReplication.setTimer(oldReplication.getTimer());
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (actionType == 1) {
			newShell.setText(Messages.getMessage("manager.dialog.replication_dialog.title_new"));
		} else {
			// The modify title appends the full name of the replication being edited.
			newShell.setText(Messages.getMessage("manager.dialog.replication_dialog.title_modify") + " - "
					+ oldReplication.getFullName());
		}
		newShell.setImage(ImageFactory.getImage(Images.REPLICATION));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ReplicationDialog");
	}

	/**
	 * Returns the edited object; in create mode this is the constructor argument itself.
	 */
	public Replication getReplication() {
		return newReplication;
	}

	protected void addPages() {
		// The general page is added before the DDL page.
		addGeneralPage();
		addDDLPage();
	}

	/**
	 * @description 添加通用页面
	 */
	protected void addGeneralPage() {
		Composite rootPage = newPage(Messages.getMessage("manager.dialog.replication_dialog.page_general"));
		GridLayout gridLayout = (GridLayout) rootPage.getLayout();
		// Four columns: most labels take one and their control spans the other three. The timer
		// row is label, name, button and checkbox; the archive row is label, path spanning two and
		// a browse button.
		gridLayout.numColumns = 4;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);

		// 复制组信息
		Label label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_dialog.label_repgroup"));
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 3;
		repGroupNameText = new Text(rootPage, SWT.BORDER | SWT.READ_ONLY);
		repGroupNameText.setLayoutData(gridData);
		// The group name comes from the passed object in both modes, so oldReplication must carry
		// a non-null group.
		repGroupNameText.setText(oldReplication.getGroup().getName());

		label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_dialog.label_rep"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 3;
		// The last argument is 0 when the preference to double-quote object names is on and 1
		// otherwise.
		repNameTv = new CaseTextViewer(rootPage, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		repName = repNameTv.getControl();
		repName.setLayoutData(gridData);

		label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_dialog.label_repfailtimeout"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 3;
		repTimeOut = new Text(rootPage, SWT.BORDER);
		repTimeOut.setLayoutData(gridData);
		// Timeouts default to -1; initGeneralPage overwrites them in modify mode.
		repTimeOut.setText("-1");

		// 主实例信息
		label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_dialog.label_minstance"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 3;
		mInstanceCombo = new Combo(rootPage, SWT.BORDER | SWT.READ_ONLY);
		mInstanceCombo.setLayoutData(gridData);

		label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_dialog.label_minstancefailtimeout"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 3;
		mInstanceTimeOut = new Text(rootPage, SWT.BORDER);
		mInstanceTimeOut.setLayoutData(gridData);
		mInstanceTimeOut.setText("-1");

		// 备实例信息
		label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_dialog.label_sinstance"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 3;
		sInstanceCombo = new Combo(rootPage, SWT.BORDER | SWT.READ_ONLY);
		sInstanceCombo.setLayoutData(gridData);

		label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_dialog.label_sinstancefailtimeout"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 3;
		sInstanceTimeOut = new Text(rootPage, SWT.BORDER);
		sInstanceTimeOut.setLayoutData(gridData);
		sInstanceTimeOut.setText("-1");

		// 作业及归档信息

		label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_dialog.label_timer"));
		timerName = new Text(rootPage, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		timerName.setLayoutData(gridData);

		timerButton = new Button(rootPage, SWT.PUSH);
		timerButton.setText(Messages.getMessage("manager.dialog.replication_dialog.btn_timer"));
		// Choosing a timer stays disabled until the enable checkbox is ticked.
		timerButton.setEnabled(false);

		timerEnableButton = new Button(rootPage, SWT.CHECK);
		timerEnableButton.setText(Messages.getMessage("manager.dialog.replication_dialog.btn_timerenable"));

		label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_dialog.btn_archpath"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		archPath = new Text(rootPage, SWT.BORDER);
		archPath.setLayoutData(gridData);

		archPathBtn = new Button(rootPage, SWT.PUSH);
		archPathBtn.setText(Messages.getMessage("manager.dialog.replication_dialog.btn_browse"));

		label = new Label(rootPage, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.replication_dialog.label_desc"));
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		label.setLayoutData(gridData);
		repDesc = new Text(rootPage, SWT.BORDER | SWT.V_SCROLL);
		GridData descGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		descGridData.horizontalSpan = 3;
		descGridData.heightHint = 80;
		repDesc.setLayoutData(descGridData);

		timerEnableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (timerEnableButton.getSelection()) {
					// 启用
					timerButton.setEnabled(true);
				} else {
					timerButton.setEnabled(false);
					// Unticking also drops any chosen timer from newReplication, so checkFields
					// and the DDL then see no timer.
					newReplication.setTimer(null);
					timerName.setText("");
				}
			}
		});

		timerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The timer dialog starts from the current timer, which may be null.
				ReplicationTimerDialog replicationTimerDialog = new ReplicationTimerDialog(newReplication.getTimer());
				int result = replicationTimerDialog.open();
				if (result == Dialog.OK) {
					Timer timer = replicationTimerDialog.getTimer();
					// Every accepted timer gets a fresh name made of the prefix timer_ and the
					// current time in the pattern yyyy_MM_dd_HH_mm_ss, even when an existing timer
					// was only edited.
					timer.setName("timer_" + DateUtil.getDate("yyyy_MM_dd_HH_mm_ss"));
					newReplication.setTimer(timer);
					timerName.setText(timer.getName());
				}
			}
		});

		archPathBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				// DirectoryDialog.open returns null on cancel; trimToEmpty turns that into an
				// empty string, so the existing path is kept.
				String dir = StringUtil.trimToEmpty(dialog.open());
				if (StringUtil.isNotEmpty(dir)) {
					archPath.setText(dir);
				}
			}
		});
		repName.setFocus();
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		// The combos are filled and modify-mode values loaded only after the base class
		// initialisation.
		initGeneralPage();
	}

	/**
	 * @description 初始化通用页面
	 */
	private void initGeneralPage() {
		// Both combos list the same MAL instance names in list order.
		for (Mal mal : malList) {
			mInstanceCombo.add(mal.getInstName());
			sInstanceCombo.add(mal.getInstName());
		}
		// Pre-selects the first instance; with an empty list SWT ignores the out-of-range index,
		// the combos stay empty and checkFields rejects them.
		mInstanceCombo.select(0);
		sInstanceCombo.select(0);
		// Modify mode: only the three timeouts and the timer remain changeable.
		if (actionType == 2) {
			// 设置页面字段可编辑状态
			repName.setEditable(false);
			mInstanceCombo.setEnabled(false);
			sInstanceCombo.setEnabled(false);
			archPath.setEditable(false);
			archPathBtn.setEnabled(false);
			repDesc.setEditable(false);

			repTimeOut.setEditable(true);
			mInstanceTimeOut.setEditable(true);
			sInstanceTimeOut.setEditable(true);

			// The checkbox reflects whether a timer exists, and the timer button follows the
			// checkbox.
			timerEnableButton.setSelection(oldReplication.getTimer() != null);
			timerButton.setEnabled(timerEnableButton.getSelection());

			repName.setText(oldReplication.getName());
			// An empty stored timeout is shown as -1.
			repTimeOut.setText(StringUtil.isNotEmpty(oldReplication.getRepTimeOut()) ? oldReplication.getRepTimeOut()
					: "-1");
			// indexOf gives -1 for an instance that is no longer in the MAL list; SWT ignores that
			// selection, so the first entry chosen above stays selected.
			mInstanceCombo.select(mInstanceCombo.indexOf(oldReplication.getMInstance()));
			mInstanceTimeOut
					.setText(StringUtil.isNotEmpty(oldReplication.getMInstanceTimeOut()) ? oldReplication
							.getMInstanceTimeOut() : "-1");
			sInstanceCombo.select(sInstanceCombo.indexOf(oldReplication.getSInstance()));
			sInstanceTimeOut
					.setText(StringUtil.isNotEmpty(oldReplication.getSInstanceTimeOut()) ? oldReplication
							.getSInstanceTimeOut() : "-1");
			if (oldReplication.getTimer() != null) {
				timerName.setText(oldReplication.getTimer().getName());
			}
			// SWT Text.setText rejects null, so archPath and repDesc must be non-null on the
			// object being modified.
			archPath.setText(oldReplication.getArchPath());
			repDesc.setText(oldReplication.getRepDesc());
		}
	}

	@Override
	protected void okPressed() {
		// A validation failure keeps the dialog open with focus on the offending field; a service
		// error is reported and also keeps it open.
		if (checkFields(true)) {
			Throwable t = doService();
			if (t != null) {
				if (actionType == 1) {
					ExceptionDialog.showException(getShell(), Messages
							.getMessage("manager.dialog.replication_dialog.error_create_fail"), t);
				} else {
					ExceptionDialog.showException(getShell(), Messages
							.getMessage("manager.dialog.replication_dialog.error_modify_fail"), t);
				}
			} else {
				// After a successful modify the saved values are copied into the caller's
				// oldReplication; create mode needs no copy because both references point to one
				// object.
				if (actionType == 2) {
					resetReplication();
				}
				super.okPressed();
			}
		}
	}

	protected void service() {
		// beforeService runs before the DAO call; modify passes both the edited and the original
		// object.
		beforeService();
		if (actionType == 1) {
			replicationDao.createReplication(newReplication);
		} else {
			replicationDao.modifyReplication(newReplication, oldReplication);
		}
	}

	protected String buildDDL() {
		// Copies the page into newReplication without error dialogs, so the preview reflects even
		// incomplete input.
		checkFields(false);
		List<String> sqlList = null;
		if (actionType == 1) {
			sqlList = replicationDao.buildRepCreateDDL(newReplication);
		} else {
			sqlList = replicationDao.buildRepModifyDDL(newReplication, oldReplication);
		}
		StringBuilder sql = new StringBuilder();
		// Each statement is followed by two line separators; statements A and B give A, a blank
		// line, B and a blank line.
		for (String str : sqlList) {
			sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	/**
	 * @description 检查页面内字段是否合法
	 * 
	 * @param check
	 *            是否需要显示错误提示
	 */
	private boolean checkFields(boolean check) {
		// Each value is stored on newReplication right after its own check passes, so a failure
		// partway leaves earlier fields already updated. With check false nothing is rejected and
		// every field is copied.
		String val = StringUtil.trimToEmpty(repName.getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.replication_dialog.check_rep_empty"));
			repName.setFocus();
			return false;
		}
		newReplication.setName(val);

		val = StringUtil.trimToEmpty(mInstanceCombo.getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.replication_dialog.check_minstance_empty"));
			mInstanceCombo.setFocus();
			return false;
		}
		newReplication.setMInstance(val);

		val = StringUtil.trimToEmpty(sInstanceCombo.getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.replication_dialog.check_sinstance_empty"));
			sInstanceCombo.setFocus();
			return false;
		}
		newReplication.setSInstance(val);

		// A ticked checkbox with no chosen timer is rejected; the timer itself is set only by the
		// listeners, never here.
		if (timerEnableButton.getSelection()) {
			if (check && newReplication.getTimer() == null) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.replication_dialog.check_timer_empty"));
				timerButton.setFocus();
				return false;
			}
		}

		val = StringUtil.trimToEmpty(archPath.getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.replication_dialog.check_archpath_empty"));
			archPath.setFocus();
			return false;
		}
		newReplication.setArchPath(val);
		// The description and the three timeouts are copied untrimmed and unvalidated.
		newReplication.setRepDesc(repDesc.getText());
		newReplication.setRepTimeOut(repTimeOut.getText());
		newReplication.setMInstanceTimeOut(mInstanceTimeOut.getText());
		newReplication.setSInstanceTimeOut(sInstanceTimeOut.getText());
		return true;
	}

	/**
	 * @description 拷贝新复制信息到原复制对象中
	 */
	private void resetReplication() {
		// Copies every field, including createDate, so anyone holding oldReplication sees the
		// saved state.
		oldReplication.setArchPath(newReplication.getArchPath());
		oldReplication.setCreateDate(newReplication.getCreateDate());
		oldReplication.setGroup(newReplication.getGroup());
		oldReplication.setId(newReplication.getId());
		oldReplication.setMInstance(newReplication.getMInstance());
		oldReplication.setMInstanceTimeOut(newReplication.getMInstanceTimeOut());
		oldReplication.setName(newReplication.getName());
		oldReplication.setRepDesc(newReplication.getRepDesc());
		oldReplication.setRepTimeOut(newReplication.getRepTimeOut());
		oldReplication.setSInstance(newReplication.getSInstance());
		oldReplication.setSInstanceTimeOut(newReplication.getSInstanceTimeOut());
		oldReplication.setTimer(newReplication.getTimer());
	}
}
