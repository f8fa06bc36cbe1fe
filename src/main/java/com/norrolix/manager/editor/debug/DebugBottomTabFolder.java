/*
 * Builds and runs the lower panel of a debugger window. This is a tab folder with fixed tabs for
 * messages, program output, initial call variables, the call stack, breakpoints and variables,
 * plus an explain-plan tab when the debug form supports it; closable result tabs are appended
 * after these. The constructor takes shared state from the DebugForm: the viewer and tab maps
 * keyed by object full name, the breakpoint list, the editor tab folder and the DAO.
 * createBottomComp must run before any refresh or getter that touches a viewer. Server data is
 * fetched through DebugAsyncExecutor, where each listener's execute makes the DAO call and
 * onSuccess or onFailure receives the outcome, which is then written into the table viewers. A
 * stack double-click ties the tabs together: it selects the matching source tab, moves the debug
 * line, locates the frame on the server and reloads the variables and plans.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.text.HtmlText;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.editor.DataTableViewer;
import com.norrolix.isql.editor.ExplainPlanTabItem;
import com.norrolix.isql.executor.ExecutorClockTimer;
import com.norrolix.isql.executor.ExecutorClockTimerTask;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.dialog.DebugExplainPalnMonitorDialog;
import com.norrolix.manager.dialog.VarViewerDialog;
import com.norrolix.manager.model.BreakPoint;
import com.norrolix.manager.model.DebugExplain;
import com.norrolix.manager.model.DebugInitVar;
import com.norrolix.manager.model.StackItem;
import com.norrolix.manager.model.Variable;
import com.norrolix.manager.model.debug.DebuggerResult;
import com.norrolix.tool.action.TableExportAction;
import com.norrolix.tool.dialog.TableViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;
import com.norrolix.tool.plan.PlanTree;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Not a widget itself; it owns the bottom CTabFolder built in createBottomComp and every viewer,
 * toolbar and menu placed inside it.
 */
public class DebugBottomTabFolder {
	/**
	 * These values select the tab caption in getShowTabName; only the MESSAGE value is also used
	 * as a tab position, with setSelection and getSelectionIndex, which holds because the message
	 * tab is created first.
	 */
	public static final int DEBUG_BOTTOM_TAB_ITEM_MESSAGE = 0;
	public static final int DEBUG_BOTTOM_TAB_ITEM_OUTPUT = 1;
	public static final int DEBUG_BOTTOM_TAB_ITEM_INITVAR = 2;
	public static final int DEBUG_BOTTOM_TAB_ITEM_BREAKPOINT = 3;
	public static final int DEBUG_BOTTOM_TAB_ITEM_STATCK = 4;
	public static final int DEBUG_BOTTOM_TAB_ITEM_VAR = 5;
	public static final int DEBUG_BOTTOM_TAB_ITEM_EXPLAIN_PLAN = 6;
	/**
	 * The number of fixed tabs when the explain tab exists; getFixTabCount subtracts one when it
	 * does not, and every index from that count upward is a closable result tab.
	 */
	public static final int DEBUG_BOTTOM_TAB_ITEM_FIX_SIZE = 7;
	/**
	 * Taken from the DebugForm; each server request in this class, such as stack, variables, print
	 * output, explains and stack locating, goes through it.
	 */
	private IDebugDao debugDao;
	private CTabFolder bottomTabFolder;

	private CTabItem stackTabItem;

	private CTabItem varTabItem;

	private CTabItem outputTabItem;
	private CTabItem messageTabItem;
	private CTabItem bpTabItem;
	private CTabItem initVarTabItem;
	private CTabItem explainTabItem;
	/**
	 * Right-hand side of the explain tab, which renders the plan of the selected explain line; it
	 * stays null when the explain tab is not built.
	 */
	private ExplainPlanTabItem explainPlanComposite;

	private DebugStackTableViewer stackTv;
	private ToolItem stackInfoItem;
	private DebugBreakPointTableViewer breakPointTv;
	private ToolItem breakPointInfoItem;
	private ToolItem breakPointRemoveItem;
	private ToolItem breakPointRemoveAllItem;
	private ToolItem breakPointSkipAllItem;

	/**
	 * Left half of the variable tab: every variable returned by the DAO, narrowed by the filter
	 * text.
	 */
	private DebugVariableTableViewer variableTv;
	private Text variableFilterText;
	/**
	 * Right half of the variable tab: a user-maintained watch list whose values are fetched again
	 * by name on each variable refresh.
	 */
	private DebugVariableTableViewer viewVariableTv;

	/**
	 * Holds DebugExplain rows; the row with line number -1 is created with the tab, and the remove
	 * and edit actions and the double-click handler refuse to act on it.
	 */
	private DebugExplainPlanTableViewer explainLineTv;

	private DebugInitVarTableViewer initVarTv;
	private ToolItem initVarAddItem;
	private ToolItem initVarRemoveItem;
	private ToolItem initVarRemoveAllItem;
	private ToolItem initVarScanItem;

	/**
	 * Built lazily by getBreakPointComparator and reused for every sort.
	 */
	private Comparator<BreakPoint> breakPointComparator;
	private DebugForm debugForm;

	/**
	 * The DebugForm's breakpoint list; refreshBreakPointTv sorts this same list object in place
	 * before showing it.
	 */
	private List<BreakPoint> breakPointList;
	/**
	 * Source viewers keyed by object full name (package or method); the skip-all handler also
	 * looks up the key DEBUG for breakpoints without a method full name.
	 */
	private Map<String, DebugSqlTextViewer> debugSqlTextViewerMap;
	/**
	 * Editor tab items under the same keys as the viewer map, used to bring a source tab to the
	 * front.
	 */
	private Map<String, CTabItem> tabItemMap;
	/**
	 * The DebugForm's editor tab folder, which is not the same folder as bottomTabFolder;
	 * CALL_SQL_TAB_INDEX is a position in this one.
	 */
	private CTabFolder tabFolder;
	/**
	 * Last trimmed filter text; createVariableComp uses it to seed the filter field, so a null
	 * value gives an empty field.
	 */
	private String varFilterStr;

	private ToolBarManager explainToolBarManager;
	private ToolBar explainToolBar;
	/**
	 * Hidden until startClock and hidden again by stopClock; the running timer writes into it.
	 */
	private CLabel clockLabel;
	private ExecutorClockTimer clockTimer;

	private HtmlText outputText;
	private HtmlText messageText;

	/**
	 * The three close items are enabled or disabled in the menu-detect listener each time the
	 * folder's popup menu is about to open.
	 */
	private MenuItem closeCurMenuItem;
	private MenuItem closeAllMenuItem;
	private MenuItem closeOtherMenuItem;

	/**
	 * One instance of each action serves every result tab; the context-menu listener of a result
	 * table rebinds them to that table before the menu shows.
	 */
	private TableCopyAction copyAction = new TableCopyAction();
	private TableViewAction viewAction = new TableViewAction();
	private DebuggerResultExportAction exportAction = new DebuggerResultExportAction();

	/**
	 * Only stores references obtained from the DebugForm; no widget exists until createBottomComp
	 * is called.
	 */
	public DebugBottomTabFolder(DebugForm debugForm) {
		this.debugForm = debugForm;
		this.debugSqlTextViewerMap = debugForm.getDebugSqlTextViewerMap();
		this.tabItemMap = debugForm.getTabItemMap();
		this.breakPointList = debugForm.getBreakPointList();
		this.tabFolder = debugForm.getTabFolder();
		this.debugDao = debugForm.getDebugDao();
	}

