// Stand-in for Firebase Analytics, which can't be had here: each event goes to the Android log
// under the tag FirebaseAnalytics.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Unlike the real logEvent, which sends the event to Analytics, this only writes a log line.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        for (String key : params.keySet()) line.append(' ').append(key).append('=').append(params.get(key));
        Log.i(TAG, line.toString());
    }

    public static class Param {
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String AD_FORMAT = "ad_format";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }
}
