package com.norrolix.manager.model;

/**
 * A data type alias as the data type alias DAO reads it.
 */
public class DataTypeAlias extends Alias {
}
