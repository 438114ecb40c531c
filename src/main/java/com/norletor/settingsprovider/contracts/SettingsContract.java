/*
 * Holds setting list constants; FieldFlag maps each flag to its bit in the integer flags column,
 * Disabled being 1.
 */
package com.norletor.settingsprovider.contracts;

/**
 * Constants of the setting list.
 */
public final class SettingsContract {

	private SettingsContract() {
	}

	/**
	 * The bits of a field's "flags" column.
	 */
	public enum FieldFlag {
		Disabled(1);

		private final int bit;

		FieldFlag(int bit) {
			this.bit = bit;
		}

		public int toInteger() {
			return bit;
		}
	}
}
