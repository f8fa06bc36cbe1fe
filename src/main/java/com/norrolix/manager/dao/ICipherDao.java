/*
 * Declares a single lookup returning the Cipher list, with no filter.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.Cipher;

import java.util.List;

public interface ICipherDao {
	
	public List<Cipher> getCiphers();
}
