/*
 * Builds the property dialog contents for a table, external table, view, materialized view or
 * materialized view log. A constructor resolves the Table, either through the DAO by id or as
 * given, and init assembles the DDL text: the view definition or the DAO's table, comment, index
 * and privilege statements. For non-view tables, init also loads the column list and writes
 * compression fields onto the table. getTitle and getImage choose text and icon from the runtime
 * subtype, getProperty turns table fields and further DAO lookups into three-cell rows (label,
 * value, description), and getDDL returns the text init built. The two static maps turn numeric
 * physical and temporary table types into localized labels.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.UnitUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.View;
import com.norrolix.manager.service.IManagerService;
import com.norrolix.manager.service.impl.ManagerService;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * 表,视图属性窗口
 */
public class TablePropertyDialog extends BasePropertyDialog
{

	/**
	 * Public object-type codes run from 1 to 16, each value distinct.
	 */
	public static final int OBJ_TYPE_TABLE = 1;

	public static final int OBJ_TYPE_VIEW = 2;

	public static final int OBJ_TYPE_COLUMN = 3;

	public static final int OBJ_TYPE_PROC = 4;

	public static final int OBJ_TYPE_FUN = 5;

	public static final int OBJ_TYPE_SEQ = 6;

	/**
	 * 物化视图类型
	 */
	public static final int OBJ_TYPE_MVIEW = 7;

	/**
	 * 物化视图日志类型
	 */
	public static final int OBJ_TYPE_MVIEW_LOG = 8;

	/**
	 * 物化视图表类型
	 */
	public static final int OBJ_TYPE_MVIEW_TABLE = 9;

	public static final int OBJ_TYPE_PKG = 10;

	public static final int OBJ_TYPE_CLS = 11;

	/**
	 * 域
	 */
	public static final int OBJ_TYPE_DOMAIN = 12;

	public static final int OBJ_TYPE_TABLE_EXTERNAL = 13;

	/** 自定义数据类型 */
	public static final int OBJ_TYPE_TYPE = 14;
	
	/** 分区的目录类型 */
	public static final int OBJ_TYPE_DIR = 15;
	
	/** 上下文  */
	public static final int OBJ_TYPE_CONTEXT = 16;
	
	/**
	 * Set once in init and returned unchanged by getDDL; it starts as a view definition or table
	 * DDL, and init appends the comment, index and privilege statements to it.
	 */
	private String ddl;

	/**
	 * The object the dialog describes, also returned by getDatabaseObject; it stays null when the
	 * id lookup finds nothing, because init is then skipped.
	 */
	private Table table = null;

	/**
	 * 该表对应的Column列表
	 */
	private List<Column> colList = null;

	/**
	 * Instance field initializers run before the constructor body, so both constructors and init
	 * can already use this DAO and dbObjService.
	 */
	private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
	

	/**
	 * Keyed by table.getDbType(); codes 19 and 33 share the same label, and any code not put here
	 * yields null, which getProperty passes through StringUtil.trimToEmpty.
	 */
	public static final HashMap<Integer, String> DB_TYPE_MAP = new HashMap<Integer, String>();

	/**
	 * Used only in init, to fetch the privilege SQL appended to the DDL.
	 */
	private IManagerService dbObjService = new ManagerService();

