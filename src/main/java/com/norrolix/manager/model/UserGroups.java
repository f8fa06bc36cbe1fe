package com.norrolix.manager.model;

/**
 * *<p>
 * This class defines UserGroups which is container for the user groups of the user.
 * </p>
 * 
 */
public class UserGroups extends DatabaseObject {
}
