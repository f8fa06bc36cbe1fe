/*
 * Empty DatabaseObject subtype with only a serialization version id.
 */
package com.norrolix.manager.model;

public class TableSpaceChooseModel extends DatabaseObject {

	private static final long serialVersionUID = -4291363909815220185L;
}
