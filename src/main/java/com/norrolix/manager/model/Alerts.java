package com.norrolix.manager.model;

/** 预警设置 */
public class Alerts extends DatabaseObject {
}
