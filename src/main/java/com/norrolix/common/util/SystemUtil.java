package com.norrolix.common.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Facts about the operating system the tool runs on, and starting its programs.
 */
public class SystemUtil {

	public static final int OS_WINDOWS = 1;
	public static final int OS_LINUX = 2;
	public static final int OS_MAC = 3;
	public static final int OS_OTHER = 4;

	public static final String LINE_SEPARATOR = System.lineSeparator();
	public static final String FILE_SEPARATOR = File.separator;
	/**
	 * This is fixed at class load, while getOS reads os.name again on every call.
	 */
	public static final int CURRENT_OS = getOS();
	public static final String CURRENT_OS_ENCODING = Charset.defaultCharset().name();
	/** Whether the features of the next server generation are offered; set by the system property norrolix.DM9. */
	public static final boolean DM9 = Boolean.getBoolean("norrolix.DM9");

	private SystemUtil() {
	}

	/** 1 Windows, 2 Linux, 3 macOS, 4 any other. */
	public static int getOS() {
		// The empty default means a missing os.name gives OS_OTHER.
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.startsWith("windows")) {
			return OS_WINDOWS;
		}
		if (name.contains("linux")) {
			return OS_LINUX;
		}
		if (name.contains("mac")) {
			return OS_MAC;
		}
		return OS_OTHER;
	}

	public static boolean isWindows() {
		return getOS() == OS_WINDOWS;
	}

	public static boolean isUnix() {
		return !isWindows();
	}

	/** Whether the tool speaks Chinese (the default locale's language is zh). */
	public static boolean isZH() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/** The locale's language ("zh", "en"), which locale-specific resource names end with after an underscore. */
	public static String getLanguagePostfixName(Locale locale) {
		return locale == null ? "" : locale.getLanguage();
	}

	public static String getFileSeparator() {
		return FILE_SEPARATOR;
	}

	public static String getCurrentOSUserName() {
		return System.getProperty("user.name");
	}

	public static String getCurrentOSUserHome() {
		return System.getProperty("user.home");
	}

	/** The home directory of the named user: the current user's home, or its sibling for another user. */
	public static String getHomeOfOSUser(String userName) {
		String home = getCurrentOSUserHome();
		if (userName == null || StringUtil.equals(userName, getCurrentOSUserName())) {
			return home;
		}
		File parent = new File(home).getParentFile();
		return parent == null ? home : new File(parent, userName).getPath();
	}

	/** Whether the host names this machine (loopback, local name, or an address of a local interface). */
	public static boolean isLocalHost(String host) {
		if (StringUtil.isEmpty(host)) {
			return false;
		}
		try {
			// Resolving the name may block on a DNS lookup. A name that does not resolve gives
			// false.
			InetAddress address = InetAddress.getByName(host.trim());
			if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
				return true;
			}
			return NetworkInterface.getByInetAddress(address) != null;
		} catch (UnknownHostException | SocketException e) {
			return false;
		}
	}

	/** Replaces the characters a file name can not hold. */
	public static String replaceInvalidCharOfFilename(String fileName, String replacement) {
		if (fileName == null) {
			return null;
		}
		// The replacement is a replaceAll replacement string, so '$' and '\' in it have special
		// meaning. A null replacement simply removes the characters.
		return fileName.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", replacement == null ? "" : replacement);
	}

	/** Starts a command without waiting for it; false when it can not be started. */
	public static boolean execNoWait(String command) {
		try {
			new ProcessBuilder(splitCommand(command)).start();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static String[] splitCommand(String command) {
		if (isWindows()) {
			// The whole command line goes to the shell as one argument, so it is parsed with that
			// shell's quoting, piping and redirection rules.
			return new String[] { "cmd", "/c", command };
		}
		return new String[] { "/bin/sh", "-c", command };
	}

	/** Shows the directory (or the directory of the file) in the system file manager; false when it can not. */
	public static boolean openExplorer(String path) {
		File file = new File(path);
		// Using the absolute file means a bare file name such as "a.txt" still has a parent,
		// namely the working directory.
		File dir = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
		if (dir == null) {
			return false;
		}
		return openFile(dir.getPath());
	}

	/** Opens the file with the program the system associates with it; false when it can not. */
	public static boolean openFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		try {
			// Desktop is unsupported in a headless environment, which is when the per-OS programs
			// below are started instead.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
				return true;
			}
			if (isWindows()) {
				// The empty argument is the window title for start, so a quoted path is not taken
				// as the title.
				new ProcessBuilder("cmd", "/c", "start", "", file.getPath()).start();
			} else if (getOS() == OS_MAC) {
				new ProcessBuilder("open", file.getPath()).start();
			} else {
				new ProcessBuilder("xdg-open", file.getPath()).start();
			}
			// True only means the opener was started, not that it succeeded.
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}
}
