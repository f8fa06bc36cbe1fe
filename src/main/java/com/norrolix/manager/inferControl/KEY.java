/*
 * Pairs a key attribute set with the set that depends on it; depOfKey stays empty until
 * setDepOfKey is called.
 */
package com.norrolix.manager.inferControl;

//FD的一些定义
 
public class KEY {
	public MySet keys = new MySet();
	public MySet depOfKey = new MySet();

	public KEY(MySet key) {
		keys = key;
	}

	public void setDepOfKey(MySet depofkey) {
		depOfKey = depofkey;
	}

	public String toString() {
		return "DEP(" + keys.toString() + ") = " + depOfKey.toString();

	}

	/**
	 * Compares only the key sets, so two KEY objects with different depOfKey are still equal.
	 */
	public boolean equals(KEY k) {
		if (this.keys.equals(k.keys)) {
			return true;
		} else {
			return false;
		}
	}


	
}
