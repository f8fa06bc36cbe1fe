/*
 * Saves and loads data-generation settings as XML files under the tool data directory, in two
 * layouts: one generator's settings under a Generator root, and a full configuration under a
 * GenerateMetaData root. The full layout holds global properties, then Task elements, then per
 * task Column elements that each hold one Generator with its properties as attributes. Each save
 * method writes the element names its matching loader looks up, so the two must change together.
 * Loaders rebuild objects through the services in GenerateComponentContext and convert text with
 * convertValue. Tasks whose table cannot be found are dropped.
 */
package com.norrolix.manager.service.generate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.manager.service.generate.util.GeneratorFactory;
import com.norrolix.tool.Globals;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ConfigService {
	/**
	 * Holder class idiom: INSTANCE is built once, when getInstance first touches the holder, so
	 * the private constructor runs a single time.
	 */
	private static class ConfigServiceHolder {
		private final static ConfigService INSTANCE = new ConfigService();
	}

	private final static Log log = LogFactory.getLog(ConfigService.class);

	private ConfigService() {
		super();
	}

	public static ConfigService getInstance() {
		return ConfigServiceHolder.INSTANCE;
	}

	/**
	 * Reader and writer are static and shared by every method, so files written here are parsed
	 * back through the same factory's library.
	 */
	protected static XMLReader xmlReader = XMLHandlerFactory.getDom4jXMLReader();
	protected static XMLWriter xmlWriter = XMLHandlerFactory.getDom4jXMLWriter(false, true);

	/**
	 * autoSaveSuccessMetaData writes the one autosave file, and getPreviousConnectionId and
	 * loadPreviousMetaData read it, so all three rely on these constants.
	 */
	private static final String AUTOSAVE_DIR = "autosave";
	private static final String PREVIOUS_CONFIG_NAME = "previous_config.xml";

	/**
	 * Returns true when the directory already exists. Otherwise it tries to create it with any
	 * missing parents, logs an IOException instead of throwing, and reports whether the directory
	 * exists afterwards.
	 */
	public boolean checkAndCreateDefaultDir(String dir) {
		Path path = Paths.get(dir);
		if (!Files.exists(path)) {
			try {
				Files.createDirectories(path);
			} catch (IOException e) {
				log.error(e);
			}
			return Files.exists(path);
		} else {
			return true;
		}
	}

	/**
	 * Each directory getter returns an empty string when its directory cannot be created. The save
	 * methods treat that as an error and throw IllegalArgumentException carrying the empty path.
	 */
	public String getDefaultGeneratorSaveDir() {
		Path path = Paths.get(Globals.getToolDataDirPath(), "generate", "generators");
		if (checkAndCreateDefaultDir(path.toString()))
			return path.toString();
		else
			return "";
	}

	/**
	 * Sibling of the generators directory, both under the generate directory of the tool data
	 * path.
	 */
	public String getAutosaveDir() {
		Path path = Paths.get(Globals.getToolDataDirPath(), "generate", AUTOSAVE_DIR);
		if (checkAndCreateDefaultDir(path.toString()))
			return path.toString();
		else
			return "";
	}

	/**
	 * The generate directory itself, parent of the generators and autosave directories; full
	 * configurations saved by name go here.
	 */
	public String getDefaultMetaDataSaveDir() {
		Path path = Paths.get(Globals.getToolDataDirPath(), "generate");
		if (checkAndCreateDefaultDir(path.toString()))
			return path.toString();
		else
			return "";
	}

	/**
	 * 将单个生成器配置保存到默认目录
	 *
	 * @param generatorConfig 生成器配置
	 * @param fileName        文件名（不含扩展名）
	 * @return 保存成功返回true
	 */
	public boolean saveSingleGeneratorConfig(IGeneratorConfig generatorConfig, String fileName) {
		String dir = getDefaultGeneratorSaveDir();
		if (StringUtil.isNotEmpty(dir)) {
			// ".xml" is appended unconditionally, so passing "a.xml" yields "a.xml.xml".
			String fullDir = Paths.get(dir, fileName + ".xml").toString();
			Object document = xmlWriter.createDocument();
			xmlWriter.addComment(document, Messages.getMessage("manager.service.generate.config.comment.single"));
			Object generatorNode = xmlWriter.addChildElement(document, "Generator");
			xmlWriter.setAttribute(generatorNode, "GeneratorName", generatorConfig.getConfigName());
			Object propertiesNode = xmlWriter.addChildElement(generatorNode, "Properties");
			// 不需要保存的属性
			Set<String> skipSet = new HashSet<>();
			skipSet.add("genDialogID");
			skipSet.add("generateRow");
			for (String key : generatorConfig.getPropertyKeys()) {
				if (skipSet.contains(key))
					continue;
				Object property = xmlWriter.addChildElement(propertiesNode, key);
				// Each property becomes a child element named by its key and holding the value's
				// toString text; loadSingleGeneratorConfig reads these children back by the same
				// names.
				xmlWriter.setElementValue(property, generatorConfig.getPropertyValue(key).toString());
			}
			File file = new File(fullDir);
			xmlWriter.write(document, file);
			return true;
		} else {
			throw new IllegalArgumentException(dir);
		}
	}

	/**
	 * 判断文件是否为生成器配置文件
	 *
	 * @param file 文件
	 * @return 生成器节点，不是则为null
	 */
	public Object isGeneratorConfig(File file) {
		// Parses the whole file and returns the root Generator node, or null when the root is
		// something else; a non-null result means the single-generator layout.
		Object document = xmlReader.parse(file);
		Object metaDataNode = xmlReader.getNode(document, "/Generator");
		return metaDataNode;
	}

	/**
	 * 获得生成器配置文件过滤器
	 *
	 * @return 文件过滤器
	 */
	public FileFilter getGeneratorFilenameFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				// The extension check runs first and && short-circuits, so isGeneratorConfig
				// parses only .xml files.
				if (file.getName().toLowerCase().endsWith(".xml") && isGeneratorConfig(file) != null) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * 从文件加载单个生成器配置
	 *
	 * @param fileName 配置文件路径
	 * @return 生成器配置
	 */
	public IGeneratorConfig loadSingleGeneratorConfig(String genDialogID, String fileName) throws Exception {
		File file = new File(fileName);
		Object document = xmlReader.parse(file);
		// The GeneratorName attribute on the root selects which kind of config
		// getNewGeneratorConfig creates for this dialog.
		Object generatorNode = xmlReader.getNode(document, "/Generator");
		if (generatorNode != null) {
			String name = xmlReader.getAttributeValue(generatorNode, "GeneratorName");
			IGeneratorConfig generatorConfig = GenerateComponentContext.getGeneratorService()
					.getNewGeneratorConfig(genDialogID, name);
			List<Object> properties = xmlReader.getNodeList(generatorNode, "/Generator/Properties/*");
			for (Object property : properties) {
				String key = xmlReader.getElementName(property);
				Object value = xmlReader.getElementValue(property);
				// convertValue turns "true"/"false" text into Boolean, so boolean properties come
				// back as Boolean rather than String.
				value = convertValue(value);
				generatorConfig.setPropertyValue(key, value);
			}
			// 使用当前对话框的ID
			if (generatorConfig.getPropertyKeys().contains("genDialogID"))
				GenerateComponentContext.getGeneratorService().setAndReplaceDefault(generatorConfig,
						"genDialogID", genDialogID);
			return generatorConfig;
		} else {
			// A file without a Generator root is rejected with a localized message rather than
			// returning null.
			throw new IllegalArgumentException(Messages.getMessage("manager.service.generate.config.alert.no_config"));
		}
	}

	/**
	 * @param genDialogID 对话框ID
	 * @param fileName    配置文件路径
	 * @return 配置描述，加载失败返回null
	 */
	public String getSingelGeneratorConfigFileDesc(String genDialogID, String fileName) {
		StringBuilder sb = new StringBuilder();

		try {
			// Any failure while loading, including a missing Generator root, is caught below and
			// turns into a null result after logging.
			IGeneratorConfig generatorConfig = loadSingleGeneratorConfig(genDialogID, fileName);
			sb.append(Messages.getMessage("manager.service.generate.config.desc.name")).append(": ");
			// Output is one "label: value" line per entry: the generator's display name first,
			// then each remaining property's text and value. For example, three keys, two of them
			// the skipped ones, give two lines.
			sb.append(GeneratorFactory.getGeneratorDisplayName(generatorConfig.getConfigName()))
					.append(System.lineSeparator());
			for (String key : generatorConfig.getPropertyKeys()) {
				if (key.equals("generateRow") || key.equals("genDialogID"))
					continue;
				sb.append(generatorConfig.getPropertyText(key)).append(": ");
				sb.append(generatorConfig.getPropertyValue(key));
				sb.append(System.lineSeparator());
			}
			return sb.toString();
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * 保存完整的生成配置
	 *
	 * @param metaData 生成配置
	 * @param fileName 文件名
	 * @param autoSave 是否保存到自动保存目录
	 * @return 保存成功返回true
	 */
	public boolean saveGenerateMetaData(GenerateMetaConfig metaData, String fileName, boolean autoSave) {
		// autoSave picks the autosave directory, otherwise the generate directory; an empty result
		// from either getter leads to the IllegalArgumentException below.
		String dir = autoSave ? getAutosaveDir() : getDefaultMetaDataSaveDir();
		if (StringUtil.isNotEmpty(dir)) {
			// The extension is added only when missing: "plan" becomes "plan.xml", while
			// "plan.xml" stays as is.
			if (!fileName.endsWith(".xml"))
				fileName += ".xml";
			String fullDir = Paths.get(dir, fileName).toString();
			Object document = xmlWriter.createDocument();
			xmlWriter.addComment(document, Messages.getMessage("manager.service.generate.config.comment.full"));
			Object metaDataNode = xmlWriter.addChildElement(document, "GenerateMetaData");
			xmlWriter.addAttribute(metaDataNode, "name", metaData.getConfigName());
			// Global properties become child elements of the root. loadGenerateMetaData reads them
			// back only for keys the new GenerateMetaConfig already lists.
			for (String key : metaData.getPropertyKeys()) {
				Object property = xmlWriter.addChildElement(metaDataNode, key);
				xmlWriter.setElementValue(property, metaData.getPropertyValue(key).toString());
			}
			// 任务
			Map<String, GenerateTaskConfig> subNodes = metaData.getTasks();
			if (subNodes.size() > 0) {
				for (Map.Entry<String, GenerateTaskConfig> entry : subNodes.entrySet()) {
					GenerateTaskConfig taskInfo = entry.getValue();
					// One Task element per map entry, named by the task's config name rather than
					// the map key; loadFullGenerateMetaData re-adds each task under this name
					// attribute.
					Object taskNode = xmlWriter.addChildElement(metaDataNode, "Task");
					xmlWriter.addAttribute(taskNode, "name", taskInfo.getConfigName());
					for (String key : taskInfo.getPropertyKeys()) {
						Object property = xmlWriter.addChildElement(taskNode, key);
						xmlWriter.setElementValue(property, taskInfo.getPropertyValue(key).toString());
					}
					// 列及其生成器
					Map<String, IGeneratorConfig> selectedColumns = taskInfo.getSelectedColumns();
					for (Map.Entry<String, IGeneratorConfig> columnEntry : selectedColumns.entrySet()) {
						// Each selected column gets a Column element with exactly one Generator
						// child, which the loader reads as the Column's first child.
						Object columnNode = xmlWriter.addChildElement(taskNode, "Column");
						xmlWriter.setAttribute(columnNode, "name", columnEntry.getKey());
						IGeneratorConfig generatorConfig = columnEntry.getValue();
						Object generatorNode = xmlWriter.addChildElement(columnNode, "Generator");
						xmlWriter.setAttribute(generatorNode, "GeneratorName", generatorConfig.getConfigName());
						// 不需要保存的属性
						Set<String> skipSet = new HashSet<>();
						skipSet.add("genDialogID");
						skipSet.add("generateRow");
						for (String key : generatorConfig.getPropertyKeys()) {
							if (skipSet.contains(key))
								continue;
							// Unlike the single-generator file, properties here are attributes of
							// the Generator element, matching the attribute lookups in
							// loadFullGenerateMetaData.
							xmlWriter.setAttribute(generatorNode, key, generatorConfig.getPropertyValue(key).toString());
						}
					}
				}
			}

			File file = new File(fullDir);
			xmlWriter.write(document, file);
			return true;
		} else {
			throw new IllegalArgumentException(dir);
		}
	}

	/**
	 * 加载生成配置的全局属性（不含任务）
	 *
	 * @param fileName 配置文件路径
	 * @return 生成配置
	 */
	public GenerateMetaConfig loadGenerateMetaData(String fileName) {
		File file = new File(fileName);
		Object document = xmlReader.parse(file);
		Object metaDataNode = xmlReader.getNode(document, "GenerateMetaData");
		if (metaDataNode != null) {
			GenerateMetaConfig metaData = new GenerateMetaConfig(xmlReader.getAttributeValue(metaDataNode, "name"));
			// Walks every child of the root, ignoring Task elements and any name the new config
			// does not already list as a property key. Unknown elements in the file are dropped,
			// and keys missing from the file keep the value the new config started with.
			List<Object> propertyElements = xmlReader.getChildNodes(metaDataNode);
			for (Object propertyNode : propertyElements) {
				String key = xmlReader.getElementName(propertyNode);
				if (!"Task".equalsIgnoreCase(key) && metaData.getPropertyKeys().contains(key)) {
					Object value = xmlReader.getElementValue(propertyNode);
					value = convertValue(value);
					metaData.setPropertyValue(key, value);
				}
			}
			return metaData;
		} else {
			throw new IllegalArgumentException(Messages.getMessage("manager.service.generate.config.alert.no_config"));
		}
	}

	/**
	 * Returns the text of the ServerConnectionId element under the root. A missing root or a
	 * missing element both end in IllegalArgumentException with the format message.
	 */
	public String getConnectionID(String fileName) {
		File file = new File(fileName);
		Object document = xmlReader.parse(file);
		Object metaDataNode = xmlReader.getNode(document, "GenerateMetaData");
		if (metaDataNode != null) {
			Object connectionNode = xmlReader.getNode(metaDataNode, "/GenerateMetaData/ServerConnectionId");
			if (connectionNode != null) {
				String connection = xmlReader.getElementValue(connectionNode);
				return connection;
			}
		}
		throw new IllegalArgumentException(Messages.getMessage("manager.service.generate.config.alert.format"));
	}

	/**
	 * 加载完整的生成配置（含任务及列生成器）
	 *
	 * @param genDialogID 对话框ID
	 * @param fileName    配置文件路径
	 * @return 生成配置
	 */
	public GenerateMetaConfig loadFullGenerateMetaData(String genDialogID, String fileName) {
		// Global properties come from loadGenerateMetaData, which parses the file itself, so a
		// file without a root already fails there. The file is parsed a second time here to reach
		// the Task elements.
		GenerateMetaConfig metaData = loadGenerateMetaData(fileName);
		File file = new File(fileName);
		Object document = xmlReader.parse(file);
		Object metaDataNode = xmlReader.getNode(document, "GenerateMetaData");

		List<Object> taskElements = xmlReader.getChildNodes(metaDataNode).stream()
				.filter(node -> "Task".equalsIgnoreCase(xmlReader.getElementName(node))).collect(Collectors.toList());

		DbInfoService dbInfoService = GenerateComponentContext.getDbInfoService();
		GeneratorService generatorService = GenerateComponentContext.getGeneratorService();
		for (Object taskNode : taskElements) {
			String name = xmlReader.getAttributeValue(taskNode, "name");
			GenerateTaskConfig taskInfo = new GenerateTaskConfig(name);

			// 任务属性
			List<Object> propertyElements = xmlReader.getChildNodes(taskNode).stream()
					.filter(node -> !"Column".equalsIgnoreCase(xmlReader.getElementName(node)))
					.collect(Collectors.toList());
			// Task properties are all children except Column. Here only "true"/"false" text
			// becomes Boolean; unlike convertValue, there is no line-break adjustment and no
			// empty-string substitution.
			for (Object propertyNode : propertyElements) {
				String key = xmlReader.getElementName(propertyNode);
				Object value = xmlReader.getElementValue(propertyNode);
				if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
					value = Boolean.parseBoolean(value.toString());
				}
				taskInfo.setPropertyValue(key, value);
			}

			// 表不存在时跳过该任务
			String schema = taskInfo.getPropertyValue("destSchema").toString();
			String table = taskInfo.getPropertyValue("destTable").toString();
			// The task is kept only when destSchema and destTable resolve to a table for this
			// dialog; otherwise it is left out of the result without any message.
			Table tableObject = dbInfoService.getTableByName(genDialogID, schema, table);
			if (tableObject != null) {
				// setTable must run before setColumns, because the column lookup reads the table
				// back through taskInfo.getTable().
				taskInfo.setTable(tableObject);
				taskInfo.setColumns(dbInfoService.getColumns(genDialogID, taskInfo.getTable()));
				List<Object> columnElements = xmlReader.getChildNodes(taskNode).stream()
						.filter(node -> "Column".equalsIgnoreCase(xmlReader.getElementName(node)))
						.collect(Collectors.toList());
				for (Object columnNode : columnElements) {
					String columnName = xmlReader.getAttributeValue(columnNode, "name");
					// Takes the Column's first child as its Generator element, the single child
					// the writer emits.
					Object generatorNode = xmlReader.getChildNodes(columnNode).get(0);
					IGeneratorConfig generatorConfig = generatorService.getNewGeneratorConfig(genDialogID,
							xmlReader.getAttributeValue(generatorNode, "GeneratorName"));
					// Only keys the fresh generator config defines are looked up as attributes. An
					// absent attribute is skipped, so that key keeps its initial value, and extra
					// attributes in the file are ignored.
					for (String key : generatorConfig.getPropertyKeys()) {
						Object val = xmlReader.getAttributeValue(generatorNode, key);
						if (val == null)
							continue;
						Object value = convertValue(val);
						generatorService.setAndReplaceDefault(generatorConfig, key, value);
					}
					// Columns are keyed by the Column's name attribute, the same key
					// selectedColumns used when saving.
					taskInfo.setGeneratorConfig(columnName, generatorConfig);
				}

				// Runs once all column generators are attached, and before the task is added to
				// the result under its name attribute.
				GenerateComponentContext.getGenerateCommonService().refreshGeneratorTotalRow(taskInfo);
				metaData.addTask(name, taskInfo);
			}
		}
		return metaData;
	}

	/**
	 * 判断文件是否为生成配置文件
	 *
	 * @param fileName 配置文件路径
	 * @return 配置节点，不是则为null
	 */
	public Object isGenerateMetaData(String fileName) throws Exception {
		// Same root test as loadGenerateMetaData: returns the GenerateMetaData node, or null when
		// the file has another root.
		File file = new File(fileName);
		Object document = xmlReader.parse(file);
		Object metaDataNode = xmlReader.getNode(document, "GenerateMetaData");
		return metaDataNode;
	}

	/**
	 * @param fileName 配置文件路径
	 * @return 配置文件描述
	 */
	public String getMetaConfigFileDesc(String fileName) {
		StringBuilder sb = new StringBuilder();
		File file = new File(fileName);
		Object document = xmlReader.parse(file);
		Object metaDataNode = xmlReader.getNode(document, "GenerateMetaData");
		if (metaDataNode == null) {
			throw new IllegalArgumentException(Messages.getMessage("manager.service.generate.config.alert.no_config"));
		}
		Object connectionNode = xmlReader.getNode(metaDataNode, "/GenerateMetaData/ServerConnection");
		String connection = xmlReader.getElementValue(connectionNode);
		String lineSeparator = System.lineSeparator();
		sb.append(Messages.getMessage("manager.service.generate.config.desc.connection")).append(": ")
				.append(connection).append(lineSeparator);
		Path path = file.toPath();
		// Everything in this block is best effort. A failure reading file times or loading
		// properties is logged, lines appended before it stay, and the selected-table list is
		// still added.
		try {
			BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
			// Creation and modification times are shown in the system default time zone as
			// year-month-day and 24-hour hours:minutes:seconds.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

			sb.append(Messages.getMessage("manager.service.generate.config.desc.create_time")).append(": ")
					.append(LocalDateTime.ofInstant(attrs.creationTime().toInstant(), ZoneId.systemDefault())
							.format(formatter))
					.append(lineSeparator);

			sb.append(Messages.getMessage("manager.service.generate.config.desc.mod_time")).append(": ").append(
					LocalDateTime.ofInstant(attrs.lastModifiedTime().toInstant(), ZoneId.systemDefault())
							.format(formatter))
					.append(lineSeparator);

			// 性能相关配置
			GenerateMetaConfig metaData = loadGenerateMetaData(fileName);
			// Six performance settings are printed, each indented by two tabs with its display
			// text and value; they are read through loadGenerateMetaData, which parses the file
			// again.
			sb.append(Messages.getMessage("manager.dialog.generate.task_config.perfgroup")).append(":")
					.append(lineSeparator);
			sb.append("\t\t").append(metaData.getPropertyText("parallelTaskCount"))
					.append(": ")
					.append(metaData.getPropertyValue("parallelTaskCount").toString())
					.append(lineSeparator);
			sb.append("\t\t").append(metaData.getPropertyText("useFldr")).append(": ")
					.append(metaData.getPropertyValue("useFldr").toString())
					.append(lineSeparator);
			sb.append("\t\t").append(metaData.getPropertyText("batchSize")).append(": ")
					.append(metaData.getPropertyValue("batchSize").toString())
					.append(lineSeparator);
			sb.append("\t\t").append(metaData.getPropertyText("bufferSize")).append(": ")
					.append(metaData.getPropertyValue("bufferSize").toString())
					.append(lineSeparator);
			sb.append("\t\t").append(metaData.getPropertyText("generateConcurrentCount"))
					.append(": ")
					.append(metaData.getPropertyValue("generateConcurrentCount").toString())
					.append(lineSeparator);
			sb.append("\t\t").append(metaData.getPropertyText("commitConcurrentCount"))
					.append(": ")
					.append(metaData.getPropertyValue("commitConcurrentCount").toString())
					.append(lineSeparator);
		} catch (Exception e) {
			log.error(e);
		}

		// 已选表，最多列出20个
		List<Object> taskElements = xmlReader.getChildNodes(metaDataNode).stream()
				.filter(node -> "Task".equalsIgnoreCase(xmlReader.getElementName(node))).collect(Collectors.toList());

		sb.append(Messages.getMessage("manager.service.generate.config.desc.selected_table")).append(": ")
				.append(lineSeparator);
		// At most 20 task names are listed. With 25 tasks, indexes 0 to 19 are printed, then at
		// index 20 an ellipsis is appended and the loop stops.
		for (int i = 0; i < taskElements.size(); i++) {
			if (i >= 20) {
				sb.append("\t\t").append("......");
				break;
			}
			String name = xmlReader.getAttributeValue(taskElements.get(i), "name");
			sb.append("\t\t").append(name).append(lineSeparator);
		}

		return sb.toString();
	}

	/**
	 * Null becomes an empty string, and "true"/"false" in any case become Boolean. Other text has
	 * each \n turned into the platform line separator unless it already contains that separator.
	 * Where the separator is \r\n, "a\nb" becomes "a\r\nb" while "a\r\nb" is left as is; where it
	 * is \n, the replacement changes nothing.
	 */
	public Object convertValue(Object value) {
		if (null == value)
			return "";
		if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
			value = Boolean.parseBoolean(value.toString());
		} else {
			if (!value.toString().contains(System.lineSeparator()))
				value = value.toString().replaceAll("\n", System.lineSeparator());
		}
		return value;
	}

	/**
	 * Overwrites the single autosave file with the dialog's current configuration, so only the
	 * latest call's configuration is kept.
	 */
	public void autoSaveSuccessMetaData(String genDialogID) {
		GenerateMetaConfig metaData = GenerateComponentContext.getMetaData(genDialogID);
		saveGenerateMetaData(metaData, PREVIOUS_CONFIG_NAME, true);
	}
	
	public String getPreviousConnectionId() {
		// Empty string when nothing has been autosaved yet. Otherwise returns the stored
		// connection id, and getConnectionID throws if the file lacks it.
		Path filePath = Paths.get(getAutosaveDir(), PREVIOUS_CONFIG_NAME);
		if (!Files.exists(filePath)) {
			return "";
		}
		return getConnectionID(filePath.toString()); 
	}

	public void loadPreviousMetaData(String genDialogID, String connetioncId) {
		Path filePath = Paths.get(getAutosaveDir(), PREVIOUS_CONFIG_NAME);
		String fileName = filePath.toString();
		if (!Files.exists(filePath)) {
			return;
		}
		GenerateMetaConfig currentConfig = GenerateComponentContext.getMetaData(genDialogID);
		// With no connection id given, the full saved configuration, tasks included, replaces the
		// dialog's current one.
		if (StringUtil.isEmpty(connetioncId)) {
			GenerateMetaConfig previousConfig = ConfigService.getInstance().loadFullGenerateMetaData(genDialogID,
					fileName);
			GenerateComponentContext.setMetaData(genDialogID, previousConfig);
		} else {
			GenerateMetaConfig previousConfig;
			// With an id, tasks, which need table lookups, are loaded only when the id matches the
			// saved connection; for another connection only global properties are read.
			if (connetioncId.equals(getConnectionID(fileName))) {
				// 同一连接，加载完整配置
				previousConfig = ConfigService.getInstance().loadFullGenerateMetaData(genDialogID, fileName);
			} else {
				// 不同连接，只加载全局属性
				previousConfig = ConfigService.getInstance().loadGenerateMetaData(fileName);
			}
			// 已有任务时合并到当前配置
			if (currentConfig.getTasks().size() > 0) {
				// When the dialog already has tasks, the saved configuration is applied onto the
				// current object instead of replacing it. Saved tasks are put in only under names
				// the current config already has.
				previousConfig.applyTo(currentConfig);
				for (Map.Entry<String, GenerateTaskConfig> entry : previousConfig.getTasks().entrySet()) {
					if (currentConfig.getTask(entry.getKey()) != null)
						currentConfig.addTask(entry.getKey(), entry.getValue());
				}
			} else {
				// With no current tasks, the loaded configuration replaces the dialog's one in the
				// context.
				GenerateComponentContext.setMetaData(genDialogID, previousConfig);
			}
		}
	}
}
