/*
 * Dialog that assigns the database objects behind one or more tree nodes to a list of folders, or
 * removes their folder assignment. The constructor unwraps each node into its DatabaseObject and
 * keeps the current session and the first object's folders, which prefill the text field in
 * AssistDao's encoded form. On OK, checkField decodes the typed text into folders; okPressed then
 * runs doService and, if it returns a Throwable, shows it and keeps the dialog open. service
 * removes or sets the folders of all selected objects depending on whether any folder was entered.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAssistDao;
import com.norrolix.manager.dao.impl.AssistDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 集合/取消集合的对话框
 * 
 */
public class FolderDialog extends AbstractDialog {

	private Text folderText; // 目录编辑文本框
	private ITreeNode[] treeNodes;
	private DatabaseObject[] dbobjs; // 选择的数据库对象
	private String[] orgFolders; // 原来的目录列表（仅限于一个对象时有效）
	private String[] folders; // 当前的目录列表
	/**
	 * Session current when the dialog was built, reinstalled by service before the DAO calls.
	 */
	private Session session;

	private IAssistDao assistDao = DaoFactory.getDao(IAssistDao.class); // 辅助DAO

	/**
	 * 创建集合/取消集合的对话框
	 * 
	 * @param parent
	 *            父窗口
	 * @param treeNodes
	 *            树结点
	 */
	public FolderDialog(Shell parent, ITreeNode... treeNodes) {
		super(parent);

		session = SessionContext.currentSession();
		this.treeNodes = treeNodes;
		// Each node's object must be a DatabaseObject, or the cast throws ClassCastException.
		dbobjs = new DatabaseObject[treeNodes.length];
		for (int i = 0; i < dbobjs.length; i++) {
			dbobjs[i] = (DatabaseObject) treeNodes[i].getNodeObject();
		}
		// Requires at least one node; with none, dbobjs[0] throws ArrayIndexOutOfBoundsException.
		orgFolders = dbobjs[0].folders;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// With several objects the title carries no object name, as there is no single full name
		// to show.
		if (dbobjs.length != 1)
			newShell.setText(Messages
					.getMessage("com.norrolix.manager.dialog.title.set_folder"));
		else {
			newShell.setText(Messages
					.getMessage("com.norrolix.manager.dialog.title.set_folder")
					+ " - " + dbobjs[0].getFullName());
		}
		newShell.setImage(ImageFactory.getImage(treeNodes[0].getCollapseImage()));
		SWTUtility.centerShell(newShell);
		setHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(new GridLayout(2, false));

		// 创建界面

		Label folderLabel = new Label(comp, SWT.NONE);
		folderLabel.setText(Messages
				.getMessage("com.norrolix.manager.dialog.label.folder"));
		folderText = new Text(comp, SWT.BORDER);
		folderText.setFocus();
		folderText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		// The field is prefilled only when isAllNotEmpty holds for the original folders; otherwise
		// it starts empty.
		if (StringUtil.isAllNotEmpty(orgFolders)) {
			folderText.setText(AssistDao.encodeFolders(orgFolders));
			folderText.selectAll();
		}
		Label infoLabel = new Label(comp, SWT.NONE);
		infoLabel = new Label(comp, SWT.NONE);
		infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		infoLabel.setText(Messages
				.getMessage("com.norrolix.manager.dialog.label.format_0"));
		infoLabel = new Label(comp, SWT.NONE);
		infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		infoLabel.setText(Messages
				.getMessage("com.norrolix.manager.dialog.label.format_1"));
		infoLabel = new Label(comp, SWT.NONE);
		infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		infoLabel.setText(Messages
				.getMessage("com.norrolix.manager.dialog.label.format_2"));
		infoLabel = new Label(comp, SWT.NONE);

		return comp;
	}

	@Override
	protected void okPressed() {
		if (checkField()) {
			// 调用修改方法
			Throwable t = doService();

			// A failure leaves the dialog open so the user can correct the input or cancel.
			if (t != null) {
				ExceptionDialog
						.showException(
								getShell(),
								Messages.getMessage("com.norrolix.manager.dialog.error.set_folder_fail"),
								t);
				return;
			}

			super.okPressed();
		}
	}

	protected void service() {
		// Makes the captured session current so the DAO calls below use it rather than whatever
		// session is current when this runs.
		SessionContext.setCurrentSession(session);

		// When the decoded list is all empty, the objects' folders are removed instead of being
		// set to an empty list.
		if (StringUtil.isAllEmpty(folders))
			assistDao.removeObjectFolder(dbobjs);
		else
			assistDao.setObjectFolder(folders, dbobjs);
	}

	private boolean checkField() {
		String folderInfo = StringUtil.trimToEmpty(folderText.getText());
		// Text without surrounding brackets is wrapped before decoding, so input abc is decoded as
		// [abc] and an empty field becomes [].
		if (!folderInfo.startsWith("[") && !folderInfo.endsWith("]"))
			folderInfo = "[" + folderInfo + "]";

		try {
			folders = AssistDao.decodeFolders(folderInfo);
		} catch (Throwable e) {
			SimpleMessageDialog
					.openError(
							getShell(),
							Messages.getMessage("com.norrolix.manager.dialog.error.parse_folder_fail"));
			return false;
		}

		return true;
	}

	/**
	 * 获得当前的目录列表
	 * 
	 * @return 当前的目录列表
	 */
	public String[] getFolders() {
		// Null until checkField has run; after a successful OK it holds the decoded folders.
		return folders;
	}

	/**
	 * 当前目录列表是否被修改
	 * 
	 * @return true-是，false-否
	 */
	public boolean isFoldersModified() {
		// Compares encoded forms rather than the arrays themselves, so two lists that encode to
		// the same text count as unmodified.
		return !StringUtil.equals(AssistDao.encodeFolders(folders),
				AssistDao.encodeFolders(orgFolders));
	}
}
