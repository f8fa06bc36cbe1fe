/*
 * Produces random company names through RandomSource's other source, passing the companyArea text
 * only when the hasArea checkbox is set. hasArea is cached by doInitLocalField, so a change to it
 * takes effect only after initLocalField runs again; the area text itself is read from the config
 * on every call.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.RandomSource;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

public class CompanyGenerator extends AbstractGenerator {

	public static final String GEN_CONF_HAS_AREA = "hasArea";

	public static final String GEN_CONF_COMPANY_AREA = "companyArea";

	private boolean hasArea = false;

	public CompanyGenerator() {
		super();
	}

	@Override
	public String getGeneratorName() {
		return "GEN_COMPANY";
	}

	@Override
	protected Object doGenerate() {
		// Without an area, the empty string is passed instead of the stored text.
		return RandomSource.otherSource()
				.randomCompanyName(hasArea ? defaultGeneratorConfig.getPropertyValue(GEN_CONF_COMPANY_AREA).toString() : "");
	}

	
	@Override
	protected void doInitLocalField() {
		this.hasArea = (boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_HAS_AREA);
	}

	@Override
	protected void subInitKeys() {
		defaultGeneratorConfig.addKey(GEN_CONF_HAS_AREA, false, Messages.getMessage("manager.service.generate.generator.text.has_area"), PropertyWidgetType.CHECKBOX);
		defaultGeneratorConfig.addKey(GEN_CONF_COMPANY_AREA, "", Messages.getMessage("manager.service.generate.generator.text.company_area"), PropertyWidgetType.TEXT);
	}

	@Override
	protected void subReset() {
		defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_HAS_AREA);
		defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_COMPANY_AREA);
	}

	@Override
	protected boolean subWidgetEnable(String key) {
		// The area text field is enabled only while hasArea is checked; every other key stays
		// enabled.
		if (GEN_CONF_COMPANY_AREA.equals(key)) {
			return (boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_HAS_AREA);
		}
		return true;
	}

}
