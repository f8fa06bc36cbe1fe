/*
 * Presents a tablespace's data files as an editable six-column table: path, size in MB, extend
 * type, extend size, maximum size and mirror path. Each row is a TableSpaceFile. Edits go through
 * canModify, which decides from the action type, the database instance mode, the file's extend
 * type and whether it is new. They then reach isValid, which only checks the format, and finally
 * modify, which checks ranges, resets bad values to 0 and shows an error before handing the text
 * to the base viewer. The minimum file size comes from the session database's page size, and it
 * sets both the size column header and the default size of added files.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.TableSpaceFile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 文件列表表格控件
 */
class FileListTableViewer extends CommonTableViewer {
  /**
   * Read once, while the viewer is being built, from the "DATABASE" entry of the current session,
   * so a later change to the page size is not seen by this instance.
   */
  private int pageSize = ((Database)SessionContext.currentSession().get("DATABASE")).getPageSize();
  /**
   * Uses integer division, so the result is a whole number of MB: a page size of 8192 gives 4 * 8
   * = 32, and any page size below 1024 gives 0.
   */
  private int minFilSize = 4 * (pageSize / 1024);    // 数据文件最小容量(M)

  /**
   * Field initializers run in declaration order, so minFilSize must stay declared above this
   * array; the size header then shows a bound such as "(M:>=32)".
   */
  private String[] columnNames = {
      Messages.getMessage("manager.dialog.table_space_dialog.tableview_filelist_col_filepath"),
      Messages.getMessage("manager.dialog.table_space_dialog.tableview_filelist_col_filesize") + "(M:>=" + minFilSize + ")",
      Messages.getMessage("manager.dialog.table_space_dialog.tableview_filelist_col_extendtype"),
      Messages.getMessage("manager.dialog.table_space_dialog.tableview_filelist_col_extsize"),
      Messages.getMessage("manager.dialog.table_space_dialog.tableview_filelist_col_maxextsize"),
      Messages.getMessage("manager.dialog.table_space_dialog.tableview_filelist_col_mirror")};

  private TableTextButtonCellEditor cellEditor;
  private TableComboBoxCellEditor comboEditor;
  /**
   * Only read by canModify, where the value 2 locks the paths of original files on a primary
   * instance and the mirror paths of files that are not new.
   */
  private int actionType;// 1: 创建表空间; 2: 修改表空间
  /**
   * Starts empty and stays empty unless a caller fills it through getOrgFileList, which returns
   * this same list rather than a copy.
   */
  private List<TableSpaceFile> orgFileList = new ArrayList<TableSpaceFile>(); // 原始数据文件列表

  /**
   * 获得原始数据文件列表 <br>
   * 主要用于修改表空间时校验主库模式下是否修改原始数据文件路径
   * @return List<TableSpaceFile> 原始数据文件列表
   */
  public List<TableSpaceFile> getOrgFileList() {
    return orgFileList;
  }

  /**
   * 构造函数
   * @param parent 父级控件
   * @param actionType 动作类型<br>
   *                <li>1: 创建表空间
   *                <li>2: 修改表空间
   */
  public FileListTableViewer(Composite parent, int actionType) {
    super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    this.actionType = actionType;
    initTableViewer();
  }

  /**
   * 初始化列表控件
   */
  private void initTableViewer() {
    // Registers the column headers with no rows yet; rows are added later through add, for example
    // by addNewFile.
    setElements(columnNames, null);

    // 设置数据文件路径编辑器
    cellEditor = new FileListTableTextButtonCellEditor(this);
    // Column 0 gets the text-and-button path editor; columns 1, 3 and 4 get no editor here.
    setCellEditor(0, cellEditor);

    // 设置扩展属性编辑器
    comboEditor = new TableComboBoxCellEditor(getTable(), Property.EXTEND_TYPES, SWT.READ_ONLY);
    // The read-only combo offers Property.EXTEND_TYPES, so the index of the chosen item becomes
    // the file's extend type in modify.
    setCellEditor(2, comboEditor);

    // 设置镜像路径编辑器
    setCellEditor(5, new FileListTableTextButtonCellEditor(this));
  }

