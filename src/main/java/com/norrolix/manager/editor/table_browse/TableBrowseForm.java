/*
 * Shows one database table's rows a page at a time in an SWT panel that is split vertically: the
 * row grid with a two-part toolbar sits on top, and a query-condition chooser sits below. The
 * filter button runs checkConditions, which copies the chooser's rows into conditions. refreshData
 * then counts the matching rows, works out the page count, fetches the current page inside a
 * progress dialog and hands it to the grid, after which refreshToolBar updates the paging buttons.
 * The page counters, conditions and session are shared by all of these methods, and every DAO call
 * first makes the session current on SessionContext. The grid is built and filled before the
 * toolbar exists, so that first load skips the toolbar refresh.
 */
package com.norrolix.manager.editor.table_browse;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITvBrowseDao;
import com.norrolix.manager.dialog.ViewSqlDialog;
import com.norrolix.manager.model.QueryCondition;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.preference.ToolPreference;
import com.norrolix.tool.resource.image.Images;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 表浏览视图
 */
public class TableBrowseForm {

	/**
	 * 总面板
	 */
	private SashForm sashForm;
	
	/**
	 * 表浏览Table视图
	 */
	private TableBrowseTableViewer tvBrowseTableViewer;
	
	/**
	 * 查询条件选择面板
	 */
	private ConditionChooseComposite conditionChoose;

	/**
	 * SashForm的初始化比例
	 */
	private int[] standWidths = new int[]{6, 4};
	
	/**
	 * SashForm完全隐藏掉查询条件组件时的比例
	 */
	private int[] hideWidths = new int[]{10, 0};
	
	// 分页操作组件——开始 ////////////////////////////////////////////////////////////////
	
	/**
	 * 工具条
	 */
	private ToolBar toolBar;
	
	/**
	 * 当前页面
	 */
	private Composite curPageComp;
	
	/**
	 * 首页按钮图标
	 */
	private final Image firstEnableImage = ImageFactory.getImage(Images.FIRST_PAGE);
	
	/**
	 * 首页按钮置灰图标
	 */
	private final Image firstDisableImage = ImageFactory.getImage(Images.FIRST_PAGE_DISABLED);
	
	/**
	 * 上一页按钮图标
	 */
	private final Image prevEnableImage = ImageFactory.getImage(Images.PREVIOUS_PAGE);
	
	/**
	 * 上一页按钮置灰图标
	 */
	private final Image prevDisableImage = ImageFactory.getImage(Images.PREVIOUS_PAGE_DISABLED);
	
	/**
	 * 下一页按钮图标
	 */
	private final Image nextEnableImage = ImageFactory.getImage(Images.NEXT_PAGE);
	
	/**
	 * 下一页按钮置灰图标
	 */
	private final Image nextDisableImage = ImageFactory.getImage(Images.NEXT_PAGE_DISABLED);
	
	/**
	 * 尾页按钮图标
	 */
	private final Image lastEnableImage = ImageFactory.getImage(Images.LAST_PAGE);
	
	/**
	 * 尾页按钮置灰图标
	 */
	private final Image lastDisableImage = ImageFactory.getImage(Images.LAST_PAGE_DISABLED);
	
	/**
	 * 首页按钮
	 */
	private ToolItem firstToolItem = null;
	
	/**
	 * 上一页按钮
	 */
	private ToolItem prevToolItem = null;
	
	/**
	 * 当前页码
	 */
	private Text currentPageNumberText = null;
	
	/**
	 * 总页数
	 */
	private Label totalPageLabel = null;
	
	/**
	 * 下一页按钮
	 */
	private ToolItem nextToolItem = null;
	
	/**
	 * 尾页按钮
	 */
	private ToolItem lastToolItem = null;
	
	/**
	 * 页面信息
	 */
	private Label infoLabel;
	
	/**
	 * 当前页面工具项
	 */
	private ToolItem curPageToolItem;
	
