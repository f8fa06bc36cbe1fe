package com.norrolix.manager.model;

/**
 * 文本数据索引
 */
public class Contexts extends DatabaseObject{
}
