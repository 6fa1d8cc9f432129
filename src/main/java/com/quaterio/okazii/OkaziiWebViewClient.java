/*
 * Reloads every okazii.ro navigation itself so that each request carries the app's identification
 * headers, taken from the public fields MainActivity fills.
 */
package com.quaterio.okazii;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class OkaziiWebViewClient extends WebViewClient {
    public String GMS_PUSH_TOKEN;
    public String ANDROID_TYPE = "unknown";
    public String ORIGINAL_USER_AGENT;
    public String NOTIFICATIONS_STATUS = "0";
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true without loading drops any googletagmanager.com URL.
        if (url.contains("googletagmanager.com")) {
            return true;
        }
        // false leaves other URLs to the caller, and MainActivity's override then hands them to
        // other apps.
        if (!MainActivity.isOkaziiUrl(url)) {
            return false;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Mobile-App", "android");
        headers.put("X-Mobile-App-Android-Type", ANDROID_TYPE);

        // The token and notification status are sent only in "gms" mode.
        if ("gms".equals(ANDROID_TYPE)) {
            headers.put("X-Mobile-App-Firebase-Token", GMS_PUSH_TOKEN);
            headers.put("X-Mobile-App-Notif-Status", NOTIFICATIONS_STATUS);
        }

        headers.put("X-Orig-User-Agent", ORIGINAL_USER_AGENT);

        view.loadUrl(url, headers);
        return true;
    }
}