	/**
	 * 页面信息工具项
	 */
	private ToolItem infoItem;
	
	/**
	 * 总页数
	 */
	private long totalPageNumber = 1;
	
	/**
	 * 当前页码
	 */
	private long curPageNumber = 1;
	
	/**
	 * 数据总行数
	 */
	private long totalRowCount = 0;
	
	/**
	 * 每页显示行数
	 */
	private int pageSize = ManagerPreference.getMaxDiaplayRow();
	
	/**
	 * 是否分页显示
	 */
	private boolean displayLimit = ManagerPreference.isDisplayLimit();
	
	// 分页操作组件——结束 ////////////////////////////////////////////////////////////////
	
	// 工具条——开始 /////////////////////////////////////////////////////////////////////
	
	/**
	 * 隐藏条件面板图标
	 */
	private final Image hideImage = ImageFactory.getImage(Images.HIDE_VIEW);
	
	/**
	 * 显示条件面板图标
	 */
	private final Image showImage = ImageFactory.getImage(Images.SHOW_VIEW);
	
	/**
	 * 应用查询条件图标
	 */
	private final Image filterImage = ImageFactory.getImage(Images.FILTER);
	
	/**
	 * 清除查询条件图标
	 */
	private final Image clearImage = ImageFactory.getImage(Images.FILTER_CLEAR);
	/**
	 * Shown on the clear-conditions button while it is disabled, which is whenever no conditions
	 * are applied.
	 */
	private final Image clearDisabledImage = ImageFactory.getImage(Images.FILTER_CLEAR_DISABLED);
	
	/**
	 * 用来持有浏览数据的SQL的Image
	 */
	private final Image exportImage = ImageFactory.getImage(Images.DATA_BROWSE_EXPROT_DDL);
	
	/**
	 * 刷新数据
	 */
	private final Image refreshImage = ImageFactory.getImage(Images.REFRESH);
	
	/**
	 * 筛选项工具项
	 */
	private ToolItem filterItem;
	
	/**
	 * 导出SQL工具项
	 */
	private ToolItem exportItem;
	
	/**
	 * 清除工具项
	 */
	private ToolItem clearItem;
	
	/**
	 * 重置
	 */
	private ToolItem refreshItem;
	
	// 工具条——结束 /////////////////////////////////////////////////////////////////////
	
	/**
	 * 查询条件
	 */
	private QueryCondition[] conditions = null;
	
	/**
	 * Table being browsed, taken from the editor input. It is passed to every DAO call and to the
	 * grid viewer.
	 */
	private Table table;
	/**
	 * Used only to read the table's column names and types for the condition chooser.
	 */
	private ITableDao tabDao;
	/**
	 * Counts rows, fetches page data, reads column comments and builds the preview SQL.
	 */
	private ITvBrowseDao tvBrowseDao;
	/**
	 * Database session for this editor. It is set on SessionContext before each DAO call,
	 * including inside the background progress task.
	 */
	private Session session;
	
	/**
	 * 获取或更新数据时，存储数据
	 */
	private SQLTable sqlTable = null;

