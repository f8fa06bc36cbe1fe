package com.norrolix.manager.dialog.table;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Distribute;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * 表的创建/修改对话框
 *
 */
public class TableDialog extends DialogEditorAdapter {

	// 作用类型: 1-create; 2-modify
	/**
	 * 建表Dao
	 */
	private ITableDao tabDao = (ITableDao) DaoFactory.getDao(ITableDao.class);
	
	
	/**
	 * 表的实例
	 */
	private Table table;

	/**
	 * 临时表
	 */
	private Table tempTable;

	/**
	 * 表名输入框
	 */
	private Text tableNameText;

    /**
	 * 注释输入框
	 */
	private Text commentText;

	/**
	 * 索引表空间
	 */
	private Combo indexTablespaceCombo;

	/**
	 * Column Table Viewer
	 */
	private TableCreateColumnTableViewer columnTableViewer;

	/**
	 * Identity属性
	 */
	private Combo identityCombo;

	/**
	 * 自增起始值
	 */
	private Text seedTextViewer;

	/**
	 * 自增增量
	 */
	private Text incrementTextViewer;

	/**
	 * 表类型: 普通表/临时表/巨表
	 */

	private Button normalTableButton;
	
	private Button tempTableButton;

	//巨表
	private Button hugeTableButton;

	/**
	 * cluseter key选项
	 */
	private Combo clusterKeyCombo;

	/**
	 * on commit选项
	 */
	private Combo commitOptionCombo;
	
	/**
	 * on error选项
	 */
	private Combo errorOptionCombo;
	
	
	/**
	 * row move选项
	 */
	private Combo rowMoveOptionCombo;
	
	/**
	 * 日志选项
	 */
	private Combo logOptionCombo;
	
	/**
	 * 散列方式
	 */
	private Combo distributeCombo;
	
	/**
	 * 散列列text
	 */
	private Text distributeColumnText;
	
	
	/**
	 * range形式表tv
	 */
	private DistributeTableViewer distributeRangeTv;
	
	/**
	 * list形式表tv
	 */
	private DistributeTableViewer distributeListTv;
	
	/**
	 * 是否支持并行度
	 */
	private boolean parallelSupport;
	
	
	/**
	 * 并行度标识
	 */
	private Combo parallelCombo;
	
	/**
	 * 并行度
	 */
	private NumberTextViewer parallelTextViewer;

	/**
	 * Constraint tableviewer
	 */
	private CheckConstraintTableViewer checkConsListTv;
	
	private SelectionListener checkConsListTvListener;

	/**
	 * Unique constraint
	 */
	private UniqueTableViewer uniqueListTv;

	private SelectionListener uniqueListTvListener;

	/**
	 * foreign key
	 */
	private ForeignKeyTableViewer fkListTv;

	private SelectionListener fkListTvListener;


	/**
	 * 索引语句
	 */
	private List<String> indexSqlList;

	/**
	 * 约束语句
	 */
	private List<String> consSqlList;

	/**
	 * 分区语句
	 */
	private String partitionSql;

	// =======表字段修改前保存的值=======//
	/**
	 * 修改前的原始构造字段
	 */
	private List<TableCreateColumnModel> modifyOrgColumnList;

	/**
	 * 修改添加的字段
	 */
	private List<TableCreateColumnModel> modifyAddColumnList;

	/**
	 * 修改删除的字段
	 */
	private List<TableCreateColumnModel> modifyDelColumnList;

	// =======各页面的索引=======//
	private int generalPageIndex = -1;

	private int optionPageIndex = -1;

	private int storagePageIndex = -1;

	private int partitionPageIndex = -1;

	private int constraintPageIndex = -1;

	private int foreignKeyPageIndex = -1;

