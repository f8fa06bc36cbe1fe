package com.norrolix.manager.dialog.table;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

public class TableDialog extends DialogEditorAdapter {

	private TableCreateColumnTableViewer columnTableViewer;

	// 选项对话框部件
	/** 普通表 */
	private Button normalTableButton;

	/** 临时表 */
	private Button tempTableButton;

	/** 超大表 */
	private Button hugeTableButton;

	/** 聚簇键组合框 */
	private Combo clusterKeyCombo;

	/** 提交选项组合框 */
	private Combo commitOptionCombo;

	/** 错误选项组合框 */
	private Combo errorOptionCombo;

	/** 行迁移组合框 */
	private Combo rowMoveOptionCombo;

	/** 日志组合框 */
	private Combo logOptionCombo;

	/** 分布选项下拉框 **/
	private Combo distributeCombo;
	/** 分布选项对应文本框 **/
	private Text distributeColumnText;
	
	/** 表存放的表空间 */
	private Combo tableSpaceCombo;

	/** lobtablespace **/
	private Combo lobTablespaceCombo;
	
	/** 范围块 */
	private NumberTextViewer initExtentsTextViewer;

	/** 下一个范围块 */
	private NumberTextViewer nextExtentsTextViewer;

	/** 最小范围块 */
	private NumberTextViewer minExtentsTextViewer;

	/** 填充因子 */
	private NumberTextViewer fillFactorTextViewer;

	/** branch */
	private Combo branchCombo;

	private NumberTextViewer branchValue1Text;

	private NumberTextViewer branchValue2Text;

	/** space_limit */
	private Combo spaceLimitCombo;

	private NumberTextViewer spaceLimitValueTextViewer;

	/** compress */
	private Combo compressColumnCombo;
	private Text compressColumnValueText;

	private Combo longRowCombo;

	/** huge with delta */
	private Button hugeWithDeltaButton;

	private Button advancedLogButton;

	private NumberTextViewer sectionTextViewer;
	private NumberTextViewer fileSizeTextViewer;

	/** 无状态列 **/
	private Text unStateColumnText;
	private Button unStateColumnBtn;

	/** 计数器 **/
	private Combo counterCombo;

	/** segment */
	private Combo segmentCombo;

	private boolean segmentSupport;

	private Button addLogicLogButton;
	/** 分区选项对话框部件 */
	private Button isPartitionBtn;

	private Combo partitionTypeCombo;

	// 锁类型
	private Combo lockTypeCombo;

	/** CHECK约束列表 */
	private CheckConstraintTableViewer checkConsListTv;

	/** 原CHECK约束集合 */
	private List<CheckConstraint> orgChecks;

	/** 唯一性约束部件 */
	private UniqueTableViewer uniqueListTv;

	/** 原唯一性约束集合 */
	private List<UniqueConstraint> orgUniques;

	/** 外部约束列表 */
	private ForeignKeyTableViewer fkListTv;

	/** 原外部约束集合 */
	private List<ForeignKey> orgFks;

	// 索引列表
	private IndexTableViewer indexListTv;

	// constraint中的字段
	private Map<String, SQLColumn> fk2Sql = new HashMap<String, SQLColumn>();
	private Map<String, SQLColumn> unique2Sql = new HashMap<String, SQLColumn>();
	private Map<String, SQLColumn> check2Sql = new HashMap<String, SQLColumn>();
	private Map<String, SQLColumn> index2Sql = new HashMap<String, SQLColumn>();

	private HorizonalPartitionForm hPartitionForm;

	// 数据库访问接口类
	private ITableDao tabDao = (ITableDao) DaoFactory.getDao(ITableDao.class);

	// 表空间列表和HUGE表空间列表
	private List<TableSpace> tsList;
	private List<HugeTableSpace> htsList;

	// 临时表对象
	private Table tempTable;
	private boolean isDpcModeSp = false;

	// 各页签的索引
	private int optionPageIndex = -1;
	private int indexPageIndex = -1;
	private int constraintPageIndex = -1;
	private int foreignKeyPageIndex = -1;

	public static final String PARTITION_TYPE_HORIZONTAL = Messages.getMessage("manager.dialog.table_dialog.partitiontype_horizontal");
	public static final String PARTITION_TYPE_HORIZONTAL_PG = Messages.getMessage("manager.dialog.table_dialog.partitiontype_horizontal_pg");
	public static final String PARTITION_TYPE_VERTICAL = Messages.getMessage("manager.dialog.table_dialog.partitiontype_vert");

