/*
 * View of the SQL execution log, with a filter field and log table on top and a read-only pane
 * below showing the SQL of a single selected entry. Each edit of the filter re-reads all items
 * from the ExecuteLog singleton, filters them by substring and replaces the table contents. The
 * refresh, delete, clear and export actions work on the table's current elements. createActions
 * fills the action fields, and the listeners added in createPartControl read those fields when
 * events fire. A content-changed listener keeps clear, export and delete enabled only while the
 * table has rows.
 */
package com.norrolix.isql.view.log;

import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.IContentChangedListener;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.executor.ExecuteLog;
import com.norrolix.isql.executor.ExecuteLog.LogItem;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ClearAction;
import com.norrolix.tool.action.DeleteAction;
import com.norrolix.tool.action.ExportAction;
import com.norrolix.tool.action.RefreshAction;
import com.norrolix.tool.part.ActionBarContributor;
import com.norrolix.tool.view.ViewPartBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

public class SqlLogView extends ViewPartBase {

	public static final String ID = "com.norrolix.isql.view.log.SqlLogView";

	private Text searchText;
	private SqlLogTableViewer sqlLogTableViewer;

	private RefreshLogAction refreshLogAction;
	private DeleteLogAction deleteLogAction;
	private ClearLogAction clearLogAction;
	private ExportLogAction exportLogAction;

	public SqlLogView() {
	}

