/*
 * Pairs a package name with an integer resource ID and renders them as an android.resource URI
 * string.
 */
package com.norletor.settingsprovider;

/**
 * Names a resource of a package, so that another app can load it. It reads as an
 * android.resource URI, for example "android.resource://com.example/2130837504".
 */
public class ResourceID {

	private final String packageName;
	private final int resID;

	public ResourceID(String packageName, int resID) {
		this.packageName = packageName;
		this.resID = resID;
	}

	@Override
	public String toString() {
		// The ID is written in decimal, with no type or name segment.
		return "android.resource://" + packageName + "/" + resID;
	}
}
