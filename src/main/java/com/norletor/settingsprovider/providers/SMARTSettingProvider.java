/*
 * Lets callers add a typed, named field either to the top-level provider or to a nested section.
 */
package com.norletor.settingsprovider.providers;

import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;

public interface SMARTSettingProvider {
    public FieldInfoResource addField(FieldInfo.Type type, String actionID, int nameResID);
}
