package com.norrolix.manager.model;

/**
 * *<p>
 * This class defines Users which is container for the users.
 * </p>
 * 
 * 
 */
public class Users extends DatabaseObject {
}
