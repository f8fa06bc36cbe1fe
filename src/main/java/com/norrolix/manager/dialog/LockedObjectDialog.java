/*
 * Shows the sessions holding locks on one table and lets the user act on them. The constructor
 * captures the current session and loads the lock list from the table DAO before any widget
 * exists. createDialogArea then builds a seven-column table viewer with a double-click handler and
 * a context menu. afterCreate fills the viewer with headers and the preloaded rows. The close,
 * cancel and properties actions all work on the viewer's selection, passing a lock's session id to
 * the dashboard DAO or to DashboardSessDialog.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IDashboardDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.LockedObject;
import com.norrolix.manager.model.Table;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 表加锁对象
 * 
 */
public class LockedObjectDialog extends AbstractDialog {
	private CommonTableViewer	objTable;
	private ITableDao			tableDao		= DaoFactory.getDao(ITableDao.class);
	private IDashboardDao dashboardDao = DaoFactory.getDao(IDashboardDao.class);
	private Table				table;
	private List<LockedObject>	lockedObjectList;
	/**
	 * Session that is current when the dialog is constructed; it is handed to DashboardSessDialog
	 * so session details are read through it.
	 */
	private Session session;

	public LockedObjectDialog(Shell parent, Table table) {
		super(parent);
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE | SWT.MAX);

		session = SessionContext.currentSession();

