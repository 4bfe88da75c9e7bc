/*
 * Stand-in for Google Plus sharing (not served by any registry here): the builder makes a plain
 * send intent from what was set, the content URL after the text.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class PlusShare {

    private static final String EXTRA_CALL_TO_ACTION = "com.google.android.gms.plus.extra.CALL_TO_ACTION";

    public static class Builder {

        private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        private String text = "";
        private Uri contentUrl;

        /**
         * The activity is ignored in this stub. PlusShare's builder uses it to aim the send intent
         * at the Google+ app.
         */
        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder addCallToAction(String label, Uri url, String deepLinkId) {
            Bundle callToAction = new Bundle();
            callToAction.putString("label", label);
            callToAction.putParcelable("url", url);
            callToAction.putString("deepLinkId", deepLinkId);
            intent.putExtra(EXTRA_CALL_TO_ACTION, callToAction);
            return this;
        }

        public Intent getIntent() {
            String shared = contentUrl == null ? text : (text + " " + contentUrl).trim();
            return new Intent(intent).putExtra(Intent.EXTRA_TEXT, shared);
        }
    }
}