	/**
	 * Creation order fixes the tab positions: message 0, output 1, initial variables 2, stack 3,
	 * breakpoints 4, variables 5, and explain 6 when supported. Result tabs created later come
	 * after these.
	 */
	public void createBottomComp(Composite parent) {
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;

		this.bottomTabFolder = new CTabFolder(parent, SWT.CENTER | SWT.BORDER);
		this.bottomTabFolder.setLayout(gridLayout);
		this.bottomTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		createMessageComp(bottomTabFolder);

		createOutPutComp(bottomTabFolder);

		createInitVarComp(bottomTabFolder);

		createStackComp(bottomTabFolder);

		createBreakPointComp(bottomTabFolder);

		createVariableComp(bottomTabFolder);

		// When explain is unsupported, explainTabItem stays null, and getFixTabCount then returns
		// 6 so the close logic does not treat the variable tab as a result tab.
		if (getDebugForm().isSupportExplain()) {
			createExplainComp(bottomTabFolder);
		}

		bottomTabFolder.setSelection(DEBUG_BOTTOM_TAB_ITEM_MESSAGE);

		// Puts the run clock into the top-right corner of the tab strip.
		addToolBar(bottomTabFolder);

		// Selecting the tab at index 0 always restores the output tab's icon to the console image,
		// the same icon clearOutputTextContent sets.
		bottomTabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (bottomTabFolder.getSelectionIndex() == DEBUG_BOTTOM_TAB_ITEM_MESSAGE) {
					setOutPutTabItemImage(Images.CONSOLE_VIEW);
				}
			}
		});

		// This popup belongs to the folder's own area and only closes result tabs; its items are
		// enabled per click by the listener below.
		Menu menu = new Menu(bottomTabFolder.getShell(), SWT.POP_UP);
		closeCurMenuItem = new MenuItem(menu, SWT.PUSH);
		closeCurMenuItem.setText(Messages.getMessage("manager.editor.debug.debug_form.close_cur_result"));
		closeCurMenuItem.addSelectionListener(new CloseResultSelectionListener(CloseResultSelectionListener.TYPE_CUR));
		closeOtherMenuItem = new MenuItem(menu, SWT.PUSH);
		closeOtherMenuItem.setText(Messages.getMessage("manager.editor.debug.debug_form.close_other_result"));
		closeOtherMenuItem
				.addSelectionListener(new CloseResultSelectionListener(CloseResultSelectionListener.TYPE_OTHER));
		new MenuItem(menu, SWT.SEPARATOR);
		closeAllMenuItem = new MenuItem(menu, SWT.PUSH);
		closeAllMenuItem.setText(Messages.getMessage("manager.editor.debug.debug_form.close_all_result"));
		closeAllMenuItem.addSelectionListener(new CloseResultSelectionListener(CloseResultSelectionListener.TYPE_ALL));

		bottomTabFolder.setMenu(menu);
		// When only the fixed tabs exist, the menu is suppressed entirely by clearing doit.
		bottomTabFolder.addMenuDetectListener(new MenuDetectListener() {

			@Override
			public void menuDetected(MenuDetectEvent event) {
				if (bottomTabFolder.getItemCount() <= getFixTabCount()) {
					event.doit = false;
					return;
				}
				// Only result tabs, at an index of the fixed tab count or higher, may be
				// closed individually.
				closeCurMenuItem.setEnabled(bottomTabFolder.getSelectionIndex() >= getFixTabCount());
				// Enabled when at least one result tab would remain to close besides the selected
				// one. With 7 fixed tabs and 9 items, selecting index 8 gives 9-7=2>1, so it is
				// enabled; with 8 items and index 7 selected, 1>1 is false; with index 2 selected,
				// any 1 result tab gives 1>0, which is true.
				closeOtherMenuItem.setEnabled(bottomTabFolder
						.getItemCount() - getFixTabCount() > (bottomTabFolder
								.getSelectionIndex() < getFixTabCount() ? 0 : 1));
			}
		});

	}

	/**
	 * Returns 7 with the explain tab and 6 without; the close listeners never go below this index.
	 */
	private int getFixTabCount() {
		return explainTabItem == null ? DEBUG_BOTTOM_TAB_ITEM_FIX_SIZE - 1 : DEBUG_BOTTOM_TAB_ITEM_FIX_SIZE;
	}

	/**
	 * Builds the composite holding the clock label and hands it to setTopRight, so it sits beside
	 * the tabs instead of inside one.
	 */
	private void addToolBar(CTabFolder parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		comp.setLayout(gridLayout);

		clockLabel = new CLabel(comp, SWT.NONE);
		clockLabel.setAlignment(SWT.CENTER);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The 136 width hint keeps the folder from resizing the corner area as the clock text
		// changes.
		gridData.widthHint = 136;
		gridData.heightHint = 13;
		clockLabel.setLayoutData(gridData);
		// Starts hidden; startClock makes it visible, so the placeholder text is not seen before a
		// run.
		clockLabel.setVisible(false);
		clockLabel.setText("test");
		parent.setTopRight(comp, SWT.RIGHT);
	}

	/**
	 * Builds the stack tab: a banner with an info button, a separator and the stack table, plus
	 * handlers that link a chosen frame to the source editors.
	 */
	private void createStackComp(CTabFolder parent) {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

		Composite comp = new Composite(parent, SWT.SHADOW_IN | SWT.BORDER);
		comp.setLayoutData(gridData);
		comp.setLayout(gridLayout);

		this.stackTabItem = new CTabItem(parent, SWT.NONE);
		stackTabItem.setControl(comp);
		stackTabItem.setImage(ImageFactory.getImage(Images.STACK_VIEW));
		stackTabItem.setText(getShowTabName(DEBUG_BOTTOM_TAB_ITEM_STATCK));

		CBanner toolBanner = new CBanner(comp, SWT.TOP);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		toolBanner.setLayoutData(gridData);
		ToolBar toolbar = new ToolBar(toolBanner, SWT.TOP);
		stackInfoItem = new ToolItem(toolbar, SWT.PUSH);
		stackInfoItem.setImage(ImageFactory.getImage(Images.MESSAGE));
		stackInfoItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.stack_info"));

		toolBanner.setRight(toolbar);
		toolBanner.setSimple(false);
		toolBanner.layout();

		new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));

		stackTv = new DebugStackTableViewer(comp);
		stackTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Shows the full name of the first selected frame in a dialog; nothing happens when no row
		// is selected.
		stackInfoItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				Object[] objs = stackTv.getSelectionElements();
				if (objs.length > 0) {
					StackValueViewDialog dialog = new StackValueViewDialog(null, ((StackItem) objs[0]).getFullName());
					dialog.open();
				}
			}
		});

		// Double-clicking a frame makes it the current frame, brings its source to the front with
		// the debug line on the frame's line, tells the server which frame to use, and reloads the
		// variables and explain plans.
		stackTv.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				Object[] elements = stackTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					return;
				}
				final StackItem curStackItem = (StackItem) elements[0];
				stackTv.setCurStackItem(curStackItem);

				int stackLineNum = curStackItem.getLineNum();
				DebugSqlTextViewer tv = null;
				// A named frame looks up its viewer by object full name. If none is open,
				// addTabItem is asked to open it and the map is read again, so the newly opened
				// viewer is found.
				if (StringUtil.isNotEmpty(curStackItem.getObjName())) {
					tv = debugSqlTextViewerMap.get(curStackItem.getObjFullName());
					if (tv == null) {
						debugForm.addTabItem(curStackItem.getSchName(), curStackItem.getObjName());
						tv = debugSqlTextViewerMap.get(curStackItem.getObjFullName());
					}
					// A nested frame whose own object has no viewer uses its parent's viewer; the
					// parent name dbg_main stands for the call SQL editor.
					if (tv == null && StringUtil.isNotEmpty(curStackItem.getParentObjName())) {
						if ("dbg_main".equals(curStackItem.getParentObjName())) {
							tv = debugForm.getCallSqlTextViewer();
						} else {
							tv = debugSqlTextViewerMap.get(curStackItem.getParentObjFullName());
						}
					}
					// With no viewer found, the handler stops here, so the current frame is
					// already changed but no line is moved and the server is not told.
					if (tv == null) {
						return;
					}

					// The tab is found under the frame's full name, then the parent's, and
					// otherwise the call SQL tab is selected.
					CTabItem tabItem = tabItemMap.get(curStackItem.getObjFullName());
					if (tabItem == null && StringUtil.isNotEmpty(curStackItem.getParentObjName())) {
						tabItem = tabItemMap.get(curStackItem.getParentObjFullName());
					}
					if (tabItem == null) {
						tabFolder.setSelection(DebugForm.CALL_SQL_TAB_INDEX);
					} else {
						tabFolder.setSelection(tabItem);
					}
				} else {
					tabFolder.setSelection(DebugForm.CALL_SQL_TAB_INDEX);
					tv = debugForm.getCallSqlTextViewer();

				}
				// Redraws every open ruler first so the markers of the previously shown frame are
				// cleared before the new debug line is drawn.
				for (DebugSqlTextViewer tmpTv : debugSqlTextViewerMap.values()) {
					tmpTv.getDebugVerticalRuler().immediateUpdate();
				}
				// The second argument is true only for the frame at depth 0.
				tv.setDebugLine(stackLineNum, curStackItem.getDepth() == 0, true);
				tv.getDebugVerticalRuler().immediateUpdate();

				// Moves the server-side debugger to this frame using the trimmed full name, so an
				// absent name is sent as an empty string; a failure goes to reConnectAndClear with
				// true.
				DebugAsyncExecutor.execute(stackTv.getTable().getShell(), debugForm.getSession(),
						new IDebugAsyncListener<Void>() {

							@Override
							public Void execute() throws Throwable {

								debugDao.locateStack(StringUtil.trimToEmpty(curStackItem.getObjFullName()));
								return null;
							}

							@Override
							public void onFailure(Throwable caught) {
								debugForm.reConnectAndClear(caught, true);
							}

							@Override
							public void onSuccess(Void result) {

							}
						});

				refreshVariableTv();

				refreshExplainTv(curStackItem);
			}
		});
	}

	/**
	 * Builds the breakpoint tab: a toolbar with info, remove, remove-all and a skip-all check
	 * button over the breakpoint table.
	 */
	private void createBreakPointComp(CTabFolder parent) {
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);

		Composite comp = new Composite(parent, SWT.SHADOW_IN | SWT.BORDER);
		comp.setLayoutData(gd);
		comp.setLayout(gl);

		this.bpTabItem = new CTabItem(parent, SWT.NONE);
		bpTabItem.setControl(comp);
		bpTabItem.setImage(ImageFactory.getImage(Images.BREAKPOINT_VIEW));
		bpTabItem.setText(getShowTabName(DEBUG_BOTTOM_TAB_ITEM_BREAKPOINT));

		CBanner toolBanner = new CBanner(comp, SWT.TOP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		toolBanner.setLayoutData(gd);
		ToolBar toolbar = new ToolBar(toolBanner, SWT.TOP);
		breakPointInfoItem = new ToolItem(toolbar, SWT.PUSH);
		breakPointInfoItem.setImage(ImageFactory.getImage(Images.MESSAGE));
		breakPointInfoItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.breakpoint_info"));
		breakPointRemoveItem = new ToolItem(toolbar, SWT.PUSH);
		breakPointRemoveItem.setImage(ImageFactory.getImage(Images.REMOVE));
		breakPointRemoveItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.delete_breakpoint"));
		breakPointRemoveAllItem = new ToolItem(toolbar, SWT.PUSH);
		breakPointRemoveAllItem.setImage(ImageFactory.getImage(Images.REMOVEALL));
		breakPointRemoveAllItem
				.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.delete_all_breakpoint"));
		breakPointSkipAllItem = new ToolItem(toolbar, SWT.CHECK | SWT.FLAT);
		breakPointSkipAllItem.setImage(ImageFactory.getImage(Images.SKIPALL));
		breakPointSkipAllItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.ignore_all_breakpoint"));
		toolBanner.setRight(toolbar);
		toolBanner.setSimple(false);
		toolBanner.layout();

		new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));

		breakPointTv = new DebugBreakPointTableViewer(comp, debugForm);
		breakPointTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The default selection (double-click or Enter) opens the breakpoint's source and selects
		// its line. A package name takes precedence over a method name, and a breakpoint with
		// neither belongs to the call SQL.
		breakPointTv.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				final Object[] elements = breakPointTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					return;
				}
				BreakPoint bp = (BreakPoint) elements[0];
				String methodFullName = bp.getMethodFullName();
				String pkgFullName = bp.getPkgFullName();
				DebugSqlTextViewer tv;

				if (StringUtil.isNotEmpty(bp.getPkgName())) {
					tv = debugSqlTextViewerMap.get(pkgFullName);
				} else if (StringUtil.isNotEmpty(bp.getMethodName())) {
					tv = debugSqlTextViewerMap.get(methodFullName);
				} else {
					tv = debugForm.getCallSqlTextViewer();
				}

				// Opens the missing source tab; the lookups below assume addTabItem has registered
				// both the viewer and the tab under the same full name.
				if (tv == null) {
					if (StringUtil.isNotEmpty(bp.getPkgName())) {
						debugForm.addTabItem(bp.getSchName(), bp.getPkgName());
					} else {
						debugForm.addTabItem(bp.getSchName(), bp.getMethodName());
					}
				}
				StyledText st;
				if (StringUtil.isNotEmpty(bp.getPkgName())) {
					tabFolder.setSelection(tabItemMap.get(pkgFullName));
					st = debugSqlTextViewerMap.get(pkgFullName).getTextWidget();
					debugSqlTextViewerMap.get(pkgFullName).setFocus();
				} else if (StringUtil.isNotEmpty(bp.getMethodName())) {
					tabFolder.setSelection(tabItemMap.get(methodFullName));
					st = debugSqlTextViewerMap.get(methodFullName).getTextWidget();
					debugSqlTextViewerMap.get(methodFullName).setFocus();
				} else {
					tabFolder.setSelection(DebugForm.CALL_SQL_TAB_INDEX);
					st = debugForm.getCallSqlTextViewer().getTextWidget();
					debugForm.getCallSqlTextViewer().setFocus();
				}
				int bpLineNum = ((BreakPoint) elements[0]).getLineNum();
				int offsetStart = st.getOffsetAtLine(bpLineNum - 1);
				int offsetEnd = offsetStart + st.getLine(bpLineNum - 1).length();
				st.setSelection(offsetStart, offsetEnd);

			};
		});

		// Opens a dialog with the full name of the first selected breakpoint; an empty selection
		// does nothing.
		breakPointInfoItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				Object[] objs = breakPointTv.getSelectionElements();
				if (objs.length > 0) {
					BreakPointValueViewDialog dialog = new BreakPointValueViewDialog(null,
							((BreakPoint) objs[0]).getFullName());
					dialog.open();
				}
			}
		});

		// Each selected breakpoint whose source is open is toggled off through that viewer's ruler
		// column, which keeps the ruler in step. Breakpoints whose source is not open are removed
		// through debugForm.removeBreakPoint with null viewer arguments.
		breakPointRemoveItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				Object[] elements = breakPointTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					return;
				}
				DebugSqlTextViewer tv;
				for (Object obj : elements) {
					BreakPoint bp = (BreakPoint) obj;
					if (StringUtil.isNotEmpty(bp.getPkgName())) {
						tv = debugSqlTextViewerMap.get(bp.getPkgFullName());
					} else if (StringUtil.isNotEmpty(bp.getMethodName())) {
						tv = debugSqlTextViewerMap.get(bp.getMethodFullName());
					} else {
						tv = debugForm.getCallSqlTextViewer();
					}
					if (tv != null) {
						tv.getPlsqlDebugRulerColumn().addOrRemoveBreakPoint(bp.getLineNum(), false);
					} else {
						debugForm.removeBreakPoint(null, null, bp);
					}
				}

			}
		});

		// Copies the table's current breakpoints into a new list and passes it to
		// debugForm.removeBreakPoints. The listener's execute just returns that list, and
		// onSuccess reloads the table and gives every open ruler an empty breakpoint list before
		// redrawing it.
		breakPointRemoveAllItem.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent e) {
				final List<BreakPoint> newList = new ArrayList<BreakPoint>();
				for (Object obj : breakPointTv.getElements()) {
					newList.add((BreakPoint) obj);
				}
				debugForm.removeBreakPoints(newList, new IDebugAsyncListener<List<BreakPoint>>() {

					public List<BreakPoint> execute() throws Throwable {
						return newList;
					}

					public void onSuccess(List<BreakPoint> result) {
						refreshBreakPointTv();
						for (String tabName : debugSqlTextViewerMap.keySet()) {
							DebugSqlTextViewer tv = debugSqlTextViewerMap.get(tabName);
							tv.getPlsqlDebugRulerColumn().setBpList(new ArrayList<BreakPoint>());
							tv.getDebugVerticalRuler().immediateUpdate();
						}
					}

					public void onFailure(Throwable caught) {
					}
				});

			}
		});

		// Copies the check button's state onto every listed breakpoint's skip flag, then redraws
		// the ruler of each affected viewer so the marks show the change; a null viewer or ruler
		// is skipped.
		breakPointSkipAllItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = breakPointTv.getElements();
				for (Object element : elements) {
					BreakPoint bp = (BreakPoint) element;
					bp.setSkip(breakPointSkipAllItem.getSelection());
					String methodFullName = bp.getMethodFullName();
					// Breakpoints without a method full name are looked up under DEBUG.
					if (StringUtil.isEmpty(methodFullName)) {
						methodFullName = "DEBUG";
					}
					if (debugSqlTextViewerMap.get(methodFullName) != null
							&& debugSqlTextViewerMap.get(methodFullName).getDebugVerticalRuler() != null) {
						debugSqlTextViewerMap.get(methodFullName).getDebugVerticalRuler().immediateUpdate();
					}
				}
				refreshBreakPointTv();
			}
		});
	}

	/**
	 * Builds the variable tab as a horizontal sash split 5:5: filtered variables on the left and
	 * the watch list with add, delete, edit and clear buttons on the right.
	 */
	private void createVariableComp(CTabFolder parent) {
		varTabItem = new CTabItem(parent, SWT.NONE);
		varTabItem.setImage(ImageFactory.getImage(Images.VARIABLE_VIEW));
		varTabItem.setText(getShowTabName(DEBUG_BOTTOM_TAB_ITEM_VAR));
		SashForm comp = new SashForm(parent, SWT.HORIZONTAL);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;

		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		comp.setLayout(gridLayout);
		varTabItem.setControl(comp);

		gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

		Composite leftComp = new Composite(comp, SWT.SHADOW_IN | SWT.BORDER);
		leftComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		leftComp.setLayout(gridLayout);

		Composite rightComp = new Composite(comp, SWT.SHADOW_IN | SWT.BORDER);
		rightComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rightComp.setLayout(gridLayout);

		comp.setWeights(new int[] { 5, 5 });
		comp.layout();

		CBanner leftToolBanner = new CBanner(leftComp, SWT.TOP);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		leftToolBanner.setLayoutData(gridData);

		Composite leftToolComp = new Composite(leftToolBanner, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		leftToolComp.setLayout(gridLayout);

		Label filterLabel = new Label(leftToolComp, SWT.NONE);
		filterLabel.setText(Messages.getMessage("manager.editor.debug.debug_form.filter"));

		variableFilterText = new Text(leftToolComp, SWT.BORDER);
		variableFilterText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		variableFilterText.setText(StringUtil.trimToEmpty(varFilterStr));

		leftToolBanner.setLeft(leftToolComp);
		leftToolBanner.setSimple(false);
		leftToolBanner.layout();

		new Label(leftComp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));

		variableTv = new DebugVariableTableViewer(leftComp);
		variableTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// 监控变量
		CBanner rightToolBanner = new CBanner(rightComp, SWT.TOP);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		rightToolBanner.setLayoutData(gridData);

		Composite rightToolComp = new Composite(rightToolBanner, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		rightToolComp.setLayout(gridLayout);

		Label titleLabel = new Label(rightToolComp, SWT.NONE);
		titleLabel.setText(Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.view_table_name"));
		new Label(rightToolComp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		ToolBar rightToolbar = new ToolBar(rightToolComp, SWT.TOP);
		final ToolItem addVarItem = new ToolItem(rightToolbar, SWT.PUSH);
		addVarItem.setImage(ImageFactory.getImage(Images.ADD));
		addVarItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.add_var"));
		// Opens VarViewerDialog for a fresh Variable with the flag true; the edit button below
		// passes the selected variable with false.
		addVarItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				VarViewerDialog dialog = new VarViewerDialog(DebugBottomTabFolder.this, new Variable(), true);
				dialog.open();
			}
		});

		final ToolItem removeVarItem = new ToolItem(rightToolbar, SWT.PUSH);
		removeVarItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		removeVarItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.delete_var"));
		removeVarItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Removes only the first selected watch variable, even when several rows are
				// selected.
				Object[] objs = viewVariableTv.getSelectionElements();
				if (objs != null && objs.length > 0) {
					viewVariableTv.remove(objs[0]);
				}
			}
		});

		final ToolItem modifyVarItem = new ToolItem(rightToolbar, SWT.PUSH);
		modifyVarItem.setImage(ImageFactory.getImage(Images.EDIT));
		modifyVarItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.edit_var"));
		modifyVarItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = viewVariableTv.getSelectionElements();
				if (objs != null && objs.length > 0) {
					VarViewerDialog dialog = new VarViewerDialog(DebugBottomTabFolder.this, (Variable) objs[0], false);
					dialog.open();
				}
			}
		});

		final ToolItem removeAllItem = new ToolItem(rightToolbar, SWT.PUSH);
		removeAllItem.setImage(ImageFactory.getImage(Images.REMOVEALL));
		removeAllItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.delete_all_var"));
		removeAllItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewVariableTv.setElements(new Variable[] {});
			}
		});

		rightToolBanner.setLeft(rightToolComp);
		rightToolBanner.setSimple(false);
		rightToolBanner.layout();

		new Label(rightComp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));
		viewVariableTv = new DebugVariableTableViewer(rightComp);
		viewVariableTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Every edit of the filter field fetches the variables from the DAO again and then filters
		// them, so typing while no debug session is initialised does nothing.
		variableFilterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				varFilterStr = StringUtil.trimToEmpty(variableFilterText.getText());
				filterVariableList(varFilterStr);
			}
		});
	}

	/**
	 * Builds the explain tab: a toolbar, then a sash split 4:6 between explain lines and the plan
	 * view. Item 0 of the toolbar must stay the show-plans drop-down, because
	 * ShowPlansAction.runWithEvent forwards its event to item 0.
	 */
	private void createExplainComp(CTabFolder parent) {
		this.explainTabItem = new CTabItem(parent, SWT.NONE);
		this.explainTabItem.setImage(ImageFactory.getImage(Images.EXPLAIN_PLAN));
		this.explainTabItem.setText(getShowTabName(DEBUG_BOTTOM_TAB_ITEM_EXPLAIN_PLAN));
		Composite rootComp = new Composite(parent, SWT.BORDER);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 0;
		rootComp.setLayout(gl);
		this.explainTabItem.setControl(rootComp);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.explainToolBarManager = new ToolBarManager(SWT.FLAT | SWT.NO_BACKGROUND);

		this.explainToolBar = this.explainToolBarManager.createControl(rootComp);
		this.explainToolBar.setLayoutData(gridData);

		this.explainToolBarManager.add(new ShowPlansAction());
		this.explainToolBarManager.add(new Separator());

		this.explainToolBarManager.add(new AddExplainPlanAction());
		this.explainToolBarManager.add(new RemoveOneExplainPlanAction());
		this.explainToolBarManager.add(new EditOneExplainPlanAction());

		this.explainToolBarManager.add(new RemoveAllExplainPlanAction());

		this.explainToolBarManager.update(true);
		this.explainToolBar.pack();

		SashForm sashForm = new SashForm(rootComp, SWT.NONE);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.explainLineTv = new DebugExplainPlanTableViewer(sashForm);
		this.explainLineTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Adds the built-in current-line entry, marked by line number -1, and selects it so a plan
		// area is shown from the start.
		DebugExplain defaultDebugExplain = new DebugExplain();
		defaultDebugExplain.setExplainType(DebugExplain.TYPE_LINE);
		defaultDebugExplain.setLineNum(-1);
		this.explainLineTv.add(defaultDebugExplain);
		this.explainLineTv.selectElement(defaultDebugExplain);

		// Shows the plan of the first selected line, using that line's stored view index; an empty
		// selection shows an empty plan.
		this.explainLineTv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Object[] objArr = explainLineTv.getSelectionElements();
				if (objArr != null && objArr.length <= 0) {
					explainPlanComposite.initNoExplain("");
				} else {
					DebugExplain debugLine = (DebugExplain) objArr[0];
					initShowExplain(debugLine);
				}
			}
		});

		// Opens the monitor dialog with action type 3 for any line except the built-in -1 entry.
		// The add action uses type 1 and the edit action uses type 2.
		this.explainLineTv.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				Object[] elements = explainLineTv.getSelectionElements();
				if (elements != null && elements.length > 0) {
					DebugExplain explain = (DebugExplain) elements[0];
					if (explain.getLineNum() == -1) {
						return;
					}
					openDebugExplainPalnMonitorDialog(explain, 3);
				}
			}

		});

		this.explainPlanComposite = new ExplainPlanTabItem(sashForm, SWT.BORDER);
		this.explainPlanComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.explainPlanComposite.initNoExplain("");
		sashForm.setWeights(new int[] { 4, 6 });
		sashForm.layout();
	}

	/**
	 * Shows one explain line in the plan view with view index index. The checks run in order: an
	 * uninitialised session and an unsupported explain each show their own message; empty text
	 * shows an empty view. When getPlanTree returns null, the raw explain text is shown through
	 * initNoExplain and the index is not stored. Otherwise the tree is shown and the index is
	 * stored on the line so later calls reuse the same view.
	 */
	public void initShowExplain(DebugExplain debugLine, int index) {
		if (!debugForm.isInited()) {
			explainPlanComposite.initNoExplain(Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.no_init_debug_env"));
			return;
		}

		if (!debugForm.isSupportExplain()) {
			explainPlanComposite.initNoExplain(Messages.getMessage("manager.editor.debug.debug_bottom_tab_folder.no_support_explain"));
			return;
		}
		if (StringUtil.isEmpty(debugLine.getExplain())) {
			explainPlanComposite.initNoExplain("");
		} else {
			PlanTree planTree = explainPlanComposite.getPlanTree(debugLine.getExplain(), false);
			if (planTree == null) {
				explainPlanComposite.initNoExplain(debugLine.getExplain());
			} else {
				explainPlanComposite.init(debugLine.getExplain(), planTree);
				debugLine.setExplainShowIndex(index);
				explainPlanComposite.show(index);
			}
		}
	}

	/**
	 * Shows the line in the view it was last shown in.
	 */
	public void initShowExplain(DebugExplain debugLine) {
		initShowExplain(debugLine, debugLine.getExplainShowIndex());
	}

	/**
	 * Builds the initial-variable tab: add, remove, remove-all and scan buttons over the
	 * initial-variable table.
	 */
	private void createInitVarComp(CTabFolder parent) {
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 0;

		Composite comp = new Composite(parent, SWT.BORDER);
		comp.setLayout(gl);

		this.initVarTabItem = new CTabItem(parent, SWT.NONE);
		this.initVarTabItem.setControl(comp);
		this.initVarTabItem.setImage(ImageFactory.getImage(Images.PROCEDURE_PARAMETER));
		this.initVarTabItem.setText(getShowTabName(DEBUG_BOTTOM_TAB_ITEM_INITVAR));

		CBanner toolBanner = new CBanner(comp, SWT.TOP);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		toolBanner.setLayoutData(gd);
		ToolBar toolbar = new ToolBar(toolBanner, SWT.TOP);
		this.initVarAddItem = new ToolItem(toolbar, SWT.PUSH);
		this.initVarAddItem.setImage(ImageFactory.getImage(Images.ADD));
		this.initVarAddItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.init_var_add"));
		// A new row gets the parameter type at index 2 of SQLUtil.DM_DB_TYPES_FOR_PROC and no
		// data.
		this.initVarAddItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DebugInitVar debugInitVar = new DebugInitVar();
				debugInitVar.setParameterTypeName(SQLUtil.DM_DB_TYPES_FOR_PROC[2]);
				debugInitVar.setData(null);
				initVarTv.addElement(debugInitVar);
			}
		});
		this.initVarRemoveItem = new ToolItem(toolbar, SWT.PUSH);
		this.initVarRemoveItem.setImage(ImageFactory.getImage(Images.REMOVE));
		this.initVarRemoveItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.init_var_delete"));
		this.initVarRemoveItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initVarTv.deleteSelectColumn();
				initVarTv.refresh();
			}
		});
		this.initVarRemoveAllItem = new ToolItem(toolbar, SWT.PUSH);
		this.initVarRemoveAllItem.setImage(ImageFactory.getImage(Images.REMOVEALL));
		this.initVarRemoveAllItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.init_var_delete_all"));
		this.initVarRemoveAllItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initVarTv.remove(initVarTv.getElements());
				initVarTv.refresh();
			}
		});
		this.initVarScanItem = new ToolItem(toolbar, SWT.PUSH);
		this.initVarScanItem.setImage(ImageFactory.getImage(Images.OBJECT_SEARCH));
		this.initVarScanItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.init_var_scan"));
		// Rebuilds the rows from the call SQL editor's current text, passing true as the
		// setNotValid argument.
		this.initVarScanItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				scanDebugInitVar(debugForm.getCallSqlTextViewer().getText(), true);
			}
		});

		toolBanner.setRight(toolbar);
		toolBanner.setSimple(false);
		toolBanner.layout();

		new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));

		this.initVarTv = new DebugInitVarTableViewer(comp, this.debugForm);
		this.initVarTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	}

	/**
	 * Builds the message tab: a clear button above a read-only HtmlText that the
	 * appandMessageTextContent methods write into.
	 */
	private void createMessageComp(CTabFolder parent) {
		this.messageTabItem = new CTabItem(parent, SWT.NONE);
		this.messageTabItem.setImage(ImageFactory.getImage(Images.MESSAGE));
		this.messageTabItem.setText(getShowTabName(DEBUG_BOTTOM_TAB_ITEM_MESSAGE));
		Composite rootComp = new Composite(parent, SWT.BORDER);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 0;
		rootComp.setLayout(gl);
		this.messageTabItem.setControl(rootComp);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		ToolBarManager messageToolBarManager = new ToolBarManager(SWT.FLAT | SWT.NO_BACKGROUND);

		ToolBar messageToolBar = messageToolBarManager.createControl(rootComp);
		messageToolBar.setLayoutData(gridData);

		messageToolBarManager.add(new ClearMessageAction());
		messageToolBarManager.update(true);
		messageToolBar.pack();

		SashForm messageSashForm = new SashForm(rootComp, SWT.VERTICAL);
		messageSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		messageText = new HtmlText(messageSashForm, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

	}

	/**
	 * Builds the output tab: a clear button above a read-only HtmlText that receives the program's
	 * print output.
	 */
	private void createOutPutComp(CTabFolder parent) {
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 0;
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);

		Composite comp = new Composite(parent, SWT.SHADOW_IN | SWT.BORDER);
		comp.setLayoutData(gd);
		comp.setLayout(gl);

		this.outputTabItem = new CTabItem(parent, SWT.NONE);
		this.outputTabItem.setControl(comp);
		this.outputTabItem.setImage(ImageFactory.getImage(Images.CONSOLE_VIEW));
		this.outputTabItem.setText(getShowTabName(DEBUG_BOTTOM_TAB_ITEM_OUTPUT));

		CBanner toolBanner = new CBanner(comp, SWT.TOP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		toolBanner.setLayoutData(gd);
		ToolBar toolbar = new ToolBar(toolBanner, SWT.TOP);
		ToolItem clearOutPutItem = new ToolItem(toolbar, SWT.PUSH);
		clearOutPutItem.setImage(ImageFactory.getImage(Images.REMOVEALL));
		clearOutPutItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.clear_output"));
		toolBanner.setRight(toolbar);
		toolBanner.setSimple(false);
		toolBanner.layout();

		SashForm consoleSashForm = new SashForm(comp, SWT.VERTICAL);
		consoleSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		this.outputText = new HtmlText(consoleSashForm, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		clearOutPutItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clearOutputTextContent();

			}
		});
	}

	/**
	 * Fetches the variables from the DAO and then applies the filter to them; nothing happens
	 * before the session is initialised.
	 */
	private void filterVariableList(final String variableFilterStr) {

		if (!debugForm.isInited()) {
			return;
		}

		// getVariables passes the result only to this listener's onSuccess, so this execute and
		// onFailure are not called by it.
		getVariables(true, new IDebugAsyncListener<List<Variable>>() {

			public List<Variable> execute() throws Throwable {

				return null;
			}

			public void onSuccess(final List<Variable> result) {
				filterVariableList(variableFilterStr, result);
			}

			public void onFailure(Throwable caught) {
			}
		});
	}

	/**
	 * An empty filter shows the whole list. Otherwise a name is kept when it contains the filter
	 * ignoring case; for example, the filter cnt keeps V_CNT and cntTotal but not V_SUM.
	 */
	private void filterVariableList(String variableFilterStr, final List<Variable> varList) {

		if (!debugForm.isInited()) {
			return;
		}
		if (StringUtil.isEmpty(variableFilterStr)) {
			this.variableTv.setElements(varList.toArray(new Variable[varList.size()]));
			return;
		}
		List<Variable> retList = new ArrayList<Variable>();
		for (Variable var : varList) {
			if (StringUtil.containsIgnoreCase(var.getName(), variableFilterStr)) {
				retList.add(var);
			}
		}
		this.variableTv.setElements(retList.toArray(new Variable[retList.size()]));
	}

	/**
	 * With fromDao false, the current table rows are handed to onSuccess at once on the calling
	 * thread. With true, the DAO is queried through the async executor; a failure shows an error
	 * dialog and clears the debug session, and the caller's listener is not told.
	 */
	private void getVariables(boolean fromDao, final IDebugAsyncListener<List<Variable>> debugAsyncListener) {
		List<Variable> retList = new ArrayList<Variable>();
		if (!fromDao) {
			for (Object element : this.variableTv.getElements()) {
				Variable variable = (Variable) element;
				retList.add(variable);
			}
			debugAsyncListener.onSuccess(retList);
			return;
		}
		DebugAsyncExecutor.execute(variableTv.getTable().getShell(), debugForm.getSession(),
				new IDebugAsyncListener<List<Variable>>() {

					public List<Variable> execute() throws Throwable {
						return debugDao.getVariables();
					}

					public void onFailure(Throwable caught) {
						SimpleMessageDialog.openError(null,
								Messages.getMessage("manager.editor.debug.debug_bottom_tab_folder.get_debug_var_error"), caught);
						debugForm.clearDebug();
					}

					public void onSuccess(List<Variable> result) {
						debugAsyncListener.onSuccess(result);
					}
				});

	}

	/**
	 * Fetches only the named variables, with the same error handling as the full fetch: an error
	 * dialog followed by clearDebug.
	 */
	public void getVariables(final String[] varNames, final IDebugAsyncListener<List<Variable>> debugAsyncListener) {

		DebugAsyncExecutor.execute(variableTv.getTable().getShell(), debugForm.getSession(),
				new IDebugAsyncListener<List<Variable>>() {

					public List<Variable> execute() throws Throwable {
						return debugDao.getVariables(varNames);
					}

					public void onFailure(Throwable caught) {
						SimpleMessageDialog.openError(null,
								Messages.getMessage("manager.editor.debug.debug_bottom_tab_folder.get_debug_var_error"), caught);
						debugForm.clearDebug();
					}

					public void onSuccess(List<Variable> result) {
						debugAsyncListener.onSuccess(result);
					}
				});

	}

	/**
	 * Clears the explain text of every row, then asks the DAO for the explain strings of all rows
	 * at the stack table's current frame. On success, string i is assigned to row i in table
	 * order; on failure, every row keeps an empty text. Both paths end in afterGetDebugLines so
	 * the table and plan view are redrawn.
	 */
	public void getDebugLines(final StackItem curStackItem) {
		// Makes the debug form's session current before the fetch.
		SessionContext.setCurrentSession(this.debugForm.getSession());
		final List<DebugExplain> debugLineList = new ArrayList<DebugExplain>();
		final Object[] objArr = this.explainLineTv.getElements();
		for (int i = 0; i < objArr.length; i++) {
			DebugExplain debugLine = (DebugExplain) objArr[i];
			debugLine.setExplain("");
			debugLineList.add(debugLine);
		}

		DebugAsyncExecutor.execute(explainLineTv.getTable().getShell(), debugForm.getSession(),
				new IDebugAsyncListener<List<String>>() {
					public List<String> execute() throws Throwable {
						return debugDao.getExplains(debugLineList, getStackTv().getCurStackItem());
					}

					public void onFailure(Throwable caught) {
						for (int i = 0; i < debugLineList.size(); i++) {
							debugLineList.get(i).setExplain("");
						}
						afterGetDebugLines(debugLineList);
					}

					public void onSuccess(List<String> result) {
						for (int i = 0; i < objArr.length; i++) {
							DebugExplain debugLine = debugLineList.get(i);
							debugLine.setExplain(result.get(i));
						}
						afterGetDebugLines(debugLineList);
					}
				});
	}

	/**
	 * Finds the text widget for a frame without opening tabs. Before initialisation it is the call
	 * SQL editor; for a named frame it is the object's viewer, then the parent's viewer, then the
	 * form's current debug viewer; an unnamed frame gets the call SQL editor.
	 */
	public StyledText getStyledTextOfCurStack(StackItem stackItem) {
		if (!debugForm.isInited()) {
			return debugForm.getCallSqlTextViewer().getTextWidget();
		}
		DebugSqlTextViewer tv = null;

		if (StringUtil.isNotEmpty(stackItem.getObjName())) {
			tv = debugSqlTextViewerMap.get(stackItem.getObjFullName());
			if (tv == null && StringUtil.isNotEmpty(stackItem.getParentObjName())) {
				if ("dbg_main".equals(stackTv.getCurStackItem().getParentObjName())) {
					tv = debugForm.getCallSqlTextViewer();
				} else {
					tv = debugSqlTextViewerMap.get(stackItem.getParentObjFullName());
				}
			}
			if (tv == null) {
				tv = debugForm.getCurDebugSqlTextViewer();
			}
		} else {
			tv = debugForm.getCallSqlTextViewer();
		}
		return tv.getTextWidget();
	}

	/**
	 * A stack fetch failure shows an error dialog and clears the debug session; only success
	 * reaches the caller's listener.
	 */
	public void getStackItemsFromDao(final IDebugAsyncListener<List<StackItem>> debugAsyncListener) {
		DebugAsyncExecutor.execute(stackTv.getTable().getShell(), debugForm.getSession(),
				new IDebugAsyncListener<List<StackItem>>() {

					public List<StackItem> execute() throws Throwable {
						return debugDao.getStackItems();
					}

					public void onFailure(Throwable e) {
						SimpleMessageDialog.openError(null, Messages.getMessage("manager.editor.debug.debug_bottom_tab_folder.get_debug_stack_error"), e);
						debugForm.clearDebug();
					}

					public void onSuccess(List<StackItem> retList) {
						debugAsyncListener.onSuccess(retList);
					}
				});
	}

	/**
	 * Fetches the printed output through the async executor; a failure is dropped, so the output
	 * tab is left unchanged.
	 */
	private void getOutputFromSQL(final IDebugAsyncListener<String> debugAsyncListener) {

		DebugAsyncExecutor.execute(outputText.getShell(), debugForm.getSession(), new IDebugAsyncListener<String>() {

			public String execute() throws Throwable {
				return debugDao.getPrintMsg();
			}

			public void onFailure(Throwable e) {

			}

			public void onSuccess(String result) {
				debugAsyncListener.onSuccess(result);
			}
		});
	}

	public List<StackItem> getStackItemsFromTv() {
		List<StackItem> retList = new ArrayList<StackItem>();
		for (Object element : this.stackTv.getElements()) {
			StackItem stackItem = (StackItem) element;
			retList.add(stackItem);
		}
		return retList;
	}

	/**
	 * Runs only on the display thread; from any other thread it posts itself with asyncExec and
	 * returns at once. On the display thread, it sorts the shared breakpoint list in place and
	 * shows it.
	 */
	public void refreshBreakPointTv() {
		if (Display.getDefault().getThread() == Thread.currentThread()) {
			Collections.sort(breakPointList, getBreakPointComparator());
			this.breakPointTv.setElements(breakPointList.toArray(new BreakPoint[breakPointList.size()]));
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					refreshBreakPointTv();
				}
			});
		}
	}

	private Comparator<BreakPoint> getBreakPointComparator() {
		if (breakPointComparator == null) {
			breakPointComparator = new Comparator<BreakPoint>() {

				public int compare(BreakPoint bp1, BreakPoint bp2) {
					String mName1 = bp1.getMethodName();
					String mName2 = bp2.getMethodName();
					int ret = 0;
					if (mName1 == null && mName2 != null) {
						ret = -1;
					} else if (mName1 != null && mName2 == null) {
						ret = 1;
					} else if (mName1 == null && mName2 == null) {
						ret = 0;
					} else {
						int length = Math.min(mName1.length(), mName2.length());
						for (int i = 0; i < length; i++) {
							if (mName1.charAt(i) != mName2.charAt(i)) {
								if (mName1.charAt(i) > mName2.charAt(i)) {
									ret = 1;
									break;
								} else {
									ret = -1;
									break;
								}

							}
						}
					}
					if (ret == 0) {
						if (bp1.getLineNum() > bp2.getLineNum()) {
							ret = 1;
						} else if (bp1.getLineNum() == bp2.getLineNum()) {
							ret = 0;
						} else {
							ret = -1;
						}
					}

					return ret;
				}
			};
		}
		return breakPointComparator;
	}

	public ToolItem getBreakPointSkipAllItem() {
		return breakPointSkipAllItem;
	}

	public void setBreakPointSkipAllItem(ToolItem breakPointSkipAllItem) {
		this.breakPointSkipAllItem = breakPointSkipAllItem;
	}

	/**
	 * Resets the panel after a debug session ends. Breakpoints and initial variables are redrawn,
	 * the stack and variable tables are emptied, and watch variables stay listed but are cleaned.
	 * Explain lines keep their rows with empty text, and the first row is shown again.
	 */
	public void clearDebug() {
		breakPointTv.refresh();
		refresInitVarTvBackground();

		stackTv.remove(stackTv.getElements());

		variableTv.remove(variableTv.getElements());

		for (Object obj : viewVariableTv.getElements()) {
			((Variable) obj).clean();
			viewVariableTv.refresh(obj);
		}
		if (debugForm.isSupportExplain()) {
			for (Object obj : explainLineTv.getElements()) {
				DebugExplain debugLine = (DebugExplain) obj;
				debugLine.setExplain("");
			}

			explainLineTv.refresh();
			if (explainLineTv.getElementCount() > 0) {
				initShowExplain((DebugExplain) explainLineTv.getElement(0));
			}
		}
	}

	/**
	 * Refreshes first so the table items exist, then paints every column of each initial variable
	 * whose value changed in yellow (255,255,0).
	 */
	private void refresInitVarTvBackground() {
		initVarTv.refresh();
		Object[] objs = initVarTv.getElements();
		for (int i = 0; i < objs.length; i++) {
			DebugInitVar debugInitVar = (DebugInitVar) objs[i];
			if (debugInitVar.isValueChanged()) {
				for (int j = 0; j < initVarTv.getColumnCount(); j++) {
					initVarTv.setBackground(initVarTv.getItem(debugInitVar), j, ColorFactory.getColor(255, 255, 0));
				}
			}
		}
	}

	/**
	 * Reads the print output directly on the calling thread rather than through the async executor
	 * and appends it; any error is dropped.
	 */
	public void syncRefreshOutputText() {
		try {
			appandOutputTextContent(debugDao.getPrintMsg());
		} catch (Throwable e) {
		}
	}

	/**
	 * The async version of syncRefreshOutputText: getOutputFromSQL passes only the result text to
	 * onSuccess, which appends it.
	 */
	public void refreshOutputText() {
		getOutputFromSQL(new IDebugAsyncListener<String>() {
			public String execute() throws Throwable {
				return null;
			}

			public void onSuccess(String result) {
				appandOutputTextContent(result);
			}

			public void onFailure(Throwable caught) {
			}
		});
	}

	/**
	 * After a successful stack fetch, the table gets the new frames, the form redraws its stack
	 * marks, and the explain plans are reloaded for the current frame. A failed fetch is reported
	 * inside getStackItemsFromDao and never reaches this listener.
	 */
	public void refreshStackTv() {
		getStackItemsFromDao(new IDebugAsyncListener<List<StackItem>>() {
			public void onSuccess(final List<StackItem> result) {
				stackTv.setElements(result.toArray());
				debugForm.redrawStackItems();
				refreshExplainTv(stackTv.getCurStackItem());
			}

			@Override
			public void onFailure(Throwable caught) {
			}

			public List<StackItem> execute() throws Throwable {
				return null;
			}
		});
	}

	/**
	 * Without explain support it returns at once, because explainToolBarManager and explainLineTv
	 * do not exist. Otherwise it enables every explain toolbar action and reloads the explain text
	 * through getDebugLines.
	 */
	public void refreshExplainTv(StackItem curStackItem) {
		if (!debugForm.isSupportExplain()) {
            return;
        }

		for (final IContributionItem tmpItem : this.explainToolBarManager.getItems()) {
			if (tmpItem instanceof ActionContributionItem) {
				final ActionContributionItem actionItem = (ActionContributionItem) tmpItem;
				if (debugForm.isSupportExplain()) {
					if (!actionItem.getAction().isEnabled()) {
						actionItem.getAction().setEnabled(true);
					}
				} else {
					if (actionItem.getAction().isEnabled()) {
						actionItem.getAction().setEnabled(false);
					}
				}
			}
		}
		if (!debugForm.isSupportExplain()) {
			Object[] objArr = explainLineTv.getElements();
			if (objArr.length > 0) {
				for (Object tmpObj : objArr) {
					DebugExplain debugLine = (DebugExplain) tmpObj;
					explainLineTv.remove(debugLine);
				}
			}

			explainPlanComposite.initNoExplain(Messages.getMessage("manager.editor.debug.debug_bottom_tab_folder.no_support_explain"));
			return;
		}

		if (debugForm.isSupportExplain()) {
			getDebugLines(curStackItem);
		}
	}

	/**
	 * Redraws the explain table with the new text and shows the plan of the selected row, if any,
	 * in its stored view.
	 */
	private void afterGetDebugLines(List<DebugExplain> debugLineList) {
		if (!debugForm.isSupportExplain()) {
			for (int i = 0; i < debugLineList.size(); i++) {
				debugLineList.get(i).setExplain(Messages.getMessage("manager.editor.debug.debug_bottom_tab_folder.no_support_explain"));
			}
		}
		explainLineTv.refresh();
		Object[] objArr = explainLineTv.getSelectionElements();
		if (objArr.length > 0) {
			initShowExplain((DebugExplain) objArr[0]);
		}
	}

	/**
	 * The previous rows must be read before setElements replaces them, because the change
	 * highlight compares by name against them. The filter is then reapplied, the watch list is
	 * refreshed, and the form receives the full, unfiltered list.
	 */
	public void refreshVariableTv() {
		getVariables(true, new IDebugAsyncListener<List<Variable>>() {

			public List<Variable> execute() throws Throwable {

				return null;
			}

			public void onSuccess(final List<Variable> result) {
				final List<Variable> variableList = result;
				final Object[] oldVarObjs = variableTv.getElements();
				variableTv.setElements(variableList.toArray());
				filterVariableList(StringUtil.trimToEmpty(variableFilterText.getText()), variableList);
				refreshViewVariableTv();
				List<Variable> oldVarList = new ArrayList<Variable>();
				for (Object oldVar : oldVarObjs) {
					oldVarList.add((Variable) oldVar);
				}
				refreshVariableTvBackground(variableTv, oldVarList);
				debugForm.setVariableList(variableList);
			}

			public void onFailure(Throwable caught) {
				// A failed fetch is already reported and the session cleared inside getVariables,
				// so this handler is not reached by it.
				caught.printStackTrace();
			}
		});
	}

	/**
	 * Matches variables by name. A variable whose value differs from the old one gets columns 0 to
	 * 2 painted yellow: for example, old x=1 and new x=2 is highlighted, while a name absent from
	 * the old list is not. If names repeat in the old list, the last one is used.
	 */
	private void refreshVariableTvBackground(DebugVariableTableViewer variableTv, List<Variable> oldVarList) {
		Map<String, Variable> map = new HashMap<String, Variable>();
		for (Variable tmpVar : oldVarList) {
			map.put(tmpVar.getName(), tmpVar);
		}
		Object[] varObjs = variableTv.getElements();
		for (Object tmpObj : varObjs) {
			Variable var = (Variable) tmpObj;
			if (map.containsKey(var.getName())) {
				Variable oldVar = map.get(var.getName());
				if (!StringUtil.equals(oldVar.getValue(), var.getValue())) {
					variableTv.setBackground(variableTv.getItem(var), 0, ColorFactory.getColor(255, 255, 0));
					variableTv.setBackground(variableTv.getItem(var), 1, ColorFactory.getColor(255, 255, 0));
					variableTv.setBackground(variableTv.getItem(var), 2, ColorFactory.getColor(255, 255, 0));
				}
			}
		}
	}

	/**
	 * Cleans each watch variable, then asks the DAO for the same names and resets the matching
	 * objects in place, so the rows keep their identity. If two watch rows share a name, only the
	 * last one is reset and the others stay cleaned. An empty watch list makes no request.
	 */
	private void refreshViewVariableTv() {
		Object[] viewObjs = viewVariableTv.getElements();
		final Map<String, Variable> otherVariableMap = new HashMap<String, Variable>();
		for (Object tmpObj : viewObjs) {
			Variable viewVar = (Variable) tmpObj;
			viewVar.clean();
			otherVariableMap.put(viewVar.getName(), viewVar);
		}

		if (otherVariableMap.size() > 0) {
			getVariables(otherVariableMap.keySet().toArray(new String[] {}), new IDebugAsyncListener<List<Variable>>() {
				public List<Variable> execute() throws Throwable {
					return null;
				}

				public void onSuccess(final List<Variable> result) {
					for (Variable tmpVariable : result) {
						if (otherVariableMap.containsKey(tmpVariable.getName())) {
							otherVariableMap.get(tmpVariable.getName()).reset(tmpVariable);
						}
					}
					if (result.size() > 0) {
						Object[] oldVarObjs = viewVariableTv.getElements();
						List<Variable> oldVarList = new ArrayList<Variable>();
						for (Object oldVar : oldVarObjs) {
							oldVarList.add((Variable) oldVar);
						}
						refreshVariableTvBackground(viewVariableTv, oldVarList);
						viewVariableTv.refresh();
					}
				}

				public void onFailure(Throwable caught) {
					viewVariableTv.refresh();
				}
			});

		}
	}

	public CTabFolder getBottomTabFolder() {
		return bottomTabFolder;
	}

	/**
	 * Delegates to the table, returning its result.
	 */
	public boolean scanDebugInitVar(String callSql, boolean setNotValid) {
		return initVarTv.scanDebugInitVar(callSql, setNotValid);
	}

	/**
	 * Returns the initial variables marked valid, in table order, leaving out the rest.
	 */
	public List<DebugInitVar> getValidDebugInitVarList() {
		List<DebugInitVar> debugInitVarList = new ArrayList<DebugInitVar>();
		for (Object tmpObj : initVarTv.getElements()) {
			DebugInitVar debugInitVar = (DebugInitVar) tmpObj;
			if (debugInitVar.isValid()) {
				debugInitVarList.add(debugInitVar);
			}
		}
		return debugInitVarList;
	}

	public DebugVariableTableViewer getVariableTv() {
		return variableTv;
	}

	public DebugVariableTableViewer getViewVariableTv() {
		return viewVariableTv;
	}

	/**
	 * Shows the clock label on the display thread and waits for that to finish, then stops any
	 * earlier timer before starting a new one on the label with a 0 delay and a 100 period. Errors
	 * from a disposed label or an old timer are ignored.
	 */
	public void startClock() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					clockLabel.setVisible(true);
				} catch (Exception e) {
				}
			}
		});

		if (clockTimer != null) {
			try {
				clockTimer.stop();
			} catch (Throwable e) {
			}
		}
		clockTimer = new ExecutorClockTimer(clockLabel);
		clockTimer.schedule(new ExecutorClockTimerTask(), 0L, 100L);
	}

	/**
	 * Stops the timer and hides the label on the display thread. If startClock never ran, the
	 * failure from the null timer is caught and ignored.
	 */
	public void stopClock() {
		try {
			clockTimer.stop();
		} catch (Throwable e) {
		}

		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					clockLabel.setVisible(false);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Toolbar action that opens the explain monitor dialog with no explain line and action type 1,
	 * the add mode.
	 */
	class AddExplainPlanAction extends Action {

		public AddExplainPlanAction() {
			super();
			this.setToolTipText(Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.add"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.ADD));
		}

		@Override
		public void run() {
			openDebugExplainPalnMonitorDialog(null, 1);
		}
	}

	/**
	 * Removes the selected explain line, refusing the built-in -1 line with a warning, and then
	 * selects and shows the first remaining row.
	 */
	class RemoveOneExplainPlanAction extends Action {

		public RemoveOneExplainPlanAction() {
			super();
			this.setToolTipText(Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.delete_one"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE_ROW));
		}

		@Override
		public void run() {
			Object[] objs = explainLineTv.getSelectionElements();
			if (objs == null || objs.length <= 0) {
				return;
			}
			DebugExplain debugExplain = (DebugExplain) objs[0];
			if (debugExplain.getLineNum() == -1) {
				SimpleMessageDialog
						.openWarning(explainLineTv.getTable().getShell(),
								Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.can_not_remove_cur_line"));
				return;
			}
			explainLineTv.remove(debugExplain);
			if (explainLineTv.getElementCount() > 0) {
				explainLineTv.selectElement(explainLineTv.getElement(0));
				initShowExplain((DebugExplain) explainLineTv.getElement(0));
			}
		}
	}

	/**
	 * Opens the monitor dialog in mode 2 for the selected explain line; the built-in -1 line
	 * cannot be edited and gives a warning instead.
	 */
	class EditOneExplainPlanAction extends Action {

		public EditOneExplainPlanAction() {
			super();
			this.setToolTipText(Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.modify_one"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.EDIT));
		}

		@Override
		public void run() {
			Object[] objs = explainLineTv.getSelectionElements();
			if (objs == null || objs.length <= 0) {
				return;
			}
			DebugExplain debugExplain = (DebugExplain) objs[0];
			if (debugExplain.getLineNum() == -1) {
				SimpleMessageDialog
						.openWarning(explainLineTv.getTable().getShell(),
								Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.can_not_modify_cur_line"));
				return;
			}
			openDebugExplainPalnMonitorDialog(debugExplain, 2);
		}
	}

	/**
	 * After confirmation, removes every row except the first one; the built-in current-line entry
	 * is the first row added in createExplainComp. The remaining first row is then selected and
	 * shown, or an empty plan is shown if none is left.
	 */
	class RemoveAllExplainPlanAction extends Action {

		public RemoveAllExplainPlanAction() {
			super();
			this.setToolTipText(Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.delete_all"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.REMOVEALL));
		}

		@Override
		public void run() {
			Object[] objs = explainLineTv.getElements();
			boolean flag = SimpleMessageDialog
					.openQuestion(null, Messages.getMessage("manager.editor.debug.debug_bottom_tab_folder.whether_to_delete_all"));
			if (flag) {
				List<DebugExplain> removeObjList = new ArrayList<DebugExplain>();
				for (int i = 1; i < objs.length; i++) {
					removeObjList.add((DebugExplain) objs[i]);
				}
				explainLineTv.remove(removeObjList.toArray());
				if (explainLineTv.getElementCount() > 0) {
					explainLineTv.selectElement(explainLineTv.getElement(0));
					initShowExplain((DebugExplain) explainLineTv.getElement(0));
				} else {
					explainPlanComposite.initNoExplain("");
				}
			}
		}
	}

	/**
	 * Shows the selected explain line, or row 0 when nothing is selected, in view index 0, 1 or 2,
	 * matching the table, chart and text menu items.
	 */
	class ShowPlanSelectionListener extends SelectionAdapter {
		private int index;

		public ShowPlanSelectionListener(int index) {
			this.index = index;
		}

		public void widgetSelected(SelectionEvent e) {
			DebugExplain debugLine = null;
			Object[] objs = explainLineTv.getSelectionElements();
			if (objs == null || objs.length == 0) {
				debugLine = (DebugExplain) explainLineTv.getElement(0);
			} else {
				debugLine = (DebugExplain) objs[0];
			}
			initShowExplain(debugLine, this.index);
		}
	}

	/**
	 * A drop-down toolbar button whose menu picks the plan view. Only the Control form of getMenu
	 * builds a menu; the Menu form returns null.
	 */
	class ShowPlansAction extends Action {

		private Menu menu;

		public ShowPlansAction() {
			super("", AS_DROP_DOWN_MENU);
			this.setToolTipText(Messages.getMessage("isql.editor.result_tab_folder.choose_display_style"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPLAIN_PLAN));

			this.setMenuCreator(new IMenuCreator() {
				public Menu getMenu(Menu parent) {
					return null;
				}

				// Rebuilds the menu if it is missing or disposed, then sets the radio marks so
				// only the item at the plan view's current index is checked.
				public Menu getMenu(Control parent) {
					if (menu == null || menu.isDisposed()) {
						createMenu();
					}
					for (MenuItem menuItem : menu.getItems()) {
						menuItem.setSelection(false);
					}
					menu.getItem(explainPlanComposite.getCurrentIndex()).setSelection(true);
					return menu;
				}

				public void dispose() {
					if (menu != null) {
						menu.dispose();
					}
					menu = null;
				}
			});
		}

		private void createMenu() {
			menu = new Menu(bottomTabFolder.getShell(), SWT.POP_UP);

			MenuItem item1 = new MenuItem(menu, SWT.RADIO);
			item1.setText(Messages.getMessage("isql.editor.result_tab_folder.table"));
			item1.addSelectionListener(new ShowPlanSelectionListener(0));

			MenuItem item2 = new MenuItem(menu, SWT.RADIO);
			item2.setText(Messages.getMessage("isql.editor.result_tab_folder.chart"));
			item2.addSelectionListener(new ShowPlanSelectionListener(1));

			MenuItem item3 = new MenuItem(menu, SWT.RADIO);
			item3.setText(Messages.getMessage("isql.editor.result_tab_folder.text"));
			item3.addSelectionListener(new ShowPlanSelectionListener(2));

			item1.setSelection(true);
		}

		/**
		 * A click on the button body is sent again to toolbar item 0 as an arrow click, moved down
		 * by the toolbar height, so the body opens the same menu as the arrow. The early return
		 * for arrow events stops that resent event from being resent again.
		 */
		public void runWithEvent(Event event) {
			if (event.detail == SWT.ARROW) {
			  return;
			}
			event.detail = SWT.ARROW;
			event.y += explainToolBar.getSize().y;
			explainToolBar.getItem(0).notifyListeners(SWT.Selection, event);
		}
	}

	public DebugForm getDebugForm() {
		return debugForm;
	}

	public DebugStackTableViewer getStackTv() {
		return stackTv;
	}

	/**
	 * Reloads the stack, breakpoint and variable tables, and the print output only when asked.
	 */
	public void refresh(boolean needRefreshConsole) {
		refreshStackTv();
		refreshBreakPointTv();
		refreshVariableTv();
		if (needRefreshConsole) {
			refreshOutputText();
		}
	}

	public String getOutputTextContent() {
		return outputText.getText();
	}

	public void clearMessageTextContent() {
		messageText.setText("");
	}

	public void clearOutputTextContent() {
		outputText.setText("");
		setOutPutTabItemImage(Images.CONSOLE_VIEW);
	}

	public void appandMessageTextContent(String text) {
		appandMessageTextContent(text, false);
	}

	/**
	 * Appends output text, ignoring null text or a disposed widget.
	 */
	public void appandOutputTextContent(String text) {
		if (outputText != null && !outputText.isDisposed()) {
			if (text == null) {
                return;
            }
			outputText.append(text);
		}
	}

	/**
	 * Error text is given a trailing line separator if it lacks one and is passed through
	 * buildErrorText before being appended.
	 */
	public void appandMessageTextContent(String text, boolean isErrMsg) {
		if (messageText != null && !messageText.isDisposed()) {
			if (isErrMsg) {
				text = text.endsWith(SystemUtil.LINE_SEPARATOR) ? text : (text + SystemUtil.LINE_SEPARATOR);
				text = messageText.buildErrorText(text);
			}
			messageText.append(text, isErrMsg);
		}
	}

	/**
	 * A message with code 6001 is dropped when the debug form reports that it was stopped by the
	 * button; every other message is appended.
	 */
	public void appandMessageTextContent(String text, boolean isErrMsg, int code) {
		if (debugForm.isStoppedByButton() && code == 6001) {
			return;
		}
		appandMessageTextContent(text, isErrMsg);
	}

	public void setOutPutTabItemImage(String image) {
		this.outputTabItem.setImage(ImageFactory.getImage(image));
	}

	/**
	 * Opens the monitor dialog for the text widget of the current frame; explain is null in add
	 * mode, and actionType is 1 add, 2 edit or 3 double-click.
	 */
	private void openDebugExplainPalnMonitorDialog(DebugExplain explain, int actionType) {
		DebugExplainPalnMonitorDialog dialog = new DebugExplainPalnMonitorDialog(explain, explainLineTv,
				getStyledTextOfCurStack(stackTv.getCurStackItem()), this, debugDao, actionType);
		dialog.open();
	}

	/**
	 * Pads each caption with three spaces before and five after; an unknown type returns only the
	 * padding.
	 */
	private String getShowTabName(int type) {
		StringBuilder sb = new StringBuilder();
		sb.append("   ");
		switch (type) {
		case DEBUG_BOTTOM_TAB_ITEM_MESSAGE:
			sb.append(Messages.getMessage("manager.editor.debug.debug_form.message_tab_name"));
			break;
		case DEBUG_BOTTOM_TAB_ITEM_OUTPUT:
			sb.append(Messages.getMessage("manager.editor.debug.debug_form.output_tab_name"));
			break;
		case DEBUG_BOTTOM_TAB_ITEM_INITVAR:
			sb.append(Messages.getMessage("manager.editor.debug.debug_form.init_var"));
			break;
		case DEBUG_BOTTOM_TAB_ITEM_BREAKPOINT:
			sb.append(Messages.getMessage("manager.editor.debug.debug_form.breakpoint"));
			break;
		case DEBUG_BOTTOM_TAB_ITEM_STATCK:
			sb.append(Messages.getMessage("manager.editor.debug.debug_form.stack"));
			break;
		case DEBUG_BOTTOM_TAB_ITEM_VAR:
			sb.append(Messages.getMessage("manager.editor.debug.debug_form.variable"));
			break;
		case DEBUG_BOTTOM_TAB_ITEM_EXPLAIN_PLAN:
			sb.append(Messages.getMessage("manager.editor.debug.debug_form.explain"));
			break;
		default:
			break;
		}
		sb.append("     ");
		return sb.toString();
	}

	/**
	 * Adds a closable result tab for one SQL result and selects it. The caption is shortened by
	 * getShowPartStr, while the tooltip keeps the full message. Double-clicking a cell in a real
	 * column opens the view dialog, and the context menu rebinds the shared copy, view and export
	 * actions to this table each time it opens.
	 */
	public void createResultComp(DebuggerResult debuggerResult) {
		CTabItem resultTabItem = new CTabItem(this.bottomTabFolder, SWT.CLOSE);
		resultTabItem.setImage(ImageFactory.getImage(Images.RESULT));
		resultTabItem.setText(StringUtil.getShowPartStr(Messages
				.getMessage("manager.editor.debug.debug_form.result_in_debug", new Object[] { debuggerResult.getSql() })));
		resultTabItem.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.result_in_debug", new Object[] { debuggerResult.getSql() }));
		Composite rootComposite = new Composite(this.bottomTabFolder, SWT.BORDER);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		rootComposite.setLayout(gridLayout);
		resultTabItem.setControl(rootComposite);
		final DataTableViewer dataTableViewer = new DebuggerResultDataTableViewer(rootComposite, debuggerResult);
		dataTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		dataTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				TableCell focusCell = dataTableViewer.getFocusCell();
				if (focusCell != null && focusCell.getColumn() >= 0) {
					viewAction.setTableViewer(dataTableViewer);
					viewAction.run();
				}
			}
		});
		this.bottomTabFolder.setSelection(resultTabItem);
		Control control = dataTableViewer.getTable();
		MenuManager menuManager = new MenuManager();
		menuManager.add(copyAction);
		menuManager.add(new Separator());
		menuManager.add(viewAction);
		menuManager.add(new Separator());
		menuManager.add(exportAction);
		control.setMenu(menuManager.createContextMenu(control));
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				TableCell focusCell = dataTableViewer.getFocusCell();
				copyAction.setEnabled(focusCell != null && focusCell.getColumn() >= 0);
				copyAction.setTableViewer(dataTableViewer);
				viewAction.setEnabled(focusCell != null && focusCell.getColumn() >= 0);
				viewAction.setTableViewer(dataTableViewer);
				exportAction.setTableViewer(dataTableViewer);
			}
		});

		// Column names come from the result's columns in order; null values are passed on as null
		// rows.
		SQLColumn[] sqlColumns = debuggerResult.getColumns();
		String[] columnName = new String[sqlColumns.length];
		for (int i = 0; i < columnName.length; i++) {
			columnName[i] = sqlColumns[i].getName();
		}
		dataTableViewer.setElements(columnName, debuggerResult.getValues() == null ? null : debuggerResult.getValues().toArray());
	}

	/**
	 * Handles the folder's three close items, disposing each tab's control along with the tab.
	 */
	class CloseResultSelectionListener extends SelectionAdapter {

		private static final int TYPE_CUR = 0;
		private static final int TYPE_ALL = 1;
		private static final int TYPE_OTHER = 2;
		private int type;

		public CloseResultSelectionListener(int type) {
			this.type = type;
		}

		public void widgetSelected(SelectionEvent e) {
			// Closes the selected tab; the menu listener enables this item only when a result tab
			// is selected.
			if (type == TYPE_CUR) {
				CTabItem tabItem = bottomTabFolder.getSelection();
				tabItem.getControl().dispose();
				tabItem.dispose();
			}
			if (type == TYPE_ALL) {
				int count = bottomTabFolder.getItemCount();
				// Walks from the last tab down to the first result tab so that disposing an item
				// never shifts the index of an item still to be visited; the fixed tabs below
				// the fixed tab count are never touched.
				for (int i = count - 1; i >= getFixTabCount(); i--) {
					CTabItem tabItem = bottomTabFolder.getItem(i);
					tabItem.getControl().dispose();
					tabItem.dispose();
				}
			}
			// Collects the result tabs other than the selected one first and disposes them
			// afterwards, so no index shifts during the walk. The selected tab, or all result tabs
			// when a fixed tab is selected, stay open.
			if (type == TYPE_OTHER) {
				int selectionIndex = bottomTabFolder.getSelectionIndex();
				int count = bottomTabFolder.getItemCount();
				List<CTabItem> tabItemList = new ArrayList<CTabItem>();
				for (int i = count - 1; i >= getFixTabCount(); i--) {
					if (i == selectionIndex) {
						continue;
					}
					tabItemList.add(bottomTabFolder.getItem(i));
				}
				for (CTabItem tabItem : tabItemList) {
					tabItem.getControl().dispose();
					tabItem.dispose();
				}
			}
		}
	}

	/**
	 * Toolbar action on the message tab that empties the message text.
	 */
	class ClearMessageAction extends Action {

		public ClearMessageAction() {
			super();
			this.setToolTipText(Messages.getMessage("manager.editor.debug.debug_form.clear_message"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.CLEAR));
		}

		@Override
		public void run() {
			messageText.setText("");
		}

	}

	/**
	 * Copies the selected cells of the bound table to the clipboard as text, where x is the column
	 * and y the row.
	 */
	class TableCopyAction extends Action {

		private CommonTableViewer tableViewer;

		public TableCopyAction() {
			this.setText(Messages.getMessage("manager.editor.debug.debug_form.copy_action"));
		}

		public void run() {
			SWTUtility.showBusyCursor();
			StringBuilder sb = new StringBuilder();
			Point[] selectedCells = tableViewer.getSelectedCells();
			if (selectedCells.length != 0) {
				// Cells in the same row are joined by a tab and each new row starts with a line
				// separator. For example, cells (0,0), (1,0) and (0,1) holding a, b and c give a,
				// tab, b, a line break, then c. With nothing selected, an empty string is copied.
				int row = selectedCells[0].y;
				for (int i = 0; i < selectedCells.length; i++) {
					Point point = selectedCells[i];
					if (row != point.y) {
						row = point.y;
						sb.append(StringUtil.LINE_SEPARATOR);
					}
					sb.append(tableViewer.getItemText(point.y, point.x));

					if (i == selectedCells.length - 1) {
					} else {
						Point nextPoint = selectedCells[i + 1];
						if (nextPoint.y == point.y) {
							sb.append("\t");
						}
					}
				}
			}
			Clipboard cb = new Clipboard(tableViewer.getTable().getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			cb.setContents(new Object[] { sb.toString() }, new Transfer[] { textTransfer });
			SWTUtility.showNormalCursor();
		}

		public void setTableViewer(CommonTableViewer tableViewer) {
			this.tableViewer = tableViewer;
		}
	}

	/**
	 * Opens the raw value of the first selected cell in a content dialog. It relies on the bound
	 * viewer being a DebuggerResultDataTableViewer, which is the only kind createResultComp binds.
	 */
	class TableViewAction extends Action {

		private CommonTableViewer tableViewer;

		public TableViewAction() {
			this.setText(Messages.getMessage("manager.editor.debug.debug_form.view_action"));
		}

		public void run() {
			Point[] selectedCells = tableViewer.getSelectedCells();
			if (selectedCells.length == 0) {
                return;
            }
			Point point = selectedCells[0];
			DebuggerResult debuggerResult = ((DebuggerResultDataTableViewer) tableViewer).getDebuggerResult();

			TableViewContentOperator operator = new TableViewContentOperator();
			operator.setSqlColumn(debuggerResult.getColumns()[point.x]);
			// Reads the cell from the result's value rows: row y, column x.
			operator.setData(debuggerResult.getValues().get(point.y)[point.x]);
			TableViewContentDialog dialog = new TableViewContentDialog(tableViewer.getTable().getShell(), "", operator,
					false);
			dialog.open();
		}

		public void setTableViewer(CommonTableViewer tableViewer) {
			this.tableViewer = tableViewer;
		}
	}

	/**
	 * Exports the bound table by creating a new TableExportAction, with false as its flag, on each
	 * run.
	 */
	class DebuggerResultExportAction extends Action {

		private CommonTableViewer tableViewer;

		public DebuggerResultExportAction() {
			this.setText(Messages.getMessage("manager.editor.debug.debug_form.export_action"));
		}

		@Override
		public void run() {
			TableExportAction exportAction = new TableExportAction(tableViewer, false);
			exportAction.run();
		}

		public void setTableViewer(CommonTableViewer tableViewer) {
			this.tableViewer = tableViewer;
		}

	}

	/**
	 * Table viewer over one DebuggerResult, whose rows are String arrays and whose columns come
	 * from the result.
	 */
	class DebuggerResultDataTableViewer extends DataTableViewer {

		private DebuggerResult debuggerResult;

		public DebuggerResultDataTableViewer(Composite parent, DebuggerResult debuggerResult) {
			super(parent);
			this.debuggerResult = debuggerResult;
		}

		@Override
		public SQLColumn[] getColumns() {
			return debuggerResult.getColumns();
		}

		/**
		 * A null cell is shown as NULL; a non-String[] element or an index outside the row gives
		 * null.
		 */
		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			if (element != null && element instanceof String[]) {
				String[] strArr = (String[]) element;
				if (columnIndex >= 0 && columnIndex < strArr.length) {
					String str = strArr[columnIndex];
					if (str == null) {
						return "NULL";
					}
					return str;
				}
				return null;
			}
			return null;
		}

		@Override
		protected int getColumnStyle(int columnIndex) {
			return SWT.LEFT;
		}

		@Override
		protected String getNullDisplay() {
			return null;
		}

		public DebuggerResult getDebuggerResult() {
			return debuggerResult;
		}
	}
}