	/**
	 * Builds a vertical split that gives the filter and table 70% of the space and the SQL detail
	 * pane the rest. The table starts with every log item, since no filter text exists yet.
	 */
	public void createPartControl(Composite parent) {
		SplitComposite splitComposite = new SplitComposite(parent, SWT.VERTICAL);

		Composite composite1 = new Composite(splitComposite, 4);
		GridLayout gl_composite = new GridLayout(2, false);
		composite1.setLayout(gl_composite);

		Label lblNewLabel = new Label(composite1, SWT.NONE);
		lblNewLabel.setText(Messages.getMessage("isql.view.log.sql_log_view.filter"));

		searchText = new Text(composite1, SWT.BORDER);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Every edit reruns the search with trimmed text, so an all-whitespace entry shows the
		// full log.
		searchText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				searchLogs(searchText.getText().trim());
			}
		});

		sqlLogTableViewer = new SqlLogTableViewer(composite1);
		// The table spans both grid columns, below the label and the filter field.
		sqlLogTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		Composite composite2 = new Composite(splitComposite, 4);
		gl_composite = new GridLayout(1, false);
		composite2.setLayout(gl_composite);

		final Text sqlText = new Text(composite2, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		sqlText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		splitComposite.setFirstControl(composite1);
		splitComposite.setSecondControl(composite2);
		splitComposite.setDivideLocation(0.70);

		sqlLogTableViewer.setSortable(true);

		String[] columns = { " ", Messages.getMessage("isql.view.log.sql_log_view.sql_script"),
				Messages.getMessage("isql.view.log.sql_log_view.datetime") };
		sqlLogTableViewer.setElements(columns, ExecuteLog.getInstance().getAll());

		// Registering the viewer as selection provider lets the site's context menu and other
		// workbench parts see the selected log items.
		getSite().setSelectionProvider(sqlLogTableViewer);

		hookContextMenu();
		WorkbenchManager.setHelp(sqlLogTableViewer.getTable(), "com.norrolix.manager.SqlLog");

		// The detail pane shows an item's trimmed text only when exactly one item is selected, and
		// a multi-selection clears it. Delete is enabled for any non-empty selection.
		sqlLogTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection != null) {
					if (!selection.isEmpty() && selection.size() == 1) {
						LogItem log = (LogItem) ((IStructuredSelection) selection).getFirstElement();
						sqlText.setText(log.getText().trim());
					} else {
						sqlText.setText("");
					}
				}
				deleteLogAction.setEnabled(!selection.isEmpty());
			}

		});

		sqlLogTableViewer.addContentChangedListener(new IContentChangedListener() {
			public void contentChanged() {
				// Clear and export are enabled only while rows exist, and delete is also forced
				// off once the table empties.
				boolean showFlag = sqlLogTableViewer.getElementCount() > 0;
				clearLogAction.setEnabled(showFlag);
				exportLogAction.setEnabled(showFlag);
				if (!showFlag) {
					deleteLogAction.setEnabled(false);
				}
			}
		});
	}

	/**
	 * The menu holds only an "additions" separator, and its entries come from contributions
	 * registered with the site against this viewer.
	 */
	private void hookContextMenu() {
		MenuManager fMenuMgr = new MenuManager("#ContextMenu");
		fMenuMgr.add(new Separator("additions"));
		Menu fMenu = fMenuMgr.createContextMenu(sqlLogTableViewer.getTable());
		sqlLogTableViewer.getTable().setMenu(fMenu);
		getSite().registerContextMenu(fMenuMgr, sqlLogTableViewer);
	}

	/**
	 * The base class receives the filter field, not the table, as this view's control.
	 */
	protected Control getControl() {
		return searchText;
	}

	protected void createActions() {
		refreshLogAction = new RefreshLogAction();
		deleteLogAction = new DeleteLogAction();
		clearLogAction = new ClearLogAction();
		exportLogAction = new ExportLogAction();
		
		getActionRegistry().registerAction(refreshLogAction);
		getActionRegistry().registerAction(deleteLogAction);
		getActionRegistry().registerAction(clearLogAction);
		getActionRegistry().registerAction(exportLogAction);
	}

	/**
	 * Refresh, clear and export go on the toolbar. Delete gets a global action key but is not
	 * placed on the toolbar.
	 */
	protected ActionBarContributor createActionBarContributor() {
		return new ActionBarContributor() {
			protected void declareGlobalActionKeys() {
				addGlobalActionKey(refreshLogAction.getActionDefinitionId());
				addGlobalActionKey(deleteLogAction.getActionDefinitionId());
				addGlobalActionKey(clearLogAction.getActionDefinitionId());
				addGlobalActionKey(exportLogAction.getActionDefinitionId());
			}

			public void contributeToToolBar(IToolBarManager toolBarManager) {
				toolBarManager.add(refreshLogAction);
				toolBarManager.add(clearLogAction);
				toolBarManager.add(new Separator());
				toolBarManager.add(exportLogAction);
			}
		};
	}

	/**
	 * An empty keyword shows the whole log. Otherwise a childless item is kept if its SQL contains
	 * the keyword, matched case-sensitively by indexOf. For a group, a clone drops each child that
	 * does not match and is kept once if any child matches. For example, a group with children
	 * "select a" and "update b" and the keyword "select" gives one clone holding only "select a".
	 * A group with no matching child is dropped.
	 */
	private void searchLogs(String keyword) {
		LogItem[] logs = ExecuteLog.getInstance().getAll();
		// A null log result becomes an empty array, so the loop and setElements always get an
		// array.
		if (logs == null || logs.length == 0) {
			logs = new LogItem[0];
		}

		if (StringUtil.isNotEmpty(keyword)) {
			List<LogItem> logList = new ArrayList<LogItem>();
			for (LogItem log : logs) {
				if (log.hasChildren()) {
					// Child removals are made on the clone rather than on the item returned by the
					// log.
					LogItem logGroup = log.clone();
					for (Object childLog : log.getChildren()) {
						if (((LogItem) childLog).getSql().indexOf(keyword) != -1) {
							// This check stops the same clone from being added once for each
							// matching child.
							if (!logList.contains(logGroup)) {
								logList.add(logGroup);
							}
						} else {
							logGroup.removeChild((LogItem) childLog);
						}
					}
				} else {
					if (log.getSql().indexOf(keyword) != -1) {
						logList.add(log);
					}
				}
			}
			logs = logList.toArray(new LogItem[logList.size()]);
		}
		sqlLogTableViewer.setElements(logs);
	}

	/**
	 * Returns quietly once the widgets are disposed; otherwise it reapplies the current filter
	 * text, so a refresh keeps the filtered view.
	 */
	public void refresh() {
		if (searchText.isDisposed()) {
			return;
		}
		searchLogs(searchText.getText().trim());
	}

	private class RefreshLogAction extends RefreshAction {
		public RefreshLogAction() {
		}

		public void run() {
			refresh();
		}
	}

	private class DeleteLogAction extends DeleteAction {
		public DeleteLogAction() {
		}

		/**
		 * ExecuteLog.remove returns the items it removed, and the set merges these results so an
		 * item returned for several selected elements is passed to the table only once.
		 */
		public void run() {
			Set<LogItem> logItems = new HashSet<LogItem>();

			Object[] elements = sqlLogTableViewer.getSelectionElements();
			for (Object element : elements) {
				logItems.addAll(ExecuteLog.getInstance().remove((LogItem) element));
			}
			sqlLogTableViewer.remove(logItems.toArray());
			sqlLogTableViewer.refresh();
		}
	}

	private class ClearLogAction extends ClearAction {
		public ClearLogAction() {
		}

		/**
		 * Works like delete but over every element now in the table, so while a filter is active
		 * only the shown items are removed from the log.
		 */
		public void run() {
			Set<LogItem> logItems = new HashSet<LogItem>();

			Object[] elements = sqlLogTableViewer.getElements();
			for (Object element : elements) {
				logItems.addAll(ExecuteLog.getInstance().remove((LogItem) element));
			}
			sqlLogTableViewer.remove(logItems.toArray());
			sqlLogTableViewer.refresh();
		}
	}

	private class ExportLogAction extends ExportAction {
		public ExportLogAction() {
		}

		/**
		 * The file path is asked for before the rows are checked, and cancelling the dialog
		 * returns null and stops here. Each top-level element is written as its SQL line followed
		 * by its date-time line. A write failure opens an error dialog showing the exception
		 * message.
		 */
		public void run() {
			FileDialog dialog = new FileDialog(sqlLogTableViewer.getTable().getShell(), SWT.SAVE);
			dialog.setFilterNames(new String[] { Messages.getMessage("file.filter.txt"),
					Messages.getMessage("file.filter.all") });
			dialog.setFilterExtensions(new String[] { "*.txt", "*.*;*" });
			String path = dialog.open();
			if (path == null) {
				return;
			}

			Object[] elements = sqlLogTableViewer.getElements();
			if (elements == null || elements.length == 0) {
				return;
			}

			StringBuffer sb = new StringBuffer();
			for (Object element : elements) {
				LogItem log = (LogItem) element;
				sb.append(log.getSql());
				sb.append("\n");
				sb.append(DateUtil.getDateTime(log.getDate()));
				sb.append("\n");
			}
			try {
                FileUtil.writeText(new File(path), sb.toString());
            } catch (IOException e) {
                SimpleMessageDialog.openError(sqlLogTableViewer.getTable().getShell(),e.getMessage(), e);
            }
		}
	}

}
