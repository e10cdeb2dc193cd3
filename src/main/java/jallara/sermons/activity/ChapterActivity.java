/*
 * Shows one chapter of a book as a filterable verse list loaded through a CursorLoader, and lets
 * the reader mark, bookmark, annotate, copy, share and listen to verses. onCreate reads the book
 * and chapter from the intent extras, starts loader 112 and builds a VerseCursorAdapter whose
 * getView pulls subheadings, commentary and notes from the database for each row; changes to
 * marks, bookmarks, display options or the search text restart that same loader to re-query.
 * Text-to-speech lives in one static soft reference shared by all instances, and startSpeech must
 * have set ttsReady before speakChapter or speakVerse will queue anything. An ad waterfall steps
 * across Facebook native, AdMob native and AdMob banner, counting attempts in adStage until it
 * falls back to a web banner. The lifecycle callbacks pause, stop and release the engine, the ads,
 * the dialogs and the pending handler post.
 */
package jallara.sermons.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import adapters.VerseCursorAdapter;

import controllers.ChapterPickerController;
import app.dialogs.NoteController;
import app.dialogs.TextSizeController;

import app.bible.db.LinkMovement;
import app.bible.db.SwipeListener;

import jallara.sermons.StreetProphe;
import jallara.sermons.BaseActivity;
import jallara.sermons.MainActivity;
import jallara.sermons.activities.ChaptersActivity;
import jallara.sermons.activities.HighlightsActivity;
import jallara.sermons.activities.SubscriptionActivity;
import jallara.sermons.R;
import jallara.sermons.common.SettingsActivity;
import jallara.sermons.cdgiproclam.NeighbDream;
import jallara.sermons.esteemdevou.AnotheEntreat;
import jallara.sermons.esteemdevou.UntakenAppear;
import jallara.sermons.screens.NotesActivity;

/**
 * Acts both as the search view's query listener and as the loader callbacks for loader 112, so the
 * same instance receives the filter text and the re-queried chapter cursor.
 */
