/*
 * Policy-users object with no state beyond what DatabaseObject provides.
 */
package com.norrolix.manager.model;

public class PolicyUsers extends DatabaseObject
{
}
