/*
 * Builds and runs the debugger view for stored database code. A vertical sash splits the view:
 * above are a toolbar and tabbed source viewers, and below is a bottom result folder. The first
 * tab is the editable call block that starts a run. Further read-only tabs show the source of each
 * object taking part, and two maps keyed by tab text keep these tabs. Toolbar actions pass start,
 * step, continue, pause and stop to DebugEngine. Breakpoint edits go through DebugAsyncExecutor to
 * the debug DAO, but only while the inited flag is set; before that they are kept locally.
 * clearDebug resets inited, closes temporary tabs and, if the server reports the run finished,
 * enables commit and rollback.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.dialog.ObjectChooseDialog;
import com.norrolix.manager.dialog.debug.ExecuteSQLInDebugDialog;
import com.norrolix.manager.model.BreakPoint;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.DebugDatabaseObject;
import com.norrolix.manager.model.DebugInitVar;
import com.norrolix.manager.model.DebugSqlException;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.QueryObject;
import com.norrolix.manager.model.RunningItem;
import com.norrolix.manager.model.StackItem;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.Variable;
import com.norrolix.manager.model.debug.DebuggerResult;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Owns every widget of the view and all per-run state; DebugEngine, the processors and the viewers
 * call back into it through the public methods and getters.
 */
@SuppressWarnings("restriction")
public class DebugForm {
	
	/**
	 * 调试窗口的tab下标的CALL_SQL
	 */
	public static final int CALL_SQL_TAB_INDEX = 0;
	/**
	 * Supplies the session and the starting object at construction, and is told to change its
	 * find/replace target whenever another tab is selected.
	 */
	private DebugEditor debugEditor;
	/**
	 * Vertical split between the source area and the bottom result folder; its shell parents the
	 * dialogs and the async debug work started here.
	 */
	private SashForm sashForm;
	/**
	 * 开始调试
	 */
	private ToolItem startItem;
	/**
	 * 继续
	 */
	private ToolItem continueItem;
	/**
	 * 暂停
	 */
	private ToolItem pauseItem;
	/**
	 * 停止调试
	 */
	private ToolItem stopItem;
	/**
	 * 进入
	 */
	private ToolItem stepInItem;
	/**
	 * 下一步
	 */
	private ToolItem stepOverItem;
	/**
	 * 跳出
	 */
	private ToolItem stepReturnItem;
	/**
	 * 提交
	 */
	private ToolItem commitItem;
	/**
	 * 回退
	 */
	private ToolItem rollbackItem;
	/**
	 * 执行SQL
	 */
	private ToolItem executeSqlItem;
	/**
	 * 选择调试对象
	 */
	private ToolItem chooseDebugObjItem;
	
	/**
	 * Source tabs, drawn along the bottom edge; tab 0 is always the call block, because
	 * initSourceComp creates it first and no close button lets it be removed.
	 */
	private CTabFolder tabFolder;
	/**
	 * call_sql对应的SqlTextViewer
	 */
	private DebugSqlTextViewer callSqlTextViewer;
	/**
	 * Popup with close, close others and close all; the menu-detect listener enables its items
	 * again on each right click.
	 */
	private Menu debugSqlTabMenu;
	private MenuItem closeTabItem;
	
