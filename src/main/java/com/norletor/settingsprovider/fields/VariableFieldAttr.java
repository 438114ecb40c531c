/*
 * The constant names become URI path segments, so renaming one changes the URI.
 */
package com.norletor.settingsprovider.fields;

/**
 * The attributes of a field that can change; a change is notified on the field URI followed by
 * the attribute's name.
 */
public enum VariableFieldAttr {
	Value,
	Flags
}
