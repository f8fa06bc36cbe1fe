/*
 * Marks public synonyms as their own database object type, adding nothing to DatabaseObject.
 */
package com.norrolix.manager.model;

public class PublicSynonyms extends DatabaseObject {

}
