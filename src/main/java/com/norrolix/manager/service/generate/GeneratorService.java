/*
 * Chooses, tunes and describes the data-generator configuration for each database column, and
 * answers generator and category questions by delegating to GeneratorFactory. A default config is
 * picked in a fixed order: identity and virtual columns get GEN_NULL; otherwise constraint rules,
 * then column-name rules, then JDBC-type rules decide. The generator's own defaults are then
 * copied in and adjusted to the column's nullability, size and scale. Per-dialog state lives in
 * GenerateComponentContext metadata keyed by genDialogID, where each table's task holds one config
 * per column full name. Most per-config calls build a fresh generator from the config name,
 * falling back to FixedGenerator.NullGenerator when creation throws.
 */
package com.norrolix.manager.service.generate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.model.generate.impl.GeneratorConfig;
import com.norrolix.manager.service.generate.generator.impl.FixedGenerator;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.manager.service.generate.util.GeneratorFactory;
import com.norrolix.manager.service.generate.util.IGeneratorJarLoader;
import com.norrolix.manager.service.generate.util.impl.JarServiceLoader;
import com.norrolix.sdk.generate.IGenerator;
import com.norrolix.sdk.generate.config.GenCategory;
import com.norrolix.sdk.generate.config.GenProperty;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.sql.Types;
import java.util.List;

public class GeneratorService {

	/**
	 * Initialization-on-demand holder: INSTANCE is built only when getInstance first touches this
	 * class, and JVM class initialization makes that creation thread-safe without locking.
	 */
	private static class GeneratorServiceHolder {
		private static final GeneratorService INSTANCE = new GeneratorService();
	}

	private static final Log log = LogFactory.getLog(GeneratorService.class);

	/**
	 * Fetched once when the singleton is constructed and reused for every jar load.
	 */
	private final IGeneratorJarLoader jarLoader = JarServiceLoader.getInstance();

	private GeneratorService() {
	}

	public static GeneratorService getInstance() {
		return GeneratorServiceHolder.INSTANCE;
	}

	public void reloadExtendGenerator() {
		GeneratorFactory.loadExtendGenerator();
	}

	/**
	 * Returns the size of the class list only when every class was instantiated and registered;
	 * any exception is logged and 0 is returned, though registrations made before the failure stay
	 * in the factory.
	 */
	public int loadExtendGeneratorJar(String jarFile) {
		int loaded = 0;
		try {
			List<Class<?>> classList = jarLoader.loadFromJar(jarFile, IGenerator.class);

			for (Class<?> cls : classList) {
				// Requires an accessible no-arg constructor; the instance exists only to read its
				// name and category, and the factory is handed its class rather than the object.
				IGenerator generator = (IGenerator) cls.newInstance();
				GeneratorFactory.register(generator.getGeneratorName(), generator.getClass(), generator.getCategory(),
						null);
			}
			if (classList != null) {
				loaded = classList.size();
			}
		} catch (Exception e) {
			log.error(e);
		}
		return loaded;
	}

	public int getRegisteredGeneratorCount() {
		return GeneratorFactory.getRegisteredGeneratorCount();
	}

	public GenCategory getGeneratorCategory(IGenerator generator) {
		return getGeneratorCategory(generator.getGeneratorName());
	}

	public GenCategory getGeneratorCategory(String generatorName) {
		return GeneratorFactory.getGeneratorCategory(generatorName);
	}

	public String[] getGeneratorCategoryMember(GenCategory genCat) {
		return GeneratorFactory.getCategoryMember(genCat);
	}

	/**
	 * Display names are returned in the same index order as the member names, so index i of both
	 * arrays describes the same generator.
	 */
	public String[] getCategoryMemberDiaplayName(GenCategory genCat) {
		String[] members = getGeneratorCategoryMember(genCat);
		String[] disNames = new String[members.length];
		for (int i = 0; i < disNames.length; i++) {
			disNames[i] = GeneratorFactory.getGeneratorDisplayName(members[i]);
		}
		return disNames;
	}

