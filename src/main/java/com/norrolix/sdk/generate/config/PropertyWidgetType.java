package com.norrolix.sdk.generate.config;

/**
 * The input widget of a generator setting; INNER settings are kept but not shown.
 */
public enum PropertyWidgetType {
	/**
	 * Reordering these constants changes their ordinal() and compareTo order.
	 */
	TEXT, MULTITEXT, INTEGER, DECIMAL, CHECKBOX, COMBO, DATE, TIME, FILE, FOLDER, READONLY, INNER
}
