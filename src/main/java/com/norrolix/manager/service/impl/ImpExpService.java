/*
 * Launches the import and export tools, dimp and dexp, or their JNI library, and turns an
 * ExpOption into the tools' key=value parameters. getCommandParams is the single source of
 * parameters. getCommandList, buildCommand and buildCommandForJNI format them for either a child
 * process or the library. In process mode, imp and exp start the executable and return the
 * Process, and waitImpExpResult then drains its merged output into a log queue and judges the exit
 * code. In JNI mode, the call runs on the caller's thread while a LogFileStreamHandler thread
 * tails the tool's log file into the same queue.
 */
package com.norrolix.manager.service.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.impExp.ImpExpDLL;
import com.norrolix.manager.model.ExpOption;
import com.norrolix.manager.service.IImpExpService;
import com.norrolix.tool.Globals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

@Service
public class ImpExpService implements IImpExpService {

	/**
	 * Field initializers run before this body, so exeOwnerPath is already set when the two
	 * executable paths are resolved against it.
	 */
	public ImpExpService() {
		expExePath = new File(exeOwnerPath, "dexp" + (SystemUtil.isWindows() ? ".exe" : "")).getPath();
		impExePath = new File(exeOwnerPath, "dimp" + (SystemUtil.isWindows() ? ".exe" : "")).getPath();
	}

	/**
	 * The tool directory is taken from the DM_IMP_EXP_PATH system property, falling back to the
	 * bin folder under Globals.DM_HOME.
	 */
	private String exeOwnerPath = System.getProperty("DM_IMP_EXP_PATH", Globals.DM_HOME + SystemUtil.FILE_SEPARATOR + "bin");
	private String expExePath = null;
	private String impExePath = null;

