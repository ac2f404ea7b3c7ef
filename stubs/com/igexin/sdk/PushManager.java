// Stand-in for the Getui push SDK: the real one registers only with Getui's push servers, which cannot be
// reached from here. Initialising gives this app a client id, kept in its storage.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final String CLIENT_ID = "clientid";

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences preferences = preferences(context);
        if (!preferences.contains(CLIENT_ID)) {
            preferences.edit().putString(CLIENT_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** The client id that initialising gave this app; null before. */
    public String getClientid(Context context) {
        return preferences(context).getString(CLIENT_ID, null);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("getui", Context.MODE_PRIVATE);
    }
}
