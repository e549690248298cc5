/*
 * Sends HTTP POST requests through one shared asynchronous client and passes the result to a
 * ResultCallback: the response text on success, the status code on failure. Each request carries a
 * "token" header built from device and app details. That payload is built and encrypted on first
 * use, stored in a static field and reused for every later request in the process, so values such
 * as the locale are read only once. post sets a 10-second timeout on the shared client before each
 * call.
 */
package com.beldelin.dodo.net;

import android.content.Context;

import com.beldelin.log.Logger;
import com.beldelin.util.AppUtils;
import com.beldelin.util.Encoder;
import com.beldelin.util.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class ApiClient {
    private AsyncHttpClient httpClient;
    private static ApiClient instance;
    /**
     * Empty means the header payload has not been built yet. After the first successful encrypt it
     * holds the encrypted JSON for the life of the process.
     */
    private static String  cachedParams = "";

    private ApiClient() {
        httpClient = new AsyncHttpClient();
    }

    /**
     * Creates the instance on the first call and returns the same object after that, so all
     * requests share one AsyncHttpClient.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }
    
    /**
     * Returns a single "token" header. If anything in building it throws, it returns an empty
     * array and the request is still sent without the header.
     */
    private Header[] buildHeaders(Context context) {
        List<Header> headers = new ArrayList<Header>();
        
        JSONObject paramsJsonObj = new JSONObject();
        try {
            String desData;
            // Only the first call gathers these values, so a later locale change is not reflected
            // in the cached payload, although the log line below reads the current locale.
            if(cachedParams.equals("")) {
                paramsJsonObj.put("pn", "ebsp_and");
                paramsJsonObj.put("chan", AppUtils.getMetaData(context, "channel"));
                paramsJsonObj.put("uid", AppUtils.getDeviceUuid(context));
                paramsJsonObj.put("vc", AppUtils.getAppVersionCode(context));
                paramsJsonObj.put("lang", Locale.getDefault().toString());
                desData = StringUtil.encrypt(paramsJsonObj.toString());
                cachedParams = desData;
            } else {
                desData = cachedParams;
            }
            
            Logger.debugFormat(
                    "dodo",
                    "language is : %s",
                    Locale.getDefault().toString());
            // The encrypted string is taken as UTF-8 bytes and passed through Encoder.encode to
            // form the header value.
            headers.add(new BasicHeader("token", Encoder.encode(desData.getBytes("UTF-8"))));
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        return headers.toArray(new Header[headers.size()]);
    }

    @SuppressWarnings("resource")
    public void post(Context context, String url, String data, final ResultCallback callback) {
        // A null body, or an encoding failure, leaves the entity null.
        StringEntity strDataEntity = null;
        if(data != null) {
            try {
                strDataEntity = new StringEntity(data, "text/plain", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        
        // The timeout is set on the shared client, so it applies to this request and to any later
        // request made through it.
        httpClient.setTimeout(10000);
        httpClient.post(context, url, buildHeaders(context), strDataEntity, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] data) {
                try {
                    // The response bytes are decoded as UTF-8 before reaching the callback, and
                    // the status code is not passed on success.
                    callback.onSuccess(new String(data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(int code, Header[] headers, byte[] data, Throwable error) {
                // Only the status code reaches the caller; the headers, body and error are
                // dropped.
                callback.onFailure(code);
            }

            @Override
            public void onStart() {
            }
            
        });
    }
}
