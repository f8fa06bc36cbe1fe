/*
 * A TableSpace subclass for huge tablespaces that adds no members.
 */
package com.norrolix.manager.model;

public class HugeTableSpace extends TableSpace {

}
