/*
 * Shows the rows of one database table in an editable grid and holds every edit, insert and delete
 * as pending work until saveChange writes it all in one transaction. modifyInner, deleteRows,
 * setInsertRows and the restore methods update the row statuses, the oldRows, updateColumns and
 * insertColumns maps, and the insert and delete counters. resetModified turns that state into the
 * active editor's dirty mark. saveChangesInner walks the rows and issues INSERT, UPDATE and
 * batched DELETE statements keyed by row id, then commits. clearAllModify then frees temporary LOB
 * files and resets the bookkeeping.
 */
package com.norrolix.manager.editor.table_browse;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.grid.GridTableViewer;
import com.norrolix.common.gui.table.grid.RowHeaderRenderer;
import com.norrolix.common.gui.table.nat.CommonTextPainter;
import com.norrolix.common.gui.table.nat.NatTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.editor.DataTableViewer;
import com.norrolix.isql.model.FileBlob;
import com.norrolix.isql.model.FileClob;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.preference.ToolPreference;
import com.norrolix.tool.resource.image.Images;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.grid.IRenderer;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

/**
 * SQLRow status codes as this class uses them: 1 is a filled-in new row written by INSERT, 2 an
 * existing row with edits written by UPDATE, 3 a row flagged for DELETE, 4 the empty trailing row
 * with id "*" that takes new input, and 0 or below a row that saveChangesInner skips.
 */
public class TableBrowseTableViewer extends DataTableViewer
{

    /** 浏览表数据 */
    private SQLTable sqlTable = null;

    /** 是否有修改（增加、修改、删除） */
    private boolean modified = false;

    /** 表是否可以修改 */
    private boolean canModify = true;

    /**
     * Supplies the connection used by saveChangesInner and the null-display preference used when
     * rendering and parsing cell text.
     */
    private Session session;

    /**
     * Only read in getColumnText.
     */
    private int os = SystemUtil.getOS();

    /** 修改行原数据 */
    private Map<String, SQLRow> oldRows = new HashMap<String, SQLRow>();

    /** 修改行的哪些列被修改 */
    private Map<String, Set<Integer>> updateColumns = new HashMap<String, Set<Integer>>();

    /** 插入行的哪些列有数据添加 */
    private Map<SQLRow, Set<Integer>> insertColumns = new HashMap<SQLRow, Set<Integer>>();

    /** 表的结构信息 */
    private Table tv = null;

    /** 待插入行数量 */
    private long insertCount = 0;
    /** 待删除行数量 */
    private long deleteCount = 0;

    /**
     * canModify is decided once here and gates every edit, delete, restore and save in this
     * viewer.
     */
    public TableBrowseTableViewer(Composite parent, Table table, Session session,
            TableBrowseForm tableBrowseForm)
    {
        super(parent);
        this.canModify = tableCanModify(table, session);
        this.session = session;
        this.tv = table;
    }

    /**
     * 检查表是否可修改
     */
    public static boolean tableCanModify(Table tv, Session session)
    {
        // Makes the given session current in SessionContext before fetching the DAO, and leaves it
        // current afterwards.
        SessionContext.setCurrentSession(session);
        ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
        return tableDao.tableCanModify(tv);
    }

    public int getTableType()
    {
        // Fixed at 5, which selects the NatTableViewer casts in modifyInner, deleteRows,
        // addAppendRow and the other NatTable-specific steps. The GridTableViewer header calls
        // need 2.
        return 5;
    }

    public boolean columnCanModify(int colIndex)
    {
        // Identity and virtual columns are rejected here. Unlike columnCanModifyInTv, this method
        // does not reject LOB, LONG or STRUCT types.
        if (sqlTable.getColumns()[colIndex].isIdentity()
                || sqlTable.getColumns()[colIndex].isVisualColumn()) {
            return false;
        }
        return true;
    }

    public boolean isCurCellEditable()
    {
        TableCell cell = getFocusCell();
        // No focus cell, or a negative column (the row header, index -1 in getColumnText), means
        // there is nothing to edit.
        if (cell == null || cell.getColumn() < 0) {
            return false;
        }
        SQLRow sqlRow = (SQLRow) getItem(cell.getRow()).getData();
        return canModify(sqlRow, cell.getColumn());
    }

    public String getColumnType(int columnIndex)
    {
        return this.getColumnTypeHint(columnIndex);
    }

    public boolean isAutoResizeColumns()
    {
        return IsqlPreference.isAutoColWidth();
    }

    public int getMaxColumnWidth()
    {
        return IsqlPreference.getMaxColWidth();
    }

    public TextPainter getColumnHeaderTextPainter()
    {
        CommonTextPainter columnHeadPrinter = new CommonTextPainter(false, false);
        return columnHeadPrinter;
    }

    public boolean columnCanModifyInTv(int colIndex)
    {
        SQLColumn col = sqlTable.getColumns()[colIndex];
        int colType = col.getType();
        // 检查指定列是否可编辑
        // 是否标识列或虚拟列
        if (col.isIdentity() || col.isVisualColumn()) {
            return false;
        }
        // 是否是LOB字段或其他无法在下拉文本框中修改的列
        if (colType == Types.BLOB || colType == Types.LONGVARBINARY || colType == Types.CLOB
                || colType == Types.LONGVARCHAR || colType == Types.STRUCT) {
            return false;
        }
        return true;
    }

    public RGB getNullValueFgColor()
    {
        return ManagerPreference.getNullValueFontColor();
    }

