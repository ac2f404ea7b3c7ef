// Stand-in for the Getui push SDK: the real one registers only with Getui's push servers, which cannot be
// reached from here. Initialising gives this app a client id, kept in its storage.
package com.getui.reactnativegetui;

import android.content.Context;

import com.igexin.sdk.PushManager;

public class GetuiModule {
    public static void initPush(Context context) {
        PushManager.getInstance().initialize(context.getApplicationContext());
    }
}
