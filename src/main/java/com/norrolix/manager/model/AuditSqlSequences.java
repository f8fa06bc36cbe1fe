package com.norrolix.manager.model;

/** 审计信息 */
public class AuditSqlSequences extends DatabaseObject {
}
