package com.norrolix.common.util;

import java.io.Serializable;

/**
 * Holds a secret field (a password) of a model encrypted in memory; readers get the plain text.
 */
public class CryptFieldModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the encrypted form is kept, and so serialized. A null value stays null and never
	 * reaches encrypt or decrypt.
	 */
	private String encrypted;

	/** A field holding no value (null). */
	public CryptFieldModel() {
		this.encrypted = null;
	}

	public CryptFieldModel(String fieldStr) {
		setFieldStr(fieldStr);
	}

	public String getFieldStr() {
		return encrypted == null ? null : StringUtil.decrypt(encrypted);
	}

	public void setFieldStr(String fieldStr) {
		this.encrypted = fieldStr == null ? null : StringUtil.encrypt(fieldStr);
	}
}
