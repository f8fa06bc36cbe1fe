package com.norrolix.manager.dialog.table;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.preference.ManagerPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 表创建或编辑对话框
 */
public class TableDialog extends DialogEditorAdapter {

    private Text              schemaNameText;
    private Text              tableNameText;
    private Text              commentText;
    private Combo             indexTablespaceCombo;
    private ToolItem          upColumnItem;
    private ToolItem          downColumnItem;
    private TableCreateColumnTableViewer columnTableViewer;

    private Text              columnNameText;
    private Text              dataTypeText;
    private Text              defaultValueText;
    private Button            virColButton;
    private Combo             identityCombo;
    private Text              seedTextViewer;
    private Text              incrementTextViewer;

    private Text              checkConstraintText;
    private Text              refConstraintText;
    private Combo             uniqueConstraintCombo;

    private Button            unvisColButton;
    private Combo             normalIndexCombo;
    private Combo             contextIndexCombo;

    private Combo             encTypeCombo;
    private Combo             encCipherCombo;
    private Text              encPwdText;

    private Combo             hashCipherCombo;
    private Combo             hashTypeCombo;

    private Text              encUserText;
    private Button            chooseEncUserBtn;

    private Text              encColumnStoragePwdText;
    private Button            wrappedEncColumnStoragePwdBtn;

    private IndexTableViewer  indexListTv;

    private List<Index>       orgIndexes;
    private Map<String, SQLColumn> index2Sql         = new HashMap<String, SQLColumn>();

    private List<TableCreateColumnModel> modifyOrgColumnList;   // 原来的列集合
    private List<TableCreateColumnModel> modifyAddColumnList;   // 要添加的列集合

    private List<TableCreateColumnModel> modifyDelColumnList;   // 要删除的列集合

    private ITableDao         tabDao     = (ITableDao) DaoFactory.getDao(ITableDao.class);

    private List<TableSpace>  tsList;

    private Table             table;

    private Combo             unitCombo;

    // 1--表面板
    protected void initGeneratalPage() {
        schemaNameText.setText(table.getSchema().getName());
        // 修改已有表
        if(actionType != 1) {
            // 表名和描述
            tableNameText.setText(table.getName());
            tableNameText.setEditable(false);
            commentText.setText(table.getComment());
            upColumnItem.setEnabled(true);
            downColumnItem.setEnabled(true);
            checkConstraintText.setEnabled(false);
            refConstraintText.setEnabled(false);
            uniqueConstraintCombo.setEnabled(false);

            // The DAO calls below run on the current session, so it must be set before any of
            // them.
            SessionContext.setCurrentSession(this.session);
            List<Column> columns = tabDao.getColumns(table, true);
            int i = 1;
            modifyOrgColumnList = new ArrayList<TableCreateColumnModel>();
            modifyAddColumnList = new ArrayList<TableCreateColumnModel>();
            modifyDelColumnList = new ArrayList<TableCreateColumnModel>();
            for(Column column : columns) {
                // Existing columns are numbered from 1 in loading order; this number is what
                // backupTableColumn reads back as the old column id.
                TableCreateColumnModel model = new TableCreateColumnModel(column.getSqlColumn(), false, i++);
                model.setId(column.getId());

                columnTableViewer.addColumn(model);
                // 备份列集合
                backupTableColumn(model);
            }
            // Selecting row 0 assumes the table has at least one column.
            columnTableViewer.setSelection(0);

            // 描述索引表空间
            String ddl = tabDao.getTableDDL(table);
            // The marker is matched with its surrounding spaces, so only a real "USING INDEX
            // TABLESPACE" clause counts; idx > 0 also skips a match at position 0, which a DDL
            // string starting with CREATE cannot have.
            int idx = ddl.indexOf(" USING INDEX TABLESPACE ");
            if(idx > 0) {
                // 25 is one past the 24-character marker, so the substring starts one character
                // into the tablespace name; the ddl.indexOf(" ") - 1 below then also drops the
                // last character, so for a quoted name such as "TS1" the surrounding quote
                // characters are cut off before the name is used.
                ddl = ddl.substring(idx + 25); // 截取索引描述，含有表空间描述,仅获取表空间名称
                // If no space follows the tablespace name, indexOf returns -1 and substring(0, -2)
                // throws StringIndexOutOfBoundsException.
                String indexTablespace = StringUtil.trimToEmpty(ddl.substring(0, ddl.indexOf(" ") - 1));
                indexTablespace = SQLUtil.removeDoubleQuoteOfName(indexTablespace);
                indexTablespaceCombo.setText(indexTablespace);
                table.setIndexTablespace(indexTablespace);
            } else {
                // DDL中没有索引表空间子句时，若存在主键列则取表所在的表空间
                boolean hasSetPk = false;
                // A primary key needs an index, so the table's own tablespace is used for it only
                // when at least one loaded column is a primary key; otherwise the index tablespace
                // stays unset.
                for(SQLColumn column : columnTableViewer.getSqlColumns()) {
                    if(column.isPrimaryKey()) {
                        hasSetPk = true;
                        break;
                    }
                }
                if(hasSetPk) {
                    String ts = tabDao.getOwnerTableSpace(table);
                    // Only the part before the first "(" is kept, so "MAIN(4)" gives "MAIN"; a
                    // value without "(" makes indexOf return -1 and substring throws.
                    String indexTablespace = ts.substring(0, ts.indexOf("("));
                    table.setIndexTablespace(indexTablespace);
                    indexTablespaceCombo.setText(indexTablespace);
                }
            }

        } else {
            // 新建表，选择默认表名
            String newTableName = "TABLE_1";
            List<String> nameList = tabDao.getTableNames(table.getSchema().getName(), 2);
            if(nameList != null && nameList.size() != 0) {
                // Finds the smallest n for which TABLE_n is unused, comparing names
                // case-insensitively; with TABLE_1 and TABLE_2 taken it returns TABLE_3. The loop
                // always ends because the name list is finite.
                for(int i = 1; true; i++) {
                    newTableName = "TABLE_" + i;
                    int j = 0;
                    for(; j < nameList.size(); j++) {
                        if(StringUtil.equalsIgnoreCase(newTableName, nameList.get(j))) {
                            break;
                        }
                    }
                    if(j == nameList.size()) break;
                }
            }
            tableNameText.setText(newTableName);
            tableNameText.selectAll();
            tableNameText.setFocus();
            resetColumnPropertyTab1(false, null);
            resetColumnPropertyTab2(null);
        }

    }

