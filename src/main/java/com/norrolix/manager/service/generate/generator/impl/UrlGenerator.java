/*
 * Generates random web URLs: a scheme, a subdomain and a domain suffix drawn from lists, a random
 * label between them, and optionally a path ending in a file name. The subdomain and domain lists
 * are exposed as multi-line text properties, and setProperty and doInitLocalField parse that text
 * back into the lists, keeping both in step. The hasSource checkbox is read from the configuration
 * on each doGenerate call.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.constant.RandomConstant;
import com.apifan.common.random.util.ResourceUtils;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RandomUtils;

public class UrlGenerator extends AbstractGenerator {
	protected List<String> subDomainList;
	protected List<String> domainList;
	/**
	 * Extensions for the final file name; not configurable and not reloaded on reset. The empty
	 * entry allows a name with no extension.
	 */
	protected List<String> resourceSuffix;

	public static final String GEN_CONF_SUB_DOMAIN_TEXT="subDomainText";
	public static final String GEN_CONF_DOMAIN_TEXT="domainText";
	public static final String GEN_CONF_HAS_SOURCE="hasSource";

	@Override
	public String getGeneratorName() {
		return "GEN_URL";
	}

	@Override
	protected void subInitKeys() {
		subDomainList = new ArrayList<>();
		domainList = new ArrayList<>();
		resourceSuffix = new ArrayList<>();
		subDomainList.addAll(Arrays.asList("www", "blog", "bbs", "mail", "shop", "m", "mobile", "wap", "home", "my", "i", "info", "news", "vip",
				"help", "service", "about", "contact", "job", "hr", "career", "download", "app", "game", "pay"));
		// The subdomain list is filled first so that its joined text becomes this key's default
		// value.
		defaultGeneratorConfig.addKey(GEN_CONF_SUB_DOMAIN_TEXT, valueListToText(subDomainList), Messages.getMessage("manager.service.generate.generator.text.sub_domain"),
				PropertyWidgetType.MULTITEXT);
		domainList.addAll(RandomConstant.domainSuffixList);
		defaultGeneratorConfig.addKey(GEN_CONF_DOMAIN_TEXT, valueListToText(domainList), Messages.getMessage("manager.service.generate.generator.text.domain"),
				PropertyWidgetType.MULTITEXT);
		defaultGeneratorConfig.addKey(GEN_CONF_HAS_SOURCE, false, Messages.getMessage("manager.service.generate.generator.text.has_source"),
				PropertyWidgetType.CHECKBOX);

		resourceSuffix.addAll(Arrays.asList("", ".html", ".json", ".xml", ".jpg", ".png", ".gif", ".css", ".js", ".jsp", ".mp3", ".mp4", ".avi", ".flv",
				".swf", ".apk", ".exe", ".zip", ".rar", ".7z", ".tar", ".gz", ".bz2", ".tgz", ".iso", ".img"));
	}

	@Override
	protected void subReset() {
		defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_SUB_DOMAIN_TEXT);
		defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_DOMAIN_TEXT);
		defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_HAS_SOURCE);
		// Restoring the defaults alone would leave the lists stale, so they are reparsed from the
		// restored text.
		doInitLocalField();
	}

	@Override
	public void setProperty(String key, Object value) {
		super.setProperty(key, value);
		if (GEN_CONF_SUB_DOMAIN_TEXT.equals(key)) {
			// The cast assumes String values for both text keys; the base class has already stored
			// the value by this point.
			loadValueFromText(subDomainList, (String) value, System.lineSeparator());
		} else if (GEN_CONF_DOMAIN_TEXT.equals(key)) {
			loadValueFromText(domainList, (String) value, System.lineSeparator());
		}
	}

	@Override
	protected void doInitLocalField() {
		loadValueFromText(subDomainList, defaultGeneratorConfig.getPropertyValue(GEN_CONF_SUB_DOMAIN_TEXT).toString(), System.lineSeparator());
		loadValueFromText(domainList, defaultGeneratorConfig.getPropertyValue(GEN_CONF_DOMAIN_TEXT).toString(), System.lineSeparator());
	}

	@Override
	protected boolean subWidgetEnable(String key) {
		return true;
	}

	protected void loadValueFromText(List<String> valueList, String textContent, String wrap) {
		valueList.clear();
		// wrap is used as a regular expression and must match the separator exactly; split drops
		// trailing empty lines, while empty text yields a single empty entry.
		String[] lines = textContent.split(wrap);
		valueList.addAll(Arrays.asList(lines));
	}

	protected String valueListToText(List<String> valueList) {
		return String.join(System.lineSeparator(), valueList);
	}

	/**
	 * 生成url的中间路径
	 * 
	 * @param level 中间路径的深度
	 */
	public static String urlmidPath(int level) {
		StringBuilder sb = new StringBuilder();
		// x is uniform in 0..level, so level 2 gives zero, one or two segments of 2 to 15
		// alphanumerics each.
		int x = RandomUtils.nextInt(0, level + 1);
		for (int i = 0; i < x; i++) {
			sb.append("/").append(RandomStringUtils.randomAlphanumeric(2, 16));
		}
		return sb.toString();
	}

	@Override
	protected Object doGenerate() {
		String prefix = "http://";
		// Of 0..100, the 34 multiples of 3 (0, 3, ..., 99) select https, about one call in three.
		int x = RandomUtils.nextInt(0, 101);
		if (x % 3 == 0) { // 3的倍数使用https
			prefix = "https://";
		}
		String domain = new StringBuilder().append(RandomStringUtils.randomAlphanumeric(2, 16)).append(".")
				.append(ResourceUtils.getRandomElement(domainList)).toString();
		String subDomain = ResourceUtils.getRandomElement(subDomainList);

		// Gives scheme, subdomain, a dot, 2 to 15 alphanumerics, a dot and a domainList entry.
		String fullUrl = new StringBuilder().append(prefix).append(subDomain).append(".").append(domain).toString();
		if ((Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_HAS_SOURCE)) {
			// Adds up to two directories from urlmidPath(2), then a random 2 to 15 character file
			// name and a resourceSuffix entry.
			return new StringBuilder().append(fullUrl).append(urlmidPath(2)).append("/")
					.append(RandomStringUtils.randomAlphanumeric(2, 16)).append(ResourceUtils.getRandomElement(resourceSuffix)).toString();
		} else {
			return fullUrl;
		}
	}

}