public class ChapterActivity extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static, so the engine outlives a single activity instance and a new chapter screen replaces
     * it. Because it is a soft reference, get() may return null once memory is reclaimed, so the
     * code tests both the reference and get() before using it.
     */
    private static SoftReference<TextToSpeech> speechRef;
    /**
     * Upper bound on adStage. loadFacebookNative, loadAdmobNative and loadAdmobBanner only try a
     * network while adStage is at most 6; otherwise they hand over to loadWebBanner.
     */
    private final int maxAdStage;
    private final String[] cursorColumns;
    private final int[] cursorViewIds;
    /**
     * Only used to post the delayed message runnable from onNewIntent. It is created in the
     * constructor, so it binds to the looper of the thread that constructs the activity.
     */
    private final ChapterHandler handler;
    public AbsListView.OnScrollListener scrollListener;
    private boolean showComments;
    private boolean showNumbers;
    private boolean showNotes;
    private int bookIndex;
    private int bookCode;
    private int chapterNumber;
    private int chapterCount;
    private int bookTotal;
    private int verseNumber;
    private int verseCount;
    private int modType;
    /**
     * Read from the Daily extra. A value of 1 makes getView show the target verse in inverted
     * colours and makes onCreate store last-read data. Any non-zero value makes navigateChapter
     * finish this screen before opening the next one.
     */
    private int dailyFlag;
    /**
     * Position in the chapter cursor from which speakChapter resumes queueing. onDone advances it
     * once per finished Chapter utterance and sets it back to 0 when it reaches verseCount, when a
     * Verse utterance finishes, or when an error occurs.
     */
    private int speechIndex;
    private int fontSize;
    private boolean purchased;
    private String bookName;
    private ViewGroup rootView;
    private ListView verseList;
    private TextView titleView;
    private LinearLayout bottomPanel;
    private ImageView commentsButton;
    private ImageView notesButton;
    private ImageView numbersButton;
    private ImageView soundButton;
    private VerseCursorAdapter adapter;
    private ProgressDialog progressDialog;
    private int backgroundColor;
    private int textColor;
    private int highlightColor;
    private int textHighlightColor;
    private int numberColor;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout fbAdView;
    private LinearLayout adContainer;
    private TextView emptyView;
    private Menu optionsMenu;
    private NativeAdView nativeAdView;
    private boolean searchActive;
    private Dialog exitDialog;
    private AdView bannerAdView;
    private NativeAd googleNativeAd;
    private NativeBannerAd nativeBannerAd;
    private double speechRate;
    private double speechPitch;
    private UtteranceProgressListener speechListener;
    private boolean ttsReady;
    private String audioLang;
    private String audioVoices;
    /**
     * Set by an orientation change detected in onCreate, and by onConfigurationChanged, onRestart
     * and onNewIntent. While it is true, onResume skips the interstitial, and nothing in this
     * class resets it to false.
     */
    private boolean configChanged;
    /**
     * Shared between the banner WebView's callbacks: onPageStarted clears it, onReceivedError sets
     * it, and onPageFinished hides the banner when it is still set.
     */
    private boolean pageLoadFailed;
    /**
     * Counts ad attempts, starting at 1. Each failed or unavailable network raises it through
     * incrementAdStage before the next loader is tried.
     */
    private int adStage = 1;
    private WebView bannerWebView;
    /**
     * The runnable last posted by onNewIntent, kept so that onPause and onDestroy can remove it
     * from handler before it runs.
     */
    private Runnable pendingRunnable;
    /**
     * The last cursor seen by getView, the item click listener or the context menu. onDestroy
     * closes whatever it holds, after the adapter has been given a null cursor.
     */
    private Cursor currentCursor;
    private AppCompatActivity hostActivity;
    private RelativeLayout loadingOverlay;
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    private String sourceScreen;
    /**
     * These three flags record which of the shared controller dialogs was opened from this screen,
     * so onPause, onStop and onDestroy only dismiss or release the ones that were shown.
     */
    private boolean textSizeOpened;
    private boolean noteOpened;
    private boolean chapterPickerOpened;
    /**
     * The colour-picker sheet built by showColorPicker. Every path that closes it calls dismiss
     * and cancel and then nulls the field, so a later check finds no open sheet.
     */
    private BottomSheetDialog bottomSheet;

    public ChapterActivity() {
        super();
        maxAdStage = 6;
        // The numero and texto columns of the verse cursor are bound, in this order, to the two
        // view ids on the next line by the adapter built in createAdapter.
        cursorColumns = new String[]{"numero", "texto"};
        cursorViewIds = new int[]{R.id.lgeneratExpres, R.id.rrejoicReasone};
        handler = new ChapterHandler(this);
        // A placeholder listener whose callbacks do nothing. It is public and is installed on the
        // verse list in onCreate.
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Loads an HTML banner into the pkidroMany WebView when utils.canLoadAds allows it. This
        // is the last step of the ad waterfall once adStage passes maxAdStage, and it is also
        // provider 3 as chosen in onCreate.
        if (utils.canLoadAds(context)) {
            bannerWebView = findViewById(R.id.pkidroMany);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);
                bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = bannerWebView.getSettings();

                // Third-party cookie acceptance can only be set per WebView from API 21, hence the
                // version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                // Pop-up windows opened by the banner page are intercepted only when
                // utils.allowPopupWindows returns true; otherwise no WebChromeClient is set.
                if (utils.allowPopupWindows(context)) {
                    bannerWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            // Rather than showing a pop-up, a throwaway WebView is handed to the
                            // transport and returned through resultMsg, so the page's new window
                            // attaches to it. The URL that window then navigates to is passed to
                            // utils.openUrl.
                            WebView destroyableWebView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(destroyableWebView);
                            resultMsg.sendToTarget();
                            destroyableWebView.setWebViewClient(new WebViewClient() {
                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Null or empty URLs are ignored. Returning false still lets
                                    // the throwaway view load the URL itself.
                                    if (url != null && !url.isEmpty()) {
                                        utils.openUrl(context, url);
                                    }
                                    return false;
                                }
                            });
                            return true;
                        }
                    });

                }
                bannerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        //empty resource callback
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (pageLoadFailed) bannerWebView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Reset on each new page, so an error from an earlier load does not hide a
                        // later successful one.
                        pageLoadFailed = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        pageLoadFailed = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // http, https and market links leave the app through utils.openUrl and are
                        // consumed by returning true. A URL ending in .banner.html is the
                        // exception and keeps loading inside the view, as do links with any other
                        // scheme.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            utils.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }
                });

                // The banner address is the hewosmFirstl string resource followed by a/, the
                // package name and .banner.html, so each app package loads its own banner file.
                bannerWebView.loadUrl(getResources().getString(R.string.hewosmFirstl) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Creates a fresh TextToSpeech engine with the saved language, voice, speed and pitch, and
     * starts the requested reading once the engine has initialised. utteranceType 1 reads the
     * whole chapter through speakChapter, 2 reads one verse through speakVerse, and any other
     * value just closes the progress dialog. Callers use this only while ttsReady is false; when
     * it is true they call the speak methods directly.
     */
    private void startSpeech(final int utteranceType, final String verseText, final String verseNumber) {
        progressDialog = new ProgressDialog(context);
        // A non-empty verse number means a single verse was requested, which selects the
        // pwithstTimoth title. Chapter reading passes empty strings and gets the nneverGbkie
        // title.
        if (verseNumber != null && !verseNumber.equals("")) {
            progressDialog.setTitle(getResources().getString(R.string.pwithstTimoth));
        } else {
            progressDialog.setTitle(getResources().getString(R.string.nneverGbkie));
        }
        progressDialog.setMessage(getResources().getString(R.string.iturnetAstoni));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        // The dialog is shown only while the activity is not finishing, but it is created and
        // later dismissed in either case.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            progressDialog.show();
        }

        SharedPreferences prefPlay = PreferenceManager.getDefaultSharedPreferences(this);
        audioLang = prefPlay.getString("pref_audio_lang", getString(R.string.ugroaninCoverin));
        audioVoices = prefPlay.getString("pref_audio_voices", null);
        // Speed and pitch are stored as integers in tenths, and 0 means unset and selects a
        // default. For example, speed 15 gives rate 1.5 and speed 0 gives 1.1; pitch 12 gives 1.2
        // and pitch 0 gives 0.8.
        speechRate = prefPlay.getInt("pref_audio_speed", 0);
        speechPitch = prefPlay.getInt("pref_audio_voice", 0);
        speechRate = (speechRate == 0f) ? 1.1f : (float) speechRate / 10;
        speechPitch = (speechPitch == 0f) ? 0.8f : (float) speechPitch / 10;

        // Only one engine is kept. Any engine still held by the static reference, possibly from
        // another chapter screen, is shut down before the new one replaces it.
        if (speechRef != null && speechRef.get() != null) {
            speechRef.get().shutdown();
        }
        // The engine is bound to the application context and asks for the com.google.android.tts
        // engine. Initialisation is asynchronous, so everything that needs a ready engine happens
        // in onInit.
        speechRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (speechRef != null && speechRef.get() != null) {
                            speechRef.get().setLanguage(new Locale(audioLang));
                            speechRef.get().setPitch((float) speechPitch);
                            speechRef.get().setSpeechRate((float) speechRate);
                        }

                        // A saved voice is a semicolon-separated record. Its fields are: the name;
                        // the locale as language and country joined by an underscore; the quality;
                        // the latency; a network flag; and a bracketed, comma-separated list of
                        // features. The fields are read by index.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioVoices != null && audioVoices.contains(";") && audioVoices.length() > 1) {
                            String[] items = audioVoices.split(";");
                            if (items.length > 1) {
                                String[] loc = items[1].split("_");

                                // The first and last characters of the sixth field are stripped
                                // before splitting. For example, a field [a,b] yields the feature
                                // set {a, b}.
                                String features = items[5];
                                features = features.substring(1, features.length() - 1);
                                String[] dfeatures = features.split(",");
                                Set<String> featuresSet = new HashSet<>(Arrays.asList(dfeatures));
                                // "female" also contains "male", so it is checked first
                                if (items[0].contains("female")) {
                                    featuresSet.add("female");
                                } else if (items[0].contains("male")) {
                                    featuresSet.add("male");
                                }
                                // The Voice is built from the parsed fields in the order the
                                // platform constructor takes them: name, locale, quality, latency,
                                // requires-network flag and features.
                                Voice voice = new Voice(items[0], new Locale(loc[0], loc[1]), Integer.parseInt(items[2]), Integer.parseInt(items[3]), Boolean.parseBoolean(items[4]), featuresSet);

                                if (speechRef != null && speechRef.get() != null) {
                                    speechRef.get().setVoice(voice);
                                }
                            }
                        }
                        // ttsReady is set before reading starts, because the speak methods refuse
                        // to queue text without it.
                        ttsReady = true;
                        if (utteranceType == 1) {
                            speakChapter(adapter.getCursor());
                        } else if (utteranceType == 2) {
                            speakVerse(verseText, verseNumber);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (NullPointerException ignored) {
                    }

                } else if (status == TextToSpeech.ERROR) {
                    // When initialisation fails the engine is marked unusable, so the next listen
                    // request calls startSpeech again instead of speaking.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(hostActivity, getResources().getStringArray(R.array.mlengthVwbdg)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));
        // The progress listener gets callbacks for utterances queued with an utteranceId.
        // speakChapter and speakVerse tag them Chapter, Verse, Header or Silence.
        if (speechRef.get() != null) {
            speechRef.get().setOnUtteranceProgressListener(speechListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // Any utterance starting means audio is playing, so the waiting dialog is
                    // closed.
                    progressDialog.dismiss();
                }

                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();
                    // Only Chapter utterances, one per verse, advance speechIndex. For example, in
                    // a 3-verse chapter Chapter finishes three times, speechIndex reaches 3, which
                    // equals verseCount, the sound button is re-tinted and the index returns to 0,
                    // so the next chapter reading starts with the header.
                    if (utteranceId.equals("Chapter")) speechIndex++;
                    if (speechIndex == verseCount || utteranceId.equals("Verse")) {
                        // These callbacks do not run on the UI thread, so the tint change is
                        // posted to the list view.
                        verseList.post(new Runnable() {
                            public void run() {
                                try {
                                    soundButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        speechIndex = 0;
                    }
                }

                // An error resets the playback position and clears ttsReady, so the next request
                // builds a new engine through startSpeech. The toast is sent to the UI thread.
                @Override
                public void onError(String utteranceId) {
                    speechIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(hostActivity, getResources().getStringArray(R.array.mlengthVwbdg)[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }


                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Flips one display option: 1 for comments, 2 for notes, 3 for verse numbers. It updates the
     * bottom-bar icon tint and the options-menu title, saves the choice in prefs, and then
     * rebuilds the adapter so getView sees the new flags. Any other value changes no flag but
     * still rebuilds the list.
     */
    private void toggleOption(int option) {
        emptyView.setVisibility(View.GONE);

        // The menu items stay null until onCreateOptionsMenu has stored optionsMenu; until then
        // only the icons and prefs change.
        MenuItem comItem = null;
        MenuItem noteItem = null;
        MenuItem numItem = null;

        if (optionsMenu != null) {
            comItem = optionsMenu.findItem(R.id.comen);
            noteItem = optionsMenu.findItem(R.id.note);
            numItem = optionsMenu.findItem(R.id.numbers);
        }

        switch (option) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.ksavedHarlo));
                    if (comItem != null) comItem.setTitle(getResources().getString(R.string.aangelsWeapon));
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
                    if (comItem != null) comItem.setTitle(getResources().getString(R.string.sdamnatMusici));
                }
                prefs.edit().putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // Notes can be toggled only when the database holds at least one note. With none,
                // the flag stays as it is and a message is shown.
                Cursor allNotes = database.getAllNotes();
                int noteCount = allNotes.getCount();
                allNotes.close();
                if (noteCount != 0) {
                    if (showNotes) {
                        showNotes = false;
                        notesButton.setColorFilter(getResources().getColor(R.color.ksavedHarlo));
                        if (noteItem != null) noteItem.setTitle(getResources().getString(R.string.mjydebHaste));
                    } else {
                        showNotes = true;
                        notesButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
                        if (noteItem != null) noteItem.setTitle(getResources().getString(R.string.grcmwCentu));
                    }
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                } else {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.nlovingMaste)), "LONG", 2);
                }
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.ksavedHarlo));
                    if (numItem != null) numItem.setTitle(getResources().getString(R.string.yporchWhereby));
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
                    if (numItem != null) numItem.setTitle(getResources().getString(R.string.mdespiOintme));
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }

        // createAdapter builds a new adapter with no cursor, so the filter provider installed in
        // onCreate is carried over from the old adapter, and loader 112 is restarted to feed the
        // new one.
        FilterQueryProvider searchProvider = adapter.getFilterQueryProvider();
        verseList.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));
        adapter.setFilterQueryProvider(searchProvider);

        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

        utils.animateView(verseList, 650);

        adapter.notifyDataSetChanged();
    }

    private void incrementAdStage() {
        adStage = adStage + 1;
    }

    /**
     * Facebook native banner step of the ad waterfall. When the SDK is unavailable, Facebook ads
     * are disabled or there is no ad container, it counts a stage and moves to loadAdmobNative; a
     * load error does the same. Trace with every network failing from stage 1: Facebook at 1,
     * AdMob native at 2, AdMob banner at 3, Facebook at 4, native at 5, banner at 6, then Facebook
     * at 7 exceeds the bound and falls to loadWebBanner.
     */
    private void loadFacebookNative() {
        if (adStage <= maxAdStage) {
            if ((!utils.isFacebookAvailable(this)) || (!StreetProphe.facebookAdsEnabled) || adContainer == null) {
                incrementAdStage();
                loadAdmobNative();
            } else {
                nativeBannerAd = new NativeBannerAd(context, getString(R.string.hseatsEyes));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        //empty callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        //empty callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Any view previously registered for this ad is detached before a fresh
                        // layout is inflated into the ljeruelLayeth container.
                        if (nativeBannerAd != null) {
                            nativeBannerAd.unregisterView();

                            nativeAdLayout = findViewById(R.id.ljeruelLayeth);
                            if (nativeAdLayout != null) {
                                nativeAdLayout.setVisibility(View.VISIBLE);

                                LayoutInflater inflater = LayoutInflater.from(ChapterActivity.this);
                                // Inflate the Ad view.
                                fbAdView = (LinearLayout) inflater.inflate(R.layout.persia_disappo, nativeAdLayout, false);
                            }
                            // Add the Ad view into the ad container.
                            if (fbAdView != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(fbAdView);

                                // Create native UI using the ad metadata.
                                MediaView nativeAdMedia = fbAdView.findViewById(R.id.mhcjxoAzariah);
                                TextView nativeAdTitle = fbAdView.findViewById(R.id.dlineGoliath);
                                TextView nativeAdBody = fbAdView.findViewById(R.id.qdwellesInhab);
                                Button nativeAdCallToAction = fbAdView.findViewById(R.id.crefusTouchin);

                                // Set the Text.
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                                // Create a AdOptionsView
                                LinearLayout adChoicesContainer = findViewById(R.id.vfirepanSubdue);
                                AdOptionsView adOptionsView = new AdOptionsView(ChapterActivity.this, nativeBannerAd, nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.bbackwaUnright));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the media, title, body and call-to-action views for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdMedia);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                // The media, title, body and button views are the ones registered
                                // for clicks; fbAdView is passed as the overall ad view.
                                nativeBannerAd.registerViewForInteraction(
                                        fbAdView,
                                        nativeAdMedia,
                                        clickableViews);
                            }
                        } else {
                            // With no ad object, the code falls back to AdMob native without
                            // counting a stage.
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(fbAdView);
                            loadAdmobNative();
                        }
                    }

                    // Load errors are logged, any half-built view is removed, and the next network
                    // is tried with adStage raised by one.
                    @Override
                    public void onError(Ad ad, AdError error) {
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + error.getErrorMessage());
                        adContainer.removeView(fbAdView);
                        incrementAdStage();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }
                };

                // The listener is attached through the load configuration, and results arrive
                // later in onAdLoaded or onError.
                nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig()
                                .withAdListener(nativeAdListener)
                                .build());
            }
        } else {
            // All stages are used up, so the web banner is the final fallback.
            loadWebBanner();
        }
    }

    /**
     * Stops and shuts down the shared engine, drops the static reference and the listener field,
     * and restores the sound icon's idle tint. It is called on back, when night mode is switched
     * and in onDestroy.
     */
    private void releaseSpeech() {
        if (speechRef != null && speechRef.get() != null) {
            speechRef.get().stop();
            speechRef.get().shutdown();
            speechRef = null;
        }
        if (speechListener != null) {
            speechListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
        }
    }

    /**
     * Queues the whole chapter on the shared engine with QUEUE_ADD, starting at speechIndex. When
     * starting at verse 0 it first queues the book and chapter header plus 1000 ms of silence.
     * Then, for each verse, it queues the subheading with 900 ms of silence when one exists, and
     * the verse text tagged Chapter with 800 ms of silence. While a search is active or the engine
     * is not ready, nothing is queued and the error toast is shown instead.
     */
    private void speakChapter(Cursor cursor) {
        if (analytics != null)
            analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        if (ttsReady && !searchActive) {
            try {
                if (speechRef != null && speechRef.get() != null) {
                    HashMap<String, String> hashMapVerse = utteranceParams("Chapter");
                    HashMap<String, String> hashMapHeader = utteranceParams("Header");
                    HashMap<String, String> hashMapSilence = utteranceParams("Silence");
                    if (utils.shouldShowSpeechHint(context)) {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.bthroneYvczk)), "SHORT", 4);
                    }
                    // Speech started
                    soundButton.setColorFilter(getResources().getColor(R.color.opoabhUpwar));

                    // Starting above 0 means an earlier reading was stopped part way, so the
                    // header is skipped and reading resumes at the first unfinished verse.
                    if (speechIndex == 0) {
                        //noinspection deprecation
                        speechRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, hashMapHeader);
                        //noinspection deprecation
                        speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, hashMapSilence);
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        // verseCount is refreshed from the cursor on every call, so onDone knows
                        // when the last verse has finished.
                        verseCount = cursor.getCount();
                        if (cursor.moveToPosition(speechIndex)) {
                            do {
                                String numberLocalized = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
                                // numero must be a plain integer string; it is parsed to look up
                                // the subheading stored for that verse under bookCode.
                                int number = Integer.parseInt(numberLocalized);
                                String headText = database.getSubheading(bookCode, chapterNumber, number);
                                if (headText != null && !headText.equals("")) {
                                    //noinspection deprecation
                                    speechRef.get().speak(headText, TextToSpeech.QUEUE_ADD, null);
                                    //noinspection deprecation
                                    speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, hashMapSilence);
                                }
                                String verseText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));

                                if (verseText != null && !verseText.equals("")) {
                                    //noinspection deprecation
                                    speechRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, hashMapVerse);
                                    //noinspection deprecation
                                    speechRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, hashMapSilence);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }
            } catch (Resources.NotFoundException ignored) {
            }
        } else {
            Toast.makeText(hostActivity, getResources().getStringArray(R.array.mlengthVwbdg)[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * AdMob native step of the ad waterfall. With AdMob disabled or no container, it counts a
     * stage and goes back to loadFacebookNative. If utils.getNativeAdMode is not 1, it goes to the
     * AdMob banner without counting a stage. A load failure counts a stage and moves on to the
     * banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adStage <= maxAdStage) {
            if ((!StreetProphe.admobAdsEnabled) || adContainer == null) {
                incrementAdStage();
                loadFacebookNative();
            } else {
                if (utils.getNativeAdMode(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.lnumbeTorment));

                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                            // Destroy the ad if the activity is going away
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }

                            // Only one native ad is kept: the previous one is destroyed before the
                            // new one takes its place in googleNativeAd.
                            if (googleNativeAd != null) {
                                googleNativeAd.destroy();
                            }
                            googleNativeAd = unifiedNativeAd;
                            // The ad layout is inflated with no parent and then placed as the only
                            // child of adContainer.
                            nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.danites_answer, null);

                            utils.populateNativeAdView(unifiedNativeAd, nativeAdView, false);

                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                        }
                    });

                    // Video creatives start muted.
                    VideoOptions adOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(adOptions).build());

                    AdRequest.Builder adRequest = new AdRequest.Builder();

                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + error);
                            incrementAdStage();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }
                    }).build().loadAd(adRequest.build());
                } else {
                    loadAdmobBanner();
                }
            }
        } else {
            loadWebBanner();
        }
    }

    private void stopSpeaking() {
        if (speechRef != null && speechRef.get() != null) {
            speechRef.get().stop();
        }
    }

    private HashMap<String, String> utteranceParams(String utteranceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("utteranceId", utteranceId);

        return params;
    }

    /**
     * AdMob banner step of the ad waterfall. With AdMob enabled and a container present, it adds a
     * banner sized by utils.getAdSize. On failure it removes the view, counts a stage and goes
     * back to loadFacebookNative. Without AdMob it goes back to Facebook without counting a stage.
     */
    private void loadAdmobBanner() {
        if (adStage <= maxAdStage) {
            if ((StreetProphe.admobAdsEnabled) && adContainer != null) {
                bannerAdView = new AdView(context);
                bannerAdView.setAdSize(utils.getAdSize(context, hostActivity));
                bannerAdView.setAdUnitId(getString(R.string.omoonPilla));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequest = new AdRequest.Builder();

                // The banner is added to the container before it loads, so a failure has to remove
                // it again, as onAdFailedToLoad does.
                adContainer.addView(bannerAdView);
                bannerAdView.loadAd(adRequest.build());
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        adContainer.removeView(bannerAdView);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + error);
                        incrementAdStage();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            } else {
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Receives loader 112's cursor, hides the loading overlay and gives the cursor to the adapter
     * through swapCursor. A null or closed cursor leaves the adapter's current cursor in place.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loadingOverlay.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            adapter.swapCursor(cursor);
        }
    }

    /**
     * Builds the list adapter with no cursor; the cursor arrives later through onLoadFinished.
     * getView uses the three captured flags together with the fields of the same names: comments
     * and notes appear only when both the captured flag and the current field are true, and
     * numbers are hidden only when both are false.
     */
    public VerseCursorAdapter createAdapter(boolean showComments, boolean showNotes, boolean showNumbers) {
        return new VerseCursorAdapter(context, R.layout.diseas_gedwb, null, cursorColumns, cursorViewIds, 2) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The adapter's cursor is kept in currentCursor, and the mark and bis columns of
                // this row are read from it below.
                currentCursor = getCursor();

                View view = super.getView(position, convertView, parent);
                currentHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                TextView verseText = currentHolder.verseText;

                TextView numberText = currentHolder.numberText;
                TextView commentText = currentHolder.commentText;
                TextView noteText = currentHolder.noteText;
                TextView titleText = currentHolder.titleText;

                final ImageView menuButton = currentHolder.menuButton;
                final ImageView shareImage = currentHolder.shareButton;

                String ver = String.valueOf(verseText.getText());
                // Verse text may contain HTML, so the bound plain string is rendered again with
                // Html.fromHtml; ver keeps the raw string for sharing.
                verseText.setText(Html.fromHtml(ver));

                menuButton.setColorFilter(context.getResources().getColor(R.color.bbackwaUnright));
                shareImage.setColorFilter(context.getResources().getColor(R.color.kfoolApprov));

                // A mark of 0 means unmarked, and any other value is a colour index; a bis of 1
                // sets italics. getColumnIndexOrThrow throws if the query did not return these
                // columns.
                String markBg = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bisText = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));

                // The displayed verse number must parse as an integer, because it keys the
                // subheading, commentary and note lookups for this row.
                int numberVer = Integer.parseInt(numberText.getText().toString());
                // rowIdS is the adapter's row id for this position; it is what the note dialog
                // receives.
                final int rowIdS = (int) ChapterActivity.this.adapter.getItemId(position);
                // A resource string of 1 switches each extra on for the build: ycastleGilgal for
                // subheadings, qioqcbJames for commentary and pvkibzSmitten for notes. Any other
                // value hides that extra.
                if (context.getResources().getString(R.string.ycastleGilgal).equals("1")) {
                    String headText = database.getSubheading(bookCode, chapterNumber, numberVer);
                    if (headText != null) {
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText(headText);
                    } else {
                        titleText.setVisibility(View.GONE);
                    }
                } else {
                    titleText.setVisibility(View.GONE);
                }

                if ((context.getResources().getString(R.string.qioqcbJames).equals("1")) && showComments) {
                    commentText.setMovementMethod(LinkMovement.getInstance());
                    String commentRes = database.getCommentary(bookCode, chapterNumber, numberVer);
                    if ((commentRes != null) && ChapterActivity.this.showComments) {
                        commentText.setVisibility(View.VISIBLE);
                        commentText.setText(Html.fromHtml(commentRes));
                    } else {
                        commentText.setVisibility(View.GONE);
                    }
                } else {
                    commentText.setVisibility(View.GONE);
                }

                // Get notes in database by verse
                if ((context.getResources().getString(R.string.pvkibzSmitten).equals("1")) && showNotes) {

                    String noteRes = database.getNoteText(bookCode, chapterNumber, numberVer);
                    if ((noteRes != null) && ChapterActivity.this.showNotes) {
                        noteText.setVisibility(View.VISIBLE);
                        // A note is stored with | between its parts, and only the text before the
                        // first | is shown. For example, a stored note abc|xyz displays abc.
                        String[] output = noteRes.split("\\|");
                        noteText.setText(output[0]);
                    } else {
                        noteText.setVisibility(View.GONE);
                    }
                } else {
                    noteText.setVisibility(View.GONE);
                }

                // Colour choice runs in this order. In daily mode, the target verse gets inverted
                // colours if it is unmarked. Otherwise a marked verse takes its mark colour, with
                // mfornicPossib text and icons when modType is 2. An unmarked target verse gets
                // the bjydScnru background, and every other row gets the plain background.
                if (dailyFlag == 1 && numberVer == verseNumber && markBg.equals("0")) {
                    view.setBackgroundColor(highlightColor);
                    verseText.setTextColor(backgroundColor);
                    numberText.setTextColor(textHighlightColor);
                    menuButton.setColorFilter(textHighlightColor);
                    titleText.setTextColor(textHighlightColor);
                    shareImage.setColorFilter(context.getResources().getColor(R.color.undteUncond));
                } else {
                    view.setBackgroundColor(backgroundColor);
                    verseText.setTextColor(textColor);
                    numberText.setTextColor(highlightColor);
                    menuButton.setColorFilter(highlightColor);
                    titleText.setTextColor(numberColor);
                    shareImage.setColorFilter(context.getResources().getColor(R.color.kfoolApprov));
                    // markBg is parsed before the zero check, so the mark must be a numeric string
                    // even when it is 0.
                    int markType = Integer.parseInt(markBg);
                    if (!markBg.equals("0")) {
                        view.setBackgroundColor(utils.resolveColor(context, utils.getColorResId(markType)));
                        if (modType == 2) {
                            titleText.setTextColor(context.getResources().getColor(R.color.mfornicPossib));
                            shareImage.setColorFilter(context.getResources().getColor(R.color.opoabhUpwar));
                            menuButton.setColorFilter(context.getResources().getColor(R.color.mfornicPossib));
                            numberText.setTextColor(context.getResources().getColor(R.color.mfornicPossib));
                        }
                    } else if (numberVer == verseNumber) {
                        view.setBackgroundColor(getResources().getColor(R.color.bjydScnru));
                    } else {
                        view.setBackgroundColor(backgroundColor);
                    }
                }

                if (bisText.equals("1")) {
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }

                // When numbers are off, the number cell is narrowed to 10 dp and made invisible
                // rather than removed, so the row keeps a small space where the number was.
                if (!ChapterActivity.this.showNumbers && !showNumbers) {
                    numberText.setWidth(utils.dpToPx(context, 10.0F));
                    numberText.setVisibility(View.INVISIBLE);
                }

                noteText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Tapping a shown note opens the note dialog for this row and records that
                        // NoteController must be released in onDestroy.
                        NoteController.INSTANCE.showNoteDialog(context, rowIdS, 0);
                        noteOpened = true;
                    }
                });
                menuButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });
                shareImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The share quote is built from the raw verse string, and the link points
                        // to this app's store page with referral parameters that carry the package
                        // name.
                        String sendStr = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(numberVer), ver);
                        analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(sendStr)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new ShareDialog(ChapterActivity.this).show(linkContent);
                    }
                });

                return view;
            }
        };
    }

    /**
     * Moves to the next or previous chapter by stopping speech, saving the target chapter as last
     * read under last plus the book name, and starting a new ChapterActivity with the extras
     * onCreate reads. It crosses book boundaries: the next book opens at chapter 1, and the
     * previous book opens at its last chapter. Any other dir value only closes the colour sheet.
     */
    public void navigateChapter(String dir) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        Intent i;
        SharedPreferences.Editor editor;
        switch (dir) {
            case "next":
                stopSpeaking();
                // For example, with chapterCount 5, chapter 3 opens chapter 4, while chapter 5
                // moves to chapter 1 of book bookIndex + 1.
                if (chapterNumber != chapterCount) {
                    editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();
                    i = new Intent(this, ChapterActivity.class);
                    i.putExtra("Book", bookIndex);
                    i.putExtra("Chap", chapterNumber + 1);
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);
                    i.putExtra("npreveMjbf", "Verse");
                    // In daily mode the current screen is finished; otherwise it stays on the back
                    // stack under the new one.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(i);
                    overridePendingTransition(R.anim.qdwum_wherefo, R.anim.thereof_begotte);
                } else {
                    int nextBook = bookIndex + 1;
                    // bookTotal comes from prefs with a default of 0, so when no total is stored,
                    // the last chapter of a book leads nowhere.
                    if (nextBook <= bookTotal) {
                        String nextBookName = database.getBookName(nextBook);
                        int nextChapterCount = database.getChapterCount(nextBook);
                        //Store LAST READ
                        editor = prefs.edit();
                        editor.putString("last" + nextBookName, String.valueOf(1));
                        editor.apply();
                        i = new Intent(this, ChapterActivity.class);
                        i.putExtra("Book", nextBook);
                        i.putExtra("Chap", 1);
                        i.putExtra("ChapQuant", nextChapterCount);
                        i.putExtra("BookName", nextBookName);
                        i.putExtra("npreveMjbf", "Verse");
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(i);
                        overridePendingTransition(R.anim.qdwum_wherefo, R.anim.thereof_begotte);
                    }
                }
                break;
            case "prev":
                stopSpeaking();
                if (chapterNumber != 1) {
                    editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    i = new Intent(this, ChapterActivity.class);
                    i.putExtra("Book", bookIndex);
                    i.putExtra("Chap", chapterNumber - 1);
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);
                    i.putExtra("npreveMjbf", "Verse");
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(i);
                } else {
                    // For example, chapter 1 of book 2 opens the last chapter of book 1, using
                    // that book's chapter count as both Chap and ChapQuant. Chapter 1 of book 1
                    // gives prevBook 0 and returns without a transition.
                    int prevBook = bookIndex - 1;
                    if (prevBook == 0) {
                        return;
                    }
                    String prevBookName = database.getBookName(prevBook);
                    int prevChapterCount = database.getChapterCount(prevBook);
                    //Store LAST READ
                    editor = prefs.edit();
                    editor.putString("last" + prevBookName, String.valueOf(prevChapterCount));
                    editor.apply();
                    i = new Intent(this, ChapterActivity.class);
                    i.putExtra("Book", prevBook);
                    i.putExtra("Chap", prevChapterCount);
                    i.putExtra("ChapQuant", prevChapterCount);
                    i.putExtra("BookName", prevBookName);
                    i.putExtra("npreveMjbf", "Verse");
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(i);
                }
                // The backward animation pair is applied after either previous-chapter branch.
                overridePendingTransition(R.anim.lilie_father, R.anim.neithe_zedek);
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * When the loader is reset, the cursor is detached from the adapter and then closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }

    }

    /**
     * Click handler for the views of the colour-picker sheet, receiving the clicked view. It works
     * on the verse that showColorPicker saved to prefs, not on list state, so it depends on that
     * method having run. Colour ids toggle that colour's mark; the other ids bookmark, open a
     * note, copy, share as text or image, or close the sheet. Every path ends by restarting loader
     * 112.
     */
    public void ivfmgVengean(final View v) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The defaults cover a missing selection: verse id 1, number 1, empty text, position 0,
        // and the screen background as the prior colour.
        String verseID = prefs.getString("ver_id_color", "1");
        String numberVer = prefs.getString("uthirsCarbuncber", "1");
        String verseText = prefs.getString("ver_text", "");
        int versePosition = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", backgroundColor);
        // verseView is found from the saved list position, so it is whatever row sits at that
        // position when the sheet is used.
        View verseView = utils.getViewAt(versePosition, verseList);

        String sendStr = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), numberVer, verseText);

        int id = v.getId();
        if (id == R.id.gray) {
            // When toggleMark returns true, the row animates from the prior colour to the mark
            // colour and a message is shown. When it returns false, the row animates from the mark
            // colour back to the prior one. Each colour id below repeats this with its own colour
            // resource name.
            if (database.toggleMark(verseID, utils.getResourceId("dczsjtCalamit"))) {
                utils.animateBackground(context, verseView, priorColor, utils.resolveColor(context, "dczsjtCalamit"), 300, dailyFlag);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
            } else {
                utils.animateBackground(context, verseView, utils.resolveColor(context, "dczsjtCalamit"), priorColor, 300, dailyFlag);
            }
        } else if (id == R.id.blue) {
            if (database.toggleMark(verseID, utils.getResourceId("spxqhiSpears"))) {
                utils.animateBackground(context, verseView, priorColor, utils.resolveColor(context, "spxqhiSpears"), 300, dailyFlag);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
            } else {
                utils.animateBackground(context, verseView, utils.resolveColor(context, "spxqhiSpears"), priorColor, 300, dailyFlag);
            }
        } else if (id == R.id.pink) {
            if (database.toggleMark(verseID, utils.getResourceId("onakednAmazem"))) {
                utils.animateBackground(context, verseView, priorColor, utils.resolveColor(context, "onakednAmazem"), 300, dailyFlag);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
            } else {
                utils.animateBackground(context, verseView, utils.resolveColor(context, "onakednAmazem"), priorColor, 300, dailyFlag);
            }
        } else if (id == R.id.skyblue) {
            if (database.toggleMark(verseID, utils.getResourceId("kzbrcpVztd"))) {
                utils.animateBackground(context, verseView, priorColor, utils.resolveColor(context, "kzbrcpVztd"), 300, dailyFlag);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
            } else {
                utils.animateBackground(context, verseView, utils.resolveColor(context, "kzbrcpVztd"), priorColor, 300, dailyFlag);
            }
        } else if (id == R.id.marineblue) {
            if (database.toggleMark(verseID, utils.getResourceId("ssureIzsvj"))) {
                utils.animateBackground(context, verseView, priorColor, utils.resolveColor(context, "ssureIzsvj"), 300, dailyFlag);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
            } else {
                utils.animateBackground(context, verseView, utils.resolveColor(context, "ssureIzsvj"), priorColor, 300, dailyFlag);
            }
        } else if (id == R.id.yellow) {
            if (database.toggleMark(verseID, utils.getResourceId("zadonikaDeadly"))) {
                utils.animateBackground(context, verseView, priorColor, utils.resolveColor(context, "zadonikaDeadly"), 300, dailyFlag);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
            } else {
                utils.animateBackground(context, verseView, utils.resolveColor(context, "zadonikaDeadly"), priorColor, 300, dailyFlag);
            }
        } else if (id == R.id.orange) {
            if (database.toggleMark(verseID, utils.getResourceId("tbpfdgTrust"))) {
                utils.animateBackground(context, verseView, priorColor, utils.resolveColor(context, "tbpfdgTrust"), 300, dailyFlag);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
            } else {
                utils.animateBackground(context, verseView, utils.resolveColor(context, "tbpfdgTrust"), priorColor, 300, dailyFlag);
            }
        } else if (id == R.id.violet) {
            if (database.toggleMark(verseID, utils.getResourceId("eexceediAlway"))) {
                utils.animateBackground(context, verseView, priorColor, utils.resolveColor(context, "eexceediAlway"), 300, dailyFlag);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
            } else {
                utils.animateBackground(context, verseView, utils.resolveColor(context, "eexceediAlway"), priorColor, 300, dailyFlag);
            }
        } else if (id == R.id.green) {
            if (database.toggleMark(verseID, utils.getResourceId("ybabyloObtaine"))) {
                utils.animateBackground(context, verseView, priorColor, utils.resolveColor(context, "ybabyloObtaine"), 300, dailyFlag);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
            } else {
                utils.animateBackground(context, verseView, utils.resolveColor(context, "ybabyloObtaine"), priorColor, 300, dailyFlag);
            }
        } else if (id == R.id.brown) {
            if (database.toggleMark(verseID, utils.getResourceId("hliliesHypoc"))) {
                utils.animateBackground(context, verseView, priorColor, utils.resolveColor(context, "hliliesHypoc"), 300, dailyFlag);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
            } else {
                utils.animateBackground(context, verseView, utils.resolveColor(context, "hliliesHypoc"), priorColor, 300, dailyFlag);
            }
        } else if (id == R.id.preadeGaves || id == R.id.txt_favorites) {
            // Each action below can be reached from two ids, an icon and its text label.
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            if (database.toggleBookmark(verseID)) {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.jhateFellows)), "SHORT", 1);
            } else {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.bdesirouFdqpg)), "SHORT", 1);
            }
        } else if (id == R.id.rhamorProvisi || id == R.id.txt_note) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            // verseID must be numeric here, because the note dialog takes an int row id.
            NoteController.INSTANCE.showNoteDialog(context, Integer.parseInt(verseID), 0);
            noteOpened = true;
        } else if (id == R.id.tunbelChain || id == R.id.txt_copy) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Copy");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vchaseVdyti)), "SHORT", 0);
            }
        } else if (id == R.id.mforasUtterly || id == R.id.benclosiGoeth) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.awentesGibeon));
            sendIntent.putExtra(Intent.EXTRA_TEXT, sendStr);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.xslainLodebar)));
        } else if (id == R.id.erendereRamothg || id == R.id.txt_img) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            utils.shareVerseImage(context, "Verse", chapterCount, verseText, bookName, numberVer, chapterNumber, bookIndex, utils.getRandomBackground(context));
        } else if (id == R.id.bijpzxRhtwu) {
            if (bottomSheet != null) {
                bottomSheet.dismiss();
                bottomSheet.cancel();
                bottomSheet = null;
            }
        }
        v.setSelected(true);

        // Re-querying refreshes the rows, so the list shows the new mark or bookmark state.
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
    }

    /**
     * Filters the verse list as the query changes. Non-empty text shows the empty view and filters
     * through the provider set in onCreate. Empty text clears the filter, ends search mode and
     * restarts loader 112 to reload the full chapter. searchActive stays true while text is
     * present, and that blocks speech.
     */
    @Override
    public synchronized boolean onQueryTextChange(String newText) {
        if (newText != null && !newText.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
        searchActive = true;
        if (newText != null && newText.equals("")) {
            adapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
        } else {
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    /**
     * Builds loader 112's query against NeighbDream's verses URI. The provider receives the
     * chapter number in the selection argument and the book index in the sort-order argument, with
     * no projection or selection arguments, so those two slots carry the chapter key.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = NeighbDream.getInstance().versesUri;
        String selection = String.valueOf(chapterNumber);
        String bookNum = String.valueOf(bookIndex);
        return new CursorLoader(context, uri, null, selection, null, bookNum);
    }

    /**
     * Handles back navigation. It releases speech, counts the press in the static
     * StreetProphe.tabIndex, and reopens the chapter list when this screen came from Remember.
     * Once tabIndex reaches 10, for example 9 before this press, it shows an exit dialog instead
     * of going back. Yes and More reset the counter and call finishAffinity, and More first opens
     * the bopenlyPorters address. No resets the counter and goes back.
     */
    @Override
    public void onBackPressed() {
        releaseSpeech();
        StreetProphe.tabIndex++;

        // For the Remember source, the chapter list is started in addition to the back handling
        // below.
        if (sourceScreen != null && sourceScreen.equals("Remember")) {
            Intent intent = new Intent(this, ChaptersActivity.class);
            intent.putExtra("Book", bookIndex);
            intent.putExtra("BookName", bookName);
            intent.putExtra("npreveMjbf", "Remember");
            startActivity(intent);
        }
        if (StreetProphe.tabIndex >= 10) {
            exitDialog = new Dialog(this, R.style.tstwnhGyhsi);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout exitLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.inferio_ransom, null);

            Button btnYes = exitLayout.findViewById(R.id.yes);
            Button btnNo = exitLayout.findViewById(R.id.no);
            Button btnMore = exitLayout.findViewById(R.id.more);

            exitDialog.setContentView(exitLayout);

            if (hostActivity != null && !hostActivity.isFinishing()) {
                exitDialog.show();
            }

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    // Resetting tabIndex here, and in the other two buttons, restarts the count of
                    // back presses before the dialog can appear again.
                    StreetProphe.tabIndex = 0;
                    StreetProphe.appVisible = false;
                    utils.setActive(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    StreetProphe.tabIndex = 0;
                    analytics.logEvent(context, "Exit menu", "Button", "More");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.bopenlyPorters)));
                    startActivity(intent);
                    utils.setActive(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StreetProphe.tabIndex = 0;
                    exitDialog.dismiss();
                    // super.onBackPressed is called directly, because calling this override would
                    // count the press again and could reopen the dialog.
                    ChapterActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Records that a configuration change happened, so the next onResume skips the interstitial.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged = true;
    }

    /**
     * Handles the long-press verse menu. It positions the adapter cursor on the pressed row, reads
     * the number, text, commentary and note from the row's view holder, and builds the FB, Other
     * and WA share strings before dispatching on the item id. Ids it does not handle go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        currentCursor = adapter.getCursor();
        if (currentCursor.getCount() != 0 && currentCursor != null) {
            currentCursor.moveToPosition(position);

            LinearLayout verseLayout = (LinearLayout) info.targetView;

            VerseCursorAdapter.VerseViewHolder viewHolder = (VerseCursorAdapter.VerseViewHolder) verseLayout.getTag();
            TextView numbText = viewHolder.numberText;
            TextView verseText = viewHolder.verseText;
            TextView commText = viewHolder.commentText;
            TextView notesText = viewHolder.noteText;
            String rowId = String.valueOf(info.id);
            String numberVer = String.valueOf(numbText.getText());
            String verText = String.valueOf(verseText.getText());
            String commentVer = String.valueOf(commText.getText());
            String noteVer = String.valueOf(notesText.getText());
            String sendStrFb = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), numberVer, verText);
            String sendStrOt = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), numberVer, verText);
            String sendStrWa = utils.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), numberVer, verText);

            int itemId = item.getItemId();
            if (itemId == R.id.fav) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Favorites");
                if (database.toggleBookmark(rowId)) {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.jhateFellows)), "SHORT", 1);
                } else {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.bdesirouFdqpg)), "SHORT", 1);
                }

                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

                return true;
            }
            if (itemId == R.id.mark) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Mark");
                // The row's background must be a ColorDrawable. Its colour becomes either the
                // prior colour for the picker or the starting colour of the fade back to the plain
                // background.
                ColorDrawable viewColor = (ColorDrawable) verseLayout.getBackground();
                int colorId = viewColor.getColor();
                // An unmarked verse opens the colour picker. A marked verse has its mark cleared
                // with 0 and fades back straight away.
                if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals("0")) {
                    showColorPicker(rowId, position, colorId, numberVer, verText);
                } else {
                    database.toggleMark(rowId, 0);
                    utils.animateBackground(context, verseLayout, colorId, backgroundColor, 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ainstantExcell)), "SHORT", 3);
                }

                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

                return true;
            }
            if (itemId == R.id.listen) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Listen");

                // Listen stops speech that is playing. Otherwise it speaks this verse, first
                // creating the engine through startSpeech with type 2 when it is not ready.
                if (speechRef != null && speechRef.get() != null && speechRef.get().isSpeaking()) {
                    speechRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
                } else {
                    if (ttsReady) {
                        speakVerse(verText, numberVer);
                    } else {
                        startSpeech(2, verText, numberVer);
                    }
                }

                return true;
            }
            if (itemId == R.id.note) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Notes");
                NoteController.INSTANCE.showNoteDialog(context, Integer.parseInt(rowId), 0);
                noteOpened = true;

                return true;
            }
            // 7777 is the copy-note item that onCreateContextMenu adds at run time, so it has no
            // resource id.
            if (itemId == 7777) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteVer);
                    clipboard.setPrimaryClip(clip);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vchaseVdyti)), "SHORT", 0);
                }
                return true;
            }
            // Sharing targets the com.whatsapp package only when utils reports that app is
            // installed; a missing activity is ignored.
            if (itemId == R.id.whats) {
                if (utils.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null)
                            analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        Intent whatsIntent = new Intent();
                        whatsIntent.setAction(Intent.ACTION_SEND);
                        whatsIntent.setPackage("com.whatsapp");
                        whatsIntent.putExtra(Intent.EXTRA_TEXT, sendStrWa);
                        whatsIntent.setType("text/plain");
                        startActivity(whatsIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }

                return true;
            }
            if (itemId == R.id.share) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Share");
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.awentesGibeon));
                shareIntent.putExtra(Intent.EXTRA_TEXT, sendStrOt);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.xslainLodebar)));

                return true;
            }
            if (itemId == R.id.face) {
                if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setQuote(sendStrFb)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                new ShareDialog(this).show(linkContent);

                return true;
            }
            if (itemId == R.id.copy) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Copy");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData stringClip = ClipData.newPlainText(getResources().getText(R.string.app_name), sendStrOt);
                    clipboard.setPrimaryClip(stringClip);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vchaseVdyti)), "SHORT", 0);
                }

                return true;
            }
            if (itemId == R.id.copycom) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
                if (!commentVer.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData stringClip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentVer);
                        clipboard.setPrimaryClip(stringClip);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vchaseVdyti)), "SHORT", 0);
                    }
                }

                return true;
            }
            if (itemId == R.id.share_as_img) {
                if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                utils.shareVerseImage(context, "Verse", chapterCount, verText, bookName, numberVer, chapterNumber, bookIndex, utils.getRandomBackground(context));

                return true;
            }

        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the screen. It tracks orientation changes, sets up the action-bar title view, loads
     * the display options and the chosen ad provider, and reads the book and chapter from the
     * intent. It then starts loader 112 behind a loading overlay, creates the adapter, and wires
     * the buttons, list listeners, search filter and swipe gestures. The adapter must exist before
     * setFilterQueryProvider is called near the end.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idolat_enemies);

        int screenOrientation = getResources().getConfiguration().orientation;
        // StreetProphe.screenOrientation is static and stays 0 until first set. If a later screen
        // opens with a different orientation, configChanged is set, so onResume skips the
        // interstitial for that rotation.
        if (StreetProphe.screenOrientation != 0) {
            if (StreetProphe.screenOrientation != screenOrientation) {
                configChanged = true;
                StreetProphe.screenOrientation = screenOrientation;
            }
        } else {
            StreetProphe.screenOrientation = screenOrientation;
        }
        hostActivity = this;
        ActionBar mActionBar = getSupportActionBar();
        utils.applyWindowStyle(context, getWindow());

        // Both ad SDKs are initialised only when AdMob ads are enabled and utils.canLoadAds allows
        // ads.
        if (StreetProphe.admobAdsEnabled) {
            if (utils.canLoadAds(context)) {
                utils.initMobileAds(context.getApplicationContext());
                utils.initFacebookAds(context.getApplicationContext());
            }
        }

        rootView = findViewById(android.R.id.content);

        bottomPanel = findViewById(R.id.vgatheriThought);
        adContainer = findViewById(R.id.emezvnCanno);
        emptyView = findViewById(android.R.id.empty);

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);

            View customView = LayoutInflater.from(this).inflate(R.layout.sinneth_betwee, null);
            titleView = customView.findViewById(R.id.qforthAbsent);
            mActionBar.setCustomView(customView);
            mActionBar.setDisplayShowCustomEnabled(true);
        }

        // fontSize defaults to the ujcquAstonis resource parsed as an integer; onResume turns it
        // into a font scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ujcquAstonis)));
        // bookTotal bounds next-book navigation and decides when the next arrow is greyed.
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        modType = prefs.getInt("modType", 1);
        purchased = prefs.getBoolean("isPurchased", false);

        // Counts the chapter screens opened, in a static field on StreetProphe.
        StreetProphe.chapterOpenCount = StreetProphe.chapterOpenCount + 1;
        StreetProphe.key = prefs.getString("mwonderfZjnuv", "DEFAULT");

        if (analytics != null) analytics.logScreenView(this, "Verses");

        verseList = findViewById(android.R.id.list);
        LinearLayout parentLayout = findViewById(R.id.contenido);

        // The ad provider index picks where the waterfall starts. 0 hides the container and
        // removes its padding, 1 is Facebook native, 2 is AdMob native, 3 is the web banner and 4
        // is the AdMob banner; any other value loads nothing.
        if ((utils.canLoadAds(context) && !noBanner && !purchased)) {
            switch (utils.getAdProvider(this)) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        parentLayout.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1:
                    loadFacebookNative();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
            }
        }
        // The noBanner preference or a purchase hides the container, whatever the provider.
        if (noBanner || purchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                parentLayout.setPadding(0, 0, 0, 0);
            }
        }
        //noinspection deprecation
        backgroundColor = getResources().getColor(R.color.zryotdMoney);
        textColor = getResources().getColor(R.color.opoabhUpwar);
        highlightColor = getResources().getColor(R.color.bbackwaUnright);
        textHighlightColor = getResources().getColor(R.color.mfornicPossib);
        numberColor = getResources().getColor(R.color.sqnmeCuvmf);

        // modType is passed straight to setDefaultNightMode, so 1 and 2 mean MODE_NIGHT_NO and
        // MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(modType);

        Intent intent = getIntent();
        Bundle verseParams = intent.getExtras();
        if (verseParams != null) {
            bookIndex = verseParams.getInt("Book");
            chapterNumber = verseParams.getInt("Chap");
            verseNumber = verseParams.getInt("Ver");
            chapterCount = verseParams.getInt("ChapQuant");
            bookName = verseParams.getString("BookName");
            dailyFlag = verseParams.getInt("Daily");
            sourceScreen = verseParams.getString("npreveMjbf");
            // The Daily and Remember sources set the static fromReminder flag.
            if (sourceScreen != null && (sourceScreen.equals("Daily") || sourceScreen.equals("Remember")))
                StreetProphe.fromReminder = true;
            // Opening from the daily verse saves this chapter as last read, both per book and as
            // the last book, and cancels the notification with id 3010.
            if (dailyFlag == 1) {
                //Store LAST READ
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookIndex);
                editor.apply();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }
        }

        verseList.setTextFilterEnabled(true);
        verseList.setOnScrollListener(scrollListener);
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        //noinspection deprecation
        verseList.setSelector(R.color.ksingersBruise);

        // A full-screen overlay with a large spinner covers the content until onLoadFinished hides
        // it; the same spinner is also set as the list's empty view.
        loadingOverlay = new RelativeLayout(context);
        //noinspection deprecation
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.zryotdMoney));

        ProgressBar loadingBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        loadingBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingBar.setIndeterminate(true);


        verseList.setEmptyView(loadingBar);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(loadingBar, params);

        rootView.addView(loadingOverlay);

        // Every restartLoader call in this class reuses loader id 112. forceLoad starts the query
        // straight away.
        LoaderManager.getInstance(hostActivity).initLoader(112, null, this).forceLoad();
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // bookCode, not bookIndex, keys the subheading, commentary and note lookups in getView and
        // in the speech methods.
        bookCode = database.getBookNumber(bookIndex);
        verseList.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));

        // Verse numbers map to list positions as number minus 1, so verse 5 scrolls to position 4.
        // The scroll is posted so it runs after the current layout work, and any failure is
        // ignored.
        if (verseNumber != 0) {
            verseList.post(new Runnable() {
                public void run() {
                    // Scroll to the requested verse
                    try {
                        verseList.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        verseList.setSelection(verseNumber - 1);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        ImageView goHome = findViewById(R.id.home);
        goHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ChapterActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        ImageView goLeft = findViewById(R.id.prev);
        // The arrows are greyed at chapter 1 of book 1 and at the last chapter of book bookTotal,
        // but their click listeners are set either way.
        ImageView goRight = findViewById(R.id.next);
        //noinspection deprecation
        goLeft.setColorFilter((bookIndex == 1 && chapterNumber == 1) ? getResources().getColor(R.color.mthanksgCjvhq) : getResources().getColor(R.color.bbackwaUnright));
        //noinspection deprecation
        goRight.setColorFilter((bookIndex == bookTotal && chapterNumber == chapterCount) ? getResources().getColor(R.color.mthanksgCjvhq) : getResources().getColor(R.color.bbackwaUnright));
        goLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });
        goRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");
            }
        });

        soundButton = findViewById(R.id.sound);
        //noinspection deprecation
        soundButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
        // The sound button works as a toggle. If the shared engine is speaking it stops it;
        // otherwise it reads the chapter, first building the engine with type 1 when ttsReady is
        // false.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speechRef != null && speechRef.get() != null && speechRef.get().isSpeaking()) {
                    speechRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
                } else {
                    if (ttsReady) {
                        speakChapter(adapter.getCursor());
                    } else {
                        startSpeech(1, "", "");
                    }
                }
            }
        });

        commentsButton = findViewById(R.id.comments);
        // A build flag of 0 removes the comments button; otherwise its tint shows the saved state.
        // The notes button below follows the same rule with its own flag.
        if (getResources().getString(R.string.qioqcbJames).equals("0")) {
            commentsButton.setVisibility(View.GONE);
        } else {
            //noinspection deprecation
            commentsButton.setColorFilter(showComments ? getResources().getColor(R.color.bbackwaUnright) : getResources().getColor(R.color.ksavedHarlo));
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOption(1);
                }
            });
        }

        notesButton = findViewById(R.id.notes);
        if (getResources().getString(R.string.pvkibzSmitten).equals("0")) {
            notesButton.setVisibility(View.GONE);
        } else {
            //noinspection deprecation
            notesButton.setColorFilter(showNotes ? getResources().getColor(R.color.bbackwaUnright) : getResources().getColor(R.color.ksavedHarlo));
            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOption(2);
                }
            });
        }
        numbersButton = findViewById(R.id.numbers);
        //noinspection deprecation
        numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.bbackwaUnright) : getResources().getColor(R.color.ksavedHarlo));
        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOption(3);
            }
        });

        ImageView textButton = findViewById(R.id.text);
        //noinspection deprecation
        textButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent(context, "Chapter", "Click", "Font");
                TextSizeController.INSTANCE.showFontSizeDialog(context, verseNumber, bookIndex, chapterNumber, chapterCount, bookName, dailyFlag);
                textSizeOpened = true;
            }
        });

        // Registering the list makes a long press call onCreateContextMenu; each row's menu button
        // opens the same menu through openContextMenu.
        registerForContextMenu(verseList);

        // Tapping a verse opens the colour picker if the verse is unmarked, or clears its mark if
        // it is marked, and then re-queries.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, final long rowId) {
                currentCursor = (Cursor) adapter.getItem(position);
                if (currentCursor != null) {
                    VerseCursorAdapter.VerseViewHolder viewHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                    String verText = String.valueOf(viewHolder.verseText.getText());
                    String numberVer = String.valueOf(viewHolder.numberText.getText());
                    String rowIdS = String.valueOf(rowId);

                    // The mark column decides the branch, and the row's current background colour
                    // is passed on as the prior colour.
                    String markBg = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    ColorDrawable viewColor = (ColorDrawable) view.getBackground();
                    int colorId = viewColor.getColor();

                    if (markBg.equals("0")) {
                        showColorPicker(rowIdS, position, colorId, numberVer, verText);
                    } else {
                        database.toggleMark(rowIdS, 0);
                        utils.animateBackground(context, view, colorId, backgroundColor, 300, dailyFlag);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ainstantExcell)), "SHORT", 3);
                    }

                    view.setSelected(true);

                    LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);

                }
            }
        });

        // Search filter: an empty query returns the current cursor, a single character returns the
        // whole chapter, and two or more characters run database.searchHighlighted. For example,
        // typing one letter shows every verse, and typing a second letter starts matching.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence str) {
                if ((str == null) || (str.length() == 0)) {
                    return adapter.getCursor();
                } else {
                    if (str.length() > 1) {
                        return database.searchHighlighted(bookIndex, chapterNumber, str.toString());
                    } else {
                        return database.getVersesOfChapter(bookIndex, chapterNumber);
                    }
                }
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterPickerController.INSTANCE.show(context, bookIndex, chapterCount, bookName);
                chapterPickerOpened = true;
            }
        });
        // Horizontal swipes on the list change chapter, left for next and right for previous.
        // Vertical swipes show or hide the bottom panel.
        verseList.setOnTouchListener(new SwipeListener(context) {
            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeDown() {
                bottomPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeUp() {
                bottomPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the long-press menu for one verse and adjusts the items to that row. Copy-commentary
     * is hidden when the build has no commentary or the row shows none. When the row has a note,
     * the note item is renamed and a copy-note item 7777 is added. The share item depends on the
     * messaging app being installed, and the bookmark and mark titles reflect the verse's current
     * state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.through_mourn, menu);
        MenuItem favorites = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);

        MenuItem note = menu.findItem(R.id.note);

        MenuItem copyCom = menu.findItem(R.id.copycom);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout view = (LinearLayout) info.targetView;

        VerseCursorAdapter.VerseViewHolder viewHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
        TextView commText = viewHolder.commentText;
        TextView notesText = viewHolder.noteText;
        String commentVer = String.valueOf(commText.getText());
        String rowId = String.valueOf(info.id);
        String noteVer = String.valueOf(notesText.getText());
        if (getResources().getString(R.string.qioqcbJames).equals("0")) {
            copyCom.setVisible(false);
        }

        // Commentary text equal to the vchaseVdyti string is treated as empty.
        if (commentVer.equals("") || commentVer.contentEquals(context.getResources().getText(R.string.vchaseVdyti))) {
            copyCom.setVisible(false);
        }

        if (getResources().getString(R.string.pvkibzSmitten).equals("0")) {
            note.setVisible(false);
        } else {
            // Note text equal to the yresurDroppi string is treated as no note.
            if (!noteVer.equals("") && !noteVer.contentEquals(context.getResources().getText(R.string.yresurDroppi))) {

                note.setTitle(getResources().getText(R.string.jreviveEndur));
                // Added with order 9, so it is placed among the inflated items.
                menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.mbaptizeHazor));
            }
        }
        whats.setVisible(utils.isWhatsAppInstalled(context));

        if (database.isBookmarked(rowId)) {
            favorites.setTitle(getResources().getText(R.string.wnahorsAzari));
        }
        // The mark column is read from the adapter item at the pressed position; a value of 0
        // selects the add-mark title.
        Cursor row = (Cursor) adapter.getItem(info.position);
        mark.setTitle(row.getString(row.getColumnIndexOrThrow("mark")).equals("0") ? getResources().getText(R.string.chandsAltar) : getResources().getText(R.string.farrowOdrsc));

    }

    /**
     * Inflates both option menus, connects the search view to this activity's query listener, sets
     * item titles from the saved toggles and night mode, and stores the menu in optionsMenu for
     * toggleOption. Expanding the search sets searchActive and greys the sound icon, which blocks
     * speech; collapsing it clears the flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.remaine_exhort, menu);
        inflater.inflate(R.menu.jeroboa_certain, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.ccityEthio);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // The search hint names the current book and chapter.
        searchView.setQueryHint(getResources().getString(R.string.nwtpibPerseve) + " " + bookName + " " + chapterNumber + "...");

        // Without a SearchManager the search view gets no query listener, so typing does not
        // filter the list.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }


        MenuItem comen = menu.findItem(R.id.comen);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem number = menu.findItem(R.id.numbers);
        MenuItem modday = menu.findItem(R.id.menu_night);

        if (showComments) {
            comen.setTitle(getResources().getString(R.string.sdamnatMusici));
        }
        if (showNotes) {
            note.setTitle(getResources().getString(R.string.grcmwCentu));
        }
        if (showNumbers) {
            number.setTitle(getResources().getString(R.string.mdespiOintme));
        }
        if (modType == 2) {
            modday.setTitle(getResources().getString(R.string.cjourneyDismaye));
        }

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                analytics.logEvent(context, "Chapter", "Click", "Search");
                searchActive = true;
                soundButton.setColorFilter(getResources().getColor(R.color.ksavedHarlo));
                return true;
            }
        });
        optionsMenu = menu;

        return true;
    }

    /**
     * Releases what the screen owns: speech, the ad objects and the web banner, the list adapter
     * and cursors, the pending handler post, the open dialogs and the controllers opened from
     * here. It then marks the app as not visible.
     */
    @Override
    public void onDestroy() {
        releaseSpeech();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (googleNativeAd != null) {
            googleNativeAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (currentHolder != null) {
            currentHolder = null;
        }
        if (verseList != null) {
            verseList.setAdapter(null);
        }
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // The adapter drops its cursor before currentCursor is closed.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Each controller is touched only if this screen opened it.
        if (noteOpened) NoteController.INSTANCE.release();
        if (chapterPickerOpened) ChapterPickerController.INSTANCE.dismiss();
        if (textSizeOpened) TextSizeController.INSTANCE.dismiss();
        StreetProphe.appVisible = false;
        super.onDestroy();
    }

    /**
     * A new intent for a running instance replaces getIntent and sets configChanged, so onResume
     * does not show an interstitial. A non-zero npreveMjbf int re-queries the chapter and, 300 ms
     * later, shows one of two messages: esorroBalaam for 1 and tfounderGibeo otherwise.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        configChanged = true;
        Bundle verseParams = intent.getExtras();
        if (verseParams != null) {
            int cameFromAct = verseParams.getInt("npreveMjbf");
            if (cameFromAct != 0) {

                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

                final int messageRes = (cameFromAct == 1) ? R.string.esorroBalaam : R.string.tfounderGibeo;
                //noinspection Convert2Lambda
                handler.postDelayed(pendingRunnable = new Runnable() {
                    public void run() {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(messageRes)), "LONG", 2);
                    }
                }, 300);
            }
        }
    }

    /**
     * Handles the top menu: navigation to other screens, the chapter picker, listening, the three
     * display toggles, sharing the stored daily verse as an image, text size, settings and the
     * night switch. Handled items return true, and unknown ones go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        int itemId = item.getItemId();
        if (itemId == R.id.init) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Home");
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.favorites) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
            intent = new Intent(this, UntakenAppear.class);
            startActivity(intent);
        } else if (itemId == R.id.notes) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
            intent = new Intent(this, NotesActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.highlighted) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
            intent = new Intent(this, HighlightsActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.chapters) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
            ChapterPickerController.INSTANCE.show(context, bookIndex, chapterCount, bookName);
            chapterPickerOpened = true;
        } else if (itemId == R.id.listen) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Listen");

            if (speechRef != null && speechRef.get() != null && speechRef.get().isSpeaking()) {
                speechRef.get().stop();
                soundButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
            } else {
                if (ttsReady) {
                    speakChapter(adapter.getCursor());
                } else {
                    startSpeech(1, "", "");
                }
            }
        } else if (itemId == R.id.comen) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
            toggleOption(1);
        } else if (itemId == R.id.note) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
            toggleOption(2);
        } else if (itemId == R.id.numbers) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
            toggleOption(3);
        } else if (itemId == R.id.menu_daily) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Daily");
            // The daily verse is a stored string list read by index: 0 chapter count, 1 text, 2
            // book id, 3 book name, 4 verse number, 5 chapter number and 7 image background. Index
            // 6 is not read here, and an empty list does nothing.
            ArrayList<String> dailyVerse = utils.getStringList(context, "dailyVerse");
            if (dailyVerse.size() > 0) {
                int chapQuant = Integer.parseInt(dailyVerse.get(0));
                String vText = dailyVerse.get(1);
                int bId = Integer.parseInt(dailyVerse.get(2));
                String bName = dailyVerse.get(3);
                String vNumber = dailyVerse.get(4);
                int cNumber = Integer.parseInt(dailyVerse.get(5));

                int imgBg = Integer.parseInt(dailyVerse.get(7));
                utils.shareVerseImage(context, "Verse", chapQuant, vText, bName, vNumber, cNumber, bId, imgBg);
            }
        } else if (itemId == R.id.menu_random) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Random");
            intent = new Intent(this, AnotheEntreat.class);
            intent.putExtra("npreveMjbf", "Random");
            startActivity(intent);
        } else if (itemId == R.id.text_size) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
            TextSizeController.INSTANCE.showFontSizeDialog(context, verseNumber, bookIndex, chapterNumber, chapterCount, bookName, dailyFlag);
            textSizeOpened = true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
            intent = new Intent(this, SubscriptionActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.menu_night) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Top Menu", "Night");
            // Any mode other than 1 switches to day mode (1), and mode 1 switches to night mode
            // (2). The choice is saved, then speech is released and the activity recreated so the
            // new mode applies at once.
            if (modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            prefs.edit().putInt("modType", modType).apply();
            if (hostActivity != null && !hostActivity.isFinishing()) {
                releaseSpeech();
                hostActivity.recreate();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Marks the app as not visible, drops the listener field and resets the sound tint. It also
     * pauses the web and AdMob banners, closes the chapter picker and the colour sheet, and
     * cancels the delayed message.
     */
    @Override
    public void onPause() {
        super.onPause();
        StreetProphe.appVisible = false;
        // Only the field is cleared; the engine keeps the listener it was given.
        if (speechListener != null) {
            speechListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
        }
        if (utils.canLoadAds(this)) {
            if (bannerWebView != null) {
                bannerWebView.onPause();
            }
        }
        if (chapterPickerOpened) ChapterPickerController.INSTANCE.dismiss();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Returning from the stopped state counts as a configuration change, so the following onResume
     * skips the interstitial.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        configChanged = true;
    }

    /**
     * Marks the app as visible, applies the font scale, resumes the banners, closes any leftover
     * colour sheet and may show an interstitial.
     */
    @Override
    public void onResume() {
        super.onResume();
        StreetProphe.appVisible = true;
        // The scale is 1 plus fontSize in tenths, so fontSize 3 gives 1.3 and fontSize 0 leaves
        // 1.0.
        utils.applyFontScale(this, getResources().getConfiguration(), 1 + fontSize / 10f);
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        if (utils.canLoadAds(this)) {
            if (bannerWebView != null) {
                bannerWebView.onResume();
            }
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // An interstitial is shown only when a source screen is set, configChanged is false, the
        // source is not After, Daily or Remember, and nothing has been purchased.
        if (sourceScreen != null) {
            if (!configChanged && !sourceScreen.equals("After") && !sourceScreen.equals("Daily") && !sourceScreen.equals("Remember")) {
                if (!purchased) utils.showInterstitial(context, hostActivity);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops playback without shutting the engine down, resets the sound tint and destroys the
     * AdMob native ad before the superclass stop. The text-size dialog is dismissed afterwards if
     * this screen opened it.
     */
    @Override
    protected void onStop() {
        stopSpeaking();
        StreetProphe.appVisible = false;
        if (speechListener != null) {
            speechListener = null;
        }

        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.bbackwaUnright));
        }
        if (googleNativeAd != null) {
            googleNativeAd.destroy();
        }
        super.onStop();
        if (textSizeOpened) TextSizeController.INSTANCE.dismiss();
    }

    /**
     * Returning false leaves submit handling to the search view; filtering already happens in
     * onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Saves the chosen verse's id, list position, current background colour, number and text to
     * prefs under fixed keys that ivfmgVengean reads back, then shows the colour sheet on the UI
     * thread. Each call overwrites the keys, so only the latest selection is remembered.
     */
    public void showColorPicker(final String verseIdPass, final int positionPass, final int priorColorPass, final String verseNumberPass, final String verseTextPass) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseIdPass);
                editor.putInt("ver_position_color", positionPass);
                editor.putInt("ver_prior_color", priorColorPass);
                editor.putString("uthirsCarbuncber", verseNumberPass);
                editor.putString("ver_text", verseTextPass);
                editor.apply();

                int layout;

                // Devices from API 21 get the oppres_again layout, and older ones get
                // israel_righteo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.oppres_again;
                } else {
                    layout = R.layout.israel_righteo;
                }

                View sheetView = getLayoutInflater().inflate(layout, null);
                bottomSheet = new BottomSheetDialog(ChapterActivity.this);
                bottomSheet.setContentView(sheetView);
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Reads one verse. It queues a header with the book, chapter and verse number, then 1000 ms of
     * silence, then the subheading with 900 ms of silence when there is one, then the verse tagged
     * Verse. When that finishes, onDone resets speechIndex and the sound tint. numberVer must
     * parse as an integer. If the engine is not ready, a search is active or there is no engine,
     * the error toast is shown instead.
     */
    public void speakVerse(String verText, String numberVer) {
        if (ttsReady && !searchActive) {
            if (speechRef != null && speechRef.get() != null) {
                try {
                    HashMap<String, String> hashMap = utteranceParams("Verse");
                    HashMap<String, String> hashMapHeader = utteranceParams("Header");
                    HashMap<String, String> hashMapSilence = utteranceParams("Silence");

                    if (utils.shouldShowSpeechHint(context)) {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.bthroneYvczk)), "SHORT", 4);
                    }

                    // Speech started
                    soundButton.setColorFilter(getResources().getColor(R.color.opoabhUpwar));

                    //noinspection deprecation
                    speechRef.get().speak(bookName + " " + chapterNumber + " " + numberVer, TextToSpeech.QUEUE_ADD, hashMapHeader);
                    //noinspection deprecation
                    speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, hashMapSilence);

                    String headText = database.getSubheading(bookCode, chapterNumber, Integer.parseInt(numberVer));
                    if (headText != null && !headText.equals("")) {
                        //noinspection deprecation
                        speechRef.get().speak(headText, TextToSpeech.QUEUE_ADD, null);
                        //noinspection deprecation
                        speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, hashMapSilence);
                    }
                    //noinspection deprecation
                    speechRef.get().speak(verText, TextToSpeech.QUEUE_ADD, hashMap);
                    return;
                } catch (Resources.NotFoundException ignored) {
                    return;
                }
            }
        }
        Toast.makeText(hostActivity, getResources().getStringArray(R.array.mlengthVwbdg)[0], Toast.LENGTH_LONG).show();
    }

    /**
     * Handler subclass that holds the activity only through a WeakReference, so a queued post does
     * not keep the screen in memory; it adds no message handling of its own.
     */
    private static class ChapterHandler extends Handler {
        private final WeakReference<ChapterActivity> activityRef;

        public ChapterHandler(ChapterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }
}
