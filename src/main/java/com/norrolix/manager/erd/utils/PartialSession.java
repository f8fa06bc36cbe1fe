/*
 * Serializable snapshot of a Session's connection settings. saveSession copies the fields out of a
 * live Session, and toSession builds a new Session from them, so the settings can be stored and
 * restored later.
 */
package com.norrolix.manager.erd.utils;

import com.norrolix.common.persistence.session.Session;

import java.io.Serializable;
import java.util.Properties;

public class PartialSession implements Serializable {

	private static final long serialVersionUID = 8646638446358000777L;
	/**
	 * Package-private, unlike the other fields; toSession uses it as the sign that a snapshot was
	 * saved.
	 */
	String name;
	private int authType;
	private int osAuthUserType;
	private String host;
	private String port;
	// 用户名
	private String userName;
	// 密码
	private String password;
	private Properties connProps;

	private boolean savePassword;
	// 产品环境，又称生产环境
	private boolean productEnvironment;

	public void saveSession(Session session) {
		name = session.getName();
		authType = session.getAuthType();
		osAuthUserType = session.getOsAuthUserType();
		host = session.getHost();
		port = session.getPort();
		userName = session.getUserName();
		password = session.getPassword();
		connProps = session.getConnProps();
		savePassword = session.isSavePassword();
		productEnvironment = session.isProductEnvironment();
	}

	public Session toSession() {
		Session session = new Session();
		// A null name means nothing named was saved, so a blank Session is returned with none of
		// the other fields set.
		if (name == null) {
			return session;
		}
		session.setName(name);
		session.setAuthType(authType);
		session.setOsAuthUserType(osAuthUserType);
		session.setHost(host);
		session.setPort(port);
		session.setUserName(userName);
		session.setPassword(password);
		session.setConnProps(connProps);
		session.setSavePassword(savePassword);
		session.setProductEnvironment(productEnvironment);
		return session;
	}
}
