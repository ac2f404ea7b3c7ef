// Stand-in for React Native (com.facebook.react): the real one needs its native JS engine and bridge,
// which cannot load in a JVM. Only what the app calls, doing what the host does for it.
package com.facebook.react.bridge;

/** What the JS side hands in to receive a method's answer. */
public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}