	/**
	 * Builds the constraint DDL in a fixed order: CHECK, then UNIQUE, then FOREIGN KEY. With
	 * actionType 1 every listed constraint gets a create statement. With actionType 2 the list is
	 * compared against the original constraints, and drop, rename, modify and create statements
	 * are produced. An original with no match by identity or ID is dropped. A listed constraint
	 * with an empty ID, or an ID absent from the originals, is created.
	 */
	private List<String> getConstraintSql() {
		List<String> sqlList = new ArrayList<>();

		// 先对CHECK约束合理处理
		Object[] checks = checkConsListTv.getElements();
		List<CheckConstraint> newChecks = new ArrayList<>();
		if (checks != null && checks.length != 0) {
			ConstraintModel cons;
			for (int i = 0; i < checks.length; i++) {
				cons = (ConstraintModel) checks[i];
				cons.getCheck().setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
				newChecks.add(cons.getCheck());
			}
		}
		if (actionType == 1) {
			for (CheckConstraint checkConstraint : newChecks) {
				sqlList.add(tabDao.buildCheckConstraintCreateDDL(checkConstraint));
			}
		} else if (actionType == 2) {
			for (CheckConstraint orgCheck : orgChecks) {
				boolean isDrop = true;
				for (CheckConstraint newCheck : newChecks) {
					// The same instance means the constraint was left untouched, so no statement
					// is emitted for it.
					if (orgCheck == newCheck) {
						isDrop = false;
						break;
					}

					// A matching ID marks an edited copy of an existing constraint. Any rename is
					// emitted before the modify statement, which is given the rewritten original
					// so both sides use current column names.
					if (StringUtil.equals(orgCheck.getId(), newCheck.getId())) {
						// (ID相同)锁定原始检查约束
						// 对原始检查约束内容做修改
						if (!StringUtil.equals(orgCheck.getName(), newCheck.getName())) {
							sqlList.add(tabDao.buildConstraintRenameDDL(orgCheck, newCheck.getFullName()));
						}

						// 分析表达式的内容如果修改则同步到原检查约束上
						String exp = orgCheck.getConstraintExpr();
						// This iterates the live key set, which is allowed here because this loop
						// only reads check2Sql.
						Set<String> keySet = check2Sql.keySet();
						for (String columnName : keySet) {
							SQLColumn sqlColumn = check2Sql.get(columnName);
							String newColumn = sqlColumn != null ? sqlColumn.getName() : columnName;
							if (StringUtil.equals(newColumn, columnName)) {
								continue;
							}

							// Each pass swaps only the first textual occurrence, so the loop
							// repeats until isColumnName no longer finds the old name.
							// replaceFirst treats the old name as a regex and the new name as a
							// replacement string, so names holding regex or '$' characters are not
							// taken literally.
							while (isColumnName(exp, columnName)) {
								exp = exp.replaceFirst(columnName, newColumn);
							}
						}
						// This mutates the original constraint in orgChecks, so the rewritten
						// expression persists if this method runs again.
						orgCheck.setConstraintExpr(exp);

						// 修改检查约束
						sqlList.add(tabDao.buildCheckConstraintModifyDDL(newCheck, orgCheck));
						isDrop = false;
						break;
					}
				}
				// 删除拟drop的检查约束
				if (isDrop) {
					sqlList.add(tabDao.buildConstraintDropDDL(orgCheck, false));
				}
			}
			for (CheckConstraint newCheck : newChecks) {
				// 新增新添的检查约束
				if (StringUtil.isEmpty(newCheck.getId())) {
					sqlList.add(tabDao.buildCheckConstraintCreateDDL(newCheck));
					continue;
				}

				// 新增拟change的检查约束
				boolean isNew = true;
				for (CheckConstraint orgCheck : orgChecks) {
					if (orgCheck == newCheck) {
						isNew = false;
						break;
					}

					if (StringUtil.equals(orgCheck.getId(), newCheck.getId())) {
						isNew = false;
						break;
					}
				}
				if (isNew) {
					sqlList.add(tabDao.buildCheckConstraintCreateDDL(newCheck));
				}
			}
		}

		// 再对UNIQUE约束合理处理
		Object[] uniques = uniqueListTv.getElements();
		List<UniqueConstraint> newUniques = new ArrayList<>();
		if (uniques != null && uniques.length != 0) {
			ConstraintModel cons;
			for (int i = 0; i < uniques.length; i++) {
				cons = (ConstraintModel) uniques[i];
				cons.getUnique().setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
				newUniques.add(cons.getUnique());
			}
		}
		if (actionType == 1) {
			for (UniqueConstraint unique : newUniques) {
				sqlList.add(tabDao.buildUniqueConstraintCreateDDL(unique));
			}
		} else if (actionType == 2) {
			for (UniqueConstraint orgUnique : orgUniques) {
				boolean isDrop = true;
				for (UniqueConstraint newUnique : newUniques) {
					if (newUnique == orgUnique) {
						isDrop = false;
						break;
					}

					if (StringUtil.equals(orgUnique.getId(), newUnique.getId())) {
						// (ID相同)锁定原始唯一性约束
						if (!StringUtil.equals(orgUnique.getName(), newUnique.getName())) {
							sqlList.add(tabDao.buildConstraintRenameDDL(orgUnique, newUnique.getFullName()));
						}

						// 分析唯一列的列名,若有修改同步到原唯一性约束上
						String[] newColumns = new String[orgUnique.getColumns().length];
						for (int i = 0; i < newColumns.length; i++) {
							String column = orgUnique.getColumns()[i];
							SQLColumn sqlColumn = unique2Sql.get(column);
							newColumns[i] = sqlColumn != null ? sqlColumn.getName() : column;
						}
						// This overwrites the original's columns in place with their renamed forms
						// before the modify DDL compares old and new.
						orgUnique.setColumns(newColumns);

						// 修改唯一性约束
						sqlList.add(tabDao.buildUniqueConstraintModifyDDL(newUnique, orgUnique));
						isDrop = false;
						break;
					}
				}
				// 删除拟drop的唯一性约束
				if (isDrop) {
					sqlList.add(tabDao.buildConstraintDropDDL(orgUnique, false));
				}
			}
			for (UniqueConstraint newUnique : newUniques) {
				// 新增新添的唯一性约束
				if (StringUtil.isEmpty(newUnique.getId())) {
					sqlList.add(tabDao.buildUniqueConstraintCreateDDL(newUnique));
					continue;
				}

				// 新增拟change的唯一性约束
				boolean isNew = true;
				for (UniqueConstraint orgUnique : orgUniques) {
					if (orgUnique == newUnique) {
						isNew = false;
						break;
					}

					if (StringUtil.equals(orgUnique.getId(), newUnique.getId())) {
						isNew = false;
						break;
					}
				}
				if (isNew) {
					sqlList.add(tabDao.buildUniqueConstraintCreateDDL(newUnique));
				}
			}
		}

		// 最后对所有FK处理
		Object[] fks = fkListTv.getElements();
		List<ForeignKey> newFks = new ArrayList<>();
		if (fks != null && fks.length != 0) {
			ConstraintModel cons;
			for (int i = 0; i < fks.length; i++) {
				cons = (ConstraintModel) fks[i];
				cons.getFk().setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
				newFks.add(cons.getFk());
			}
		}
		if (actionType == 1) {
			for (int i = 0; i < newFks.size(); i++) {
				ForeignKey newFk = newFks.get(i);
				// fks[i] lines up with newFks.get(i) because newFks is filled from fks in the same
				// order, one entry per element.
				ConstraintModel model = (ConstraintModel) fks[i];
				// tempTable must be set when creating, because its schema and name become the
				// owning table of every new foreign key.
				sqlList.add(tabDao.buildForeignKeyCreateDDL(newFk, tempTable.getSchema().getName(), tempTable.getName(),
						model.getFkColumns(), model.getFkRefSchemaName(), model.getFkRefTableName(),
						model.getFkRefColumns()));
			}
		} else if (actionType == 2) {
			for (ForeignKey orgFk : orgFks) {
				boolean isDrop = true;
				for (int i = 0; i < newFks.size(); i++) {
					ForeignKey newFk = newFks.get(i);
					if (newFk == orgFk) {
						isDrop = false;
						break;
					}

					ConstraintModel model = (ConstraintModel) fks[i];
					if (StringUtil.equals(orgFk.getId(), newFk.getId())) {
						// (ID相同)锁定原始外部约束
						if (!StringUtil.equals(orgFk.getName(), newFk.getName())) {
							sqlList.add(tabDao.buildKeyRenameDDL(orgFk, newFk.getFullName()));
						}

						// 先分析FK的本表列(按原始FK)是否有修改,若有则同步
						String[] orgFkColumns = tabDao.getForeignKeyColumnNames(orgFk).toArray(new String[0]);
						String[] newOrgFkColumns = new String[orgFkColumns.length];
						for (int j = 0; j < orgFkColumns.length; j++) {
							String column = orgFkColumns[j];
							SQLColumn sqlColumn = fk2Sql.get(column);
							newOrgFkColumns[j] = sqlColumn != null ? sqlColumn.getName() : column;
						}

						// 修改外部约束
						Schema tmpSchema = new Schema();
						Table tmpTab = new Table();
						tmpSchema.setName(model.getFkRefSchemaName());
						tmpTab.setName(model.getFkRefTableName());
						tmpTab.setSchema(tmpSchema);
						sqlList.add(tabDao.buildForeignKeyModifyDDL(newFk, model.getFkColumns(), tmpTab,
								model.getFkRefColumns(), orgFk, newOrgFkColumns));
						isDrop = false;
						break;
					}
				}
				// 删除拟drop的外部约束
				if (isDrop) {
					sqlList.add(tabDao.buildKeyDropDDL(orgFk, false));
				}
			}
			for (int i = 0; i < newFks.size(); i++) {
				ForeignKey newFk = newFks.get(i);
				// 新增新添的外部约束
				if (StringUtil.isEmpty(newFk.getId())) {
					ConstraintModel model = (ConstraintModel) fks[i];
					sqlList.add(tabDao.buildForeignKeyCreateDDL(newFk, tempTable.getSchema().getName(),
							tempTable.getName(), model.getFkColumns(), model.getFkRefSchemaName(),
							model.getFkRefTableName(), model.getFkRefColumns()));
					continue;
				}

				// 新增拟change的外部约束
				boolean isNew = true;
				for (ForeignKey orgFk : orgFks) {
					if (orgFk == newFk) {
						isNew = false;
						break;
					}

					if (StringUtil.equals(orgFk.getId(), newFk.getId())) {
						isNew = false;
						break;
					}
				}
				if (isNew) {
					ConstraintModel model = (ConstraintModel) fks[i];
					sqlList.add(tabDao.buildForeignKeyCreateDDL(newFk, tempTable.getSchema().getName(),
							tempTable.getName(), model.getFkColumns(), model.getFkRefSchemaName(),
							model.getFkRefTableName(), model.getFkRefColumns()));
				}
			}
		}

		return sqlList;
	}

