/*
 * Policys object, adding no fields or methods to DatabaseObject.
 */
package com.norrolix.manager.model;

public class Policys extends DatabaseObject
{
}
