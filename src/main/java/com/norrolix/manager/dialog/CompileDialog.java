/*
 * Shows a dialog that compiles one or more database objects. The objects are either navigator tree
 * nodes of a single kind (objType) or a caller-supplied list of CompileObject rows of mixed kinds
 * (objType OBJ_TYPE_INVALID). Both constructors fill compileObjectList, and the node constructor
 * also maps each row's full name to its tree node so that compileNode and buildDDL can reach the
 * model object. On OK, service walks the list in order, calling compileStarted, compileNode, then
 * compileFinished or compileFailed, which push status, counts and progress into the table and
 * label through the display's syncExec. Per-row status and any failure's Throwable live on each
 * CompileObject under this dialog's two data keys and are cleared in close.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableLinkCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.IdGenerator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.model.CompileObject;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.dialog.SessionPropertyDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 编译弹出框
 * <p>
 * 本编译类设计为特殊的构造方法，目的是，方便对于多种类型的对象进行配置
 * <p>
 * 例如，视图，过程/函数， 触发器
 * <p>
 * 采用本编译类，传递相同的参数，就可以达到效果
 */
public class CompileDialog extends DatabaseObjectDialog {

    /**
     * Records each compile failure with its stack trace in service, before the row is marked
     * failed.
     */
    private static final Log log = LogFactory.getLog(CompileDialog.class);

    /**
     * 对象类型无效， （所有对象类型）
     */
    public static final int OBJ_TYPE_INVALID = 0;
    /**
     * 对象类型，视图
     */
    public static final int OBJ_TYPE_VIEW = 1;
    /**
     * 对象类型，过程
     */
    public static final int OBJ_TYPE_PROC = 2;
    /**
     * 对象类型，函数
     */
    public static final int OBJ_TYPE_FUNC = 3;
    /**
     * 对象类型，触发器
     */
    public static final int OBJ_TYPE_TRIG = 4;
    /**
     * 对象类型，package
     */
    public static final int OBJ_TYPE_PACKAGE = 5;
    /**
     * 对象类型，类
     */
    public static final int OBJ_TYPE_CLASS = 6;
    /**
     * 对象类型，类型
     */
    public static final int OBJ_TYPE_TYPE = 7;
    /**
     * 对象类型，物化视图
     */
    public static final int OBJ_TYPE_MVIEW = 8;

    /**
     * Data key on each CompileObject for the Throwable of its failed compile; the details link
     * reads it and close clears it.
     */
    private final String EXCEPTION_KEY = "e" + IdGenerator.generate();

    /**
     * Data key on each CompileObject for its STATUS_ constant; a missing value means the row is
     * still waiting, which is how both the icon column and the status text column read it.
     */
    private final String STATUS_KEY = "s" + IdGenerator.generate();

    // status
    /**
     * 作业状态，执行中
     */
    private static final int STATUS_EXECUTING = 1;
    /**
     * 作业状态，完成
     */
    private static final int STATUS_FINISH = 2;
    /**
     * 作业状态，错误
     */
    private static final int STATUS_ERROR = 3;

    /**
     * Shows the total, success and failure counts; compileFinished and compileFailed rewrite it
     * after every object.
     */
    private Label statusLabel;

    /**
     * Rows are the entries of compileObjectList in list order, so a row index equals the loop
     * index used in service, which compileFailed relies on to find the row.
     */
    private CommonTableViewer objectsTableViewer;

    /**
     * Each DAO handles one object kind; the code picks among them by objType, or by the row's type
     * code when objType is OBJ_TYPE_INVALID.
     */
    private IViewDao viewDao = DaoFactory.getDao(IViewDao.class);

    private IProcedureDao procDao = DaoFactory.getDao(IProcedureDao.class);

    private ITriggerDao trigDao = DaoFactory.getDao(ITriggerDao.class);

