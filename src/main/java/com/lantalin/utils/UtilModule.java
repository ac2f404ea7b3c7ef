/*
 * Exposes a React Native module registered as "UtilModule" whose getVersion reads the app's
 * version name and code from the package manager and resolves the promise with a map holding both,
 * rejecting it with any thrown exception.
 */
package com.lantalin.utils;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class UtilModule extends ReactContextBaseJavaModule {
    Context mContext;
    public UtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "UtilModule";

    }

    @ReactMethod
    public void getVersion(Promise promise){
        try {
            String verName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            int verCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;

            WritableMap params = Arguments.createMap();
            params.putString("version_name", verName);
            params.putInt("version_code",verCode);

            promise.resolve(params);
        }catch (Exception e){
            promise.reject(e);
        }


    }

    public void processDW(Promise promise){

    }
}
