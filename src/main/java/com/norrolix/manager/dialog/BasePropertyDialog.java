/*
 * Base for read-only object property dialogs: subclasses supply a title, icon, property rows and
 * DDL through overridable hooks. addPages builds a general page, plus a DDL page unless
 * showDDLPage returns false. The general page takes getProperty's rows, prepends server, login
 * user and, when present, creation date rows through resetSQLRow, and lists them in a table. Each
 * row's third column, its description, appears only in the text box under the table when the row
 * is selected; default selection copies the value.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.DatabaseObjectDialog;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * 用于显示对象属性对话框基类
 * </p>
 */
public abstract class BasePropertyDialog extends DatabaseObjectDialog {

  /**
   * 获取显示数据库对象(如表，索引、对象等)
   * @return DatabaseObject
   */
  public abstract DatabaseObject getDatabaseObject();

  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    // Title and icon come from the hooks, so any subclass state they read must be set before the
    // shell is configured.
    newShell.setText(getTitle());
    newShell.setImage(getImage());
  }

  /**
   * 获取对话框标题
   * @return String
   */
  protected String getTitle() {
    return ""; //$NON-NLS-1$
  }

  /**
   * 获取窗口打开时显示的图标
   * @return Image
   */
  protected Image getImage() {
    return null;
  }

  /**
   * 获取对象要显示的属性
   * @return 对象要显示的属性名称及其值的数组
   */
  protected SQLRow[] getProperty() {
    // Subclasses that keep the general page must override this, because resetSQLRow reads the
    // length of whatever array is returned.
    return null;
  }
  
  /**
   * 是否显示生成DDL页
   */
  protected boolean showDDLPage() {
    return true;
  }
  
  /**
   * 生成DDL
   * @return String
   */
  protected String buildDDL() {
    //获取工具前缀
    String prifix = Globals.getToolPrefix(0);
    // The prefix from getToolPrefix(0) is removed at every occurrence, and a null or empty DDL is
    // returned as is; for example, with the prefix "p_" the text "CREATE p_X" becomes "CREATE X".
    String ddl = getDDL();
    //去除ddl中的工具前缀
    if (StringUtil.isNotEmpty(ddl)) {
      ddl = ddl.replace(prifix, "");
    }
    return ddl;
  }
  
  /**
   * 获取DDL
   * @return String
   */
  protected String getDDL() {
    return ""; //$NON-NLS-1$
  }

  protected void addPages() {
    addGeneralPage();
    if (showDDLPage()) {
      addDDLPage();
    }
  }

  /**
   * 新建一个显示表格页面
   * @param name String
   * @param sqlRows SQLRow[]
   */
  protected void addPropertyPage(String name, SQLRow[] sqlRows) {
    Composite comp = newPage(name);
    // The viewer is read-only because canModify always returns false; it left-aligns every column
    // at width 260 and reads each cell straight from the row's value at that column index.
    CommonTableViewer ptv = new CommonTableViewer(comp, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI) {
      public boolean isRowHeaderVisible() {
        return false;
      }
      @Override
      protected int getColumnStyle(int columnIndex) {
        return SWT.LEFT;
      }
      
      protected int getColumnWidth(int columnIndex) {
        return 260;
      }
      
      protected boolean canModify(Object element, int columnIndex) {
        return false;
      }
      protected Object getColumnText(Object element, int columnIndex) {
        SQLRow row = (SQLRow)element;
        return row.getValue(columnIndex);
      }
    };
    ptv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // Headers are passed for the name and value columns; the description in column 2 is shown by
    // the selection listener below.
    ptv.setElements(new String[] {Messages.getMessage("manager.dialog.base_property_dialog.property_name"),
                                  Messages.getMessage("manager.dialog.base_property_dialog.property_value_column")}, sqlRows);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    ptv.getTable().setLayoutData(gd);
    
    // Read-only text box below the table, 60 high, that shows the selected row's details on the
    // page's background colour.
    final StyledText descText = new StyledText(comp, SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    descText.setBackground(comp.getBackground());
    descText.setFont(JFaceResources.getTextFont());
  
    GridData descGridData = new GridData(GridData.FILL_HORIZONTAL);
    descGridData.heightHint = 60;
    descText.setLayoutData(descGridData);
    ptv.addSelectionListener(new SelectionListener() {
  
      public void widgetSelected(SelectionEvent e) {
        Object[] selectionElements = ptv.getSelectionElements();
  
        if(selectionElements == null || selectionElements.length == 0) {
           return;
        }
        SQLRow currentRow = (SQLRow)selectionElements[0];
        // The box is cleared first, so a row whose name is null leaves it empty; otherwise the
        // name is appended and bolded from offset 0 for its length, followed by the description
        // line and the value line.
        descText.setText("");
        if(currentRow.getValue(0) != null) {
          descText.append(String.valueOf(currentRow.getValue(0)));
          // 属性名加粗显示
          StyleRange style = new StyleRange(0, currentRow.getValue(0).toString().length(), null, null, SWT.BOLD);
          descText.setStyleRange(style);
          descText.append("\n");
          descText.append(Messages.getMessage("manager.dialog.base_property_dialog.property_desc"));
          descText.append(String.valueOf(currentRow.getValue(2)));
          descText.append("\n");
          descText.append(Messages.getMessage("manager.dialog.base_property_dialog.property_value"));
          descText.append(String.valueOf(currentRow.getValue(1)));
        }
        
        
      }
      public void widgetDefaultSelected(SelectionEvent e) {
        // Default selection copies the value column of the first selected row to the system
        // clipboard as text; an empty value copies nothing, and the Clipboard is disposed right
        // away to release its native resource.
        Object[] selectionElements = ptv.getSelectionElements();
        if(selectionElements == null || selectionElements.length == 0) {
           return;
        }
       SQLRow currentRow = (SQLRow)selectionElements[0];
       if(currentRow != null) {
         String value = String.valueOf(currentRow.getValue(1));
         if(!StringUtil.isEmpty(value)) {
           TextTransfer textTransfer = TextTransfer.getInstance();
           Clipboard clipboard = new Clipboard(Display.getDefault());
           clipboard.setContents(new Object[]{ value }, new Transfer[]{ textTransfer });
           clipboard.dispose();
         }
       }
      }
     });
  }

  protected void addGeneralPage() {
    addPropertyPage(Messages.getMessage("manager.dialog.base_property_dialog.page.general"), resetSQLRow(getProperty()));
  }
  
  /**
   * 在属性行前加入服务器、登录用户及创建日期行
   * @param orgSQLRows 对象的属性行
   * @return SqlRow[]
   */
  protected SQLRow[] resetSQLRow(SQLRow[] orgSQLRows) {
    // For example, 19 backup rows and a non-empty creation date give 22 rows (server, user, date,
    // then the 19); without a date they give 21. orgSQLRows must not be null.
    Session session = SessionContext.currentSession();
    String createDate = "";
    DatabaseObject dbObj = getDatabaseObject();
    
    if (dbObj != null) {
      createDate = dbObj.getCreateDate();
    }
    
    SQLRow[] sqlRows = null;
    if (StringUtil.isNotEmpty(createDate)) {
      sqlRows = new SQLRow[orgSQLRows.length + 3];
    } else {
      sqlRows = new SQLRow[orgSQLRows.length + 2];      
    }
    
    sqlRows[0] = new SQLRow(3);
    sqlRows[0].setValue(0, Messages.getMessage("manager.dialog.base_property_dialog.server"));
    sqlRows[0].setValue(1, session.getHost()); //主机名称
    sqlRows[0].setValue(2, Messages.getMessage("manager.dialog.base_property_dialog.server_host_name"));
    sqlRows[1] = new SQLRow(3);
    sqlRows[1].setValue(0, Messages.getMessage("manager.dialog.base_property_dialog.connect_user_name"));
    // When Globals.BMJ is set, a placeholder is shown instead of the session's user name.
    if (Globals.BMJ) {
      sqlRows[1].setValue(1, "……");
    } else {
      sqlRows[1].setValue(1, session.getUserName()); //登录用户名称
    }
    sqlRows[1].setValue(2, Messages.getMessage("manager.dialog.base_property_dialog.current_login_user"));
    int i = 2;
    if (StringUtil.isNotEmpty(createDate)) {
      sqlRows[2] = new SQLRow(3);
      sqlRows[2].setValue(0, Messages.getMessage("manager.dialog.base_property_dialog.create_date"));
      sqlRows[2].setValue(1, createDate);
      sqlRows[2].setValue(2, Messages.getMessage("manager.dialog.base_property_dialog.the_create_date"));
      i = 3;
    }
    // The original rows are copied after the header rows in their own order, starting at index 2
    // or 3 depending on whether the date row was added.
    for (SQLRow row : orgSQLRows) {
      sqlRows[i++] = row;
    }
    return sqlRows;
  }

  public boolean isHelpAvailable() {
    // No help is offered for these dialogs.
    return false;
  }

}
