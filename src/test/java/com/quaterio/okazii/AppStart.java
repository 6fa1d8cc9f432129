/*
 * Builds one intent from system properties, starts MainActivity with it under Robolectric, then
 * prints the extra headers one per line after the URL. The launcher intent is the default.
 * start.link swaps it for a VIEW intent on that link, and start.url adds a "url" extra to
 * whichever intent is used. start.gms installs Play services first, and MainActivityTest shares
 * givePlayServices for the same purpose.
 */
package com.quaterio.okazii;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: Robolectric, the host here, starts MainActivity as Android would and prints what the WebView was
 * asked to load. Not in the default test run; see the README for its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Installs a bare package under Play services' name, which is all GoogleApiAvailability here
     * looks for, so call it before the activity is built.
     */
    static void givePlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("start.link") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("start.link")));
        }
        if (System.getProperty("start.url") != null) {
            intent.putExtra("url", System.getProperty("start.url"));
        }
        // Boolean.getBoolean is true only when the property's value is "true", in any case.
        if (Boolean.getBoolean("start.gms")) {
            givePlayServices();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        System.out.println("URL: " + webView.getLastLoadedUrl());
        webView.getLastAdditionalHttpHeaders().forEach((name, value) -> System.out.println(name + ": " + value));
    }
}
