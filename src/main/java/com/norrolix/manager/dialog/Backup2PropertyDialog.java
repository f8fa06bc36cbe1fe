/*
 * Shows the stored metadata of one backup set as a multi-page property dialog built on
 * BasePropertyDialog. The constructor captures the backup set and its props, and asks the backup
 * DAO for the set's DDL text once, up front. addPages then builds the pages in a fixed order:
 * general, an optional table page, file info, database info and DDL. The general, table and
 * database pages are three-column label/value/description row arrays. The file-info page is built
 * by hand from SWT widgets and table viewers, one stacked composite per sub backup set. The static
 * text helpers turn the numeric codes in the model into localized message text, and return an
 * empty string for any code they do not list.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IBackup2Dao;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.BackupsetArch;
import com.norrolix.manager.model.BackupsetBKP;
import com.norrolix.manager.model.BackupsetDBF;
import com.norrolix.manager.model.BackupsetDbInfo;
import com.norrolix.manager.model.BackupsetFileInfo;
import com.norrolix.manager.model.BackupsetInfo;
import com.norrolix.manager.model.BackupsetTableInfo;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.Globals;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The three fields are assigned only in the constructor and only read afterwards, so every page
 * reflects the backup set as it was when the dialog object was created.
 */
public class Backup2PropertyDialog extends BasePropertyDialog {

    /**
     * Returned as the dialog's database object and used for the title's full name; it is also the
     * argument passed to the DAO when building the DDL.
     */
    private Backupset backup;
    /**
     * Source of the general, table, file and database pages; addPages and the row builders read it
     * without a null check, so backup.getProps() must not return null.
     */
    private BackupsetInfo props;
    /**
     * Computed once in the constructor so that getDDL only returns a stored string and never goes
     * back to the DAO.
     */
    private String backupDDL;

    @Override
    public DatabaseObject getDatabaseObject() {
        // Hands the base dialog the backup set itself rather than its props, so callers get the
        // same object the dialog was built from.
        return backup;
    }

    /**
     * Both lookups run before any page exists, so an exception from getProps or buildBackupDDL
     * propagates out of the constructor and no dialog object is created.
     */
    public Backup2PropertyDialog(Backupset backup) {
        this.backup = backup;
        this.props = backup.getProps();

        // The DAO is obtained from DaoFactory by its interface type; the second argument false is
        // passed through to buildBackupDDL as it stands.
        IBackup2Dao bkDao = DaoFactory.getDao(IBackup2Dao.class);
        backupDDL = bkDao.buildBackupDDL(backup, false);
    }

    @Override
    protected void configureShell(Shell newShell) {
        // Delegates straight to the base class, so the shell is configured exactly as
        // BasePropertyDialog does it.
        super.configureShell(newShell);
    }

    @Override
    protected String getTitle() {
        // The title message receives the backup set's full name as its only argument.
        return Messages.getMessage("manager.dialog.backup_property_dialog.title.backup_property",
                new Object[] { backup.getFullName() });
    }

    @Override
    protected Image getImage() {
        return ImageFactory.getImage(Images.BACKUP);
    }

    /**
     * Pages appear in call order. The table-info page is skipped when props has no table info,
     * while the file-info and database-info pages are always built, so their data must be present.
     */
    @Override
    protected void addPages() {
        addGeneralPage();
        if (props.getTableInfo() != null)
            addTableInfoPage();
        addDataFileInfoPage();
        addDbInfoPage();
        addDDLPage();
    }

