package com.norrolix.manager.dao;

import com.norrolix.manager.model.SecurityReport;

/**
 * Read access to database security settings, as a full report or one setting per call.
 */
public interface ISecurityReportDao {
	/**
	 *  Access to database security safe
	 * @return database security safe
	 */
	public SecurityReport getSecurityReport();
	
	/**
	 * Get client method whether to allow remote operating system authentication
	 */
	public boolean getRemoteOsauthEnabled();
	
	/**
	 *  Get account locking policy lock the login failure attempts
	 */
	public int getPwdPolicy();
	
	/**
	 * Gets whether or not the whole auditing
	 */
	public boolean getAuditEnabled();
	
	/**
	 * Get data (password) encryption settings
	 */
	public int getEncryptType();
	
	/**
	 * Whether to support the reuse of the memory space
	 */
	public boolean getObjReuseEnabled();
	
}
