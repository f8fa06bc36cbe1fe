package com.norrolix.manager.model;

/**
 * <p>
 * 说明： Job维护里头树结点节点信息<br>
 * </p>
 */
public class Jobs extends DatabaseObject {
}
