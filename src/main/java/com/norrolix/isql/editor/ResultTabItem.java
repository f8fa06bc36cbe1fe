/*
 * Displays one SQL result set in a result tab with three stacked table views: the plain result
 * table, a transposed row view built on it, and a filtered table. init must run after
 * construction, since it creates every widget that the other methods use. It builds the table
 * stack, a separator and a status stack, in which the plain and filter viewers each own a panel.
 * changeTableViewer decides which table and status panel are on top, and FilterAction switches
 * between the filtered and plain tables.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.table.nat.NatTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.dialog.ResultFilterDialog;
import com.norrolix.isql.model.ResultFilter;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * 结果项
 * 一级标签中的一个结果项
 * 
 * 包括 ResultTableViewer、ResultFilterTableViewer
 *
 */
public class ResultTabItem extends Composite {
	/**
	 * Used by refresh to log a failed re-execution.
	 */
	private static Log log = LogFactory.getLog(ResultTabItem.class);

	/** 过滤按钮 */
	public FilterAction filterAction = new FilterAction();
	
	/** 一级标签 */
	public ResultTabFolder resultTabFolder;
	/** Table 普通表格 */
	private ResultTableViewer resultTableViewer;
	/** Table 转置表格 */
	private RowTableViewer rowTableViewer;
	/** 生成表格的容器 Composite */
	private Composite tableComposite;
	/** 表格容器的布局类 StackLayout <br> 上面tableComposite的布局类 */
	private StackLayout tableStackLayout;
	/** SQL结果集 */
	private SQLResultSet sqlResultSet;
	/** Table 过滤表格 */
	private ResultFilterTableViewer filterTableViewer;
	/** Table 当前表格 */
	private ResultTableViewer currentTableViewer;
	/** 状态信息面板 Composite */
	private Composite statusComposite;
	/** 面板的布局类 StackLayout <br> statusComposite的布局类 */
	private StackLayout statusStackLayout;
	
	/** 过滤器集合 */
	protected List<ResultFilter> filters;

	/**
	 * Only records the parent folder; the child widgets exist once init has been called.
	 */
	public ResultTabItem(ResultTabFolder parent, int style) {
		super(parent, style);
		resultTabFolder = parent;
	}

	/**
	 * Passes a fresh empty map, so this tab's row colors are not shared with any other tab.
	 */
	public void init(SQLResultSet result, int id, long elapsedTime) {
		init(result, id, elapsedTime, new LinkedHashMap<String, Map<String, RGB>>());
	}
	
	/**
	 * sql2FilterRowColor is keyed by SQL text and changed in place. The first tab for a given SQL
	 * adds an empty inner map, and later tabs with the same SQL reuse it, so they share one
	 * row-color map.
	 */
	public void init(SQLResultSet result, int id, long elapsedTime, Map<String, Map<String, RGB>> sql2FilterRowColor) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		this.setLayout(gridLayout);

		tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// StackLayout shows only its topControl, so the three tables occupy the same space and
		// changeTableViewer chooses which one is visible.
		tableStackLayout = new StackLayout();
		tableComposite.setLayout(tableStackLayout);
		
		sqlResultSet = result;
		resultTableViewer = new ResultTableViewer(tableComposite, result, id, elapsedTime, this, resultTabFolder.getSqlEditor());
		resultTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// 按SQL取得行着色集合，不存在时新建
		String sql = result.getSql();
		Map<String, RGB> filterRowColor = sql2FilterRowColor.get(sql);
		if (filterRowColor == null) {
			filterRowColor = new LinkedHashMap<String, RGB>();
			sql2FilterRowColor.put(sql, filterRowColor);
		}
		resultTableViewer.enableRowColor(filterRowColor);

