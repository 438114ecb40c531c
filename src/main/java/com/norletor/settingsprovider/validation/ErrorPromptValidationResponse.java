/*
 * Builds a validation response of type PromptForError whose dialog title, message and OK button
 * text are stored as named fields through the inherited setField.
 */
package com.norletor.settingsprovider.validation;

import android.content.Context;

import com.norletor.settingsprovider.contracts.ValidationContract;

/**
 * Represents the response returned by validate when the user should be prompted for something
 * using an error dialog.
 */
public class ErrorPromptValidationResponse extends ValidationResponse {

	public ErrorPromptValidationResponse(final Context context, final int titleStrResID, final int dialogStrResID) {
		// Resolves both string resource IDs through the context and passes null as the OK button
		// text.
		this(context.getString(titleStrResID), context.getString(dialogStrResID), null);
	}

	public ErrorPromptValidationResponse(final String title, final String dialogMessage, final String okButtonText) {
		// Both constructors reach this call, so every instance reports PromptForError as its
		// response type.
		super(ValidationContract.ResponseType.PromptForError);
		this.setPromptTitle(title);
		this.setPromptMessage(dialogMessage);
		this.setOKButtonText(okButtonText);
	}

	public void setOKButtonText(final String okText) {
		this.setField("promptOK", okText);
	}

	public void setPromptMessage(final String message) {
		this.setField("promptMessage", message);
	}
	
	public void setPromptTitle(final String title) {
		this.setField("promptTitle", title);
	}
}
