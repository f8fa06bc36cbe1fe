package com.norrolix.tool.model;

/**
 * What a data export (transport) reads from.
 */
public class TransportMetaData {

	/** The source of exported rows: a query result, or a table. */
	public enum TransportSourceType {
		RESULTSET, TABLE
	}

	/**
	 * Only holds the enum; never instantiated.
	 */
	private TransportMetaData() {
	}
}