	/**
	 * 构造函数
	 */
	public TableBrowseForm(Composite parent, TableBrowseEditorInput editorInput, Session session) {
		// Both DAOs must be in place before the grid is built, because building the grid runs the
		// first data load.
		this.tabDao = DaoFactory.getDao(ITableDao.class);
		this.tvBrowseDao = DaoFactory.getDao(ITvBrowseDao.class);
		
		this.session = session;
		this.table = editorInput.getTable();
		
		// A single-column grid lets the sash form fill the whole parent.
		parent.setLayout(new GridLayout(1, true));
		
		// Top child: the grid and toolbars. Bottom child: the condition chooser. The weights set
		// below follow this child order.
		sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite comp1 = new Composite(sashForm, SWT.FILL);
		GridLayout gl1 = new GridLayout(1, true);
		gl1.marginWidth = 0;
		gl1.marginHeight = 0;
		gl1.horizontalSpacing = 0;
		gl1.verticalSpacing = 0;
		comp1.setLayout(gl1);
		// The grid is added before the toolbar, so it takes the remaining space and the toolbar
		// sits under it at the bottom.
		addTvBrowseTableViewer(comp1);
		addToolBar(comp1);
		
		// Second sash pane. Its weight drops to 0 when the hide button collapses it.
		Composite comp2 = new Composite(sashForm, SWT.FILL);
		GridLayout gl2 = new GridLayout(1, true);
		gl2.marginWidth = 0;
		gl2.marginHeight = 0;
		gl2.horizontalSpacing = 0;
		gl2.verticalSpacing = 0;
		comp2.setLayout(gl2);
		addConditionForm(comp2);
		
		// 设置SashForm的两块区域的比例
		sashForm.setWeights(standWidths);
		// Lays the panes out again at once so the new weights take effect.
		sashForm.layout();
	}

