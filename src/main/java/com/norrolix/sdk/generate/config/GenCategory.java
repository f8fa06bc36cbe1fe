package com.norrolix.sdk.generate.config;

/**
 * The group a data generator is listed under.
 */
public enum GenCategory {
	/**
	 * Reordering these constants changes their ordinal() and compareTo order.
	 */
	GENERIC, PERSONNEL, BUSINESS, LOCATION, PAYMENT, PRODUCT, COMPUTER, TIME, OTHERS
}