	/**
	 * 调试dao
	 */
	private IDebugDao debugDao = DaoFactory
			.getDao(IDebugDao.class);
	/**
	 * Also used by parameterDeclarations when a procedure model carries no parameters of its own.
	 */
	private IProcedureDao procDao = DaoFactory
			.getDao(IProcedureDao.class);
	/**
	 * The package, trigger and type DAOs are only passed on, bundled with procDao, through
	 * getDebugDBDaos.
	 */
	private IPackageDao pkgDao = DaoFactory
			.getDao(IPackageDao.class);
	private ITriggerDao triDao = DaoFactory
			.getDao(ITriggerDao.class);
	private ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);

	/**
	 * Tab text to tab item; the call block is stored under "DEBUG" and every other tab under its
	 * object's full name, the same keys debugSqlTextViewerMap uses.
	 */
	private Map<String, CTabItem> tabItemMap = new HashMap<String, CTabItem>();
	/**
	 * Viewer of each tab, with the same keys as tabItemMap; closing an object tab removes its
	 * entries from both maps through that tab's dispose listener.
	 */
	private Map<String, DebugSqlTextViewer> debugSqlTextViewerMap = new HashMap<String, DebugSqlTextViewer>();
	/**
	 * Object the editor was opened on; it may be null, and when set it gets its own tab at start.
	 */
	private DatabaseObject obj;
	/**
	 * Made current in SessionContext before the DAO lookups in this class, and marked disconnected
	 * by reConnectAndClear.
	 */
	protected Session session;
	/**
	 * 是否初始化调试状态
	 */
	private boolean inited = false;
	/**
	 * 是否是由于点击停止按钮引起的调试停止,因为不是由于执行结束引起的调试停止,所以需要手动同步一次输出信息
	 */
	private boolean stoppedByButton = false;
	
	/**
	 * 调试断点列表
	 */
	private List<BreakPoint> breakPointList = new ArrayList<BreakPoint>();
	/**
	 * Both processors are created with this form in the constructor and handed out through
	 * getters; this class never calls them itself.
	 */
	private IDebugMessageProcessor messageProcessor;
	private IDebugStatusProcessor statusProcessor;
	/**
	 * 调试下面的结果窗口
	 */
	private DebugBottomTabFolder debugBottomTabFolder;
	/**
	 * 调试对象全名与调试开始时同步得到的DebugDatabaseObject的对应
	 */
	private Map<String, DebugDatabaseObject> debugObjMap = new HashMap<String, DebugDatabaseObject>();
	/**
	 * 变量列表
	 */
	private List<Variable> variableList;
	private ToolBar toolbar;
	/**
	 * Both support flags are asked of the debug DAO once, when the source area is built, and are
	 * not refreshed later.
	 */
	private boolean supportExplain;
	private boolean supportCursorExplain;

	/**
	 * Created on the first click of the execute-SQL item and reused on every later click.
	 */
	private ExecuteSQLInDebugDialog executeSQLDialog;

	/**
	 * 调试编辑器的界面
	 * @param parent
	 * @param debugEditor
	 */
	public DebugForm(Composite parent,DebugEditor debugEditor) {
		// The session and target object are read before any widget is built, because
		// createSourceComp already queries the DAO under this session.
		this.debugEditor = debugEditor;
		this.session = debugEditor.getSession();
		this.obj = debugEditor.getDebugEditorInput().getDbobj();
		
		// Zero margins let the sash fill the whole editor area.
		GridLayout gl = new GridLayout(1,false);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		parent.setLayout(gl);
		sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		// 创建源码显示区域
		createSourceComp(sashForm);
		
		// The bottom folder is built after the source area so it sits below it; it must exist
		// before initSourceComp, since creating a tab reads its stack items.
		this.debugBottomTabFolder = new DebugBottomTabFolder(this);
		this.debugBottomTabFolder.createBottomComp(sashForm);

		// Gives the source area two thirds of the height and the bottom folder one third.
		sashForm.setWeights(new int[] {2, 1 });
		sashForm.layout();

		messageProcessor = new DebugMessageProcessor(this);
		statusProcessor = new DebugStatusProcessor(this);

		// Needs the bottom folder and the processors in place; creates the call block tab and the
		// tab of the starting object.
		initSourceComp();

		// With inited still false this leaves only start and object choice active and keeps the
		// call block editable.
		enable(false, false);
	}
	/**
	 * Two columns: the toolbar takes the first cell, and the separator and tab folder below span
	 * both columns.
	 */
	private void createSourceComp(Composite parent) {
		GridLayout gl = new GridLayout(2,false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		Composite comp = new Composite(parent,SWT.BORDER | SWT.SINGLE);
		comp.setLayout(gl);
		toolbar = new ToolBar(comp, SWT.FLAT);
		startItem = new ToolItem(toolbar, SWT.PUSH);
		// The key names in the tooltips are only displayed text; no key binding is made in this
		// class.
		startItem.setToolTipText(Messages
				.getMessage("manager.editor.debug.debug_form.start")
				+ "(F11)");
		startItem.setImage(ImageFactory.getImage(Images.DEBUG_START));
		continueItem = new ToolItem(toolbar, SWT.PUSH);
		continueItem.setToolTipText(Messages
				.getMessage("manager.editor.debug.debug_form.resume")
				+ "(F8)");
		continueItem.setImage(ImageFactory.getImage(Images.CONTINUE));
		pauseItem = new ToolItem(toolbar, SWT.PUSH);
		pauseItem.setToolTipText(Messages
				.getMessage("manager.editor.debug.debug_form.suspend"));
		pauseItem.setImage(ImageFactory.getImage(Images.PAUSE));

		stopItem = new ToolItem(toolbar, SWT.PUSH);
		stopItem.setToolTipText(Messages
				.getMessage("manager.editor.debug.debug_form.stop"));
		stopItem.setImage(ImageFactory.getImage(Images.STOP));

		new ToolItem(toolbar, SWT.SEPARATOR);

		stepInItem = new ToolItem(toolbar, SWT.PUSH);
		stepInItem.setToolTipText(Messages
				.getMessage("manager.editor.debug.debug_form.step_in")
				+ "(F5)");
		stepInItem.setImage(ImageFactory.getImage(Images.STEPIN));

		stepOverItem = new ToolItem(toolbar, SWT.PUSH);
		stepOverItem.setToolTipText(Messages
				.getMessage("manager.editor.debug.debug_form.next_step")
				+ "(F6)");
		stepOverItem.setImage(ImageFactory.getImage(Images.STEPOVER));

		stepReturnItem = new ToolItem(toolbar, SWT.PUSH);
		stepReturnItem.setToolTipText(Messages
				.getMessage("manager.editor.debug.debug_form.step_out")
				+ "(F7)");
		stepReturnItem.setImage(ImageFactory.getImage(Images.STEPRETURN));
		
		new ToolItem(toolbar, SWT.SEPARATOR);
		
		commitItem = new ToolItem(toolbar, SWT.PUSH);
		commitItem.setToolTipText(Messages
				.getMessage("manager.editor.debug.debug_form.commit"));
		commitItem.setImage(ImageFactory.getImage(Images.OK));
		rollbackItem = new ToolItem(toolbar, SWT.PUSH);
		rollbackItem.setToolTipText(Messages
				.getMessage("manager.editor.debug.debug_form.rollback"));
		rollbackItem.setImage(ImageFactory.getImage(Images.REVERT));
		// Commit and rollback start disabled; only afterClear turns them on, and only once the
		// server reports the run finished.
		setCommitAndRollbackStatus(false);
		
		new ToolItem(toolbar, SWT.SEPARATOR);
		
		executeSqlItem = new ToolItem(toolbar, SWT.PUSH);
		executeSqlItem.setToolTipText(Messages
				.getMessage("manager.editor.debug.debug_form.execute_sql_in_debug"));
		executeSqlItem.setImage(ImageFactory.getImage(Images.RUN_INNER));
		
		new ToolItem(toolbar, SWT.SEPARATOR);
		
		chooseDebugObjItem = new ToolItem(toolbar, SWT.PUSH);
		chooseDebugObjItem.setToolTipText(Messages
				.getMessage("manager.editor.debug.debug_form.choose_object"));
		chooseDebugObjItem.setImage(ImageFactory.getImage(Images.OBJECT_CHOOSE));
		
		//工具栏与页签之间的分隔线
		new Label(comp,SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false,2,1));
		// The tab folder reuses the zero-spacing grid layout and fills the remaining height.
		tabFolder = new CTabFolder(comp, SWT.BOTTOM);
		tabFolder.setTabHeight(18);
		tabFolder.setLayout(gl);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 2, 1));
		
		// The menu is built after tabFolder exists, because its listeners are attached to the
		// folder.
		initDebugSqlTabMenu();
		tabFolder.setMenu(debugSqlTabMenu);

		startItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				startDebug();
			}
		});

		continueItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				continueDebug();
			}
		});

		pauseItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Pausing talks to the server while the run is active, so any failure is treated
				// as a lost connection and may clear the debug state.
				try {
					pauseDebug();
				} catch (Exception e1) {
					//异常情况,掉线或是捕获到中断
					reConnectAndClear(e1, true);
				}
			}
		});

		stopItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stopDebug();
			}
		});
		
		stepInItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stepIn();
			}
		});

		stepOverItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stepOver();
			}
		});
		stepReturnItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stepReturn();
			}
		});
		
		commitItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Commit is refused while a run is inited; in that case the items are disabled as
				// well. After a confirmed attempt both items are disabled whether it worked or
				// not.
				if(isInited()){
					//调试进行中不能进行提交和回滚
					SimpleMessageDialog.openError(sashForm.getShell(), Messages.getMessage("manager.editor.debug.debug_form.commit_can_not_use"));
					setCommitAndRollbackStatus(false);
					return;
				}
				boolean confirmed = SimpleMessageDialog.openQuestion(
						sashForm.getShell(),
						Messages.getMessage("manager.editor.debug.debug_form.whether_commit"));
				if(confirmed){
					try{
						debugDao.commit();
					}catch (Throwable e) {
						SimpleMessageDialog.openError(sashForm.getShell(), Messages.getMessage("manager.editor.debug.debug_form.failed_to_commit"),e);
					}finally{
						setCommitAndRollbackStatus(false);
					}
				}
			}
		});
		
		rollbackItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Same rules as commit: refused during a run, and disabled after any confirmed
				// attempt, successful or failed.
				if(isInited()){
					SimpleMessageDialog.openError(sashForm.getShell(), Messages.getMessage("manager.editor.debug.debug_form.rollback_can_not_use"));
					setCommitAndRollbackStatus(false);
					return;
				}
				boolean confirmed = SimpleMessageDialog.openQuestion(
						sashForm.getShell(),
						Messages.getMessage("manager.editor.debug.debug_form.whether_rollback"));
				if(confirmed){
					try{
						debugDao.rollback();
					}catch (Throwable e) {
						SimpleMessageDialog.openError(sashForm.getShell(), Messages.getMessage("manager.editor.debug.debug_form.failed_to_rollback"),e);
					}finally{
						setCommitAndRollbackStatus(false);
					}
				}
			}
		});
		
		executeSqlItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// The dialog is created lazily once with the debug DAO and reused, so its state
				// persists between clicks.
				if(executeSQLDialog == null){
					executeSQLDialog = new ExecuteSQLInDebugDialog(Display.getDefault().getActiveShell(),debugDao){
						@Override
						public void showDebuggerResult(DebuggerResult debuggerResult) {
							// Checks run in order and the first match shows an error and returns,
							// so a failing result is never displayed; only a result set reaches
							// the bottom folder, and any other outcome shows nothing.
							if(debuggerResult.getThrowable() != null){
								SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.editor.debug.debug_form.debugger_result_error",new Object[]{debuggerResult.getThrowable().getMessage()}),debuggerResult.getThrowable());
								return;
							}
							if(debuggerResult.isOverLengthLimit()){
								SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.editor.debug.debug_form.debugger_result_length_limit"));
								return;
							}
							if(debuggerResult.isOverCountLimit()){
								SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.editor.debug.debug_form.debugger_result_count_limit"));
								return;
							}
							if(debuggerResult.isHasLob()){
								SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.editor.debug.debug_form.debugger_result_no_support_lob"));
								return;
							}
							if(debuggerResult.isHasRS()){
								//展示结果包含结果集
								debugBottomTabFolder.createResultComp(debuggerResult);
							}
						}
					};
				}
				executeSQLDialog.open();
			}
		});
		
		chooseDebugObjItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each chosen object gets its call statement inserted into the call block in turn;
				// a null or empty choice does nothing.
				ObjectChooseDialog dialog = new ObjectChooseDialog(Display.getDefault().getActiveShell(),session,
						188);
				if(dialog.open()==Window.OK){
					QueryObject[] objects = dialog.getQueryObject();
					if(objects == null || objects.length == 0){
						return;
					}
					for(QueryObject object : objects){
						addCallSql(object.getObjectSchemaName(), object.getObjectName(), null, null);
					}
				}
			}
		});
		// The session is made current before the two support queries, as in the other DAO calls of
		// this class.
		SessionContext.setCurrentSession(session);
		supportExplain = debugDao.isSupportExplain();
		supportCursorExplain = debugDao.isSupportCursorExplain();
		
	}
	
	protected void reConnectAndClear(Throwable ex,boolean clearDebug) {
		// Leaves the inited state first, so the breakpoint and enable methods act locally while
		// the dialog is open.
		setInited(false);
		
		SQLException e = SQLUtil.getSqlException(ex);
		// The session is marked disconnected before the exception dialog is shown; the check
		// afterwards reads whether it is connected again.
		session.setConnect(false);
		
		SessionContext.setCurrentSession(session);
		ExceptionDialog.showException(WorkbenchManager.getActiveShell(), null, e, true);
		if(SessionContext.currentSession().isConnect()){
			// Clears only when the session reports being connected after the dialog and the caller
			// asked for it; startDebug passes false, as nothing was registered yet.
			if(clearDebug){
				clearDebug();
			}
		}
	}
	
	/**
	 * 在CALL_SQL中插入对象的调用语句
	 * @param schName
	 * @param objName
	 * @param subObjName
	 * @param paramList
	 */
	public boolean addCallSql(String schName, String objName, String subObjName, List<String> paramList) {
		DebugDatabaseObject debugDatabaseObject = null;
		int insertSQLIndex = 0 ;
		// A blank schema or object name is accepted silently and still reports true.
		if(StringUtil.isEmpty(schName) || StringUtil.isEmpty(objName)){
			return true;
		}
		// During a run, the object already synchronised by syncDebugObj is reused, looked up by
		// its full name; otherwise the call is built from a fresh lookup.
		if(isInited()){
			//调试已开始,优先使用已同步的调试对象
			DatabaseObject dbobj = getDrapObject(schName,objName,getDebugDBDaos());
			if(dbobj != null && debugObjMap.containsKey(dbobj.getFullName())){
				//存在
				debugDatabaseObject = debugObjMap.get(dbobj.getFullName());
			}else{
				debugDatabaseObject = getDebugDatabaseObject(schName, objName, subObjName, paramList);
			}
		}else{
			debugDatabaseObject = getDebugDatabaseObject(schName, objName, subObjName, paramList);
		}
		
		// An unknown object stops the run and throws a RuntimeException, which the caller has to
		// handle.
		if(debugDatabaseObject == null){
			stopDebug();
			throw new RuntimeException(Messages
					.getMessage("manager.editor.debug.debug_form.invalid_object"));
		}
		
		StyledText styledDebugText = callSqlTextViewer.getTextWidget();
		
		// The text changes only before a run or while the call block is editable; otherwise only
		// the tab selection below is done.
		if(!isInited() || callSqlTextViewer.isEditable()){
			String orgDebugText = styledDebugText.getText();
			if(!orgDebugText.trim().isEmpty()){
				Point p = styledDebugText.getSelection();
				// Inserts at the lower end of the selection, so selected text is kept and ends up
				// after the call.
				insertSQLIndex = Math.min(p.x, p.y);
				StringBuilder sb = new StringBuilder();
				sb.append(orgDebugText.substring(0, insertSQLIndex)).append(debugDatabaseObject.getCallSql() + StringUtil.LINE_SEPARATOR).append(orgDebugText.substring(insertSQLIndex));
				// the block declares the parameters of the program it calls, at the end of its DECLARE section
				int declareEnd = orgDebugText.startsWith("DECLARE") ? orgDebugText.indexOf("BEGIN") : -1;
				String declarations = parameterDeclarations(debugDatabaseObject);
				// Declarations go just before BEGIN, and only when the insertion point is at or
				// after BEGIN and the same text is not already declared there. This insert lies
				// before the call, so only the call's offset moves. Example: insertion point 40
				// and a 17-character declaration move the selection start to 57.
				if (declareEnd >= 0 && declareEnd <= insertSQLIndex && !orgDebugText.substring(0, declareEnd).contains(declarations)) {
					sb.insert(declareEnd, declarations);
					insertSQLIndex += declarations.length();
				}
				styledDebugText.setText(sb.toString());
				// Selects exactly the inserted call text, without the line separator that follows
				// it.
				styledDebugText.setSelection(insertSQLIndex, insertSQLIndex + debugDatabaseObject.getCallSql().length());
			}else{
				// An empty call block receives only the call, with no DECLARE/BEGIN/END skeleton
				// around it.
				styledDebugText.setText(debugDatabaseObject.getCallSql());
			}
			
			// Passes the call text to the bottom folder's init-variable scan with false;
			// startDebug scans the whole block with true and aborts when that scan fails.
			debugBottomTabFolder.scanDebugInitVar(debugDatabaseObject.getCallSql(),false);
		}
		
		// Every path returns true; the loop only changes which tab is shown when the object
		// already has a tab open.
		String objSymbol = debugDatabaseObject.getDatabaseObject().getFullName();
		CTabItem[] tabItems = tabFolder.getItems();
		for (CTabItem tabItem : tabItems) {
			if (tabItem.getText().equals(objSymbol)) {
				if(insertSQLIndex != -1){
					tabFolder.setSelection(CALL_SQL_TAB_INDEX);
				}else{
					tabFolder.setSelection(tabItem);
				}
				return true;
			}
		}
		return true;
	}
	/**
	 * 在TabFolder之内新建一个调试页签
	 * 
	 * @param schName
	 * @param objName
	 */
	public boolean addTabItem(String schName, String objName) {
		// Tabs opened through this overload are not closed when a run is cleared.
		return addTabItem(schName, objName, false);
	}
	public boolean addTabItem(String schName, String objName,boolean needCloseAfterFinish) {
		DebugDatabaseObject debugDatabaseObject = null;
		//名称为空时创建CALL_SQL页签
		if(!StringUtil.isEmpty(schName) && !StringUtil.isEmpty(objName)){
			// As in addCallSql, a running session prefers the synchronised object so the tab
			// matches the source on the server.
			if(isInited()){
				//调试已开始,优先使用已同步的调试对象
				DatabaseObject dbobj = getDrapObject(schName,objName,getDebugDBDaos());
				if(dbobj != null && debugObjMap.containsKey(dbobj.getFullName())){
					//存在
					debugDatabaseObject = debugObjMap.get(dbobj.getFullName());
				}else{
					debugDatabaseObject = getDebugDatabaseObject(schName, objName);
				}
			}else{
				debugDatabaseObject = getDebugDatabaseObject(schName, objName);
			}
			// An unknown object stops the run and throws instead of returning false.
			if(debugDatabaseObject == null){
				stopDebug();
				throw new RuntimeException(Messages
						.getMessage("manager.editor.debug.debug_form.invalid_object"));
			}
		}
		// With a null object this creates the call block the first time and returns null on later
		// calls, which makes the method report false.
		CTabItem tabItem = createDebugCTabItem(debugDatabaseObject,needCloseAfterFinish);
		if(tabItem == null){
			return false;
		}
		
		//如果没有填写初始化TEXT,就填写一下
		if(callSqlTextViewer != null){
			StyledText styledDebugText = callSqlTextViewer.getTextWidget();
			// An empty call block gets the DECLARE/BEGIN/END skeleton, with the caret placed on
			// the empty line before END.
			if(StringUtil.isEmpty(styledDebugText.getText())){
				styledDebugText.setText(createDebugInitCallSQL());
				styledDebugText.setSelection(getInitCallSQLStartIndex());
			}
		}
		
		return true;
	}
	
	/**
	 * Any other object type yields null, and its tab then shows no icon.
	 */
	private Image getImage(DatabaseObject dbobj) {
		Image image = null;
		if (dbobj instanceof Function) {
			image = ImageFactory.getImage(Images.FUNCTION);
		} else if (dbobj instanceof Procedure) {
			image = ImageFactory.getImage(Images.PROCEDURE);
		} else if (dbobj instanceof com.norrolix.manager.model.Class) {
			image = ImageFactory.getImage(Images.CLASS);
		} else if (dbobj instanceof com.norrolix.manager.model.Package) {
			image = ImageFactory.getImage(Images.PACKAGE);
		} else if (dbobj instanceof Trigger) {
			image = ImageFactory.getImage(Images.TRIGGER);
		} else if (dbobj instanceof Type) {
			image = ImageFactory.getImage(Images.TYPE);
		}
		return image;
	}
	/**
	 * Creates the call block first so it holds index 0; the opening object's tab then takes the
	 * selection, and the last line hands it back to the call block.
	 */
	private void initSourceComp() {
		addTabItem(null,null);
		if(obj != null){
			addTabItem(getSchName(obj), obj.getName());
		}
		//默认初始化调试窗口显示第一个CALLSQL_SQL
		tabFolder.setSelection(CALL_SQL_TAB_INDEX);
	}
	/**
	 * Triggers use their owner schema and the other listed types their schema; any other object
	 * gives "", and addTabItem then adds no tab for it.
	 */
	private String getSchName(DatabaseObject obj){
		if (obj instanceof Function) {
			return ((Function)obj).getSchema().getName();
		} else if (obj instanceof Procedure) {
			return ((Procedure)obj).getSchema().getName();
		} else if (obj instanceof com.norrolix.manager.model.Package) {
			return ((com.norrolix.manager.model.Package)obj).getSchema().getName();
		} else if (obj instanceof com.norrolix.manager.model.Class) {
			return ((com.norrolix.manager.model.Class)obj).getSchema().getName();
		} else if (obj instanceof Trigger) {
			return ((Trigger)obj).getOwnerSchema().getName();
		} else if (obj instanceof Type) {
			return ((Type)obj).getSchema().getName();
		}
		return "";
	}
	
	/**
	 * 刷新
	 */
	protected void refresh(final boolean forceStepReturn) {
		// Fetches the current execution position through the async executor and applies it in
		// doRefresh. A failed fetch is replaced by an empty RunningItem, so onFailure can stay
		// empty and doRefresh still runs.
		DebugAsyncExecutor.execute(sashForm.getShell(), session,
				new IDebugAsyncListener<RunningItem>() {

					public RunningItem execute() throws Throwable {
						try {
							return debugDao.getRunningItem();
						} catch (Throwable e2) {
							return new RunningItem();
						}
					}

					public void onFailure(Throwable caught) {
					}

					public void onSuccess(RunningItem result) {
						doRefresh(result,forceStepReturn);
					}
				});
	}

	private void doRefresh(RunningItem item,boolean forceStepReturn) {
		if (item.getLineNum() == 0 || !isInited()) {
			for (DebugSqlTextViewer sqlTv : debugSqlTextViewerMap.values()) {
				sqlTv.removeDebugLine();
				sqlTv.getPlsqlDebugRulerColumn().removeStackLine();
				sqlTv.getDebugVerticalRuler().immediateUpdate();
			}
			return;
		}
		
		// No schema but a method name marks an anonymous block. It counts as the current tab's
		// block only if the tab has more lines than the line number and the server line equals
		// that tab line wrapped in braces, e.g. "{x := 1;}" against line "x := 1;".
		if(StringUtil.isEmpty(item.getSchName()) && StringUtil.isNotEmpty(item.getMethodName())){
			//当前为匿名块
			if(getCurDebugSqlTextViewer()!=null &&
					getCurDebugSqlTextViewer().getTextWidget().getLineCount()>item.getLineNum() &&
					item.getLineContent().trim().equals("{"+getCurDebugSqlTextViewer().getTextWidget().getLine(item.getLineNum()-1).trim()+"}")){
				//当前页签匿名块
				debugBottomTabFolder.refresh(!forceStepReturn);
				goToRunningItem(item);
			}else{
				//当前页签没有该匿名块,跳出
				stepReturn(false,new DebugListener(){
					@Override
					public void afterDebuging() {
						super.afterDebuging();
						refresh(true);
					}
				});
			}
			return;
		}else{
			String lineContent = StringUtil.trimToEmpty(item.getLineContent());
			// A server line made only of braces with nothing inside is stepped out of, and the
			// listener then refreshes again with forceStepReturn set.
			if(lineContent.startsWith("{") && lineContent.endsWith("}")){
				lineContent = StringUtil.trimToEmpty(lineContent.substring(1,lineContent.length()-1));
				if(StringUtil.isEmpty(lineContent)){
					stepReturn(false,new DebugListener(){
						@Override
						public void afterDebuging() {
							super.afterDebuging();
							refresh(true);
						}
					});
					return;
				}
			}
		}
		// Makes sure the package or method of the position has a tab before its line is marked.
		boolean openTabFlag = openTabItem(item.getSchName(), 
				item.getPkgName(), 
				item.getMethodName(),
				item.getPkgFullName(),
				item.getMethodFullName());
		
		// If no tab can be opened, an invalid-object message goes to bottom tab 3 and no position
		// is marked.
		if(!openTabFlag){
			debugBottomTabFolder.getBottomTabFolder().setSelection(3);
			debugBottomTabFolder.appandMessageTextContent(Messages
					.getMessage("manager.editor.debug.debug_form.invalid_object"), true);
			debugBottomTabFolder.appandMessageTextContent(SystemUtil.LINE_SEPARATOR);
			debugBottomTabFolder.appandMessageTextContent(SystemUtil.LINE_SEPARATOR);
			return;
		}
		
		// The bottom folder is told the negation of forceStepReturn, both here and in the
		// anonymous-block branch.
		debugBottomTabFolder.refresh(!forceStepReturn);

		goToRunningItem(item);
	}
	private boolean openTabItem(String schName, String pkgName,
			String methodName, String pkgFullName, String methodFullName) {
		// Packages get one tab keyed by the package full name, standalone methods one keyed by the
		// method full name. An existing tab or an empty full name counts as success, and new tabs
		// are flagged to close when the run is cleared.
		boolean openTabFlag = true;
		if (StringUtil.isNotEmpty(pkgName)) {
			if (tabItemMap.get(pkgFullName) == null
					&& StringUtil.isNotEmpty(pkgFullName)) {
				openTabFlag = addTabItem(schName, pkgName, true);
			}
		} else {
			if (tabItemMap.get(methodFullName) == null
					&& StringUtil.isNotEmpty(methodFullName)) {
				openTabFlag = addTabItem(schName, methodName, true);
			}
		}
		return openTabFlag;
	}
	private void goToRunningItem(RunningItem item) {
		// Falls back to the call block when the position is in it or when its object tab cannot be
		// found.
		if (item.isCallSql()) {
			tabFolder.setSelection(CALL_SQL_TAB_INDEX);
		} else {

			CTabItem tabItem = null;
			if (StringUtil.isNotEmpty(item.getPkgName())) {
				tabItem = tabItemMap.get(item.getPkgFullName());
			} else if (StringUtil.isNotEmpty(item.getMethodName())) {
				tabItem = tabItemMap.get(item.getMethodFullName());
			}
			if(tabItem == null){
				tabFolder.setSelection(CALL_SQL_TAB_INDEX);
			}else{
				tabFolder.setSelection(tabItem);
			}
		}
	}

	/**
	 * 在调试的时候添加断点
	 * @param breakPoint 断点
	 */
	public void addBreakPoint(final DebugRulerColumn debugRulerColumn,final List<BreakPoint> columnBreakPoints, final BreakPoint breakPoint) {
		// Before a run, breakpoints are only recorded locally; initDebug sends breakpointList to
		// the server when the next run starts.
		if(!isInited()){
			//没初始化,仅仅set本地就可以,然后存下来
			breakPointList.add(breakPoint);
			debugBottomTabFolder.refreshBreakPointTv();
			columnBreakPoints.add(breakPoint);
			debugRulerColumn.redraw();
			return;
		}
		// During a run, the breakpoint is set on the server first and local lists change only from
		// the returned value.
		DebugAsyncExecutor.execute(debugRulerColumn.getControl().getShell(),
				session, new IDebugAsyncListener<BreakPoint>() {

					public BreakPoint execute() throws Throwable {
						return debugDao.setBreakPoint(breakPoint);
					}

					public void onFailure(Throwable caught) {
						if (caught instanceof SQLException) {
							// Only an SQLException with error code 6001 is handled, through the
							// same reconnect path as elsewhere; the breakpoint is then still added
							// to the ruler's list and drawn. Any other failure is ignored.
							if(((SQLException) caught).getErrorCode() == 6001){
								//掉线
								reConnectAndClear(caught,true);
								debugBottomTabFolder.refreshBreakPointTv();
								columnBreakPoints.add(breakPoint);
								debugRulerColumn.redraw();
							}
						}
					}

					public void onSuccess(BreakPoint result) {
						BreakPoint bp = result;

						// A null result leaves the lists unchanged and only refreshes the table; a
						// result already in breakPointList by equals is not added a second time.
						if (bp == null) {
							debugBottomTabFolder.refreshBreakPointTv();
						} else {
							if(!breakPointList.contains(bp)){
								breakPointList.add(bp);
								columnBreakPoints.add(bp);
							}
							debugBottomTabFolder.refreshBreakPointTv();
							debugRulerColumn.redraw();
						}
					}
				});
	}
	/**
	 * 在调试的时候删除断点
	 * @param breakPoint 断点
	 */
	public void removeBreakPoint(final DebugRulerColumn debugRulerColumn, final List<BreakPoint> bpList, final BreakPoint breakPoint) {
		// debugRulerColumn may be null; then only the shared list and the breakpoint table change.
		if(!isInited()){
			breakPointList.remove(breakPoint);
			if(debugRulerColumn != null){
				bpList.remove(breakPoint);
				debugRulerColumn.redraw();
			}
			debugBottomTabFolder.refreshBreakPointTv();
			return;
		}
		// During a run, local state changes only after the server has cancelled the breakpoint;
		// any failure goes through reconnect and clear.
		DebugAsyncExecutor.execute(debugBottomTabFolder.getBottomTabFolder()
				.getShell(), session, new IDebugAsyncListener<Void>() {

			public Void execute() throws Throwable {
				debugDao.cancelBreakPoint(breakPoint);
				return null;
			}

			public void onFailure(Throwable caught) {
				reConnectAndClear(caught,true);
			}

			public void onSuccess(Void result) {
				breakPointList.remove(breakPoint);
				if(debugRulerColumn != null){
					bpList.remove(breakPoint);
					debugRulerColumn.redraw();
				}
				debugBottomTabFolder.refreshBreakPointTv();
			}
		});

	}
	/**
	 * 在调试的时候删除多个断点
	 * @param breakPoints 断点
	 */
	public void removeBreakPoints(final List<BreakPoint> breakPoints,final IDebugAsyncListener<List<BreakPoint>> debugAsyncListener) {
		// The breakpoints leave the local list before the server call, so they are gone locally
		// even if the cancel fails. The listener gets the given list before a run, the server's
		// list during one, and nothing on failure.
		breakPointList.removeAll(breakPoints);
		if(!isInited()){
			debugBottomTabFolder.refreshBreakPointTv();
			debugAsyncListener.onSuccess(breakPoints);
			return;
		}
		DebugAsyncExecutor.execute(debugBottomTabFolder.getBottomTabFolder()
				.getShell(), session, new IDebugAsyncListener<List<BreakPoint>>() {

					public List<BreakPoint> execute() throws Throwable {
						return debugDao.cancelBreakPoints(breakPoints);
					}

			public void onFailure(Throwable caught) {
				reConnectAndClear(caught,true);
			}

			public void onSuccess(List<BreakPoint> result) {
				debugAsyncListener.onSuccess(result);
			}
		});

	}

	/**
	 * 根据BreakPoint重新绘制对应的DebugSqlTextViewer
	 * @param bp
	 */
	public void refreshDebugSqlTextViewer(BreakPoint bp) {
		DebugSqlTextViewer tv = null;
		// Finds the tab by package full name, then by method full name, else the call block; a
		// breakpoint whose tab is closed repaints nothing.
		if(StringUtil.isNotEmpty(bp.getPkgName())){
			tv = debugSqlTextViewerMap.get(bp.getPkgFullName());
		}else if(StringUtil.isNotEmpty(bp.getMethodName())){
			tv = debugSqlTextViewerMap.get(bp.getMethodFullName());
		}else{
			tv = getCallSqlTextViewer();
		}
		if(tv != null){
			tv.getDebugVerticalRuler().immediateUpdate();
		}
	}

	
	public void clearDebug() {
		// inited goes false first, so enable and the breakpoint methods work locally from here on.
		setInited(false);
		
		debugObjMap.clear();
		if (sashForm != null && !sashForm.isDisposed()) {
			// The server cleanup runs async and swallows its own errors, so onSuccess and
			// afterClear still reset the UI.
			DebugAsyncExecutor.execute(sashForm.getShell(), session,
					new IDebugAsyncListener<Void>() {
						public Void execute() throws Throwable {
							try{
								debugDao.clearDebug(debugBottomTabFolder.getValidDebugInitVarList());
							}catch(Throwable e){
								//无论如何都要清除前台数据
							}
							return null;
						}

						public void onFailure(Throwable caught) {
						}

						public void onSuccess(Void result) {
							afterClear();
						}
					});
		}
		//判断是否有临时对象在TAB中出现,如果出现,则释放
		List<String> removeObjSymbols = new ArrayList<String>();
		for(DebugSqlTextViewer debugSqlTextViewer : debugSqlTextViewerMap.values()){
			if(debugSqlTextViewer.isNeedCloseAfterFinish()){
				removeObjSymbols.add(debugSqlTextViewer.getObjSymbol());
			}
		}
		for(String removeObjSymbol : removeObjSymbols){
			debugSqlTextViewerMap.remove(removeObjSymbol);
			tabItemMap.get(removeObjSymbol).dispose();
			tabItemMap.remove(removeObjSymbol);
		}
	}
	/**
	 * 打印调试执行的时间
	 */
	public void printDebugUsedTime(){
		// Milliseconds are shown as seconds with two decimals, e.g. 1234 gives "1.23"; zero or a
		// negative time prints nothing.
		long usedTime = debugDao.getExcutedTime();
		if(usedTime > 0){
			debugBottomTabFolder
					.appandMessageTextContent(Messages
							.getMessage(
									"manager.editor.debug.debug_form.debug_executed_time",
									new Object[] { String.format("%.2f", usedTime/1000d)})
							+ SystemUtil.LINE_SEPARATOR);
		}
	}

	private void afterClear() {
		//设置breakpoint的systemEnable为false
		for(BreakPoint tmpBp : breakPointList){
			tmpBp.setSystemEnable(false);
		}
		// SWTException is caught so that a view disposed while the async cleanup was running is
		// left alone.
		try{
			//清除result部分数据
			debugBottomTabFolder.clearDebug();
			//清除光标
			refresh(false);
			//恢复至编辑状态
			enable(false, false);
			
			tabFolder.setSelection(CALL_SQL_TAB_INDEX);
			
			//如果不是由于执行结束引起的事件,则手动同步一次
			// A natural end fetches its last output only here too, so both ends sync.
			debugBottomTabFolder.syncRefreshOutputText();
			//设置输出台结果图标
			if(StringUtil.isNotEmpty(debugBottomTabFolder.getOutputTextContent())){
				debugBottomTabFolder.setOutPutTabItemImage(Images.OK);
			}
			try{
				// A failing isFinished check leaves commit and rollback disabled.
				if(debugDao.isFinished()){
					//执行结束后才允许提交和回滚
					setCommitAndRollbackStatus(true);
				}
			}catch (Throwable e) {
			}
		}catch(SWTException e){
			//控件已释放
		}
		
	}

	private void initDebug(String sql,List<DebugInitVar> debugInitVarList) throws Exception {
		// Opens the server session with the call block, the escape-processing preference and the
		// init variables, then re-registers the locally kept breakpoints.
		SessionContext.setCurrentSession(session);
		debugDao.tryInitDebug(sql, IsqlPreference.isEscapeProcessing(), debugInitVarList);
		
		//将breakPointList中的BreakPoint重新设置到服务器
		Map<String,List<BreakPoint>> map = DebugFunctionsUtil.getBreakPointsMap(debugDao,breakPointList);
		
		// getBreakPointsMap returns the breakpoints grouped by tab key. Tabs missing from the map
		// keep their ruler list, but every tab is repainted.
		debugBottomTabFolder.refreshBreakPointTv();
		
		//根据返回的Map重新绘制各页签的RulerColumn
		for(String tabName : debugSqlTextViewerMap.keySet()){
			DebugSqlTextViewer sqlTv = debugSqlTextViewerMap.get(tabName);
			List<BreakPoint> list = map.get(tabName);
			if(list != null){
				sqlTv.getPlsqlDebugRulerColumn().setBpList(list);
			}
			sqlTv.getDebugVerticalRuler().immediateUpdate();
		}
		
	}

	private boolean startDebug() {
		// Output from the last run and the stop flag are cleared before anything else, even if the
		// start fails.
		debugBottomTabFolder.clearMessageTextContent();
		debugBottomTabFolder.clearOutputTextContent();
		
		setStoppedByButton(false);
		
		String sql = callSqlTextViewer.getTextWidget().getText();
		// An empty call block only writes a message and starts nothing.
		if(StringUtil.isEmpty(sql)){
			debugBottomTabFolder.appandMessageTextContent(Messages
					.getMessage("manager.editor.debug.debug_form.no_sql"), true);
			debugBottomTabFolder.appandMessageTextContent(SystemUtil.LINE_SEPARATOR);
			debugBottomTabFolder.appandMessageTextContent(SystemUtil.LINE_SEPARATOR);
			return false;
		}
		boolean scanned = debugBottomTabFolder.scanDebugInitVar(getCallSqlTextViewer().getText(),true);
		if(!scanned){
			return false;
		}
		
		//在执行前禁用事务
		setCommitAndRollbackStatus(false);
		// Breakpoints are registered and objects re-synchronised before inited turns true, so any
		// failure leaves the form in its editing state.
		try {
			List<DebugInitVar> debugInitVarList = debugBottomTabFolder.getValidDebugInitVarList();
			initDebug(sql,debugInitVarList);
			//同步调试对象
			syncDebugObj();
			setInited(true);
		}catch (Throwable e) {
			SQLException se = SQLUtil.getSqlException(e);
			// Error code 6001 takes the reconnect path without clearing, since no run was started.
			if (se != null && se.getErrorCode() == 6001) {
				reConnectAndClear(e,false);
				return false;
			} else {
				// For an SQLException anywhere in the chain, the messages of it and its causes go
				// to the message pane, one per line, with empty ones skipped.
				if(se != null){
					StringBuilder sb = new StringBuilder();
					Throwable tmpThrowable = se;
					while(tmpThrowable != null){
						String tmpStr = tmpThrowable.getMessage();
						if(StringUtil.isNotEmpty(tmpStr)){
							sb.append(tmpStr).append(SystemUtil.LINE_SEPARATOR);
						}
						tmpThrowable = tmpThrowable.getCause();
					}
					showStartDebugException(sb.toString());
					return false;
				}
				// A DebugSqlException in the cause chain shows the whether_support_debug dialog;
				// any other failure shows the start error with the exception.
				DebugSqlException debugSqlException = getDebugSqlException(e);
				if (debugSqlException != null) {
					SimpleMessageDialog.openError(sashForm.getShell(), Messages.getMessage("manager.editor.debug.debug_form.whether_support_debug"));
				} else {
					SimpleMessageDialog
						.openError(
								sashForm.getShell(),
								Messages
								.getMessage(
										"manager.editor.debug.debug_form.start_debug_error",
										new Object[] { e.getMessage() }),
										e);
				}
			}
			return false;
		}
		// DebugEngine runs the start action only after a successful init; the listener switches
		// the toolbar between its running and paused states.
		DebugEngine.execute(this, SQLDebugger.ACTION_TYPE_START, new DebugListener());
		return true;
	}
	private void showStartDebugException(String message) {
		// Shows the reedit-SQL note with the trimmed detail in the message pane, then brings the
		// call block to front for editing.
		debugBottomTabFolder.getBottomTabFolder().setSelection(DebugBottomTabFolder.DEBUG_BOTTOM_TAB_ITEM_MESSAGE);
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.getMessage("manager.editor.debug.debug_form.reedit_sql"));
		sb.append(SystemUtil.LINE_SEPARATOR);
		if(StringUtil.isNotEmpty(message)){
			sb.append(SystemUtil.LINE_SEPARATOR);
			sb.append(StringUtil.trimToEmpty(message));
			sb.append(SystemUtil.LINE_SEPARATOR);
		}
		debugBottomTabFolder.appandMessageTextContent(sb.toString(), true);
		tabFolder.setSelection(CALL_SQL_TAB_INDEX);
	}
	
	/**
	 * Default engine listener: while the engine runs only pause and stop are on, and afterwards
	 * the stepping items are on. Once clearDebug has reset inited, enable ignores both calls.
	 */
	class DebugListener implements IDebugListener {
		public void beforeDebuging() {
			enable(false, true);
		}

		public void afterDebuging() {
			enable(true, false);
		}
	}
	/**
	 * 调用db相关函数，获取相应对象
	 * @param schName
	 * @param objName
	 * @return
	 */
	private DatabaseObject getDrapObject(String schName, String objName,DebugFunctionsUtil.DebugDBDaos daos) {
		// Resolves the object with the given DAOs; the full name of the result is the key into
		// debugObjMap.
		SessionContext.setCurrentSession(session);
		return DebugFunctionsUtil.getDrapObject(schName,objName,daos);
	}

	/**
	 * 调用db相关函数，获取debugdatabaseobject对象
	 * @param schName
	 * @param objName
	 * @return
	 */
	private DebugDatabaseObject getDebugDatabaseObject(String schName, String objName) {
		return getDebugDatabaseObject(schName, objName, null, null);
	}
	private DebugDatabaseObject getDebugDatabaseObject(String schName, String objName, String subObjName, List<String> paramList) {
		// The session is made current before DebugFunctionsUtil builds the object with the bundled
		// DAOs.
		SessionContext.setCurrentSession(session);
		return DebugFunctionsUtil.getDebugDatabaseObject(schName, objName,subObjName,getDebugDBDaos(),paramList);
	}
	
	/**
	 * 创建调试的TAB页面
	 * @param debugDatabaseObject 若为空,则是初始化时调用,此时,该Sql输入框视为可编辑状态.否则,视为不可编辑状态;
	 * @param needCloseAfterFinish 调试结束之后是否需要关闭
	 */
	private CTabItem createDebugCTabItem(
			DebugDatabaseObject debugDatabaseObject,boolean needCloseAfterFinish) {
		// A null object means the call block. It is created at most once, under the symbol DEBUG,
		// editable and without a close button; a second request returns null.
		String objSymbol = "";
		CTabItem item;
		if(debugDatabaseObject == null){
			if(callSqlTextViewer != null){
				return null;
			}
			//Call_sql不允许被用户关闭
			item = new CTabItem(tabFolder, SWT.NONE);
			objSymbol = "DEBUG";
		}else{
			// Object tabs can be closed and are keyed by the object's full name.
			item = new CTabItem(tabFolder, SWT.CLOSE);
			objSymbol = debugDatabaseObject.getDatabaseObject().getFullName();
		}
		item.setText(objSymbol);
		DebugSqlTextViewer tv = new DebugSqlTextViewer(this, tabFolder,
				objSymbol);
		tv.setNeedCloseAfterFinish(needCloseAfterFinish);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		tv.getControl().setLayoutData(gd);
		item.setControl(tv.getControl());
		StyledText styledText = tv.getTextWidget();
		
		if(debugDatabaseObject == null){
			styledText.setEditable(true);
			callSqlTextViewer = tv;
		}else{
			item.setImage(getImage(debugDatabaseObject.getDatabaseObject()));
			tv.setDebugDatabaseObject(debugDatabaseObject);
			//除了call_sql页签均为只读状态
			styledText.setEditable(false);
			// The text is replaced only when it differs from the object's debug source.
			if(!styledText.getText().equals(debugDatabaseObject.getDebugSql())){
				styledText.setText(debugDatabaseObject.getDebugSql());
			}
			item.addDisposeListener(new DisposeListener() {
	
				public void widgetDisposed(DisposeEvent e) {
					// The tab text is the key, which always equals the objSymbol given to setText
					// above.
					String tabName = ((CTabItem) e.widget).getText();
					debugSqlTextViewerMap.remove(tabName);
					tabItemMap.remove(tabName);
				}
			});
		}
		debugSqlTextViewerMap.put(objSymbol, tv);
		tabItemMap.put(objSymbol, item);

		// The new tab is selected at once, so opening a tab while stepping shows it.
		tabFolder.setSelection(item);
		
		//将对应的BreakPoint加入到其中,并标记重绘
		List<BreakPoint> list = new ArrayList<BreakPoint>();
		// Breakpoints are matched by package full name when one is set, else by method full name;
		// the DEBUG tab matches none of them here.
		for(BreakPoint tmpBreakPoint : breakPointList){
			String objFullName = "";
			if (StringUtil.isNotEmpty(tmpBreakPoint.getPkgName())) {
				objFullName = tmpBreakPoint.getPkgFullName();
			} else if (StringUtil.isNotEmpty(tmpBreakPoint.getMethodName())) {
				objFullName = tmpBreakPoint.getMethodFullName();
			}
			if(objSymbol.equals(objFullName)){
				list.add(tmpBreakPoint);
			}
		}
		//将STACK置于控件之中.
		List<StackItem> stackList = debugBottomTabFolder.getStackItemsFromTv();
		StackItem topStackItem = null;
		// Only the first depth-0 stack frame is examined; the loop breaks after it and marks the
		// top line only if that frame belongs to this tab.
		for(StackItem tmpStackItem : stackList){
			if(tmpStackItem.getDepth()!= 0){
				continue;
			}
			String objFullName = "";
			if (StringUtil.isNotEmpty(tmpStackItem.getPkgName())) {
				objFullName = tmpStackItem.getPkgFullName();
			} else if (StringUtil.isNotEmpty(tmpStackItem.getMethodName())) {
				objFullName = tmpStackItem.getMethodFullName();
			}
			if(objSymbol.equals(objFullName)){
				topStackItem = tmpStackItem;
			}
			break;
		}
		if(topStackItem != null){
			tv.setDebugLine(topStackItem.getLineNum(), true,true);
			tv.getPlsqlDebugRulerColumn().setStackLine(new int[]{topStackItem.getLineNum()}, new boolean[]{true});
		}
		
		tv.getPlsqlDebugRulerColumn().setBpList(list);
		tv.getDebugVerticalRuler().immediateUpdate();
		return item;
	}
	/**
	 * 根据堆栈结果重绘光标
	 */
	public void redrawStackItems() {
		// All markers are cleared first, then stack frames are grouped by the viewer they belong
		// to.
		List<StackItem> stackItemList = debugBottomTabFolder.getStackItemsFromTv();
		//先清除所有的光标
		for(DebugSqlTextViewer sqlTv : debugSqlTextViewerMap.values()){
			sqlTv.removeDebugLine();
			sqlTv.getPlsqlDebugRulerColumn().removeStackLine();
			sqlTv.getDebugVerticalRuler().immediateUpdate();
		}
		
		Map<DebugSqlTextViewer,List<StackItem>> sqlTvStackItemMap = new HashMap<DebugSqlTextViewer, List<StackItem>>();
		for(StackItem tmpStackItem : stackItemList){
			DebugSqlTextViewer sqlTv;
			// A frame is placed by its object full name, then by its parent. A parent named
			// dbg_main means the call block, otherwise the parent full name is used; as a last
			// resort the tab is opened.
			if (StringUtil.isNotEmpty(tmpStackItem.getObjName())) {
				sqlTv = debugSqlTextViewerMap.get(tmpStackItem.getObjFullName());
				if(sqlTv == null && StringUtil.isNotEmpty(tmpStackItem.getParentObjName())){
					//父对象为调试主块时定位到CALL_SQL
					if("dbg_main".equals(tmpStackItem.getParentObjName())){
						sqlTv = callSqlTextViewer;
					}else{
						sqlTv = debugSqlTextViewerMap.get(tmpStackItem.getParentObjFullName());
					}
				}
				if(sqlTv == null){
					//为了防止找不到的情形,在此刻尝试open一下
					openTabItem(tmpStackItem.getSchName(), 
							tmpStackItem.getPkgName(), 
							tmpStackItem.getMethodName(),
							tmpStackItem.getPkgFullName(),
							tmpStackItem.getMethodFullName());
					sqlTv = debugSqlTextViewerMap.get(tmpStackItem.getObjFullName());
				}
			} else {
				sqlTv = callSqlTextViewer;
			}
			// A frame that cannot be placed writes a message, stops the run and returns, leaving
			// every tab unmarked.
			if(sqlTv == null){
				debugBottomTabFolder.getBottomTabFolder().setSelection(DebugBottomTabFolder.DEBUG_BOTTOM_TAB_ITEM_MESSAGE);
				StringBuilder sb = new StringBuilder();
				sb.append(Messages.getMessage("manager.editor.debug.debug_form.invalid_object"))
				.append(SystemUtil.LINE_SEPARATOR)
				.append(SystemUtil.LINE_SEPARATOR);
				debugBottomTabFolder.appandMessageTextContent(sb.toString(), true);
				stopDebug();
				return;
			}
			
			if(sqlTvStackItemMap.get(sqlTv) == null){
				sqlTvStackItemMap.put(sqlTv, new ArrayList<StackItem>());
			}
			sqlTvStackItemMap.get(sqlTv).add(tmpStackItem);
		}
		for(Map.Entry<DebugSqlTextViewer, List<StackItem>> enter : sqlTvStackItemMap.entrySet()){
			DebugSqlTextViewer sqlTv = enter.getKey();
			List<StackItem> stackItems = enter.getValue();
			int[] lineNums = new int[stackItems.size()];
			boolean[] isTopStacks = new boolean[stackItems.size()];
			int i = 0;
			for(StackItem tmpStackItem : stackItems){
				lineNums[i] = tmpStackItem.getLineNum();
				isTopStacks[i] = tmpStackItem.getDepth() == 0;
				sqlTv.setDebugLine(tmpStackItem.getLineNum(),tmpStackItem.getDepth() == 0,tmpStackItem.getDepth() == 0);
				i++;
			}
			sqlTv.getPlsqlDebugRulerColumn().setStackLine(lineNums, isTopStacks);
			sqlTv.getDebugVerticalRuler().immediateUpdate();
		}
		// Brings the tab of the first frame to front when that tab is open under its object full
		// name.
		if(stackItemList.size() > 0){
			CTabItem tabItem = tabItemMap.get(stackItemList.get(0).getObjFullName());
			if (tabItem != null) {
				tabFolder.setSelection(tabItem);
			}
		}
	}
	public DebugSqlTextViewer getCallSqlTextViewer() {
		return callSqlTextViewer;
	}
	
	private void syncDebugObj() {
		// Reloads every object tab at run start so it matches the current source on the server.
		// Index 0 of getDebugNames is the schema; index 1 is the name, or index 2 when index 1 is
		// empty.
		debugObjMap.clear();
		for(String tabName : debugSqlTextViewerMap.keySet()){
			DebugSqlTextViewer tv = debugSqlTextViewerMap.get(tabName);
			if(tv == callSqlTextViewer){
				continue;
			}
			String[] debuNames = tv.getDebugDatabaseObject().getDebugNames();
			String objName = "";
			if(StringUtil.isNotEmpty(debuNames[1])){
				objName = debuNames[1];
			}else{
				objName = debuNames[2];
			}
			DebugDatabaseObject newDebugDatabaseObject = getDebugDatabaseObject(debuNames[0], objName);
			// Objects not found keep their old source and stay out of debugObjMap, so addCallSql
			// and addTabItem look them up again.
			if(newDebugDatabaseObject != null){
				tv.setDebugDatabaseObject(newDebugDatabaseObject);
				//debug期间为俩者进行同步.
				if(!tv.getTextWidget().getText().equals(newDebugDatabaseObject.getDebugSql())){
					tv.getTextWidget().setText(newDebugDatabaseObject.getDebugSql());
				}
				debugObjMap.put(tabName, newDebugDatabaseObject);
			}
			
		}
	}
	private void initDebugSqlTabMenu() {
		debugSqlTabMenu = new Menu(sashForm.getShell(),SWT.POP_UP);
		closeTabItem = new MenuItem(debugSqlTabMenu, SWT.PUSH);
		closeTabItem.setText(Messages.getMessage("manager.editor.debug.debug_form.close_tab_item"));
		final MenuItem closeOtherTabItem = new MenuItem(debugSqlTabMenu, SWT.PUSH);
		closeOtherTabItem.setText(Messages.getMessage("manager.editor.debug.debug_form.close_other_tab_item"));
		final MenuItem closeAllTabItem = new MenuItem(debugSqlTabMenu, SWT.PUSH);
		closeAllTabItem.setText(Messages.getMessage("manager.editor.debug.debug_form.close_all_tab_item"));
		
		closeTabItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CTabItem tabItem = tabFolder.getSelection();
				// getShowClose is false only for the call block, so no menu item ever closes it.
				if(tabItem.getShowClose()){
					tabItem.dispose();
				}
			}
		});
		closeOtherTabItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CTabItem selectTabItem = tabFolder.getSelection();
				for (CTabItem tabItem : tabFolder.getItems()) {
					if (tabItem.getShowClose() && selectTabItem != tabItem) {
						tabItem.dispose();
					}
				}
			}
		});
		closeAllTabItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (CTabItem tabItem : tabFolder.getItems()) {
					if (tabItem.getShowClose()) {
						tabItem.dispose();
					}
				}
			}
		});
		tabFolder.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				// With the call block selected, close is off, and the other two items need another
				// tab. With another tab selected and exactly two tabs, no other closable tab
				// exists, so close-others is off.
				int tabNum = tabFolder.getItems().length;
				if (tabFolder.getSelectionIndex() == CALL_SQL_TAB_INDEX) {
					closeTabItem.setEnabled(false);
					if (tabNum == 1) {
						closeOtherTabItem.setEnabled(false);
						closeAllTabItem.setEnabled(false);
					} else {
						closeOtherTabItem.setEnabled(true);
						closeAllTabItem.setEnabled(true);
					}
				} else {
					closeTabItem.setEnabled(true);
					if (tabNum == 2) {
						closeOtherTabItem.setEnabled(false);
						closeAllTabItem.setEnabled(true);
					} else {
						closeOtherTabItem.setEnabled(true);
						closeAllTabItem.setEnabled(true);
					}
				}
			}
		});
		tabFolder.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Keeps find/replace working on the text of the tab now shown.
				debugEditor.changeFindReplaceTarget();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	public List<Variable> getVariableList() {
		return variableList;
	}
	public void setVariableList(List<Variable> variableList) {
		this.variableList = variableList;
	}
	
	private String createDebugInitCallSQL() {
		return createDebugInitCallSQL("");
	}
	/** The call block; its DECLARE section gets the parameters of the programs whose calls are inserted (addCallSql). */
	public String createDebugInitCallSQL(String sql) {
		// Given "p(1);", the result is DECLARE, a variable hint line, BEGIN, a test-SQL hint line,
		// the p(1); line, a blank line and END, each followed by the line separator.
		StringBuilder sb = new StringBuilder();
		sb.append("DECLARE").append(SystemUtil.LINE_SEPARATOR);
		sb.append("\t").append("--").append(Messages.getMessage("manager.editor.debug.debug_form.init_call_sql_var"))
				.append(SystemUtil.LINE_SEPARATOR);
		sb.append("BEGIN").append(SystemUtil.LINE_SEPARATOR);
		sb.append("\t").append("--").append(Messages.getMessage("manager.editor.debug.debug_form.init_call_sql_test_sql"));
		sb.append(SystemUtil.LINE_SEPARATOR);
		if(StringUtil.isNotEmpty(sql)){
			sb.append(sql).append(SystemUtil.LINE_SEPARATOR);
		}
		sb.append(SystemUtil.LINE_SEPARATOR);
		sb.append("END").append(SystemUtil.LINE_SEPARATOR);
		return sb.toString();
	}
	/** One declaration per parameter of a procedure or function debugged, as its call binds them; "" for other objects. */
	private String parameterDeclarations(DebugDatabaseObject debugObject) {
		// Only Procedure instances get declarations; any other object, or null, gives an empty
		// string, so addCallSql inserts nothing.
		if (debugObject == null || !(debugObject.getDatabaseObject() instanceof Procedure)) {
			return "";
		}
		Procedure proc = (Procedure) debugObject.getDatabaseObject();
		List<Parameter> parameters = proc.getParameters();
		if (parameters == null || parameters.isEmpty()) {
			// Falls back to the procedure DAO when the model carries no parameters.
			parameters = procDao.getParameters(proc);
		}
		StringBuilder sb = new StringBuilder();
		for (Parameter parameter : parameters) {
			// Return parameters are skipped; a length is added only for CHAR types with a positive
			// precision. E.g. VARCHAR with 20 gives "\tname VARCHAR(20);", while NUMBER with 10
			// gives "\tname NUMBER;".
			if (parameter.getType() != Parameter.TYPE_RETURN) {
				sb.append("\t").append(parameter.getName()).append(" ").append(parameter.getDataType());
				if (parameter.getPrecision() > 0 && parameter.getDataType().toUpperCase().contains("CHAR")) {
					sb.append("(").append(parameter.getPrecision()).append(")");
				}
				sb.append(";").append(SystemUtil.LINE_SEPARATOR);
			}
		}
		return sb.toString();
	}
	private int getInitCallSQLStartIndex() {
		// Subtracts END, its line separator and one more character from the skeleton's length;
		// with a one-character separator this is the start of the empty line before END.
		return createDebugInitCallSQL().length() -"END".length() - 1 - 1;
	}

	/**
	 * 点击继续调试
	 */
	public void continueDebug() {
		// The public step methods check both the inited flag and their toolbar item, so callers
		// outside the toolbar follow the same enabling as the buttons.
		if (!isInited()) {
			return;
		}
		if (!continueItem.isEnabled()) {
			return;
		}
		DebugEngine.execute(this, SQLDebugger.ACTION_TYPE_CONTINUE, new DebugListener());
	}

	/**
	 * 点击暂停调试按钮
	 */
	public void pauseDebug() throws SQLException{
		// Failures propagate to the caller; the toolbar listener turns them into a reconnect.
		DebugEngine.pause(this);
	}
	public boolean isInited() {
		return inited;
	}
	public void setInited(boolean inited) {
		this.inited = inited;
	}
	
	public boolean isSupportExplain() {
		return supportExplain;
	}
	public Map<String, CTabItem> getTabItemMap(){
		return tabItemMap;
	}
	public void stopDebug() {
		// Pause and stop are disabled at once to prevent a second stop before DebugEngine
		// finishes.
		pauseItem.setEnabled(false);
		stopItem.setEnabled(false);
		// The flag is set before DebugEngine stops the run; startDebug resets it to false.
		setStoppedByButton(true);
		DebugEngine.stop(this);
	}
	public void stepIn() {
		if(!isInited()){
			return;
		}
		if (!stepInItem.isEnabled()) {
			return;
		}
		DebugEngine.execute(this, SQLDebugger.ACTION_TYPE_STEP_IN, new DebugListener());
	}
	public void stepOver() {
		if(!isInited()){
			return;
		}
		if (!stepOverItem.isEnabled()) {
			return;
		}
		DebugEngine.execute(this, SQLDebugger.ACTION_TYPE_STEP_OVER,
				new DebugListener());
	}
	
	public void stepReturn() {
		stepReturn(true,new DebugListener());
	}
	/**
	 * With checkUi false the toolbar item is not checked; doRefresh uses this to step out of
	 * blocks with a listener that refreshes again.
	 */
	public void stepReturn(boolean checkUi,DebugListener debugListener) {
		if(!isInited()){
			return;
		}
		if (!stepReturnItem.isEnabled() && checkUi) {
			return;
		}
		DebugEngine
				.execute(this, SQLDebugger.ACTION_TYPE_STEP_RETURN, debugListener);
	}
	
	/**
	 * 设置调试窗口的工具栏是否可用
	 * @param enableDebug true 调试暂停于某行,可单步执行
	 * @param enablePause true 调试正在运行
	 */
	public void enable(boolean enableDebug, boolean enablePause) {
		// Before a run, any request to enable stepping or pausing is ignored. Examples:
		// enable(true,false) while paused turns on stop, continue, the three steps, execute SQL
		// and object choice; enable(false,true) while running leaves only pause and stop on.
		if(!isInited() && (enableDebug || enablePause)){
			//未初始化时不允许启用调试和暂停
			return;
		}
		// Returns when the widgets are already disposed, since this can be called after the editor
		// closed.
		if(startItem.isDisposed()){
			//已释放
			return;
		}
		startItem.setEnabled(!isInited());
		pauseItem.setEnabled(enablePause);
		stopItem.setEnabled(enableDebug || enablePause);
		continueItem.setEnabled(enableDebug);
		stepInItem.setEnabled(enableDebug);
		stepOverItem.setEnabled(enableDebug);
		stepReturnItem.setEnabled(enableDebug);
		executeSqlItem.setEnabled(enableDebug);
		//调试运行时不能选择调试对象
		chooseDebugObjItem.setEnabled(!enablePause);
		
		// The call block is editable exactly when no run is inited.
		if (callSqlTextViewer != null) {
			callSqlTextViewer.getTextWidget().setEditable(
					!inited);
		}
	}
	public void cancelBreakPoint(BreakPoint bp) throws SQLException {
		// Sends the cancel straight to the server under this session, without updating any local
		// list.
		SessionContext.setCurrentSession(session);
		debugDao.cancelBreakPoint(bp);
		
	}
	public DebugBottomTabFolder getDebugBottomTabFolder() {
		return debugBottomTabFolder;
	}
	public DatabaseObject getObj() {
		return obj;
	}
	public IDebugDao getDebugDao() {
		return debugDao;
	}
	public List<BreakPoint> getBreakPointList() {
		return breakPointList;
	}
	public DebugSqlTextViewer getCurDebugSqlTextViewer() {
		// Looks the viewer up by the selected tab's text; a tab must be selected, because the
		// selection is dereferenced.
		String text = tabFolder.getSelection().getText();
		return debugSqlTextViewerMap.get(text);
	}
	public Composite getContent() {
		return sashForm;
	}
	public Session getSession() {
		return session;
	}
	public CTabFolder getTabFolder() {
		return tabFolder;
	}

	public Map<String,DebugSqlTextViewer> getDebugSqlTextViewerMap() {
		return debugSqlTextViewerMap;
	}
	
	/**
	 * 在异常链中查找DebugSqlException
	 * @param t
	 * 					源异常
	 * @return	找到则返回,否则为null
	 */
	private static final DebugSqlException getDebugSqlException(Throwable t) {
		// Checks the throwable itself, then each cause in turn, and returns the first
		// DebugSqlException found.
		DebugSqlException debugSqlException = null;
		if(t instanceof DebugSqlException){
			debugSqlException = (DebugSqlException) t;
			return debugSqlException;
		}else{
			Throwable cause = t.getCause();
			while(cause!=null){
				if(cause instanceof DebugSqlException){
					debugSqlException = (DebugSqlException) cause;
					return debugSqlException;
				}
				cause = cause.getCause();
			}
		}
		return debugSqlException;
		
	}
	public boolean isSupportCursorExplain() {
		return supportCursorExplain;
	}
	public DebugEditor getDebugEditor() {
		return debugEditor;
	}
	public IDebugMessageProcessor getMessageProcessor() {
		return messageProcessor;
	}
	public IDebugStatusProcessor getStatusProcessor() {
		return statusProcessor;
	}
	private void setCommitAndRollbackStatus(boolean enabled) {
		// Commit and rollback are always switched together.
		commitItem.setEnabled(enabled);
		rollbackItem.setEnabled(enabled);
	}
	/**
	 * 设置是否由于停止按钮引起的调试停止,否则由异常错误或是执行结束引起的调试结束 
	 */
	public void setStoppedByButton(boolean stoppedByButton) {
		this.stoppedByButton = stoppedByButton;
	}
	public boolean isStoppedByButton() {
		return stoppedByButton;
	}
	
	/**
	 * 获取某个节点的DDL语句
	 * @param databaseObject 对象
	 * @return 返回的SQL
	 */
	public String getObjDDL(DatabaseObject databaseObject) {
		// Makes the session current, then builds the DDL with the bundled DAOs.
		SessionContext.setCurrentSession(session);
		return DebugFunctionsUtil.getObjDDL(databaseObject,this.getDebugDBDaos());
	}
	private DebugFunctionsUtil.DebugDBDaos getDebugDBDaos() {
		// A new bundle is created on each call, wrapping the four DAO fields.
		return new DebugFunctionsUtil.DebugDBDaos(procDao, pkgDao, triDao, typeDao);
	}
	public ToolItem getToolItem(String actionID) {
		// Maps action IDs to their toolbar items; unknown IDs return null, and execute SQL, commit
		// and rollback have no ID here.
		if("com.norrolix.manager.action.debug.startDebug".equals(actionID)){
			return startItem;
		}else if("com.norrolix.manager.action.debug.stopDebug".equals(actionID)){
			return stopItem;
		}else if("com.norrolix.manager.action.debug.continueDebug".equals(actionID)){
			return continueItem;
		}else if("com.norrolix.manager.action.debug.pauseDebug".equals(actionID)){
			return pauseItem;
		}else if("com.norrolix.manager.action.debug.stepIn".equals(actionID)){
			return stepInItem;
		}else if("com.norrolix.manager.action.debug.stepOver".equals(actionID)){
			return stepOverItem;
		}else if("com.norrolix.manager.action.debug.stepReturn".equals(actionID)){
			return stepReturnItem;
		}else if("com.norrolix.manager.action.debug.chooseDebugObj".equals(actionID)){
			return chooseDebugObjItem;
		}
		return null;
	}
}
