/*
 * Runs the launch screen. onCreate updates stored counters, flags devices that have an autostart
 * settings screen or run MIUI, and, when online, posts for a remote JSON config. parseConfig
 * writes that config into preferences and then asks the update manager whether an immediate update
 * should start. Meanwhile a handler runnable checks first after 3000 ms and then every 1500 ms
 * until StreetProphe reports the app initialized and the splash ad ready. It then picks the intro
 * or main screen, possibly after showing an ad. A config reply can change findMode, stateMode and
 * splashMode before that choice. onPause cancels the runnable and onResume reposts it.
 */
package jallara.sermons.splash;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Window;

import app.bible.db.ImageDownloadTask;
import pub.devrel.easypermissions.EasyPermissions;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.update.api.AppUpdateInfo;
import app.update.api.AppUpdateManager;
import app.update.api.AppUpdateManagerFactory;
import app.update.listener.InstallState2;
import async.PendingResult;
import com.google.android.gms.tasks.OnSuccessListener;
import install.UpdateStateListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import jallara.sermons.BaseActivity;
import jallara.sermons.MainActivity;
import jallara.sermons.R;
import jallara.sermons.StreetProphe;
import jallara.sermons.activities.IntroActivity;
import jallara.sermons.ads.PersecuNation;

public class SplashActivity extends BaseActivity implements InstallReferrerStateListener, UpdateStateListener {

    /**
     * Set when any of utils.autostartIntents resolves to an activity on this device; it is
     * persisted as is_chinese and passed on to the next screen.
     */
    private boolean isChinese = false;
    private boolean isXiaomi = false;

    /**
     * Filled by checkPermissions; when that method is not called they all stay false, so the
     * permission-screen test in scheduleSplash sees them as missing.
     */
    private boolean permLocation;
    private boolean permState;
    private boolean permOverlay;
    private boolean permChinese;
    private boolean permXiaomi;
    private boolean neverPermissions;

    /**
     * Counts the 1500 ms waits the splash runnable has made; after more than 4 it marks the splash
     * ad as ready so waiting for the ad stops.
     */
    private int splashRetries = 0;
    private int splashMode;
    private int timesPerm;
    private int findMode;
    private int stateMode;
    private int fontSize;

    /**
     * Screen number that openNextScreen maps to IntroActivity; 1 maps to MainActivity.
     */
    private int secondScreen = 2;

    private RequestQueue requestQueue;
    /**
     * The splash runnable waiting on the handler, or null once it has run; onPause and onDestroy
     * remove it and onResume posts it again.
     */
    private Runnable pendingRunnable;
    private final StocksHandler handler;

    private InstallReferrerClient referrerClient;
    /**
     * True only after startConnection returned without throwing; onInstallReferrerSetupFinished
     * reads the referrer only then.
     */
    private boolean referrerConnected;
    /**
     * Set once an immediate update flow has started; onResume then does not finish the screen when
     * it comes back from that flow.
     */
    private boolean updateStarted;
    /**
     * True when onPause removed a pending runnable, which tells onResume to post it again.
     */
    private boolean splashPaused;
    /**
     * Request code passed to startUpdateFlow for the update screen's result.
     */
    private final int updateRequestCode = 243898242;
    // the update store's answers: an update is available; the update type that installs it at once
    private static final int UPDATE_AVAILABLE = 2, IMMEDIATE = 1;
    private AppUpdateManager updateManager;


    /**
     * The handler exists from construction, so scheduleSplash can post to it as early as onCreate.
     */
    public SplashActivity() {
        this.handler = new StocksHandler(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dbswt_ammon);

        utils.applyWindowStyle(context, getWindow());

        StreetProphe.splashState = 0;
        StreetProphe.splashShown = true;
        // no app-open ad is loading when splash ads are off: nothing to wait for
        if (!StreetProphe.splashEnabled) StreetProphe.splashAdReady = true;

        // Below Android 6.0, permissions are granted at install time, so storing neverPermissions
        // turns the permission screen off for good.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            prefs.edit().putBoolean("neverPermissions", true).apply();
        }
        // Holds the time text that onResume stored on the previous launch, or DEFAULT on the first
        // one.
        StreetProphe.key = prefs.getString("mwonderfZjnuv", "DEFAULT");
        // Launch counter: it is read, incremented and written back, so 4 becomes 5 on this start.
        int timesApp = prefs.getInt("timesApp", 0);
        timesApp++;
        prefs.edit().putInt("timesApp", timesApp).apply();
        // Number of times the permission screen has been shown before; scheduleSplash shows it
        // only while this is below 2.
        timesPerm = prefs.getInt("timesPerm", 0);
        neverPermissions = prefs.getBoolean("neverPermissions", false);

