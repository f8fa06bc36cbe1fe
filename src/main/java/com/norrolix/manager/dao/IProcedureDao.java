/*
 * Declares lookup, create, modify, drop and compile for procedures, with an int type or objType
 * argument on the lookups. It also covers external function handling and building a debug call
 * statement. getProcedures by schema, fillProcedure, getParameters and buildDDL carry the
 * NO_TRANSACTION marker. Creating and modifying external functions share one builder,
 * buildExternalFunctionDDL, which takes a bDrop flag.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Schema;

import java.util.List;

public interface IProcedureDao
{
    @TransactionType(value = "NO_TRANSACTION")
    List<Procedure> getProcedures(Schema schema, boolean bStandAlong, int type);

    List<String> getProcedureNames(String user, boolean bRef, int objType);

    List<Procedure> getProcedures(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner, boolean caseSensitiveOwner,
            long startRow, long rowCount, boolean system, int type, OrderByObject orderby);

    int getProceduresCount(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner, boolean caseSensitiveOwner, boolean system, int type);

    @TransactionType(value = "NO_TRANSACTION")
    void fillProcedure(Procedure proc);
    
    void createProcedure(Procedure proc);
    void modifyProcedure(Procedure proc);
    void dropProcedure(Procedure proc);
    
    @TransactionType(value = "NO_TRANSACTION")
    List<Parameter> getParameters(Procedure procedure);

    @TransactionType(value = "NO_TRANSACTION")
    String buildDDL(Procedure procedure, int type);

    /**
     * getDDL is overloaded: one form takes a Procedure, the other a String info argument.
     */
    String getDDL(Procedure procedure);
    
    /**
     * Compile accepts either a Procedure with a debug flag, or owner and object names with an
     * isproc flag and bDebug. Each form has a build method with the same arguments.
     */
    void compileProcedure(Procedure procedure, boolean debug);
    void compileProcedure(String ownerName, String objName, boolean isproc, boolean bDebug);
    String buildCompileProcedureDDL(Procedure procedure, boolean debug);
    String buildCompileProcedureDDL(String ownerName, String objName, boolean isproc, boolean bDebug);
    
    String buildDropDDL(Procedure procedure);
    
    List<ExternalFunction> getExternalFunctions(String schemaName, String procName);
    void createExternalFunction(ExternalFunction efcnObj);
    void modifyExternalFunction(ExternalFunction efcnObj);
    String buildExternalFunctionDDL(ExternalFunction efcnObj, boolean bDrop);
    void createOrReplaceProcedure(String code);
    String getDDL(String info);
    
    String getDebugCallSql(final Procedure proc);
    
}