	/**
	 * Creates the grid viewer, loads the first page, and arranges for the viewer's files to be
	 * released when the panel is disposed.
	 */
	private void addTvBrowseTableViewer(Composite comp) {
		tvBrowseTableViewer = new TableBrowseTableViewer(comp, this.table, this.session, this);
		tvBrowseTableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// First load with refreshToolBar false, because the paging toolbar does not exist yet.
		// createToolBar1 calls refreshToolBar itself once the buttons are built.
		refreshData(true, false);
		
		comp.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Runs when the top pane is disposed, so the viewer's files are released along
				// with the editor.
				tvBrowseTableViewer.freeFiles();
			}
		});
	}

	/**
	 * CBanner puts the paging controls on the left and the condition and refresh actions on the
	 * right.
	 */
	private void addToolBar(Composite comp) {
		CBanner banner = new CBanner(comp, SWT.NONE);
		banner.setSimple(false);
		banner.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		banner.setLeft(createToolBar1(banner));
		banner.setRight(createToolBar2(banner));
	}

	/**
	 * Builds the paging strip: first, previous, an editable page number with a total-pages label,
	 * next, last, and a row-count label. It also wires each control to the page-moving methods.
	 */
	private Composite createToolBar1(CBanner banner) {
		Composite comp = new Composite(banner, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		comp.setLayout(rowLayout);
		
		toolBar = new ToolBar(comp, SWT.FLAT | SWT.HORIZONTAL);
		RowData rowData = new RowData();
		toolBar.setLayoutData(rowData);
		
		firstToolItem = new ToolItem(toolBar, SWT.PUSH);
		firstToolItem.setToolTipText(
				Messages.getMessage("manager.editor.table_browse.table_browse_form.first"));
		firstToolItem.setImage(firstEnableImage);
		firstToolItem.setDisabledImage(firstDisableImage);
		// Starts disabled because paging begins on page 1. refreshToolBar later sets the real
		// state.
		firstToolItem.setEnabled(false);
		
		prevToolItem = new ToolItem(toolBar, SWT.PUSH);
		prevToolItem.setToolTipText(
				Messages.getMessage("manager.editor.table_browse.table_browse_form.previous"));
		prevToolItem.setImage(prevEnableImage);
		prevToolItem.setDisabledImage(prevDisableImage);
		prevToolItem.setEnabled(false);
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		// The page number field and its "/total" label are embedded in the toolbar through a
		// separator item that hosts this composite.
		curPageComp = new Composite(toolBar, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 0;
		curPageComp.setLayout(gridLayout);
		
		currentPageNumberText = new NumberTextViewer(
				curPageComp, SWT.SINGLE | SWT.BORDER | SWT.RIGHT).getControl();
		currentPageNumberText.setText(String.valueOf(curPageNumber));
		currentPageNumberText.setTextLimit(19); // long 最大值的位数
		GridData gridData = new GridData(SWT.CENTER, SWT.FILL, false, true);
		gridData.widthHint = 45;
		currentPageNumberText.setLayoutData(gridData);
		
		totalPageLabel = new Label(curPageComp, SWT.FLAT | SWT.LEFT | SWT.WRAP);
		totalPageLabel.setText("/" + totalPageNumber);
		gridData = new GridData(SWT.CENTER, SWT.FILL, true, true);
		gridData.verticalIndent = 2;
		totalPageLabel.setLayoutData(gridData);
		
		curPageToolItem = new ToolItem(toolBar, SWT.SEPARATOR);
		curPageToolItem.setControl(curPageComp);
		// A separator item hosting a control needs an explicit width, so it is set to the
		// composite's preferred size. refreshToolBar recomputes it whenever the label text
		// changes.
		curPageToolItem.setWidth(curPageComp.computeSize(-1, -1).x);

		new ToolItem(toolBar, SWT.SEPARATOR);
		
		nextToolItem = new ToolItem(toolBar, SWT.PUSH);
		nextToolItem.setToolTipText(
				Messages.getMessage("manager.editor.table_browse.table_browse_form.next"));
		nextToolItem.setImage(nextEnableImage);
		nextToolItem.setDisabledImage(nextDisableImage);
		// The first data load has already set totalPageNumber, so next and last start enabled only
		// when there is more than one page.
		nextToolItem.setEnabled(totalPageNumber > 1 ? true : false);
		lastToolItem = new ToolItem(toolBar, SWT.PUSH);
		lastToolItem.setToolTipText(
				Messages.getMessage("manager.editor.table_browse.table_browse_form.last"));
		lastToolItem.setImage(lastEnableImage);
		lastToolItem.setDisabledImage(lastDisableImage);
		lastToolItem.setEnabled(totalPageNumber > 1 ? true : false);
		
		// Hosts the "(total rows, page size)" text with a 300-pixel width hint so longer counts
		// still fit.
		Composite infoComposite = new Composite(toolBar, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 2;
		infoComposite.setLayout(gridLayout);
		infoLabel = new Label(infoComposite, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 300;
		infoLabel.setLayoutData(gridData);
		infoItem = new ToolItem(toolBar, SWT.SEPARATOR);
		infoItem.setControl(infoComposite);
		infoItem.setWidth(infoComposite.computeSize(-1, -1).x);
		
		toolBar.layout();
		// Runs now because the first load skipped it. It writes the page numbers and enables the
		// buttons to match the fetched row count.
		refreshToolBar();
		
		firstToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				firstPage();
			}
		});
		
		prevToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				previousPage();
			}
		});
		
		// 按回车键时跳转到输入的页码
		currentPageNumberText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Only Enter or keypad Enter triggers a jump. Other keys leave the typed text as
				// it is.
				if (e.keyCode != SWT.KEYPAD_CR && e.keyCode != SWT.CR) {
					return;
				}
				
				long tmp;
				try {
					tmp = Long.parseLong(currentPageNumberText.getText().trim());
				} catch (NumberFormatException ex) {
					// Text that is not a number is replaced with the current page and selected,
					// and nothing is fetched.
					currentPageNumberText.setText(String.valueOf(curPageNumber));
					currentPageNumberText.selectAll();
					return;
				}
				
				// Entering the page already shown causes no fetch.
				if (tmp == curPageNumber) {
					return;
				}
				
				curPageNumber = tmp;
				// The value is clamped to 1..totalPageNumber. For example, with 3 pages, typing 7
				// shows page 3 and typing 0 shows page 1.
				if (curPageNumber < 1) {
					curPageNumber = 1;
				} else if (curPageNumber > totalPageNumber) {
					curPageNumber = totalPageNumber;
				}
				currentPageNumberText.setText(String.valueOf(curPageNumber));
				
				// 选中输入框中的页码
				currentPageNumberText.selectAll();
				// Goes through the save-confirmation path, so unsaved edits on the current page
				// are offered for saving first.
				refreshCurPageData();
			}
		});
		
		nextToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				nextPage();
			}
		});
		
		lastToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				lastPage();
			}
		});

		return comp;
	}

	/**
	 * Builds the right-hand actions: hide or show the condition pane, apply conditions, clear
	 * conditions, show the query SQL, and refresh.
	 */
	private Composite createToolBar2(CBanner banner) {
		Composite comp = new Composite(banner, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.spacing = 0;
		comp.setLayout(rowLayout);

		ToolBar topToolBar = new ToolBar(comp, SWT.FLAT | SWT.HORIZONTAL);
		topToolBar.setLayoutData(new RowData());
		
		final ToolItem hideItem = new ToolItem(topToolBar, SWT.PUSH);
		hideItem.setToolTipText(
				Messages.getMessage("manager.editor.table_browse.table_browse_form.hide"));
		hideItem.setImage(ImageFactory.getImage(Images.HIDE_VIEW));
		new ToolItem(topToolBar,SWT.SEPARATOR);
		filterItem = new ToolItem(topToolBar, SWT.PUSH);
		filterItem.setToolTipText(
				Messages.getMessage("manager.editor.table_browse.table_browse_form.apply_query_condition"));
		filterItem.setImage(filterImage);
		clearItem = new ToolItem(topToolBar, SWT.PUSH);
		clearItem.setToolTipText(
				Messages.getMessage("manager.editor.table_browse.table_browse_form.clear_query_condition"));
		clearItem.setImage(clearImage);
		clearItem.setDisabledImage(clearDisabledImage);
		clearItem.setEnabled(false);
		
		exportItem = new ToolItem(topToolBar, SWT.PUSH);
		exportItem.setToolTipText(
				Messages.getMessage("manager.editor.table_browse.table_browse_form.export_query_condition"));
		exportItem.setImage(exportImage);

		new ToolItem(topToolBar,SWT.SEPARATOR);

		refreshItem = new ToolItem(topToolBar, SWT.PUSH);
		refreshItem.setToolTipText(
				Messages.getMessage("manager.editor.table_browse.table_browse_form.refresh"));
		refreshItem.setImage(refreshImage);
		
		hideItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The pane's state is read from the tooltip text. While the tooltip says "hide", a
				// click collapses the condition pane to weights {10, 0} and switches to the
				// "display" tooltip and icon. The next click restores {6, 4}.
				if (StringUtil.equals(hideItem.getToolTipText(), 
						Messages.getMessage("manager.editor.table_browse.table_browse_form.hide"))) {
					hideItem.setToolTipText(
							Messages.getMessage("manager.editor.table_browse.table_browse_form.display"));
					hideItem.setImage(showImage);
					sashForm.setWeights(hideWidths);
					sashForm.layout();
				} else {
					hideItem.setToolTipText(
							Messages.getMessage("manager.editor.table_browse.table_browse_form.hide"));
					hideItem.setImage(hideImage);
					sashForm.setWeights(standWidths);
					sashForm.layout();
				}
			}
		});
		
		filterItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Data is re-fetched from page 1 only when every condition passed validation.
				if (checkConditions()) {
					refreshData(true, true);
				}
				
			// Clear is enabled only while the chooser holds at least one element. This runs even
			// when validation failed.
			if (conditionChoose.getElementsCount(false) != 0) {
				clearItem.setEnabled(true);
			} else {
				clearItem.setEnabled(false);
			}
			}
		});
		
		exportItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (checkConditions()) {
					
					SessionContext.setCurrentSession(session);
					
					// Builds the SQL for the first page, with the page size or -1 when display is
					// not limited. The SQL is only shown in a dialog and is not run.
					String sql = tvBrowseDao.buildSql(table, conditions,
							displayLimit ? pageSize : -1, 1);
							
					new ViewSqlDialog(WorkbenchManager.getActiveShell(), sql).open();
				}
			}
		});
		
		clearItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The element count is taken before clearing, so data is re-fetched only when
				// conditions had actually been present.
				int conCount = conditionChoose.getElementsCount(false);
				
				conditionChoose.clearTableViewer(false);
				// Reloads the table's columns into the chooser so new conditions can be picked
				// again.
				initConditionChooseComposite();
				
				conditions = null;
				
				if (conCount != 0) {
					refreshData(true, true);
				}
				clearItem.setEnabled(false);
			}
		});
		
		// Does the same reset as the clear button.
		refreshItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int conCount = conditionChoose.getElementsCount(false);
				
				conditionChoose.clearTableViewer(false);
				initConditionChooseComposite();
				
				conditions = null;
				
				if (conCount != 0) {
					refreshData(true, true);
				}
				clearItem.setEnabled(false);
			}
		});
		
		return comp;
	}

	/**
	 * Reloads without asking to save pending edits. refactor true makes the fetch restart at page
	 * 1, and refreshToolBar controls whether the paging strip is updated afterwards.
	 */
	public void refreshData(boolean refactor, boolean refreshToolBar) {
		refreshData(refactor, refreshToolBar, false);
	}
	
	/**
	 * Reloads the page held in curPageNumber, keeping it (refactor false). It updates the toolbar
	 * and asks to save edits first. All page navigation ends up here.
	 */
	public void refreshCurPageData() {
		refreshData(false, true, true);
	}
	
	/**
	 * Order matters: confirm edits, discard them, count rows, compute and clamp pages, fetch, hand
	 * the data to the grid, then update the toolbar.
	 */
	public void refreshData(boolean refactor, boolean refreshToolBar, boolean showSaveConfirm) {
		if (showSaveConfirm) {
			// 当前有修改，询问是否要保存
			if (tvBrowseTableViewer.isModified()) {
				int retId = SimpleMessageDialog.openQuestionConfirm(
						tvBrowseTableViewer.getTable().getShell(), 
						Messages.getMessage("manager.editor.table_browse.table_browse_table_viewer.make_sure_to_save_modify",
								new Object[]{table.getFullName()}));
				
				// Cancel aborts before anything is fetched. Yes saves first. No falls through, so
				// the edits are discarded by clearAllModify below.
				if (retId == IDialogConstants.CANCEL_ID) {
					return;
				} else if (retId == IDialogConstants.YES_ID) {
					// 保存修改
					tvBrowseTableViewer.saveChange();
				}
			}
		}
		
		// 清除所有修改后刷新数据
		tvBrowseTableViewer.clearAllModify();
		SessionContext.setCurrentSession(this.session);
		
		// The count uses the same conditions as the fetch, so the page total matches the filtered
		// rows.
		totalRowCount = tvBrowseDao.getRowCount(table, conditions);
		// Ceiling division. For example, 250 rows with a page size of 100 gives (250 + 99) / 100 =
		// 3 pages. Zero rows gives 0, which is raised to 1 so there is always one page.
		totalPageNumber = (totalRowCount + pageSize - 1) / pageSize;
		if (totalPageNumber == 0) {
			totalPageNumber = 1;
		}
		
		// Keeps the current page in range when the row count has shrunk. For example, being on
		// page 5 when only 3 pages remain moves to page 3.
		if (curPageNumber > totalPageNumber) {
			curPageNumber = totalPageNumber;
		}
		
		try {
			// Cleared before the task so that stale data cannot survive a fetch that fails.
			sqlTable = null;
			ProgressDialog.runWithProgress(getBrowseTv().getTable().getShell(), new ProgressDialog.Task() {
				@Override
				public String getTitle() {
					return Messages.getMessage("manager.editor.table_browse.table_browse_form.get_data");
				}
				
				@Override
				public void run() {
					// With refactor true the page is reset to 1 here, after the clamp, so a filter
					// or reload always starts at the first page.
					if (refactor) {
						curPageNumber = 1;
					}

					SessionContext.setCurrentSession(session);
					
					// Reads the display-limit setting straight from ManagerPreference. The -1
					// value asks for rows without the page limit.
					sqlTable = tvBrowseDao.selectBrowseData(table, conditions,
							ManagerPreference.isDisplayLimit() ? pageSize : -1, curPageNumber);
					
					if (ToolPreference.isDisplayComment()) {
						Map<String, String> commentMap = tvBrowseDao.getColumnComments(table);
						for (SQLColumn sqlColumn : sqlTable.getColumns()) {
							// Columns with no entry in the comment map get an empty comment.
							sqlColumn.setComment(commentMap.getOrDefault(sqlColumn.getName(), ""));
						}
					}
				}
				
				@Override
				public String getName() {
					return getTitle() + "...";
				}
				
				@Override
				public boolean isCancelable() {
					return false;
				}
			});
		} catch (Exception e) {
			// On failure the error dialog is shown and the method returns, so the grid keeps its
			// previous rows and the toolbar is not updated.
			SessionContext.setCurrentSession(this.session);
			ExceptionDialog.showException(getBrowseTv().getTable().getShell(),
					Messages.getMessage("manager.editor.table_browse.table_browse_form.get_data_fail"), e);
			return;
		}
		
		// Runs only after a successful fetch. sqlTable was filled by the progress task.
		tvBrowseTableViewer.setBrowseData(sqlTable);
		
		if (refreshToolBar) {
			refreshToolBar();
		}
	}

	/**
	 * All four page moves set curPageNumber first and then reload through refreshCurPageData.
	 */
	private void firstPage() {
		curPageNumber = 1;
		refreshCurPageData();
	}

	/**
	 * Not guarded here. refreshToolBar disables previous on page 1, and next on the last page.
	 */
	private void previousPage() {
		curPageNumber -= 1;
		refreshCurPageData();
	}

	private void nextPage() {
		curPageNumber += 1;
		refreshCurPageData();
	}

	/**
	 * Jumps to the page count worked out by the last refreshData.
	 */
	private void lastPage() {
		curPageNumber = totalPageNumber;
		refreshCurPageData();
	}
	
	private void refreshToolBar() {
		// Without a display limit all rows are on one page. The paging controls are disabled, show
		// "1/1", and the label gives only the total row count.
		if (!displayLimit) {
			firstToolItem.setEnabled(false);
			prevToolItem.setEnabled(false);
			lastToolItem.setEnabled(false);
			nextToolItem.setEnabled(false);
			currentPageNumberText.setEnabled(false);
			currentPageNumberText.setText("1");
			totalPageLabel.setText("/" + 1);
			infoLabel.setText("(" + Messages.getMessage(
					"manager.editor.table_browse.table_browse_form.total", 
					new Object[]{totalRowCount}) + ")");
			
			curPageToolItem.setWidth(curPageComp.computeSize(-1, -1).x);
			toolBar.layout();
			
			return;
		}
		
		// First and previous are enabled unless on page 1. Next and last are enabled unless on the
		// final page. For example, page 3 of 3 enables only first and previous.
		if (curPageNumber != 1) {
			firstToolItem.setEnabled(true);
			prevToolItem.setEnabled(true);
		} else {
			firstToolItem.setEnabled(false);
			prevToolItem.setEnabled(false);
		}
		if (curPageNumber != totalPageNumber) {
			lastToolItem.setEnabled(true);
			nextToolItem.setEnabled(true);
		} else {
			lastToolItem.setEnabled(false);
			nextToolItem.setEnabled(false);
		}
		currentPageNumberText.setText(String.valueOf(curPageNumber));
		totalPageLabel.setText("/" + totalPageNumber);
		infoLabel.setText("(" + Messages.getMessage(
				"manager.editor.table_browse.table_browse_form.total", 
				new Object[]{totalRowCount}) + ", " + Messages.getMessage(
				"manager.editor.table_browse.table_browse_form.page_size", 
				new Object[]{pageSize}) + ")");
		// Resized because the label can grow, for example from "/9" to "/10", and a hosted
		// separator item keeps a fixed width.
		curPageToolItem.setWidth(curPageComp.computeSize(-1, -1).x);

		toolBar.layout();
	}
	//分页操作组件——结束 /////////////////////////////////////////////
	
	//查询条件面板 开始///////////////////////////////////////
	private void addConditionForm(Composite comp) {
		// The chooser is wrapped in a scrolled composite so it can be scrolled when the sash pane
		// is smaller than the chooser's preferred size.
		ScrolledComposite scomp = new ScrolledComposite(comp, SWT.H_SCROLL | SWT.V_SCROLL);
		scomp.setLayoutData(new GridData(GridData.FILL_BOTH));
		scomp.setLayout(new GridLayout());

		conditionChoose = new ConditionChooseComposite(scomp, SWT.NONE);
		conditionChoose.setLayoutData(new GridData(GridData.FILL_BOTH));

		scomp.setContent(conditionChoose);
		scomp.setExpandHorizontal(true);
		scomp.setExpandVertical(true);
		scomp.setMinSize(conditionChoose.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		initConditionChooseComposite();
	}
	
	/**
	 * Loads the table's columns into the chooser as blank conditions. Each inner list holds the
	 * column name at index 0 and the type name at index 1.
	 */
	private void initConditionChooseComposite() {
		try {
			SessionContext.setCurrentSession(this.session);
			List<List<String>> columns = tabDao.getColumnNamesWithType(table);
			QueryCondition[] models = new QueryCondition[columns.size()];
			for (int i = 0; i < models.length; i++) {
				models[i] = new QueryCondition();
				models[i].setColumnName(columns.get(i).get(0));
				models[i].setTypeName(columns.get(i).get(1));
			}
			conditionChoose.setElements(models, true);
		} catch (Exception e1) {
			// Uses the grid's shell, which already exists because the top pane is built before
			// this one.
			ExceptionDialog.showException(getBrowseTv().getTable().getShell(),
					Messages.getMessage("manager.editor.table_browse.table_browse_form.get_data_fail"), e1);
		}
	}
	
	/**
	 * 收集并校验查询条件，比较值为空时提示错误
	 * @return 条件有效时返回true
	 */
	private boolean checkConditions() {
		WorkbenchManager.getActiveShell().forceFocus();
		
		// An empty or null chooser means no filtering. conditions becomes null and validation
		// passes.
		Object[] elements = conditionChoose.getElements(false);
		if (elements == null || elements.length == 0) {
			conditions = null;
			return true;
		}
		
		conditions = new QueryCondition[elements.length];
		for (int i = 0; i < elements.length; i++) {
			conditions[i] = (QueryCondition) elements[i];
			
			// A condition item whose operator takes a value must have a non-empty compare value.
			// Otherwise an error is shown, the offending row is selected, and false stops the
			// caller from querying.
			if (conditions[i].isConditionItem() && conditions[i].hasOptValue()
					&& StringUtil.isEmpty(conditions[i].getValue())) {
				SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
						Messages.getMessage("manager.editor.table_browse.table_browse_form.compare_value_can_not_be_null"));
				conditionChoose.getTableViewer(false).selectElements(new Object[]{conditions[i]});
				
				return false;
			}
		}
		
		return true;
	}
	//查询条件面板 结束///////////////////////////////////////
	
	public TableBrowseTableViewer getBrowseTv() {
		// Also used here to get the shell for the progress and error dialogs.
		return tvBrowseTableViewer;
	}
	
	public Composite getContent() {
		// The sash form is the root control of this panel.
		return sashForm;
	}

	/**
	 * Public full reset: empties the chooser, reloads its columns, drops the conditions, and
	 * reloads from page 1 with the toolbar updated.
	 */
	public void refreshPage() {
		conditionChoose.clearTableViewer(false);
		initConditionChooseComposite();
		conditions = null;

		refreshData(true, true);
	}
}