	/**
	 * 出现同名约束的页面索引
	 */
	private int sameConstraintNamePageIndex = -1;

	
	/**
	 * 确定
	 */
	@Override
	protected void okPressed() {
		if (!checkFields()) {
			return;
		}
		// 执行语句
		Throwable t = doService();
		if (t != null) {
			if (1 == actionType) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.table_dialog.error_create_fail"), t);
			} else {
				String errmsg = Messages.getMessage("manager.dialog.table_dialog.error_modify_fail");
				ExceptionDialog.showException(getShell(), errmsg, t);
				
				// 执行失败，需要重置一些修改前的值
				resetOrginalObjs();
				// 1. 检查表字段的原始名称是否有更改
				List<Column> columns = tabDao.getColumns(table, true);
				List<String> columnIds = new ArrayList<String>();
				for (Column column : columns) {
					columnIds.add(column.getId());
				}
				// An original column whose name differs in the table was renamed before the
				// failure, so the model takes the table's name to keep the next ALTER based on the
				// current name.
				for (TableCreateColumnModel model : modifyOrgColumnList) {
					int idx = columnIds.indexOf(model.getId());
					if (idx != -1) {
						Column column = columns.get(idx);
						if (!StringUtil.equals(column.getSqlColumn().getName(), model.getColumn().getName())) {
							model.getColumn().setName(column.getSqlColumn().getName());
						}
					}
				}

				// 2. 检查修改添加的字段是否已存在于表中，如果存在则从添加集合中移除并备份
				Set<TableCreateColumnModel> modelAdded = new HashSet<>();
				for (TableCreateColumnModel model : modifyAddColumnList) {
					int idx = columnIds.indexOf(model.getId());
					if (idx != -1) {
						modelAdded.add(model);
					}
				}
				// A column that already exists is no longer an addition; it is backed up so later
				// attempts treat it as an existing column.
				for (TableCreateColumnModel model : modelAdded) {
					modifyAddColumnList.remove(model);
					backupTableColumn(model);
				}
				
				// 3. 检查修改删除的字段在源表中是否已经删除，如果已经删除，则从原始字段集合、删除字段集合中删除该字段
				Set<TableCreateColumnModel> modelDeleted = new HashSet<>();
				for (TableCreateColumnModel model : modifyDelColumnList) {
					int idx = columnIds.indexOf(model.getId());
					if (idx == -1) {
						modelDeleted.add(model);
					}
				}
				for (TableCreateColumnModel model : modelDeleted) {
					modifyDelColumnList.remove(model);
					
					TableCreateColumnModel m = null;
					for (TableCreateColumnModel tccm : modifyOrgColumnList) {
						if (StringUtil.equals(tccm.getId(), model.getId())) {
							m = tccm;
							break;
						}
					}
					if (null != m) {
						modifyOrgColumnList.remove(m);
					}
				}
			}
		} else {
			// 表对象更新
			if (2 == actionType) {
				table.reset(tempTable);
			}
			super.okPressed();
		}
	}

	@Override
	protected void service() {
		beforeService();
		if (1 == actionType) {
			tempTable.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());	
			tabDao.createTable(tempTable, columnTableViewer.getSqlColumns(), partitionSql, consSqlList, indexSqlList);
		} else {
			tabDao.modifyTable(tempTable, table, 
					Arrays.asList(columnTableViewer.getColumns()), 
					modifyOrgColumnList, 
					modifyAddColumnList, 
					modifyDelColumnList,
					consSqlList, indexSqlList);
		}
	}

	/**
	 * 生成创建/修改DDL语句
	 */
	@Override
	protected String buildDDL() {
		// Returns an empty DDL text when validation fails, so the preview shows nothing instead of
		// partial SQL.
		if (!checkFields()) {
			return "";
		}
		
		if (actionType == 1) {
			StringBuilder ddlSql = new StringBuilder();
			tempTable.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			List<String> sqlList = tabDao.buildTableCreateDDL(tempTable, columnTableViewer.getSqlColumns(), partitionSql, consSqlList, indexSqlList, false);
			for (String sql : sqlList) {
				ddlSql.append(sql);
				// Each statement ends with exactly one semicolon and a blank line; statements that
				// already end in one are not given a second.
				if (!sql.trim().endsWith(";")) {
					ddlSql.append(";");
				}
				ddlSql.append(StringUtil.LINE_SEPARATOR).append(StringUtil.LINE_SEPARATOR);
			}
			return ddlSql.toString();
		} else {
			StringBuilder ddlSql = new StringBuilder();
			List<String> sqlList = tabDao.buildTableModifyDDL(tempTable, table, 
					Arrays.asList(columnTableViewer.getColumns()), 
					modifyOrgColumnList, 
					modifyAddColumnList, 
					modifyDelColumnList,
					consSqlList, indexSqlList, false, false);
			for (String sql : sqlList) {
				// Modify DDL can contain empty entries for unchanged parts; they are skipped so no
				// lone semicolons appear.
				if (!StringUtil.isEmpty(sql)) {
					ddlSql.append(sql);
					if (!sql.trim().endsWith(";")) {
						ddlSql.append(";");
					}
					ddlSql.append(StringUtil.LINE_SEPARATOR).append(StringUtil.LINE_SEPARATOR);
				}
			}
			return ddlSql.toString();
		}
	}

	/**
	 * 字段检查: 表名非空、列定义、约束、表属性，创建时还检查存储和分区
	 * 
	 * @return boolean
	 */
	private boolean checkFields() {
		// 更新Tempt Column
		if (!saveColumnProperty(null)) {
			return false;
		}

		String name = StringUtil.trimToEmpty(tableNameText.getText());
		tempTable.setName(name);
		if (StringUtil.isEmpty(tempTable.getName())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_tablename_empty"));
			tableNameText.setFocus();
			selectPage(generalPageIndex);
			return false;
		}
		
		tempTable.setComment(StringUtil.trimToEmpty(commentText.getText()));

		tempTable.setIndexTablespace(StringUtil.trimToEmpty(indexTablespaceCombo.getText()));

		// 检查列定义是否有主键
		boolean hasSetPk = false;
		for (SQLColumn column : columnTableViewer.getSqlColumns()) {
			if (column.isPrimaryKey()) {
				hasSetPk = true;
				break;
			}
		}
		// An index tablespace is only accepted when some column is a primary key.
		if (!hasSetPk && StringUtil.isNotEmpty(StringUtil.trimToEmpty(tempTable.getIndexTablespace()))) {
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_nopk"));
			selectPage(generalPageIndex);
			return false;
		}
		if (columnTableViewer.getElementCount() == 0) {
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_nocolumn"));
			selectPage(generalPageIndex);
			return false;
		}
		if (!checkGeneratalPage()) {
			selectPage(generalPageIndex);
			return false;
		}
		
		// 根据列信息，检查索引页面，得到索引SQL
		resetIndexPage();
		indexSqlList = getIndexSql();
		
		// 更新约束页面
		resetConstraintPage();
		resetForeignKeyPage();
		
		// Navigation only happens when a duplicate was found and its page recorded; otherwise a
		// failed check falls through to the SQL step.
		if (!checkConstraintPage() && sameConstraintNamePageIndex != -1) {
			selectPage(sameConstraintNamePageIndex);
			return false;
		}
		// 根据约束信息，检查约束页面，得到约束SLQ
		consSqlList = getConstraintSql();
		// The property page also fills tempTable, so it must run on every check even when it
		// passes.
		if (!checkTablePropertyPage()) {
			selectPage(optionPageIndex);
			return false;
		}
		// Storage and partition settings are only checked when creating a table.
		if (1 == actionType) {
			if (!checkStoragePropertyPage()) {
				selectPage(storagePageIndex);
				return false;
			}
			if (!checkParitionPage()) {
				selectPage(partitionPageIndex);
				return false;
			}
		}
		return true;
	}
	/**
	 * 检查Generalpage
	 * 
	 * @return
	 */
	private boolean checkGeneratalPage() {
		// An empty column list passes here; checkFields already reports it.
		if (columnTableViewer.getElementCount() == 0) {
			return true;
		}
		// 校验字段
		SQLColumn[] sqlColumns = columnTableViewer.getSqlColumns();
		// Column names must be unique ignoring case; each pair is compared once.
		for (int i = 0; i < sqlColumns.length; i++) {
			for (int j = 0; j < i; j++) {
				if (StringUtil.equalsIgnoreCase(sqlColumns[i].getName(), sqlColumns[j].getName())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_column_samename"));
					return false;
				}
			}
		}
		// identity列
		if (identityCombo != null && identityCombo.getSelectionIndex() == 0) {
			String seed = StringUtil.trimToEmpty(seedTextViewer.getText());
			String increment = StringUtil.trimToEmpty(incrementTextViewer.getText());
			if (StringUtil.isEmpty(seed)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_seed_empty"));
				return false;
			}
			if (StringUtil.isEmpty(increment)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_increment_empty"));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 检查Constraints Page
	 * 
	 * @return
	 */
	private boolean checkConstraintPage() {
		Object[] checks = checkConsListTv.getElements();
		// A null element array counts as length zero when sizing the combined array.
		int lenOfChecks = checks == null ? 0 : checks.length;
		Object[] uniques = uniqueListTv.getElements();
		int lenOfUniques = uniques == null ? 0 : uniques.length;
		Object[] fks = fkListTv.getElements();
		int lenOfFks = fks == null ? 0 : fks.length;
		
		Object[] cons = new Object[lenOfChecks + lenOfUniques + lenOfFks];
		System.arraycopy(checks, 0, 
				cons, 
				0, lenOfChecks);
		System.arraycopy(uniques, 0, 
				cons, 
				lenOfChecks, lenOfUniques);
		System.arraycopy(fks, 0, 
				cons, 
				lenOfChecks + lenOfUniques, lenOfFks);
		// Names are compared case-sensitively across check, unique and foreign key constraints
		// together; empty names never count as duplicates.
		Set<String> set = new HashSet<String>();
		for (Object object : cons) {
			String consName = ((ConstraintModel) object).getConsName();
			if (set.contains(consName) && !StringUtil.isEmpty(consName)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_constraint_samename"));
				
				// The duplicate is selected in whichever list holds it, and its page is recorded
				// so checkFields can switch to it.
				if (checkConsListTv.indexOf(object) != -1) {
					checkConsListTv.selectElement(object);
					
					sameConstraintNamePageIndex = constraintPageIndex;
				} else if (uniqueListTv.indexOf(object) != -1) {
					uniqueListTv.selectElement(object);

					sameConstraintNamePageIndex = constraintPageIndex;
				} else if (fkListTv.indexOf(object) != -1) {
					fkListTv.selectElement(object);

					sameConstraintNamePageIndex = foreignKeyPageIndex;
				}
				// 通知各列表的选择监听器
				checkConsListTvListener.widgetSelected(null);
				uniqueListTvListener.widgetSelected(null);
				fkListTvListener.widgetSelected(null);
				
				return false;
			} else {
				set.add(consName);
			}
		}
		
		return true;
		
	}
	

	/**
	 * 检查 Table property page
	 * 
	 * @return boolean
	 */
	private boolean checkTablePropertyPage() {
		if (parallelSupport) {
			// 按下拉项数量换算选项索引
			int parallelComboIndex = parallelCombo.getSelectionIndex() + 4 - parallelCombo.getItemCount();
			switch (parallelComboIndex) {
			case 0:
				tempTable.setParallelOption(0);
				tempTable.setParallelDegree("1");
				break;
			case 1:
				tempTable.setParallelOption(1);
				tempTable.setParallelDegree(StringUtil.trimToEmpty(parallelTextViewer.getControl().getText()));
				break;
			case 2:
				tempTable.setParallelOption(2);
				tempTable.setParallelDegree("");
				break;
			// Case 3 is the only parallel option that rejects an empty degree; case 1 accepts an
			// empty trimmed text.
			case 3:
				if (StringUtil.isEmpty(parallelTextViewer.getControl().getText())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_paralleldegree_empty"));
					parallelTextViewer.getControl().setFocus();
					return false;
				}
				tempTable.setParallelOption(3);
				tempTable.setParallelDegree(StringUtil.trimToEmpty(parallelTextViewer.getControl().getText()));
			default:
				break;
			}
		}
		
		
		// When modifying, only the parallel setting is taken from this page; the other table
		// options stay as loaded.
		if (2 == actionType) {
			// 弹出修改表对话框，只检查并行度选项
			return true;
		}
		
		// 更新CluseterKeyCombo数据
		resetClusterKeyCombo();
		
		// Table type属性		
		if (normalTableButton.getSelection()) {
			// Table type codes are 1 for normal, 2 for temporary and 5 for huge; if no button is
			// selected the type is left unchanged.
			tempTable.setTableType(1);
		} else if (tempTableButton.getSelection()) {
			tempTable.setTableType(2);
		}else if (hugeTableButton.getSelection()) {
			tempTable.setTableType(5);
		}

		// cluster key属性
		tempTable.setClusterPrimary(clusterKeyCombo.getSelectionIndex() == 0 ? true : false);
		// ON COMMIT
		switch (commitOptionCombo.getSelectionIndex()) {
		// Combo positions map to option codes starting at 1; an unselected combo leaves the
		// previous value.
		case 0:
			tempTable.setCommitOption(1);
			break;
		case 1:
			tempTable.setCommitOption(2);
			break;
		case 2:
			tempTable.setCommitOption(3);
			break;
		default:
			break;
		}
		// LOG 
		switch (logOptionCombo.getSelectionIndex()) {
		case 0:
			tempTable.setLogOption(1);
			break;
		case 1:
			tempTable.setLogOption(2);
			break;
		case 2:
			tempTable.setLogOption(3);
			break;
		case 3:
			tempTable.setLogOption(4);
			break;
		default: 
			break;	
		}

		// ON ERROR
		switch (errorOptionCombo.getSelectionIndex()) {
		case 0:
			tempTable.setErrorOption(1);
			break;
		case 1:
			tempTable.setErrorOption(2);
			break;
		case 2:
			tempTable.setErrorOption(3);
			break;
		default:
			break;
		}
		// ROW MOVE
		switch (rowMoveOptionCombo.getSelectionIndex()) {
		// Unlike the other options, row move codes start at 0.
		case 0:
			tempTable.setRowMoveOption(0);
			break;
		case 1:
			tempTable.setRowMoveOption(1);
			break;
		case 2:
			tempTable.setRowMoveOption(2);
			break;
		default: 
			break;
		}
		
		// DISTRIBUTE
		switch (distributeCombo.getSelectionIndex()) {
		case 0:
			tempTable.setDistributeOption(1);
			break;
		case 1:
			tempTable.setDistributeOption(2);
			break;
		case 2:
			tempTable.setDistributeOption(3);
			break;
		case 3:
			tempTable.setDistributeOption(4);
			break;
		// Positions 4 to 6 skip code 5; these three need a distribute column list, and range and
		// list also need at least one row with both expression and site.
		case 4:
			tempTable.setDistributeOption(6);
			tempTable.setDistributeColumnList(StringUtil.trimToEmpty(distributeColumnText.getText()));
			if (StringUtil.isEmpty(tempTable.getDistributeColumnList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributecolumn_empty"));
				distributeColumnText.setFocus();
				return false;
			}
			break;
		case 5:
			tempTable.setDistributeOption(7);
			tempTable.setDistributeColumnList(StringUtil.trimToEmpty(distributeColumnText.getText()));
			if (StringUtil.isEmpty(tempTable.getDistributeColumnList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributecolumn_empty"));
				distributeColumnText.setFocus();
				return false;
			}
			Object[] elements = distributeRangeTv.getElements();
			if (elements == null || elements.length == 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributerange_empty"));
				distributeRangeTv.getTable().setFocus();
				return false;
			}
			List<Distribute> distributeRangeList = new ArrayList<Distribute>();
			for (Object element : elements) {
				Distribute distribute = (Distribute) element;
				if (StringUtil.isEmpty(distribute.getExpListStr()) || StringUtil.isEmpty(distribute.getSite())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_expandsite_empty"));
					distributeRangeTv.selectElement(element);
					distributeRangeTv.getTable().setFocus();
					return false;
				}
				distributeRangeList.add(distribute);
			}
			tempTable.setDistributeRangeList(distributeRangeList);
			break;
		case 6:
			tempTable.setDistributeOption(8);
			tempTable.setDistributeColumnList(StringUtil.trimToEmpty(distributeColumnText.getText()));
			if (StringUtil.isEmpty(tempTable.getDistributeColumnList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributecolumn_empty"));
				distributeColumnText.setFocus();
				return false;
			}
			Object[] elements2 = distributeListTv.getElements();
			if (elements2 == null || elements2.length == 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributerange_empty"));
				distributeListTv.getTable().setFocus();
				return false;
			}
			List<Distribute> distributeListList = new ArrayList<Distribute>();
			for (Object element : elements2) {
				Distribute distribute = (Distribute) element;
				if (StringUtil.isEmpty(distribute.getExpListStr()) || StringUtil.isEmpty(distribute.getSite())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_expandsite_empty"));
					distributeListTv.selectElement(element);
					distributeListTv.getTable().setFocus();
					return false;
				}
				distributeListList.add(distribute);
			}
			tempTable.setDistributeListList(distributeListList);
			break;
		default: 
			break;
		}

		return true;
	}
}