	@Override
	public boolean isExpEnable() {
		// In JNI mode, availability means the library class can be constructed; any Throwable,
		// errors included, reports the feature as disabled.
		if (Globals.IMP_EXP_USE_JNI) {
			try {
				new ImpExpDLL();
				return true;
			} catch (Throwable t) {
				return false;
			}
		}
		Session currSession = SessionContext.currentSession();
		// Sessions whose auth type is 3 never get the executable-based export.
		if (currSession != null && currSession.getAuthType() == 3) {
			return false;
		}
		// The executable must exist in the tool directory, for example bin/dexp.exe on Windows.
		if (!new File(expExePath).exists()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isImpEnable() {
		// Same checks as isExpEnable, applied to the import library and the dimp executable.
		if (Globals.IMP_EXP_USE_JNI) {
			try {
				new ImpExpDLL();
				return true;
			} catch (Throwable t) {
				return false;
			}
		}
		Session currSession = SessionContext.currentSession();
		if (currSession != null && currSession.getAuthType() == 3) {
			return false;
		}
		if (!new File(impExePath).exists()) {
			return false;
		}
		return true;
	}

	@Override
	public Process imp(ExpOption expOption, Queue<Object> logQueue) {
		// JNI mode runs the import synchronously and has no Process to hand back, so callers
		// receive null.
		if (Globals.IMP_EXP_USE_JNI) {
			impExpForJNI(expOption, logQueue, false);
			return null;
		}
		List<String> commandList = getCommandList(expOption, false, impExePath);
		// dummy=N is always the final argument, after every parameter from getCommandParams.
		commandList.add("dummy=N");
		ProcessBuilder processBuilder = new ProcessBuilder(commandList.toArray(new String[commandList.size()]));
		// The tool runs with its own folder as working directory, and stderr is merged into stdout
		// so that one reader in waitImpExpResult sees all messages.
		processBuilder.directory(new File(impExePath).getParentFile());
		processBuilder.redirectErrorStream(true);
		Process process = null;
		try {
			process = processBuilder.start();
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
		return process;
	}

	/**
	 * Runs the library import or export on the calling thread while a side thread copies the
	 * tool's log file into logQueue.
	 */
	private void impExpForJNI(ExpOption expOption, Queue<Object> logQueue, boolean exp) {
		String directory = "";
		String logFileName = "";
		// isExe is false here, so names use double-quote wrapping and the key USERID is used
		// instead of a bare value.
		List<Pair<String, String>> paramList = getCommandParams(expOption, exp, false);
		// NOLOG=Y is added to the library parameters only; progress is still read from the LOG
		// file below.
		paramList.add(new Pair<String, String>("NOLOG", "Y"));
		paramList.add(new Pair<String, String>("dummy", "N"));
		List<String[]> newParamList = new ArrayList<String[]>();
		// Flattens pairs into the String[] form the library expects and remembers the directory
		// and log name needed to locate the log file.
		for (int i = 0; i < paramList.size(); i++) {
			String key = paramList.get(i).getKey();
			String value = paramList.get(i).getValue();
			newParamList.add(new String[] { key, value });
			if (StringUtil.equalsIgnoreCase(key, "directory")) {
				directory = value;
			}
			if (StringUtil.equalsIgnoreCase(key, "LOG")) {
				logFileName = value;
			}
		}
		// Without a LOG option the tool's default name, dexp.log or dimp.log, is assumed inside
		// the directory.
		if (StringUtil.isEmpty(logFileName)) {
			logFileName = exp ? "dexp.log" : "dimp.log";
		}
		// The tailer starts before the library call so that it can pick up lines written while the
		// call is still running.
		LogFileStreamHandler handler = new LogFileStreamHandler(directory, logFileName, logQueue);
		handler.start();
		try {
			if (exp) {
				ImpExpDLL.dll_exp_dm(newParamList);
			} else {
				ImpExpDLL.dll_imp_dm(newParamList);
			}
		} finally {
			// Stopping in finally means the tailer still winds down when the library call throws;
			// it then drains for a short grace period rather than exiting at once.
			handler.setStop(true);
		}
	}

	@Override
	public Process exp(ExpOption expOption, Queue<Object> logQueue) {
		// Mirror of imp for export, using dexp and the export-only parameters.
		if (Globals.IMP_EXP_USE_JNI) {
			impExpForJNI(expOption, logQueue, true);
			return null;
		}
		List<String> commandList = getCommandList(expOption, true, expExePath);
		commandList.add("dummy=N");
		ProcessBuilder processBuilder = new ProcessBuilder(commandList.toArray(new String[commandList.size()]));
		processBuilder.directory(new File(expExePath).getParentFile());
		processBuilder.redirectErrorStream(true);
		Process process = null;
		try {
			process = processBuilder.start();
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
		return process;
	}

	/**
	 * wait imp or exp result
	 *
	 * @param logQueue
	 * @param exp         is exp task
	 * @param process
	 * @param offerQueue  whether add to end of logQueue
	 */
	@Override
	public void waitImpExpResult(final Queue<Object> logQueue, boolean exp, final Process process, boolean offerQueue) {
		try {
			int messageCount = 0;
			// Output is read to the end on a separate thread and joined before waitFor, so a full
			// pipe buffer cannot block the child.
			if (logQueue != null) {
				ProcessStreamHandler output = new ProcessStreamHandler(process.getInputStream(), logQueue, offerQueue);
				output.start();
				output.join();
				messageCount += output.messageCount;
			}

			int exitCode = process.waitFor();
			// Exit codes 0 and 1 both count as completion without raising.
			if (exitCode == 0 || exitCode == 1) {
				return;
			}

			// Other exit codes raise only when between one and five output lines were seen; with
			// no lines, with more than five lines, or with a null logQueue, the method returns
			// normally.
			if (messageCount > 0 && messageCount <= 5) {
				throw new Exception(exp ? Messages.getMessage("manager.service.impl.imp_exp_service.export_fail_check_param")
						: Messages.getMessage("manager.service.impl.imp_exp_service.import_fail_check_param"));
			}
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	@Override
	public String buildCommand(ExpOption expOption, boolean exp) {
		String exePath = null;
		if (exp) {
			exePath = expExePath;
		} else {
			exePath = impExePath;
		}

		// In JNI mode the text is a plain parameter string without an executable path.
		if (Globals.IMP_EXP_USE_JNI) {
			return buildCommandForJNI(expOption, exp);
		}

		return buildCommand(expOption, exp, exePath);
	}

	/**
	 * Renders the process argument list as one display or shell command line, quoting names in
	 * TABLES and SCHEMAS and any argument that holds spaces or tabs.
	 */
	public String buildCommand(ExpOption expOption, boolean exp, String exePath) {
		List<String> commandList = getCommandList(expOption, exp, exePath);
		String[] cmd = commandList.toArray(new String[0]);
		cmd[0] = new File(cmd[0]).getPath(); // Convert path separator

		{
			// Each argument after the first is preceded by a single space.
			StringBuilder cmdbuf = new StringBuilder(80);
			for (int i = 0; i < cmd.length; i++) {
				if (i > 0) {
					cmdbuf.append(' ');
				}
				// TABLES and SCHEMAS values are split on commas into entries and on dots into name
				// parts, and each part is quoted separately.
				if (cmd[i].startsWith("TABLES=") || cmd[i].startsWith("SCHEMAS=")) {
					// handle table. scheme with special names
					String stat = null;
					if (cmd[i].startsWith("TABLES=")) {
						cmdbuf.append("TABLES=");
						stat = cmd[i].substring(7);
					} else {
						cmdbuf.append("SCHEMAS=");
						stat = cmd[i].substring(8);
					}
					// get all <schema>.<table> segments
					String[] schemaAndTable = stat.split(",");
					for (String sat : schemaAndTable) {
						String[] schemaOrTable = sat.split("\\.");
						// append schema.table
						for (String sot : schemaOrTable) {
							// By default the substring drops the last character of the part; the
							// quoted-name branches below adjust both ends.
							int startIndex = 0;
							int endIndex = sot.length() - 1;
							// When CURRENT_OS is 1, parts already arriving in backslash-quote form
							// are rewritten to plain double-quoted form.
							if (SystemUtil.CURRENT_OS == 1) {
								// A part consisting only of escaped quotes inside outer quotes is
								// passed through unchanged.
								if (sot.matches("^\"(\\\\\")+\"$")) {
									// match the name with only special characters ""
									cmdbuf.append(sot);
									cmdbuf.append(".");
									continue;
								}

								// may be a normal name or a semi-truncated name
								if (sot.startsWith("\"\\\"")) {
									// Example: the eight characters "\"ab\"" give startIndex 3 and
									// endIndex 7-2=5, so substring(3,5) is ab and the output is
									// "ab" followed by a dot.
									cmdbuf.append('"');
									startIndex = 2 + 1;
									if (sot.endsWith("\\\"\"")) {
										endIndex = endIndex - 2;
									}
									cmdbuf.append(sot.substring(startIndex,
											endIndex));
									cmdbuf.append("\".");
								} else if (sot.startsWith("\"\"")) {
									// Example: ""ab"" (six characters) gives startIndex 2 and
									// endIndex 5-1=4, so the output is "ab" followed by a dot.
									cmdbuf.append('"');
									startIndex = 1 + 1;
									if (sot.endsWith("\"\"")) {
										endIndex = endIndex - 1;
									}
									cmdbuf.append(sot.substring(startIndex,
											endIndex));
									cmdbuf.append("\".");
								}
							} else {
								// On other systems embedded quotes are backslash-escaped and the
								// whole part is quoted, so a"b becomes "a\"b".
								sot = sot.replace("\"", "\\\"");
								cmdbuf.append("\"" + sot + "\".");
							}
						}
						// Delete unnecessary periods
						cmdbuf.deleteCharAt(cmdbuf.length() - 1);
						cmdbuf.append(',');
					}
					// Removes the comma left after the last entry; the dot after each entry's last
					// part was removed earlier.
					cmdbuf.deleteCharAt(cmdbuf.length() - 1);
				} else {
					String s = cmd[i];
					// Only arguments containing a space or tab get quoted; others are appended
					// verbatim.
					if ((s.indexOf(' ') >= 0) || (s.indexOf('\t') >= 0)) {
						if (s.charAt(0) != '"') {
							cmdbuf.append('"');
							cmdbuf.append(s);

							// A trailing backslash is doubled so it does not escape the closing
							// quote, e.g. C:\my dir\ becomes "C:\my dir\\".
							if (s.endsWith("\\")) {
								cmdbuf.append("\\");
							}
							cmdbuf.append('"');
						} else if (s.endsWith("\"")) {
							/* The argument has already been quoted */
							cmdbuf.append(s);
						} else {
							// An argument that opens with a quote but does not close with one
							// cannot be rendered and is rejected.
							throw new IllegalArgumentException();
						}
					} else {
						cmdbuf.append(s);
					}
				}
			}
			return cmdbuf.toString();
		}
	}

	// Create jni parameter string
	private String buildCommandForJNI(ExpOption expOption, boolean exp) {
		// Joins every pair as key=value separated by single spaces, then drops the trailing space;
		// the USERID pair always present keeps the result non-empty.
		StringBuilder sb = new StringBuilder();
		List<Pair<String, String>> params = getCommandParams(expOption, exp, false);
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getKey()).append("=").append(params.get(i).getValue());
			sb.append(" ");
		}
		if (sb.length() > 1) {
			return sb.substring(0, sb.length() - 1);
		}
		return sb.toString();
	}

	// Create the parameter list for the exe or the jni call
	private List<Pair<String, String>> getCommandParams(ExpOption expOption, boolean exp, boolean isExe) {
		// The pair order built here is the argument order on the command line; keys appear in the
		// form the tools read.
		List<Pair<String, String>> params = new ArrayList<>();
		String loginName = "";
		String loginPwd = "";
		// Escaping different loginname and loginpwd
		if (isExe) {
			// Process arguments escape special characters in the login, whereas library parameters
			// wrap the login in double quotes.
			loginName = SQLUtil.processSpecialCharacter(expOption.getLoginName());
			loginPwd = SQLUtil.processSpecialCharacter(expOption.getLoginPwd());
		} else {
			loginName = SQLUtil.addDoubleQuoteToName(expOption.getLoginName());
			loginPwd = SQLUtil.addDoubleQuoteToName(expOption.getLoginPwd());
		}
		
		String option = "";
		// The mpp option is wrapped in escaped quotes only for process arguments.
		if (expOption.isMppLocal()) {
			if (isExe) {
				option += "#\"{mpp_type=local}\"";
			} else {
				option += "#{mpp_type=local}";
			}
		}
		
		String useridValue = "";
		// The port is appended only when positive; otherwise the userid has the form name/pwd@host
		// followed by any options.
		if (expOption.getPort() > 0) {
			useridValue = loginName + "/" + loginPwd + "@" + expOption.getHost() + ":" + expOption.getPort() + option;
		} else {
			useridValue = loginName + "/" + loginPwd + "@" + expOption.getHost() + option;
		}

		// ZB-UKEYNAME SHAKE_CRYPTO
		if (Globals.ZB) {
			// With Globals.ZB set, the two flags select one of three suffixes; with both flags off
			// nothing is appended.
			if (expOption.isNeedZbUKeyName() && expOption.isNeedZbShakeCrypto()) {
				useridValue += "#{SHAKE_CRYPTO=ZB,UKEY_NAME=ZB}";
			} else if (!expOption.isNeedZbUKeyName() && expOption.isNeedZbShakeCrypto()) {
				useridValue += "#{SHAKE_CRYPTO=ZB}";
			} else if (expOption.isNeedZbUKeyName() && !expOption.isNeedZbShakeCrypto()) {
				useridValue += "#{UKEY_NAME=ZB}";
			}
		}

		// For the executable the userid is a positional first argument, marked by an empty key
		// that getCommandList emits without "=".
		if (isExe) {
			params.add(new Pair<String, String>("", useridValue));
		} else {
			params.add(new Pair<String, String>("USERID", useridValue));
		}

		if (isExe) {
			// A directory containing a space is quoted across the whole key=value argument by
			// putting the opening quote in the key and the closing one in the value.
			String tmpDir = expOption.getDmpDir();
			if (tmpDir.indexOf(" ") == -1) {
				params.add(new Pair<String, String>("DIRECTORY", expOption.getDmpDir()));
			} else {
				// Collapsing double backslashes before doubling every single one keeps
				// already-escaped paths from being doubled twice: C:\\a b and C:\a b both become
				// C:\\a b.
				tmpDir = tmpDir.replace("\\\\", "\\");
				tmpDir = tmpDir.replace("\\", "\\\\");
				params.add(new Pair<String, String>("\"DIRECTORY", tmpDir + "\""));
			}
		} else {
			params.add(new Pair<String, String>("DIRECTORY", expOption.getDmpDir()));
		}

		if (StringUtil.isNotEmpty(expOption.getDmpFile())) {
			params.add(new Pair<String, String>("FILE", expOption.getDmpFile()));
		}

		// FULL takes precedence, then SCHEMAS, OWNER and TABLES; at most one scope parameter is
		// emitted.
		if (expOption.isFull()) {
			params.add(new Pair<String, String>("FULL", "Y"));
		} else if (StringUtil.isNotEmpty(expOption.getSchemas())) {
			params.add(new Pair<String, String>("SCHEMAS", expOption.getSchemas()));
		} else if (StringUtil.isNotEmpty(expOption.getUsers())) {
			params.add(new Pair<String, String>("OWNER", "(" + expOption.getUsers() + ")"));
		} else if (StringUtil.isNotEmpty(expOption.getTables())) {
			params.add(new Pair<String, String>("TABLES", expOption.getTables()));
		}

		// export
		if (exp) {
			if (expOption.isWithUR()) {
				params.add(new Pair<String, String>("WITH_UR", "Y"));
			}
			if (expOption.isExpCompress()) {
				params.add(new Pair<String, String>("COMPRESS", "Y"));
				// Level 1 is left implicit; any other level, including an empty one, is passed
				// through explicitly.
				if (!StringUtil.equals(expOption.getExpCompressLevel(), "1")) {
					params.add(new Pair<String, String>("COMPRESS_LEVEL", expOption.getExpCompressLevel()));
				}
			}
			if (expOption.isExpEncrypt()) {
				params.add(new Pair<String, String>("ENCRYPT", "Y"));
				if (StringUtil.isNotEmpty(expOption.getExpEncrpytPassword())) {
					params.add(new Pair<String, String>("ENCRYPT_PASSWORD", expOption.getExpEncrpytPassword()));
				}
				if (StringUtil.isNotEmpty(expOption.getExpEncrpytCipher())) {
					params.add(new Pair<String, String>("ENCRYPT_NAME", expOption.getExpEncrpytCipher()));
				}
			}
			if (StringUtil.isNotEmpty(expOption.getExpDesc())) {
				params.add(new Pair<String, String>("DESCRIBE", expOption.getExpDesc()));
			}
			if (StringUtil.isNotEmpty(expOption.getExpFilesize())) {
				// The file size is passed with an M suffix, so 512 becomes FILESIZE=512M.
				params.add(new Pair<String, String>("FILESIZE", expOption.getExpFilesize() + "M"));
			}
			if (StringUtil.isNotEmpty(expOption.getFileNum())) {
				params.add(new Pair<String, String>("FILENUM", expOption.getFileNum()));
			}
			if (expOption.isExpRows() && StringUtil.isNotEmpty(expOption.getQueryCondition())) {
				params.add(new Pair<String, String>("QUERY", expOption.getQueryCondition()));
			}
			// TABLESPACE and DROP are always emitted for export, set to Y or N.
			params.add(new Pair<String, String>("TABLESPACE", expOption.isTableSpace() ? "Y" : "N"));
			if (StringUtil.isNotEmpty(expOption.getTablePool())) {
				params.add(new Pair<String, String>("TABLE_POOL", expOption.getTablePool()));
			}
			params.add(new Pair<String, String>("DROP", expOption.isDropAfterExp() ? "Y" : "N"));
			if (expOption.isFuzzyMatch()) {
				params.add(new Pair<String, String>("FUZZY_MATCH", "Y"));
			}
			if (!expOption.isColDefaultSepetare()) {
				params.add(new Pair<>("COL_DEFAULT_SEPARATE", "N"));
			}
			// export control info
			if (expOption.getEctrlInfo() != -1) {
				params.add(new Pair<String, String>("CTRL_INFO", String.valueOf(expOption.getEctrlInfo())));
			}
		}

		// Import
		if (!exp) {
			// IGNORE, COMPILE, INDEXFIRST and TABLE_FIRST are always emitted for import, each as Y
			// or N.
			params.add(new Pair<String, String>("IGNORE", expOption.isIgnore() ? "Y" : "N"));
			params.add(new Pair<String, String>("COMPILE", expOption.isCompile() ? "Y" : "N"));
			params.add(new Pair<String, String>("INDEXFIRST", expOption.isIndexFirst() ? "Y" : "N"));
			params.add(new Pair<String, String>("TABLE_FIRST", expOption.isTableFirst() ? "Y" : "N"));
			if (expOption.isShowServerInfo()) { // Show Server Connection Information
				params.add(new Pair<String, String>("SHOW_SERVER_INFO", "Y"));
			}
			if (expOption.isAutoFreeKey()) { // auto free keys
				params.add(new Pair<String, String>("AUTO_FREE_KEY", "Y"));
			}
			if (expOption.isDataOnly()) {
				params.add(new Pair<String, String>("DATA_ONLY", "Y"));
			}
			if (StringUtil.isNotEmpty(expOption.getIndexFile())) {
				params.add(new Pair<String, String>("INDEXFILE", expOption.getIndexFile()));
			}
			if (StringUtil.isNotEmpty(expOption.getCommitRows())) {
				params.add(new Pair<String, String>("COMMIT_ROWS", expOption.getCommitRows()));
			}
			// The fast-load tuning values are sent only when fast load is on; otherwise just
			// FAST_LOAD=N.
			if (expOption.isFastLoad()) {
				params.add(new Pair<>("FAST_LOAD", "Y"));
				params.add(new Pair<>("FLDR_ORDER", expOption.isFldrOrder() ? "Y" : "N"));
				params.add(new Pair<>("LOB_NOT_FAST_LOAD", expOption.isFldrNotLob() ? "Y" : "N"));
				if (StringUtil.isNotEmpty(expOption.getFldrThreadNum())) {
					params.add(new Pair<>("TASK_THREAD_NUMBER", expOption.getFldrThreadNum()));
				}
				if (StringUtil.isNotEmpty(expOption.getFldrBufSize())) {
					params.add(new Pair<>("BUFFER_NODE_SIZE", expOption.getFldrBufSize()));
				}
				if (StringUtil.isNotEmpty(expOption.getFldrSendNodeNum())) {
					params.add(new Pair<>("TASK_SEND_NODE_NUMBER", expOption.getFldrSendNodeNum()));
				}
			} else {
				params.add(new Pair<>("FAST_LOAD", "N"));
			}
			if (StringUtil.isNotEmpty(expOption.getIndexOption())) {
				params.add(new Pair<String, String>("INDEX_OPTION", expOption.getIndexOption()));
			}
			if (StringUtil.isNotEmpty(expOption.getSourceSchema()) && StringUtil.isNotEmpty(expOption.getTargetSchema())) {
				if (isExe) {
					// Process form quotes both names and escapes their inner quotes, e.g.
					// "S1":"S2"; the library form below is the bare source:target pair.
					params.add(new Pair<String, String>("REMAP_SCHEMA", "\""
							+ SQLUtil.processDoubleQuoteOfName(expOption.getSourceSchema()).replace("\"", "\\\"") + "\":\""
							+ SQLUtil.processDoubleQuoteOfName(expOption.getTargetSchema()).replace("\"", "\\\"") + "\""));
				} else {
					params.add(new Pair<>("REMAP_SCHEMA",
							SQLUtil.processDoubleQuoteOfName(expOption.getSourceSchema()) + ":"
									+ SQLUtil.processDoubleQuoteOfName(expOption.getTargetSchema())));
				}
			}
			if (StringUtil.isNotEmpty(expOption.getSourceTable()) && StringUtil.isNotEmpty(expOption.getTargetTable())) {
				if (isExe) {
					params.add(new Pair<String, String>("REMAP_TABLE", "\""
							+ SQLUtil.processDoubleQuoteOfName(expOption.getSourceTable()).replace("\"", "\\\"") + "\":\""
							+ SQLUtil.processDoubleQuoteOfName(expOption.getTargetTable()).replace("\"", "\\\"") + "\""));
				} else {
					params.add(new Pair<>("REMAP_TABLE",
							SQLUtil.processDoubleQuoteOfName(expOption.getSourceTable()) + ":"
									+ SQLUtil.processDoubleQuoteOfName(expOption.getTargetTable())));
				}
			}
			if (StringUtil.isNotEmpty(expOption.getSourceTablespace())
					&& StringUtil.isNotEmpty(expOption.getTargetTablespace())) {
				if (isExe) {
					params.add(new Pair<String, String>("REMAP_TABLESPACE",
							"\"" + SQLUtil.processDoubleQuoteOfName(expOption.getSourceTablespace()).replace("\"", "\\\"")
									+ "\":\""
									+ SQLUtil.processDoubleQuoteOfName(expOption.getTargetTablespace()).replace("\"", "\\\"")
									+ "\""));
				} else {
					params.add(new Pair<>("REMAP_TABLESPACE",
							SQLUtil.processDoubleQuoteOfName(expOption.getSourceTablespace()) + ":"
									+ SQLUtil.processDoubleQuoteOfName(expOption.getTargetTablespace())));
				}
			}
			if (StringUtil.isNotEmpty(expOption.getTableExistsAction())) {
				params.add(new Pair<String, String>("TABLE_EXISTS_ACTION", expOption.getTableExistsAction()));
			}
			if (StringUtil.isNotEmpty(expOption.getPrimaryConflict())) {
				params.add(new Pair<String, String>("PRIMARY_CONFLICT", expOption.getPrimaryConflict()));
			}
			if (expOption.getIgnoreInitPara() != 0) {
				params.add(new Pair<String, String>("IGNORE_INIT_PARA", String.valueOf(expOption.getIgnoreInitPara())));
			}
			// For import the encryption password and cipher are sent whenever they are set,
			// without an encrypt flag.
			if (StringUtil.isNotEmpty(expOption.getExpEncrpytPassword())) {
				params.add(new Pair<String, String>("ENCRYPT_PASSWORD", expOption.getExpEncrpytPassword()));
			}
			if (StringUtil.isNotEmpty(expOption.getExpEncrpytCipher())) {
				params.add(new Pair<String, String>("ENCRYPT_NAME", expOption.getExpEncrpytCipher()));
			}
			// import control info
			if (expOption.getIctrlInfo() != -1) {
				params.add(new Pair<String, String>("CTRL_INFO", String.valueOf(expOption.getIctrlInfo())));
			}
		}
		// common
		if (StringUtil.isNotEmpty(expOption.getParallel())) {
			params.add(new Pair<String, String>("PARALLEL", expOption.getParallel()));
		}
		if (StringUtil.isNotEmpty(expOption.getTableParallel())) {
			params.add(new Pair<String, String>("TABLE_PARALLEL", expOption.getTableParallel()));
		}
		if (StringUtil.isNotEmpty(expOption.getExpFeedback())) {
			params.add(new Pair<String, String>("FEEDBACK", expOption.getExpFeedback()));
		}
		if (StringUtil.isNotEmpty(expOption.getLogFile())) {
			params.add(new Pair<String, String>("LOG", expOption.getLogFile()));
		}
		if (StringUtil.isNotEmpty(expOption.getFileVersion())) {
			params.add(new Pair<String, String>("FILE_VERSION", expOption.getFileVersion()));
		}

		String exclude = "";
		// Each content type switched off is collected; with rows and views off the result is
		// EXCLUDE=(ROWS,VIEWS).
		if (!expOption.isExpRows()) {
			exclude += "ROWS,";
		}
		if (!expOption.isExpIndexs()) {
			exclude += "INDEXES,";
		}
		if (!expOption.isExpConstraints()) {
			exclude += "CONSTRAINTS,";
		}
		if (!expOption.isExpTriggers()) {
			exclude += "TRIGGERS,";
		}
		if (!expOption.isExpViews()) {
			exclude += "VIEWS,";
		}
		if (!expOption.isExpProcedures()) {
			exclude += "PROCEDURE,";
		}
		if (!expOption.isExpPackages()) {
			exclude += "PACKAGE,";
		}
		if (!expOption.isExpSequences()) {
			exclude += "SEQUENCE,";
		}
		if (!expOption.isExpGrants()) {
			exclude += "GRANTS,";
		}
		// Removes the trailing comma so the list reads as ROWS,VIEWS rather than ROWS,VIEWS, with
		// a final comma.
		if (exclude.endsWith(",")) {
			exclude = exclude.substring(0, exclude.length() - 1);
		}
		if (exclude.length() > 0) {
			params.add(new Pair<String, String>("EXCLUDE", "(" + exclude + ")"));
		}
		if (expOption.isSimpleLog()) {
			params.add(new Pair<String, String>("SIMPLE_LOG", "Y"));
		}

		// LOG_WRITE is always emitted; the flashback SCN only when nonzero.
		params.add(new Pair<String, String>("LOG_WRITE", expOption.isLogWrite() ? "Y" : "N"));
		if (expOption.getFlashbackLSN() != 0) {
			params.add(new Pair<String, String>("FLASHBACK_SCN", String.valueOf(expOption.getFlashbackLSN())));
		}
		if (!StringUtil.isEmpty(expOption.getFlashbackTime())) {
			// The flashback time is enclosed in single quotes.
			params.add(new Pair<String, String>("FLASHBACK_TIME", "'" + expOption.getFlashbackTime() + "'"));
		}

		return params;
	}

	/**
	 * The first element is the executable path, followed by one string per parameter in
	 * getCommandParams order.
	 */
	public List<String> getCommandList(ExpOption expOption, boolean exp, String exePath) {
		List<String> commandList = new ArrayList<String>();
		commandList.add(exePath);

		List<Pair<String, String>> pairList = getCommandParams(expOption, exp, true);
		for (int i = 0; i < pairList.size(); i++) {
			Pair<String, String> pair = pairList.get(i);
			// An empty key marks a positional value such as the userid.
			if (StringUtil.isEmpty(pair.getKey())) {
				commandList.add(pair.getValue());
			} else {
				commandList.add(pair.getKey() + "=" + pair.getValue());
			}
		}
		return commandList;
	}

	/**
	 * Copies a child process's output into the log queue line by line and counts the lines for the
	 * exit-code check.
	 */
	class ProcessStreamHandler extends Thread {

		InputStream is;
		Queue<Object> logQueue;
		boolean offerQueue;
		/**
		 * Read by waitImpExpResult only after join, which makes the value written by this thread
		 * visible.
		 */
		int messageCount;

		ProcessStreamHandler(InputStream is, Queue<Object> logQueue, boolean offerQueue) {
			this.is = is;
			this.logQueue = logQueue;
			this.offerQueue = offerQueue;
		}

		@Override
		public void run() {
			try {
				// Output is decoded with the platform encoding from SystemUtil.
				InputStreamReader isr = new InputStreamReader(is, SystemUtil.CURRENT_OS_ENCODING);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					logQueue.offer(line);
					messageCount++;
				}
				// When requested, the queue itself is offered as its own element after the last
				// line, so consumers can tell where this run's output ends.
				if (offerQueue) {
					logQueue.offer(logQueue);
				}
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Read imp or exp log file and write logQueue
	 *
	 */
	class LogFileStreamHandler extends Thread {
		private File curLogFile; // Log file currently being read
		private Queue<Object> logQueue;
		private boolean stop = false;
		/**
		 * Byte offset already consumed in the current log file; reset to 0 whenever the handler
		 * moves to the next numbered file.
		 */
		private long readedLength = 0;
		private RandomAccessFile accessFile;
		private String encoding;

		public void setStop(boolean stop) {
			this.stop = stop;
		}

		private static final int MAX_WAIT_COUNT = 10;
		/**
		 * After stop is set, the loop makes up to this many 100 ms idle passes before exiting; new
		 * data or a new numbered file resets the count.
		 */
		private int stopWaitCount = MAX_WAIT_COUNT; 
		private String parentPath; // Log file directory
		private String logFileName; // Log file naming
		private int logIndex = 1;
		private boolean multipleLog; // Multiple logs

		LogFileStreamHandler(String parentPath, String logFileName, Queue<Object> logQueue) {
			this.parentPath = parentPath;
			this.logFileName = logFileName;
			this.logQueue = logQueue;
			// A %u or %U placeholder means the tool writes a numbered series of log files.
			multipleLog = logFileName.contains("%u") || logFileName.contains("%U");
		}

		private File getLogFile(int index) {
			String tmpName = logFileName;
			if (multipleLog) {// numbered log files
				// Indexes under 10 are zero-padded, so exp_%u.log becomes exp_01.log for 1 and
				// exp_12.log for 12.
				String indexName = index < 10 ? ("0" + index) : String.valueOf(index);
				tmpName = tmpName.replace("%u", indexName);
				tmpName = tmpName.replace("%U", indexName);
			}
			return new File(parentPath, tmpName);
		}

		/**
		 * Closes the current file and restarts at offset 0 on the next file in the series.
		 */
		private void setNextLogFile(File nextLogFile) {
			MiscUtil.close(accessFile);
			accessFile = null;
			readedLength = 0;
			logIndex++;
			curLogFile = nextLogFile;
		}

		@Override
		public void run() {
			ByteArrayOutputStream output = null;
			BufferedReader br = null;
			// Starts with index 1, the first numbered file, or the single plain log file.
			curLogFile = getLogFile(logIndex);
			try {
				while (true) {
					boolean existNoReadFile = false;
					// A next numbered file that already exists means unread output remains, which
					// blocks the stop countdown.
					if (multipleLog) {
						File nextLogFile = getLogFile(logIndex + 1);
						if (nextLogFile.exists()) {
							stopWaitCount = MAX_WAIT_COUNT;
							existNoReadFile = true;
						}
					}

					// The countdown only ticks once stop is set and no further file is waiting;
					// hitting zero ends the thread.
					if (stop && !existNoReadFile) {
						if (stopWaitCount == 0) {
							break;
						}
						sleep(100);
						stopWaitCount--;
					}

					// The tool may not have created the log yet, so the loop polls every 100 ms.
					if (!curLogFile.exists()) {
						sleep(100);
						continue;
					}

					try {
						// The encoding is detected once from the first non-empty file and reused
						// for every later file in the series.
						if (curLogFile.length() > 0 && StringUtil.isEmpty(encoding)) {
							encoding = FileUtil.getFileEncode(curLogFile);
						}

						// Wait for readable encoding to be read, do not affect the line relationship
						if (StringUtil.isEmpty(encoding)) {
							sleep(100);
							continue;
						}

						// The file is opened lazily and kept open across passes until a switch to
						// the next file.
						if (accessFile == null) {
							accessFile = new RandomAccessFile(curLogFile, "r");
						}
						// Handle file truncation
						if (readedLength > curLogFile.length()) {
							// If the file shrank below the saved offset, reading resumes from its
							// new end.
							readedLength = curLogFile.length();
						}

						accessFile.seek(readedLength);

						String line = "";
						while ((line = accessFile.readLine()) != null) {
							// RandomAccessFile.readLine maps each byte to one char, so re-encoding
							// as ISO-8859-1 restores the raw bytes before they are decoded with
							// the detected encoding.
							logQueue.add(new String(line.getBytes("iso-8859-1"), encoding));
						}

						// remember file pointer offset
						readedLength = accessFile.getFilePointer();
						// Remaining bytes of zero or less mean the reader has caught up with the
						// file.
						long totalSize = curLogFile.length() - readedLength; // Read the remaining byte size of the file
						// Once caught up, the handler advances to the next numbered file if the
						// tool has created one, and otherwise waits 100 ms.
						if (totalSize <= 0) {
							if (multipleLog) {
								File nextLogFile = getLogFile(logIndex + 1);
								if (nextLogFile.exists()) {
									setNextLogFile(nextLogFile);
								}
							}
							sleep(100);
						} else {
							// Fresh data restarts the stop grace period so trailing output is not
							// cut off.
							stopWaitCount = MAX_WAIT_COUNT;
						}
					} catch (Throwable t) {
					}
				}
			} catch (Throwable e) {
				// ignore
			} finally {
				MiscUtil.close(accessFile);
				MiscUtil.close(output);
				MiscUtil.close(br);
			}
		}
	}

}