	public GenCategory getCategoryFromName(String categoryName) {
		return GeneratorFactory.getCategoryFromName(categoryName);
	}

	public String getCategoryName(GenCategory category) {
		return GeneratorFactory.getCategoryName(category);
	}

	public String getCategoryDisplayName(GenCategory category) {
		// The category is first turned into its name, because the factory looks display names up
		// by category name.
		String catName = GeneratorFactory.getCategoryName(category);
		return GeneratorFactory.getCategoryDiaplsyName(catName);
	}

	public IGenerator getNewGenerator(String name) {
		// Creation failures are logged and replaced by a NullGenerator, so callers get an object
		// instead of the exception.
		try {
			return GeneratorFactory.create(name);
		} catch (Exception e) {
			log.error(e);
		}
		return new FixedGenerator.NullGenerator();
	}

	/**
	 * Each call builds a new generator from the config name alone, so no generator state carries
	 * over between calls; a null config yields a NullGenerator.
	 */
	public IGenerator getNewGenerator(IGeneratorConfig generatorConfig) {
		if (generatorConfig == null) {
			return new FixedGenerator.NullGenerator();
		}

		IGenerator newGenerator = getNewGenerator(generatorConfig.getConfigName());

		return newGenerator;
	}

	/**
	 * 得到一个默认的数据生成器配置
	 */
	public IGeneratorConfig getNewGeneratorConfig(String genDialogID, String generatorName) {
		// The config starts with just the generator name; the generator's own property map, when
		// it has one, is copied in as the defaults.
		IGeneratorConfig config = new GeneratorConfig(generatorName);
		IGenerator generator = getNewGenerator(generatorName);
		if (generator.getGeneratorConfig() != null) {
			config.setAllConfig(generator.getGeneratorConfig());
		}
		// genDialogID is only written when the generator declares that property, so configs of
		// other generators never gain the key.
		if (config.getPropertyKeys().contains("genDialogID")) {
			setAndReplaceDefault(config, "genDialogID", genDialogID);
		}
		return config;
	}

	/**
	 * INNER and READONLY properties never appear in text output; any other property appears only
	 * if the generator reports its widget as enabled for the config's current values.
	 */
	private boolean propertyNeedToDesc(IGeneratorConfig generatorConfig, IGenerator generator, String key) {
		PropertyWidgetType wType = generatorConfig.getPropertyWidgetType(key);
		if (wType == PropertyWidgetType.INNER || wType == PropertyWidgetType.READONLY) {
			return false;
		} else {
			return generator.isWidgetEnable(generatorConfig.getAllConfig(), key);
		}
	}