  /**
   * 添加新的数据文件对象到列表 <br>
   * <li>新的数据文件大小默认为数据文件最小容量
   */
  public void addNewFile() {
    // Marking the file as new lets canModify allow mirror-path edits in modify mode and full edits
    // even when the tablespace is TEMP.
    TableSpaceFile file = new TableSpaceFile();
    file.setNewFile(true);
    // Total and free size both start at the minimum, so a fresh row already passes the size check
    // in modify.
    file.setTotalSize(minFilSize);
    file.setFreeSize(minFilSize);
    add(file);

    // 选中当前添加的对象
    selectElement(file);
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
    TableSpaceFile file = (TableSpaceFile)element;
    switch (columnIndex) {
    case 0: // 数据文件路径
      text = file.getFilePath();
      break;
    case 1: // 数据文件大小
      text = String.valueOf(file.getTotalSize());
      break;
    case 2: // 扩展属性
      // extendType is used directly as an index, so it must lie within the bounds of EXTEND_TYPES.
      text = Property.EXTEND_TYPES[file.getExtendType()];
      break;
    case 3: // 默认增长尺寸
      text = String.valueOf(file.getNextExtSize());
      break;
    case 4: // 最大文件尺寸
      text = String.valueOf(file.getMaxExtSize());
      break;
    case 5: // 镜像路径
      text = file.getMirrorPath();
      break;
    }

    return text;
  }

  /**
   * 设置对象的内容值
   * @param element 对象
   * @param columnIndex 列号
   * @param newValue 修改的内容
   */
  protected void modify(Object element, int columnIndex, Object newValue) {
    boolean valid = true;
    Integer value = 0;
    // Every column works on the trimmed string form of the editor value, so surrounding spaces
    // never reach the model.
    String text = StringUtil.trimToEmpty(newValue.toString());
    TableSpaceFile file = (TableSpaceFile)element;

    switch (columnIndex) {
    case 0: // 编辑数据文件路径
      file.setFilePath(text);
      break;
    case 1: // 编辑数据文件大小
      try {
        value = Integer.valueOf(text);
        // Values below the minimum are routed into the same catch as non-numeric input; with
        // minFilSize 32, entering "16" stores 0 and shows the error dialog.
        if (value.intValue() >= minFilSize) file.setTotalSize(value.intValue());
        else throw new NumberFormatException();
      } catch (NumberFormatException e) {
        text = "0";
        file.setTotalSize(0);
        valid = false;
      }
      break;
    case 2: // 编辑扩展属性
      // 扩展属性不是增长时，默认增长尺寸和最大文件尺寸置为0
      text = comboEditor.getText();
      int type = comboEditor.getControl().indexOf(text);
      file.setExtendType(type);
      // Any type other than index 2 clears both growth sizes, so a file that was switched away
      // from growing keeps no stale extension values.
      if (type != 2) {
        file.setNextExtSize(0);
        file.setMaxExtSize(0);
      }
      // Redraws the whole row so columns 3 and 4 show the zeros that were just set.
      refresh(element);
      break;
    case 3: // 编辑默认增长尺寸
      try {
        value = Integer.valueOf(text);
        // The extend size must be from 0 to 2048 inclusive, so "4096" or "-1" is stored as 0 and
        // reported.
        if (value.intValue() >= 0 && value.intValue() <= 2048) file.setNextExtSize(value.intValue());
        else throw new NumberFormatException();
      } catch (NumberFormatException e) {
        text = "0";
        file.setNextExtSize(0);
        valid = false;
      }
      break;
    case 4: // 编辑最大文件尺寸
      try {
        value = Integer.valueOf(text);
        // Only negative numbers are rejected here; there is no upper bound on the maximum size.
        if (value.intValue() >= 0) file.setMaxExtSize(value.intValue());
        else throw new NumberFormatException();
      } catch (NumberFormatException e) {
        text = "0";
        file.setMaxExtSize(0);
        valid = false;
      }
      break;
    case 5: // 编辑镜像路径
      file.setMirrorPath(text);
      break;
    }

    // 非法输入时提示信息
    if (!valid) {
      SimpleMessageDialog.openError(getTable().getShell(), Messages.getMessage("manager.dialog.table_space_dialog.error_configdata_invalid"));
    }

    // The base class receives the corrected text, which is "0" after a rejected number, so the
    // cell shows what was actually stored.
    super.modify(element, columnIndex, text);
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
    TableSpaceFile file = (TableSpaceFile)element;
    // 主库的数据文件列表中已有的数据文件不能修改路径
    if (columnIndex == 0) {
      // Looked up again on every check, so the current session's instance mode always applies.
      String mode = ((Database)SessionContext.currentSession().get("DATABASE")).getInstanceMode();
      // In modify mode on an instance whose mode contains "primary" in any case, files already in
      // orgFileList keep their path; membership is decided by contains, so it depends on
      // TableSpaceFile equality.
      if (actionType == 2 // 修改表空间
          && StringUtil.containsIgnoreCase(mode, "primary") // 主库
          && orgFileList != null
          && orgFileList.contains(file) // 原列表中已有的数据文件
      ) {
        return false;
      }
    }
    // 已有的TEMP表空间数据文件只能修改大小
    if (!file.isNewFile() && file.getTableSpace().getName().equals("TEMP")) {
      if (columnIndex == 1)
        return true;// 大小
      else
        return false;
    }
    // 当选择扩展属性为'增长'属性时才能编辑默认增长尺寸、最大文件尺寸单元格
    if (columnIndex == 3 || columnIndex == 4) {
      // The growth columns are editable only while the extend type is EXTEND_TYPE_ON, which
      // matches the reset that modify does when the type changes.
      if (file.getExtendType() == TableSpaceFile.EXTEND_TYPE_ON) return true;
      else return false;
    }
    // 修改表空间时非新建数据文件的镜像路径单元格不可编辑
    if (columnIndex == 5 && actionType == 2 && !file.isNewFile()) return false;
    return true;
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
    int ret = SWT.LEFT;
    switch (columnIndex) {
    case 0: // 文件路径
      ret = SWT.LEFT;
      break;
    case 1:
      ret = SWT.RIGHT;
      break;
    case 2: // 扩展属性
      ret = SWT.LEFT;
      break;
    case 3:
    case 4:
      ret = SWT.RIGHT;
      break;
    case 5: // 镜像路径
      ret = SWT.LEFT;
      break;
    }
    return ret;
  }

