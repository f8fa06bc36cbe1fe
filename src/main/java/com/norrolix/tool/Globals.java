package com.norrolix.tool;

import com.norrolix.common.i18n.Messages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the whole tool: where its files are, which product features are on, and state the
 * navigator keeps across its re-creation.
 * <p>
 * All files live under one data directory: the system property {@value #DATA_DIR_PROPERTY} when
 * set (tests and tries point it at a temporary directory), else ".norrolix" in the user's home.
 * A feature switch NAME is read from the system property "norrolix.NAME" when set.
 */
public class Globals {

	/** System property naming the tool data directory. */
	public static final String DATA_DIR_PROPERTY = "norrolix.data.dir";

	private static final String SWITCH_PREFIX = "norrolix.";

	/**
	 * These paths are fixed when Globals is first loaded, and loading creates the directory.
	 * DATA_DIR_PROPERTY must therefore be set before any use of Globals; setting it later does not
	 * move these paths.
	 */
	public static final String SERVER_CONNECTION_FILE_PATH = getToolDataDirPath() + File.separator + "connections.xml";
	public static final String TERMINAL_SESSION_GROUP_FILE_PATH = getToolDataDirPath() + File.separator + "terminal_sessions.xml";
	public static final String AUTO_REPLACE_FILE_PATH = getToolDataDirPath() + File.separator + "auto_replace.json";
	public static final String GEN_EXT_GENERATOR_PATH = getToolDataDirPath() + File.separator + "generators";
	/** The map page template the bundle ships under /gis, copied to {@link #GIS_RESOURCE_DIR_PATH} where the map dialog reads it. */
	private static final String[] GIS_RESOURCE_FILES = { "template/view_template.html", "template/inc/gis-view.js" };
	/**
	 * GIS_RESOURCE_FILES must stay declared above this field. Static fields initialize in textual
	 * order, so moving it below would hand copyGisResources a null array. The copy runs once per
	 * class load and overwrites the files each time.
	 */
	public static final String GIS_RESOURCE_DIR_PATH = copyGisResources(getToolDataDirPath() + File.separator + "gis");
	/**
	 * Only the path is built; nothing here creates this directory.
	 */
	public static final String GIS_TEMP_DIR_PATH = System.getProperty("java.io.tmpdir") + File.separator + "norrolix-gis";

	/** Installation directory of the server programs (setting DM_HOME). */
	public static final String DM_HOME = setting("DM_HOME", "");
	/** Directory the special copy writes to (setting norrolix.SPECIAL_COPY_DIRECTORY); empty asks the user. */
	public static final String SPECIAL_COPY_DIRECTORY = System.getProperty(SWITCH_PREFIX + "SPECIAL_COPY_DIRECTORY", "");

	/** Shown instead of the source of an encrypted object. */
	public static final String ENCRYPTED_TEXT = Messages.getMessage("tool.globals.encrypted_text");
	/** Name of the shared-storage cluster product. */
	public static final String RAC_NAME = "DSC";

	/** Server character set names by the server's code (0 GB18030, 1 UTF-8, 2 EUC-KR). */
	public static final String[] CHARSET_NAME_ARR = { "GB18030", "UTF-8", "EUC-KR" };
	/** The Java charset of each server character set code. */
	public static final String[] CHARSET_NAME_ARR_JAVA = { "GB18030", "UTF-8", "EUC-KR" };

	/**
	 * Extensions and names pair by index, so both arrays must keep the same length and order.
	 */
	public static final String[] SQL_FILE_FILTER_EXTENSIONS = { "*.sql", "*.*" };
	/**
	 * The labels are resolved once at class load, in the locale current at that moment.
	 */
	public static final String[] SQL_FILE_FILTER_NAMES = { Messages.getMessage("tool.globals.sql_files"),
			Messages.getMessage("tool.globals.all_files") };
	/**
	 * Extensions and names pair by index, so both arrays must keep the same length and order.
	 */
	public static final String[] DB_FILE_FILTER_EXTENSIONS = { "*.DBF", "*.*" };
	public static final String[] DB_FILE_FILTER_NAMES = { Messages.getMessage("tool.globals.database_files"),
			Messages.getMessage("tool.globals.all_files") };

	/** Features of the current server generation. */
	public static final boolean DM8 = featureSwitch("DM8", true);
	/**
	 * All switches are read once at class load; changing the system property afterwards has no
	 * effect.
	 */
	public static final boolean ENABLE_ERD = featureSwitch("ENABLE_ERD", true);
	public static final boolean ENABLE_PROGRAM_EDITOR = featureSwitch("ENABLE_PROGRAM_EDITOR", true);
	public static final boolean USER_GROUP = featureSwitch("USER_GROUP", true);
	public static final boolean VERTICAL_TABLE_ENABLE = featureSwitch("VERTICAL_TABLE_ENABLE", true);
	public static final boolean USE_DIALOG_DIRTY = featureSwitch("USE_DIALOG_DIRTY", true);
	/** Import and export through the native library instead of the export/import programs. */
	public static final boolean IMP_EXP_USE_JNI = featureSwitch("IMP_EXP_USE_JNI", false);
	/** Editions and options of particular customers; off in the standard edition. */
	public static final boolean BMJ = featureSwitch("BMJ", false);
	public static final boolean ZB = featureSwitch("ZB", false);
	public static final boolean ZBMM = featureSwitch("ZBMM", false);
	public static final boolean HGCPML = featureSwitch("HGCPML", false);
	public static final boolean GRANT_VTI_ROLE = featureSwitch("GRANT_VTI_ROLE", false);
	public static final boolean OPT_CHECK = featureSwitch("OPT_CHECK", false);
	public static final boolean CLASS_IS_TYPE_BY_DDL = featureSwitch("CLASS_IS_TYPE_BY_DDL", false);
	public static final boolean DISABLE_JUMP = featureSwitch("DISABLE_JUMP", false);
	public static final boolean IS_CUSTOM_OS_AUTH = featureSwitch("IS_CUSTOM_OS_AUTH", false);

	/**
	 * Error codes with which the driver in use reports that the connection to the server is gone
	 * (broken connection, closed database, database shutting down).
	 */
	private static final int[] CONNECTION_CLOSE_CODES = { 90067, 90098, 90121 };

	/** Tools whose statements carry a prefix, by index. */
	private static final String[] TOOL_NAMES = { "MANAGER", "ISQL" };

	/** Navigator state kept across the re-creation of its view, by plug-in id. */
	public static final Map<String, Object> expandElementsMap = new ConcurrentHashMap<String, Object>();
	/**
	 * ConcurrentHashMap throws NullPointerException on a null key or value, so callers cannot
	 * store null to clear an entry.
	 */
	public static final Map<String, Object> selectElementsMap = new ConcurrentHashMap<String, Object>();
	public static final Map<String, Object> restoreCountMap = new ConcurrentHashMap<String, Object>();
	public static final Map<String, Object> rooNodeMap = new ConcurrentHashMap<String, Object>();
	/**
	 * volatile only makes writes visible across threads; a read followed by a write is not atomic.
	 */
	public static volatile Integer viewType;
	public static volatile Object shelfNode;

	private Globals() {
	}

	/** The tool data directory, created when missing. */
	public static String getToolDataDirPath() {
		String path = System.getProperty(DATA_DIR_PROPERTY);
		// An empty property counts as unset.
		File dir = path == null || path.isEmpty() ? new File(System.getProperty("user.home"), ".norrolix") : new File(path);
		if (!dir.exists()) {
			// The result of mkdirs is ignored, so the path is returned even when the directory
			// could not be created.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** The comment the tool puts before the statements it runs for itself (index 0 manager, 1 SQL tool). */
	public static String getToolPrefix(int tool) {
		return "/*" + TOOL_NAMES[tool] + "*/";
	}

	/** Whether the error code says the connection to the server is gone. */
	public static boolean isConnectionClose(int errorCode) {
		for (int code : CONNECTION_CLOSE_CODES) {
			if (code == errorCode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the map page template from the bundle into the directory, replacing an older copy. A file
	 * that cannot be written stays missing, and the map dialog reports it when it reads the template.
	 */
	private static String copyGisResources(String dirPath) {
		for (String name : GIS_RESOURCE_FILES) {
			File file = new File(dirPath, name);
			try (InputStream in = Globals.class.getResourceAsStream("/gis/" + name)) {
				// A resource missing from the bundle is skipped, and any older copy on disk is
				// left as it is.
				if (in != null) {
					// The parent directories are needed because the names contain subdirectories
					// such as template/inc.
					file.getParentFile().mkdirs();
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				// A failed copy, or a failed close of the stream, deletes the file so no partly
				// written template is left behind.
				file.delete();
			}
		}
		return dirPath;
	}

	private static boolean featureSwitch(String name, boolean defaultValue) {
		String value = System.getProperty(SWITCH_PREFIX + name);
		// Only "true", ignoring case and surrounding blanks, turns a switch on. Any other value,
		// including a misspelling, turns off a switch whose default is true.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	private static String setting(String name, String defaultValue) {
		// The system property takes precedence over the environment variable. An empty value from
		// either is kept rather than replaced by the default.
		String value = System.getProperty(name);
		if (value == null) {
			value = System.getenv(name);
		}
		return value == null ? defaultValue : value;
	}
}
