/*
 * Provides the common base for manager editors. createPartControl takes the session from the
 * input's tree node, or from the context when the node has none. It then builds the subclass form,
 * adds a paging bar when showPageIndex allows, loads data, and wires up the context menu and help.
 * Subclasses supply createContentForm, initContentForm and getHelp, and may override hooks such as
 * getRowCount, resetData, getTableViewer, deleteData and getContextActions. refreshData, the
 * toolbar listeners and refreshToolBar all share the paging state, and every data load first makes
 * this editor's session the context session.
 */
package com.norrolix.manager.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.action.ActionFactory;
import com.norrolix.tool.action.TableExportAction;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.editor.EditorPartBase;
import com.norrolix.tool.resource.image.Images;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class BaseEditor extends EditorPartBase implements ISessionProvider {

    /**
     * 编辑器内容面板
     */
    protected Composite content;

    /**
     * session会话
     */
    protected Session session;

    /**
     * 编辑器输入
     */
    protected BaseEditorInput input;

    /**
     * 获取对应的Control
     *
     * @return Control
     */
    @Override
    protected Control getControl() {
        // Returns the outer composite built in createPartControl, which is null until that method
        // has run.
        return content;
    }

    /**
     * These editors keep no unsaved state, so save and save-as do nothing, and isDirty always
     * returns false so closing an editor never prompts to save.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public Session getSession() {
        // Serves ISessionProvider callers, and a subclass may replace the value while its form is
        // being created.
        return session;
    }

    /**
     * 对编辑器的控件进行初始化
     *
     * @param parent 编辑器的父控件
     */
    @Override
    public void createPartControl(Composite parent) {
        // The cast expects the editor to be opened with a BaseEditorInput. The tree node's session
        // takes priority, and the context's current session is used when there is no node or the
        // node has no session.
        input = (BaseEditorInput) this.getEditorInput();
        if (input != null && input.getTreeNode() != null) {
            session = input.getTreeNode().getSession();
        }
        if (session == null) {
            session = SessionContext.currentSession();
        }
        this.setPartName(input.getName());

        if (input.getImageDescriptor() != null) {
            // createImage makes a new image from the descriptor each time the part control is
            // built.
            this.setTitleImage(input.getImageDescriptor().createImage());
        }

        content = new Composite(parent, SWT.FILL);
        // A single-column grid stacks the subclass form above the paging bar.
        content.setLayout(new GridLayout(1, false));

        // The form is created before the paging bar so that the bar lands in the grid row below
        // it.
        createContentForm(content);
        if (showPageIndex()) {
            createPageIndex(content);
        }

        // If loading fails, the error dialog is shown and the session's connect time is compared
        // before and after it. A reconnect made while the dialog was open gets exactly one retry:
        // for example, time1 = 100 and time2 = 250 runs initContentForm again, and a second
        // failure is not caught here.
        try {
            initContentForm(content);
        } catch (Exception e) {
            long time1 = getSession().getConnectTime();
            ExceptionDialog.showException(getSite().getShell(),
                    Messages.getMessage("manager.editor.base_editor.data_load_fail"), e);
            long time2 = getSession().getConnectTime();
            if (time2 > time1) {
                initContentForm(content);
            }
        }

        // Menu and help are wired only after the form exists, so getContextComposite can return a
        // control the form created.
        hookContextMenu();
        WorkbenchManager.setHelp(parent, getHelp());
    }

    /**
     * 创建编辑器表单
     *
     * @param parent parent
     */
    protected abstract void createContentForm(Composite parent);

    /**
     * 初始化表单
     *
     * @param parent parent
     */
    protected abstract void initContentForm(Composite parent);

    /**
     * 获取对应的帮助页面路径
     *
     * @return help路径
     */
    protected abstract String getHelp();

    /**
     * 添加菜单响应
     */
    protected void hookContextMenu() {
        IAction[] contextActions = getContextActions();
        // When the subclass gives no actions, no menu manager is built at all.
        if (contextActions == null || contextActions.length == 0) {
            return;
        }

        MenuManager menuMgr = new MenuManager("#PopupMenu");
        for (IAction action : contextActions) {
            // A SeparatorAction in the array is only a marker, so its separator contribution is
            // added and the menu draws a divider instead of an item.
            if (action instanceof SeparatorAction) {
                menuMgr.add(((SeparatorAction) action).getSeparator());
            } else {
                menuMgr.add(action);
            }
        }
        // Action enablement is recomputed each time the menu opens, so it follows the current
        // selection.
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                beforeShowContextMenu();
            }
        });

        // The menu is attached only when the subclass names a composite to carry it.
        Composite comp = getContextComposite();
        if (comp != null) {
            Menu menu = menuMgr.createContextMenu(comp);
            comp.setMenu(menu);
        }
    }

    /**
     * 获取对应的菜单
     *
     * @return IAction[]
     */
    protected IAction[] getContextActions() {
        return null;
    }

    /**
     * 获取对应的菜单组合
     *
     * @return comp
     */
    protected Composite getContextComposite() {
        return null;
    }

    /**
     * 显示右键菜单前更新动作的可用状态
     */
    protected void beforeShowContextMenu() {
        CommonTableViewer tv = getTableViewer();
        if (tv != null) {
            // Delete needs at least one selected row and export needs at least one row; without a
            // table viewer both stay disabled.
            deleteAction.setEnabled(tv.getSelectionElements().length > 0);
            exportAction.setEnabled(tv.getElementCount() != 0);
        } else {
            deleteAction.setEnabled(false);
            exportAction.setEnabled(false);
        }
    }

    /**
     * SeparatorAction
     */
    protected SeparatorAction separatorAction = new SeparatorAction();

    /**
     * RefreshAction
     */
    protected RefreshAction refreshAction = new RefreshAction();

    /**
     * RefreshAction
     */
    public class RefreshAction extends ActionBase {

        /**
         * constructor
         */
        public RefreshAction() {
            // Uses the shared refresh id and command definition so that the standard refresh
            // binding reaches this action.
            setText(Messages.getMessage("manager.editor.base_editor.refresh"));
            setId(ActionFactory.REFRESH.getId());
            setActionDefinitionId(ActionFactory.REFRESH.getActionDefinitionId());
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
        }

        /**
         * 执行刷新动作
         */
        @Override
        public void run() {
            // After reloading it reads the title back from the input, because some input names
            // depend on live state, such as the dashboard title carrying the session name.
            BaseEditor.this.refresh();
            BaseEditor.this.setPartName(BaseEditor.this.getEditorInput().getName());
        }
    }

    /**
     * 刷新对应的数据
     */
    public void refresh() {
        // Does a full reload: the rows are recounted, the view goes back to page 1 and the paging
        // bar is redrawn.
        refreshData(true, true);
    }

    /**
     * 刷新内容面板的数据
     *
     * @param refactor     refactor
     * @param refreshToolBar refreshToolBar
     */
    private void refreshData(boolean refactor, boolean refreshToolBar) {
        // Both branches make this editor's session current before loading, so getRowCount and
        // resetData run on its connection. The page count is the rounded-up quotient found with
        // integer math: 45 rows with pageSize 20 gives (45 + 19) / 20 = 3.
        if (showPageIndex()) {
            SessionContext.setCurrentSession(session);
            totalRowCount = getRowCount();
            totalPageNumber = (totalRowCount + pageSize - 1) / pageSize;

            // An empty result still counts as one page, so the bar reads 1/1 and never 1/0.
            if (totalPageNumber == 0) {
                totalPageNumber = 1;
            }

            // When refactor is true the view returns to page 1. Otherwise the current page is kept
            // but pulled back if the row count has shrunk, so page 5 of a result that now has 3
            // pages becomes page 3.
            if (refactor) {
                curPageNumber = 1;
            } else if (curPageNumber > totalPageNumber) {
                curPageNumber = totalPageNumber;
            }
            // With display limit off, -1 is passed in place of the page size, still together with
            // the chosen page.
            resetData(displayLimit ? pageSize : -1, curPageNumber);

            if (refreshToolBar) {
                refreshToolBar();
            }
        } else {
            SessionContext.setCurrentSession(session);
            // Without a paging bar no row count is taken, and the load is requested as page 1 with
            // -1 as the size.
            resetData(-1, 1);
        }
    }

    /**
     * 获取行数
     *
     * @return 行数
     */
    protected long getRowCount() {
        // A paged editor that does not override this gets 0 rows and therefore shows a single
        // empty page.
        return 0;
    }

    /**
     * 重置数据
     *
     * @param pageSize      pageSize
     * @param curPageNumber curPageNumber
     */
    protected void resetData(long pageSize, long curPageNumber) {
    }

    /**
     * DeleteAction
     */
    protected DeleteAction deleteAction = new DeleteAction();

    /**
     * 获取对应的CommonTableViewer
     *
     * @return tableViewer
     */
    protected CommonTableViewer getTableViewer() {
        // The default of null disables delete and export and makes getSqlColumns return an empty
        // array.
        return null;
    }

    /**
     * 删除对应的数据
     *
     * @param element element
     */
    protected void deleteData(Object element) {
    }

    /**
     * DeleteAction
     */
    protected class DeleteAction extends ActionBase {

        /**
         * constructor
         */
        public DeleteAction() {
            // Uses the shared delete id and command so that the standard delete binding triggers
            // this action.
            setText(Messages.getMessage("manager.editor.base_editor.delete"));
            setId(ActionFactory.DELETE.getId());
            setActionDefinitionId(ActionFactory.DELETE.getActionDefinitionId());
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE_ROW));
        }

        /**
         * 执行删除动作
         */
        @Override
        public void run() {
            // The action stops early when there is no viewer, the selection is empty, or the user
            // declines the confirmation.
            CommonTableViewer tv = BaseEditor.this.getTableViewer();
            if (tv == null) {
                return;
            }

            Object[] elements = tv.getSelectionElements();
            if (elements != null && elements.length == 0) {
                return;
            }

            if (!SimpleMessageDialog.openConfirm(tv.getTable().getShell(),
                    Messages.getMessage("manager.editor.base_editor.make_sure_to_delete_select_row"))) {
                return;
            }

            // Deletes run with this editor's session as the context session.
            SessionContext.setCurrentSession(session);

            // The index of the first selected row is read before any removal, to choose the row to
            // select afterwards.
            int firstIndex = tv.indexOf(elements[0]);
            // Each element is first deleted from the data source and then removed from the viewer.
            // On the first failure the error is shown and the action returns, so rows already
            // deleted stay removed and the selection is left unchanged.
            for (Object element : elements) {
                try {
                    BaseEditor.this.deleteData(element);
                } catch (Exception e) {
                    ExceptionDialog.showException(tv.getTable().getShell(),
                            Messages.getMessage("manager.editor.base_editor.delete_row_fail"), e);
                    return;
                }

                tv.remove(element);
            }

            // Selects the row just above the first deleted one, or row 0 when that was the top
            // row. Deleting rows 3 and 4 selects row 2, which keeps its index because only rows
            // after it were removed.
            if (firstIndex == 0) {
                tv.setSelection(0);
            } else {
                tv.setSelection(firstIndex - 1);
            }

            // When the table is now empty no row is selected, so reveal is skipped.
            if (tv.getSelectionElements().length != 0) {
                tv.reveal(tv.getSelectionElements()[0]);
            }
        }
    }

    /**
     * DataExportAction
     */
    protected DataExportAction exportAction = new DataExportAction();

    /**
     * 获取表格的列
     *
     * @return SQLColumn[]
     */
    protected SQLColumn[] getSqlColumns() {
        // Builds a new column array from the viewer's header texts on every call. Every column
        // gets the same type code 4, so isColumnTypeString gives the same answer for each column.
        CommonTableViewer tv = getTableViewer();
        if (tv == null) {
            return new SQLColumn[0];
        }

        SQLColumn[] columns = new SQLColumn[tv.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new SQLColumn();
            columns[i].setName(tv.getColumn(i).getText());
            columns[i].setType(4);
        }
        return columns;
    }

    /**
     * 数据导出Action
     */
    public class DataExportAction extends TableExportAction {

        /**
         * constructor
         */
        public DataExportAction() {
            // The inherited export is given its viewer list only in run, just before it runs.
            super(null, false);
        }

        /**
         * 执行导出动作
         */
        @Override
        public void run() {
            CommonTableViewer tv = BaseEditor.this.getTableViewer();
            if (tv == null) {
                return;
            }

            // Wraps whatever viewer getTableViewer returns at that moment as the only table to
            // export.
            tvList = Arrays.asList(new CommonTableViewer[]{tv});
            super.run();
        }

        /**
         * 检测对应的列是否是isColumnTypeString
         *
         * @param tv      tv
         * @param element element
         * @param column  column
         * @return true/false
         */
        @Override
        protected boolean isColumnTypeString(CommonTableViewer tv, Object element, int column) {
            // Looks the type up by index in a newly built array, so column must be below the
            // viewer's column count.
            return SQLUtil.isStringValue(BaseEditor.this.getSqlColumns()[column].getType());
        }
    }

    /**
     * firstEnableImage
     */
    private final Image firstEnableImage = ImageFactory.getImage(Images.FIRST_PAGE);

    /**
     * firstDisableImage
     */
    private final Image firstDisableImage = ImageFactory.getImage(Images.FIRST_PAGE_DISABLED);

    /**
     * prevEnableImage
     */
    private final Image prevEnableImage = ImageFactory.getImage(Images.PREVIOUS_PAGE);

    /**
     * prevDisableImage
     */
    private final Image prevDisableImage = ImageFactory.getImage(Images.PREVIOUS_PAGE_DISABLED);

    /**
     * nextEnableImage
     */
    private final Image nextEnableImage = ImageFactory.getImage(Images.NEXT_PAGE);

    /**
     * nextDisableImage
     */
    private final Image nextDisableImage = ImageFactory.getImage(Images.NEXT_PAGE_DISABLED);

    /**
     * lastEnableImage
     */
    private final Image lastEnableImage = ImageFactory.getImage(Images.LAST_PAGE);

    /**
     * lastDisableImage
     */
    private final Image lastDisableImage = ImageFactory.getImage(Images.LAST_PAGE_DISABLED);

    /**
     * firstToolItem
     */
    private ToolItem firstToolItem = null;

    /**
     * prevToolItem
     */
    private ToolItem prevToolItem = null;

    /**
     * currentPageNumberText
     */
    private Text currentPageNumberText = null;

    /**
     * totalPageLabel
     */
    private Label totalPageLabel = null;

    /**
     * nextToolItem
     */
    private ToolItem nextToolItem = null;

    /**
     * lastToolItem
     */
    private ToolItem lastToolItem = null;

    /**
     * infoLabel
     */
    private Label infoLabel;

    /**
     * curPageComp
     */
    private Composite curPageComp;

    /**
     * curPageToolItem
     */
    private ToolItem curPageToolItem;

    /**
     * infoItem
     */
    private ToolItem infoItem;

    /**
     * toolBar
     */
    private ToolBar toolBar;

    /**
     * totalPageNumber
     */
    private long totalPageNumber = 1;

    /**
     * curPageNumber
     */
    private long curPageNumber = 1;

    /**
     * totalRowCount
     */
    private long totalRowCount = 0;

    /**
     * pageSize
     */
    private int pageSize = ManagerPreference.getMaxDiaplayRow();

    /**
     * displayLimit
     */
    private boolean displayLimit = ManagerPreference.isDisplayLimit();

    /**
     * 展示PageIndex
     *
     * @return true/false
     */
    protected boolean showPageIndex() {
        // Paging is on by default; an editor returning false gets no bar, and refreshData then
        // loads everything as page 1.
        return true;
    }

    /**
     * 创建pageIndex面板
     *
     * @param parent parent
     */
    private void createPageIndex(Composite parent) {
        // The bar is one flat toolbar under the form, holding first/previous, a page box with the
        // total-page label, next/last, and then an info label.
        Composite comp = new Composite(parent, SWT.BOTTOM);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.marginHeight = 0;
        rowLayout.marginWidth = 0;
        comp.setLayout(rowLayout);

        toolBar = new ToolBar(comp, SWT.FLAT | SWT.HORIZONTAL);
        RowData rowData = new RowData();
        toolBar.setLayoutData(rowData);

        firstToolItem = new ToolItem(toolBar, SWT.PUSH);
        firstToolItem.setToolTipText(Messages.getMessage("manager.editor.base_editor.first"));
        firstToolItem.setImage(firstEnableImage);
        firstToolItem.setDisabledImage(firstDisableImage);
        // First and previous start disabled because the bar always opens on page 1.
        firstToolItem.setEnabled(false);
        prevToolItem = new ToolItem(toolBar, SWT.PUSH);
        prevToolItem.setToolTipText(Messages.getMessage("manager.editor.base_editor.previous"));
        prevToolItem.setImage(prevEnableImage);
        prevToolItem.setDisabledImage(prevDisableImage);
        prevToolItem.setEnabled(false);

        new ToolItem(toolBar, SWT.SEPARATOR);

        curPageComp = new Composite(toolBar, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 2;
        curPageComp.setLayout(gridLayout);

        // The page box and the total label share one composite, hosted in a separator tool item,
        // which is how an SWT toolbar carries arbitrary controls.
        currentPageNumberText = new NumberTextViewer(curPageComp,
                SWT.RIGHT | SWT.BORDER | SWT.SINGLE).getControl();
        currentPageNumberText.setText(String.valueOf(curPageNumber));
        // 19 characters is the digit count of Long.MAX_VALUE; a 19-digit entry larger than that
        // makes parseLong fail, and the box is then restored.
        currentPageNumberText.setTextLimit(19);
        GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        gridData.widthHint = 30;
        currentPageNumberText.setLayoutData(gridData);

        totalPageLabel = new Label(curPageComp, SWT.FLAT | SWT.LEFT | SWT.WRAP);
        totalPageLabel.setText("/" + totalPageNumber);
        gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        totalPageLabel.setLayoutData(gridData);

        curPageToolItem = new ToolItem(toolBar, SWT.SEPARATOR);
        curPageToolItem.setControl(curPageComp);
        // A separator item holding a control must be given an explicit width, here the composite's
        // preferred width.
        curPageToolItem.setWidth(curPageComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);

        new ToolItem(toolBar, SWT.SEPARATOR);

        nextToolItem = new ToolItem(toolBar, SWT.PUSH);
        nextToolItem.setToolTipText(Messages.getMessage("manager.editor.base_editor.next"));
        nextToolItem.setImage(nextEnableImage);
        nextToolItem.setDisabledImage(nextDisableImage);
        // Next and last depend on there being more than one page; refreshToolBar, called below,
        // sets them again from the current counts.
        nextToolItem.setEnabled(totalPageNumber > 1);
        lastToolItem = new ToolItem(toolBar, SWT.PUSH);
        lastToolItem.setToolTipText(Messages.getMessage("manager.editor.base_editor.last"));
        lastToolItem.setImage(lastEnableImage);
        lastToolItem.setDisabledImage(lastDisableImage);
        lastToolItem.setEnabled(totalPageNumber > 1);

        Composite infoComposite = new Composite(toolBar, SWT.NONE);
        gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 5;
        infoComposite.setLayout(gridLayout);

        infoLabel = new Label(infoComposite, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The fixed width hint leaves room for the text giving the total and the page size.
        gridData.widthHint = 300;
        infoLabel.setLayoutData(gridData);

        infoItem = new ToolItem(toolBar, SWT.SEPARATOR);
        infoItem.setControl(infoComposite);
        infoItem.setWidth(infoComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);

        // refreshToolBar runs once before the listeners are added, bringing the items in line with
        // displayLimit and the counts.
        toolBar.layout();
        refreshToolBar();

        firstToolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                firstPage();
            }
        });

        prevToolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                previousPage();
            }
        });

        currentPageNumberText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Only Enter commits a typed page number.
                if (e.keyCode != SWT.CR) {
                    return;
                }

                long tmp;
                try {
                    tmp = Long.parseLong(currentPageNumberText.getText().trim());
                } catch (NumberFormatException ex) {
                    // 输入为空或超出范围时恢复当前页码
                    currentPageNumberText.setText(String.valueOf(curPageNumber));
                    return;
                }
                // Entering the current page again does nothing. Other values are clamped to
                // 1..totalPageNumber, so typing 9 with 3 pages loads page 3 and typing 0 loads
                // page 1.
                if (tmp == curPageNumber) {
                    return;
                }

                curPageNumber = tmp;
                if (curPageNumber < 1) {
                    curPageNumber = 1;
                } else if (curPageNumber > totalPageNumber) {
                    curPageNumber = totalPageNumber;
                }

                currentPageNumberText.setText(String.valueOf(curPageNumber));
                // The clamped value is written back and selected so the next number can be typed
                // over it.
                currentPageNumberText.selectAll();

                // refactor is false so that the chosen page is kept instead of being reset to 1.
                refreshData(false, true);
            }
        });

        nextToolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                nextPage();
            }
        });

        lastToolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                lastPage();
            }
        });
    }

    /**
     * 选择第一页
     */
    private void firstPage() {
        // Every page move goes through refreshData, which recounts the rows before loading the
        // page.
        curPageNumber = 1;
        refreshData(false, true);
    }

    /**
     * 选择前一页
     */
    private void previousPage() {
        // There is no lower bound here; refreshToolBar disables previous on page 1.
        curPageNumber--;
        refreshData(false, true);
    }

    /**
     * 选择下一页
     */
    private void nextPage() {
        // An overshoot would be clamped by refreshData, and next is disabled on the last page.
        curPageNumber++;
        refreshData(false, true);
    }

    /**
     * 选择最后一页
     */
    private void lastPage() {
        curPageNumber = totalPageNumber;
        refreshData(false, true);
    }

    /**
     * 刷新分页工具栏数据
     */
    private void refreshToolBar() {
        // With display limit off everything shows as one page: navigation and the page box are
        // disabled and only the total row count is listed.
        if (!displayLimit) {
            firstToolItem.setEnabled(false);
            prevToolItem.setEnabled(false);
            lastToolItem.setEnabled(false);
            nextToolItem.setEnabled(false);
            currentPageNumberText.setEnabled(false);
            currentPageNumberText.setText("1");
            totalPageLabel.setText("/" + 1);
            infoLabel.setText("(" + Messages.getMessage("manager.editor.base_editor.total",
                    new Object[]{totalRowCount}) + ")");
            // The width is recomputed because the label's text length can change, for example from
            // /9 to /10.
            curPageToolItem.setWidth(curPageComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);

            toolBar.layout();
            return;
        }

        // First/previous are enabled away from page 1 and next/last away from the last page, so
        // with a single page all four are disabled.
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
        // Lists both the total rows and the page size, for example 45 rows and 20 per page.
        infoLabel.setText("(" + Messages.getMessage("manager.editor.base_editor.total",
                new Object[]{totalRowCount}) + ", "
                + Messages.getMessage("manager.editor.base_editor.page_size", new Object[]{pageSize}) + ")");
        curPageToolItem.setWidth(curPageComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);

        toolBar.layout();
    }

}
