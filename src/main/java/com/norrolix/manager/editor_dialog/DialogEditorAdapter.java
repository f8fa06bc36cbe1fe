/*
 * Runs the shared work of creating, modifying, viewing or deleting a database object, hosted
 * either in a modal SubDatabaseObjectDialog or in a workbench DatabaseObjectEditor. open() picks
 * the host from ManagerPreference.isEnableEditorMode and isUseDialog(), and the host is stored in
 * databaseObjectWindow. The helpers below check that field with instanceof, forward to whichever
 * host it is, and fall back to null, zero, false or a no-op when it is neither. Subclasses fill
 * the empty hooks (pages, DDL, names, service), and doService runs service() with the host's UI
 * disabled and a progress bar shown. The dirty flag is set by listeners attached through
 * addDirtyListener and pushed to the host's title or editor state.
 */
package com.norrolix.manager.editor_dialog;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.gui.busy.BusyExecutor;
import com.norrolix.common.gui.table.IContentChangedListener;
import com.norrolix.common.gui.table.grid.GridTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.grid.CommonGrid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;

/**
 * 数据库对象的操作界面(对话框和“编辑器”)
 * @see IDatabaseObjectWindow
 * @see SubDatabaseObjectDialog
 * @see DatabaseObjectEditor
 */
public class DialogEditorAdapter {
	/**
	 * Captured when the adapter is constructed; beforeService makes it the current session again,
	 * so the work runs against this session even if SessionContext has moved on.
	 */
	protected Session session = SessionContext.currentSession();
	protected IDatabaseObjectWindow databaseObjectWindow;
	/**
	 * Used only by the editor path of open(): it stays CANCEL unless okPressed runs with an editor
	 * host. Dialog mode returns the dialog's own code instead.
	 */
	protected int returnCode = Window.CANCEL;
	protected ProgressBar progressBar;

	/**
	 * Any other value gives an empty prefix in getTitleText.
	 */
	protected int actionType = 1;//组件的操作类型：1-New，2-Modify，3-Property，5-Delete
	protected boolean dirty = false;//修改状态
	/**
	 * Only read when open() builds a SubDatabaseObjectDialog, whose constructor then uses a
	 * primary-modal shell style; the editor path ignores it.
	 */
	protected boolean internal = false;//dialog作为子界面

	/**
	 * Hook reached through SubDatabaseObjectDialog.addPages; subclasses are expected to create
	 * their pages here with newPage.
	 */
	protected void addPages() {
	}

	public int getReturnCode() {
		return returnCode;
	}

