/*
 * Stand-in for the Facebook SDK's login screen (FacebookActivity). Facebook's sign-in is not
 * rebuilt: the screen closes at once as cancelled, and a host that plays Facebook hands its login
 * result to the calling activity's onActivityResult instead.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
