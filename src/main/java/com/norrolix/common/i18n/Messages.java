package com.norrolix.common.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * The texts of the tool, read from the single <code>messages.properties</code> bundle shipped with
 * the main code. A key the bundle lacks shows the key itself.
 */
public class Messages {

	private static final String BUNDLE_NAME = "messages.properties";

	/**
	 * Loaded once, when the class loads. A missing bundle gives empty properties, so every key
	 * shows itself.
	 */
	private static final Properties MESSAGES = load();

	private Messages() {
	}

	private static Properties load() {
		Properties properties = new Properties();
		try (InputStream in = Messages.class.getClassLoader().getResourceAsStream(BUNDLE_NAME)) {
			if (in != null) {
				// The bundle is read as UTF-8 rather than the ISO-8859-1 that
				// Properties.load(InputStream) assumes.
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// an unreadable bundle leaves every key showing itself
		}
		return properties;
	}

	/**
	 * Returns the text of the key, with {0}, {1}... replaced by the arguments when there are any.
	 */
	public static String getMessage(String key, Object... args) {
		if (key == null) {
			return null;
		}
		String text = MESSAGES.getProperty(key);
		if (text == null) {
			return key;
		}
		// Without arguments the text is returned as is. With arguments MessageFormat applies:
		// "Saved {0} rows" with 3 gives "Saved 3 rows", and a quote must be written as ''.
		if (args == null || args.length == 0) {
			return text;
		}
		return MessageFormat.format(text, args);
	}
}
