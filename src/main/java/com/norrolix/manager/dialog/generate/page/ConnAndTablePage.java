/*
 * Builds the wizard page where the user picks a server connection, then a schema, then an ordered
 * list of tables to generate from. Choosing a connection runs switchToCurrentConnection, which
 * connects through checkAndConnect if needed and fills the schema combo through
 * loadConnectionObjects. Choosing a schema loads that schema's tables into the paged left viewer
 * inside a progress dialog. The add, remove, double-click, move, drag and clear actions all edit
 * selectedTableList, push it back into the right viewer and end with validatePage, which marks the
 * page complete only when the list is non-empty. saveToMetaData writes the connection and chosen
 * tables into the metadata kept per dialog ID, and loadSelectedTable reads them back on config
 * load, first show and page revisits.
 */
package com.norrolix.manager.dialog.generate.page;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.service.generate.ConnectionService;
import com.norrolix.manager.service.generate.DbInfoService;
import com.norrolix.manager.service.generate.GenerateCommonService;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.model.BaseTextFilter;
import com.norrolix.tool.model.PagedTableViewerFilter;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.view.PagedTableViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Overrides the base page's hooks for loading a config, validating, saving metadata and showing
 * pages. The field table backs the left viewer and holds the tables of the last chosen schema;
 * selectedTableList backs the right viewer.
 */
public class ConnAndTablePage extends PersistentConfigWizardPage {
    /**
     * 日志。
     */
    protected static final Log log = LogFactory
            .getLog(ConnAndTablePage.class);

    /**
     * 界面元素Image。
     */
    private static final Image tableImage = ImageFactory.getImage(Images.TABLE);

    /**
     * 生成任务相关的服务类对象。
     */
    @SuppressWarnings("static-access")
    protected GenerateCommonService commonService;

    /**
     * 连接相关服务类对象。
     */
    @SuppressWarnings("static-access")
    protected ConnectionService connectionService = GenerateComponentContext
            .getConnectionService(GEN_DIALOG_ID);

    /**
     * 数据库相关操作的服务对象。
     */
    @SuppressWarnings("static-access")
    protected DbInfoService dbInfoService = GenerateComponentContext
            .getDbInfoService();

    /**
     * 连接选择的标签。
     */
    protected Label connectionLabel;

    /**
     * 连接选择的下拉框。
     */
    protected Combo connectionCombo;

    /**
     * 模式选择的标签。
     */
    protected Label schemaLabel;

    /**
     * 模式选择的下拉框。
     */
    protected Combo schemaCombo;

    /**
     * 模式刷新的按钮。
     */
    protected Button refershButton;

    /**
     * 从数据库获取的表列表。
     */
    protected PagedTableViewer objectTableViewer;

    /**
     * 所有的Schema列表对象。
     */
    protected List<Schema> schemaList;

    /**
     * 添加对象到已选列表的按钮。
     */
    protected Button addButton;

    /**
     * 从已选列表删除对象的按钮。
     */
    protected Button removeButton;

    /**
     * 执行内容上移的按钮。
     */
    protected Button moveupButton;

    /**
     * 执行内容下移的按钮。
     */
    protected Button movedownButton;

    /**
     * 已选对象列表。
     */
    protected PagedTableViewer selectedTableViewer;

    /**
     * 保存配置的按钮。
     */
    protected Button saveConfigButton;

    /**
     * 加载配置的按钮。
     */
    protected Button loadConfigButton;

    /**
     * 清空已选表的按钮。
     */
    protected Button clearSelectedButton;

    /**
     * 从数据库取回来的对象集合。
     */
    protected List<Table> table;

    /**
     * 已选对象列表。
     */
    protected List<Table> selectedTableList;

    /**
     * 创建连接和表选择页面。
     *
     * @param genDialogID
     * @param pageName
     * @param title
     * @param description
     */
    public ConnAndTablePage(String genDialogID, String pageName, String title,
                            String description) {
        super(genDialogID, pageName, title, description);
        commonService = GenerateComponentContext.getGenerateCommonService();
        // Created before any control exists, because the listeners, checkTableSelected and
        // validatePage all read it. It is never reassigned, only cleared and refilled, so either
        // viewer can be reset from it at any time.
        selectedTableList = new ArrayList<Table>();
    }