	/**
	 * The message lookups run once when the class is loaded, not once per dialog.
	 */
	static
	{
		DB_TYPE_MAP.put(0, Messages.getMessage("manager.model.table.normal_table"));
		DB_TYPE_MAP.put(3, Messages.getMessage("manager.model.table.vertical"));
		DB_TYPE_MAP.put(4, Messages.getMessage("manager.model.table.vertical_partition"));
		DB_TYPE_MAP.put(5, Messages.getMessage("manager.model.table.vertical_partition_s"));
		DB_TYPE_MAP.put(6, Messages.getMessage("manager.model.table.range_partition"));
		DB_TYPE_MAP.put(7, Messages.getMessage("manager.model.table.range_partition_s"));
		DB_TYPE_MAP.put(8, Messages.getMessage("manager.model.table.hash_partition"));
		DB_TYPE_MAP.put(9, Messages.getMessage("manager.model.table.hash_partition_s"));
		DB_TYPE_MAP.put(10, Messages.getMessage("manager.model.table.bitmap_join"));
		DB_TYPE_MAP.put(11, Messages.getMessage("manager.model.table.list_partition"));
		DB_TYPE_MAP.put(12, Messages.getMessage("manager.model.table.list_partition_s"));
		DB_TYPE_MAP.put(13, Messages.getMessage("manager.model.table.external"));
		DB_TYPE_MAP.put(14, Messages.getMessage("manager.model.table.arr"));
		DB_TYPE_MAP.put(15, Messages.getMessage("manager.model.table.remote"));
		DB_TYPE_MAP.put(19, Messages.getMessage("manager.model.table.huge"));
		DB_TYPE_MAP.put(33, Messages.getMessage("manager.model.table.huge"));
		DB_TYPE_MAP.put(32, Messages.getMessage("manager.model.table.bitmap"));
		DB_TYPE_MAP.put(17, Messages.getMessage("manager.model.table.v_range_partition"));
		DB_TYPE_MAP.put(18, Messages.getMessage("manager.model.table.v_range_partition_s"));
		DB_TYPE_MAP.put(20, Messages.getMessage("manager.model.table.v_hash_partition"));
		DB_TYPE_MAP.put(21, Messages.getMessage("manager.model.table.v_hash_partition_s"));
		DB_TYPE_MAP.put(22, Messages.getMessage("manager.model.table.v_list_partition"));
		DB_TYPE_MAP.put(23, Messages.getMessage("manager.model.table.v_list_partition_s"));
		DB_TYPE_MAP.put(24, Messages.getMessage("manager.model.table.hug_range_partition"));
		DB_TYPE_MAP.put(25, Messages.getMessage("manager.model.table.hug_range_partition_s"));
		DB_TYPE_MAP.put(26, Messages.getMessage("manager.model.table.hug_hash_partition"));
		DB_TYPE_MAP.put(27, Messages.getMessage("manager.model.table.hug_hash_partition_s"));
		DB_TYPE_MAP.put(28, Messages.getMessage("manager.model.table.hug_list_partition"));
		DB_TYPE_MAP.put(29, Messages.getMessage("manager.model.table.hug_list_partition_s"));

	}

	/**
	 * Keyed by table.getTempType() with values 0, 1 and 2; getProperty shows any other value as an
	 * empty string.
	 */
	public static final HashMap<Integer, String> TEMP_TYPE_MAP = new HashMap<Integer, String>();

	static
	{
		TEMP_TYPE_MAP.put(0, Messages.getMessage("manager.model.table.no_temp"));
		TEMP_TYPE_MAP.put(1, Messages.getMessage("manager.model.table.global_temp"));
		TEMP_TYPE_MAP.put(2, Messages.getMessage("manager.model.table.local_temp"));
	}

	/**
	 * Null when the dialog was built from an id that the DAO could not resolve.
	 */
	@Override
	public DatabaseObject getDatabaseObject()
	{
		return this.table;
	}

	/**
	 * If getTableById returns null, init never runs, so table, ddl and colList all remain null.
	 */
	public TablePropertyDialog(String tableId)
	{
		Table table = tableDao.getTableById(tableId);
		if (table != null)
			init(table);
	}

	/**
	 * Unlike the id constructor, this one calls init without a null check on the argument.
	 */
	public TablePropertyDialog(Table table)
	{
		init(table);
	}
	
