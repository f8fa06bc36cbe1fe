/*
 * Lists the system packages, changes whether one is enabled, and holds a fixed set of package
 * names in SYSTEM_PACKAGES. The array is shared by every implementation, since interface fields
 * are implicitly static and final.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.SystemPackage;

import java.util.List;

public interface ISystemPackageDao {
	/**
	 * Returns SystemPackage objects, the same model type that the constant array holds.
	 */
	public List<SystemPackage> getSystemPackages();
	/**
	 * Takes the package and the wanted state through isEnable, and returns a SystemPackage rather
	 * than nothing, so callers get an object back after the change.
	 */
	public SystemPackage changeSystemPackageStatus(SystemPackage systemPackage,boolean isEnable);
	/**
	 * Each entry is built from its name alone through a one-argument constructor. Every name
	 * carries either the DBMS_ or the UTL_ prefix, and the two groups are interleaved rather than
	 * sorted.
	 */
	public static SystemPackage[] SYSTEM_PACKAGES = new SystemPackage[] { 
		new SystemPackage("DBMS_ADVANCED_REWRITE"), 
		new SystemPackage("DBMS_ALERT"), 
		new SystemPackage("DBMS_BINARY"), 
		new SystemPackage("DBMS_LOB"), 
		new SystemPackage("DBMS_LOCK"), 
		new SystemPackage("DBMS_LOGMNR"), 
		new SystemPackage("DBMS_METADATA"), 
		new SystemPackage("DBMS_MVIEW"), 
		new SystemPackage("DBMS_OBFUSCATION_TOOLKIT"), 
		new SystemPackage("DBMS_OUTPUT"), 
		new SystemPackage("DBMS_PAGE"), 
		new SystemPackage("DBMS_PIPE"), 
		new SystemPackage("DBMS_RANDOM"), 
		new SystemPackage("DBMS_RLS"), 
		new SystemPackage("DBMS_SESSION"), 
		new SystemPackage("DBMS_SPACE"), 
		new SystemPackage("DBMS_SQL"), 
		new SystemPackage("DBMS_SQLTUNE"), 
		new SystemPackage("DBMS_TRANSACTION"),
		new SystemPackage("DBMS_STATS"),
		new SystemPackage("DBMS_UTILITY"), 
		new SystemPackage("DBMS_XMLGEN"), 
		new SystemPackage("UTL_ENCODE"), 
		new SystemPackage("UTL_FILE"), 
		new SystemPackage("UTL_INADDR"), 
		new SystemPackage("UTL_MAIL"), 
		new SystemPackage("UTL_MATCH"), 
		new SystemPackage("UTL_RAW"), 
		new SystemPackage("UTL_TCP"), 
		new SystemPackage("UTL_URL"),
		new SystemPackage("UTL_SMTP"),
		new SystemPackage("UTL_HTTP"),
		new SystemPackage("UTL_I18N"),
		new SystemPackage("DBMS_ERRLOG"),
		new SystemPackage("DBMS_AQADM"),
		new SystemPackage("DBMS_AQ"),
		new SystemPackage("DBMS_SQLTUNE"),
		new SystemPackage("DBMS_CRYPTO"),
		new SystemPackage("UTL_COMPRESS"),
		new SystemPackage("DBMS_APPLICATION_INFO"),
		new SystemPackage("DBMS_REDEFINITION"),
		new SystemPackage("DBMS_XA"),
		new SystemPackage("DBMS_XPLAN"),
		new SystemPackage("DBMS_FLASHBACK"),
		new SystemPackage("DBMS_ROWID"),
		new SystemPackage("DBMS_ADVISOR"),
		new SystemPackage("DBMS_XSLPROCESSOR"),
		new SystemPackage("DBMS_PROFILER")};
}
