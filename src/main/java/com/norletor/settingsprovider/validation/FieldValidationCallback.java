/*
 * Maps a field ID and a proposed value to the response that a validation query answers with.
 */
package com.norletor.settingsprovider.validation;

/**
 * Decides whether a proposed value, or an action, is allowed for a field.
 */
public interface FieldValidationCallback {
	ValidationResponse validateField(String fieldID, Object value);
}
