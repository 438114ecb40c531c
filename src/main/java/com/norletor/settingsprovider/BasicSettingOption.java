/*
 * A two-column option row kept in an insertion-ordered map, so id always precedes value in both
 * the key set and the serialized row.
 */
package com.norletor.settingsprovider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An option made of a key, given in the "id" column, and its value, in the "value" column.
 */
public class BasicSettingOption implements SettingsExtendedOption {

	private final Map<String, Object> row = new LinkedHashMap<>();

	public BasicSettingOption(String key, Object value) {
		row.put("id", key);
		row.put("value", value);
	}

	@Override
	public Set<String> getKeySet() {
		return row.keySet();
	}

	@Override
	public Map<String, Object> serialize() {
		// The live map is returned, not a copy.
		return row;
	}
}
