// Stand-in for React Native (com.facebook.react): the real one needs its native JS engine and bridge,
// which cannot load in a JVM. Only what the app calls, doing what the host does for it.
package com.facebook.react.bridge;

import java.util.HashMap;

public class Arguments {
    public static WritableMap createMap() {
        final HashMap<String, Object> map = new HashMap<>();
        return new WritableMap() {
            @Override
            public void putString(String key, String value) {
                map.put(key, value);
            }

            @Override
            public void putInt(String key, int value) {
                map.put(key, value);
            }

            @Override
            public HashMap<String, Object> toHashMap() {
                return new HashMap<>(map);
            }
        };
    }
}
