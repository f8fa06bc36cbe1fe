/*
 * Produces random bytes from a new SecureRandom on each call, with the byte count taken from the
 * binLength setting. The outer class returns the bytes as a hex string, while the nested
 * BinaryArrayGenerator returns the raw byte array under its own generator name.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.security.SecureRandom;

public class BinaryGenerator extends AbstractGenerator {

	public static final String GEN_CONF_BIN_LENGTH = "binLength";

	public BinaryGenerator() {
		super();
	}

	@Override
	public String getGeneratorName() {
		return "GEN_BINARY";
	}

	@Override
	protected void subInitKeys() {
		// The length counts bytes, not output characters; the default is 2000.
		defaultGeneratorConfig.addKey(GEN_CONF_BIN_LENGTH, "2000", Messages.getMessage("manager.service.generate.generator.text.bin_length"),
				PropertyWidgetType.INTEGER);
	}

	@Override
	protected void subReset() {
		defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_BIN_LENGTH);
	}

	@Override
	public boolean validValue(String key, Object value) {
		try {
			if (GEN_CONF_BIN_LENGTH.equals(key)) {
				int length = Integer.parseInt(value.toString());
				if (length >= 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return super.validValue(key, value);
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected boolean subWidgetEnable(String key) {
		return true;
	}

	@Override
	public Object doGenerate() {
		Integer length = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_BIN_LENGTH).toString());
		return StringUtil.bytesToHexString(doGenerate(length), true);
	}
	
	public byte[] doGenerate(int length) {
		SecureRandom random = new SecureRandom();
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Reuses the outer settings and validation, overriding only the name and the form of the
	 * result.
	 */
	public static class BinaryArrayGenerator extends BinaryGenerator{
	
		@Override
		public String getGeneratorName() {
			return "BINARY_ARRAY";
		}
		
		@Override
		public Object doGenerate() {
			Integer length = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_BIN_LENGTH).toString());
			return doGenerate(length);
		}
		
	}
}