        // Stored modes win; the resource string, parsed as an int, is only the default until a
        // config has been saved.
        findMode = prefs.getInt("find", Integer.parseInt(getString(R.string.ccityEthio)));
        stateMode = prefs.getInt("state", Integer.parseInt(getString(R.string.hkindleShem)));

        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ujcquAstonis)));
        splashMode = prefs.getInt("splash", Integer.parseInt(getString(R.string.zwcotpKcu)));

        // The Action extra of the starting intent is kept under ExtraData for later screens.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String action = extras.getString("Action");
            prefs.edit().putString("ExtraData", action).apply();
        }

        if (tracker != null) tracker.logScreenView(this, "Splash");

        // Stops at the first autostart intent that resolves to an activity and marks and persists
        // the device as one with such a settings screen.
        for(Intent intent: utils.autostartIntents) {
            if(getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                isChinese = true;
                prefs.edit().putBoolean("is_chinese", true).apply();
                break;
            }
        }
        // Chack MIUI exists
        if(utils.isMiui()) {
            isXiaomi = true;
            prefs.edit().putBoolean("is_xiaomi", true).apply();
        }

        utils.setLocale(StreetProphe.getLocale());

        // 1. Получаем json настроек
        if(utils.isOnline(this)) {
            if(tracker != null) {
                tracker.initFirebase(getApplicationContext());
                tracker.initFacebook(getApplicationContext());
            }

            utils.registerDevice(getApplicationContext());

            // The config address is the base URL from resources, then this package name, then
            // .json.
            String configUrl = getResources().getString(R.string.hewosmFirstl) + getPackageName() + ".json";
            StringRequest request = new StringRequest(Request.Method.POST, configUrl,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            try {
                                // Volley decodes the body as ISO-8859-1 when no charset is given,
                                // so a UTF-8 body arrives as one char per byte. Encoding those
                                // chars back as ISO-8859-1 escapes and decoding them as UTF-8
                                // restores the text: "Ã©" becomes %C3%A9 and then "é".
                                String encoded = URLEncoder.encode(response, "iso8859-1");
                                String decoded = URLDecoder.decode(encoded, "UTF-8");
                                parseConfig(decoded);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                tracker.trackEvent(context, "Message", "Error", String.valueOf(e));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            tracker.trackEvent(context, "Json", "Read", "Error: " + error);
                        }
                    }) {
                // The POST body has one field, request, which holds the encoded request key from
                // utils.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("request", utils.encode(utils.getRequestKey()));
                    return params;
                }
            };
            // Waits up to 12.5 s and makes no retry, so the config either arrives once or the
            // error listener logs the failure.
            request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0f));
            // The class tag lets onDestroy cancel this request with cancelAll.
            request.setTag(SplashActivity.class);
            requestQueue = Volley.newRequestQueue(this.getApplicationContext());
            requestQueue.add(request);

            PersecuNation.getInstance().register(this.getApplicationContext());

            new ImageDownloadTask(this).execute(new Void[0]);
        }

        // The first splash check is set 3000 ms out; later checks in scheduleSplash use 1500 ms.
        if (!updateStarted) scheduleSplash(3000);

        // Grants are only checked when the permission screen was not turned off and either the
        // config asks for location or phone state, or a flagged device still lacks its vendor
        // permission. Because && binds tighter than ||, each device test pairs its flag with its
        // own permission.
        if(!neverPermissions && (findMode == 1 || stateMode == 1 || !utils.hasChinesePermission(context) && isChinese || !utils.hasXiaomiPermission(context) && isXiaomi)) {
            checkPermissions();
        }
    }

    private void checkPermissions() {
        // Only reads the current grants and requests nothing; the results steer scheduleSplash and
        // are passed on to the next screen.
        permLocation = EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        permState = EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
        // Overlay counts as granted when utils says it is not needed, or on Android 6.0+ when
        // canDrawOverlays allows it.
        permOverlay = !utils.needsOverlayPermission(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
        // The vendor checks run only for flagged devices, so on other devices permChinese and
        // permXiaomi stay false.
        if(isChinese) permChinese = utils.hasChinesePermission(context);
        if(isXiaomi) permXiaomi = utils.hasXiaomiPermission(context);
    }

    /**
     * Holds the activity only weakly, so posted runnables do not keep a finished activity
     * reachable through the handler. It adds no message handling and is used only for postDelayed
     * and removeCallbacks.
     */
    private static class StocksHandler extends Handler {

        private final WeakReference<SplashActivity> activity;

        public StocksHandler(SplashActivity activity) {
            this.activity = new WeakReference<SplashActivity>(activity);
        }

    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    // Загрузить json с настройками
    public void parseConfig(String json) {
        // A null value means that setting is not written below.
        String run = null, splash = null, remember = null, exits = null, nat = null, store = null, video = null, shortcut = null,
                toolbar = null, toolPrompt = null, callPrompt = null, firstInter = null, otherInter = null, state = null,
                natives = null, inters = null, find = null, shop = null;

        final SharedPreferences.Editor editor = prefs.edit();
        try {
            JSONObject object = new JSONObject(json);
            // An empty object writes nothing, but the update check below still runs.
            if(object.length() != 0) {
                // Keys are read one by one, so a missing key throws at that point: keys read
                // earlier keep their values, and those after it stay null.
                try {
                    run = String.valueOf(object.get("run"));
                    natives = String.valueOf(object.get("natives"));
                    inters = String.valueOf(object.get("inters"));
                    exits = String.valueOf(object.get("exits"));
                    find = String.valueOf(object.get("find"));
                    toolbar = String.valueOf(object.get("toolbar"));
                    nat = String.valueOf(object.get("nat"));
                    state = String.valueOf(object.get("state"));
                    store = String.valueOf(object.get("store"));
                    video = String.valueOf(object.get("video"));
                    shortcut = String.valueOf(object.get("shortcut"));
                    toolPrompt = String.valueOf(object.get("tool_prompt"));
                    callPrompt = String.valueOf(object.get("call_prompt"));
                    firstInter = String.valueOf(object.get("first_inter"));
                    otherInter = String.valueOf(object.get("other_inter"));
                    splash = String.valueOf(object.get("splash"));
                    remember = String.valueOf(object.get("remember"));
                    shop = String.valueOf(object.get("shop"));
                }
                catch (JSONException e) {
                    if(tracker != null) tracker.trackEvent(context, "Parse json", "Error", String.valueOf(e));
                    e.printStackTrace();
                }

                if(run != null) {
                    // Only the text 1 counts as purchased; any other value stores false.
                    boolean isPurchased = run.equals("1");
                    editor.putBoolean("isPurchased", isPurchased).apply();
                }
                // splashMode is also updated in memory, so launchAfterAd uses the new value if the
                // reply arrives before the splash runnable fires.
                if(splash != null) splashMode = Integer.parseInt(splash);
                if(natives != null) editor.putInt("natives", Integer.parseInt(natives)).apply();
                if(inters != null) editor.putInt("inters", Integer.parseInt(inters)).apply();
                if(exits != null) editor.putInt("exits", Integer.parseInt(exits)).apply();
                if(nat != null) editor.putInt("nat", Integer.parseInt(nat)).apply();
                if(store != null) editor.putInt("store", Integer.parseInt(store)).apply();
                if(video != null) editor.putInt("video", Integer.parseInt(video)).apply();
                if(shortcut != null) editor.putInt("shortcut", Integer.parseInt(shortcut)).apply();
                if(toolbar != null) editor.putInt("toolbar", Integer.parseInt(toolbar)).apply();
                if(toolPrompt != null) editor.putInt("tool_prompt", Integer.parseInt(toolPrompt)).apply();
                if(callPrompt != null) editor.putInt("call_prompt", Integer.parseInt(callPrompt)).apply();
                if(firstInter != null) editor.putInt("first_inter", Integer.parseInt(firstInter)).apply();
                if(otherInter != null) editor.putInt("other_inter", Integer.parseInt(otherInter)).apply();
                if(splash != null) editor.putInt("splash", Integer.parseInt(splash)).apply();
                if(remember != null) editor.putInt("isRemember", Integer.parseInt(remember)).apply();
                if(shop != null) editor.putInt("canbuy", Integer.parseInt(shop)).apply();

                // find and state also update the fields that the permission test in scheduleSplash
                // reads; a find of 1 from the server makes findMode 1 for this launch.
                if(find != null) {
                    editor.putInt("find", Integer.parseInt(find)).apply();
                    findMode = Integer.parseInt(find);
                }
                if(state != null) {
                    editor.putInt("state", Integer.parseInt(state)).apply();
                    stateMode = Integer.parseInt(state);
                }
            }
        }
        catch (JSONException e) {
            if(tracker != null) tracker.trackEvent(context, "Parse json", "Error", String.valueOf(e));
            e.printStackTrace();
        }

        // Проверить наличие обновление версии приложения
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updateManager = AppUpdateManagerFactory.getManager(getApplicationContext());
            PendingResult<AppUpdateInfo> appUpdateInfoTask = updateManager.requestInfo();
            // Only success is handled; a failed info request leaves updateStarted false and the
            // splash goes on.
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    startUpdate(appUpdateInfo);
                }
            });
        }
    }

    private void scheduleSplash(int millis) {
        pendingRunnable = new Runnable() {
            public void run() {
                pendingRunnable = null;
                // Waits while the app is not initialized and the stored donwardZeruia flag is
                // unset, or while the splash ad is not ready. Each wait adds a retry and posts a
                // new check 1500 ms later. On the fifth retry splashAdReady is forced true, so
                // from then on only initialization can keep it waiting.
                if(!prefs.getBoolean("donwardZeruia", false) && !StreetProphe.initialized || !StreetProphe.splashAdReady) {
                    splashRetries++;
                    if(splashRetries > 4) StreetProphe.splashAdReady = true;
                    scheduleSplash(1500);
                }
                else {
                    // Отправить нас на экран разрешений
                    if ((!permLocation || !permState || !permOverlay || isChinese || isXiaomi) && !neverPermissions && timesPerm < 2 && (findMode != 0 || stateMode != 0) && (findMode != 0 || stateMode != 1 || !(permState && permOverlay)) && (findMode != 1 || stateMode != 0 || !permLocation) && (!permLocation || !permState || !permOverlay || !permChinese || !permXiaomi)) {
                        // Intro (screen 2) is chosen only when all of these hold: a grant is
                        // missing or the device is flagged, permissions are not turned off, the
                        // intro was shown fewer than two times, the modes are not both 0, and the
                        // mode's grants are not already there. For example, findMode 0 and
                        // stateMode 1 with phone state and overlay granted go to main; so do
                        // findMode 1 and stateMode 0 with location granted, and so do all five
                        // grants.
                        launchAfterAd(secondScreen);
                        // Counted and stored, so the intro screen comes on at most two launches.
                        timesPerm++;
                        prefs.edit().putInt("timesPerm", timesPerm).apply();
                    }
                    else {
                        launchAfterAd(1);
                    }
                }
            }
        };
        // Posting the runnable held in the field lets onPause and onDestroy remove exactly this
        // one.
        handler.postDelayed(pendingRunnable, millis);
    }

    private void launchAfterAd(final int screen) {
        Application application = getApplication();
        // The splash ad is shown only when splashMode is 1, StreetProphe.adsDisabled is true and
        // the application is a StreetProphe; in every other case the screen opens at once.
        if(splashMode == 1 && StreetProphe.adsDisabled) {
            if(!(application instanceof StreetProphe)) {
                openNextScreen(screen);
            }
            else {
                ((StreetProphe) application).showSplashAdThen(this, new StreetProphe.AdCallback() {
                    @Override
                    public void onDone() {
                        openNextScreen(screen);
                    }
                });
            }
        }
        else {
            openNextScreen(screen);
        }
    }

    private void openNextScreen(int num) {
        // Numbers other than 1 and 2 leave intent null, so nothing opens and the splash stays.
        Intent intent = null;
        if(num == 1) intent = new Intent(this, MainActivity.class);
        else if(num == 2) intent = new Intent(this, IntroActivity.class);

        if(intent != null) {
            // The grant and device flags travel as extras, so the next screen gets the values
            // found here.
            intent.putExtra("Perm_Location", permLocation);
            intent.putExtra("Perm_State", permState);
            intent.putExtra("Perm_Overlay", permOverlay);
            intent.putExtra("Perm_Chinese", permChinese);
            intent.putExtra("Is_Chinese", isChinese);
            intent.putExtra("Perm_Xiaomi", permXiaomi);
            intent.putExtra("Is_Xiaomi", isXiaomi);
            intent.putExtra("npreveMjbf", "Splash");
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back does not return to it.
            finish();
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Reads the referrer only for a connection this activity started without an exception.
        if(referrerClient.isReady() && referrerConnected) {
            if(referrerClient != null) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            if(response != null) {
                                String referrer = response.getInstallReferrer();
                                // The raw referrer string is stored as installReferer.
                                if(prefs != null) prefs.edit().putString("installReferer", referrer).apply();
                            }
                        }
                        catch (RemoteException e) {
                            if(tracker != null) tracker.trackEvent(context, "Install referer", "Error", String.valueOf(e));
                            e.printStackTrace();
                        }
                        // Every response code ends the connection, so each client is used once per
                        // onStart.
                        referrerClient.endConnection();
                        break;
                    // API not available on the current Play Store app.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        referrerClient.endConnection();
                        break;
                    // Connection couldn't be established.
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        referrerClient.endConnection();
                        break;
                    default:
                        referrerClient.endConnection();
                        break;
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the pending runnable stops a later check from opening a screen from a destroyed
        // activity.
        if(handler != null && pendingRunnable != null) handler.removeCallbacks(pendingRunnable);

        if(requestQueue != null) {
            // Stopping the queue and cancelling by the class tag keep the config reply from
            // reaching parseConfig after destroy.
            requestQueue.stop();
            requestQueue.cancelAll(SplashActivity.class);
        }

        utils.setActive(this, false);

        if(updateManager != null) {
            updateManager.unregisterListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // splashPaused is set only when a runnable was actually waiting, so onResume never posts a
        // null runnable.
        if(handler != null && pendingRunnable != null){
            handler.removeCallbacks(pendingRunnable);
            splashPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The font setting is tenths added to 1: a fontSize of 2 gives a scale of 1.2, and 0 keeps
        // 1.0.
        float fontScale = 1 + fontSize / 10f;
        utils.applyFontScale(this,  getResources().getConfiguration(), fontScale);

        SharedPreferences.Editor editor = prefs.edit();
        // Stores the current time text, which the next onCreate reads into StreetProphe.key.
        editor.putString("mwonderfZjnuv", utils.formatTime(utils.now()));
        editor.apply();

        // splashState is 1 after onStop, so a splash that was stopped and comes back is ended,
        // unless an update flow is running, whose screen also stops this activity.
        if(StreetProphe.splashState == 1 && !updateStarted) {
            utils.finishScreen(this, "Splash");
        } else if(splashPaused) {
            // the way on that onPause took off the queue
            splashPaused = false;
            // Reposts the same runnable with a fresh 1500 ms delay, not the time that was left.
            handler.postDelayed(pendingRunnable, 1500);
        }
        if(utils.shouldFinish(this)) finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(utils.shouldTrackReferrer(getApplicationContext())) {
            // Ends any earlier client, so only one connection is open at a time.
            if(referrerClient != null) referrerClient.endConnection();
            referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();
            try {
                referrerClient.startConnection(this);
                // Set only if startConnection returned without throwing.
                referrerConnected = true;
            }
            finally {
                // The finally block sends this event whether or not startConnection threw.
                if(tracker != null) tracker.trackEvent(context, "Referer", "Error", "No");
            }
        }

        if(utils.shouldFinish(this)) finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the splash as stopped, which onResume uses to finish it when it comes back.
        StreetProphe.splashState = 1;
        if(updateManager != null) updateManager.unregisterListener(this);
    }

    private void startUpdate(AppUpdateInfo appUpdateInfo) {
        // Starts the flow only when an update is available and the immediate type is allowed; any
        // other answer counts as no update.
        if(appUpdateInfo.getUpdateAvailability() == UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
            try {
                updateManager.startUpdateFlow(appUpdateInfo, IMMEDIATE, this, updateRequestCode);
                // Set only after startUpdateFlow returned; if it threw, updateStarted keeps its
                // old value.
                updateStarted = true;
            }
            catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
        else {
            // Если обновления не предвидится - запускаемся как обычно
            updateStarted = false;
        }
    }

    @Override
    public void onStateUpdate(InstallState2 state) {

    }
}