	/**
	 * Fills ddl in several steps and, for non-view tables, also loads colList and sets the
	 * compression fields; getProperty reads both of these later, so init must complete before
	 * getProperty is called.
	 */
	private void init(Table table) {
		this.table = table;
		if ( table instanceof View)
		{
			// MView is tested inside the View branch, and the object is cast to MView so that its
			// own getDefinition is the one called.
			if ( table instanceof MView)
			{
				ddl = ( ( MView ) table).getDefinition();
			} else
			{
				ddl = ( ( View ) table).getDefinition();
			}
		} else
		{
			if ( table instanceof MViewLog) {
				// Materialized view logs pass 2 to the two-argument getTableDDL overload; every
				// other non-view table uses the one-argument form.
				ddl = tableDao.getTableDDL(table, 2);
			} else {
				ddl = tableDao.getTableDDL(table);
			}
			// The comment DDL is added after a blank line (two separators), and only when it is
			// non-empty.
			String tmp = tableDao.getTableCommentDDL(table);
			if ( StringUtil.isNotEmpty(tmp))
			{
				ddl += SystemUtil.LINE_SEPARATOR;
				ddl += SystemUtil.LINE_SEPARATOR;
				ddl += tmp;
			}
			List<String> indexList = tableDao.getTableIndexDDL(table);
			// One separator is added before the index block, and each index adds another before
			// itself. With two indexes the text becomes DDL, separator, separator, idx1,
			// separator, idx2, so the first index follows a blank line and the later ones simply
			// start new lines.
			if ( indexList.size() > 0)
			{
				ddl += SystemUtil.LINE_SEPARATOR;
			}
			for ( String indexDDL : indexList)
			{
				ddl += SystemUtil.LINE_SEPARATOR;
				ddl += indexDDL;
			}
			// 获取列的信息
			colList = tableDao.getColumns(table, false);
			// colList is loaded just above because the encryption row in getProperty iterates it.
			// Compression columns are each passed through SQLUtil.processDoubleQuoteOfName,
			// wrapped in double quotes and comma-joined; for example, names A and B give "A","B"
			// and compress option 3.
			List<String> compColList = tableDao.getCompressColumns(table);
			if ( compColList != null && compColList.size() != 0)
			{
				StringBuilder colStr = new StringBuilder();
				for ( String col : compColList)
				{
					colStr.append("\"" + SQLUtil.processDoubleQuoteOfName(col) + "\",");
				}
				// The list is non-empty here, so the builder ends with a comma, and this removes
				// it.
				colStr.deleteCharAt(colStr.length() - 1);
				table.setCompressColumnList(colStr.toString());
				table.setCompressOption(3);
			} else
			{
				// With no compressed columns, option 1 is set; getProperty treats any option other
				// than 1 as compressed.
				table.setCompressColumnList("");
				table.setCompressOption(1);
			}
		}
		// This runs for every object kind, views included, using the inherited session, and
		// appends its text after a blank line when it is non-empty.
		String tmp = dbObjService.getTablePrivSql(table, session);
		if ( StringUtil.isNotEmpty(tmp))
		{
			ddl += SystemUtil.LINE_SEPARATOR;
			ddl += SystemUtil.LINE_SEPARATOR;
			ddl += tmp;
		}
	}
	
	
	/**
	 * Picks a title key by subtype and then appends " - " followed by the full name, so a plain
	 * view gets the view title, a dash and its full name.
	 */
	@Override
	protected String getTitle()
	{
		String title = "";
		if ( table instanceof View)
		{
			if ( table instanceof MView)
			{
				title = Messages.getMessage("manager.dialog.table_property_dialog.title_mview");
			} else
			{
				title = Messages.getMessage("manager.dialog.table_property_dialog.title_view");
			}
		} else
		{
			if (table instanceof ExternalTable) {
				title = Messages.getMessage("manager.dialog.table_property_dialog.title_externaltable");
			} else {
				title = Messages.getMessage("manager.dialog.table_property_dialog.title_table");
			}
		}
		title += " - " + table.getFullName();
		return title;
	}

