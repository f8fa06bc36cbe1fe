/*
 * Manages per-dialog data-generation state, keyed by a dialog ID and held in
 * GenerateComponentContext: a connection service, a metadata config with one task config per
 * table, a concurrent generation service and a preview generator. Callers register the metadata
 * and connection service before the concurrent service, because its setup reads both from the
 * context. Tables become task configs whose columns get preset foreign-key generators and default
 * selections. A chain of checks then turns each task's configuration into validity flags and
 * localized error hints. Preview rows and text summaries are produced from the same configs, and
 * clearGenerateServices removes everything stored for a dialog.
 */
package com.norrolix.manager.service.generate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.sdk.generate.IGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 生成用通用服务
 *
 */
public class GenerateCommonService {

	/**
	 * The private constructor and the holder class allow only one instance, reached through
	 * getInstance.
	 */
	private GenerateCommonService() {
		// 生成用通用服务
	}

	/**
	 * 生成用服务单例对象
	 */
	private static class GenerateServiceHolder {
		/**
		 * Built when the holder class is first initialized on the first getInstance call, which
		 * the JVM does once and thread-safely.
		 */
		private final static GenerateCommonService INSTANCE = new GenerateCommonService();
	}

	public static GenerateCommonService getInstance() {
		return GenerateServiceHolder.INSTANCE;
	}

	/**
	 * 初始化生成用数据库连接
	 * @return 返回数据库连接服务对象
	 */
	public ConnectionService initConnectionService(String genDialogID) {
		// Clearing before storing leaves the context with one connection service for this dialog
		// ID, and a repeat call replaces the earlier entry.
		GenerateComponentContext.clearConnectionService(genDialogID);
		ConnectionService connectionService = new ConnectionService();
		GenerateComponentContext.setConnectionService(genDialogID, connectionService);
		return connectionService;
	}

	/**
	 * 初始化元数据配置对象，清除初始化前的旧对象
	 * @return 返回一个元数据配置对象
	 */
	public GenerateMetaConfig initGenerateMetaData(String genDialogID) {
		// Any metadata from an earlier run of this dialog is dropped, so task configs start empty
		// and are rebuilt by createAllTaskInfo.
		GenerateComponentContext.clearMetaData(genDialogID);
		GenerateMetaConfig metaData = new GenerateMetaConfig("GenerateMetaData");
		GenerateComponentContext.setMetaData(genDialogID, metaData);
		return metaData;
	}

	/**
	 * 初始化并发数据生成服务
	 * @return 返回一个并发数据生成服务对象
	 */
	public ConcurrentService initConcurrentService(String genDialogID) {
		GenerateComponentContext.clearConcurrentService(genDialogID);
		ConcurrentService concurrentService = new ConcurrentService();
		// The metadata and the connection service must already be registered for this dialog; if
		// the context returns null for the connection service, the getSession call throws
		// NullPointerException.
		concurrentService.setMetaData(GenerateComponentContext.getMetaData(genDialogID));
		concurrentService.setSession(GenerateComponentContext.getConnectionService(genDialogID).getSession());
		// The log directory set up here is where the log file lives that clearGenerateServices
		// later removes through deleteLogFile.
		concurrentService.initLogFileDir(genDialogID);
		GenerateComponentContext.setConcurrentService(genDialogID, concurrentService);
		return concurrentService;
	}

	/**
	 * 清理生成相关的后台服务
	 */
	public void clearGenerateServices(String genDialogID) {
		//清理元数据
		GenerateComponentContext.clearMetaData(genDialogID);

		//清理连接服务
		MiscUtil.close(GenerateComponentContext.getConnectionService(genDialogID));
		// The connection service is closed before its context entry is cleared, because after
		// clearing it can no longer be looked up.
		GenerateComponentContext.clearConnectionService(genDialogID);

		//清理并发生成数据时产生的临时日志文件
		ConcurrentService concurrentService = GenerateComponentContext.getConcurrentService(genDialogID);
		// The concurrent service may never have been created for this dialog, so the log file is
		// deleted only when one exists, and before it is closed and removed.
		if (concurrentService != null) {
			concurrentService.deleteLogFile(genDialogID);
		}

		//清理并发数据生成服务
		MiscUtil.close(concurrentService);
		GenerateComponentContext.clearConcurrentService(genDialogID);

		//清理单列数据预览生成器
		GenerateComponentContext.clearPreviewGenerator(genDialogID);

		//清理并发服务使用的对象
		GenerateComponentContext.clearConcurrentObject(genDialogID);
	}

