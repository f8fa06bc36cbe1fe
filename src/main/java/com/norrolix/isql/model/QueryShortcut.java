/*
 * Holds one static, mutable map from integer keys to query strings.
 */
package com.norrolix.isql.model;

import java.util.HashMap;
import java.util.Map;

public class QueryShortcut {
	public static Map<Integer, String> queryShortcutMap = new HashMap<>();
}
