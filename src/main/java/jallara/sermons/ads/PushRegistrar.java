package jallara.sermons.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import m1.e_2;
import m1.k_2;
import m1.n_2;
import m1.o_2;
import m1.p_2;
import m1.u_2;

import n1.j_2;

import org.json.JSONObject;

import app.bible.db.AppUtils;

import jallara.sermons.R;
import jallara.sermons.StreetProphe;

public enum PushRegistrar
{
    INSTANCE;
    private static o_2 requestQueue;

    /**
     * Register
     *
     * @param registration String
     */
    void registerWithServer(String registration, RegisterCallback cb)
    {
        new ServerRegistration(registration, cb);
    }

    /**
     * Cancel Http Requests
     */
    public void cancelRequests()
    {
        if (requestQueue != null)
        {
            requestQueue.j();
            requestQueue.c(PushRegistrar.class);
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
            Context context = StreetProphe.n();
            SharedPreferences preferences = context.getSharedPreferences("BiblePreferences", 0);
            String billing = preferences.getString("purchaseInfo", "");
            int ads = preferences.getInt("removeAds", 0);

            // Server Data
            String url = context.getResources().getString(R.string.hewosmFirstl) + "push/";
            JSONObject params = new JSONObject();
            try
            {
                // Populate
                params.put("gcm_regid", registrationID);
                params.put("name", helper.getAppName());
                params.put("package", context.getPackageName());
                params.put("version", helper.getVersion());
                params.put("language", Locale.getDefault().toString());
                params.put("country", helper.getCountry(context));
                params.put("ver_code", helper.getVersionCode(context));
                params.put("ver_name", helper.getVersionName(context));
                params.put("source", helper.getSource(context));
                params.put("billing", billing);
                params.put("fb", helper.getSocialLink(1, context));
                params.put("tw", helper.getSocialLink(2, context));
                params.put("ig", helper.getSocialLink(3, context));
                params.put("wa", helper.getSocialLink(4, context));
                params.put("ch", helper.getSocialLink(5, context));
                params.put("ads", ads);
                params.put("uid", helper.getUid(context));
                params.put("ref", preferences.getString("installReferer", "*"));
                params.put("debug", helper.isDebug(context) ? 1 : 0);
                params.put("emulator", helper.isEmulator(context) ? 1 : 0);

                // POST request
                n_2<JSONObject> request = new j_2(
                        1,
                        url + "api-user/",
                        params,
                        new p_2.b_2<JSONObject>()
                        {
                            /**
                             * On Success
                             * @param response JSONObject
                             */
                            @Override
                            public void a(JSONObject response)
                            {
                                if (response != null)
                                {
                                    callback.onSuccess(response.toString());
                                } else
                                {
                                    callback.onSuccess("Volley Ok");
                                }
                            }
                        },
                        new p_2.a_2()
                        {
                            /**
                             * On Error
                             * @param error VolleyError
                             */
                            @Override
                            public void a(u_2 error)
                            {
                            }
                        }
                ) {
                    @Override
                    protected p_2<JSONObject> J(k_2 response)
                    {
                        statusCode = response.a;
                        return super.J(response);
                    }

                    @Override
                    public String n()
                    {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public Map<String, String> q()
                    {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        return params;
                    }
                };
                request.O(new e_2(12500, 3, 0f));
                // Tag and enqueue
                request.Q(PushRegistrar.class);
                requestQueue = n1.o_2.a(StreetProphe.n());
                requestQueue.a(request);
            } catch (Exception e)
            {
                callback.onError(e.toString());
            }
        }
    }
}