	/**
	 * 根据表全名获取内部任务信息
	 * @param taskName 任务名
	 * @return 返回表的任务配置信息
	 */
	public GenerateTaskConfig getTaskConfig(String genDialogID, String taskName) {
		// Task configs are keyed by the table's full name, the same key createTaskInfo registers
		// them under.
		return GenerateComponentContext.getMetaData(genDialogID).getTask(taskName);
	}

	/**
	 * 根据列对象获取其所在表的任务配置信息
	 * @param column 数据库格式列对象
	 * @return 返回任务配置信息
	 */
	public GenerateTaskConfig getTaskConfig(String genDialogID, Column column) {
		// A column finds its task through its owning table's full name.
		return getTaskConfig(genDialogID, column.getTable().getFullName());
	}

	/**
	 * 为所有表创建内部需要使用的任务信息
	 */
	public void createAllTaskInfo(String genDialogID, List<Table> tableList) {
		// Works in two passes: drops task configs whose tables are no longer listed, then rebuilds
		// the map in tableList order, reusing surviving configs and creating the rest. Example:
		// existing tasks A and B with tableList [C, A] removes B, creates C, then reuses A, giving
		// the order C, A.
		GenerateMetaConfig metaData = GenerateComponentContext.getMetaData(genDialogID);

		//更新metadata清理不需要的任务配置
		List<String> keys = tableList.stream().map(Table::getFullName).collect(Collectors.toList());
		Iterator<Map.Entry<String, GenerateTaskConfig>> iterator = metaData.getTasks().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, GenerateTaskConfig> entry = iterator.next();
			if (keys.contains(entry.getKey())) {
				continue;
			}
			// Removal goes through the entry-set iterator; removing inside a for-each over the
			// same map would throw ConcurrentModificationException.
			iterator.remove();
		}
		Map<String, GenerateTaskConfig> oldMap = metaData.getTasks();
		// The fresh LinkedHashMap makes iteration order follow tableList, while oldMap still
		// refers to the previous entries for the reuse lookups below.
		metaData.setTasks(new LinkedHashMap<>());

