/*
 * An enum with no constants, so values() returns an empty array.
 */
package com.norrolix.manager.model.erd;

public enum ERDEntityType {
    ;
}
