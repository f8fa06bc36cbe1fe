/*
 * PackageItem subtype that declares nothing and inherits all of its behavior.
 */
package com.norrolix.manager.model;

public class SubType extends PackageItem {

}
