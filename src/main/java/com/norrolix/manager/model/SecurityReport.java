/*
 * Holds a set of database security settings as independent boolean flags plus one integer, each
 * read and written through a plain getter and setter with no checks or side effects. The class
 * extends DatabaseObject so it can be handled like other model objects. Nothing ties the flags to
 * one another, so a caller may store any combination. Every flag starts false and encryptType
 * starts at 0 until a setter runs.
 */
package com.norrolix.manager.model;

public class SecurityReport extends DatabaseObject {
	private boolean remoteOsauthEnabled;
	private boolean policyEnabled;
	private boolean auditEnabled;
	/**
	 * These four rule flags are stored apart from policyEnabled, and the class never requires
	 * policyEnabled to be true before any of them is set or read.
	 */
	private boolean notIdenticalToUserNameEnabled;
	private boolean lengthNoLessThanSixEnabled;
	private boolean containCapitalLetterAtLeastEnabled;
	private boolean containDigitAtLeastEnabled;
	private boolean containInterpunctionAtLeastEnabled;
	/**
	 * A raw int with no constants or range check in this class, so whatever value a caller stores
	 * is returned unchanged by getEncryptType.
	 */
	private int encryptType;
	//内存重用功能开启情况
	private boolean objReuseEnabled;

	public boolean isAuditEnabled() {
		return auditEnabled;
	}

	public void setAuditEnabled(boolean auditEnabled) {
		this.auditEnabled = auditEnabled;
	}

	public boolean isContainCapitalLetterAtLeastEnabled() {
		return containCapitalLetterAtLeastEnabled;
	}

	public void setContainCapitalLetterAtLeastEnabled(
			boolean containCapitalLetterAtLeastEnabled) {
		this.containCapitalLetterAtLeastEnabled = containCapitalLetterAtLeastEnabled;
	}

	public boolean isContainDigitAtLeastEnabled() {
		return containDigitAtLeastEnabled;
	}

	public void setContainDigitAtLeastEnabled(boolean containDigitAtLeastEnabled) {
		this.containDigitAtLeastEnabled = containDigitAtLeastEnabled;
	}

	public boolean isContainInterpunctionAtLeastEnabled() {
		return containInterpunctionAtLeastEnabled;
	}

	public void setContainInterpunctionAtLeastEnabled(
			boolean containInterpunctionAtLeastEnabled) {
		this.containInterpunctionAtLeastEnabled = containInterpunctionAtLeastEnabled;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	public boolean isLengthNoLessThanSixEnabled() {
		return lengthNoLessThanSixEnabled;
	}

	public void setLengthNoLessThanSixEnabled(boolean lengthNoLessThanSixEnabled) {
		this.lengthNoLessThanSixEnabled = lengthNoLessThanSixEnabled;
	}

	public boolean isNotIdenticalToUserNameEnabled() {
		return notIdenticalToUserNameEnabled;
	}

	public void setNotIdenticalToUserNameEnabled(
			boolean notIdenticalToUserNameEnabled) {
		this.notIdenticalToUserNameEnabled = notIdenticalToUserNameEnabled;
	}

	public boolean isPolicyEnabled() {
		return policyEnabled;
	}

	public void setPolicyEnabled(boolean policyEnabled) {
		this.policyEnabled = policyEnabled;
	}

	public boolean isRemoteOsauthEnabled() {
		return remoteOsauthEnabled;
	}

	public void setRemoteOsauthEnabled(boolean remoteOsauthEnabled) {
		this.remoteOsauthEnabled = remoteOsauthEnabled;
	}

	public boolean isObjReuseEnabled() {
		return objReuseEnabled;
	}

	public void setObjReuseEnabled(boolean objReuseEnabled) {
		this.objReuseEnabled = objReuseEnabled;
	}
}