    public boolean isCellNull(Object element, int columnIndex)
    {
        // Checks the stored value, not the displayed text, so a cell showing the null-display
        // string counts as null only if its value really is null.
        SQLRow sqlRow = (SQLRow) element;
        Object value = sqlRow.getValue(columnIndex);
        if (value == null) {
            return true;
        }
        return false;
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex)
    {
        SQLRow sqlRow = (SQLRow) element;
        // Column -1 is the row header and shows the row id. The placeholder id "*" is replaced by
        // a run of 'z' characters.
        if (columnIndex == -1) {
            if (StringUtil.equals(sqlRow.getRowId(), "*")) {
                return "zzzzzzzzzzzzzzzzzz";
            }
            else {
                return sqlRow.getRowId();
            }
        }
        SQLColumn[] columns = sqlTable.getColumns();
        Object value = sqlRow.getValue(columnIndex);
        // Null cells of "*" rows show whether the column accepts NULL (<!NULL> or <!NOT NULL>),
        // while other rows show the session's null text. modifyInner, isValid, isNullText and
        // compare all treat these three strings as null.
        if (value == null) {
            if (StringUtil.equals(sqlRow.getRowId(), "*")) {
                value = columns[columnIndex].isAllowNull() ? "<!NULL>" : "<!NOT NULL>";
            }
            else {
                value = ToolPreference.getNullDisplay(session);
            }
        }
        // LOB values are shown as fixed placeholder strings rather than read. Raw bytes become hex
        // text, and modifyInner turns typed hex back into bytes for BINARY and VARBINARY columns.
        if (value instanceof Clob) {
            value = SQLUtil.COLUMN_VALUE_CLOB;
        }
        else if (value instanceof Blob) {
            value = SQLUtil.COLUMN_VALUE_BLOB;
        }
        else if (value instanceof byte[]) {
            value = StringUtil.bytesToHexString((byte[]) value, true);
        }
        else if (value instanceof Struct || value instanceof Array) {
            // Struct and Array values return here and skip date and number formatting. If
            // conversion fails, the raw object is returned.
            try {
                return SQLUtil.convertStructTOstr(value);
            }
            catch (SQLException e) {
                return value;
            }
        }
        // With the date-time preference on, DATE and TIMESTAMP values are returned as trimmed text
        // and skip the later steps.
        if (ToolPreference.isDateTimeFormat() && columnIndex >= 0) {
            SQLColumn column = sqlTable.getColumns()[columnIndex];
            int type = column.getType();
            if (type == Types.DATE || type == Types.TIMESTAMP) {
                return StringUtil.trimTime(StringUtil.trimToEmpty(value.toString()));
            }
        }
        if (ToolPreference.isScientificNotationDisable() && columnIndex >= 0) {
            value = StringUtil.floatToPlainString(value);
        }
        // With table type 5, the formatted value is returned as is. The control-character
        // replacement below only applies otherwise, and only when os is not 1.
        if (getTableType() == 5) {
            return value;
        }
        if (os == 1) {
            return value;
        }
        // \r\n\t\符号替换成空格
        return value.toString().replaceAll("[\r\n\t]", " ");
    }

    protected boolean canModify(Object element, int columnIndex)
    {
        // element is ignored; the result depends only on the table flag and on
        // columnCanModifyInTv.
        if (canModify && columnCanModifyInTv(columnIndex)) {
            return true;
        }
        return false;
    }

    @Override
    protected void modify(Object element, int columnIndex, Object value)
    {
        // For table type 5, the new value is applied without running isValid. Other types go
        // through check, which shows an error dialog and drops the edit when isValid returns a
        // message.
        if (getTableType() == 5) {
            modifyInner(element, columnIndex, value);
        }
        else {
            if (check(element, columnIndex, value)) {
                modifyInner(element, columnIndex, value);
            }
        }
    }

    protected void modifyWithoutMsg(Object element, int columnIndex, Object value)
    {
        // Applies an edit with no validation and no dialog.
        modifyInner(element, columnIndex, value);
    }

    protected boolean check(Object element, int columnIndex, Object value)
    {
        int index = indexOf(element);
        String msg = isValid(index, columnIndex, value);
        if (msg != null) {
            processInvalidValue(null, msg);
            return false;
        }
        return true;
    }

