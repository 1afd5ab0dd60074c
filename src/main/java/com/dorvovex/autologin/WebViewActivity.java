/*
 * Shows a portal page in an embedded web view and reports load failures back to its caller as
 * numeric activity results before finishing. onCreate configures the WebView, attaches a
 * WebViewClient that drives the loading overlay and turns errors into results, and a
 * WebChromeClient that feeds the progress bar. It then clears old cookies and loads a decoded
 * portal URL chosen by the configured API environment, sending language and app-version headers. A
 * receiver registered in onCreate and removed in onDestroy closes the activity on the close
 * action, or on an auto-login state change other than INSTALLING_3_OF_6. onResume requests the
 * current state, so the reply can close the activity at once.
 */
package com.dorvovex.autologin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvovex.autologin.models.State;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DialogConstants;
import unnamed.FontCache;
import unnamed.InstallationProgress;
import unnamed.StringDecoder;

/**
 * Started by MainActivity for a result; the result code set here is rebroadcast there as
 * browserResultAction. Closing without an error result leaves the platform default,
 * RESULT_CANCELED.
 */
public class WebViewActivity extends FragmentActivity {
    /** The tag used to identify log messages, which belong to this class. */
    public static final String logTag = "WebViewActivity";

    /**
     * Held in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        /**
         * Called, when an internal application broadcast has been received. Closes this
         * activity on the close action and on every change of the auto-login state except the
         * start of the profile installation.
         * @param context Context passed to the method.
         * @param intent An intent object, which contains the broadcast specific data.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Null input is ignored instead of closing the activity.
            if ((context == null) || (intent == null)) {
                return;
            }
            final String action = intent.getAction();
            // The null-safe comparison against the constant means an intent without an action
            // matches neither branch and is ignored.
            if (DialogConstants.closeBrowserAction.equals(action)) {
                WebViewActivity.this.finish();
            } else if (DialogConstants.autoLoginStateChangedAction.equals(action)) {
                // Without extras or a parcelled State the activity stays open; only a readable
                // state can close it.
                final Bundle extras = AppUtils.getBroadcastExtras(intent);
                if (extras != null) {
                    final State state = extras.getParcelable(DialogConstants.stateExtra);
                    if (state != null) {
                        // INSTALLING_3_OF_6 is the only state that keeps the page open; every
                        // other state, including later installation steps, closes it.
                        if (state.installState == InstallationProgress.INSTALLING_3_OF_6) {
                            // The profile installation has started: Keep the web view activity open
                            return;
                        } else {
                            new StringBuilder("Calling finish() of web view activity, because profile installation state is ")
                                    .append(state.installState);
                            // This finish sets no result, so the caller gets RESULT_CANCELED
                            // unless an earlier error already set a code.
                            WebViewActivity.this.finish();
                        }
                    }
                }
            }
        }
    };

    /**
     * Creates the web view activity of the app.
     * @param savedInstanceState If available, then this parameter contains what most recently
     *                           supplied in {@link #onSaveInstanceState}
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity_layout);
        // The app typeface is fetched once and applied recursively to the overlay's child views.
        final Typeface defaultTypeface = FontCache.getAppTypeface(this);

        // Initialize the overlay views (progress bar and web view title)
        AppUtils.applyTypeface(findViewById(R.id.web_view_overlay_views), defaultTypeface, true);

        // Initialize the web view component and its settings
        final WebView webView = (WebView) findViewById(R.id.web_view);
        // These settings apply to this WebView instance only and must be set before loadUrl below
        // so the first page uses them.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDisplayZoomControls(true);
        webSettings.setDomStorageEnabled(false);
        webSettings.setGeolocationEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // The @SuppressLint on onCreate silences the lint warning this call raises.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setNeedInitialFocus(true);
        webSettings.setSaveFormData(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(true);
        // The marker is appended to the platform string instead of replacing it, e.g. a default
        // agent "X" becomes "X; AutoLoginApp".
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                + "; AutoLoginApp");
        new StringBuilder("User Agent String = ").append(webSettings.getUserAgentString());
        webSettings.setUseWideViewPort(true);

        // Register the web view event callbacks
        webView.setWebViewClient(new WebViewClient() {

            // Returning the superclass value (false by default) lets the WebView load every link
            // itself instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                new StringBuilder("WebView: shouldOverrideUrlLoading(").append(url).append(")");
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Each new page resets the bar to 0 and shows the overlay again, so a redirect chain
            // restarts the visible progress.
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // Show the loading text and init progress
                final TextView textView = (TextView) findViewById(R.id.web_view_overlay_text_view);
                textView.setText(view.getResources().getString(R.string.loading));
                final ProgressBar progressBar = (ProgressBar)
                        findViewById(R.id.web_view_overlay_progress_bar);
                progressBar.setProgress(0);
                findViewById(R.id.web_view_overlay_views).setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            // The overlay is hidden only here or on an SSL error; after another error the activity
            // finishes instead.
            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Hide the loading text and progress
                findViewById(R.id.web_view_overlay_views).setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(final WebView view, final String url) {
                super.onLoadResource(view, url);
            }

            // Only the legacy signature is overridden, so this runs for errors the WebView reports
            // through it.
            @Override
            public void onReceivedError(final WebView view, final int errorCode,
                                        final String description, final String failingUrl) {
                // Translate the web view error into the result code for the main activity
                switch(errorCode) {
                    // Known error constants map to results 2 to 16 and anything else to 1; all
                    // stay above RESULT_OK (-1) and RESULT_CANCELED (0), so MainActivity can tell
                    // them apart. Example: a failed DNS lookup, ERROR_HOST_LOOKUP, sets 9, which
                    // MainActivity sends as resultCodeExtra.
                    case WebViewClient.ERROR_AUTHENTICATION:
                        setResult(3);
                        break;
                    case WebViewClient.ERROR_BAD_URL:
                        setResult(4);
                        break;
                    case WebViewClient.ERROR_CONNECT:
                        setResult(5);
                        break;
                    case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                        setResult(6);
                        break;
                    case WebViewClient.ERROR_FILE:
                        setResult(7);
                        break;
                    case WebViewClient.ERROR_FILE_NOT_FOUND:
                        setResult(8);
                        break;
                    case WebViewClient.ERROR_HOST_LOOKUP:
                        setResult(9);
                        break;
                    case WebViewClient.ERROR_IO:
                        setResult(10);
                        break;
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                        setResult(11);
                        break;
                    case WebViewClient.ERROR_REDIRECT_LOOP:
                        setResult(12);
                        break;
                    case WebViewClient.ERROR_TIMEOUT:
                        setResult(13);
                        break;
                    case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                        setResult(14);
                        break;
                    case WebViewClient.ERROR_UNKNOWN:
                        setResult(2);
                        break;
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                        setResult(15);
                        break;
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                        setResult(16);
                        break;
                    default:
                        setResult(1);
                        break;
                }
                getClass().getSimpleName();
                new StringBuilder("WebView: Error ").append(errorCode).append(" while loading page from on URL ").append(failingUrl);
                // finish below ends the activity after the first reported error; the result set
                // above is the one the caller receives.
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Return to the main activity
                finish();
            }

            @Override
            public void onFormResubmission(final WebView view, final Message dontResend,
                                           final Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void doUpdateVisitedHistory(final WebView view, final String url,
                                               final boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            // The superclass's default handling cancels the load, so the page is never shown.
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                           final SslError error) {
                getClass().getSimpleName();
                new StringBuilder("WebView: SSL error ").append(error);

                // Hide the loading indicator (progress bar and progress text view)
                findViewById(R.id.web_view_overlay_views).setVisibility(View.GONE);

                // Let the default handling cancel the request
                super.onReceivedSslError(view, handler, error);

                // Report the SSL error to the main activity and close
                setResult(17);
                // Result 17 marks an SSL failure, separate from the 1 to 16 range used by
                // onReceivedError.
                finish();
            }

            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
                                                  final String host, final String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedLoginRequest(final WebView view, final String realm,
                                               final String account, final String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }

        });
        // Only onProgressChanged changes behaviour; the other overrides return the default
        // handling.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                final ProgressBar progressBar = (ProgressBar)
                        findViewById(R.id.web_view_overlay_progress_bar);
                // newProgress runs from 0 to 100 and drives the bar that onPageStarted reset to 0.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onShowCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message,
                                     final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(final WebView view, final String url, final String message,
                                       final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(final WebView view, final String url, final String message,
                                      final String defaultValue, final JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(final WebView view, final String url,
                                            final String message, final JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

        });

        // CookieManager is a process-wide singleton, so these calls affect every WebView in the
        // app.
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(false);
        // Removal is asynchronous; the callback receives whether any cookies were removed, and
        // both outcomes are handled the same way. The page is loaded without waiting for it.
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(final Boolean removed) {
                if (removed) {
                    // The cookies of previous sessions have been removed
                    return;
                }
            }
        });

        // "de" is passed to AppUtils.getLanguage as the second argument, and its result is sent as
        // Accept-Language.
        final String language = AppUtils.getLanguage(this, "de");
        final Map<String, String> extraHeaders = new HashMap<>(0);
        extraHeaders.put("Accept-Language", language);
        // The header value is "AutoLoginApp", a space, then the version name from
        // AppUtils.getVersionName.
        extraHeaders.put("App-User-Agent", "AutoLoginApp " +
                AppUtils.getVersionName(this));

        // Select the portal URL of the configured API environment and load it into the web view.
        int[] portalURL;
        // The environments are checked in order test, staging, production, so the first match
        // wins.
        if(AppConfig.isTest(this)) {
            portalURL = DialogConstants.encodedThird;
        } else if(AppConfig.isStaging(this)) {
            portalURL = DialogConstants.encodedSecond;
        } else if(AppConfig.isProduction(this)) {
            portalURL = DialogConstants.encodedFirst;
        } else {
            // If no environment matches, onCreate throws, the page is never loaded and the
            // activity fails to start.
            throw new RuntimeException("Invalid API environment: " + getString(R.string.api_environment));
        }
        // StringDecoder turns the int array into the URL string; the extra headers go with this
        // first request only.
        webView.loadUrl(StringDecoder.decode(portalURL), extraHeaders);

        // Register the internal application broadcasts
        final IntentFilter intentFilter = new IntentFilter(DialogConstants.closeBrowserAction);
        intentFilter.addAction(DialogConstants.autoLoginStateChangedAction);
        // Registering with appBroadcastPermission limits delivery to senders that hold it.
        // Registering in onCreate keeps the receiver active while paused, so a close request still
        // works in the background.
        registerReceiver(closeReceiver, intentFilter, DialogConstants.appBroadcastPermission, null);
    }

    /**
     * Called, when the activity is disposed.
     */
    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate; if onCreate threw before
        // registering, this call would hit an unregistered receiver.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * Called, when the activity is (re)started and the state should be updated.
     */
    @Override
    protected void onResume() {
        // Every resume, including the first, asks for the auto-login state; the closeReceiver
        // handles the reply as a state change.
        super.onResume();

        // Ask for a broadcast of the current auto-login state
        AppUtils.sendAppBroadcast(this, DialogConstants.autoLoginStateAction, null);
    }
}
