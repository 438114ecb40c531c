/*
 * Builds every content URI of a settings provider from a caller-supplied base. A null section
 * means the top level; otherwise sectionUri inserts sections/<section>, and all field-level
 * builders start from it. Option and attribute URIs add one segment to the field URI. Validation
 * keeps the field out of the path and puts the section right after validate.
 */
package com.norletor.settingsprovider;

import android.net.Uri;

import com.norletor.settingsprovider.fields.VariableFieldAttr;

/**
 * The URIs of a settings provider, built on its base URI. A field of a nested section lives under
 * "sections/&lt;section&gt;", a top level field directly under the base:
 * <ul>
 * <li>info: the provider's identifier info</li>
 * <li>fields, sections/&lt;s&gt;/fields: the setting list</li>
 * <li>fields/&lt;f&gt;, sections/&lt;s&gt;/fields/&lt;f&gt;: one field, and its options below it</li>
 * <li>validate, validate/&lt;s&gt;: validation, with the field ID as the selection</li>
 * </ul>
 * "*" may be given as a section or field to build a UriMatcher pattern.
 */
public final class SettingsProviderContract {

	/**
	 * Only static builders are offered; no instances are made.
	 */
	private SettingsProviderContract() {
	}

	public static Uri providerInfoEndpoint(Uri base) {
		return base.buildUpon().appendPath("info").build();
	}

	public static Uri settingListUri(Uri base) {
		return settingListUri(base, null);
	}

	public static Uri settingListUri(Uri base, String section) {
		return sectionUri(base, section).appendPath("fields").build();
	}

	public static Uri fieldUri(Uri base, String section, String field) {
		// With section s and field f this gives base/sections/s/fields/f; with a null section it
		// gives base/fields/f.
		return sectionUri(base, section).appendPath("fields").appendPath(field).build();
	}

	public static Uri fieldOptionsUri(Uri base, String section, String field) {
		return fieldUri(base, section, field).buildUpon().appendPath("options").build();
	}

	public static Uri validationUri(Uri base, String section) {
		Uri.Builder builder = base.buildUpon().appendPath("validate");
		if (section != null) {
			builder.appendPath(section);
		}
		return builder.build();
	}

	public static Uri fieldAttributeURI(Uri base, String section, String field, VariableFieldAttr attr) {
		// The enum constant's name, Value or Flags, becomes the last segment exactly as written.
		return fieldUri(base, section, field).buildUpon().appendPath(attr.name()).build();
	}

	private static Uri.Builder sectionUri(Uri base, String section) {
		Uri.Builder builder = base.buildUpon();
		if (section != null) {
			builder.appendPath("sections").appendPath(section);
		}
		return builder;
	}
}
