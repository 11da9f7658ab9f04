// Stand-in for com.google.android.gms.appinvite.AppInviteInvitation of Google Play services
// (App Invites; Google-Maven only and discontinued). Only the members the app calls: the builder
// gives a plain ACTION_SEND text share in a chooser titled with the invitation title.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteInvitation {

    public static class IntentBuilder {
        private final CharSequence title;
        private String message = null;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message == null ? null : message.toString();
            return this;
        }

        public IntentBuilder setGoogleAnalyticsTrackingId(String trackingId) {
            // nothing is tracked
            return this;
        }

        public Intent build() {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title == null ? null : title.toString());
            send.putExtra(Intent.EXTRA_TEXT, message);
            return Intent.createChooser(send, title);
        }
    }
}
