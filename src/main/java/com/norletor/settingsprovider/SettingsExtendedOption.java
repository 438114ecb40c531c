package com.norletor.settingsprovider;

import java.util.Map;
import java.util.Set;

/**
 * One row of a field's options.
 */
public interface SettingsExtendedOption {

	/**
	 * @return the columns that this option fills
	 */
	Set<String> getKeySet();

	/**
	 * @return the option's values by column
	 */
	Map<String, Object> serialize();
}
