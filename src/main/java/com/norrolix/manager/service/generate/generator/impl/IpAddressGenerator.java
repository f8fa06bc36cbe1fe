/*
 * Generates an IP address string whose kind is set by the ipType combo. Public IPv4, private IPv4
 * and IPv6 come from the random library's internet source, while any other choice, including
 * custom, falls through to the inherited regex-based generation. The regexPattern field is
 * editable only when custom is selected, and getRegexPattern supplies the parent with a
 * dotted-quad IPv4 pattern.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.RandomSource;
import com.norrolix.common.i18n.Messages;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

// IP地址生成器, IPv4或IPv6, 公网IP或内网IP
public class IpAddressGenerator extends RegexGenerator {
    /**
     * Option values are localized message texts, so the stored ipType must equal one of these
     * strings in the running locale for doGenerate to match it.
     */
    public static final String IPV4_PRIVATE = Messages.getMessage("manager.service.generate.generator.text.ipv4_private");
    public static final String IPV4_PUBLIC = Messages.getMessage("manager.service.generate.generator.text.ipv4_public");
    public static final String IPV6 = Messages.getMessage("manager.service.generate.generator.text.ipv6");
    public static final String IP_CUSTOM = Messages.getMessage("manager.service.generate.generator.text.ip_custom");
    public static final String GEN_CONF_IP_TYPE = "ipType";
    /**
     * The array order is the order the combo shows; the default set in subInitKeys is the public
     * IPv4 label.
     */
    public static final String[] IP_TYPES = new String[]{IPV4_PUBLIC, IPV4_PRIVATE, IPV6, IP_CUSTOM};

    @Override
    public String getGeneratorName() {
        return "GEN_IP";
    }


    @Override
    protected String doGenerate() {
        String ipType = defaultGeneratorConfig.getPropertyValue(GEN_CONF_IP_TYPE).toString();

        if (IPV4_PUBLIC.equals(ipType)) {
            return RandomSource.internetSource().randomPublicIpv4();
        } else if (IPV4_PRIVATE.equals(ipType)) {
            return RandomSource.internetSource().randomPrivateIpv4();
        } else if (IPV6.equals(ipType)) {
            return RandomSource.internetSource().randomIpV6();
        }
        return super.doGenerate();
    }

    @Override
    protected String getRegexPattern() {
        return "((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))";
    }

    @Override
    protected void subInitKeys() {
        defaultGeneratorConfig.addKey(GEN_CONF_IP_TYPE, IPV4_PUBLIC, Messages.getMessage("manager.service.generate.generator.text.ip_type"), PropertyWidgetType.COMBO);
        super.subInitKeys();
    }

    @Override
    protected void subReset() {
        super.subReset();
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_IP_TYPE);
    }

    @Override
    protected boolean isWidgetEnable(String key) {
        if (key.equals("regexPattern")) {
            // The pattern field is enabled only while the stored type equals the custom label.
            return defaultGeneratorConfig.getPropertyValue(GEN_CONF_IP_TYPE).equals(IP_CUSTOM);
        }
        return super.isWidgetEnable(key);
    }

    @Override
    protected String[] getOptions(String key) {
        if (key.equals(GEN_CONF_IP_TYPE)) {
            return IP_TYPES;
        }
        return super.getOptions(key);
    }

}
