/*
 * Builds the security report by reading one V$DM_INI parameter per setting through getParameter.
 * The PWD_POLICY integer is split into its password rules, and a count of SYSMACPLYS rows tells
 * whether label policies exist.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISecurityReportDao;
import com.norrolix.manager.model.SecurityReport;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The security report: the server's security settings read from its parameters (V$DM_INI) and
 * whether label policies exist.
 * @see com.norrolix.manager.dao.ISecurityReportDao
 */
@Service
public class SecurityReportDao extends ToolJdbcDao implements ISecurityReportDao {

	/** PWD_POLICY bits. */
	static final int PWD_NOT_USER_NAME = 0x01;
	static final int PWD_LENGTH_SIX = 0x02;
	static final int PWD_CAPITAL_LETTER = 0x04;
	static final int PWD_DIGIT = 0x08;
	static final int PWD_PUNCTUATION = 0x10;

	@Override
	public SecurityReport getSecurityReport() {
		SecurityReport report = new SecurityReport();
		report.setRemoteOsauthEnabled(getRemoteOsauthEnabled());
		fillPasswordPolicy(report, getPwdPolicy());
		report.setAuditEnabled(getAuditEnabled());
		report.setEncryptType(getEncryptType());
		report.setObjReuseEnabled(getObjReuseEnabled());
		Long policies = select("select count(*) from SYSMACPLYS", AdminSql.firstLong());
		// A null or zero count means no label policy.
		report.setPolicyEnabled(policies != null && policies > 0);
		return report;
	}

	/**
	 * Sets the password rules of the report from the PWD_POLICY bits.
	 */
	static void fillPasswordPolicy(SecurityReport report, int pwdPolicy) {
		// Each rule is one bit; a policy of 10 (0x0A) turns on only the six-character and digit
		// rules, and 0 turns all five off.
		report.setNotIdenticalToUserNameEnabled((pwdPolicy & PWD_NOT_USER_NAME) != 0);
		report.setLengthNoLessThanSixEnabled((pwdPolicy & PWD_LENGTH_SIX) != 0);
		report.setContainCapitalLetterAtLeastEnabled((pwdPolicy & PWD_CAPITAL_LETTER) != 0);
		report.setContainDigitAtLeastEnabled((pwdPolicy & PWD_DIGIT) != 0);
		report.setContainInterpunctionAtLeastEnabled((pwdPolicy & PWD_PUNCTUATION) != 0);
	}

	@Override
	public boolean getRemoteOsauthEnabled() {
		// Any nonzero value, not only 1, counts as enabled; a missing parameter reads as 0 and so
		// as disabled.
		return getParameter("ENABLE_REMOTE_OSAUTH") != 0;
	}

	@Override
	public int getPwdPolicy() {
		return getParameter("PWD_POLICY");
	}

	@Override
	public boolean getAuditEnabled() {
		return getParameter("ENABLE_AUDIT") != 0;
	}

	/**
	 * 0 no encryption of communication, 1 SSL, 2 SSL with client certificates.
	 */
	@Override
	public int getEncryptType() {
		return getParameter("ENABLE_ENCRYPT");
	}

	@Override
	public boolean getObjReuseEnabled() {
		return getParameter("ENABLE_OBJ_REUSE") != 0;
	}

	/**
	 * The integer value of the server parameter; 0 when it is not set.
	 */
	private int getParameter(String name) {
		String value = select("select PARA_VALUE from V$DM_INI where PARA_NAME = ?", new Object[] { name }, new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getString(1) : null;
			}
		});
		value = StringUtil.trimToEmpty(value);
		// For example, " 1 " trims to "1" and gives 1; a missing row, or a value that
		// StringUtil.isInteger rejects, gives 0.
		return StringUtil.isInteger(value) ? Integer.parseInt(value) : 0;
	}
}
