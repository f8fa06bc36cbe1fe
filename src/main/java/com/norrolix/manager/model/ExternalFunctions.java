/*
 * A Functions subclass for external functions, adding no members.
 */
package com.norrolix.manager.model;

public class ExternalFunctions extends Functions {
}
