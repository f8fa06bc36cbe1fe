/*
 * A Procedures subclass for function collections, adding no members.
 */
package com.norrolix.manager.model;

public class Functions extends Procedures {
}