		// The transposed viewer is built over resultTableViewer rather than directly over the
		// result set.
		rowTableViewer = new RowTableViewer(tableComposite, resultTabFolder, resultTableViewer);
		rowTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rowTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The y coordinate of the first selected cell goes to the current viewer's comment
				// message; an empty selection clears that message.
				Point[] selCells = rowTableViewer.getSelectedCells();
				if (selCells != null && selCells.length > 0) {
					currentTableViewer.showCommentMessage(selCells[0].y);
				} else {
					currentTableViewer.showCommentMessage("");
				}
			}
		});

		filterTableViewer = new ResultFilterTableViewer(tableComposite, result, this, resultTabFolder.getSqlEditor());
		filterTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// 这里中间加入分隔符
		Label label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		label.setLayoutData(gridData);

		statusComposite = new Composite(this, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		statusComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		// The status bar height hint is 22 when SystemUtil.getOS() returns 1 and 28 otherwise.
		if(SystemUtil.getOS() == 1){
			gridData.heightHint = 22;
		} else {
			gridData.heightHint = 28;
		}
		statusComposite.setLayoutData(gridData);

		statusStackLayout = new StackLayout();
		statusComposite.setLayout(statusStackLayout);

		// Each viewer creates its own status panel inside statusComposite; changeTableViewer
		// raises the panel of the current viewer.
		resultTableViewer.createStatusComposite(statusComposite);
		filterTableViewer.createStatusComposite(statusComposite);

		// Starts on the plain result table, which also sets currentTableViewer before the row
		// selection listener can use it.
		this.changeTableViewer(resultTableViewer, false);

		// When the tab is disposed, the plain and filter viewers both free their files.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				resultTableViewer.freeFiles();
				filterTableViewer.freeFiles();
			}
		});
	}

	@Override
	public boolean setFocus() {
		// While the tab is being disposed its table may already be gone and cannot take the focus.
		return !resultTableViewer.getTable().isDisposed() && resultTableViewer.getTable().setFocus();
	}

	public ResultTableViewer getResultTableViewer() {
		return this.resultTableViewer;
	}

	public RowTableViewer getRowTableViewer() {
		return rowTableViewer;
	}

	/**
	 * Check-box action that switches between the filtered table and the plain table and swaps its
	 * own icon and tooltip to match.
	 */
	class FilterAction extends ActionBase {

		public FilterAction() {
			super("", AS_CHECK_BOX);
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.FILTER));
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.filter"));
		}

		@Override
		public void run() {
			boolean filterSuccess = false;
			boolean cancle = false;
			if (this.isChecked()) {
				// The dialog opens only when the filter viewer holds no result yet; OK stores the
				// dialog's filters, while Cancel leaves them unapplied.
				if (filterTableViewer.resultSet == null) {
					ResultFilterDialog dialog = new ResultFilterDialog(ResultTabItem.this.getShell(), sqlResultSet, ResultTabItem.this.filters);
					if (dialog.open() == Dialog.OK) {
						ResultTabItem.this.filters = dialog.getFilters();
					} else {
						cancle = true;
					}
				}
				// When the dialog was skipped, the stored filters are applied again.
				if(!cancle && ResultTabItem.this.filters != null){
					filterTableViewer.filter(ResultTabItem.this.filters, false);
				}
				// Success means the filter viewer holds a result set afterwards; any other outcome
				// unchecks the action and restores the plain table.
				if(filterTableViewer.resultSet != null){
					filterSuccess = true;
				}
			} else {
				// Unchecking clears the filter viewer; filterSuccess stays false, so the branch
				// below restores the filter icon and the plain table.
				filterTableViewer.clear();
			}

			if (filterSuccess) {
				setToolTipText(Messages.getMessage("isql.editor.result_tab_item.filter_clear"));
				setImageDescriptor(ImageFactory.getImageDescriptor(Images.FILTER_CLEAR));
				changeTableViewer(filterTableViewer, false);
			} else {
				this.setChecked(false);
				this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.FILTER));
				setToolTipText(Messages.getMessage("isql.editor.result_tab_item.filter"));
				changeTableViewer(resultTableViewer, false);
			}
		}

	}

	/**
	 * 切换当前结果表格
	 * @param tableViewer 结果表格
	 * @param rowTable 是否切换到转置表格
	 */
	public void changeTableViewer(ResultTableViewer tableViewer, boolean rowTable) {
		// In row mode the transposed table is raised, while currentTableViewer and the status
		// panel stay unchanged. When getTableType() returns 5, its NatTable background gets the
		// productive-environment color for a session marked as product environment, and the system
		// list background otherwise.
		if (rowTable) {
			rowTableViewer.setElement(tableViewer);

			Session session = resultTabFolder.getSqlEditor().getSession();
			if (null != session && session.isProductEnvironment()) {
				if (rowTableViewer.getTableType() == 5) {
					NatTableViewer viewer = (NatTableViewer) rowTableViewer.getProxy();
					viewer.updateBgColor(new Color(getDisplay(),ManagerPreference.getProductiveEnvironmentBackGround()));
				}
			} else {
				if (rowTableViewer.getTableType() == 5) {
					Color systemBgColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
					NatTableViewer viewer = (NatTableViewer) rowTableViewer.getProxy();
					viewer.updateBgColor(systemBgColor);
				}
			}

			tableStackLayout.topControl = rowTableViewer.getTable();
			tableComposite.layout();
		} else {
			// In plain mode the given viewer becomes current and its action states are reset, then
			// its status panel and table are raised.
			currentTableViewer = tableViewer;
			currentTableViewer.resetActionStatus();
			
			statusStackLayout.topControl = currentTableViewer.statusComposite;
			statusComposite.layout();

			tableStackLayout.topControl = tableViewer.getTable();
			tableComposite.layout();

			// The viewer's toggle-row action runs again while it is checked, after the plain table
			// has been raised.
			if(currentTableViewer.toggleRowAction.isChecked()){
				currentTableViewer.toggleRowAction.run();
			}
		}
		
	}
	
	/**
	 * Clears any filter, then re-executes the viewer's own SQL with its parameters. An error is
	 * logged and shown in a dialog. When getTableType() returns 5, the NatTable sort is cancelled
	 * whether or not execution failed.
	 */
	public void refresh(){
		filterTableViewer.clear();

		Throwable throwable = resultTableViewer.executeSql(resultTableViewer.getExecuteSql(), resultTableViewer.getSqlParams());

		if (throwable != null) {
			log.error(throwable.getMessage(), throwable);
	        ExceptionDialog.showException(getShell(), throwable.getMessage(), throwable);
		}

		if(resultTableViewer.getTableType() == 5) {
			NatTableViewer viewer = (NatTableViewer)resultTableViewer.getProxy();
			viewer.cancelSort();
		}
	}

	public void load(boolean all, boolean async) {
		// Loading goes only to the plain viewer; the filter viewer is not loaded here.
		resultTableViewer.load(all, async);
	}

	/**
	 * Stops both the plain viewer and the filter viewer.
	 */
	public void stop() {
		resultTableViewer.stop();
		filterTableViewer.stop();
	}
}
