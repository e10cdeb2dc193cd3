/*
 * Sends the device's messaging token to the app's server as a JSON POST, together with app,
 * locale, install, purchase and social link details. registerWithServer() creates a
 * ServerRegistration, and that constructor does all the work: it reads preferences, fills the JSON
 * body, stores a new Volley queue in the static requestQueue and enqueues one request tagged with
 * PushRegistrar.class. The result reaches the caller only through RegisterCallback.
 * cancelRequests() stops that queue and cancels requests carrying the same tag.
 */
package jallara.sermons.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import app.bible.db.AppUtils;

import jallara.sermons.R;
import jallara.sermons.StreetProphe;

public enum PushRegistrar
{
    INSTANCE;
    /**
     * Holds the queue from the most recent registration; each new registration replaces it, so
     * cancelRequests() affects only the latest queue.
     */
    private static RequestQueue requestQueue;

    /**
     * Register
     *
     * @param registration String
     */
    void registerWithServer(String registration, RegisterCallback cb)
    {
        // The object is not kept; its constructor enqueues the request, and the Volley listeners
        // keep the callback until the request completes.
        new ServerRegistration(registration, cb);
    }

    /**
     * Cancel Http Requests
     */
    public void cancelRequests()
    {
        // Null until the first registration, so calling this earlier does nothing; stop() halts
        // dispatching and cancelAll() cancels requests tagged with this class, so Volley no longer
        // delivers their responses.
        if (requestQueue != null)
        {
            requestQueue.stop();
            requestQueue.cancelAll(PushRegistrar.class);
        }
    }

    /**
     * Server Registration
     */
    private static class ServerRegistration
    {
        // HTTP status code of the response
        int statusCode;

        /**
         * CTOR
         *
         * @param registrationID java.lang.String
         * @param callback RegisterCallback
         */
        ServerRegistration(String registrationID, RegisterCallback callback)
        {
            AppUtils helper = AppUtils.INSTANCE;
            Context context = StreetProphe.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            String billing = preferences.getString("purchaseInfo", "");
            // When nothing is stored, billing defaults to an empty string and removeAds to 0.
            int ads = preferences.getInt("removeAds", 0);

            // Server Data
            String url = context.getResources().getString(R.string.hewosmFirstl) + "push/";
            // Any exception thrown while filling the JSON or building the request is caught below
            // and sent to callback.onError, so it does not escape the constructor.
            JSONObject params = new JSONObject();
            try
            {
                // Populate
                params.put("gcm_regid", registrationID);
                params.put("name", helper.getAppName());
                params.put("package", context.getPackageName());
                params.put("version", helper.getVersion());
                // Locale.toString() gives forms such as "en_US".
                params.put("language", Locale.getDefault().toString());
                params.put("country", helper.getCountry(context));
                params.put("ver_code", helper.getVersionCode(context));
                params.put("ver_name", helper.getVersionName(context));
                params.put("source", helper.getSource(context));
                params.put("billing", billing);
                // Social links are fetched by index 1 to 5 and sent under the keys fb, tw, ig, wa
                // and ch in that order.
                params.put("fb", helper.getSocialLink(1, context));
                params.put("tw", helper.getSocialLink(2, context));
                params.put("ig", helper.getSocialLink(3, context));
                params.put("wa", helper.getSocialLink(4, context));
                params.put("ch", helper.getSocialLink(5, context));
                params.put("ads", ads);
                params.put("uid", helper.getUid(context));
                // The referrer defaults to "*" when none has been stored.
                params.put("ref", preferences.getString("installReferer", "*"));
                // Boolean flags are sent as 1 or 0.
                params.put("debug", helper.isDebug(context) ? 1 : 0);
                params.put("emulator", helper.isEmulator(context) ? 1 : 0);

                // POST request
                Request<JSONObject> request = new JsonObjectRequest(
                        Request.Method.POST,
                        url + "api-user/",
                        params,
                        new Response.Listener<JSONObject>()
                        {
                            /**
                             * On Success
                             * @param response JSONObject
                             */
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                // A null body still counts as success and gets a fixed message, so
                                // every parsed response reaches onSuccess.
                                if (response != null)
                                {
                                    callback.onSuccess(response.toString());
                                } else
                                {
                                    callback.onSuccess("Volley Ok");
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            /**
                             * On Error
                             * @param error VolleyError
                             */
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                // String.valueOf turns the error into text, and gives "null" if
                                // the error itself is null.
                                callback.onError(String.valueOf(error));
                            }
                        }
                ) {
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
                    {
                        // Stores the HTTP status in the enclosing object before the default JSON
                        // parsing runs.
                        statusCode = response.statusCode;
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public String getBodyContentType()
                    {
                        // Matches the Content-Type header set below, so the JSON body is declared
                        // as UTF-8 both ways.
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public Map<String, String> getHeaders()
                    {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
                // 12500 ms timeout and 3 retries with backoff multiplier 0, so every retry keeps
                // the 12.5 s timeout: at most four attempts, about 50 s in total.
                request.setRetryPolicy(new DefaultRetryPolicy(12500, 3, 0f));
                // Tag and enqueue
                request.setTag(PushRegistrar.class);
                // A new queue is created for each registration and replaces the earlier one in the
                // static field; Volley.newRequestQueue starts it right away.
                requestQueue = Volley.newRequestQueue(StreetProphe.getAppContext());
                requestQueue.add(request);
            } catch (Exception e)
            {
                callback.onError(e.toString());
            }
        }
    }
}
