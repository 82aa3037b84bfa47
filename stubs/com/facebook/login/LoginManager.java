/*
 * Stand-in for the Facebook SDK (login.LoginManager). A login starts the login screen for a result;
 * the result, played by the host in place of Facebook, carries "access_token" and "expires_in"
 * (seconds) on success. The token it gives becomes the current one.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra("access_token");
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.i("LoginManager", "login cancelled");
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || token == null) {
                    Log.i("LoginManager", "login failed");
                    callback.onError(new FacebookException("Login failed"));
                } else {
                    long expiresIn = data.getLongExtra("expires_in", 0);
                    AccessToken accessToken = new AccessToken(token, new Date(System.currentTimeMillis() + expiresIn * 1000));
                    AccessToken.setCurrentAccessToken(accessToken);
                    Log.i("LoginManager", "logged in " + accessToken);
                    // This LoginResult is empty, unlike the Facebook SDK's, which carries the new
                    // token and the granted permissions; here the token is only in
                    // AccessToken.getCurrentAccessToken().
                    callback.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("LoginManager", "logInWithReadPermissions " + permissions);
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        Log.i("LoginManager", "logOut");
        // Only the token is cleared here, while the Facebook SDK's logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