    protected void modifyInner(Object element, int columnIndex, Object value)
    {
        // Elements that are not SQLRow objects are ignored.
        if (!(element instanceof SQLRow)) {
            return;
        }

        // 未改变值不处理
        String oldValue = getColumnText(element, columnIndex).toString();
        // The edit is compared with the current displayed text, so re-entering what is shown
        // records nothing. Example: a null cell on an existing row shows the session null text,
        // and typing that same text returns here.
        String newValue = String.valueOf(value);
        if (StringUtil.equals(oldValue, newValue)) {
            return;
        }
        // 设置为 null 特殊处理
        if (StringUtil.equals(newValue, ToolPreference.getNullDisplay(session))
                || StringUtil.equals(newValue, "<!NULL>")
                || StringUtil.equals(newValue, "<!NOT NULL>")) {
            // Any of the null texts becomes a real null before it is stored, so typing the null
            // display clears a cell.
            value = null;
        }

        // 处理row对应的改变集合
        SQLRow dataRow = (SQLRow) element;
        // A "*" row is new, so the edited column joins its insert set. addInsertRow returns true
        // only for the row's first edit, which is when a fresh placeholder row is appended. Later
        // edits merge their column into the existing set.
        if (StringUtil.equals(dataRow.getRowId(), "*")) {
            Set<Integer> columns = new HashSet<Integer>();
            columns.add(columnIndex);
            if (addInsertRow(dataRow, columns)) {
                // 在修改时就添加下一新建行是保证一旦有修改操作就能有下一新建行
                addAppendRow();
            }
        }
        else {
            // Existing rows are tracked by row id in updateColumns.
            if (updateColumns.containsKey(dataRow.getRowId())) {
                if (!(updateColumns.get(dataRow.getRowId()).contains(columnIndex))) {
                    updateColumns.get(dataRow.getRowId()).add(columnIndex);
                }
            }
            else {
                // On a row's first edit, the clone is taken before setValue below, so oldRows
                // keeps the values as loaded and restoreColumnValues can put them back. A row
                // already flagged 3 keeps that status, so the save still deletes it.
                Set<Integer> cols = new HashSet<Integer>();
                cols.add(columnIndex);
                updateColumns.put(dataRow.getRowId(), cols);
                oldRows.put(dataRow.getRowId(), dataRow.clone());
                if (dataRow.getStatus() != 3) {
                    dataRow.setStatus(2);
                }
            }
        }
        // Hex text typed into BINARY or VARBINARY cells is stored as bytes, matching the hex
        // rendering in getColumnText. Other values are stored as given.
        if ((sqlTable.getColumns()[columnIndex].getType() == Types.BINARY
                || sqlTable.getColumns()[columnIndex].getType() == Types.VARBINARY)
                && value instanceof String) {
            dataRow.setValue(columnIndex, StringUtil.hexStringToBytes(String.valueOf(value)));
        }
        else {
            dataRow.setValue(columnIndex, value);
        }

        // The parent is told of the change only after the row holds the new value. The dirty flag,
        // the row view and the NatTable cell state are then refreshed in that order.
        super.modify(element, columnIndex, value);

        // 刷新是否修改标示
        resetModified();
        // 更新视图
        refresh(element);
        if (getTableType() == 5) {
            ((NatTableViewer) getProxy()).contentChanged(element, columnIndex);
        }
    }

    @Override
    protected Image getColumnImage(Object element, int columnIndex)
    {
        // Cells recorded in updateColumns get the modified image. Cells of new rows are tracked in
        // insertColumns and are not marked here.
        if (isColumnModified(element, columnIndex)) {
            return ImageFactory.getImage(Images.TABLE_BROWSE_ROW_MODIFIED);
        }
        return super.getColumnImage(element, columnIndex);
    }

    /**
     * 判断行列是否被修改
     */
    private boolean isColumnModified(Object element, int columnIndex)
    {
        boolean columnModified = false;
        // Null elements and rows without pending updates count as unmodified.
        if (element != null && updateColumns.containsKey(((SQLRow) element).getRowId())
                && updateColumns.get(((SQLRow) element).getRowId()).contains(columnIndex)) {
            columnModified = true;
        }
        return columnModified;
    }

    @Override
    protected int getColumnStyle(int columnIndex)
    {
        return SWT.LEFT;
    }

    public TableCellEditorValidator createTableCellEditorValidator()
    {
        return new TableCellEditorValidator(this);
    }

    @Override
    public String isValid(int row, int column, Object value)
    {
        // Null, empty text and the three null texts all pass. Other text must satisfy
        // SQLUtil.isValidValue for the column's JDBC type; otherwise a localized message naming
        // the type is returned. The row index is not used.
        String strValue = String.valueOf(value);
        if (value == null || StringUtil.equals(strValue, ToolPreference.getNullDisplay(session))
                || StringUtil.equals(strValue, "<!NULL>")
                || StringUtil.equals(strValue, "<!NOT NULL>")) {
            // 所输入的值为空时直接退出，不需要进行类型检查
            return null;
        }
        SQLColumn[] columns = sqlTable.getColumns();
        if (StringUtil.isNotEmpty(strValue)
                && !SQLUtil.isValidValue(columns[column].getType(), strValue)) {
            return Messages.getMessage("manager.editor.table_browse.table_browse_table_viewer.invalid_type_value", //$NON-NLS-1$
                    new Object[] { columns[column].getTypeName() });
        }
        return null;
    }

    public boolean handleExceptionBeforeSort(int column)
    {
        // 检查每个cell的值并给出相应的校验提示，排序之前处理
        for (int row = 0; row < getElementCount(); row++) {
            // Checks the displayed text of every row in this column. It returns true at the first
            // invalid value, after showing one error dialog, and false if every value passes.
            Object value = getColumnText(getElement(row), column);
            if (value == null) {
                continue;
            }
            String strValue = value.toString();
            if (StringUtil.equals(strValue, ToolPreference.getNullDisplay(session))
                    || StringUtil.equals(strValue, "<!NULL>")
                    || StringUtil.equals(strValue, "<!NOT NULL>")) {
                // 值为空时不需要进行类型检查
                continue;
            }
            SQLColumn[] columns = sqlTable.getColumns();
            if (StringUtil.isNotEmpty(strValue)
                    && !SQLUtil.isValidValue(columns[column].getType(), strValue)) {
                String msg = Messages.getMessage("manager.editor.table_browse.table_browse_table_viewer.invalid_type_value", //$NON-NLS-1$
                        new Object[] { columns[column].getTypeName() });
                processInvalidValue(null, msg);
                return true;
            }
        }
        return false;
    }

    public void processInvalidValue(Control control, String msg)
    {
        // Errors are shown in a dialog with no parent shell; control is not used.
        SimpleMessageDialog.openError(null, msg);
    }

    /**
     * 返回当前列左边的可隐藏rowHeader
     */
    public boolean isRowHeaderVisible()
    {
        return true;
    }

    public IRenderer getRowHeaderRenderer()
    {
        return new RowHeaderRenderer();
    }

