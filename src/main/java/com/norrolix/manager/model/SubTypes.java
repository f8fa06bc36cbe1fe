/*
 * Empty PackageItem subtype; all state and behavior come from the parent.
 */
package com.norrolix.manager.model;

public class SubTypes extends PackageItem {
}
