// Stand-in for the Facebook SDK's GraphRequest (see FacebookSdk): only its callback type is used.
package com.facebook;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