	private void resetTableSpaceCombo(boolean huge) {
		if (huge) {
			// The second argument of getTsNames is true in both branches. Index 0 is selected
			// afterwards so the combo always has a selection once its items are replaced.
			tableSpaceCombo.setItems(TableSpace.getTsNames(htsList, true));
		} else {
			tableSpaceCombo.setItems(TableSpace.getTsNames(tsList, true));
		}
		tableSpaceCombo.select(0);
	}

	/**
	 * Rebuilds the partition-type choices for tableType. Types 1 and 2 may add the vertical type
	 * when Globals.VERTICAL_TABLE_ENABLE is set. In DPC mode the horizontal-PG type is also
	 * offered. Partitioning is then switched off and the horizontal form is reset.
	 */
	private void resetPartitionPage(int tableType) {
		partitionTypeCombo.removeAll();

		if (tableType == 1 || tableType == 2) {
			if (isDpcModeSp) {
				if (Globals.VERTICAL_TABLE_ENABLE) {
					partitionTypeCombo.setItems(new String[]{
							TableDialog.PARTITION_TYPE_HORIZONTAL,
							TableDialog.PARTITION_TYPE_HORIZONTAL_PG,
							TableDialog.PARTITION_TYPE_VERTICAL
					});
				} else {
					partitionTypeCombo.setItems(new String[]{
							TableDialog.PARTITION_TYPE_HORIZONTAL,
							TableDialog.PARTITION_TYPE_HORIZONTAL_PG});
				}
			} else {
				partitionTypeCombo.add(TableDialog.PARTITION_TYPE_HORIZONTAL);

				if (Globals.VERTICAL_TABLE_ENABLE) {
					partitionTypeCombo.add(TableDialog.PARTITION_TYPE_VERTICAL);
				}
			}
		} else {
			if (isDpcModeSp) {
				partitionTypeCombo.setItems(new String[]{
						TableDialog.PARTITION_TYPE_HORIZONTAL,
						TableDialog.PARTITION_TYPE_HORIZONTAL_PG});
			} else {
				partitionTypeCombo.add(TableDialog.PARTITION_TYPE_HORIZONTAL);
			}
		}
		partitionTypeCombo.select(0);
		// setItems and select do not fire Selection events, so listeners are notified by hand to
		// update dependent controls.
		partitionTypeCombo.notifyListeners(SWT.Selection, null);

		lockTypeCombo.select(0);
		isPartitionBtn.setEnabled(true);
		isPartitionBtn.setSelection(false);
		// The listener is fired by hand so controls tied to the partition checkbox follow its
		// cleared state.
		isPartitionBtn.notifyListeners(SWT.Selection, null);

		hPartitionForm.reset(tableType);
	}

