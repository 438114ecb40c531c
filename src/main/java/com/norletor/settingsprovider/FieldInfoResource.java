package com.norletor.settingsprovider;

import android.content.Context;
import android.content.res.Resources;

import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.validation.FieldValidationCallback;

import java.util.LinkedHashMap;

/**
 * The withX and add methods return this so definitions can be chained. Calling the same setter
 * again overwrites the earlier value.
 */
public class FieldInfoResource extends FieldInfo {

	private final Resources res;
	private final int catResID;
	private int resID;
	private int summaryResID;
	private String summaryString;
	private int headerResID;
	private String headerString;
	private int footerResID;
	private String footerString;
	private ResourceID iconID;
	private Object defaultValue;
	private FieldValidationCallback validationCallback;
	private String nameString;
	private boolean queryDefaultUser;

	public FieldInfoResource(Context ctxt, String id, Type type, int resID) {
		// Category 0 means getCategory returns null for fields built with this constructor.
		this(ctxt, id, type, resID, 0);
	}

	public FieldInfoResource(Context ctxt, String id, Type t, int resID, int categoryResID) {
		this(ctxt.getResources(), id, t, resID, categoryResID);
	}

	public FieldInfoResource(Resources res, String id, Type t, int resID, int categoryResID) {
		super(id, t);
		this.res = res;
		this.resID = resID;
		this.catResID = categoryResID;
	}

	/**
	 * Sets the default value for this field.
	 *
	 * @param value value to be set as default
	 * @return {@link FieldInfoResource} object on which method was called
	 */
	public FieldInfoResource withDefault(Object value) {
		this.defaultValue = value;
		return this;
	}

	@Override
	protected boolean isOverrideValidationRequired() {
		return validationCallback != null;
	}

	public String getName() {
		// Name lookup order is the resource id first, then the literal name, then the field id. A
		// resource id of 0 means "not set".
		if (resID != 0) {
			return res.getString(resID);
		}
		if (nameString != null) {
			return nameString;
		}
		return getID();
	}

	/**
	 * Sets the display type for this field.
	 *
	 * @param displayType the display type for this field.
	 * @return {@link FieldInfoResource} object on which method was called.
	 */
	public FieldInfoResource withDisplayType(String displayType) {
		setDisplayType(displayType);
		return this;
	}

	@Override
	public String getCategory() {
		// Strings are fetched from Resources on each call rather than stored, so the result
		// follows the current resource configuration.
		return catResID != 0 ? res.getString(catResID) : null;
	}

	public String getSummary() {
		return getStringValue(summaryResID, summaryString);
	}

	public String getHeader() {
		return getStringValue(headerResID, headerString);
	}

	public String getFooter() {
		return getStringValue(footerResID, footerString);
	}

	private String getStringValue(int resource, String literal) {
		// A nonzero resource id always wins over the literal string, even when both are set.
		if (resource != 0) {
			return res.getString(resource);
		}
		return literal;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public ResourceID getIconResource() {
		return iconID;
	}

	/**
	 * Adds an option to this field.
	 * See also {@link #addSimpleOption(String key, long value)}
	 *
	 * @param key   key of the option
	 * @param value value of the option
	 * @return this fieldInfo to chain calls
	 * @throws IllegalArgumentException if the field type does not allow options
	 */
	public FieldInfoResource addSimpleOption(String key, String value) {
		// The type is checked before the map is created, so a type that rejects options never gets
		// a choices map.
		if (!type.allowsOptions())
			throw new IllegalArgumentException("Field " + getID() + " cannot add options because it is of type " + type);
		if (choices == null) {
			// LinkedHashMap keeps options in the order they were added. Re-adding a key replaces
			// its value but keeps its original position.
			choices = new LinkedHashMap<>();
		}
		choices.put(key, value);
		return this;
	}

	public FieldInfoResource addSimpleOption(String key, long value) {
		if (!type.allowsOptions())
			throw new IllegalArgumentException("Field " + getID() + " cannot add options because it is of type " + type);
		if (choices == null) {
			choices = new LinkedHashMap<>();
		}
		choices.put(key, value);
		return this;
	}

	/**
	 * Sets callback which is invoked when setting the value of this field.
	 *
	 * @param callback callback which is invoked when setting the value of this field.
	 * @return {@link FieldInfoResource} object on which method was called.
	 */
	public FieldInfoResource withValidation(FieldValidationCallback callback) {
		this.validationCallback = callback;
		return this;
	}

	/**
	 * Returns callback which is invoked when setting the value of this field.
	 */
	public FieldValidationCallback getValidationCallback() {
		return validationCallback;
	}

	/**
	 * Sets lockdown behavior for this field.
	 *
	 * @param lockdownBehavior lockdown behavior for this field
	 * @return {@link FieldInfoResource} object on which method was called
	 */
	public FieldInfoResource withLockdownBehavior(LockdownBehavior lockdownBehavior) {
		super.setLockdownBehavior(lockdownBehavior);
		return this;
	}

	public final boolean isQueryDefaultUser() {
		return this.queryDefaultUser;
	}

}
