/*
 * Home screen that lists books in a grid under three tabs and leads to the chapters of the tapped
 * book. Each tab click, or a horizontal swipe through switchTab, persists the tab choice, lets
 * selectTab set currentTabUri and the scroll position, then restarts loader 112 so onCreateLoader
 * queries the new URI and onLoadFinished swaps the result into cursorAdapter. onCreate also counts
 * launches to decide which prompt dialogs appear, and onResume consumes the ExtraData preference
 * to jump straight to another screen. The options menu and the back-press exit dialog route to the
 * remaining screens, and onDestroy and onPause tear down dialogs and pending scroll callbacks.
 */
package jallara.sermons;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import adapters.CursorListAdapter;
import app.bible.db.SwipeListener;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import jallara.sermons.cdgiproclam.NeighbDream;
import jallara.sermons.common.SettingsActivity;
import jallara.sermons.activities.ChaptersActivity;
import jallara.sermons.esteemdevou.UntakenAppear;
import jallara.sermons.activities.HighlightsActivity;
import jallara.sermons.screens.NotesActivity;
import jallara.sermons.esteemdevou.AnotheEntreat;
import jallara.sermons.activities.SubscriptionActivity;
import jallara.sermons.activity.ChapterActivity;

/**
 * Serves as callback for loader 112 and for EasyPermissions results. Shared state ties the methods
 * together: currentTabUri decides what onCreateLoader queries, while lastBook and scrollOffset
 * decide where selectTab scrolls.
 */
public class MainActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {
    // Number of books shown in the second tab; positions in the third tab start after them
    public static int scrollOffset = 0;
    private GridView gridView;
    private CursorListAdapter cursorAdapter;
    private AppCompatActivity hostActivity;
    private TextView firstTab, secondTab, thirdTab;
    private TextView selectedTitle, playTitle;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set by selectTab before every restartLoader and read by onCreateLoader. switchTab compares
     * it by reference, so it must hold one of the three NeighbDream URI instances exactly.
     */
    private Uri currentTabUri;
    /**
     * Kept so onDestroy can dismiss them. Each one stays null until its dialog is first created.
     */
    private Dialog exitDialog, playDialog, toolDialog;
    /**
     * lastBook is the row id of the book tapped last, read once in onCreate. fontSize is the step
     * fed into the scale in onResume. modType is passed to AppCompatDelegate, where 1 means
     * MODE_NIGHT_NO and 2 means MODE_NIGHT_YES.
     */
    private int lastBook, fontSize, modType;
    /**
     * Value of the ExtraData preference. onResume reads it to pick a screen to open, then sets it
     * to null once that screen starts.
     */
    private String extraData;
    /**
     * Holds the npreveMjbf extra of the launching intent, with a non-null fallback so the equals
     * checks in onCreate cannot throw.
     */
    private String launchSource = "nulo";