    /***
     * 备份表的列
     * 
     * @param model
     */
    private void backupTableColumn(TableCreateColumnModel model) {
        SQLColumn sqlColumn = model.getColumn();
        SQLColumn bkSqlColumn = (SQLColumn) sqlColumn.clone();
        TableCreateColumnModel m = new TableCreateColumnModel(bkSqlColumn, false, model.getOldColumnId());
        m.setId(model.getId());
        modifyOrgColumnList.add(m);
    }

    /**
     * Clears every field of the first property tab and then fills it from the given column. With a
     * null model everything is left empty and only the enabled state is set. Check and reference
     * constraints can be edited only when creating a table; when editing, uniqueness can be
     * changed only on columns that are new.
     */
    public void resetColumnPropertyTab1(boolean enabled, TableCreateColumnModel model) {
        defaultValueText.setEnabled(enabled);
        virColButton.setEnabled(enabled);
        if(actionType == 1) {
            checkConstraintText.setEnabled(enabled);
            refConstraintText.setEnabled(enabled);
            uniqueConstraintCombo.setEnabled(enabled);
        } else {
            if(model != null && model.isNewColumn()) {
                uniqueConstraintCombo.setEnabled(enabled);
            } else {
                uniqueConstraintCombo.setEnabled(false);
            }
        }
        unvisColButton.setEnabled(enabled);
        // identityCombo and its seed and increment fields may not exist, so every use of them is
        // guarded.
        if(identityCombo != null) {
            identityCombo.setEnabled(enabled);
            seedTextViewer.setEnabled(enabled);
            incrementTextViewer.setEnabled(enabled);
        }

        columnNameText.setText("");
        dataTypeText.setText("");
        defaultValueText.setText("");
        virColButton.setSelection(false);

        checkConstraintText.setText("");
        refConstraintText.setText("");

        if(identityCombo != null) {
            identityCombo.setText("");
            seedTextViewer.setText("");
            incrementTextViewer.setText("");
        }

        normalIndexCombo.setText("");
        contextIndexCombo.setText("");
        if(model == null) {
            return;
        }
        SQLColumn sqlColumn = model.getColumn();

        // This overrides the enabled state set above, because identity is offered only for types
        // that SQLUtil.hasIdentity accepts.
        if(identityCombo != null) {
            if(SQLUtil.hasIdentity(sqlColumn.getTypeName())) {
                identityCombo.setEnabled(true);
                seedTextViewer.setEnabled(true);
                incrementTextViewer.setEnabled(true);
            } else {
                identityCombo.setEnabled(false);
                seedTextViewer.setEnabled(false);
                incrementTextViewer.setEnabled(false);
            }
        }

        String temp = sqlColumn.getName();
        if(StringUtil.isNotEmpty(temp)) {
            columnNameText.setText(temp);
        }
        temp = sqlColumn.getTypeName();
        if(StringUtil.isNotEmpty(temp)) {
            dataTypeText.setText(temp);
        }
        temp = sqlColumn.getDefaultValue();
        if(StringUtil.isNotEmpty(temp)) {
            defaultValueText.setText(temp);
        }
        virColButton.setSelection(sqlColumn.isVisualColumn());
        // A virtual column setting can be changed only on a new column.
        virColButton.setEnabled(model.isNewColumn());
        temp = sqlColumn.getCheckConstraint();
        if(StringUtil.isNotEmpty(temp)) {
            checkConstraintText.setText(temp);
        }
        temp = sqlColumn.getRefConstraint();
        if(StringUtil.isNotEmpty(temp)) {
            refConstraintText.setText(temp);
        }
        uniqueConstraintCombo.select(sqlColumn.isUnique() ? 0 : 1);
        unvisColButton.setSelection(!sqlColumn.isVisible());
        if(identityCombo != null) {
            identityCombo.select(sqlColumn.isIdentity() ? 0 : 1);
            seedTextViewer.setText(String.valueOf(sqlColumn.getI_seed()));
            incrementTextViewer.setText(String.valueOf(sqlColumn.getI_increment()));
        }

        if(sqlColumn.isIdentity()) {
            seedTextViewer.setEditable(true);
            incrementTextViewer.setEditable(true);
        }
        // A virtual column cannot have a reference constraint, a unique constraint or identity, so
        // those fields are reset to their neutral values, with seed and increment set to 1, and
        // locked.
        if(sqlColumn.isVisualColumn()) {
            refConstraintText.setText("");
            refConstraintText.setEnabled(false);
            uniqueConstraintCombo.select(1);
            uniqueConstraintCombo.setEnabled(false);
            if(identityCombo != null) {
                identityCombo.select(1);
                identityCombo.setEnabled(false);
                seedTextViewer.setText("1");
                seedTextViewer.setEnabled(false);
                incrementTextViewer.setText("1");
                incrementTextViewer.setEnabled(false);
            }
        }

        // 设置长度单位下拉框
        String type = sqlColumn.getTypeName();
        // The length unit choice applies only to the four character types at DM_DB_TYPES[0..3].
        // Scale 0 selects the first unit and any other scale selects the second.
        if(!(StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[2]) || StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[3]) ||
                StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[0]) || StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[1]))) {
            unitCombo.select(0);
            unitCombo.setEnabled(false);
        } else {
            unitCombo.setEnabled(true);
            unitCombo.select(sqlColumn.getScale() == 0 ? 0 : 1);
        }
        // 设置索引是否可以创建
        normalIndexCombo.select(SQLUtil.canCreateCommonIndex(sqlColumn.getTypeName()) ? 0 : 1);
        contextIndexCombo.select(SQLUtil.canCreateContextIndex(sqlColumn.getTypeName()) ? 0 : 1);
    }

    // 根据选中的列显示加密属性
    public void resetColumnPropertyTab2(TableCreateColumnModel model) {
        if(model == null || model.getColumn().isVisualColumn()) {
            encTypeCombo.setEnabled(false);
            encCipherCombo.setEnabled(false);
            if(encPwdText != null) {
                encPwdText.setEnabled(false);
            }
            hashTypeCombo.setEnabled(false);
            hashCipherCombo.setEnabled(false);
            if(encUserText != null) {
                encUserText.setEnabled(false);
                chooseEncUserBtn.setEnabled(false);

                encUserText.setText("");
            }
            if(encColumnStoragePwdText != null) {
                encColumnStoragePwdText.setEnabled(false);
                wrappedEncColumnStoragePwdBtn.setEnabled(false);

                encColumnStoragePwdText.setText("");
                wrappedEncColumnStoragePwdBtn.setSelection(false);
            }
            encTypeCombo.select(0);
            encCipherCombo.select(0);
            if(encPwdText != null) encPwdText.setText("");
            hashTypeCombo.select(0);
            hashCipherCombo.select(0);
            return;
        }
        SQLColumn sqlColumn = model.getColumn();
        switch(sqlColumn.getEnc_type()) {
            case 0: // 不加密
                encTypeCombo.setEnabled(true);
                encCipherCombo.setEnabled(false);
                if(encPwdText != null) {
                    encPwdText.setEnabled(false);
                }
                hashTypeCombo.setEnabled(false);
                hashCipherCombo.setEnabled(false);

                encTypeCombo.select(0);
                encCipherCombo.select(0);
                if(encPwdText != null) {
                    encPwdText.setText("");
                }
                hashTypeCombo.select(0);
                hashCipherCombo.select(0);
                if(encUserText != null) {
                    encUserText.setEnabled(false);
                    chooseEncUserBtn.setEnabled(false);

                    encUserText.setText("");
                }
                if(encColumnStoragePwdText != null) {
                    encColumnStoragePwdText.setEnabled(false);
                    wrappedEncColumnStoragePwdBtn.setEnabled(false);

                    encColumnStoragePwdText.setText("");
                    wrappedEncColumnStoragePwdBtn.setSelection(false);
                }
                break;
            case 1:
                encTypeCombo.setEnabled(true);
                encCipherCombo.setEnabled(true);
                if(encPwdText != null) {
                    encPwdText.setEnabled(true);
                }
                hashTypeCombo.setEnabled(true);
                hashCipherCombo.setEnabled(true);

                encTypeCombo.select(1);
                // If the stored cipher name is not among the combo items, indexOf returns -1, and
                // select(-1) leaves nothing selected.
                encCipherCombo.select(encCipherCombo.indexOf(sqlColumn.getEnc_cipher_name()));// 加密算法
                if(encPwdText != null) {
                    encPwdText.setText(sqlColumn.getEnc_password()); // 加密密码
                }
                hashTypeCombo.select(sqlColumn.getHash_type());
                hashCipherCombo.select(hashCipherCombo.indexOf(sqlColumn.getHash_cipher_name()));
                if(encUserText != null) {
                    encUserText.setEnabled(false);
                    chooseEncUserBtn.setEnabled(false);

                    encUserText.setText("");
                }
                if(encColumnStoragePwdText != null) {
                    encColumnStoragePwdText.setEnabled(false);
                    wrappedEncColumnStoragePwdBtn.setEnabled(false);

                    encColumnStoragePwdText.setText("");
                    wrappedEncColumnStoragePwdBtn.setSelection(false);
                }
                break;
            case 2:
                encTypeCombo.setEnabled(true);
                encCipherCombo.setEnabled(true);
                // Type 2 shows the stored password but does not let it be edited.
                if(encPwdText != null) {
                    encPwdText.setEnabled(false);
                }
                hashTypeCombo.setEnabled(true);
                hashCipherCombo.setEnabled(true);

                encTypeCombo.select(2);
                encCipherCombo.select(encCipherCombo.indexOf(sqlColumn.getEnc_cipher_name()));
                if(encPwdText != null) {
                    encPwdText.setText(sqlColumn.getEnc_password());
                }
                hashTypeCombo.select(sqlColumn.getHash_type());
                hashCipherCombo.select(hashCipherCombo.indexOf(sqlColumn.getHash_cipher_name()));
                if(encUserText != null) {
                    encUserText.setEnabled(true);
                    chooseEncUserBtn.setEnabled(true);
                    if(sqlColumn.getEncUserLst() != null) {
                        encUserText.setText(sqlColumn.getEncUserLst());
                    }
                }
                if(encColumnStoragePwdText != null) {
                    encColumnStoragePwdText.setEnabled(true);
                    wrappedEncColumnStoragePwdBtn.setEnabled(true);

                    encColumnStoragePwdText.setText(sqlColumn.getEncColStoragePwd());
                    wrappedEncColumnStoragePwdBtn.setSelection(sqlColumn.isWrappedEncColStoragePwd());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 将面板内容设置进列中
     * 
     * @param model 要保存的列；为null时使用当前选中的列
     * @return 校验失败时返回false
     */
    public boolean saveColumnProperty(TableCreateColumnModel model) {
        // 保存列的属性
        SQLColumn sqlColumn = null;
        if(model != null) {
            sqlColumn = model.getColumn();
        } else {
            Object[] selectElements = columnTableViewer.getSelectionElements();
            // Having no selected row is not an error, so true is returned and nothing is saved.
            if(selectElements == null || selectElements.length == 0) {
                return true;
            }
            model = (TableCreateColumnModel) selectElements[0];
            sqlColumn = model.getColumn();
        }

        sqlColumn.setDefaultValue(StringUtil.trimToEmpty(defaultValueText.getText()));
        sqlColumn.setVisualColumn(virColButton.getSelection());

        // A virtual column needs its expression, which is kept in the default value, so an empty
        // value is rejected and focus moves back to that field.
        if(sqlColumn.isVisualColumn() && StringUtil.isEmpty(sqlColumn.getDefaultValue())) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_vir_col_exp_not_null"));
            this.selectPage(0);
            defaultValueText.setFocus();
            return false;
        }

        sqlColumn.setCheckConstraint(StringUtil.trimToEmpty(checkConstraintText.getText()));
        sqlColumn.setRefConstraint(StringUtil.trimToEmpty(refConstraintText.getText()));

        sqlColumn.setUnique(uniqueConstraintCombo.getSelectionIndex() == 0);
        sqlColumn.setVisible(!unvisColButton.getSelection());

        if(identityCombo != null) {
            sqlColumn.setIdentity(identityCombo.getSelectionIndex() == 0);

            if(sqlColumn.isIdentity()) {
                try {
                    // An empty or non-numeric seed, such as "", makes Long.valueOf throw
                    // NumberFormatException, which is reported here as an invalid seed.
                    sqlColumn.setI_seed(Long.valueOf(StringUtil.trimToEmpty(seedTextViewer.getText())));
                } catch(NumberFormatException nex) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_seed_invalid"));
                    this.selectPage(0);
                    seedTextViewer.setFocus();

                    return false;
                }

                try {
                    sqlColumn.setI_increment(Long.valueOf(StringUtil.trimToEmpty(incrementTextViewer.getText())));
                } catch(NumberFormatException nex) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_increment_invalid"));
                    this.selectPage(0);
                    incrementTextViewer.setFocus();

                    return false;
                }
            }
        }

        // The encryption type is stored as the combo's selection index, so the order of the combo
        // items must match the type codes 0, 1 and 2 read in resetColumnPropertyTab2.
        sqlColumn.setEnc_type(encTypeCombo.getSelectionIndex());
        sqlColumn.setEnc_cipher_name(StringUtil.trimToEmpty(encCipherCombo.getText()));
        if(encPwdText != null) {
            sqlColumn.setEnc_password(StringUtil.trimToEmpty(encPwdText.getText()));
        }
        sqlColumn.setHash_cipher_name(StringUtil.trimToEmpty(hashCipherCombo.getText()));
        sqlColumn.setHash_type(hashTypeCombo.getSelectionIndex());
        if(encUserText != null) {
            sqlColumn.setEncUserLst(StringUtil.trimToEmpty(encUserText.getText())); // 加密用户列表
        }
        if(encColumnStoragePwdText != null) {
            sqlColumn.setEncColStoragePwd(StringUtil.trimToEmpty(encColumnStoragePwdText.getText()));
            sqlColumn.setWrappedEncColStoragePwd(wrappedEncColumnStoragePwdBtn.getSelection());
        }
        return true;
    }

    // 获得tableSpace，参数：flag true代表用name查询，false代表用id查询
    private TableSpace getTs(String symbol, boolean flag) {
        for(TableSpace table : tsList) {
            if(flag) {
                if(StringUtil.equals(table.getName(), symbol)) {
                    return table;
                }
            } else {
                if(StringUtil.equals(table.getId(), symbol)) {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * Builds the index statements. When creating a table, every index is created. When editing, an
     * original index is kept unchanged if the same object is still listed, altered if a listed
     * index has the same id, and dropped if it is missing. Any listed index with no id, or with an
     * id not found among the originals, is then created. System indexes are never altered or
     * dropped.
     */
    private List<String> getIndexSql() {
        List<String> sqlList = new ArrayList<String>();

        Object[] indexModels = indexListTv.getElements();
        List<Index> newIndexes = new ArrayList<Index>();
        if(indexModels != null && indexModels.length > 0) {
            for(int i = 0; i < indexModels.length; i++) {
                IndexModel indexModel = (IndexModel) indexModels[i];
                Index index = indexModel.getIndex();
                index.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
                newIndexes.add(index);
            }
        }

        if(actionType == 1) {
            for(int i = 0; i < newIndexes.size(); i++) {
                // Each position in indexModels matches the same position in newIndexes, because
                // both were filled from the same array in the same order.
                IndexModel indexModel = (IndexModel) indexModels[i];
                Index newIndex = newIndexes.get(i);
                sqlList.add(tabDao.buildIndexCreateDDL(newIndex, indexModel.getTs(), indexModel.getIndexColumns(), false));
            }
        } else if(actionType == 2) {
            for(Index orgIndex : orgIndexes) {
                boolean isDrop = true;
                for(int i = 0; i < newIndexes.size(); i++) {
                    IndexModel indexModel = (IndexModel) indexModels[i];
                    Index newIndex = newIndexes.get(i);
                    if(newIndex == orgIndex) {
                        isDrop = false;
                        break;
                    } else if(StringUtil.equals(orgIndex.getId(), newIndex.getId())) {
                        // 系统索引不做修改
                        if(orgIndex.isSystem()) {
                            // This skips only the current new index, so a system index can still
                            // match other entries with the same id until the loop ends; isDrop
                            // stays true, but the drop below is blocked by isSystem.
                            continue;
                        }
                        // 1. 索引重命名 <Alter Index DDL>
                        if(!StringUtil.equals(orgIndex.getName(), newIndex.getName())) {
                            // The rename statement is added before the modify statement, so the
                            // modify statement is built against the new full name.
                            sqlList.add(tabDao.buildIndexRenameDDL(orgIndex, newIndex.getFullName()));
                        }
                        // 2. 取原索引的列，并换成修改后的列名
                        List<IndexColumn> indexColumnlList = tabDao.getIndexColumns(orgIndex);
                        if(indexColumnlList == null) {
                            continue;
                        }
                        IndexColumn[] orgIndexColumns = indexColumnlList.toArray(new IndexColumn[0]);

                        for(IndexColumn indexColumn : orgIndexColumns) {
                            // Column names in the original index are replaced through index2Sql,
                            // so renamed columns appear under their new names in the modify
                            // statement; names not found in the map are kept as they are.
                            SQLColumn sqlColumn = index2Sql.get(indexColumn.getName());
                            indexColumn.setName(sqlColumn != null ? sqlColumn.getName() : indexColumn.getName());
                        }
                        TableSpace orgTs = getTs(orgIndex.getTsId(), false);
                        // 3. 生成索引修改语句
                        sqlList.add(tabDao.buildIndexModifyDDL2(newIndex, orgIndex, indexModel.getTs(), orgTs, indexModel
                                .getIndexColumns(), orgIndexColumns));

                        isDrop = false;
                        break;
                    }
                }
                // 删除已移除的原索引
                if(isDrop && !orgIndex.isSystem()) {
                    sqlList.add(tabDao.buildTableIndexDeleteDDL(orgIndex));
                }
            }// 下列代码用于判断原有索引列集合中是否存在新增索引
            for(int i = 0; i < newIndexes.size(); i++) {
                Index newIndex = newIndexes.get(i);
                if(!StringUtil.isEmpty(newIndex.getId())) {
                    boolean isNew = true;
                    for(Index orgIndex : orgIndexes) {
                        if(orgIndex == newIndex) {
                            isNew = false;
                            break;
                        } else if(StringUtil.equals(orgIndex.getId(), newIndex.getId())) {
                            isNew = false;
                            break;
                        }
                    }
                    if(isNew) {
                        IndexModel indexModel = (IndexModel) indexModels[i];
                        sqlList.add(tabDao.buildIndexCreateDDL(newIndex, indexModel.getTs(), indexModel.getIndexColumns(), false));
                    }
                } else {
                    IndexModel indexModel = (IndexModel) indexModels[i];
                    sqlList.add(tabDao.buildIndexCreateDDL(newIndex, indexModel.getTs(), indexModel.getIndexColumns(), false));
                }
            }
        }
        return sqlList;
    }
}
