package com.norletor.aboutsettingsprovider.legal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Patterns;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norletor.aboutsettingsprovider.R;
import com.norletor.lib.SMARTSettings.IUrlFetcher;
import com.norletor.lib.SMARTSettings.LicenseFileReader;
import com.norletor.lib.SMARTSettings.LocalFileFetcher;
import com.norletor.lib.SMARTSettings.MessageSender;
import com.norletor.lib.SMARTSettings.ResourceFetcher;
import com.norletor.lib.SMARTSettings.UrlFetcher;

import java.io.File;
import java.io.InputStream;

/**
 * The base class with the common functionality for the licence activities.
 */
public abstract class BaseLicenseActivity extends Activity {
    protected Handler mHandler = null;
    protected WebView mWebView = null;
    protected ProgressDialog mSpinnerDlg = null;
    protected AlertDialog mTextDlg = null;
    private String mMimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Try to load the licence path from the intent extra.
        String filename = getIntent().getStringExtra("EXTRA_LICENSE_PATH");

        // If the extra is not specified, get the default licence path
        // from the subclass of this activity.
        if (filename == null) {
            // Subclasses may override this; the base version reads a system property and returns
            // null when it is unset.
            filename = getDefaultLicencePath();
        }

        // Open the default raw resource, if the subclass provides one.
        InputStream inputStream = null;
        // -1 means the subclass has no raw resource. Every subclass returns -1, so they
        // always read from the file path.
        if (getDefaultResourceId() != -1) {
            inputStream = getResources().openRawResource(getDefaultResourceId());
        }

        // When a raw resource was opened, the file path is not checked here.
        if (inputStream == null) {
            // If the resource is not available use the default file path.
            if (!fileExists(filename)) {
                showErrorAndFinish();
                return;
            }
        }

        // We have a resource or file so try to load and display it.
        setVisible(false);

        // Use a WebView, which can display both HTML and plain text.
        mWebView = new WebView(this);
        // Created on the main thread in onCreate, so results posted from the reader thread are
        // handled on the UI thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Results that arrive while the activity is not resumed are dropped; onStop has
                // already finished it by then.
                if(isResumed()) {
                    // Only MSG_TEXT with non-null text counts as success; any other message is
                    // shown as an error.
                    if (msg.what == MessageSender.MSG_TEXT && msg.obj != null) {
                        String reportText = getProcessText((String) msg.obj);
                        showPageOfText(reportText);
                    } else {
                        showErrorAndFinish();
                    }
                }
            }
        };

        // Let the user know what's going on while the file is loading.
        CharSequence title = getText(getActivityTitle());
        CharSequence message = getText(R.string.settings_license_activity_loading);
        // The spinner is indeterminate and cannot be cancelled. It is kept so it can be dismissed
        // on load, on error or in onDestroy.
        mSpinnerDlg = ProgressDialog.show(this, title, message, true, false);
        mSpinnerDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Start the background thread to actually read the file.
        startLoading(filename, inputStream);
    }

    // Processes the text before displaying it.
    protected String getProcessText(String text) {
        return text;
    }

    protected void startLoading(String filename, InputStream inputStream) {
        // If it looks like an URL, treat it as such.
        IUrlFetcher urlFetcher;
        // The URL check runs first, so anything matching WEB_URL is fetched with UrlFetcher and
        // shown as HTML, whatever its suffix.
        if (Patterns.WEB_URL.matcher(filename).matches()) {
            mMimeType = "text/html";
            urlFetcher = new UrlFetcher();
        } else if (filename.endsWith(".txt") || filename.endsWith(".txt.gz")) {
            // If the file looks like a text file assume it is and mark it as plain text.
            mMimeType = "text/plain";
            urlFetcher = new LocalFileFetcher();
        } else {
            // Other local files, including the ".html.gz" defaults, are displayed as HTML.
            mMimeType = "text/html";
            urlFetcher = new LocalFileFetcher();
        }

        // The file is read off the main thread. LicenseFileReader reports back to mHandler through
        // MessageSender.
        Thread thread = new Thread(new LicenseFileReader(filename, urlFetcher, inputStream,
                new ResourceFetcher(), new MessageSender(mHandler)));
        thread.start();
    }

    /**
     * @return the resource id of the default licence textfile.
     */
    protected abstract int getDefaultResourceId();

    /**
     * @return the resource id of the title.
     */
    protected abstract int getActivityTitle();

    /**
     * Gets the default licence path, used when the intent carries no licence path.
     * @return the licence path.
     */
    protected String getDefaultLicencePath() {
        return SystemProperties.get("ro.config.license_path", null);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so no dialog window outlives the activity.
        if (mTextDlg != null && mTextDlg.isShowing()) {
            mTextDlg.dismiss();
        }

        if (mSpinnerDlg != null && mSpinnerDlg.isShowing()) {
            mSpinnerDlg.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The activity is single-use: leaving it finishes it, so it never comes back to a
        // half-loaded state.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Shows the dialog with the given text.
     *
     * @param text that is shown on the dialog
     */
    private void showPageOfText(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // mWebView must still be set here; it becomes the dialog's content.
        builder.setCancelable(true)
                   .setView(mWebView)
                   .setTitle(getActivityTitle())
                   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                       }
                   });

        mTextDlg = builder.create();
        // Any dismissal, whether OK (cancel then dismiss) or back, finishes the activity.
        mTextDlg.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        BaseLicenseActivity.this.finish();
                    }
                });

        // Uses the mime type chosen in startLoading; the text is always decoded as UTF-8.
        mWebView.loadDataWithBaseURL(null, text, mMimeType, "utf-8", null);
        mWebView.setWebViewClient(new WebViewClient() {
            // The spinner is always dismissed, but the dialog is shown only if the page finishes
            // rendering while the activity is still resumed.
            public void onPageFinished(WebView view, String url) {
                mSpinnerDlg.dismiss();

                if (isResumed()) {
                    mTextDlg.show();
                    overrideDialogSize();
                }
            }
        });

        // Now that the dialog has been created, we can forget about the WebView.
        mWebView = null;
    }

    /**
     * This is called after showing the dialog in order to resize the dialog. This implementation
     * does not do anything to resize the dialog leaving it at its default size.
     */
    protected void overrideDialogSize() {
    }

    /**
     * Shows a toasts error message and finishes the activity.
     */
    protected void showErrorAndFinish() {
        if (mSpinnerDlg != null) {
            mSpinnerDlg.dismiss();
            // Nulled so onDestroy does not try to dismiss it a second time.
            mSpinnerDlg = null;
        }
        Toast.makeText(this, R.string.settings_license_activity_unavailable, Toast.LENGTH_LONG)
                .show();
        finish();
    }

    /**
     * Returns true if the given file path, corresponds to an existing file,
     * @param filePath the file path.
     * @return true if the file exists.
     */
    private boolean fileExists(String filePath) {
        // Only checks that the file exists, not that it is readable. No path means no file.
        return filePath != null && new File(filePath).exists();
    }
}
