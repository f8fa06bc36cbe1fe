/*
 * One viewer class serves three tables of the query dialog, and the type passed to the constructor
 * picks which: selected objects, output columns, or filter conditions. The type fixes the headers
 * and combo editors at construction and then picks the branch in every display, permission and
 * width method, so a column index means a different field for each type. Rows are QueryObject
 * instances. Each edit writes the field back to the object, passes the resulting text to the
 * superclass and calls resetSql on the owning dialog. In the condition table, choosing a
 * comparison operator also resets the compare value and decides whether that value can be edited.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.QueryObject;
import com.norrolix.manager.preference.ManagerPreference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

class QueryTableViewer extends CommonTableViewer {
    /**
     * Table kinds. Any other value gets no headers and no editors, and its cells are blank and
     * read-only.
     */
    public final static int TV_TYPE_OBJ = 1;
    public final static int TV_TYPE_COL_OUT = 2;
    public final static int TV_TYPE_COL_COND = 3;

    private int type = TV_TYPE_OBJ;

    /**
     * The owning dialog; resetSql is called on it after every edit.
     */
    private QueryDialog dialog;

    // 选取的对象的信息
    private final String[] columnNamesObj = new String[] {
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_obj_col_objname"),
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_obj_col_schname"),
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_obj_col_objtype")
        };

    // 输出列设定
    private final String[] columnNamesColOut = new String[] {
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_colout_col_col"),
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_colout_col_alias"),
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_colout_col_tableorview"),
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_colout_col_schema"),
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_colout_col_order")
        };

    // 条件设定
    private final String[] columnNamesColCon = new String[] {
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_colcon_col_col"),
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_colcon_col_tableorview"),
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_colcon_col_schema"),
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_colcon_col_comparestr"),
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_colcon_col_comparevalue"),
            Messages
                    .getMessage("manager.dialog.query_dialog.tv_colcon_col_relation")
        };

    /**
     * Each editor is created only for its own table kind and stays null otherwise; modify reads it
     * only inside the matching type branch.
     */
    private TableComboBoxCellEditorExt columnOrderCellEditor;
    private TableComboBoxCellEditorExt columnRoptCellEditor;
    private TableComboBoxCellEditorExt columnLoptCellEditor;

    public QueryTableViewer(Composite parent, int type, QueryDialog dialog) {
        super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        this.type = type;
        this.dialog = dialog;

        initTableViewer();
    }

    /**
     * The editor indexes below are positions in the header arrays: 4 is the output order column, 3
     * the compare operator and 5 the relation.
     */
    private void initTableViewer() {
        switch (type) {
        case TV_TYPE_OBJ:
            setElements(columnNamesObj, null);
            break;
        case TV_TYPE_COL_OUT:
            setElements(columnNamesColOut, null);

            // 输出顺序列的 ComboCellEditor
            columnOrderCellEditor = new TableComboBoxCellEditorExt(this, QueryObject.ORDERS,
                SWT.BORDER);
            columnOrderCellEditor.setVisibleItemCount(10);
            setCellEditor(4, columnOrderCellEditor);

            // 输出列别名统一大写
            if (!ManagerPreference.isAddDoubleQuoteForObjectName()) {
                // This only applies when object names are not wrapped in double quotes; with
                // quoting on, an alias keeps the case it was typed in. Each Verify event on the
                // alias cell's text control rewrites the inserted text.
                Text text = (Text) getCellEditor(1).getControl();
                text.addListener(SWT.Verify, new Listener() {
                    public void handleEvent(Event e) {
                        // Typing or pasting total inserts TOTAL; doit stays true, so the edit is
                        // never blocked.
                        e.text = e.text.toUpperCase();
                        e.doit = true;
                    }
                });
            }
            break;
        case TV_TYPE_COL_COND:
            setElements(columnNamesColCon, null);

            // 比较符的 ComboCellEditor
            columnRoptCellEditor = new TableComboBoxCellEditorExt(this, QueryObject.ROPTS,
                SWT.BORDER);
            columnRoptCellEditor.setVisibleItemCount(10);

            // 关联符的 ComboCellEditor
            columnLoptCellEditor = new TableComboBoxCellEditorExt(this, QueryObject.LOPTS,
                SWT.BORDER);
            columnLoptCellEditor.setVisibleItemCount(10);

            setCellEditor(3, columnRoptCellEditor);
            setCellEditor(5, columnLoptCellEditor);

            break;
        }
    }

    public boolean isRowHeaderVisible() {
        return false;
    }

    /**
     * Object-table cells are never editable. Any index not listed below stays false.
     */
    protected boolean canModify(Object element, int columnIndex) {
        QueryObject queryObject = (QueryObject) element;
        boolean modify = false;
        switch (type) {
        case TV_TYPE_OBJ:
            modify = false;
            break;
        case TV_TYPE_COL_OUT:
            switch (columnIndex) {
            case 0:
                modify = false;
                break;
            case 1:
                // Rows where isObject is true lock their alias and order cells; only plain column
                // rows accept them.
                modify = !queryObject.isObject();
                break;
            case 2:
                modify = false;
                break;
            case 3:
                modify = false;
                break;
            case 4:
                modify = !queryObject.isObject();
                break;
            }
            break;
        case TV_TYPE_COL_COND:
            switch (columnIndex) {
            case 0:
                modify = false;
                break;
            case 1:
                modify = false;
                break;
            case 2:
                modify = false;
                break;
            case 3:
                modify = true;
                break;
            case 4:
                // The compare value is editable unless the operator equals one of the last two
                // ROPTS entries. These are the same two cases for which modify clears the value.
                modify = StringUtil.equals(queryObject.getColumnRopts(),
                        QueryObject.ROPTS[QueryObject.ROPTS.length - 1])
                        || StringUtil.equals(queryObject.getColumnRopts(),
                                    QueryObject.ROPTS[QueryObject.ROPTS.length - 2])
                        ? false : true;
                break;
            case 5:
                modify = true;
                break;
            }
            break;
        }
        return modify;
    }

    /**
     * Combo editors return the selected index as text, and this method maps it back to the item
     * string before storing it.
     */
    protected void modify(Object element, int columnIndex, Object value) {
        QueryObject queryObj = (QueryObject) element;
        String text = StringUtil.trimToEmpty(value.toString());
        switch (type) {
        case TV_TYPE_COL_OUT:
            switch (columnIndex) {
            case 1:
                queryObj.setColumnAliasName(text);
                break;
            case 4:
                try {
                    // For example, 2 becomes getItems()[2]. An index of -1 (nothing chosen), text
                    // that is not a number, or an index out of range all fall back to the first
                    // item.
                    if (StringUtil.equals(text, "-1")) {
                        text = columnOrderCellEditor.getItems()[0];
                    } else {
                        text = columnOrderCellEditor.getItems()[Integer.parseInt(text)];
                    }
                } catch (Exception e) {
                    text = columnOrderCellEditor.getItems()[0];
                }
                queryObj.setColumnOrder(text);
                break;
            }
            break;
        case TV_TYPE_COL_COND:
            switch (columnIndex) {
            case 3:
                try {
                    if (StringUtil.equals(text, "-1")) {
                        text = columnRoptCellEditor.getItems()[0];
                    } else {
                        text = columnRoptCellEditor.getItems()[Integer.parseInt(text)];
                    }
                } catch (Exception e) {
                    text = columnRoptCellEditor.getItems()[0];
                }
                queryObj.setColumnRopts(text);

                // Choosing either of the last two operators empties the value and locks column 4.
                // Any other choice puts the placeholder <VALUE> in the value cell and unlocks it.
                if (StringUtil.equals(text, QueryObject.ROPTS[QueryObject.ROPTS.length - 1])
                        || StringUtil
                                .equals(text, QueryObject.ROPTS[QueryObject.ROPTS.length - 2])) {
                    queryObj.setColumnRoptValue("");
                } else {
                    queryObj.setColumnRoptValue("<VALUE>");
                }
                // The row is refreshed so the changed compare value shows next to the new
                // operator.
                refresh(queryObj);
                break;
            case 4:
                // Free text, stored trimmed as entered.
                queryObj.setColumnRoptValue(text);
                break;
            case 5:
                try {
                    if (StringUtil.equals(text, "-1")) {
                        text = columnLoptCellEditor.getItems()[0];
                    } else {
                        text = columnLoptCellEditor.getItems()[Integer.parseInt(text)];
                    }
                } catch (Exception e) {
                    text = columnLoptCellEditor.getItems()[0];
                }
                queryObj.setColumnLopts(text);
                break;
            }
            break;
        }
        // The superclass gets the mapped item string, not the index. resetSql runs for every edit,
        // including columns with no branch here.
        super.modify(element, columnIndex, text);
        dialog.resetSql();
    }

    protected Object getColumnText(Object element, int columnIndex) {
        // Each type reads different getters, so the display order must match the header arrays
        // built in the field initializers.
        QueryObject queryObj = (QueryObject) element;
        String text = "";
        switch (type) {
        case TV_TYPE_OBJ:
            switch (columnIndex) {
            case 0:
                text = queryObj.getObjectName();
                break;
            case 1:
                text = queryObj.getObjectSchemaName();
                break;
            case 2:
                text = queryObj.getObjectType();
                break;
            }
            break;
        case TV_TYPE_COL_OUT:
            // Column 1 of the output layout is the alias.
            switch (columnIndex) {
            case 0:
                text = queryObj.getColumnName();
                break;
            case 1:
                text = queryObj.getColumnAliasName();
                break;
            case 2:
                text = queryObj.getColumnObjectName();
                break;
            case 3:
                text = queryObj.getColumnSchemaName();
                break;
            case 4:
                text = queryObj.getColumnOrder();
                break;
            }
            break;
        case TV_TYPE_COL_COND:
            switch (columnIndex) {
            case 0:
                text = queryObj.getColumnName();
                break;
            case 1:
                text = queryObj.getColumnObjectName();
                break;
            case 2:
                text = queryObj.getColumnSchemaName();
                break;
            case 3:
                text = queryObj.getColumnRopts();
                break;
            case 4:
                text = queryObj.getColumnRoptValue();
                break;
            case 5:
                text = queryObj.getColumnLopts();
                break;
            }
            break;
        }
        return text;
    }

    protected int getColumnStyle(int columnIndex) {
        return SWT.LEFT;
    }

    protected int getColumnWidth(int columnIndex) {
        // Columns not listed keep the superclass width. Only the order column and the relation
        // column are narrowed to 70.
        int width = super.getColumnWidth(columnIndex);
        switch (type) {
        case TV_TYPE_OBJ:
            switch (columnIndex) {
            case 0:
                width = 200;
                break;
            case 1:
                width = 200;
                break;
            case 2:
                width = 100;
                break;
            }
            break;
        case TV_TYPE_COL_OUT:
            switch (columnIndex) {
            case 4:
                width = 70;
                break;
            }
            break;
        case TV_TYPE_COL_COND:
            switch (columnIndex) {
            case 5:
                width = 70;
                break;
            }
            break;
        }
        return width;
    }

}
