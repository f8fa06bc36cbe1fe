/*
 * Bundles the settings of an object search: the text to look for, four switches that shape
 * matching and results, twenty-two switches naming which kinds of object to include, and an
 * optional date window kept as two strings. Every boolean starts false and every string starts
 * null, so until setters run no switch is on and no text or window is set. The class holds values
 * only and performs no search itself.
 */
package com.norrolix.manager.model;

public class SearchObjectOption {
	/**
	 * 搜索字符串
	 */
	private String searchText;

	/**
	 * 区分大小写
	 */
	private boolean caseSensitive;

	/**
	 * 匹配整个单词
	 */
	private boolean matchWholeWord;

	/**
	 * 正则表达式
	 */
	private boolean regExp;

	/**
	 * 搜索结果中包括定义（仅PL/SQL对象）
	 */
	private boolean includeDefine;

	/**
	 * 表
	 */
	private boolean tableType;

	/**
	 * 视图
	 */
	private boolean viewType;

	/**
	 * 物化视图
	 */
	private boolean mViewType;

	/**
	 * 存储过程
	 */
	private boolean procType;

	/**
	 * 函数
	 */
	private boolean funcType;

	/**
	 * 序列
	 */
	private boolean seqType;

	/**
	 * 触发器
	 */
	private boolean trigType;

	/**
	 * 包
	 */
	private boolean pkgType;

	/**
	 * 类
	 */
	private boolean classType;

	/**
	 * 类型
	 */
	private boolean typeType;

	/**
	 * 同义词
	 */
	private boolean synonymType;

	/**
	 * 域
	 */
	private boolean domainType;

	/**
	 * 上下文
	 */
	private boolean contextType;

	/**
	 * 角色
	 */
	private boolean roleType;

	/**
	 * 用户
	 */
	private boolean userType;

	/**
	 * 模式
	 */
	private boolean schemaType;

	/**
	 * 目录
	 */
	private boolean directoryType;

	/**
	 * 数据库链接
	 */
	private boolean dbLinkType;

	/**
	 * 索引
	 */
	private boolean indexType;

	/**
	 * 键
	 */
	private boolean keyType;

	/**
	 * 约束
	 */
	private boolean constraintType;

	/**
	 * 运算符
	 */
	private boolean operatorType;

	/**
	 * The window bounds are free-form strings, null by default. No date parsing and no check that
	 * afterDate precedes beforeDate happens in this class.
	 */
	private String afterDate;

	private String beforeDate;

	/**
	 * Returned exactly as stored, so null, an empty string and whitespace stay distinct.
	 */
	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/**
	 * caseSensitive, matchWholeWord and regExp are independent switches. Setting one does not
	 * clear the others, so any combination, including regExp with matchWholeWord, can be stored.
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isMatchWholeWord() {
		return matchWholeWord;
	}

	public void setMatchWholeWord(boolean matchWholeWord) {
		this.matchWholeWord = matchWholeWord;
	}

	public boolean isRegExp() {
		return regExp;
	}

	public void setRegExp(boolean regExp) {
		this.regExp = regExp;
	}

	/**
	 * Stored separately from the kind switches; reading or setting it leaves every kind switch
	 * unchanged.
	 */
	public boolean isIncludeDefine() {
		return includeDefine;
	}

	public void setIncludeDefine(boolean includeDefine) {
		this.includeDefine = includeDefine;
	}

	/**
	 * Each kind switch from here on has a plain getter and setter, and none of them touches
	 * another field.
	 */
	public boolean isTableType() {
		return tableType;
	}

	public void setTableType(boolean tableType) {
		this.tableType = tableType;
	}

	public boolean isViewType() {
		return viewType;
	}

	public void setViewType(boolean viewType) {
		this.viewType = viewType;
	}

	/**
	 * The getter and setter for mViewType capitalise the M, giving isMViewType and setMViewType.
	 */
	public boolean isMViewType() {
		return mViewType;
	}

	public void setMViewType(boolean mViewType) {
		this.mViewType = mViewType;
	}

	public boolean isProcType() {
		return procType;
	}

	public void setProcType(boolean procType) {
		this.procType = procType;
	}

	public boolean isFuncType() {
		return funcType;
	}

	public void setFuncType(boolean funcType) {
		this.funcType = funcType;
	}

	public boolean isSeqType() {
		return seqType;
	}

	public void setSeqType(boolean seqType) {
		this.seqType = seqType;
	}

	public boolean isTrigType() {
		return trigType;
	}

	public void setTrigType(boolean trigType) {
		this.trigType = trigType;
	}

	public boolean isPkgType() {
		return pkgType;
	}

	public void setPkgType(boolean pkgType) {
		this.pkgType = pkgType;
	}

	public boolean isClassType() {
		return classType;
	}

	public void setClassType(boolean classType) {
		this.classType = classType;
	}

	public boolean isTypeType() {
		return typeType;
	}

	public void setTypeType(boolean typeType) {
		this.typeType = typeType;
	}

	public boolean isSynonymType() {
		return synonymType;
	}

	public void setSynonymType(boolean synonymType) {
		this.synonymType = synonymType;
	}

	public boolean isDomainType() {
		return domainType;
	}

	public void setDomainType(boolean domainType) {
		this.domainType = domainType;
	}

	public boolean isContextType() {
		return contextType;
	}

	public void setContextType(boolean contextType) {
		this.contextType = contextType;
	}

	public boolean isRoleType() {
		return roleType;
	}

	public void setRoleType(boolean roleType) {
		this.roleType = roleType;
	}

	public boolean isUserType() {
		return userType;
	}

	public void setUserType(boolean userType) {
		this.userType = userType;
	}

	public boolean isSchemaType() {
		return schemaType;
	}

	public void setSchemaType(boolean schemaType) {
		this.schemaType = schemaType;
	}

	public boolean isDirectoryType() {
		return directoryType;
	}

	public void setDirectoryType(boolean directoryType) {
		this.directoryType = directoryType;
	}

	public boolean isDbLinkType() {
		return dbLinkType;
	}

	public void setDbLinkType(boolean dbLinkType) {
		this.dbLinkType = dbLinkType;
	}

	/**
	 * Here indexType is a boolean switch, unlike the int indexType in Restore2 that holds
	 * INDEX_WITH or INDEX_WITHOUT.
	 */
	public boolean isIndexType() {
		return indexType;
	}

	public void setIndexType(boolean indexType) {
		this.indexType = indexType;
	}

	public boolean isKeyType() {
		return keyType;
	}

	public void setKeyType(boolean keyType) {
		this.keyType = keyType;
	}

	public boolean isConstraintType() {
		return constraintType;
	}

	/**
	 * Writes constraintType, which isConstraintType reads back.
	 */
	public void setContraintType(boolean constraintType) {
		this.constraintType = constraintType;
	}

	public boolean isOperatorType() {
		return operatorType;
	}

	public void setOperatorType(boolean operatorType) {
		this.operatorType = operatorType;
	}

	/**
	 * Returns the stored text unchanged; any formatting of the date is up to whoever set it.
	 */
	public String getAfterDate() {
		return afterDate;
	}

	public void setAfterDate(String afterDate) {
		this.afterDate = afterDate;
	}

	public String getBeforeDate() {
		return beforeDate;
	}

	public void setBeforeDate(String beforeDate) {
		this.beforeDate = beforeDate;
	}

}
