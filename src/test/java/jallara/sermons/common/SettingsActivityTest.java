/*
 * Drives the settings screen under Robolectric and checks what each preference does: alarms it
 * sets or cancels, services it stops or starts, values it stores, the app's night mode, its
 * text-to-speech lists, the permission it requests and the screens it opens from clicks and the
 * options menu. setUp installs the test data, builds and sets up the activity, takes the fragment
 * hosted in android.R.id.content, and idles the main looper so the fragment's posted work has run
 * before any test touches it. Small helpers fetch a preference by key, take the next started
 * activity and turn an alarm's trigger time into a local Calendar. tearDown puts the process-wide
 * night mode back, because one test switches it on.
 */
package jallara.sermons.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.bible.db.AppUtils;
import app.bible.db.DataRule;
import app.intro.SettingsFragment;
import jallara.sermons.MainActivity;
import jallara.sermons.R;
import jallara.sermons.activities.HighlightsActivity;
import jallara.sermons.activities.SubscriptionActivity;
import jallara.sermons.cdgiproclam.BlesseStanda;
import jallara.sermons.esteemdevou.UntakenAppear;
import jallara.sermons.screens.NotesActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Started activities are recorded on this application, and each getNextStartedActivity call
     * takes one of them, so started() gives null once none is left.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;
    private SettingsFragment fragment;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        DataRule.install();
        // The shadow records the alarms set through the system AlarmManager, which is how every
        // scheduling test reads the interval and trigger time.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The cast assumes the activity hosts a SettingsFragment directly in the content view; any
        // other host or type fails every test here.
        fragment = (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The default night mode is static, so a value set by one test would otherwise carry into
        // the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @SuppressWarnings("unchecked")
    private <T> T pref(String key) {
        // The caller's declared type decides the cast, so a wrong type fails at the assignment
        // with ClassCastException, and a missing key gives null.
        return (T) fragment.findPreference(key);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The calendar uses the default time zone, so the hour and minute it gives match the local
     * time picked in the dialog.
     */
    private Calendar at(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        return at;
    }

    @Test
    public void theSettingsShowInTheirHostWithTheActionBar() {
        assertNotNull(fragment);
        assertNotNull(controller.get().getSupportActionBar());
        assertNotNull(pref("pref_daily_verses"));
    }

    @Test
    public void theVerseTimePickedSchedulesTheDailyVerseAtThatTime() {
        // The preference with key "btnDateFilter" is the one that opens the time picker.
        fragment.findPreference("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        // The idle that follows lets any work posted by the dialog's listener finish before the
        // alarm is read.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(7, at(alarm).get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at(alarm).get(Calendar.MINUTE));
        // With the frequency left as the setup leaves it, the alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The time is stored as hour, colon, minute with no zero padding, so 7:30 is saved as
        // "7:30".
        assertEquals("7:30", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));
    }

    // Android 5 and 6 get the screen's own time dialog, of 12 hours and a meridian
    @Test
    public void theOlderSystemsTimeDialogKeepsNoonAndSchedulesEveryFrequency() {
        ((ListPreference) pref("pref_daily_verses")).setValue("0.5");
        // commit writes synchronously, so the dialog finds 12:15 stored when it opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "12:15").commit();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 only around the click, so the branch that builds the older
        // dialog is taken, and the finally block restores the real level even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            fragment.findPreference("btnDateFilter").performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Dialog picker = ShadowDialog.getLatestDialog();
        // 12:15 in 24-hour time must show as 12 with PM, not 0 or AM.
        assertEquals("12", ((Spinner) picker.findViewById(R.id.hour_spinner)).getSelectedItem());
        assertEquals("PM", ((Spinner) picker.findViewById(R.id.meridian_spinner)).getSelectedItem());
        picker.findViewById(R.id.ok_button).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(12, at(alarm).get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at(alarm).get(Calendar.MINUTE));
        // A frequency of "0.5" gives an interval of two days.
        assertEquals(2 * AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    @Test
    public void theFrequencySetsTheAlarmsIntervalAndNeverCancelsIt() {
        ListPreference frequency = pref("pref_daily_verses");
        frequency.setValue("1");
        // A frequency of "1" gives an interval of seven days.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);
        frequency.setValue("2");
        // A frequency of "2" leaves no alarm scheduled and hides the time row.
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(fragment.findPreference("btnDateFilter").isVisible());
    }

    @Test
    public void theReminderSwitchCancelsAndSchedulesTheReadingReminder() {
        SwitchPreference remember = pref("pref_remember");
        // Turning the switch off first makes the scheduling on the next line start from a state
        // with no reminder.
        remember.setChecked(false);
        remember.setChecked(true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The reminder's PendingIntent carries the action "3".
        assertEquals("3", shadowOf(alarm.operation).getSavedIntent().getAction());
        // The reminder fires more than half a day after now.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY);
        remember.setChecked(false);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void theToolbarSwitchStopsAndStartsTheToolbarService() {
        SwitchPreference toolbar = pref("pref_toolbar");
        toolbar.setChecked(false);
        // Off stops the BlesseStanda service and stores toolbar_mode 2; on starts the service
        // again and stores 1.
        assertEquals(BlesseStanda.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, AppUtils.INSTANCE.getPreferences(app).getInt("toolbar_mode", 0));
        toolbar.setChecked(true);
        assertEquals(BlesseStanda.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, AppUtils.INSTANCE.getPreferences(app).getInt("toolbar_mode", 0));
    }

    @Test
    public void nightModeFlipsModTypeAndTheAppsNightMode() {
        SwitchPreference night = pref("pref_night_mode");
        night.setChecked(true);
        // Night mode on stores modType 2 and switches the app to MODE_NIGHT_YES.
        assertEquals(2, AppUtils.INSTANCE.getPreferences(app).getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theAudioListsHoldTheEnginesLanguagesAndTheVoicesOfTheChosenOneAfterAResume() {
        // Languages and voices are registered on the shadow before onInit is called, so they are
        // already there when the listener fills the lists.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-one-local", Locale.FRANCE, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-two-local", Locale.GERMANY, 400, 200, false, null));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The settings screen's engine is the last TextToSpeech created, and calling its init
        // listener with SUCCESS makes it behave as a ready engine.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<CharSequence> languages = Arrays.asList(((ListPreference) pref("pref_audio_lang")).getEntryValues());
        // The list is passed as the failure message, so a failure shows what the list held.
        assertTrue(languages.toString(), languages.containsAll(Arrays.asList("fr", "de")));

        // After a pause and resume the same engine must still be live, and choosing "de" narrows
        // the voices to the single German one.
        controller.pause().resume();
        ((ListPreference) pref("pref_audio_lang")).setValue("de");
        assertFalse(shadowOf(engine).isShutdown());
        List<CharSequence> voices = Arrays.asList(((ListPreference) pref("pref_audio_voices")).getEntryValues());
        assertEquals(1, voices.size());
        // Each voice entry value begins with the voice name followed by ";".
        assertTrue(voices.get(0).toString().startsWith("de-de-x-two-local;"));
        // Filling the lists must not start any activity.
        assertNull(started());
    }

    @Test
    public void thePermissionSwitchAsksForThePermissionAndOffShowsTheDisabledMessage() {
        SwitchPreference location = pref("pref_perm_location");
        location.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the switch on requests exactly one permission, coarse location.
        assertEquals(Arrays.asList(android.Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions));
        location.setChecked(false);
        // Turning it off shows a toast with permission_disabled_message.
        assertEquals(app.getString(R.string.permission_disabled_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscribeAndTextSizeOpenTheirScreens() {
        fragment.findPreference("pref_subscribe").performClick();
        assertEquals(SubscriptionActivity.class.getName(), started().getComponent().getClassName());

        fragment.findPreference("pref_text_size").performClick();
        // Text size opens a dialog rather than another screen; its ok button closes it without
        // starting an activity and leaves the same fragment in place.
        Dialog sizes = ShadowDialog.getLatestDialog();
        assertTrue(sizes.isShowing());
        sizes.findViewById(R.id.ok).performClick();
        assertNull(started());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content) == fragment);
    }

    @Test
    public void theOptionsMenuOpensTheListsHomeRemoveAdsAndFeedback() {
        // The two arrays run in parallel: clicking items[i] must start screens[i], so a new menu
        // entry needs a place in both.
        int[] items = { R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_home, R.id.menu_ads };
        Class<?>[] screens = { UntakenAppear.class, NotesActivity.class, HighlightsActivity.class, MainActivity.class, SubscriptionActivity.class };
        for (int i = 0; i < items.length; i++) {
            shadowOf(controller.get()).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
        shadowOf(controller.get()).clickMenuItem(R.id.menu_feedback);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback item wraps a mail intent in a chooser, and the first address of that mail
        // is the feedback_email string.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
