/*
 * Provides an editor that shows the rows of one database table in a grid and lets the user edit
 * them. It supports clipboard copy and paste of cells and whole rows, delete and restore, save and
 * refresh, content viewing, export, and an Excel import dialog. createActions builds the action
 * fields and registers them; createPartControl then builds the form and viewer and wires those
 * actions into a context menu. The menu's listener re-enables each action from the current
 * selection, and double-click plus Ctrl+C/Ctrl+V handlers are added too. Copy and paste share one
 * lazily created clipboard, the copyRows list and the cb2TableCells cache. The nested import
 * dialog maps table columns to sheet columns and runs a batched parameterized insert on the
 * editor's session.
 */
package com.norrolix.manager.editor.table_browse;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelReader;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.gui.table.nat.NatTableViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.editor.table_browse.gis.TableBrowseGisContentDialog;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.action.ActionFactory;
import com.norrolix.tool.action.AddRowColorAction;
import com.norrolix.tool.action.OpenExportDialogAction;
import com.norrolix.tool.action.OpenImportDialogAction;
import com.norrolix.tool.action.RemoveRowColorAction;
import com.norrolix.tool.action.ViewContentAction;
import com.norrolix.tool.dialog.AbstractViewContentDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.editor.EditorPartBase;
import com.norrolix.tool.model.TransportMetaData;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;

/**
 * Acts as its own ISessionProvider: getSession hands out the session chosen in createPartControl,
 * so it is null until that method has run.
 */
public class TableBrowseEditor extends EditorPartBase implements ISessionProvider {
    public static final String ID = "com.norrolix.manager.editor.table_browse.TableBrowseEditor"; //$NON-NLS-1$

    /**
     * Editor input cast in createPartControl; it supplies the tree node, the part name and the
     * Table whose schema and name drive export, import and the modify checks.
     */
    private TableBrowseEditorInput input;

    private TableBrowseForm tvBrowseForm = null;

    /**
     * The form's grid viewer, cached from tvBrowseForm so actions and listeners reach it directly;
     * it is also handed to the content dialog and the export action.
     */
    public TableBrowseTableViewer tvBrowseTv = null;
    private CopyRowAction copyRowAction;// 复制行
    private CopyAction copyAction;// 复制
    private PasteRowAction pasteRowAction;// 粘贴行
    private PasteAction pasteAction;// 粘贴
    private DeleteAction deleteAction;// 删除
    /**
     * A second DeleteAction that createActions leaves unregistered; only the context menu uses it,
     * and the menu listener sets its enabled state from canDelete each time the menu opens.
     */
    private DeleteAction deleteActionInMenu;// 在菜单中的删除操作
    private SaveAction saveAction;// 保存
    private RefreshAction refreshAction;// 刷新
    private RestoreDeleteRowAction restoreDeleteRowAction;
    private RestoreColumnValuesAction restoreColumnValuesAction;
    private ViewContentAction viewContentAction;
    /**
     * Holds the focused cell and its value for viewContentAction; the menu listener and the
     * double-click listener set it just before the action can run.
     */
    private ContentOperator contentOperator;
    private Session session;

    /**
     * Shared clipboard, created by the first copy or paste; the context menu enables Paste Row
     * only once it exists.
     */
    private Clipboard cb;
    private TextTransfer textTransfer;

    /**
     * Rows captured by CopyRowAction, each a fresh SQLRow with only the copyable columns filled,
     * plus the set of those columns; PasteRowAction hands this list to the viewer as rows to
     * insert.
     */
    private List<CopyRow> copyRows = new ArrayList<CopyRow>();

    /**
     * Built lazily by pointComparator(), so read it through that method rather than directly.
     */
    private Comparator<Point> pointComparator = null;

    /**
     * Maps the exact clipboard text written by CopyAction to its cell matrix, one String[] per
     * row. PasteAction uses the cached matrix while the clipboard still holds that text, so values
     * containing tabs or line separators are not split apart again. Every CopyAction clears it
     * first.
     */
    private Map<String, List<String[]>> cb2TableCells = new HashMap<String, List<String[]>>();

    /**
     * Colour settings handed to the viewer through enableRowColor; a LinkedHashMap keeps entries
     * in insertion order.
     */
    private Map<String, RGB> map = new LinkedHashMap<String, RGB>();

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    protected Control getControl() {
        return tvBrowseForm.getContent();
    }

