/*
 * Declares package lookup, text retrieval, create, modify, drop and compile, plus extraction of a
 * package's members. Create and modify pass spec and body source as separate strings and return
 * String[]. Each of them has a build method with the same parameters that returns a list of
 * statements. extractPackageInfo returns void and takes four caller lists, one each for
 * SubVariable, SubProcedure, SubFunction and SubType; one overload also takes a store_content
 * string.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Package;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SubFunction;
import com.norrolix.manager.model.SubProcedure;
import com.norrolix.manager.model.SubType;
import com.norrolix.manager.model.SubVariable;

import java.util.List;

public interface IPackageDao
{
    List<Package> getPackages(Schema schema, boolean isRef, String iniStr, boolean bStaticPkg);

    /**
     * getPackageNames has two overloads, (owner, isRef) and (owner, bNoSys, bRef). Because of the
     * adjacent booleans, the three-argument form is easy to call with the flags swapped.
     */
    List<String> getPackageNames(String owner, boolean isRef);

    /**
     * The paged form puts system after rowCount and adds orderby and bstatic_package. The count
     * drops only paging, order and bstatic_package.
     */
    List<Package> getPackages(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner, boolean caseSensitiveOwner,
            long startRow, long rowCount, boolean system, OrderByObject orderby, boolean bstatic_package);

    int getPackagesCount(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner, boolean caseSensitiveOwner, boolean system);

    List<String> getAllPackageNames(boolean system);

    String getClassName(String name);

    String[] createPackage(Package newPkg, String specsource, String bodysource);

    List<String> buildPackageCreateDDL(Package newPkg, String specsource, String bodysource);

    String[] getPackageText(Package oldpkg);

    String[] getPackageDef(Package oldpkg);

    String[] modifyPackage(Package newpkg, Package oldpkg, String newPkgSpec, String newPkgBody, String oldPkgSpec, String oldPkgBody);

    List<String> buildPackageModifyDDL(Package newpkg, Package oldpkg, String newPkgSpec, String newPkgBody, String oldPkgSpec, String oldPkgBody);

    void dropPackage(Package pkg, boolean droperr);

    String buildDropDDL(Package pkg, boolean droperr);

    String getDDL(Package pkg);

    List<String> getPackageNames(String owner, boolean bNoSys, boolean bRef);

    void extractPackageInfo(Package pkg, List<SubVariable> subVariableList,
            List<SubProcedure> subProcedureList, List<SubFunction> subFunctionList, List<SubType> subTypeList);
    void extractPackageInfo(Package pkg, String store_content, List<SubVariable> subVariableList, List<SubProcedure> subProcedureList,
            List<SubFunction> subFunctionList, List<SubType> subTypeList);
    
    void  compilePackage(Package pkg, boolean bContainBody);
    void  compilePackage(String ownerName, String pkgName, boolean bContainBody);
    String buildCompilePackageDDL(Package pkg, boolean bContainBody);
    String buildCompilePackageDDL(String ownerName, String pkgName, boolean bContainBody);
    
    String getErrorLine(String keyword);
    String getDebugCallSql(final Package pkg, String prc_name, List<String> paramList);
}
