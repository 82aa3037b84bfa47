/*
 * Bridges native game code to the Facebook SDK. The static *Native entry points forward to the
 * most recently constructed helper, and results go back through the native callback methods
 * declared at the end. The host activity must construct the helper, call onCreate before any
 * login, and forward onActivityResult so that login results reach the callback registered in
 * onCreate. Login success sets loggedIn, which guards the user-details, friend-list and invite
 * calls; each of those returns silently when the guard fails.
 */
package ppl.cocos2dx.ranchrun.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper2 {
    private Activity activity;
    private CallbackManager callbackManager;
    /**
     * Set only by a successful login and cleared only by logout; isLoggedIn reports this flag, not
     * the token state.
     */
    private boolean loggedIn;
    private boolean fetchingFriendList;
    /**
     * Marks a login started by tryLoginFromToken, so that onSuccess reports through
     * tryLoginCompleted instead of loginResultCallback; success, cancel and error all clear it.
     */
    private boolean loginFromToken;

    /**
     * Every static *Native method dereferences this, so a helper must have been constructed before
     * native code calls any of them.
     */
    private static FacebookHelper2 instance = null;

    public static void loginNative() {
        instance.login();
    }

    public static void logoutNative() {
        instance.logout();
    }

    public static void tryToLoginFromTokenNative() {
        instance.tryLoginFromToken();
    }

    public static void fetchUserDetailsNative() {
        instance.fetchUserDetails();
    }

    public static boolean isLoggedInNative() {
        return instance.isLoggedIn();
    }

    public static void inviteFriendsNative(String title, String message) {
        instance.inviteFriends(title, message);
    }

    public static void getInstalledFriendsNative() {
        instance.fetchFriendList();
    }

    /**
     * Each new helper replaces the static instance, so native calls always reach the latest one.
     */
    public FacebookHelper2(Activity activity) {
        instance = this;

        this.activity = activity;
        this.loggedIn = false;
        this.fetchingFriendList = false;
        this.loginFromToken = false;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The SDK is initialized before the callback manager is created and the login callback
        // registered; later methods rely on all three.
        FacebookSdk.sdkInitialize(this.activity.getApplicationContext());
        this.callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(this.callbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    FacebookHelper2.this.loggedIn = true;

                    if (FacebookHelper2.this.loginFromToken) {
                        FacebookHelper2.this.loginFromToken = false;
                        FacebookHelper2.this.tryLoginCompleted();
                    }
                    else {
                        FacebookHelper2.this.loginResultCallback(true);
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel and error only clear the token flag: loggedIn is unchanged and no
                    // native callback fires.
                    FacebookHelper2.this.loginFromToken = false;
                }

                @Override
                public void onError(FacebookException exception) {
                    FacebookHelper2.this.loginFromToken = false;
                }
            }
        );
    }

    public void login() {
        // The outcome arrives asynchronously through onActivityResult, then callbackManager, then
        // the callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(
            this.activity,
            Arrays.asList("public_profile", "user_friends")
        );
    }

    public void logout() {
        LoginManager.getInstance().logOut();
        this.loggedIn = false;
    }

    public void tryLoginFromToken() {
        // Acts only when a current, unexpired token exists and the helper is not already logged
        // in; otherwise nothing happens and no native callback follows.
        if ( AccessToken.getCurrentAccessToken() != null &&
             !AccessToken.getCurrentAccessToken().isExpired() &&
             !this.loggedIn)
        {
            Log.i("FacebookHelper2", "Loging in to Facebook from token");

            this.loginFromToken = true;
            this.login();
        }
    }

    public void fetchUserDetails() {
        if (!this.isLoggedIn() || AccessToken.getCurrentAccessToken() == null) {
            return;
        }

        GraphRequest request = GraphRequest.newMeRequest(
            AccessToken.getCurrentAccessToken(),
            new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // A null object produces no native callback at all.
                    if (object != null) {
                        String fbid = FacebookHelper2.this.getJsonString(object, "id", "0");
                        String fname = FacebookHelper2.this.getJsonString(object, "name", "invalid");
                        String email = FacebookHelper2.this.getJsonString(object, "email", "example@email.com");
                        String gender_full = FacebookHelper2.this.getJsonString(object, "gender", "male");
                        // Keeps the first character, for example "female" becomes "f", and the
                        // default "male" becomes "m".
                        String gender = gender_full.substring(0, 1);

                        int ageMin = 0;

                        // A missing age_range or min leaves ageMin at 0, which is passed on as the
                        // string "0".
                        try {
                            JSONObject ageRange = object.getJSONObject("age_range");
                            ageMin = ageRange.getInt("min");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            email = "email@example.com";
                            ageMin = 0;
                        }

                        FacebookHelper2.this.userDetailsCallback(
                            fbid, fname, email,
                            gender_full, gender,
                            String.valueOf(ageMin)
                        );
                    }
                }
            }
        );

        Bundle parameters = new Bundle();
        // Only these fields are requested; any of them that is absent from the reply falls back to
        // its default above.
        parameters.putString("fields", "id,name,email,gender,age_range");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void fetchFriendList() {
        if (!this.isLoggedIn() || AccessToken.getCurrentAccessToken() == null) {
            return;
        }

        GraphRequest request = GraphRequest.newMyFriendsRequest(
            AccessToken.getCurrentAccessToken(),
            new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted( JSONArray objects, GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    // A request error is only logged; friendsWithAppCallback is not called.
                    if (error != null) {
                        String eMessage = error.getErrorMessage();
                        Log.d("FacebookHelper2", eMessage);
                    }
                    else {
                        if (objects != null) {
                            int count = objects.length();

                            String userIds = "", userNames = "";
                            String delimiter = "|";

                            // Builds two parallel strings joined by "|", with the delimiter only
                            // between entries, for example three friends give ids "1|2|3". An
                            // unreadable entry adds "0" and "invalid" so the positions still line
                            // up. An empty array gives two empty strings and a count of 0.
                            for( int i = 0; i < count; i++ ) {
                                try {
                                    JSONObject user = objects.getJSONObject(i);

                                    userIds += FacebookHelper2.this.getJsonString(user, "id", "0");
                                    userNames += FacebookHelper2.this.getJsonString(user, "name", "invalid");
                                } catch (JSONException e) {
                                    userIds += "0";
                                    userNames += "invalid";
                                    e.printStackTrace();
                                }

                                if (i < count - 1) {
                                    userIds += delimiter;
                                    userNames += delimiter;
                                }
                            }

                            Log.i("FB_TAG", "Friends with app retrieved");
                            FacebookHelper2.this.friendsWithAppCallback(count, userIds, userNames);
                        }
                    }
                }
            }
        );

        Bundle parameters = new Bundle();
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void inviteFriends(final String title, final String message) {
        if (!this.isLoggedIn() || AccessToken.getCurrentAccessToken() == null) {
            return;
        }

        // The dialog is built and shown on the UI thread whatever thread calls inviteFriends.
        this.activity.runOnUiThread( new Runnable() {
                public void run() {
                    Bundle parameters = new Bundle();
                    parameters.putString("title", title);
                    parameters.putString("message", message);

                    WebDialog.Builder builder = new WebDialog.Builder(FacebookHelper2.this.activity, "apprequests", parameters);
                    builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                            @Override
                            public void onComplete(Bundle values, FacebookException error) {
                                // When the dialog reports an error, inviteFriendsCallback is not
                                // called.
                                if (error == null) {
                                    int count = 0;
                                    String output = "[";

                                    // Reads to[0], to[1] and so on until the first missing index.
                                    // For example, recipients a and b give "[a,b]" with count 2,
                                    // and none gives "[]" with count 0.
                                    while (values.getString("to[" + count + "]") != null) {
                                        output += values.getString("to[" + count + "]");
                                        output += ",";
                                        ++count;
                                    }

                                    // remove last comma
                                    if (count > 0) {
                                        output = output.substring(0, output.length() - 1);
                                    }
                                    output += "]";
                                    FacebookHelper2.this.inviteFriendsCallback(count, output);
                                }
                            }}
                    );
                    WebDialog webDialog = builder.build();
                    webDialog.show();
                }
            }
        );
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void onResume() {}
    public void onPause() {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onDestroy() {}

    /**
     * Returns def when the key is missing or cannot be read as a string, since getString throws
     * JSONException in those cases.
     */
    private String getJsonString(JSONObject object, String key, String def) {
        try {
            def = object.getString(key);
        } catch (JSONException e) {
            // do nothing
        }
        return def;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // onCreate must already have run, because it creates callbackManager. The return value
        // tells the caller whether the SDK handled this result.
        return this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * These are implemented in the loaded native library, so their names and signatures must match
     * the JNI side.
     */
    public native void tryLoginCompleted();
    public native void loginResultCallback(boolean loggedIn);
    public native void userDetailsCallback(
        String id, String name, String email,
        String genderFull, String gender, String ageMin
    );
    public native void friendsWithAppCallback(int count, String ids, String names);
    public native void inviteFriendsCallback(int count, String ids);
    public native void onActionCancelled();
}
