/*
 * Stand-in for the Facebook SDK (internal.WebDialog). Facebook's dialog page can't be loaded here:
 * the dialog shows empty, and the host plays the page's answer through complete.
 */
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, String action, Bundle parameters) {
            this.context = context;
            this.action = action;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

    private final Builder builder;

    private WebDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    public void show() {
        Log.i("WebDialog", "show " + builder.action + " " + builder.parameters);
        super.show();
    }

    /** The page's answer: the values it returned, or the error it ended with. */
    public void complete(Bundle values, FacebookException error) {
        dismiss();
        builder.listener.onComplete(values, error);
    }
}