	protected void addDDLPage() {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			((SubDatabaseObjectDialog) databaseObjectWindow).addDDLPage();
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			((DatabaseObjectEditor) databaseObjectWindow).addDDLPage();
		}
	}

	/**
	 * Unlike getShell, this gives the editor's own control rather than its shell; open() polls its
	 * disposal to tell when the editor has closed.
	 */
	protected Control getControl() {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			return ((SubDatabaseObjectDialog) databaseObjectWindow).getShell();
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			return ((DatabaseObjectEditor) databaseObjectWindow).getControl();
		}
		return null;
	}

	protected Shell getShell() {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			return ((SubDatabaseObjectDialog) databaseObjectWindow).getShell();
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			return ((DatabaseObjectEditor) databaseObjectWindow).getShell();
		}
		return null;
	}

	protected Composite newPage(String name) {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			return ((SubDatabaseObjectDialog) databaseObjectWindow).newPage(name);
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			return ((DatabaseObjectEditor) databaseObjectWindow).newPage(name);
		}
		return null;
	}

	/**
	 * Called by SubDatabaseObjectDialog.initDialog after the base dialog has built its UI and
	 * before dirty listeners are attached.
	 */
	protected void initDialog() {
		
	}

	/**
	 * Hook for the DDL text; SubDatabaseObjectDialog.buildDDL returns whatever this gives.
	 */
	protected String buildDDL() {
		return "";
	}

	protected void beforeService() {
		SessionContext.setCurrentSession(this.session);
	}

	protected void service() {

	}

	/**
	 * Wrapping service() in an AbstractNotifiable means what it throws is returned through
	 * getThrowable rather than thrown to the caller.
	 */
	protected Throwable doService() {
		return doService(new AbstractNotifiable() {
			protected void execute() throws Throwable {
				service();
			}
		});
		
	}

	/**
	 * The UI state is saved before disabling so restoreUI can put back each control's previous
	 * state, including controls that were already disabled. When no host is set, the notifiable is
	 * never executed and its getThrowable result is returned as it stands.
	 */
	protected Throwable doService(AbstractNotifiable notifiable) {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			SubDatabaseObjectDialog dialog = (SubDatabaseObjectDialog) databaseObjectWindow;
			// 在服务之前,先禁用组件,同时显示进度条
			dialog.saveUIState(this.getShell());
			dialog.disableUI(this.getShell());
			dialog.showProgressBar();

			BusyExecutor.execute(this.getShell(), notifiable);

			// Runs as soon as BusyExecutor.execute returns.
			dialog.hideProgressBar();
			// 服务结束后,恢复组件状态,同时取消进度条的显示
			dialog.restoreUI(this.getShell());
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			DatabaseObjectEditor editor = (DatabaseObjectEditor) databaseObjectWindow;
			editor.saveUIState(this.getShell());
			editor.disableUI(this.getShell());
			editor.showProgressBar();

			BusyExecutor.execute(this.getShell(), notifiable);

			editor.hideProgressBar();
			editor.restoreUI(this.getShell());
		}
		return notifiable.getThrowable();
	}

	/**
	 * With an editor host, the adapter's returnCode becomes OK and the editor is closed. With a
	 * dialog host, only the dialog's return code is set; SubDatabaseObjectDialog.okPressed checks
	 * that code before closing. An override that never reaches this method leaves it CANCEL, so
	 * the dialog stays open.
	 */
	protected void okPressed() {
		if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			returnCode = Window.OK;
			((DatabaseObjectEditor) databaseObjectWindow).close(false);
		} else if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			((SubDatabaseObjectDialog) databaseObjectWindow)
				.setReturnCode(Window.OK);
		}
	}

	/**
	 * Must be set before any helper is used; until then each helper takes its fallback branch.
	 */
	public void setDatabaseObjectWindow(IDatabaseObjectWindow databaseObjectWindow) {
		this.databaseObjectWindow = databaseObjectWindow;
	}

	protected void selectPage(int index) {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			((SubDatabaseObjectDialog) databaseObjectWindow).selectPage(index);
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			((DatabaseObjectEditor) databaseObjectWindow).selectPage(index);
		}
	}
	/**
	 * Hook called by SubDatabaseObjectDialog after the base dialog's own page-change handling.
	 */
	protected void selectionPageChanged(int index) {

	}
	/**
	 * 子类可重写此方法，返回true时即使启用了编辑器模式也使用对话框来显示
	 * @return boolean
	 */
	protected boolean isUseDialog() {
		return false;
	}

	/**
	 * In editor mode the editor is opened by id, and then a nested event loop blocks here until
	 * its control is disposed, so callers get the same blocking behaviour as a modal dialog.
	 */
	public int open() {
		if (ManagerPreference.isEnableEditorMode && isUseDialog() == false) {
			try {
				DatabaseObjectEditorInput input = new DatabaseObjectEditorInput(
						this, null);
				WorkbenchManager.openEditor(input,
						"com.norrolix.manager.editor_dialog.DatabaseObjectEditor", true);
				
				// With no shell available yet, the current thread's Display drives the loop.
				Shell loopShell = getShell();
				Display display;
		        if (loopShell == null) {
		            display = Display.getCurrent();
		        } else {
		            display = loopShell.getDisplay();
		        }
				// 编辑器关闭前一直处理事件循环
				while (getControl() != null && (getControl() != null && getControl().isDisposed() == false)) {
					// readAndDispatch returns false when no event is queued; sleep then waits for
					// the next event instead of spinning.
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
				
				// OK only if okPressed ran while the editor was the host; any other way of closing
				// leaves CANCEL.
				return returnCode;
			} catch (PartInitException e) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.editor_dialog.open_window_fail"),
						e);
				return Window.CANCEL;
			}
		} else {
			// A new dialog is made on each call and registered before open(), so the helpers
			// invoked while it builds its UI already reach it. Its open() result is returned
			// directly.
			SubDatabaseObjectDialog dialog = new SubDatabaseObjectDialog(this,
					internal);
			setDatabaseObjectWindow(dialog);
			return dialog.open();
		}
	}

	public Session getSession() {
		return session;
	}

	/**
	 * Example: actionType 3, type name "Table", object name "EMP" gives "Table" + the property
	 * text + " - EMP". For actionType 1 the name is never appended.
	 */
	public String getTitleText() {
		String title = "";
		String dbobjTypeName = getDatabaseObjectTypeName();
		String dbobjName = getDatabaseObjectName();
		switch (actionType) {
		case 1:
			title = Messages.getMessage("dialog.title.new") + dbobjTypeName;
			break;
		case 2:
			title = Messages.getMessage("dialog.title.modify") + dbobjTypeName;
			break;
		case 3:
			title = dbobjTypeName + Messages.getMessage("dialog.title.property");
			break;			
		case 5:
			title = Messages.getMessage("dialog.title.delete") + dbobjTypeName;
			break;			
		default:
			break;
		}
		if (actionType != 1 && CStringUtil.isNotEmpty(dbobjName)) {
			// If the switch left the title empty, e.g. actionType 4 with name "EMP", the result is
			// just "EMP" without a leading " - ".
			title += (CStringUtil.isEmpty(title) ? dbobjName : (" - " + dbobjName));
		}
		return title;
	}

	protected String getDatabaseObjectTypeName() {
		return "";
	}

	protected String getDatabaseObjectName() {
		return "";
	}

	public Image getTitleImage() {
		return null;
	}

	public String getHelpId() {
		return null;
	}

	protected boolean isShowProgressBar() {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			return ((SubDatabaseObjectDialog) databaseObjectWindow).isShowProgressBar();
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			return ((DatabaseObjectEditor) databaseObjectWindow).isShowProgressBar();
		}
		return false;
	}

	protected boolean isHelpAvailable() {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			return ((SubDatabaseObjectDialog) databaseObjectWindow).isHelpAvailable();
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			return ((DatabaseObjectEditor) databaseObjectWindow).isHelpAvailable();
		}
		return false;
	}

	protected Control createHelpControl(Composite parent) {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			return ((SubDatabaseObjectDialog) databaseObjectWindow).createHelpControl(parent);
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			return ((DatabaseObjectEditor) databaseObjectWindow).createHelpControl(parent);
		}
		return null;
	}

	protected Control createButtonBar(Composite parent) {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			return ((SubDatabaseObjectDialog) databaseObjectWindow).createButtonBar(parent);
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			return ((DatabaseObjectEditor) databaseObjectWindow).createButtonBar(parent);
		}
		return null;
	}

	/**
	 * Both DLU converters return 0 with no host, so sizes computed before the host is set collapse
	 * to zero.
	 */
	protected int convertHorizontalDLUsToPixels(int dlus) {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			return ((SubDatabaseObjectDialog) databaseObjectWindow).convertHorizontalDLUsToPixels(dlus);
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			return ((DatabaseObjectEditor) databaseObjectWindow).convertHorizontalDLUsToPixels(dlus);
		}
		return 0;
	}

	protected int convertVerticalDLUsToPixels(int dlus) {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			return ((SubDatabaseObjectDialog) databaseObjectWindow).convertVerticalDLUsToPixels(dlus);
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			return ((DatabaseObjectEditor) databaseObjectWindow).convertVerticalDLUsToPixels(dlus);
		}
		return 0;
	}

	/**
	 * Editors close the same way as in okPressed; with no host nothing closes and false is
	 * returned.
	 */
	protected boolean close() {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			return ((SubDatabaseObjectDialog) databaseObjectWindow).close();
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			return ((DatabaseObjectEditor) databaseObjectWindow).close(false);
		}
		return false;
	}

	protected void hideProgressBar() {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			((SubDatabaseObjectDialog) databaseObjectWindow).hideProgressBar();
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			((DatabaseObjectEditor) databaseObjectWindow).hideProgressBar();
		}
	}

	protected void showProgressBar() {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			((SubDatabaseObjectDialog) databaseObjectWindow).showProgressBar();
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			((DatabaseObjectEditor) databaseObjectWindow).showProgressBar();
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			((SubDatabaseObjectDialog) databaseObjectWindow).createButtonsForButtonBar(parent);
		} else if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			((DatabaseObjectEditor) databaseObjectWindow).createButtonsForButtonBar(parent);
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * The editor host is told to refresh its dirty state. For a dialog, the title gains a "*"
	 * prefix only when Globals.USE_DIALOG_DIRTY is set, the value is true and the shell exists;
	 * passing false does not rewrite the title.
	 */
	private void updateDirty(boolean diliness) {
		this.dirty = diliness;
		if (databaseObjectWindow instanceof DatabaseObjectEditor) {
			((DatabaseObjectEditor) databaseObjectWindow).updateEditorDirtyState();
		} else if (databaseObjectWindow instanceof SubDatabaseObjectDialog) {
			if (Globals.USE_DIALOG_DIRTY && diliness && ((SubDatabaseObjectDialog) databaseObjectWindow).getShell() != null) {
				((SubDatabaseObjectDialog) databaseObjectWindow).getShell()
						.setText("*" + getTitleText());
			}
		}
	}
	
	public int getActionType() {
		return actionType;
	}

	/**
	 * Walks the control tree depth first and makes every edit-capable widget set dirty to true.
	 * Example: a Composite holding a Text and a check Button gets listeners on both. A second call
	 * on the same tree adds a second listener to each control, which only sets the same flag
	 * again.
	 */
	public void addDirtyListener(Control control) {
		ModifyListener ml = new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				updateDirty(true);
			}
		};
		if (control != null){
			if (control instanceof Text) {
				((Text) control).addModifyListener(ml);
			} else if (control instanceof Combo) {
				((Combo) control).addModifyListener(ml);
			} else if (control instanceof Button) {
				// The bit tests accept only check and radio styles; push-button clicks are not
				// edits and get no listener.
				if ((((Button) control).getStyle() & SWT.CHECK) == SWT.CHECK
						|| (((Button) control).getStyle() & SWT.RADIO) == SWT.RADIO) {//针对不是pushbutton的button
					((Button) control).addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e){
							updateDirty(true);
						}
					});
					
				}
				
			} else if (control instanceof CCombo) {
				((CCombo) control).addModifyListener(ml);
			} else if (control instanceof StyledText) {
				((StyledText) control).addModifyListener(ml);
			} else if (control instanceof CommonGrid) {
				// Only a GridTableViewer exposes the content-changed listener, so grids with other
				// viewers are not tracked.
				if (((CommonGrid) control).getGridTableViewer() instanceof GridTableViewer) {
					((GridTableViewer) ((CommonGrid) control)
							.getGridTableViewer()).getCommonTableViewer()
							.addContentChangedListener(new IContentChangedListener() {
								public void contentChanged() {
									updateDirty(true);
								}
							});
				}
			}
			// This test is separate from the chain above because Combo, CCombo, StyledText and
			// grids are SWT Composites too, so their children are also walked.
			if (control instanceof Composite) {
				
				Composite composite = (Composite) control;
				Control[] children = composite.getChildren();
				if (children != null && children.length > 0) {
					for (Control child : children) {
						
						addDirtyListener(child);
					}
				} 
			}
		}
	}
}
