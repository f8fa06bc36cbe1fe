/*
 * Base for program objects; isMultiStatement reports false unless a subclass overrides it.
 */
package com.norrolix.manager.model;

public class Program extends DatabaseObject 
{

    public boolean isMultiStatement(){
        return false;
    }
}
