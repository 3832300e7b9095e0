// Stand-in for the Facebook SDK's GraphResponse (see FacebookSdk): the answer to a request that the
// stand-in never sends, so it carries only why.
package com.facebook;

public class GraphResponse {

    private final String error;

    public GraphResponse(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: error: " + error + "}";
    }
}
