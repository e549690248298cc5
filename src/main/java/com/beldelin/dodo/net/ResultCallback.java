/*
 * Receives a post's outcome: the response text on success, the status code on failure.
 */
package com.beldelin.dodo.net;

public interface ResultCallback {

    void onFailure(int statusCode);

    void onSuccess(String data);
}