		this.table = table;
		// Loaded only once, so the rows show the lock state at construction time, minus any rows
		// removed after a session is closed.
		lockedObjectList = tableDao.getLockedObjectList(table);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.view.navigator.tree.dialog.loked_object_dialog.title")
				+ " - " + table.getFullName());
		newShell.setImage(ImageFactory.getImage(Images.TABLE));
		SWTUtility.centerShell(newShell);
		newShell.setSize(1000, 600);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		// Two columns, with the table spanning both through the GridData set on it below.
		GridLayout gl = new GridLayout(2, false);
		comp.setLayout(gl);

		objTable = new CommonTableViewer(comp, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			protected int getColumnStyle(int columnIndex) {
				int style = SWT.LEFT;
				return style;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				// Columns 0 to 6 get fixed widths; any other index keeps the width computed by the
				// superclass.
				int ret = super.getColumnWidth(columnIndex);
				switch (columnIndex) {
				case 0:
					ret = 180;
					break;
				case 1:
					ret = 150;
					break;
				case 2:
					ret = 100;
					break;
				case 3:
					ret = 100;
					break;
				case 4:
					ret = 120;
					break;
				case 5:
					ret = 100;
					break;
				case 6:
					ret = 100;
					break;
				default:
					break;
				}
				return ret;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				LockedObject obj = (LockedObject) element;
				Object txt = "";
				switch (columnIndex) {
				case 0:
					// Column 0 repeats the dialog's table name on every row rather than reading it
					// from the lock entry, since every row belongs to that one table.
					txt = LockedObjectDialog.this.table.getFullName();
					break;
				case 1:
					txt = obj.getSessionId();
					break;
				case 2:
					txt = obj.getUserName();
					break;
				case 3:
					txt = obj.getOsUserName();
					break;
				case 4:
					txt = obj.getProcess();
					break;
				case 5:
					txt = obj.getLockedMode();
					break;
				case 6:
					txt = obj.getLockedType();
					break;
				default:
					break;
				}
				return txt;
			}
		};
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		objTable.getTable().setLayoutData(gd);
		objTable.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Only the first selected lock is opened, even though the viewer allows multiple
				// selection.
				LockedObject obj = (LockedObject)objTable.getSelectionElements()[0];
				DashboardSessDialog sessDialog = new DashboardSessDialog(getShell(), session,
						obj.getSessionId());
				sessDialog.open();
			}
		});

		// Closes the session of each selected lock after a separate confirmation per row;
		// declining a prompt skips only that row.
		ActionBase closeSessAction = new ActionBase() {

			@Override
			public void run() {
				for (Object obj : objTable.getSelectionElements()) {

					LockedObject sess = (LockedObject) obj;
					if (SimpleMessageDialog.openQuestion(getShell(), MessageFormat.format(
							Messages.getMessage("homeEditor.dashboard.question_close_sess"),
							String.valueOf(sess.getSessionId())))) {
						try {
							dashboardDao.closeSess(sess.getSessionId());
						} catch (RuntimeException e) {
							ExceptionDialog.showException(getShell(), Messages.getMessage("homeEditor.dashboard.close_sess"), e);
							// A failure ends the loop, so later selected rows are neither asked
							// about nor closed, while rows already closed stay removed.
							return;
						}
						// One session can hold several locks, so every row carrying the closed
						// session's id is dropped, not only the selected one.
						for (Object item : objTable.getElements()) {
							if (sess.getSessionId() == ((LockedObject) item).getSessionId()) {
								objTable.remove(item);
							}
						}
					}
				}
			}
		};
		closeSessAction
				.setText(Messages.getMessage("homeEditor.dashboard.close_sess"));
		closeSessAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE));

		// Same confirm-per-row flow as closing, but only the session's current operation is
		// cancelled, so its rows stay in the table.
		ActionBase cancleSessAction = new ActionBase() {

			@Override
			public void run() {
				for (Object obj : objTable.getSelectionElements()) {

					LockedObject sess = (LockedObject) obj;
					if (SimpleMessageDialog.openQuestion(getShell(), MessageFormat.format(
							Messages.getMessage("homeEditor.dashboard.question_cancle_sess"),
							String.valueOf(sess.getSessionId())))) {
						try {
							dashboardDao.cancleSessOperation(sess.getSessionId());
						} catch (RuntimeException e) {
							ExceptionDialog.showException(getShell(), Messages.getMessage("homeEditor.dashboard.cancle_sess_operation"), e);
							return;
						}
					}
				}
			}
		};
		cancleSessAction.setText(Messages.getMessage("homeEditor.dashboard.cancle_sess_operation"));
		cancleSessAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.STOP));

		ActionBase propertySessAction = new ActionBase() {

			@Override
			public void run() {
				LockedObject obj = (LockedObject)objTable.getSelectionElements()[0];
				DashboardSessDialog sessDialog = new DashboardSessDialog(getShell(), session,
						obj.getSessionId());
				sessDialog.open();
			}
		};
		propertySessAction
				.setText(Messages.getMessage("homeEditor.dashboard.property_sess"));
		propertySessAction
				.setImageDescriptor(ImageFactory.getImageDescriptor(Images.VIEW_CONTENT));

		MenuManager objMenuManager = new MenuManager();
		// JFace's MenuManager refreshes the menu from its items when it is shown, so actions added
		// after createContextMenu still appear.
		objTable.getTable().setMenu(objMenuManager.createContextMenu(objTable.getTable()));
		objMenuManager.add(closeSessAction);
		objMenuManager.add(cancleSessAction);
		objMenuManager.add(propertySessAction);

		return comp;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// Header labels must follow the column order used in getColumnText. This needs objTable to
		// have been built in createDialogArea, and the rows are the list loaded in the
		// constructor.
		objTable.setElements(
				new String[] {
						Messages.getMessage("manager.view.navigator.tree.dialog.loked_object_dialog.object_name"),
						Messages.getMessage("manager.view.navigator.tree.dialog.loked_object_dialog.session_id"),
						Messages.getMessage("manager.view.navigator.tree.dialog.loked_object_dialog.username"),
						Messages.getMessage("manager.view.navigator.tree.dialog.loked_object_dialog.os_username"),
						Messages.getMessage("manager.view.navigator.tree.dialog.loked_object_dialog.process"),
						Messages.getMessage("manager.view.navigator.tree.dialog.loked_object_dialog.locked_mode"),
						Messages.getMessage("manager.view.navigator.tree.dialog.loked_object_dialog.locked_type") },
				lockedObjectList.toArray(new LockedObject[0]));

	}
}