	// 选定某一对象时的表属性的处理方法
	protected void initTableStoragePropertyPage() {
		resetTableSpaceCombo(false);
		if (actionType == 1) {
			return;
		}
		normalTableButton.setEnabled(false);
		tempTableButton.setEnabled(false);
		hugeTableButton.setEnabled(false);

		clusterKeyCombo.setEnabled(false);

		commitOptionCombo.setEnabled(false);
		logOptionCombo.setEnabled(false);
		errorOptionCombo.setEnabled(false);
		rowMoveOptionCombo.setEnabled(false);
		distributeCombo.setEnabled(false);
		distributeColumnText.setEnabled(false);
		tableSpaceCombo.setEnabled(false);
		lobTablespaceCombo.setEnabled(false);
		initExtentsTextViewer.getControl().setEnabled(false);
		nextExtentsTextViewer.getControl().setEnabled(false);
		minExtentsTextViewer.getControl().setEnabled(false);
		fillFactorTextViewer.getControl().setEnabled(false);
		sectionTextViewer.getControl().setEnabled(false);
		fileSizeTextViewer.getControl().setEnabled(false);
		unStateColumnText.setEnabled(false);
		unStateColumnBtn.setEnabled(false);
		counterCombo.setEnabled(false);
		// segmentCombo is only touched when segmentSupport is true.
		if (segmentSupport)
			segmentCombo.setEnabled(false);

		branchCombo.setEnabled(false);
		branchValue1Text.getControl().setEnabled(false);
		branchValue2Text.getControl().setEnabled(false);
		spaceLimitCombo.setEnabled(false);
		spaceLimitValueTextViewer.getControl().setEnabled(false);
		compressColumnCombo.setEnabled(false);
		compressColumnValueText.setEnabled(false);
		hugeWithDeltaButton.setEnabled(false);
		longRowCombo.setEnabled(false);
		// The long-row combo is also reset to its first item while it is disabled.
		longRowCombo.select(0);
		advancedLogButton.setEnabled(false);
		// addLogicLogButton may be null, so it is checked before being disabled.
		if (addLogicLogButton != null) {
			addLogicLogButton.setEnabled(false);
		}
	}

