package com.norrolix.manager.model;

/** 别名管理 */
public class Aliass extends DatabaseObject {
}
