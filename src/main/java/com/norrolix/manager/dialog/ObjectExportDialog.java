/*
 * Lets the user pick database objects of one schema and write their create scripts into a single
 * SQL file. When the dialog opens, and on each refresh, a progress task queries every object kind
 * through the DAO fields in a fixed order. Each result is wrapped in an ExportObject kept in
 * expObjList, which then fills a checkable table. Check clicks and the select-all and reverse
 * buttons keep each ExportObject's selected flag and the shared selectCount in step, and
 * refreshStatistic shows that count against the list size. Export checks the inputs, asks before
 * overwriting an existing file, builds the script for the selected objects in a second progress
 * task, and writes it in a charset chosen from the database setting.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.action.ExportScriptAction;
import com.norrolix.manager.view.navigator.tree.action.SqlScriptAction;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ObjectExportDialog extends AbstractDialog {
    
    /**
     * Schema whose objects are listed; it comes from the node's object in the constructor and is
     * passed to every DAO query.
     */
    private Schema schema;
    
    /**
     * Filter input; its key-release listener rebuilds the visible rows from expObjList.
     */
    private Text filterText;
    private Button refreshButton;
    /**
     * Checkable table of ExportObject rows; while a filter is active it holds only the matching
     * subset of expObjList.
     */
    private CommonTableViewer expObjTv;
    private Button selectAllButton;
    private Button reverseAllButton;
    /**
     * Shows the selected count against the total size of expObjList; refreshStatistic updates it
     * after every change to the selection or to the list.
     */
    private Label statisticLabel;
    /**
     * Target path; it is filled by the browse button or typed by hand, and is trimmed before
     * export.
     */
    private Text fileText;
    private Button fileButton;
    private Button expButton;
    
    /**
     * Every object loaded for the schema, in load order, whatever the filter shows. Selection
     * flags live on these entries, so export and the statistic also cover hidden rows. Each
     * refresh replaces it with a new list.
     */
    private List<ExportObject> expObjList;
    
    /**
     * One DAO per object kind, obtained once when the dialog is constructed; refreshObject uses
     * all of them.
     */
    private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
    private IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
    private IMViewDao mviewDao = DaoFactory.getDao(IMViewDao.class);
    private IProcedureDao procDao = DaoFactory.getDao(IProcedureDao.class);
    private IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);
    private ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);
    private ISequenceDao seqDao = DaoFactory.getDao(ISequenceDao.class);
    private ISynonymDao synDao = DaoFactory.getDao(ISynonymDao.class);
    private IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
    private ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
    
    /**
     * Session of the schema node; each progress task binds it to SessionContext before it runs any
     * query.
     */
    private Session session = null;
    /**
     * Run flag shared by both progress tasks. It is set to true before a task starts and cleared
     * by that task's setCanceled. After that, loading stops at the next object kind and script
     * building skips the remaining objects.
     */
    private boolean run = false;
    /**
     * Number of ExportObject entries whose selected flag is set. It moves by one for each flag
     * flip in the listeners and resets to zero on refresh, so it stays correct only if every flip
     * goes through those paths.
     */
    private long selectCount;
    
    /**
     * Reads both the session and the schema from the node; the node object must be a Schema or the
     * cast fails. The dialog is created with a null parent shell.
     */
    public ObjectExportDialog(SchemaNode schemaNode) {
        super(null, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.RESIZE | SWT.MAX | SWT.MIN);
        session = schemaNode.getSession();
        schema = (Schema) schemaNode.getNodeObject();
    }
    
    /**
     * @see org.eclipse.jface.window.Window#configureShell(Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title includes the schema's full name; the shell starts at 750 by 550 pixels, and
        // SWT.RESIZE in the style lets the user change that.
        newShell.setText(Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.title", 
                                             new Object[] { schema.getFullName() }));
        newShell.setSize(750, 550);
        newShell.setImage(ImageFactory.getImage(Images.SCHEMA));
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        // Five grid columns give four rows. Row one holds the filter label, the filter text
        // spanning three columns and refresh. Row two holds the table across all five. Row three
        // holds the statistic spanning three, select-all and reverse. Row four holds the file
        // label, the file text spanning two, browse and export.
        GridLayout gl = new GridLayout(5, false);
        comp.setLayout(gl);
        
        Label filterLabel = new Label(comp, SWT.NONE);
        filterLabel.setText(Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.filter"));
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        filterLabel.setLayoutData(gd);
        
        filterText = new Text(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        filterText.setLayoutData(gd);
        
        refreshButton = new Button(comp, SWT.NONE);
        refreshButton.setText(Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.fresh"));
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        refreshButton.setLayoutData(gd);
        
        // Only the table grabs vertical space, so it takes the extra height when the shell grows.
        expObjTv = new ObjectExportTableViewer(comp);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
        expObjTv.getTable().setLayoutData(gd);
        
        statisticLabel = new Label(comp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
        statisticLabel.setLayoutData(gd);
        
        selectAllButton = new Button(comp, SWT.NONE);
        selectAllButton.setText(Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.select_all"));
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        selectAllButton.setLayoutData(gd);
        
        reverseAllButton = new Button(comp, SWT.NONE);
        reverseAllButton.setText(Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.reverse_all"));
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        reverseAllButton.setLayoutData(gd);
        
        Label fileLabel = new Label(comp, SWT.NONE);
        fileLabel.setText(Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.file"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        fileLabel.setLayoutData(gd);
        
        fileText = new Text(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        fileText.setLayoutData(gd);
        
        fileButton = new Button(comp, SWT.NONE);
        fileButton.setText(Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.file_browse"));
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        fileButton.setLayoutData(gd);
        
        expButton = new Button(comp, SWT.NONE);
        expButton.setText(Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.export"));
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        expButton.setLayoutData(gd);
        
        // Filtering runs on key release, when the text already holds the typed character;
        // keyPressed deliberately does nothing.
        filterText.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
            }
            
            public void keyReleased(KeyEvent e) {
                // A non-empty filter rebuilds the rows from expObjList by a case-insensitive
                // substring match on the object name, upper-casing both sides. For example "emp"
                // keeps EMPLOYEE and T_EMP_LOG. An empty filter restores the whole list.
                String filterStr = StringUtil.trimToEmpty(filterText.getText());
                if (StringUtil.isNotEmpty(filterStr)) {
                    expObjTv.setElements(null);
                    filterStr = filterStr.toUpperCase();
                    for (ExportObject expObj : expObjList) {
                        if (expObj.getDbObj().getName().toUpperCase().contains(filterStr)) {
                            expObjTv.add(expObj);
                        }
                    }
                } else {
                    expObjTv.setElements(expObjList.toArray(new ExportObject[0]));
                }
                // Check boxes are set again from each ExportObject's selected flag, so the rows
                // shown after filtering match the stored selection.
                Object[] elements = expObjTv.getElements();
                for (int i = 0; i < elements.length; i++) {
                    expObjTv.setChecked(i, ((ExportObject) elements[i]).isSelected());
                }
            }
        });
        refreshButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The reload builds a new expObjList, so the count restarts at zero. The filter is
                // cleared first so that its text matches the full list that show() puts in the
                // table.
                selectCount = 0;
                filterText.setText("");
                // refreshObject must run before refreshStatistic, which reads the size of the
                // newly assigned list.
                refreshObject();
                refreshStatistic();
            }
        });
        selectAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Acts only on rows visible under the current filter. The count rises only for
                // objects not yet selected, so a row already selected is not counted twice. With
                // 10 visible rows of which 3 are selected, selectCount grows by 7.
                int total = expObjTv.getElementCount();
                for (int i = 0; i < total; i++) {
                    expObjTv.setChecked(i, true);
                    ExportObject expObj = (ExportObject) expObjTv.getElement(i);
                    if (!expObj.isSelected()) {
                        expObj.setSelected(true);
                        selectCount++;
                    }
                }
                refreshStatistic();
            }
        });
        reverseAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Flips every visible row and adjusts the count per flip. With 10 visible rows of
                // which 3 are selected, 7 end up selected and selectCount changes by +7 - 3 = +4.
                // Rows hidden by the filter keep their state.
                int total = expObjTv.getElementCount();
                for (int i = 0; i < total; i++) {
                    ExportObject expObj = (ExportObject) expObjTv.getElement(i);
                    if (expObj.isSelected()) {
                        expObjTv.setChecked(i, false);
                        expObj.setSelected(false);
                        selectCount--;
                    } else {
                        expObjTv.setChecked(i, true);
                        expObj.setSelected(true);
                        selectCount++;
                    }
                }
                refreshStatistic();
            }
        });
        fileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Save dialog limited to the SQL filters from Globals; a cancelled dialog returns
                // null and leaves the path text unchanged.
                FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
                dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
                dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
                String fileName = dialog.open();
                if (fileName != null) {
                    fileText.setText(fileName);
                }
            }
        });
        expButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The check scans expObjList rather than the visible rows, so objects selected and
                // then hidden by the filter still count and are still exported.
                boolean hasSelect = false;
                for (ExportObject expObj : expObjList) {
                    if (expObj.isSelected()) {
                        hasSelect = true;
                        break;
                    }
                }
                if (!hasSelect) {
                    SimpleMessageDialog.openError(getShell(),
                                                  Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.error_no_object"));
                    expObjTv.getTable().setFocus();
                    return;
                }
                
                // An empty path after trimming stops the export with an error and puts focus on
                // the text field.
                String fileName = StringUtil.trimToEmpty(fileText.getText());
                if (StringUtil.isEmpty(fileName)) {
                    SimpleMessageDialog.openError(getShell(),
                                                  Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.error_no_file"));
                    fileText.setFocus();
                    return;
                }
                File file = new File(fileName);
                // An existing file needs confirmation. The custom dialog maps the StringUtil.strYN
                // labels to return codes 0 and 3, with 3 as the default, and only 0 goes on to
                // overwrite.
                if (file.exists()) {
                    Shell shell = getShell();
                    String message = Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.file_save");
                    String existMessage = Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.file_exist");
                    int result = SimpleMessageDialog.openCustom(shell,
                                                                SWT.ICON_QUESTION,
                                                                message,
                                                                existMessage,
                                                                StringUtil.strYN,
                                                                new int[] { 0, 3 },
                                                                3);
                    if (result != 0) {
                        return;
                    }
                }
                
                // 生成导出脚本
                String sql = createSql();
                
                // 保存到文件
                try {
                    // The charset comes from the session's DATABASE entry: a charset value of 0
                    // selects the first entry of Globals.CHARSET_NAME_ARR_JAVA, and any other
                    // value selects the second.
                    Database db = (Database) session.get("DATABASE");
                    if (db.getCharset() == 0) {
                        FileUtil.writeText(new File(fileName), sql.toString(), Globals.CHARSET_NAME_ARR_JAVA[0]);
                    } else {
                        FileUtil.writeText(new File(fileName), sql.toString(), Globals.CHARSET_NAME_ARR_JAVA[1]);
                    }
                } catch (IOException e) {
                    // A write failure is reported together with the exception; the listener then
                    // returns without closing the dialog, so another path can be tried.
                    SimpleMessageDialog.openError(getShell(),
                                                  Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.file_save_fail"),
                                                  e);
                }
            }
        });
        
        return comp;
    }
    
    @Override
    protected void afterCreate() {
        // Loads before the first statistic for the same reason as refresh: refreshStatistic reads
        // expObjList.size().
        refreshObject();
        refreshStatistic();
    }
    
    private void refreshObject() {
        // run is set before the task starts, so a cancel left over from an earlier task does not
        // stop this one.
        run = true;
        ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {
            public void run() {
                SessionContext.setCurrentSession(session);
                // The field is replaced, not cleared, so earlier ExportObject entries and their
                // selected flags are dropped; the initial capacity is 128.
                expObjList = new ArrayList<ExportObject>(128);
                
                // 表
                List<Table> tableList = tableDao.getTables(schema, false);
                // Object kinds load in a fixed order: tables, external tables, views, MView
                // objects, two procedure queries, sequences, four trigger queries, two package
                // queries, types, synonyms, domains. Table rows and the exported script both
                // follow this order.
                for (Table table : tableList) {
                    expObjList.add(new ExportObject(table));
                }
                // The run flag is checked after each kind. On cancel the objects gathered so far
                // are still shown, so a cancelled load gives a partial list rather than an empty
                // table.
                if (!run) {
                    show();
                    return;
                }
                
                // 外部表
                List<ExternalTable> extTableList = tableDao.getExternalTables(schema, false);
                for (ExternalTable extTable : extTableList) {
                    expObjList.add(new ExportObject(extTable));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // 视图
                List<View> viewList = viewDao.getViews(schema, 2, null, false, false);
                for (View view : viewList) {
                    expObjList.add(new ExportObject(view));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // 物化视图
                List<MView> mviewList = mviewDao.getMViews(schema, null, false);
                for (MView mview : mviewList) {
                    expObjList.add(new ExportObject(mview));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // 存储过程
                List<Procedure> procList = procDao.getProcedures(schema,
                                                                 false,
                                                                 2);
                for (Procedure proc : procList) {
                    expObjList.add(new ExportObject(proc));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // The second procedure query passes true where the first passed false; both
                // results go into the same list.
                procList = procDao.getProcedures(schema, true, 2);
                for (Procedure proc : procList) {
                    expObjList.add(new ExportObject(proc));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // 序列
                List<Sequence> seqList = seqDao.getSequences(schema);
                for (Sequence seq : seqList) {
                    expObjList.add(new ExportObject(seq));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // 触发器
                List<Trigger> triggerList = triggerDao.getDatabaseTriggers(schema);
                // Four trigger queries follow: database, schema, table and view triggers, appended
                // in that order.
                for (Trigger trigger : triggerList) {
                    expObjList.add(new ExportObject(trigger));
                }
                if (!run) {
                    show();
                    return;
                }
                triggerList = triggerDao.getSchemaTriggers(schema);
                for (Trigger trigger : triggerList) {
                    expObjList.add(new ExportObject(trigger));
                }
                if (!run) {
                    show();
                    return;
                }
                triggerList = triggerDao.getTableTriggers(schema);
                for (Trigger trigger : triggerList) {
                    expObjList.add(new ExportObject(trigger));
                }
                if (!run) {
                    show();
                    return;
                }
                triggerList = triggerDao.getViewTriggers(schema);
                for (Trigger trigger : triggerList) {
                    expObjList.add(new ExportObject(trigger));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // 包
                List<com.norrolix.manager.model.Package> pkgList = pkgDao.getPackages(schema, false, null, false);
                for (com.norrolix.manager.model.Package pkg : pkgList) {
                    expObjList.add(new ExportObject(pkg));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // The second package query passes true where the first passed false, as with
                // procedures.
                pkgList = pkgDao.getPackages(schema, true, null, false);
                for (com.norrolix.manager.model.Package pkg : pkgList) {
                    expObjList.add(new ExportObject(pkg));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // 类型
                List<Type> typeList = typeDao.getTypes(schema, null, false);
                for (Type type : typeList) {
                    expObjList.add(new ExportObject(type));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // 同义词
                List<Synonym> synList = synDao.getSynonyms(schema, 2);
                for (Synonym syn : synList) {
                    expObjList.add(new ExportObject(syn));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // 域
                List<Domain> domainList = domainDao.getDomains(schema);
                for (Domain domain : domainList) {
                    expObjList.add(new ExportObject(domain));
                }
                if (!run) {
                    show();
                    return;
                }
                
                // Normal completion path; show() is also the exit taken on every cancel.
                show();
            }
            
            // Table widgets must be touched on the UI thread, so the update goes through
            // Display.syncExec, which blocks the task until the table holds the current list.
            private void show() {
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        expObjTv.setElements(expObjList.toArray(new ExportObject[0]));
                    }
                });
            }
            
            // show() is not reached on this path, so the table keeps its earlier rows while
            // expObjList already holds the partially built new list.
            public void handleException(Throwable t) {
                ExceptionDialog.showException(getShell(),
                                              Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.process_error_get_object_fail"),
                                              t);
            }
            
            public String getTitle() {
                return Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.process_title_get_object");
            }
            
            public String getName() {
                return Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.process_name_get_object");
            }
            
            @Override
            public void setCanceled(boolean isCanceled) {
                // Passes the cancel on to the base task and clears run, which the loading steps
                // check between object kinds; a query already running is not interrupted by the
                // flag.
                super.setCanceled(isCanceled);
                run = false;
            }
        });
    }
    
    /**
     * Shows selectCount against the full list size, not the filtered row count; for example, 3
     * selected of 120 loaded.
     */
    private void refreshStatistic() {
        statisticLabel.setText(Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.statistic",
                                                   new Object[] { Long.valueOf(selectCount),
                                                                  Integer.valueOf(expObjList.size()) }));
    }
    
    private String createSql() {
        // Uses the same run flag as loading, set again so that an earlier cancel does not block
        // the export.
        run = true;
        // The builder is final so the anonymous task can append to it; its text is returned after
        // runWithProgress returns.
        final StringBuilder sql = new StringBuilder(1024);
        ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {
            public void run() {
                SessionContext.setCurrentSession(session);
                for (ExportObject expObj : expObjList) {
                    // After a cancel the loop still walks the list but skips every entry, so
                    // nothing more is appended. Unselected objects are skipped too, and selection
                    // is read from the full list, not from the visible rows.
                    if (!run || !expObj.isSelected()) {
                        continue;
                    }
                    // Each selected object gets create statements from ExportScriptAction with its
                    // own new map, so no map is shared between objects. Two line separators leave
                    // a blank line between objects.
                    ExportScriptAction.createSql(sql, new HashMap<>(), expObj.getDbObj(), SqlScriptAction.SQL_TYPE_CREATE);
                    sql.append(StringUtil.LINE_SEPARATOR);
                    sql.append(StringUtil.LINE_SEPARATOR);
                }
            }
            
            public void handleException(Throwable t) {
                // Build failures are reported in an exception dialog; createSql returns whatever
                // the builder holds at that point.
                ExceptionDialog.showException(getShell(),
                                              Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.process_error_export_object_fail"),
                                              t);
            }
            
            public String getTitle() {
                return Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.process_title_export_object");
            }
            
            public String getName() {
                return Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.process_name_export_object");
            }
            
            @Override
            public void setCanceled(boolean isCanceled) {
                super.setCanceled(isCanceled);
                run = false;
            }
        });
        return sql.toString();
    }
    
    /**
     * Help and the base dialog's progress bar are switched off for this dialog.
     */
    public boolean isHelpAvailable() {
        return false;
    }
    
    protected boolean isShowProgressBar() {
        return false;
    }
    
    /**
     * @see com.norrolix.common.gui.dialog.AbstractDialog#hasCancelButton()
     */
    @Override
    protected boolean hasCancelButton() {
        // No cancel button; export runs from the dialog-area button rather than the button bar.
        return false;
    }
    
    /**
     * Creates the button bar and relabels the OK button as the close button.
     * 
     * @param parent the parent composite to contain the button bar
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // super must run first so the OK button exists before it is relabelled.
        getOkButton().setText(Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.button_close"));
    }
    
    /**
     * 数据库对象列表表格包装器。
     */
    class ObjectExportTableViewer extends CommonTableViewer {
        /**
         * 构造对象。
         * 
         * @param parent the parent composite
         */
        public ObjectExportTableViewer(Composite parent) {
            // SWT.CHECK puts a check box on each row, and its changes reach the listener added in
            // initTableViewer.
            super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
            initTableViewer();
        }
        
        private void initTableViewer() {
            // Sets up the name and type column headers with no rows; rows arrive later from
            // refreshObject's show().
            setElements(new String[] {
                    Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.tv_cloumn_name"),
                    Messages.getMessage("com.norrolix.manager.dialog.object_export_dialog.tv_cloumn_type") }, null);
            // Keeps the row's ExportObject flag and selectCount in step with each check change,
            // then refreshes the statistic.
            addCheckStateListener(new ICheckStateListener() {
                public void checkStateChanged(CheckStateChangedEvent event) {
                    if (event.getChecked()) {
                        ((ExportObject) event.getElement()).setSelected(true);
                        selectCount++;
                    } else {
                        ((ExportObject) event.getElement()).setSelected(false);
                        selectCount--;
                    }
                    refreshStatistic();
                }
            });
        }
        
        public boolean isRowHeaderVisible() {
            return true;
        }
        
        protected boolean canModify(Object element, int columnIndex) {
            // Cells cannot be edited; selection changes come through the check boxes and the
            // buttons.
            return false;
        }
        
        @Override
        protected int getColumnWidth(int columnIndex) {
            // The name column is fixed at 400 pixels; other columns use the base width.
            if (columnIndex == 0) {
                return 400;
            }
            return super.getColumnWidth(columnIndex);
        }
        
        @Override
        protected int getColumnStyle(int columnIndex) {
            return SWT.LEFT;
        }
        
        @Override
        protected Object getColumnText(Object element, int columnIndex) {
            String text = "";
            ExportObject expObj = (ExportObject) element;
            // Column 0 shows the object's name and column 1 its type symbol obtained with false;
            // any other index yields an empty string.
            switch (columnIndex) {
                case 0:
                    text = expObj.getDbObj().getName();
                    break;
                case 1:
                    text = expObj.getTypeSymbol(false);
                    break;
            }
            return text;
        }
        
        @Override
        protected Image getColumnImage(Object element, int columnIndex) {
            if (columnIndex == 0) {
                // The name column's icon is looked up in ImageFactory by the type symbol obtained
                // with true.
                return ImageFactory.getImage(((ExportObject) element).getTypeSymbol(true));
            }
            return super.getColumnImage(element, columnIndex);
        }
    }
}
