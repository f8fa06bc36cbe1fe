/*
 * Produces random bank card numbers through RandomSource's financial source. The card kind comes
 * from a combo setting whose options are the CARD_TYPES labels, and the position of the stored
 * label in CARD_TYPES picks the kind.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.RandomSource;
import com.apifan.common.random.constant.CreditCardType;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

public class BankCardGenerator extends AbstractGenerator {
	
	public static final String GEN_CONF_CARD_TYPE = "cardType";
	
	public static final String CREDIT_VISA = Messages.getMessage("manager.service.generate.generator.text.credit_visa");
	public static final String CREDIT_MASTER = Messages.getMessage("manager.service.generate.generator.text.credit_master");
	public static final String CREDIT_AMEX = Messages.getMessage("manager.service.generate.generator.text.credit_amex");
	public static final String CREDIT_UNION_PAY = Messages.getMessage("manager.service.generate.generator.text.credit_union_pay");
	public static final String CREDIT_JCB = Messages.getMessage("manager.service.generate.generator.text.credit_icb");
	public static final String DEBIT_CARD = Messages.getMessage("manager.service.generate.generator.text.credit_card");
	
	/**
	 * The order matters: doGenerate maps indexes 0 to 4 to Visa, MasterCard, Amex, UnionPay and
	 * JCB credit numbers, and index 5 to a debit number.
	 */
	public static final String[] CARD_TYPES = { CREDIT_VISA, CREDIT_MASTER, CREDIT_AMEX, CREDIT_UNION_PAY, CREDIT_JCB, DEBIT_CARD };
	
	public BankCardGenerator() {
		super();
	}

	@Override
	public String getGeneratorName() {
		return "GEN_BANKCARD";
	}

	@Override
	protected Object doGenerate() {
		String cardType = defaultGeneratorConfig.getPropertyValue(GEN_CONF_CARD_TYPE).toString();
		int type;
		// Example: the debit label stops the loop at 5. A label not in the array leaves type at 6,
		// which reaches the default branch and returns null.
		for (type = 0; type < CARD_TYPES.length; type++) {
			if (CARD_TYPES[type].equals(cardType)) {
				break;
			}
		}
		switch (type) {
		case 0:
			return RandomSource.financialSource().randomCreditCardNo(CreditCardType.Visa);
		case 1:
			return RandomSource.financialSource().randomCreditCardNo(CreditCardType.MasterCard);
		case 2:
			return RandomSource.financialSource().randomCreditCardNo(CreditCardType.Amex);
		case 3:
			return RandomSource.financialSource().randomCreditCardNo(CreditCardType.UnionPay);
		case 4:
			return RandomSource.financialSource().randomCreditCardNo(CreditCardType.JCB);
		case 5:
			return RandomSource.financialSource().randomDebitCardNo();
		default:
			return null;
		}
	}

	@Override
	protected void subInitKeys() {
		// The first label, Visa, is the default card type, and reset restores it.
		defaultGeneratorConfig.addKey(GEN_CONF_CARD_TYPE, CARD_TYPES[0], Messages.getMessage("manager.service.generate.generator.text.card_type"), PropertyWidgetType.COMBO);
	}

	@Override
	protected void subReset() {
		defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_CARD_TYPE);
	}

	@Override
	protected boolean subWidgetEnable(String key) {
		return true;
	}

	@Override
	protected String[] getOptions(String key) {
		if (key.equals(GEN_CONF_CARD_TYPE)) {
			return CARD_TYPES;
		}
		return super.getOptions(key);
	}
}
