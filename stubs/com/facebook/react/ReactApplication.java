// Stand-in for React Native (com.facebook.react): the real one needs its native JS engine and bridge,
// which cannot load in a JVM. Only what the app calls, doing what the host does for it.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
