/*
 * Profiles object; all its state and behavior come from DatabaseObject.
 */
package com.norrolix.manager.model;

public class Profiles extends DatabaseObject 
{
    private static final long serialVersionUID = -4242834923255066020L;

}
