/*
 * Lists the .xml configuration files of one directory, newest first, in a paged table beside a
 * read-only description pane, with a button to delete the selected file. The caller's fileNames
 * array supplies the directory in slot 0 and receives the selected file's absolute path in slot 1.
 * The selection listener keeps slot 1 in step with the table, and slot 1 decides whether OK is
 * enabled. Subclasses supply the description text for the current selection. Widgets are built
 * first, the files are loaded next, and after creation the first row is selected.
 */
package com.norrolix.manager.dialog.generate.dialog;

import com.norrolix.common.gui.dialog.AbstractTitleAreaDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.generate.GenConfWidgetUtil;
import com.norrolix.manager.service.generate.ConfigService;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.tool.model.BaseTextFilter;
import com.norrolix.tool.model.PagedTableViewerFilter;
import com.norrolix.tool.view.PagedTableViewer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 数据生成配置界面 - 加载配置
 */
public abstract class LoadConfigDialog extends AbstractTitleAreaDialog {
    private static final Log log = LogFactory.getLog(LoadConfigDialog.class);

    protected ConfigService configService;

    /**
     * fileNames[0]: 配置文件目录;
     * fileNames[1]: 配置文件"全路径+名称";
     */
    protected String[] fileNames;
    // 配置文件数组
    protected File[] files;
    // table展示文件
    protected PagedTableViewer configTableViewer;
    // 描述信息组件
    protected StyledText descText;
    // 删除button
    protected Button deleteButton;

    /**
     * 构造方法
     */
    public LoadConfigDialog(Shell parent, String[] fileNames) {
        super(parent);
        // The array reference is kept, not copied, so writes to fileNames[1] are visible to
        // whoever passed the array in.
        this.fileNames = fileNames;
        this.configService = GenerateComponentContext.getConfigService();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(getDialogTitleText());
        // Sets an initial size of 800 by 600; the shell stays resizable through getShellStyle.
        newShell.setSize(800, 600);
    }

    @Override
    protected int getShellStyle() {
        return super.getShellStyle() | SWT.RESIZE;
    }

    /**
     * 对话框标题
     */
    protected String getDialogTitleText() {
        return Messages.getMessage("manager.dialog.generate.persistent.load");
    }

    /**
     * 对话框描述信息
     */
    protected String getDialogDescription() {
        return Messages.getMessage("manager.dialog.generate.load.desc");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootContainer = (Composite) super.createDialogArea(parent);
        // A single-column grid stacks the split area above the button row.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        rootContainer.setLayout(gridLayout);

        doCreateMainDialogArea(rootContainer);
        return rootContainer;
    }
    
    protected void doCreateMainDialogArea(Composite rootContainer) {
        // 设置标题描述
        setMessage(getDialogDescription(), IMessageProvider.NONE);

        //创建主容器
        Composite splitContainer = GenConfWidgetUtil.getSubContainer(rootContainer, 1, 2);
        // 配置名称table容器
        Composite tableContainer = GenConfWidgetUtil.getSubContainer(splitContainer, SWT.BORDER, 1, 1);
        GenConfWidgetUtil.setCompositeGridAlignment(tableContainer, SWT.FILL, SWT.FILL, true, true);
        // 配置描述区域
        Composite descContainer = GenConfWidgetUtil.getSubContainer(splitContainer, SWT.BORDER, 1, 1);
        ((GridData) descContainer.getLayoutData()).widthHint = 400;
        GenConfWidgetUtil.setCompositeGridAlignment(descContainer, SWT.FILL, SWT.FILL, true, true);

        createConfigTableViewer(tableContainer);
        createConfigDescriptionArea(descContainer);
        createToolButtonArea(rootContainer);
        // Comes last because loadConfigFiles fills configTableViewer, which must already exist.
        loadConfigFiles();
    }

    /**
     * Runs after the dialog is created and the table is filled, so the first row, the newest file,
     * starts selected.
     */
    @Override
    protected void afterCreate() {
        //默认选中第一个
        configTableViewer.setSelection(0);
    }

