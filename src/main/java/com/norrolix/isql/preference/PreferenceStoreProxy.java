/*
 * An in-memory store that copies the default and the current value of each given key from a parent
 * store when it is built. Its save does nothing, so edits stay in this object.
 */
package com.norrolix.isql.preference;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * 设置选提代理,用于参数的保存与取消保存
 * 
 */
public class PreferenceStoreProxy extends PreferenceStore {

	private IPreferenceStore parentPreferenceStore;
	private String[] keys;

	public PreferenceStoreProxy(IPreferenceStore parentPreferenceStore, String[] keys) {
		this.parentPreferenceStore = parentPreferenceStore;
		this.keys = keys;
		// Must run after both fields are set, because it loops over keys and reads the parent.
		initialize();
	}

	private void initialize() {
		for (String key : keys) {
			// Values are copied as strings, so typed settings are carried in their string form.
			setDefault(key, parentPreferenceStore.getDefaultString(key));
			setValue(key, parentPreferenceStore.getString(key));
		}
	}

	@Override
	public void save() {
		// do nothing
	}

}