	protected void initPartitionPropertyPage() {
		if (actionType == 1) {
			return;
		}
		isPartitionBtn.setEnabled(false);
	}

	@Override
	protected void selectionPageChanged(int index) {
		super.selectionPageChanged(index);

		// 切换page时同步列名的修改
		if (index == optionPageIndex) {
			if (actionType == 1) {
				resetClusterKeyCombo();
			}
		} else if (index == indexPageIndex) {
			resetIndexPage();
		} else if (index == constraintPageIndex) {
			resetConstraintPage();
		} else if (index == foreignKeyPageIndex) {
			resetForeignKeyPage();
		}
	}

	private void resetIndexPage() {
		Object[] temp = indexListTv.getElements();
		if (temp == null || temp.length <= 0)
			return;
		for (Object object : temp) {
			IndexModel indexModel = (IndexModel) object;
			IndexColumn[] indexColumns = indexModel.getIndexColumns();
			if (indexColumns == null || indexColumns.length <= 0)
				continue;
			for (IndexColumn indexColumn : indexColumns) {
				SQLColumn sqlColumn = index2Sql.get(indexColumn.getName());
				String newColumn = sqlColumn != null ? sqlColumn.getName() : indexColumn.getName();
				indexColumn.setName(newColumn);
				// The map is re-keyed under the current name, keeping the column object reachable
				// after the index column was renamed here. The old key stays in the map as well.
				index2Sql.put(newColumn, sqlColumn);
			}
		}
		indexListTv.refresh();
	}

