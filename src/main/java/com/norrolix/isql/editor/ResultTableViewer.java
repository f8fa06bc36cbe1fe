/*
 * Displays one SQL result set in a table, fetching its rows in batches on a pooled worker thread
 * and letting the user page through, copy, paste, export and edit them. setResultSet installs the
 * columns with no rows, and load() then runs LoadWorker through ThreadPoolBusyExecutor, which
 * hands each batch to add() on the UI thread. The UI thread and the worker share the stop, finish,
 * abort and loading flags, and these decide which toolbar actions are enabled. Edits are kept in
 * insertRows, updateRows and deleteRows, with pre-edit snapshots in oldRows. saveUpdate writes
 * them in one transaction and cancelUpdate discards them.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.event.Notifiable;
import com.norrolix.common.gui.busy.BusyExecutor;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.IContentChangedListener;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.table.nat.CommonTextPainter;
import com.norrolix.common.gui.table.nat.NatTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.dao.IColumnDao;
import com.norrolix.isql.executor.ExecuteResult;
import com.norrolix.isql.executor.IMessageProcessor;
import com.norrolix.isql.model.FileBlob;
import com.norrolix.isql.model.FileClob;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.editor.table_browse.gis.TableBrowseGisContentDialog;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Environment;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.action.AddRowColorAction;
import com.norrolix.tool.action.CopyAction;
import com.norrolix.tool.action.OpenExportDialogAction;
import com.norrolix.tool.action.PasteAction;
import com.norrolix.tool.action.RemoveRowColorAction;
import com.norrolix.tool.action.SelectAllAction;
import com.norrolix.tool.action.StopAction;
import com.norrolix.tool.action.ViewContentAction;
import com.norrolix.tool.dialog.AbstractViewContentDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;
import com.norrolix.tool.model.TransportMetaData;
import com.norrolix.tool.preference.ToolPreference;
import com.norrolix.tool.resource.image.Images;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class ResultTableViewer extends DataTableViewer {
	protected static Log log = LogFactory.getLog(ResultTableViewer.class);

	protected SqlEditor sqlEditor;

	private int id; // ResultSet ID

	protected long elapsedTime; // 执行耗时
	protected SQLResultSet resultSet; // 当前ResultSet
	private LoadWorker loadWorker; // 加载线程
	private StopWorker stopWorker;

	private IDoubleClickListener doubleClickListener;

	private CopyAction copyAction = new TableCopyAction();
	private CopyAction advanceCopyAction = new TableAdvanceCopyAction(this);
	private PasteAction pasteAction = new TablePasteAction();
	private SelectAllAction selectAllAction = new TableSelectAllAction();
	private ViewContentAction viewCellAction;
	private ContentOperator viewContentOperator;
	/**
	 * These paging, row-limit and memory settings are read from preferences once, when the viewer
	 * is created, so a viewer that is already open keeps the values it started with.
	 */
	private boolean paged = IsqlPreference.isPagedResultSet(); // 是否分页显示
	private int pageSize = IsqlPreference.getPageSize(); // 分页大小
	private boolean limitResultSet = IsqlPreference.isLimitResultSet(); // 是否限制最大行数
	private int maxRows = IsqlPreference.getMaxRows(); // 最大行数
	private boolean limitMemory = IsqlPreference.isLimitMemory(); // 是否限制最小可用内存
	/**
	 * The preference is multiplied by 1024 * 1024, so it counts mebibytes: a setting of 50 becomes
	 * 52,428,800 bytes. LoadWorker compares this value with free memory after each full batch.
	 */
	private long minFreeMemory = IsqlPreference.getMinFreeMemory() * 1024 * 1024; // 最小可用内存(bytes)
	/**
	 * loadAll and loadNext reset these flags on the UI thread, and LoadWorker then reads and
	 * writes them on a pool thread. stopLoadData also sets stop while a load runs.
	 */
	private boolean stop = false; // 是否停止加载
	private boolean finish = false; // 是否已经加载完毕
	private boolean abort = false; // 是否异常终止加载
	private boolean loadAll = false; // 是否加载全部数据
	private boolean loading = false; // 是否正在加载数据
	/**
	 * Counts rows fetched plus rows added locally. It drops when unsaved inserted rows are removed
	 * and when saved deletions leave the table. The statistics label shows this number, not the
	 * widget's element count.
	 */
	private int totalCount = 0; // 已加载数据行数
	/**
	 * This counter only grows until setResultSet resets it. Each fetched or added row therefore
	 * gets a distinct id string, and removing a row never frees its id for reuse. oldRows relies
	 * on that uniqueness for its keys.
	 */
	private int rowIdIndex = 0; // RowId索引
	/**
	 * Pending edits: rows added locally and not yet inserted, existing rows marked for deletion,
	 * and existing rows with changed cells. oldRows holds a clone of each changed or deleted row,
	 * taken before its first change and keyed by row id. That clone supplies the WHERE values and
	 * the values restored on cancel.
	 */
	private List<SQLRow> insertRows = new ArrayList<SQLRow>();
	private List<SQLRow> deleteRows = new ArrayList<SQLRow>();
	private Set<SQLRow> updateRows = new HashSet<SQLRow>();
	private Map<String, SQLRow> oldRows = new HashMap<String, SQLRow>();
	private Comparator<Point> pointComparator = null;
	/**
	 * getColumnText compares this with 1 to decide whether line breaks and tabs are replaced for
	 * table types other than the NatTable one.
	 */
	private int os = SystemUtil.getOS();
	/**
	 * Set when LoadWorker catches an error other than a stack overflow or an out-of-memory error.
	 * load() then keeps the next-page and last-page actions disabled.
	 */
	private boolean runtimeException = false;

	/**
	 * Edit mode, switched by UpdateAction through setUpdating. isCurCellEditable and the paste
	 * action only act while it is true.
	 */
	private boolean updating = false;
	private Session session;

	protected FirstRowAction firstRowAction = new FirstRowAction();
	protected PreviousRowAction previousRowAction = new PreviousRowAction();
	protected NextRowAction nextRowAction = new NextRowAction();
	protected LastRowAction lastRowAction = new LastRowAction();
	protected NextPageAction nextPageAction = new NextPageAction();
	protected LastPageAction lastPageAction = new LastPageAction();
	protected StopLoadResultAction stopAction = new StopLoadResultAction();
	protected ToggleRowAction toggleRowAction = new ToggleRowAction();
	protected RefreshAction refreshAction = new RefreshAction();
	protected UpdateAction updateAction = new UpdateAction();
	protected AddRowAction addRowAction = new AddRowAction();
	protected DeleteRowAction deleteRowAction = new DeleteRowAction();
	protected OkAction okAction = new OkAction();
	protected CancelAction cancelAction = new CancelAction();

	private IContentChangedListener contentChangedListener;

	public Composite statusComposite;

	private Label messageLabel; // 统计信息
	private Label commentLabel; // 注释信息

	/**
	 * Created on first use and reused afterwards. It reschedules itself every second while a load
	 * is in progress.
	 */
	private Runnable statisticMessageWorker;

	protected ResultTabItem resultTabItem;

	protected ToolBarManager toolBarManager;

	/**
	 * table viewer类型，NatTableViewer为5
	 */
	public int getTableType() {
		// Because this returns 5, every getTableType() == 5 branch in this class runs and casts
		// the proxy to NatTableViewer. A subclass that returns another value takes the other
		// branches instead.
		return 5;
	}

	public ResultTableViewer(Composite parent, SQLResultSet sqlResultSet, int id,
			long elapsedTime, ResultTabItem resultTabItem, SqlEditor sqlEditor) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		this.id = id;
		this.resultTabItem = resultTabItem;
		this.sqlEditor = sqlEditor;
		this.session = (sqlEditor != null ? sqlEditor.getSession() : null);
		// init builds the actions and listeners and ends with setResultSet, which shows the column
		// headers but no rows. Rows appear only after load is called.
		this.init(sqlResultSet, elapsedTime);
	}

	public boolean isSpool() {
		return IsqlPreference.isSpool();
	}

	public boolean isRuntimeException() {
		return runtimeException;
	}

	// 当前单元格是否可以编辑
	public boolean isCurCellEditable() {
		// A cell is editable inline only while the viewer is in edit mode and canModify accepts
		// its column. With no focus cell, or with a negative column such as the row id column, the
		// answer is false.
		TableCell focusCell = this.getFocusCell();
		if (focusCell == null || focusCell.getColumn() < 0) {
			return false;
		}
		SQLRow sqlRow = (SQLRow) this.getItem(focusCell.getRow()).getData();
		if (updating && this.canModify(sqlRow, focusCell.getColumn())) {
			return true;
		}
		return false;
	}

	@Override
	public String getColumnType(int columnIndex) {
		return this.getColumnTypeHint(columnIndex);
	}

	@Override
	public boolean isAutoResizeColumns() {
		return IsqlPreference.isAutoColWidth();
	}

	@Override
	public int getMaxColumnWidth() {
		return IsqlPreference.getMaxColWidth();
	}

	/**
	 * 生成列头文本绘制
	 */
	@Override
	public TextPainter getColumnHeaderTextPainter() {
		return new CommonTextPainter(false, false);
	}

	@Override
	public boolean handleExceptionBeforeSort(int column) {
		// Before a sort, scans the display text of every row in the column. Null cells and cells
		// showing the null display text are skipped. The first non-empty text that
		// SQLUtil.isValidValue rejects for the column type shows a single error dialog and returns
		// true. A result of false means every value passed.
		for (int row = 0; row < this.getElementCount(); row++) {
			Object value = getColumnText(this.getElement(row), column);
			if (value != null) {
				String text = value.toString();
				if (!StringUtil.equals(text, ToolPreference.getNullDisplay(session))) {
					SQLColumn[] columns = this.getColumns();
					// 无效值
					if ((StringUtil.isNotEmpty(text))
							&& !SQLUtil.isValidValue(columns[column].getType(), text)) {
						String errMsg = Messages.getMessage(
								"manager.editor.table_browse.table_browse_table_viewer.invalid_type_value",
								new Object[] { columns[column].getTypeName() });
						this.processInvalidValue(null, errMsg);
						return true;
					}
				}
			}
		}
		return false;
	}

	public void processInvalidValue(Control editorControl, String errorMessage) {
		SimpleMessageDialog.openError(null, errorMessage);
	}

	/**
	 * 初始化
	 */
	private void init(SQLResultSet sqlResultSet, long elapsedTime) {
		// 查看单元格内容
		this.viewContentOperator = new ContentOperator();
		// The double-click handler and the context menu share this operator. Both fill it with the
		// focused cell's column, value and position before running the action. The dialog it opens
		// receives this viewer and the editor's session, so sqlEditor must be set when the action
		// runs.
		viewCellAction = new ViewContentAction(
				Messages.getMessage("isql.editor.result_table_viewer.view"),
				Messages
						.getMessage("isql.editor.result_table_viewer.view_data"),
				this.viewContentOperator) {
			@Override
			protected AbstractViewContentDialog createViewContentDialog() {
				return new TableBrowseGisContentDialog(this.getShell(), dialogTitle, operator,
						editable, ResultTableViewer.this, sqlEditor.getSession());
			}
		};

		// Enables save and cancel once the content changes. notifyContentChanged only forwards
		// changes while edits are pending, and load detaches this listener while rows are being
		// fetched.
		contentChangedListener = new IContentChangedListener() {
			public void contentChanged() {
				okAction.setEnabled(true);
				cancelAction.setEnabled(true);
			}
		};

		// One LoadWorker is reused for every page. ThreadPoolBusyExecutor.startWorker resets it
		// before each run.
		this.loadWorker = new LoadWorker();

		// The selection listener below enables copy. UpdateAction or load enables paste, once edit
		// mode and updatability allow it.
		copyAction.setEnabled(false);
		pasteAction.setEnabled(false);
		viewCellAction.setEnabled(false);

		// Double-click opens the content dialog only for cells that cannot be edited inline, such
		// as LOB columns or any cell of a result set that is not updatable. The dialog may still
		// save through ContentOperator when the result set is updatable and the column is neither
		// a rowid/rownum nor an identity column.
		doubleClickListener = new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				TableCell focusCell = getFocusCell();
				if (focusCell == null || focusCell.getColumn() < 0) {
					return;
				}
				SQLRow sqlRow = (SQLRow) getItem(focusCell.getRow()).getData();
				if (!canModify(sqlRow, focusCell.getColumn())) {
					SQLColumn sqlColumn = resultSet.getColumns()[focusCell.getColumn()];
					viewContentOperator.setSqlColumn(sqlColumn);
					viewContentOperator.setData(sqlRow.getValue(focusCell.getColumn()));
					viewContentOperator.setFocusCell(focusCell);
					viewCellAction.setFont(getTable().getFont());
					viewCellAction.setMaxLobSize(IsqlPreference.getMaxLobSize());
					viewCellAction.setEditable(isUpdatable() && !isRowIdOrRowNum(sqlColumn)
							&& !sqlColumn.isIdentity());
					viewCellAction.run();
				}
			}
		};
		// When the table widget is disposed, the result set is closed. Any error is swallowed so
		// that disposal carries on.
		getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				try {
					if (resultSet != null) {
						resultSet.close();
					}
				} catch (Throwable e1) {
				}
			}
		});

		// On every selection change, the navigation actions are recomputed. The comment label
		// shows the comment of the first selected cell's column, where Point.x is the column
		// index, or is cleared when nothing is selected.
		this.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				resetActionStatus();
				boolean noSelect = event.getSelection().isEmpty();

				copyAction.setEnabled(!noSelect);
				toggleRowAction.setEnabled(!noSelect);

				Point[] selCells = getSelectedCells();
				if (selCells != null && selCells.length > 0) {
					showCommentMessage(selCells[0].x);
				} else {
					showCommentMessage("");
				}
			}
		});
		// Must come after doubleClickListener is assigned, because setResultSet removes and then
		// re-adds that listener.
		this.setResultSet(sqlResultSet, elapsedTime);
	}

	/**
	 * 创建按钮栏
	 */
	public void createStatusComposite(Composite parent) {
		// Builds a three-column strip under the table: a statistics label, a comment label that
		// takes the spare width, and the toolbar on the right. showStatisticMessage and
		// showCommentMessage write to these labels, so this must run before any load or selection.
		statusComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 0;
		statusComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		statusComposite.setLayoutData(gridData);

		messageLabel = new Label(statusComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		// The statistics label gets a fixed width of 200 pixels on Windows and 300 elsewhere.
		if (!SystemUtil.isWindows()) {
			gridData.widthHint = 300;
		} else {
			gridData.widthHint = 200;
		}

		messageLabel.setLayoutData(gridData);

		commentLabel = new Label(statusComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 200;

		commentLabel.setLayoutData(gridData);
		// The comment label is a single line and may be cut off, so a double-click shows its full
		// text in a dialog. An empty label ignores the double-click.
		commentLabel.addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (StringUtil.isEmpty(commentLabel.getText())) {
					return;
				}
				SimpleMessageDialog.openInformation(commentLabel.getShell(), commentLabel.getText());
			}
		});

		toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);

		ToolBar toolBar = toolBarManager.createControl(statusComposite);
		if (getTableType() == 5) {
			// A press anywhere on the toolbar first commits and closes any open NatTable cell
			// editor, then reselects the row that was being edited. This way the typed value
			// reaches modify() before a toolbar action such as save runs.
			toolBar.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					NatTable natTable = ((NatTableViewer) getProxy()).getNatTable();
					ICellEditor cellEditor = natTable.getActiveCellEditor();
					if (cellEditor != null) {
						int row = cellEditor.getRowIndex();
						natTable.commitAndCloseActiveCellEditor();
						((NatTableViewer) getProxy()).setSelection(row);
					}
				}
			});
		}
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		toolBar.setLayoutData(gridData);

		// A subclass can return false from showUpdateAction to leave out the edit, add, delete,
		// save and cancel buttons.
		if (showUpdateAction()) {
			toolBarManager.add(updateAction);
			toolBarManager.add(addRowAction);
			toolBarManager.add(deleteRowAction);
			toolBarManager.add(okAction);
			toolBarManager.add(cancelAction);
			toolBarManager.add(new Separator());
		}
		toolBarManager.add(firstRowAction);
		toolBarManager.add(previousRowAction);
		toolBarManager.add(nextRowAction);
		toolBarManager.add(lastRowAction);
		toolBarManager.add(new Separator());

		toolBarManager.add(nextPageAction);
		toolBarManager.add(lastPageAction);
		toolBarManager.add(stopAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(resultTabItem.filterAction);
		toolBarManager.add(toggleRowAction);
		toolBarManager.add(refreshAction);
		toolBarManager.update(true);
	}

	protected boolean showUpdateAction() {
		return true;
	}

	public int getSelectionIndex() {
		int[] indices = this.getSelectionIndices();
		int selectionIndex = -1;
		// Only the first selected index counts, and -1 means no selection.
		if (indices.length > 0) {
			selectionIndex = indices[0];
		}
		return selectionIndex;
	}

	public void resetActionStatus() {
		// Example with 10 rows: a selection at 0 disables first and previous and enables next and
		// last, and a selection at 9 does the reverse. With no selection, next and last are
		// enabled only if there are at least 2 rows. Delete needs both an updatable result set and
		// a selection.
		int selectionIndex = getSelectionIndex();
		int count = this.getElementCount();
		if (selectionIndex != -1) {
			firstRowAction.setEnabled(selectionIndex > 0);
			previousRowAction.setEnabled(selectionIndex > 0);
			nextRowAction.setEnabled(selectionIndex < count - 1);
			lastRowAction.setEnabled(selectionIndex < count - 1);
		} else if (count > 0) {
			firstRowAction.setEnabled(false);
			previousRowAction.setEnabled(false);
			nextRowAction.setEnabled(count > 1);
			lastRowAction.setEnabled(count > 1);
		} else {
			firstRowAction.setEnabled(false);
			previousRowAction.setEnabled(false);
			nextRowAction.setEnabled(false);
			lastRowAction.setEnabled(false);
		}
		deleteRowAction.setEnabled(isUpdatable() && selectionIndex != -1);
	}

	private void showStatisticMessage() {
		// Shows totalCount, which includes locally added rows, together with the accumulated
		// elapsed time.
		messageLabel
				.setText(Messages
						.getMessage("isql.editor.result_tab_item.row_count_and_cost",
								new Object[] { this.getRowCount(),
										getTimeUsedText(getElapsedTime()) }));
	}

	private String getTimeUsedText(long nanoseconds) {
		// Splits nanoseconds into whole seconds and rounded milliseconds, zero-padding the
		// milliseconds to three digits. For example, 1,234,567,890 ns gives 1 and 235, shown as
		// "1.235". 5,006,000,000 ns gives "5.006".
		long seconds = nanoseconds / 1000000000;
		long milliseconds = Math.round((nanoseconds % 1000000000) / 1000000d);
		String result = seconds + ".";
		if (milliseconds < 10) {
			result += "00";
		} else if (milliseconds < 100) {
			result += "0";
		}
		result += milliseconds;
		return Messages.getMessage("isql.editor.result_tab_item.seconds",
				new Object[] { result });
	}

	private void updateStatisticMessage() {
		// The first update runs one second after scheduling. After that, the runnable reschedules
		// itself each second while isLoading() is true. It stops once loading ends or the table is
		// disposed.
		final Display display = getTable().getShell().getDisplay();
		if (statisticMessageWorker == null) {
			statisticMessageWorker = new Runnable() {
				@Override
				public void run() {
					if (!getTable().isDisposed()) {
						showStatisticMessage();
						if (isLoading()) {
							display.timerExec(1000, this);
						}
					}
				}
			};
		}
		display.timerExec(1000, statisticMessageWorker);
	}

	@Override
	protected void onSelectionColumn(int columnNum) {
		this.showCommentMessage(columnNum);
	}

	public void showCommentMessage(int column) {
		this.showCommentMessage(getCommentMessage(column));
	}

	public void showCommentMessage(String comment) {
		commentLabel.setText((comment != null ? comment : ""));
	}

	private Map<Integer, String> columnCommentMap = new HashMap<Integer, String>(16);

	private String getCommentMessage(int column) {
		// Comments are cached per column index, empty ones included, so the database is asked at
		// most once per column. JDBC metadata columns are 1-based, hence column + 1. The DAO is
		// called only when schema, table and column name are all non-empty; otherwise an empty
		// comment is cached.
		String comment = columnCommentMap.get(column);
		if (comment == null) {
			try {
				ResultSetMetaData rsmd = resultSet.getResultSet().getMetaData();
				String schName = rsmd.getSchemaName(column + 1);
				String tvName = rsmd.getTableName(column + 1);
				String colName = rsmd.getColumnName(column + 1);
				if (StringUtil.isNotEmpty(schName) && StringUtil.isNotEmpty(tvName)
						&& StringUtil.isNotEmpty(colName)) {
					// DaoFactory.getDao takes no session argument, so this viewer's session is
					// made current first.
					SessionContext.setCurrentSession(session);
					IColumnDao colDao = DaoFactory.getDao(IColumnDao.class);
					comment = colDao.getColumnComment(schName, tvName, colName);
				}
			} catch (Exception e) {
				// A failure returns null without caching anything, so the lookup is retried on the
				// next selection.
				return null;
			}
			// Line breaks are stripped because the comment is shown in a single-line label.
			comment = StringUtil.trimToEmpty(comment).replace("\r", "").replace("\n", "");
			columnCommentMap.put(column, comment);
		}
		return comment;
	}

	/**
	 * 实现右键菜单中的导出操作
	 */
	@Override
	public void setMenuManager(MenuManager menuManager) {
		// Adds Display and Export submenus whose items are rebuilt every time the menu is about to
		// show. The set of result tabs and the focused cell can change between openings.
		menuManager.add(new Separator());
		final MenuManager displayMenuManager = new MenuManager(
				Messages.getMessage("isql.editor.result_table_viewer.display"));
		menuManager.add(displayMenuManager);
		menuManager.add(new Separator());
		final MenuManager exportMenuManager = new MenuManager(
				Messages.getMessage("isql.editor.result_table_viewer.export"));
		menuManager.add(exportMenuManager);
		final CommonTableViewer that = this;
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				List<CommonTableViewer> tvList = new ArrayList<CommonTableViewer>();
				// Collects the table viewer of every ResultTabItem in the editor's result folder.
				// Tabs with other controls are ignored.
				CTabItem[] items = sqlEditor.getResultTabFolder().getItems();
				for (CTabItem item : items) {
					if (item.getControl() instanceof ResultTabItem) {
						tvList.add(((ResultTabItem) item.getControl()).getResultTableViewer());
					}
				}
				// Emptying both submenus first stops items from piling up across openings.
				exportMenuManager.removeAll();
				displayMenuManager.removeAll();
				// 表格来自多个结果集
				if (tvList.size() > 1) {
					// With several result tabs, the menu offers exporting this result set alone or
					// the result sets of all tabs together. With one tab, it offers only the
					// current one.
					OpenExportDialogAction exportCurrent = new OpenExportDialogAction(
							Messages.getMessage("isql.editor.result_table_viewer.export.current"));
					exportCurrent.addsourceResultSet(resultSet, ResultTableViewer.this);
					exportCurrent.setExportSourceType(TransportMetaData.TransportSourceType.RESULTSET);
					exportCurrent.setSession(session);
					exportMenuManager.add(exportCurrent);

					OpenExportDialogAction exportAll = new OpenExportDialogAction(
							Messages.getMessage("isql.editor.result_table_viewer.export.all"));

					for (CommonTableViewer tv : tvList) {
						SQLResultSet resultSet = ((ResultTableViewer) tv).getResultSet();
						exportAll.addsourceResultSet(resultSet, tv);
					}
					exportAll.setSession(session);
					exportAll.setExportSourceType(TransportMetaData.TransportSourceType.RESULTSET);
					exportMenuManager.add(exportAll);
				} else {
					// 表格仅来自一个结果集
					OpenExportDialogAction openExportDialogAction = new OpenExportDialogAction(
							Messages.getMessage("isql.editor.result_table_viewer.export.current"));
					openExportDialogAction.addsourceResultSet(resultSet, ResultTableViewer.this);
					openExportDialogAction.setExportSourceType(TransportMetaData.TransportSourceType.RESULTSET);
					openExportDialogAction.setSession(session);
					exportMenuManager.add(openExportDialogAction);
				}

				// Without a focused cell in a real data column, the Display submenu stays empty
				// and the view action keeps its previous state.
				TableCell focusCell = getFocusCell();
				if (focusCell == null || focusCell.getRow() == -1 || focusCell.getColumn() < 0) {
					return;
				}
				viewCellAction.setEnabled(true);
				SQLRow sqlRow = (SQLRow) getItem(focusCell.getRow()).getData();
				viewContentOperator.setSqlColumn(resultSet.getColumns()[focusCell.getColumn()]);
				viewContentOperator.setData(sqlRow.getValue(focusCell.getColumn()));
				viewContentOperator.setFocusCell(focusCell);
				viewCellAction.setFont(getTable().getFont());
				viewCellAction.setMaxLobSize(IsqlPreference.getMaxLobSize());
				viewCellAction
						.setEditable(isUpdatable()
								&& !isRowIdOrRowNum(resultSet.getColumns()[focusCell.getColumn()]));
				// The row colour actions act on the focused row object and column of this viewer.
				int columnIndex = focusCell.getColumn();
				Object rowObject = getElement(focusCell.getRow());
				displayMenuManager.add(new AddRowColorAction(rowObject, columnIndex, that));
				displayMenuManager.add(new RemoveRowColorAction(rowObject, columnIndex, that));
			}
		});
	}

	public int getId() {
		return id;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public SQLResultSet getResultSet() {
		return resultSet;
	}

	public void setResultSet(SQLResultSet sqlResultSet, long elapsedTime) {
		// Replacing the result set also resets the row counters and drops every pending edit,
		// because those edits refer to rows of the old result set.
		this.elapsedTime = elapsedTime;
		this.resultSet = sqlResultSet;
		this.totalCount = 0;
		this.rowIdIndex = 0;
		this.insertRows.clear();
		this.deleteRows.clear();
		this.updateRows.clear();
		this.oldRows.clear();
		if (sqlResultSet != null) {
			// LOB values are not fetched eagerly. Rows keep Clob and Blob objects, which
			// getColumnText shows as placeholder text.
			resultSet.setRetrieveBlobValue(false);
			resultSet.setRetrieveClobValue(false);

			if (ToolPreference.isDisplayComment()) {
				SessionContext.setCurrentSession(session);
				IColumnDao columnDao = DaoFactory.getDao(IColumnDao.class);
				columnDao.fillColumnComment(sqlResultSet);
			}
			// Only the column headers are installed here; rows come later from load.
			this.setElements(sqlResultSet.getColumnNames(), new Object[0]);
		} else {
			this.setElements(new Object[0]);
		}
		// Removing the listener before adding it keeps it registered only once, even when
		// setResultSet is called again, as executeSql does.
		removeDoubleClickListener(doubleClickListener);
		addDoubleClickListener(doubleClickListener);
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	/**
	 * 获取指定列的内容，如果columnIndex为-1则获取RowId
	 */
	private Object getColumnValue(Object element, int columnIndex) {
		// Column index -1 stands for the row id rather than a result column.
		SQLRow sqlRow = (SQLRow) element;
		if (columnIndex == -1) {
			return sqlRow.getRowId();
		}
		return sqlRow.getValue(columnIndex);
	}

	@Override
	public RGB getNullValueFgColor() {
		return ManagerPreference.getNullValueFontColor();
	}

	public boolean isCellNull(Object element, int columnIndex) {
		Object content = getColumnValue(element, columnIndex);
		if (content == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the cell text in a fixed order. Null becomes the null display text, CLOB and BLOB
	 * become placeholder constants, and STRUCT and ARRAY are converted to text, falling back to
	 * the raw object if conversion fails. Byte arrays become hex. Date trimming and plain-number
	 * formatting follow when their preferences are on, but only for index >= 0, because the row id
	 * column has no SQLColumn.
	 */
	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		Object content = getColumnValue(element, columnIndex);
		if (content == null) {
			return ToolPreference.getNullDisplay(sqlEditor.getSession());
		}
		if (content instanceof Clob) {
			content = SQLUtil.COLUMN_VALUE_CLOB;
		} else if (content instanceof Blob) {
			content = SQLUtil.COLUMN_VALUE_BLOB;
		} else if (content instanceof Struct || content instanceof Array) {
			try {
				return SQLUtil.convertStructTOstr(content);
			} catch (SQLException e) {
				return content;
			}
		} else if (content instanceof byte[]) {
			return StringUtil.bytesToHexString((byte[]) content, true);
		}
		if (ToolPreference.isDateTimeFormat() && columnIndex >= 0) {
			SQLColumn sqlColumn = resultSet.getColumns()[columnIndex];
			int columnType = sqlColumn.getType();
			// DATE and TIMESTAMP Column
			if (columnType == Types.DATE || columnType == Types.TIMESTAMP) {
				// DATE and TIMESTAMP text goes through StringUtil.trimTime and is returned without
				// the later steps.
				return StringUtil.trimTime(StringUtil.trimToEmpty(content.toString()));
			}
		}
		if (ToolPreference.isScientificNotationDisable() && columnIndex >= 0) {
			content = StringUtil.floatToPlainString(content);
		}

		// The NatTable viewer gets the value unchanged. Other table types get CR, LF and tab
		// replaced by spaces, unless os is 1.
		if (getTableType() == 5) {
			return content;
		} else {
			if (os != 1) {
				return content.toString().replaceAll("[\r\n\t]", " ");
			} else {
				return content;
			}
		}
	}

	@Override
	protected Image getColumnImage(Object element, int columnIndex) {
		// The modified-cell icon comes from the row's per-column flags. modify sets them, and save
		// or cancel clears them.
		SQLRow row = (SQLRow) element;
		if (row.getColumnModified()[columnIndex]) {
			return ImageFactory.getImage(Images.TABLE_BROWSE_ROW_MODIFIED);
		}
		return super.getColumnImage(element, columnIndex);
	}

	/**
	 * A column is never inline-editable in these cases: the result set is not updatable, the
	 * column holds CLOB, BLOB or long character or binary data, or it is a rowid/rownum or
	 * identity column. A result drawn from several tables also asks the result set whether that
	 * column is editable.
	 */
	public boolean canModify(Object element, int columnIndex) {
		SQLColumn sqlColumn = resultSet.getColumns()[columnIndex];
		int columnType = sqlColumn.getType();
		if (!resultSet.isUpdatable() || columnType == Types.CLOB || columnType == Types.BLOB
				|| columnType == Types.LONGVARCHAR
				|| columnType == Types.LONGVARBINARY || isRowIdOrRowNum(sqlColumn)
				|| sqlColumn.isIdentity()) {
			return false;
		} else if (resultSet.isMultiTables()) {
			return resultSet.isColumnEditable(columnIndex);
		}
		return true;
	}

	/**
	 * When spooling is on, each batch is also written to the editor's spool processor with the
	 * trimmed column header texts. This happens before the empty check, so an empty batch is
	 * passed on too. Redraw and visibility are turned off while rows are added, so the table does
	 * not repaint for each row.
	 */
	@Override
	public void add(final Object[] elements) {
		if (isSpool()) {
			String[] columnNames = new String[this.getColumnCount()];
			for (int i = 0; i < this.getColumnCount(); i++) {
				if (this.getColumn(i) != null) {
					columnNames[i] = StringUtil.trimToEmpty(this.getColumn(i).getText());
				} else {
					columnNames[i] = "";
				}
			}
			sqlEditor.getSpoolProcessor().writeResult(columnNames, elements);
		}
		if (elements == null || elements.length == 0) {
			return;
		}
		getTable().setRedraw(false);
		getTable().setVisible(false);
		((AbstractTableViewer) proxy).add(elements);
		getTable().setVisible(true);
		getTable().setRedraw(true);
		this.notifyContentChanged();
	}

	@Override
	public void remove(Object[] elements, boolean shouldSelect) {
		if (elements == null || elements.length == 0) {
			return;
		}
		getTable().setRedraw(false);
		((AbstractTableViewer) proxy).remove(elements);
		getTable().setRedraw(true);
		this.notifyContentChanged();
	}

	@Override
	public Object[] getSelectionElements() {
		StructuredSelection selection = (StructuredSelection) ((AbstractTableViewer) proxy)
				.getSelection();
		return selection.toArray();
	}

	/**
	 * Records a cell edit. Old and new values are compared as display text, and an equal value
	 * changes nothing. Typing exactly the null display text stores SQL NULL. For a row not
	 * inserted locally, the first edit clones the row into oldRows, so the snapshot keeps the
	 * values from before any change, and the row joins updateRows with the column flagged. Locally
	 * inserted rows are not tracked as updates because their INSERT carries every value.
	 */
	@Override
	public void modify(Object element, int columnIndex, Object newValue) {
		SQLRow sqlRow = (SQLRow) element;
		String newText = String.valueOf(newValue);
		String oldText = this.getColumnText(element, columnIndex).toString();
		if (StringUtil.equals(oldText, newText)) {
			return;
		}
		if (StringUtil.equals(newText, ToolPreference.getNullDisplay(session))) {
			newValue = null;
		}
		if (!insertRows.contains(sqlRow)) {
			if (!oldRows.containsKey(sqlRow.getRowId())) {
				oldRows.put(sqlRow.getRowId(), sqlRow.clone());
			}
			updateRows.add(sqlRow);
			sqlRow.setColumnModified(columnIndex);
		}
		// BINARY and VARBINARY cells entered as text are parsed as a hex string into bytes,
		// matching the hex form that getColumnText shows.
		if ((resultSet.getColumns()[columnIndex].getType() == Types.BINARY || resultSet.getColumns()[columnIndex]
				.getType() == Types.VARBINARY) && newValue instanceof String) {
			sqlRow.setValue(columnIndex, StringUtil.hexStringToBytes(newValue.toString()));
		} else {
			sqlRow.setValue(columnIndex, newValue);
		}
		this.refresh(sqlRow);
		this.notifyContentChanged();
		// Tells the NatTable which cell changed.
		if (getTableType() == 5) {
			((NatTableViewer) this.getProxy()).contentChanged(element, columnIndex);
		}
	}

	private boolean isRowIdOrRowNum(SQLColumn sqlColumn) {
		if (sqlColumn == null) {
			return false;
		} else {
			return SQLUtil.isRowIdOrRowNum(sqlColumn.getName());
		}
	}

	public boolean hasNext() {
		// Only a paged result that has neither finished nor aborted has more to fetch. An unpaged
		// load fetches everything in one pass.
		if (!this.isFinish() && paged) {
			return true;
		}
		return false;
	}

	private void loadAll(boolean async) {
		// Both loaders clear stop, finish and abort and set loading before submitting the shared
		// LoadWorker. With loadAll the worker goes past page boundaries; loadNext stops after one
		// batch in paged mode.
		finish = false;
		stop = false;
		abort = false;
		loadAll = true;
		loading = true;
		ThreadPoolBusyExecutor.submit(getTable().getShell(), loadWorker, async);
	}

	private void loadNext(boolean async) {
		finish = false;
		stop = false;
		abort = false;
		loadAll = false;
		loading = true;
		ThreadPoolBusyExecutor.submit(getTable().getShell(), loadWorker, async);
	}

	public void stopLoadData() {
		// Does nothing when already stopping or finished. Setting stop makes LoadWorker's loop
		// exit before its next row. StopWorker then waits, checking every 500 ms, until the load
		// worker reports done.
		if (stop || finish) {
			return;
		}
		stop = true;
		if (stopWorker == null) {
			stopWorker = new StopWorker();
		}
		ThreadPoolBusyExecutor.submit(getTable().getShell(), stopWorker, true);
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isAbort() {
		return abort;
	}

	public boolean isFinish() {
		// An aborted load also counts as finished. The paging actions therefore stay off after a
		// load cut short by low memory, a stack overflow or an out-of-memory error.
		if (finish || abort) {
			return true;
		}
		return false;
	}

	public int getRowCount() {
		return totalCount;
	}

	public CopyAction getCopyAction() {
		return copyAction;
	}

	public CopyAction getAdvanceCopyAction() {
		return advanceCopyAction;
	}

	public PasteAction getPasteAction() {
		return pasteAction;
	}

	public SelectAllAction getSelectAllAction() {
		return selectAllAction;
	}

	public ViewContentAction getViewCellAction() {
		return viewCellAction;
	}

	public boolean isUpdatable() {
		if (this.resultSet != null && this.resultSet.isUpdatable()) {
			return true;
		}
		return false;
	}

	public void setUpdatable(boolean updatable) {
		if (this.resultSet != null) {
			this.resultSet.setUpdatable(updatable);
		}
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public boolean isModified() {
		if (insertRows.size() > 0 || deleteRows.size() > 0 || updateRows.size() > 0) {
			return true;
		}
		return false;
	}

	public void resetModified() {
		// Save and cancel are enabled exactly when edits are pending. deleteRows calls this
		// because a deletion does not pass through modify.
		if (isModified()) {
			okAction.setEnabled(true);
			cancelAction.setEnabled(true);
		} else {
			okAction.setEnabled(false);
			cancelAction.setEnabled(false);
		}
	}

	protected void notifyContentChanged() {
		// Content listeners hear about changes only while edits are pending, so rows arriving from
		// a load do not enable save.
		if (isModified()) {
			super.notifyContentChanged();
		}
	}

	public boolean updateResultSet() {
		// Asks the result set to recompute whether it can be edited. Any exception is treated as
		// not updatable.
		boolean updatable = false;
		try {
			if (this.resultSet != null) {
				this.resultSet.resetUpdatable();
				updatable = this.resultSet.isUpdatable();
			}
		} catch (Exception e) {
			updatable = false;
		}
		return updatable;
	}

	public void addRow() {
		// Creates a blank row with one slot per column. It goes into insertRows and the NatTable's
		// rows-to-add list before it is added, so it is marked as new when shown. Its id is
		// assigned after add, from the same counter used for fetched rows.
		SQLRow sqlRow = new SQLRow(getColumnCount());
		insertRows.add(sqlRow);
		if (getTableType() == 5) {
			((NatTableViewer) proxy).getRowsToAdd().add(sqlRow);
		}
		this.add(sqlRow);
		totalCount++;
		rowIdIndex++;
		sqlRow.setRowId(String.valueOf(rowIdIndex));
	}

	public void addRow(SQLRow sqlRow) {
		// Applies the same bookkeeping as addRow() to a row built by the caller.
		insertRows.add(sqlRow);
		if (getTableType() == 5) {
			((NatTableViewer) proxy).getRowsToAdd().add(sqlRow);
		}
		this.add(sqlRow);
		totalCount++;
		rowIdIndex++;
		sqlRow.setRowId(String.valueOf(rowIdIndex));
	}

	public void deleteRows() {
		// Each selected row is handled by its state. A row inserted only locally is removed at
		// once and uncounted, since the database never saw it. Any other row moves from updateRows
		// to deleteRows, because the DELETE replaces its edits, and stays visible, marked by the
		// NatTable, until saved. A snapshot is taken only if no edit took one, so the WHERE clause
		// uses the original key values.
		Object[] rows = getSelectionElements();
		for (Object row : rows) {
			if (insertRows.contains(row)) {
				insertRows.remove(row);
				this.remove(row);
				totalCount--;
			} else {
				if (updateRows.contains(row)) {
					updateRows.remove(row);
				}
				deleteRows.add((SQLRow) row);
				if (getTableType() == 5) {
					((NatTableViewer) proxy).getRowsToDelete().add(row);
					((NatTableViewer) proxy).getNatTable().refresh();
				}
				if (!oldRows.containsKey(((SQLRow) row).getRowId())) {
					oldRows.put(((SQLRow) row).getRowId(), ((SQLRow) row).clone());
				}
			}
		}
		resetModified();
	}

	/**
	 * previewUpdate----弹出窗口
	 */
	public int previewUpdate() {
		// Returns the dialog's result code. OkAction treats Dialog.CANCEL as abandoning the save.
		PreviewUpdateSqlDialog dialog = new PreviewUpdateSqlDialog(sqlEditor.getShell());
		return dialog.open();
	}

	/**
	 * previewUpdate-----生成sql语句
	 */
	public String getPreviewUpdateSql() {
		// Builds a readable script of the pending changes in the order saveUpdate runs them:
		// DELETE, INSERT, UPDATE. SQLUtil.getStrValue writes the values as literals instead of
		// binding them. A single-table result locates rows by the unique columns using the
		// pre-edit snapshot; a multi-table result uses the rowid column's value.
		StringBuilder sb = new StringBuilder();
		boolean multi = resultSet.isMultiTables();
		List<String> unqiueColumNames = resultSet.getUnqiueColumNames();
		List<Integer> unqiueColumIndices = resultSet.getUnqiueColumIndices();
		SQLColumn[] columns = resultSet.getColumns();

		if (deleteRows != null && deleteRows.size() > 0) {
			sb.append("--DELETE").append(SystemUtil.LINE_SEPARATOR);
			for (SQLRow row : deleteRows) {
				String deleteSql = "delete from " + "\""
						+ SQLUtil.processDoubleQuoteOfName(resultSet.getSchemaName()) + "\"" + "."
						+ "\"" + SQLUtil.processDoubleQuoteOfName(resultSet.getTableName()) + "\""
						+ " " + "where ";
				if (!multi) {
					SQLRow oldRow = oldRows.get(row.getRowId());
					for (int i = 0; i < unqiueColumNames.size(); i++) {
						String columnName = unqiueColumNames.get(i);
						deleteSql += "\"" + SQLUtil.processDoubleQuoteOfName(columnName) + "\""
								+ "=" + SQLUtil.getStrValue(
								oldRow.getValue(unqiueColumIndices.get(i)),
								columns[unqiueColumIndices.get(i)].getType(),
								columns[unqiueColumIndices.get(i)].getTypeName(), false) + " and ";

					}
					// Drops the trailing " and " (5 characters), so where "ID"=1 and  becomes
					// where "ID"=1.
					deleteSql = deleteSql.substring(0, deleteSql.length() - 5);
				} else {
					deleteSql += "\"rowid\"=" + "'" + row.getValue(resultSet.getRowidIndex()) + "'"
							+ ";";
				}
				// Only the single-table branch lacks the semicolon at this point.
				if (!deleteSql.endsWith(";")) {
					deleteSql = deleteSql + ";";
				}
				sb.append(deleteSql).append(SystemUtil.LINE_SEPARATOR);
			}
			sb.append(SystemUtil.LINE_SEPARATOR);
		}
		if (insertRows != null && insertRows.size() > 0) {
			sb.append("--INSERT").append(SystemUtil.LINE_SEPARATOR);
			for (SQLRow row : insertRows) {
				String insertSql = "insert into " + "\""
						+ SQLUtil.processDoubleQuoteOfName(resultSet.getSchemaName()) + "\"" + "."
						+ "\"" + SQLUtil.processDoubleQuoteOfName(resultSet.getTableName()) + "\""
						+ "(";
				String params = "";
				for (int i = 0; i < columns.length; i++) {

					// Leaves out the same columns as saveUpdate: rowid/rownum and identity
					// columns, plus, for multi-table results, columns the result set marks as not
					// editable.
					if (isRowIdOrRowNum(columns[i]) || columns[i].isIdentity()
							|| resultSet.isMultiTables() && !resultSet.isColumnEditable(i)) {
						continue;
					}
					insertSql += "\"" + SQLUtil.processDoubleQuoteOfName(columns[i].getName())
							+ "\",";
					params += SQLUtil.getStrValue(row.getValue(i), columns[i].getType(),
							columns[i].getTypeName(), false);
					params += ",";
				}
				// Cuts the last comma from both lists. For example, ("A","B", with values v1,v2,
				// becomes ("A","B") values (v1,v2);.
				insertSql = insertSql.substring(0, insertSql.length() - 1);
				params = params.substring(0, params.length() - 1);
				insertSql += ") values (" + params + ")" + ";";
				sb.append(insertSql).append(SystemUtil.LINE_SEPARATOR);
			}
			sb.append(SystemUtil.LINE_SEPARATOR);
		}
		if (updateRows != null && updateRows.size() > 0) {
			sb.append("--UPDATE").append(SystemUtil.LINE_SEPARATOR);
			for (SQLRow row : updateRows) {
				String updateSql = "update " + "\""
						+ SQLUtil.processDoubleQuoteOfName(resultSet.getSchemaName()) + "\"" + "."
						+ "\"" + SQLUtil.processDoubleQuoteOfName(resultSet.getTableName()) + "\""
						+ " " + "set ";
				for (int i = 0; i < columns.length; i++) {
					// The SET list holds only the columns that modify flagged, skipping
					// rowid/rownum and identity columns.
					if (isRowIdOrRowNum(columns[i]) || columns[i].isIdentity()
							|| !row.getColumnModified()[i]) {
						continue;
					}
					updateSql += "\"" + SQLUtil.processDoubleQuoteOfName(columns[i].getName())
							+ "\"=";
					updateSql += SQLUtil.getStrValue(row.getValue(i), columns[i].getType(),
							columns[i].getTypeName(), false);
					updateSql += ",";
				}
				// Removes the comma after the last assignment.
				updateSql = updateSql.substring(0, updateSql.length() - 1);
				if (!multi) {
					SQLRow oldRow = oldRows.get(row.getRowId());
					updateSql += " where ";
					for (int i = 0; i < unqiueColumNames.size(); i++) {
						String columnName = unqiueColumNames.get(i);
						updateSql += "\"" + SQLUtil.processDoubleQuoteOfName(columnName) + "\""
								+ "=" + SQLUtil.getStrValue(
								oldRow.getValue(unqiueColumIndices.get(i)),
								columns[unqiueColumIndices.get(i)].getType(),
								columns[unqiueColumIndices.get(i)].getTypeName(), false) + " and ";
					}
					updateSql = updateSql.substring(0, updateSql.length() - 5);
				} else {
					updateSql += " " + "where " + "\"rowid\"=" + "'"
							+ row.getValue(resultSet.getRowidIndex()) + "'" + ";";
				}
				if (!updateSql.endsWith(";")) {
					updateSql = updateSql + ";";
				}
				sb.append(updateSql).append(SystemUtil.LINE_SEPARATOR);
			}
			sb.append(SystemUtil.LINE_SEPARATOR);
		}
		return sb.toString();
	}

	public void saveUpdate() {
		// Writes all pending changes in one transaction. Auto-commit is switched off, the deletes
		// run as one batch, then each insert and each update runs as its own statement, and commit
		// follows only if all of them succeed. On SQLException the work is rolled back and
		// rethrown as RuntimeException, which OkAction reports. The previous auto-commit setting
		// is restored in every case.
		boolean multi = resultSet.isMultiTables();
		Connection conn = resultSet.getConnection();
		boolean oldAutoCommit = true;
		try {
			// The auto-commit mode is read first so that the finally block can restore it.
			oldAutoCommit = conn.getAutoCommit();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		SQLColumn[] columns = resultSet.getColumns();
		try {
			conn.setAutoCommit(false);
			List<String> unqiueColumNames = resultSet.getUnqiueColumNames();
			List<Integer> unqiueColumIndices = resultSet.getUnqiueColumIndices();
			PreparedStatement ps = null;
			if (deleteRows != null && deleteRows.size() > 0) {
				String deleteSql = "delete from "
						+ "\""
						+ SQLUtil.processDoubleQuoteOfName(resultSet.getSchemaName())
						+ "\""
						+ "."
						+ "\""
						+ SQLUtil.processDoubleQuoteOfName(resultSet.getTableName())
						+ "\""
						+ " " + "where ";
				// One DELETE is prepared and reused for every row in a batch. With unique columns
				// ID and CODE, the text is delete from "S"."T" where "ID"=? and "CODE"=?. Its
				// parameters are bound from the snapshot values at those columns' indices.
				if (!multi) {
					for (String columnName : unqiueColumNames) {
						deleteSql += "\"" + SQLUtil.processDoubleQuoteOfName(columnName) + "\""
								+ "=? and ";
					}
					deleteSql = deleteSql.substring(0, deleteSql.length() - 5);
				} else {
					deleteSql += "\"rowid\"=?;";
				}
				try {
					ps = conn.prepareStatement(deleteSql);
					for (SQLRow row : deleteRows) {
						if (!multi) {
							SQLRow oldRow = oldRows.get(row.getRowId());
							for (int i = 0; i < unqiueColumNames.size(); i++) {
								ps.setObject(i + 1,
										oldRow.getValue(unqiueColumIndices.get(i).intValue()));
							}
						} else {
							ps.setObject(1, row.getValue(resultSet.getRowidIndex()));
						}
						ps.addBatch();
					}
					ps.executeBatch();
					// Deleted rows leave the table and the count only after the batch has run.
					this.remove(deleteRows.toArray());
					totalCount -= deleteRows.size();
				} finally {
					if (ps != null) {
						ps.close();
					}
				}
			}
			if (insertRows != null && insertRows.size() > 0) {
				for (SQLRow row : insertRows) {
					String insertSql = "insert into " + "\""
							+ SQLUtil.processDoubleQuoteOfName(resultSet.getSchemaName()) + "\"" + "."
							+ "\"" + SQLUtil.processDoubleQuoteOfName(resultSet.getTableName())
							+ "\"" + "(";
					String params = "";
					for (int i = 0; i < columns.length; i++) {
						if (isRowIdOrRowNum(columns[i]) || columns[i].isIdentity()
								|| resultSet.isMultiTables() && !resultSet.isColumnEditable(i)) {
							continue;
						}
						insertSql += "\"" + SQLUtil.processDoubleQuoteOfName(columns[i].getName())
								+ "\",";
						// STRUCT values are written directly into the SQL text; every other column
						// gets a ? placeholder.
						if (columns[i].getType() == Types.STRUCT) {
							params += (row.getValue(i) == null) ? "null" : row.getValue(i);
							params += ",";
						} else {
							params += "?,";
						}
					}
					insertSql = insertSql.substring(0, insertSql.length() - 1);
					params = params.substring(0, params.length() - 1);
					insertSql += ") values (" + params + ")";

					try {
						ps = conn.prepareStatement(insertSql);
						int k = 0;
						// k numbers the placeholders. This loop must skip exactly the columns the
						// statement-building loop skipped, plus STRUCT columns whose values are
						// already in the text. Otherwise values would bind to the wrong columns.
						for (int i = 0; i < columns.length; i++) {
							if (isRowIdOrRowNum(columns[i]) || columns[i].isIdentity()
									|| resultSet.isMultiTables() && !resultSet.isColumnEditable(i)
									|| columns[i].getType() == Types.STRUCT) {
								continue;
							}
							// NULL is bound with the column's JDBC type. File-backed BLOB and CLOB
							// values are streamed from their files rather than passed as objects.
							if (row.getValue(i) == null) {
								k++;
								ps.setNull(k, columns[i].getType());
								continue;
							}
							if (row.getValue(i) instanceof FileBlob) {
								FileBlob blob = (FileBlob) row.getValue(i);
								k++;
								ps.setBinaryStream(k, blob.getBinaryStream());
								continue;
							}
							if (row.getValue(i) instanceof FileClob) {
								FileClob clob = (FileClob) row.getValue(i);
								k++;
								ps.setCharacterStream(k, clob.getCharacterStream());
								continue;
							}
							k++;
							ps.setObject(k, row.getValue(i));
						}
						ps.executeUpdate();
					} finally {
						if (ps != null) {
							ps.close();
						}
					}
				}
			}
			if (updateRows != null && updateRows.size() > 0) {
				for (SQLRow row : updateRows) {
					String updateSql = "update " + "\""
							+ SQLUtil.processDoubleQuoteOfName(resultSet.getSchemaName()) + "\""
							+ "." + "\"" + SQLUtil.processDoubleQuoteOfName(resultSet.getTableName())
							+ "\"" + " " + "set ";
					for (int i = 0; i < columns.length; i++) {
						if (isRowIdOrRowNum(columns[i]) || columns[i].isIdentity()
								|| !row.getColumnModified()[i]) {
							continue;
						}
						updateSql += "\"" + SQLUtil.processDoubleQuoteOfName(columns[i].getName())
								+ "\"=";
						// As in the insert, STRUCT values are written inline, here after
						// conversion by SQLUtil.convertStructTOstr.
						if (columns[i].getType() == Types.STRUCT) {
							updateSql += (row.getValue(i) == null) ? "null" : SQLUtil
									.convertStructTOstr(row.getValue(i));
							updateSql += ",";
						} else {
							updateSql = updateSql + "?,";
						}
					}
					updateSql = updateSql.substring(0, updateSql.length() - 1);
					if (!multi) {
						updateSql += " where ";
						for (String columnName : unqiueColumNames) {
							updateSql += "\"" + SQLUtil.processDoubleQuoteOfName(columnName) + "\""
									+ "=? and ";
						}
						updateSql = updateSql.substring(0, updateSql.length() - 5);
					} else {
						updateSql += " " + "where " + "\"rowid\"=?" + ";";
					}
					try {
						ps = conn.prepareStatement(updateSql);
						int k = 0;
						for (int i = 0; i < columns.length; i++) {
							if (isRowIdOrRowNum(columns[i]) || columns[i].isIdentity()
									|| !row.getColumnModified()[i]
									|| columns[i].getType() == Types.STRUCT) {
								continue;
							}
							if (row.getValue(i) == null) {
								k++;
								ps.setNull(k, columns[i].getType());
								continue;
							}
							if (row.getValue(i) instanceof FileBlob) {
								FileBlob blob = (FileBlob) row.getValue(i);
								k++;
								ps.setBinaryStream(k, blob.getBinaryStream());
								continue;
							}
							if (row.getValue(i) instanceof FileClob) {
								FileClob clob = (FileClob) row.getValue(i);
								k++;
								ps.setCharacterStream(k, clob.getCharacterStream());
								continue;
							}
							k++;
							ps.setObject(k, row.getValue(i));
						}
						// The WHERE parameters follow the SET parameters. With two modified
						// columns bound as 1 and 2 and one unique column, the key value goes to
						// parameter 3.
						if (!multi) {
							SQLRow oldRow = oldRows.get(row.getRowId());
							for (int i = 0; i < unqiueColumNames.size(); i++) {
								ps.setObject(k + i + 1,
										oldRow.getValue(unqiueColumIndices.get(i).intValue()));
							}
							ps.executeUpdate();
						} else {
							// For multi-table results, the single WHERE parameter is the row's
							// rowid value.
							k++;
							ps.setObject(k, row.getValue(resultSet.getRowidIndex()));
							ps.executeUpdate();
						}
					} finally {
						if (ps != null) {
							ps.close();
						}
					}
				}
			}
			conn.commit();

			// File-backed values are released only after commit, because the statements read from
			// their streams.
			freeFiles();

			// Clearing the modified flags removes the changed-cell icons. The pending lists and
			// snapshots are emptied so the next edit starts fresh.
			for (SQLRow row : updateRows) {
				row.clearColumnModified();
			}
			insertRows.clear();
			deleteRows.clear();
			updateRows.clear();
			oldRows.clear();
			if (getTableType() == 5) {
				((NatTableViewer) proxy).clearAllModify();
			}
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			throw new RuntimeException(e);
		} finally {
			try {
				conn.setAutoCommit(oldAutoCommit);
			} catch (SQLException e) {
			}
		}
	}

	public void freeFiles() {
		// Calls free on every FileBlob and FileClob held by inserted or updated rows. Deleted rows
		// are not scanned.
		for (SQLRow row : insertRows) {
			for (Object value : row.getValues()) {
				if (value instanceof FileBlob) {
					((FileBlob) value).free();
				} else if (value instanceof FileClob) {
					((FileClob) value).free();
				}
			}
		}
		for (SQLRow row : updateRows) {
			for (Object value : row.getValues()) {
				if (value instanceof FileBlob) {
					((FileBlob) value).free();
				} else if (value instanceof FileClob) {
					((FileClob) value).free();
				}
			}
		}
	}

	/**
	 * Removes unsaved inserted rows and restores updated rows from their snapshots. The old values
	 * are copied into a new array so the row does not share its array with the snapshot. Rows
	 * queued for deletion were never removed from the table or the count, so nothing is restored
	 * for them.
	 */
	public void cancelUpdate() {
		this.remove(insertRows.toArray());
		for (SQLRow row : updateRows) {
			SQLRow oldRow = oldRows.get(row.getRowId());
			Object[] oldValues = oldRow.getValues();
			Object[] newValues = new Object[oldValues.length];
			System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
			row.setValues(newValues);
			row.clearColumnModified();
			this.refresh(row);
		}
		// Only inserted rows were added to the count, so only they are subtracted.
		totalCount -= insertRows.size();

		insertRows.clear();
		deleteRows.clear();
		updateRows.clear();
		oldRows.clear();
		this.notifyContentChanged();
		if (getTableType() == 5) {
			((NatTableViewer) proxy).clearAllModify();
		}
	}

	/**
	 * Fetches rows on a pool thread and groups them into batches of pageSize. Each full batch goes
	 * to add() on the UI thread through syncExec, which waits until the rows are in the table.
	 * Fetching ends when the result set runs out, stop is set, the row limit or memory floor is
	 * reached, or after one batch in paged mode without loadAll. The finally block always clears
	 * isDone and loading, which StopWorker and the statistics timer depend on.
	 */
	private class LoadWorker extends AbstractNotifiable {
		/**
		 * The Display is looked up once, when the worker is created, and run() posts all widget
		 * work to it with syncExec, since run() executes on a pool thread.
		 */
		Display display = getTable().getShell().getDisplay();

		@Override
		public void run() {
			// With no result set there is nothing to fetch, so the load is marked finished at
			// once.
			if (resultSet == null) {
				finish = true;
				isDone = true;
				loading = false;
				return;
			}
			if (loadAll) {
				// A full load uses batches of at least 10000 rows.
				pageSize = Math.max(10000, pageSize);
			}
			final long[] beginTime = new long[] { System.nanoTime() };
			try {
				boolean hasNext = true;
				LinkedList<SQLRow> rows = new LinkedList<SQLRow>();
				// hasNext keeps the result set's last answer. After the loop, it tells whether the
				// data ran out or the loop stopped for another reason.
				while ((hasNext = resultSet.hasNext()) && !stop && !finish) {
					rows.addLast(resultSet.next());
					totalCount++;
					rowIdIndex++;
					rows.getLast().setRowId(String.valueOf(rowIdIndex));
					// Example with maxRows 1000 and pageSize 100: the 1000th row sets finish, its
					// batch is then full and gets flushed, and the loop condition ends the fetch.
					if (limitResultSet && totalCount == maxRows) {
						finish = true;
					}
					if (rows.size() != pageSize) {
						continue;
					}
					final Object[] tempRows = rows.toArray();
					display.syncExec(new Runnable() {
						public void run() {
							add(tempRows);
						}
					});
					rows = new LinkedList<SQLRow>();
					elapsedTime += System.nanoTime() - beginTime[0];
					beginTime[0] = System.nanoTime();
					// Free memory is checked after each full batch. Falling to minFreeMemory sets
					// abort, which makes load() show the result-too-large message. The continue
					// then exits through the loop condition.
					if (!finish && limitMemory
							&& Environment.getFreeMemory() <= minFreeMemory) {
						abort = true;
						finish = true;
						continue;
					}

					// In paged mode, a next-page load stops after one full batch and leaves the
					// rest in the result set.
					if (paged && !loadAll) {
						break;
					}
				}
				if (rows.size() > 0) { // 使用遗留的数据填充表格
					elapsedTime += System.nanoTime() - beginTime[0];
					final Object[] tempRows = rows.toArray();
					display.syncExec(new Runnable() {
						public void run() {
							add(tempRows);
						}
					});
				}

				// 没有遗留数据时，spool查询结果
				if (rows.size() == 0 && isSpool()) {
					display.syncExec(new Runnable() {

						@Override
						public void run() {
							String[] columnNames = new String[getColumnCount()];
							for (int i = 0; i < getColumnCount(); i++) {
								if (getColumn(i) != null) {
									columnNames[i] = StringUtil.trimToEmpty(getColumn(i).getText());
								} else {
									columnNames[i] = "";
								}
							}
							sqlEditor.getSpoolProcessor().writeResult(columnNames, elements);
						}
					});

				}
				// finish is set only when the result set ran out. A load that stopped at a page
				// boundary stays unfinished, so the next-page action remains available.
				if (!hasNext) {
					finish = true;
				}
			} catch (final StackOverflowError e) {
				// Stack overflow and out-of-memory errors are logged and reported in the editor's
				// message area, and they end the load as aborted.
				log.error(e.getMessage(), e);
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						sqlEditor.getMessageTextWidget().append(
								sqlEditor.getMessageTextWidget().buildErrorText(e.getMessage()),
								true);
						sqlEditor.getMessageTextWidget().append(SystemUtil.LINE_SEPARATOR, false);
					}
				});
				abort = true;
				finish = true;
			} catch (final OutOfMemoryError e) {
				log.error(e.getMessage(), e);
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						sqlEditor
								.getMessageTextWidget()
								.append(sqlEditor
										.getMessageTextWidget()
										.buildErrorText(
												Messages.getMessage("isql.editor.result_table_viewer.memory_out_of_flow")),
										true);
						sqlEditor.getMessageTextWidget().append(SystemUtil.LINE_SEPARATOR, false);
					}
				});
				abort = true;
				finish = true;
			} catch (final Throwable t) {
				// Other failures set runtimeException instead of abort. Their message, taken from
				// the cause when there is one, is shown only if the editor's SQL executor was not
				// stopped.
				runtimeException = true;
				log.error(t.getMessage(), t);
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						if (!SqlEngine.getSQLExecutor(sqlEditor).isStop()) {
							sqlEditor.getMessageTextWidget().append(SystemUtil.LINE_SEPARATOR,
									false);
							sqlEditor
									.getMessageTextWidget()
									.append(sqlEditor
											.getMessageTextWidget()
											.buildErrorText(
													t.getCause() == null ? t.getMessage() : t
															.getCause().getMessage()),
											true);
							sqlEditor.getMessageTextWidget().append(SystemUtil.LINE_SEPARATOR,
									false);
						}
					}
				});
			} finally {
				// With auto-commit on, the result set is committed after each load. Failures here
				// are ignored so that isDone and loading are still reset.
				try {
					if (resultSet.getConnection() != null
							&& resultSet.getConnection().getAutoCommit()) {
						resultSet.commit();
					}
				} catch (Throwable e) {
				}
				isDone = true;
				loading = false;
			}
		}
	}

	private class StopWorker extends AbstractNotifiable {
		@Override
		public void run() {
			// Polls every 500 ms until the load worker has marked itself done, then marks itself
			// done.
			try {
				while (!loadWorker.isDone()) {
					Thread.sleep(500);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				isDone = true;
			}
		}
	}

	/**
	 * Orders cells row-major: first by row (y), then by column (x). For example, (5, 1) sorts
	 * before (0, 2).
	 */
	private Comparator<Point> pointComparator() {
		if (pointComparator == null) {
			pointComparator = new Comparator<Point>() {
				@Override
				public int compare(Point p1, Point p2) {
					if (p1.y > p2.y) {
						return 1;
					} else if (p1.y == p2.y) {
						if (p1.x > p2.x) {
							return 1;
						} else if (p1.x == p2.x) {
							return 0;
						} else {
							return -1;
						}
					} else {
						return -1;
					}
				}
			};
		}
		return pointComparator;
	}

	/**
	 * Removes duplicate cells, since SWT Point compares by coordinates. Records every selected
	 * column in the caller's set and returns the cells sorted row-major.
	 */
	private Point[] getSelectedInfo(Set<Integer> selectedColumns) {
		Point[] selectedCells = this.getSelectedCells();
		Set<Point> pointSet = new HashSet<Point>();
		for (Point p : selectedCells) {
			pointSet.add(p);
			selectedColumns.add(p.x);
		}
		selectedCells = pointSet.toArray(new Point[pointSet.size()]);
		Arrays.sort(selectedCells, pointComparator());
		return selectedCells;
	}

	/**
	 * Turns the selection into text. The header lists the selected columns' names in ascending
	 * column order, or all columns if no cell is selected. Data cells follow in row-major order,
	 * joined by the column delimiter within a row and the row delimiter when the row changes. For
	 * example, a (0,0), b (1,0) and c (0,1) with tab and newline give a, tab, b, newline, c.
	 */
	private String selectedCells2String(CopyOption option) {
		Set<Integer> selectedColumns = new HashSet<Integer>();
		Point[] selectedCells = getSelectedInfo(selectedColumns);

		StringBuilder headStr = new StringBuilder();
		if (option.head) {
			String[] columnNames = null;
			String[] allColumnNames = resultSet.getColumnNames();
			Integer[] selCols = selectedColumns.toArray(new Integer[0]);
			if (selCols.length == 0) {
				columnNames = allColumnNames;
			} else {
				columnNames = new String[selCols.length];
				int i = 0;
				Arrays.sort(selCols);
				for (int col : selCols) {
					columnNames[i++] = allColumnNames[col];
				}
			}
			for (int i = 0; i < columnNames.length; i++) {
				if (i != 0) {
					headStr.append(option.columnDelimiter);
				}
				headStr.append(columnNames[i]);
			}
		}

		StringBuilder dataStr = new StringBuilder();
		if (option.data && selectedCells.length > 0) {
			SQLColumn[] allColumns = resultSet.getColumns();
			Item[] items = this.getItems();
			int curRow = -1;
			for (Point point : selectedCells) {
				if (curRow != -1) {
					if (curRow == point.y) {
						dataStr.append(option.columnDelimiter);
					} else {
						dataStr.append(option.rowDelimiter);
					}
				}
				// Only non-null values of string-typed columns are quoted, so the null display
				// text and numbers stay bare. When the quote character is a single quote, the
				// value first goes through StringUtil.processSingleQuoteOfName.
				boolean isString = SQLUtil.isStringValue(allColumns[point.x].getType());
				Object cellValue = this.getColumnValue(items[point.y].getData(), point.x);
				String cellText = String.valueOf(this.getColumnText(items[point.y].getData(),
						point.x));
				if (option.quote && isString && cellValue != null) {
					if (StringUtil.equals(option.quoteCharacter, "'")) {
						cellText = StringUtil.processSingleQuoteOfName(cellText);
					}
					dataStr.append(option.quoteCharacter);
					dataStr.append(cellText);
					dataStr.append(option.quoteCharacter);
				} else {
					dataStr.append(cellText);
				}
				curRow = point.y;
			}
		}
		// Header and data are joined by the row delimiter only when both are present.
		if (headStr.length() == 0) {
			return dataStr.toString();
		} else if (dataStr.length() == 0) {
			return headStr.toString();
		} else {
			return new StringBuilder().append(headStr).append(option.rowDelimiter).append(dataStr)
					.toString();
		}
	}

	private class TableCopyAction extends CopyAction {
		/**
		 * Registered under the standard copy action id, so the workbench copy command reaches this
		 * table. It copies data only, with tab-separated cells, newline-separated rows and no
		 * quoting.
		 */
		public TableCopyAction() {
			this.setId(ITextEditorActionConstants.COPY);
		}

		public void run() {
			SWTUtility.showBusyCursor();
			CopyOption copyOption = new CopyOption();
			copyOption.head = false;
			copyOption.data = true;
			copyOption.quote = false;
			copyOption.columnDelimiter = "\t";
			copyOption.rowDelimiter = "\n";
			copyOption.quoteCharacter = "'";
			Clipboard cb = new Clipboard(this.getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			cb.setContents(new Object[] { selectedCells2String(copyOption) },
					new Transfer[] { textTransfer });
			SWTUtility.showNormalCursor();
		}
	}

	private class TableAdvanceCopyAction extends CopyAction {
		private ResultTableViewer resultTableViewer;

		public TableAdvanceCopyAction(ResultTableViewer resultTableViewer) {
			// Gives the copy-with-options dialog its own id and command definition.
			this.setId("com.norrolix.ui.action.edit.copyHead");
			this.setActionDefinitionId("com.norrolix.ui.action.edit.copyHead");
			this.resultTableViewer = resultTableViewer;
		}

		@Override
		public void run() {
			new CopyDialog(resultTableViewer).open();
		}
	}

	private static class CopyOption {
		public boolean head;
		public boolean data;
		public boolean quote;
		public String columnDelimiter;
		public String rowDelimiter;
		public String quoteCharacter;
	}

	/**
	 * Dialog for copying with choices of header, data and quoting; all three boxes start checked.
	 * The delimiter combos show escapes such as \t and \n as text. Being editable, they also
	 * accept any typed delimiter.
	 */
	private static class CopyDialog extends AbstractDialog {
		private ResultTableViewer resultTableViewer;

		private Button headButton;
		private Button dataButton;
		private Button quoteButton;
		private Combo columnCombo;
		private Combo rowCombo;
		private Combo quoteCombo;

		private CopyOption option;

		public CopyDialog(ResultTableViewer resultTableViewer) {
			super(resultTableViewer.getTable().getShell());
			this.resultTableViewer = resultTableViewer;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages
					.getMessage("isql.editor.result_table_viewer.copy_dialog.title_advance_copy"));
			SWTUtility.centerShell(newShell);
			if (SystemUtil.isWindows()) {
				newShell.setSize(550, 300);
			} else {
				newShell.setSize(650, 350);
			}
			this.setHelpAvailable(false);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite rootComposite = (Composite) super.createDialogArea(parent);
			GridLayout gridLayout = new GridLayout(1, false);
			rootComposite.setLayout(gridLayout);

			Composite buttonComposite = new Composite(rootComposite, SWT.NONE);
			gridLayout = new GridLayout(3, true);
			buttonComposite.setLayout(gridLayout);
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			buttonComposite.setLayoutData(gridData);

			headButton = new Button(buttonComposite, SWT.CHECK);
			headButton.setText(Messages
					.getMessage("isql.editor.result_table_viewer.copy_dialog.label_with_head"));
			headButton.setSelection(true);

			dataButton = new Button(buttonComposite, SWT.CHECK);
			dataButton.setText(Messages
					.getMessage("isql.editor.result_table_viewer.copy_dialog.label_with_data"));
			dataButton.setSelection(true);

			quoteButton = new Button(buttonComposite, SWT.CHECK);
			quoteButton.setText(Messages
					.getMessage("isql.editor.result_table_viewer.copy_dialog.label_quote_value"));
			quoteButton.setSelection(true);

			Composite paramComposite = new Composite(rootComposite, SWT.NONE);
			gridLayout = new GridLayout(2, false);
			paramComposite.setLayout(gridLayout);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			paramComposite.setLayoutData(gridData);

			Label columnLabel = new Label(paramComposite, SWT.NONE);
			columnLabel
					.setText(Messages
							.getMessage("isql.editor.result_table_viewer.copy_dialog.label_column_delimiter"));
			columnCombo = new Combo(paramComposite, SWT.BORDER);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			columnCombo.setLayoutData(gridData);
			columnCombo.setItems(new String[] { "\\t", ",", "|", "\\n" });
			columnCombo.select(0);

			Label rowLabel = new Label(paramComposite, SWT.NONE);
			rowLabel.setText(Messages
					.getMessage("isql.editor.result_table_viewer.copy_dialog.label_row_delimiter"));
			rowCombo = new Combo(paramComposite, SWT.BORDER);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			rowCombo.setLayoutData(gridData);
			rowCombo.setItems(new String[] { "\\n", "|", "^" });
			rowCombo.select(0);

			Label quoteLabel = new Label(paramComposite, SWT.NONE);
			quoteLabel
					.setText(Messages
							.getMessage("isql.editor.result_table_viewer.copy_dialog.label_quote_character"));
			quoteCombo = new Combo(paramComposite, SWT.BORDER);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			quoteCombo.setLayoutData(gridData);
			quoteCombo.setItems(new String[] { "'", "\"" });
			quoteCombo.select(0);

			return rootComposite;
		}

		@Override
		protected void okPressed() {
			if (!checkField()) {
				return;
			}
			Clipboard cb = new Clipboard(this.getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			String content = resultTableViewer.selectedCells2String(option);
			// An empty result clears the clipboard instead of leaving old content on it.
			if (StringUtil.isEmpty(content)) {
				cb.clearContents();
			} else {
				cb.setContents(new Object[] { content }, new Transfer[] { textTransfer });
			}
			super.okPressed();
		}

		private boolean checkField() {
			// Always succeeds; it only copies the widget state into a new CopyOption.
			option = new CopyOption();
			option.head = headButton.getSelection();
			option.data = dataButton.getSelection();
			option.quote = quoteButton.getSelection();
			option.columnDelimiter = escapeDelimiter(columnCombo.getText());
			option.rowDelimiter = escapeDelimiter(rowCombo.getText());
			option.quoteCharacter = quoteCombo.getText();
			return true;
		}

		private String escapeDelimiter(String delimiter) {
			// The regular expressions match a backslash followed by t or n. The two typed
			// characters \t become a real tab and \n a newline, while other text such as , or | is
			// kept unchanged.
			return delimiter.replaceAll("\\\\t", "\t").replaceAll("\\\\n", "\n");
		}
	}

	/**
	 * 实现粘贴编辑操作
	 */
	private class TablePasteAction extends PasteAction {
		/**
		 * Paste works only in edit mode. The clipboard text is split into lines and each line into
		 * tab-separated cells. The selected cells are sorted row-major and split into one group
		 * per selected row. With nothing selected, a new row is added and selected first, and the
		 * paste goes there.
		 */
		public TablePasteAction() {
			this.setId(ITextEditorActionConstants.PASTE);
		}

		public void run() {
			if (!updating) {
				return;
			}
			SWTUtility.showBusyCursor();

			Clipboard cb = new Clipboard(this.getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			String cbString = (String) cb.getContents(textTransfer);
			if (cbString == null) {
				SWTUtility.showNormalCursor();
				return;
			}
			List<String[]> cellStringsList = new ArrayList<String[]>();

			for (String s : cbString.split(StringUtil.LINE_SEPARATOR)) {
				cellStringsList.add(s.split("\t"));
			}

			List<Point[]> selectedCellsList = new ArrayList<Point[]>();
			Point[] selectedCells = getSelectedCells();

			setNeedAsk(true);
			if (selectedCells.length == 0) {
				// addRowAction also runs lastRowAction, which selects the new row, so the
				// following getSelectedCells sees it.
				addRowAction.run();
				selectedCells = getSelectedCells();
				setNeedAsk(false);
			}

			Set<Point> pointSet = new HashSet<Point>();
			for (Point p : selectedCells) {
				pointSet.add(p);
			}
			selectedCells = pointSet.toArray(new Point[pointSet.size()]);
			Arrays.sort(selectedCells, pointComparator());

			int selectedCellsRowNum = getSelectionIndices().length;
			// The group width is the cell count divided by the number of selected rows, so every
			// selected row must have the same number of selected cells. For example, 6 cells in 2
			// rows give 2 groups of 3.
			int selectedCellsColNum = selectedCells.length / selectedCellsRowNum;

			for (int i = 0; i < selectedCells.length; i = i + selectedCellsColNum) {
				selectedCellsList.add(Arrays.copyOfRange(selectedCells, i, i
						+ selectedCellsColNum));
			}
			setMultCells(cellStringsList, selectedCellsList);

			SWTUtility.showNormalCursor();
		}
	}

	protected void modifyWithoutMsg(Object element, int columnIndex, Object newValue) {
		this.modify(element, columnIndex, newValue);
	}

	public void addNewRows(Object[] newRows) {
		// Bulk form of addRow(SQLRow). All rows are recorded as inserts, added in one call and
		// counted, then given consecutive ids in array order.
		List<SQLRow> addRows = Stream.of(newRows).map(o -> (SQLRow) o).collect(Collectors.toList());
		insertRows.addAll(addRows);
		if (getTableType() == 5) {
			((NatTableViewer) proxy).getRowsToAdd().addAll(addRows);
		}
		this.add(newRows);
		totalCount += newRows.length;
		for (SQLRow row : addRows) {
			rowIdIndex++;
			row.setRowId(String.valueOf(rowIdIndex));
		}
	}

	/**
	 * Read-only view of getPreviewUpdateSql, filled in afterCreate once the text widget exists.
	 */
	private class PreviewUpdateSqlDialog extends AbstractDialog {
		private com.norrolix.tool.text.SqlTextViewer ddlTextViewer;

		public PreviewUpdateSqlDialog(Shell parent) {
			super(parent);
		}

		public PreviewUpdateSqlDialog(Shell parent, int style) {
			super(parent, style);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite ddlComposite = (Composite) super.createDialogArea(parent);
			ddlTextViewer = new com.norrolix.tool.text.SqlTextViewer(ddlComposite, true);
			ddlTextViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			ddlTextViewer.setEditable(false);
			return ddlComposite;
		}

		@Override
		protected void afterCreate() {
			super.afterCreate();
			ddlTextViewer.setText(getPreviewUpdateSql());
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setSize(600, 450);
			newShell.setText(Messages
					.getMessage("isql.editor.result_table_viewer.preview_pending_changes"));
		}

		@Override
		public boolean isHelpAvailable() {
			return false;
		}
	}

	private class TableSelectAllAction extends SelectAllAction {
		public TableSelectAllAction() {
			this.setId(ITextEditorActionConstants.SELECT_ALL);
		}

		public void run() {
			selectAll();
		}
	}

	/**
	 * Receives saves from the content dialog and applies them through modify to the cell stored by
	 * setFocusCell, so they join the pending edits.
	 */
	private class ContentOperator extends TableViewContentOperator {
		private TableCell focusCell;

		public void setFocusCell(TableCell focusCell) {
			this.focusCell = focusCell;
		}

		@Override
		public void saveData(Object data, boolean setNull, boolean fileWay, boolean binary) {
			SQLRow sqlRow = (SQLRow) getElement(focusCell.getRow());
			int columnIndex = focusCell.getColumn();
			if (setNull) {
				modify(sqlRow, columnIndex, null);
			} else {
				String value = (String) data;
				if (value == null) {
					modify(sqlRow, columnIndex, null);
				} else if (fileWay) {
					if (binary) {
						modify(sqlRow, columnIndex, new FileBlob(value));
					} else {
						modify(sqlRow, columnIndex, new FileClob(value));
					}
				} else {
					// Blank text means NULL, except in CHAR, VARCHAR, LONGVARCHAR and CLOB
					// columns. "   " saved into an INTEGER column becomes NULL, while in a VARCHAR
					// column it stays "   ".
					if (value.trim().length() == 0) {
						SQLColumn sqlColumn = resultSet.getColumns()[columnIndex];
						int sqlType = sqlColumn.getType();
						if (sqlType != Types.CHAR && sqlType != Types.VARCHAR
								&& sqlType != Types.LONGVARCHAR
								&& sqlType != Types.CLOB) {
							modify(sqlRow, columnIndex, null);
							return;
						}
					}
					modify(sqlRow, columnIndex, value);
				}
			}
		}
	}

	/**
	 * Runs a worker on one cached thread pool shared by all viewers. In async mode it shows the
	 * busy cursor only while submitting and returns at once. Otherwise it runs BusyExecutor.run,
	 * then blocks on the future and rethrows any worker failure as RuntimeException with the
	 * original cause.
	 */
	static class ThreadPoolBusyExecutor extends BusyExecutor {
		private static ExecutorService executorService = Executors.newCachedThreadPool();
		private Future<Object> future;
		private boolean async;

		private ThreadPoolBusyExecutor(Shell shell, Notifiable worker, boolean async) {
			super(shell, worker);
			this.async = async;
		}

		@Override
		public void run() {
			if (async) {
				this.cancel = false;
				SWTUtility.showBusyCursor(shell);
				this.startWorker();
				SWTUtility.showNormalCursor(shell);
			} else {
				super.run();
				this.waitFinish();
			}
		}

		protected void startWorker() {
			((AbstractNotifiable) worker).reset();
			future = executorService.submit(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					((AbstractNotifiable) worker).run();
					return null;
				}
			});
		}

		private void waitFinish() {
			if (future != null) {
				try {
					future.get();
				} catch (InterruptedException e) {
					// An InterruptedException is only printed, so waitFinish returns as if the
					// worker had ended.
					e.printStackTrace();
				} catch (ExecutionException e) {
					throw new RuntimeException(e.getCause());
				}
			}
		}

		public static void submit(Shell shell, Notifiable worker, boolean async) {
			// Each submission gets a new executor, so the async flag and the future belong to that
			// single call.
			ThreadPoolBusyExecutor busyExecutor = new ThreadPoolBusyExecutor(shell, worker, async);
			busyExecutor.run();
		}
	}

	@Override
	public SQLColumn[] getColumns() {
		return resultSet.getColumns();
	}

	@Override
	public Object[] getRawElements() {
		// Returns the row objects in the widget's current item order.
		Item[] items = this.getItems();
		Object[] elements = new Object[items.length];
		for (int i = 0; i < items.length; i++) {
			elements[i] = items[i].getData();
		}
		return elements;
	}

	@Override
	protected String getNullDisplay() {
		return ToolPreference.getNullDisplay(sqlEditor.getSession());
	}

	protected boolean isNullText(String s) {
		return StringUtil.equals(s, ToolPreference.getNullDisplay(session));
	}

	public boolean showColumnTypeHint() {
		return IsqlPreference.isShowColumnDetailOnHeader();
	}

	public boolean showColumnComment() {
		return ToolPreference.isDisplayComment();
	}

	/**
	 * The row navigation actions only move the selection. resetActionStatus then enables or
	 * disables them according to the new position.
	 */
	class FirstRowAction extends ActionBase {
		public FirstRowAction() {
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.FIRST_PAGE));
			this.setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.FIRST_PAGE_DISABLED));
			this.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.first_row"));
		}

		public void run() {
			firstRow();
		}
	}

	class PreviousRowAction extends ActionBase {
		public PreviousRowAction() {
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.PREVIOUS_PAGE));
			this.setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.PREVIOUS_PAGE_DISABLED));
			this.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.previous_row"));
		}

		public void run() {
			previousRow();
		}
	}

	class NextRowAction extends ActionBase {
		public NextRowAction() {
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEXT_PAGE));
			this.setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.NEXT_PAGE_DISABLED));
			this.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.next_row"));
		}

		public void run() {
			nextRow();
		}
	}

	class LastRowAction extends ActionBase {
		public LastRowAction() {
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.LAST_PAGE));
			this.setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.LAST_PAGE_DISABLED));
			this.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.last_row"));
		}

		public void run() {
			lastRow();
		}
	}

	/**
	 * Toggles edit mode, with updateing tracking whether it is on. Entering edit mode recomputes
	 * updatability and, if refused, explains why: an MPP result, a multi-table result, or some
	 * other cause. Leaving with unsaved changes asks first. Yes saves, staying in edit mode if the
	 * save failed; no discards the changes; any other answer keeps edit mode.
	 */
	class UpdateAction extends ActionBase {
		private boolean updateing = false;

		public UpdateAction() {
			this.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.edit_resultset"));
			init();
		}

		/**
		 * load calls this as well, so every fresh load starts locked.
		 */
		public void init() {
			updateing = false;
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.LOCK));
			this.setEnabled(true);
		}

		public void run() {
			if (!updateing) {
				boolean updatable = updateResultSet();
				updateing = updatable;
				if (updatable) {
					this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.LOCK_OPEN));
				} else {
					SQLResultSet rs = getResultSet();
					if (rs != null) {
						if (rs.isMpp()) {
							SimpleMessageDialog.openError(
									this.getShell(),
									Messages.getMessage("isql.editor.result_tab_item.resultset_cant_update_mpp"));
						} else if (rs.isMultiTables()) {
							SimpleMessageDialog.openError(
									this.getShell(),
									Messages.getMessage("isql.editor.result_tab_item.resultset_cant_update_multi"));
						} else {
							SimpleMessageDialog.openError(
									this.getShell(),
									Messages.getMessage("isql.editor.result_tab_item.resultset_cant_update"));
						}
					}
				}
			} else {
				if (okAction.isEnabled()) {
					int ret = SimpleMessageDialog.openQuestionConfirm(this.getShell(),
							Messages.getMessage("isql.editor.result_tab_item.resultset_is_update"));
					if (ret == IDialogConstants.YES_ID) {
						okAction.run();
						if (!okAction.isOk()) {
							return;
						}
					} else if (ret == IDialogConstants.NO_ID) {
						cancelAction.run();
					} else {
						return;
					}
				}
				setUpdatable(false);
				updateing = false;
				this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.LOCK));
			}
			// After either change, add, delete and paste are re-enabled from the result set's
			// updatability. Paste also requires a single-table result.
			addRowAction.setEnabled(isUpdatable());
			deleteRowAction.setEnabled(isUpdatable() && getSelectionIndex() != -1);
			pasteAction.setEnabled(isUpdatable() && !resultSet.isMultiTables());
			setUpdating(updateing);
		}
	}

	class AddRowAction extends ActionBase {
		public AddRowAction() {
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.ADD));
			this.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.add_row"));
		}

		public void run() {
			// Jumping to the last row selects and reveals the row just added.
			addRow();
			lastRowAction.run();
		}
	}

	class DeleteRowAction extends ActionBase {
		public DeleteRowAction() {
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE_ROW));
			this.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.delete_select_row"));
		}

		public void run() {
			deleteRows();
		}
	}

	class OkAction extends ActionBase {
		private boolean ok = false;

		public OkAction() {
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.OK));
			this.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.save_modify"));
		}

		public void run() {
			// Optionally previews the SQL, then saves and refreshes. ok records whether the last
			// save worked, and UpdateAction checks it before leaving edit mode. On failure, the
			// pending edits stay and the error is shown.
			try {
				if (ManagerPreference.isPreviewSqlBeforeUpdate()) {
					int ret = previewUpdate();
					if (ret == Dialog.CANCEL) {
						return;
					}
				}
				saveUpdate();
				refresh();
				this.setEnabled(false);
				cancelAction.setEnabled(false);
				ok = true;
			} catch (Exception e) {
				ok = false;
				ExceptionDialog
						.showException(this.getShell(), Messages
								.getMessage("isql.editor.result_tab_item.save_fail"), e, false);
			}
		}

		public boolean isOk() {
			return ok;
		}
	}

	class CancelAction extends ActionBase {
		public CancelAction() {
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.REVERT));
			this.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.cancle_modify"));
		}

		public void run() {
			// Leaves single-record view first, so the restored rows are shown in the table.
			if (toggleRowAction.isChecked()) {
				toggleRowAction.setChecked(false);
				toggleRowAction.run();
			}
			cancelUpdate();
			okAction.setEnabled(false);
			this.setEnabled(false);
		}
	}

	class NextPageAction extends com.norrolix.tool.action.NextPageAction {
		public NextPageAction() {
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.more_record"));
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.FETCH));
			setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.FETCH_DISABLED));
		}

		public void run() {
			nextPage();
		}
	}

	class LastPageAction extends com.norrolix.tool.action.LastPageAction {
		public LastPageAction() {
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.all_record"));
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.FETCH_ALL));
			setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.FETCH_ALL_DISABLED));
		}

		public void run() {
			lastPage();
		}
	}

	class StopLoadResultAction extends StopAction {
		public StopLoadResultAction() {

		}

		public void run() {
			stop();
		}
	}

	/**
	 * A check-box action; toggleRow reads its checked state to choose the view.
	 */
	class ToggleRowAction extends ActionBase {
		public ToggleRowAction() {
			super("", IAction.AS_CHECK_BOX);
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.TOGGLE_ROW));
			this.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.show_single_record"));
		}

		public void run() {
			toggleRow();
		}
	}

	class RefreshAction extends com.norrolix.tool.action.RefreshAction {
		public RefreshAction() {

		}

		public void run() {
			doRefresh();
		}
	}

	public void load(boolean all, boolean async) {
		// Disables every action except stop, and detaches the content listener so rows from the
		// load do not enable save and cancel. Then starts the statistics timer and runs the load.
		// Afterwards, the actions are re-enabled from the new row count, paging state and
		// updatability.
		updateAction.init();
		addRowAction.setEnabled(false);
		deleteRowAction.setEnabled(false);
		okAction.setEnabled(false);
		cancelAction.setEnabled(false);
		firstRowAction.setEnabled(false);
		previousRowAction.setEnabled(false);
		nextRowAction.setEnabled(false);
		lastRowAction.setEnabled(false);
		nextPageAction.setEnabled(false);
		lastPageAction.setEnabled(false);
		stopAction.setEnabled(true);
		toggleRowAction.setEnabled(false);
		refreshAction.setEnabled(false);
		pasteAction.setEnabled(false);
		this.removeContentChangedListener(contentChangedListener);
		this.updateStatisticMessage();
		// async is overwritten with false, so the load below runs with async false whatever the
		// caller passed.
		async = false;
		if (all) {
			loadAll(async);
		} else {
			loadNext(async);
		}

		int count = 0;
		// If the element count cannot be read, the length of the element array is used instead.
		try {
			count = this.getElementCount();
		} catch (Throwable e) {
			Object[] elements = getElements();
			count = (elements == null ? 0 : elements.length);
		}
		SQLResultSet sqlResultSet = this.getResultSet();
		boolean isSelected = this.getSelectionIndex() != -1;
		addRowAction.setEnabled(this.isUpdatable());
		deleteRowAction.setEnabled(isSelected && this.isUpdatable());
		nextRowAction.setEnabled(count > 1);
		lastRowAction.setEnabled(count > 1);
		nextPageAction.setEnabled(this.hasNext() && !this.isRuntimeException());
		lastPageAction.setEnabled(!this.isFinish() && !this.isRuntimeException());
		stopAction.setEnabled(false);
		toggleRowAction.setEnabled(isSelected && (count > 0 || toggleRowAction.isChecked()));
		refreshAction
				.setEnabled(sqlResultSet != null && sqlResultSet.getSql() != null);
		pasteAction.setEnabled(isUpdatable() && !resultSet.isMultiTables());

		// After an aborted load, the message names this result by its 1-based position among the
		// ResultTabItem tabs. For the third such tab, it shows 3.
		if (this.isAbort()) {
			int index = 0;
			for (CTabItem tabItem : resultTabItem.resultTabFolder.getItems()) {
				Control control = tabItem.getControl();
				if (control instanceof ResultTabItem) {
					index++;
					if (control == resultTabItem) {
						break;
					}
				}
			}
			SimpleMessageDialog.openError(null, MessageFormat.format(
					IMessageProcessor.MESSAGE_LOAD_RESULT_TOO_LARGE, index));
		}

		this.addContentChangedListener(contentChangedListener);
	}

	public String getExecuteSql() {
		return resultSet != null ? resultSet.getSql() : "";
	}

	public List<Object> getSqlParams() {
		return resultSet != null ? resultSet.getParamList() : null;
	}

	public void doRefresh() {
		resultTabItem.refresh();
	}

	/**
	 * 执行sql，并以其结果集替换当前结果集
	 */
	public Throwable executeSql(String sql, final List<Object> params) {
		// Runs the SQL on the busy executor and, on success, makes its result this viewer's result
		// set. The old result set is closed first. Editor actions are disabled meanwhile and
		// re-enabled on both paths. A failure is returned rather than thrown, and success returns
		// null.
		sqlEditor.setActionValid(false);
		SQLResultSet sqlResultSet = this.getResultSet();
		if (sqlResultSet != null) {
			sqlResultSet.close();
		}
		final ExecuteResult executeResult = new ExecuteResult(true);
		AbstractNotifiable worker = new AbstractNotifiable() {
			@Override
			protected void execute() throws Throwable {
				SessionContext.setCurrentSession(sqlEditor.getSession());
				IJdbcDao jdbcDao = DaoFactory.getDao(IJdbcDao.class);
				LazyResultSetProcessor resultSetProcessor = new LazyResultSetProcessor();
				long beginTime = System.nanoTime();
				Object sqlResultSet = jdbcDao.execute2(sql, params, (ResultSetProcessor) resultSetProcessor);
				// The elapsed time covers only the execute call. LoadWorker adds the fetch time
				// later.
				executeResult.setElapsedTime(System.nanoTime() - beginTime);
				executeResult.setResult(sqlResultSet);
			}
		};
		BusyExecutor.execute(resultTabItem.getShell(), worker);
		Throwable t = worker.getThrowable();
		if (t != null) {
			sqlEditor.setActionValid(true);
			return t;
		}
		sqlResultSet = (SQLResultSet) executeResult.getResult();
		sqlResultSet.setSql(sql);
		sqlResultSet.setParamList(params);
		this.setResultSet(sqlResultSet, executeResult.getElapsedTime());
		((AbstractTableViewer) this.getProxy()).remove(getRawElements());

		// Loads the first page when paging is on, or everything when it is off. If single-record
		// view was on, the viewer then returns to the multi-row view.
		this.load(!IsqlPreference.isPagedResultSet(), false);
		if (toggleRowAction.isChecked()) {
			toggleRowAction.setChecked(false);
			toggleRow();
		}
		resultTabItem.changeTableViewer(this, false);

		sqlEditor.setActionValid(true);
		return null;
	}

	public void toggleRow() {
		// Checked means single-record view: editing and row navigation are switched off while the
		// tab shows one record. Unchecked returns to the table and re-enables the actions based on
		// the current selection.
		if (toggleRowAction.isChecked()) {
			toggleRowAction.setToolTipText(Messages
					.getMessage("isql.editor.result_tab_item.show_mult_record")); // $NON-NLS-1$
			updateAction.setEnabled(false);
			addRowAction.setEnabled(false);
			deleteRowAction.setEnabled(false);
			firstRowAction.setEnabled(false);
			previousRowAction.setEnabled(false);
			nextRowAction.setEnabled(false);
			lastRowAction.setEnabled(false);
			resultTabItem.changeTableViewer(this, true);
		} else {
			toggleRowAction.setToolTipText(Messages
					.getMessage("isql.editor.result_tab_item.show_single_record")); // $NON-NLS-1$
			resultTabItem.changeTableViewer(this, false);

			updateAction.setEnabled(true);
			addRowAction.setEnabled(this.isUpdatable());
			this.resetActionStatus();
			deleteRowAction.setEnabled(this.isUpdatable() && this.getSelectionIndex() != -1);
			toggleRowAction.setEnabled(this.getRowCount() > 0);
		}
	}

	public void lastPage() {
		// Editor actions are disabled while the load runs.
		sqlEditor.setActionValid(false);
		load(true, true);
		sqlEditor.setActionValid(true);
	}

	public void nextPage() {
		sqlEditor.setActionValid(false);
		load(false, true);
		sqlEditor.setActionValid(true);
	}

	public void lastRow() {
		sqlEditor.setActionValid(false);
		int selectionIndex = this.getElementCount() - 1;
		this.setSelection(selectionIndex);
		this.reveal(this.getElement(selectionIndex));
		this.resetActionStatus();
		sqlEditor.setActionValid(true);
	}

	public void nextRow() {
		sqlEditor.setActionValid(false);
		// Moves the selection one row on from the first selected index.
		int selectionIndex = this.getSelectionIndex();
		selectionIndex++;
		this.setSelection(selectionIndex);
		this.reveal(this.getElement(selectionIndex));
		this.resetActionStatus();
		sqlEditor.setActionValid(true);
	}

	public void previousRow() {
		sqlEditor.setActionValid(false);
		int selectionIndex = this.getSelectionIndex();
		selectionIndex--;
		this.setSelection(selectionIndex);
		this.reveal(this.getElement(selectionIndex));
		this.resetActionStatus();
		sqlEditor.setActionValid(true);
	}

	public void firstRow() {
		sqlEditor.setActionValid(false);
		this.setSelection(0);
		this.reveal(this.getElement(0));
		this.resetActionStatus();
		sqlEditor.setActionValid(true);
	}

	public void stop() {
		// After the stop request, next page stays available if the result is paged and unfinished,
		// and last page stays available if it is not finished.
		this.stopAction.setEnabled(false);
		this.stopLoadData();
		this.nextPageAction.setEnabled(this.hasNext());
		this.lastPageAction.setEnabled(!this.isFinish());
	}

}