    /**
     * Pairs by index with toViewIds, so the cursor column nombre is bound into view hahiahMaket of
     * each grid cell.
     */
    private final String[] fromColumns = {
            "nombre"};
    private final int[] toViewIds = {R.id.hahiahMaket};
    private CursorListAdapter.Listener adapterListener;
    /**
     * Builds a request whose rationale, button labels and theme come from resources.
     * EasyPermissions reports the outcome back through onRequestPermissionsResult with the same
     * requestCode.
     */
    private PermissionRequest buildPermissionRequest(int requestCode, String permission) {
        return new PermissionRequest.Builder(this, requestCode, permission)
                .setRationale(context.getString(R.string.rsoughtReceiv))
                .setPositiveButtonText(context.getString(R.string.kseventyMightil))
                .setNegativeButtonText(context.getString(R.string.ualmightHrqts))
                .setTheme(R.style.tstwnhGyhsi).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conside_unbeli);
        hostActivity = this;
        appUtils.applyWindowStyle(context, getWindow());
        firstTab = findViewById(R.id.qwnkgaNeck);
        secondTab = findViewById(R.id.cjustifyDestro);
        thirdTab = findViewById(R.id.zvesseBondwom);
        // Throws NumberFormatException if the resource is not a plain integer. The value also
        // shapes selectTab's row arithmetic for the second and third tabs.
        scrollOffset = Integer.parseInt(context.getString(R.string.pmaideGecp));
        LinearLayout tabBar = findViewById(R.id.ztraditiFatherl);
        // A value of 40 keeps the tab bar visible, while 0 hides it and leaves only the first
        // tab's list to click.
        if (scrollOffset < 30) {
            tabBar.setVisibility(View.GONE);
        }
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(this);
        // Must be set before appUtils.initialize(StreetProphe.getInstance()) at the end of
        // onCreate. It falls back to DEFAULT when the preference is missing.
        StreetProphe.key = preferences.getString("mwonderfZjnuv", "DEFAULT");
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.ujcquAstonis)));
        lastBook = preferences.getInt("lastBook", 0);
        String lastTab = preferences.getString("lastTab", "qwnkgaNeck");
        int numRun = preferences.getInt("numRun", 0);
        preferences.getInt("isAlarm", 0);
        modType = preferences.getInt("modType", 1);
        sharePref.getString("verTime", appUtils.getDefaultVerseTime());
        extraData = preferences.getString("ExtraData", "");
        int rateMeNow = preferences.getInt("rateMeNow", 0);
        int rateMeTool = preferences.getInt("rateMeTool", 0);
        // Mirrors the current location, phone-state and overlay permission states into the default
        // preferences as booleans. The overlay check runs only on API 23 and above because
        // canDrawOverlays exists only there; older devices store false.
        boolean hasLocationPerm = EasyPermissions.hasPermissions(
                hostActivity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasPhoneStatePerm = EasyPermissions.hasPermissions(
                hostActivity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean hasOverlayPerm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
        sharePref.edit().putBoolean("pref_perm_location", hasLocationPerm).apply();
        sharePref.edit().putBoolean("pref_perm_state", hasPhoneStatePerm).apply();
        sharePref.edit().putBoolean("pref_perm_overlay", hasOverlayPerm).apply();
        // With readAgain set to false, defaults from R.xml.pref are written only the first time,
        // so values the user has set are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        // One editor is shared by the click handlers. Each apply commits whatever puts are pending
        // on it at that moment.
        prefsEditor = preferences.edit();
        AppCompatDelegate.setDefaultNightMode(modType);
        Bundle extra = getIntent().getExtras();
        // An empty or missing extra leaves launchSource unchanged, and the next check turns a null
        // or empty value into the fallback.
        if (extra != null && !extra.isEmpty()) {
            launchSource = extra.getString("npreveMjbf");
        }
        if (launchSource == null || launchSource.isEmpty())
            launchSource = "nulo";

        if (tracker != null) {
            tracker.logScreenView(this, "Home");
        }
        // Only launches whose source is Splash or IntroActivity increment numRun and can show
        // prompts.
        if (launchSource.equals("Splash") || launchSource.equals("IntroActivity")) {
            numRun++;
            preferences.edit().putInt("numRun", numRun).apply();
            if (appUtils.needsStartupTask(context)) {
                appUtils.runStartupTask(context);
            }
            // While rateMeTool is 0, the tool prompt appears on even run counts from 2 onward: run
            // 4 shows it, run 5 does not.
            if (rateMeTool == 0 && (numRun >= 2) && (numRun % 2 == 0)) {
                toolDialog = appUtils.showPromptDialog(context, "tool");
            }
            // The play dialog is offered only on the listed run counts while rateMeNow is 0. For
            // example, run 7 qualifies and run 8 does not, and a tracker must also exist.
            if ((rateMeNow == 0)
                    && ((numRun == 3) || (numRun == 5) || (numRun == 7) || (numRun == 11) || (numRun == 15)
                    || (numRun == 19) || (numRun == 23) || (numRun == 27) || (numRun == 33)
                    || (numRun == 39) || (numRun == 45))) {
                if ((appUtils.canShowPlayDialog(context)) && (launchSource != null) && (tracker != null)) {
                    playDialog = appUtils.showPlayDialog(context, hostActivity);
                }
            }
        }
        // playTitle is assigned only inside this branch, from the custom title layout that
        // replaces the default title.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            @SuppressLint("InflateParams")
            View titleView = LayoutInflater.from(this).inflate(R.layout.sinneth_betwee, null);
            playTitle = titleView.findViewById(R.id.qforthAbsent);
            bar.setDisplayShowTitleEnabled(false);
            bar.setCustomView(titleView);
            bar.setDisplayShowCustomEnabled(true);
            bar.setElevation(0);
            playTitle.setText(getResources().getString(R.string.xmakethIvjs));
        }
        gridView = findViewById(R.id.nfirstbLazar);
        gridView.setTextFilterEnabled(true);
        gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // selectTab runs before initLoader so currentTabUri already points at the stored tab when
        // onCreateLoader first runs.
        selectTab(lastTab, gridView);
        // Loader id 112 is reused by every tab listener's restartLoader, which drops the old query
        // and calls onCreateLoader again.
        LoaderManager.getInstance(hostActivity).initLoader(112, null, this);
        // The adapter starts with no cursor; rows appear once onLoadFinished swaps in the loaded
        // cursor.
        cursorAdapter = new CursorListAdapter(context, R.layout.stree_sacrif, null, fromColumns, toViewIds, 2) {
        };
        gridView.setAdapter(cursorAdapter);
        // All three tab listeners follow the same order: persist lastTab, let selectTab update
        // currentTabUri, then restart the loader. Restarting first would query the previous tab's
        // URI.
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "qwnkgaNeck").apply();
                selectTab("qwnkgaNeck", gridView);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, MainActivity.this);
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "cjustifyDestro").apply();
                selectTab("cjustifyDestro", gridView);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, MainActivity.this);
            }
        });
        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "zvesseBondwom").apply();
                selectTab("zvesseBondwom", gridView);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, MainActivity.this);
            }
        });
        // Stores the tapped row id as lastBook, cast from long to int, and opens ChaptersActivity
        // with that id. The book name is read from the cell's text view, not from the cursor.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long rowId) {
                selectedTitle = view.findViewById(R.id.hahiahMaket);
                String choosedBookName = selectedTitle.getText().toString();
                prefsEditor.putInt("lastBook", (int) rowId);
                prefsEditor.apply();
                view.setSelected(true);
                Intent chapActivity = new Intent(MainActivity.this, ChaptersActivity.class);
                chapActivity.putExtra("Book", (int) rowId);
                chapActivity.putExtra("BookName", choosedBookName);
                chapActivity.putExtra("npreveMjbf", "Main");
                startActivity(chapActivity);
            }
        });
        playTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.trackEvent(context, "Home title", "Click", "Play");
                playDialog = appUtils.showPlayDialog(context, MainActivity.this);
            }
        });
        // Swipes on the grid map onto tab changes; switchTab clicks the neighbouring tab so the
        // normal tab listener does the work.
        gridView.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onPrevious() {
                switchTab("prev");
            }

            @Override
            public void onNext() {
                switchTab("next");
            }
        });
        appUtils.initialize(StreetProphe.getInstance());
        // The POST_NOTIFICATIONS runtime permission exists only from API 33 (TIRAMISU), so it is
        // requested there only, with request code 20, when not already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!EasyPermissions.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)) {
                EasyPermissions.requestPermissions(buildPermissionRequest(
                        20, Manifest.permission.POST_NOTIFICATIONS));
            }
        }
    }

    /**
     * Ignores id and args and queries the whole current URI with no projection, selection or sort.
     * If currentTabUri is still null, it falls back to booksUri.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (this.currentTabUri == null) this.currentTabUri = NeighbDream.getInstance().booksUri;
        return new CursorLoader(this.hostActivity, this.currentTabUri,
                null, null, null, null);
    }

    /**
     * Hands the cursor to the adapter. swapCursor returns the old cursor without closing it,
     * leaving the loader in charge of cursors it delivered.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null && !data.isClosed()) {
            cursorAdapter.swapCursor(data);
        }
    }

    /**
     * Detaches the adapter's cursor and closes it when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            Cursor data = cursorAdapter.swapCursor(null);
            if (data != null) {
                data.close();
            }
        }
    }

    /**
     * Forwards results to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied. Both have empty bodies, so a result changes nothing on this screen.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Hides the store and video entries when their feature checks fail. The night item gets a
     * different title when modType is 2.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.coast_pursue, menu);
        MenuItem item = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        if (!appUtils.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!appUtils.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }
        if (modType == 2) {
            item.setTitle(getResources().getString(R.string.cjourneyDismaye));
        }
        return true;
    }

    /**
     * Releases UI objects in order: adapter detached from the grid, cursor dropped, dialogs
     * dismissed, and the pending scroll callback removed so it cannot run against a destroyed
     * grid.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        appUtils.setActive(this, false);
        extraData = null;
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
        if (adapterListener != null) {
            adapterListener = null;
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (playDialog != null) {
            playDialog.dismiss();
            playDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
        if (gridView != null) {
            if (scrollRunnable != null) {
                gridView.removeCallbacks(scrollRunnable);
            }
        }
        // Resets ExtraData in the preferences file named BiblePreferences.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("BiblePreferences",
                Context.MODE_MULTI_PROCESS);
        prefs.edit().putString("ExtraData", "").apply();
    }

    /**
     * Most branches start their own screen and return true. The daily branch with an empty list
     * and the random branch only set intent, then fall through to the shared startActivity at the
     * end. Unknown ids also return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem Item) {
        int id = Item.getItemId();
        Intent intent;
        if (id == R.id.menu_fav) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "Favorites");
            intent = new Intent(this, UntakenAppear.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_notes) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "Notes");
            intent = new Intent(this, NotesActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_high) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "Marked");
            intent = new Intent(this, HighlightsActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_daily) {
            if (tracker != null)
                tracker.trackEvent(context, "Chapter menu", "Click", "Daily");
            ArrayList<String> dailyList = appUtils.getStringList(
                    context, "dailyVerse");
            // Reads the stored daily list by fixed index: 0 chapter count, 1 text, 2 book id, 3
            // book name, 4 verse number kept as a string, 5 chapter number and 7 background; index
            // 6 is not read. Non-numeric entries make parseInt throw.
            if (dailyList.size() > 0) {
                int chapQuant = Integer.parseInt(dailyList.get(0));
                String vText = dailyList.get(1);
                int bId = Integer.parseInt(dailyList.get(2));
                String bName = dailyList.get(3);
                String vNumber = dailyList.get(4);
                int cNumber = Integer.parseInt(dailyList.get(5));
                int imgBg = Integer.parseInt(dailyList.get(7));
                appUtils.shareVerseImage(context, "Main", chapQuant, vText, bName, vNumber, cNumber, bId, imgBg);
                return true;
            } else {
                intent = new Intent(this, AnotheEntreat.class);
                intent.putExtra("npreveMjbf", "Random");
            }
        } else if (id == R.id.menu_random) {
            if (tracker != null)
                tracker.trackEvent(context, "Chapter menu", "Click", "Random");
            intent = new Intent(this, AnotheEntreat.class);
            intent.putExtra("npreveMjbf", "Random");
        } else if (id == R.id.menu_night) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "Night");
            // Any modType other than 1 switches to day mode, and 1 switches to night mode. For
            // example, 2 becomes 1 and 1 becomes 2.
            if ((modType == 2) || (modType != 1)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            preferences.edit().putInt("modType", modType).apply();
            // recreate rebuilds the activity, so the new night mode and the menu title take
            // effect.
            if (hostActivity != null && (!hostActivity.isFinishing())) {
                hostActivity.recreate();
            }
            return true;
        } else if (id == R.id.menu_rateus) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "Rate Us");
            appUtils.rateApp(context);
            return true;
        } else if (id == R.id.menu_more) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.bopenlyPorters)));
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_feedback) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "Feedback");
            intent = new Intent(Intent.ACTION_SEND);
            String[] recipients = {getResources().getString(R.string.fyouDamsel)};
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.lvisionForgot) + ": " + getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent, getResources().getString(R.string.kaijhQtjbe));
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_settings) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "Settings");
            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_ads) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "Remove ads");
            String bAppKey = getResources().getString(R.string.xgoodnesGates);
            String gId = getResources().getString(R.string.rkorahPhare);
            // When either string resource is empty, the item does nothing beyond tracking.
            if (bAppKey.equals("") || gId.equals("")) {
                return true;
            }
            intent = new Intent(this, SubscriptionActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_store) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "Store");
            appUtils.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "Video");
            appUtils.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_share) {
            if (tracker != null)
                tracker.trackEvent(context, "Home menu", "Click", "Share app");
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.rxpbvuJoshu));
            // The shared text is a resource string followed by a Play Store details link built
            // from this package's name.
            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    getResources().getString(R.string.tztdmvRinsed)
                            + "\n https://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName());
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, getResources().getString(R.string.yyzfmeChoose));
            startActivity(intent);
            return true;
        } else {
            return true;
        }
        startActivity(intent);
        return true;
    }

    /**
     * If appUtils.shouldFinish reports true, the activity finishes as soon as it starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (appUtils.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish does not stop this method, so the font scale and ExtraData handling below still
        // run.
        if (appUtils.shouldFinish(this)) {
            finish();
        }
        // Font scale 1 + step / 10 from the stored font size
        float fontScale = 1 + fontSize / 10f;
        // For example, a stored fontSize of 2 gives a scale of 1.2, and 0 keeps 1.0.
        appUtils.applyFontScale(this, getResources().getConfiguration(), fontScale);
        // ExtraData selects a screen to open on resume. An unmatched value leaves intent null, so
        // nothing is cleared and the same value is checked again on the next resume.
        if (extraData != null && !extraData.equals("")) {
            Intent intent = null;
            switch (extraData) {
                case ("Favorites"):
                    intent = new Intent(context, UntakenAppear.class);
                    break;
                case ("Remember"):
                    // If the rememberVerse list is empty, ChapterActivity still starts, but
                    // without any book or verse extras.
                    intent = new Intent(context, ChapterActivity.class);
                    ArrayList<String> rememberList = appUtils.getStringList(
                            context, "rememberVerse");
                    if (rememberList.size() > 0) {
                        int chapQuant = Integer.parseInt(rememberList.get(0));
                        int bId = Integer.parseInt(rememberList.get(2));
                        String bName = rememberList.get(3);
                        int vNumber = Integer.parseInt(rememberList.get(4));
                        int cNumber = Integer.parseInt(rememberList.get(5));
                        intent.putExtra("Book", bId);
                        intent.putExtra("Chap", cNumber);
                        intent.putExtra("Ver", vNumber);
                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("BookName", bName);
                        intent.putExtra("Daily", 0);
                        intent.putExtra("npreveMjbf", "Remember");
                    }
                    break;
                case ("Random"):
                    intent = new Intent(context, AnotheEntreat.class);
                    break;
                case ("Daily"):
                    // Unlike the menu path, index 4 of the daily list is parsed as an int here, so
                    // a non-numeric verse number throws.
                    intent = new Intent(context, AnotheEntreat.class);
                    ArrayList<String> dailyList = appUtils.getStringList(
                            context, "dailyVerse");
                    if (dailyList.size() > 0) {
                        int chapQuant = Integer.parseInt(dailyList.get(0));
                        String vText = dailyList.get(1);
                        int bId = Integer.parseInt(dailyList.get(2));
                        String bName = dailyList.get(3);
                        int vNumber = Integer.parseInt(dailyList.get(4));
                        int cNumber = Integer.parseInt(dailyList.get(5));
                        int imgBg = Integer.parseInt(dailyList.get(7));
                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("v_text", vText);
                        intent.putExtra("b_name", bName);
                        intent.putExtra("v_number", vNumber);
                        intent.putExtra("c_number", cNumber);
                        intent.putExtra("b_id", bId);
                        intent.putExtra("imgBg", imgBg);
                        intent.putExtra("npreveMjbf", "Daily");
                    }
                    break;
                case ("Notes"):
                    intent = new Intent(context, NotesActivity.class);
                    break;
                case ("Settings"):
                    intent = new Intent(context, SettingsActivity.class);
                    break;
            }
            // Clears both the field and the stored preference before starting, so coming back to
            // this screen does not reopen the same target.
            if (intent != null) {
                extraData = null;
                preferences.edit().putString("ExtraData", "").apply();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a scroll still waiting in its 500 ms delay so it does not fire while the screen
        // is paused.
        if (gridView != null) {
            if (scrollRunnable != null) {
                gridView.removeCallbacks(scrollRunnable);
            }
        }
    }

    /**
     * Builds a new exit dialog on every back press and replaces the exitDialog reference, so
     * onDestroy dismisses only the latest one. The dialog is shown only while the activity is not
     * finishing.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new Dialog(this, R.style.tstwnhGyhsi);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LinearLayout exitView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.inferio_ransom, null);
        Button yesButton = exitView.findViewById(R.id.yes);
        Button moreButton = exitView.findViewById(R.id.more);
        Button noButton = exitView.findViewById(R.id.no);
        ImageView closeButton = exitView.findViewById(R.id.bijpzxRhtwu);
        exitDialog.setContentView(exitView);
        if (hostActivity != null && (!hostActivity.isFinishing())) {
            exitDialog.show();
        }

        // finishAffinity closes this activity and those below it in the task that share its
        // affinity. It runs after the app is marked inactive.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                appUtils.setActive(getApplicationContext(), false);
                finishAffinity();
            }
        });
        // Opens the resource link first, then marks the app inactive and closes the task's
        // activities, like the yes button.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                tracker.trackEvent(context, "Exit menu", "Button", "More");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.bopenlyPorters)));
                startActivity(intent);
                appUtils.setActive(getApplicationContext(), false);
                finishAffinity();
            }
        });
        // The no button and the close icon only dismiss the dialog and leave the screen open.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Holds only the runnable posted last. An earlier one still pending can no longer be removed
     * by onPause or onDestroy.
     */
    private Runnable scrollRunnable;

    /**
     * After a 500 ms delay, selects row - 1 and smooth-scrolls row - 2 to the top over 120 ms. For
     * example, row 5 selects position 4 and brings position 3 to the top. A row of 0 or less does
     * nothing.
     */
    public void scrollToRow(GridView gridView, int row) {
        if (gridView != null) {
            gridView.postDelayed(scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (row > 0) {
                        gridView.setSelection(row - 1);
                        gridView.smoothScrollToPositionFromTop(row - 2, 0, 120);
                    }
                }
            }, 500);
        }
    }

    /**
     * Highlights the chosen tab, points currentTabUri at its URI and schedules a scroll toward
     * lastBook. Any tabId other than the second and third tab names falls to the first tab.
     */
    public void selectTab(String tabId, GridView gridView) {
        switch (tabId) {
            case "cjustifyDestro":
                secondTab.setBackgroundResource(R.drawable.calle_natio);
                thirdTab.setBackgroundResource(0);
                firstTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(getResources().getColor(R.color.mfornicPossib));
                currentTabUri = NeighbDream.getInstance().booksOldUri;
                // With scrollOffset 40, a lastBook of 45 lies beyond the second tab, so the list
                // scrolls to row 0. A lastBook of 12 scrolls to row 12.
                if (lastBook > scrollOffset) {
                    scrollToRow(gridView, 0);
                    break;
                }
                scrollToRow(gridView, lastBook);
                break;
            case "zvesseBondwom":
                thirdTab.setBackgroundResource(R.drawable.calle_natio);
                firstTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(getResources().getColor(R.color.mfornicPossib));
                secondTab.setTextColor(Color.WHITE);
                currentTabUri = NeighbDream.getInstance().booksNewUri;
                // Third-tab rows count from scrollOffset. With scrollOffset 40, a lastBook of 45
                // scrolls to row 5, and any lastBook below 40 scrolls to row 0.
                if (lastBook < scrollOffset) {
                    scrollToRow(gridView, 0);
                    break;
                }
                scrollToRow(gridView, lastBook - scrollOffset);
                break;
            default:
                firstTab.setBackgroundResource(R.drawable.calle_natio);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(getResources().getColor(R.color.mfornicPossib));
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);
                currentTabUri = NeighbDream.getInstance().booksUri;
                scrollToRow(gridView, lastBook);
                break;
        }
    }

    /**
     * next cycles first, second, third, then back to first, and prev goes the other way.
     * performClick runs the target tab's listener, which persists the choice and restarts the
     * loader. An unknown direction, or a currentTabUri matching none of the three URIs, does
     * nothing.
     */
    public void switchTab(String direction) {
        switch (direction) {
            case "prev":
                if (currentTabUri == NeighbDream.getInstance().booksUri) {
                    thirdTab.performClick();
                } else if (currentTabUri == NeighbDream.getInstance().booksOldUri) {
                    firstTab.performClick();
                } else if (currentTabUri == NeighbDream.getInstance().booksNewUri) {
                    secondTab.performClick();
                }
                break;
            case "next":
                if (currentTabUri == NeighbDream.getInstance().booksUri) {
                    secondTab.performClick();
                } else if (currentTabUri == NeighbDream.getInstance().booksOldUri) {
                    thirdTab.performClick();
                } else if (currentTabUri == NeighbDream.getInstance().booksNewUri) {
                    firstTab.performClick();
                }
                break;
        }
    }
}