	/**
	 * Updatable views and tables whose getTableType() is 2 get their own icons; every other case
	 * falls back to the plain view or table icon.
	 */
	@Override
	protected Image getImage()
	{
		if ( table instanceof View)
		{
			if ( table instanceof MView)
			{
				return ImageFactory.getImage(Images.MATERIALIZED_VIEW);
			} else
			{
				if ( ( ( View ) table).isUpdatable())
				{
					return ImageFactory.getImage(Images.VIEW_UPDATABLE);
				} else
				{
					return ImageFactory.getImage(Images.VIEW);
				}
			}
		} else
		{
			if (table instanceof ExternalTable) {
				return ImageFactory.getImage(Images.TABLE_EXTERNAL);
			} else {
				if (table.getTableType() == 2) {
					return ImageFactory.getImage(Images.TABLE_TEMPORARY);
				} else {
					return ImageFactory.getImage(Images.TABLE);
				}
			}
		}
	}

	/**
	 * Each row holds a label in cell 0, a value in cell 1 and a description in cell 2, and rows
	 * appear in the order they are added. Tables and views take separate branches; the table
	 * branch also makes DAO calls and writes the used space back onto the table.
	 */
	@Override
	protected SQLRow[] getProperty()
	{
		SQLRow sqlRow = null;
		List<SQLRow> rowList = new ArrayList<SQLRow>();
		if ( !( table instanceof View))
		{
			// 表的属性
			// 模式的信息
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_schema_name"));
			sqlRow.setValue(1, table.getSchema().getName());
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_schema_desc"));

			// 表的名称的信息
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_tablename_name"));
			sqlRow.setValue(1, table.getName());
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_tablename_desc"));

			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_isSystem_name"));
			// Throughout this method, index 0 of StringUtil.strYN goes with the true case and
			// index 1 with the false case.
			sqlRow.setValue(1, ( table.getType() == 1 ? StringUtil.strYN[0] : StringUtil.strYN[1]));
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_isSystem_desc"));
			
			// 表的临时表属性 1.global temp 2.local temp 0.none
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_temptype_name"));
			String tmp = TEMP_TYPE_MAP.get(table.getTempType());
			sqlRow.setValue(1, ( tmp == null ? "" : tmp));
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_temptype_desc"));

			// 表的物理类型
			StringBuilder dbTypeStr = new StringBuilder();
			// The type text starts with the label from DB_TYPE_MAP, and the switch below may
			// append partition details to it.
			dbTypeStr.append(StringUtil.trimToEmpty(DB_TYPE_MAP.get(Integer.valueOf(table.getDbType()))));
			List<String> columnList = null;
			List<CheckConstraint> consList = null;
			switch (table.getDbType()) {
			// For code 4, each child table that has columns adds "(c1,c2),"; the last comma is
			// then replaced by ")". Children with columns [A,B] and [C] give the label, the
			// message, then "(A,B),(C))".
			case 4:
				// 查询子表
				List<Table> subTableList = tableDao.getTables(table.getSchema(), table, 0, false);
				if ( subTableList != null && subTableList.size() > 0)
				{
					dbTypeStr.append(Messages.getMessage("manager.dialog.table_property_dialog.property_patitioncolumn"));
					for ( Table subTable : subTableList)
					{
						columnList = tableDao.getColumnNames(subTable);
						if ( columnList != null && columnList.size() > 0)
						{
							dbTypeStr.append("(");
							for ( String column : columnList)
							{
								dbTypeStr.append(column);
								dbTypeStr.append(",");
							}
							dbTypeStr.deleteCharAt(dbTypeStr.length() - 1);
							dbTypeStr.append(")");
							dbTypeStr.append(",");
						}
					}
					dbTypeStr.deleteCharAt(dbTypeStr.length() - 1);
					dbTypeStr.append(")");
				}
				break;
			// These are the range, hash and list partition parent codes from DB_TYPE_MAP; their
			// partition columns are joined, so [ID,DT] appends the message followed by "ID,DT)".
			case 6:
			case 8:
			case 11:
			case 17:
			case 20:
			case 22:
			case 24:
			case 26:
			case 28:
				// 获取分区类型列的信息
				columnList = tableDao.getPartitionColumns(table);
				if ( columnList != null && columnList.size() > 0)
				{
					dbTypeStr.append(Messages.getMessage("manager.dialog.table_property_dialog.property_patitioncolumn"));
					for ( String column : columnList)
					{
						dbTypeStr.append(column);
						dbTypeStr.append(",");
					}
					dbTypeStr.deleteCharAt(dbTypeStr.length() - 1);
					dbTypeStr.append(")");
				}
				break;
			// Code 5 lists the table's own column names under the partition-expression message.
			case 5:
				// 纵向分区子表的列
				columnList = tableDao.getColumnNames(table);
				if ( columnList != null && columnList.size() > 0)
				{
					dbTypeStr.append(Messages.getMessage("manager.dialog.table_property_dialog.property_patitionexp"));
					for ( String col : columnList)
					{
						dbTypeStr.append(col);
						dbTypeStr.append(",");
					}
					dbTypeStr.deleteCharAt(dbTypeStr.length() - 1);
					dbTypeStr.append(")");
				}
				break;
			// These sub-table codes show only the expression of the first check constraint
			// returned, followed by ")".
			case 7: 
			case 12:
			case 18:
			case 23:
			case 25:
			case 29: // 查询check分区表达式
				consList = tableDao.getCheckConstraints(table);
				if ( consList != null && consList.size() > 0)
				{
					dbTypeStr.append(Messages.getMessage("manager.dialog.table_property_dialog.property_patitionexp"));
					dbTypeStr.append(consList.get(0).getConstraintExpr());
					dbTypeStr.append(")");
				}
				break;
			// The hash sub-table codes append the literal HASH without querying the DAO.
			case 9:case 21:case 27:
				dbTypeStr.append(Messages.getMessage("manager.dialog.table_property_dialog.property_patitionexp"));
				dbTypeStr.append("HASH");
				dbTypeStr.append(")");	
				break;
			// Other codes, including 0, keep only the map label.
			default :
				break;
			}
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_tabletype_name"));
			// A suffix message is added when the table is a branch.
			sqlRow.setValue(
					1,
					dbTypeStr.toString()
							+ ( table.isBranch() ? Messages.getMessage("manager.dialog.table_property_dialog.property_tabletype_branch"): ""));
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_tabletype_desc"));

			// 表的压缩信息
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_compress_name"));
			// This relies on init having set the compression option and list; option 3 with list
			// "A","B" shows strYN[0] followed by ("A","B").
			sqlRow.setValue(
					1,
					( table.getCompressOption() != 1 ? StringUtil.strYN[0] + "(" + table.getCompressColumnList() + ")"
							: StringUtil.strYN[1]));
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_compress_desc"));

			// 加密列信息
			StringBuilder ecStr = new StringBuilder();
			// Columns whose SQL column has a non-zero enc_type are quoted and comma-joined in the
			// same way as the compression list; two such columns X and Y show strYN[0] followed by
			// ("X","Y").
			for (Column col : colList ) {
				if (col.getSqlColumn().getEnc_type() != 0) {
					ecStr.append("\"" + SQLUtil.processDoubleQuoteOfName(col.getName()) + "\"");
					ecStr.append(",");
				}
			}
			if (ecStr.length() >0) {
				ecStr.deleteCharAt(ecStr.length() - 1);
			}
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_enctrcy_name"));
			sqlRow.setValue(1, ecStr.length() > 0 ? StringUtil.strYN[0] + "(" + ecStr.toString() + ")" : StringUtil.strYN[1]);
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_enctrcy_desc"));

			// 用户表空间的信息
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_ownertablespace_name"));
			sqlRow.setValue(1, tableDao.getOwnerTableSpace(table));
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_ownertablespace_desc"));

			// LOB字段的信息
			if ( table.getLobTablespaceId() != -1)
			{
				// Lob表空间
				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_lobtablespace_name"));
				sqlRow.setValue(1, tableDao.getLobTableSpace(table));
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_lobtablespace_desc"));
			}

			// 表空间限额
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_spacelimit_name"));
			// A limited table shows its limit with an "M" suffix, so a limit of 100 shows "100M";
			// otherwise the no-limit message is shown.
			sqlRow.setValue(
					1,
					( table.isSpaceLimited() ? table.getLimitSpace() + "M" : Messages
							.getMessage("manager.dialog.table_property_dialog.property_spacelimit_nolimit")));
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_spacelimit_desc"));

			// External tables skip the used-space row and the four flag rows that follow.
			if (!(table instanceof ExternalTable)) {
				// 已使用空间
				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_usedspace_name"));
				// Element 0 of the returned array is also stored on the table as a string. For
				// codes 19 and 24 to 29 only element 0 is shown, formatted in MB; other codes show
				// element 0 and element 1 in KB, separated by "/".
				long[] spaces = tableDao.getTableUsedAndOccupySpace(table.getSchemaName(), table.getName(),
						table.getDbType());
				table.setUsedSpace(String.valueOf(spaces[0]));
				switch (table.getDbType()) {
				case 19:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
					sqlRow.setValue(1, UnitUtil.formatSize(spaces[0], "MB"));
					break;
				default:
					sqlRow.setValue(1, UnitUtil.formatSize(Long.valueOf(spaces[0]), "KB") + "/" + UnitUtil.formatSize(Long.valueOf(spaces[1]), "KB"));
				}
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_usedspace_desc"));
				
				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_longrow_name"));
				// A long-row value of 1 maps to index 0 and every other value maps to index 1.
				sqlRow.setValue(1, StringUtil.strYN[table.getLongRow() == 1 ? 0 : 1]);
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_longrow_desc"));

				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_withdelta_name"));
				sqlRow.setValue(1, StringUtil.strYN[table.isWithDelta() ? 0 : 1]);
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_withdelta_desc"));

				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_alog_name"));
				sqlRow.setValue(1, StringUtil.strYN[table.isAdvancedLog() ? 0 : 1]);
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_alog_desc"));
				
				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_add_logic_log_name"));
				sqlRow.setValue(1, StringUtil.strYN[table.isAddLogicLog() ? 0 : 1]);
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_add_logic_log_desc"));
			}

			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_tablecomment_name"));
			sqlRow.setValue(1, table.getComment());
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_tablecomment_desc"));
		} else
		{
			// The cast is safe because this branch is reached only when table is a View.
			View view = ( View ) table;

			// 视图所属模式
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_schema_name"));
			sqlRow.setValue(1, view.getSchema().getName());
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_schema_desc"));

			// 视图名称
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_view_name"));
			sqlRow.setValue(1, view.getName());
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_view_desc"));

			// 是否为可更新视图
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_isupdatable_name"));
			sqlRow.setValue(1, view.isUpdatable() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_isupdatable_desc"));

			// Check Option
			sqlRow = new SQLRow(3);
			rowList.add(sqlRow);
			sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_ischeckopt_name"));
			// NONE shows strYN[1], LOCAL shows strYN[0](LOCAL), and every other check-option value
			// shows strYN[0](CASCADED).
			if ( view.getCheckOpt() == View.CHECK_OPT_NONE)
			{
				sqlRow.setValue(1, StringUtil.strYN[1]);
			} else if ( view.getCheckOpt() == View.CHECK_OPT_LOCAL)
			{
				sqlRow.setValue(1, StringUtil.strYN[0] + "(LOCAL)");
			} else
			{
				sqlRow.setValue(1, StringUtil.strYN[0] + "(CASCADED)");
			}
			sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_ischeckopt_desc"));

			if ( view instanceof MView)
			{
				// 是否查询优化
				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_queryopt_name"));
				// Only QUERY_OPT_ENABLE_QRW counts as true here.
				sqlRow.setValue(1, ( ( MView ) view).getQueryOpt() == MView.QUERY_OPT_ENABLE_QRW ? StringUtil.strYN[0] : StringUtil.strYN[1]);
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_queryopt_desc"));

				// 刷新选项
				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_refreshopt_name"));
				// Each set refresh flag adds its keyword and a comma, in a fixed order: timing,
				// then key or rowid, then refresh type, then method. The trailing comma is dropped
				// before ")", so demand plus fast gives "(ON DEMAND,FAST)" after the refresh
				// message.
				if ( ( ( MView ) view).getRefreshOpt() == MView.REFRESH_OPT_REFRESH)
				{
					// 需要刷新 刷新方式,刷新列选项,刷新时机
					StringBuilder info = new StringBuilder();
					// 时机
					info.append("(");
					if ( ( ( MView ) view).isRefreshDemand())
					{
						info.append("ON DEMAND,");
					}
					if ( ( ( MView ) view).isRefreshCommit())
					{
						info.append("ON COMMIT,");
					}
					// 列
					if ( ( ( MView ) view).isRefreshWithPrimarykey())
					{
						info.append("WITH PRIMARY KEY,");
					}
					if ( ( ( MView ) view).isRefreshWithRowid())
					{
						info.append("WITH ROWID,");
					}
					// 刷新类型
					if ( ( ( MView ) view).isRefreshFast())
					{
						info.append("FAST,");
					}
					if ( ( ( MView ) view).isRefreshComplete())
					{
						info.append("COMPLETE,");
					}
					if ( ( ( MView ) view).isRefreshForce())
					{
						info.append("FORCE,");
					}
					if ( ( ( MView ) view).isRefreshDefault())
					{
						info.append("USING DEFAULT,");
					}
					if ( ( ( MView ) view).isRefreshTruncate())
					{
						info.append("USING TRUNCATE,");
					}
					if ( ( ( MView ) view).isRefreshDelete())
					{
						info.append("USING DELETE,");
					}
					// 删除最后的,
					info.deleteCharAt(info.length() - 1);
					info.append(")");
					sqlRow.setValue(1, Messages.getMessage("manager.dialog.table_property_dialog.property_refreshopt_refresh") + info.toString());
				} else
				{
					sqlRow.setValue(1,
							Messages.getMessage("manager.dialog.table_property_dialog.property_refreshopt_norefresh"));
				}
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_refreshopt_desc"));

				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_lastrefreshtime_name"));
				// Shows the time followed by the refresh type in parentheses, but only when the
				// time is non-empty; otherwise the value is an empty string.
				sqlRow.setValue(
						1,
						( StringUtil.isNotEmpty(( ( MView ) view).getLastRefreshTime()) ? ( ( MView ) view).getLastRefreshTime()
								+ "(" + ( ( MView ) view).getLastRefreshType() + ")" : ""));
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_lastrefreshtime_desc"));

				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_lastrefreshenddate_name"));
				sqlRow.setValue(1, ( ( MView ) view).getLastRefreshEndDate());
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_lastrefreshenddate_desc"));

				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_viewcomment_name"));
				sqlRow.setValue(1, view.getComment());
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_viewcomment_desc"));
			} else
			{
				// 是否过期
				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_isexpired_name"));
				// The index order is inverted here because the row asks whether the view is
				// expired, so a valid view shows strYN[1].
				sqlRow.setValue(1, view.isValid() ? StringUtil.strYN[1] : StringUtil.strYN[0]);
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_isexpired_desc"));

				sqlRow = new SQLRow(3);
				rowList.add(sqlRow);
				sqlRow.setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_viewcomment_name"));
				sqlRow.setValue(1, view.getComment());
				sqlRow.setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_viewcomment_desc"));
			}
		}
		// Returns the rows as an array, in the order they were added.
		return rowList.toArray(new SQLRow[0]);
	}

	/**
	 * Returns the text built in init, or null when init was skipped.
	 */
	@Override
	protected String getDDL() {
		return ddl;
	}

}
