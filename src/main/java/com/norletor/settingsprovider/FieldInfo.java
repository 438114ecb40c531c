/*
 * Holds one setting field's metadata. ID and type are fixed at construction, flags are an integer
 * bit set edited through setFlag, and lockdown behavior starts as Locked. Category, choices and
 * validation are left to subclasses: getCategory returns null, choices stays null unless set, and
 * isValidationRequired answers whatever isOverrideValidationRequired does, which is false here.
 */
package com.norletor.settingsprovider;

import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import java.util.Map;

/**
 * Describes one setting field: its ID, type, flags, display type, lockdown behavior and options.
 */
public class FieldInfo {

	/**
	 * The kind of value a field holds. An Action has no value: updating it runs the action.
	 */
	public enum Type {
		String,
		Number,
		Boolean,
		Action;

		/**
		 * @return true if options may be added to fields of this type
		 */
		public boolean allowsOptions() {
			// Number and Boolean fields never take options.
			return this == String || this == Action;
		}

		/**
		 * @return true if fields of this type hold a value
		 */
		public boolean hasValue() {
			return this != Action;
		}
	}

	private final String id;
	protected final Type type;
	protected Map<String, Object> choices;
	private int flags;
	private String displayType;
	private LockdownBehavior lockdownBehavior = LockdownBehavior.Locked;

	public FieldInfo(String id, Type type) {
		this.id = id;
		this.type = type;
	}

	public String getID() {
		return id;
	}

	public Type getType() {
		return type;
	}

	public String getCategory() {
		return null;
	}

	/**
	 * @return the bit set of the field's {@link SettingsContract.FieldFlag}s
	 */
	public int getFlags() {
		return flags;
	}

	public void setFlag(SettingsContract.FieldFlag flag, boolean set) {
		if (set) {
			// ORs the flag's bit in: Disabled, bit 1, turns flags 0 into 1.
			flags |= flag.toInteger();
		} else {
			// Masks the bit out, leaving any other bits as they were; clearing an unset flag
			// changes nothing.
			flags &= ~flag.toInteger();
		}
	}

	public boolean isDisabled() {
		// True whenever the Disabled bit is set, regardless of the other bits.
		return (flags & SettingsContract.FieldFlag.Disabled.toInteger()) != 0;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public LockdownBehavior getLockdownBehavior() {
		return lockdownBehavior;
	}

	public void setLockdownBehavior(LockdownBehavior lockdownBehavior) {
		this.lockdownBehavior = lockdownBehavior;
	}

	/**
	 * @return true if a proposed value has to be validated before it is set
	 */
	public boolean isValidationRequired() {
		return isOverrideValidationRequired();
	}

	/**
	 * Subclasses that validate values return true.
	 */
	protected boolean isOverrideValidationRequired() {
		return false;
	}

	public Map<String, Object> getChoices() {
		return choices;
	}
}
