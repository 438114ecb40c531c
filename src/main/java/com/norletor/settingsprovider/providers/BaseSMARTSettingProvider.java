/*
 * Answers the identifier info as a one-row MatrixCursor. Subclasses pass a display-name string
 * resource and supply the category and priority; they may also set an icon and a provider lockdown
 * behavior. The row is built at each query from the current values, so a setter takes effect on
 * the next query.
 */
package com.norletor.settingsprovider.providers;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.norletor.settingsprovider.ResourceID;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

/**
 * A settings provider that describes itself at its info endpoint: display name, category,
 * priority in the category, icon and lockdown behavior.
 */
public abstract class BaseSMARTSettingProvider extends BuiltinSMARTSettingProvider {

	/**
	 * The order must match the row built in buildIdentifierInfo.
	 */
	private static final String[] IDENTIFIER_COLUMNS = {
			"displayName",
			"categoryID",
			"priority",
			"iconDrawable",
			"lockdownBehavior"
	};

	private final int displayNameResID;
	/**
	 * 0 means no icon, and iconDrawable is then null.
	 */
	private int iconResID;
	/**
	 * Stays Locked until a subclass changes it.
	 */
	private LockdownBehavior providerLockdownBehavior = LockdownBehavior.Locked;

	protected BaseSMARTSettingProvider(int displayNameResID) {
		this.displayNameResID = displayNameResID;
	}

	/**
	 * @return the ID of the category the provider's settings are shown in
	 */
	protected abstract String getCategoryID();

	/**
	 * @return the provider's position in its category
	 */
	protected abstract int getPriorityInCategory();

	protected void setProviderLockdownBehavior(LockdownBehavior behavior) {
		this.providerLockdownBehavior = behavior;
	}

	protected void setIconResource(int iconResID) {
		this.iconResID = iconResID;
	}

	@Override
	Cursor buildIdentifierInfo() {
		MatrixCursor mx = new MatrixCursor(IDENTIFIER_COLUMNS);
		mx.addRow(new Object[] {
				getContext().getString(displayNameResID),
				getCategoryID(),
				getPriorityInCategory(),
				iconResID != 0 ? new ResourceID(getContext().getPackageName(), iconResID) : null,
				providerLockdownBehavior.toInteger()
		});
		return mx;
	}
}
