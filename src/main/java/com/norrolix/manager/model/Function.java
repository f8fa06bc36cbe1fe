/*
 * A Procedure subclass for functions, adding no fields or behaviour.
 */
package com.norrolix.manager.model;

public class Function extends Procedure {
}
