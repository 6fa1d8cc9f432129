/*
 * Robolectric tests for MainActivity's WebView shell. Each test builds a fresh activity with
 * start(), which also sets the activity and webView fields that follow() and showFileChooser()
 * use, so those helpers work only after start(). Tests then call the activity's WebViewClient,
 * WebChromeClient, JavaScript interface, permission and result callbacks directly, and run posted
 * main-thread work with idle(). They check what the shadow WebView last loaded, which intents were
 * started and what FirebaseAnalytics logged.
 */
package com.quaterio.okazii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.facebook.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "https://www.okazii.ro";
    private MainActivity activity;
    private WebView webView;

    /**
     * setup() takes the activity through create, start and resume; each call replaces activity and
     * webView, so later checks see only the newest activity.
     */
    private ShadowWebView start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview);
        return shadowOf(webView);
    }

    private ShadowWebView start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Acts as the page navigating to url; true means the app took the link itself, by loading it
     * with its headers, dropping it or handing it on.
     */
    private boolean follow(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Robolectric resets ShadowLog between tests, so the list holds only this test's messages and
     * index 0 is the test's first.
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void opensHomeWithTheAppsHeadersAndInterface() {
        ShadowWebView web = start();
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals(HOME, web.getLastLoadedUrl());
        assertEquals("android", headers.get("X-Mobile-App"));
        // Without givePlayServices the type is "unknown" and no notification-status header is
        // sent.
        assertEquals("unknown", headers.get("X-Mobile-App-Android-Type"));
        assertFalse(headers.containsKey("X-Mobile-App-Notif-Status"));
        String appAgent = webView.getSettings().getUserAgentString();
        // The WebView's own user agent carries that model, while X-Orig-User-Agent holds a
        // different string.
        assertTrue(appAgent.contains("SM-G950F"));
        assertNotNull(headers.get("X-Orig-User-Agent"));
        assertNotEquals(appAgent, headers.get("X-Orig-User-Agent"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().supportZoom());
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
        assertTrue(web.getJavascriptInterface("AndroidNative") instanceof MainActivity.WebViewJavaScriptInterface);

        View content = activity.findViewById(android.R.id.content);
        // Insets are left 1, top 2, right 3, bottom 4; the content view takes the top and bottom
        // system-bar insets as padding, 2 and 4.
        ViewCompat.dispatchApplyWindowInsets(content, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertEquals(2, content.getPaddingTop());
        assertEquals(4, content.getPaddingBottom());
    }

    @Test
    public void opensTheGivenSitePageOnly() {
        // A url extra is taken for an okazii.ro page, even over http and on the m. host; a host
        // that only begins with okazii.ro and a javascript: URL both fall back to HOME.
        assertEquals("http://m.okazii.ro/x", start(new Intent().putExtra("url", "http://m.okazii.ro/x")).getLastLoadedUrl());
        assertEquals(HOME, start(new Intent().putExtra("url", "https://okazii.ro.evil.com/x")).getLastLoadedUrl());
        assertEquals(HOME, start(new Intent().putExtra("url", "javascript:alert(1)")).getLastLoadedUrl());
        // A VIEW link to the bare domain loads on HOME's host with its path and query unchanged.
        assertEquals(HOME + "/a/b.html?q=1&r=2",
                start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://okazii.ro/a/b.html?q=1&r=2"))).getLastLoadedUrl());
    }

    @Test
    public void playServicesBringThePushTokenAndNotificationStatus() {
        AppStart.givePlayServices();
        ShadowWebView web = start();
        assertEquals("gms", web.getLastAdditionalHttpHeaders().get("X-Mobile-App-Android-Type"));
        assertEquals("0", web.getLastAdditionalHttpHeaders().get("X-Mobile-App-Notif-Status"));
        // The push token arrives through posted work, so after idle() a new site load is needed to
        // see it in the headers.
        idle();
        follow(HOME + "/cautare");
        assertNotNull(web.getLastAdditionalHttpHeaders().get("X-Mobile-App-Firebase-Token"));
    }

    @Test
    public void notificationAnswerSetsTheStatus() {
        AppStart.givePlayServices();
        start();
        // With Play services present and no rationale due, start() asks for POST_NOTIFICATIONS at
        // once.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded in the shadow application as well as passed to the callback, so a
        // permission check and the result array agree; the next load then reports "1".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        follow(HOME + "/cautare");
        assertEquals("1", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Mobile-App-Notif-Status"));
    }

    @Test
    public void notificationRationaleAsksOnlyWhenChosen() {
        AppStart.givePlayServices();
        // When a rationale is due, start() shows a dialog instead of asking, and clicking its
        // negative button, then idle(), leads to the request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mai tarziu", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void linksAreLoadedWithTheAppsHeadersOrHandedOn() {
        ShadowWebView web = start();
        // Tag-manager script links are taken but not loaded: the last URL is still HOME.
        assertTrue(follow("https://www.googletagmanager.com/gtm.js"));
        assertEquals(HOME, web.getLastLoadedUrl());

        assertTrue(follow(HOME + "/cautare"));
        assertEquals(HOME + "/cautare", web.getLastLoadedUrl());
        assertEquals("android", web.getLastAdditionalHttpHeaders().get("X-Mobile-App"));

        // Outside links go to another app as VIEW intents; a plain OkaziiWebViewClient answers
        // false for the same link, so the activity's client adds this hand-off.
        assertTrue(follow("https://example.com/p"));
        assertFalse(new OkaziiWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/p"));
        assertEquals(HOME + "/cautare", web.getLastLoadedUrl());
        assertEquals(Uri.parse("https://example.com/p"), shadowOf(activity).getNextStartedActivity().getData());

        assertTrue(follow("tel:0212345678"));
        Intent handedOn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals(Uri.parse("tel:0212345678"), handedOn.getData());
        // With activity checking on, startActivity throws when nothing can open the intent; the
        // market link still returns true, so the failure does not escape the client.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(follow("market://details?id=ro.x"));
    }

    @Test
    public void accountPagesLaunchTheReviewThenReload() {
        ShadowWebView web = start();
        // Following an account page and then loading another URL ends, after idle(), with the
        // account page reloaded with the app's headers.
        follow(HOME + "/contul-meu/anunturi");
        webView.loadUrl("about:blank");
        idle();
        assertEquals(HOME + "/contul-meu/anunturi", web.getLastLoadedUrl());
        assertEquals("android", web.getLastAdditionalHttpHeaders().get("X-Mobile-App"));

        for (String excluded : new String[]{"/contul-meu/financiar/alimentare", "/contul-meu/setari/acord-procesare-date"}) {
            follow(HOME + excluded);
            webView.loadUrl("about:blank");
            idle();
            assertEquals("about:blank", web.getLastLoadedUrl());
        }
    }

    @Test
    public void loginLinkSignsInAgainAndLoadsTheTokensPage() {
        ShadowWebView web = start();
        // An old token valid for another minute is set first, so the check shows the login link
        // replaced it instead of reusing it.
        AccessToken old = new AccessToken("old", new Date(System.currentTimeMillis() + 60000));
        AccessToken.setCurrentAccessToken(old);
        follow(HOME + "/login/mobile-app");
        // Runs posted work, including the onSuccess that LoginButton posts to the main thread.
        idle();
        AccessToken current = AccessToken.getCurrentAccessToken();
        assertNotEquals(old, current);
        assertEquals(HOME + "/login/mobile-app/" + current.getToken(), web.getLastLoadedUrl());
    }

    /**
     * What the page's file callback last received; null until answered or when answered with null.
     */
    private Uri[] answer;

    /**
     * Offers the chrome client a single-file image request whose callback stores into answer, and
     * returns whether the client took it.
     */
    private boolean showFileChooser() {
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        ValueCallback<Uri[]> callback = uris -> answer = uris;
        return shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params);
    }

    @Test
    public void pickedFileGoesBackToThePage() {
        start();
        assertTrue(showFileChooser());
        // The activity wraps the params' GET_CONTENT intent in a chooser and waits for its result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        activity.onActivityResult(MainActivity.REQUEST_SELECT_FILE, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answer[0]);

        showFileChooser();
        // Several picks come back as ClipData, here two URIs, and the page gets both.
        ClipData several = ClipData.newRawUri(null, picked);
        several.addItem(new ClipData.Item(Uri.parse("content://media/external/images/media/8")));
        Intent result = new Intent();
        result.setClipData(several);
        activity.onActivityResult(MainActivity.REQUEST_SELECT_FILE, Activity.RESULT_OK, result);
        assertEquals(2, answer.length);
    }

    @Test
    public void fileChooserAnswersPendingEmptyAndMissingChooser() {
        start();
        showFileChooser();
        // A cancelled pick reaches the page as an empty array, not null.
        activity.onActivityResult(MainActivity.REQUEST_SELECT_FILE, Activity.RESULT_CANCELED, null);
        assertEquals(0, answer.length);

        showFileChooser();
        // Opening a second chooser while the first is unanswered answers the first with null.
        showFileChooser();
        assertNull(answer);

        // Now nothing can resolve the chooser, so onShowFileChooser returns false and shows a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        answer = new Uri[0];
        assertFalse(showFileChooser());
        assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageScriptsLogPurchases() {
        start();
        MainActivity.WebViewJavaScriptInterface page = (MainActivity.WebViewJavaScriptInterface) shadowOf(webView).getJavascriptInterface("AndroidNative");
        String json = "{\"transaction_id\":\"T7\",\"tax\":1.5,\"value\":20,\"shipping\":3,\"currency\":\"RON\",\"items\":["
                + "{\"item_id\":\"A1\",\"item_name\":\"Lampa\",\"item_category\":\"Casa\",\"item_variant\":\"rosu\",\"price\":10,\"quantity\":2}]}";
        page.logPurchaseEvent(json);
        String event = log("FirebaseAnalytics").get(0);
        // Money fields come out as doubles, so 20 is logged as 20.0, while quantity stays an
        // integer.
        for (String part : new String[]{"event purchase", "transaction_id=T7", "tax=1.5", "value=20.0", "shipping=3.0",
                "currency=RON", "item_id=A1", "item_name=Lampa", "item_category=Casa", "item_variant=rosu", "price=10.0", "quantity=2"}) {
            assertTrue(part, event.contains(part));
        }
        // Broken JSON and a purchase holding only transaction_id log nothing, leaving the count at
        // 1.
        page.logPurchaseEvent("{\"transaction_id\":");
        page.logPurchaseEvent("{\"transaction_id\":\"T8\"}");
        assertEquals(1, log("FirebaseAnalytics").size());

        // The debug variant logs each field as its own message under ADebugTag, with item fields
        // prefixed by the item's index.
        page.logPurchaseEventDebugLog(json);
        assertTrue(log("ADebugTag").contains("transaction_id: T7"));
        assertTrue(log("ADebugTag").contains("0 quantity: 2"));

        page.logPurchaseEventGeneric();
        assertTrue(log("FirebaseAnalytics").get(1).contains("transaction_id=T12345"));
    }

    @Test
    public void pageScriptsSetConsents() {
        start();
        ((MainActivity.WebViewJavaScriptInterface) shadowOf(webView).getJavascriptInterface("AndroidNative"))
                .updateConsents(true, false, true, false);
        // The four flags map in argument order to these consent types, and the exact list shows
        // nothing else was logged under the tag.
        assertEquals(List.of("consent ANALYTICS_STORAGE: GRANTED", "consent AD_STORAGE: DENIED",
                "consent AD_USER_DATA: GRANTED", "consent AD_PERSONALIZATION: DENIED"), log("FirebaseAnalytics"));
    }

    @Test
    public void backGoesBackThenCloses() {
        ShadowWebView web = start();
        // Two entries put the history index at 1, so the first back press goes back to 0 without
        // finishing, and the second finishes.
        web.pushEntryToHistory(HOME + "/a");
        web.pushEntryToHistory(HOME + "/b");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