    /**
     * 页面控件初始化。
     */
    public void lazyCreateControl(Composite parent) {
        // Builds three stacked areas: a bar with the connection combo, schema combo and refresh
        // button; a three-column group with the source list, the button column and the selected
        // list; and the config button row. Listeners are attached last because they reference
        // every widget built here.
        Composite compResult = getRootContainer(parent);
        int numColumn = 3;
        // Vertical grab is turned off so the table group below takes all the extra height.
        Composite conn = getSubContainer(compResult, 1, numColumn);
        ((GridData) conn.getLayoutData()).grabExcessVerticalSpace = false;

        Composite connName = getSubContainer(conn, 1, 2);
        String text = Messages
                .getMessage("manager.dialog.generate.page.conn.select_conn");
        // The ampersand marks the SWT mnemonic letter for the label.
        connectionLabel = getLabel(connName, text + "(&O): ", 1);

        connectionCombo = getComboItem(connName, null, 1, -1, true, true);
        Composite schemaLayout = getSubContainer(conn, 1, 2);
        text = Messages
                .getMessage("manager.dialog.generate.page.conn.select_schema");
        schemaLabel = getLabel(schemaLayout, text + "(&H): ", 1);
        schemaCombo = getComboItem(schemaLayout, null, 1, -1, true, true);
        text = Messages
                .getMessage("manager.dialog.generate.page.conn.refresh");
        refershButton = getNormalButton(conn, text + "(&R)", 1, 100);
        // The connection combo gets its items only here, from the service's connection list, and
        // its selection index is later handed back to the same service.
        String[] serverConnectionNameList = connectionService
                .getServerConnList();
        connectionCombo.setItems(serverConnectionNameList);

        Group tables = new Group(compResult, SWT.NONE);
        GridLayout layout = new GridLayout(numColumn, false);
        tables.setLayout(layout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        tables.setLayoutData(gridData);

        Composite objectComposite = new Composite(tables, SWT.BORDER);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 5;
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalSpan = 1;
        gridData.widthHint = 450;
        objectComposite.setLayoutData(gridData);
        objectComposite.setLayout(gridLayout);

        Composite comp = new Composite(objectComposite, SWT.NONE);
        // Nine-column strip above the source list, which receives the filter widgets from
        // createFilterComposite.
        layout = new GridLayout(9, false);
        layout.horizontalSpacing = 6;
        layout.verticalSpacing = 4;
        layout.marginWidth = 5;
        layout.marginHeight = 0;
        comp.setLayout(layout);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        objectTableViewer = createObjectTableViewer(objectComposite);
        objectTableViewer.getTable().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        String hint = Messages
                .getMessage("manager.dialog.generate.page.conn.hint.select");
        // Until a schema is chosen the source viewer holds a single hint string rather than Table
        // objects. The add button and double-click handlers test instanceof Table, so this hint
        // row is never added.
        objectTableViewer.setElements(new String[]{hint}, null);
        objectTableViewer.setColumnResizable(0, false);
        objectTableViewer.createFilterComposite(comp, false);

        // Of the boolean flags, only page support and the final total-label flag are true, so the
        // source list gets paging but no select, refresh or up/down buttons.
        objectTableViewer.createButtons(objectComposite, false, false, false,
                true, false, null, true);

        // The middle column between the two lists holds the add/up/down/remove/clear buttons.
        createSelectionComposite(tables);

        Composite comp1 = getSubContainer(tables, 1, 1);
        selectedTableViewer = createSelectedTableViewer(comp1);
        selectedTableViewer.getTable().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        hint = Messages
                .getMessage("manager.dialog.generate.page.conn.hint.remove");
        // The selected list also starts with a hint string until loadSelectedTable or an add
        // replaces it.
        selectedTableViewer.setElements(new String[]{hint}, null);

        createConfigButtonComposite(compResult, 2);

        // Must run after all widgets exist, since the handlers reference the combos, viewers and
        // buttons.
        addListeners();
    }

    /**
     * 创建对象选择的TableViewer，返回该Viewer。
     *
     * @param parent 对象表格所在父容器。
     * @return 创建好的对象表格Viewer。
     */
    protected PagedTableViewer createObjectTableViewer(Composite parent) {
        // Single-column list with no header, shown 50 rows per page. Its full element list is read
        // through getTotalElements from the page's table field.
        final PagedTableViewer objectTableViewer = new PagedTableViewer(
                parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL) {

            public boolean isRowHeaderVisible() {
                return false;
            }

            protected int getPageSize() {
                return 50;
            }

            public boolean isHeaderVisible() {
                return false;
            }

            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                if (columnIndex == 0) {
                    return 470;
                }
                return super.getColumnWidth(columnIndex);
            }

            public int getColumnCount() {
                return 1;
            }

            @Override
            protected Image getColumnImage(Object element, int columnIndex) {
                if (columnIndex == 0) {
                    // 表类型2为临时表
                    if (((Table) element).getTableType() == 2) {
                        // Temporary tables get a different icon; the shared static tableImage is
                        // used for all others.
                        return ImageFactory
                                .getImage(Images.TABLE_TEMPORARY);
                    } else {
                        return tableImage;
                    }
                } else {
                    return super.getColumnImage(element, columnIndex);
                }
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                if (columnIndex == 0) {
                    return ((Table) element).getName();
                } else {
                    return super.getColumnText(element, columnIndex);
                }
            }

            protected boolean isElementFiltered(Object element,
                                                PagedTableViewerFilter filter, boolean onlyUI) {
                // Without a filter, no element is hidden.
                if (filter == null) {
                    return false;
                }

                // Case-insensitive substring test on the element's string form: an element is
                // hidden when the filter text is absent. For example, a string form of
                // SALES_ORDERS passes the filter "ord", while CUSTOMERS is hidden.
                return element.toString()
                        .toLowerCase()
                        .indexOf(
                                ((BaseTextFilter) filter).getNameFilter()
                                        .toLowerCase()) == -1;
            }

            protected List getTotalElements() {
                // Reads the outer field at each call, so replacing table in the schema task is
                // seen without re-registering. The field stays null until a schema's tables are
                // first loaded.
                return ConnAndTablePage.this.table;
            }
        };

        objectTableViewer.getProxy().getControl()
                .addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseDoubleClick(MouseEvent e) {
                        // Maps the click point to a cell; a double-click outside any cell does
                        // nothing.
                        TableCell tableCell = objectTableViewer.getTableCell(
                                e.x, e.y);
                        if (tableCell == null) {
                            return;
                        }
                        // Only the first element of the selection is added, even when several rows
                        // are selected. checkTableSelected keeps duplicates out.
                        if (tableCell.getColumn() == 0) {
                            Object[] objs = objectTableViewer
                                    .getSelectionElements();
                            if (objs == null || objs.length == 0) {
                                return;
                            }

                            if ((objs[0] instanceof Table)
                                    && !checkTableSelected((Table) objs[0])) {
                                selectedTableList.add((Table) objs[0]);
                            }
                            // The right viewer is reset from the list even when nothing was added,
                            // so it always mirrors the list's order.
                            selectedTableViewer.setElements(selectedTableList
                                    .toArray());
                            selectedTableViewer.setSelection(-1);

                            objectTableViewer.setSelection(-1);
                        }
                        // Runs even when the double-click hit a column other than 0, so page
                        // completeness is rechecked either way.
                        validatePage();
                    }

                });

        objectTableViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {

                    @Override
                    public void selectionChanged(SelectionChangedEvent event) {
                        // lazyCreateControl builds this viewer before createSelectionComposite
                        // creates the buttons. A selection event arriving in between is therefore
                        // ignored while addButton is still null.
                        if (addButton == null) {
                            return;
                        }
                        StructuredSelection selection = ((StructuredSelection) event
                                .getSelection());
                        if (selection.isEmpty()) {
                            addButton.setEnabled(false);

                        } else {
                            boolean cando = true;

                            addButton.setEnabled(cando);
                        }

                        // The clear button's state follows whether any table is selected,
                        // independent of this viewer's selection.
                        clearSelectedButton.setEnabled(!selectedTableList
                                .isEmpty());

                    }

                });

        return objectTableViewer;
    }

    /**
     * 创建已选表格的TableViewer，返回该Viewer。
     *
     * @param parent 创建的Viewer所在的父容器。
     * @return 创建好的Viewer。
     */
    @SuppressWarnings("rawtypes")
    protected PagedTableViewer createSelectedTableViewer(Composite parent) {

        // Holds the chosen tables in user-defined order. Sorting is disabled so that the row order
        // stays identical to selectedTableList, which moveup, movedown and the drop handler all
        // rely on.
        final PagedTableViewer selectedTableViewer = new PagedTableViewer(
                parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {
            @Override
            public Composite createButtons(Composite parent,
                                           boolean supportSelectButton, boolean supportRefresh,
                                           boolean supportUpDown, boolean supportPage,
                                           boolean supportSelected,
                                           Function<Composite, Boolean> createOtherButtonsFun) {

                Composite buttonComposite = super
                        .createButtons(parent, supportSelectButton,
                                supportRefresh, supportUpDown, supportPage,
                                supportSelected, createOtherButtonsFun);

                return buttonComposite;
            }

            @Override
            public Composite createButtons(Composite parent,
                                           boolean supportSelectButton, boolean supportRefresh,
                                           boolean supportUpDown, boolean supportPage,
                                           boolean supportSelected,
                                           Function<Composite, Boolean> createOtherButtonsFun,
                                           boolean showTotalLabel) {

                Composite buttonComposite = super
                        .createButtons(parent, supportSelectButton,
                                supportRefresh, supportUpDown, supportPage,
                                supportSelected, createOtherButtonsFun,
                                showTotalLabel);

                // A single GridData, applied after the super call builds the buttons, fixes both
                // move buttons at 120 pixels wide.
                GridData gridData = new GridData();
                gridData.widthHint = 120;
                moveupBtn.setLayoutData(gridData);
                movedownBtn.setLayoutData(gridData);

                return buttonComposite;
            }

            protected boolean canSort(int columnIndex) {
                return false;
            }

            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                if (columnIndex == 0) {
                    return 400;
                }
                return super.getColumnWidth(columnIndex);
            }

            public int getColumnCount() {

                return 1;
            }

            @Override
            protected Image getColumnImage(Object element, int columnIndex) {
                // An element named "<END>" falls through to the base image instead of a table
                // icon.
                if (columnIndex == 0
                        && !((Table) element).getName().equals("<END>")) {
                    // 表类型2为临时表
                    if (((Table) element).getTableType() == 2) {
                        return ImageFactory
                                .getImage(Images.TABLE_TEMPORARY);
                    } else {
                        return tableImage;
                    }
                } else {
                    return super.getColumnImage(element, columnIndex);
                }
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                if (columnIndex == 0) {
                    Table table = (Table) element;
                    // Tables without a schema show their bare name; all others show the full name,
                    // which checkTableSelected also compares.
                    if (table.getSchema() == null) {
                        return table.getName();
                    } else {
                        return table.getFullName();
                    }
                } else {
                    return super.getColumnText(element, columnIndex);
                }
            }

            @Override
            public void moveup() {
                // Moves only the first selected row up by one. It swaps viewer rows index-1 and
                // index, moves the selection along, then swaps the same two entries in
                // selectedTableList. For example, with row 3 selected, rows 2 and 3 swap and the
                // selection lands on 2. The move-up button is enabled only when the index is above
                // 0.
                Object[] objs = getSelectionElements();
                if (objs.length > 0) {
                    int index = indexOf(objs[0]);
                    swapTwoItem(index - 1, index);
                    setSelection(index - 1);
                    Table temp = selectedTableList.get(index);

                    selectedTableList.set(index,
                            selectedTableList.get(index - 1));
                    selectedTableList.set(index - 1, temp);
                }
            }

            @Override
            public void movedown() {
                // Mirror of moveup: with row 1 of four selected, rows 1 and 2 swap and the
                // selection goes to 2. The move-down button is enabled only when the row is not
                // the last.
                Object[] objs = getSelectionElements();
                if (objs.length > 0) {
                    int index = indexOf(objs[0]);
                    swapTwoItem(index, index + 1);
                    setSelection(index + 1);
                    Table temp = selectedTableList.get(index);
                    selectedTableList.set(index,
                            selectedTableList.get(index + 1));
                    selectedTableList.set(index + 1, temp);
                }
            }

        };

        selectedTableViewer.getProxy().getControl()
                .addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseDoubleClick(MouseEvent e) {
                        // A double-click removes only the first selected table and then clears the
                        // selection.
                        Object[] objs = selectedTableViewer
                                .getSelectionElements();
                        if (objs == null || objs.length == 0) {
                            return;
                        }

                        // List.remove(Object) drops the first entry equal to the clicked element.
                        // That element came from this viewer, so it is in the list.
                        selectedTableList.remove((Table) selectedTableViewer
                                .getSelectionElements()[0]);
                        selectedTableViewer.setElements(selectedTableList
                                .toArray());
                        selectedTableViewer.setSelection(-1);
                        validatePage();
                    }
                });

        // Drag and drop inside this viewer reorders rows. dragStart records the row under the
        // pointer, dragSetData sends it as a decimal string, and the drop handler parses it back
        // to an index.
        selectedTableViewer.addDragSupport(DND.DROP_MOVE,
                new Transfer[]{TextTransfer.getInstance()},
                new DragSourceAdapter() {
                    int sourceIndex = 0;

                    public void dragStart(DragSourceEvent event) {
                        TableCell cell = selectedTableViewer.getTableCell(
                                event.x, event.y);
                        if (cell == null) {
                            return;
                        }
                        sourceIndex = cell.getRow();
                    }

                    public void dragSetData(DragSourceEvent event) {
                        // The row index travels as text because the only registered transfer is
                        // TextTransfer.
                        event.data = String.valueOf(sourceIndex);
                    }

                    public void dragFinished(DragSourceEvent event) {
                    }
                });
        selectedTableViewer.addDropSupport(DND.DROP_MOVE,
                new Transfer[]{TextTransfer.getInstance()},
                new DropTargetAdapter() {
                    public void drop(DropTargetEvent event) {
                        // SWT reports drop coordinates relative to the display, so they are
                        // converted to control coordinates before looking up the row.
                        Point point = selectedTableViewer.getProxy()
                                .getControl().toControl(event.x, event.y);
                        TableCell cell = selectedTableViewer.getTableCell(
                                point.x, point.y);
                        if (cell == null) {
                            return;
                        }
                        // Dropping outside any row or onto the source row itself changes nothing.
                        int targetIndex = cell.getRow();
                        int sourceIndex = Integer.parseInt(event.data
                                .toString());

                        if (targetIndex == sourceIndex) {
                            return;
                        }
                        // The move is a removal followed by an insertion at the target row, in the
                        // list as it stands after the removal. With A,B,C,D, dragging A (row 0)
                        // onto row 2 gives B,C,A,D. Dragging D (row 3) onto row 1 gives A,D,B,C.
                        Table data = (Table) selectedTableViewer
                                .getElement(sourceIndex);
                        selectedTableList.remove(data);
                        selectedTableList.add(targetIndex, data);
                        selectedTableViewer.setElements(selectedTableList
                                .toArray());
                        selectedTableViewer.setSelection(targetIndex);
                        selectedTableViewer.refresh();
                        validatePage();
                    }

                });

        selectedTableViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {

                    @Override
                    public void selectionChanged(SelectionChangedEvent event) {
                        // Same guard as in the source viewer: selection can change before the
                        // button column is built.
                        if (moveupButton == null || movedownButton == null) {
                            return;
                        }
                        StructuredSelection selection = ((StructuredSelection) event
                                .getSelection());
                        if (selection.isEmpty()) {
                            moveupButton.setEnabled(false);
                            movedownButton.setEnabled(false);
                            removeButton.setEnabled(false);
                        } else {
                            Object firstElement = selection.getFirstElement();
                            // Move-up is enabled unless the first selected row is at the top, and
                            // move-down unless it is at the bottom. With 4 rows, index 0 enables
                            // only move-down and index 3 only move-up.
                            int index = selectedTableViewer
                                    .indexOf(firstElement);
                            moveupButton.setEnabled(index > 0);
                            movedownButton
                                    .setEnabled(index < selectedTableViewer
                                            .getElementCount() - 1);
                            removeButton.setEnabled(true);
                        }

                        clearSelectedButton.setEnabled(!selectedTableList
                                .isEmpty());

                    }

                });

        return selectedTableViewer;
    }

    /**
     * 创建添加、上移、下移、移除和清空按钮所在的组件。
     *
     * @param comp 该组件所在的父容器
     * @return 传入的父容器
     */
    protected Composite createSelectionComposite(Composite comp) {
        // Builds a centered single-column panel of five fixed-width buttons and returns the passed
        // parent, not the panel.
        int btnWidht = 100;
        Composite comp1 = getSubContainer(comp, 1, 1);
        GridData gridData = (GridData) comp1.getLayoutData();
        gridData.horizontalAlignment = GridData.CENTER;
        gridData.verticalAlignment = GridData.CENTER;

        String text = Messages
                .getMessage("manager.dialog.generate.page.conn.button.add");
        addButton = getNormalButton(comp1, text + "(&A)", 1, btnWidht);
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Adds every selected Table in selection order. Hint strings and tables already
                // present, matched by equality or full name, are skipped.
                Object[] objs = objectTableViewer.getSelectionElements();
                if (objs == null || objs.length == 0) {
                    return;
                }
                for (Object obj : objs) {
                    if ((obj instanceof Table)
                            && !checkTableSelected((Table) obj)) {
                        selectedTableList.add((Table) obj);
                    }
                }
                // Both selections are reset after the list changes, which also makes the selection
                // listeners update the button states.
                selectedTableViewer.setElements(selectedTableList.toArray());
                selectedTableViewer.setSelection(-1);
                objectTableViewer.setSelection(-1);
                validatePage();
            }
        });

        text = Messages
                .getMessage("manager.dialog.generate.page.conn.button.up");
        moveupButton = getNormalButton(comp1, text + "(&U)", 1, btnWidht);
        moveupButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The up and down buttons delegate to the selected viewer's overridden moveup and
                // movedown, which keep the list in step.
                selectedTableViewer.moveup();
            }
        });

        text = Messages
                .getMessage("manager.dialog.generate.page.conn.button.down");
        movedownButton = getNormalButton(comp1, text + "(&D)", 1, btnWidht);
        movedownButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectedTableViewer.movedown();
            }
        });

        text = Messages
                .getMessage("manager.dialog.generate.page.conn.button.remove");
        removeButton = getNormalButton(comp1, text + "(&M)", 1, btnWidht);
        removeButton.addSelectionListener(new SelectionAdapter() {

            @Override
            @SuppressWarnings("unchecked")
            public void widgetSelected(SelectionEvent e) {
                // The elements come from the selected viewer itself, so each passes
                // checkTableSelected. remove(Object) then drops its first equal entry.
                Object[] selectedTables = selectedTableViewer
                        .getSelectionElements();
                if (selectedTables == null || selectedTables.length == 0) {
                    return;
                }
                for (Object selectedObj : selectedTables) {
                    if ((selectedObj instanceof Table)
                            && checkTableSelected((Table) selectedObj)) {
                        selectedTableList.remove(selectedObj);
                    }
                }
                selectedTableViewer.setElements(selectedTableList.toArray());
                selectedTableViewer.refresh();
                selectedTableViewer.setSelection(-1);
                objectTableViewer.setSelection(-1);
                validatePage();
            }
        });

        text = Messages
                .getMessage("manager.dialog.generate.page.conn.button.clear");
        clearSelectedButton = getNormalButton(comp1, text + "(&X)", 1, btnWidht);
        ((GridData) clearSelectedButton.getLayoutData()).horizontalAlignment = GridData.END;
        clearSelectedButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Empties the selection. The button then disables itself because nothing is left
                // to clear.
                selectedTableList.clear();
                selectedTableViewer.setElements(selectedTableList.toArray());
                validatePage();

                clearSelectedButton.setEnabled(false);
            }
        });

        // All five buttons start disabled; the two viewers' selection listeners enable them as
        // rows get selected.
        addButton.setEnabled(false);
        moveupButton.setEnabled(false);
        movedownButton.setEnabled(false);
        removeButton.setEnabled(false);
        clearSelectedButton.setEnabled(false);

        return comp;
    }

    @SuppressWarnings("static-access")
    protected void addListeners() {
        // Changing the connection discards the current selection before connecting, because the
        // chosen tables came from the previous connection's schemas.
        connectionCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectedTableList.clear();
                clearSelectedButton.setEnabled(false);
                selectedTableViewer.setElements(selectedTableList.toArray());
                switchToCurrentConnection();
            }
        });

        refershButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Remembers the schema text, reconnects and reloads the schema list, then
                // reselects that schema by name. If connecting fails or no schema text was set, it
                // stops once the schema list is reset.
                String previouSchema = schemaCombo.getText();
                if (!switchToCurrentConnection()) {
                    return;
                }
                if (!StringUtil.isNotEmpty(previouSchema)) {
                    return;
                }
                String[] schemas = schemaCombo.getItems();
                for (int i = 0; i < schemas.length; i++) {
                    if (previouSchema.equals(schemas[i])) {
                        schemaCombo.select(i);
                        // Combo.select does not fire a selection event in SWT, so the schema
                        // listener is invoked by hand to reload that schema's tables.
                        schemaCombo.notifyListeners(SWT.Selection, null);
                    }
                }
            }
        });

        schemaCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Item 0 is the hint, so combo index i maps to schemaList.get(i - 1). Picking
                // index 2, for example, loads schemaList[1].
                int selected = schemaCombo.getSelectionIndex();

                // 第0项为提示文字，不对应任何模式
                if (selected == 0) {
                    objectTableViewer.setElements(null);
                    return;
                }
                final Schema selectedSchema = schemaList.get(selected - 1);
                if (selectedSchema != null) {
                    // Fetches the schema's tables inside a non-cancelable progress dialog. run
                    // assigns the table field, and afterFinish gives the viewer the first page of
                    // it; getTotalElements reads the same field.
                    ProgressDialog.runWithProgress(ConnAndTablePage.this
                            .getShell(), new ProgressDialog.Task() {
                        public void run() throws Exception {
                            table = dbInfoService.getTables(GEN_DIALOG_ID,
                                    selectedSchema);
                        }

                        public boolean isCancelable() {
                            return false;
                        }

                        public String getTitle() {
                            return Messages
                                    .getMessage("manager.dialog.generate.page.conn.hint.get_objects");
                        }

                        public void afterFinish() {
                            objectTableViewer.setElements(objectTableViewer
                                    .getPageComposite().page(table.toArray()));
                            objectTableViewer.refreshDatas();
                        }

                        public String getName() {
                            return Messages
                                    .getMessage("manager.dialog.generate.page.conn.hint.get_objects");
                        }
                    });
                }

                objectTableViewer.refresh();
            }
        });

    }

    @SuppressWarnings("static-access")
    @Override
    protected boolean doLoadConfig(String fileName) {
        // Applies a saved config only if it names a connection. When that connection differs from
        // the current one, the page switches and connects; if connecting is refused, the previous
        // connection ID is restored and false is returned. The stored metadata then replaces this
        // dialog's metadata, and the selected list is rebuilt from its tasks.
        String connectionID = configService.getConnectionID(fileName);
        ServerConnection curconn = connectionService.getCurrentConnection();
        // Stays empty when nothing is current, so any non-empty config connection ID counts as a
        // change.
        String curconnectionID = "";
        if (curconn != null) {
            curconnectionID = curconn.id;
        }

        if (StringUtil.isEmpty(connectionID)) {
            return false;
        }

        if (!connectionID.equals(curconnectionID)) {

            connectionService.setCurrentConnectionByID(connectionID);

            if (!checkAndConnect()) {
                connectionService.setCurrentConnectionByID(curconnectionID);
                return false;
            }

            loadConnectionObjects();
            // Keeps the combo in step with the service after the switch; the combo index and the
            // service index refer to the same connection list.
            connectionCombo.select(connectionService
                    .getCurrentConnectionIndex());
        }

        GenerateMetaConfig config = configService.loadFullGenerateMetaData(
                GEN_DIALOG_ID, fileName);

        // The old metadata is cleared before the loaded config is installed, so loadSelectedTable
        // sees only the config's tasks.
        GenerateComponentContext.clearMetaData(GEN_DIALOG_ID);
        GenerateComponentContext.setMetaData(GEN_DIALOG_ID, config);

        loadSelectedTable();

        return true;
    }

    @SuppressWarnings("static-access")
    protected boolean switchToCurrentConnection() {
        // The combo's selection index goes straight to the service as the connection index; the
        // combo was filled from that service's connection list.
        connectionService.setCurrentConnection(connectionCombo
                .getSelectionIndex());

        if (!checkAndConnect()) {
            // When connecting fails, the table list is emptied and the schema combo shows only a
            // hint, so a later Refresh can retry; the method reports false.
            objectTableViewer.setElements(null);

            if (schemaCombo != null) {
                schemaCombo
                        .setItems(new String[]{Messages
                                .getMessage("manager.dialog.generate.page.conn.hint.refresh_to_get")});
                schemaCombo.select(0);
            }
            return false;
        }

        loadConnectionObjects();
        return true;
    }

    @SuppressWarnings("static-access")
    protected boolean checkAndConnect() {
        // Returns true at once when already connected. Otherwise, with a current connection, it
        // opens a connect dialog and succeeds only when the dialog closes with OK. With no current
        // connection it returns false.
        ServerConnection connection = connectionService.getCurrentConnection();
        boolean connected = connectionService.isConnected();

        if (connected) {
            return true;
        }

        if (connection != null) {
            // Uses this page's shell when created is set, and the workbench's active shell
            // otherwise.
            Shell shell = created ? this.getShell() : WorkbenchManager
                    .getActiveShell();
            ConnectDialog connectDialog = new ConnectDialog(shell,
                    connectionService.getSession(), false,
                    connection.tempory, false, true);

            if (connectDialog.open() == Dialog.OK) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 加载当前连接的模式列表。
     */
    @SuppressWarnings("static-access")
    protected void loadConnectionObjects() {
        // The old schema's tables are cleared before the schema list is replaced, so no tables
        // from another connection stay visible.
        objectTableViewer.setElements(null);
        objectTableViewer.refresh();
        schemaList = dbInfoService.getSchemas(GEN_DIALOG_ID);
        // The array has one slot more than schemaList, with the hint at 0 and schema names shifted
        // by one. Two schemas give [hint, s0, s1], matching the i - 1 lookup in the schema
        // listener.
        String[] schemas = new String[1 + schemaList.size()];
        for (int i = 0; i < schemaList.size(); i++) {
            schemas[i + 1] = schemaList.get(i).getName();
        }

        schemas[0] = Messages
                .getMessage("manager.dialog.generate.page.conn.hint.select_schema");
        schemaCombo.setItems(schemas);
        schemaCombo.select(0);

        // The selected list is not touched here; validatePage just rechecks it.
        validatePage();
    }

    /**
     * 从元数据中装载已经选择的表。
     */
    protected void loadSelectedTable() {
        // Rebuilds the selection from the tables of the metadata's tasks, in the iteration order
        // of the task map's values. With no metadata the list stays empty, and the right viewer is
        // still reset.
        selectedTableList.clear();
        GenerateMetaConfig metaConfig = GenerateComponentContext
                .getMetaData(GEN_DIALOG_ID);
        if (metaConfig != null) {
            List<Table> objectsFound = metaConfig.getTasks()
                    .values()
                    .stream()
                    .map(tmp -> tmp)
                    .map(task -> task.getTable())
                    .collect(Collectors.toList());

            selectedTableList.addAll(objectsFound);
        }
        selectedTableViewer.setElements(selectedTableList.toArray());
        selectedTableViewer.refresh();
        selectedTableViewer.setSelection(-1);
    }

    @SuppressWarnings("static-access")
    public void firstShowAndConnect() {
        // Acts only when this dialog has no metadata yet. Once metadata exists,
        // afterCurrentPageShow handles restoring instead.
        if (GenerateComponentContext.getMetaData(GEN_DIALOG_ID) != null) {
            return;
        }
        // With a current connection, the page selects it, fires the combo listener (which clears
        // the list and connects), seeds the list from the service's preselected tables and saves
        // metadata. It loads the previous metadata only when the last-used connection is this one,
        // is connected and nothing was preselected.
        ServerConnection connection = connectionService.getCurrentConnection();
        if (connection != null) {
            int connIdx = connectionService.getCurrentConnectionIndex();
            connectionCombo.select(connIdx);
            if (connIdx != -1) {
                // select does not fire a selection event, so the combo listener is triggered
                // manually to connect and load schemas.
                connectionCombo.notifyListeners(SWT.Selection, null);

                List<Table> tableList = connectionService
                        .getSelectedTableList();
                if (tableList.size() > 0) {
                    selectedTableList.addAll(tableList);
                    selectedTableViewer.setElements(selectedTableList
                            .toArray());
                    selectedTableViewer.refresh();
                    selectedTableViewer.setSelection(-1);
                }
            }

            // saveToMetaData reads the current connection's name and id, so it is called only
            // where a current connection exists or has just connected.
            saveToMetaData();
            String previousConnectionId = configService
                    .getPreviousConnectionId();
            if (StringUtil.isNotEmpty(previousConnectionId)
                    && previousConnectionId.equals(connection.id)
                    && connectionService.isConnected()) {
                // Previous metadata is loaded only when nothing was preselected, so a preselection
                // is not overwritten.
                if (selectedTableList.size() == 0) {
                    configService.loadPreviousMetaData(GEN_DIALOG_ID,
                            connection.id);
                }

            }

        } else {// 加载之前最后使用的配置
            String loadPrevMessage = Messages
                    .getMessage("manager.dialog.generate.page.conn.hint.load_previous");

            // With no current connection, the user is asked before restoring the last-used
            // connection and its configuration.
            if (SimpleMessageDialog.openConfirm(this.getShell(),
                    loadPrevMessage)) {
                String previousConnectionId = configService
                        .getPreviousConnectionId();
                if (StringUtil.isNotEmpty(previousConnectionId)) {
                    connectionService.setCurrentConnectionByID(previousConnectionId);

                    int curConnIdx = connectionService
                            .getCurrentConnectionIndex();

                    // The page switches only when the combo is not already at that connection's
                    // index.
                    if (curConnIdx != connectionCombo.getSelectionIndex()) {
                        connectionCombo.select(connectionService
                                .getCurrentConnectionIndex());

                        if (!switchToCurrentConnection()) {
                            // If connecting fails, the service's current connection, the combo
                            // selection and the combo text are all cleared, leaving no connection
                            // chosen.
                            connectionService.setCurrentConnectionByID("");
                            connectionCombo.deselectAll();
                            connectionCombo.setText("");
                        } else {
                            saveToMetaData();
                            configService.loadPreviousMetaData(GEN_DIALOG_ID, previousConnectionId);
                        }
                    }

                }

            }
        }
        // The final list always comes from metadata: preselected tables survive only through the
        // tasks saveToMetaData created from them. If no metadata exists, for example because the
        // prompt was declined, the list ends empty.
        loadSelectedTable();
        validatePage();
    }

    @SuppressWarnings("static-access")
    @Override
    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();
        // When metadata exists, the combo is realigned with the service's current connection,
        // reconnecting if they differ. The selected list is then reloaded from the metadata tasks.
        if (GenerateComponentContext.getMetaData(GEN_DIALOG_ID) != null) {
            int curConnIdx = connectionService.getCurrentConnectionIndex();
            if (curConnIdx != connectionCombo.getSelectionIndex()) {
                connectionCombo.select(connectionService.getCurrentConnectionIndex());
                switchToCurrentConnection();
            }
            loadSelectedTable();
        }
        validatePage();
    }

    /**
     * 判断给定的table是否已经选择过，在已选列表里面。
     *
     * @param table 给定的判断Table
     * @return 如果已经选择过，返回true;否则，返回false。
     */
    protected boolean checkTableSelected(Table table) {
        // A null table never counts as selected.
        if (table == null) {
            return false;
        }

        // A table matches either by equality or by equal full name. A Table object that is not
        // equal to a listed one but has the same full name therefore still counts as selected,
        // which blocks duplicates.
        for (Table tableSelected : selectedTableList) {
            if (tableSelected.equals(table)) {
                return true;
            }

            // 使用完整匹配
            if (tableSelected.getFullName().equals(table.getFullName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void validatePage() {
        // The page is complete only while at least one table is selected; every handler that edits
        // the list ends by calling this.
        setPageComplete(selectedTableList != null
                && selectedTableList.size() > 0);
    }

    @Override
    protected void saveToMetaData() {
        // Creates the metadata on first use, updates the ServerConnection and ServerConnectionId
        // properties only when they differ, then rebuilds task info from selectedTableList. A
        // current connection is required, since its name and id are read directly.
        if (GenerateComponentContext.getMetaData(GEN_DIALOG_ID) == null) {
            commonService.initGenerateMetaData(GEN_DIALOG_ID);
        }
        GenerateMetaConfig metaConfig = GenerateComponentContext
                .getMetaData(GEN_DIALOG_ID);
        String curConnName = connectionService.getCurrentConnection()
                .getFullName();
        if (!curConnName.equals(metaConfig.getPropertyValue("ServerConnection"))) {
            metaConfig.setPropertyValue("ServerConnection", curConnName);
        }
        String curConnId = connectionService.getCurrentConnection().id;
        if (!curConnId.equals(metaConfig.getPropertyValue("ServerConnectionId"))) {
            metaConfig.setPropertyValue("ServerConnectionId", curConnId);
        }
        commonService.createAllTaskInfo(GEN_DIALOG_ID, selectedTableList);
    }

    @Override
    public boolean beforeNextPageShow() {
        // Writes the current selection into metadata before the base class decides whether the
        // next page may show.
        saveToMetaData();
        return super.beforeNextPageShow();
    }

    @Override
    protected boolean canSaveConfig() {
        // Saving a config is not offered from this page.
        return false;
    }


    /**
     * 用来生成Schema-Table树的一个tree node对象。
     */
    class GenObjectNode extends AbstractTreeNode {

        /**
         * Tree node with lazy children: a Schema node fetches its tables as child nodes when
         * loadChildren runs, and Table nodes have no children.
         */
        public GenObjectNode(ITreeNode parent, Object nodeObject) {
            super(parent, nodeObject);
        }

        protected void loadChildren() {
            if (nodeObject instanceof Schema) {

                List<Table> tables = dbInfoService.getTables(
                        GEN_DIALOG_ID, (Schema) nodeObject);

                for (Table table : tables) {
                    this.addChild(new GenObjectNode(this, table));
                }

            }
        }

        @Override
        public boolean hasChildren() {
            // Schema nodes report children before any are loaded, so a tree can offer to expand
            // them and trigger loadChildren.
            return (nodeObject instanceof Schema);
        }

    }

}
