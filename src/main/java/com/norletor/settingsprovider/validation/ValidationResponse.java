/*
 * Pairs a fixed response type with extra columns that subclasses add through setField. encode
 * returns a fresh copy in insertion order, so callers can't change the stored columns. Setting a
 * key again keeps its first position but takes the new value.
 */
package com.norletor.settingsprovider.validation;

import com.norletor.settingsprovider.contracts.ValidationContract;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to a validation request: a response type and the columns that go with it.
 */
public class ValidationResponse {

	private final ValidationContract.ResponseType response;
	private final Map<String, Object> fields = new LinkedHashMap<>();

	public ValidationResponse(ValidationContract.ResponseType response) {
		this.response = response;
	}

	public ValidationContract.ResponseType getResponse() {
		return response;
	}

	protected void setField(String key, Object value) {
		fields.put(key, value);
	}

	/**
	 * @return the response's columns and their values, in the order they were set
	 */
	public Map<String, Object> encode() {
		return new LinkedHashMap<>(fields);
	}
}
