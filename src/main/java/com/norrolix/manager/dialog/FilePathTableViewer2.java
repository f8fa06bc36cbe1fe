/*
 * Shows restore paths as an editable table in one of two layouts, chosen by an integer type.
 * RESTORE_FILE gives three columns: source path, restore path and file type, with only the restore
 * path editable. Any other value gives a single directory column. In both layouts an edit writes
 * the trimmed text to the RestoreFile's name. The inner cell editor opens a database file save
 * dialog for RESTORE_FILE and a directory chooser for anything else.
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
class FilePathTableViewer2 extends CommonTableViewer {
  /**
   * These constants are public and static, but not final. Only RESTORE_FILE is compared anywhere
   * in the code here, so RESTORE_ARCH and RESTORE_DIR both lead to the directory layout.
   */
  public static int RESTORE_FILE = 1;
  public static int RESTORE_ARCH = 2;
  public static int RESTORE_DIR = 3;

  private String[] restoreFileColumnNames = {
      Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_sourcepath"),
      Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_restorepath"),
      Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_filetype")
  };
  private String[] bakArchDirhColumnNames = {
      Messages.getMessage("manager.dialog.restore_dialog.tableview_bakarchdir_col_dir")
  };

  /**
   * Set once in the constructor and compared only with RESTORE_FILE.
   */
  private int type; // 表格类型

  private TableTextButtonCellEditor cellEditor;

  /**
   * 构造函数
   * @param parent 父级控件
   * @param type 表格类型  RESTORE_FILE: 修改还原文件<br>
   *                   其他: 修改备份目录、归档目录
   */
  public FilePathTableViewer2(Composite parent, int type) {
    super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    this.type = type;
    initTableViewer();
  }

  /**
   * 初始化列表控件
   */
  private void initTableViewer() {
    cellEditor = new FilePathTableTextButtonCellEditor2(this);
    // The browse editor is attached to column 1 for restore files or to column 0 for any directory
    // type.
    if (type == RESTORE_FILE) {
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
    // For RESTORE_FILE only column 1 is editable; for other types the single column is.
    if (type == RESTORE_FILE)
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

    // For RESTORE_FILE, columns other than 1 leave the model unchanged, but the trimmed text still
    // goes to the base class.
    if (type == RESTORE_FILE)
      switch (columnIndex) {
      case 1: // 编辑还原路径
        file.setName(text);
        break;
      }
    else
      file.setName(text);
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

    if (type == RESTORE_FILE)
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
    // RESTORE_FILE uses 250 pixels per column and 80 for the type column; other types use 500 for
    // their single column.
    int width = 400;
    if (type == RESTORE_FILE) {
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
   * Inner class of the viewer, so it reads the outer type to choose between the file dialog and
   * the directory dialog.
   */
  class FilePathTableTextButtonCellEditor2 extends TableTextButtonCellEditor {
    private CommonTableViewer tv;

    public FilePathTableTextButtonCellEditor2(CommonTableViewer tv) {
      super(tv.getTable());
      this.tv = tv;
    }

    /**
     * 打开浏览文件对话框
     * @see com.norrolix.common.gui.table.TableTextButtonCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
     */
    protected Object openDialogBox(Control cellEditorWindow) {
      // Only RESTORE_FILE gets the file dialog with database filters in SWT.SAVE mode; any other
      // type gets a directory dialog, and either one returns null on cancel.
      if (FilePathTableViewer2.this.type == RESTORE_FILE) {
        FileDialog dialog = new FileDialog(tv.getTable().getShell(), SWT.SAVE);
        dialog.setFilterNames(Globals.DB_FILE_FILTER_NAMES);
        dialog.setFilterExtensions(Globals.DB_FILE_FILTER_EXTENSIONS);
        return dialog.open();
      } else {
        DirectoryDialog dialog = new DirectoryDialog(tv.getTable().getShell(), SWT.OPEN);
        return dialog.open();
      }
    }
  }
}
