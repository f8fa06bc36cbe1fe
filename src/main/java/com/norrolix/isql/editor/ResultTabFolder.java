/*
 * Shows SQL execution output as tabs under a SQL editor: tab 0 is always the message text, and
 * later tabs hold result sets, explain plans or autotrace output, each appended at the end and
 * then selected. A composite in the tab strip's top-right corner holds an animated elapsed-time
 * clock and a toolbar. A selection listener rebuilds that toolbar whenever the selected tab
 * changes, so the close, message-level, plan-view and row-navigation actions match the selected
 * tab. setSqlEditor must be called before results are added, context menus are hooked or any
 * action runs, because those paths dereference the editor. The row actions move the selection in
 * an explain plan table by plan-node index.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.table.nat.NatTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.action.CloseAction;
import com.norrolix.tool.action.CloseAllAction;
import com.norrolix.tool.action.CloseOthersAction;
import com.norrolix.tool.plan.PlanTree;
import com.norrolix.tool.plan.PlanTreeNode;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class ResultTabFolder extends CommonTabFolder {
  /**
   * Codes passed to setSelectionIndex: FIRST jumps to node index 0, PREVIOUS and NEXT step by one,
   * and LAST jumps to the plan root's index.
   */
  private static final int ACTION_TYPE_FIRST = 0;
  
  private static final int ACTION_TYPE_PREVIOUS = 1;
  
  private static final int ACTION_TYPE_NEXT = 2;
  
  private static final int ACTION_TYPE_LAST = 3;
  
  /**
   * Created in init before the toolbar because the toolbar reuses its clear action; the close
   * actions only loop down to index 1, so this tab is never disposed by them.
   */
  private MessageText messageText;
  
  /**
   * Hidden until startClock and hidden again by stopClock; it shares a grid row with the toolbar.
   */
  CLabel clockLabel;
  
  /**
   * Replaced by a new daemon timer on each startClock call and cancelled by stopClock or by a
   * failing tick.
   */
  Timer clockTimer;
  
  private CloseResultAction closeAction;
  
  private CloseOthersResultAction closeOthersAction;
  
  private CloseAllResultAction closeAllAction;
  
  private ShowMessagesAction showMessagesAction;
  
  private ShowPlansAction showPlansAction;
  
  private FirstRowAction firstRowAction = new FirstRowAction();
  
  private PreviousRowAction previousRowAction = new PreviousRowAction();
  
  private NextRowAction nextRowAction = new NextRowAction();
  
  private LastRowAction lastRowAction = new LastRowAction();
  
  private SqlEditor sqlEditor;
  
  private ToolBar toolBar;
  
  /**
   * Counts the open result-set tabs: incremented in addResult and decremented by each tab's
   * dispose listener, then compared with the preference maximum.
   */
  private int resultSetPageCount;
  
  private ToolBarManager toolBarManager;
  
  /**
   * Created once in init and handed to every ResultTabItem, so all result tabs read and write the
   * same map instance.
   */
  private Map<String, Map<String, RGB>> sql2FilterRowColor;
  
  public ResultTabFolder(Composite parent) {
    super(parent, SWT.TOP | SWT.BORDER | SWT.FLAT | SWT.NO_BACKGROUND);
  }
  
  protected void init() {
    // The superclass setup runs first, then the map and counter are reset before any tab exists.
    super.init();
    this.sql2FilterRowColor = new HashMap<>();
    this.resultSetPageCount = 0;
    setTabImage(ImageFactory.getImage(Images.MESSAGE));
    // Tracks whether the folder is active; on activation the selected tab's control gets focus so
    // keys go to it rather than the tab strip.
    Listener resultTabFolderStateListener = new Listener() {
        public void handleEvent(Event event) {
          // On activation, focus moves into the selected tab's control so keyboard input goes to it.
          if (event.type == SWT.Activate) {
            ResultTabFolder.this.setActive(true);
            Control control = ResultTabFolder.this.getSelection().getControl();
            if (!control.isDisposed())
              control.setFocus(); 
          } else if (event.type == SWT.Deactivate) {
            ResultTabFolder.this.setActive(false);
          } 
        }
      };
    addListener(SWT.Activate, resultTabFolderStateListener);
    addListener(SWT.Deactivate, resultTabFolderStateListener);
    // Must run before addToolBar, which reads messageText.getClearAction().
    addMessageTextWidget();
    addToolBar();
  }
  
  /**
   * Puts the message text at index 0 and selects it, and starts the folder inactive until an
   * SWT.Activate event arrives.
   */
  private void addMessageTextWidget() {
    this.messageText = new MessageText(this);
    addControl(this.messageText, Messages.getMessage("isql.editor.result_tab_folder.message"), false);
    setSelection(0);
    setActive(false);
  }
  
  private void addToolBar() {
    // Two columns with no margins or spacing: the clock label on the left and the toolbar on the
    // right, placed as the folder's top-right control.
    Composite comp = new Composite(this, SWT.NONE);
    GridLayout gl = new GridLayout(2, false);
    gl.marginWidth = 0;
    gl.marginHeight = 0;
    gl.verticalSpacing = 0;
    gl.horizontalSpacing = 0;
    comp.setLayout(gl);
    GridData gridData = null;
    this.clockLabel = new CLabel(comp, SWT.NONE);
    this.clockLabel.setAlignment(SWT.CENTER);
    gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    gridData.widthHint = 136;
    gridData.heightHint = 13;
    this.clockLabel.setLayoutData(gridData);
    this.clockLabel.setVisible(false);
    this.toolBarManager = new ToolBarManager(SWT.FLAT | SWT.NO_BACKGROUND);
    this.toolBar = this.toolBarManager.createControl(comp);
    gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    this.toolBar.setLayoutData(gridData);
    this.closeAction = new CloseResultAction();
    this.closeOthersAction = new CloseOthersResultAction();
    this.closeAllAction = new CloseAllResultAction();
    this.firstRowAction = new FirstRowAction();
    this.previousRowAction = new PreviousRowAction();
    this.nextRowAction = new NextRowAction();
    this.lastRowAction = new LastRowAction();
    this.showMessagesAction = new ShowMessagesAction();
    this.showPlansAction = new ShowPlansAction();
    // Only the message tab exists at this point, so there is nothing to close yet.
    this.closeAction.setEnabled(false);
    this.closeOthersAction.setEnabled(false);
    this.closeAllAction.setEnabled(false);
    // The initial toolbar content is the same one the selection listener builds for index 0.
    this.toolBarManager.add(this.showMessagesAction);
    this.toolBarManager.add(this.messageText.getClearAction());
    this.toolBarManager.add(new Separator());
    this.toolBarManager.add(this.closeAction);
    this.toolBarManager.add(this.closeAllAction);
    this.toolBarManager.update(true);
    this.toolBar.pack();
    // Each selection change clears the toolbar and rebuilds it for the new tab. With the message
    // tab selected, close and close-others are off and close-all is on only if another tab exists.
    // With any other tab selected, close-others needs more than two tabs: with message, A and B
    // open, selecting A enables it so B can be closed.
    addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            ResultTabFolder.this.toolBarManager.removeAll();
            int index = ResultTabFolder.this.getSelectionIndex();
            if (index == 0) {
              ResultTabFolder.this.closeAction.setEnabled(false);
              ResultTabFolder.this.closeOthersAction.setEnabled(false);
              ResultTabFolder.this.closeAllAction.setEnabled((ResultTabFolder.this.getItemCount() > 1));
              ResultTabFolder.this.toolBarManager.add(ResultTabFolder.this.showMessagesAction);
              ResultTabFolder.this.toolBarManager.add(ResultTabFolder.this.messageText.getClearAction());
            } else {
              ResultTabFolder.this.closeAction.setEnabled(true);
              ResultTabFolder.this.closeOthersAction.setEnabled((ResultTabFolder.this.getItemCount() > 2));
              ResultTabFolder.this.closeAllAction.setEnabled(true);
              Control control = ResultTabFolder.this.getSelection().getControl();
              // An explain plan tab adds the plan-view drop-down, and when its current view index
              // is 0 it also adds the four row-navigation actions, whose enabled state is
              // refreshed for that tab.
              if (control instanceof ExplainPlanTabItem) {
                int explainPlanTabItemIndex = ((ExplainPlanTabItem)control).getCurrentIndex();
                if (explainPlanTabItemIndex == 0) {
                  ResultTabFolder.this.toolBarManager.add(ResultTabFolder.this.firstRowAction);
                  ResultTabFolder.this.toolBarManager.add(ResultTabFolder.this.previousRowAction);
                  ResultTabFolder.this.toolBarManager.add(ResultTabFolder.this.nextRowAction);
                  ResultTabFolder.this.toolBarManager.add(ResultTabFolder.this.lastRowAction);
                  ResultTabFolder.this.toolBarManager.add(new Separator());
                  ResultTabFolder.this.resetActionStatus();
                } 
                ResultTabFolder.this.toolBarManager.add(ResultTabFolder.this.showPlansAction);
              } 
            } 
            ResultTabFolder.this.toolBarManager.add(new Separator());
            ResultTabFolder.this.toolBarManager.add(ResultTabFolder.this.closeAction);
            ResultTabFolder.this.toolBarManager.add(ResultTabFolder.this.closeAllAction);
            ResultTabFolder.this.toolBarManager.update(true);
            ResultTabFolder.this.toolBar.pack();
            // Setting the top-right control again makes the folder lay out the repacked toolbar at
            // its new size.
            ResultTabFolder.this.setTopRight(comp, SWT.RIGHT);
            ResultTabFolder.this.getSelection().getControl().setFocus();
          }
        });
    setTopRight(comp, SWT.RIGHT);
    // The tab height follows the composite's height so the toolbar fits in the tab strip.
    setTabHeight(computeTabHeight(comp));
  }
  
  /**
   * Can be called off the UI thread: each widget access goes through syncExec on the default
   * display, and the daemon timer does not keep the JVM alive.
   */
  public void startClock() {
    Display.getDefault().syncExec(new Runnable() {
          public void run() {
            try {
              ResultTabFolder.this.clockLabel.setVisible(true);
            } catch (Exception e) {}
          }
        });
    this.clockTimer = new Timer(true);
    // Ticks every 100 ms: animates the loading image and refreshes the elapsed time once per second.
    this.clockTimer.schedule(new TimerTask() {
          // Lives in the TimerTask and is only changed inside the synchronous UI runnable, so
          // ticks see it in sequence.
          int count = 0;
          
          public void run() {
            Display.getDefault().syncExec(new Runnable() {
                  public void run() {
                    try {
                      ResultTabFolder.this.clockLabel.setBackgroundImage(
                          ImageFactory.getImage("loading_" + (count % 10) + ".png"));
                      if (count % 10 == 0) {
                        int escape = count / 10;
                        int hour = escape / 3600;
                        int min = (escape - hour * 3600) / 60;
                        int sec = escape % 60;
                        String escapeStr = "";
                        escapeStr = String.valueOf(escapeStr) + ((hour < 10) 
                            ? ("0" + hour) : Integer.valueOf(hour)) + ":";
                        escapeStr = String.valueOf(escapeStr) + ((min < 10) 
                            ? ("0" + min) : Integer.valueOf(min)) + ":";
                        escapeStr = String.valueOf(escapeStr) + ((sec < 10) 
                            ? ("0" + sec) : Integer.valueOf(sec));
                        ResultTabFolder.this.clockLabel.setText(escapeStr);
                      } 
                    } catch (Exception e) {
                      try {
                        ResultTabFolder.this.clockTimer.cancel();
                      } catch (Exception exception) {}
                    } 
                    count++;
                  }
                });
          }
        }, 0L, 100L);
  }
  
  /**
   * Swallows the exception when no timer has been started, since clockTimer is then null, and
   * still hides the label.
   */
  public void stopClock() {
    try {
      this.clockTimer.cancel();
    } catch (Exception exception) {}
    Display.getDefault().syncExec(new Runnable() {
          public void run() {
            try {
              ResultTabFolder.this.clockLabel.setVisible(false);
            } catch (Exception exception) {}
          }
        });
  }
  
  /**
   * Creates a context menu with an "additions" group for contributions and registers it with the
   * editor site under "<site id>.<menuName>", for example "<site id>.resultTableMenu", so the site
   * can contribute items; sqlEditor must already be set.
   */
  private MenuManager hookContextMenu(String menuName, Control control, ISelectionProvider selectionProvider) {
    MenuManager menuManager = new MenuManager(menuName);
    menuManager.add(new Separator("additions"));
    control.setMenu(menuManager.createContextMenu(control));
    this.sqlEditor.getSite().registerContextMenu(String.valueOf(this.sqlEditor.getSite().getId()) + "." + 
        menuName, menuManager, selectionProvider);
    return menuManager;
  }
  
  /**
   * While the folder is active, the editor's close, close-others and close-all command ids run
   * this folder's actions; on deactivation they are set to null.
   */
  public void handleActionState() {
    Listener resultTabFolderStateListener = new Listener() {
        public void handleEvent(Event event) {
          if (event.type == SWT.Activate) {
            ResultTabFolder.this.sqlEditor.setAction("org.eclipse.ui.file.close", 
                ResultTabFolder.this.closeAction);
            ResultTabFolder.this.sqlEditor.setAction("org.eclipse.ui.file.closeOthers", 
                ResultTabFolder.this.closeOthersAction);
            ResultTabFolder.this.sqlEditor.setAction("org.eclipse.ui.file.closeAll", 
                ResultTabFolder.this.closeAllAction);
          } else if (event.type == SWT.Deactivate) {
            ResultTabFolder.this.sqlEditor.setAction("org.eclipse.ui.file.close", null);
            ResultTabFolder.this.sqlEditor.setAction("org.eclipse.ui.file.closeOthers", null);
            ResultTabFolder.this.sqlEditor.setAction("org.eclipse.ui.file.closeAll", null);
          } 
        }
      };
    addListener(SWT.Activate, resultTabFolderStateListener);
    addListener(SWT.Deactivate, resultTabFolderStateListener);
    // The find/replace target is switched only when a change happens while the message text has
    // focus.
    this.messageText.addModifyListener(new ModifyListener() {
          public void modifyText(ModifyEvent e) {
            if (ResultTabFolder.this.messageText.isFocusControl())
              ResultTabFolder.this.sqlEditor.changeFindReplaceTarget(); 
          }
        });
    this.messageText.addFocusListener(new TabItemFocusListener(this.messageText));
  }
  
  /**
   * The folder's own menu has no selection provider, while the message text's menu uses the text's
   * selection provider.
   */
  public void setSqlEditor(SqlEditor sqlEditor) {
    this.sqlEditor = sqlEditor;
    this.messageText.setSqlEditor(sqlEditor);
    hookContextMenu("tabFolderMenu", this, null);
    hookContextMenu("messageTextMenu", this.messageText, this.messageText.getSelectionProvider());
  }
  
  public SqlEditor getSqlEditor() {
    return this.sqlEditor;
  }
  
  public MessageText getMessageTextWidget() {
    return this.messageText;
  }
  
  public CloseAction getCloseAction() {
    return this.closeAction;
  }
  
  public CloseOthersAction getCloseOthersAction() {
    return this.closeOthersAction;
  }
  
  public CloseAllAction getCloseAllAction() {
    return this.closeAllAction;
  }
  
  /**
   * When the preference limit is on and the count has reached the maximum, the call returns
   * without adding a tab or telling the caller: with a maximum of 10 and 10 open, an eleventh
   * result is dropped. Otherwise the new tab is appended and selected before loading. Synchronous
   * runs and non-paged async runs load with true, and only paged async runs load with false. The
   * SQL text widget gets focus back at the end.
   */
  public void addResult(String title, SQLResultSet sqlResultSet, int resultId, long elapsedTime, boolean async) {
    if (IsqlPreference.isLimitResultSetPageCount() && this.resultSetPageCount >= IsqlPreference.getMaxPageCount())
      return; 
    setTabImage(ImageFactory.getImage(Images.RESULT));
    ResultTabItem resultTabItem = new ResultTabItem(this, SWT.NONE);
    resultTabItem.init(sqlResultSet, resultId, elapsedTime, this.sql2FilterRowColor);
    this.resultSetPageCount++;
    CTabItem tabItem = addControl(resultTabItem, title);
    // When the tab closes, the result table is disposed if it is not already disposed, and the
    // page count drops so new results are accepted again.
    tabItem.addDisposeListener(new DisposeListener() {
          public void widgetDisposed(DisposeEvent e) {
            ResultTableViewer resultTableViewer = resultTabItem.getResultTableViewer();
            if (!resultTableViewer.getTable().isDisposed())
              resultTableViewer.getTable().dispose(); 
            System.gc();
            ResultTabFolder.this.resultSetPageCount--;
          }
        });
    setSelection(getItem(getItemCount() - 1));
    if (!async) {
      resultTabItem.load(true, async);
    } else if (IsqlPreference.isPagedResultSet()) {
      resultTabItem.load(false, async);
    } else {
      resultTabItem.load(true, async);
    } 
    ResultTableViewer resultTableViewer = resultTabItem.getResultTableViewer();
    // Both tables get registered context menus and focus listeners that swap the editor's copy,
    // select-all and related actions to that table.
    MenuManager menuManager = hookContextMenu("resultTableMenu", resultTableViewer.getTable(), resultTableViewer);
    resultTableViewer.setMenuManager(menuManager);
    resultTableViewer.getTable().addFocusListener(new TabItemFocusListener(resultTableViewer));
    RowTableViewer rowTableViewer = resultTabItem.getRowTableViewer();
    menuManager = hookContextMenu("rowTableMenu", rowTableViewer.getTable(), rowTableViewer);
    rowTableViewer.getTable().addFocusListener(new TabItemFocusListener(rowTableViewer));
    // Sessions flagged as a production environment paint the whole result tab with the colour from
    // the manager preference; all others use the default composite background.
    if (this.sqlEditor.getSession() != null && this.sqlEditor.getSession().isProductEnvironment()) {
      SWTUtility.setCompositeBackGround(resultTabItem, new Color(resultTabItem.getDisplay(), 
            ManagerPreference.getProductiveEnvironmentBackGround()));
    } else {
      SWTUtility.setCompositeBackGround(resultTabItem);
      // Type 5 is the proxy that is cast to NatTableViewer, which
      // does not take the composite background and needs its colour set directly.
      if (resultTableViewer.getTableType() == 5) {
        Color systemBgColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
        ((NatTableViewer)resultTableViewer.getProxy()).updateBgColor(systemBgColor);
      } 
    } 
    this.sqlEditor.getSqlTextViewer().getTextWidget().setFocus();
  }
  
  /**
   * The editor's session is made current before the tab item is built, and an empty or missing
   * plan string yields the no-explain view instead of init.
   */
  public void addExplainPlan(String explainPlan) {
    SessionContext.setCurrentSession(this.sqlEditor.getSession());
    setTabImage(ImageFactory.getImage(Images.EXPLAIN_PLAN));
    ExplainPlanTabItem explainPlanTabItem = new ExplainPlanTabItem(this, SWT.NONE);
    if (StringUtil.isEmpty(explainPlan)) {
      explainPlanTabItem.initNoExplain();
    } else {
      explainPlanTabItem.init(explainPlan);
    } 
    addControl(explainPlanTabItem, Messages.getMessage("isql.editor.result_tab_folder.execute_plan"));
    setSelection(getItem(getItemCount() - 1));
    this.sqlEditor.getSqlTextViewer().getTextWidget().setFocus();
  }
  
  /**
   * Same flow as addExplainPlan, with an autotrace tab and its own empty-input view.
   */
  public void addAutoTrace(String autoTrace) {
    SessionContext.setCurrentSession(this.sqlEditor.getSession());
    setTabImage(ImageFactory.getImage(Images.AUTOTRACE));
    AutoTraceTabItem autoTraceTabItem = new AutoTraceTabItem(this, SWT.NONE);
    if (StringUtil.isEmpty(autoTrace)) {
      autoTraceTabItem.initNoAutoTrace();
    } else {
      autoTraceTabItem.init(autoTrace);
    } 
    addControl(autoTraceTabItem, Messages.getMessage("isql.editor.result_tab_folder.auto_trace"));
    setSelection(getItem(getItemCount() - 1));
    this.sqlEditor.getSqlTextViewer().getTextWidget().setFocus();
  }
  
  /**
   * Stops only result-set tabs; message, plan and autotrace tabs are skipped.
   */
  public void stopAll() {
    CTabItem[] items;
    for (int length = (items = getItems()).length, i = 0; i < length; i++) {
      CTabItem tabItem = items[i];
      Control c = tabItem.getControl();
      if (c instanceof ResultTabItem) {
        ResultTabItem resultTabItem = (ResultTabItem)c;
        resultTabItem.stop();
      } 
    } 
  }
  
  /**
   * Closes the selected tab by disposing its control and then the item. It relies on being
   * disabled while tab 0 is selected, as the selection listener ensures. Afterwards, one remaining
   * tab means only the message tab is left, so all three close actions turn off; two remaining
   * means nothing else can be closed by close-others.
   */
  class CloseResultAction extends CloseAction {
    public CloseResultAction() {}
    
    public void run() {
      CTabItem tabItem = ResultTabFolder.this.getSelection();
      tabItem.getControl().dispose();
      tabItem.dispose();
      if (ResultTabFolder.this.getItemCount() == 1) {
        setEnabled(false);
        ResultTabFolder.this.closeOthersAction.setEnabled(false);
        ResultTabFolder.this.closeAllAction.setEnabled(false);
      } else if (ResultTabFolder.this.getItemCount() == 2) {
        ResultTabFolder.this.closeOthersAction.setEnabled(false);
      } 
    }
  }
  
  /**
   * Indexes are collected first and disposed afterwards, because disposing during the scan would
   * shift later indexes. With five tabs and index 2 selected, the list holds items 4, 3 and 1;
   * index 0 is excluded by the loop bound.
   */
  class CloseOthersResultAction extends CloseOthersAction {
    public CloseOthersResultAction() {}
    
    public void run() {
      int selectionIndex = ResultTabFolder.this.getSelectionIndex();
      int count = ResultTabFolder.this.getItemCount();
      List<CTabItem> tabItemList = new ArrayList<>();
      for (int i = count - 1; i > 0; i--) {
        if (i != selectionIndex)
          tabItemList.add(ResultTabFolder.this.getItem(i)); 
      } 
      for (CTabItem tabItem : tabItemList) {
        tabItem.getControl().dispose();
        tabItem.dispose();
      } 
      setEnabled(false);
    }
  }
  
  /**
   * Walks from the last tab down to index 1 so each remaining index stays valid and the message
   * tab survives.
   */
  class CloseAllResultAction extends CloseAllAction {
    public CloseAllResultAction() {}
    
    public void run() {
      int count = ResultTabFolder.this.getItemCount();
      for (int i = count - 1; i > 0 ; i--) {
        CTabItem tabItem = ResultTabFolder.this.getItem(i);
        tabItem.getControl().dispose();
        tabItem.dispose();
      } 
      ResultTabFolder.this.closeAction.setEnabled(false);
      ResultTabFolder.this.closeOthersAction.setEnabled(false);
      setEnabled(false);
    }
  }
  
  /**
   * Drop-down style action that picks which message level is shown. Menu
   * item indices 0, 1 and 2 must match the levels given to MessageProcessor.
   */
  class ShowMessagesAction extends Action {
    /**
     * Built lazily by the menu creator and rebuilt whenever it is missing or disposed.
     */
    private Menu menu;
    
    public ShowMessagesAction() {
      super("", IAction.AS_DROP_DOWN_MENU);
      setToolTipText(Messages.getMessage("isql.editor.result_tab_folder.choose_display_classes"));
      setImageDescriptor(ImageFactory.getImageDescriptor(Images.MESSAGE));
      setMenuCreator(new IMenuCreator() {
            // Returning null means the action offers no cascading submenu form, only the pop-up
            // under the toolbar button.
            public Menu getMenu(Menu parent) {
              return null;
            }
            
            // Every radio item is cleared, then the item whose position equals the processor's
            // current message level is checked, so the menu always reflects the live level.
            public Menu getMenu(Control parent) {
              if (ResultTabFolder.ShowMessagesAction.this.menu == null || 
                ResultTabFolder.ShowMessagesAction.this.menu.isDisposed())
                ResultTabFolder.ShowMessagesAction.this.createMenu(); 
              MenuItem[] items;
              for (int length = (items = ResultTabFolder.ShowMessagesAction.this.menu.getItems()).length, i = 0; i < length; i++) {
                MenuItem menuItem = items[i];
                menuItem.setSelection(false);
              } 
              MessageProcessor messageProcessor = (MessageProcessor)ResultTabFolder.this.sqlEditor
                .getMessageProcessor();
              ResultTabFolder.ShowMessagesAction.this.menu.getItem(messageProcessor
                  .getMessageLevel()).setSelection(true);
              return ResultTabFolder.ShowMessagesAction.this.menu;
            }
            
            public void dispose() {
              if (ResultTabFolder.ShowMessagesAction.this.menu != null)
                ResultTabFolder.ShowMessagesAction.this.menu.dispose();
              ResultTabFolder.ShowMessagesAction.this.menu = null;
            }
          });
    }
    
    /**
     * The three radio items are created in the order of all, success and error; item 0 starts
     * checked, but getMenu resets the check before the menu is shown.
     */
    private void createMenu() {
      this.menu = new Menu(ResultTabFolder.this.getShell(), SWT.POP_UP);
      MenuItem item1 = new MenuItem(this.menu, SWT.RADIO);
      item1.setText(Messages.getMessage("isql.editor.result_tab_folder.all_message"));
      item1.addSelectionListener(new ResultTabFolder.ShowMessageSelectionListener(MessageProcessor.MESSAGE_LEVEL_ALL));
      MenuItem item2 = new MenuItem(this.menu, SWT.RADIO);
      item2.setText(Messages.getMessage("isql.editor.result_tab_folder.success_message"));
      item2.addSelectionListener(new ResultTabFolder.ShowMessageSelectionListener(MessageProcessor.MESSAGE_LEVEL_SUCCESS));
      MenuItem item3 = new MenuItem(this.menu, SWT.RADIO);
      item3.setText(Messages.getMessage("isql.editor.result_tab_folder.error_message"));
      item3.addSelectionListener(new ResultTabFolder.ShowMessageSelectionListener(MessageProcessor.MESSAGE_LEVEL_ERROR_FAIL));
      this.menu.getItem(0).setSelection(true);
    }
    
    /**
     * A click on the button body is turned into an arrow click: the event is marked ARROW, moved
     * down by the toolbar height so the menu opens under it, and re-sent to toolbar item 0, where
     * this action sits while the message tab is selected. An event already marked ARROW returns at
     * once, so the re-sent event cannot loop.
     */
    public void runWithEvent(Event event) {
      if (event.detail == SWT.ARROW)
        return; 
      if (ResultTabFolder.this.toolBar == null)
        return; 
      event.detail = SWT.ARROW;
      event.y += ResultTabFolder.this.toolBar.getSize().y;
      ResultTabFolder.this.toolBar.getItem(0).notifyListeners(SWT.Selection, event);
    }
  }
  
  /**
   * Radio menus fire for the item losing its check as well, so events where the item is not
   * selected are ignored and resetMessage runs once with the newly chosen level.
   */
  class ShowMessageSelectionListener implements SelectionListener {
    private int index;
    
    public ShowMessageSelectionListener(int index) {
      this.index = index;
    }
    
    public void widgetSelected(SelectionEvent e) {
      MenuItem item = (MenuItem)e.widget;
      if (item == null || !item.getSelection())
        return; 
      MessageProcessor messageProcessor = (MessageProcessor)ResultTabFolder.this.sqlEditor.getMessageProcessor();
      messageProcessor.resetMessage(this.index);
    }
    
    public void widgetDefaultSelected(SelectionEvent e) {
      widgetSelected(e);
    }
  }
  
  /**
   * Drop-down for the plan view; it is only on the toolbar while an explain plan tab is selected,
   * which getMenu depends on when it casts the selected control.
   */
  class ShowPlansAction extends Action {
    private Menu menu;
    
    public ShowPlansAction() {
      super("", IAction.AS_DROP_DOWN_MENU);
      setToolTipText(Messages.getMessage("isql.editor.result_tab_folder.choose_display_style"));
      setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPLAIN_PLAN));
      setMenuCreator(new IMenuCreator() {
            public Menu getMenu(Menu parent) {
              return null;
            }
            
            public Menu getMenu(Control parent) {
              if (ResultTabFolder.ShowPlansAction.this.menu == null || 
                ResultTabFolder.ShowPlansAction.this.menu.isDisposed())
                ResultTabFolder.ShowPlansAction.this.createMenu(); 
              ExplainPlanTabItem explainPlanTabItem = (ExplainPlanTabItem)ResultTabFolder.this.getSelection().getControl();
              MenuItem[] items;
              for (int length = (items = ResultTabFolder.ShowPlansAction.this.menu.getItems()).length, i = 0; i < length; i++) {
                MenuItem menuItem = items[i];
                menuItem.setSelection(false);
              } 
              // The checked item is the selected explain tab's current view index, so positions 0
              // to 2 must stay in step with the values ExplainPlanTabItem.show accepts.
              ResultTabFolder.ShowPlansAction.this.menu.getItem(explainPlanTabItem.getCurrentIndex()).setSelection(true);
              return ResultTabFolder.ShowPlansAction.this.menu;
            }
            
            public void dispose() {
              if (ResultTabFolder.ShowPlansAction.this.menu != null)
                ResultTabFolder.ShowPlansAction.this.menu.dispose();
              ResultTabFolder.ShowPlansAction.this.menu = null;
            }
          });
    }
    
    /**
     * Positions 0, 1 and 2 are the table, chart and text views, and each listener passes its
     * position to show; the table view at 0 is the one that gets the row-navigation buttons.
     */
    private void createMenu() {
      this.menu = new Menu(ResultTabFolder.this.getShell(), SWT.POP_UP);
      MenuItem item1 = new MenuItem(this.menu, SWT.RADIO);
      item1.setText(Messages.getMessage("isql.editor.result_tab_folder.table"));
      item1.addSelectionListener(new ResultTabFolder.ShowPlanSelectionListener(0));
      MenuItem item2 = new MenuItem(this.menu, SWT.RADIO);
      item2.setText(Messages.getMessage("isql.editor.result_tab_folder.chart"));
      item2.addSelectionListener(new ResultTabFolder.ShowPlanSelectionListener(1));
      MenuItem item3 = new MenuItem(this.menu, SWT.RADIO);
      item3.setText(Messages.getMessage("isql.editor.result_tab_folder.text"));
      item3.addSelectionListener(new ResultTabFolder.ShowPlanSelectionListener(2));
      item1.setSelection(true);
    }
    
    /**
     * Same arrow simulation as ShowMessagesAction, but the event goes back to the tool item that
     * fired it, because in table view item 0 is the first row action.
     */
    public void runWithEvent(Event event) {
      if (event.detail == SWT.ARROW)
        return; 
      if (ResultTabFolder.this.toolBar == null)
        return; 
      event.detail = SWT.ARROW;
      event.y += ResultTabFolder.this.toolBar.getSize().y;
      event.widget.notifyListeners(SWT.Selection, event);
    }
  }
  
  /**
   * The chosen view is applied to every explain plan tab in the folder, not only the selected one.
   */
  class ShowPlanSelectionListener implements SelectionListener {
    private int index;
    
    public ShowPlanSelectionListener(int index) {
      this.index = index;
    }
    
    public void widgetSelected(SelectionEvent e) {
      ExplainPlanTabItem explainPlanTabItem = null;
      CTabItem[] items;
      for (int length = (items = ResultTabFolder.this.getItems()).length, i = 0; i < length; i++) {
        CTabItem tabItem = items[i];
        Control control = tabItem.getControl();
        if (control instanceof ExplainPlanTabItem) {
          explainPlanTabItem = (ExplainPlanTabItem)control;
          explainPlanTabItem.show(this.index);
        } 
      } 
    }
    
    public void widgetDefaultSelected(SelectionEvent e) {
      widgetSelected(e);
    }
  }
  
  /**
   * Re-targets the editor's global actions to whichever control gained focus. Clear, copy and
   * select-all are first set to null so no handler from a previously focused control is left, then
   * the focused control's own actions are installed; losing focus hands clear back to the editor.
   */
  class TabItemFocusListener implements FocusListener {
    private Object itemControl;
    
    public TabItemFocusListener(Object itemControl) {
      this.itemControl = itemControl;
    }
    
    public void focusGained(FocusEvent e) {
      ResultTabFolder.this.sqlEditor.changeFindReplaceTarget();
      ResultTabFolder.this.sqlEditor.setAction(ResultTabFolder.this.sqlEditor.getClearAction().getId(), null);
      ResultTabFolder.this.sqlEditor.setAction(ITextEditorActionConstants.COPY, null);
      ResultTabFolder.this.sqlEditor.setAction(ITextEditorActionConstants.SELECT_ALL, null);
      if (this.itemControl == ResultTabFolder.this.messageText) {
        ResultTabFolder.this.sqlEditor.setAction(ResultTabFolder.this.sqlEditor.getClearAction().getId(), ResultTabFolder.this.messageText.getClearAction());
        ResultTabFolder.this.sqlEditor.setAction(ITextEditorActionConstants.COPY, ResultTabFolder.this.messageText.getCopyAction());
        ResultTabFolder.this.sqlEditor.setAction(ITextEditorActionConstants.SELECT_ALL, ResultTabFolder.this.messageText.getSelectAllAction());
      } else if (this.itemControl instanceof ResultTableViewer) {
        ResultTableViewer tableViewer = (ResultTableViewer)this.itemControl;
        ResultTabFolder.this.sqlEditor.setAction(ITextEditorActionConstants.COPY, tableViewer.getCopyAction());
        ResultTabFolder.this.sqlEditor.setAction(tableViewer.getAdvanceCopyAction().getId(), 
            tableViewer.getAdvanceCopyAction());
        ResultTabFolder.this.sqlEditor.setAction(ITextEditorActionConstants.PASTE, tableViewer.getPasteAction());
        ResultTabFolder.this.sqlEditor.setAction(ITextEditorActionConstants.SELECT_ALL, tableViewer.getSelectAllAction());
        ResultTabFolder.this.sqlEditor.setAction(tableViewer.getViewCellAction().getId(), 
            tableViewer.getViewCellAction());
      } else if (this.itemControl instanceof RowTableViewer) {
        RowTableViewer tableViewer = (RowTableViewer)this.itemControl;
        ResultTabFolder.this.sqlEditor.setAction(ITextEditorActionConstants.COPY, tableViewer.getCopyAction());
        ResultTabFolder.this.sqlEditor.setAction(ITextEditorActionConstants.SELECT_ALL, tableViewer.getSelectAllAction());
        ResultTabFolder.this.sqlEditor.setAction(tableViewer.getViewCellAction().getId(), 
            tableViewer.getViewCellAction());
      } 
    }
    
    public void focusLost(FocusEvent e) {
      ResultTabFolder.this.sqlEditor.setAction(ResultTabFolder.this.sqlEditor.getClearAction().getId(), 
          ResultTabFolder.this.sqlEditor.getClearAction());
    }
  }
  
  /**
   * The four row actions only delegate to the folder's navigation methods of the same names.
   */
  class FirstRowAction extends ActionBase {
    public FirstRowAction() {
      setImageDescriptor(ImageFactory.getImageDescriptor(Images.FIRST_PAGE));
      setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.FIRST_PAGE_DISABLED));
      setToolTipText(Messages.getMessage("isql.editor.result_tab_item.first_row"));
    }
    
    public void run() {
      ResultTabFolder.this.firstRow();
    }
  }
  
  class PreviousRowAction extends ActionBase {
    public PreviousRowAction() {
      setImageDescriptor(ImageFactory.getImageDescriptor(Images.PREVIOUS_PAGE));
      setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.PREVIOUS_PAGE_DISABLED));
      setToolTipText(Messages.getMessage("isql.editor.result_tab_item.previous_row"));
    }
    
    public void run() {
      ResultTabFolder.this.previousRow();
    }
  }
  
  class NextRowAction extends ActionBase {
    public NextRowAction() {
      setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEXT_PAGE));
      setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.NEXT_PAGE_DISABLED));
      setToolTipText(Messages.getMessage("isql.editor.result_tab_item.next_row"));
    }
    
    public void run() {
      ResultTabFolder.this.nextRow();
    }
  }
  
  class LastRowAction extends ActionBase {
    public LastRowAction() {
      setImageDescriptor(ImageFactory.getImageDescriptor(Images.LAST_PAGE));
      setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.LAST_PAGE_DISABLED));
      setToolTipText(Messages.getMessage("isql.editor.result_tab_item.last_row"));
    }
    
    public void run() {
      ResultTabFolder.this.lastRow();
    }
  }
  
  /**
   * Moves the selection, then refreshes the buttons so they match the new node, with the editor's
   * setActionValid(false) and setActionValid(true) calls around both steps.
   */
  public void lastRow() {
    this.sqlEditor.setActionValid(false);
    setSelectionIndex(ACTION_TYPE_LAST);
    resetActionStatus();
    this.sqlEditor.setActionValid(true);
  }
  
  public void nextRow() {
    this.sqlEditor.setActionValid(false);
    setSelectionIndex(ACTION_TYPE_NEXT);
    resetActionStatus();
    this.sqlEditor.setActionValid(true);
  }
  
  public void previousRow() {
    this.sqlEditor.setActionValid(false);
    setSelectionIndex(ACTION_TYPE_PREVIOUS);
    resetActionStatus();
    this.sqlEditor.setActionValid(true);
  }
  
  public void firstRow() {
    this.sqlEditor.setActionValid(false);
    setSelectionIndex(ACTION_TYPE_FIRST);
    resetActionStatus();
    this.sqlEditor.setActionValid(true);
  }
  
  /**
   * Does nothing unless an explain plan tab is selected. The code treats node indexes as running
   * from 0 to the root's index. No selection counts as -1, so NEXT selects node 0 and PREVIOUS
   * looks for -2, finds nothing and leaves the selection unchanged. The table row for a node can
   * differ from its index, so the rows are searched: with node 3 selected, PREVIOUS looks for the
   * row holding node 2, selects that row and scrolls it into view.
   */
  public void setSelectionIndex(int actionType) {
    Control control = getSelection().getControl();
    if (!(control instanceof ExplainPlanTabItem))
      return; 
    PlanTree planTree = ((ExplainPlanTabItem)control).getPlanTree();
    int rootIndex = planTree.getRoot().getIndex();
    ExplainPlanTableViewer explainPlanTableViewer = ((ExplainPlanTabItem)control)
      .getExplainPlanTableViewer();
    int selectionIndex;
    if (explainPlanTableViewer.getSelectionElements() != null && explainPlanTableViewer
      .getSelectionElements().length != 0) {
      PlanTreeNode selectedPlanTreeNode = (PlanTreeNode)explainPlanTableViewer.getSelectionElements()[0];
      selectionIndex = selectedPlanTreeNode.getIndex();
    } else {
      selectionIndex = -1;
    } 
    if (actionType == ACTION_TYPE_FIRST) {
      selectionIndex = 0;
    } else if (actionType == ACTION_TYPE_PREVIOUS) {
      selectionIndex--;
    } else if (actionType == ACTION_TYPE_NEXT) {
      selectionIndex++;
    } else if (actionType == ACTION_TYPE_LAST) {
      selectionIndex = rootIndex;
    } 
    for (int i = 0; i < explainPlanTableViewer.getElements().length; i++) {
      PlanTreeNode planTreeNode = (PlanTreeNode)explainPlanTableViewer.getElement(i);
      if (planTreeNode.getIndex() == selectionIndex) {
        explainPlanTableViewer.setSelection(i);
        explainPlanTableViewer.reveal(explainPlanTableViewer.getSelectionElements()[0]);
        break;
      } 
    } 
  }
  
  /**
   * Sets the four buttons from the current node. With root index 7, node 0 allows only next and
   * last, node 7 only first and previous, and node 3 all four. With no selection, only next and
   * last are on when the plan has more than one node, and all are off when the root index is 0.
   */
  public void resetActionStatus() {
    Control control = getSelection().getControl();
    if (!(control instanceof ExplainPlanTabItem))
      return; 
    PlanTree planTree = ((ExplainPlanTabItem)control).getPlanTree();
    int rootIndex = planTree.getRoot().getIndex();
    ExplainPlanTableViewer explainPlanTableViewer = ((ExplainPlanTabItem)control)
      .getExplainPlanTableViewer();
    int selectionIndex;
    if (explainPlanTableViewer.getSelectionElements() != null && explainPlanTableViewer
      .getSelectionElements().length != 0) {
      PlanTreeNode selectedPlanTreeNode = (PlanTreeNode)explainPlanTableViewer.getSelectionElements()[0];
      selectionIndex = selectedPlanTreeNode.getIndex();
    } else {
      selectionIndex = -1;
    } 
    if (selectionIndex != -1) {
      this.firstRowAction.setEnabled((selectionIndex > 0));
      this.previousRowAction.setEnabled((selectionIndex > 0));
      this.nextRowAction.setEnabled((selectionIndex < rootIndex));
      this.lastRowAction.setEnabled((selectionIndex < rootIndex));
    } else if (rootIndex > 0) {
      this.firstRowAction.setEnabled(false);
      this.previousRowAction.setEnabled(false);
      this.nextRowAction.setEnabled(true);
      this.lastRowAction.setEnabled(true);
    } else {
      this.firstRowAction.setEnabled(false);
      this.previousRowAction.setEnabled(false);
      this.nextRowAction.setEnabled(false);
      this.lastRowAction.setEnabled(false);
    } 
  }
  
  /**
   * Rebuilds the toolbar with the same layout the selection listener uses for an explain plan tab,
   * for a view index passed in by the caller; index 0 adds the row-navigation buttons. Unlike the
   * listener, it does not check what kind of tab is selected, and it re-sets the existing
   * top-right control so the repacked toolbar is laid out again.
   */
  public void updateActions(int explainTabItemIndex) {
    this.toolBarManager.removeAll();
    this.closeAction.setEnabled(true);
    this.closeOthersAction.setEnabled((getItemCount() > 2));
    this.closeAllAction.setEnabled(true);
    if (explainTabItemIndex == 0) {
      this.toolBarManager.add(this.firstRowAction);
      this.toolBarManager.add(this.previousRowAction);
      this.toolBarManager.add(this.nextRowAction);
      this.toolBarManager.add(this.lastRowAction);
      this.toolBarManager.add(new Separator());
      resetActionStatus();
    } 
    this.toolBarManager.add(this.showPlansAction);
    this.toolBarManager.add(new Separator());
    this.toolBarManager.add(this.closeAction);
    this.toolBarManager.add(this.closeAllAction);
    this.toolBarManager.update(true);
    this.toolBar.pack();
    setTopRight(getTopRight(), SWT.RIGHT);
  }
}
