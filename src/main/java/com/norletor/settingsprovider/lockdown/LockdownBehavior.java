/*
 * Lists lockdown behaviors with the fixed integers written into cursors, 0 to 2 in declaration
 * order; toInteger returns that number rather than the ordinal.
 */
package com.norletor.settingsprovider.lockdown;

/**
 * How a field behaves while the board's common settings are locked.
 */
public enum LockdownBehavior {
	/** The field cannot be used while locked; the default. */
	Locked(0),
	/** The field stays usable while locked. */
	Accessible(1),
	/** While locked, other users see the device owner's value. */
	OwnerValue(2);

	private final int value;

	LockdownBehavior(int value) {
		this.value = value;
	}

	public int toInteger() {
		return value;
	}
}
