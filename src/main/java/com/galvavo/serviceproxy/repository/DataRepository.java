/*
 * Keeps the app's counters and ad switches in one private preferences file, and fetches a proxy
 * config as JSON through a Volley queue. Each getter has a first-run default: 0 for the ints and
 * true for need_show_rate. getVpnData tags its request so that cancelRequest with the same tag can
 * drop it.
 */
package com.galvavo.serviceproxy.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galvavo.serviceproxy.R;
import com.galvavo.serviceproxy.model.ProxyData;

import org.json.JSONException;

/**
 * The app's settings, kept in SharedPreferences, and the proxy config requests to the server at
 * serverUrl (R.string.server_url).
 */
public class DataRepository {
    private final SharedPreferences prefs;
    private final RequestQueue queue;
    /**
     * Public and mutable, and tests point it at another server; it is read on each request and
     * must end with "/" because the path is appended directly.
     */
    public String serverUrl;

    public DataRepository(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        queue = Volley.newRequestQueue(context);
        serverUrl = context.getString(R.string.server_url);
    }

    public int getAdStatus() { return prefs.getInt("ad_status", 0); }
    public void setAdStatus(int value) { prefs.edit().putInt("ad_status", value).apply(); }
    /**
     * Stored under "inter_status", and nativeType under "native_status", not under keys that match
     * the getter names.
     */
    public int getInterType() { return prefs.getInt("inter_status", 0); }
    public void setInterType(int value) { prefs.edit().putInt("inter_status", value).apply(); }
    public int getNativeType() { return prefs.getInt("native_status", 0); }
    public void setNativeType(int value) { prefs.edit().putInt("native_status", value).apply(); }
    public int getAmountLaunch() { return prefs.getInt("amount_launch", 0); }
    public void setAmountLaunch(int value) { prefs.edit().putInt("amount_launch", value).apply(); }
    public int getCountSeconds() { return prefs.getInt("count_seconds", 0); }
    public void setCountSeconds(int value) { prefs.edit().putInt("count_seconds", value).apply(); }
    public boolean isNeedShowRate() { return prefs.getBoolean("need_show_rate", true); }
    public void setNeedShowRate(boolean value) { prefs.edit().putBoolean("need_show_rate", value).apply(); }

    /**
     * Asks the server for a proxy; an empty selector takes any. The answer comes on the main thread.
     */
    public void getVpnData(String selector, ResultCallback callback, String tag) {
        String url = serverUrl + "proxy?selector=" + Uri.encode(selector);
        // With no body, Volley sends this request as a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // A missing key or a port that is not a number throws JSONException, which becomes
                // onError.
                callback.onSuccess(new ProxyData(response.getString("host"), response.getInt("port"),
                        response.getString("country")));
            } catch (JSONException e) {
                callback.onError();
            }
        }, error -> callback.onError());
        // Without the tag, cancelRequest could not reach this request; a cancelled request calls
        // neither callback.
        request.setTag(tag);
        queue.add(request);
    }

    public void cancelRequest(String tag) {
        queue.cancelAll(tag);
    }
}
