/*
 * Shows restore paths as an editable table in one of two layouts, chosen by the forFile
 * constructor flag. In file mode it has three columns: source path, restore path and file type.
 * Only the restore path can be edited, and that edit writes to the RestoreFile's name. In
 * directory mode it has a single directory column, and every edit writes to the same name
 * property. The inner cell editor opens a database file save dialog or a directory chooser,
 * matching the layout.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.RestoreFile;
import com.norrolix.tool.Globals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

/**
 * 还原文件路径表格控件
 */
class FilePathTableViewer extends CommonTableViewer {
  private String[] restoreFileColumnNames = {
      Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_sourcepath"),
      Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_restorepath"),
      Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_filetype")
  };
  private String[] bakArchDirhColumnNames = {
      Messages.getMessage("manager.dialog.restore_dialog.tableview_bakarchdir_col_dir")
  };

  /**
   * Fixed at construction, and the table layout is built from it right away, so changing it later
   * would leave the columns and editors out of step.
   */
  private boolean forFile = true; // 是否修改还原文件

  private TableTextButtonCellEditor cellEditor;

  /**
   * 构造函数
   * @param parent 父级控件
   * @param forFile 是否修改还原文件  true: 修改还原文件<br>
   *                   false 修改备份目录、归档目录
   */
  public FilePathTableViewer(Composite parent, boolean forFile) {
    super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    this.forFile = forFile;
    initTableViewer();
  }

  /**
   * 初始化列表控件
   */
  private void initTableViewer() {
    cellEditor = new FilePathTableTextButtonCellEditor(this);
    // The same button editor is attached to column 1 in file mode or column 0 in directory mode,
    // so only that column offers the browse button.
    if (forFile) {
      setElements(restoreFileColumnNames, null);
      setCellEditor(1, cellEditor);// 设置还原路径编辑器
    } else {
      setElements(bakArchDirhColumnNames, null);
      setCellEditor(0, cellEditor);// 设置文件目录编辑器
    }
  }

  /**
   * 增加还原文件
   */
  public void addNewFile() {
    RestoreFile file = new RestoreFile();
    add(file);

    // 选中当前添加的对象
    selectElement(file);
  }

  /**
   * 判断当前列单元格是否可编辑
   * <p>用于判断当前单元格是否允许编辑：如果允许则双击后直接激活当前的单元格编辑器，<br>
   * 否则返回不编辑
   * @param element 对象
   * @param columnIndex 列号
   * @return boolean true: 可编辑; false: 不可编辑
   */
  protected boolean canModify(Object element, int columnIndex) {
    // File mode allows only column 1 to be edited; directory mode allows its only column.
    if (forFile)
      if (columnIndex == 1) return true;
      else return false;
    else return true;
  }

  /**
   * 设置对象的内容值
   * @param element 对象
   * @param columnIndex 列号
   * @param newValue 修改的内容
   */
  protected void modify(Object element, int columnIndex, Object newValue) {
    String text = StringUtil.trimToEmpty(newValue.toString());
    RestoreFile file = (RestoreFile)element;

    // In file mode, an edit to a column other than 1 does not change the model, but the text is
    // still passed to the base class.
    if (forFile)
      switch (columnIndex) {
      case 1: // 编辑还原路径
        file.setName(text);
        break;
      }
    else
      file.setName(text);
    // The trimmed text is what the base class receives, so it matches the value stored by setName.
    super.modify(element, columnIndex, text);

  }

  /**
   * 根据列号获取列对象内容
   * <p>根据指定的行号和列号到数据模型中获取对应的内容对象
   * @param element 对象
   * @param columnIndex 列号
   * @return 对象内容
   */
  protected Object getColumnText(Object element, int columnIndex) {
    String text = "";
    RestoreFile file = (RestoreFile)element;

    if (forFile)
      switch (columnIndex) {
      case 0: // 源路径
        text = file.getOrgName();
        break;
      case 1: // 还原路径
        text = file.getName();
        break;
      case 2: // 类型
        text = file.getType();
        break;
      }
    else text = file.getName();
    return text;
  }

  /**
   * 获取指定列号对应列头的宽度(像素)
   * @param columnIndex 列号
   * @return int 列头的宽度(像素)
   */
  protected int getColumnWidth(int columnIndex) {
    // File mode uses 250 pixels for the path columns and 80 for the type column at index 2;
    // directory mode uses 500 for its single column.
    int width = 400;
    if (forFile) {
      width = 250;
      if (columnIndex == 2) width = 80; // 还原文件类型
    } else
      width = 500;
    return width;
  }

  /**
   * 设置表格是否显示行头
   * @return boolean true: 显示;false 不显示
   */
  public boolean isRowHeaderVisible() {
    return false;
  }

  /**
   * 获取指定列号对应列头文字的显示格式
   * @param columnIndex 列号
   * @return int 列头文字显示格式
   */
  protected int getColumnStyle(int columnIndex) {
    return SWT.LEFT;
  }

  /**
   * A non-static inner class, so it can read the outer viewer's forFile to choose which dialog to
   * open.
   */
  class FilePathTableTextButtonCellEditor extends TableTextButtonCellEditor {
    private CommonTableViewer tv;

    public FilePathTableTextButtonCellEditor(CommonTableViewer tv) {
      super(tv.getTable());
      this.tv = tv;
    }

    /**
     * 打开浏览文件对话框
     * @see com.norrolix.common.gui.table.TableTextButtonCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
     */
    protected Object openDialogBox(Control cellEditorWindow) {
      if (FilePathTableViewer.this.forFile) {
        // Opens in SWT.SAVE mode with the shared database file filters, so the user can pick a
        // restore target that does not exist yet.
        FileDialog dialog = new FileDialog(tv.getTable().getShell(), SWT.SAVE);
        dialog.setFilterNames(Globals.DB_FILE_FILTER_NAMES);
        dialog.setFilterExtensions(Globals.DB_FILE_FILTER_EXTENSIONS);
        // SWT's FileDialog.open returns the chosen full path, or null if the user cancels.
        return dialog.open();
      } else {
        // In directory mode the result is the chosen directory path, or null if the user cancels.
        DirectoryDialog dialog = new DirectoryDialog(tv.getTable().getShell(), SWT.OPEN);
        return dialog.open();
      }
    }
  }
}
