/*
 * Carries the mail and SMTP settings of one agent entry. Both passwords live inside
 * CryptFieldModel holders whose string the getters and setters read and write, and clone builds a
 * detached copy.
 */
package com.norrolix.manager.model;

import com.norrolix.common.util.CryptFieldModel;

public class AgentMail extends DatabaseObject {
	/** 登录名 */
	private String loginName;
	/** 登录密码 */
	private CryptFieldModel loginPwd = new CryptFieldModel();
	/** Email地址 */
	private String email;
	/** SMTP服务器 */
	private String smtpServer;
	/** 是否需要认证 */
	private boolean smtpNeedAuth = false;
	/** 用户名 */
	private String smtpUserName;
	/** 密码 */
	private CryptFieldModel smtpPwd = new CryptFieldModel();

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPwd() {
		return loginPwd.getFieldStr();
	}

	/**
	 * The holder object is kept and only its string is replaced, so loginPwd and smtpPwd stay
	 * non-null from construction on.
	 */
	public void setLoginPwd(String loginPwd) {
		this.loginPwd.setFieldStr(loginPwd);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public boolean isSmtpNeedAuth() {
		return smtpNeedAuth;
	}

	public void setSmtpNeedAuth(boolean smtpNeedAuth) {
		this.smtpNeedAuth = smtpNeedAuth;
	}

	public String getSmtpUserName() {
		return smtpUserName;
	}

	public void setSmtpUserName(String smtpUserName) {
		this.smtpUserName = smtpUserName;
	}

	public String getSmtpPwd() {
		return smtpPwd.getFieldStr();
	}

	public void setSmtpPwd(String smtpPwd) {
		this.smtpPwd.setFieldStr(smtpPwd);
	}

	/**
	 * Creates a new AgentMail and copies the fields declared in this class. Each password gets a
	 * new CryptFieldModel built from the current string, so edits to the copy never reach the
	 * source holders, and the null checks fall back to an empty holder.
	 */
	public Object clone() {
		AgentMail mail = new AgentMail();
		mail.loginName = loginName == null ? null : new String(loginName);
		mail.loginPwd = (loginPwd == null) ? new CryptFieldModel() : new CryptFieldModel(loginPwd.getFieldStr());
		mail.email = email == null ? null : new String(email);
		mail.smtpServer = smtpServer == null ? null : new String(smtpServer);
		mail.smtpNeedAuth = smtpNeedAuth;
		mail.smtpUserName = smtpUserName == null ? null : new String(smtpUserName);
		mail.smtpPwd = (smtpPwd == null) ? new CryptFieldModel() : new CryptFieldModel(smtpPwd.getFieldStr());
		return mail;
	}
}
