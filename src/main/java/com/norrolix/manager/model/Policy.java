/*
 * Policy object; all its state and behavior come from DatabaseObject.
 */
package com.norrolix.manager.model;

public class Policy extends DatabaseObject
{
}
