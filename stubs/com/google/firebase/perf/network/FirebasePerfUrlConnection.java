// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (not served by the Maven registry):
// it measures nothing and hands back the connection it is given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object wrappedObject) {
        return wrappedObject;
    }
}
