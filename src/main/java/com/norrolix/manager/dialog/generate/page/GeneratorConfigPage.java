/*
 * Builds a wizard page where the user picks which columns of each generation task get data and
 * configures how that data is produced. A checkable tree lists tasks with their columns as
 * children. Checking a row, clicking it or double-clicking it updates the column selection state
 * held by `generateCommonService`. Selecting a column shows a `GeneratorConfigComposite` for its
 * generator and properties, and selecting a task with selected columns shows a
 * `TableConfigComposite` for row count and truncation. At most one of the two composites is kept
 * at a time, and the selection handlers refuse to move away while the open one is incomplete.
 * Every change ends in a tree refresh and `validatePage`, which sets page completion and the Back
 * button.
 */
package com.norrolix.manager.dialog.generate.page;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.table.grid.GridTableTreeViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.IWizardContainer3;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.generate.GenConfWidgetUtil;
import com.norrolix.manager.dialog.generate.GenConfWidgetUtil.PropertySetter;
import com.norrolix.manager.dialog.generate.dialog.LoadConfigDialog;
import com.norrolix.manager.dialog.generate.dialog.PagedTableViewerDialog;
import com.norrolix.manager.dialog.generate.dialog.PreviewGenerateDataDialog;
import com.norrolix.manager.dialog.generate.dialog.SaveConfigDialog;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.ConnectionService;
import com.norrolix.manager.service.generate.DbInfoService;
import com.norrolix.manager.service.generate.GenerateCommonService;
import com.norrolix.manager.service.generate.GeneratorService;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.sdk.generate.config.GenCategory;
import com.norrolix.sdk.generate.config.PropertyWidgetType;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.resource.image.Images;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GeneratorConfigPage extends PersistentConfigWizardPage {

    /**
     * Shared by the page and its inner composites, which log generator-combo failures at debug
     * level and config-load failures at error level.
     */
    protected static final Log log = LogFactory.getLog(GeneratorConfigPage.class);

    /**
     * Icons are fetched once per class. Column 0 of the tree picks among them per row type in
     * `getColumnImage`.
     */
    private static final Image tableImage = ImageFactory.getImage(Images.TABLE);
    private static final Image columnImage = ImageFactory.getImage(Images.COLUMN);
    private static final Image primaryKey = ImageFactory.getImage(Images.COLUMN_PRIMARYKEY);
    private static final Image foreignKey = ImageFactory.getImage(Images.FOREIGN_KEY);

    /**
     * Shown in column 1 of the tree when a task or column fails validation (error) or a column has
     * a soft violation (warning).
     */
    protected static final Image errorImage = ImageFactory.getImage(Images.ERROR);
    protected static final Image warningImage = ImageFactory.getImage(Images.WARNING);

    /**
     * Upper-cased names of foreign key columns, each in the form taskConfigName."COLUMN". It is
     * rebuilt by `initForeignKeySet` and read by `isForeignKey` for icons and for wiring the
     * GEN_FKY generator.
     */
    protected Set<String> fkColumnSet = new HashSet<String>();

    protected GenerateCommonService generateCommonService = GenerateComponentContext.getGenerateCommonService();
    protected ConnectionService connectionService = GenerateComponentContext.getConnectionService(GEN_DIALOG_ID);
    protected GeneratorService generatorService = GenerateComponentContext.getGeneratorService();
    protected DbInfoService dbInfoService = GenerateComponentContext.getDbInfoService();

    /**
     * Widgets of the top strip: filter text, expand and collapse buttons, and a red hint label
     * that `updateHintLable` fills with error text for the selection.
     */
    protected Composite filterContainer;
    protected Label filterLabel;
    protected Text filterText;
    protected Button expandButton, collapseButton;
    protected Label hintLabel;
    /**
     * Created in `lazyCreateControl` and released in `dispose`, because an SWT `Color` holds a
     * system resource that the widget tree does not free.
     */
    protected Color hintColor;

    /**
     * Two-column checkable tree of tasks and columns. It is also the viewer that every handler
     * refreshes after a change.
     */
    protected CommonTableViewer generatorTableViewer;

    protected Button loadGeneratorButton;

    /**
     * Group on the right that hosts whichever of the two config composites is open. Handlers call
     * `layout()` on it after disposing one so the space is reclaimed.
     */
    protected Composite configConatiner;

    /**
     * Only one of these is normally non-null. It is null while nothing, or a special column, is
     * being configured.
     */
    protected GeneratorConfigComposite generatorConfigComposite;
    protected TableConfigComposite tableConfigComposite;

    public GeneratorConfigPage(String genDialogID, String pageName, String title, String description) {
        super(genDialogID, pageName, title, description);
    }

    /**
     * Releases the hint colour before the superclass tears down the page. The null check covers a
     * page whose controls were never created.
     */
    @Override
    public void dispose() {
        if (hintColor != null) {
            hintColor.dispose();
        }
        super.dispose();
    }

    /**
     * Builds the page in three rows: the filter strip (6 columns), a split area with the tree on
     * the left and the config group on the right, and the bottom button bar. Typing in the filter
     * only refreshes the viewer, because the `ViewerFilter` added in `getGeneratorTableViewer`
     * reads `filterText` on every refresh. `addListeners` is called last so subclasses can hook
     * controls that already exist.
     */
    public void lazyCreateControl(Composite parent) {
        Composite rootContainer = getRootContainer(parent);

        // The filter strip must not grab vertical space, or it would take height from the tree
        // below it.
        filterContainer = getSubContainer(rootContainer, 1, 6);
        ((GridData) filterContainer.getLayoutData()).grabExcessVerticalSpace = false;
        filterLabel = getLabel(filterContainer, Messages.getMessage("manager.dialog.generate.page.config.label.filter") + "(&F): ", 1);
        filterText = getTextItem(filterContainer, "", 1, false, 120);
        filterText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                generatorTableViewer.refresh();
            }
        });
        expandButton = getNormalButton(filterContainer, Messages.getMessage("manager.dialog.generate.page.config.button.expand") + "(&E)", 1, 80);
        expandButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                expandAll();
            }
        });
        collapseButton = getNormalButton(filterContainer, Messages.getMessage("manager.dialog.generate.page.config.button.collapse") + "(&K)", 1, 80);
        collapseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                collapseAll();
            }
        });
        // Spans two columns and is aligned to the end so hint text sits on the right of the strip.
        hintLabel = getLabel(filterContainer, "", 2);
        GenConfWidgetUtil.setCompositeGridAlignment(hintLabel, SWT.END, SWT.FILL, true, true);
        hintColor = new Color(parent.getDisplay(), new RGB(255, 0, 0));
        hintLabel.setForeground(hintColor);

        Composite splitContainer = getSubContainer(rootContainer, 1, 2);

        Composite tableContainer = getSubContainer(splitContainer, 1, 1);
        ((GridData) tableContainer.getLayoutData()).widthHint = 600;
        generatorTableViewer = getGeneratorTableViewer(tableContainer);
        generatorTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // Header of the first column is the object name. The second header is empty because column
        // 1 carries status icons and generator descriptions.
        generatorTableViewer.setElements(new String[]{Messages.getMessage("manager.dialog.generate.page.config.table.column.object_name"), ""}, null);

        configConatiner = getGroup(splitContainer, Messages.getMessage("manager.dialog.generate.page.config.group.setting"), 1, 1);
        // Zero horizontal margin lets the config composites use the full 400-pixel hint of the
        // group.
        GridLayout objectGridLayout = new GridLayout();
        objectGridLayout.numColumns = 1;
        objectGridLayout.marginHeight = 5;
        objectGridLayout.marginWidth = 0;
        objectGridLayout.verticalSpacing = 5;
        GridData objectGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        objectGridData.horizontalSpan = 1;
        objectGridData.widthHint = 400;
        configConatiner.setLayoutData(objectGridData);
        configConatiner.setLayout(objectGridLayout);

        createConfigButtonComposite(rootContainer, 3);

        addListeners();
    }

    /**
     * Lays out load, save and load-external-generator buttons at the bottom. Their enabled state
     * for load and save comes from the superclass checks at creation time.
     */
    @Override
    protected void createConfigButtonComposite(Composite parent, int colSpan, int colNum) {
        configButtonComposite = getSubContainer(parent, colSpan, colNum);
        GridData bcData = (GridData) configButtonComposite.getLayoutData();
        bcData.grabExcessVerticalSpace = false;
        bcData.verticalAlignment = SWT.BOTTOM;

        loadConfigButton = getNormalButton(configButtonComposite,
                Messages.getMessage("manager.dialog.generate.persistent.load") + "(&L)", 1, 120);
        saveConfigButton = getNormalButton(configButtonComposite,
                Messages.getMessage("manager.dialog.generate.persistent.save") + "(&S)", 1, 120);
        loadGeneratorButton = getNormalButton(configButtonComposite,
                Messages.getMessage("manager.dialog.generate.page.config.button.load_ext_gen") + "(&G)", 1, 120);

        saveConfigButton.setEnabled(canSaveConfig());
        loadConfigButton.setEnabled(canLoadConfig());

        addConfigButtonListener();
    }

    /**
     * Adds the jar-loading handler on top of the superclass load and save handlers. The null check
     * keeps it harmless if a subclass builds the bar without this button.
     */
    @Override
    protected void addConfigButtonListener() {
        super.addConfigButtonListener();

        if (loadGeneratorButton != null) {
            loadGeneratorButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The dialog is limited to *.jar. A cancelled dialog returns null, which
                    // `trimToEmpty` turns into an empty name so nothing is loaded.
                    FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                    dialog.setText(Messages.getMessage("manager.dialog.generate.page.config.dlg.file.jar_hint"));
                    dialog.setFilterNames(new String[]{Messages.getMessage("manager.dialog.generate.page.config.dlg.file.jar_filter_name")});
                    dialog.setFilterExtensions(new String[]{"*.jar"});
                    String jarFileName = StringUtil.trimToEmpty(dialog.open());
                    if (StringUtil.isNotEmpty(jarFileName)) {
                        // The loader reports how many generators it found. The number actually
                        // added is measured as the change in the registry size. For example, 5
                        // registered before, 3 found and 7 after gives the message "found 3,
                        // loaded 2".
                        int loaded = generatorService.getRegisteredGeneratorCount();
                        int found = generatorService.loadExtendGeneratorJar(jarFileName);
                        loaded = generatorService.getRegisteredGeneratorCount() - loaded;
                        SimpleMessageDialog.openInformation(getShell(),
                                Messages.getMessage("manager.dialog.generate.page.config.dlg.file.jar_loaded", new Object[]{found, loaded}));
                    }
                }
            });
        }
    }

    /**
     * Builds the task/column tree viewer as an anonymous `CommonTableViewer` with fixed columns,
     * then attaches a selection listener, a mouse listener and a name filter. These keep the check
     * marks, the service's column selection and the open config composite in step with each other.
     */
    public CommonTableViewer getGeneratorTableViewer(Composite parent) {

        final CommonTableViewer generatorTableViewer = new CommonTableViewer(parent, SWT.SINGLE | SWT.READ_ONLY | SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {
            public int getTableType() {
                return 4;
            }

            public boolean isRowHeaderVisible() {
                return false;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // Column 0 holds the name and type, column 1 holds the status and generator
                // description. Any other index gets zero width.
                switch (columnIndex) {
                    case 0:
                        return 300;
                    case 1:
                        return 400;
                    default:
                        return 0;
                }
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            // Column 0 shows the object kind: primary key, foreign key or plain column, and for
            // tasks a temporary-table icon when the table's type code is 2. Column 1 shows
            // validation state. An invalid column or task gets the error icon, and a valid column
            // with a soft violation gets the warning icon. Otherwise the superclass image is used.
            @Override
            protected Image getColumnImage(Object element, int columnIndex) {
                Object nodeObject = ((GenObjectNode) element).getNodeObject();
                if (columnIndex == 0) {
                    if (nodeObject instanceof Column) {
                        Column column = (Column) nodeObject;
                        if (column.getSqlColumn().isPrimaryKey()) {
                            return primaryKey;
                        } else if (isForeignKey(column)) {
                            return foreignKey;
                        }
                        return columnImage;
                    } else if (nodeObject instanceof GenerateTaskConfig) {
                        GenerateTaskConfig gtc = (GenerateTaskConfig) nodeObject;
                        if (gtc.getTable() != null && gtc.getTable().getTableType() == 2) {
                            return ImageFactory.getImage(Images.TABLE_TEMPORARY);
                        }
                        return tableImage;
                    }
                } else if (columnIndex == 1) {
                    boolean valid = true;
                    if (nodeObject instanceof Column) {
                        Column column = (Column) nodeObject;
                        // A column's validity is checked against its owning task, which is taken
                        // from the tree parent rather than looked up in the service.
                        nodeObject = ((GenObjectNode) element).getParent().getNodeObject();
                    	if (nodeObject instanceof GenerateTaskConfig) {
                            GenerateTaskConfig taskConfig = (GenerateTaskConfig) nodeObject;
                            valid = generateCommonService.checkColumnValid(taskConfig, column.getFullName());
                            if (!valid) {
                                return errorImage;
                            } else if (!generateCommonService.checkColumnSoftViolation(GEN_DIALOG_ID, taskConfig, column)) {
                                return warningImage;
                            }
                        }
                    } else if (nodeObject instanceof GenerateTaskConfig) {
                        valid = generateCommonService.checkTaskValid((GenerateTaskConfig) nodeObject);
                        if (!valid) {
                            return errorImage;
                        }
                    }
                }
                return super.getColumnImage(element, columnIndex);
            }

            // For a column, column 0 renders "name [TYPE,NULL]" or "name [TYPE,NOT NULL]", with
            // the type from `SQLUtil.getRealTypeName` using size and scale. Type names are
            // upper-cased unless they contain a dot, so qualified names keep their case. Column 1
            // shows a fixed hint for identity or virtual columns that the generator service treats
            // as special, and otherwise the description of the column's current generator.
            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                Object nodeObject = ((GenObjectNode) element).getNodeObject();
                if (columnIndex == 0) {
                    if (nodeObject instanceof GenerateTaskConfig) {
                        return ((GenerateTaskConfig) nodeObject).getConfigName();
                    } else if (nodeObject instanceof Column) {
                        Column column = (Column) nodeObject;
                        SQLColumn sqlColumn = column.getSqlColumn();
                        String typeName = sqlColumn.getTypeName();
                        if (typeName.indexOf(".") < 0) {
                            typeName = sqlColumn.getTypeName().toUpperCase();
                        }
                        StringBuilder text = new StringBuilder();
                        text.append(column.getName());
                        text.append(" [");
                        text.append(SQLUtil.getRealTypeName(typeName, sqlColumn.getSize(), sqlColumn.getScale()));
                        text.append(",");
                        text.append((column.getSqlColumn().isAllowNull()) ? "NULL" : "NOT NULL");
                        text.append("]");
                        return text.toString();
                    }
                } else if (columnIndex == 1) {
                    if (nodeObject instanceof GenerateTaskConfig) {
                        return ((GenerateTaskConfig) nodeObject).getDescription();
                    } else if (nodeObject instanceof Column) {
                        Column column = (Column) nodeObject;
                        if (generatorService.isSpecialNullColumn(column)) {
                            if (column.getSqlColumn().isIdentity()) {
                                return Messages.getMessage("manager.dialog.generate.page.config.hint.identity");
                            } else if (column.getSqlColumn().isVisualColumn()) {
                                return Messages.getMessage("manager.dialog.generate.page.config.hint.virtual");
                            }
                        }
                        IGeneratorConfig config = generatorService.getGeneratorConfig(GEN_DIALOG_ID, column);
                        return generatorService.getGeneratorDescription(config);
                    }
                }
                return null;
            }

            public boolean isAddDefaultDoubleListener() {
                return false;
            }

            // Before the normal refresh, re-derives every visible check mark from the service's
            // selection state. A task row is checked only when all of its columns are selected. A
            // task with no columns stays unchecked because `allChecked` starts false.
            @Override
            public void refresh() {
                GridTableTreeViewer proxy = (GridTableTreeViewer) getProxy();
                for (GridItem item : proxy.getGrid().getItems()) {
                    ITreeNode treeNode = (ITreeNode) item.getData();
                    if (treeNode != null) {
                        Object nodeObject = treeNode.getNodeObject();
                        if (nodeObject instanceof GenerateTaskConfig) {
                            GenerateTaskConfig task = (GenerateTaskConfig) nodeObject;
                            boolean allChecked = false;
                            for (Column col : task.getColumns()) {
                                allChecked = generateCommonService.isColumnSelected(GEN_DIALOG_ID, col);
                                if (!allChecked) {
                                    break;
                                }
                            }
                            setChecked(treeNode, allChecked);
                        } else if (nodeObject instanceof Column) {
                            setChecked(treeNode, generateCommonService.isColumnSelected(GEN_DIALOG_ID, (Column) nodeObject));
                        }
                    }
                }
                super.refresh();
            }
        };

        // Main reaction to a row click or a check-box toggle. It rejects special columns, blocks
        // moving away from an incomplete composite, applies check changes to the service, then
        // opens the composite matching the row kind and closes the other one.
        generatorTableViewer.getTable().addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Item tableItem = (Item) event.item;
                Object[] selectedItems = generatorTableViewer.getSelectionElements();
                GenObjectNode selectedNode;
                // When fired programmatically (as in `afterCurrentPageShow`) the event has no
                // item, so the first selected element is used instead.
                if (tableItem != null && tableItem.getData() != null) {
                    selectedNode = (GenObjectNode) tableItem.getData();
                } else {
                    if (selectedItems == null || selectedItems.length <= 0) {
                        return;
                    }
                    selectedNode = (GenObjectNode) selectedItems[0];
                }
                Object configObject = selectedNode.getNodeObject();
                if (configObject instanceof Column && generatorService.isSpecialNullColumn((Column) configObject)) {
                    // virtual columns or identity columns cannot set as selected
                    return;
                }

                // An incomplete generator or table configuration pins the selection. Clicking
                // elsewhere warns and re-selects the element being edited, while a repeated event
                // on the same element is ignored silently.
                if (generatorConfigComposite != null && !generatorConfigComposite.isComplete()) {
                    if (selectedNode.equals(generatorConfigComposite.getCurrentElement())) {
                        return; // mouse down and move again
                    }
                    SimpleMessageDialog.openWarning(getShell(),
                            Messages.getMessage("manager.dialog.generate.page.config.hint.config_unfinish"));
                    generatorTableViewer.selectElement(generatorConfigComposite.getCurrentElement());
                    return;
                }
                if (tableConfigComposite != null && !tableConfigComposite.isComplete()) {
                    if (selectedNode.equals(tableConfigComposite.getCurrentElement())) {
                        return; // mouse down and move again
                    }
                    SimpleMessageDialog.openWarning(getShell(),
                            Messages.getMessage("manager.dialog.generate.page.config.hint.config_unfinish"));
                    generatorTableViewer.selectElement(tableConfigComposite.getCurrentElement());
                    return;
                }

                boolean checked;
                // Only a check-box toggle changes selection state. A task toggle applies to all of
                // its columns, and a column toggle also recomputes its parent's check mark via
                // `setParentCheck`.
                if (event.detail == SWT.CHECK) {
                    checked = generatorTableViewer.isChecked(tableItem);
                    if (configObject instanceof GenerateTaskConfig) {
                        for (Column column : ((GenerateTaskConfig) configObject).getColumns()) {
                            generateCommonService.setColumnSelection(GEN_DIALOG_ID, column, checked);
                        }
                    } else if (configObject instanceof Column) {
                        Column column = (Column) configObject;
                        if (generatorService.isSpecialNullColumn(column)) {
                            // virtual columns or identity columns cannot set as selected
                            generatorTableViewer.setChecked(selectedNode, true);
                            generatorTableViewer.refresh();
                            return;
                        }
                        generateCommonService.setColumnSelection(GEN_DIALOG_ID, column, checked);
                        setParentCheck(selectedNode, checked);
                    }
                    generatorTableViewer.selectElement(tableItem.getData());
                    validatePage();
                }
                // For a column row the table composite is closed. The generator composite is
                // created on first use and afterwards only retargeted with `setCurrentConfig`,
                // which avoids rebuilding the whole composite for each click. If the column has no
                // generator config, the composite is closed instead.
                if (configObject instanceof Column) {
                    if (tableConfigComposite != null) {
                        tableConfigComposite.dispose();
                        tableConfigComposite = null;
                        configConatiner.layout();
                    }
                    Column column = (Column) configObject;
                    if (generatorService.isSpecialNullColumn(column)) {
                        return;
                    }

                    IGeneratorConfig generatorConfig = generatorService.getGeneratorConfig(GEN_DIALOG_ID, column);

                    if (generatorConfig != null) {
                        if (generatorConfigComposite == null) {
                            generatorConfigComposite = new GeneratorConfigComposite(configConatiner, SWT.NONE, generatorConfig, selectedNode);
                            GenConfWidgetUtil.setCompositeGridAlignment(generatorConfigComposite, SWT.FILL, SWT.FILL, true, true);
                        }
                        generatorConfigComposite.setCurrentConfig(generatorConfig, selectedNode);
                    } else if (generatorConfigComposite != null) {
                        generatorConfigComposite.dispose();
                        generatorConfigComposite = null;
                        configConatiner.layout();
                    }
                    validatePage();
                } else {
                    if (generatorConfigComposite != null) {
                        generatorConfigComposite.dispose();
                        generatorConfigComposite = null;
                        configConatiner.layout();
                    }
                    // For a task row the table composite is shown only when at least one of its
                    // columns is selected. For example, a task with 0 of 4 columns checked shows
                    // no settings on the right. A composite that was disposed elsewhere is
                    // recreated.
                    GenerateTaskConfig taskConfig = (GenerateTaskConfig) configObject;
                    checked = taskConfig.getSelectedColumns().size() > 0;
                    if (taskConfig != null && checked) {
                        if (tableConfigComposite == null || tableConfigComposite.isDisposed()) {
                            tableConfigComposite = new TableConfigComposite(configConatiner, SWT.NONE, selectedNode);
                            GenConfWidgetUtil.setCompositeGridAlignment(tableConfigComposite, SWT.FILL, SWT.FILL, true, true);
                        }
                        tableConfigComposite.setCurrentConfig(selectedNode);
                        configConatiner.layout(true, true);
                    } else if (tableConfigComposite != null) {
                        tableConfigComposite.dispose();
                        tableConfigComposite = null;
                        configConatiner.layout();
                    }
                }

                // Passing null makes `setChildCheck` use the current grid selection to resync the
                // children's check marks.
                setChildCheck(null);
            }
        });

        // Double-click toggles a normal column's selection and opens or closes its generator
        // composite to match. In column 0 it also expands or collapses the row. A double-click in
        // column 1 on an already checked column does not toggle, so it can be used to open the
        // config without unselecting.
        generatorTableViewer.getProxy().getControl().addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                TableCell cell = generatorTableViewer.getTableCell(e.x, e.y);
                if (cell == null) {
                    return;
                }
                int columnIndex = cell.getColumn();
                GridTableTreeViewer proxy = (GridTableTreeViewer) generatorTableViewer.getProxy();
                GridItem seletedTreeItem = proxy.getGrid().getItem(new Point(e.x, e.y));
                if (seletedTreeItem != null) {
                    GenObjectNode treeNode = (GenObjectNode) seletedTreeItem.getData();
                    Object nodeObject = treeNode.getNodeObject();
                    if (nodeObject instanceof Column && !generatorService.isSpecialNullColumn((Column) nodeObject)) {
                        boolean checked = generatorTableViewer.getChecked(treeNode);
                        // Toggles unless this is a column-1 double-click on a checked row. For
                        // example, checked row in column 0 becomes unchecked and its composite
                        // closes, while an unchecked row in either column becomes checked and its
                        // generator composite opens.
                        if (columnIndex != 1 || !checked) {
                            generateCommonService.setColumnSelection(GEN_DIALOG_ID, (Column) nodeObject, !checked);
                            generatorTableViewer.setChecked(seletedTreeItem, !checked);
                            if (checked) {
                                if (generatorConfigComposite != null) {
                                    generatorConfigComposite.dispose();
                                    generatorConfigComposite = null;
                                    configConatiner.layout();
                                }
                            } else {
                                IGeneratorConfig generatorConfig = generatorService.getGeneratorConfig(GEN_DIALOG_ID, (Column) nodeObject);
                                if (generatorConfigComposite == null) {
                                    generatorConfigComposite = new GeneratorConfigComposite(configConatiner, SWT.NONE, generatorConfig, treeNode);
                                    GenConfWidgetUtil.setCompositeGridAlignment(generatorConfigComposite, SWT.FILL, SWT.FILL, true, true);
                                }
                                generatorConfigComposite.setCurrentConfig(generatorConfig, treeNode);
                            }
                            setParentCheck(treeNode, !checked);
                        }
                    }
                    if (columnIndex == 0) {
                        proxy.expandOrCollapseTreeNode();
                        setChildCheck(e);
                    }
                    generatorTableViewer.refresh();
                }
                validatePage();
            }

            // Mouse down on an expanded task resyncs its children's check marks from the service
            // before the click is handled.
            @Override
            public void mouseDown(MouseEvent e) {
                super.mouseDown(e);
                setChildCheck(e);
            }

            // After a click, keeps the tree selection on the element whose composite is open if
            // the user clicked elsewhere. With no composite open, the selection is cleared unless
            // an unchecked element was clicked. An unchecked element keeps its selection so the
            // row stays highlighted.
            public void mouseUp(MouseEvent e) {
                super.mouseUp(e);
                Object prevElement = null;
                if (generatorConfigComposite != null) {
                    prevElement = generatorConfigComposite.getCurrentElement();
                } else if (tableConfigComposite != null) {
                    prevElement = tableConfigComposite.getCurrentElement();
                }

                Object[] currSelectionElements = generatorTableViewer.getSelectionElements();
                Object currElement = null;
                if (currSelectionElements != null && currSelectionElements.length > 0) {
                    currElement = currSelectionElements[0];
                }

                if (prevElement != null) {
                    if (!prevElement.equals(currElement)) {
                        generatorTableViewer.selectElement(prevElement);
                    }
                } else {
                    if (currElement != null && !generatorTableViewer.getChecked(currElement)) {
                        return;
                    }
                    generatorTableViewer.selectElement(-1);
                }
            }

        });

        /**
         * Display or hide nodes by filtering texts.
         */
        generatorTableViewer.getProxy().addFilter(new ViewerFilter() {
            // Shows a task when it or any of its columns matches, and a column when it or its task
            // matches. Matching is a case-insensitive substring test on the node's `toString`
            // text, so typing a column name keeps both the task and that column visible. An empty
            // filter matches everything.
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                String filterStr = filterText.getText().toLowerCase();
                GenObjectNode node = (GenObjectNode) element;
                if (node.hasChildren()) {  //task
                    if (match(node, filterStr)) {
                        return true;
                    } else {
                        for (ITreeNode childNode : node.getChildren()) {
                            if (match(childNode, filterStr)) {
                                return true;
                            }
                        }
                        return false;
                    }
                } else {  //column
                    if (match(node, filterStr)) {
                        return true;
                    } else if (match(node.getParent(), filterStr)) {
                        return true;
                    }
                    return false;
                }
            }

            boolean match(ITreeNode node, String str) {
                if (!StringUtil.isEmpty(str)) {
                    if (node.toString().toLowerCase().indexOf(str) == -1) {
                        return false;
                    }
                }
                return true;
            }
        });
        return generatorTableViewer;
    }

    /**
     * Hook for subclasses, called at the end of `lazyCreateControl` once every control exists.
     */
    protected void addListeners() {
        // do nothing
    }

    /****************************** GeneratorConfigComposite for configuring property of column  ***********************************/

    class GeneratorConfigComposite extends Composite {

        /**
         * Tree node whose column is being configured. The selection guards in the tree listeners
         * compare it against clicked nodes.
         */
        protected Object element;
        protected Column column;
        protected CommonTableViewer relatedTableViewer;
        protected IGeneratorConfig currentConfig;
        /**
         * One array per property widget, from `GenConfWidgetUtil.createPropertyComposite`. Index 0
         * is the label, and index 1 is the input control, whose data is the `PropertySetter` that
         * moves values between widget and config.
         */
        protected List<Control[]> propertyControlList = new ArrayList<>();

        /**
         * Parallel arrays: `categorys[i]` is the internal name of the category shown at combo
         * index i, and `currentCategoryMenebers[i]` is the generator config name shown at
         * generator-combo index i.
         */
        protected String[] categorys = null;
        protected String[] currentCategoryMenebers = null;

        protected Label categoryLabel;
        protected Combo categoryCombo;

        protected Label generatorLabel;
        protected Combo generatorCombo;

        protected Button reloadButton;

        protected ScrolledComposite genPropComposite;
        protected Group genPropGroup;

        protected Text previewText;
        protected Button refreshButton;

        protected ModifyListener textModifyListener;

        /**
         * Set when the user edits a property and cleared once the config has been saved and the
         * preview generator rebuilt, so the preview refresh knows whether to rebuild first.
         */
        protected boolean modified = false;

        /**
         * Mnemonic letters for property labels, handed out in property order and skipping INNER
         * properties. Properties past the sixteenth get none.
         */
        protected String[] availableHotkey = new String[]{"M", "P", "Q", "T",
                "U", "V", "W", "X", "Z", ";", "/", "\\", "=", "-", "[", "]"};

        /**
         * Fetches the services again from the component context, assigning the outer page's
         * fields, then builds all widgets around the given config.
         */
        public GeneratorConfigComposite(Composite parent, int style,
                                        IGeneratorConfig generatorConfig, GenObjectNode selectedElement) {
            super(parent, style);
            generateCommonService = GenerateComponentContext.getGenerateCommonService();
            configService = GenerateComponentContext.getConfigService();
            generatorService = GenerateComponentContext.getGeneratorService();
            element = selectedElement;
            column = (Column) selectedElement.getNodeObject();
            currentConfig = generatorConfig;
            create();
        }

        /**
         * Retargets an existing composite to another column. `setNewGenerator` registers the
         * config for the new column and rebuilds the property area, so the composite itself is
         * reused.
         */
        public void setCurrentConfig(IGeneratorConfig generatorConfig, GenObjectNode selectedElement) {
            element = selectedElement;
            column = (Column) selectedElement.getNodeObject();
            setNewGenerator(generatorConfig);
            initGeneratorComboSelection();
        }

        public Object getCurrentElement() {
            return element;
        }

        /********* SWT Components ****************/
        protected void create() {
            // Two-column grid: the category/generator selectors on top, the scrolled property
            // group, then the preview group and the function buttons, each spanning both columns.
            Composite rootContainer = this;

            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 2;
            rootContainer.setLayout(gridLayout);

            Composite generatorSelectComposite = GenConfWidgetUtil.getSubContainer(rootContainer, 2, 2);
            ((GridData) generatorSelectComposite.getLayoutData()).grabExcessVerticalSpace = false;
            categoryLabel = GenConfWidgetUtil.getLabel(generatorSelectComposite,
                    Messages.getMessage("manager.dialog.generate.page.config.lable.category") + "(&Y): ", 1);
            categoryCombo = GenConfWidgetUtil
                    .getComboItem(generatorSelectComposite, null, 1, -1, true, true);
            // Switching category only repopulates the generator combo and clears its selection.
            // The current generator stays in effect until a generator is chosen.
            categoryCombo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    GenCategory newGenCat = generatorService.getCategoryFromName(categorys[categoryCombo.getSelectionIndex()]);
                    currentCategoryMenebers = generatorService.getGeneratorCategoryMember(newGenCat);
                    generatorCombo.setItems(generatorService.getCategoryMemberDiaplayName(newGenCat));
                    generatorCombo.select(-1);
                }
            });

            Composite generatorSubComposite = GenConfWidgetUtil.getSubContainer(generatorSelectComposite, 2, 3);
            ((GridData) generatorSubComposite.getLayoutData()).grabExcessVerticalSpace = false;
            generatorLabel = GenConfWidgetUtil.getLabel(generatorSubComposite,
                    Messages.getMessage("manager.dialog.generate.page.config.lable.generator") + "(&J): ", 1);
            generatorCombo = GenConfWidgetUtil
                    .getComboItem(generatorSubComposite, null, 1, -1, true, true);
            // Builds a fresh config for the chosen generator and sizes it to the column. A foreign
            // key column with GEN_FKY gets its referenced key wired up. Choosing the generator
            // already in use returns early and keeps the current settings. Otherwise the config is
            // swapped in and, when complete, the preview is refreshed by firing the refresh
            // button.
            generatorCombo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    try {
                        IGeneratorConfig newConfig = generatorService.getNewGeneratorConfig(GEN_DIALOG_ID,
                                currentCategoryMenebers[generatorCombo.getSelectionIndex()]);
                        generatorService.setDataSizeAndScale(column, newConfig);
                        if (isForeignKey(column) && "GEN_FKY".equals(newConfig.getConfigName())) {
                            generatorService.checkAndSetForeignKey(GEN_DIALOG_ID, newConfig, column);
                        }
                        if (newConfig.getConfigName().equals(currentConfig.getConfigName())) {
                            return;
                        }
                        setNewGenerator(newConfig);

                        if (isComplete()) {
                            refreshButton.notifyListeners(SWT.Selection, null);
                        }
                        validatePage();
                    } catch (Exception e1) {
                        log.debug(e1);
                    }
                }
            });

            reloadButton = GenConfWidgetUtil.getNormalButton(generatorSubComposite,
                    Messages.getMessage("manager.dialog.generate.page.config.button.gen_reload") + "(&O)", 1, 100);
            // After reloading external generators the category handler is fired so the generator
            // list reflects the reloaded set. That handler does not use its event, so a null event
            // is enough.
            reloadButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    generatorService.reloadExtendGenerator();
                    categoryCombo.notifyListeners(SWT.Selection, null);
                }
            });

            initGeneratorComboSelection();
            GenConfWidgetUtil.alignWidths(new Control[]{categoryLabel,
                    generatorLabel});

            genPropComposite = new ScrolledComposite(rootContainer,
                    SWT.V_SCROLL);
            genPropComposite.setExpandHorizontal(true);
            genPropComposite.setExpandVertical(true);
            GenConfWidgetUtil.setCompositeGridAlignment(genPropComposite,
                    GridData.FILL, GridData.FILL, true, true);

            genPropGroup = GenConfWidgetUtil.getGroup(genPropComposite,
                    Messages.getMessage("manager.dialog.generate.page.config.group.generator"), 2, 1);
            GenConfWidgetUtil.setCompositeGridAlignment(genPropGroup,
                    GridData.FILL, GridData.FILL, true, true);

            createGeneratorConfigArea(genPropGroup);

            createPreviewArea(rootContainer);

            createFuncButtonArea(rootContainer);
        }

        /**
         * Rebuilds one widget row per property key of the current config, assigns hotkeys, aligns
         * label widths, wires listeners, then sets enable states and loads values from the config.
         * The scroll content and minimum size are reset so the scrollbar matches the new group
         * size. With no config nothing is built.
         */
        public void createGeneratorConfigArea(Composite genPropGroup) {
            if (currentConfig == null) {
                return;
            }
            List<String> keysList = currentConfig.getPropertyKeys();
            propertyControlList.clear();
            int hotkeyIdx = 0;
            for (String key : keysList) {
                String hotkey = null;
                // For example, keys [rows(INNER), min, max] give "min" the hotkey M and "max" the
                // hotkey P. INNER properties do not consume a letter.
                if (hotkeyIdx < availableHotkey.length
                        && currentConfig.getPropertyWidgetType(key) != PropertyWidgetType.INNER) {
                    hotkey = availableHotkey[hotkeyIdx];
                    hotkeyIdx++;
                }
                Control[] propertyWidget = GenConfWidgetUtil.createPropertyComposite(genPropGroup, currentConfig, key, hotkey);
                if (propertyWidget != null) {
                    propertyControlList.add(propertyWidget);
                }
            }

            // Only rows with a non-null label at index 0 take part in width alignment.
            Control[] labels = propertyControlList.stream()
                    .filter(controls -> controls != null && controls.length >= 2 && controls[0] != null)
                    .map(controls -> controls[0])
                    .toArray(Control[]::new);
            GenConfWidgetUtil.alignWidths(labels);

            addPropertyWidgetListeners();
            refreshWidgetEnableStatus();
            genPropComposite.setContent(genPropGroup);
            genPropComposite.setMinSize(genPropGroup.computeSize(SWT.DEFAULT, SWT.DEFAULT));

            // Forces the whole shell to lay out again, because the property group is inside a
            // scrolled composite whose size changed.
            getShell().redraw();
            getShell().update();
            getShell().layout(true, true);

            reloadWidgetData();
        }

        /**
         * A read-only multi-line preview box with a refresh button. The button shows one sample
         * value produced by the current config.
         */
        public void createPreviewArea(Composite rootContainer) {
            Group previewGroup = GenConfWidgetUtil.getGroup(rootContainer,
                    Messages.getMessage("manager.dialog.generate.page.config.group.preview"), 4, 2);
            ((GridData) previewGroup.getLayoutData()).heightHint = 70;

            previewText = new Text(previewGroup, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
            GridData gridData = new GridData();
            gridData.horizontalAlignment = GridData.FILL;
            gridData.verticalSpan = 1;
            gridData.horizontalSpan = 1;
            gridData.grabExcessHorizontalSpace = true;
            gridData.verticalAlignment = GridData.FILL;
            gridData.grabExcessVerticalSpace = true;
            previewText.setLayoutData(gridData);

            refreshButton = GenConfWidgetUtil.getNormalButton(previewGroup,
                    Messages.getMessage("manager.dialog.generate.page.config.button.preview_refresh") + "(&R)", 1, 60);
            GridData buttonData = (GridData) refreshButton.getLayoutData();
            buttonData.horizontalAlignment = SWT.END;
            buttonData.verticalAlignment = SWT.FILL;
            // Refuses to preview an incomplete config. When properties changed since the last
            // rebuild, it writes them to the config and prepares a new preview generator first, so
            // the sample reflects the edits. A null sample is shown as "null" and byte arrays are
            // shown as hex.
            refreshButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (!isComplete()) {
                        SimpleMessageDialog.openWarning(getShell(),
                                Messages.getMessage("manager.dialog.generate.page.config.hint.config_unfinish"));
                        return;
                    }
                    if (modified) {
                        saveConfig();
                        preparePreviewGenerator(currentConfig, column);
                        modified = false;
                    }
                    Object previewData = getSinglePreviewData(currentConfig);
                    if (previewData == null) {
                        previewText.setText("null");
                    } else {
                        previewText.setText((previewData instanceof byte[]) ?
                                StringUtil.bytesToHexString((byte[]) previewData, true) : previewData.toString());
                    }
                }
            });


        }

        /**
         * Four buttons acting on the current column's generator: apply to other columns, save to
         * file, load from file, and reset. Apply and save require a complete config.
         */
        public void createFuncButtonArea(Composite rootContainer) {
            Composite funcButtonComposite = GenConfWidgetUtil.getSubContainer(rootContainer, 2, 4);
            GenConfWidgetUtil.setCompositeGridAlignment(funcButtonComposite, SWT.FILL, SWT.FILL, true, false);

            Button applyButton = GenConfWidgetUtil.getNormalButton(funcButtonComposite,
                    Messages.getMessage("manager.dialog.generate.page.config.button.apply_to") + "(&A)", 1, -1);
            applyButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (!isComplete()) {
                        SimpleMessageDialog.openWarning(getShell(),
                                Messages.getMessage("manager.dialog.generate.page.config.hint.config_unfinish"));
                        return;
                    }
                    // Widget values are written into the config before applying it, so the targets
                    // receive what is on screen.
                    saveConfig();
                    PagedTableViewerDialog dlg = getApplyToOtherColumnsDialog();
                    dlg.open();
                    generatorTableViewer.refresh();
                }
            });
            Button saveButton = GenConfWidgetUtil.getNormalButton(funcButtonComposite,
                    Messages.getMessage("manager.dialog.generate.page.config.button.gen_save") + "(&D)", 1, -1);
            saveButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (!isComplete()) {
                        SimpleMessageDialog.openWarning(getShell(),
                                Messages.getMessage("manager.dialog.generate.page.config.hint.config_unfinish"));
                        return;
                    }
                    saveConfig();
                    // `fileNames` is shared with the dialog: index 0 is the default directory and
                    // index 1 is read back as the chosen name.
                    String[] fileNames = new String[2];
                    fileNames[0] = configService.getDefaultGeneratorSaveDir();
                    SaveConfigDialog dlg = new SaveConfigDialog(getShell(), fileNames) {
                        protected void setDescriptionText() {
                            if (descText != null) {
                                String fName = fileNames[1];
                                // The description preview appends ".xml" when the name does not
                                // contain it anywhere (case-insensitive), e.g. "ints" becomes
                                // "ints.xml", and resolves it against the directory.
                                if (fName.toLowerCase().indexOf(".xml") == -1) {
                                    fName += ".xml";
                                }
                                String fullDir = Paths.get(fileNames[0], fName).toString();
                                descText.setText(configService.getSingelGeneratorConfigFileDesc(GEN_DIALOG_ID, fullDir));
                                descText.getParent().layout();
                            }
                        }
                    };
                    // Nothing is saved if the dialog was cancelled or the chosen name is empty. A
                    // success message appears only when the service reports the save succeeded.
                    if (dlg.open() == Dialog.OK) {
                        if (StringUtil.isEmpty(fileNames[1])) {
                            return; //empty name
                        }
                        if (configService.saveSingleGeneratorConfig(currentConfig, fileNames[1])) {
                            SimpleMessageDialog.openInformation(getShell(),
                                    Messages.getMessage("manager.dialog.generate.page.config.hint.save_succ", new Object[]{fileNames[1]}));
                        }
                    }
                }
            });
            Button loadButton = GenConfWidgetUtil.getNormalButton(funcButtonComposite,
                    Messages.getMessage("manager.dialog.generate.page.config.button.gen_load") + "(&H)", 1, -1);
            loadButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    saveConfig();
                    String[] fileNames = new String[2];
                    fileNames[0] = configService.getDefaultGeneratorSaveDir();
                    LoadConfigDialog dlg = new LoadConfigDialog(getShell(), fileNames) {
                        protected void setDescriptionText() {
                            if (descText != null) {
                                descText.setText(configService.getSingelGeneratorConfigFileDesc(GEN_DIALOG_ID, fileNames[1]));
                                descText.getParent().layout();
                            }
                        }
                    };
                    if (dlg.open() == Dialog.OK) {
                        if (StringUtil.isEmpty(fileNames[1])) {
                            return; //empty
                        }
                        try {
                            // The loaded config replaces the current one for this column through
                            // `setNewGenerator`. The message shows only the file part of the path,
                            // cut after the last slash or backslash, e.g. "dir/sub/gen.xml"
                            // becomes "gen.xml". `IllegalArgumentException` is logged and
                            // re-thrown, while other failures are only logged.
                            IGeneratorConfig newConfig = configService.loadSingleGeneratorConfig(GEN_DIALOG_ID, fileNames[1]);
                            setNewGenerator(newConfig);
                            String simpFileName = fileNames[1];
                            int idx = Math.max(simpFileName.lastIndexOf("\\"), simpFileName.lastIndexOf("/"));
                            if (idx != -1) {
                                simpFileName = simpFileName.substring(idx + 1);
                            }
                            SimpleMessageDialog.openInformation(getShell(),
                                    Messages.getMessage("manager.dialog.generate.page.config.hint.load_succ", new Object[]{simpFileName}));
                        } catch (Exception e1) {
                            log.error(e1);
                            if (e1 instanceof IllegalArgumentException) {
                                throw (IllegalArgumentException) e1;
                            }
                        }
                    }
                    generatorTableViewer.refresh();
                }
            });
            Button resetButton = GenConfWidgetUtil.getNormalButton(funcButtonComposite,
                    Messages.getMessage("manager.dialog.generate.page.config.button.gen_reset") + "(&I)", 1, -1);
            resetButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // After resetting the generator's properties, its generateRow value is copied
                    // from the owning task so the column's row count follows the table setting.
                    generatorService.reset(currentConfig);
                    GenerateTaskConfig taskConfig = generateCommonService.getTaskConfig(GEN_DIALOG_ID, column);
                    currentConfig.setPropertyValue("generateRow", taskConfig.getPropertyValue("generateRow"));
                    refreshWidgetEnableStatus();
                    reloadWidgetData();
                    preparePreviewGenerator(currentConfig, column);
                    generatorTableViewer.refresh();
                    validatePage();
                }
            });
            GenConfWidgetUtil.setCompositeGridAlignment(resetButton, SWT.FILL, SWT.FILL, true, false);
            GenConfWidgetUtil.setCompositeGridAlignment(loadButton, SWT.FILL, SWT.FILL, true, false);
            GenConfWidgetUtil.setCompositeGridAlignment(applyButton, SWT.FILL, SWT.FILL, true, false);
            GenConfWidgetUtil.setCompositeGridAlignment(saveButton, SWT.FILL, SWT.FILL, true, false);
        }

        /**
         * Dialog listing every column of every task except the current one. Apply gives each
         * chosen column its own new config of the same generator with the current settings copied
         * in.
         */
        @SuppressWarnings("serial")
        protected PagedTableViewerDialog getApplyToOtherColumnsDialog() {
            return new PagedTableViewerDialog(getShell()) {

                protected static final int TABLE_COLUMN = 1;
                protected static final int COL_COLUMN = 2;
                protected static final int TYPE_COLUMN = 3;

                @Override
                protected String getTitle() {
                    return Messages.getMessage("manager.dialog.generate.page.config.dlg.apply.title");
                }

                @Override
                protected String getDescription() {
                    return Messages.getMessage("manager.dialog.generate.page.config.dlg.apply.desc");
                }

                @Override
                protected void initTotalElements() {
                    GenerateMetaConfig metadata = GenerateComponentContext.getMetaData(GEN_DIALOG_ID);
                    for (GenerateTaskConfig taskConfig : metadata.getTasks().values()) {
                        totalObjects.addAll(taskConfig.getColumns());
                    }
                    totalObjects.remove(column);
                }

                @Override
                protected String getElementNameForFilter(Object element) {
                    return ((Column) element).getFullName();
                }

                @Override
                protected String[] getColumnTitles() {
                    return new String[]{
                            "",
                            Messages.getMessage("manager.dialog.generate.page.config.dlg.apply.col_table"),
                            Messages.getMessage("manager.dialog.generate.page.config.dlg.apply.col_colname"),
                            Messages.getMessage("manager.dialog.generate.page.config.dlg.apply.col_datatype")};
                }

                @Override
                protected int doGetColumnWidth(int columnIndex) {
                    switch (columnIndex) {
                        case 0:
                            return 24;
                        case TABLE_COLUMN:
                            return 200;
                        case COL_COLUMN:
                            return 200;
                        case TYPE_COLUMN:
                            return 300;
                        default:
                            return -1;
                    }
                }

                @Override
                protected String doGetColumnText(Object element, int columnIndex) {
                    Column column = (Column) element;
                    switch (columnIndex) {
                        case TABLE_COLUMN:
                            return column.getTableName();
                        case COL_COLUMN:
                            return column.getName();
                        case TYPE_COLUMN:
                            return column.getSqlColumn().getTypeName();
                        default:
                            return null;
                    }
                }

                @Override
                protected Image doGetColumnImage(Object element, int columnIndex) {
                    switch (columnIndex) {
                        case COL_COLUMN:
                            return columnImage;
                        default:
                            return null;
                    }
                }

                @Override
                protected void apply() {
                    for (Object col : selectedObjects) {
                        Column columnToApply = (Column) col;
                        IGeneratorConfig newGeneratorConfig = generatorService.getNewGeneratorConfig(GEN_DIALOG_ID,
                                currentConfig.getConfigName());
                        // Each target gets a separate config object, so later edits to one column
                        // do not affect the others.
                        currentConfig.applyTo(newGeneratorConfig);
                        generatorService.setGeneratorConfig(GEN_DIALOG_ID, columnToApply, newGeneratorConfig);
                    }
                }
            };
        }

        /**
         * A selection on a button, combo or date widget immediately writes its value, updates
         * dependent enable states and reloads the other widgets. The reload skips the widget that
         * fired so its own state is not overwritten.
         */
        public void addPropertyWidgetListeners() {
            SelectionListener selectionListener = new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    Control c = (Control) e.widget;
                    PropertySetter setter = (PropertySetter) c.getData();
                    setter.set();
                    refreshWidgetEnableStatus();
                    reloadWidgetData(c);
                    modified = true;
                    validatePage();
                    generatorTableViewer.refresh();
                }
            };
            textModifyListener = new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    modified = true;
                    Text source = (Text) e.getSource();
                    PropertySetter setter = (PropertySetter) source.getData();
                    String curText = source.getText();
                    // Text edits are written only once they can be parsed as a value. Empty text,
                    // a lone "-" and text ending in "." (e.g. "3.") are typical while typing a
                    // number. In that case the text differs from the config value, so `isComplete`
                    // reports false until the value is accepted.
                    if (StringUtil.isNotEmpty(curText) && !curText.equals("-") && !curText.endsWith(".")) {
                        setter.set();
                        reloadWidgetData(source);
                    }
                    validatePage();
                    generatorTableViewer.refresh();
                }
            };
            for (Control[] controls : propertyControlList) {
                if (controls[1] instanceof Button) {
                    ((Button) controls[1]).addSelectionListener(selectionListener);
                } else if (controls[1] instanceof Combo) {
                    ((Combo) controls[1]).addSelectionListener(selectionListener);
                } else if (controls[1] instanceof DateTime) {
                    ((DateTime) controls[1]).addSelectionListener(selectionListener);
                } else if (controls[1] instanceof Text) {
                    ((Text) controls[1]).addModifyListener(textModifyListener);
                }
            }
        }

        /**
         * Makes the given config the column's generator and rebuilds the property area for it. NOT
         * NULL columns have the null-related properties switched to INNER, so they get no hotkey.
         * Old widgets are disposed before the area is rebuilt, then widget values are written back
         * and the preview generator prepared. `modified` is cleared and the stale preview text
         * emptied.
         */
        protected void setNewGenerator(IGeneratorConfig newGeneratorConfig) {
            currentConfig = newGeneratorConfig;
            generatorService.setGeneratorConfig(GEN_DIALOG_ID, column, currentConfig);

            if (!column.getSqlColumn().isAllowNull()) {
                currentConfig.setPropertyWidgetType("hasNull", PropertyWidgetType.INNER);
                currentConfig.setPropertyWidgetType("nullPercentage", PropertyWidgetType.INNER);
            }

            if (genPropGroup != null && !genPropGroup.isDisposed()) {
                for (Control child : genPropGroup.getChildren()) {
                    if (child != null && !child.isDisposed()) {
                        child.dispose();
                    }
                }
            }

            initGeneratorComboSelection();
            createGeneratorConfigArea(genPropGroup);
            saveConfig();
            modified = false;
            preparePreviewGenerator(currentConfig, column);
            generatorTableViewer.refresh();
            reloadWidgetData();

            if (previewText != null) {
                previewText.setText("");
            }
            validatePage();
        }

        /**
         * Selects the category of the current generator and the generator within it. The searches
         * stop at the array length when no name matches, and `Combo.select` ignores an
         * out-of-range index, so the combo is then left without a selection.
         */
        protected void initGeneratorComboSelection() {
            categorys = Arrays.stream(GenCategory.values())
                    .map(genCategory -> generatorService.getCategoryName(genCategory))
                    .toArray(String[]::new);

            GenCategory genCat = generatorService.getGeneratorCategory(currentConfig.getConfigName());
            String[] catDisNames = Arrays.stream(GenCategory.values())
                    .map(genCategory -> generatorService.getCategoryDisplayName(genCategory))
                    .toArray(String[]::new);

            categoryCombo.setItems(catDisNames);
            int idx = 0;
            while (idx < categorys.length
                    && !generatorService.getCategoryName(genCat).equals(categorys[idx])) {
                idx++;
            }
            categoryCombo.select(idx);

            String generatorName = currentConfig.getConfigName();
            currentCategoryMenebers = generatorService.getGeneratorCategoryMember(genCat);
            String[] genDisNames = generatorService.getCategoryMemberDiaplayName(genCat);

            generatorCombo.setItems(genDisNames);
            idx = 0;
            while (idx < genDisNames.length
                    && !currentCategoryMenebers[idx].equals(generatorName)) {
                idx++;
            }
            generatorCombo.select(idx);
        }

        /**
         * Each setter decides whether its widget is enabled, typically from other property values.
         * This is why it runs after every change.
         */
        protected void refreshWidgetEnableStatus() {
            for (Control[] controls : propertyControlList) {
                PropertySetter setter = (PropertySetter) controls[1].getData();
                if (setter != null) {
                    setter.setEnable();
                }
            }
        }

        protected void reloadWidgetData() {
            reloadWidgetData(null);
        }

        /**
         * Reloads widgets from the config, skipping `exclusion`. Text widgets have the modify
         * listener detached during the load so the programmatic text change does not mark the
         * config modified or write it back again. The loop stops at the first control without a
         * setter.
         */
        protected void reloadWidgetData(Control exclusion) {
            PropertySetter setter;
            for (Control[] controls : propertyControlList) {
                if (controls[1] != exclusion) {
                    setter = (PropertySetter) controls[1].getData();
                    if (setter == null) {
                        return;
                    }
                    if (controls[1] instanceof Text) {
                        ((Text) controls[1]).removeModifyListener(textModifyListener);
                        setter.load();
                        ((Text) controls[1]).addModifyListener(textModifyListener);
                    } else {
                        setter.load();
                    }
                }
            }
        }

        /**
         * Pushes every widget's current value into the config through its setter.
         */
        protected void saveConfig() {
            for (Control[] controls : propertyControlList) {
                ((PropertySetter) controls[1].getData()).set();
            }
        }

        protected void preparePreviewGenerator(IGeneratorConfig generatorConfig, Column column) {
            generateCommonService.prepareSinglePreviewGenerator(GEN_DIALOG_ID, generatorConfig, column);
        }

        protected Object getSinglePreviewData(IGeneratorConfig generatorConfig) {
            return generateCommonService.getSinglePreviewData(GEN_DIALOG_ID, generatorConfig);
        }

        protected void clearSinglePreviewGenerator() {
            generateCommonService.clearSinglePreviewGenerator(GEN_DIALOG_ID);
        }

        /**
         * Incomplete when an enabled text field is empty or its text differs from the stored
         * property value, meaning the setter has not accepted it, or when an enabled combo has
         * empty text. Disabled widgets never block completion.
         */
        protected boolean isComplete() {
            for (Control[] controls : propertyControlList) {
                if (controls[1] instanceof Text && controls[1].isEnabled()) {
                    String val = ((Text) controls[1]).getText();
                    if (StringUtil.isEmpty(val)) {
                        return false;
                    } else {
                        PropertySetter setter = (PropertySetter) controls[1].getData();
                        String key = setter.getPropertyKey();
                        if (!val.equals(setter.getGeneratorConfig().getPropertyValue(key))) {
                            return false;
                        }
                    }
                } else if (controls[1].isEnabled() && controls[1] instanceof Combo) {
                    if (StringUtil.isEmpty(((Combo) controls[1]).getText())) {
                        return false;
                    }
                }
            }
            return true;
        }

    }

    /********************************** * ************************************* *************************************
     *
     * End of GeneratorConfigComposite
     */

    /****************************** TableConfigComposite for configuring property of table  ***********************************/
    class TableConfigComposite extends Composite {

        /**
         * Settings for a whole task: the number of rows to generate and whether to truncate the
         * target table, with or without cascade.
         */
        protected Object element;
        protected GenerateTaskConfig currentTaskConfig;
        protected Text genColCountText;

        protected Button truncateTableButton;
        protected Button truncateCascadeButton;

        public TableConfigComposite(Composite parent, int style, GenObjectNode currentElement) {
            super(parent, style);
            element = currentElement;
            currentTaskConfig = (GenerateTaskConfig) currentElement.getNodeObject();
            create();
        }

        /**
         * Loads the widgets from another task's config so one composite serves every task. The
         * cascade box is enabled only while truncation is on.
         */
        public void setCurrentConfig(GenObjectNode currentElement) {
            element = currentElement;
            currentTaskConfig = (GenerateTaskConfig) currentElement.getNodeObject();
            if (genColCountText != null) {
                genColCountText.setText(currentTaskConfig.getPropertyValue("generateRow").toString());
            }
            boolean truncateTable = (boolean) currentTaskConfig.getPropertyValue("truncateTable");
            if (truncateTableButton != null) {
                truncateTableButton.setSelection(truncateTable);
            }
            if (truncateCascadeButton != null) {
                truncateCascadeButton.setEnabled(truncateTable);
                truncateCascadeButton.setSelection((boolean) currentTaskConfig.getPropertyValue("truncateCascade"));
            }
        }

        public Object getCurrentElement() {
            return element;
        }

        /**
         * Parses the row count and clamps it to 1..1,000,000,000,000. For example "0" becomes 1
         * and "2000000000000" becomes 1000000000000, and the text is rewritten when clamping
         * changed it. A non-numeric text throws. The task's total row figure is refreshed in
         * `finally`, so it runs whether or not parsing succeeded.
         */
        protected void saveConfig() {
            try {
                long colCount = Long.parseLong(genColCountText.getText());
                if (colCount <= 0) {
                    colCount = 1;
                } else if (colCount > 1000000000000L) {
                    colCount = 1000000000000L;
                }
                String newValue = colCount + "";
                currentTaskConfig.setPropertyValue("generateRow", newValue);
                if (!genColCountText.getText().equals(newValue)) {
                    genColCountText.setText(newValue);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                generateCommonService.refreshGeneratorTotalRow(currentTaskConfig);
            }
        }

        /********* SWT Components ****************/
        protected void create() {
            Composite rootContainer = this;

            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            rootContainer.setLayout(gridLayout);

            Composite taskConfigComposite = GenConfWidgetUtil.getSubContainer(rootContainer, 1, 2);
            ((GridLayout) taskConfigComposite.getLayout()).verticalSpacing = 5;

            Composite genColContainer = GenConfWidgetUtil.getSubContainer(taskConfigComposite, 1, 2);
            GenConfWidgetUtil.setCompositeGridAlignment(genColContainer, SWT.FILL, SWT.TOP, true, false);
            GenConfWidgetUtil.getLabel(genColContainer, Messages.getMessage("manager.dialog.generate.page.config.lable.gen_row_count") + "(&R): ", 1);
            genColCountText = GenConfWidgetUtil.getTextItem(genColContainer, currentTaskConfig.getPropertyValue("generateRow").toString(), 1, true, -1);
            // Saves on each edit except for empty text or a lone "-". If saving throws, the
            // previous row count is put back into the field and an `IllegalArgumentException` with
            // the rejected text is thrown.
            genColCountText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    String previousText = currentTaskConfig.getPropertyValue("generateRow").toString();
                    String curText = genColCountText.getText();
                    if (StringUtil.isNotEmpty(curText) && !curText.equals("-")) {
                        try {
                            saveConfig();
                            generatorTableViewer.refresh();
                        } catch (Exception e1) {
                            genColCountText.setText(previousText);
                            throw new IllegalArgumentException(
                                    Messages.getMessage("manager.service.generate.generator.text.hint.invalid_value") + ": " + curText);
                        }
                    }
                    validatePage();
                }
            });
            setNumTextVerifyListener(genColCountText);

            Button previewDataButton = GenConfWidgetUtil.getNormalButton(taskConfigComposite,
                    Messages.getMessage("manager.dialog.generate.page.config.button.preview") + "(&P)", 1, -1);
            ((GridData) previewDataButton.getLayoutData()).verticalAlignment = SWT.TOP;
            previewDataButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The row count is saved first so the preview dialog works on the value on
                    // screen.
                    saveConfig();
                    PreviewGenerateDataDialog dlg = new PreviewGenerateDataDialog(getShell(),
                            currentTaskConfig, GEN_DIALOG_ID);
                    dlg.open();
                }
            });

            Composite truncateContainer = getSubContainer(taskConfigComposite, 2, 3);
            truncateTableButton = getCheckButton(truncateContainer, currentTaskConfig.getPropertyText("truncateTable") + "(&T)", 1);
            GenConfWidgetUtil.setCompositeGridAlignment(truncateTableButton, SWT.LEFT, SWT.TOP, true, false);
            // Turning truncation off also clears cascade in both config and widget, since cascade
            // only applies when truncating.
            truncateTableButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    boolean truncateTable = truncateTableButton.getSelection();
                    currentTaskConfig.setPropertyValue("truncateTable", truncateTable);
                    if (!truncateTable) {
                        currentTaskConfig.setPropertyValue("truncateCascade", false);
                        truncateCascadeButton.setSelection(false);
                    }
                    truncateCascadeButton.setEnabled(truncateTable);
                    generatorTableViewer.refresh();
                }
            });

            truncateCascadeButton = getCheckButton(truncateContainer, currentTaskConfig.getPropertyText("truncateCascade") + "(&U)", 1);
            GenConfWidgetUtil.setCompositeGridAlignment(truncateCascadeButton, SWT.LEFT, SWT.TOP, true, false);
            truncateCascadeButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    boolean truncateCascade = truncateCascadeButton.getSelection();
                    currentTaskConfig.setPropertyValue("truncateCascade", truncateCascade);
                    generatorTableViewer.refresh();
                }
            });

            // Empty filler occupies the third grid cell of the truncate row.
            new Composite(truncateContainer, SWT.NONE);


            Button applyToButton = getNormalButton(taskConfigComposite,
                    Messages.getMessage("manager.dialog.generate.page.config.button.apply_to") + "(&A)", 1, -1);
            ((GridData) applyToButton.getLayoutData()).horizontalAlignment = SWT.END;
            applyToButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The row count is saved before copying so the targets get the value on
                    // screen.
                    if (isComplete()) {
                        saveConfig();
                        PagedTableViewerDialog dlg = getApplyToOtherTablesDialog();
                        dlg.open();
                    } else {
                        SimpleMessageDialog.openWarning(getShell(),
                                Messages.getMessage("manager.dialog.generate.page.config.hint.config_unfinish"));
                    }
                }
            });

            Button resetButton = GenConfWidgetUtil.getNormalButton(taskConfigComposite,
                    Messages.getMessage("manager.dialog.generate.page.config.button.gen_reset") + "(&I)", 1, -1);
            ((GridData) resetButton.getLayoutData()).horizontalAlignment = SWT.END;
            resetButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Resets the task's properties and reloads the widgets from the reset values.
                    currentTaskConfig.reset();
                    setCurrentConfig((GenObjectNode) element);
                }
            });
            GenConfWidgetUtil.alignWidths(new Control[]{previewDataButton, applyToButton, resetButton});
        }

        /**
         * Dialog listing every task except the current one, showing destination table and schema.
         * The filter matches the lower-cased config name.
         */
        @SuppressWarnings("serial")
        protected PagedTableViewerDialog getApplyToOtherTablesDialog() {
            return new PagedTableViewerDialog(getShell()) {

                protected static final int TABLE_COLUMN = 1;
                protected static final int SCHEMA_COLUMN = 2;

                @Override
                protected String getTitle() {
                    return Messages.getMessage("manager.dialog.generate.page.config.dlg.apply.title");
                }

                @Override
                protected String getDescription() {
                    return Messages.getMessage("manager.dialog.generate.page.config.dlg.apply.desc_table");
                }

                @Override
                protected String[] getColumnTitles() {
                    return new String[]{
                            "",
                            Messages.getMessage("manager.dialog.generate.page.config.dlg.apply.col_table"),
                            Messages.getMessage("manager.dialog.generate.page.config.dlg.apply.col_schema")};
                }

                @Override
                protected void initTotalElements() {
                    GenerateMetaConfig metaData = GenerateComponentContext.getMetaData(GEN_DIALOG_ID);
                    for (Map.Entry<String, GenerateTaskConfig> entry : metaData.getTasks().entrySet()) {
                        if (!currentTaskConfig.equals(entry.getValue())) {
                            totalObjects.add(entry.getValue());
                        }
                    }
                }

                @Override
                protected Image doGetColumnImage(Object element, int columnIndex) {
                    switch (columnIndex) {
                        case TABLE_COLUMN:
                            return tableImage;
                        case SCHEMA_COLUMN:
                            return schemaImage;
                        default:
                            return null;
                    }
                }

                @Override
                protected int doGetColumnWidth(int columnIndex) {
                    switch (columnIndex) {
                        case 0:
                            return 24;  //depend on the icon size
                        case TABLE_COLUMN:
                            return 200;
                        case SCHEMA_COLUMN:
                            return 200;
                        default:
                            return -1;
                    }
                }

                @Override
                public String doGetColumnText(Object element, int columnIndex) {
                    GenerateTaskConfig taskInfo = (GenerateTaskConfig) element;
                    switch (columnIndex) {
                        case TABLE_COLUMN:
                            return taskInfo.getPropertyValue("destTable").toString();
                        case SCHEMA_COLUMN:
                            return taskInfo.getPropertyValue("destSchema").toString();
                        default:
                            return null;
                    }
                }

                @Override
                protected String getElementNameForFilter(Object element) {
                    GenerateTaskConfig taskInfo = (GenerateTaskConfig) element;
                    return taskInfo.getConfigName().toLowerCase();
                }

                @Override
                protected void apply() {
                    // Copies this task's settings into each chosen task, then refreshes that
                    // task's total row figure.
                    for (Object task : selectedObjects) {
                        currentTaskConfig.applyTo((GenerateTaskConfig) task);
                        // Refreshes the totals of each target task after its settings are applied.
                        generateCommonService.refreshGeneratorTotalRow((GenerateTaskConfig) task);
                    }
                    generatorTableViewer.refresh();
                }
            };
        }

        /**
         * Complete only when a row count has been typed.
         */
        protected boolean isComplete() {
            return StringUtil.isNotEmpty(genColCountText.getText());
        }

    }
    /********************************** * ************************************* *************************************
     *
     * End of TableConfigComposite
     */

    @Override
    protected boolean doLoadConfig(String fileName) {
        // Switches to the connection stored in the file when needed. On success it replaces the
        // metadata for this dialog, rebuilds the tree and foreign key set, and closes any open
        // composite, since its element belonged to the old metadata. Returns false and changes
        // nothing if no usable connection is obtained.
        if (checkAndConnect(fileName)) {
            GenerateMetaConfig metaData = configService.loadFullGenerateMetaData(GEN_DIALOG_ID, fileName);
            GenerateComponentContext.clearMetaData(GEN_DIALOG_ID);
            GenerateComponentContext.setMetaData(GEN_DIALOG_ID, metaData);
            reloadData();
            initForeignKeySet();

            disposeConfigComposites();

            return true;
        }
        return false;
    }

    /**
     * Returns true when the file names the current connection, or when switching to its connection
     * leaves it connected or the user connects through the dialog. A file without a connection ID
     * yields false. If the user cancels the connect dialog, the previous connection is restored
     * before returning false.
     */
    protected boolean checkAndConnect(String fileName) {
        boolean sameConnection = false;
        String connectionID = configService.getConnectionID(fileName);
        String currentConnectionID = connectionService.getCurrentConnection().id;
        if (StringUtil.isNotEmpty(connectionID)) {
            sameConnection = connectionID.equals(currentConnectionID);
            if (sameConnection) {
                return true;
            }
            connectionService.setCurrentConnectionByID(connectionID);
            if (connectionService.isConnected()) {
                return true;
            } else {//try to connect
                // Uses the page shell once the page exists and the active workbench shell
                // otherwise.
                Shell shell = created ? getShell() : WorkbenchManager.getActiveShell();
                ConnectDialog dialog = new ConnectDialog(shell, connectionService.getSession(), false, connectionService.getCurrentConnection().tempory, false, true);
                if (dialog.open() == Dialog.OK) {
                    return true;
                } else {
                    //restore connection
                    connectionService.setCurrentConnectionByID(currentConnectionID);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Checks every visible child of `root` and marks all columns of each task child as selected in
     * the service, descending into task nodes.
     */
    protected void selectChildren(ITreeNode root) {
        for (ITreeNode element : root.getChildren()) {
            if (generatorTableViewer.getItem(element) != null) {
                generatorTableViewer.setChecked(element, true);
            }
            if (element.getNodeObject() instanceof GenerateTaskConfig) {
                for (Column column : ((GenerateTaskConfig) element.getNodeObject()).getColumns()) {
                    generateCommonService.setColumnSelection(GEN_DIALOG_ID, column, true);
                }
                selectChildren(element);
            }
        }
    }

    /**
     * Re-derives the check marks of an expanded task's visible children from the service. The row
     * is taken from the mouse position when an event is given, or else from a single grid
     * selection. With no unique selection it returns without refreshing.
     */
    protected void setChildCheck(MouseEvent e) {
        GridTableTreeViewer proxy = (GridTableTreeViewer) generatorTableViewer.getProxy();
        GridItem seletedTreeItem;
        if (e == null) {
            GridItem[] treeItems = proxy.getGrid().getSelection();
            if (treeItems != null && treeItems.length == 1) {
                seletedTreeItem = treeItems[0];
            } else {
                return;
            }
        } else {
            seletedTreeItem = proxy.getGrid().getItem(new Point(e.x, e.y));
        }
        if (seletedTreeItem != null && seletedTreeItem.isExpanded()) {
            ITreeNode treeNode = (ITreeNode) seletedTreeItem.getData();
            if (!treeNode.hasChildren()) {
                return;
            }
            for (ITreeNode childNode : treeNode.getChildren()) {
                Column column = (Column) childNode.getNodeObject();
                if (proxy.getItem(childNode) != null) {
                    generatorTableViewer.setChecked(childNode, generateCommonService.isColumnSelected(GEN_DIALOG_ID, column));
                }
            }
        }
        generatorTableViewer.refresh();
    }

    /**
     * Sets the task row's check mark after one of its columns changed. Unchecking a column always
     * unchecks the task. Checking one checks the task only if every column is now selected, e.g.
     * checking the third of three columns when the other two are selected.
     */
    public void setParentCheck(GenObjectNode element, boolean checked) {
        Column column = (Column) element.getNodeObject();
        boolean parentChecked = checked;
        if (checked) {
            GenerateTaskConfig taskInfo = generateCommonService.getTaskConfig(GEN_DIALOG_ID, column);
            for (Column col : taskInfo.getColumns()) {
                parentChecked = generateCommonService.isColumnSelected(GEN_DIALOG_ID, col);
                if (!parentChecked) {
                    break;
                }
            }
        }
        generatorTableViewer.setChecked(element.getParent(), parentChecked);
        generatorTableViewer.refresh();
    }

    /**
     * Foreign keys are collected before the tree is rebuilt because rendering the rebuilt tree
     * looks them up for icons. The first row is then selected and the selection listener fired
     * with no item, so the right-hand composite opens for it.
     */
    @Override
    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();
        initForeignKeySet();
        reloadData();
        validatePage();
        generatorTableViewer.setSelection(0);
        generatorTableViewer.getTable().notifyListeners(SWT.Selection, null);
    }

    /**
     * Closes both composites and re-lays out the group. It runs when leaving the page or loading
     * new metadata, so no composite points at stale nodes.
     */
    protected void disposeConfigComposites() {
        if (generatorConfigComposite != null) {
            generatorConfigComposite.dispose();
            generatorConfigComposite = null;
        }
        if (tableConfigComposite != null) {
            tableConfigComposite.dispose();
            tableConfigComposite = null;
        }
        configConatiner.layout();
    }

    public boolean beforeNextPageShow() {
        disposeConfigComposites();
        return super.beforeNextPageShow();
    }

    public boolean beforePreviousPageShow() {
        disposeConfigComposites();
        return super.beforePreviousPageShow();
    }

    /**
     * Creates a fresh root whose children are built lazily from the dialog's current task map,
     * then expands everything. Old tree nodes are discarded, so selections must be re-established
     * afterwards.
     */
    protected void reloadData() {
        AbstractTreeNode root = new AbstractTreeNode() {
            protected void loadChildren() {
                for (Map.Entry<String, GenerateTaskConfig> entry : GenerateComponentContext.getMetaData(GEN_DIALOG_ID).getTasks().entrySet()) {
                    GenObjectNode tNode = new GenObjectNode(this, entry.getValue());
                    this.addChild(tNode);
                }
            }

            @Override
            public boolean hasChildren() {
                return true;
            }
        };
        generatorTableViewer.setInput(root);
        generatorTableViewer.refresh();
        expandAll();
    }

    /**
     * Expands each collapsed task and syncs its children's check marks, then re-selects the
     * element whose composite is open. With no composite open, the selection is cleared.
     */
    protected void expandAll() {
        GridTableTreeViewer proxy = (GridTableTreeViewer) generatorTableViewer.getProxy();
        Object currentElement = null;
        if (generatorConfigComposite != null) {
            currentElement = generatorConfigComposite.getCurrentElement();
        } else if (tableConfigComposite != null) {
            currentElement = tableConfigComposite.getCurrentElement();
        }
        for (ITreeNode node : ((AbstractTreeNode) proxy.getInput()).getChildren()) {
            if (!generatorTableViewer.isExpanded(node)) {
                generatorTableViewer.expandOrCollapseTreeNode(node);
                if (!node.hasChildren()) {
                    return;
                }
                for (ITreeNode childNode : node.getChildren()) {
                    Column column = (Column) childNode.getNodeObject();
                    if (proxy.getItem(childNode) != null) {
                        generatorTableViewer.setChecked(childNode, generateCommonService.isColumnSelected(GEN_DIALOG_ID, column));
                    }
                }
            }
        }
        if (currentElement != null) {
            generatorTableViewer.selectElement(currentElement);
        } else {
            generatorTableViewer.setSelection(-1);
            disposeConfigComposites();
        }
    }

    /**
     * Only the table composite's element is remembered because column rows disappear when
     * collapsed, so a column being edited cannot stay selected and its composite is closed.
     */
    protected void collapseAll() {
        GridTableTreeViewer proxy = (GridTableTreeViewer) generatorTableViewer.getProxy();
        Object currentElement = null;
        if (tableConfigComposite != null) {
            currentElement = tableConfigComposite.getCurrentElement();
        }
        for (ITreeNode node : ((AbstractTreeNode) proxy.getInput()).getChildren()) {
            if (generatorTableViewer.isExpanded(node)) {
                generatorTableViewer.expandOrCollapseTreeNode(node);
            }
        }
        if (currentElement != null) {
            generatorTableViewer.selectElement(currentElement);
        } else {
            generatorTableViewer.setSelection(-1);
            disposeConfigComposites();
        }
    }

    /**
     * Expands any collapsed selected nodes. When all were already expanded, collapses them all
     * instead, so repeated calls alternate.
     */
    protected void expandOrCollapseSelected() {
        Object[] selectedElements = generatorTableViewer.getSelectionElements();
        if (selectedElements == null || selectedElements.length == 0) {
            return;
        }
        boolean allExpanded = true;
        for (Object node : selectedElements) {
            if (!generatorTableViewer.isExpanded((ITreeNode) node)) {
                generatorTableViewer.expandOrCollapseTreeNode((ITreeNode) node);
                allExpanded = false;
            }
        }
        if (allExpanded) {
            for (Object node : selectedElements) {
                generatorTableViewer.expandOrCollapseTreeNode((ITreeNode) node);
            }
        }
    }


    /**
     * Collects the foreign key column names of every task's table into `fkColumnSet`. Each name is
     * built as config name + ."column" and upper-cased, e.g. task T with key column c gives T."C".
     * `isForeignKey` compares against the upper-cased column full name in the same form.
     */
    protected void initForeignKeySet() {
        fkColumnSet.clear();
        for (Map.Entry<String, GenerateTaskConfig> entry : GenerateComponentContext.getMetaData(GEN_DIALOG_ID).getTasks().entrySet()) {
            GenerateTaskConfig taskConfig = entry.getValue();
            List<ForeignKey> fkList = dbInfoService.getForeignKeys(GEN_DIALOG_ID, taskConfig.getTable());
            for (ForeignKey fk : fkList) {
                List<String> fkColumnList = dbInfoService.getForeignKeyColumnList(GEN_DIALOG_ID, fk);
                for (String col : fkColumnList) {
                    String fullColName = taskConfig.getConfigName() + ".\"" + col + "\"";
                    fkColumnSet.add(fullColName.toUpperCase());
                }
            }
        }
    }

    protected boolean isForeignKey(Column column) {
        return fkColumnSet.contains(column.getFullName().toUpperCase());
    }

    /**
     * Column and task settings are written to the metadata objects as they are edited, so there is
     * nothing left to save when the page is left.
     */
    @Override
    protected void saveToMetaData() {
        // do nothing
    }

    /**
     * The page is complete when any open composite is complete, the metadata passes validation and
     * at least one task is selected. The Back button depends only on the first two, so it stays
     * usable with nothing selected. The hint label is updated on every validation.
     */
    @Override
    protected void validatePage() {
        boolean complete = true;
        if (generatorConfigComposite != null && !generatorConfigComposite.isDisposed()) {
            complete = generatorConfigComposite.isComplete();
        }
        if (complete && tableConfigComposite != null && !tableConfigComposite.isDisposed()) {
            complete = tableConfigComposite.isComplete();
        }
        GenerateMetaConfig metadata = GenerateComponentContext.getMetaData(GEN_DIALOG_ID);
        complete = complete && generateCommonService.checkMetaConfigValid(metadata);
        boolean selectNotEmpty = metadata.getSelectedTasks().size() > 0;
        setPageComplete(complete && selectNotEmpty);

        IWizardContainer3 wizardContainer = (IWizardContainer3) getWizard().getContainer();
        wizardContainer.getButton(IDialogConstants.BACK_ID).setEnabled(complete);

        updateHintLable();
    }

    /**
     * Shows the service's error hint for the selected task, or for the selected column within its
     * task. With no selection the label is emptied.
     */
    protected void updateHintLable() {
        GenerateTaskConfig currentConfig = null;
        String hintText = ("");
        Object[] curSelected = generatorTableViewer.getSelectionElements();
        if (curSelected != null && curSelected.length > 0 && curSelected[0] instanceof GenObjectNode) {
            GenObjectNode genObjectNode = (GenObjectNode) curSelected[0];
            Object genObject = genObjectNode.getNodeObject();
            if (genObject instanceof GenerateTaskConfig) {
                currentConfig = (GenerateTaskConfig) genObject;
                hintText = generateCommonService.getTaskErrorHintText(GEN_DIALOG_ID, currentConfig);
            } else if (genObject instanceof Column) {
                Column selectedColumn = (Column) genObject;
                currentConfig = generateCommonService.getTaskConfig(GEN_DIALOG_ID, selectedColumn);
                if (currentConfig != null && selectedColumn != null) {
                    hintText = generateCommonService.getColumnErrorHintText(GEN_DIALOG_ID, currentConfig, selectedColumn);
                }
            }
        }
        hintLabel.setText(hintText);
        filterContainer.layout();
    }


    /**
     * A node object holder: used as expanded tree nodes.
     */
    class GenObjectNode extends AbstractTreeNode {
        /**
         * Tree node wrapping a task or a column. A task's children are built lazily from its
         * column list on first access, while columns are leaves. A task reports children even when
         * it has no columns.
         */
        public GenObjectNode(ITreeNode parent, Object nodeObject) {
            super(parent, nodeObject);
        }

        protected void loadChildren() {
            if (nodeObject instanceof GenerateTaskConfig) { //task
                List<Column> columns = ((GenerateTaskConfig) nodeObject).getColumns();
                for (Column column : columns) {
                    addChild(new GenObjectNode(this, column));
                }
            } else { //column as leaf
                return;
            }
        }

        @Override
        public boolean hasChildren() {
            return nodeObject instanceof GenerateTaskConfig;
        }
    }

}
