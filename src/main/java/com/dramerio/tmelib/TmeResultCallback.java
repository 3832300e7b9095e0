package com.dramerio.tmelib;

/**
 * Receives the result of an asynchronous TME library request, on the main thread.
 */
public interface TmeResultCallback<T> {
    void onResult(T result);
}
