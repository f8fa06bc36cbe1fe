/*
 * Shows the read-only properties of one backup. The constructor asks the backup DAO for the
 * backup's DDL once and caches it. getProperty turns the backup's fields into three-column rows
 * (label, value, description), which the base dialog prepends with session rows and shows on its
 * general page. Numeric type and encryption codes become localized text through the two lookup
 * methods, and the last rows depend on the backup's range. The database name comes from the
 * current session, not from the backup.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IBackupDao;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.Globals;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Property dialog whose displayed object is the backup given to the constructor.
 */
public class BackupPropertyDialog extends BasePropertyDialog {

  /**
   * Backup whose properties are shown; it is also returned by getDatabaseObject, so the base class
   * reads its creation date from it.
   */
  private Backup backup;
  
  /**
   * DDL built once in the constructor; getDDL returns it unchanged, and the base class strips the
   * tool prefix before display.
   */
  private String backupDDL;
  
  @Override
  public DatabaseObject getDatabaseObject() {
    return backup;
  }

  /**
   * 初始化
   */
  public BackupPropertyDialog(Backup backup) {
    super();
    this.backup = backup;
    // The DDL is built here, before the dialog opens, so any failure in buildBackupDDL surfaces
    // while the dialog is being constructed.
    IBackupDao bkDao = DaoFactory.getDao(IBackupDao.class);
    backupDDL = bkDao.buildBackupDDL(backup);
  }
  
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
  }

  protected String getTitle() {
    // The title message takes the backup's full name as its single argument.
    return Messages.getMessage("manager.dialog.backup_property_dialog.title.backup_property", new Object[]{backup.getFullName()});
  }

  protected Image getImage() {
    return ImageFactory.getImage(Images.BACKUP);
  }

  protected SQLRow[] getProperty() {
    // Yes/no texts shared by every boolean row below: index 0 is used for true and index 1 for
    // false.
    String strY = StringUtil.strYN[0];
    String strN = StringUtil.strYN[1];
    SQLRow[] rows = null;
    // Seventeen fixed rows (indices 0 to 16) come first and the range-specific rows start at index
    // 17, so the array is sized 20 for a database range and 19 for any other range.
    if(backup.getRange() == Backup.RANGE_DB) {
      rows = new SQLRow[20];
    } else {
      rows = new SQLRow[19];
    }
    // Every slot gets a three-column row so each setValue below has a target; column 0 is the
    // label, 1 the value, and 2 the description that the base dialog shows when the row is
    // selected.
    for (int i = 0; i < rows.length; i++) {
      rows[i] = new SQLRow(3);
    }
    
    int index = 0;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_name"));
    rows[index].setValue(1, backup.getName());
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_name"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_time"));
    // trimToEmpty keeps replaceAll from receiving null; CR and LF are each replaced on their own,
    // so "a\r\nb" becomes "a  b" with two spaces.
    String bkTime = StringUtil.trimToEmpty(backup.getBackupTime());
    if(SystemUtil.getOS() == 2) {//该系统下备份时间中的换行替换为空格
      bkTime = bkTime.replaceAll("[\r\n]", " ");
    }
    rows[index].setValue(1, bkTime);
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_time"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_path"));
    rows[index].setValue(1, backup.getPath());
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_path"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_type"));
    // Type codes 0, 1 and 2 map to message texts; any other code shows an empty value.
    rows[index].setValue(1, getTypeText(backup.getType()));
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_type"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.bench_backup"));
    rows[index].setValue(1, backup.getBaseName());
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_bench_backup"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.encrypt_type"));
    rows[index].setValue(1, getEncryptTypeText(backup.getEncryptType()));
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_encrypt_type"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.is_compress"));
    // Any level above zero counts as compressed; a level of 0 or below shows the "no" text.
    rows[index].setValue(1, backup.getCompresseLevel() > 0 ? strY : strN);
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_is_compress"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.desc"));
    rows[index].setValue(1, backup.getDescription());
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_desc"));
    
    // The database is read from the current session under the key "DATABASE" and is used again for
    // the database-range row; if the session holds none, getName() throws a NullPointerException.
    Database database = (Database)SessionContext.currentSession().get("DATABASE");
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.database"));
    rows[index].setValue(1, database.getName());
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_database"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.database_version"));
    rows[index].setValue(1, backup.getDbVersion());
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_database_version"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.server_version"));
    rows[index].setValue(1, backup.getGlobalVersion());
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_server_version"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.page_size"));
    // Sizes are formatted through messages that take the number as their single argument, so the
    // unit text comes from the message bundle.
    rows[index].setValue(1, Messages.getMessage("manager.dialog.backup_property_dialog.byte", new Object[]{ backup.getPageSize()}));
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_page_size"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.extents_size"));
    rows[index].setValue(1, Messages.getMessage("manager.dialog.backup_property_dialog.page", new Object[]{ backup.getExtentSize()}));
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_extents_size"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.log_page_size"));
    rows[index].setValue(1, Messages.getMessage("manager.dialog.backup_property_dialog.byte", new Object[]{ backup.getLogPageSize()}));
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_log_page_size"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.case_sencive"));
    rows[index].setValue(1, backup.isCaseSensitive() ? strY : strN);
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_case_sencive"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.use_charset"));
    // The charset code is used directly as an index into the name array; a code outside it throws
    // ArrayIndexOutOfBoundsException.
    rows[index].setValue(1, Globals.CHARSET_NAME_ARR[backup.getCharset()]);
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_use_charset"));
    
    index++;
    rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.use_policy"));
    rows[index].setValue(1, backup.isEnablePolicy() ? strY : strN);
    rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_use_policy"));
    
    index++;
    // The row is blanked before the switch, so a range that matches no case still shows empty
    // strings.
    rows[index].setValue(0, "");
    rows[index].setValue(1, "");
    rows[index].setValue(2, "");
    // A database range adds two rows, the database name and whether logs are included. A
    // tablespace or table range adds one row naming the object, and a table is written as
    // schema.object.
    switch (backup.getRange()) {
    case Backup.RANGE_DB:
      rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_database_name"));
      rows[index].setValue(1, database.getName());
      rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_database_name"));
      
      index++;
      rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.is_with_log"));
      rows[index].setValue(1, backup.isWithLog() ? strY : strN);
      rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.is_with_log"));
      
      index++;
      break;
    case Backup.RANGE_TS:
      rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_table_space_name"));
      rows[index].setValue(1, backup.getObjName());
      rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_table_space_name"));
      
      index++;
      break;
    case Backup.RANGE_TAB:
      rows[index].setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_table_name"));
      rows[index].setValue(1, backup.getSchemaName() + "." + backup.getObjName());
      rows[index].setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_table_name"));
      
      index++;
      break;
    default:
      break;
    }
    
    return rows;
  }
  
  /**
   * ddl语句
   */
  protected String getDDL() {
    // Returns the DDL cached by the constructor; buildDDL in the base class removes the tool
    // prefix from it.
    return backupDDL;
  }
  
  /**
   * Maps encryption codes 0, 1 and 2 to localized text; any other code yields an empty string
   * rather than an error.
   */
  public String getEncryptTypeText(int encryptType) {
    switch (encryptType) {
    case 0: return Messages.getMessage("manager.model.backup.no_encrypt");
    case 1: return Messages.getMessage("manager.model.backup.simple_encrypt");
    case 2: return Messages.getMessage("manager.model.backup.full_encrypt");
    }
    
    return "";
  }
  
  /**
   * Maps backup type codes 0, 1 and 2 the same way; unknown codes give an empty string.
   */
  public String getTypeText(int type) {
    switch (type) {
    case 0: return Messages.getMessage("manager.model.backup.full_backup");
    case 1: return Messages.getMessage("manager.model.backup.increase_backup");
    case 2: return Messages.getMessage("manager.model.backup.btree_backup");
    }
    
    return "";
  }
  
}
