/*
 * Holds one generator setting: a fixed key and default value, plus a name, current value and
 * widget type that can all be changed. Equality and hash code cover all five fields, including the
 * current value, so calling setValue changes both.
 */
package com.norrolix.sdk.generate.config;

import java.util.Objects;

/**
 * One setting of a data generator: its key, the name shown for it, its default and current value,
 * and the widget that edits it.
 */
public class GenProperty {

	private final String key;
	private final Object defaultValue;
	private String name;
	private Object value;
	private PropertyWidgetType widgetType;

	public GenProperty(String key, Object defaultValue, String name, PropertyWidgetType widgetType) {
		this.key = key;
		this.defaultValue = defaultValue;
		// The current value starts equal to the default; later setValue calls replace it and leave
		// defaultValue unchanged.
		this.value = defaultValue;
		this.name = name;
		this.widgetType = widgetType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public PropertyWidgetType getWidgetType() {
		return widgetType;
	}

	public void setWidgetType(PropertyWidgetType widgetType) {
		this.widgetType = widgetType;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GenProperty)) {
			return false;
		}
		GenProperty other = (GenProperty) obj;
		// The widget types are compared with == because PropertyWidgetType is an enum.
		return Objects.equals(key, other.key) && Objects.equals(name, other.name)
				&& Objects.equals(defaultValue, other.defaultValue) && Objects.equals(value, other.value)
				&& widgetType == other.widgetType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, name, defaultValue, value, widgetType);
	}

	@Override
	public String toString() {
		// Shows only the key and the current value, so a setting with key "count" and value 10
		// prints as "count=10".
		return key + "=" + value;
	}
}
