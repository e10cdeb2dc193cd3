package app.bible.db;

import android.content.Context;

import jallara.sermons.SermonsApp;

public enum AdmobInterstitialManager {
    INSTANCE;

    public o3.a_2 interstitialAd;
    private boolean showed;
    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils settings = AppUtils.INSTANCE;

    public void loadAd(final Context context, final String ad_unit_id) {
        d3.f_2 adRequest = new d3.f_2.a_2().c();

        o3.a_2.b(context, ad_unit_id, adRequest, new o3.b_2() {
            @Override
            public void a(d3.l_2 adError) {
                interstitialAd = null;
                ++SermonsApp.admobRetries;
                if (SermonsApp.admobRetries <= 3) {
                    loadAd(context, ad_unit_id);
                }
                analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + adError);
            }

            @Override
            public void b(o3.a_2 ad) {
                SermonsApp.admobAdLoaded = true;
                interstitialAd = ad;

                interstitialAd.c(new d3.k_2() {
                    @Override
                    public void a() {
                        analytics.logEvent(context, "Admob", "Interstitial", "Clicked");
                        SermonsApp.admobAdLoaded = false;
                        loadAd(context, ad_unit_id);
                    }

                    @Override
                    public void b() {
                        interstitialAd = null;
                        analytics.logEvent(context, "Admob", "Interstitial", "Closed");
                        SermonsApp.admobAdLoaded = false;
                        loadAd(context, ad_unit_id);
                    }

                    @Override
                    public void c(d3.a_2 adError) {
                        interstitialAd = null;
                        ++SermonsApp.admobRetries;
                        if (SermonsApp.admobRetries <= 3) {
                            loadAd(context, ad_unit_id);
                        }
                        analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + adError);
                    }

                    @Override
                    public void e() {

                    }
                });
            }
        });
    }

    public synchronized boolean showAd(Context context, androidx.appcompat.app.c_2 activity) {
        if (settings.shouldSkipAd(context)) {
            settings.onAdSkipped(context, "");
        } else if (interstitialAd != null && SermonsApp.admobAdLoaded) {
            showed = true;
            interstitialAd.e(activity);
        }

        return showed;
    }
}
