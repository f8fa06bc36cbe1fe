/*
 * Holds the content-assist settings as plain mutable fields behind getters and setters. PromptUtil
 * fills a fresh instance with defaults for each editor type. reset copies all twelve settings from
 * another instance, so an object already handed out, for example through QueryConfig, takes the
 * new values in place.
 */
package com.norrolix.common.sql.assistant.prompt.config;

/**
 * Settings of the content assist.
 */
public class PromptConfig {
	/** proposals starting with the word typed */
	public static final int FILTER_PREFIX = 0;
	/** proposals containing the word typed */
	public static final int FILTER_CONTAINS = 1;
	/** proposals containing the characters typed, in order */
	public static final int FILTER_FUZZY = 2;

	/**
	 * The defaults set this to true.
	 */
	private boolean enable;
	private boolean addDoubleQuote;
	private boolean addTableNameForColumn;
	private boolean maintainColumnCreationOrder;
	private boolean ignoreSchemaName;
	/**
	 * The defaults set 200.
	 */
	private int maxDisplayCount;
	private boolean showInCurSchema;
	/**
	 * The defaults set 1.
	 */
	private int minCharCount;
	/**
	 * The defaults set 2 for the SQL editor (type 0) and 3 for any other type.
	 */
	private int minCharCountForFun;
	/**
	 * The defaults set 300 for type 0 and 500 otherwise.
	 */
	private int delay;
	/**
	 * Holds one of the FILTER_ values; the defaults use FILTER_PREFIX.
	 */
	private int strFilterType;
	/** 0: keywords in upper case, 1: in lower case */
	private int codingStyle;

	/** Takes every setting of other. */
	public void reset(PromptConfig other) {
		// Copies field by field, so a setting added to the class needs its own line here or reset
		// leaves it unchanged; other must not be null.
		enable = other.enable;
		addDoubleQuote = other.addDoubleQuote;
		addTableNameForColumn = other.addTableNameForColumn;
		maintainColumnCreationOrder = other.maintainColumnCreationOrder;
		ignoreSchemaName = other.ignoreSchemaName;
		maxDisplayCount = other.maxDisplayCount;
		showInCurSchema = other.showInCurSchema;
		minCharCount = other.minCharCount;
		minCharCountForFun = other.minCharCountForFun;
		delay = other.delay;
		strFilterType = other.strFilterType;
		codingStyle = other.codingStyle;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isAddDoubleQuote() {
		return addDoubleQuote;
	}

	public void setAddDoubleQuote(boolean addDoubleQuote) {
		this.addDoubleQuote = addDoubleQuote;
	}

	public boolean isAddTableNameForColumn() {
		return addTableNameForColumn;
	}

	public void setAddTableNameForColumn(boolean addTableNameForColumn) {
		this.addTableNameForColumn = addTableNameForColumn;
	}

	public boolean isMaintainColumnCreationOrder() {
		return maintainColumnCreationOrder;
	}

	public void setMaintainColumnCreationOrder(boolean maintainColumnCreationOrder) {
		this.maintainColumnCreationOrder = maintainColumnCreationOrder;
	}

	public boolean isIgnoreSchemaName() {
		return ignoreSchemaName;
	}

	public void setIgnoreSchemaName(boolean ignoreSchemaName) {
		this.ignoreSchemaName = ignoreSchemaName;
	}

	public int getMaxDisplayCount() {
		return maxDisplayCount;
	}

	/**
	 * No range check is made, so a zero or negative count is stored as given.
	 */
	public void setMaxDisplayCount(int maxDisplayCount) {
		this.maxDisplayCount = maxDisplayCount;
	}

	public boolean isShowInCurSchema() {
		return showInCurSchema;
	}

	public void setShowInCurSchema(boolean showInCurSchema) {
		this.showInCurSchema = showInCurSchema;
	}

	public int getMinCharCount() {
		return minCharCount;
	}

	public void setMinCharCount(int minCharCount) {
		this.minCharCount = minCharCount;
	}

	public int getMinCharCountForFun() {
		return minCharCountForFun;
	}

	public void setMinCharCountForFun(int minCharCountForFun) {
		this.minCharCountForFun = minCharCountForFun;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getStrFilterType() {
		return strFilterType;
	}

	public void setStrFilterType(int strFilterType) {
		this.strFilterType = strFilterType;
	}

	public int getCodingStyle() {
		return codingStyle;
	}

	public void setCodingStyle(int codingStyle) {
		this.codingStyle = codingStyle;
	}
}
