/*
 * Lists the objects picked in the navigator tree as rows and lets the user choose which
 * statistics-update strategies to run for each one, then hands the chosen rows, a thread count and
 * a fresh database session to the owning wizard. The kind of the first selected node (table,
 * index, column or server connection) decides the table's columns, which strategies are offered
 * and which are ticked by default. Clicking a strategy cell toggles it, and the apply-to-others
 * dialog copies one row's strategy set onto other rows. The shared supportStrategies array links
 * strategy column k to supportStrategies[k-1], so afterCurrentPageShow must fill it before the
 * table is drawn or clicked. beforeNextPageShow checks the input in order and stops at the first
 * failure.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.IndexNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UpdateStatisticWizardPage0 extends AbstractWizardPage {
    /**
     * The strategy kinds a row can carry. Which of them appear as columns depends on the node
     * kind, and UPDATE_TABLE cannot sit alongside UPDATE_INDEX_COLUMN or UPDATE_COLUMN in one
     * row's set.
     */
    enum UpdateStatisticStrategy {UPDATE_TABLE, UPDATE_INDEX, UPDATE_INDEX_COLUMN, UPDATE_COLUMN, UPDATE_DB}

    /**
     * Shared by every row: a strategy cell shows the checked image when the row's set holds that
     * column's strategy, and the unchecked image otherwise.
     */
    private static final Image CHECKED_IMAGE = ImageFactory.getImage(Images.CHECKED);
    private static final Image UNCHECKED_IMAGE = ImageFactory.getImage(Images.UNCHECKED);

    private CommonTableViewer tableViewer;
    /**
     * Set once in afterCurrentPageShow and read by column index minus one. For table nodes, column
     * 1 is UPDATE_TABLE, column 2 UPDATE_INDEX, column 3 UPDATE_INDEX_COLUMN and column 4
     * UPDATE_COLUMN.
     */
    private UpdateStatisticStrategy[] supportStrategies;

    // 线程数
    private Text threadNumText;

    /**
     * Read from the wizard when the controls are built. It appears in the no-selection warning, in
     * the dialog title and as the dialog's object column header.
     */
    private String objectTypeName = "";   // 对象类型名称    对象，索引，索引列或者字段
    private Button applyToOthersBtn;      // 将更新统计信息应用到其他对象

    /**
     * Captured when the page is constructed. It is only used as the source that beforeNextPageShow
     * copies into a new session for the update run.
     */
    private Session session = SessionContext.currentSession();

    public UpdateStatisticWizardPage0() {
        super("page0");
        setDescription(Messages.getMessage("manager.dialog.update_statistic_wizard_page0.description"));
        setTitle("");
    }

    @Override
    public void lazyCreateControl(Composite parent) {
        // Must be read before anything else here, because the nested dialog and the warning text
        // both use it.
        objectTypeName = ((UpdateStatisticWizard) this.getWizard()).getObjectTypeName();

        Composite rootComp = new Composite(parent, SWT.NONE);
        rootComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 5;
        gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
        rootComp.setLayout(gridLayout);

        GridData gd = null;
        // A top-right strip that holds the apply-to-others button, placed above the strategy
        // table.
        Composite btnComposite = new Composite(rootComp, SWT.NONE);
        gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        btnComposite.setLayout(gridLayout);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gd.grabExcessHorizontalSpace = true;
        btnComposite.setLayoutData(gd);

        createBtnComposite(btnComposite);

        // Builds only the viewer here. Column headers and rows arrive later through setElements in
        // afterCurrentPageShow, once the node kind is known.
        tableViewer = new CommonTableViewer(rootComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {
            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                UpdateStatisticItem item = (UpdateStatisticItem) element;
                // Only column 0 has text (the object's full name). Strategy columns are drawn
                // purely with check images.
                String text = "";
                switch (columnIndex) {
                    case 0: {
                        text = item.getUpdateObjName();
                        break;
                    }
                    default: {
                        text = "";
                        break;
                    }
                }
                return text;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                switch (columnIndex) {
                    case 0: {
                        return 330;
                    }
                    default: {
                        return super.getColumnWidth(columnIndex);
                    }
                }
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                UpdateStatisticItem item = (UpdateStatisticItem) element;
                if (columnIndex == 0)
                    return ImageFactory.getImage(item.getUpdateObjImg());
                else if (columnIndex >= 1) {
                    // Maps the visual column onto the strategy array. For an index selection,
                    // column 2 means UPDATE_INDEX_COLUMN, so the image is checked when that row's
                    // set contains it.
                    if (item.getUpdateStrategies().contains(supportStrategies[columnIndex - 1]))
                        return CHECKED_IMAGE;
                    return UNCHECKED_IMAGE;
                }
                return null;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                if (columnIndex == 0) {
                    return SWT.LEFT;
                }
                return SWT.CENTER;
            }
        };
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableViewer.getTable().setLayoutData(gd);

        // 点击策略单元格切换该策略；表级策略与列级策略互斥
        tableViewer.getTable().addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Only the first selected cell is used: x gives the column and y the row. A click
                // in column 0 changes nothing.
                Point[] selectedCells = tableViewer.getSelectedCells();
                if (selectedCells == null || selectedCells.length == 0) return;
                int colIndex = selectedCells[0].x;
                int rowIndex = selectedCells[0].y;
                UpdateStatisticItem item = (UpdateStatisticItem) tableViewer.getElement(rowIndex);
                if (colIndex >= 1) {
                    // A set that already has the clicked strategy simply loses it. Removing a
                    // strategy never touches the others.
                    if (item.getUpdateStrategies().contains(supportStrategies[colIndex - 1])) {
                        item.getUpdateStrategies().remove(supportStrategies[colIndex - 1]);
                    } else {
                        item.getUpdateStrategies().add(supportStrategies[colIndex - 1]);
                        // When a strategy is added, UPDATE_TABLE evicts both column-level
                        // strategies, and either column-level strategy evicts UPDATE_TABLE. For
                        // example, a table row with the default {INDEX, INDEX_COLUMN, COLUMN}
                        // becomes {INDEX, TABLE} after a click in column 1.
                        if (supportStrategies[colIndex - 1].equals(UpdateStatisticStrategy.UPDATE_TABLE)) {
                            item.getUpdateStrategies().remove(UpdateStatisticStrategy.UPDATE_INDEX_COLUMN);
                            item.getUpdateStrategies().remove(UpdateStatisticStrategy.UPDATE_COLUMN);
                        } else if (supportStrategies[colIndex - 1].equals(UpdateStatisticStrategy.UPDATE_INDEX_COLUMN) ||
                                supportStrategies[colIndex - 1].equals(UpdateStatisticStrategy.UPDATE_COLUMN)) {
                            item.getUpdateStrategies().remove(UpdateStatisticStrategy.UPDATE_TABLE);
                        }
                    }
                    validatePage();
                    // Redraws only the changed row so its check images follow the edited set.
                    tableViewer.refresh(item);
                    tableViewer.setSelection(SWT.DEFAULT);
                }
            }
        });

        // The apply button depends on a selected row. It is enabled only while the viewer
        // selection is non-empty.
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                if (selection.isEmpty()) {
                    applyToOthersBtn.setEnabled(false);
                } else {
                    applyToOthersBtn.setEnabled(true);
                }
            }
        });

        // Three-column grid: label, number field and an invisible filler label that takes up the
        // last cell.
        Composite composite = new Composite(rootComp, SWT.None);
        gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        composite.setLayoutData(gd);

        Label threadNumLabel = new Label(composite, SWT.NONE);
        threadNumLabel.setText(Messages.getMessage("manager.dialog.update_statistic_wizard_page0.label.threadNum"));
        // The thread count comes from a numeric text field that starts at 2. beforeNextPageShow
        // checks it again when moving on.
        threadNumText = new NumberTextViewer(composite, SWT.BORDER).getControl();
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        gd.widthHint = 100;
        threadNumText.setLayoutData(gd);
        threadNumText.setText("2");
        new Label(composite, SWT.NONE).setVisible(false);
    }

    private void createBtnComposite(Composite btnComposite) {
        GridData gridData = null;

        // Starts disabled. The selection listener on the table turns it on once a row is selected.
        applyToOthersBtn = new Button(btnComposite, SWT.PUSH);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gridData.grabExcessHorizontalSpace = true;
        applyToOthersBtn.setLayoutData(gridData);
        applyToOthersBtn.setText(Messages.getMessage("manager.dialog.update_statistic_wizard_page0.button.applyToOthers"));
        applyToOthersBtn.setEnabled(false);
        applyToOthersBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Guards the case where the button is pressed while no row is selected, and shows
                // a warning naming the object type.
                Object[] selectElements = tableViewer.getSelectionElements();
                if (selectElements.length == 0) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("manager.dialog.update_statistic_wizard_page0.warning.no_applyobj",
                            objectTypeName));
                    return;
                }

                // Only the first selected row is the source. Every other row is compared by
                // identity and offered as a target.
                UpdateStatisticItem item = (UpdateStatisticItem) selectElements[0];
                List<UpdateStatisticItem> otherItems = new ArrayList<UpdateStatisticItem>();
                for (Object element : tableViewer.getElements()) {
                    if (item != element) {
                        otherItems.add((UpdateStatisticItem) element);
                    }
                }

                ApplyToOthersDialog dialog = new ApplyToOthersDialog(getShell(), otherItems.toArray(new UpdateStatisticItem[0]));

                if (dialog.open() == Dialog.OK) {
                    UpdateStatisticItem[] applyOtherItems = dialog.getSelectedItems();
                    if (applyOtherItems.length > 0) {
                        // Copies the source's strategies. Each target then gets its own new
                        // HashSet, so later cell toggles on one row do not change another. If the
                        // source set is null, the targets get null too.
                        Set<UpdateStatisticStrategy> updateStrategies = null;
                        if (item.getUpdateStrategies() != null) {
                            updateStrategies = new HashSet<UpdateStatisticStrategy>();
                            for (UpdateStatisticStrategy strategy : item.getUpdateStrategies()) {
                                updateStrategies.add(strategy);
                            }
                        }
                        for (UpdateStatisticItem item1 : applyOtherItems) {
                            item1.setUpdateStrategies(updateStrategies == null ? null
                                    : new HashSet<UpdateStatisticStrategy>(updateStrategies));
                        }
                        // refresh ui-table
                        tableViewer.refresh();
                    }
                }
            }

        });
    }

    protected void validatePage() {
    }

    @Override
    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();
        // Fills the table only on the first showing. Going back to this page keeps the user's
        // edits.
        if (tableViewer.getElementCount() > 0) return;

        // Reads nodes[0], so the wizard must supply at least one node. Only that first node
        // decides the column layout for every row.
        ITreeNode[] nodes = ((UpdateStatisticWizard) this.getWizard()).getSelectedNodes();
        String[] columnNames = null;
        if (nodes[0] instanceof TableNode) {
            columnNames = new String[]{
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.tableName"),
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.updateTable"),
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.updateIndex"),
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.updateIndexColumn"),
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.updateColumn")
            };
            supportStrategies = new UpdateStatisticStrategy[]{
                    UpdateStatisticStrategy.UPDATE_TABLE,
                    UpdateStatisticStrategy.UPDATE_INDEX,
                    UpdateStatisticStrategy.UPDATE_INDEX_COLUMN,
                    UpdateStatisticStrategy.UPDATE_COLUMN
            };
        } else if (nodes[0] instanceof IndexNode) {
            columnNames = new String[]{
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.indexName"),
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.updateIndex"),
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.updateIndexColumn")
            };
            supportStrategies = new UpdateStatisticStrategy[]{
                    UpdateStatisticStrategy.UPDATE_INDEX,
                    UpdateStatisticStrategy.UPDATE_INDEX_COLUMN
            };
        } else if (nodes[0] instanceof ColumnNode) {
            columnNames = new String[]{
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.columnName"),
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.updateColumn")
            };
            supportStrategies = new UpdateStatisticStrategy[]{
                    UpdateStatisticStrategy.UPDATE_COLUMN
            };
        } else if (nodes[0] instanceof ServerConnectionNode) {
            columnNames = new String[]{
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.db"),
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.table.colname.updatedb")
            };
            supportStrategies = new UpdateStatisticStrategy[]{
                    UpdateStatisticStrategy.UPDATE_DB
            };
        }

        // Header count is one name column plus one per entry in supportStrategies, which keeps the
        // column-to-strategy offset valid.
        tableViewer.setElements(columnNames, getUpateItems(nodes));
    }

    /**
     * Builds one row per tree node from the node's object and its collapse image key, each with
     * its own strategy set. Defaults again depend on nodes[0]: tables start with index,
     * index-column and column (not UPDATE_TABLE, which conflicts with the column-level ones),
     * indexes with both index strategies, columns with UPDATE_COLUMN and connections with
     * UPDATE_DB.
     */
    private UpdateStatisticItem[] getUpateItems(ITreeNode[] nodes) {
        UpdateStatisticItem[] items = new UpdateStatisticItem[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            items[i] = new UpdateStatisticItem();
            items[i].setUpdateObj(nodes[i].getNodeObject());
            items[i].setUpdateObjImg(nodes[i].getCollapseImage());
            items[i].setUpdateStrategies(new HashSet<UpdateStatisticStrategy>());
            if (nodes[0] instanceof TableNode) {
                items[i].getUpdateStrategies().add(UpdateStatisticStrategy.UPDATE_INDEX);
                items[i].getUpdateStrategies().add(UpdateStatisticStrategy.UPDATE_INDEX_COLUMN);
                items[i].getUpdateStrategies().add(UpdateStatisticStrategy.UPDATE_COLUMN);
            } else if (nodes[0] instanceof IndexNode) {
                items[i].getUpdateStrategies().add(UpdateStatisticStrategy.UPDATE_INDEX);
                items[i].getUpdateStrategies().add(UpdateStatisticStrategy.UPDATE_INDEX_COLUMN);
            } else if (nodes[0] instanceof ColumnNode) {
                items[i].getUpdateStrategies().add(UpdateStatisticStrategy.UPDATE_COLUMN);
            } else if (nodes[0] instanceof ServerConnectionNode) {
                items[i].getUpdateStrategies().add(UpdateStatisticStrategy.UPDATE_DB);
            }

        }

        return items;
    }

    @Override
    public boolean beforeNextPageShow() {
        List<UpdateStatisticItem> items = new ArrayList<UpdateStatisticItem>();
        for (Object element : tableViewer.getElements()) {
            UpdateStatisticItem item = (UpdateStatisticItem) element;
            // Rows whose set is null or empty are left out, so only objects with at least one
            // strategy reach the wizard.
            if (item.getUpdateStrategies() != null && item.getUpdateStrategies().size() > 0) {
                items.add(item);
            }
        }
        if (items.size() == 0) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.update_statistic_wizard_page0.error.no_task"));
            return false;
        }
        ((UpdateStatisticWizard) this.getWizard()).setItems(items);

        if (StringUtil.isEmpty(threadNumText.getText())) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.error.threadNum_is_empty"));
            threadNumText.forceFocus();
            return false;
        }
        // A string of digits can still fail to parse: "99999999999" overflows int and leaves the
        // count at 0.
        int importThreadCount = 0;
        try {
            importThreadCount = Integer.parseInt(threadNumText.getText());
        } catch (NumberFormatException e) {
            // 非法数字按 0 处理，由下面的范围检查提示
        }

        // Allowed range is 1 to 16 inclusive. For example, "0" and "17" both show the range error
        // and put focus back in the field.
        if ((importThreadCount) < 1 || (importThreadCount) > 16) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.update_statistic_wizard_page0.error.threadNum_range",
                            1, 16));
            threadNumText.forceFocus();
            return false;
        }
        ((UpdateStatisticWizard) this.getWizard()).setThreadNum(importThreadCount);

        // A separate session built from the page's session via reset with flag true, so the update
        // run uses its own connection.
        Session updateSession = new Session();
        updateSession.reset(this.session, true);
        try {
            updateSession.connect();
        } catch (Exception e) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.update_statistic_wizard_page0.error.session"));
            // On a failed connect, the new session is closed before returning, so the wizard never
            // receives a session that did not connect.
            MiscUtil.close(updateSession);
            return false;
        }
        ((UpdateStatisticWizard) this.getWizard()).setSession(updateSession);

        // The connected session is already stored on the wizard at this point.
        return super.beforeNextPageShow();
    }

    /**
     * 收集数据，表示待选中的对象
     */
    class UpdateStatisticItem {
        /**
         * The node object the row stands for. getUpdateObjName reads its full name when it is a
         * DatabaseObject or a ServerConnection.
         */
        private Object updateObj;
        /**
         * Set through the setter. Apply-to-others may replace it with null, which is why callers
         * check for null before reading it.
         */
        private Set<UpdateStatisticStrategy> updateStrategies;
        /**
         * An image key, not an Image. Both tables resolve it through ImageFactory.getImage.
         */
        private String updateObjImg;

        public Object getUpdateObj() {
            return updateObj;
        }

        public void setUpdateObj(Object updateObj) {
            this.updateObj = updateObj;
        }

        public Set<UpdateStatisticStrategy> getUpdateStrategies() {
            return updateStrategies;
        }

        public void setUpdateStrategies(Set<UpdateStatisticStrategy> updateStrategies) {
            this.updateStrategies = updateStrategies;
        }

        public String getUpdateObjImg() {
            return updateObjImg;
        }

        public void setUpdateObjImg(String updateObjImg) {
            this.updateObjImg = updateObjImg;
        }

        public String getUpdateObjName() {
            if (updateObj instanceof DatabaseObject) {
                return ((DatabaseObject) updateObj).getFullName();
            } else if (updateObj instanceof ServerConnection) {
                return ((ServerConnection) updateObj).getFullName();
            }
            return updateObj.toString();
        }
    }

    /**
     * Check-box list of the other rows, with a typed "start-end" range to check rows in bulk and a
     * reset that unchecks all. okPressed gathers the checked rows into selectedItems, so
     * getSelectedItems stays null until OK is pressed.
     */
    class ApplyToOthersDialog extends AbstractDialog {

        /**
         * Column 0 has an empty header for the check box, and column 1 takes the outer page's
         * object type name, read when the dialog is constructed.
         */
        public final String COLUMN_NAMES[] = {"", objectTypeName};
        protected CommonTableViewer tableViewer;
        protected Text rangeText;
        protected UpdateStatisticItem[] inputItems;
        protected UpdateStatisticItem[] selectedItems;

        public ApplyToOthersDialog(Shell parent, UpdateStatisticItem[] inputItems) {
            super(parent);
            this.inputItems = inputItems;
        }

        @Override
        protected void configureShell(Shell shell) {
            shell.setText(Messages.getMessage("manager.dialog.update_statistic_wizard_page0.dialog." +
                    "manager.dialog.applyToOthersDialog.title", objectTypeName));
            shell.setImage(getParentShell().getImage());
            // Fixed size is set before the base class configures the shell.
            shell.setSize(600, 455);
            super.configureShell(shell);
            this.setHelpAvailable(false);
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite rootComposite = (Composite) super.createDialogArea(parent);

            createContentComposite(rootComposite);

            return rootComposite;
        }

        protected void createContentComposite(Composite rootComposite) {
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            // SWT.CHECK puts a check box on each row. Those check states, not the highlighted
            // selection, decide which rows okPressed returns.
            tableViewer = new CommonTableViewer(rootComposite,
                    SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE) {

                @Override
                protected Object getColumnText(Object element, int columnIndex) {
                    UpdateStatisticItem item = (UpdateStatisticItem) element;
                    String text = "";
                    switch (columnIndex) {
                        case 1: {
                            text = item.getUpdateObjName();
                            break;
                        }
                        default: {
                            text = "";
                            break;
                        }
                    }
                    return text;
                }

                @Override
                protected int getColumnWidth(int columnIndex) {
                    switch (columnIndex) {
                        case 0: {
                            // Narrow first column sized for the check box alone.
                            return 21;
                        }
                        case 1: {
                            return 380;
                        }
                        default: {
                            return super.getColumnWidth(columnIndex);
                        }
                    }
                }

                @Override
                public Image getColumnImage(Object element, int columnIndex) {
                    UpdateStatisticItem item = (UpdateStatisticItem) element;
                    if (columnIndex == 1) return ImageFactory.getImage(item.getUpdateObjImg());
                    return null;
                }

                @Override
                protected int getColumnStyle(int columnIndex) {
                    if (columnIndex == 1) {
                        return SWT.LEFT;
                    }
                    return SWT.CENTER;
                }
            };
            tableViewer.getTable().setLayoutData(gridData);
            tableViewer.setElements(COLUMN_NAMES, inputItems);

            Composite btnComposite = new Composite(rootComposite, SWT.NONE);
            GridLayout gridLayout = new GridLayout(9, false);
            gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
            gridLayout.verticalSpacing = 0;
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
            btnComposite.setLayout(gridLayout);
            gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
            gridData.verticalIndent = GUIConstant.VERTICAL_MAGIN;
            btnComposite.setLayoutData(gridData);

            createButtons(btnComposite);

            // 默认范围为全部行
            if (tableViewer.getElementCount() > 0) {
                rangeText.setText("1-" + tableViewer.getElementCount());
                tableViewer.setSelection(0);
            }
        }

        protected void createButtons(Composite btnComposite) {
            Label rangeLabel = new Label(btnComposite, SWT.NONE);
            rangeLabel.setText(Messages.getMessage("page.label.selectrange"));
            GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            gridData.widthHint = 40;
            rangeText = new Text(btnComposite, SWT.BORDER);
            rangeText.setLayoutData(gridData);

            Button selectButton = new Button(btnComposite, SWT.NONE);
            selectButton.setText(Messages.getMessage("common.button.select"));
            selectButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    // Turns the typed one-based range into zero-based indexes: "2-5" gives start 1
                    // and end 4. A missing dash makes substring throw, and non-numeric parts throw
                    // NumberFormatException. Those cases and the bound checks all end in the same
                    // warning.
                    String range = rangeText.getText();
                    int start = -1;
                    int end = -1;
                    int itemCount = -1;
                    try {
                        start = new Integer(range.substring(0, range.indexOf('-')).trim()) - 1;
                        end = new Integer(range.substring((range.indexOf('-') + 1), range.length()).trim()) - 1;
                        itemCount = tableViewer.getElementCount();
                        // Rejects a negative start, a start after the end, an end past the row
                        // count, or an empty table. For five rows, "1-5" passes as indexes 0 to 4.
                        if (start < 0 || start > end || end > itemCount || itemCount == 0) throw new Exception();
                        select(tableViewer, start, end);
                    } catch (Exception e) {
                        SimpleMessageDialog.openWarning(getShell(),
                                Messages.getMessage("error.selectrange"));
                    }
                }
            });

            Button resetButton = new Button(btnComposite, SWT.NONE);
            resetButton.setText(Messages.getMessage("common.button.reset"));
            resetButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    // Clears every check box but leaves the range text as it is.
                    deselectAll(tableViewer);
                }
            });
        }

        /**
         * Sets each row's check box from the inclusive range and clears rows outside it. For
         * example, start 1 and end 3 on five rows checks rows 1, 2 and 3 and unchecks rows 0 and
         * 4, dropping any earlier checks.
         */
        protected void select(CommonTableViewer tv, int start, int end) {
            int rowCount = tv.getElementCount();
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                boolean checked = (rowIndex >= start && rowIndex <= end);
                tv.setChecked(rowIndex, checked);
            }
        }

        protected void deselectAll(CommonTableViewer tv) {
            int rowCount = tv.getElementCount();
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                tv.setChecked(rowIndex, false);
            }
        }

        /**
         * Null until OK is pressed. The page reads it only after open returns OK.
         */
        public UpdateStatisticItem[] getSelectedItems() {
            return selectedItems;
        }

        @Override
        protected void okPressed() {
            List<UpdateStatisticItem> itemList = new ArrayList<UpdateStatisticItem>();
            for (Item tableItem : tableViewer.getItems()) {
                if (tableViewer.isChecked(tableItem)) {
                    UpdateStatisticItem item = (UpdateStatisticItem) tableItem.getData();
                    itemList.add(item);
                }
            }
            selectedItems = itemList.toArray(new UpdateStatisticItem[itemList.size()]);
            super.okPressed();
        }
    }
}
