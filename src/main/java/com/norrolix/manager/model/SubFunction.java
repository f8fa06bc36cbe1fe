/*
 * Model type that takes all its state and behavior from SubProcedure.
 */
package com.norrolix.manager.model;

public class SubFunction extends SubProcedure {
}
