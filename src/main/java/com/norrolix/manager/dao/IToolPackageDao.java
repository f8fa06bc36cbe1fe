/*
 * Holds the fixed catalogue of database tool packages and the contract for listing them and
 * switching one on or off. Each ToolPackage is built from a display name, a call of one stored
 * procedure with argument 1, a call of the same procedure with argument 0, and a select statement
 * that checks the package. The three arrays split the catalogue by login role into a full list, a
 * two-entry list and a thirteen-entry list, and the three no-argument getters line up with them by
 * name.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.ToolPackage;

import java.util.List;

public interface IToolPackageDao {

	/**
	 * Full catalogue of sixteen entries, in the order written. The SCHEDULER and DATAMINING
	 * entries have no check function of their own: both select the same function and pass the
	 * package name as a quoted string literal. The geo2, raster, topology and route statements are
	 * written in lower case and the rest in upper case, and each string is stored exactly as
	 * written.
	 */
	public static final ToolPackage[] TOOL_PACKAGES = new ToolPackage[] {
			new ToolPackage("INFORMATION SCHEMA", "call SP_INIT_INFOSCH(1)",
					"call SP_INIT_INFOSCH(0)", "select SF_CHECK_INFOSCH()"),
			new ToolPackage("AGENT SYSTEM", "call SP_INIT_JOB_SYS(1)",
					"call SP_INIT_JOB_SYS(0)", "select SP_CHECK_JOB_SYS()"),
			new ToolPackage("ALIAS SYSTEM", "call SP_INIT_DTYPE_SYS(1)",
					"call SP_INIT_DTYPE_SYS(0)", "select SF_CHECK_DTYPE_SYS()"),
			new ToolPackage("DEBUG SYSTEM", "call SP_INIT_DBG_SYS(1)",
					"call SP_INIT_DBG_SYS(0)", "select SF_CHECK_DBG_SYS()"),
			new ToolPackage("CPT SYSTEM", "call SP_INIT_CPT_SYS(1)",
					"call SP_INIT_CPT_SYS(0)", "select SF_CHECK_CPT_SYS()"),
			new ToolPackage("GEOGRAPHY SYSTEM", "call SP_INIT_GEO_SYS(1)",
					"call SP_INIT_GEO_SYS(0)", "select SF_CHECK_GEO_SYS()"),
                    new ToolPackage("GEOGRAPHY SYSTEM2", "call sp_init_geo2_sys(1)",
                                    "call sp_init_geo2_sys(0)","select sf_check_geo2_sys()"),
                    new ToolPackage("RASTER SYSTEM", "call sp_init_raster_sys(1)",
                                    "call sp_init_raster_sys(0)","select sf_check_raster_sys()"),
                    new ToolPackage("TOPOLOGY SYSTEM", "call sp_init_topology_sys(1)",
                                    "call sp_init_topology_sys(0)","select sf_check_topology_sys()"),
                    new ToolPackage("ROUTE SYSTEM", "call sp_init_route_sys(1)",
                                    "call sp_init_route_sys(0)","select sf_check_route_sys()"),
			new ToolPackage("SYSTEM VIEWS", "call SP_CREATE_SYSTEM_VIEWS(1)",
					"call SP_CREATE_SYSTEM_VIEWS(0)", "select SF_CHECK_SYSTEM_VIEWS()"),
			new ToolPackage("SYSTEM PACKAGES", "call SP_CREATE_SYSTEM_PACKAGES(1)",
                            "call SP_CREATE_SYSTEM_PACKAGES(0)", "select SF_CHECK_SYSTEM_PACKAGES()"),
			new ToolPackage("AWR PACKAGES", "call SP_INIT_AWR_SYS(1)",
							"call SP_INIT_AWR_SYS(0)", "select SF_CHECK_AWR_SYS()"),
			new ToolPackage("SCHEDULER PACKAGES", "call SP_INIT_DBMS_SCHEDULER_SYS(1)",
							"call SP_INIT_DBMS_SCHEDULER_SYS(0)", "select SF_CHECK_SYSTEM_PACKAGE('DBMS_SCHEDULER')"),
			new ToolPackage("SPHERICAL SYSTEM", "call SP_INIT_SPHERICAL_SYS(1)",
							"call SP_INIT_SPHERICAL_SYS(0)", "select SF_CHECK_SPHERICAL_SYS()"),
			new ToolPackage("DATAMINING SYSTEM", "call SP_INIT_DBMS_DATAMINING_SYS(1)",
							"call SP_INIT_DBMS_DATAMINING_SYS(0)", "select SF_CHECK_SYSTEM_PACKAGE('DBMS_DATAMINING')")
            };
	
	
	/**
	 * Role-specific subset holding only the AGENT and CPT entries. They are new objects that
	 * repeat the full catalogue's strings rather than references to its entries, so a change to
	 * one entry's statements must be made in every array that lists it.
	 */
	public static final ToolPackage[] TOOL_PACKAGES_SYSDBA = new ToolPackage[] {
			new ToolPackage("AGENT SYSTEM", "call SP_INIT_JOB_SYS(1)",
					"call SP_INIT_JOB_SYS(0)", "select SP_CHECK_JOB_SYS()"),
			new ToolPackage("CPT SYSTEM", "call SP_INIT_CPT_SYS(1)",
					"call SP_INIT_CPT_SYS(0)", "select SF_CHECK_CPT_SYS()")
	};
	

	/**
	 * Thirteen entries: the full catalogue minus INFORMATION SCHEMA, CPT and ROUTE, in the same
	 * relative order. Like the other subset, its entries are separate objects that duplicate the
	 * full list's strings.
	 */
	public static final ToolPackage[] TOOL_PACKAGES_SYSDBO = new ToolPackage[] {
			new ToolPackage("AGENT SYSTEM", "call SP_INIT_JOB_SYS(1)",
					"call SP_INIT_JOB_SYS(0)", "select SP_CHECK_JOB_SYS()"),
			new ToolPackage("ALIAS SYSTEM", "call SP_INIT_DTYPE_SYS(1)",
					"call SP_INIT_DTYPE_SYS(0)", "select SF_CHECK_DTYPE_SYS()"),
			new ToolPackage("DEBUG SYSTEM", "call SP_INIT_DBG_SYS(1)",
					"call SP_INIT_DBG_SYS(0)", "select SF_CHECK_DBG_SYS()"),
			new ToolPackage("GEOGRAPHY SYSTEM", "call SP_INIT_GEO_SYS(1)",
					"call SP_INIT_GEO_SYS(0)", "select SF_CHECK_GEO_SYS()"),
            new ToolPackage("GEOGRAPHY SYSTEM2", "call sp_init_geo2_sys(1)",
                            "call sp_init_geo2_sys(0)","select sf_check_geo2_sys()"),
            new ToolPackage("RASTER SYSTEM", "call sp_init_raster_sys(1)",
                            "call sp_init_raster_sys(0)","select sf_check_raster_sys()"),
            new ToolPackage("TOPOLOGY SYSTEM", "call sp_init_topology_sys(1)",
                            "call sp_init_topology_sys(0)","select sf_check_topology_sys()"),
			new ToolPackage("SYSTEM VIEWS", "call SP_CREATE_SYSTEM_VIEWS(1)",
					"call SP_CREATE_SYSTEM_VIEWS(0)", "select SF_CHECK_SYSTEM_VIEWS()"),
            new ToolPackage("SYSTEM PACKAGES", "call SP_CREATE_SYSTEM_PACKAGES(1)",
                            "call SP_CREATE_SYSTEM_PACKAGES(0)", "select SF_CHECK_SYSTEM_PACKAGES()"),
			new ToolPackage("AWR PACKAGES", "call SP_INIT_AWR_SYS(1)",
							"call SP_INIT_AWR_SYS(0)", "select SF_CHECK_AWR_SYS()"),
            new ToolPackage("SCHEDULER PACKAGES", "call SP_INIT_DBMS_SCHEDULER_SYS(1)",
                            "call SP_INIT_DBMS_SCHEDULER_SYS(0)", "select SF_CHECK_SYSTEM_PACKAGE('DBMS_SCHEDULER')"),
            new ToolPackage("SPHERICAL SYSTEM", "call SP_INIT_SPHERICAL_SYS(1)",
                            "call SP_INIT_SPHERICAL_SYS(0)", "select SF_CHECK_SPHERICAL_SYS()"),
            new ToolPackage("DATAMINING SYSTEM", "call SP_INIT_DBMS_DATAMINING_SYS(1)",
                            "call SP_INIT_DBMS_DATAMINING_SYS(0)", "select SF_CHECK_SYSTEM_PACKAGE('DBMS_DATAMINING')")
			};

	/**
	 * Takes no arguments and returns a List, unlike the arrays above.
	 */
	public List<ToolPackage> getToolPackages();
	
	public List<ToolPackage> getToolPackagesForSysdba();
	
	public List<ToolPackage> getToolPackagesForSysdbo();

	/**
	 * Takes a whole ToolPackage rather than its name, so the caller passes an entry that carries
	 * both procedure calls and the check query.
	 */
	public void changeToolPackageStatus(ToolPackage tp, boolean enable);

	/**
	 * Overload of the no-argument getter that adds a package-name filter, a state flag, a start
	 * and limit window given as longs, and an OrderByObject for sorting.
	 */
	public List<ToolPackage> getToolPackages(String pkgName, boolean isEnable,
			long start, long limit, OrderByObject orderByObj);
	

}
