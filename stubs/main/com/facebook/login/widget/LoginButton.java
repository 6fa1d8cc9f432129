// Stand-in for Facebook's SDK (a sign-in service's client): a click signs in at once, with no account to
// pick, makes a new token on the device and hands the result to the callback on the main thread.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPermissions(List<String> permissions) {
        // the stand-in signs in at once and asks for no permission
    }

    /**
     * The callbackManager goes unused; in the SDK the result reaches the callback through it.
     * Tokens made here last 60 days.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        setOnClickListener(v -> {
            AccessToken token = new AccessToken(UUID.randomUUID().toString(),
                    new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
            AccessToken.setCurrentAccessToken(token);
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new LoginResult()));
        });
    }
}