    @Override
    public void setDirtySymbol(boolean isDirty) {
        // isDirty无状态
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    @Override
    public boolean isDirty() {
        // Dirty state lives entirely in the viewer's modified flag, not in this editor.
        return tvBrowseForm.getBrowseTv().isModified();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // saveChange reports success; only then is the data reloaded through refreshData.
        if (tvBrowseForm.getBrowseTv().saveChange()) {
            // 更新内存数据
            tvBrowseForm.refreshData(false, true, true);
        }
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Gets the tv browse form.
     *
     * @return The tvBrowseForm of this {@link TableBrowseEditor}
     */
    public TableBrowseForm getTvBrowseForm() {
        return tvBrowseForm;
    }

    /**
     * @see org.eclipse.ui.part.EditorPart#createPartControl(Composite)
     */
    @Override
    public void createPartControl(Composite parent) {
        // The session comes from the input's tree node when there is one, else from the current
        // session context; input is dereferenced below without a null check, so it must be
        // non-null.
        input = (TableBrowseEditorInput) getEditorInput();
        if (input != null && input.getTreeNode() != null) {
            session = input.getTreeNode().getSession();
        }
        if (session == null) {
            session = SessionContext.currentSession();
        }
        setPartName(input.getName());
        tvBrowseForm = new TableBrowseForm(parent, input, session);
        tvBrowseTv = tvBrowseForm.getBrowseTv();
        tvBrowseTv.enableRowColor(map);
        // 查看内容操作类
        contentOperator = new ContentOperator(tvBrowseForm);
        // Overrides the dialog factory so viewing content opens a TableBrowseGisContentDialog,
        // given this editor's grid and session.
        viewContentAction =
                new ViewContentAction(Messages.getMessage("manager.editor.table_browse.table_browse_editor.view"), //$NON-NLS-1$
                        Messages.getMessage("manager.editor.table_browse.table_browse_editor.view_data"), //$NON-NLS-1$
                        contentOperator) {
                    @Override
                    protected AbstractViewContentDialog createViewContentDialog() {
                        return new TableBrowseGisContentDialog(getShell(), dialogTitle, operator,
                                editable, TableBrowseEditor.this.tvBrowseTv, TableBrowseEditor.this.session);
                    }
                };

        String schema = input.getTable().getSchemaName();
        String table = input.getTable().getName();
        // Export is tied to this table and the live viewer, with source type TABLE and the
        // editor's session.
        OpenExportDialogAction exportAll =
                new OpenExportDialogAction(Messages.getMessage("tool.export.action.tableviewer")); //$NON-NLS-1$
        exportAll.addSourceTable(schema, table, null, tvBrowseTv);
        exportAll.setExportSourceType(TransportMetaData.TransportSourceType.TABLE);// 设置导出类型为"表"
        exportAll.setSession(session);
        OpenImportDialogAction importFromFile = new OpenImportDialogAction(
                Messages.getMessage("tool.import.action.title") + "(&I)..."); //$NON-NLS-1$ //$NON-NLS-2$
        importFromFile.addSourceTable(schema, table);

        // The action fields added below come from createActions, so that method must already have
        // run; the order of the add calls sets the menu layout.
        MenuManager menuManager = hookContextMenu("tvBrowseMenu", tvBrowseTv.getTable(), tvBrowseTv); //$NON-NLS-1$
        menuManager.add(restoreColumnValuesAction);
        menuManager.add(new Separator());
        menuManager.add(saveAction);
        menuManager.add(new Separator());
        menuManager.add(copyRowAction);
        menuManager.add(copyAction);
        menuManager.add(pasteRowAction);
        menuManager.add(pasteAction);
        menuManager.add(new Separator());
        menuManager.add(viewContentAction);
        menuManager.add(new Separator());
        // 显示设置菜单
        MenuManager displayMenuManager =
                new MenuManager(Messages.getMessage("isql.editor.result_table_viewer.display")); //$NON-NLS-1$
        menuManager.add(displayMenuManager);
        menuManager.add(new Separator());
        menuManager.add(deleteActionInMenu);
        menuManager.add(restoreDeleteRowAction);
        menuManager.add(new Separator());
        menuManager.add(exportAll);
        menuManager.add(importFromFile);
        menuManager.add(new Separator());
        menuManager.add(refreshAction);
        // Runs each time the menu opens and recomputes every action's enabled state from the
        // current selection, the focus cell and the viewer's state.
        menuManager.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                Object[] selectElements = tvBrowseTv.getSelectionElements();
                boolean canCopyRow = true;
                boolean canPasteRow = false;
                boolean canCopy = true;
                // 对字段进行普通复制
                if (selectElements != null && selectElements.length > 0) {
                    if (selectElements.length == 1) {
                        SQLRow sqlRow = (SQLRow) selectElements[0];
                        if (sqlRow.getStatus() == 4) {
                            if (cb != null) {
                                canPasteRow = true;
                            }
                            canCopyRow = false;
                        }
                    }
                } else {
                    canCopyRow = false;
                    canCopy = false;
                }
                copyRowAction.setEnabled(canCopyRow);
                copyAction.setEnabled(canCopy);
                pasteRowAction.setEnabled(canPasteRow);
                pasteAction.setEnabled(true);
                if (tvBrowseTv.isModified()) {
                    saveAction.setEnabled(true);
                } else {
                    saveAction.setEnabled(false);
                }
                deleteActionInMenu.setEnabled(tvBrowseTv.canDelete());
                if (tvBrowseTv.canRestoreDeleteRow()) {
                    restoreDeleteRowAction.setEnabled(true);
                } else {
                    restoreDeleteRowAction.setEnabled(false);
                }
                if (tvBrowseTv.canRestoreColumnValues()) {
                    restoreColumnValuesAction.setEnabled(true);
                } else {
                    restoreColumnValuesAction.setEnabled(false);
                }
                // Export stays enabled whenever the viewer reports a count of zero or more, so an
                // empty grid can still be exported.
                exportAll.setEnabled(tvBrowseTv.getElementCount() >= 0);
                // 查看内容功能
                TableCell focusCell = tvBrowseTv.getFocusCell();
                // A missing focus cell or a negative column disables viewing, and the focus data
                // below is then left untouched.
                viewContentAction.setEnabled(focusCell != null && focusCell.getColumn() >= 0);
                if (viewContentAction.isEnabled()) {
                    SQLRow sqlRow = (SQLRow) tvBrowseTv.getElement(focusCell.getRow());
                    if (sqlRow == null) {
                        return;
                    }
                    contentOperator.setFocusCell(focusCell, sqlRow.getValue(focusCell.getColumn()));
                    viewContentAction.setFont(tvBrowseTv.getTable().getFont());
                    viewContentAction.setMaxLobSize(IsqlPreference.getMaxLobSize());
                    // Content is editable only when both the table and the focused column allow
                    // modification.
                    if (TableBrowseTableViewer.tableCanModify(input.getTable(), session)
                            && tvBrowseTv.columnCanModify(focusCell.getColumn())) {
                        viewContentAction.setEditable(true);
                    } else {
                        viewContentAction.setEditable(false);
                    }
                }
                // 显示设置
                displayMenuManager.removeAll();
                if (focusCell == null || focusCell.getRow() == -1 || focusCell.getColumn() < 0) {
                    // 鼠标右击时焦点没有记录时,不需要设置显示
                } else {
                    int columnIndex = focusCell.getColumn();
                    Object rowObject = tvBrowseTv.getElement(focusCell.getRow());
                    displayMenuManager.add(new AddRowColorAction(rowObject, columnIndex, tvBrowseTv));
                    displayMenuManager.add(new RemoveRowColorAction(rowObject, columnIndex, tvBrowseTv));
                }
            }
        });