    /**
     * Save Change
     * 
     * @return false if failed and true else
     */
    public boolean saveChange()
    {
        // Returns true without writing anything when the table is read-only or nothing is pending.
        // Otherwise it returns the save result, which is false when the save failed.
        if (!canModify || !isModified()) {
            return true;
        }
        return saveChangesInner();
    }

    /**
     * Save changes to database
     */
    private boolean saveChangesInner()
    {
        // For direct calls, reports false instead of saving when nothing is pending.
        if (!modified) {
            return false;
        }
        boolean ret = false;
        Connection conn = session.getConnection();
        boolean oldAutoCommit = true;
        PreparedStatement delRowPstmt = null;
        PreparedStatement insertPstmt = null;
        PreparedStatement updatePstmt = null;
        try {
            // If reading the current autocommit setting fails, the error is rethrown as a
            // RuntimeException before the connection is changed.
            oldAutoCommit = conn.getAutoCommit();
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
        try {
            // All inserts, updates and deletes share one transaction. Any SQLException rolls back
            // every statement run so far and leaves the pending bookkeeping intact, so the save
            // can be retried.
            conn.setAutoCommit(false);

            SQLRow sqlRow = null;
            SQLColumn[] columns = sqlTable.getColumns();
            Set<Integer> columnIndexes = null;
            int k = 0;
            Object[] rawElements = null;
            // Rows are processed in view order. Status 0 or below is skipped, and status 4 matches
            // none of the branches, so the empty placeholder row is never written.
            for (Object element : getElements()) {
                sqlRow = (SQLRow) element;
                if (sqlRow.getStatus() <= 0) {
                    continue;
                }
                if (sqlRow.getStatus() == 1) {
                    // Only the columns the user filled appear in the INSERT, so the database
                    // supplies values for the omitted ones.
                    columnIndexes = insertColumns.get(sqlRow);
                    if (columnIndexes != null && columnIndexes.size() > 0) {
                        insertPstmt = conn.prepareStatement(getInsertSql(columnIndexes, sqlRow));
                        k = 0;
                        rawElements = sqlRow.getValues();
                        // Parameters are numbered by k, which advances only for bound columns.
                        // STRUCT columns are written into the SQL text by getInsertSql, so
                        // skipping them keeps k aligned with the '?' markers. Both loops iterate
                        // the same set, so they see the columns in the same order.
                        for (int columnIndex : columnIndexes) {
                            if (columns[columnIndex].getType() != Types.STRUCT
                                    && !isRawStringValue(columns[columnIndex])) {
                                // Nulls are bound with the column's JDBC type. FileBlob and
                                // FileClob values are streamed from their files, and every other
                                // value goes through setObject.
                                if (rawElements[columnIndex] == null) {
                                    insertPstmt.setNull(k + 1, columns[columnIndex].getType());
                                }
                                else if (rawElements[columnIndex] instanceof FileBlob) {
                                    FileBlob blob = (FileBlob) rawElements[columnIndex];
                                    insertPstmt.setBinaryStream(k + 1, blob.getBinaryStream());
                                }
                                else if (rawElements[columnIndex] instanceof FileClob) {
                                    FileClob clob = (FileClob) rawElements[columnIndex];
                                    insertPstmt.setCharacterStream(k + 1, clob.getCharacterStream());
                                }
                                else {
                                    insertPstmt.setObject(k + 1, rawElements[columnIndex]);
                                }
                                k++;
                            }
                        }
                        insertPstmt.executeUpdate();
                    }
                    insertPstmt.close();
                }
                else if (sqlRow.getStatus() == 3) {
                    if (delRowPstmt == null) {
                        // One DELETE statement is prepared when first needed and then reused. Each
                        // flagged row adds its row id to the batch, which runs after the loop,
                        // after that pass's inserts and updates.
                        delRowPstmt = conn.prepareStatement("delete from " + tv.getFullName() + " where rowid = ?"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    delRowPstmt.setObject(1, sqlRow.getRowId());
                    delRowPstmt.addBatch();
                }
                else if (sqlRow.getStatus() == 2
                        && updateColumns.containsKey(sqlRow.getRowId())) {
                    // Rows with status 2 but no updateColumns entry are skipped.
                    // restoreColumnValues leaves rows in that state when all their edited cells
                    // are restored.
                    columnIndexes = updateColumns.get(sqlRow.getRowId());
                    if (columnIndexes != null && columnIndexes.size() > 0) {
                        updatePstmt = conn.prepareStatement(getUpdateSql(columnIndexes, sqlRow));
                        rawElements = sqlRow.getValues();
                        k = 0;
                        for (int columnIndex : columnIndexes) {
                            if (columns[columnIndex].getType() != Types.STRUCT
                                    && !isRawStringValue(columns[columnIndex])) {
                                if (rawElements[columnIndex] == null) {
                                    updatePstmt.setNull(k + 1, columns[columnIndex].getType());
                                }
                                else if (rawElements[columnIndex] instanceof FileBlob) {
                                    FileBlob blob = (FileBlob) rawElements[columnIndex];
                                    updatePstmt.setBinaryStream(k + 1, blob.getBinaryStream());
                                }
                                else if (rawElements[columnIndex] instanceof FileClob) {
                                    FileClob clob = (FileClob) rawElements[columnIndex];
                                    updatePstmt.setCharacterStream(k + 1, clob.getCharacterStream());
                                }
                                else {
                                    updatePstmt.setObject(k + 1, rawElements[columnIndex]);
                                }
                                k++;
                            }
                        }
                        // The row id fills the final placeholder, in the WHERE clause from
                        // getUpdateSql. Example: edits to a VARCHAR and a STRUCT column give one
                        // '?' in SET, so k ends at 1 and the row id is bound at index 2.
                        updatePstmt.setObject(k + 1, sqlRow.getRowId());
                        updatePstmt.executeUpdate();
                    }
                    updatePstmt.close();
                }
            }
            if (delRowPstmt != null) {
                delRowPstmt.executeBatch();
                delRowPstmt.close();
            }
            // Temporary LOB files are freed and the pending maps and counters cleared only after
            // the commit.
            conn.commit();
            clearAllModify();
            ret = true;
        }
        catch (SQLException e) {
            try {
                // Rollback errors are ignored, so the original failure is the one reported.
                conn.rollback();
            }
            catch (SQLException e2) {
            }
            // 保存修改失败异常提示界面
            ExceptionDialog.showException(getTable().getShell(),
                    Messages.getMessage("manager.editor.table_browse.table_browse_table_viewer.data_update_fail"), e); //$NON-NLS-1$
        }
        finally {
            try {
                // Autocommit is restored whether or not the save worked. The statements are closed
                // here as well, because an exception can leave them open.
                conn.setAutoCommit(oldAutoCommit);
                if (insertPstmt != null) {
                    insertPstmt.close();
                }
                if (updatePstmt != null) {
                    updatePstmt.close();
                }
                if (delRowPstmt != null) {
                    delRowPstmt.close();
                }
            }
            catch (SQLException e) {
            }
        }
        return ret;
    }

    private boolean isRawStringValue(SQLColumn column)
    {
        // The switch lists CHAR, VARCHAR, date and time, and JAVA_OBJECT types, but ret is reset
        // to false before use. Every column therefore returns false, and all non-STRUCT values are
        // bound as parameters in getInsertSql, getUpdateSql and saveChangesInner.
        boolean ret = false;
        int type = column.getType();
        switch (type) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.JAVA_OBJECT:
            ret = true;
            break;
        default:
            break;
        }
        // 以字符串直接拼接的方式当前不启用
        ret = false;
        if (ret) {
            // 以字符串输入的复杂数据类型的未支持
            if (StringUtil.equalsIgnoreCase(column.getTypeName(), "BFILE")) { //$NON-NLS-1$
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Delete The Selected Row
     */
    public void deleteRows()
    {
        Object[] rows = getSelectionElements();
        // Nothing happens when there is no selection or when canDelete finds no deletable row.
        if (rows == null || rows.length <= 0) {
            return;
        }
        if (!canDelete()) {
            return;
        }
        // 删除标注
        for (Object row : rows) {
            // An unsaved new row is taken out of the view and out of the insert count, since it
            // was never written. Example: with insertCount 2, deleting one such row leaves 1.
            if (((SQLRow) row).getStatus() == 1) {
                remove(row);
                if (getTableType() == 5) {
                    ((NatTableViewer) getProxy()).getRowsToAdd().remove(row);
                }
                insertCount--;
            }
            else if (!(((SQLRow) row).getStatus() == 3
                    || ((SQLRow) row).getStatus() == 4)) {
                ((SQLRow) row).setStatus(3);
                // Existing rows are only flagged 3 and shown with the remove image; the DELETE
                // runs at save. Rows already flagged 3 and the placeholder (4) are left alone, so
                // deleteCount counts each row once.
                setRowHeaderImage(indexOf(row),
                        ImageFactory.getImage(Images.TABLE_BROWSE_ROW_REMOVE));
                deleteCount++;
                if (getTableType() == 5) {
                    ((NatTableViewer) getProxy()).getRowsToDelete().add(row);
                }
            }
        }
        resetModified();
    }

    private void setRowHeaderImage(int rowIndex, Image image)
    {
        // Header images and texts are set only on the Grid widget (table type 2). With other table
        // types, these calls do nothing.
        if (getTableType() == 2) {
            ((GridTableViewer) getProxy()).getGrid().getItem(rowIndex).setHeaderImage(image);
        }
    }

    private void setRowHeaderText(int indexOf, String string)
    {
        if (getTableType() == 2) {
            ((GridTableViewer) getProxy()).getGrid().getItem(indexOf).setHeaderText(string);
        }
    }

    public boolean canDelete()
    {
        boolean canDelete = false;
        if (!canModify) {
            return canDelete;
        }
        // 检查选中行中是否全为“已删除”状态
        for (Object element : getSelectionElements()) {
            // True as soon as one selected row is neither flagged for deletion nor the
            // placeholder. An empty selection gives false.
            if (((SQLRow) element).getStatus() != 4
                    && ((SQLRow) element).getStatus() != 3) {
                canDelete = true;
                break;
            }
        }
        return canDelete;
    }

    public boolean canRestoreDeleteRow()
    {
        boolean canRestoreDeleteRow = false;
        if (!canModify) {
            return canRestoreDeleteRow;
        }
        for (Object element : getSelectionElements()) {
            // True if any selected row is flagged for deletion.
            if (((SQLRow) element).getStatus() == 3) {
                canRestoreDeleteRow = true;
                break;
            }
        }
        return canRestoreDeleteRow;
    }

    public boolean canRestoreColumnValues()
    {
        boolean canRestoreColumnValues = false;
        if (!canModify) {
            return canRestoreColumnValues;
        }
        SQLRow sqlRow = null;
        // Selected cells are Points with x as the column and y as the row index. The result is
        // true if any of them has a recorded update.
        for (Point cell : getSelectedCells()) {
            sqlRow = (SQLRow) getElement(cell.y);
            if (isColumnModified(sqlRow, cell.x)) {
                canRestoreColumnValues = true;
                break;
            }
        }
        return canRestoreColumnValues;
    }

    public boolean canImportColumnValues()
    {
        return canModify;
    }

    public void setBrowseData(SQLTable sqlTable)
    {
        // The new column names are compared with the current ones, so the sorter is dropped only
        // when the column layout changes. With no columns shown yet, the comparison is against an
        // empty array.
        String[] ncolumnNames = sqlTable.getColumnNames();
        SQLColumn[] columns = getColumns();
        String[] columnNames = new String[columns == null ? 0 : columns.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = columns[i].getName();
        }
        if (!StringUtil.equals(ncolumnNames, columnNames)) {
            getProxy().setSorter(null);
        }
        if (sqlTable == null) {
            return;
        }
        // Replaces the shown rows and clears the header marks of all rows. When the table is
        // editable, the "*" placeholder row is appended at the end.
        this.sqlTable = sqlTable;
        setElements(sqlTable.getColumnNames(), sqlTable.getRows());
        for (int i = 0; i < getElementCount(); i++) {
            this.setRowHeaderImage(i, null);
            this.setRowHeaderText(i, null);
        }
        if (canModify) {
            addAppendRow();
        }
    }

    public SQLTable getBrowseData()
    {
        return sqlTable;
    }

    /**
     * Add append Row
     */
    public void addAppendRow()
    {
        SQLRow newSqlRow = null;
        // 添加一空行,指定新增行rowId常量
        newSqlRow = new SQLRow(sqlTable.getColumnCount());
        if (sqlTable.getRowCount() > 0) {
            for (int colIdx = 0; colIdx < sqlTable.getColumnCount(); colIdx++) {
                newSqlRow.setValueLength(colIdx, sqlTable.getRow(0).getValueLength(colIdx));
            }
        }
        newSqlRow.setRowId("*");
        newSqlRow.setStatus(4);
        add(new Object[] { newSqlRow });

        // NatTable keeps its own list of added rows, and the placeholder is registered there too.
        if (getTableType() == 5) {
            ((NatTableViewer) getProxy()).getRowsToAdd().add(newSqlRow);
        }
        setRowHeaderText(indexOf(newSqlRow), "*");
        setRowHeaderImage(indexOf(newSqlRow), null);
    }

    public boolean isModified()
    {
        return modified;
    }

    public void resetModified()
    {
        // The table is dirty while any insert, update or delete is pending. Example: one insert
        // that is later deleted brings insertCount back to 0, which clears the flag if nothing
        // else is pending.
        if (insertCount <= 0 && updateColumns.size() <= 0 && deleteCount <= 0) {
            modified = false;
        }
        else {
            modified = true;
        }
        // The dirty mark is set on the workbench's active editor only when that editor is a
        // TableBrowseEditor. In any other case the method returns before the NatTable refresh.
        IEditorPart editorPart = WorkbenchManager.getActiveEditor();
        if (editorPart instanceof TableBrowseEditor) {
            ((TableBrowseEditor) editorPart).setDirtySymbol(modified);
        }
        else {
            return;
        }
        if (getTableType() == 5) {
            ((NatTableViewer) getProxy()).getNatTable().refresh();
        }
    }

    public HashMap<Integer, Object> getModifiedColumnValueMap()
    {
        return null;
    }

    /**
     * 获取更新UpdateSql
     */
    public String getUpdateSql(Set<Integer> colIndexes, SQLRow row)
    {
        SQLColumn columns[] = sqlTable.getColumns();
        StringBuilder sqlBuilder = new StringBuilder(64);
        // Builds 'update <full name> set "col"= ?, ... where rowid = ?', with names double-quoted
        // through processDoubleQuoteOfName. STRUCT values are written into the text instead of a
        // '?': null, '' for empty text, or the value's text. This is why saveChangesInner skips
        // them when binding.
        sqlBuilder.append("update " + tv.getFullName() + " set "); //$NON-NLS-1$ //$NON-NLS-2$

        for (int colIndex : colIndexes) {
            sqlBuilder.append("\"" + SQLUtil.processDoubleQuoteOfName(columns[colIndex].getName()) //$NON-NLS-1$ 
                    + "\""); //$NON-NLS-1$
            if (columns[colIndex].getType() == Types.STRUCT) {
                sqlBuilder.append("= "); //$NON-NLS-1$
                if (row.getValue(colIndex) == null) {
                    sqlBuilder.append("null"); //$NON-NLS-1$
                }
                else {
                    if (StringUtil.isEmpty(row.getValue(colIndex).toString())) {
                        sqlBuilder.append("''"); //$NON-NLS-1$
                    }
                    else {
                        sqlBuilder.append(row.getValue(colIndex));
                    }
                }
            }
            else if (isRawStringValue(columns[colIndex])) {

                if (row.getValue(colIndex) == null) {
                    sqlBuilder.append("= null"); //$NON-NLS-1$
                }
                else {
                    sqlBuilder.append(
                            "= '" //$NON-NLS-1$
                                    + SQLUtil.processSingleQuoteOfName(row.getValue(colIndex).toString())
                                    + "'"); //$NON-NLS-1$
                }

            }
            else {
                sqlBuilder.append("= ?"); //$NON-NLS-1$
            }
            sqlBuilder.append(", "); //$NON-NLS-1$
        }

        String sql = sqlBuilder.toString();
        // Drops the separator after the last column. Example: columns A and B give 'update T set
        // "A"= ?, "B"= ?, ', which is cut before ' where rowid = ?' is appended.
        if (sql.endsWith(", ")) { //$NON-NLS-1$
            sql = sql.substring(0, sql.lastIndexOf(", ")); //$NON-NLS-1$
        }

        sql += " where rowid = ?"; //$NON-NLS-1$

        return sql;
    }

    /**
     * 获取插入InsertSql
     */
    public String getInsertSql(Set<Integer> colIndexes, SQLRow row)
    {
        // Builds the column list and the values list side by side, one entry per index in
        // colIndexes. STRUCT values are inlined as in getUpdateSql, and every other value is a
        // '?'.
        String fullName = tv.getFullName();
        SQLColumn[] columns = sqlTable.getColumns();
        StringBuilder sqlBuilder = new StringBuilder(64);
        StringBuilder paramBuilder = new StringBuilder(64);
        sqlBuilder.append("insert into " + fullName + "("); //$NON-NLS-1$ //$NON-NLS-2$
        for (int colIndex : colIndexes) {
            sqlBuilder.append("\"" + SQLUtil.processDoubleQuoteOfName(columns[colIndex].getName()) //$NON-NLS-1$ 
                    + "\""); //$NON-NLS-1$
            sqlBuilder.append(", "); //$NON-NLS-1$
            if (columns[colIndex].getType() == Types.STRUCT) {
                if (row.getValue(colIndex) == null) {
                    paramBuilder.append("null"); //$NON-NLS-1$
                }
                else {
                    if (StringUtil.isEmpty(row.getValue(colIndex).toString())) {
                        paramBuilder.append("''"); //$NON-NLS-1$
                    }
                    else {
                        paramBuilder.append(row.getValue(colIndex));
                    }
                }
                paramBuilder.append(", "); //$NON-NLS-1$
            }
            else if (isRawStringValue(columns[colIndex])) {
                if (row.getValue(colIndex) == null) {
                    paramBuilder.append("null"); //$NON-NLS-1$
                    paramBuilder.append(", "); //$NON-NLS-1$
                }
                else {
                    paramBuilder.append("'" //$NON-NLS-1$
                            + SQLUtil.processSingleQuoteOfName(row.getValue(colIndex).toString())
                            + "'"); //$NON-NLS-1$
                    paramBuilder.append(", "); //$NON-NLS-1$
                }
            }
            else {
                paramBuilder.append("?, "); //$NON-NLS-1$
            }
        }

        sqlBuilder.append(") values ("); //$NON-NLS-1$
        sqlBuilder.append(paramBuilder);
        sqlBuilder.append(")"); //$NON-NLS-1$
        // Both lists end with ', ', which is removed by replacing ', )' with ')'. Example: columns
        // A and B give 'insert into T("A", "B", ) values (?, ?, )', which becomes 'insert into
        // T("A", "B") values (?, ?)'.
        return sqlBuilder.toString().replace(", )", ")"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * 从数据表中复制或从其他地方粘贴数据
     */
    public void setInsertRows(List<CopyRow> copyRows)
    {
        if (MiscUtil.isEmpty(copyRows)) {
            return;
        }
        // 移除末尾的新增行
        remove(getElement(getElementCount() - 1));
        // Precondition: the last element is the "*" placeholder, removed above so the pasted rows
        // come before a new one. Each source row is cloned, and the clones are what get added.
        List<SQLRow> addRows = copyRows.stream().map(c -> c.getSqlRow().clone()).collect(Collectors.toList());
        add(addRows.toArray());

        Set<Integer> columnIndexes = null;
        SQLRow newSqlRow = null;
        for (int index = 0; index < copyRows.size(); index++) {
            CopyRow copyRow = copyRows.get(index);
            newSqlRow = addRows.get(index);
            // Each clone gets id "*" and becomes status 1 through addInsertRow, with exactly the
            // copied columns as its insert set.
            newSqlRow.setRowId("*");
            // insert
            columnIndexes = new HashSet<>();
            for (int columnIndex : copyRow.getCols()) {
                columnIndexes.add(columnIndex);
            }
            addInsertRow(newSqlRow, columnIndexes);

            if (getTableType() == 5) {
                ((NatTableViewer) getProxy()).getRowsToAdd().add(newSqlRow);
            }
            // 表格中选中新添加行
            selectElement(newSqlRow);
        }
        addAppendRow();
        resetModified();
        reveal(newSqlRow);
    }
    
    /**
     * 表格新增数据
     */
    public void addNewRows(Object[] elements)
    {
    	//   新增行
    	//修改新增行的所有列数据，在粘贴时没有选中列这个概念
    	int count = getColumnCount();
    	// Every column index from 0 to count-1 goes into one set, which all pasted rows share.
    	Set<Integer> columns = new HashSet<>();
    	while (--count >= 0) {
    		columns.add(count);
    	}
    	 List<CopyRow> rows = new ArrayList<>();
    	for (Object element : elements) {
    		// If any element is not an SQLRow, the method returns and no rows are added, including
    		// those already collected.
    		if (!(element instanceof SQLRow)) {
                return;
            }
    		SQLRow newSqlRow = (SQLRow)element;
    		rows.add(new CopyRow(newSqlRow, columns));
    	}
    	setInsertRows(rows);
    }

    /**
     * 添加新增记录
     */
    public boolean addInsertRow(SQLRow newSqlRow, Set<Integer> columns)
    {
        // A row that is already tracked only gains columns and returns false, so insertCount
        // counts each new row once. On the first call the given set itself is stored, the row is
        // flagged 1 and its header is marked.
        if (insertColumns.containsKey(newSqlRow)) {
            insertColumns.get(newSqlRow).addAll(columns);
            return false;
        }
        insertColumns.put(newSqlRow, columns);
        newSqlRow.setStatus(1);
        setRowHeaderImage(indexOf(newSqlRow),
                ImageFactory.getImage(Images.TABLE_BROWSE_ROW_INSERT));
        setRowHeaderText(indexOf(newSqlRow), null);

        insertCount++;
        return true;
    }

    public void freeFiles()
    {
        // 释放Blob、Clob相关的临时文件
        for (Object row : getRawElements()) {
            // Frees every FileBlob and FileClob value found in any row, including rows that were
            // not saved.
            for (Object column : ((SQLRow) row).getValues()) {
                if (column instanceof FileBlob) {
                    FileBlob fileBlob = (FileBlob) column;
                    fileBlob.free();
                }
                else if (column instanceof FileClob) {
                    FileClob fileClob = (FileClob) column;
                    fileClob.free();
                }
            }
        }
    }

    /**
     * 释放临时文件，清空insert、update和delete记录，重置为未修改状态
     */
    public void clearAllModify()
    {
        // Temporary files are freed first; then the counters, updateColumns and oldRows are reset.
        freeFiles();
        insertCount = 0;
        deleteCount = 0;
        updateColumns.clear();
        oldRows.clear();

        // NatTable's own modification state and sort are reset as well.
        if (getTableType() == 5) {
            ((NatTableViewer) getProxy()).clearAllModify();
            ((NatTableViewer) getProxy()).cancelSort();
        }

        resetModified();
    }

    /**
     * 还原所选单元格的数据
     */
    public void restoreColumnValues()
    {
        int rowIndex = 0;
        int columnIndex = 0;
        SQLRow sqlRow = null;
        Set<Integer> colSet = null;
        for (Point cell : getSelectedCells()) {
            rowIndex = cell.y;
            columnIndex = cell.x;
            sqlRow = (SQLRow) getElement(rowIndex);
            // Each modified selected cell takes its value back from the row's clone in oldRows and
            // leaves updateColumns. When a row's last edited column is restored, its updateColumns
            // entry is removed, while its status stays 2 and oldRows keeps the clone.
            if (isColumnModified(sqlRow, columnIndex)) {
                colSet = updateColumns.get(sqlRow.getRowId());
                sqlRow.setValue(columnIndex,
                        oldRows.get(sqlRow.getRowId()).getValue(columnIndex));
                colSet.remove(columnIndex);
                if (colSet.size() == 0) {
                    updateColumns.remove(sqlRow.getRowId());
                }
                // 更新视图中对应列的值
                refresh(sqlRow);
                if (getTableType() == 5) {
                    ((NatTableViewer) getProxy()).cancelCellModify(rowIndex, columnIndex);
                }
            }
        }
        resetModified();
    }

    /**
     * 还原删除前行数据， 并撤销
     */
    public void restoreDeleteRow()
    {
        Object[] rows = getSelectionElements();
        SQLRow row = null;
        for (Object element : rows) {
            row = (SQLRow) element;
            // Only rows flagged 3 are restored. A row that also has pending edits returns to 2 so
            // its UPDATE still runs; any other row returns to 0.
            if (row.getStatus() == 3) {
                if (updateColumns.containsKey(row.getRowId())) {
                    row.setStatus(2);
                }
                else {
                    row.setStatus(0);
                }
                deleteCount--;
                setRowHeaderImage(indexOf(row), null);
                refresh(row);
                
                if (getTableType() == 5) {
                    ((NatTableViewer) getProxy()).getRowsToDelete().remove(row);
                }
            }
        }
        resetModified();
    }

    public Set<Integer> getInsertColumns(SQLRow sqlRow)
    {
        // Returns the set stored by addInsertRow, or null for rows that are not being inserted.
        return insertColumns.get(sqlRow);
    }

    @Override
    public SQLColumn[] getColumns()
    {
        // Null until setBrowseData has been given a table.
        return sqlTable == null ? null : sqlTable.getColumns();
    }

    /**
     * 对NULL 字段进行排序
     */
    @Override
    protected int compare(int column, Object e1, Object e2)
    {
        // Compares displayed text first. Two null markers are equal; when only e1 is a marker the
        // result is 1 for SWT.UP and -1 otherwise, mirrored when only e2 is. Only unmarked pairs
        // reach the parent comparison.
        Object value1 = this.getColumnText(e1, column);
        Object value2 = this.getColumnText(e2, column);
        if ("<!NULL>".equals(value1) || "<!NOT NULL>".equals(value1)) {
            if ("<!NULL>".equals(value2) || "<!NOT NULL>".equals(value2)) {
                return 0;
            }
            else {
                int direction = getTableViewerComparator().getDirection();
                return direction == SWT.UP ? 1 : -1;
            }
        }
        else if ("<!NULL>".equals(value2) || "<!NOT NULL>".equals(value2)) {
            int direction = getTableViewerComparator().getDirection();
            return direction == SWT.UP ? -1 : 1;
        }
        return super.compare(column, e1, e2);
    }

    @Override
    protected String getNullDisplay()
    {
        return ToolPreference.getNullDisplay(session);
    }

    @Override
    protected boolean isNullText(String text)
    {
        // These are the same three null texts that modifyInner and isValid accept.
        return StringUtil.equals(text, ToolPreference.getNullDisplay(session))
                || StringUtil.equals(text, "<!NULL>")
                || StringUtil.equals(text, "<!NOT NULL>");
    }

    @Override
    public boolean showColumnTypeHint()
    {
        return ManagerPreference.isShowColumnDetailOnHeader();
    }

    @Override
    public boolean showColumnComment()
    {
        return ToolPreference.isDisplayComment();
    }
}
