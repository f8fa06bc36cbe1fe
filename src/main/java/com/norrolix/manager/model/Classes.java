/*
 * Subclass of Packages that adds no members, so it behaves exactly like Packages under a distinct
 * type.
 */
package com.norrolix.manager.model;

public class Classes extends Packages
{
}
