package com.norrolix.tool.preference;

import com.norrolix.common.persistence.session.Session;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

/**
 * Settings shared by the manager and the SQL tool, kept in the editors' preference store.
 */
public class ToolPreference {

	public static final String NAVIGATOR_SHOW_TYPE = "tool.navigatorShowType";
	public static final String NULL_DISPLAY = "tool.nullDisplay";
	public static final String DATE_TIME_FORMAT = "tool.dateTimeFormat";
	public static final String DISPLAY_COMMENT = "tool.displayComment";
	public static final String SCIENTIFIC_NOTATION_DISABLE = "tool.scientificNotationDisable";

	/**
	 * Volatile so other threads see the flag. Two threads may both set defaults, which gives the
	 * same values.
	 */
	private static volatile boolean defaultsSet = false;

	private ToolPreference() {
	}

	public static IPreferenceStore getPreferenceStore() {
		IPreferenceStore store = EditorsPlugin.getDefault().getPreferenceStore();
		// Every getter goes through here, so defaults are in place before any value is read.
		if (!defaultsSet) {
			// Defaults apply only while no value is stored under the key.
			store.setDefault(NAVIGATOR_SHOW_TYPE, 1);
			store.setDefault(NULL_DISPLAY, "<NULL>");
			store.setDefault(DATE_TIME_FORMAT, true);
			store.setDefault(DISPLAY_COMMENT, false);
			store.setDefault(SCIENTIFIC_NOTATION_DISABLE, true);
			defaultsSet = true;
		}
		return store;
	}

	/** How the navigator shows connections: 1 in a flat list, 2 grouped by working set. */
	public static int getNavigatorShowType() {
		return getPreferenceStore().getInt(NAVIGATOR_SHOW_TYPE);
	}

	public static void setNavigatorShowType(int showType) {
		getPreferenceStore().setValue(NAVIGATOR_SHOW_TYPE, showType);
	}

	/** The text grids show for a NULL value of the session's results. */
	public static String getNullDisplay(Session session) {
		return getPreferenceStore().getString(NULL_DISPLAY);
	}

	/** Whether date-time values are shown formatted (else as the server sends them). */
	public static boolean isDateTimeFormat() {
		return getPreferenceStore().getBoolean(DATE_TIME_FORMAT);
	}

	/** Whether the navigator shows objects' comments beside their names. */
	public static boolean isDisplayComment() {
		return getPreferenceStore().getBoolean(DISPLAY_COMMENT);
	}

	/** Whether numbers are shown written out instead of in scientific notation. */
	public static boolean isScientificNotationDisable() {
		return getPreferenceStore().getBoolean(SCIENTIFIC_NOTATION_DISABLE);
	}
}
