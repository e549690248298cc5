// Stand-in for com.http.async.client.HttpResponseHandler, the response handler of a renamed async
// HTTP client (not served under this name). A plain replacement with the callbacks net/ApiClient
// overrides. Callbacks run on the Looper of the thread that created the handler, or on the main
// Looper when that thread has none.
package com.http.async.client;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

public abstract class HttpResponseHandler {

    private final Handler handler;

    public HttpResponseHandler() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
    }

    public void onStart() {
    }

    public abstract void onSuccess(int code, Header[] headers, byte[] data);

    public abstract void onFailure(int code, Header[] headers, byte[] data, Throwable error);

    final void deliver(Runnable callback) {
        handler.post(callback);
    }
}