    private IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);
    
    private ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);
    
    private IMViewDao mvDao = DaoFactory.getDao(IMViewDao.class);

    /**
     * Passed to every compile and DDL call except those for views and materialized views; stays
     * false unless the debug check box, created only for other kinds, is ticked.
     */
    private boolean debug;

    private Button continueWhenErrorCheckButton;

    /**
     * Read in service after a failure: when false, the run stops at the first error. It starts
     * false and is set true only when the list has more than one object, matching the check box's
     * default.
     */
    private boolean continueWhenError;

    private Button debugCheckButton;

    /**
     * Null when the dialog is built from a CompileObject list; configureShell then falls back to
     * the invalid-objects title.
     */
    private ITreeNode[] selectedNodes;

    private List<CompileObject> compileObjectList;

    /**
     * Rows that compiled successfully across all OK presses; created on the first run and never
     * cleared, so a later run skips them, and okPressed compares its size to the list to decide
     * whether to close.
     */
    private List<CompileObject> totalCompiledObjectList;

    /**
     * Maps the full name of each row to the tree node it came from; stays empty for the list
     * constructor.
     */
    private Map<String, ITreeNode> nodeMap = new HashMap<String, ITreeNode>();

    /**
     * Set by cancelPressed; service checks it before each object, so the object being compiled
     * finishes before the run stops.
     */
    private boolean cancel = false;

    /**
     * True while okPressed runs the compile, telling cancelPressed to only raise the flag rather
     * than close the dialog.
     */
    private boolean running = false;

    /**
     * One of the OBJ_TYPE_ constants; it picks the title image, whether the debug box appears, and
     * which DAO method compiles each row.
     */
    private int objType;

    /**
     * Counts shown in statusLabel, incremented inside the syncExec runnables of compileFinished
     * and compileFailed.
     */
    private int succ = 0;

    /**
     * Failure count; service resets it to zero before each run, because rows that failed earlier
     * are tried again.
     */
    private int fail = 0;

    /**
     * 构造方法，编译弹出框
     *
     * @param selectedNodes 编译节点
     * @param objType       对象类型 {@link #OBJ_TYPE_CLASS}, {@link #OBJ_TYPE_FUNC}
     *                      {@link #OBJ_TYPE_INVALID}, {@link #OBJ_TYPE_PACKAGE},
     *                      {@link #OBJ_TYPE_PROC }, {@link #OBJ_TYPE_TRIG},
     *                      {@link #OBJ_TYPE_TYPE}, {@link #OBJ_TYPE_VIEW},
     *                      {@link #OBJ_TYPE_MVIEW}
     */
    public CompileDialog(ITreeNode[] selectedNodes, int objType) {
        super();
        this.selectedNodes = selectedNodes;
        this.objType = objType;
        this.compileObjectList = new ArrayList<CompileObject>();
        // Each selected node becomes one row, named by the node's text.
        for (ITreeNode node : selectedNodes) {
            // 初始化编译对象
            CompileObject obj = new CompileObject();
            obj.setName(node.getText());
            // The type stored here is the text of the node's parent (its folder label), not one of
            // the short codes such as PROC that the list constructor's rows carry.
            obj.setType(getObjectType(node));
            // Only these five model classes supply a schema name; for any other node object the
            // schema stays unset.
            if (node.getNodeObject() instanceof View) {
                obj.setSchemaName(((View) node.getNodeObject()).getSchemaName());
            } else if (node.getNodeObject() instanceof Procedure) {
                obj.setSchemaName(((Procedure) node.getNodeObject()).getSchemaName());
            } else if (node.getNodeObject() instanceof Trigger) {
                obj.setSchemaName(((Trigger) node.getNodeObject()).getSchemaName());
            } else if (node.getNodeObject() instanceof com.norrolix.manager.model.Package) {
                obj.setSchemaName(((com.norrolix.manager.model.Package) node.getNodeObject()).getSchemaName());
            } else if (node.getNodeObject() instanceof Type) {
                obj.setSchemaName(((Type) node.getNodeObject()).getSchemaName());
            }
            // The row's full name is also the key into nodeMap, so two nodes yielding the same
            // full name would leave only the later node mapped.
            this.compileObjectList.add(obj);
            // 添加到节点列表中
            this.nodeMap.put(obj.getFullName(), node);
        }
    }

    /**
     * 构造方法，批量编译对象
     *
     * @param compileObjectList
     */
    public CompileDialog(List<CompileObject> compileObjectList) {
        super();
        // The caller's list is kept by reference, so close clears data keys on the caller's own
        // objects; OBJ_TYPE_INVALID routes every compile through the row's type code.
        this.compileObjectList = compileObjectList;
        this.objType = OBJ_TYPE_INVALID;
    }

    /**
     * Returns true so the base dialog offers the session-properties action.
     */
    protected boolean isShowSessionProperty() {
        return true;
    }

    protected void showSessionProperty(Session session) {
        // Opens the session-properties dialog for the given session over this dialog's shell.
        SessionPropertyDialog sessionPropertyDialog = new SessionPropertyDialog(getShell(), session);
        sessionPropertyDialog.open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        String objTypeName;
        // The title's type name is the parent-node text of the first selected node; with no nodes
        // it is the invalid-objects message.
        if (selectedNodes != null && selectedNodes.length > 0) {
            objTypeName = getObjectType(selectedNodes[0]);
        } else {
            objTypeName = Messages.getMessage(
                    "manager.dialog.compile_dialog.title.compile_invalid_object");
        }
        String image = null;
        // Only the listed constants set an image; any other objType leaves image null when passed
        // to ImageFactory.
        switch (objType) {
            case OBJ_TYPE_VIEW:
                image = Images.VIEW;
                break;
            case OBJ_TYPE_PROC:
                image = Images.PROCEDURE;
                break;
            case OBJ_TYPE_FUNC:
                image = Images.FUNCTION;
                break;
            case OBJ_TYPE_TRIG:
                image = Images.TRIGGER;
                break;
            case OBJ_TYPE_PACKAGE:
                image = Images.PACKAGE;
                break;
            case OBJ_TYPE_CLASS:
                image = Images.CLASS;
                break;
            case OBJ_TYPE_TYPE:
                image = Images.TYPE;
                break;
            case OBJ_TYPE_MVIEW:
                image = Images.MATERIALIZED_VIEW;
                break;
            case OBJ_TYPE_INVALID:
                image = Images.COMPILE;
                break;
        }
        newShell.setText(Messages.getMessage("manager.dialog.compile_dialog.title.compile",
                objTypeName));
        newShell.setImage(ImageFactory.getImage(image));

        // Ties the shell to this dialog's help context id.
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.CompileDialog");
    }

    /**
     * The general page is added before the DDL page.
     */
    protected void addPages() {
        addGeneralPage();
        addDDLPage();
    }

    protected void addGeneralPage() {
        Composite rootContainer = newPage(Messages
                .getMessage("manager.dialog.compile_dialog.page.general"));
        // A single column, so the label, table and check boxes stack vertically.
        GridLayout gridLayout = ((GridLayout) rootContainer.getLayout());
        gridLayout.numColumns = 1;

        // 状态标签
        statusLabel = new Label(rootContainer, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Before any run this shows the list size with zero successes and failures.
        statusLabel.setText(Messages.getMessage("manager.dialog.compile_dialog.allobj_total",
                compileObjectList.size(), succ, fail));

        // 编译对象列表
        objectsTableViewer = new CommonTableViewer(rootContainer, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY) {
            // Hides the row header column of CommonTableViewer.
            public boolean isRowHeaderVisible() {
                return false;
            }

            // Only the object name column is left-aligned; the icon, type, schema, status and
            // message columns are centred.
            protected int getColumnStyle(int columnIndex) {
                if (columnIndex == 1) {
                    return SWT.LEFT;
                } else {
                    return SWT.CENTER;
                }
            }

            // Column 0 is narrow because it only holds the status icon; columns 3 to 5 and any
            // beyond get 100.
            protected int getColumnWidth(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return 23;
                    case 1:
                        return 150;
                    case 2:
                        return 80;
                    case 3:
                    case 4:
                    case 5:
                        return 100;
                    default:
                        return 100;
                }
            }

            // Only column 0 gets an image, chosen from the row's status data; a null status shows
            // the waiting icon.
            protected Image getColumnImage(Object element, int columnIndex) {
                if (columnIndex == 0) {
                    CompileObject obj = (CompileObject) element;
                    Object status = obj.getData(STATUS_KEY);
                    if (status == null) {
                        return ImageFactory.getImage(Images.WAITING);
                    } else {
                        switch ((Integer) status) {
                            case STATUS_EXECUTING:
                                return ImageFactory.getImage(Images.EXECUTING);
                            case STATUS_FINISH:
                                return ImageFactory.getImage(Images.FINISH);
                            case STATUS_ERROR:
                                return ImageFactory.getImage(Images.ERROR);
                        }
                    }
                }
                return null;
            }

            protected Object getColumnText(Object element, int columnIndex) {
                CompileObject obj = (CompileObject) element;
                switch (columnIndex) {
                    case 1:
                        return obj.getName();
                    case 2:
                        // Maps short type codes to localized names; node-mode rows hold folder
                        // text, which passes through unchanged unless it equals a code.
                        return getObjectType(obj.getType());
                    case 3:
                        return obj.getSchemaName();
                    // Mirrors the icon column: no status means waiting, otherwise the compiling,
                    // success or failure text.
                    case 4: {
                        Object status = obj.getData(STATUS_KEY);
                        if (status == null) {
                            // 初始化状态
                            return Messages.getMessage("manager.dialog.compile_dialog.waiting");
                        } else {
                            switch ((Integer) status) {
                                case STATUS_EXECUTING:
                                    return Messages
                                            .getMessage("manager.dialog.compile_dialog.compiling");
                                case STATUS_FINISH:
                                    return Messages
                                            .getMessage("manager.dialog.compile_dialog.success");
                                case STATUS_ERROR:
                                    return Messages.getMessage("manager.dialog.compile_dialog.fail");
                            }
                        }
                    }
                }
                // Columns 0 and 5, and unknown status values, show no text; column 5 shows the
                // details link from the cell editor instead.
                return "";
            }
        };
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        objectsTableViewer.getTable().setLayoutData(gridData);

        // 表格链接单元格编辑器
        final TableLinkCellEditor tableLinkCellEditor = new TableLinkCellEditor(objectsTableViewer,
                SWT.NONE, "<a>" + Messages.getMessage("manager.dialog.compile_dialog.details")
                + "</a>");
        // The last column index (5) is the message column; clicking its link opens the stored
        // Throwable of that row.
        tableLinkCellEditor.addSelectionListener(getTableColumnNames().length - 1,
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        Control control = (Control) e.widget;
                        // Finds the row of the clicked link control, then the CompileObject at
                        // that row.
                        int row = tableLinkCellEditor.getTableCell(control).getRow();
                        CompileObject obj = (CompileObject) objectsTableViewer.getElement(row);
                        // The Throwable is set by compileFailed for a row whose compile threw.
                        Throwable t = (Throwable) obj.getData(EXCEPTION_KEY);
                        ExceptionDialog.showException(getShell(), Messages.getMessage(
                                "manager.dialog.compile_dialog.error.object_compile_fail", obj
                                .getName()), t);
                    }
                });
        // Installs the link editor on the message column; compileFailed activates it per row and
        // okPressed deactivates it before a new run.
        objectsTableViewer.setCellEditor(getTableColumnNames().length - 1, tableLinkCellEditor);
        // Elements are the list's rows in list order, which keeps the table row index equal to the
        // list index.
        objectsTableViewer
                .setElements(getTableColumnNames(), compileObjectList.toArray(new CompileObject[0]));

        // 是否debug
        if (objType != OBJ_TYPE_VIEW && objType != OBJ_TYPE_MVIEW) {
            // Reset to false each time the page is built; the box is only added for kinds other
            // than views and materialized views, whose DAO calls take no debug flag.
            debug = false;
            debugCheckButton = new Button(rootContainer, SWT.CHECK);
            debugCheckButton.setText(Messages.getMessage("manager.dialog.compile_dialog.button.debug"));
            debugCheckButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    debug = debugCheckButton.getSelection();
                }
            });
        }
        // 出错时继续
        if (compileObjectList != null && compileObjectList.size() > 1) {
            // With more than one object, continuing after an error is the default; the box starts
            // ticked to show it.
            continueWhenError = true;
            continueWhenErrorCheckButton = new Button(rootContainer, SWT.CHECK);
            continueWhenErrorCheckButton.setText(Messages
                    .getMessage("manager.dialog.compile_dialog.continuewhenerror"));
            continueWhenErrorCheckButton.setSelection(true);
            continueWhenErrorCheckButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    continueWhenError = continueWhenErrorCheckButton.getSelection();
                }
            });
        }
    }

    protected String[] getTableColumnNames() {
        // Six columns: status icon, name, type, schema, status text and the message column holding
        // the details link; other methods use length - 1 as the link column index.
        return new String[] {
                "",
                Messages.getMessage("manager.dialog.compile_dialog.objname"),
                Messages.getMessage("manager.dialog.compile_dialog.objtype"),
                Messages.getMessage("manager.dialog.compile_dialog.schemaname"),
                Messages.getMessage("manager.dialog.compile_dialog.status"),
                Messages.getMessage("manager.dialog.compile_dialog.message") };
    }

    /**
     * 创建进度条
     *
     * @param parent 容器
     * @return 进度条
     */
    protected ProgressBar createProgressBar(Composite parent) {
        // A horizontal bar; okPressed sets its maximum to the number of rows, and each finished or
        // failed row moves it to index + 1.
        return new ProgressBar(parent, SWT.HORIZONTAL);
    }

    /**
     * 得到对象的类型
     *
     * @param node 数据模型
     * @return 对象的类型
     */
    protected String getObjectType(ITreeNode node) {
        // Uses the parent node's label, such as the folder a procedure sits under, as the type
        // name.
        return node.getParent().getText();
    }

    /**
     * 得到对象的类型
     *
     * @param type 类型字符串
     * @return 对象的类型
     */
    protected String getObjectType(String type) {
        // Maps the short codes used by list-constructor rows to localized names.
        if (StringUtil.equals(type, "VIEW")) {
            return Messages.getMessage("manager.model.views.view");
        } else if (StringUtil.equals(type, "PROC")) {
            return Messages.getMessage("manager.model.procedures.procedure");
        } else if (StringUtil.equals(type, "FUNC")) {
            return Messages.getMessage("manager.model.functions.function");
        } else if (StringUtil.equals(type, "TRIG")) {
            return Messages.getMessage("manager.model.triggers.trigger");
        } else if (StringUtil.equals(type, "PKG")) {
            return Messages.getMessage("manager.model.packages.package");
        } else if (StringUtil.equals(type, "CLASS")) {
            return Messages.getMessage("manager.model.classes.class");
        } else if (StringUtil.equals(type, "TYPE")) {
            return Messages.getMessage("manager.model.types.type");
        } else {
            // Any other value, including null or folder text from node-mode rows, is returned
            // unchanged.
            return type;
        }
    }

    protected boolean shouldDisableIt(Control c) {
        // The table and the Cancel button are exempt when the base dialog disables controls, so
        // details links can still be clicked and a run can be cancelled; every other control
        // follows the base rule.
        if (c == objectsTableViewer.getTable()) {
            return false;
        }
        if (c == this.getButton(IDialogConstants.CANCEL_ID)) {
            return false;
        }
        return super.shouldDisableIt(c);
    }

    protected String buildDDL() {
        // Concatenates the compile DDL of every row, choosing the DAO call by row type code or by
        // objType just as compileNode does.
        StringBuilder sql = new StringBuilder();
        for (CompileObject obj : compileObjectList) {
            if (this.objType == OBJ_TYPE_INVALID) {
                if (StringUtil.equals(obj.getType(), "VIEW")) {
                    sql.append(viewDao.buildCompileViewDDL(obj.getName(), obj.getSchemaName()));
                } else if (StringUtil.equals(obj.getType(), "PROC")) {
                    sql.append(procDao.buildCompileProcedureDDL(obj.getSchemaName(), obj.getName(),
                            false, debug));
                } else if (StringUtil.equals(obj.getType(), "FUNC")) {
                    sql.append(procDao.buildCompileProcedureDDL(obj.getSchemaName(), obj.getName(),
                            true, debug));
                } else if (StringUtil.equals(obj.getType(), "TRIG")) {
                    sql.append(trigDao.buildCompileTriggerDDL(obj.getSchemaName(), obj.getName(),
                            debug));
                } else if (StringUtil.equals(obj.getType(), "PKG")) {
                    sql.append(pkgDao
                            .buildCompilePackageDDL(obj.getSchemaName(), obj.getName(), debug));
                } else if (StringUtil.equals(obj.getType(), "CLASS")) {
                    // Class rows have no model object here, so classOf builds one from the row's
                    // schema and name for the Class overload.
                    sql.append(pkgDao.buildCompilePackageDDL(classOf(obj), debug));
                } else if (StringUtil.equals(obj.getType(), "TYPE")) {
                    sql.append(typeDao.buildCompileTypeDDL(obj.getSchemaName(), obj.getName(), debug));
                }
                // Two separators leave a blank line after each statement; they are appended even
                // when the type code matched none of the branches.
                sql.append(StringUtil.LINE_SEPARATOR);
                sql.append(StringUtil.LINE_SEPARATOR);
            } else {
                // Rows without a mapped node are skipped and add nothing, not even separators.
                ITreeNode node = nodeMap.get(obj.getFullName());
                if (node == null) {
                    continue;
                }
                switch (objType) {
                    case OBJ_TYPE_VIEW:
                        sql.append(viewDao.buildCompileViewDDL((View) node.getNodeObject()));
                        break;
                    case OBJ_TYPE_PROC:
                        sql.append(procDao.buildCompileProcedureDDL(
                                (Procedure) node.getNodeObject(), debug));
                        break;
                    case OBJ_TYPE_FUNC:
                        sql.append(procDao.buildCompileProcedureDDL(
                                (Procedure) node.getNodeObject(), debug));
                        break;
                    case OBJ_TYPE_TRIG:
                        sql.append(trigDao.buildCompileTriggerDDL(
                                (Trigger) node.getNodeObject(), debug));
                        break;
                    case OBJ_TYPE_PACKAGE:
                        sql.append(pkgDao.buildCompilePackageDDL(
                                (com.norrolix.manager.model.Package) node.getNodeObject(), debug));
                        break;
                    case OBJ_TYPE_CLASS:
                        sql.append(pkgDao.buildCompilePackageDDL(
                                (com.norrolix.manager.model.Class) node.getNodeObject(), debug));
                        break;
                    case OBJ_TYPE_TYPE:
                        sql.append(typeDao.buildCompileTypeDDL(
                                (Type) node.getNodeObject(), debug));
                        break;
                    case OBJ_TYPE_MVIEW:
                        sql.append(mvDao.buildCompileMViewDDL(
                                (MView) node.getNodeObject()));
                        break;

                }
                sql.append(StringUtil.LINE_SEPARATOR);
                sql.append(StringUtil.LINE_SEPARATOR);
            }
        }
        return sql.toString();
    }

    /** The class of a row of the invalid-objects list, by its schema and name. */
    private static com.norrolix.manager.model.Class classOf(CompileObject obj) {
        // Builds a fresh Class with a new Schema, carrying only the schema name and the class
        // name, which is what the DAO overloads taking a Class receive.
        com.norrolix.manager.model.Class clazz = new com.norrolix.manager.model.Class();
        clazz.setSchema(new Schema());
        clazz.getSchema().setName(obj.getSchemaName());
        clazz.setName(obj.getName());
        return clazz;
    }

    /**
     * 编译节点
     *
     * @param obj 编译对象
     */
    protected void compileNode(CompileObject obj) {
        // List-constructor rows compile by schema and name; the boolean passed to the procedure
        // calls separates a function (true) from a procedure (false).
        if (this.objType == OBJ_TYPE_INVALID) {
            if (StringUtil.equals(obj.getType(), "VIEW")) {
                viewDao.compileView(obj.getName(), obj.getSchemaName());
            } else if (StringUtil.equals(obj.getType(), "PROC")) {
                procDao.compileProcedure(obj.getSchemaName(), obj.getName(), false, debug);
            } else if (StringUtil.equals(obj.getType(), "FUNC")) {
                procDao.compileProcedure(obj.getSchemaName(), obj.getName(), true, debug);
            } else if (StringUtil.equals(obj.getType(), "TRIG")) {
                trigDao.compileTrigger(obj.getSchemaName(), obj.getName(), debug);
            } else if (StringUtil.equals(obj.getType(), "PKG")) {
                pkgDao.compilePackage(obj.getSchemaName(), obj.getName(), debug);
            } else if (StringUtil.equals(obj.getType(), "CLASS")) {
                // a class compiles as a class, not as a package
                pkgDao.compilePackage(classOf(obj), debug);
            } else if (StringUtil.equals(obj.getType(), "TYPE")) {
                typeDao.compileType(obj.getSchemaName(), obj.getName(), debug);
            }
        } else {
            // Node-mode rows use the tree node's model object; a row missing from nodeMap returns
            // without compiling.
            ITreeNode node = nodeMap.get(obj.getFullName());
            if (node == null) {
                return;
            }
            switch (objType) {
                case OBJ_TYPE_VIEW:
                    viewDao.compileView((View) node.getNodeObject());
                    break;
                case OBJ_TYPE_PROC:
                    procDao.compileProcedure((Procedure) node.getNodeObject(), debug);
                    break;
                case OBJ_TYPE_FUNC:
                    procDao.compileProcedure((Procedure) node.getNodeObject(), debug);
                    break;
                case OBJ_TYPE_TRIG:
                    trigDao.compileTrigger((Trigger) node.getNodeObject(), debug);
                    break;
                case OBJ_TYPE_PACKAGE:
                    pkgDao.compilePackage((com.norrolix.manager.model.Package) node.getNodeObject(), debug);
                    break;
                case OBJ_TYPE_CLASS:
                    pkgDao.compilePackage((com.norrolix.manager.model.Class) node.getNodeObject(),
                            debug);
                    break;
                case OBJ_TYPE_TYPE:
                    typeDao.compileType((Type) node.getNodeObject(), debug);
                    break;
                case OBJ_TYPE_MVIEW:
                    mvDao.compileMView((MView) node.getNodeObject());
                    break;
            }
        }
    }

    protected void compileStarted(final CompileObject obj) {
        // syncExec runs the update on the UI thread and blocks the caller until it is done, so the
        // row shows as compiling before compileNode starts.
        getShell().getDisplay().syncExec(new Runnable() {
            public void run() {
                // Skips the update once the shell is gone.
                if (getShell() != null && !getShell().isDisposed()) {
                    obj.setData(STATUS_KEY, STATUS_EXECUTING);
                    objectsTableViewer.refresh(obj);
                }
            }
        });
    }

    protected void compileFinished(final int index, final CompileObject obj) {
        getShell().getDisplay().syncExec(new Runnable() {
            public void run() {
                if (getShell() != null && !getShell().isDisposed()) {
                    // Pre-increments succ inside the runnable so the label includes this row; with
                    // three rows where the first two succeed, the label reads 3 total and 2
                    // succeeded after the second.
                    statusLabel.setText(Messages.getMessage(
                            "manager.dialog.compile_dialog.allobj_total", compileObjectList.size(),
                            ++succ, fail));
                    // index is zero-based, so the third row sets the bar to 3 of 3.
                    getProgressBar().setSelection(index + 1);
                    obj.setData(STATUS_KEY, STATUS_FINISH);
                    objectsTableViewer.refresh(obj);
                    // 刷新树节点
                    ITreeNode node = nodeMap.get(obj.getFullName());
                    // Node-mode rows refresh their navigator node after compiling; list rows have
                    // no node and skip this.
                    if (node != null) {
                        ((NavigatorTreeNode) node).refresh();
                    }
                }
            }
        });
    }

    private void compileFailed(final int index, final Throwable t) {
        getShell().getDisplay().syncExec(new Runnable() {
            public void run() {
                // Same counting as compileFinished, but for failures.
                statusLabel.setText(Messages.getMessage(
                        "manager.dialog.compile_dialog.allobj_total", compileObjectList.size(),
                        succ, ++fail));
                getProgressBar().setSelection(index + 1);
                // The row is looked up by index in the viewer, relying on the table order matching
                // the list order.
                CompileObject obj = (CompileObject) objectsTableViewer.getElement(index);
                obj.setData(STATUS_KEY, STATUS_ERROR);
                obj.setData(EXCEPTION_KEY, t);
                objectsTableViewer.refresh(obj);
                // Activates the details link in the message column of this row only.
                objectsTableViewer.activeCellEditor(getTableColumnNames().length - 1, index);
            }
        });
    }

    /**
     * 执行编译
     */
    protected void service() {
        beforeService();
        // Created once and kept across runs, so rows that already compiled are recognized.
        if (totalCompiledObjectList == null) {
            totalCompiledObjectList = new ArrayList<CompileObject>(compileObjectList.size());
        }
        int i = 0;
        fail = 0;
        for (CompileObject obj : compileObjectList) {
            // Cancelling returns before the next row; rows left untouched keep their previous
            // status.
            if (cancel) {
                return;
            }
            // Already compiled rows are skipped but still advance i, keeping i equal to the row's
            // list and table index.
            if (totalCompiledObjectList.contains(obj)) {
                i++;
                continue;
            }
            try {
                compileStarted(obj);
                compileNode(obj);
                // Added only after compileNode returns without throwing, so a failed row stays out
                // and is tried again on the next OK.
                totalCompiledObjectList.add(obj);
                compileFinished(i, obj);
            } catch (Throwable t) {
                log.error(t.getMessage(), t);
                compileFailed(i, t);
                // With three rows and the second failing, continuing also compiles row 3; without
                // it the run returns and row 3 stays waiting.
                if (!continueWhenError) {
                    return;
                }
            }
            i++;
        }
    }

    /**
     * 按钮，确定。 点击确定
     */
    protected void okPressed() {
        // Marks the run so that a Cancel click during it only sets the cancel flag.
        running = true;
        // 取消最后一列编辑
        objectsTableViewer.deactiveCellEditor(getTableColumnNames().length - 1);
        // 刷新表格列表
        objectsTableViewer.getTable().redraw();
        // 设置进度条
        getProgressBar().setMaximum(compileObjectList.size());
        // The bar counts rows; each finished or failed row moves it to index + 1.
        getProgressBar().setSelection(0);
        // 开始执行
        doService();
        // After the run the bar is filled even if rows were skipped, failed or cancelled.
        getProgressBar().setSelection(compileObjectList.size());
        // Closes only after a cancel, or when every row has compiled across runs; for example, 2
        // of 3 compiled keeps the dialog open with the failure's details link, and OK tries the
        // missing row again.
        if (cancel
                || (totalCompiledObjectList != null && totalCompiledObjectList.size() == compileObjectList
                .size())) {
            super.okPressed();
        }
        running = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    public void cancelPressed() {
        // The flag is raised even while running, so the service loop stops before its next row.
        cancel = true; // 退出
        // While running, the dialog is left open; okPressed then sees cancel set and closes
        // through super.okPressed.
        if (running) {
            return;
        } else {
            super.cancelPressed();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.window.Window#close()
     */
    public boolean close() {
        // Clears both data keys from every row, since the rows, notably those passed to the list
        // constructor, outlive the dialog.
        for (CompileObject obj : compileObjectList) {
            obj.setData(EXCEPTION_KEY, null);
            obj.setData(STATUS_KEY, null);
        }
        return super.close();
    }

}
