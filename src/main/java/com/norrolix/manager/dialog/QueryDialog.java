/*
 * Builds query SQL interactively inside a modal dialog. The user picks database objects into a top
 * table, then output columns and condition columns into two tables in a split pane, and may tick
 * one of four mutually exclusive option boxes. Each toolbar action follows the same sequence: it
 * changes one QueryTableViewer, calls that table's stored selection listener directly with a null
 * event so the delete, up and down items match the new contents, then calls resetSql to rebuild
 * the formatted SQL through the table DAO. On OK the viewer text is copied into sql, where getSql
 * can read it after the widgets are gone.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.format.SQLFormatter;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.QueryObject;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class QueryDialog extends AbstractDialog {
    /**
     * Top table of chosen objects; its rows are the QueryObjects that output and condition rows
     * are matched against when objects are deleted, and it is passed to every ColumnChooseDialog.
     */
    private QueryTableViewer objTv;
    private ToolItem objAddItem;
    private ToolItem objDeleteItem;
    private ToolItem objUpItem;
    private ToolItem objDownItem;
    /**
     * Kept in a field so the toolbar handlers can call it directly with a null event; it is only
     * assigned later in createDialogArea, which works because toolbar events cannot fire before
     * that method returns.
     */
    private SelectionListener objTvListener;

    /**
     * Output-column toolbar items; the choose and add items stay disabled until at least one
     * object is in objTv.
     */
    private ToolItem outConfItem;
    private ToolItem outAddItem;
    private ToolItem outDeleteItem;
    private ToolItem outUpItem;
    private ToolItem outDownItem;
    private QueryTableViewer outTv;
    private SelectionListener outTvListener;

    /**
     * Condition-column toolbar items, enabled and disabled in step with the output items above.
     */
    private ToolItem condConfItem;
    private ToolItem condAddItem;
    private ToolItem condDeleteItem;
    private ToolItem condUpItem;
    private ToolItem condDownItem;
    private QueryTableViewer condTv;
    private SelectionListener condTvListener;

    /**
     * Shows the generated SQL; its text is what okPressed copies into sql.
     */
    private SqlTextViewer sqlTv;
    private Button readOnlyBtn;
    private Button checkBtn;
    private Button checkLocalBtn;
    private Button checkCascadeBtn;
    /**
     * Passed to ObjectChooseDialog and ColumnChooseDialog so they can query the database.
     */
    private Session session;
    /**
     * Turns the three tables and four flags into SQL text in resetSql.
     */
    private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
    /**
     * Starts empty, so getSql returns an empty string if resetSql and okPressed never ran.
     */
    private String sql = "";

    /**
     * The style bits add maximise, close and resize controls; the session is only stored here and
     * used once child dialogs open.
     */
    public QueryDialog(Shell parent, Session session) {
        super(parent, SWT.MAX | SWT.CLOSE | SWT.RESIZE);
        this.session = session;
    }

    /**
     * Sets a fixed starting size of 1100 by 720 pixels together with the title, icon and help
     * context.
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("manager.dialog.query_dialog.title"));
        newShell.setSize(1100, 720);
        newShell.setImage(ImageFactory.getImage(Images.SQL));
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.QueryDialog");
    }

    protected boolean isModalDialog() {
        return true;
    }

    /**
     * Lays the parent out as a four-column grid. The first row holds a label, a two-column
     * placeholder and the toolbar, giving 1+2+1 cells. Every later full-width control spans 4
     * columns. All listeners are wired at the end of this method, after every widget exists.
     */
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        GridLayout gl = new GridLayout(4, false);
        comp.setLayout(gl);
        // 对象选择
        Label objLabel = new Label(comp, SWT.NULL);
        objLabel.setText(Messages.getMessage("manager.dialog.query_dialog.label_obj"));
        // Both the label and the placeholder grab horizontal space, so the toolbar is pushed to
        // the right edge.
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        objLabel.setLayoutData(gd);
        Label objLabelPlaceHolder = new Label(comp, SWT.NULL);
        objLabelPlaceHolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        ToolBar objToolBar = new ToolBar(comp, SWT.FLAT | SWT.HORIZONTAL);
        gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        objToolBar.setLayoutData(gd);
        objAddItem = new ToolItem(objToolBar, SWT.PUSH);
        objAddItem.setImage(ImageFactory.getImage(Images.ADD));
        objAddItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_objadd"));
        objDeleteItem = new ToolItem(objToolBar, SWT.PUSH);
        objDeleteItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
        objDeleteItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_objdel"));
        objUpItem = new ToolItem(objToolBar, SWT.PUSH);
        objUpItem.setImage(ImageFactory.getImage(Images.UP));
        objUpItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_objup"));
        objDownItem = new ToolItem(objToolBar, SWT.PUSH);
        objDownItem.setImage(ImageFactory.getImage(Images.DOWN));
        objDownItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_objdown"));
        objToolBar.layout();

        // The object table spans all four columns and grabs vertical space alongside the split
        // pane and SQL viewer.
        objTv = new QueryTableViewer(comp, 1, this);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
        objTv.getTable().setLayoutData(gd);

        // Holds the output-column pane as its first control and the condition pane as its second.
        SplitComposite splitComp = new SplitComposite(comp, SWT.HORIZONTAL);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
        splitComp.setLayoutData(gd);
        // 输出列
        Composite outComp = new Composite(splitComp, SWT.NULL);
        // Three columns here: label, grabbing placeholder, toolbar; zero margins keep it flush
        // with the outer grid.
        gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        outComp.setLayout(gl);
        Label colLabel = new Label(outComp, SWT.NULL);
        colLabel.setText(Messages.getMessage("manager.dialog.query_dialog.label_col"));
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        colLabel.setLayoutData(gd);
        Label colLabelPlaceHolder = new Label(outComp, SWT.NULL);
        colLabelPlaceHolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        ToolBar outToolBar = new ToolBar(outComp, SWT.FLAT | SWT.HORIZONTAL);
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        outToolBar.setLayoutData(gd);
        outConfItem = new ToolItem(outToolBar, SWT.PUSH);
        outConfItem.setImage(ImageFactory.getImage(Images.CHOOSE));
        outConfItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_outconf"));
        // Choosing output columns needs objects to pick from, so these start disabled; the
        // add-object handler enables them.
        outConfItem.setEnabled(false);
        outAddItem = new ToolItem(outToolBar, SWT.PUSH);
        outAddItem.setImage(ImageFactory.getImage(Images.ADD));
        outAddItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_outadd"));
        outAddItem.setEnabled(false);
        outDeleteItem = new ToolItem(outToolBar, SWT.PUSH);
        outDeleteItem.setImage(ImageFactory.getImage(Images.DELETE));
        outDeleteItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_outdel"));
        outUpItem = new ToolItem(outToolBar, SWT.PUSH);
        outUpItem.setImage(ImageFactory.getImage(Images.UP));
        outUpItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_outup"));
        outDownItem = new ToolItem(outToolBar, SWT.PUSH);
        outDownItem.setImage(ImageFactory.getImage(Images.DOWN));
        outDownItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_outdown"));
        outToolBar.layout();

        // Spans the three inner columns beneath the label row.
        outTv = new QueryTableViewer(outComp, 2, this);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        outTv.getTable().setLayoutData(gd);
        // 条件列
        Composite conComp = new Composite(splitComp, SWT.NULL);
        gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        conComp.setLayout(gl);
        Label conColLabel = new Label(conComp, SWT.NULL);
        conColLabel.setText(Messages.getMessage("manager.dialog.query_dialog.label_concol"));
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        conColLabel.setLayoutData(gd);
        Label conLabelPlaceHolder = new Label(conComp, SWT.NULL);
        conLabelPlaceHolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        ToolBar condToolBar = new ToolBar(conComp, SWT.FLAT | SWT.HORIZONTAL);
        gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        condToolBar.setLayoutData(gd);
        condConfItem = new ToolItem(condToolBar, SWT.PUSH);
        condConfItem.setImage(ImageFactory.getImage(Images.CHOOSE));
        condConfItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_condconf"));
        // Disabled for the same reason as the output items; objDeleteItem turns them off again
        // once the object table is emptied.
        condConfItem.setEnabled(false);
        condAddItem = new ToolItem(condToolBar, SWT.PUSH);
        condAddItem.setImage(ImageFactory.getImage(Images.ADD));
        condAddItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_condadd"));
        condAddItem.setEnabled(false);
        condDeleteItem = new ToolItem(condToolBar, SWT.PUSH);
        condDeleteItem.setImage(ImageFactory.getImage(Images.DELETE));
        condDeleteItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_conddel"));
        condUpItem = new ToolItem(condToolBar, SWT.PUSH);
        condUpItem.setImage(ImageFactory.getImage(Images.UP));
        condUpItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_condup"));
        condDownItem = new ToolItem(condToolBar, SWT.PUSH);
        condDownItem.setImage(ImageFactory.getImage(Images.DOWN));
        condDownItem.setToolTipText(Messages.getMessage("manager.dialog.query_dialog.item_conddown"));
        condToolBar.layout();

        condTv = new QueryTableViewer(conComp, 3, this);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        condTv.getTable().setLayoutData(gd);
        splitComp.setFirstControl(outComp);
        splitComp.setSecondControl(conComp);
        // Gives the output pane 45 percent of the width and the condition pane the rest.
        splitComp.setDivideLocation(0.45);
        splitComp.layout();

        Label sqlLabel = new Label(comp, SWT.NULL);
        sqlLabel.setText(Messages.getMessage("manager.dialog.query_dialog.label_sql"));
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
        sqlLabel.setLayoutData(gd);

        // READ_ONLY means the shown SQL changes only through resetSql, not by typing.
        int style = SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER;
        sqlTv = new SqlTextViewer(comp, style);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
        sqlTv.getTextWidget().setLayoutData(gd);
        // Empty filler spanning three columns, so the option-box composite lands in the fourth
        // column at the right.
        Label vLabel = new Label(comp, SWT.NULL);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        vLabel.setLayoutData(gd);

        Composite bcomp = new Composite(comp, SWT.NULL);
        gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        bcomp.setLayoutData(gd);
        // Four columns put all four option boxes on one row.
        gl = new GridLayout(4, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        bcomp.setLayout(gl);
        readOnlyBtn = new Button(bcomp, SWT.CHECK);
        readOnlyBtn.setText(Messages.getMessage("manager.dialog.query_dialog.btn_read_only"));
        checkBtn = new Button(bcomp, SWT.CHECK);
        checkBtn.setText(Messages.getMessage("manager.dialog.query_dialog.btn_check"));
        checkCascadeBtn = new Button(bcomp, SWT.CHECK);
        checkCascadeBtn.setText(Messages.getMessage("manager.dialog.query_dialog.btn_check_cascaded"));
        checkLocalBtn = new Button(bcomp, SWT.CHECK);
        checkLocalBtn.setText(Messages.getMessage("manager.dialog.query_dialog.btn_check_local"));

        // Opens the object chooser. On OK it appends the result, and only a non-empty result
        // refreshes the object items, enables column choose and add for both panes, and rebuilds
        // the SQL.
        objAddItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ObjectChooseDialog dialog = new ObjectChooseDialog(getShell(), session);
                if (IDialogConstants.OK_ID == dialog.open()) {
                    QueryObject[] queryObjects = dialog.getQueryObject();

                    objTv.add(queryObjects);
                    if (queryObjects.length != 0) {
                        objTvListener.widgetSelected(null);
                        outConfItem.setEnabled(true);
                        outAddItem.setEnabled(true);

                        condConfItem.setEnabled(true);
                        condAddItem.setEnabled(true);
                        resetSql();
                    }
                }
            }
        });

        // Removes the selected objects, then prunes output and condition rows whose column schema
        // and object name no longer match any remaining object. Example: objects S.T1 and S.T2
        // with output columns from T1 and T2; deleting S.T2 leaves only the T1 column rows.
        objDeleteItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object[] objects = objTv.getSelectionElements();
                // Returning here leaves the tables, items and SQL untouched when nothing is
                // selected.
                if (objects == null || objects.length == 0) {
                    return;
                }
                objTv.remove(objects);
                objTvListener.widgetSelected(null);

                boolean remove = true;
                for (Object outObj : outTv.getElements()) {
                    // Reset for every row, so one matched row cannot keep a later unmatched row
                    // alive.
                    remove = true;
                    for (Object objObj : objTv.getElements()) {
                        if (StringUtil.equals(((QueryObject) outObj).getColumnSchemaName(), ((QueryObject) objObj).getObjectSchemaName())
                                && StringUtil.equals(((QueryObject) outObj).getColumnObjectName(), ((QueryObject) objObj).getObjectName())) {
                            remove = false;
                            break;
                        }
                    }
                    if (remove) {
                        outTv.remove(outObj);
                    }
                }
                // With no objects left, no new columns can be chosen; whether delete, up and down
                // are enabled is decided by the pane listener calls that follow.
                if (objTv.getElementCount() == 0) {
                    outConfItem.setEnabled(false);
                    outAddItem.setEnabled(false);
                }

                // Called after pruning because removed rows may have held the selection.
                outTvListener.widgetSelected(null);

                for (Object condObj : condTv.getElements()) {
                    remove = true;
                    for (Object objObj : objTv.getElements()) {
                        if (StringUtil.equals(((QueryObject) condObj).getColumnSchemaName(), ((QueryObject) objObj).getObjectSchemaName())
                                && StringUtil.equals(((QueryObject) condObj).getColumnObjectName(), ((QueryObject) objObj).getObjectName())) {
                            remove = false;
                            break;
                        }
                    }
                    if (remove) {
                        condTv.remove(condObj);
                    }
                }

                if (objTv.getElementCount() == 0) {
                    condConfItem.setEnabled(false);
                    condAddItem.setEnabled(false);
                }

                condTvListener.widgetSelected(null);

                // Rebuilt last so the SQL reflects the objects and both pruned column lists.
                resetSql();
            }
        });

        objUpItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Moves the selection one row up; the listener call then recomputes the items,
                // since the selected index has changed.
                objTv.upAndDown(true);
                objTvListener.widgetSelected(null);
                resetSql();
            }
        });

        objDownItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                objTv.upAndDown(false);
                objTvListener.widgetSelected(null);
                resetSql();
            }
        });

        // Shared enablement rule for the object items. With no selection, delete, up and down are
        // all off. Otherwise the index of the first selected row decides: up needs index > 0, down
        // needs index < count-1. Example: with 3 rows and index 2 selected, up is on and down is
        // off; a single row disables both.
        objTvListener = new SelectionAdapter() {
            // A default selection, such as a double click or Enter, is treated like a plain
            // selection.
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                Object[] objs = objTv.getSelectionElements();
                int selectionIndex = 0;
                if (objs == null || objs.length == 0) {
                    objDeleteItem.setEnabled(false);
                    objUpItem.setEnabled(false);
                    objDownItem.setEnabled(false);
                } else {
                    selectionIndex = objTv.indexOf(objs[0]);
                    objDeleteItem.setEnabled(true);
                    objUpItem.setEnabled(0 < selectionIndex);
                    objDownItem.setEnabled(selectionIndex < objTv.getElementCount() - 1);
                }
            }
        };

        objTv.addSelectionListener(objTvListener);
        // Run once right away so the empty table starts with delete, up and down disabled.
        objTvListener.widgetSelected(null);

        // Passes the current output rows as the existing choice and replaces the whole list with
        // what is checked on OK; the true flag is what distinguishes this from the condition
        // dialogs, which pass false.
        outConfItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ColumnChooseDialog dialog = new ColumnChooseDialog(getShell(), session, objTv.getElements(), outTv.getElements(), true);
                if (IDialogConstants.OK_ID == dialog.open()) {
                    outTv.setElements(dialog.getCheckQueryObjectList().toArray(new QueryObject[0]));
                    resetSql();
                }
            }
        });

        // Passes null instead of the current rows and appends the checked columns rather than
        // replacing the list.
        outAddItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ColumnChooseDialog dialog = new ColumnChooseDialog(getShell(), session, objTv.getElements(), null, true);
                if (IDialogConstants.OK_ID == dialog.open()) {
                    outTv.add(dialog.getCheckQueryObjectList().toArray(new QueryObject[0]));
                    resetSql();
                }
            }
        });

        outDeleteItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Deletes whatever is selected; the listener call then disables the items if the
                // selection is gone.
                outTv.remove(outTv.getSelectionElements());
                outTvListener.widgetSelected(null);
                resetSql();
            }
        });

        outUpItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                outTv.upAndDown(true);
                outTvListener.widgetSelected(null);
                resetSql();
            }
        });

        outDownItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                outTv.upAndDown(false);
                outTvListener.widgetSelected(null);
                resetSql();
            }
        });

        // Same enablement rule as objTvListener, applied to outTv and its items.
        outTvListener = new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                Object[] objs = outTv.getSelectionElements();
                int selectionIndex = 0;
                if (objs == null || objs.length == 0) {
                    outDeleteItem.setEnabled(false);
                    outUpItem.setEnabled(false);
                    outDownItem.setEnabled(false);
                } else {
                    selectionIndex = outTv.indexOf(objs[0]);
                    outDeleteItem.setEnabled(true);
                    outUpItem.setEnabled(0 < selectionIndex);
                    outDownItem.setEnabled(selectionIndex < outTv.getElementCount() - 1);
                }
            }
        };

        outTv.addSelectionListener(outTvListener);
        // Initial sync for the empty output table.
        outTvListener.widgetSelected(null);

        // Condition counterpart of the output choose handler; the false flag is passed where the
        // output dialogs pass true.
        condConfItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ColumnChooseDialog dialog = new ColumnChooseDialog(getShell(), session, objTv.getElements(), condTv.getElements(), false);
                if (IDialogConstants.OK_ID == dialog.open()) {
                    condTv.setElements(dialog.getCheckQueryObjectList().toArray(new QueryObject[0]));
                    resetSql();
                }
            }
        });

        // Appends chosen condition columns without passing existing rows.
        condAddItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ColumnChooseDialog dialog = new ColumnChooseDialog(getShell(), session, objTv.getElements(), null, false);
                if (IDialogConstants.OK_ID == dialog.open()) {
                    condTv.add(dialog.getCheckQueryObjectList().toArray(new QueryObject[0]));
                    resetSql();
                }
            }
        });

        // Removes the selected condition rows and then re-syncs the items and SQL.
        condDeleteItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                condTv.remove(condTv.getSelectionElements());
                condTvListener.widgetSelected(null);
                resetSql();
            }
        });

        condUpItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                condTv.upAndDown(true);
                condTvListener.widgetSelected(null);
                resetSql();
            }
        });

        condDownItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                condTv.upAndDown(false);
                condTvListener.widgetSelected(null);
                resetSql();
            }
        });

        // Same enablement rule, applied to condTv and its items.
        condTvListener = new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                Object[] objs = condTv.getSelectionElements();
                int selectionIndex = 0;
                if (objs == null || objs.length == 0) {
                    condDeleteItem.setEnabled(false);
                    condUpItem.setEnabled(false);
                    condDownItem.setEnabled(false);
                } else {
                    selectionIndex = condTv.indexOf(objs[0]);
                    condDeleteItem.setEnabled(true);
                    condUpItem.setEnabled(0 < selectionIndex);
                    condDownItem.setEnabled(selectionIndex < condTv.getElementCount() - 1);
                }
            }
        };

        condTv.addSelectionListener(condTvListener);
        // Initial sync for the empty condition table.
        condTvListener.widgetSelected(null);

        // Checking one of the four boxes clears the other three, so at most one is on; all four
        // may still be off. The SQL is rebuilt only when the viewer already holds non-blank text,
        // so toggling before anything has been generated shows nothing.
        readOnlyBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (readOnlyBtn.getSelection()) {
                    checkBtn.setSelection(false);
                    checkCascadeBtn.setSelection(false);
                    checkLocalBtn.setSelection(false);
                }
                if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(sqlTv.getText()))) {
                    resetSql();
                }
            }
        });

        // Clears read-only, local and cascaded when checked, then regenerates only if SQL is
        // already shown.
        checkBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (checkBtn.getSelection()) {
                    readOnlyBtn.setSelection(false);
                    checkLocalBtn.setSelection(false);
                    checkCascadeBtn.setSelection(false);
                }
                if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(sqlTv.getText()))) {
                    resetSql();
                }
            }
        });

        // Clears the other three boxes when checked; same non-blank guard before rebuilding.
        checkLocalBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (checkLocalBtn.getSelection()) {
                    readOnlyBtn.setSelection(false);
                    checkBtn.setSelection(false);
                    checkCascadeBtn.setSelection(false);
                }
                if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(sqlTv.getText()))) {
                    resetSql();
                }
            }
        });

        // Clears the other three boxes when checked; same non-blank guard before rebuilding.
        checkCascadeBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (checkCascadeBtn.getSelection()) {
                    readOnlyBtn.setSelection(false);
                    checkBtn.setSelection(false);
                    checkLocalBtn.setSelection(false);
                }
                if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(sqlTv.getText()))) {
                    resetSql();
                }
            }
        });

        return comp;
    }

    /**
     * Passes the object, output and condition rows in their current table order, plus the four box
     * states, to buildQueryDDL, formats the result, stores it in sql and shows it. Every table
     * change calls this, so field and viewer stay equal until okPressed.
     */
    public void resetSql() {
        sql = SQLFormatter.format(tableDao.buildQueryDDL(objTv.getElements(), outTv.getElements(), condTv.getElements(),
                readOnlyBtn.getSelection(), checkBtn.getSelection(), checkCascadeBtn.getSelection(), checkLocalBtn.getSelection()));
        sqlTv.setText(sql);
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed closes the dialog, because the viewer cannot be read once it
        // is gone.
        sql = sqlTv.getText();
        super.okPressed();
    }

    /**
     * After OK this is the viewer text; after a cancel it still holds the last resetSql result, or
     * an empty string if none was made.
     */
    public String getSql() {
        return sql;
    }
}