    @Override
    protected SQLRow[] getProperty() {
        // Every row has three cells: index 0 is the localized label, 1 the value and 2 the
        // localized description. The order of the rows added here is the order they are shown on
        // the general page.
        List<SQLRow> rows = new ArrayList<SQLRow>();
        // Throughout the file, strYN index 0 is used for a true flag and index 1 for a false flag.
        String strY = StringUtil.strYN[0];
        String strN = StringUtil.strYN[1];

        SQLRow row = null;
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_id"));
        row.setValue(1, props.getBackupId());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_id"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_name"));
        row.setValue(1, props.getBackupName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_name"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_set"));
        row.setValue(1, props.getBackupPath());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_set"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_time"));
        // The time is trimmed first. Only when SystemUtil.getOS() returns 2 is each carriage
        // return and each line feed separately replaced by a space, so "a\r\nb" becomes "a  b"
        // with two spaces.
        String bkTime = StringUtil.trimToEmpty(props.getBackupTime());
        if (SystemUtil.getOS() == 2) {
            // 时间中的换行替换为空格
            bkTime = bkTime.replaceAll("[\r\n]", " ");
        }
        row.setValue(1, bkTime);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_time"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.level"));
        // Level, range and type codes go through the static text helpers, so an unlisted code
        // shows as an empty cell rather than the raw number.
        row.setValue(1, getLevelText(props.getLevel()));
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_level"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.range"));
        row.setValue(1, getRangeText(props.getRange()));
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_range"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_type"));
        row.setValue(1, getTypeText(props.getType()));
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_type"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.bench_backup"));
        // The base backup name and the object name are shown exactly as stored, with no trimming
        // or mapping.
        row.setValue(1, props.getBaseName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_bench_backup"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_obj_name"));
        row.setValue(1, props.getObjName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_obj_name"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.cumulative"));
        // Boolean properties are rendered as the yes/no strings chosen above instead of
        // true/false.
        row.setValue(1, props.isCumulative() ? strY : strN);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_cumulative"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.backup_database_ddl_clone"));
        row.setValue(1, props.isDdlClone() ? strY : strN);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_backup_database_ddl_clone"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.is_with_log"));
        // This flag is read inverted: isWithoutLog() true shows strN and false shows strY. The
        // label and the description cells both use the same message key.
        row.setValue(1, props.isWithoutLog() ? strN : strY);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.is_with_log"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.encrypt_type"));
        // Encryption type 0, 1 or 2 maps to a message, and any other value shows as an empty
        // string.
        row.setValue(1, getEncryptTypeText(props.getEncryptType()));
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_encrypt_type"));
        rows.add(row);
       
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.compress_level"));
        // The compression level, device type, LSN, counts, parallel number and minimum version
        // below are placed in the row as returned, with no unit or formatting applied.
        row.setValue(1, props.getCompresseLevel());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_compress_level"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.device_type"));
        row.setValue(1, props.getDeviceType());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_device_type"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.begin_lsn"));
        row.setValue(1, props.getBeginLSN());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_begin_lsn"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.end_lsn"));
        row.setValue(1, props.getEndLSN());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_end_lsn"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.bkp_num"));
        row.setValue(1, props.getBkpNum());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_bkp_num"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.dbf_num"));
        row.setValue(1, props.getDbfNum());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_dbf_num"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.parallel"));
        row.setValue(1, props.getParallelNum());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_parallel"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.mpp_flag"));
        row.setValue(1, props.isMppFlag() ? strY : strN);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_mpp_flag"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.min_trx_start_lsn"));
        row.setValue(1, props.getMinTrxStartLSN());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_min_trx_start_lsn"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.min_exec_ver"));
        row.setValue(1, props.getMinExecVer());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_min_exec_ver"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.desc"));
        row.setValue(1, props.getDescription());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_desc"));
        rows.add(row);

        // The list is copied into an array sized to the row count, so the result has exactly one
        // element per property added above.
        return rows.toArray(new SQLRow[rows.size()]);
    }

    private void addDbInfoPage() {
        // The database-info page is built from a fresh row array on each call, made from
        // props.getDbInfo().
        addPropertyPage(Messages.getMessage("manager.dialog.backup_property_dialog.page.dbinfo"), getDbInfoSQLRows());
    }

    private SQLRow[] getDbInfoSQLRows() {
        // dbInfo is not null-checked, so a backup set without database info fails with a
        // NullPointerException on the first getter below.
        BackupsetDbInfo dbInfo = props.getDbInfo();
        List<SQLRow> rows = new ArrayList<SQLRow>();
        String strY = StringUtil.strYN[0];
        String strN = StringUtil.strYN[1];

        SQLRow row = null;
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.dbmagic"));
        row.setValue(1, dbInfo.getDbMagic());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_dbmagic"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.permanentmagic"));
        row.setValue(1, dbInfo.getPmMagic());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_permanentmagic"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.database_version"));
        row.setValue(1, dbInfo.getDbVersion());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_database_version"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.server_version"));
        row.setValue(1, dbInfo.getGlobalVersion());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_server_version"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.extents_size"));
        // Size values are wrapped in unit messages that take the number as their only argument.
        // The extent size goes into the page message, for example 16 becomes the page text with
        // 16, and the page and log page sizes go into the byte message.
        row.setValue(1, Messages.getMessage("manager.dialog.backup_property_dialog.page",
                new Object[] { dbInfo.getExtentSize() }));
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_extents_size"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.page_size"));
        row.setValue(1, Messages.getMessage("manager.dialog.backup_property_dialog.byte",
                new Object[] { dbInfo.getPageSize() }));
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_page_size"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.log_page_size"));
        row.setValue(1, Messages.getMessage("manager.dialog.backup_property_dialog.byte",
                new Object[] { dbInfo.getLogPageSize() }));
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_log_page_size"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.case_sencive"));
        row.setValue(1, dbInfo.isCaseSensitive() ? strY : strN);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_case_sencive"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.use_policy"));
        row.setValue(1, dbInfo.isEnablePolicy() ? strY : strN);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_use_policy"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.use_charset"));
        // The unicode flag is used directly as an index into Globals.CHARSET_NAME_ARR, so it must
        // lie between 0 and the array length minus one or an ArrayIndexOutOfBoundsException is
        // thrown.
        row.setValue(1, Globals.CHARSET_NAME_ARR[dbInfo.getUnicodeFlag()]);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_use_charset"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.use_arch"));
        row.setValue(1, dbInfo.isArchFlag() ? strY : strN);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_use_arch"));
        rows.add(row);
        
        row = new SQLRow(3);
        // Globals.RAC_NAME is passed as the message argument to both the label and the description
        // of the node row, so the same name appears in both.
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.rac_node",
                new Object[] { Globals.RAC_NAME }));
        row.setValue(1, dbInfo.getRacNode());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_rac_node",
                new Object[] { Globals.RAC_NAME }));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.page_check"));
        row.setValue(1, dbInfo.getPageCheck());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_page_check"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.rlog_encrypt"));
        row.setValue(1, dbInfo.isRlogEncrypt() ? strY : strN);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_rlog_encrypt"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.external_cipher"));
        row.setValue(1, dbInfo.getExCipherName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_external_cipher"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.external_hash"));
        row.setValue(1, dbInfo.getExHashName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_external_hash"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.length_in_char"));
        row.setValue(1, dbInfo.isLengthInChar() ? strY : strN);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_length_in_char"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.use_new_hash"));
        row.setValue(1, dbInfo.isUseNewHash() ? strY : strN);
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_use_new_hash"));
        rows.add(row);
        
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.blank_pad_mode"));
        row.setValue(1, dbInfo.getBlankPadMode());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_blank_pad_mode"));
        rows.add(row);

        return rows.toArray(new SQLRow[rows.size()]);
    }

    private void addTableInfoPage() {
        // Called only from addPages after props.getTableInfo() was found non-null, which is what
        // lets getTableInfoSQLRows dereference the table info without a check.
        addPropertyPage(Messages.getMessage("manager.dialog.backup_property_dialog.page.table_info"),
                getTableInfoSQLRows());
    }

    private SQLRow[] getTableInfoSQLRows() {
        // Same three-cell row layout as the general page; the SQL text values are placed
        // unchanged, so multi-line statements stay as stored.
        BackupsetTableInfo tableInfo = props.getTableInfo();
        List<SQLRow> rows = new ArrayList<SQLRow>();

        SQLRow row = null;
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.sch_name"));
        row.setValue(1, tableInfo.getSchemaName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_sch_name"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.table_name"));
        row.setValue(1, tableInfo.getTableName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_table_name"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.table_type"));
        // The numeric table type is shown through TablePropertyDialog.DB_TYPE_MAP, so the cell
        // holds whatever value that map returns for the code.
        row.setValue(1, TablePropertyDialog.DB_TYPE_MAP.get(tableInfo.getTableType()));
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_table_type"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.ts_name"));
        row.setValue(1, tableInfo.getTsName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_ts_name"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.user_name"));
        row.setValue(1, tableInfo.getUserName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_user_name"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.init_sql"));
        row.setValue(1, tableInfo.getInitSql());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_init_sql"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.dcons_sql"));
        row.setValue(1, tableInfo.getDconsSql());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_dcons_sql"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.didx_sql"));
        row.setValue(1, tableInfo.getDidxSql());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_didx_sql"));
        rows.add(row);

        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.meta_version"));
        row.setValue(1, tableInfo.getMetaVersion());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_meta_version"));
        rows.add(row);

        return rows.toArray(new SQLRow[rows.size()]);
    }

    /**
     * 备份集文件信息
     * 
     */
    private void addDataFileInfoPage() {
        // newPage creates and returns the file-info page's composite; everything below is added to
        // it directly instead of going through a row array.
        Composite comp = newPage(Messages.getMessage("manager.dialog.backup_property_dialog.page.file_info"));

        // A null or empty sub list means there is one backup set, so its file info is drawn
        // straight onto the page. Otherwise each sub backup set gets its own composite, and a
        // combo chooses which one is visible.
        if (props.getSubList() == null || props.getSubList().size() <= 0) { // 目录只有1个备份集
            createSubBackupComposite(comp, props.getFileInfo());
        } else { // 有子备份集
            // The cast assumes the page composite from newPage uses a GridLayout, else a
            // ClassCastException is thrown. Three columns let each label plus a control spanning
            // two columns fill exactly one row.
            GridLayout gridLayout = (GridLayout) comp.getLayout();
            gridLayout.numColumns = 3;

            Label subNumLabel = new Label(comp, SWT.NONE);
            subNumLabel.setText(Messages.getMessage("manager.dialog.backupproperty.page.fileinfo.label.sub_num"));
            Text subNumText = new Text(comp, SWT.BORDER);
            subNumText.setEditable(false);
            subNumText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
            // The count shown is the size of the sub list, turned into text by concatenating an
            // empty string.
            subNumText.setText(props.getSubList().size() + "");

            Label subNameLabel = new Label(comp, SWT.NONE);
            subNameLabel.setText(Messages.getMessage("manager.dialog.backupproperty.page.fileinfo.label.sub_name"));
            // READ_ONLY keeps the user from typing, so the selection index always points at one of
            // the names added in the loop below.
            final Combo subNameCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
            subNameCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
            // The container spans all three columns and grabs both directions, so the chosen sub
            // backup set gets the remaining page space.
            final Composite subsComp = new Composite(comp, SWT.BORDER | SWT.SINGLE);
            gridLayout = new GridLayout();
            gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
            gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
            gridLayout.makeColumnsEqualWidth = false;
            subsComp.setLayout(gridLayout);
            subsComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));
            // StackLayout is the layout that takes effect on subsComp: all sub composites exist at
            // once, and only the one set as topControl is shown.
            final StackLayout stackLayout = new StackLayout();
            subsComp.setLayout(stackLayout);
            // Holds the sub composites in combo order; because each name and its composite are
            // added in the same loop pass, combo index i always refers to subCompList element i.
            final List<Composite> subCompList = new ArrayList<Composite>();
            for (BackupsetInfo sub : props.getSubList()) {
                subNameCombo.add(sub.getBackupName());
                // Each sub composite is created as a child of subsComp, which is what lets the
                // StackLayout switch between them.
                subCompList.add(createSubBackupComposite(subsComp, sub.getFileInfo()));
            }
            // 选择子备份集
            subNameCombo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The selected combo index picks the matching composite. Calling layout() on
                    // subsComp is needed for the stack to redraw with the new top control; without
                    // it the old one stays visible.
                    stackLayout.topControl = subCompList.get(subNameCombo.getSelectionIndex());
                    subsComp.layout();
                }
            });
            // 缺省选择第一个
            subNameCombo.select(0);
            // Selecting in code does not trigger the SWT selection listener, so the first
            // composite is made the top control directly. The list is non-empty in this branch, so
            // index 0 always exists.
            stackLayout.topControl = subCompList.get(0);
        }
    }

    private Composite createSubBackupComposite(Composite parentComp, BackupsetFileInfo fileInfo) {
        // Builds one sub backup set's file view and returns it so the multi-set branch can stack
        // it. Its three-column grid matches the label plus two-column-span rows used by the table
        // builders.
        Composite subComp = new Composite(parentComp, SWT.SINGLE);
        GridLayout gl = new GridLayout();
        gl.numColumns = 3;
        gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gl.marginHeight = 0;
        // Zero margin height with explicit top and bottom margins gives 6 pixels above and 10
        // below, while the side margins come from GUIConstant.HORIZONTAL_MAGIN.
        gl.marginTop = 6;
        gl.marginBottom = 10;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gl.makeColumnsEqualWidth = false;
        subComp.setLayout(gl);
        subComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        Label backupDirectoryLabel = new Label(subComp, SWT.NONE);
        backupDirectoryLabel
                .setText(Messages.getMessage("manager.dialog.backupproperty.page.fileinfo.label.backupsetdir"));
        Text backupDirectoryText = new Text(subComp, SWT.BORDER);
        backupDirectoryText.setEditable(false);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
        backupDirectoryText.setLayoutData(gd);
        // The directory path is trimmed through StringUtil before being shown in the read-only
        // text.
        backupDirectoryText.setText(StringUtil.trimToEmpty(fileInfo.getBackupPath()));

        // Each table is added only for a non-null, non-empty list, in the fixed order backup
        // pieces, data files, archives. A file info with all three lists empty shows only the
        // directory row.
        if (fileInfo.getBkpList() != null && fileInfo.getBkpList().size() > 0) {
            createBkpTable(subComp, fileInfo);
        }
        if (fileInfo.getDbfList() != null && fileInfo.getDbfList().size() > 0) {
            createDbfTable(subComp, fileInfo);
        }
        if (fileInfo.getArchList() != null && fileInfo.getArchList().size() > 0) {
            createArchTable(subComp, fileInfo);
        }

        return subComp;
    }

    private void createArchTable(Composite comp, BackupsetFileInfo fileInfo) {
        // Adds two rows to the given composite: a label with the archive count, then a label with
        // the archive table spanning the other two columns.
        Label archNumLabel = new Label(comp, SWT.NONE);
        archNumLabel.setText(Messages.getMessage("manager.dialog.backupproperty.page.archinfo.label.arch_num"));
        Text arcNumText = new Text(comp, SWT.BORDER);
        arcNumText.setEditable(false);
        arcNumText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
        // The count comes from getArchNum(), not from the list size, so it shows whatever the
        // model stores even if that differs from the number of table rows.
        arcNumText.setText(fileInfo.getArchNum() + "");

        Label archsLabel = new Label(comp, SWT.NONE);
        archsLabel.setText(Messages.getMessage("manager.dialog.backupproperty.page.archinfo.label.arch"));
        CommonTableViewer archTv = new CommonTableViewer(comp,
                SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL) {
            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                // Each element is a BackupsetArch, and the column index follows the header array
                // order given to setElements. An index outside 0 to 12 leaves the cell as an empty
                // string.
                BackupsetArch arch = (BackupsetArch) element;
                String str = "";
                switch (columnIndex) {
                case 0:
                    str = arch.getFileSeq() + "";
                    break;
                case 1:
                    str = arch.getDscSeqno() + "";
                    break;
                case 2:
                    // Appending an empty string turns a null file name into the text "null", while
                    // the create and close times in columns 7 and 8 are returned as they are.
                    str = arch.getFileName() + "";
                    break;
                case 3:
                    str = arch.getFileLen() + "";
                    break;
                case 4:
                    str = arch.getBeginLSN() + "";
                    break;
                case 5:
                    str = arch.getBeginSeqno() + "";
                    break;
                case 6:
                    str = arch.getEndLSN() + "";
                    break;
                case 7:
                    str = arch.getCreateTime();
                    break;
                case 8:
                    str = arch.getCloseTime();
                    break;
                case 9:
                    str = arch.getStartBkpSeq() + "";
                    break;
                case 10:
                    str = arch.getStartBkpOff() + "";
                    break;
                case 11:
                    str = arch.getEndBkpSeq() + "";
                    break;
                case 12:
                    str = arch.getEndBkpOff() + "";
                    break;
                }
                return str;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // Only the sequence column (80) and the file name column (150) get fixed widths;
                // every other column uses the width chosen by CommonTableViewer.
                switch (columnIndex) {
                case 0:
                    return 80;
                case 2:
                    return 150;
                }
                return super.getColumnWidth(columnIndex);
            }

            // The row header is hidden and grid lines are shown, which is the same setting used by
            // the other two tables.
            public boolean isRowHeaderVisible() {
                return false;
            }

            public boolean isLinesVisible() {
                return true;
            };
        };
        // The table spans two columns next to its label and is kept at least 150 pixels high even
        // when the page is small.
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
        gd.minimumHeight = 150;
        archTv.getTable().setLayoutData(gd);
        // Thirteen headers match the thirteen cases in getColumnText. The null check returns an
        // empty array, so setElements always gets an array even if the list were null.
        archTv.setElements(new String[] {
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.file_seq"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.dsc_seqno"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.file_name"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.file_len"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.begin_lsn"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.begin_seqno"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.end_lsn"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.create_time"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.close_time"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.start_bkp_seq"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.start_bkp_off"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.end_bkp_seq"),
                Messages.getMessage("manager.dialog.backupproperty.page.archinfo.archtable.end_bkp_off") },
                fileInfo.getArchList() == null ? new BackupsetArch[] {} : fileInfo.getArchList().toArray(
                        new BackupsetArch[0]));
    }

    @Override
    protected String getDDL() {
        // Returns the text built once in the constructor; it is never rebuilt while the dialog is
        // open.
        return backupDDL;
    }

    /**
     * Level 0 maps to the level_online message and 1 to level_offline. Any other value, including
     * a negative one, gives an empty string.
     */
    public static String getLevelText(int level) {
        switch (level) {
        case 0:
            return Messages.getMessage("manager.model.backupset.level_online");
        case 1:
            return Messages.getMessage("manager.model.backupset.level_offline");
        default:
            return "";
        }
    }

    /**
     * Range codes start at 1: 1 database, 2 tablespace, 3 table, 4 archive message keys. Code 0
     * and every other value return an empty string.
     */
    public static String getRangeText(int range) {
        switch (range) {
        case 1:
            return Messages.getMessage("manager.model.backupset.range_db");
        case 2:
            return Messages.getMessage("manager.model.backupset.range_ts");
        case 3:
            return Messages.getMessage("manager.model.backupset.range_tab");
        case 4:
            return Messages.getMessage("manager.model.backupset.range_arch");
        default:
            return "";
        }
    }

    /**
     * Type codes 0 to 3 map to the full, increase, table and archive backup messages, and any
     * other code returns an empty string.
     */
    public static String getTypeText(int type) {
        switch (type) {
        case 0:
            return Messages.getMessage("manager.model.backup.full_backup");
        case 1:
            return Messages.getMessage("manager.model.backup.increase_backup");
        case 2:
            return Messages.getMessage("manager.model.backup.table_backup");
        case 3:
            return Messages.getMessage("manager.model.backup.archive_backup");
        default:
            return "";
        }
    }
    
    
    /**
     * Encrypt type 0 maps to no_encrypt, 1 to simple_encrypt and 2 to full_encrypt; other codes
     * return an empty string.
     */
    public static String getEncryptTypeText(int encryptType) {
        switch(encryptType) {
        case 0:
            return Messages.getMessage("manager.model.backup.no_encrypt");
        case 1:
            return Messages.getMessage("manager.model.backup.simple_encrypt");
        case 2:
            return Messages.getMessage("manager.model.backup.full_encrypt");
        default:
            return "";
        }
        
    }

    /**
     * Adds a piece-count row and a backup-piece table to the given composite in the same label
     * plus two-column-span pattern as the archive table, and returns the viewer.
     */
    private CommonTableViewer createBkpTable(Composite cmp, final BackupsetFileInfo fileInfo) {
        // 片文件数
        Label pieceNumLabel = new Label(cmp, SWT.NONE);
        pieceNumLabel.setText(Messages.getMessage("manager.dialog.backupproperty.page.fileinfo.label.piecenum"));
        Text pieceNumText = new Text(cmp, SWT.BORDER);
        pieceNumText.setEditable(false);
        pieceNumText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
        // The piece count is taken from getBkpNum() rather than the size of the piece list.
        pieceNumText.setText(fileInfo.getBkpNum() + "");

        // 片文件
        Label piecesLabel = new Label(cmp, SWT.NONE);
        piecesLabel.setText(Messages.getMessage("manager.dialog.backupproperty.page.fileinfo.label.bkp"));
        CommonTableViewer bkpTv = new CommonTableViewer(cmp,
                SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL) {
            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                // Three columns in header order: piece number, piece length and file name. The
                // file name is returned as stored, so a null name is not turned into text here.
                BackupsetBKP piece = (BackupsetBKP) element;
                String str = "";
                switch (columnIndex) {
                case 0:
                    str = piece.getBkpNth() + "";
                    break;
                case 1:
                    str = piece.getBkpLen() + "";
                    break;
                case 2:
                    str = piece.getFileName();
                    break;
                }
                return str;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // The fixed widths 80, 150 and 270 add up to 500 pixels for the three columns; no
                // other index is ever used.
                switch (columnIndex) {
                case 0:
                    return 80;
                case 1:
                    return 150;
                case 2:
                    return 270;
                }
                return super.getColumnWidth(columnIndex);
            }

            public boolean isRowHeaderVisible() {
                return false;
            }

            public boolean isLinesVisible() {
                return true;
            };
        };
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
        // Minimum height 150 matches the archive table.
        gd.minimumHeight = 150;
        bkpTv.getTable().setLayoutData(gd);
        // Headers are piece number, size and file name, and a null list is swapped for an empty
        // array.
        bkpTv.setElements(new String[] { Messages.getMessage("manager.dialog.backupproperty.piece.num"),
                Messages.getMessage("manager.dialog.backupproperty.piece.size"),
                Messages.getMessage("manager.dialog.backupproperty.piece.filename") },
                fileInfo.getBkpList() == null ? new BackupsetBKP[] {} : fileInfo.getBkpList().toArray(
                        new BackupsetBKP[0]));

        return bkpTv;
    }

    /**
     * Adds a data-file count row and a fifteen-column data-file table to the given composite,
     * using the same label plus two-column-span layout, and returns the viewer.
     */
    private CommonTableViewer createDbfTable(Composite cmp, BackupsetFileInfo fileInfo) {
        // 数据文件数
        Label dataFileNumLabel = new Label(cmp, SWT.NONE);
        dataFileNumLabel.setText(Messages.getMessage("manager.dialog.backupproperty.page.fileinfo.label.datafilenum"));
        Text dataFileNumText = new Text(cmp, SWT.BORDER);
        dataFileNumText.setEditable(false);
        dataFileNumText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
        // The data-file count is taken from getDbfNum(), not from the list size.
        dataFileNumText.setText(fileInfo.getDbfNum() + "");

        // 数据文件
        Label dataFilesLabel = new Label(cmp, SWT.NONE);
        dataFilesLabel.setText(Messages.getMessage("manager.dialog.backupproperty.page.fileinfo.label.datafiles"));
        CommonTableViewer dbfTv = new CommonTableViewer(cmp,
                SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL) {
            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                // Columns follow the fifteen headers given to setElements. Numeric fields are
                // converted by appending an empty string, while the file name, tablespace name and
                // mirror path are returned as stored.
                BackupsetDBF dataFile = (BackupsetDBF) element;
                String str = "";
                switch (columnIndex) {
                case 0:
                    str = dataFile.getFileSeq() + "";
                    break;
                case 1:
                    str = dataFile.getFileId() + "";
                    break;
                case 2:
                    str = dataFile.getFileName();
                    break;
                case 3:
                    str = dataFile.getFileLen() + "";
                    break;
                case 4:
                    str = dataFile.getTsId() + "";
                    break;
                case 5:
                    str = dataFile.getTsName();
                    break;
                case 6:
                    // The tablespace state code is turned into text by getTsStateText, so an
                    // unknown state shows as an empty cell.
                    str = getTsStateText(dataFile.getTsState());
                    break;
                case 7:
                    str = dataFile.getMirrorPath();
                    break;
                case 8:
                    str = dataFile.getMaxLimitSize() + "";
                    break;
                case 9:
                    // Auto-extend uses the same yes/no strings as the property pages.
                    str = dataFile.isAutoExtend() ? StringUtil.strYN[0] : StringUtil.strYN[1];
                    break;
                case 10:
                    str = dataFile.getNextSize() + "";
                    break;
                case 11:
                    str = dataFile.getStartBkpSeq() + "";
                    break;
                case 12:
                    str = dataFile.getStartBkpOff() + "";
                    break;
                case 13:
                    str = dataFile.getEndBkpSeq() + "";
                    break;
                case 14:
                    str = dataFile.getEndBkpOff() + "";
                    break;
                }
                return str;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // Column 0 is 60 pixels wide. Columns 2 and 7, the file name and the mirror path,
                // fall through to share 150. Every other column uses the default width.
                switch (columnIndex) {
                case 0:
                    return 60;
                case 2:
                case 7:
                    return 150;
                }
                return super.getColumnWidth(columnIndex);
            }

            public boolean isRowHeaderVisible() {
                return false;
            }

            public boolean isLinesVisible() {
                return true;
            };
        };
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
        // This table's minimum height is 120, lower than the 150 used for the piece and archive
        // tables.
        gd.minimumHeight = 120;
        dbfTv.getTable().setLayoutData(gd);
        // The order of the fifteen header messages must match the switch in getColumnText, or
        // values would appear under the wrong header.
        dbfTv.setElements(
                new String[] { Messages.getMessage("manager.dialog.backupproperty.datafile.file_seq"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.file_id"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.file_name"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.file_len"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.ts_id"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.ts_name"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.ts_state"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.mirror_path"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.max_limit_size"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.auto_extend"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.next_size"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.start_bkp_seq"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.start_bkp_off"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.end_bkp_seq"),
                        Messages.getMessage("manager.dialog.backupproperty.datafile.end_bkp_off") },
                fileInfo.getDbfList() == null ? new BackupsetDBF[] {} : fileInfo.getDbfList()
                        .toArray(new BackupsetDBF[0]));

        return dbfTv;
    }

    /**
     * Tablespace states 0 to 3 map to the online, offline, corrupt and res_offline messages, and
     * any other value returns an empty string.
     */
    public static String getTsStateText(int tsState) {
        switch (tsState) {
        case 0:
            return Messages.getMessage("manager.model.backupproperty.ts_state_online");
        case 1:
            return Messages.getMessage("manager.model.backupproperty.ts_state_offline");
        case 2:
            return Messages.getMessage("manager.model.backupproperty.ts_state_corrupt");
        case 3:
            return Messages.getMessage("manager.model.backupproperty.ts_state_res_offline");
        default:
            return "";
        }
    }

}