  /**
   * 获取指定列号对应列头的宽度(像素)
   * @param columnIndex 列号
   * @return int 列头的宽度(像素)
   */
  protected int getColumnWidth(int columnIndex) {
    // Widths are adjusted relative to the base width for the path, mirror and extend-type columns,
    // but set to fixed values for columns 1, 3 and 4.
    int ret = super.getColumnWidth(columnIndex);
    switch (columnIndex) {
    case 0: // 文件路径
    case 5: // 镜像路径
      ret += 50;
      break;
    case 1: // 文件大小
      ret = 130;
      break;
    case 2: // 扩展属性
      ret -= 40;
      break;
    case 3: // 扩展尺寸(默认增长尺寸)
      ret = 130;
      break;
    case 4: // 最大尺寸(文件最大尺寸)
      ret = 80;
      break;
    }
    return ret;
  }

  /**
   * 创建表格编辑单元格校验器类
   * @return TableCellEditorValidator 表格编辑单元格校验器类
   */
  public TableCellEditorValidator createTableCellEditorValidator() {
    return new TableCellEditorValidator(this);
  }

  /**
   * 校验指定行号和列号的单元格编辑器内容是否有效
   * @param row 行号
   * @param column 列号
   * @param value 对应编辑器内容
   * @return String 校验错误信息，返回 null表示校验成功
   */
  public String isValid(int row, int column, Object value) {
    // Runs before modify and only checks that the path is not empty and that the numeric columns
    // are numbers; ranges are checked later in modify, and columns 2 and 5 always pass with null.
    String text = StringUtil.trimToEmpty(value.toString());
    String errorMessage = null;
    switch (column) {
    case 0: // 编辑数据文件路径
      if (StringUtil.isEmpty(text))
        errorMessage = Messages.getMessage("manager.dialog.table_space_dialog.error_filepath_invalid");
      break;
    case 1: // 编辑数据文件大小
      if (!StringUtil.isNumerical(text))
        errorMessage = Messages.getMessage("manager.dialog.table_space_dialog.error_filesize_invalid");
      break;
    case 3: // 编辑默认增长尺寸
      if (!StringUtil.isNumerical(text))
        errorMessage = Messages.getMessage("manager.dialog.table_space_dialog.error_extsize_invalid");
      break;
    case 4: // 编辑最大文件尺寸
      if (!StringUtil.isNumerical(text))
        errorMessage = Messages.getMessage("manager.dialog.table_space_dialog.error_maxextsize_invalid");
      break;
    }
    return errorMessage;
  }

  /**
   * 处理无效编辑单元格内容
   * <p>这里只需要提示信息，保持编辑器激活
   * @param editorControl 编辑对应的控件
   * @param errorMessage 错误信息
   */
  public void processInvalidValue(Control editorControl, String errorMessage) {
    // The editor is not closed or reset here; the user only sees the message, as the method's doc
    // says.
    SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
  }

}
