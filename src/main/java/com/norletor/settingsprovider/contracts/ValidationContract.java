/*
 * Holds validation constants; ResponseType gives each answer its integer in the Response column: 0
 * allowed, 1 disallowed, 2 prompt for an error.
 */
package com.norletor.settingsprovider.contracts;

/**
 * Constants of a validation response.
 */
public final class ValidationContract {

	private ValidationContract() {
	}

	/**
	 * The answer in a validation response's "Response" column.
	 */
	public enum ResponseType {
		Allowed(0),
		Disallowed(1),
		PromptForError(2);

		private final int value;

		ResponseType(int value) {
			this.value = value;
		}

		public int toInteger() {
			return value;
		}
	}
}