        // Double-click opens the content viewer only for cells that cannot be modified in place;
        // modifiable cells keep the viewer's own editing.
        tvBrowseTv.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                TableCell focusCell = tvBrowseTv.getFocusCell();
                SQLRow sqlRow = (SQLRow) tvBrowseTv.getItem(focusCell.getRow()).getData();
                if (!tvBrowseTv.canModify(sqlRow, focusCell.getColumn())) {
                    viewContentAction.setFont(tvBrowseTv.getTable().getFont());
                    viewContentAction.setMaxLobSize(IsqlPreference.getMaxLobSize());
                    if (TableBrowseTableViewer.tableCanModify(input.getTable(), session)
                            && tvBrowseTv.columnCanModify(focusCell.getColumn())) {
                        viewContentAction.setEditable(true);
                    } else {
                        viewContentAction.setEditable(false);
                    }
                    contentOperator.setFocusCell(focusCell, sqlRow.getValue(focusCell.getColumn()));
                    viewContentAction.run();
                }
            }
        });
        // Detects Ctrl+C and Ctrl+V. The time of the last Ctrl press or release is kept, so a
        // letter released up to 500 ms after Ctrl still counts: Ctrl released at t and 'c'
        // released at t+300 ms still copies.
        tvBrowseTv.getTable().addKeyListener(new KeyListener() {
            private long ctrlTs = 0;

            @Override
            public void keyPressed(KeyEvent e) {
                // ctrl键时间戳
                if (e.keyCode == SWT.CTRL) {
                    ctrlTs = System.currentTimeMillis();
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // ctrl键时间戳
                if (e.keyCode == SWT.CTRL) {
                    ctrlTs = System.currentTimeMillis();
                }
                // stateMask must equal CTRL exactly, so Ctrl+Shift+C fails the first test and can
                // only pass through the timestamp test.
                if (e.stateMask == SWT.CTRL || Math.abs(System.currentTimeMillis() - ctrlTs) < 500) {
                    if (e.keyCode == ((int) 'c')) {
                        // 控制守护
                        Point[] selCells = tvBrowseTv.getSelectedCells();
                        // Copy runs only when at least one cell is selected.
                        if (selCells == null || tvBrowseTv.getSelectedCells().length == 0) {
                            return;
                        }
                        // 拷贝
                        copyAction.run();
                    } else if (e.keyCode == ((int) 'v')) {
                        // 粘贴
                        pasteAction.run();
                    }
                }
            }
        });

        WorkbenchManager.setHelp(parent, "com.norrolix.manager.TV_browse_editor"); //$NON-NLS-1$

        // Production sessions get the background colour from the preference. Otherwise the default
        // background is used, and for table type 5 the NatTableViewer proxy gets the list
        // background colour.
        if (session != null && session.isProductEnvironment()) {
            SWTUtility.setCompositeBackGround(parent,
                    new Color(parent.getDisplay(), ManagerPreference.getProductiveEnvironmentBackGround()));
        } else {
            SWTUtility.setCompositeBackGround(parent);
            // 设置nat table表格的白色区域背景颜色与tv一致
            if (tvBrowseTv.getTableType() == 5) {
                Color systemBgColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
                ((NatTableViewer) tvBrowseTv.getProxy()).updateBgColor(systemBgColor);
            }
        }
    }

    @Override
    protected void createActions() {
        super.createActions();

        copyRowAction = new CopyRowAction();
        getActionRegistry().registerAction(copyRowAction.getActionDefinitionId(), copyRowAction);

        copyAction = new CopyAction();
        getActionRegistry().registerAction(copyAction.getActionDefinitionId(), copyAction);

        pasteRowAction = new PasteRowAction();
        getActionRegistry().registerAction(pasteRowAction.getActionDefinitionId(), pasteRowAction);

        pasteAction = new PasteAction();
        getActionRegistry().registerAction(pasteAction.getActionDefinitionId(), pasteAction);

        deleteAction = new DeleteAction();
        deleteAction.setActionDefinitionId(ActionFactory.DELETE.getActionDefinitionId());
        getActionRegistry().registerAction(ActionFactory.DELETE.getActionDefinitionId(), deleteAction);

        deleteActionInMenu = new DeleteAction();

        saveAction = new SaveAction();
        saveAction.setActionDefinitionId(ActionFactory.SAVE.getActionDefinitionId());
        getActionRegistry().registerAction(ActionFactory.SAVE.getActionDefinitionId(), saveAction);

        refreshAction = new RefreshAction();
        refreshAction.setActionDefinitionId(ActionFactory.REFRESH.getActionDefinitionId());
        getActionRegistry().registerAction(ActionFactory.REFRESH.getActionDefinitionId(), refreshAction);
        restoreColumnValuesAction = new RestoreColumnValuesAction();
        getActionRegistry().registerAction(restoreColumnValuesAction.getActionDefinitionId(), restoreColumnValuesAction);

        restoreDeleteRowAction = new RestoreDeleteRowAction();
        getActionRegistry().registerAction(restoreDeleteRowAction.getActionDefinitionId(), restoreDeleteRowAction);
    }

    /**
     * Hook context menu.
     *
     * @param menuName the menu name
     * @param control the control
     * @param selectionProvider the selection provider
     * @return the menu manager
     */
    private MenuManager hookContextMenu(String menuName, Control control, ISelectionProvider selectionProvider) {
        MenuManager menuManager = new MenuManager(menuName);
        menuManager.add(new Separator("additions")); //$NON-NLS-1$
        control.setMenu(menuManager.createContextMenu(control));
        getSite().registerContextMenu(getSite().getId() + "." + menuName, menuManager, selectionProvider); //$NON-NLS-1$
        return menuManager;
    }

    @Override
    public void setPartName(String partName) {
        super.setPartName(partName);
    }

    /**
     * 粘贴行
     */
    class PasteRowAction extends ActionBase {
        public PasteRowAction() {
            super();
            setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.pasteRow")); //$NON-NLS-1$
            setId("table_browse_editor.pasteRow"); //$NON-NLS-1$
        }

        /**
         * Inserts the rows captured by the last Copy Row; the shared list is not cleared here, so
         * the same rows can be pasted more than once.
         */
        @Override
        public void run() {
            SWTUtility.showBusyCursor();
            tvBrowseTv.setInsertRows(copyRows);
            SWTUtility.showNormalCursor();
        }
    }

    /**
     * 粘贴
     */
    class PasteAction extends ActionBase {
        public PasteAction() {
            super();
            setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.paste")); //$NON-NLS-1$
            setId("table_browse_editor.paste"); //$NON-NLS-1$
        }

        @Override
        public void run() {
            // Pastes the clipboard text as a cell matrix onto the selected cells, creating the
            // shared clipboard if needed; empty clipboard text ends the action with the cursor
            // restored.
            SWTUtility.showBusyCursor();
            if (cb == null) {
                cb = new Clipboard(getShell().getDisplay());
            }
            textTransfer = TextTransfer.getInstance();
            // 把多行多列数转为二维矩阵，然后放到tv上保存
            String cbString = (String) cb.getContents(textTransfer);
            if (cbString == null) {
                SWTUtility.showNormalCursor();
                return;
            }
            // Text not produced by the last CopyAction is parsed here: lines split on the platform
            // line separator and cells on tabs, so "a\tb", a separator, then "c\td" gives
            // [[a,b],[c,d]].
            List<String[]> cellStringsList = null;
            if (!cb2TableCells.containsKey(cbString)) {
                cellStringsList = new ArrayList<String[]>();
                String[] lines = cbString.split(StringUtil.LINE_SEPARATOR);
                for (String s : lines) {
                    cellStringsList.add(s.split("\t")); //$NON-NLS-1$
                }
            } else {
                cellStringsList = cb2TableCells.get(cbString);
            }
            List<Point[]> selectedCellsList = new ArrayList<Point[]>();
            Point[] selectedCells = tvBrowseTv.getSelectedCells();
            // With no selected cell, the last row is selected as the paste target and needAsk is
            // switched off; otherwise needAsk stays on.
            tvBrowseTv.setNeedAsk(true);
            if (selectedCells.length == 0) {
                tvBrowseTv.setSelection(tvBrowseTv.getElementCount() - 1);
                selectedCells = tvBrowseTv.getSelectedCells();
                tvBrowseTv.setNeedAsk(false);
            }
            // The set drops duplicate cells, since Point compares x and y, and the sort puts the
            // cells in row-major order for the grouping below.
            Set<Point> pointSet = new HashSet<Point>();
            for (Point p : selectedCells) {
                pointSet.add(p);
            }
            selectedCells = pointSet.toArray(new Point[pointSet.size()]);
            Arrays.sort(selectedCells, pointComparator());
            int selectedCellsRowNum = tvBrowseTv.getSelectionIndices().length;
            if (selectedCellsRowNum == 0) {
                SWTUtility.showNormalCursor();
                return;
            }
            // Cells are split evenly among the selected rows: 6 cells over 2 rows gives 3 per row,
            // grouped as cells 0 to 2 and 3 to 5. This relies on every selected row having the
            // same number of selected cells.
            int selectedCellsColNum = selectedCells.length / selectedCellsRowNum;
            for (int i = 0; i < selectedCells.length; i += selectedCellsColNum) {
                selectedCellsList.add(Arrays.copyOfRange(selectedCells, i, i + selectedCellsColNum));
            }
            // The viewer receives the source matrix and the target grid and performs the actual
            // cell writes.
            tvBrowseTv.setMultCells(cellStringsList, selectedCellsList);
            SWTUtility.showNormalCursor();
        }
    }

    /**
     * 复制行
     */
    class CopyRowAction extends ActionBase {
        public CopyRowAction() {
            super();
            setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.copyRow")); //$NON-NLS-1$
            setId("table_browse_editor.copyRow"); //$NON-NLS-1$
        }

        /**
         * For each selected row this both builds a CopyRow for Paste Row and appends the row's
         * display text to the clipboard text.
         */
        @Override
        public void run() {
            SWTUtility.showBusyCursor();
            copyRows.clear();
            StringBuilder sb = new StringBuilder();
            Object[] rows = tvBrowseTv.getSelectionElements();
            int columnCount = tvBrowseTv.getColumnCount();
            int colIndex;
            Object colValue = null;
            Set<Integer> cols = null;
            SQLRow row = null;
            SQLRow newSqlRow = null;
            int colIdx;
            for (Object obj : rows) {
                row = (SQLRow) obj;
                cols = new HashSet<Integer>();
                // Each copy gets the original value lengths of all columns before any value is
                // set.
                newSqlRow = new SQLRow(columnCount);
                for (colIdx = 0; colIdx < columnCount; colIdx++) {
                    newSqlRow.setValueLength(colIdx, row.getValueLength(colIdx));
                }
                // Status-4 rows are skipped entirely: they produce no CopyRow and no clipboard
                // line.
                if (row.getStatus() == 4) {
                    continue;
                }
                // For status-1 rows only the columns from getInsertColumns are taken, and other
                // rows take every column; in both cases a column counts only if
                // columnCanModifyInTv allows it.
                if (row.getStatus() == 1) {
                    for (Integer integer : tvBrowseTv.getInsertColumns(row)) {
                        colIndex = integer;
                        if (tvBrowseTv.columnCanModifyInTv(colIndex)) {
                            cols.add(colIndex);
                            newSqlRow.setValue(colIndex, row.getValue(colIndex));
                        }
                    }
                } else {
                    for (colIndex = 0; colIndex < tvBrowseTv.getColumnCount(); colIndex++) {
                        if (tvBrowseTv.columnCanModifyInTv(colIndex)) {
                            cols.add(colIndex);
                            newSqlRow.setValue(colIndex, row.getValue(colIndex));
                        }
                    }
                }
                // A row with no copyable column adds no CopyRow but still adds its text line.
                if (cols.size() > 0) {
                    copyRows.add(new CopyRow(newSqlRow, cols));
                }

                // Every column is written followed by a tab, so a line keeps a trailing tab before
                // the separator: values 1 and x give "1\tx\t".
                for (int col = 0; col < columnCount; col++) {
                    colValue = tvBrowseTv.getColumnText(row, col);
                    sb.append(colValue.toString()).append("\t"); //$NON-NLS-1$
                }
                sb.append(StringUtil.LINE_SEPARATOR);
            }
            StringBuilder columnStr = new StringBuilder(""); //$NON-NLS-1$
            if (cb == null) {
                cb = new Clipboard(getShell().getDisplay());
            }
            textTransfer = TextTransfer.getInstance();
            cb.setContents(new Object[]{ columnStr.append(sb).toString() }, new Transfer[]{ textTransfer });
            SWTUtility.showNormalCursor();
        }
    }

    /**
     * Returns one shared comparator that orders cells by row (y) and then by column (x), so the
     * cell at (2,0) sorts before the cell at (0,1).
     */
    private Comparator<Point> pointComparator() {
        if (pointComparator == null) {
            pointComparator = new Comparator<Point>() {
                public int compare(Point first, Point second) {
                    if (first.y > second.y) {
                        return 1;
                    } else if (first.y == second.y) {
                        if (first.x > second.x) {
                            return 1;
                        } else if (first.x == second.x) {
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
     * 复制
     */
    class CopyAction extends ActionBase {
        public CopyAction() {
            super();
            setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.copy")); //$NON-NLS-1$
            setId("table_browse_editor.copy"); //$NON-NLS-1$
        }

        /**
         * Copies the selected cells as tab-separated text, one line per row, and caches the same
         * values as a matrix keyed by that text for PasteAction.
         */
        @Override
        public void run() {
            SWTUtility.showBusyCursor();
            StringBuilder sb = new StringBuilder();
            // 把二维矩阵放到键为剪贴板字符串的map中缓存起来
            // 选择格子的多行多列的值进行拷贝
            List<String[]> copyedCells = new ArrayList<String[]>();
            List<String> copyedLines = new ArrayList<String>();
            cb2TableCells.clear();

            Item[] items = tvBrowseTv.getItems();

            Point[] selectedCells = tvBrowseTv.getSelectedCells();
            Set<Point> pointSet = new HashSet<Point>();
            for (Point p : selectedCells) {
                pointSet.add(p);
            }
            selectedCells = pointSet.toArray(new Point[pointSet.size()]);
            Arrays.sort(selectedCells, pointComparator());
            if (selectedCells.length != 0) {
                // While walking the sorted cells, a change of row closes the current line: its
                // values go into copyedCells and its trailing tab becomes a line separator.
                int row = selectedCells[0].y;
                for (Point point : selectedCells) {
                    if (row != point.y) {
                        row = point.y;
                        copyedCells.add(copyedLines.toArray(new String[copyedLines.size()]));
                        copyedLines.clear();
                        sb.replace(sb.length() - 1, sb.length(), StringUtil.LINE_SEPARATOR);
                    }
                    // Point.y indexes the items and Point.x selects the column; String.valueOf
                    // turns a null text into "null".
                    String cellValue = String.valueOf(tvBrowseTv.getColumnText(items[point.y].getData(), point.x));
                    copyedLines.add(cellValue);
                    sb.append(cellValue).append("\t"); //$NON-NLS-1$
                }
                // Removes the final tab, so cells a at (0,0), b at (1,0) and c at (0,1) give
                // "a\tb", a separator, then "c".
                sb.deleteCharAt(sb.length() - 1);
            }
            // The last row's values are added here; with no selection the matrix holds a single
            // empty row.
            copyedCells.add(copyedLines.toArray(new String[copyedLines.size()]));
            cb2TableCells.put(sb.toString(), copyedCells);
            if (cb == null) {
                cb = new Clipboard(getShell().getDisplay());
            }
            textTransfer = TextTransfer.getInstance();
            cb.setContents(new Object[]{ sb.toString() }, new Transfer[]{ textTransfer });
            SWTUtility.showNormalCursor();
        }
    }

    /**
     * 删除
     */
    class DeleteAction extends ActionBase {
        public DeleteAction() {
            super();
            setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.delete")); //$NON-NLS-1$
            setId(ActionFactory.DELETE.getId());
            setActionDefinitionId(ActionFactory.DELETE.getActionDefinitionId());
            setImageDescriptor(com.norrolix.common.gui.util.ImageFactory.getImageDescriptor(Images.DELETE_ROW));
        }

        @Override
        public void run() {
            tvBrowseTv.deleteRows();
        }
    }

    /**
     * 刷新:1.一种为刷新表格数据,2.一种刷新表格内存数据
     */
    class RefreshAction extends ActionBase {
        public RefreshAction() {
            super();
            setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.refresh")); //$NON-NLS-1$
            setId(ActionFactory.REFRESH.getId());
            setActionDefinitionId(ActionFactory.REFRESH.getActionDefinitionId());
            setImageDescriptor(com.norrolix.common.gui.util.ImageFactory.getImageDescriptor(Images.REFRESH));
        }

        @Override
        public void run() {
            tvBrowseForm.refreshData(true, true, true);
        }
    }

    /**
     * 保存
     */
    class SaveAction extends ActionBase {
        public SaveAction() {
            super();
            setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.save")); //$NON-NLS-1$
            setId(ActionFactory.SAVE.getId());
            setActionDefinitionId(ActionFactory.SAVE.getActionDefinitionId());
            setImageDescriptor(com.norrolix.common.gui.util.ImageFactory.getImageDescriptor(Images.SAVE));
        }

        @Override
        public void run() {
            // Unlike doSave, a successful save here reloads only the current page.
            if (tvBrowseTv.saveChange()) {
                // 更新内存数据
                tvBrowseForm.refreshCurPageData();
            }
        }
    }

    /**
     * 恢复删除的行
     */
    class RestoreDeleteRowAction extends ActionBase {
        public RestoreDeleteRowAction() {
            super();
            setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.restore_delete_row")); //$NON-NLS-1$
            setId("restore_delete_row"); //$NON-NLS-1$
        }

        @Override
        public void run() {
            tvBrowseTv.restoreDeleteRow();
        }
    }

    /**
     * 恢复列修改的值
     */
    class RestoreColumnValuesAction extends ActionBase {
        public RestoreColumnValuesAction() {
            super();
            setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.restore_column_values")); //$NON-NLS-1$
            setId("restore_column_values"); //$NON-NLS-1$
        }

        @Override
        public void run() {
            tvBrowseTv.restoreColumnValues();
        }
    }

    /**
     * 导入
     */
    class ImportAction extends ActionBase {
        /**
         * Target table for the import; it must be set through setTable before run, which passes it
         * to the dialog and uses its full name in the save prompt.
         */
        private Table table;

        public ImportAction() {
            super();
            setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import")); //$NON-NLS-1$
            setId("import_column_values"); //$NON-NLS-1$
            setImageDescriptor(com.norrolix.common.gui.util.ImageFactory.getImageDescriptor(Images.IMPORT));
        }

        public void setTable(Table table) {
            this.table = table;
        }

        @Override
        public void run() {
            if (isDirty()) {
                int retId = SimpleMessageDialog.openQuestionConfirm(tvBrowseTv.getTable().getShell(),
                        Messages.getMessage(
                                "manager.editor.table_browse.table_browse_table_viewer.make_sure_to_save_modify", //$NON-NLS-1$
                                new Object[]{ table.getFullName() }));
                if (retId == IDialogConstants.CANCEL_ID) {
                    return;
                } else if (retId == IDialogConstants.YES_ID) {
                    // 执行Save和刷新
                    tvBrowseTv.saveChange();
                }
                tvBrowseForm.refreshData(true, true, false);
            }
            ImportDialog importDialog = new ImportDialog(tvBrowseTv.getTable().getShell(), table);
            if (importDialog.open() == Window.OK) {
                tvBrowseForm.refreshData(true, true, false);
            }
        }

    }

    /**
     * ImportDialog
     */
    class ImportDialog extends AbstractDialog {
        // 文件Text
        private Text fileText;
        // 文件选择Button
        private Button fileButton;
        // Sheet选择Combo
        private Combo sheetCombo;
        // Sheet进行解析Button
        private Button refreshButton;
        // 字段映射Table
        private ColumnMapTableViewer columnMapTv;
        // 选项选择Button（第一行是列头：记录选中为true，否则false）
        private Button firstButton;
        // 选项选择Button（导入前Truncate Table吧）
        private Button truncateButton;
        // 选项选择Button（将空白字段值转为空）
        private Button emptyButton;
        // 选项选择Button（将NULL字符串转为空）
        private Button nullButton;

        // DAO
        private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);

        // Param Table
        private Table table;

        // import
        private String fileName;
        /**
         * Import settings that checkFields copies from the widgets; service reads only these
         * fields, so they keep old values until checkFields runs again.
         */
        private String sheetName;
        private boolean optFirst;
        private boolean optTruncate;
        private boolean optEmpty;
        private boolean optNull;

        /**
         * Instantiates a new import dialog.
         *
         * @param parent the parent
         */
        public ImportDialog(Shell parent, Table table) {
            super(parent);
            this.table = table;
        }

        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setSize(new Point(600, 450));
            shell.setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.import")); //$NON-NLS-1$
            shell.setImage(com.norrolix.common.gui.util.ImageFactory.getImage(Images.IMPORT));
        }

        /**
         * Builds the file, sheet and mapping widgets and chains their listeners: picking a file
         * refreshes the sheet list, which fires the sheet combo, which rebuilds the column
         * mapping.
         */
        protected Control createDialogArea(Composite parent) {
            Composite comp = (Composite) super.createDialogArea(parent);
            // A four-column grid: each row has a label, a field spanning two columns and a button,
            // while the mapping table and the options row span all four.
            GridLayout gridLayout = new GridLayout(4, false);
            gridLayout.horizontalSpacing = 10;
            gridLayout.verticalSpacing = 10;
            gridLayout.marginWidth = 10;
            gridLayout.marginHeight = 10;
            comp.setLayout(gridLayout);
            comp.setLayoutData(new GridData(GridData.FILL_BOTH));

            // File Label
            Label fileLabel = new Label(comp, SWT.NONE);
            fileLabel.setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.file")); //$NON-NLS-1$
            GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
            fileLabel.setLayoutData(gd);

            // File Text
            fileText = new Text(comp, SWT.BORDER);
            fileText.setEditable(false);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            fileText.setLayoutData(gd);

            // File Button
            fileButton = new Button(comp, SWT.NONE);
            fileButton.setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.browse")); //$NON-NLS-1$
            gd = new GridData(SWT.FILL, SWT.FILL, false, false);
            fileButton.setLayoutData(gd);

            // Sheet Label
            Label sheetLabel = new Label(comp, SWT.NONE);
            sheetLabel.setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.sheet")); //$NON-NLS-1$
            gd = new GridData(SWT.FILL, SWT.FILL, false, false);
            sheetLabel.setLayoutData(gd);

            // Sheet Combo
            sheetCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            sheetCombo.setLayoutData(gd);

            // Refresh Button
            refreshButton = new Button(comp, SWT.NONE);
            refreshButton.setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.refresh")); //$NON-NLS-1$
            gd = new GridData(SWT.FILL, SWT.FILL, false, false);
            refreshButton.setLayoutData(gd);

            // Table Viewer contains: DB Column Name -> File Column Name Map
            columnMapTv = new ColumnMapTableViewer(comp);
            gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
            columnMapTv.getTable().setLayoutData(gd);

            // Option Buttons
            Composite optComp = new Composite(comp, SWT.NONE);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
            optComp.setLayoutData(gd);
            gridLayout = new GridLayout(4, false);
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            optComp.setLayout(gridLayout);
            // Default options are header row on, truncate off, blank-to-null on and
            // "null"-text-to-null on.
            firstButton = new Button(optComp, SWT.CHECK);
            firstButton.setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.opt_first")); //$NON-NLS-1$
            firstButton.setSelection(true);
            truncateButton = new Button(optComp, SWT.CHECK);
            truncateButton
                    .setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.opt_truncate")); //$NON-NLS-1$
            truncateButton.setSelection(false);
            emptyButton = new Button(optComp, SWT.CHECK);
            emptyButton.setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.opt_empty")); //$NON-NLS-1$
            emptyButton.setSelection(true);
            nullButton = new Button(optComp, SWT.CHECK);
            nullButton.setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.opt_null")); //$NON-NLS-1$
            nullButton.setSelection(true);

            // Listener
            firstButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    sheetCombo.notifyListeners(SWT.Selection, null);
                }
            });

            // Only an existing file is accepted; choosing one fires the refresh listener and then
            // the sheet listener, so a single pick fills both the sheets and the mapping.
            fileButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    FileDialog dialog = new FileDialog(tvBrowseTv.getTable().getShell(), SWT.OPEN);
                    dialog.setFilterNames(
                            new String[]{ Messages.getMessage("file.filter.xls"), Messages.getMessage("file.filter.xlsx") }); //$NON-NLS-1$ //$NON-NLS-2$
                    dialog.setFilterExtensions(new String[]{ "*.xls", "*.xlsx" }); //$NON-NLS-1$ //$NON-NLS-2$
                    String fileName = StringUtil.trimToEmpty(dialog.open());
                    if (StringUtil.isEmpty(fileName)) {
                        return;
                    }
                    if (!new File(fileName).exists()) {
                        SimpleMessageDialog.openError(tvBrowseTv.getTable().getShell(),
                                Messages.getMessage(
                                        "manager.editor.table_browse.table_browse_editor.import_dialog.error_file_not_exist")); //$NON-NLS-1$
                        return;
                    }
                    fileText.setText(fileName);
                    refreshButton.notifyListeners(SWT.Selection, null);
                }
            });

            // Reads every sheet name. On a read error an error dialog appears and the names
            // gathered before the error remain, possibly none. The workbook is closed in finally
            // and close errors are ignored.
            refreshButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    List<String> sheetList = new ArrayList<String>();
                    ExcelReader excelReader = null;
                    Object workbook = null;
                    try {
                        String fileName = fileText.getText();
                        if (StringUtil.isNotEmpty(fileText.getText())) {
                            excelReader = ExcelHandlerFactory.getExcelReader(fileName);
                            workbook = excelReader.getWorkbook(fileName);
                            int sheetCount = excelReader.getSheetCount(workbook);
                            for (int i = 0; i < sheetCount; i++) {
                                Object sheet = excelReader.getSheet(workbook, i);
                                sheetList.add(excelReader.getName(sheet));
                            }
                        }
                    } catch (Exception e1) {
                        SimpleMessageDialog.openError(tvBrowseTv.getTable().getShell(),
                                Messages.getMessage(
                                        "manager.editor.table_browse.table_browse_editor.import_dialog.error_file_read_fail")); //$NON-NLS-1$
                    } finally {
                        if (excelReader != null && workbook != null) {
                            try {
                                excelReader.close(workbook);
                            } catch (Exception e2) {
                            }
                        }
                    }

                    // The combo is refilled even after an error; the first sheet is selected when
                    // there is one, and the sheet listener runs to rebuild the mapping.
                    sheetCombo.removeAll();
                    for (String sheet : sheetList) {
                        sheetCombo.add(sheet);
                    }
                    if (sheetList.size() > 0) {
                        sheetCombo.select(0);
                    }
                    sheetCombo.notifyListeners(SWT.Selection, null);
                }
            });

            sheetCombo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // With no file or no sheet, the count stays 0 and the headers stay null, which
                    // leaves only the unset choice in the combo and unsets every mapping.
                    int fileColumnCount = 0;
                    String[] fileFirstRowValues = null;
                    ExcelReader excelReader = null;
                    Object workbook = null;
                    try {
                        String fileName = fileText.getText();
                        String sheetName = sheetCombo.getText();

                        if (StringUtil.isNotEmpty(fileName) && StringUtil.isNotEmpty(sheetName)) {
                            excelReader = ExcelHandlerFactory.getExcelReader(fileName);
                            workbook = excelReader.getWorkbook(fileName);
                            Object sheet = excelReader.getSheet(workbook, sheetName);
                            fileColumnCount = excelReader.getColumnCount(sheet);
                            // Header names are the trimmed string values of row 0, one per file
                            // column.
                            if (firstButton.getSelection()) {
                                fileFirstRowValues = new String[fileColumnCount];
                                for (int i = 0; i < fileColumnCount; i++) {
                                    fileFirstRowValues[i] = StringUtil.trimToEmpty(excelReader.getStringCellValue(sheet, 0, i));
                                }
                            }
                        }
                    } catch (Exception e1) {
                        SimpleMessageDialog.openError(tvBrowseTv.getTable().getShell(),
                                Messages.getMessage(
                                        "manager.editor.table_browse.table_browse_editor.import_dialog.error_file_read_fail")); //$NON-NLS-1$
                    } finally {
                        if (excelReader != null && workbook != null) {
                            try {
                                excelReader.close(workbook);
                            } catch (Exception e2) {
                            }
                        }
                    }

                    // Any active combo editor in column 1 is deactivated before resetCellEditor
                    // replaces it.
                    CellEditor cellEditor = columnMapTv.getCellEditor(1);
                    if (cellEditor != null) {
                        cellEditor.deactivate();
                    }
                    columnMapTv.resetCellEditor(fileColumnCount, fileFirstRowValues);
                    Object[] objs = columnMapTv.getElements();
                    // Each ColumnMap is remapped against the new file layout, and its row is
                    // refreshed.
                    for (int i = 0; i < objs.length; i++) {
                        fillColumnMap((ColumnMap) objs[i], i, fileColumnCount, fileFirstRowValues);
                        columnMapTv.refresh(objs[i]);
                    }
                }
            });

            return comp;
        }

        /**
         * With header names, the table column maps to the first header equal to its name ignoring
         * case, stored 1-based: headers [ID, NAME] map NAME to index 2. Without headers, the i-th
         * table column maps by position and is named by letter, so i=2 gives index 3 and "C". No
         * match, or i past the sheet's columns, unsets the map.
         */
        private void fillColumnMap(ColumnMap colMap, int i, int fileColumnCount, String[] fileFirstRowValues) {
            if (fileFirstRowValues != null) {
                for (int j = 0; j < fileFirstRowValues.length; j++) {
                    if (StringUtil.equalsIgnoreCase(colMap.getDbColumnName(), fileFirstRowValues[j])) {
                        colMap.setFileColumnIndex(j + 1);
                        colMap.setFileColumnName(fileFirstRowValues[j]);
                        return;
                    }
                }
                colMap.unset();
            } else {
                if (i < fileColumnCount) {
                    colMap.setFileColumnIndex(i + 1);
                    colMap.setFileColumnName(indexToColumn(i + 1));
                } else {
                    colMap.unset();
                }
            }
        }

        /**
         * Sets the two header labels, adds one ColumnMap per column of the target table in the
         * order the DAO returns them, each starting unset, and focuses the browse button.
         */
        protected void afterCreate() {
            columnMapTv
                    .setElements(
                            new String[]{
                                    Messages.getMessage(
                                            "manager.editor.table_browse.table_browse_editor.import_dialog.column_header_tab_col"), //$NON-NLS-1$
                                    Messages.getMessage(
                                            "manager.editor.table_browse.table_browse_editor.import_dialog.column_header_file_col") }, //$NON-NLS-1$
                            null);
            List<String> columnList = tableDao.getColumnNames(this.table.getSchemaName(), this.table.getName(), true);
            for (String column : columnList) {
                columnMapTv.add(new ColumnMap(column));
            }
            fileButton.forceFocus();
        }

        /**
         * Execute service.
         */
        protected void service() {
            Object[] elements = columnMapTv.getElements();

            // Nothing is imported when the table yielded no columns.
            if (elements == null || elements.length == 0)
            {
                return;
            }

            List<ColumnMap> setColMapList = new ArrayList<ColumnMap>();
            // import
            StringBuilder sb = new StringBuilder(64);
            sb.append("insert into "); //$NON-NLS-1$
            sb.append(this.table.getFullName());
            sb.append("("); //$NON-NLS-1$
            for (Object element : elements)
            {
                ColumnMap colMap = (ColumnMap) element;
                if (!colMap.isUnset()) {
                    setColMapList.add(colMap);
                    sb.append(new StringBuilder("\"") //$NON-NLS-1$
                            .append(SQLUtil.processDoubleQuoteOfName(colMap.getDbColumnName()))
                            .append("\",").toString()); //$NON-NLS-1$
                }
            }
            // Drops the comma after the last quoted name; checkFields requires at least one mapped
            // column, so the removed character is a comma.
            sb.deleteCharAt(sb.length() - 1);
            sb.append(") values ("); //$NON-NLS-1$
            for (int i = 0; i < setColMapList.size(); i++) {
                sb.append("?,"); //$NON-NLS-1$
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(");"); //$NON-NLS-1$

            Connection conn = session.getConnection();
            boolean oldAutoCommit = true;
            PreparedStatement pstmt = null;
            ExcelReader excelReader = null;
            Object workbook = null;

            try
            {
                // The previous auto-commit mode is saved so that finally can restore it.
                oldAutoCommit = conn.getAutoCommit();
                pstmt = null;
                excelReader = null;
                workbook = null;
            }
            catch (SQLException e)
            {
                throw new RuntimeException(e);
            }

            try
            {
                // Auto-commit is off for the truncate and all inserts, so the catch below can roll
                // them back together.
                conn.setAutoCommit(false);
                if (optTruncate) {
                    Statement stmt = conn.createStatement();
                    stmt.executeUpdate(new StringBuilder("truncate table ").append(table.getFullName()).toString()); //$NON-NLS-1$
                    stmt.close();
                }
                pstmt = conn.prepareStatement(sb.toString());
                ColumnMap[] setColMaps = setColMapList.toArray(new ColumnMap[0]);
                excelReader = ExcelHandlerFactory.getExcelReader(fileName);
                workbook = excelReader.getWorkbook(fileName);
                Object sheet = excelReader.getSheet(workbook, sheetName);
                int rowCount = excelReader.getRowCount(sheet);
                // Row 0 is skipped when it holds headers.
                for (int i = optFirst ? 1 : 0; i < rowCount; i++) {
                    for (int j = 0; j < setColMaps.length; j++) {
                        // ColumnMap indices are 1-based, while cell access is 0-based.
                        int fileColumnIndex = setColMaps[j].getFileColumnIndex() - 1;
                        int dataType = excelReader.getCellDataType(sheet, i, fileColumnIndex);
                        // For the three type codes tested, the cell's real value is bound with
                        // setObject; every other cell is bound as a string.
                        if (dataType == 93 || dataType == 91 || dataType == 92) {// 因导入执行的sql参数默认是字符串，需转换为相应数据类型
                            pstmt.setObject(j + 1, excelReader.getRealCellValue(sheet, i, fileColumnIndex));
                        } else {
                            String val = excelReader.getStringCellValue(sheet, i, fileColumnIndex);
                            if (val != null) {
                                int valLen = val.length();
                                // Blank-to-null and "null"-text-to-null apply only to string
                                // values; the text is lower-cased first, so "NULL" and "Null" also
                                // become null.
                                if (optEmpty && valLen == 0) {
                                    val = null;
                                }
                                if (optNull && valLen == 4 && StringUtil.equals("null", val.toLowerCase())) { //$NON-NLS-1$
                                    val = null;
                                }
                            }
                            pstmt.setString(j + 1, val);
                        }
                    }
                    pstmt.addBatch();
                    // The batch is sent whenever the row index is a multiple of 100: with a header
                    // row, rows 1 to 100 go at i=100 and rows 101 to 200 at i=200. The final
                    // executeBatch sends whatever remains.
                    if (i % 100 == 0) {
                        pstmt.executeBatch();
                    }
                }
                pstmt.executeBatch();
                excelReader.close(workbook);
            }
            catch (Exception e)
            {
                // Any failure rolls back the transaction, ignoring rollback errors, and is
                // rethrown as DataAccessException for doService to report.
                try { conn.rollback(); } catch (SQLException e1) { }
                throw new DataAccessException(e);
            }
            finally
            {
                try {
                    // Restoring auto-commit runs after both success and failure; under JDBC,
                    // switching it back on from off commits the open transaction.
                    conn.setAutoCommit(oldAutoCommit);
                    if (pstmt != null) {
                        pstmt.close();
                    }
                } catch (SQLException e) {
                }
                if (excelReader != null && workbook != null) {
                    try {
                        excelReader.close(workbook);
                    } catch (Exception e) {
                    }
                }
            }

        }

        /**
         * @see org.eclipse.jface.dialogs.Dialog#okPressed()
         */
        protected void okPressed() {
            // The dialog closes only when validation passes and doService returns no Throwable. On
            // failure the trace is printed, an exception dialog is shown and the dialog stays
            // open.
            if (checkFields()) {
                Throwable t = doService();
                if (t != null) {
                    t.printStackTrace();
                    ExceptionDialog.showException(getShell(),
                            Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.error_import_fail"), //$NON-NLS-1$
                            t);
                    return;
                }
                super.okPressed();
            }
        }

        /**
         * Check fields.
         *
         * @return true, if successful
         */
        private boolean checkFields() {
            // Validates in order the file, the sheet, the truncate confirmation and at least one
            // mapped column, stopping with a message at the first problem. Along the way it stores
            // the widget values into the fields service reads, so it must run before service.
            fileName = fileText.getText();
            if (StringUtil.isEmpty(fileName)) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage(
                                "manager.editor.table_browse.table_browse_editor.import_dialog.error_unset_import_file")); //$NON-NLS-1$
                return false;
            }
            sheetName = sheetCombo.getText();
            if (StringUtil.isEmpty(sheetName)) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage(
                                "manager.editor.table_browse.table_browse_editor.import_dialog.error_unset_sheet")); //$NON-NLS-1$
                return false;
            }
            optFirst = firstButton.getSelection();
            optTruncate = truncateButton.getSelection();
            optEmpty = emptyButton.getSelection();
            optNull = nullButton.getSelection();
            if (optTruncate) {
                boolean confirm = SimpleMessageDialog.openConfirm(getShell(),
                        Messages.getMessage(
                                "manager.editor.table_browse.table_browse_editor.import_dialog.confirm_truncate")); //$NON-NLS-1$
                if (!confirm) {
                    return false;
                }
            }
            boolean hasSetValue = false;
            for (Object element : columnMapTv.getElements())
            {
                ColumnMap colMap = (ColumnMap) element;
                if (!colMap.isUnset()) {
                    hasSetValue = true;
                    break;
                }
            }
            if (!hasSetValue) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage(
                                "manager.editor.table_browse.table_browse_editor.import_dialog.error_unset_import_data")); //$NON-NLS-1$
                return false;
            }
            return true;
        }

        /**
         * <p>
         * int -> excel column name
         * </p>
         *
         * @param index the index
         * @return the string
         */
        private String indexToColumn(int index) {
            if (index <= 0) {
                try {
                    throw new Exception("Invalid parameter"); //$NON-NLS-1$
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            index--;
            String column = ""; //$NON-NLS-1$
            do {
                if (column.length() > 0) {
                    index--;
                }
                column = ((char) (index % 26 + (int) 'A')) + column;
                index = (index - index % 26) / 26;
            } while (index > 0);
            return column;
        }

        /**
         * The Class ColumnMapTableViewer.
         */
        class ColumnMapTableViewer extends CommonTableViewer {
            /**
             * Combo editor for the file column. Item 0 is the unset label and item k is sheet
             * column k, so a combo index equals a 1-based ColumnMap index.
             */
            private TableComboBoxCellEditorExt comboCellEditor = null;

            /**
             * Instantiates a new column table viewer.
             *
             * @param parent the parent
             */
            public ColumnMapTableViewer(Composite parent) {
                super(parent, SWT.BORDER | SWT.V_SCROLL);
                // Starts with only the unset item until a sheet has been read.
                resetCellEditor(0, null);
            }

            /**
             * Builds the items from header names when they are given, else from column letters, so
             * 3 columns without headers give [unset, A, B, C].
             */
            public void resetCellEditor(int fileColumnCount, String[] firstRowValues) {
                List<String> columnList = new ArrayList<String>();
                columnList.add(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.unset")); //$NON-NLS-1$
                for (int i = 0; i < fileColumnCount; i++) {
                    columnList.add(firstRowValues != null ? firstRowValues[i] : indexToColumn(i + 1));
                }
                comboCellEditor =
                        new TableComboBoxCellEditorExt(this, columnList.toArray(new String[fileColumnCount + 1]), SWT.BORDER);
                comboCellEditor.setVisibleItemCount(6);
                setCellEditor(1, comboCellEditor);
            }

            /*
             * (non-Javadoc)
             * @see com.norrolix.common.gui.table.CommonTableViewer#canModify(java.lang.Object, int)
             */
            @Override
            protected boolean canModify(Object element, int columnIndex) {
                // Only the # of File column can modify
                if (columnIndex == 1) {
                    return true;
                } else {
                    return false;
                }
            }

            /*
             * (non-Javadoc)
             * @see com.norrolix.common.gui.table.CommonTableViewer#modify(java.lang.Object, int, java.lang.Object)
             */
            @Override
            protected void modify(Object element, int columnIndex, Object newValue) {
                // The combo reports its selected index as the new value. -1 or any non-number
                // falls into the catch and unsets the map; index 0 also ends up unset, since it
                // stores the unset index 0. The viewer then shows the chosen item's text.
                ColumnMap colMap = (ColumnMap) element;
                if (columnIndex != 1) {
                    return;
                }
                String newText = StringUtil.trimToEmpty(newValue.toString());
                try {
                    if (StringUtil.equals(newValue.toString(), "-1")) { //$NON-NLS-1$
                        throw new Exception();
                    }
                    int index = Integer.parseInt(newText.toString());
                    newText = comboCellEditor.getItems()[index];
                    colMap.setFileColumnName(newText);
                    colMap.setFileColumnIndex(index);
                } catch (Exception exp) {
                    // 未匹配excel列
                    newText = comboCellEditor.getItems()[0];
                    colMap.unset();
                }
                super.modify(element, columnIndex, newText);
            }

            /*
             * (non-Javadoc)
             * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnText(java.lang.Object, int)
             */
            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                // Column 0 shows the table column and column 1 the mapped sheet column; any other
                // index shows an empty string.
                String text = ""; //$NON-NLS-1$
                ColumnMap map = (ColumnMap) element;
                switch (columnIndex) {
                case 0:
                    text = map.getDbColumnName();
                    break;
                case 1:
                    text = map.getFileColumnName();
                    break;
                }
                return text;
            }

            /*
             * (non-Javadoc)
             * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnWidth(int)
             */
            @Override
            protected int getColumnWidth(int columnIndex) {
                return 250;
            }

            /*
             * (non-Javadoc)
             * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnStyle(int)
             */
            @Override
            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }
        }

        /**
         * The Class ColumnMap.
         */
        class ColumnMap {
            // a Column of DB
            private String dbColumnName;
            // a Column of File
            private String fileColumnName;
            /**
             * 1-based sheet column; 0 means unset.
             */
            private int fileColumnIndex;
            /**
             * Unset label, the same text as combo item 0.
             */
            public final String FILE_COLUMN_NAME_UNSET = Messages
                    .getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.unset"); //$NON-NLS-1$
            public final int FILE_COLUMN_INDEX_UNSET = 0;

            /**
             * Instantiates a new column map.
             *
             * @param dbColumnName the db column name
             */
            public ColumnMap(String dbColumnName) {
                this.dbColumnName = dbColumnName;
                // Every new map starts unset.
                unset();
            }

            /**
             * Unset.
             */
            public void unset() {
                this.fileColumnName = FILE_COLUMN_NAME_UNSET;
                this.fileColumnIndex = FILE_COLUMN_INDEX_UNSET;
            }

            /**
             * Checks if is unset.
             *
             * @return true, if is unset
             */
            public boolean isUnset() {
                // Whether a map is unset depends on the index alone; the name is ignored.
                if (this.fileColumnIndex == FILE_COLUMN_INDEX_UNSET) {
                    return true;
                } else {
                    return false;
                }
            }

            /**
             * Getter method for dBColumnName.
             *
             * @return the dBColumnName
             */
            public String getDbColumnName() {
                return dbColumnName;
            }

            /**
             * Setter method for dBColumnName.
             *
             * @param dbColumnName the dBColumnName to set
             */
            public void setDbColumnName(String dbColumnName) {
                this.dbColumnName = dbColumnName;
            }

            /**
             * Getter method for fileColumnName.
             *
             * @return the fileColumnName
             */
            public String getFileColumnName() {
                return fileColumnName;
            }

            /**
             * Setter method for fileColumnName.
             *
             * @param fileColumnName the fileColumnName to set
             */
            public void setFileColumnName(String fileColumnName) {
                this.fileColumnName = fileColumnName;
            }

            /**
             * Getter method for fileColumnIndex.
             *
             * @return the fileColumnIndex
             */
            public int getFileColumnIndex() {
                return fileColumnIndex;
            }

            /**
             * Setter method for fileColumnIndex.
             *
             * @param fileColumnIndex the fileColumnIndex to set
             */
            public void setFileColumnIndex(int fileColumnIndex) {
                this.fileColumnIndex = fileColumnIndex;
            }

        }
    }

}
