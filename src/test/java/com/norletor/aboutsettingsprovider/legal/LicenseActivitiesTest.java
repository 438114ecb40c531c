/*
 * Launches the licence, regulatory and help activities with the intents they get in use, and
 * checks what their WebView loaded, the dialog width, or the error toast. Each document is written
 * to a temporary folder, gzip-compressed when its name ends in ".gz". show() hands the document
 * over through a named pipe and pumps the main looper until the dialog exists or the activity is
 * finishing. shown() then finishes the page load by hand and reads what the WebView was given. The
 * webView field is shared state: show() sets it, and the tests read it and cast its context back
 * to the activity.
 */
package com.norletor.aboutsettingsprovider.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.webkit.WebView;

import com.norletor.aboutsettingsprovider.R;
import com.norletor.kappsystemupdater.UpdaterProvider;
import com.norletor.lib.Updater.UpdateSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Starts the licence activities with the intents that the provider sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Registers a real UpdaterProvider under the part-number URI's authority. This lets
     * partNumber() insert values and the regulatory activity read them back.
     */
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(UpdaterProvider.class, UpdateSettings.UPDATER_PROVIDER_URI.getAuthority());
    }

    WebView webView;

    /**
     * The name decides the encoding: "IP.txt" gives plain UTF-8 bytes, "NOTICE.html.gz" gives
     * gzip. Closing the stream in the try block writes the gzip trailer before toByteArray; read
     * earlier, the data would be truncated.
     */
    static byte[] bytes(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = name.endsWith(".gz") ? new GZIPOutputStream(bytes) : bytes) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Starts the activity on a document and waits for the reader thread's answer. The document is
     * a named pipe that is written once the activity is resumed, as on a device, where the
     * lifecycle runs in one go before the main thread takes the reader's message.
     */
    <T extends BaseLicenseActivity> T show(Class<T> cls, String name, byte[] content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // Needs the mkfifo tool; a nonzero exit fails the test before the activity starts.
        assertEquals(0, new ProcessBuilder("mkfifo", file.getPath()).start().waitFor());
        Intent intent = new Intent().putExtra("EXTRA_LICENSE_PATH", file.getPath());
        // setup() runs create, start and resume, so the activity's reader is already waiting on
        // the pipe.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        webView = activity.mWebView;
        // Opening a FIFO for writing blocks until a reader has it open. Closing it afterwards
        // gives the reader end of file.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // Waits at most about 5 seconds (500 × 10 ms). Idling the main looper each time runs the
        // message the reader posted. The loop stops when the dialog exists or when a read error
        // has made the activity finish.
        for (int i = 0; i < 500 && activity.mTextDlg == null && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Shows the document and answers the text and mime type that its dialog's WebView loaded. */
    ShadowWebView.LoadDataWithBaseURL shown(Class<? extends BaseLicenseActivity> cls, String name, String text)
            throws Exception {
        BaseLicenseActivity activity = show(cls, name, bytes(name, text));
        // The WebView loads nothing in Robolectric, so the page-finished callback is fired by
        // hand. The dialog is expected to be showing once it has run.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        assertTrue(activity.mTextDlg.isShowing());
        return shadowOf(webView).getLastLoadDataWithBaseURL();
    }

    @Test
    public void openSourceLicensesShowHtmlInADialogOfCappedWidth() throws Exception {
        // The non-ASCII "é" checks that gzip and UTF-8 decoding keep the text intact.
        ShadowWebView.LoadDataWithBaseURL loaded = shown(SettingsLicenseActivity.class, "NOTICE.html.gz", "<p>Notice é</p>");
        assertEquals("<p>Notice é</p>", loaded.data);
        assertEquals("text/html", loaded.mimeType);
        SettingsLicenseActivity activity = (SettingsLicenseActivity) webView.getContext();
        // The dialog window's width must equal the open_source_width dimension, converted to int.
        assertEquals((int) activity.getResources().getDimension(R.dimen.open_source_width),
                activity.mTextDlg.getWindow().getAttributes().width);
    }

    @Test
    public void intellectualPropertyShowsPlainText() throws Exception {
        ShadowWebView.LoadDataWithBaseURL loaded = shown(SettingsIntellectualPropertyActivity.class, "IP.txt", "IP notice");
        assertEquals("IP notice", loaded.data);
        assertEquals("text/plain", loaded.mimeType);
    }

    @Test
    public void endUserLicenseShowsItsDocument() throws Exception {
        assertEquals("EULA", shown(SettingsEndUserLicenseActivity.class, "EULA.html.gz", "EULA").data);
    }

    @Test
    public void missingOrUnreadableDocumentEndsInTheErrorToast() throws Exception {
        String unavailable = RuntimeEnvironment.getApplication().getString(R.string.settings_license_activity_unavailable);
        // The file does not exist, so the activity finishes during setup and no pipe is needed.
        Intent intent = new Intent().putExtra("EXTRA_LICENSE_PATH", tmp.getRoot() + "/none.html.gz");
        assertTrue(Robolectric.buildActivity(SettingsLicenseActivity.class, intent).setup().get().isFinishing());
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());

        // Clears the first toast so the next assertion sees only the one from the broken document.
        ShadowToast.reset();
        // Not gzip although it is named so: the reader fails.
        assertTrue(show(SettingsLicenseActivity.class, "BROKEN.html.gz", "plain".getBytes()).isFinishing());
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stores a part number through the UpdaterProvider registered in setUp.
     */
    void partNumber(int value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        RuntimeEnvironment.getApplication().getContentResolver().insert(UpdateSettings.PART_NUMBER_HW_REV_URI, values);
    }

    @Test
    public void regulatoryInfoFillsTheModelNumbers() throws Exception {
        SystemProperties.set("ro.sys.family", "MXv4");
        // With family MXv4, this part number maps to the panel and pen model numbers that replace
        // the two placeholders below.
        partNumber(103831405);
        assertEquals("<p>IDX55-4 with PR7-1</p>", shown(SettingsRegulatoryInfoActivity.class, "REGULATORY.html.gz",
                "<p>%MODEL_NUMBER_PANEL% with %MODEL_NUMBER_PEN%</p>").data);
        SettingsRegulatoryInfoActivity activity =
                (SettingsRegulatoryInfoActivity) webView.getContext();
        // The path depends on the family and part number, which are re-read on each call. The
        // asserts below change them one at a time on the same activity and expect a different path
        // each time.
        assertEquals("/system/etc/4train_vn/REGULATORY.html.gz", activity.getDefaultLicencePath());

        // An unmapped part number gets the common MX v4 document; other families their own.
        partNumber(999999901);
        assertEquals("/system/etc/4train/REGULATORY.html.gz", activity.getDefaultLicencePath());
        SystemProperties.set("ro.sys.family", "KX");
        assertEquals("/system/etc/kashmir/REGULATORY.html.gz", activity.getDefaultLicencePath());
        // An empty family falls back to the top-level /system/etc document.
        SystemProperties.set("ro.sys.family", "");
        assertEquals("/system/etc/REGULATORY.html.gz", activity.getDefaultLicencePath());

        // Unmapped, the panel model number is left out and the document still shows.
        assertEquals("<p> with PR7-1</p>", shown(SettingsRegulatoryInfoActivity.class, "UNMAPPED.html.gz",
                "<p>%MODEL_NUMBER_PANEL% with %MODEL_NUMBER_PEN%</p>").data);
    }

    @Test
    public void helpPageLoadsItsUrl() {
        // The help activity takes its page from extra_url on this action, not from a licence path.
        Intent intent = new Intent("android.settings.HELP_FEEDBACK_WEBVIEW")
                .putExtra("extra_url", "https://example.com/help");
        SettingsHelpFeedbackActivity activity =
                Robolectric.buildActivity(SettingsHelpFeedbackActivity.class, intent).setup().get();
        // The activity's content view is the WebView itself.
        WebView webView = (WebView) shadowOf(activity).getContentView();
        assertEquals("https://example.com/help", shadowOf(webView).getLastLoadedUrl());
    }
}