	private void resetConstraintPage() {
		resetCheck();
		resetUnique();
	}

	private void resetCheck() {
		Object[] temp = checkConsListTv.getElements();
		if (temp == null || temp.length <= 0)
			return;
		for (Object object : temp) {
			ConstraintModel consModel = (ConstraintModel) object;
			CheckConstraint check = consModel.getCheck();
			if (check == null)
				continue;
			String exp = check.getConstraintExpr();
			// The keys are copied because check2Sql gains entries inside the loop, and iterating
			// the live key set while adding to it would throw ConcurrentModificationException.
			Set<String> keySet = new HashSet<String>(check2Sql.keySet());
			for (String columnName : keySet) {
				SQLColumn sqlColumn = check2Sql.get(columnName);
				String newColumn = sqlColumn != null ? sqlColumn.getName() : columnName;
				if (StringUtil.equals(newColumn, columnName))
					continue;
				// The loop repeats until the old name no longer matches, so every occurrence is
				// rewritten. The new name is also recorded in check2Sql so a later page switch can
				// follow a second rename from it.
				while (isColumnName(exp, columnName)) {
					exp = exp.replaceFirst(columnName, newColumn);
					check2Sql.put(newColumn, sqlColumn);
				}
			}
			check.setConstraintExpr(exp);
		}
		checkConsListTv.refresh();
	}

	private void resetForeignKeyPage() {
		Object[] temp = fkListTv.getElements();
		if (temp == null || temp.length <= 0)
			return;
		for (Object object : temp) {
			ConstraintModel consModel = (ConstraintModel) object;
			String[] columns = consModel.getFkColumns();
			if (columns == null || columns.length <= 0)
				continue;
			String[] newColumns = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				SQLColumn sqlColumn = fk2Sql.get(columns[i]);
				newColumns[i] = sqlColumn != null ? sqlColumn.getName() : columns[i];
				// The map is re-keyed under the new name so renames done after this page switch
				// are still resolved. When no column was mapped, null is stored under the
				// unchanged name.
				fk2Sql.put(newColumns[i], sqlColumn);
			}
			consModel.setFkColumns(newColumns);
		}
		fkListTv.refresh();
	}

	private void resetUnique() {
		Object[] temp = uniqueListTv.getElements();
		if (temp == null || temp.length <= 0)
			return;
		for (Object object : temp) {
			ConstraintModel consModel = (ConstraintModel) object;
			UniqueConstraint unique = consModel.getUnique();
			if (unique == null || unique.getColumns() == null)
				continue;
			String[] columns = unique.getColumns();
			String[] newColumns = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				SQLColumn sqlColumn = unique2Sql.get(columns[i]);
				newColumns[i] = sqlColumn != null ? sqlColumn.getName() : columns[i];
				// The map is re-keyed under the new name, as in resetForeignKeyPage, so later
				// renames are still tracked.
				unique2Sql.put(newColumns[i], sqlColumn);
			}
			consModel.getUnique().setColumns(newColumns);
		}
		uniqueListTv.refresh();
	}

	private void resetClusterKeyCombo() {
		boolean clusterkey = false;
		TableCreateColumnModel[] models = columnTableViewer.getColumns();
		for (TableCreateColumnModel model : models) {
			if (model.getColumn().isPrimaryKey()) {
				clusterkey = true;
				break;
			}
		}

		// With no primary-key column, the cluster key is forced to item 1 and locked. With a
		// primary key, the combo is enabled and keeps its current selection.
		if (clusterkey) {
			clusterKeyCombo.setEnabled(true);
		} else {
			clusterKeyCombo.select(1);
			clusterKeyCombo.setEnabled(false);
		}
	}

}
