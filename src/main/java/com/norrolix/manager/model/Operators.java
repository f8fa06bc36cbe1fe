package com.norrolix.manager.model;

/**
 * operator
 */
public class Operators extends DatabaseObject {
}
