/*
 * Exposes the Getui push client id to JavaScript through a promise-based native module built on
 * the React application context.
 */
package com.lantalin.push;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.igexin.sdk.PushManager;

public class MyPushModule extends ReactContextBaseJavaModule {

    Context mContext;

    public MyPushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext=reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks this module up under this name.
        return "PushModule";
    }

    /**
     * 获取个推Clientid
     * @param promise
     */
    @ReactMethod
    public void getClientId(Promise promise) {
        try {
            // The id is read from the push SDK on each call. On success the promise resolves with
            // a map that holds it under clientId; any exception rejects the promise and does not
            // reach the bridge.
            String clientId = PushManager.getInstance().getClientid(getReactApplicationContext());
            WritableMap params = Arguments.createMap();
            params.putString("clientId", clientId);
            promise.resolve(params);
        } catch (Exception e){
            promise.reject(e);
        }
    }

}
