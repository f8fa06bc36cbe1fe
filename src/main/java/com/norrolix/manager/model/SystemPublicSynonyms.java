package com.norrolix.manager.model;

/**
 * 表示技术公共同义词和系统公共同义词的虚拟PACKAGE对象
 */
public class SystemPublicSynonyms extends DatabaseObject {

}
