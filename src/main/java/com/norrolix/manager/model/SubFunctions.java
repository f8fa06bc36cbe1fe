/*
 * Model type adding nothing to SubProcedures, whose behavior it inherits unchanged.
 */
package com.norrolix.manager.model;

public class SubFunctions extends SubProcedures {
}
