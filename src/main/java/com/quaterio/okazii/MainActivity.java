/*
 * Hosts the okazii.ro site in a full-screen WebView and connects it to native services: Facebook
 * login, Play in-app review, Firebase Analytics, Firebase Messaging and the notification
 * permission. onCreate wires everything in a fixed order. It builds the OkaziiWebViewClient
 * subclass first and fills its shared public fields: device type, push token, notification status
 * and original user agent. It then loads the start URL with those same values as request headers.
 * The client reuses the fields on every later in-site navigation, and the permission launcher
 * updates the notification status on it. File inputs on the page go through onShowFileChooser,
 * whose pending callback is answered in onActivityResult, and page scripts reach
 * WebViewJavaScriptInterface under the name AndroidNative.
 */
package com.quaterio.okazii;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private WebView webView;
    private static final String TAG = "MainActivity";
    /**
     * Request code shared by onShowFileChooser and onActivityResult; onActivityResult ignores a
     * result carrying any other code.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 1;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from the page's file input, set in onShowFileChooser and cleared once it is
     * answered or abandoned, so at most one chooser is outstanding at a time.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Shared with the permission callback and the Firebase token listener, which write its fields
     * from callbacks; it is assigned in onCreate before either of those can be triggered.
     */
    public volatile OkaziiWebViewClient OWVC;
    public volatile ReviewManager reviewManager;
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started; the result sets the "0"/"1" status that the client sends in
     * the notification-status header.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // FCM SDK (and your app) can post notifications.
                    OWVC.NOTIFICATIONS_STATUS = "1";
                } else {
                    OWVC.NOTIFICATIONS_STATUS = "0";
                }
            });

    /**
     * Acts only on API 33 and later, where posting notifications needs a runtime permission; on
     * older versions nothing happens and the status stays as onCreate set it.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The explanation dialog appears only when the permission is missing and the system
            // says a rationale should be shown; its "Aleg acum" button starts the request, while
            // "Mai tarziu" just closes the dialog. The else branch covers both the never-asked and
            // the already-granted cases.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED
                    && shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                new AlertDialog.Builder(this)
                    .setTitle("Dorim sa iti trimitem notificari")
                    .setMessage("Alege daca vrei sa primesti notificari despre activitatea contului tau, despre comunicarile cu alti utilizatori sau despre campanii pe care le derulam")
                    .setNegativeButton("Aleg acum", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                        }
                    })
                    .setPositiveButton("Mai tarziu", null)
                    .show();
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the chooser started by onShowFileChooser is handled here; its callback is answered
        // exactly once and then cleared at the end.
        if(requestCode==REQUEST_SELECT_FILE)
        {
            if (uploadMessage == null)
                return;
            // A null intent is answered with an empty array, which reports no selection to the
            // page.
            if (intent == null) {
                uploadMessage.onReceiveValue(new Uri[0]);
            } else {
                // No data URI and no clip data is the camera case: ACTION_IMAGE_CAPTURE without an
                // output URI returns only a thumbnail Bitmap in the "data" extra, so it is saved
                // to MediaStore to get a URI the WebView can read.
                if (intent != null && intent.getData() == null && intent.getClipData() == null){
                    try {
                        Bitmap newImage = (Bitmap) intent.getExtras().get("data");
                        Uri uriOfImage = getImageUri(getApplicationContext(), newImage);
                        uploadMessage.onReceiveValue(new Uri[]{uriOfImage});
                    } catch (Exception e) {
                        uploadMessage.onReceiveValue(new Uri[0]);
                    }
                } else {
                    // parseResult turns a gallery or document pick into URIs and yields null when
                    // resultCode is not RESULT_OK.
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                }
            }
            // Cleared so that a later onShowFileChooser does not cancel a callback that has
            // already been answered.
            uploadMessage = null;
        }
    }

    static boolean isOkaziiUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // A URL with no host, such as a mailto: link, is rejected here before the host is
        // examined.
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("okazii.ro") || host.endsWith(".okazii.ro");
    }

    /**
     * Saves the bitmap into the shared image collection and parses the URI string that MediaStore
     * returns. The image is titled "okazii_photo_" followed by the current time as
     * yyyyMMdd_HHmmss.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "okazii_photo_" + timestamp, null);
        return Uri.parse(path);
    }

    public class WebViewJavaScriptInterface {
        private Context context;

        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Sends a purchase event built entirely from fixed values, with two items and a USD
         * transaction, and takes nothing from the page.
         */
        @JavascriptInterface
        public void logPurchaseEventGeneric() {
            // Define two items as Bundle objects
            Bundle item1 = new Bundle();
            item1.putString(FirebaseAnalytics.Param.ITEM_ID, "SKU_123");
            item1.putString(FirebaseAnalytics.Param.ITEM_NAME, "jeggings");
            item1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "pants");
            item1.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "black");
            item1.putDouble(FirebaseAnalytics.Param.PRICE, 9.99);
            item1.putLong(FirebaseAnalytics.Param.QUANTITY, 4);

            Bundle item2 = new Bundle();
            item2.putString(FirebaseAnalytics.Param.ITEM_ID, "SKU_1234");
            item2.putString(FirebaseAnalytics.Param.ITEM_NAME, "jeggings 2");
            item2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "pants");
            item2.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "black");
            item2.putDouble(FirebaseAnalytics.Param.PRICE, 9.99);
            item2.putLong(FirebaseAnalytics.Param.QUANTITY, 5);

            // Create the bundle for the purchase event
            Bundle purchase = new Bundle();
            purchase.putString(FirebaseAnalytics.Param.TRANSACTION_ID, "T12345");
            purchase.putDouble(FirebaseAnalytics.Param.TAX, 2.58);
            purchase.putDouble(FirebaseAnalytics.Param.VALUE, 14.98);
            purchase.putDouble(FirebaseAnalytics.Param.SHIPPING, 5.34);
            purchase.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

            // Create the items array
            ArrayList<Bundle> items = new ArrayList<>();
            items.add(item1);
            items.add(item2);

            // Add the items array to the purchase bundle
            purchase.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items);

            // Get the Firebase Analytics instance
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

            // Log the purchase event
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, purchase);
        }

        /**
         * Parses the same JSON shape as logPurchaseEvent but only writes the fields to the debug
         * log under "ADebugTag"; nothing reaches Analytics. A missing key or wrong type throws
         * JSONException, which stops logging at that point and prints the stack trace.
         */
        @JavascriptInterface
        public void logPurchaseEventDebugLog(String eventDetailsJSON) {
            try {
                // Convert the JSON string to a JSONObject
                JSONObject eventDetails = new JSONObject(eventDetailsJSON);

                // Extract the items array
                JSONArray itemsArray = eventDetails.getJSONArray("items");

                Log.d("ADebugTag", "transaction_id: " + eventDetails.getString("transaction_id"));
                Log.d("ADebugTag", "tax: " + eventDetails.getDouble("tax"));
                Log.d("ADebugTag", "value: " + eventDetails.getDouble("value"));
                Log.d("ADebugTag", "shipping: " + eventDetails.getDouble("shipping"));
                Log.d("ADebugTag", "currency: " + eventDetails.getString("currency"));

                // Loop through the items and log each of them
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject itemObj = itemsArray.getJSONObject(i);

                    Log.d("ADebugTag", i + " item_id: " + itemObj.getString("item_id"));
                    Log.d("ADebugTag", i + " item_name: " + itemObj.getString("item_name"));
                    Log.d("ADebugTag", i + " item_category: " + itemObj.getString("item_category"));
                    Log.d("ADebugTag", i + " item_variant: " + itemObj.getString("item_variant"));
                    Log.d("ADebugTag", i + " price: " + itemObj.getDouble("price"));
                    Log.d("ADebugTag", i + " quantity: " + itemObj.getInt("quantity"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Expects JSON such as
         * {"transaction_id":"T1","tax":1.5,"value":20,"shipping":5,"currency":"RON","items":[{"item_id":"A","item_name":"B","item_category":"C","item_variant":"D","price":10,"quantity":2}]}.
         * Each key is mapped onto the matching Analytics purchase parameter.
         */
        @JavascriptInterface
        public void logPurchaseEvent(String eventDetailsJSON) {
            try {
                // Convert the JSON string to a JSONObject
                JSONObject eventDetails = new JSONObject(eventDetailsJSON);

                // Extract the items array
                JSONArray itemsArray = eventDetails.getJSONArray("items");

                // Create the bundle for the purchase event
                Bundle purchase = new Bundle();
                // The getters throw on a missing key, so one absent field, even inside a single
                // item, skips the whole event, because logEvent only runs after the loop.
                purchase.putString(FirebaseAnalytics.Param.TRANSACTION_ID, eventDetails.getString("transaction_id"));
                purchase.putDouble(FirebaseAnalytics.Param.TAX, eventDetails.getDouble("tax"));
                purchase.putDouble(FirebaseAnalytics.Param.VALUE, eventDetails.getDouble("value"));
                purchase.putDouble(FirebaseAnalytics.Param.SHIPPING, eventDetails.getDouble("shipping"));
                purchase.putString(FirebaseAnalytics.Param.CURRENCY, eventDetails.getString("currency"));

                // Create an ArrayList to hold the items
                ArrayList<Bundle> items = new ArrayList<>();

                // Loop through the items and add them to the bundle
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject itemObj = itemsArray.getJSONObject(i);
                    Bundle item = new Bundle();

                    item.putString(FirebaseAnalytics.Param.ITEM_ID, itemObj.getString("item_id"));
                    item.putString(FirebaseAnalytics.Param.ITEM_NAME, itemObj.getString("item_name"));
                    item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemObj.getString("item_category"));
                    item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, itemObj.getString("item_variant"));
                    item.putDouble(FirebaseAnalytics.Param.PRICE, itemObj.getDouble("price"));
                    // quantity is read as an int and widened to long, so a fractional value such
                    // as 2.7 is truncated to 2.
                    item.putLong(FirebaseAnalytics.Param.QUANTITY, itemObj.getInt("quantity"));

                    items.add(item);
                }

                // Add the items array to the purchase bundle
                purchase.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items);

                // Get the Firebase Analytics instance
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                // Log the event
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, purchase);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Each flag maps to GRANTED when true and DENIED when false. All four consent types are
         * set on every call, so the page must always pass the full current state.
         */
        @JavascriptInterface
        public void updateConsents(boolean analytics_storage, boolean ad_storage, boolean ad_user_data, boolean ad_personalization) {
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, analytics_storage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, ad_storage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, ad_user_data ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, ad_personalization ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
            firebaseAnalytics.setConsent(consentSettings);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Lets content draw behind the system bars, then pads the content view by the bar insets
        // so the WebView is not covered. Returning CONSUMED keeps child views from applying the
        // same insets again.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        webView = findViewById(R.id.webview);

        // Only the email permission is requested; the button is clicked from code when the site
        // navigates to a login/mobile-app URL.
        LoginButton loginButton = findViewById(R.id.login_button);
        loginButton.setPermissions(Arrays.asList("email"));

        CallbackManager callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success the WebView loads the site's mobile login path with the new access
                // token appended. Cancel and error leave the current page as it is.
                webView.loadUrl("https://www.okazii.ro/login/mobile-app/" + AccessToken.getCurrentAccessToken().getToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });

        // Created once here and used from the client's navigation hook below.
        reviewManager = ReviewManagerFactory.create(this);

        // Clearing and disabling the cache makes every page come from the server.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The subclass adds app-specific routing in front of the base client's header-adding
        // reload.
        OWVC = new OkaziiWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any account page ("contul-meu") except the top-up and data-processing consent
                // pages requests a Play review flow. The request is asynchronous, so this method
                // carries on and returns before any review shows. Once the flow ends, each
                // listener hands the URL to the base client, which reloads it with the app
                // headers.
                if(url.contains("contul-meu") &&
                    !url.contains("contul-meu/financiar/alimentare") &&
                    !url.contains("contul-meu/setari/acord-procesare-date")
                ) {
                    Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        // If the review request fails, nothing more happens here, and the routing
                        // below still handles the URL.
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = reviewManager.launchReviewFlow(MainActivity.this, reviewInfo);
                            flow.addOnCompleteListener(task1 -> super.shouldOverrideUrlLoading(view, url)).addOnFailureListener(e -> super.shouldOverrideUrlLoading(view, url)).addOnSuccessListener(unused -> super.shouldOverrideUrlLoading(view, url));
                        }
                    });
                }
                // The site's mobile-app login link starts native Facebook login. A still-valid
                // token is logged out first so the button runs a fresh login, then the button is
                // clicked from code.
                if (url.contains("login/mobile-app")) {
                    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
                        LoginManager.getInstance().logOut();
                    }
                    loginButton.performClick();
                }

                // okazii.ro web URLs are reloaded by the base client with headers. A
                // googletagmanager.com URL also gets true from the base client and is dropped.
                // Because both branches return true, the WebView never loads a URL by itself from
                // this hook.
                if (URLUtil.isNetworkUrl(url) && super.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                else {
                    // Other sites, which the base client leaves, and non-web schemes are handed over to other apps
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles this link
                    }
                    return true;
                }

            }

        };

        // Play Services availability selects "gms" mode, which enables the Firebase token and
        // notification headers here and in the client; otherwise ANDROID_TYPE stays "unknown". It
        // must be set before the headers below are built.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result == ConnectionResult.SUCCESS) {
            OWVC.ANDROID_TYPE = "gms";
        }

        webView.setWebViewClient(OWVC);

        webView.setWebChromeClient(new WebChromeClient() {

            protected void openFileChooser(ValueCallback<Uri> uploadMsg)
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i,"File Chooser"),FILECHOOSER_RESULTCODE);
            }


            protected void openFileChooser(ValueCallback uploadMsg, String acceptType)
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE );
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            }



            // Only one callback may be outstanding, so a previous one is answered with null
            // (cancelled) before the new one is stored.
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                // The chooser offers the page's own picker intent, built from the input's accept
                // attributes, as the main choice and camera capture as an extra initial option. A
                // camera result returns as a thumbnail that onActivityResult handles.
                Intent[] intentArray = new Intent[1];
                intentArray[0] = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Intent galleryIntent = fileChooserParams.createIntent();
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // On Android 10 and older without write permission, the chooser is not opened. The
                // user is told to grant file access and permissions are requested. Returning false
                // after dropping the callback tells the WebView that no chooser is showing.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    Toast.makeText(getApplicationContext(), "Trebuie sa acorzi permisiunea de acces la fisiere.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(MainActivity.this, new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE ,Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            100);
                    uploadMessage = null;
                    return false;
                }
                else{
                    try {
                        // If no activity can show the chooser, the callback is dropped, a toast is
                        // shown and false is returned.
                        startActivityForResult(chooserIntent, REQUEST_SELECT_FILE);
                    } catch (ActivityNotFoundException e) {
                        uploadMessage = null;
                        Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

                // true tells the WebView that the callback will be answered later in
                // onActivityResult.
                return true;
            }
        });

        // Headers for the first load mirror the ones OkaziiWebViewClient adds to later in-site
        // loads.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Mobile-App", "android");
        headers.put("X-Mobile-App-Android-Type", OWVC.ANDROID_TYPE);

        if ("gms".equals(OWVC.ANDROID_TYPE)) {
            // The token arrives asynchronously and is stored on OWVC for later navigations. The
            // header below copies the field as it stands at this moment.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if(task.isSuccessful()) {
                    if (task.getResult() != null) {
                        OWVC.GMS_PUSH_TOKEN = Objects.requireNonNull(task.getResult());
                    }
                }
            });
            headers.put("X-Mobile-App-Firebase-Token", OWVC.GMS_PUSH_TOKEN);

            // Sets the initial status from the current permission. askNotificationPermission may
            // change it later through the launcher, which affects only later navigations because
            // this header value is already copied.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                OWVC.NOTIFICATIONS_STATUS = "1";
            }
            else {
                OWVC.NOTIFICATIONS_STATUS = "0";
            }
            headers.put("X-Mobile-App-Notif-Status", OWVC.NOTIFICATIONS_STATUS);

            askNotificationPermission();
        }

        String okaziiURL = "https://www.okazii.ro";

        if (getIntent().getExtras() != null && getIntent().getExtras().getString("url") != null
                && isOkaziiUrl(getIntent().getExtras().getString("url"))) {
            okaziiURL = getIntent().getExtras().getString("url");
        } else if (getIntent().getData() != null  && getIntent().getData().getEncodedPath() != null) {
            okaziiURL = "https://www.okazii.ro" + getIntent().getData().getEncodedPath();
            if (getIntent().getData().getEncodedQuery() != null) {
                okaziiURL += "?" + getIntent().getData().getEncodedQuery();
            }
        }

        // JavaScript must be on for the site and for the AndroidNative bridge.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowContentAccess(true);

        // The WebView's own user agent is saved before being replaced and is sent in
        // X-Orig-User-Agent on this load and on every later in-site load.
        OWVC.ORIGINAL_USER_AGENT = webSettings.getUserAgentString();
        headers.put("X-Orig-User-Agent", OWVC.ORIGINAL_USER_AGENT);
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 9; SM-G950F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/90.0.4430.91 Mobile Safari/537.36");

        // Added before loadUrl so the first page can already call AndroidNative.
        webView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "AndroidNative");
        webView.loadUrl(okaziiURL, headers);
        // Back first walks the WebView history. At the first page the callback disables itself, so
        // the default back handling, which finishes the activity, runs instead of re-entering this
        // callback.
        OnBackPressedCallback callback = new OnBackPressedCallback(true ) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    this.setEnabled(false);
                    MainActivity.super.onBackPressed();
                }
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }
}