	/**
	 * Joins lines split on the platform line separator with "|" and cuts the result to 20
	 * characters plus "......"; for example "ab" and "cd" on two lines give "ab|cd", while a
	 * 25-character merged string keeps its first 20 characters.
	 */
	private String formatText(String value) {
		String[] lines = value.split(System.lineSeparator());
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			if (sb.length() > 0) {
				sb.append("|");
			}
			sb.append(line);
		}
		String mergedText = sb.toString();
		if (mergedText.length() > 20) {
			return mergedText.substring(0, 20) + "......";
		} else {
			return mergedText;
		}
	}

	/**
	 * Builds one line: a localized label, the generator's display name, then "text: value; " for
	 * each property that passes propertyNeedToDesc, in the iteration order of the property value
	 * map; a null config gives an empty string.
	 */
	public Object getGeneratorDescription(IGeneratorConfig generatorConfig) {
		if (generatorConfig == null) {
			return "";
		}
		IGenerator generator = getNewGenerator(generatorConfig);
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.getMessage("manager.service.generate.generator.desc.gen")).append(":")
				.append(GeneratorFactory.getGeneratorDisplayName(generatorConfig.getConfigName())).append(" ");

		if (generatorConfig != null) {
			generatorConfig.getPropertyValueMap().forEach((key, value) -> {
				if (propertyNeedToDesc(generatorConfig, generator, key)) {
					sb.append(generatorConfig.getPropertyText(key)).append(": ")
							.append(formatText(value.toString()));
					sb.append("; ");
				}
			});
		}
		return sb.toString();
	}

	/**
	 * Multi-line, tab-indented variant of the description: it shows the raw config name instead of
	 * the display name and applies the same INNER/READONLY/enabled filter inline; a null config
	 * yields an empty string.
	 */
	public Object getGeneratorSummary(IGeneratorConfig generatorConfig) {
		IGenerator generator = getNewGenerator(generatorConfig);
		StringBuilder sb = new StringBuilder();
		String br = System.lineSeparator();
		if (generatorConfig != null) {
			sb.append("\t\t").append(Messages.getMessage("manager.service.generate.generator.desc.gen")).append(": ")
					.append(generatorConfig.getConfigName()).append(br);
			generatorConfig.getPropertyValueMap().forEach((key, value) -> {
				PropertyWidgetType wType = generatorConfig.getPropertyWidgetType(key);
				if (wType != PropertyWidgetType.INNER && wType != PropertyWidgetType.READONLY
						&& generator.isWidgetEnable(generatorConfig.getAllConfig(), key)) {
					sb.append("\t\t");
					sb.append(generatorConfig.getPropertyText(key)).append(": ").append(formatText(value.toString()));
					sb.append(br);
				}
			});
		}
		return sb.toString();
	}

	public void setProperty(IGeneratorConfig generatorConfig, String key, Object value) {
		IGenerator generator = getNewGenerator(generatorConfig);
		if (generator != null) {
			// The generator receives the config's own property map, so whatever it changes there
			// lands in the caller's config.
			generator.setProperty(generatorConfig.getAllConfig(), key, value);
		}
	}

	public void reset(IGeneratorConfig generatorConfig) {
		generatorConfig.reset();
	}

	public boolean isWidgetEnable(IGeneratorConfig generatorConfig, String key) {
		IGenerator generator = getNewGenerator(generatorConfig);
		if (generator != null) {
			return generator.isWidgetEnable(generatorConfig.getAllConfig(), key);
		} else {
			return false;
		}
	}

	public String[] getOptions(IGeneratorConfig generatorConfig, String key) {
		IGenerator generator = getNewGenerator(generatorConfig);
		if (generator != null) {
			return generator.getOptions(generatorConfig.getAllConfig(), key);
		} else {
			return null;
		}
	}

	/**
	 * 获取一个列对应的生成器配置
	 */
	public IGeneratorConfig getGeneratorConfig(String genDialogID, Column column) {
		// Looks up the dialog metadata, then the task by table full name, then the config by
		// column full name; a table with no task gives null.
		Table table = column.getTable();
		GenerateMetaConfig metaData = GenerateComponentContext.getMetaData(genDialogID);
		GenerateTaskConfig taskInfo = metaData.getTask(table.getFullName());
		if (taskInfo != null) {
			return taskInfo.getGeneratorConfig(column.getFullName());
		}
		return null;
	}

	/**
	 * 设置一个列对应的生成器配置
	 */
	public void setGeneratorConfig(String genDialogID, Column column, IGeneratorConfig generatorConfig) {
		// Precondition: a task for the column's table must already exist in this dialog's
		// metadata, since the config is stored straight into it.
		Table table = column.getTable();
		GenerateMetaConfig metaData = GenerateComponentContext.getMetaData(genDialogID);
		GenerateTaskConfig taskInfo = metaData.getTask(table.getFullName());
		taskInfo.setGeneratorConfig(column.getFullName(), generatorConfig);
	}

	public IGenerator[] prepareFullGeneratorList(GenerateTaskConfig taskInfo) {
		// One generator per task column in column order, selected or not; a column with no stored
		// config gets a NullGenerator, so the array length always equals the column count.
		IGenerator[] generators = taskInfo.getColumns().stream()
				.map(column -> getNewGenerator(taskInfo.getGeneratorConfig(column.getFullName())))
				.toArray(IGenerator[]::new);

		return generators;
	}

	public IGenerator[] prepareFldrGeneratorList(GenerateTaskConfig taskInfo) {
		// Keeps column order but drops columns whose full name is not a key of the
		// selected-columns map.
		IGenerator[] generators = taskInfo.getColumns().stream()
				.filter(column -> taskInfo.getSelectedColumns().containsKey(column.getFullName()))
				.map(column -> getNewGenerator(taskInfo.getGeneratorConfig(column.getFullName())))
				.toArray(IGenerator[]::new);

		return generators;
	}

	/**
	 * 获取所有选中列的数据生成器列表，不含identity列和虚拟列
	 */
	public IGenerator[] prepareSelectedGeneratorList(GenerateTaskConfig taskInfo) {
		// Besides the selection filter, identity and virtual columns are dropped, so this array is
		// not index-aligned with the ones built by prepareFullGeneratorList or
		// prepareFldrGeneratorList.
		IGenerator[] generators = taskInfo.getColumns().stream().filter(
				column -> !isSpecialNullColumn(column) && taskInfo.getSelectedColumns().containsKey(column.getFullName()))
				.map(column -> getNewGenerator(taskInfo.getGeneratorConfig(column.getFullName())))
				.toArray(IGenerator[]::new);

		return generators;
	}

	/**
	 * 主要进行两点判断，一是identity列不能用插入，二是虚拟列不能用插入。
	 */
	public boolean isSpecialNullColumn(Column column) {
		SQLColumn sqlColumn = column.getSqlColumn();
		if (sqlColumn.isIdentity() || sqlColumn.isVisualColumn()) {
			return true;
		}
		return false;
	}

	/**
	 * 根据不同的数据类型、约束类型、字段名称，得到一个合适的数据生成器配置
	 */
	public IGeneratorConfig getDefaultGeneratorConfig(String genDialogID, Column column) {

		// Special columns short-circuit to GEN_NULL, so none of the matching rules below run for
		// them.
		if (isSpecialNullColumn(column)) {
			return getNewGeneratorConfig(genDialogID, "GEN_NULL");
		}

		// The first non-empty result wins: constraint rules, then name rules, then type rules;
		// matchGeneratorByType sets a name on every branch, so a name is always found.
		String generatorName = matchGeneratorByConstrain(column);

		if (StringUtil.isEmpty(generatorName)) {
			generatorName = matchGeneratorByColName(column);
		}

		if (StringUtil.isEmpty(generatorName)) {
			generatorName = matchGeneratorByType(column);
		}
		try {
			IGeneratorConfig config = getNewGeneratorConfig(genDialogID, generatorName);
			// For NOT NULL columns both null-related properties become INNER, the widget type that
			// descriptions and summaries skip.
			if (!column.getSqlColumn().isAllowNull()) {
				config.setPropertyWidgetType("hasNull", PropertyWidgetType.INNER);
				config.setPropertyWidgetType("nullPercentage", PropertyWidgetType.INNER);
			}
			// 如果是整数，还要设置好起始和终止的值
			setDataSizeAndScale(column, config);

			return config;
		} catch (Exception e) {
			// Any failure while building or tuning, such as a maxChar or binLength value that is
			// not integer text, is logged and the column falls back to GEN_NULL.
			log.error(e);
		}

		return getNewGeneratorConfig(genDialogID, "GEN_NULL");
	}

	/**
	 * 如果是主键，或者唯一键，则进行一些处理，使用序列或UUID来代替
	 */
	protected String matchGeneratorByConstrain(Column column) {
		String generatorName = "";
		SQLColumn sqlColumn = column.getSqlColumn();
		// Only primary-key or unique columns get a name here; integer-like and NUMERIC types map
		// to GEN_SEQ, and date, time and other types leave the name empty so later rules decide.
		if (sqlColumn.isPrimaryKey() || sqlColumn.isUnique()) {
			switch (column.getSqlColumn().getType()) {
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.NUMERIC:
			case Types.BIT:
				generatorName = "GEN_SEQ";
				break;
			case Types.VARCHAR:
			case Types.CHAR:

				// 主键字段如果是ID结尾的，直接用数字的方法
				String columnName = column.getName().toUpperCase();
				// Character keys named ID or ending in _ID use a sequence whatever their size;
				// otherwise size decides, so a VARCHAR(20) key named CODE gets GEN_SEQ and a
				// VARCHAR(40) one gets GEN_UUID.
				if (columnName.equals("ID") || columnName.endsWith("_ID")) {
					generatorName = "GEN_SEQ";
				} else {
					if (sqlColumn.getSize() < 36) {
						generatorName = "GEN_SEQ";
					} else {
						generatorName = "GEN_UUID";
					}
				}
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			default:
				break;

			}
		}
		if (isGeneraterMatchDataType(column, generatorName)) {
			return generatorName;
		}
		return generatorName;
	}

	/**
	 * 根据字段名称来判断，部分需要根据字段长度来判断是否有效
	 */
	protected String matchGeneratorByColName(Column column) {
		String generatorName = "";
		String columnName = column.getName().toUpperCase();
		SQLColumn sqlColumn = column.getSqlColumn();
		// Branches are tested top to bottom on the upper-cased name and the first match wins; some
		// also need a minimum column size, e.g. a PHONE column of size 10 matches nothing here.
		if (columnName.equals("AGE")) {
			generatorName = "GEN_AGE";
		} else if (columnName.equals("ID") || columnName.endsWith("_ID")) {
			generatorName = "GEN_SEQ";
		} else if (columnName.equals("UUID") && (sqlColumn.getSize() >= 32)) {
			generatorName = "GEN_UUID";
		} else if (columnName.equals("ADDRESS")) {
			generatorName = "GEN_ADDRESS";
		} else if (columnName.equals("NAME")) {
			generatorName = "GEN_NAME";
		} else if ((columnName.contains("PHONE") || columnName.equals("MOBLIE")) && sqlColumn.getSize() >= 11) {
			generatorName = "GEN_MOBILE";
		} else if (columnName.equals("MAIL") || columnName.equals("E-MAIL") || columnName.equals("EMAIL")) {
			generatorName = "GEN_EMAIL";
		} else if (columnName.contains("USERNAME") || columnName.contains("NICKNAME")) {
			generatorName = "GEN_NICKNAME";
		} else if ((columnName.contains("DATETIME") || columnName.contains("TIMESTAMP"))
				&& sqlColumn.getSize() > 19) {
			generatorName = "GEN_DATETIME";
		} else if (columnName.contains("DATE") && sqlColumn.getSize() > 10) {
			generatorName = "GEN_DATE";
		} else if (columnName.contains("TIME") && sqlColumn.getSize() > 8) {
			generatorName = "GEN_TIME";
		} else if (columnName.contains("COLLEGE") || columnName.contains("UNIVERSITY")) {
			generatorName = "GEN_UNIVERSITY";
		}

		// A name the column's type rejects is discarded and "" returned, so matchGeneratorByType
		// gets to decide; a BIGINT named EMAIL thus ends as GEN_INT.
		if (isGeneraterMatchDataType(column, generatorName)) {
			return generatorName;
		}
		return "";
	}

	/**
	 * 根据字段类型来判断
	 */
	protected String matchGeneratorByType(Column column) {
		String generatorName = "";
		// The vendor type name is needed for BFILE, which is reported in the character family, and
		// for the default branch, whose substring tests run in order INTERVAL, TEXT, IMAGE, NUMBER
		// before falling back to GEN_REG.
		String typeName = column.getSqlColumn().getTypeName().toUpperCase();
		switch (column.getSqlColumn().getType()) {
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIT:
			generatorName = "GEN_INT";
			break;
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.NUMERIC:
			generatorName = "GEN_DEC";
			break;
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			generatorName = "GEN_TEXT";
			if (typeName.equals("BFILE")) {
				generatorName = "GEN_REG";
			}
			break;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			generatorName = "GEN_BINARY";
			break;
		case Types.DATE:
			generatorName = "GEN_DATE";
			break;
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			generatorName = "GEN_TIME";
			break;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			generatorName = "GEN_DATETIME";
			break;
		case Types.NULL:
		case Types.STRUCT:
		case Types.ARRAY:
			generatorName = "GEN_NULL";
			break;
		default:
			// 特殊处理一些类型
			if (typeName.indexOf("INTERVAL") != -1) {
				generatorName = "GEN_INTERVAL";
			} else if (typeName.indexOf("TEXT") != -1) {
				generatorName = "GEN_TEXT";
			} else if (typeName.indexOf("IMAGE") != -1) {
				generatorName = "GEN_IMG";
			} else if (typeName.indexOf("NUMBER") != -1) {
				generatorName = "GEN_DEC";
			} else {
				generatorName = "GEN_REG";
			}
			break;
		}
		return generatorName;
	}

	/**
	 * 判断生成器和类型是否相符
	 */
	protected boolean isGeneraterMatchDataType(Column column, String generatorName) {
		// Empty names and null columns never match; GEN_REG, GEN_NULL and GEN_FKY are accepted for
		// every column before the type is examined.
		if (StringUtil.isEmpty(generatorName) || column == null) {
			return false;
		}
		// 规则和正则表达式有包容性
		if ("GEN_REG".equals(generatorName) || "GEN_NULL".equals(generatorName) || "GEN_FKY".equals(generatorName)) {
			return true;
		}

		switch (column.getSqlColumn().getType()) {
		case Types.ROWID:
			return "GEN_REG".equals(generatorName);
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIT:
			// Integer types accept integer-valued generators only, so GEN_DEC is rejected for them
			// while DECIMAL and NUMERIC below accept it as well.
			switch (generatorName) {
			case "GEN_INT":
			case "GEN_SEQ":
			case "GEN_FIX":
			case "GEN_ENUM":
			case "GEN_AGE":
				return true;
			default:
				return false;
			}
		case Types.DECIMAL:
		case Types.NUMERIC:
			switch (generatorName) {
			case "GEN_INT":
			case "GEN_DEC":
			case "GEN_SEQ":
			case "GEN_FIX":
			case "GEN_ENUM":
			case "GEN_AGE":
				return true;
			default:
				return false;
			}
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return "GEN_DEC".equals(generatorName);

		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			// Character types accept every generator except the two binary-producing ones.
			if ("GEN_BINARY".equals(generatorName) || "GEN_IMG".equals(generatorName)) {
				return false;
			}
			return true;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			if ("GEN_BINARY".equals(generatorName) || "GEN_IMG".equals(generatorName)) {
				return true;
			}
			return false;
		case Types.DATE:
			return "GEN_DATE".equals(generatorName);
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return "GEN_TIME".equals(generatorName);
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "GEN_DATETIME".equals(generatorName);

		default:
			// Vendor-specific types are classified by substring of the upper-cased type name in
			// the order shown; a type matching none of these rules falls through to false.
			String typeName = column.getSqlColumn().getTypeName().toUpperCase();
			if (typeName.indexOf("INTERVAL") != -1) {
				return "GEN_INTERVAL".equals(generatorName);
			}
			if (typeName.indexOf("IMAGE") != -1) {
				if ("GEN_BINARY".equals(generatorName) || "GEN_IMG".equals(generatorName)) {
					return true;
				}
				return false;
			}
			if (typeName.indexOf("TEXT") != -1) {
				return true;
			}
			if (typeName.indexOf("DEC") != -1 || typeName.indexOf("NUMBER") != -1) {
				switch (generatorName) {
				case "GEN_INT":
				case "GEN_DEC":
				case "GEN_SEQ":
				case "GEN_FIX":
				case "GEN_ENUM":
				case "GEN_AGE":
					return true;
				default:
					return false;
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Adjusts defaults to the column by generator name; only GEN_TEXT and GEN_BINARY read a
	 * numeric default, which must be integer text or parseInt throws.
	 */
	public void setDataSizeAndScale(Column column, IGeneratorConfig generatorConfig) {
		SQLColumn sqlColumn = column.getSqlColumn();
		int size = sqlColumn.getSize();
		int scale = sqlColumn.getScale();
		switch (generatorConfig.getConfigName()) {
		case "GEN_INT":
			// Narrow integer types get fixed bounds written as strings; INTEGER, BIGINT and
			// anything else keep the generator's own start and end.
			switch (sqlColumn.getType()) {
			case Types.TINYINT:
				setAndReplaceDefault(generatorConfig, "start", "-127");
				setAndReplaceDefault(generatorConfig, "end", "127");
				break;
			case Types.SMALLINT:
				setAndReplaceDefault(generatorConfig, "start", "-32768");
				setAndReplaceDefault(generatorConfig, "end", "32767");
				break;
			case Types.BIT:
				setAndReplaceDefault(generatorConfig, "start", "0");
				setAndReplaceDefault(generatorConfig, "end", "1");
				break;
			case Types.INTEGER:
			case Types.BIGINT:
			default:
			}
			break;
		case "GEN_DEC":
			// A scale of zero or less leaves the generator's own decimalScale untouched.
			if (scale > 0) {
				setAndReplaceDefault(generatorConfig, "decimalScale", scale + "");
			}
			break;
		case "GEN_TEXT":
			// 一个字段的长度和配置中的最大长度，取一个最小值
			if (size < Integer.parseInt(generatorConfig.getPropertyValue("maxChar").toString())) {
				setAndReplaceDefault(generatorConfig, "maxChar", size + "");
				// 如果是主键唯一键，将最小值也设置为字段长度
				if (sqlColumn.isPrimaryKey() || sqlColumn.isUnique()) {
					setAndReplaceDefault(generatorConfig, "minChar", size + "");
				}
			}
			break;
		case "GEN_REG":
			String typeName = sqlColumn.getTypeName().toUpperCase();
			if (typeName.indexOf("BFILE") != -1) {
				setAndReplaceDefault(generatorConfig, "regexPattern", "dir:[A-Za-z0-9]{15}");
			} else {
				// Pattern length follows the column size capped at 2000, so CHAR(8) yields
				// [A-Za-z0-9]{8} and VARCHAR(4000) yields a length of 2000.
				if (size > 2000) {
					size = 2000;
				}
				setAndReplaceDefault(generatorConfig, "regexPattern", "[A-Za-z0-9]{" + size + "}");
			}
			break;
		case "GEN_BINARY":
			// binLength is only ever lowered to the column size, never raised.
			if (size < Integer.parseInt(generatorConfig.getPropertyValue("binLength").toString())) {
				setAndReplaceDefault(generatorConfig, "binLength", size + "");
			}
			break;
		case "GEN_DATETIME":
			// Time-zone types just switch hasTimeZone on; for other types both zone properties are
			// rebuilt directly, not via setAndReplaceDefault, because their widget type must
			// change to INNER, which hides them from descriptions and summaries while selectedZone
			// keeps its value.
			if (sqlColumn.getType() == Types.TIMESTAMP_WITH_TIMEZONE) {
				setAndReplaceDefault(generatorConfig, "hasTimeZone", true);
			} else {
				GenProperty newProp = new GenProperty("hasTimeZone", false,
						generatorConfig.getPropertyText("hasTimeZone"), PropertyWidgetType.INNER);
				generatorConfig.getAllConfig().put("hasTimeZone", newProp);
				GenProperty newProp2 = new GenProperty("selectedZone",
						generatorConfig.getPropertyValue("selectedZone"),
						generatorConfig.getPropertyText("selectedZone"), PropertyWidgetType.INNER);
				generatorConfig.getAllConfig().put("selectedZone", newProp2);
			}
			break;
		case "GEN_TIME":
			// Same zone handling as GEN_DATETIME, keyed on TIME_WITH_TIMEZONE instead.
			if (sqlColumn.getType() == Types.TIME_WITH_TIMEZONE) {
				setAndReplaceDefault(generatorConfig, "hasTimeZone", true);
			} else {
				GenProperty newProp = new GenProperty("hasTimeZone", false,
						generatorConfig.getPropertyText("hasTimeZone"), PropertyWidgetType.INNER);
				generatorConfig.getAllConfig().put("hasTimeZone", newProp);
				GenProperty newProp2 = new GenProperty("selectedZone",
						generatorConfig.getPropertyValue("selectedZone"),
						generatorConfig.getPropertyText("selectedZone"), PropertyWidgetType.INNER);
				generatorConfig.getAllConfig().put("selectedZone", newProp2);
			}
			break;
		case "GEN_INTERVAL":
			String intervalType = sqlColumn.getTypeName().toUpperCase();
			// The column size becomes leadingPrecision and the scale becomes secondPrecision, both
			// stored as strings, alongside the full upper-cased type name.
			if (intervalType.indexOf("INTERVAL") != -1) {
				setAndReplaceDefault(generatorConfig, "intervalType", intervalType);
				setAndReplaceDefault(generatorConfig, "leadingPrecision", size + "");
				setAndReplaceDefault(generatorConfig, "secondPrecision", scale + "");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 生成一个新的属性，并替换进配置
	 */
	public void setAndReplaceDefault(IGeneratorConfig generatorConfig, String key, Object value) {
		// Only the value changes: the new property reuses the key's existing display text and
		// widget type from the config and replaces the old entry in the map returned by
		// getAllConfig.
		GenProperty newProp = new GenProperty(key, value, generatorConfig.getPropertyText(key),
				generatorConfig.getPropertyWidgetType(key));
		generatorConfig.getAllConfig().put(key, newProp);
	}

	/**
	 * 针对外键的特殊处理，设置外键引用的模式、表和列
	 */
	public void checkAndSetForeignKey(String genDialogID, IGeneratorConfig fkConfig, Column column) {
		DbInfoService dbInfoService = GenerateComponentContext.getDbInfoService();
		// Foreign-key column lists and referenced-column lists are read as parallel lists, so the
		// match at index i in one pairs with index i in the other.
		List<ForeignKey> fkList = dbInfoService.getForeignKeys(genDialogID, column.getTable());
		for (ForeignKey fk : fkList) {
			List<String> fkColumnList = dbInfoService.getForeignKeyColumnList(genDialogID, fk);
			// Keys that do not include this column are skipped before any referenced table or
			// column lookup is made.
			if (!fkColumnList.contains(column.getName())) {
				continue;
			}
			List<String> fkRefColumnList = dbInfoService.getForeignKeyRefColumnList(genDialogID, fk);

			Table refTable = dbInfoService.getForeignKeyRefTable(genDialogID, fk);
			for (int i = 0; i < fkColumnList.size(); i++) {
				String col = fkColumnList.get(i);
				// Schema, table and referenced column are overwritten on every match, so if the
				// column belongs to several foreign keys the last one processed decides the
				// config.
				if (StringUtil.isNotEmpty(col) && col.equals(column.getName())) {
					String refCol = fkRefColumnList.get(i);
					setAndReplaceDefault(fkConfig, "fkSchema", refTable.getSchema());
					setAndReplaceDefault(fkConfig, "fkTable", refTable.getName());
					setAndReplaceDefault(fkConfig, "fkColumn", refCol);
				}
			}
		}

	}

}
