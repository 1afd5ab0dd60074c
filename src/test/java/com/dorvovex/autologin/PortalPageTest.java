/*
 * Checks WebViewActivity under Robolectric in two ways: opened by MainActivity for the service's
 * browser action, and built directly. The first test checks the URL and the two extra headers the
 * page loads with. It then follows a load error's result code through MainActivity into the
 * service state, and closes a second page with the close broadcast. The second test feeds every
 * WebViewClient error constant, and one SSL error, to the page's client and reads the result code
 * each one sets.
 */
package com.dorvovex.autologin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import unnamed.AppUtils;
import unnamed.DialogConstants;
import unnamed.StringDecoder;

/** WebViewActivity, the portal page the installation's third step opens. */
@RunWith(RobolectricTestRunner.class)
public class PortalPageTest {
	/**
	 * Only handed to the error callbacks, which the tests invoke directly instead of performing a
	 * real load.
	 */
	private static final String FAILING_URL = "http://localhost/portal";

	@Test
	public void portalPageLoadsThePortalReportsItsLoadErrorAndClosesOnRequest() throws Exception {
		final AppHost host = new AppHost();
		final ActivityController<MainActivity> main = host.launchAccepted();
		ShadowActivity.IntentForResult request = openPortal(main.get());
		// setup() takes the page through create, start and resume, so it has already called
		// loadUrl before the checks.
		ActivityController<WebViewActivity> portal = Robolectric.buildActivity(WebViewActivity.class, request.intent).setup();
		WebView web = portal.get().findViewById(R.id.web_view);
		// Compares against the URL that the WebView shadow recorded from the last loadUrl call.
		assertTrue(StringDecoder.decode(DialogConstants.encodedFirst).equals(shadowOf(web).getLastLoadedUrl()));
		final Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		// Exactly two headers are expected; any further header sent with the page breaks this
		// count.
		assertEquals(2, headers.size());
		// Accept-Language holds only the language of the first configured locale, with no region
		// part.
		assertEquals(main.get().getResources().getConfiguration().getLocales().get(0).getLanguage(), headers.get("Accept-Language"));
		assertEquals("AutoLoginApp " + main.get().getPackageManager().getPackageInfo(main.get().getPackageName(), 0).versionName,
				headers.get("App-User-Agent"));

		// A load error finishes the page with its code, which MainActivity hands on to the service.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup failed", FAILING_URL);
		assertTrue(portal.get().isFinishing());
		// ERROR_HOST_LOOKUP maps to 9, the same pair that the table in the second test lists.
		assertEquals(9, shadowOf(portal.get()).getResultCode());
		// Robolectric does not return activity results by itself, so the result is fed to
		// MainActivity by hand, with the same intent and code.
		shadowOf(main.get()).receiveResult(request.intent, 9, null);
		host.run();
		// host.run() lets the service handle what MainActivity passed on, after which its state
		// holds the code.
		assertEquals(9, host.service().state.webLoginResultCode);

		// The close broadcast closes an open page; the service is not run, so no state can close it.
		request = openPortal(main.get());
		portal = Robolectric.buildActivity(WebViewActivity.class, request.intent).setup();
		assertFalse(portal.get().isFinishing());
		AppUtils.sendAppBroadcast(main.get(), DialogConstants.closeBrowserAction, null);
		// The close receiver runs on the main looper, which has to be idled before the page can
		// react.
		shadowOf(main.get().getMainLooper()).idle();
		assertTrue(portal.get().isFinishing());
	}

	@Test
	public void eachLoadErrorAndTheSslErrorGiveTheirResultCode() {
		// Built with no intent, this page is used only for its WebViewClient's mapping of errors
		// to result codes.
		final WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		final WebView web = portal.findViewById(R.id.web_view);
		final WebViewClient client = shadowOf(web).getWebViewClient();
		// Pairs of WebViewClient error constant and expected result code. ERROR_UNKNOWN gives 2
		// and ERROR_UNSAFE_RESOURCE gives 1, so the codes do not follow the order of the rows.
		final int[][] codes = {{WebViewClient.ERROR_AUTHENTICATION, 3}, {WebViewClient.ERROR_BAD_URL, 4},
				{WebViewClient.ERROR_CONNECT, 5}, {WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, 6}, {WebViewClient.ERROR_FILE, 7},
				{WebViewClient.ERROR_FILE_NOT_FOUND, 8}, {WebViewClient.ERROR_HOST_LOOKUP, 9}, {WebViewClient.ERROR_IO, 10},
				{WebViewClient.ERROR_PROXY_AUTHENTICATION, 11}, {WebViewClient.ERROR_REDIRECT_LOOP, 12},
				{WebViewClient.ERROR_TIMEOUT, 13}, {WebViewClient.ERROR_TOO_MANY_REQUESTS, 14}, {WebViewClient.ERROR_UNKNOWN, 2},
				{WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME, 15}, {WebViewClient.ERROR_UNSUPPORTED_SCHEME, 16},
				{WebViewClient.ERROR_UNSAFE_RESOURCE, 1}};
		// The same activity takes every error in turn; getResultCode reads the last setResult, so
		// each check sees only the code just set.
		for (final int[] code : codes) {
			client.onReceivedError(web, code[0], "error", FAILING_URL);
			assertEquals("error " + code[0], code[1], shadowOf(portal).getResultCode());
		}
		// An empty SslErrorHandler subclass is passed, since only the result code and finishing
		// are checked. An untrusted certificate gives 17.
		client.onReceivedSslError(web, new SslErrorHandler() { }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, FAILING_URL));
		assertEquals(17, shadowOf(portal).getResultCode());
		assertTrue(portal.isFinishing());
	}

	/** Sends the service's browser action to the resumed main screen and returns the page it started. */
	private static ShadowActivity.IntentForResult openPortal(final MainActivity main) {
		AppUtils.sendAppBroadcast(main, DialogConstants.launchBrowserAction, null);
		shadowOf(main.getMainLooper()).idle();
		// Takes the next activity started for a result off the shadow's queue, so the second call
		// returns the second page rather than the first.
		final ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WebViewActivity.class.getName(), request.intent.getComponent().getClassName());
		return request;
	}
}
