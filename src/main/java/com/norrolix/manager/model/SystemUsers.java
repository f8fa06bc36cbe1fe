package com.norrolix.manager.model;

/**
 * 表示系统用户和系统角色的虚拟PACKAGE对象
 */
public class SystemUsers extends DatabaseObject {

}
