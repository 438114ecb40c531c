/*
 * Builds the device-information settings page and answers reads, writes and actions for its
 * fields. onCreate registers every field once: board name, build and serial details, panel and
 * hardware facts, a firmware section rebuilt from the update service's list, and legal entries.
 * Two content observers and a connectivity receiver keep firmware rows and network-dependent
 * Disabled flags current after creation. getFieldValue computes values on each read rather than
 * caching them, except the panel configuration. executeAction maps action IDs by suffix to
 * intents, and the scaler-specific license entries follow a board-settings subscription.
 */
package com.norletor.aboutsettingsprovider;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SMARTBuild;
import android.os.SysProperties;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.norletor.aboutsettingsprovider.storage.PrivateStorageInfo;
import com.norletor.aboutsettingsprovider.storage.PublicSdCardStorageInfo;
import com.norletor.aboutsettingsprovider.storage.StorageManagerVolumeProvider;
import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.ModuleType;
import com.norletor.commonframework.SMARTBoardSettings;
import com.norletor.commonframework.SMARTPersistenceStorage;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.metrics.MixPanelEventWrapper;
import com.norletor.commonframework.nfc.NfcUi;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.commonframework.provider.AudioSettings;
import com.norletor.lib.Updater.FirmwareIds;
import com.norletor.lib.Updater.FirmwareObserver;
import com.norletor.lib.Updater.UpdateSettings;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.contracts.ValidationContract;
import com.norletor.settingsprovider.contracts.ValidationContract.ResponseType;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.lockdown.LockdownSharedData;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;
import com.norletor.settingsprovider.providers.SMARTSettingProvider;
import com.norletor.settingsprovider.validation.ErrorPromptValidationResponse;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.ValidationResponse;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class AboutSettingsProvider extends BaseSMARTSettingProvider {
    /**
     * True only on userdebug builds; it gates the board-type row, which is registered in onCreate
     * only when this holds.
     */
    private static final boolean DEBUG_BUILD = Build.TYPE.equals("userdebug");

    private static final String TAG = "AboutSettings";

    /**
     * Prefix of each firmware row ID; the numeric firmware id is appended, and getFieldValue
     * strips this prefix to parse it back.
     */
    private static final String FIRMWARE_VERSION = "firmwareVersion";

    /**
     * Maps firmware id to its row so version-change callbacks can notify the matching field and
     * clearFirmwareInfoSection can remove every row added by addFirmwareField; frontioVersion is
     * not kept here.
     */
    private final Map<Integer, FieldInfoResource> mFirmwareFields = new HashMap<Integer, FieldInfoResource>();

    private SMARTPersistenceStorage mPersistenceStorage;
    /**
     * These field handles are kept because their Disabled flag is toggled later; the scaler and
     * tool-explorer handles stay null when their rows are not registered.
     */
    private FieldInfoResource fieldHelp;
    private FieldInfoResource fieldSendFeedback;
    private FieldInfoResource fieldOpenSourceScaler;
    private FieldInfoResource fieldIPScaler;
    private FieldInfoResource fieldToolExplorer;
    /**
     * Computed once in onCreate and returned unchanged by getFieldValue, so a module-type change
     * is not reflected until the provider is recreated.
     */
    private String mConfiguration;

    /**
     * Created before any field so isBSq can choose the legal layout, but subscribed only at the
     * end of onCreate, once the scaler fields it updates exist.
     */
    private ScalerSettings mScalerSettings;

    public AboutSettingsProvider() {
        super(R.string.provider_display_name_device_info);
    }

    @Override
    protected String getCategoryID() {
        return "system";
    }

    @Override
    public boolean onCreate() {
        super.onCreate();

        // Must be assigned before getConfigurationInfo and getHwInfo run below; both treat a null
        // storage as missing data (iQ only, and no disabled-hardware row).
        mPersistenceStorage = SMARTPersistenceStorage.create(getContext());

        mScalerSettings = new ScalerSettings();

        setProviderLockdownBehavior(LockdownBehavior.Accessible);

        mConfiguration = getConfigurationInfo();

        MixPanelEventWrapper.initializeCommonData(getContext());
        // Event tracking is enabled only when data-usage sharing is on, defaulting to on if the
        // setting is absent.
        MixPanelEventWrapper.setEnabled(AdvancedSettings
                .isShareDataUsageEnabled(getContext(), true));        

        addField(FieldInfo.Type.String, "boardName", R.string.board_name)
                .withDefault(AdvancedSettings.getBoardName(getContext(), null))
                .withValidation(new FieldValidationCallback() {
                    @Override
                    public ValidationResponse validateField(String name, Object value) {

                        // Any non-String value, or a string AdvancedSettings rejects, yields the
                        // error prompt instead of Allowed.
                        if (value instanceof String && AdvancedSettings.isValidBoardName((String) value)) {
                            return new ValidationResponse(ValidationContract.ResponseType.Allowed);
                        } else {
                            return new ErrorPromptValidationResponse(getContext(),
                                    R.string.wrong_board_name_title, R.string.wrong_board_name_text);
                        }
                    }
                }).addSimpleOption("inputMax", 32L);

        // Sampled once for the initial flags; later changes arrive through the connectivity
        // receiver registered near the end of onCreate.
        boolean isNetworkAvailable = Utils.isNetworkAvailable(getContext());
        fieldHelp = addField(FieldInfo.Type.Action, "help", R.string.help_menu_label);
        fieldHelp.withLockdownBehavior(LockdownBehavior.Accessible).setFlag(SettingsContract
                .FieldFlag.Disabled, !isNetworkAvailable);
        fieldSendFeedback = addField(FieldInfo.Type.Action, "feedback", R.string.feedback_label);
        fieldSendFeedback.withLockdownBehavior(LockdownBehavior.Accessible).setFlag(SettingsContract
                .FieldFlag.Disabled, !isNetworkAvailable);

        // Board type is shown only on debug builds, yet getFieldValue still answers "boardType" on
        // any build.
        if (DEBUG_BUILD) {
            addField(
                    FieldInfo.Type.Action, "boardType", R.string.board_type_label,
                    R.string.category_board_details)
                    .withDefault(getBoardType())
                    .withLockdownBehavior(LockdownBehavior.Accessible);
        }

        // A multi-tap on the build number fires the show_hidden intent action; the validation
        // callback always allows it and only records an event.
        addField(
                FieldInfo.Type.Action, "buildNumber", R.string.build_number_label,
                R.string.category_board_details)
                .withDefault(getBuildNumber())
                .addSimpleOption(
                        "action", "norletor.action.commonui.show_hidden")
                .withDisplayType("multitap_intentaction")
                .withLockdownBehavior(LockdownBehavior.Accessible)
                .withValidation(new FieldValidationCallback() {
                    @Override
                    public ValidationResponse validateField(String s, Object o) {
                        MixPanelEventWrapper.track(getContext(), R.string.action_secret_taps_advanced_features);
                        return new ValidationResponse(ValidationContract.ResponseType.Allowed);
                    }
                });
        // Multi-tap here opens the platform settings screen, but validation disallows it while the
        // shared lockdown state is locked, so locked boards cannot reach system settings this way.
        addField(
                FieldInfo.Type.Action, "moduleSerialNumber", R.string.module_serial_number_label,
                R.string.category_board_details)
                .withDefault(Build.getSerial())
                .addSimpleOption(
                        "action", "android.settings.SETTINGS")
                .withDisplayType("multitap_intentaction")
                .withLockdownBehavior(LockdownBehavior.Accessible)
                .withValidation(new FieldValidationCallback() {

                    @Override
                    public ValidationResponse validateField(String panel, Object obj) {
                        ResponseType response = ResponseType.Allowed;
                        if (LockdownSharedData.isLocked(getContext())) {
                            Log.w(TAG, "System settings open action was ignored because of " +
                                    "locked common settings");

                            response = ResponseType.Disallowed;
                        } else {
                            MixPanelEventWrapper.track(getContext(), R.string.action_secret_taps_white_settings);
                        }
                        return new ValidationResponse(response);
                    }
                });
        addField(FieldInfo.Type.Action, "partNumber", R.string.part_number,
                R.string.category_board_details)
                .withDefault(getPartNumber())
                .withLockdownBehavior(LockdownBehavior.Accessible);
        // Panel model name is listed only on scaler boards; getPanelModelName may still yield null
        // when the property is empty.
        if (SMARTBuild.MODEL.isScalerBoard()) {
            addField(FieldInfo.Type.Action, "panelModelName", R.string.panel_model_name,
                    R.string.category_board_details)
                    .withDefault(getPanelModelName())
                    .withLockdownBehavior(LockdownBehavior.Accessible);
        }
        addField(
                FieldInfo.Type.Action, "panelConfiguration", R.string.panel_configuration,
                R.string.category_board_details)
                .withDefault(mConfiguration)
                .withLockdownBehavior(LockdownBehavior.Accessible);
        // Internal memory is listed only on non-AMx models that define memory.advertised_size,
        // which getFieldValue reads on demand.
        if (!SMARTBuild.MODEL.isAMx() && Hardware.value("memory.advertised_size").isDefined()) {
            addField(FieldInfo.Type.Action, "internalMemory", R.string.internal_memory,
                    R.string.category_board_details)
                    .withLockdownBehavior(LockdownBehavior.Accessible);
        }
        if(SMARTBuild.MODEL.isPlatform995()){
            addField(FieldInfo.Type.Action, "storage", R.string.storage_label,
                    R.string.category_board_details)
                    .withLockdownBehavior(LockdownBehavior.Accessible);
        }

        // getHwInfo returns an empty string when every listed feature is enabled, and null with no
        // persistence storage; either way no row is added.
        String hwInfoString = getHwInfo();
        if (!TextUtils.isEmpty(hwInfoString)) {
            addField(
                    FieldInfo.Type.Action, "disabledHW", R.string.disabled_hw,
                    R.string.category_board_details)
                    .withDefault(hwInfoString)
                    .withLockdownBehavior(LockdownBehavior.Accessible);
        }

        // Handler binds to the looper of the thread running onCreate, so the observer callbacks
        // run there and may touch fields without extra locking.
        Handler handler = new Handler();
        // Firmware settings displayed in "Firmware" section
        FirmwareObserver firmwareObserver = new FirmwareObserver(handler) {
            @Override
            public void onFirmwareListChanged() {
                Log.d(TAG, "onFirmwareListChanged");
                // Clear before re-adding. addFirmwareField reuses the ID "firmwareVersion" + id and
                // the frontio field its fixed ID, so stale fields have to be removed first, or a
                // firmware that left the list would keep its row and addField would refuse the ID.
                clearFirmwareInfoSection();
                addFirmwareInfoSection();
                SettingsProviderUtils.refreshUI(getContext());
            }

            @Override
            public void onFirmwareVersionChanged(int firmwareId) {
                Log.d(TAG, "onFirmwareVersionChanged: " + firmwareId);
                FieldInfoResource field = mFirmwareFields.get(firmwareId);
                if (field != null) {
                    notifyFieldValueChanged(field.getID());
                }
            }
        };
        ContentResolver resolver = getContext().getContentResolver();
        // Descendant notifications are on for the versions URI, so per-firmware version updates
        // arrive here, while the list URI is watched only for exact changes.
        resolver.registerContentObserver(
                UpdateSettings.FIRMWARE_VERSIONS_URI, true, firmwareObserver);
        resolver.registerContentObserver(
                UpdateSettings.FIRMWARE_LIST_URI, false, firmwareObserver);
        // Initial build of the firmware section; later rebuilds come from onFirmwareListChanged.
        addFirmwareInfoSection();

        // Legal settings displayed in "Legal" section
        addField(FieldInfo.Type.Action, "eula", R.string.eula_label, R.string.category_legal)
                .withLockdownBehavior(LockdownBehavior.Accessible);

        // On BSq boards the license and IP entries become nested sections with separate entries
        // for the main unit and the scaler; otherwise single rows sit in the legal category and
        // the scaler handles stay null.
        if (mScalerSettings.isBSq()) {
            // Open Source Licenses
            SMARTSettingProvider openSourceNested = addNestedSection("openSourceLicenses",
                    R.string.open_source_licenses_label, LockdownBehavior.Accessible);
            openSourceNested.addField(FieldInfo.Type.Action, "openSourceLicensesAMX0",
                    R.string.iq_open_source_licenses_label)
                    .withLockdownBehavior(LockdownBehavior.Accessible);
            fieldOpenSourceScaler =
                    openSourceNested.addField(FieldInfo.Type.Action,
                            "openSourceLicensesScaler",
                            R.string.scaler_open_source_licenses_label)
                            .withLockdownBehavior(LockdownBehavior.Accessible);

            // Intellectual Property
            SMARTSettingProvider ipNested = addNestedSection("smartIP",
                    R.string.intellectual_property_label, LockdownBehavior.Accessible);
            ipNested.addField(FieldInfo.Type.Action, "amxIP",
                    R.string.iq_intellectual_property_label)
                    .withLockdownBehavior(LockdownBehavior.Accessible);
            fieldIPScaler
                    = ipNested.addField(FieldInfo.Type.Action,
                    "scalerIP", R.string.scaler_intellectual_property_label)
                    .withLockdownBehavior(LockdownBehavior.Accessible);

        } else {
            // Open Source Licenses
            addField(FieldInfo.Type.Action, "openSourceLicensesAMX0",
                    R.string.open_source_licenses_label, R.string.category_legal)
                    .withLockdownBehavior(LockdownBehavior.Accessible);

            addField(FieldInfo.Type.Action, "amxIP", R.string.intellectual_property_label,
                    R.string.category_legal)
                    .withLockdownBehavior(LockdownBehavior.Accessible);
        }

        // Tool explorer appears only when the touchscreen implementation matches; its handle is
        // used later only behind the same check.
        if (isToolExplorerVisible()) {
            fieldToolExplorer = addField(FieldInfo.Type.Action, "toolExplorer", R.string.tool_explorer_tm);
            fieldToolExplorer.withLockdownBehavior(LockdownBehavior.Accessible).setFlag(SettingsContract
                    .FieldFlag.Disabled, !isNetworkAvailable);
        }

        // Regulatory
        if (SMARTBuild.MODEL == ModelType.iQV811 || SMARTBuild.isKashmirK2()
                || SMARTBuild.isKashmirKX() || SMARTBuild.isMXv4()) {
            addField(FieldInfo.Type.Action, "regInfo", R.string.regulatory_info_label,
                R.string.category_legal)
                .withLockdownBehavior(LockdownBehavior.Accessible);
        }

        setIconResource(R.drawable.ic_settings_about);

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Keeps help, feedback and tool-explorer Disabled flags in step with connectivity; the
        // visibility check prevents touching fieldToolExplorer when it was never created.
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNetworkAvailable = Utils.isNetworkAvailable(getContext());
                setFieldDisable(fieldSendFeedback, !isNetworkAvailable);
                setFieldDisable(fieldHelp, !isNetworkAvailable);
                if (isToolExplorerVisible()) {
                    setFieldDisable(fieldToolExplorer, !isNetworkAvailable);
                }
            }
        }, intentFilter);

        // Subscribing last ensures onSettingChanged sees the scaler fields already assigned when
        // they exist.
        mScalerSettings.subscribe();
        return true;
    }

    @Override
    protected int getPriorityInCategory() {
        return 900;
    }

    @Override
    public Object getFieldValue(String field) {
        if (field.equals("boardName")) {
            return AdvancedSettings.getBoardName(getContext(), null);
        } else if (field.equals("boardType")) {
            return getBoardType();
        } else if (field.equals("buildNumber")) {
            return getBuildNumber();
        } else if (field.equals("help")) {
            setFieldDisable(fieldHelp, !Utils.isNetworkAvailable(getContext()));
        } else if (field.equals("feedback")) {
            setFieldDisable(fieldSendFeedback, !Utils.isNetworkAvailable(getContext()));
        } else if (field.endsWith("openSourceLicensesScaler")) {
            setFieldDisable(fieldOpenSourceScaler, mScalerSettings.getScalerLicOpenSrc() == null);
        } else if (field.endsWith("scalerIP")) {
            setFieldDisable(fieldIPScaler, mScalerSettings.getScalerLicIP() == null);
        } else if (field.startsWith(FIRMWARE_VERSION)) {
            // For example "firmwareVersion24" yields 24; any non-numeric suffix would throw
            // NumberFormatException.
            return getFirmwareVersion(Integer.parseInt(
                    field.substring(FIRMWARE_VERSION.length())));
        } else if (field.equals("partNumber")) {
            return getPartNumber();
        } else if (field.equals("panelModelName")) {
            return getPanelModelName();
        } else if (field.equals("panelConfiguration")) {
            return mConfiguration;
        } else if (field.equals("disabledHW")) {
            return getHwInfo();
        } else if (field.equals("frontioVersion")) {
            FrontioVersionInfo fio = getFrontioVersion();
            if (fio != null) {
                return TextUtils.isEmpty(fio.version) ? "0.0.0.0" : fio.version;
            } else {
                return "0.0.0.0";
            }
        } else if(field.equals("toolExplorer")) {
            if(isToolExplorerVisible()) {
                setFieldDisable(fieldToolExplorer, !Utils.isNetworkAvailable(getContext()));
            }
        } else if(field.equals("internalMemory")) {
            // For example an advertised size of 4.0 gives 4,000,000,000 bytes, which Formatter
            // then renders for display.
            final double conversionFactor = 1000.0 * 1000.0 * 1000.0; // Uses decimal, instead of binary.
            final double memoryInGigabytes = Hardware.doubleValue("memory.advertised_size");
            final long memoryInBytes = (long) (memoryInGigabytes * conversionFactor);
            return Formatter.formatFileSize(getContext(), memoryInBytes);
        }else if (field.equals("storage")) {
            StorageManager storageManager = getContext().getSystemService(StorageManager.class);
            StorageManagerVolumeProvider volumeProvider =
                    new StorageManagerVolumeProvider(storageManager);
            PrivateStorageInfo privateStorageInfo =
                    PrivateStorageInfo.getPrivateStorageInfo(getContext(), volumeProvider);
            PublicSdCardStorageInfo sdCardStorageInfo =
                    PublicSdCardStorageInfo.getPublicSdCardStorageInfo(getContext(), volumeProvider);
            // Private and SD card volumes are summed; e.g. a total of 32e9 with 20e9 free gives
            // 12e9 used, passed as the first argument and total as the second to the summary
            // string.
            long totalBytes = privateStorageInfo.totalBytes + sdCardStorageInfo.totalBytes;
            long freeBytes = privateStorageInfo.freeBytes + sdCardStorageInfo.freeBytes;
            long usedBytes = totalBytes - freeBytes;
            String usedAsString = Formatter.formatFileSize(getContext(), usedBytes);
            String totalAsString = Formatter.formatFileSize(getContext(), totalBytes);
            return getContext().getString(R.string.storage_volume_summary,
                    usedAsString,totalAsString);
        }
        return null;
    }

    private boolean isToolExplorerVisible() {
        // nonNullStringValue avoids a null check here; the row is shown only when the
        // implementation string equals "kansas".
        String touchHardwareImplementation = Hardware.nonNullStringValue("touchscreen.$impl");
        return touchHardwareImplementation.equals("kansas");
    }

    /**
     * Setting the flag alone does not refresh the UI; notifying the Flags attribute makes
     * listeners re-read it.
     */
    private void setFieldDisable(FieldInfoResource field, boolean disable) {
        field.setFlag(SettingsContract.FieldFlag.Disabled, disable);
        notifyFieldChanged(field.getID(), VariableFieldAttr.Flags);
    }

    @Override
    public boolean setFieldValue(String field, Object value) {
        // Only the board name is writable; the value is cast to String and the result of
        // AdvancedSettings decides success, while every other field returns false.
        if (field.equals("boardName")) {
            return AdvancedSettings.setBoardName(getContext(), (String) value);
        }

        return false;
    }

    @Override
    protected void executeAction(String action, ContentValues options) {
        if (action.endsWith("openSourceLicensesAMX0")) {
            launchLicenseActivity(
                    "android.settings.LICENSE_BY_SMART", "/system/etc/NOTICE.html.gz",
                    null);
        } else if (action.endsWith("openSourceLicensesScaler")) {
            // The scaler license path comes from board settings and may be null, in which case no
            // license path extra is attached.
            launchLicenseActivity("android.settings.LICENSE_BY_SMART",
                    mScalerSettings.getScalerLicOpenSrc(), null);
        } else if (action.endsWith("amxIP")) {
            launchLicenseActivity("android.settings.INTELLECTUAL_PROPERTY",
            "/system/etc/IP.html.gz", null);
        } else if (action.endsWith("scalerIP")) {
            launchLicenseActivity("android.settings.INTELLECTUAL_PROPERTY",
                    mScalerSettings.getScalerLicIP(), null);
        } else if (action.endsWith("eula")) {
            // The EULA, help, feedback and tool-explorer entries open their URL in a browser when
            // allowed, otherwise an in-package screen for the given action receives the URL.
            launchBrowserWebView(
                "android.settings.END_USER_LICENSE",
                getContext().getResources().getString(R.string.eula_url));
        } else if (action.endsWith("regInfo")) {
            Log.i(TAG, "FIELD_REGULATORY_INFO action");
            launchLicenseActivity(
                "android.settings.REGULATORY_INFO",
                null, null);
        } else if (action.endsWith("help")) {
                launchBrowserWebView("android.settings.HELP_FEEDBACK_WEBVIEW",
                    getContext().getResources().getString(R.string.help_url));
        } else if (action.endsWith("feedback")) {
                launchBrowserWebView("android.settings.HELP_FEEDBACK_WEBVIEW",
                    getContext().getResources().getString(R.string.feedback_url));
        } else if (action.endsWith("toolExplorer")) {
            launchBrowserWebView("android.settings.HELP_FEEDBACK_WEBVIEW",
                getContext().getResources().getString(R.string.tool_explorer_url));
        } else {
            super.executeAction(action, options);
        }
    }

    /**
     * Builds a comma-separated list of disabled features, e.g. Bluetooth and Wi-Fi off gives their
     * two localized labels joined by ", ". The separator is added only after the first entry.
     */
    private String getHwInfo() {

        if (mPersistenceStorage == null) {
            return null;
        }

        final Context context = getContext();

        StringBuilder builder = new StringBuilder();
        if (!mPersistenceStorage.isBluetoothRadioEnabled()) {
            builder.append(context.getString(R.string.bluetooth));
        }
        if (!mPersistenceStorage.isEthernetEnabled()) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(context.getString(R.string.ethernet));
        }
        if (!mPersistenceStorage.isUsbMassStorageEnabled()) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(context.getString(R.string.usb_mass_storage));
        }
        if (!mPersistenceStorage.isWifiRadioEnabled()) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(context.getString(R.string.wi_fi));
        }
        // Mic array is listed only when internal microphones are not reported unavailable, so
        // boards without them never show it as disabled.
        if (!AudioSettings.STATUS_UNAVAILABLE.equals(AudioSettings.getInternalMicrophonesStatus())
                && !mPersistenceStorage.isMicArrayEnabled()) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(context.getString(R.string.mic_array));
        }
        // NFC is listed only when some NFC implementation is supported and NFC is turned off.
        if (!NfcUi.getNfcImplementationsSupported().isEmpty() && !mPersistenceStorage.isNfcEnabled()) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(context.getString(R.string.nfc));
        }
        return builder.toString();
    }

    /**
     * Produces a module prefix plus iQ state, e.g. Education with iQ enabled gives "EDU-iQ",
     * Enterprise with iQ disabled gives "ENT-NoiQ", and null storage gives "iQ".
     */
    private String getConfigurationInfo() {
        StringBuilder sb = new StringBuilder();

        if (mPersistenceStorage != null) {
            ModuleType moduleType = mPersistenceStorage.getModuleType();
            switch (moduleType) {
                case Education:
                    sb.append("EDU-");
                    break;
                case Enterprise:
                    sb.append("ENT-");
                    break;
                default:
                    break;
            }
        }

        sb.append(mPersistenceStorage != null && mPersistenceStorage.isIqDisabled() ? "NoiQ" : "iQ");
        return sb.toString();
    }

    private static String getPanelModelName() {
        // An empty or unset property becomes null rather than an empty string.
        String panelModel = SysProperties.getString("ro.sys.panel.model", "");
        if (!TextUtils.isEmpty(panelModel)) {
            // Found panel model name
            return panelModel;
        } else {
            return null;
        }
    }

    private String getBoardType() {
        // Casper and Moose append the codename in parentheses only when it is non-empty, e.g.
        // "Moose (x)"; AM50 and AM40 append BSq or Gen5, and any other model gives "Unknown".
        String codename = SMARTBuild.getString("ro.sys.panel.codename"); // may be null or empty
        ModelType model = SMARTBuild.MODEL;
        switch (model) {
            case iQV811:
                return "Dragon";
            case iQH811:
                return TextUtils.isEmpty(codename) ? "Casper" : "Casper (" + codename + ")";
            case iQM995:
                return TextUtils.isEmpty(codename) ? "Moose" : "Moose (" + codename + ")";
            case AM50:
                return "AM50 (" + getAMxPanelName() + ")";
            case AM40:
                return "AM40 (" + getAMxPanelName() + ")";
            default:
                return "Unknown";
        }
    }

    private String getAMxPanelName() {
        return mScalerSettings.isBSq() ? "BSq" : "Gen5";
    }

    /**
     * With ADB enabled, each build detail not equal to "unknown" is appended after ", ", e.g.
     * version V with type userdebug and the two other fields unknown gives "V, userdebug".
     */
    private String getBuildNumber() {
        StringBuilder buildInfo = new StringBuilder(SMARTBuild.BUILD_VERSION);
        if(Settings.Global.getInt(getContext().getContentResolver(), Settings.Global
                .ADB_ENABLED, 0) != 0){
            Log.d(TAG, "developer mode. Show build info in Build number");
            if(!Objects.equals(SMARTBuild.BUILD_TYPE, "unknown")) {
                buildInfo.append(", ").append(SMARTBuild.BUILD_TYPE);
            }
            if(!Objects.equals(SMARTBuild.TEAMCITY_PROJECT, "unknown")){
                buildInfo.append(", ").append(SMARTBuild.TEAMCITY_PROJECT);
            }
            if(!Objects.equals(SMARTBuild.TEAMCITY_BUILD_CONFIG, "unknown")){
                buildInfo.append(", ").append(SMARTBuild.TEAMCITY_BUILD_CONFIG);
            }
        }
        return buildInfo.toString();
    }

    private String getPartNumber() {
        // The stored integer packs the part number and a two-digit hardware revision, e.g. 123405
        // formats as "1234-05" and 1207 as "12-07".
        int partNumberAndHwRev = UpdateSettings.getPartNumberAndHwRev(getContext());
        return String.format(
                Locale.getDefault(), "%d-%02d", partNumberAndHwRev / 100, partNumberAndHwRev % 100);
    }

    /**
     * Wraps the board settings store; every accessor tolerates a null store by returning false or
     * null, so callers need no separate availability check.
     */
    private class ScalerSettings extends SMARTBoardSettings.OnSettingChangedListener {

        private final SMARTBoardSettings mBoardSettings;

        ScalerSettings() {
            mBoardSettings = SMARTBoardSettings.create(getContext());
        }

        public boolean isBSq() {
            return mBoardSettings != null && "BSq".equals(mBoardSettings.getDeviceType());
        }

        /**
         * Registers this listener so onSettingChanged fires on later scaler license changes.
         */
        public void subscribe() {
            if (mBoardSettings != null) {
                mBoardSettings.subscribe(this);
            }
        }

        public String getScalerLicOpenSrc() {
            return (mBoardSettings != null)
                    ? (String) mBoardSettings
                    .getOption("SMART_SYSINFO_SCALER_LIC_OPEN_SRC")
                    : null;
        }

        public String getScalerLicIP() {
            return (mBoardSettings != null)
                    ? (String) mBoardSettings
                    .getOption("SMART_SYSINFO_SCALER_LIC_IP")
                    : null;
        }

        /**
         * Re-evaluates only the scaler field whose key changed; the null checks cover non-BSq
         * boards, where those fields were never created.
         */
        @Override
        public void onSettingChanged(String key, Object value) {
            if ("SMART_SYSINFO_SCALER_LIC_OPEN_SRC".equals(key)) {
                if (fieldOpenSourceScaler != null) {
                    setFieldDisable(fieldOpenSourceScaler, getScalerLicOpenSrc() == null);
                }
            } else if ("SMART_SYSINFO_SCALER_LIC_IP".equals(key)) {
                if (fieldIPScaler != null) {
                    setFieldDisable(fieldIPScaler, getScalerLicIP() == null);
                }
            }
        }
    }

    /**
     * Targets only activities in this package; FLAG_ACTIVITY_NEW_TASK is needed because the start
     * comes from a non-activity context, and extra_url is always set even when null.
     */
    private void launchLicenseActivity(String action, String licenseFile, String customUri) {
        Intent intent = new Intent(action);
        intent.setPackage(getContext().getPackageName());
        if (licenseFile != null) {
            intent.putExtra("EXTRA_LICENSE_PATH", licenseFile);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_url", customUri);

        // Resolving first avoids an ActivityNotFoundException when nothing in this package handles
        // the action; in that case the launch is only logged.
        ComponentName comp = intent.resolveActivity(getContext().getPackageManager());
        if (comp == null) {
            Log.e(TAG, "Failed to start license activity: " + action);
            return;
        }
        Log.d(TAG, "Starting license activity: " + comp);
        getContext().startActivity(intent);
    }

    /**
     * A browser view is used only with network up, the browser enabled and NoiQ off; any failing
     * condition falls back to the in-package screen with the URL in extra_url and no license path.
     */
    private void launchBrowserWebView(String action, String customUri) {
        if (Utils.isNetworkAvailable(getContext()) &&
            Utils.isBrowserEnabled(getContext().getContentResolver()) &&
            !Utils.isNoIqEnabled(getContext().getApplicationContext())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(customUri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else {
            launchLicenseActivity(action, null, customUri);
        }
    }

    /**
     * Removes every tracked firmware row and the frontio row so addFirmwareInfoSection can
     * register the same IDs again.
     */
    private void clearFirmwareInfoSection() {
        for (FieldInfoResource field : mFirmwareFields.values()) {
            removeField(field.getID());
        }
        mFirmwareFields.clear();
        removeField("frontioVersion");
    }

    /**
     * Chooses a label per firmware class type; scaler and scaler MCU rows also get a multi-tap
     * action, and class 8 and 10 ids without a known label get no row.
     */
    private void addFirmwareInfoSection() {
        for (Integer firmwareId : UpdateSettings.getFirmwareList(getContext())) {
            switch (FirmwareIds.getClassType(firmwareId)) {
                case 1:
                    addFirmwareField(
                            firmwareId, R.string.touch_controller_version);
                    break;
                case 2:
                    addFirmwareField(
                            firmwareId, R.string.scaler_version_label)
                            .addSimpleOption(
                                    "action",
                                    "com.android.systemui.channels.INTENT_RUN_SETTINGS_BSQ")
                            .addSimpleOption("userId", SettingsProviderUtils.DEFAULT_USER_ID)
                            .withDisplayType("multitap_intentaction");
                    break;
                case 4:
                    addFirmwareField(firmwareId, R.string.scaler_mcu_version_label)
                            .addSimpleOption(
                                    "action",
                                    "com.android.systemui.channels.INTENT_RUN_SETTINGS_BSQ")
                            .addSimpleOption("userId", SettingsProviderUtils.DEFAULT_USER_ID)
                            .withDisplayType("multitap_intentaction");
                    break;
                case 3:
                    addFirmwareField(
                            firmwareId, R.string.pentray_version_label);
                    break;
                case 5:
                    addFirmwareField(
                            firmwareId, R.string.compute_card_version_label);
                    break;
                case 6:
                    addFirmwareField(
                            firmwareId, R.string.home_button_version_label);
                    break;
                case 7:
                    addFirmwareField(firmwareId, R.string.pen_version_label);
                    break;
                // getSmallBoardFirmwareLabel returns 0 for unlisted ids, and the 0 check skips the
                // row instead of passing an invalid resource.
                case 8: {
                    int labelResID = getSmallBoardFirmwareLabel(firmwareId);
                    if (labelResID != 0) {
                        addFirmwareField(firmwareId, labelResID);
                    }
                    break;
                }
                case 9:
                    addFirmwareField(
                            firmwareId, R.string.builtin_microphone_version_label);
                    break;
                case 10: {
                    int labelResID = getSensorFirmwareLabel(firmwareId);
                    if (labelResID != 0) {
                        addFirmwareField(firmwareId, labelResID);
                    }
                    break;
                }
                default:
                    Log.w(TAG, "Unhandled firmware id: " + firmwareId);
                    break;
            }
        }

        // Add fields for controllers that are not handled via Firmware Settings
        addFrontioFirmwareUpdateFields();
    }

    /**
     * Pairs a frontio component name with its version string, which may be empty when the system
     * property is unset.
     */
    private static class FrontioVersionInfo {
        public final String component;
        public final String version;

        public FrontioVersionInfo(String component, String version) {
            this.component = component;
            this.version = version;
        }
    }

    /**
     * Scans the component names in order and returns the first non-empty one whose update object
     * exists, reading its version from sys.frontio.<component>.ver; null when none qualifies.
     */
    private FrontioVersionInfo getFrontioVersion() {
        final Hardware.JsonArray list = Hardware.arrayValue("frontio.$update.$components");
        final int componentCount = list.length();
        for (int i = 0; i < componentCount; i++) {
            final String component = list.get(i).asNonNullString();
            if (!TextUtils.isEmpty(component)) {
                final Hardware.JsonObject componentValue =
                        Hardware.objectValue("frontio.$update." + component);
                if (!componentValue.isNull()) {
                    final String versionNumber =
                            SysProperties.getString("sys.frontio." + component + ".ver", "");
                    return new FrontioVersionInfo(component, versionNumber);
                }
            }
        }

        return null;
    }

    private void addFrontioFirmwareUpdateFields() {
        FrontioVersionInfo fio = getFrontioVersion();
        if (fio == null) {
            return;
        }

        String versionNum = TextUtils.isEmpty(fio.version) ? "0.0.0.0" : fio.version;
        FieldInfoResource field =
                addField(FieldInfo.Type.Action, "frontioVersion",
                        R.string.frontio_firmware_version_label,
                        R.string.category_firmware_details)
                        .withDefault(versionNum)
                        .withLockdownBehavior(LockdownBehavior.Accessible);

        // Add Multi-Tap action
        final String currentApp = Hardware.nonNullStringValue("frontio.$status.$app");
        // Multi-tap launches ACTION_MAIN on the component named by frontio.$status.$app, and is
        // set up only when that value is non-empty.
        if (!TextUtils.isEmpty(currentApp)) {
            field.addSimpleOption("action", Intent.ACTION_MAIN)
                    .addSimpleOption("componentName", currentApp)
                    .withDisplayType("multitap_intentaction");
        }
    }

    /**
     * Builds the row ID from FIRMWARE_VERSION and the id, e.g. 24 becomes "firmwareVersion24", and
     * records the field so later version callbacks and clears can find it.
     */
    private FieldInfoResource addFirmwareField(int firmwareId, int nameResID) {
        String actionID = FIRMWARE_VERSION + firmwareId;
        FieldInfoResource field =
                addField(FieldInfo.Type.Action, actionID,
                        nameResID,
                        R.string.category_firmware_details)
                        .withLockdownBehavior(LockdownBehavior.Accessible);
        mFirmwareFields.put(firmwareId, field);
        return field;
    }

    private String getFirmwareVersion(int firmwareId) {
        String versionNum =
                UpdateSettings.getFirmwareVersion(getContext(), firmwareId);
        if (TextUtils.isEmpty(versionNum)) {
            versionNum = "0.0.0.0";
        }
        return versionNum;
    }

    /**
     * Maps known small-board firmware ids to their label resources; any other id is logged and
     * returns 0, which callers treat as no row.
     */
    private static int getSmallBoardFirmwareLabel(int firmwareId) {
        switch (firmwareId) {
            case 24:
                return R.string.sb_moose_lt8711_15w_label;
            case 25:
                return R.string.sb_moose_lt8711_30w_label;
            case 29:
                return R.string.sb_moose_lt8711_65w_label;
            case 23:
                return R.string.sb_moose_it66311_hdmi_label;
            case 22:
                return R.string.sb_moose_it66311_pc_label;
            case 27:
                return R.string.sb_moose_rts5450_label;
            case 26:
                return R.string.sb_moose_rtd2172_label;
            case 17:
                return R.string.sb_dragon_fl7102_type_c1_label;
            case 18:
                return R.string.sb_dragon_ep9461_usb1_label;
            case 19:
                return R.string.sb_dragon_ep9461_usb2_label;
            case 20:
                return R.string.sb_dragon_ps186_type_c_label;
        }
        Log.w(TAG, "Unknown small board firmware id: " + firmwareId);
        return 0;
    }

    /**
     * Only id 32 has a sensor label; other ids are logged and return 0, so no row is added.
     */
    private static int getSensorFirmwareLabel(int firmwareId) {
        switch (firmwareId) {
            case 32:
                return R.string.sensor_moose_srsm_label;
        }
        Log.w(TAG, "Unknown small board firmware id: " + firmwareId);
        return 0;
    }
}
