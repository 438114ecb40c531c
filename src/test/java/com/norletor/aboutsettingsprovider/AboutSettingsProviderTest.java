/*
 * Exercises AboutSettingsProvider end to end under Robolectric through a ContentResolver, as the
 * settings UI does. setUp sets the model to iQV811, registers the updater and picker providers and
 * brings the network up. Each test then seeds system properties, global settings, a hardware JSON
 * file or updater rows before calling start, so the provider sees that state when it starts. The
 * helpers turn SettingsProviderContract URIs into single-column reads, ID lists, validation rows,
 * option maps, action updates and change counters. idle drains the main looper so that posted
 * notifications and broadcasts run before asserting.
 */
package com.norletor.aboutsettingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SMARTBuild;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.format.Formatter;

import com.android.settings.provider.SMARTPickerProvider;
import com.norletor.commonframework.ModelType;
import com.norletor.kappsystemupdater.UpdaterProvider;
import com.norletor.lib.Updater.UpdateSettings;
import com.norletor.settingsprovider.SettingsProviderContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives AboutSettingsProvider through a ContentResolver, as the settings UI does.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsProviderTest {

    /**
     * Every query is built on this base, so it must match the authority the provider is registered
     * under.
     */
    static final Uri BASE = Uri.parse("content://com.norletor.aboutsettingsprovider");

    /**
     * Gives each test its own hardware JSON files, which are removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Every test runs as iQV811 unless it calls setModel before start.
        setModel(ModelType.iQV811);
        Robolectric.setupContentProvider(UpdaterProvider.class, UpdateSettings.UPDATER_PROVIDER_URI.getAuthority());
        Robolectric.setupContentProvider(SMARTPickerProvider.class, "com.android.settings.provider.SMARTPickerProvider");
        // The network is up by default, so the help entries start enabled.
        setNetwork(true);
    }

    static void setModel(ModelType model) {
        // Overwrites the static MODEL by reflection; tests call it before start so the provider
        // sees the model from its first query.
        ReflectionHelpers.setStaticField(SMARTBuild.class, "MODEL", model);
    }

    void setNetwork(boolean connected) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Sets a connected Wi-Fi NetworkInfo, or null for no active network.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    void hardware(String json) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The provider finds the hardware JSON through this property, so tests set it before
        // start.
        SystemProperties.set("ro.sys.hardware.json", file.getPath());
    }

    void firmware(int id, String version) {
        ContentValues values = new ContentValues();
        values.put("firmware_id", id);
        values.put("firmware_version", version);
        // Re-inserting an existing ID changes that ID's version, as the firmware test does.
        resolver.insert(UpdateSettings.FIRMWARE_VERSIONS_URI, values);
    }

    void partNumber(int value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        resolver.insert(UpdateSettings.PART_NUMBER_HW_REV_URI, values);
    }

    static void idle() {
        // Runs what was posted to the main looper, such as observer callbacks and broadcast
        // receivers, so the asserts see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    AboutSettingsProvider start() {
        // Call this only after seeding the state that the provider reads.
        return Robolectric.setupContentProvider(AboutSettingsProvider.class);
    }

    /** Reads a column of one field; the section may be null. */
    String read(String section, String field, String column) {
        // Projects one column of the field's row; a missing row fails the assert with the field ID
        // as its message.
        try (Cursor c = resolver.query(SettingsProviderContract.fieldUri(BASE, section, field),
                new String[] {column}, null, null, null)) {
            assertTrue(field, c.moveToFirst());
            return c.getString(0);
        }
    }

    String value(String field) {
        return read(null, field, "value");
    }

    int flags(String section, String field) {
        // Flags arrive as a string; Disabled reads as 1.
        return Integer.parseInt(read(section, field, "flags"));
    }

    List<String> ids(Uri listUri) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = resolver.query(listUri, new String[] {"id"}, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    /** Answers the validation columns of a proposed value. */
    Map<String, String> validate(String section, String field, String value) {
        Map<String, String> row = new HashMap<>();
        // The field ID is the selection and the proposed value its sole argument; multitap and
        // action fields are validated with null.
        try (Cursor c = resolver.query(SettingsProviderContract.validationUri(BASE, section), null,
                field, new String[] {value}, null)) {
            c.moveToFirst();
            // Copies every column by name, so Response can be checked together with promptTitle
            // and promptMessage.
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.put(c.getColumnName(i), c.getString(i));
            }
        }
        return row;
    }

    Map<String, String> options(String section, String field) {
        Map<String, String> options = new HashMap<>();
        try (Cursor c = resolver.query(SettingsProviderContract.fieldOptionsUri(BASE, section, field),
                null, null, null, null)) {
            while (c.moveToNext()) {
                // Keyed by each option's id column; a repeated id keeps the last value.
                options.put(c.getString(c.getColumnIndex("id")), c.getString(c.getColumnIndex("value")));
            }
        }
        return options;
    }

    int execute(String section, String field) {
        // An empty update on an action field runs the action; the tests expect the returned count
        // to be 1.
        return resolver.update(SettingsProviderContract.fieldUri(BASE, section, field), new ContentValues(), null, null);
    }

    /** Counts the changes notified on a field attribute's URI. */
    int[] observe(String section, String field, VariableFieldAttr attr) {
        // A one-element array lets the anonymous observer raise a count that the test reads after
        // idle. With notifyForDescendants false, only changes on exactly this attribute URI count.
        final int[] count = {0};
        resolver.registerContentObserver(SettingsProviderContract.fieldAttributeURI(BASE, section, field, attr),
                false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        count[0]++;
                    }
                });
        return count;
    }

    @Test
    public void infoEndpointDescribesTheProvider() {
        start();
        try (Cursor c = resolver.query(SettingsProviderContract.providerInfoEndpoint(BASE), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("About", c.getString(c.getColumnIndex("displayName")));
            assertEquals("system", c.getString(c.getColumnIndex("categoryID")));
            assertEquals(900, c.getInt(c.getColumnIndex("priority")));
            // The icon comes back as an android.resource URI of this package's drawable.
            assertEquals("android.resource://com.norletor.aboutsettingsprovider/" + R.drawable.ic_settings_about,
                    c.getString(c.getColumnIndex("iconDrawable")));
            // 1 is Accessible, so the About provider stays usable while settings are locked.
            assertEquals(1, c.getInt(c.getColumnIndex("lockdownBehavior")));
        }
    }

    @Test
    public void settingListAnswersEveryFieldInOrder() {
        // Seeded before start so that firmwareVersion1 is already in the list.
        firmware(1, "3.2.1.0");
        start();
        try (Cursor c = resolver.query(SettingsProviderContract.settingListUri(BASE), null, null, null, null)) {
            // Without a projection the list has eleven columns and no value column; value is
            // answered only when projected, as the second query shows.
            assertEquals(11, c.getColumnCount());
            assertEquals(-1, c.getColumnIndex("value"));
            List<String> ids = new ArrayList<>();
            while (c.moveToNext()) {
                ids.add(c.getString(0));
                if ("buildNumber".equals(c.getString(0))) {
                    assertEquals("Action", c.getString(c.getColumnIndex("type")));
                    assertEquals("Build number", c.getString(c.getColumnIndex("name")));
                    assertEquals("Board details", c.getString(c.getColumnIndex("category")));
                    assertEquals("multitap_intentaction", c.getString(c.getColumnIndex("displayType")));
                    assertEquals(1, c.getInt(c.getColumnIndex("lockdownBehavior")));
                }
            }
            // Under this setup, internalMemory, panelModelName, disabledHW and toolExplorer are
            // absent.
            assertEquals(List.of("boardName", "help", "feedback", "buildNumber", "moduleSerialNumber", "partNumber",
                    "panelConfiguration", "firmwareVersion1", "eula", "openSourceLicensesAMX0", "amxIP", "regInfo"), ids);
        }
        try (Cursor c = resolver.query(SettingsProviderContract.settingListUri(BASE), new String[] {"id", "value"},
                null, null, null)) {
            // Position 7 is firmwareVersion1 in the list above.
            c.moveToPosition(7);
            assertEquals("3.2.1.0", c.getString(1));
        }
    }

    @Test
    public void boardDetailsAnswerTheirValues() throws Exception {
        // AM40 is an AMx board: it shows the panel model name and the disabled hardware, but no
        // internal memory.
        setModel(ModelType.AM40);
        // The expected buildNumber joins version, type and build config with commas; the project
        // field is not part of it.
        ReflectionHelpers.setStaticField(SMARTBuild.class, "BUILD_VERSION", "4.1.0");
        ReflectionHelpers.setStaticField(SMARTBuild.class, "BUILD_TYPE", "release");
        ReflectionHelpers.setStaticField(SMARTBuild.class, "TEAMCITY_PROJECT", "unknown");
        ReflectionHelpers.setStaticField(SMARTBuild.class, "TEAMCITY_BUILD_CONFIG", "nightly");
        // With ADB on, buildNumber is the long form; switching ADB off at the end leaves the
        // version alone.
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        SystemProperties.set("ro.sys.panel.model", "IDX75-4");
        // Education with iQ disabled gives panelConfiguration EDU-NoiQ.
        Settings.Global.putString(resolver, "board_module_type", "Education");
        Settings.Global.putInt(resolver, "board_iq_disabled", 1);
        // These three off settings appear in disabledHW in this order: Bluetooth, Wi-Fi,
        // Microphone array.
        Settings.Global.putInt(resolver, "board_bluetooth_enabled", 0);
        Settings.Global.putInt(resolver, "board_wifi_enabled", 0);
        Settings.Global.putInt(resolver, "board_mic_array_enabled", 0);
        // NFC is off, but the hardware lists no NFC implementation, so it is not reported.
        Settings.Global.putInt(resolver, "board_nfc_enabled", 0);
        ShadowBuild.setSerial("SN123");
        // 1032810_05 is the int 103281005; the expected value splits the last two digits off with
        // a hyphen.
        partNumber(1032810_05);
        start();

        assertEquals("4.1.0, release, nightly", value("buildNumber"));
        assertEquals("SN123", value("moduleSerialNumber"));
        assertEquals("1032810-05", value("partNumber"));
        assertEquals("IDX75-4", value("panelModelName"));
        assertEquals("EDU-NoiQ", value("panelConfiguration"));
        assertEquals("Bluetooth, Wi-Fi, Microphone array", value("disabledHW"));
        // AMx boards never show the internal memory, and no build here is userdebug.
        assertFalse(ids(SettingsProviderContract.settingListUri(BASE)).contains("internalMemory"));
        assertFalse(ids(SettingsProviderContract.settingListUri(BASE)).contains("boardType"));

        // Changed after start without a restart, so buildNumber follows ADB at read time.
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 0);
        assertEquals("4.1.0", value("buildNumber"));
    }

    @Test
    public void internalMemoryIsTheAdvertisedSizeInDecimalGigabytes() throws Exception {
        // 4.5 is taken as decimal gigabytes: 4.5 × 1,000,000,000 = 4,500,000,000 bytes.
        hardware("{\"memory\": {\"advertised_size\": 4.5}}");
        start();
        // Compared with Formatter's own output, so the expectation follows the test locale.
        assertEquals(Formatter.formatFileSize(app, 4_500_000_000L), value("internalMemory"));
        // With no module type or iQ setting, panelConfiguration is plain iQ.
        assertEquals("iQ", value("panelConfiguration"));
        assertFalse(ids(SettingsProviderContract.settingListUri(BASE)).contains("panelModelName"));
        assertFalse(ids(SettingsProviderContract.settingListUri(BASE)).contains("disabledHW"));
    }

    @Test
    public void validBoardNameIsStoredAndNotified() {
        start();
        // 0 is Allowed.
        assertEquals("0", validate(null, "boardName", "Lobby").get("Response"));
        // Registered before the update so that its Value notification is counted.
        int[] changes = observe(null, "boardName", VariableFieldAttr.Value);
        ContentValues values = new ContentValues();
        values.put("value", "Lobby");
        // The update returns 1 and writes the name to Settings.Global under BoardName.
        assertEquals(1, resolver.update(SettingsProviderContract.fieldUri(BASE, null, "boardName"), values, null, null));
        // The notification is counted only once the main looper runs.
        idle();
        assertEquals(1, changes[0]);
        assertEquals("Lobby", Settings.Global.getString(resolver, "BoardName"));
        assertEquals("Lobby", value("boardName"));
    }

    @Test
    public void invalidBoardNameGetsAnErrorPrompt() {
        start();
        // A single space and 33 characters both fail; 32 characters, checked after the loop, is
        // the accepted maximum.
        for (String name : new String[] {" ", "x".repeat(33)}) {
            Map<String, String> response = validate(null, "boardName", name);
            // 2 is PromptForError, which adds the promptTitle and promptMessage columns.
            assertEquals("2", response.get("Response"));
            assertEquals("Invalid board name", response.get("promptTitle"));
            assertEquals(app.getString(R.string.wrong_board_name_text), response.get("promptMessage"));
        }
        assertEquals("0", validate(null, "boardName", "x".repeat(32)).get("Response"));
    }

    @Test
    public void multitapEntriesAreValidatedAndAnswerTheirOptions() {
        start();
        // Cleared after start so that only the log lines of these two validations are counted.
        ShadowLog.clear();
        assertEquals("0", validate(null, "buildNumber", null).get("Response"));
        assertEquals("0", validate(null, "moduleSerialNumber", null).get("Response"));
        // Each accepted multitap writes one line under that tag.
        assertEquals(2, ShadowLog.getLogsForTag("MixPanelEventWrapper").size());

        assertEquals(Map.of("action", "norletor.action.commonui.show_hidden"), options(null, "buildNumber"));
        assertEquals(Map.of("action", "android.settings.SETTINGS"), options(null, "moduleSerialNumber"));
        // boardName's input limit of 32 matches the validation maximum above.
        assertEquals(Map.of("inputMax", "32"), options(null, "boardName"));
        // A field without options answers an empty cursor.
        assertEquals(Map.of(), options(null, "partNumber"));
    }

    @Test
    public void serialNumberMultitapIsRefusedWhileLocked() {
        start();
        // Any nonzero value of this setting counts as locked, as LockdownSharedData reads it.
        Settings.Global.putInt(resolver, "common_settings_locked", 1);
        ShadowLog.clear();
        // 1 is Disallowed, and the refused multitap logs nothing.
        assertEquals("1", validate(null, "moduleSerialNumber", null).get("Response"));
        assertTrue(ShadowLog.getLogsForTag("MixPanelEventWrapper").isEmpty());
        // The build number multitap does not depend on the lock.
        assertEquals("0", validate(null, "buildNumber", null).get("Response"));
    }

    @Test
    public void firmwareSectionFollowsTheUpdater() throws Exception {
        // The frontio entry lists an mcu update component and an app to open for its status; this
        // adds frontioVersion after the firmware entries.
        hardware("{\"frontio\": {\"$update\": {\"$components\": [\"mcu\"], \"mcu\": {}},"
                + " \"$status\": {\"$app\": \"com.example/.FrontIo\"}}}");
        // frontioVersion reads the mcu version from this property.
        SystemProperties.set("sys.frontio.mcu.ver", "2.0.0.1");
        firmware(1, "3.2.1.0");
        firmware(2, "1.0.5.7");
        firmware(24, "0.9.0.2");
        // An empty version still gets a field, which is shown as 0.0.0.0.
        firmware(7, "");
        // IDs 40 and 0 get no field, as the expected list below shows.
        firmware(40, "9.9.9.9");
        firmware(0, "9.9.9.9");
        start();

        List<String> ids = ids(SettingsProviderContract.settingListUri(BASE));
        // Fields follow insertion order, not numeric order: 1, 2, 24, 7, then frontioVersion, all
        // before eula.
        assertEquals(List.of("firmwareVersion1", "firmwareVersion2", "firmwareVersion24", "firmwareVersion7",
                "frontioVersion"), ids.subList(ids.indexOf("firmwareVersion1"), ids.indexOf("eula")));
        assertEquals("Touch controller version", read(null, "firmwareVersion1", "name"));
        assertEquals("Small board LT8711 15W version", read(null, "firmwareVersion24", "name"));
        assertEquals("Compute card version", read(null, "firmwareVersion7", "name"));
        assertEquals("0.0.0.0", value("firmwareVersion7"));
        assertEquals("2.0.0.1", value("frontioVersion"));
        // Firmware 2 answers an action and userId 0 as its options.
        assertEquals(Map.of("action", "com.android.systemui.channels.INTENT_RUN_SETTINGS_BSQ", "userId", "0"),
                options(null, "firmwareVersion2"));
        // frontioVersion opens the component named in the hardware JSON with ACTION_MAIN.
        assertEquals(Map.of("action", Intent.ACTION_MAIN, "componentName", "com.example/.FrontIo"),
                options(null, "frontioVersion"));

        // A version change notifies its field.
        int[] changes = observe(null, "firmwareVersion1", VariableFieldAttr.Value);
        firmware(1, "3.3.0.0");
        idle();
        assertEquals(1, changes[0]);
        assertEquals("3.3.0.0", value("firmwareVersion1"));

        // A list change rebuilds the section once, frontio field included, and refreshes the UI.
        firmware(5, "1.1.1.1");
        idle();
        ids = ids(SettingsProviderContract.settingListUri(BASE));
        // There is exactly one frontioVersion, so the rebuild replaces the section rather than
        // adding to it.
        assertEquals(1, ids.stream().filter("frontioVersion"::equals).count());
        assertTrue(ids.contains("firmwareVersion5"));
        assertEquals("Pen tray version", read(null, "firmwareVersion5", "name"));
        assertEquals("norletor.action.common_settings_ui.update_headers",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void legalActionsStartTheLicenceActivities() {
        start();
        // Each row holds the field ID, the expected action and the expected licence path extra, or
        // null when no path is sent.
        String[][] cases = {
                {"openSourceLicensesAMX0", "android.settings.LICENSE_BY_SMART", "/system/etc/NOTICE.html.gz"},
                {"amxIP", "android.settings.INTELLECTUAL_PROPERTY", "/system/etc/IP.html.gz"},
                {"regInfo", "android.settings.REGULATORY_INFO", null},
                {"eula", "android.settings.END_USER_LICENSE", null},
        };
        for (String[] c : cases) {
            assertEquals(1, execute(null, c[0]));
            // Robolectric queues started activities, so the intent of each execute is taken in
            // turn.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(c[1], intent.getAction());
            assertEquals(app.getPackageName(), intent.getPackage());
            assertEquals(c[2], intent.getStringExtra("EXTRA_LICENSE_PATH"));
        }
    }

    void browserChannel(String enabled) {
        ContentValues values = new ContentValues();
        values.put("value", enabled);
        // The picker's chromium_channel row holds the string true or false.
        resolver.insert(Uri.parse("content://com.android.settings.provider.SMARTPickerProvider/chromium_channel"), values);
    }

    @Test
    public void helpOpensTheBrowserOnlyWhenOnlineWithTheChannelAndIq() {
        // Channel on, iQ enabled and network up is the one combination that opens the browser.
        browserChannel("true");
        start();
        execute(null, "help");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());

        // NoiQ, a disabled channel and no network each send the URL to this package's page.
        Runnable[] fallbacks = {
                () -> Settings.Global.putInt(resolver, "board_iq_disabled", 1),
                () -> browserChannel("false"),
                () -> setNetwork(false),
        };
        for (Runnable fallback : fallbacks) {
            fallback.run();
            execute(null, "feedback");
            intent = shadowOf(app).getNextStartedActivity();
            // Fallbacks carry the URL as extra_url and resolve to SettingsHelpFeedbackActivity in
            // this package.
            assertEquals("android.settings.HELP_FEEDBACK_WEBVIEW", intent.getAction());
            assertEquals("https://example.com/feedback", intent.getStringExtra("extra_url"));
            assertEquals("com.norletor.aboutsettingsprovider.legal.SettingsHelpFeedbackActivity",
                    intent.resolveActivity(app.getPackageManager()).getClassName());
        }
    }

    @Test
    public void helpEntriesAreDisabledWhileOffline() throws Exception {
        // This hardware JSON brings toolExplorer into the list beside help and feedback.
        hardware("{\"touchscreen\": {\"$impl\": \"kansas\"}}");
        setNetwork(false);
        start();
        for (String field : new String[] {"help", "feedback", "toolExplorer"}) {
            // Offline at start, so each entry carries Disabled, 1.
            assertEquals(1, flags(null, field));
        }
        setNetwork(true);
        // The connectivity broadcast, delivered by idle, makes the provider clear the flags.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        for (String field : new String[] {"help", "feedback", "toolExplorer"}) {
            assertEquals(0, flags(null, field));
        }
        execute(null, "toolExplorer");
        assertEquals("https://example.com/tool-explorer",
                shadowOf(app).getNextStartedActivity().getStringExtra("extra_url"));

        // A read of the value column refreshes the flag too.
        setNetwork(false);
        // No broadcast is sent this time: reading the value column re-checks the network and sets
        // Disabled again, while the value itself is null.
        assertNull(value("help"));
        assertEquals(1, flags(null, "help"));
    }

    @Test
    public void bsqBoardsNestTheLicenceSectionsAndFollowTheScaler() {
        // AM50 with a BSq scaler nests the licence and IP entries under two sections.
        setModel(ModelType.AM50);
        SystemProperties.set("ro.sys.scaler.type", "BSq");
        start();
        List<String> ids = ids(SettingsProviderContract.settingListUri(BASE));
        assertTrue(ids.containsAll(List.of("openSourceLicenses", "smartIP")));
        assertFalse(ids.contains("amxIP"));
        // nestedsection marks an entry whose own fields are listed under its section ID.
        assertEquals("nestedsection", read(null, "smartIP", "displayType"));
        assertEquals(List.of("openSourceLicensesAMX0", "openSourceLicensesScaler"),
                ids(SettingsProviderContract.settingListUri(BASE, "openSourceLicenses")));
        assertEquals(List.of("amxIP", "scalerIP"), ids(SettingsProviderContract.settingListUri(BASE, "smartIP")));
        // scalerIP answers no options and validates as allowed even before the scaler reports a
        // path.
        assertEquals(Map.of(), options("smartIP", "scalerIP"));
        assertEquals("0", validate("smartIP", "scalerIP", null).get("Response"));

        // While the scaler reports no licence path, a read disables its entries.
        assertNull(read("openSourceLicenses", "openSourceLicensesScaler", "value"));
        assertEquals(1, flags("openSourceLicenses", "openSourceLicensesScaler"));
        assertNull(read("smartIP", "scalerIP", "value"));
        assertEquals(1, flags("smartIP", "scalerIP"));

        // A scaler setting change enables its entry, whose action opens the scaler's document.
        Settings.Global.putString(resolver, "SMART_SYSINFO_SCALER_LIC_IP", "/vendor/scaler/IP.txt");
        // Idle lets the settings change reach the provider before the flags are read.
        idle();
        assertEquals(0, flags("smartIP", "scalerIP"));
        assertEquals(1, flags("openSourceLicenses", "openSourceLicensesScaler"));
        execute("smartIP", "scalerIP");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.INTELLECTUAL_PROPERTY", intent.getAction());
        assertEquals("/vendor/scaler/IP.txt", intent.getStringExtra("EXTRA_LICENSE_PATH"));
        // The AMX licence entry inside the nested section still opens the system NOTICE file.
        execute("openSourceLicenses", "openSourceLicensesAMX0");
        assertEquals("/system/etc/NOTICE.html.gz",
                shadowOf(app).getNextStartedActivity().getStringExtra("EXTRA_LICENSE_PATH"));
    }
}
