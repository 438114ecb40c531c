/*
 * Stand-in for the board platform's com.norletor.commonframework.SMARTPersistenceStorage: the
 * board's persisted hardware and module settings, kept here in Settings.Global (see README).
 * A feature is enabled unless its setting is 0.
 */
package com.norletor.commonframework;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class SMARTPersistenceStorage {

    public static final String BLUETOOTH_ENABLED = "board_bluetooth_enabled";
    public static final String ETHERNET_ENABLED = "board_ethernet_enabled";
    public static final String USB_MASS_STORAGE_ENABLED = "board_usb_mass_storage_enabled";
    public static final String WIFI_ENABLED = "board_wifi_enabled";
    public static final String MIC_ARRAY_ENABLED = "board_mic_array_enabled";
    public static final String NFC_ENABLED = "board_nfc_enabled";
    /** Education, Enterprise, or anything else for neither. */
    public static final String MODULE_TYPE = "board_module_type";
    /** 1 while the board runs without iQ (NoiQ). */
    public static final String IQ_DISABLED = "board_iq_disabled";

    private final ContentResolver resolver;

    private SMARTPersistenceStorage(Context context) {
        resolver = context.getContentResolver();
    }

    public static SMARTPersistenceStorage create(Context context) {
        return new SMARTPersistenceStorage(context);
    }

    public boolean isBluetoothRadioEnabled() {
        return isEnabled(BLUETOOTH_ENABLED);
    }

    public boolean isEthernetEnabled() {
        return isEnabled(ETHERNET_ENABLED);
    }

    public boolean isUsbMassStorageEnabled() {
        return isEnabled(USB_MASS_STORAGE_ENABLED);
    }

    public boolean isWifiRadioEnabled() {
        return isEnabled(WIFI_ENABLED);
    }

    public boolean isMicArrayEnabled() {
        return isEnabled(MIC_ARRAY_ENABLED);
    }

    public boolean isNfcEnabled() {
        return isEnabled(NFC_ENABLED);
    }

    public ModuleType getModuleType() {
        String name = Settings.Global.getString(resolver, MODULE_TYPE);
        for (ModuleType type : ModuleType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return ModuleType.None;
    }

    public boolean isIqDisabled() {
        return Settings.Global.getInt(resolver, IQ_DISABLED, 0) != 0;
    }

    private boolean isEnabled(String name) {
        return Settings.Global.getInt(resolver, name, 1) != 0;
    }
}
