/*
 * Builds the app's main settings screen from a preference XML resource and reacts to its changes,
 * covering runtime permissions, the floating toolbar service, night mode, reminder and daily-verse
 * alarms, and text-to-speech language and voice lists. onCreatePreferences looks up the
 * preferences, hides or shows them from stored flags and the API level, and starts the speech
 * engine, whose onInit callback later fills the language and voice lists. While the fragment is
 * resumed, onSharedPreferenceChanged turns each toggle into a permission request, service start or
 * stop, or alarm. Permission outcomes come back through onRequestPermissionsResult and
 * onActivityResult, which reset the matching switch on denial.
 */
package app.intro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import app.bible.db.AnalyticsTracker;
import app.bible.db.AppUtils;
import pub.devrel.easypermissions.EasyPermissions;
import app.dialogs.TextSizeController;
import jallara.sermons.MainActivity;
import jallara.sermons.R;
import jallara.sermons.StreetProphe;
import jallara.sermons.cdgiproclam.BlesseStanda;
import jallara.sermons.activities.HighlightsActivity;
import jallara.sermons.screens.NotesActivity;
import jallara.sermons.activities.SubscriptionActivity;
import jallara.sermons.esteemdevou.UntakenAppear;

/**
 * Main settings fragment
 *
 */

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    /**
     * Shared helper for stored flags, theming, alarms and services; it also holds the list of
     * autostart intents probed below.
     */
    private final AppUtils prefsHelper = AppUtils.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    /**
     * Preference references below are looked up in onCreatePreferences and may be null when the
     * XML lacks the key, which is why most uses check them first.
     */
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;
    private ListPreference dailyVersesPref;
    private SwitchPreference rememberPref;
    private Preference dateFilterPref;
    /**
     * Speech engine created in onCreatePreferences; its onInit callback is what fills the language
     * and voice lists.
     */
    private TextToSpeech tts;

    /**
     * Default shared preferences, where the XML-backed preference values live; the helper's own
     * store, read through getPreferences, is a separate store.
     */
    private SharedPreferences prefs;
    private SwitchPreference locationPerm;
    private SwitchPreference statePerm;
    private SwitchPreference overlayPerm;

    /**
     * Last verse time read as "H:MM" text, for example "7:30", before being split into hour and
     * minute.
     */
    private String verseTime;
    /**
     * Theme flag mirrored from the helper store: 2 means night mode is on, 1 means off.
     */
    private int modType;

    /**
     * Set once the font-size dialog is opened, so onStop and onDestroy know to dismiss it.
     */
    private boolean textSizeChanged;
    private boolean hasAutostartIntent = false;

    private Context context;
    private Activity activity;

    /**
     * Custom spinner dialog used on API 21 to 23, and the platform time picker used elsewhere;
     * both are kept so onDestroy can dismiss them.
     */
    private Dialog timeDialog;
    private TimePickerDialog timePicker;

    /**
     * Runs once per preference hierarchy creation; every preference lookup, visibility rule and
     * click listener is set up here before the speech engine is started.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        //Main settings screen
        setHasOptionsMenu(true);

        //Load preferences from XML
        addPreferencesFromResource(R.xml.pref);

        // onAttach normally sets the context first; the application context is a fallback so later
        // reads never start from null.
        if (context == null) {
            context = StreetProphe.getAppContext();
        }

        if (getActivity() != null) {
            //Apply theme
            if (getActivity().getWindow() != null)
                prefsHelper.applyWindowStyle(context, getActivity().getWindow());
        }

        // UI flags such as font size, theme and toolbar come from the helper store, not from the
        // default preferences read just after.
        SharedPreferences mPrefs = prefsHelper.getPreferences(context);
        modType = mPrefs.getInt("modType", 1);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        //Default font size
        int fontSize = mPrefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));

        // A stored state of 0 hides the caller switch and the overlay permission further down.
        int nstate = mPrefs.getInt("state", Integer.parseInt(context.getString(R.string.default_state)));

        // A stored find value of 0 hides the location permission on API 23 and later.
        int nloc = mPrefs.getInt("find", Integer.parseInt(context.getString(R.string.default_find)));

        //Location permission
        locationPerm = findPreference("pref_perm_location");

        //Phone state permission
        statePerm = findPreference("pref_perm_state");

        //Overlay permission
        overlayPerm = findPreference("pref_perm_overlay");

        //verse time filter
        dateFilterPref = findPreference("btnDateFilter");

        //Permission autostart
        SwitchPreference autostartPerm = findPreference("pref_perm_autostart");

        //Daily verse frequency
        dailyVersesPref = findPreference("pref_daily_verses");

        //Audio language
        audioLangPref = findPreference("pref_audio_lang");

        //Audio voice
        audioVoicesPref = findPreference("pref_audio_voices");

        //remember time
        rememberPref = findPreference("pref_remember");

        //Load font
        float fontScale = 1 + fontSize / 10f;
        prefsHelper.applyFontScale(context, getResources().getConfiguration(), fontScale);

        //Hide state permission
        if(statePerm!=null)
            statePerm.setVisible(false);

        //Toolbar permission
        SwitchPreference toolbarPref = findPreference("pref_toolbar");

        //Caller
        SwitchPreference callerPref = findPreference("pref_caller");

        //night mode
        SwitchPreference nightModePref = findPreference("pref_night_mode");

        if(toolbarPref!=null) {
            int toolbarSetting = mPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar)));
            // The toolbar option is hidden when its stored setting is 0 or when the helper reports
            // that the toolbar should be hidden.
            if (toolbarSetting == 0 || prefsHelper.shouldHideToolbar(context))
                toolbarPref.setVisible(false);
        }

        //adjust UI depending on state and location permission
        if (nstate == 0) {
            if(callerPref!=null)
                callerPref.setVisible(false);
            if(overlayPerm!=null)
                overlayPerm.setVisible(false);
        }

        // The night-mode switch is driven by modType rather than by its own stored value, so it
        // always matches the theme flag.
        if(modType == 2) {
            if(nightModePref!=null)
                nightModePref.setChecked(true);
        } else {
            if(nightModePref!=null)
                nightModePref.setChecked(false);
        }

        // Below API 23 (Marshmallow) there are no runtime permissions, so every permission switch
        // and their category are hidden.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(locationPerm!=null)
                locationPerm.setVisible(false);
            if(statePerm!=null)
                statePerm.setVisible(false);
            if(overlayPerm!=null)
                overlayPerm.setVisible(false);
            if(autostartPerm!=null)
                autostartPerm.setVisible(false);
            PreferenceCategory permCategory = findPreference("pref_permissions");
            if(permCategory!=null)
                permCategory.setVisible(false);
        } else if (nloc == 0) {
                locationPerm.setVisible(false);
            }

        //check auto start permissions
        for (Intent intent : prefsHelper.autostartIntents) {

            ResolveInfo resolveInfo =
                    context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (resolveInfo != null) {
                hasAutostartIntent = true;
                break;
            }
        }

        //show autostart option only if an autostart screen exists
        if(autostartPerm!=null)
            autostartPerm.setVisible(hasAutostartIntent);

        //load text to speech engine
        tts = new TextToSpeech(StreetProphe.getAppContext(), this, "com.google.android.tts");

        // activity is the reference cached in onAttach.
        analytics.logScreenView(activity, "Settings");

        // The time button is wired only when a daily-verse frequency is already chosen; it starts
        // hidden when the stored frequency is "never".
        if(dateFilterPref!=null && dailyVersesPref!=null && dailyVersesPref.getValue() != null) {
            String repeatMode = prefs.getString("verFreq", "day");
            if(repeatMode.equals("never")) {
                dateFilterPref.setVisible(false);
            }

            dateFilterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning false leaves the click unconsumed, so the preference's default
                    // click handling still runs after the picker opens.
                    showTimePicker();
                    return false;
                }
            });
        }

        Preference subscription = findPreference("pref_subscribe");

        if(subscription!=null) {
            subscription.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.trackEvent(context, "Preferences", "Button", "Subscribe");
                    Intent subscription = new Intent(activity, SubscriptionActivity.class);
                    startActivity(subscription);
                    return true;
                }
            });
        }

        Preference textSizePref = findPreference("pref_text_size");
        if(textSizePref!=null) {
            textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Marking the change here is what makes onStop and onDestroy dismiss the
                    // dialog.
                    TextSizeController.INSTANCE.showFontSizeDialog(context,1,1,1,1,"",7);

                    textSizeChanged = true;

                    return true;
                }
            });
        }

        //remove permission category if all permissions are disabled
        if(statePerm!=null && !statePerm.isVisible()
                && autostartPerm!=null && !autostartPerm.isVisible()
                && locationPerm!=null && !locationPerm.isVisible()
                && overlayPerm!=null && !overlayPerm.isVisible()) {

                PreferenceCategory permCategory = findPreference("pref_permissions");
                if(permCategory!=null) {
                    permCategory.setVisible(false);
                }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Enables dividers between menu groups so grouped items appear separated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.settings_menu, menu);

        MenuItem settingsItem = menu.findItem(R.id.menu_settings);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // Store and video entries are shown only when the helper reports the matching feature as
        // enabled.
        if(!prefsHelper.isFeatureEnabled(context, "str"))
            storeItem.setVisible(false);
        if(!prefsHelper.isFeatureEnabled(context, "vid"))
            videoItem.setVisible(false);

        // The settings entry is hidden because this screen is already the settings screen.
        settingsItem.setVisible(false);
    }

    @Override
    public void onDestroyView() {
        // Releases the speech engine when the view goes away; onDestroy calls the same shutdown,
        // and onDetach also stops and shuts the engine down.
        shutdownSpeech(tts);
        super.onDestroyView();
    }

    /**
     * Navigation items build an intent that is started at the end; store, video, feedback and the
     * disabled ads case return early instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = null;

        if(item.getItemId() == R.id.menu_fav) {
            analytics.trackEvent(context, "Conf menu", "Click", "Favorites");

            intent = new Intent(activity, UntakenAppear.class);

        } else if(item.getItemId() == R.id.menu_notes) {
            analytics.trackEvent(context, "Conf menu", "Click", "Notes");
                intent = new Intent(activity, NotesActivity.class);

        } else if(item.getItemId() == R.id.menu_high) {
            analytics.trackEvent(context, "Conf menu", "Click", "High");

            intent = new Intent(activity, HighlightsActivity.class);

        } else if(item.getItemId() == R.id.menu_home) {
            analytics.trackEvent(context, "Conf menu", "Click", "Home");
                intent = new Intent(activity, MainActivity.class);

        } else if(item.getItemId() == R.id.menu_store) {
            analytics.trackEvent(context, "Conf menu", "Click", "Store");

            prefsHelper.openFeature(context, "str");
            return true;

        } else if(item.getItemId() == R.id.menu_video) {
            analytics.trackEvent(context, "Conf menu", "Click", "Video");

            prefsHelper.openFeature(context, "vid");
            return true;

        } else if(item.getItemId() == R.id.menu_ads) {
            analytics.trackEvent(context, "Conf menu", "Click", "Remove ads");

            // When either remove-ads string resource is empty, the click is consumed and no screen
            // opens.
            if (context.getResources().getString(R.string.remove_ads_key).equals("") ||
                    context.getResources().getString(R.string.remove_ads_product).equals("")) {

                return true;
            }

            intent = new Intent(activity, SubscriptionActivity.class);

        } else if(item.getItemId() == R.id.menu_feedback) {
            analytics.trackEvent(context, "Conf menu", "Click", "Feedback");
            // Sends feedback through any app that accepts the message/rfc822 type, chosen from a
            // system chooser, with the package name added to the subject.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.feedback_email)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject) + ": " + context.getPackageName());
            emailIntent.setType("message/rfc822");

            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.feedback_chooser_title)));
            return true;

        } else if (item.getItemId() == android.R.id.home) {
            // After going back, intent is still null, so control falls through to the superclass
            // handler.
            activity.onBackPressed();
        }

        if(intent!=null) {
            activity.startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The change listener is registered only while resumed, so changes made while paused never
        // reach onSharedPreferenceChanged.
        if(prefs!=null)
            prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(prefs!=null)
            prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the font-size dialog if it was opened from this screen.
        if (textSizeChanged) {
            TextSizeController.INSTANCE.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both the context and the activity are cached here; later code uses these fields instead
        // of asking the fragment again.
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onDestroy() {
        shutdownSpeech(tts);

        if (textSizeChanged) {
            TextSizeController.INSTANCE.dismiss();
        }

        // Both dialogs are dismissed and cancelled if they were ever created, so nothing stays
        // attached to a destroyed fragment.
        if(timeDialog!=null) {
            timeDialog.dismiss();
            timeDialog.cancel();
        }

        if(timePicker!=null) {
            timePicker.dismiss();
            timePicker.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(tts!=null) {
            tts.stop();
            tts.shutdown();
        }

        // Only context is cleared; activity keeps its reference after detach.
        context = null;
    }

    /**
     * Handles one changed key per call; each block compares pref to a single key, so at most one
     * action runs per change.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String pref) {

        // The helper store receives side records such as toolbar_mode, modType and the autostart
        // flag.
        SharedPreferences mPrefs = prefsHelper.getPreferences(StreetProphe.getAppContext());

        if(prefs!=null) {
            if (pref.equals("pref_perm_location")) {

                // Request code 25 ties the location request to the Location branches of
                // onPermissionsGranted and onPermissionsDenied.
                boolean isOn = prefs.getBoolean("pref_perm_location", true);

                if (isOn) {

                    //location should be turned on
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        EasyPermissions.requestPermissions(prefsHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                    }
                } else {
                    //alert message if location should be off
                    String contentMsg = String.valueOf(getResources().getText(R.string.permission_disabled_message));
                    // Switching a permission off only shows a notice; the permission stays granted
                    // at the system level.
                    Toast.makeText(context, contentMsg, Toast.LENGTH_LONG).show();
                }
            }

            if (pref.equals("pref_perm_state")) {

                boolean isOn = prefs.getBoolean("pref_perm_state", true);

                if (isOn) {

                    //state should be turned on

                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {

                        // Request code 35 ties the phone-state request to the State branches of
                        // the permission callbacks.
                        EasyPermissions.requestPermissions(prefsHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));

                    }
                } else {
                    //alert message if state should be off
                    String contentMsg = String.valueOf(getResources().getText(R.string.permission_disabled_message));
                    Toast.makeText(context, contentMsg, Toast.LENGTH_LONG).show();
                }
            }

            if(pref.equals("pref_perm_overlay")) {
                boolean isOn = prefs.getBoolean("pref_perm_overlay", true);
                if(isOn) {
                    //request overlay permission
                    prefsHelper.requestOverlayPermission(context, this);
                }
            }

            if (pref.equals("pref_perm_autostart")) {

                // Launches only the first autostart screen that resolves and records 1 under
                // "chinesePermission" in the helper store; if none resolves nothing happens.
                for (Intent intent : prefsHelper.autostartIntents) {
                    //Check if the specific activity exists
                        ResolveInfo resolveInfo =
                                context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                        //Launch the intent
                        if (resolveInfo != null) {
                            startActivity(intent);
                            if(mPrefs!=null)
                                mPrefs.edit().putInt("chinesePermission", 1).apply();
                            break;
                        }
                }
            }

            if(pref.equals("pref_toolbar")) {

                // The current toolbar state is read back from the helper after the change, not
                // from the changed value.
                boolean isOn = prefsHelper.isToolbarEnabled(context);

                if (!isOn) {
                    // Turning the toolbar off stops its service and stores mode 2; turning it on
                    // stores mode 1 and starts the service again.
                    context.stopService(new Intent(context, BlesseStanda.class));
                    if(mPrefs!=null)
                        mPrefs.edit().putInt("toolbar_mode", 2).apply();
                } else {
                    if(mPrefs!=null)
                        mPrefs.edit().putInt("toolbar_mode", 1).apply();
                    prefsHelper.startToolbarService(context);
                }

                String analyticsLabel = String.valueOf(isOn);

                analytics.trackEvent(context, "Preferences", "Toolbar", analyticsLabel);
            }

            if (pref.equals("pref_remember") && rememberPref != null) {
                // Switching reminders off schedules the "never" mode under the "rememberTime" key,
                // while switching them on lets the helper rebuild the reminder.
                boolean notifyMe = prefs.getBoolean("pref_remember", true);

                if(!notifyMe) {
                   //no reminder set
                    prefsHelper.setAlarm("00:00", context, "never", "kwnfvsuck.BullockBlemi", 3, "rememberTime", true);
                } else {
                    //set reminder
                    prefsHelper.scheduleReminder(context, false);
                }
            }

            if (pref.equals("pref_caller")) {
                boolean callerOn = prefs.getBoolean("pref_caller", true);

                // The caller option controls the visibility of the phone-state and overlay
                // permissions together.
                if (callerOn) {

                    if(statePerm!=null)
                        statePerm.setVisible(true);
                    if(overlayPerm!=null)
                        overlayPerm.setVisible(true);

                } else {

                    if(statePerm!=null)
                        statePerm.setVisible(false);
                    if(overlayPerm!=null)
                        overlayPerm.setVisible(false);
                }
            }

            if (pref.equals("pref_night_mode")) {
                //Update UI theme
                analytics.trackEvent(StreetProphe.getAppContext(), "Preferences", "Action", "NightMode");

                // Toggles between 2 and 1, for example 1 becomes 2 and night mode is forced on;
                // any other stored value resets to 1 with night mode off.
                if(modType == 2) {
                    modType = 1;
                    if(mPrefs!=null)
                        mPrefs.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

                } else if(modType == 1) {
                    modType = 2;
                    if(mPrefs!=null)
                        mPrefs.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

                } else {
                    modType = 1;
                    if(mPrefs!=null)
                        mPrefs.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                if (pref.equals("pref_audio_voices") && audioVoicesPref != null) {

                    //used by the speech synthesizer
                    SharedPreferences.Editor editor = prefs.edit();
                    // Writes the chosen voice value back into the default preferences under the
                    // same key.
                    editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                    editor.apply();
                }
            }

            if(pref.equals("pref_audio_lang")) {
                //reload voices based on the selected verse language
                loadVoices();
            }

            if (pref.equals("pref_daily_verses") && dailyVersesPref != null && dailyVersesPref.getValue() != null)
            {
                //Daily verses

                verseTime = prefs.getString("verTime", prefsHelper.getDefaultVerseTime());

                if(verseTime.equals("0:00"))
                    verseTime =  prefsHelper.getDefaultVerseTime();

                // "7:30" splits into h = 7 and m = 30; the time must hold a colon or tokens[1]
                // fails.
                String[] tokens = verseTime.split(":");
                int m = Integer.parseInt(tokens[1]);
                int h = Integer.parseInt(tokens[0]);

                String repeat = dailyVersesPref.getValue();

                String repeatValue = "";

                // List values map to repeat modes: "0" day, "1" week, "1.5" 2weeks, "-1" half,
                // "0.5" 2days, "2" never; any other value leaves the mode empty.
                switch (repeat) {
                    case "0":
                        analytics.trackEvent(context, "Alarm", "Set", "day");
                        repeatValue = "day";
                        break;
                    case "1":
                        analytics.trackEvent(context, "Alarm", "Set", "week");
                        repeatValue = "week";
                        break;
                    case "1.5":
                        analytics.trackEvent(context, "Alarm", "Set", "2weeks");
                        repeatValue = "2weeks";
                        break;
                    case "-1":
                        analytics.trackEvent(context, "Alarm", "Set", "half");
                        repeatValue = "half";
                        break;
                    case "0.5":
                        analytics.trackEvent(context, "Alarm", "Set", "2days");
                        repeatValue = "2days";
                        break;
                    case "2":
                        analytics.trackEvent(context, "Alarm", "Set", "never");
                        repeatValue = "never";
                        prefsHelper.setAlarm(h + ":" + m, context, repeatValue, "kwnfvsuck.BullockBlemi", 1, "verTime", true);
                        break;
                }

                if(dateFilterPref!=null) {
                    dateFilterPref.setVisible(!repeatValue.equals("never"));
                }

                // The time is rebuilt without zero padding, so 7:05 is passed as "7:5".
                prefsHelper.setAlarm(h + ":" + m, context, repeatValue, "kwnfvsuck.BullockBlemi", 1, "verTime", true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles every request code the same way: on API 23 and later, if drawing over other apps
        // is still not allowed, the overlay switch and its stored value are reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context.getApplicationContext())) {
            //permission rejected
            prefs.edit().putBoolean("pref_perm_overlay", false).apply();
            overlayPerm.setChecked(false);

            String contentMsg = String.valueOf(getResources().getText(R.string.permission_denied_message));
            Toast.makeText(context, contentMsg, Toast.LENGTH_LONG).show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Backup for a missing context before onCreatePreferences runs; onAttach has normally set
        // it already.
        if (context == null) {
            context = getContext();
        }
    }

    /**
     * Called by the speech engine once setup finishes; the language list is loaded before the
     * voices, which are filtered by the stored language.
     */
    @Override
    public void onInit(int status) {
        loadLanguages();
        loadVoices();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Only codes 25 (location) and 35 (phone state) are tracked; others are ignored.
        if (requestCode == 25) {
            analytics.trackEvent(context, "Permission", "Location", "Granted");
        } else if(requestCode == 35) {
            analytics.trackEvent(context, "Permission", "State", "Granted");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        if (requestCode == 25) {
            analytics.trackEvent(context, "Permission", "Location", "Denied");
            // A denial turns both the stored value and the visible switch off so the screen
            // matches the real permission state.
            prefs.edit().putBoolean("pref_perm_location", false).apply();

            locationPerm.setChecked(false);

        } else if(requestCode == 35) {
            analytics.trackEvent(context, "Permission", "State", "Denied");
            prefs.edit().putBoolean("pref_perm_state", false).apply();

            statePerm.setChecked(false);
        }

        // The denial notice is shown for every request code, including ones not handled above.
        String content = String.valueOf(getResources().getText(R.string.permission_denied_message));

        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which calls back into onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Receives the platform picker's 24-hour time and reschedules the verse alarm with the current
     * frequency.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        if(dailyVersesPref!=null && dailyVersesPref.getValue() != null) {

            String repeat = dailyVersesPref.getValue();
            String repeatValue = "";

            // Same value-to-mode mapping as in onSharedPreferenceChanged; an unknown value leaves
            // an empty mode.
            switch (repeat) {
                case "0":
                    analytics.trackEvent(context, "Alarm", "Set", "day");
                    repeatValue = "day";
                    break;
                case "1":
                    analytics.trackEvent(context, "Alarm", "Set", "week");
                    repeatValue = "week";
                    break;
                case "1.5":
                    analytics.trackEvent(context, "Alarm", "Set", "2weeks");
                    repeatValue = "2weeks";
                    break;
                case "-1":
                    analytics.trackEvent(context, "Alarm", "Set", "half");
                    repeatValue = "half";
                    break;
                case "0.5":
                    analytics.trackEvent(context, "Alarm", "Set", "2days");
                    repeatValue = "2days";
                    break;
                case "2":
                    analytics.trackEvent(context, "Alarm", "Set", "never");
                    repeatValue = "never";
                    break;
            }

            // Minutes are not padded, so 9:05 is sent as "9:5".
            prefsHelper.setAlarm(hourOfDay + ":" + minute, context, repeatValue, "kwnfvsuck.BullockBlemi", 1, "verTime", true);
        }
    }

    /**
     * Shows a time picker preset to the stored verse time; which picker depends on the API level.
     */
    private void showTimePicker() {

        verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", prefsHelper.getDefaultVerseTime());

        if(verseTime.equals("0:00"))
            verseTime =  prefsHelper.getDefaultVerseTime();

        String[] tokens = verseTime.split(":");
        int m = Integer.parseInt(tokens[1]);
        int h = Integer.parseInt(tokens[0]);

        // API 21, 22 and 23 get the spinner dialog in the else branch; all other levels get the
        // platform 24-hour picker.
        if(!isApi21or22() && android.os.Build.VERSION.SDK_INT != 23) {
            timePicker = new TimePickerDialog(getActivity(), 0, this, h, m, true);

            //show dialog
            if(activity!=null && !activity.isFinishing())
                timePicker.show();

        } else {
            String hStr;
            String mStr;
            String apm = "AM";

            int hours;
            // Converts 24-hour to 12-hour form: 15 gives 3 PM, 12 gives 12 PM, and 0 stays 0 AM,
            // which matches the "00" entry of the hour list.
            if(h >= 12) {
                hours = h > 12 ? h - 12 : h;
                apm = "PM";
            } else {
                hours = h;
            }

            // Zero-padding makes the strings match list entries, so 3 becomes "03" and getPosition
            // finds it.
            if(hours < 10)
                hStr = "0"+ hours;
            else
                hStr = String.valueOf(hours);
            if(m < 10)
                mStr = "0"+ m;
            else
                mStr = String.valueOf(m);

            ArrayList<String> hourlist = new ArrayList<>();

            // Thirteen entries, "00" through "12", so both 0 and 12 can be selected.
            for (int i = 0; i<=12; i++) {
                String entry = Integer.toString(i);

                if(i < 10) {
                    entry = "0" + entry;
                }

                hourlist.add(entry);
            }

            ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, hourlist);

            ArrayList<String> minutes = new ArrayList<>();

            // Sixty entries, "00" through "59".
            for (int i = 0; i<=59; i++) {
                String entry = Integer.toString(i);

                if(i < 10) {
                    entry = "0" + entry;
                }

                minutes.add(entry);
            }

            ArrayAdapter<String> minutesAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, minutes);

            ArrayList<String> time = new ArrayList<>();
            time.add("AM");
            time.add("PM");
            ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, time);

            // The dialog view is inflated without a parent and sized to full width once set as the
            // content.
            timeDialog = new Dialog(context, R.style.time_dialog_theme);
            timeDialog.setCancelable(true);

            LayoutInflater factory = LayoutInflater.from(context);
            LinearLayout dialogView = (LinearLayout) factory
                    .inflate(R.layout.dialog_time_picker, null);

            Spinner hourSpinner = dialogView.findViewById(R.id.hour_spinner);
            hourSpinner.setAdapter(hourAdapter);

            Spinner minuteSpinner = dialogView.findViewById(R.id.minute_spinner);
            minuteSpinner.setAdapter(minutesAdapter);

            Spinner amSpinner = dialogView.findViewById(R.id.meridian_spinner);
            amSpinner.setAdapter(timeAdapter);

            int hourPosition = hourAdapter.getPosition(hStr);
            hourSpinner.setSelection(hourPosition);

            int minutePosition = minutesAdapter.getPosition(mStr);
            minuteSpinner.setSelection(minutePosition);

            int amPosition = timeAdapter.getPosition(apm);
            amSpinner.setSelection(amPosition);

            Button cancelReminderBtn = dialogView.findViewById(R.id.cancel_button);
            cancelReminderBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    timeDialog.dismiss();
                }
            });

            // ok
            Button setReminderBtn = dialogView.findViewById(R.id.ok_button);
            setReminderBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Modulo 12 then +12 for PM undoes the display form: "12" AM gives 0, "12" PM
                    // gives 12, "03" PM gives 15.
                    int hours = Integer.parseInt(hourSpinner.getSelectedItem().toString()) % 12;
                    String meridian = amSpinner.getSelectedItem().toString();

                    if(meridian.equals("PM"))
                        hours = hours + 12;

                    if(dailyVersesPref!=null && dailyVersesPref.getValue() != null) {

                        // The minute keeps its padding here, so 15:05 is sent as "15:05";
                        // frequency "2" sets no alarm from this dialog.
                        if (dailyVersesPref.getValue().equals("0"))
                            prefsHelper.setAlarm(hours+":"+minuteSpinner.getSelectedItem().toString(), context, "day", "kwnfvsuck.BullockBlemi", 1,"verTime", true);
                        else if (dailyVersesPref.getValue().equals("1"))
                            prefsHelper.setAlarm(hours+":"+minuteSpinner.getSelectedItem().toString(), context, "week", "kwnfvsuck.BullockBlemi", 1,"verTime", true);
                        else if (dailyVersesPref.getValue().equals("1.5"))
                            prefsHelper.setAlarm(hours+":"+minuteSpinner.getSelectedItem().toString(), context, "2weeks", "kwnfvsuck.BullockBlemi", 1,"verTime", true);
                        else if (dailyVersesPref.getValue().equals("-1"))
                            prefsHelper.setAlarm(hours+":"+minuteSpinner.getSelectedItem().toString(), context, "half", "kwnfvsuck.BullockBlemi", 1,"verTime", true);
                        else if (dailyVersesPref.getValue().equals("0.5"))
                            prefsHelper.setAlarm(hours+":"+minuteSpinner.getSelectedItem().toString(), context, "2days", "kwnfvsuck.BullockBlemi", 1,"verTime", true);
                    }

                    if(timeDialog!=null)
                        timeDialog.dismiss();
                }
            });

            timeDialog.setContentView(dialogView);
            if (timeDialog.getWindow() != null) {
                timeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }

            // Shown only while the host activity is alive.
            if(activity!=null && !activity.isFinishing())
                timeDialog.show();
        }
    }

    private static boolean isApi21or22() {
        return isSdkInRange(21, 22);
    }

    /**
     * Both bounds are inclusive, so (21, 22) matches API 21 and 22 only.
     */
    private static boolean isSdkInRange(int minSdkInclusive, int maxSdkInclusive) {
        return Build.VERSION.SDK_INT >= minSdkInclusive && Build.VERSION.SDK_INT <= maxSdkInclusive;
    }

    /**
     * Shut down text to speech
     * */
    private void shutdownSpeech(TextToSpeech tts) {
        // Stops any speech in progress before releasing the engine.
        if(tts !=null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Lists the device locales that the engine reports as exactly LANG_AVAILABLE, labelled by
     * display name and stored by locale string.
     */
    private void loadLanguages() {

        List<SortableEntry> namesAndVals = new ArrayList<>();

        Locale[] locales = Locale.getAvailableLocales();

        // A locale whose data throws MissingResourceException is skipped instead of aborting the
        // loop.
        for (Locale locale : locales) try {
            if (tts!=null && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                String value = String.valueOf(locale);
                // Capitalises the first letter, so a display name "english" becomes "English".
                String name = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                namesAndVals.add(new SortableEntry(value, name));
            }
        }   catch(MissingResourceException e) {
            //ignore error
        }

        Collections.sort(namesAndVals, SortableEntry.BY_LABEL);

        int size = namesAndVals.size();
        CharSequence[] langNames = new CharSequence[size];
        CharSequence[] langVals = new CharSequence[namesAndVals.size()];

        for(int i=0; i<size; i++) {
            langNames[i] = namesAndVals.get(i).getLabel();
            langVals[i]  = namesAndVals.get(i).value;
        }

        // With no usable locales the list keeps its XML entries and enabled state.
        if(size > 0) {
            audioLangPref.setEntries(langNames);
            audioLangPref.setEntryValues(langVals);
            audioLangPref.setEnabled(true);
        }

        String audioLang = prefs.getString("pref_audio_lang", null);
        // With no stored language, the default language resource is set, which also stores it.
        if(audioLang==null) audioLangPref.setValue(getString(R.string.default_audio_lang));
    }

    /**
     * Fills the voice list with voices whose locale starts with the stored language code, or hides
     * the list below API 21 or without an engine.
     */
    private void loadVoices() {

        if(tts!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            List<SortableEntry> voicesList = new ArrayList<>();
            try {
                Set<Voice> ttsVoices = tts.getVoices();
                if (ttsVoices != null) {

                    for (Voice v : ttsVoices) {

                        String pref_audio_lang = PreferenceManager.getDefaultSharedPreferences(context)
                                .getString("pref_audio_lang", getString(R.string.default_audio_lang));

                        // Only the language part is compared, so a stored "en_US" matches voices
                        // with locale "en_GB" as well.
                        if (pref_audio_lang.contains("_")) {
                            String[] tok = pref_audio_lang.split("_");
                            pref_audio_lang = tok[0];
                        }

                        if (v.getLocale().toString().startsWith(pref_audio_lang)) {

                            // The stored value packs name, locale, quality, latency, network need
                            // and features, joined by semicolons.
                            String value = v.getName() + ";" + v.getLocale() + ";" + v.getQuality() + ";" + v.getLatency() + ";" + v.isNetworkConnectionRequired() + ";" + v.getFeatures();

                            String name = v.getName();

                            voicesList.add(new SortableEntry(value, name));
                        }
                    }
                } else {
                    // A null voice set leads to the engine's data-install screen.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } catch (Exception e) {
                //ignore error
            }
            Collections.sort(voicesList, SortableEntry.BY_LABEL);

            int size = voicesList.size();
            CharSequence[] entries = new CharSequence[size];
            CharSequence[] values = new CharSequence[voicesList.size()];

            for(int i=0; i<size; i++) {

                String name = voicesList.get(i).getLabel();

                // Names of form "ab-cd#x_y" become "ab_CD (" plus formatLabel("x y") plus ")";
                // later checks run on this rewritten name.
                if(name.contains("#")) {
                    String[] tok1 = name.split("#");
                    String acc = tok1[1];
                    acc = acc.replace("_", " ");
                    acc = acc.replace("-", " ");

                    String[] tok2 = tok1[0].split("-");

                    String lang = tok2[0];
                    String lng = tok2[1].toUpperCase();

                    name = lang + "_" + lng + " (" + prefsHelper.formatLabel(acc) + ")";
                }

                // "ab-cd-x-yy-zz" splits into "ab-cd" and "yy-zz", giving "ab_CD (" plus
                // formatLabel("yy zz") plus ")".
                if(name.contains("-x-")) {
                    String[] tok1 = name.split("-x-");
                    String[] tok2 = tok1[0].split("-");

                    String lang = tok2[0];
                    String lng = tok2[1].toUpperCase();
                    String acc = tok1[1];
                    acc = acc.replace("-", " ");

                    name = lang + "_" + lng + " (" + prefsHelper.formatLabel(acc) + ")";
                }

                // A remaining dash is split again: "ab-cd" gives "ab (" plus formatLabel("cd")
                // plus ")", and "ab-cd-ef" gives "ab_cd (" plus formatLabel("ef") plus ")"; other
                // part counts keep the name.
                if(name.contains("-")) {
                    String[] tok2 = name.split("-");

                    if(tok2.length == 2) {
                    String accent = tok2[1];

                    String lang = tok2[0];

                    accent = prefsHelper.formatLabel(accent);
                    name = lang + " (" + accent + ")";

                    } else if(tok2.length == 3) {
                        String accent = tok2[2];

                        String lang = tok2[0];
                        String country = tok2[1];

                        accent = prefsHelper.formatLabel(accent);
                        name = lang + "_" + country + " (" + accent + ")";
                    }
                }

                entries[i] = name;
                values[i]  = voicesList.get(i).value;
            }

            // With no matching voices the list keeps its XML entries and enabled state.
            if(size > 0) {
                audioVoicesPref.setEntries(entries);
                audioVoicesPref.setEntryValues(values);
                audioVoicesPref.setEnabled(true);
            }

        } else {
            audioVoicesPref.setVisible(false);
        }
    }

    /**
     * Pairs a stored value with its display label; sorting in this class uses the BY_LABEL
     * comparator.
     */
    static class SortableEntry implements Comparable<SortableEntry> {
        SortableEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int compareTo(SortableEntry comparisonPoint) {
            return 0;
        }

        private final String label;
        private final String value;

        public static Comparator<SortableEntry> BY_LABEL = new Comparator<SortableEntry>() {
            @Override
            public int compare(SortableEntry object1, SortableEntry object2) {
                // Compares labels without regard to case, so "english" and "English" sort
                // together.
                return object1.getLabel().toUpperCase().compareToIgnoreCase(object2.getLabel().toUpperCase());
            }
        };
    }
}
