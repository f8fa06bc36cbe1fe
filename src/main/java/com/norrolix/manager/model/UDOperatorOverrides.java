/*
 * Declares only a serialVersionUID beyond what DatabaseObject provides.
 */
package com.norrolix.manager.model;

public class UDOperatorOverrides extends DatabaseObject {

    private static final long serialVersionUID = -8521442656536104813L;
}
