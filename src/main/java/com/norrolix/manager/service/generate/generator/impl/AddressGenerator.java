/*
 * Produces random address strings through RandomSource's area source, either anywhere or within
 * one chosen Province. The choice is held in a combo setting whose options come from
 * PROVINCE_TEXT.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.RandomSource;
import com.apifan.common.random.constant.Province;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

public class AddressGenerator extends AbstractGenerator {
	
	public static final String GEN_CONF_ADDR_PROVINCE = "addrProvince";
	
	public static final String RANDOM_PROVINCE = Messages.getMessage("manager.service.generate.generator.text.random_province");

	/**
	 * Index 0 holds the random-province label and index i+1 the name of Province.values()[i]. This
	 * static array is filled by the constructor, so it holds nulls until an instance exists.
	 */
	public static final String[] PROVINCE_TEXT = new String[Province.values().length + 1];
	
	public AddressGenerator() {
		PROVINCE_TEXT[0] = RANDOM_PROVINCE;
		for (int i = 0; i < Province.values().length; i++) {
			PROVINCE_TEXT[i + 1] = Province.values()[i].getName();
		}
	}

	@Override
	public String getGeneratorName() {
		return "GEN_ADDRESS";
	}

	@Override
	protected Object doGenerate() {
		Province province;
		String provinceStr = defaultGeneratorConfig.getPropertyValue(GEN_CONF_ADDR_PROVINCE).toString();
		// The random label skips the Province lookup and draws from every area.
		if (provinceStr.equals(RANDOM_PROVINCE)) {
			return RandomSource.areaSource().randomAddress();
		}
		// A stored name that matches no Province falls back to Province.BJ instead of failing.
		province = Province.BJ;
		for (Province p : Province.values()) {
			if (provinceStr.equals(p.getName())) {
				province = p;
				break;
			}
		}
		return RandomSource.areaSource().randomAddress(province);
	}

	@Override
	protected void subInitKeys() {
		defaultGeneratorConfig.addKey(GEN_CONF_ADDR_PROVINCE, RANDOM_PROVINCE, Messages.getMessage("manager.service.generate.generator.text.addr_province"), PropertyWidgetType.COMBO);
	}
	
	@Override
	protected void subReset() {
		defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_ADDR_PROVINCE);
	}
	
	@Override
	protected boolean subWidgetEnable(String key) {
		return true;
	}

	@Override
	protected String[] getOptions(String key) {
		if (key.equals(GEN_CONF_ADDR_PROVINCE)) {
			return PROVINCE_TEXT;
		}
		return super.getOptions(key);
	}
}