    /**
     * 加载配置文件
     */
    protected void loadConfigFiles() {
        // Slot 0 is read as the directory. listFiles returns null when it is not a directory or
        // cannot be read, and that null is passed on to the table unchanged.
        File directory = new File(fileNames[0]);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches the extension case-insensitively, so CONFIG.XML is listed too.
                return name.toLowerCase().endsWith(".xml");
            }
        };
        files = directory.listFiles(filter);
        if (files != null) {
            // 按照修改时间降序排序
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    return doCompare(0, file1, file2);
                }
            });
        }
        configTableViewer.setElements(files);
        configTableViewer.refresh();
    }

    protected void createConfigTableViewer(Composite tableContainer) {
        configTableViewer = new PagedTableViewer(tableContainer, SWT.H_SCROLL | SWT.V_SCROLL) {

            public boolean isRowHeaderVisible() {
                return false;
            }

            // Sorting on any column reuses the modification-time order from doCompare.
            protected int compare(int column, Object element1, Object element2) {
                return doCompare(column, (File) element1, (File) element2);
            }

            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // Only the name column gets a width; column 1 is zero wide and never has text.
                if(columnIndex == 0) {
                    return 400;
                }
                return 0;
            }

            public int getColumnCount() {
                return 2;
            }

            @Override
            protected Image getColumnImage(Object element, int columnIndex) {
                return super.getColumnImage(element, columnIndex);
            }

            /**
             * 获取列文本值
             */
            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                if(columnIndex == 0) {
                    File file = (File) element;
                    return file.getName();
                }
                return null;
            }

            // With no filter every file is shown. Otherwise a file is hidden when its name does
            // not contain the filter text, matched case-sensitively: filter "cfg" hides
            // "CFG_a.xml".
            protected boolean isElementFiltered(Object element, PagedTableViewerFilter filter, boolean onlyUI) {
                if (filter == null) {
                    return false;
                }
                File file = (File) element;
                String name = file.getName();
                return name.indexOf(((BaseTextFilter) filter).getNameFilter()) == -1;
            }
        };
        configTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
        //设置列表头元素值
        configTableViewer.setElements(new String[] {Messages.getMessage("manager.dialog.generate.load.config.name")}, null);
        addTableViewerListeners();
    }

    protected void addTableViewerListeners() {
        if (configTableViewer != null) {
            configTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    StructuredSelection selection = (StructuredSelection) event.getSelection();
                    if(deleteButton != null) {
                        // Delete is usable only while a row is selected.
                        deleteButton.setEnabled(!selection.isEmpty());
                    }
                    // getFirstElement is null for an empty selection, which clears both the chosen
                    // path and the description.
                    File file = (File) selection.getFirstElement();
                    if (file == null) {
                        fileNames[1] = null;
                        if (descText != null) {
                            descText.setText("");
                        }
                    } else {
                        // The absolute path in slot 1 publishes the choice to the caller;
                        // setDescriptionText runs afterwards, so a subclass can read the new path
                        // there.
                        fileNames[1] = file.getAbsolutePath();
                        setDescriptionText();
                    }
                    // Runs on every selection change so the OK button follows slot 1.
                    validateDialog();
                }
            });
        }
    }

    protected void createConfigDescriptionArea(Composite descContainer) {
        descText = new StyledText(descContainer, SWT.V_SCROLL);
        GenConfWidgetUtil.setCompositeGridAlignment(descText, SWT.FILL, SWT.FILL, true, true);
        // Read-only: the pane shows only text set by the subclass or cleared by the listener.
        descText.setEditable(false);
    }

    protected void createToolButtonArea(Composite rootContainer) {
        Composite tbComposite = GenConfWidgetUtil.getSubContainer(rootContainer, 1, 4);
        GenConfWidgetUtil.setCompositeGridAlignment(tbComposite, SWT.FILL, SWT.BOTTOM, true, false);

        // The &D sets D as the button's keyboard mnemonic.
        deleteButton =  GenConfWidgetUtil.getNormalButton(tbComposite,
                Messages.getMessage("manager.dialog.generate.persistent.delete.button") + "(&D)",
            1, 100);
        deleteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only the first selected file is deleted, even if several are selected.
                Object[] selection = configTableViewer.getSelectionElements();
                if (selection != null && selection.length != 0) {
                    File fileToDel = (File) selection[0];
                    String name = fileToDel.getName();
                    boolean delete = SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.dialog.generate.persistent.delete.confirm", new Object[] {name}));
                    if (delete) {
                        // Nothing is reported when the file is already gone or the delete fails,
                        // and the table is left as it was.
                        if (fileToDel.exists() && fileToDel.delete()) {
                            //重新加载文件目录
                            SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.dialog.generate.persistent.delete.info", new Object[] {name}));
                            // Rereading the directory drops the deleted file from the table; the
                            // selection is then cleared so no stale row stays chosen.
                            loadConfigFiles();
                            //重置选中项为空白，重置区域描述text为空
                            configTableViewer.setSelection(-1);
                        }
                    }
                }
            }
        });
    }

    /**
     * table内排序方法
     *
     * @param column 列id
     * @param file1 文件1
     * @param file2 文件2
     */
    protected int doCompare(int column, File file1, File file2) {
        // Compares time2 with time1 to sort descending: if file1 was modified at time 10 and file2
        // at time 20, the result is positive and file2 sorts first.
        Path path1 = file1.toPath();
        Path path2 = file2.toPath();

        try {
            BasicFileAttributes attr1 = Files.readAttributes(path1, BasicFileAttributes.class);
            BasicFileAttributes attr2 = Files.readAttributes(path2, BasicFileAttributes.class);
            FileTime time1 = attr1.lastModifiedTime();
            FileTime time2 = attr2.lastModifiedTime();
            return time2.compareTo(time1);
        } catch (IOException e) {
            // A file whose attributes cannot be read compares as equal, leaving that pair's order
            // to the sort.
            log.error(e);
            return 0;
        }
    }

    /**
     * 根据是否选中配置文件设置确定按钮的可用状态
     */
    protected void validateDialog() {
        // While there is no OK button yet, the check is skipped.
        if (getOkButton() == null) {
            return;
        }
        // OK is enabled only when slot 1 holds a path; null or empty disables it.
        getOkButton().setEnabled(StringUtil.isNotEmpty(fileNames[1]));
    }

    /**
     * 设置描述文本
     */
    protected abstract void setDescriptionText();

}