		//创建并更新任务信息
		for (Table table : tableList) {
			String key = table.getFullName();
			// Reusing the existing config keeps column selections and generator settings already
			// made for tables that stay in the list.
			if (oldMap.containsKey(key)) {
				metaData.getTasks().put(key, oldMap.get(key));
			} else {
				createTaskInfo(genDialogID, table);
			}
		}
	}

	/**
	 * 为一个表创建内部使用的任务信息
	 * @param table 数据库格式表对象
	 */
	public void createTaskInfo(String genDialogID, Table table) {
		// The config name is the table's full name, and the destination schema and table default
		// to the source table's own schema and name.
		GenerateTaskConfig taskInfo = new GenerateTaskConfig(table.getFullName());
		taskInfo.setTable(table);
		taskInfo.setPropertyValue("destSchema", table.getSchemaName());
		taskInfo.setPropertyValue("destTable", table.getName());
		// The task must be registered before initTaskColumns runs, because setColumnSelection
		// looks it up from the metadata by the column's table full name.
		GenerateComponentContext.getMetaData(genDialogID).addTask(taskInfo.getConfigName(), taskInfo);

		//初始化任务内的列（包括设定外键）
		initTaskColumns(genDialogID, taskInfo);
	}

	/**
	 * 初始化任务内的列
	 * @param taskInfo
	 */
	public void initTaskColumns(String genDialogID, GenerateTaskConfig taskInfo) {
		List<Column> columns = DbInfoService.getInstance().getColumns(genDialogID, taskInfo.getTable());
		taskInfo.setColumns(columns);
		DbInfoService dbInfoService = GenerateComponentContext.getDbInfoService();
		GeneratorService generatorService = GenerateComponentContext.getGeneratorService();

		//预设外键
		List<ForeignKey> fkList = dbInfoService.getForeignKeys(genDialogID, taskInfo.getTable());
		// Each foreign key's column list and referenced-column list are read as parallel by index.
		// Example: a key (a, b) referencing (x, y) gives column a a GEN_FKY config with fkColumn
		// x, and column b one with fkColumn y.
		for (ForeignKey fk : fkList) {
			List<String> fkColumnList = dbInfoService.getForeignKeyColumnList(genDialogID, fk);
			List<String> fkRefColumnList = dbInfoService.getForeignKeyRefColumnList(genDialogID, fk);
			Table refTable = dbInfoService.getForeignKeyRefTable(genDialogID, fk);
			for (int i = 0; i < fkColumnList.size(); i++) {
				String col = fkColumnList.get(i);
				String refCol = fkRefColumnList.get(i);
				// A new config is made for each column pair so that no two columns share one
				// GEN_FKY config.
				IGeneratorConfig fkConfig = GenerateComponentContext.getGeneratorService().getNewGeneratorConfig(genDialogID, "GEN_FKY");
				generatorService.setAndReplaceDefault(fkConfig, "fkSchema", refTable.getSchema());
				generatorService.setAndReplaceDefault(fkConfig, "fkTable", refTable.getName());
				generatorService.setAndReplaceDefault(fkConfig, "fkColumn", refCol);
				for (Column column : taskInfo.getColumns()) {
					// Matching uses the simple column name, and empty names from the foreign-key
					// list are skipped.
					if (StringUtil.isNotEmpty(col) && col.equals(column.getName())) {
						GenerateComponentContext.getGeneratorService().setGeneratorConfig(genDialogID, column, fkConfig);
					}
				}
			}
		}

		//设定默认使用列
		for (Column column : taskInfo.getColumns()) {
			// The foreign-key configs are assigned before this loop; setColumnSelection leaves
			// already-selected columns untouched and gives every other column its default
			// generator.
			setColumnSelection(genDialogID, column, true);
		}

		//刷新生成数量
		refreshGeneratorTotalRow(taskInfo);
	}

	/**
	 * 设定数据列是否被选取生成数据
	 * @param column 数据库格式列对象
	 * @param selection 是否被选取
	 */
	public void setColumnSelection(String genDialogID, Column column, boolean selection) {
		GeneratorService generatorService = GeneratorService.getInstance();
		// The column's task must be registered, otherwise getTask's result is dereferenced below.
		GenerateTaskConfig taskInfo = GenerateComponentContext.getMetaData(genDialogID).getTask(column.getTable().getFullName());

		//检查列是否在表中
		if (!taskInfo.getColumns().contains(column)) {
			// Columns not in the task's column list, by Column.equals, are ignored without error.
			return;			//失败返回
		}

		//选取为true，不选取为false
		if (selection) {
			//已经选取过的直接返回
			if (taskInfo.getSelectedColumns().containsKey(column.getFullName())) {
				// Re-selecting a column keeps its current generator config instead of resetting it
				// to the default.
				return;
			}
			IGeneratorConfig config = generatorService.getDefaultGeneratorConfig(genDialogID, column);
			taskInfo.getSelectedColumns().put(column.getFullName(), config);
		} else {
			//部分情况下不需要生成数据
			if (generatorService.isSpecialNullColumn(column)) {
				// Columns the generator service treats as special null columns cannot be
				// deselected and stay in the selection.
				return;
			}
			taskInfo.getSelectedColumns().remove(column.getFullName());
		}
	}

	/**
	 * 列是否被选取生成数据
	 * @param column 数据库格式列对象
	 * @return 返回列是否被选取生成数据
	 */
	public boolean isColumnSelected(String genDialogID, Column column) {
		GenerateTaskConfig taskInfo = GenerateComponentContext.getMetaData(genDialogID).getTask(column.getTable().getFullName());
		return taskInfo.getSelectedColumns().containsKey(column.getFullName());
	}

	/**
	 * 刷新所有使用的生成器配置的生成数量
	 * @param taskConfig
	 */
	public void refreshGeneratorTotalRow(GenerateTaskConfig taskConfig) {
		// The task's generateRow value is read once and the same value object is set on every
		// selected column's generator config; unselected columns are not touched.
		Object rowCount = taskConfig.getPropertyValue("generateRow");

		//各列中独立的生成器配置刷新
		taskConfig.getSelectedColumns().forEach((key, value) -> {
			GeneratorService generatorService = GenerateComponentContext.getGeneratorService();
			generatorService.setProperty(value, "generateRow", rowCount);
		});
	}

	/**
	 * 检查多线程生成是否允许
	 * @param taskConfig
	 * @return
	 */
	public boolean isConcurrentGenerateAllowed(GenerateTaskConfig taskConfig) {
		// Returns false at the first selected column whose generator is GEN_DATE or GEN_DATETIME
		// with dateDistribution on, or GEN_FKY with unique on; an empty selection gives true. The
		// casts need Boolean properties: null throws NullPointerException and other types throw
		// ClassCastException.
		boolean result = true;
		for (Map.Entry<String, IGeneratorConfig> entry : taskConfig.getSelectedColumns().entrySet()) {
			IGeneratorConfig generatorConfig = entry.getValue();
			//无穷尽的生成器不能多线程
			switch (generatorConfig.getConfigName()) {
			case "GEN_DATE":
			case "GEN_DATETIME":
				boolean dateDistribution = (boolean) generatorConfig.getPropertyValue("dateDistribution");
				result = !dateDistribution;
				break;
			case "GEN_FKY":
				boolean uniqueFky = (boolean) generatorConfig.getPropertyValue("unique");
				result = !uniqueFky;
				break;
			default:
				//其他生成器结果都是不确定的，也无顺序只有概率的，只要是多线程生成都是可以成功的
				result = true;
			}
			if (!result) {
				return false;
			}
		}

		return result;
	}

	/**
	 * 检查多线程导入是否允许
	 * @param taskConfig
	 * @return
	 */
	public boolean isConcurrentImportAllowed(GenerateTaskConfig taskConfig) {
		// Returns true for every task config, whatever its contents.
		boolean result = true;
		return result;
	}

	/**
	 * 获得列数据生成配置不合法的错误提示
	 * @param column 数据库格式列对象
	 * @param taskConfig
	 * @return
	 */
	public String getColumnErrorHintText(String genDialogID, GenerateTaskConfig taskConfig, Column column) {
		// Each failed check adds a section, and sections are joined with "; "; when all checks
		// pass the result is an empty string.
		StringBuilder sb = new StringBuilder();

		//生成器属性是否正确
		List<String> columnInvalidList = getColumnInvalidList(taskConfig, column.getFullName());
		if (columnInvalidList.size() > 0) {
			// The config is non-null here, because getColumnInvalidList returns a non-empty list
			// only when a config exists.
			IGeneratorConfig generatorConfig = taskConfig.getGeneratorConfig(column.getFullName());
			for (int i = 0; i < columnInvalidList.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(generatorConfig.getPropertyText(columnInvalidList.get(i)));
			}
			String propHint = Messages.getMessage("manager.service.generate.common.hint.property_err", sb.toString());
			// The builder is reused: the joined property texts are replaced by the formatted
			// property_err message so the later sections append after it.
			sb.setLength(0);
			sb.append(propHint);
		}

		//生成器类型是否匹配
		if (!checkGeneratorTypeMatch(taskConfig, column)) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(Messages.getMessage("manager.service.generate.common.hint.type_conflict"));
		}

		//外键是否有足够的可选值
		if (!checkUniqueForeignKeyCountEnough(genDialogID, taskConfig, column)) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(Messages.getMessage("manager.service.generate.common.hint.insufficient_fk"));
		}

		//列的唯一性是否合法
		if (!checkColumnUniqueValid(taskConfig, column)) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			// The uniqueness hint is built as the column label, a space, the column name, then the
			// unique message.
			sb.append(Messages.getMessage("manager.service.generate.common.hint.column")).append(" ");
			sb.append(column.getName());
			sb.append(Messages.getMessage("manager.service.generate.common.hint.unique"));
		}

		//列的非空性是否合法
		if (!checkColumnNotNullValid(taskConfig, column)) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(Messages.getMessage("manager.service.generate.common.hint.notnull"));
		}
		return sb.toString();
	}

	/**
	 * 获得表或列数据生成配置不合法的错误提示
	 * @param taskConfig
	 * @return
	 */
	public String getTaskErrorHintText(String genDialogID, GenerateTaskConfig taskConfig) {
		// Only property validity counts here, through getTaskInvalidList; type, uniqueness and
		// not-null problems do not appear in this hint.
		StringBuilder sb = new StringBuilder();
		List<String> taskInvalidList = getTaskInvalidList(taskConfig);
		if (taskInvalidList.size() == 0) {
			return "";
		}

		//构建生成器属性
		for (int i = 0; i < taskInvalidList.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			// Invalid entries are column full names, and they are shown by their simple names
			// joined with ", ".
			sb.append(taskConfig.getColumn(taskInvalidList.get(i)).getName());
		}
		return Messages.getMessage("manager.service.generate.common.hint.column_err", sb.toString());
	}

	/**
	 * 检查外键唯一性生成器可选值是否足够多
	 * @param genDialogID
	 * @param taskConfig
	 * @param column
	 * @return
	 */
	public boolean checkUniqueForeignKeyCountEnough(String genDialogID, GenerateTaskConfig taskConfig, Column column) {
		// generateRow is parsed before any generator check, so a non-numeric value throws
		// NumberFormatException even for columns with no foreign-key generator.
		long totalRow = Long.parseLong(taskConfig.getPropertyValue("generateRow").toString());
		IGeneratorConfig generatorConfig = taskConfig.getGeneratorConfig(column.getFullName());
		if (generatorConfig != null) {
			String generatorName = generatorConfig.getConfigName();
			if ("GEN_FKY".equals(generatorName)) {
				boolean unique = (boolean) generatorConfig.getPropertyValue("unique");
				if (unique) {
					String schema = generatorConfig.getPropertyValue("fkSchema").toString();
					String table = generatorConfig.getPropertyValue("fkTable").toString();
					// The referenced table's row count is looked up under its double-quoted
					// "schema"."table" name.
					String fullName = "\"" + schema + "\".\"" + table + "\"";

					long avaliableRow = GenerateComponentContext.getDbInfoService().getTableRowCount(genDialogID, fullName);
					// A unique foreign key needs at least one referenced row per generated row.
					// Example: generateRow 1000 against 800 referenced rows returns false.
					if (avaliableRow >= totalRow) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		// Columns with no config, another generator, or a non-unique GEN_FKY pass this check.
		return true;
	}

	/**
	 * 检查生成器类型跟目标列的特定类型匹配
	 * @param taskConfig
	 * @param column
	 * @return
	 */
	public boolean checkGeneratorTypeMatch(GenerateTaskConfig taskConfig, Column column) {
		IGeneratorConfig generatorConfig = taskConfig.getGeneratorConfig(column.getFullName());
		if (generatorConfig == null) {
			// A column with no generator config is treated as matching.
			return true;
		}

		return GenerateComponentContext.getGeneratorService().isGeneraterMatchDataType(column, generatorConfig.getConfigName());
	}

	/**
	 * 检查列唯一性是否需要为唯一
	 * @param taskConfig
	 * @param column
	 * @return
	 */
	public boolean checkColumnIsUnique(GenerateTaskConfig taskConfig, Column column) {
		//唯一或组成主键的列都将被考虑
		if (taskConfig.getSelectedColumns().containsKey(column.getFullName()) && (column.getSqlColumn().isUnique() || column.getSqlColumn().isPrimaryKey())) {
			// Only selected columns whose SQL column is unique or part of the primary key must
			// hold unique values.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 列的唯一性是否合法
	 * @param taskConfig
	 * @param column
	 * @return
	 */
	public boolean checkColumnUniqueValid(GenerateTaskConfig taskConfig, Column column) {
		// Columns that need no uniqueness are valid, and identity columns are valid because the
		// database fills them.
		if (!checkColumnIsUnique(taskConfig, column)) {
			return true;
		}

		//自增的情况下，忽略唯一性约束
		if (column.getSqlColumn().isIdentity()) {
			return true;
		}

		//唯一或者组成主键的列
		IGeneratorConfig generatorConfig = taskConfig.getGeneratorConfig(column.getFullName());
		// With no config a unique column cannot be satisfied, so it is reported invalid.
		if (generatorConfig == null) {
			return false;
		}
		// Only GEN_SEQ and GEN_UUID are accepted for unique columns. Example: a primary key using
		// GEN_SEQ is valid, while any other generator name makes it invalid.
		switch (generatorConfig.getConfigName()) {
			case "GEN_SEQ":
			case "GEN_UUID":
				return true;
			default:
				return false;
		}

	}

	/**
	 * 列的非空性是否合法
	 * @param taskConfig 数据表格式表对象这个列所在的表
	 * @param column 数据库格式列对象
	 * @return
	 */
	public boolean checkColumnNotNullValid(GenerateTaskConfig taskConfig, Column column) {
		//非空或默认值不为空或非空的需要生成数据的列
		if (column.getSqlColumn().isAllowNull() || column.getSqlColumn().getDefaultValue() != null ||
				(taskConfig.getSelectedColumns().containsKey(column.getFullName()) && !"GEN_NULL".equals(taskConfig.getSelectedColumns().get(column.getFullName()).getConfigName()))) {
			// Valid when the column allows null, has a default value, or is selected with a
			// generator other than GEN_NULL. Example: a NOT NULL column without a default that is
			// unselected returns false.
			return true;
		}
		return false;
	}

	/**
	 * 检查所有数据配置是否合法
	 * @param metadata
	 * @return
	 */
	public boolean checkMetaConfigValid(GenerateMetaConfig metadata) {
		boolean valid = true;
		// An empty selected-task set makes the result false, but the loop below still runs first.
		valid = valid && (metadata.getSelectedTasks().size() > 0);

		Map<String, GenerateTaskConfig> allTasks = metadata.getTasks();
		// Every task config is checked, selected or not, and the first invalid one returns false
		// at once.
		for (GenerateTaskConfig taskConfig : allTasks.values()) {
			if (!checkTaskValid(taskConfig)) {
				return false;
			}
		}
		return valid;
	}

	/**
	 * 检查表配置是否合法
	 * @param taskConfig
	 * @return
	 */
	public boolean checkTaskValid(GenerateTaskConfig taskConfig) {
		if (getTaskInvalidList(taskConfig).size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取任务中不合法的列
	 * @param taskConfig
	 * @return
	 */
	public List<String> getTaskInvalidList(GenerateTaskConfig taskConfig) {
		List<String> invalidList = new ArrayList<>();
		// Only selected columns are checked, and the list holds their full names in
		// getSelectedColumnNames order.
		for (String columnName : taskConfig.getSelectedColumnNames()) {
			if (!checkColumnValid(taskConfig, columnName)) {
				invalidList.add(columnName);
			}
		}
		return invalidList;
	}

	/**
	 * 检查数据列配置是否合法
	 * @param columnFullName
	 * @return
	 */
	public boolean checkColumnValid(GenerateTaskConfig taskConfig, String columnFullName) {
		boolean valid = getColumnInvalidList(taskConfig, columnFullName).size() == 0;
		return valid;
	}

	/**
	 * 获取数据列配置中不合法的属性索引
	 * @param columnFullName
	 * @return
	 */
	public List<String> getColumnInvalidList(GenerateTaskConfig taskConfig, String columnFullName) {
		List<String> invalidList = new ArrayList<>();

		GeneratorService generatorService = GenerateComponentContext.getGeneratorService();
		IGeneratorConfig generatorConfig = taskConfig.getGeneratorConfig(columnFullName);
		IGenerator generator = generatorService.getNewGenerator(generatorConfig);
		// Only generators extending AbstractGenerator are validated; other generators, or a
		// missing config, yield an empty list.
		if (generator instanceof AbstractGenerator && generatorConfig != null) {
			List<String> propertyKeysList = generatorConfig.getPropertyKeys();
			for (String key : propertyKeysList) {
				Object value = generatorConfig.getPropertyValue(key);
				// The genDialogID property is skipped rather than validated like the other
				// property values.
				if (key.equals("genDialogID")) {
					continue;
				}
				// Each value is validated against the whole config map, so a rule can depend on
				// other properties; failing keys are kept in getPropertyKeys order.
				if (!((AbstractGenerator) generator).validValue(generatorConfig.getAllConfig(), key, value)) {
					invalidList.add(key);
				}
			}
		} else {
			return invalidList;
		}
		return invalidList;
	}

	/**
	 * 是否列需要数据生成的属性有软性的违反情况
	 * @param column 从GUI界面中给出的信息
	 * @return 是否有违反情况
	 */
	public boolean checkColumnSoftViolation(String gendialogId, GenerateTaskConfig taskConfig, Column column) {
		//null生成器需要检查什么列类型(//特定非空类型检查)
		if (GenerateComponentContext.getGeneratorService().isSpecialNullColumn(column)) {
			// Special null columns return true at once, without running the four checks below.
			return true;
		}

		//检查软性不一致：生成器和类型是否匹配，非空合法性，唯一性合法性
		boolean typeMatch = checkGeneratorTypeMatch(taskConfig, column);
		boolean notNullValid = checkColumnNotNullValid(taskConfig, column);
		boolean uniqueValid = checkColumnUniqueValid(taskConfig, column);
		boolean foreignKeyEnough = checkUniqueForeignKeyCountEnough(gendialogId, taskConfig, column);
		// Apart from special null columns, true is returned only when type match, not-null,
		// uniqueness and foreign-key sufficiency all hold.
		if (typeMatch && notNullValid && uniqueValid && foreignKeyEnough) {
			return true;
		}

		return false;
	}

	/**
	 * 将列信息转化为可以填到预览JTable里面的数组形式
	 * @return
	 */
	public Object[] preparePreviewData(GenerateTaskConfig taskInfo) {
		// At most 50 preview rows, capped by generateRow. Example: generateRow 20 gives 20 rows,
		// and a value that does not parse leaves the count at 50.
		int previewSize = 50;
		try {
			long taskRowCount = Long.parseLong(taskInfo.getPropertyValue("generateRow").toString());
			if (previewSize > taskRowCount) {
				previewSize = (int) taskRowCount;
			}
		} catch (Exception e) {
			//忽略错误，无法识别就展示50个
		}

		Object[] elements = new Object[previewSize];
		// The generator array is built once and reused for every row, so generators that keep
		// state continue across the preview rows.
		IGenerator[] generators = GenerateComponentContext.getGeneratorService().prepareFullGeneratorList(taskInfo);
		for (int i = 0; i < previewSize; i++) {
			//生成一行数据中的每一个
			elements[i] = getSinglePreviewRow(generators, taskInfo);
		}

		return elements;
	}

	/**
	 * 刷新生成一行数据
	 * @param generators
	 * @param taskInfo
	 * @return
	 */
	protected Object getSinglePreviewRow(IGenerator[] generators, GenerateTaskConfig taskInfo) {
		Object[] row = new Object[generators.length];
		for (int i = 0; i < generators.length; i++) {
			// Generator index i is paired with the i-th entry of taskInfo.getColumns(), so the
			// list from prepareFullGeneratorList must follow that column order.
			String columnFullName = taskInfo.getColumns().get(i).getFullName();
			IGeneratorConfig generatorConfig = taskInfo.getGeneratorConfig(columnFullName);
			// Columns without a generator config show null in the preview.
			row[i] = generatorConfig == null ? null : generateSinglePreviewData(generators[i], generatorConfig);
		}

		return row;
	}

	/**
	 * 准备预览的生成器，初始化
	 * @param generatorConfig
	 * @param column
	 */
	public void prepareSinglePreviewGenerator(String genDialogID, IGeneratorConfig generatorConfig, Column column) {
		// Any earlier preview generator for this dialog is dropped first, so the context holds
		// only one.
		clearSinglePreviewGenerator(genDialogID);

		IGenerator tempGenerator = GenerateComponentContext.getGeneratorService().getNewGenerator(generatorConfig);
		//行数：对应表的总行数
		GenerateTaskConfig taskInfo = getTaskConfig(genDialogID, column);
		Object totalRow = taskInfo.getPropertyValue("generateRow");
		// generateRow is overwritten only when the config already has that key, so no new property
		// is added. The generator reads the config map at each generate call, so the value written
		// here reaches it when this config is passed to getSinglePreviewData.
		if (generatorConfig.getAllConfig().containsKey("generateRow")) {
			generatorConfig.setPropertyValue("generateRow", totalRow);
		}

		//保存预览生成器
		GenerateComponentContext.setPreviewGenerator(genDialogID, tempGenerator);
	}

	/**
	 * 生成预览的一个数据
	 * @param generatorConfig
	 */
	public Object getSinglePreviewData(String genDialogID, IGeneratorConfig generatorConfig) {
		//生成器已被清空或生成器并不存在
		IGenerator generator = GenerateComponentContext.getPreviewGenerator(genDialogID);
		// Returns null when no preview generator was prepared, or when it was cleared by
		// clearSinglePreviewGenerator or clearGenerateServices.
		if (generator == null) {
			return null;
		}

		//生成器已存在，生成一个数据
		return generateSinglePreviewData(generator, generatorConfig);
	}

	/**
	 * 生成预览数据
	 * @param generator
	 * @param generatorConfig
	 * @return
	 */
	private Object generateSinglePreviewData(IGenerator generator, IGeneratorConfig generatorConfig) {
		// The generator is given the config's full property map on each call.
		Object data = generator.generate(generatorConfig.getAllConfig());

		//预览不显示过长内容
		if (data instanceof byte[] && ((byte[])data).length > 300) {
			byte[] arr = Arrays.copyOfRange((byte[])data, 0, 299);
			data = StringUtil.bytesToHexString(arr, true) + "......";
		}

		return data;
	}

	/**
	 * 清除预览的生成器
	 */
	public void clearSinglePreviewGenerator(String genDialogID) {
		//清除掉原来存在的生成器
		GenerateComponentContext.clearPreviewGenerator(genDialogID);
	}

	/**
	 * 准备一个表配置的的汇总信息
	 * @param taskInfo
	 * @return
	 */
	public String prepareTaskSummary(GenerateTaskConfig taskInfo) {
		// Builds text of the form "label: value" lines for row count and truncate settings, then a
		// braced block per column with its name and SQL type; unselected columns show NULL, and
		// selected ones use the generator service's summary.
		StringBuilder summary = new StringBuilder();
		String br = System.lineSeparator();

		//总行数、清空目标（truncate table / truncate cascade）
		summary.append(taskInfo.getPropertyText("generateRow"));
		summary.append(": ").append(taskInfo.getPropertyValue("generateRow")).append(br);
		summary.append(taskInfo.getPropertyText("truncateTable"));
		summary.append(": ").append(taskInfo.getPropertyValue("truncateTable")).append(br);
		summary.append(taskInfo.getPropertyText("truncateCascade"));
		summary.append(": ").append(taskInfo.getPropertyValue("truncateCascade")).append(br);

		//列的信息
		summary.append(Messages.getMessage("manager.service.generate.common.hint.column") + ": {").append(br);
		for (Column column : taskInfo.getColumns()) {
			String colName = column.getFullName();
			summary.append("\t").append(column.getName())
					.append("(").append(column.getSqlColumn().getTypeName()).append(")")
					.append(": {").append(br);
			if (!taskInfo.getSelectedColumns().containsKey(colName)) {
				summary.append("\t\tNULL").append(br);
			} else {
				IGeneratorConfig generatorConfig = taskInfo.getGeneratorConfig(colName);
				summary.append(GenerateComponentContext.getGeneratorService().getGeneratorSummary(generatorConfig));
			}
			summary.append("\t}").append(br);
		}

		//结束
		summary.append("}");
		return summary.toString();
	}
}
