/*
 * Hands React Native the app's three native modules, each built on the ReactApplicationContext
 * passed in. ReactInstanceManager calls this once for every context it creates.
 */
package com.lantalin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lantalin.push.MyPushModule;
import com.lantalin.upload.UploadAPKModule;
import com.lantalin.utils.UtilModule;

import java.util.Arrays;
import java.util.List;

public class LantaLinPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new MyPushModule(reactContext),
                new UtilModule(reactContext),
                new UploadAPKModule(reactContext));
    }
}
