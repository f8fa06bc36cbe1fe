/*
 * Adds nothing to Table; only its own type sets it apart.
 */
package com.norrolix.manager.model;

public class MViewTable extends Table {
}
