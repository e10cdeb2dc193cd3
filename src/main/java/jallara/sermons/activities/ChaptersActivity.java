/*
 * Shows one book's chapters as a grid of numbers and opens the tapped chapter in ChapterActivity.
 * onCreate reads the book extras, starts loader 112 against the chapters content URI, and builds
 * an adapter whose getView highlights the last-read chapter. onLoadFinished puts the cursor into
 * that adapter and records the chapter count, which the click handler forwards along with the
 * book. The options menu moves to other screens, toggles a day/night mode stored as "modType", and
 * handles sharing, feedback and billing. onRestart rebuilds the screen from its own intent, and
 * onResume applies a font scale taken from the stored size.
 */
package jallara.sermons.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import app.dialogs.AdManager;
import adapters.CursorListAdapter;

import jallara.sermons.BaseActivity;
import jallara.sermons.StreetProphe;
import jallara.sermons.MainActivity;
import jallara.sermons.R;
import jallara.sermons.activity.ChapterActivity;
import jallara.sermons.cdgiproclam.NeighbDream;
import jallara.sermons.common.SettingsActivity;
import jallara.sermons.esteemdevou.AnotheEntreat;
import jallara.sermons.esteemdevou.UntakenAppear;
import jallara.sermons.screens.NotesActivity;

public class ChaptersActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Cursor column "capitulo" is bound to the view R.id.chapter_number; the adapter pairs the two
     * arrays by index, so they must stay the same length and order.
     */
    String[] columnas = new String[] { "capitulo" };
    int[] vistas = new int[] { R.id.chapter_number };
    private Integer libro;
    /**
     * Holds only the holder of the row most recently built in getView; each row overwrites it, and
     * onDestroy clears it.
     */
    private CursorListAdapter.ViewHolder holder;
    /**
     * Chapter number as text, compared with each cell's text to pick the highlighted cell and
     * parsed to scroll the grid; null means no highlight and no scroll.
     */
    private String Capitulo = null; // flag para marcar el capitulo
    private CursorListAdapter adapter;
    /**
     * Set from the cursor's row count in onLoadFinished and passed on as "ChapQuant"; it stays
     * null until the first load.
     */
    private Integer capitulos;
    private Dialog dialog;
    private TextView Selected;
    private GridView gridView;

    private TextView textView;

    private String libros;
    /**
     * Nonzero means this screen closes itself when a chapter is opened; getInt gives 0 when the
     * extra is absent.
     */
    private Integer daily;
    /**
     * 1 is day and 2 is night; the night toggle treats any other value as day.
     */
    private int modType;
    private AppCompatActivity activity;
    private int letraSize;
    /**
     * Marker from the "npreveMjbf" extra: "Remember" makes back open MainActivity, and "Main"
     * clears the main flag in onCreate.
     */
    private String dalyFlag;
    /**
     * Set once the book picker has been shown, so that onStop and onDestroy call
     * AdManager.dismissAndRelease.
     */
    private boolean needRefresh;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swaps in null so the grid no longer reads the old cursor, then closes the cursor that
        // swapCursor hands back.
        if (adapter != null) {
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @SuppressLint("WrongConstant")
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = NeighbDream.getInstance().chaptersUri;
        // The book number goes in the sort-order argument for the provider behind chaptersUri to
        // read; projection, selection and selection arguments stay null.
        return new CursorLoader(
                this,
                baseUri,
                null,
                null,
                null,
                String.valueOf(libro));
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes this screen; after that, a "Remember" origin also starts
        // MainActivity with the same marker.
        super.onBackPressed();
        if (dalyFlag != null) {
            if (dalyFlag.equals("Remember")) {
                Intent nr = new Intent(this, MainActivity.class);
                nr.putExtra("npreveMjbf", "Remember");
                startActivity(nr);
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);

        activity = this;
        appUtils.applyWindowStyle(context, getWindow());

        // Sets the shared static tab index on StreetProphe to 0 each time this screen is created.
        StreetProphe.tabIndex=0;
        ActionBar ab = getSupportActionBar();
        if (analytics != null) {
            analytics.logScreenView(this, "Chapters");
        }

        Bundle recData = getIntent().getExtras();
        // Without extras, libro, gridView and adapter stay null, so the screen shows only its
        // layout, with no title text and no clicks.
        if (recData != null) {

            // getInt returns 0 for a missing "Book", so a missing book id reaches the loader as
            // "0".
            libro = recData.getInt("Book");
            libros = recData.getString("BookName");
            
            daily = recData.getInt("Daily");
            dalyFlag = recData.getString("npreveMjbf");

            // enlaza al pool de loaders
            LoaderManager
                    .getInstance(this)
                    .initLoader(112, null, this)
                    .forceLoad();

            // capitulo a marcar en la cuadricula
            Capitulo = appUtils.getLastChapter(context, libros);

            // The stored "modType" decides the night-menu title in onCreateOptionsMenu and the
            // starting point of the toggle.
            modType = prefs.getInt("modType", 1);
            // The default font size is a string resource parsed as an int, so that resource must
            // hold digits.
            letraSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));

            int shorctInst = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int rateMeCall = prefs.getInt("rateMeCall", 0);

            if (dalyFlag != null && dalyFlag.equals("Main")) {
                if (appUtils.isMainFlagSet(context))
                    appUtils.setMainFlag(context, false);
            }

            // Runs only from the second counted run on. An even count with rateMeCall 0 shows the
            // prompt; for example, numRun 4 shows it and numRun 5 goes to the shortcut check. The
            // shortcut is installed only when the stored version differs from the current one. The
            // prompt is kept in dialog so onDestroy can close it.
            if (numRun >= 2) {
                if (numRun % 2 == 0 && rateMeCall == 0) {
                    dialog = appUtils.showPromptDialog(context, "dial");
                } else {
                    if (shorctInst != appUtils.getShortcutVersion(context)) {
                        if (appUtils.canInstallShortcut(context))
                            appUtils.installShortcut(context);
                    }
                }

            }

            // With no action bar, textView stays null and the title tap listener below is never
            // set.
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayShowTitleEnabled(false);
                // cambiar el TextView
                View customNav = LayoutInflater.from(this).inflate(
                        R.layout.actionbar_title, null);

                // cambiar el valor del texto de la cabecera
                textView = customNav.findViewById(R.id.title_text);
                // poner la cabecera en el ActionBar
                ab.setCustomView(customNav);
                ab.setDisplayShowCustomEnabled(true);
                if (textView != null) {
                    textView.setText(libros);
                }
            }

            

            // EL ADAPTADOR CURSOR
            // Enlace al gridview
            gridView = findViewById(R.id.chapters_grid);
            // Single choice lets setItemChecked mark exactly one chapter cell as checked.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            // Starts with a null cursor; onLoadFinished supplies the data later.
            adapter = new CursorListAdapter(this,
                    R.layout.item_chapter,
                    null,
                    columnas,
                    vistas,
                    2) {
                
                
                
                
                
                
                @Override
                public View getView(int position, View convertView,
                        ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    // Grid cells are recycled, so every branch below sets both background and text
                    // colour. Otherwise a reused cell that once showed the current chapter would
                    // keep its highlight.
                    holder = (CursorListAdapter.ViewHolder) view.getTag();
                    
                    
                    // cambiar el color la imagen y el color del texto del
                    // capitulo que se abrio recientemente
                    if (holder != null) {
                        // The match is on the shown text, so Capitulo must be written exactly as
                        // the cell shows it; for example "3" matches but "03" does not.
                        if (holder.title.getText().toString().equals(Capitulo)) {

                            // pone la pagina seleccionada
                            gridView.setItemChecked(position, true);
                            holder.title.setBackground(ContextCompat
                                    .getDrawable(context,
                                            R.drawable.bg_chapter_current));
                            holder.title
                                    .setTextColor(getResources().getColor(
                                            android.R.color.white));
                        } else {
                            holder.title.setBackground(
                                    ContextCompat
                                            .getDrawable(context,
                                                    R.drawable.bg_chapter));
                            holder.title
                                    .setTextColor(getResources().getColor(
                                            R.color.chapter_text));
                        }
                    }
                    return view;
                }
            };

            // trapping the clic in the chapters
            gridView.setAdapter(adapter);
           
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position,
                        long id) {
                    // The chapter number is read back from the tapped cell's text, not from the
                    // cursor, so that text must parse as an integer.
                    Selected = v.findViewById(R.id.chapter_number);
                    Integer chapterNumber = Integer.valueOf(Selected
                            .getText().toString());
                    v.setSelected(true);
                    Selected.setBackgroundResource(R.drawable.bg_chapter_selected);
                    Selected.setTextColor(getResources().getColor(
                            android.R.color.white));

                    SharedPreferences.Editor editor;
                    editor = prefs.edit();

                    // Stores the chapter under "last" plus the book name; for example, book name
                    // "Ruth" and chapter 3 give key "lastRuth" with value "3".
                    editor.putString("last" + libros,
                            String.valueOf(chapterNumber));
                    editor.apply();

                    Intent openChapter = new Intent(ChaptersActivity.this,
                            ChapterActivity.class);

                    openChapter.putExtra("Book", libro);
                    openChapter.putExtra("Chap", chapterNumber);
                    openChapter.putExtra("ChapQuant", capitulos);
                    openChapter.putExtra("BookName", libros);
                    openChapter.putExtra("npreveMjbf", "Chap");
                    // For a daily entry, this grid finishes before the chapter opens, so back from
                    // the chapter does not return here.
                    if (daily != 0) {
                        finish();
                    }
                    startActivity(openChapter);
                }

                
            });
        }

        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Sets needRefresh after opening the picker so the picker's resources are
                    // released when this screen stops or is destroyed.
                    AdManager.INSTANCE.showBookPicker(context, libro);
                    needRefresh = true;

                }
            });
        }

        if (Capitulo != null) {

            // post waits until the grid has been laid out before scrolling. Subtracting one turns
            // the chapter number into a zero-based position; for example, chapter "5" scrolls to
            // position 4.
            gridView.post(new Runnable() {

                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(Capitulo) - 1);

                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Dividers between menu groups are enabled on the menu before the items are inflated into
        // it.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.menu_chapters, menu);

        MenuItem mode = menu.findItem(R.id.menu_night);
        MenuItem home = menu.findItem(R.id.menu_home);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        home.setVisible(true);
        // Store and video items are shown only when their feature is enabled; the night item reads
        // "day mode" while night mode is active.
        if (!appUtils.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }
        if (!appUtils.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }
        if (modType == 2) {
            mode.setTitle(getResources().getString(R.string.day_mode));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cursor without closing it; closing it is left to the loader's own reset.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (holder != null) {
            holder = null;
        }
        if (needRefresh)
            AdManager.INSTANCE.dismissAndRelease();
        // Closes the rating prompt if it was created, so it does not outlive the activity window.
        if(dialog!=null){
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the branches that move to another screen assign e. Branches that act in place
        // return early, so every path that reaches startActivity at the end has set e.
        Intent e;
        int id = item.getItemId();
        if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click",
                        "Home");
            }
            e = new Intent(ChaptersActivity.this, MainActivity.class);

        } else if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click",
                        "Favorites");
            }
            e = new Intent(ChaptersActivity.this, UntakenAppear.class);

        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click",
                        "Notes");
            }
            e = new Intent(ChaptersActivity.this, NotesActivity.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click",
                        "Marked");
            }
            e = new Intent(ChaptersActivity.this, HighlightsActivity.class);
        } else if (id == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click",
                        "Daily");
            }
            ArrayList<String> dailyInfo = appUtils.getStringList(context,
                    "dailyVerse");
            int dailyChapterCount;
            String dailyText;
            int dailyBookId;
            String dailyBookName;
            String dailyVerseNumber;
            int dailyChapter;
            int dailyBackground;

            // The stored list is read by position: 0 chapter count, 1 text, 2 book id, 3 book
            // name, 4 verse number, 5 chapter, 7 background; index 6 is not read. A non-empty list
            // therefore needs at least eight entries, and an empty list shares nothing.
            if (dailyInfo.size() > 0) {
                dailyChapterCount = Integer.parseInt(dailyInfo.get(0));
                dailyText = dailyInfo.get(1);
                dailyBookId = Integer.parseInt(dailyInfo.get(2));
                dailyBookName = dailyInfo.get(3);
                dailyVerseNumber = dailyInfo.get(4);
                dailyChapter = Integer.parseInt(dailyInfo.get(5));
                dailyBackground = Integer.parseInt(dailyInfo.get(7));

                appUtils.shareVerseImage(context, "Chap", dailyChapterCount,
                        dailyText, dailyBookName, dailyVerseNumber, dailyChapter,dailyBookId,
                        dailyBackground);

            }

            return true;

        } else if (id == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click",
                        "Random");
            }
            e = new Intent(ChaptersActivity.this, AnotheEntreat.class);
            e.putExtra("npreveMjbf", "Random");
        } else if (id == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click",
                        "Night");
            }
            // Toggle: 2 becomes 1 (day), 1 becomes 2 (night), and any other value falls back to 1.
            // The new value is saved, then the screen is recreated to apply it.
            if (modType == 2) {
                AppCompatDelegate
                        .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;

            } else if (modType == 1) {
                AppCompatDelegate
                        .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;

            } else {
                AppCompatDelegate
                        .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;

            }
            prefs.edit().putInt("modType", modType).apply();
            // recreate is skipped when the activity is already finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }
            return true;
        } else if (id == R.id.menu_rateus) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click",
                        "Rate Us");
            }

            appUtils.rateApp(context);

            return true;

        } else if (id == R.id.menu_more) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click",
                        "More apps");
            }
            // Opens the "more apps" address from a string resource in whatever app handles
            // ACTION_VIEW for it.
            e = new Intent(Intent.ACTION_VIEW);
            e.setData(Uri.parse(getResources().getString(
                    R.string.more_apps_url)));
        } else if (id == R.id.menu_share) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu",
                        "Click", "Share app");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(
                            R.string.share_subject));
            // The share text ends with a store listing link built from this app's package name.
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getResources().getString(
                            R.string.share_text)
                            + "\n"
                            + " https://play.google.com/store/apps/details?id="
                            + getApplicationContext()
                                    .getPackageName());
            shareIntent.setType("text/plain");
            e = Intent.createChooser(
                    shareIntent,
                    getResources().getString(
                            R.string.share_chooser));

        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu",
                        "Click", "Feedback");
            }
            Intent sendEmail = new Intent(Intent.ACTION_SEND);
            sendEmail.putExtra(
                    Intent.EXTRA_EMAIL,
                    new String[] { getResources().getString(
                            R.string.feedback_email) });
            sendEmail.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getResources().getString(
                            R.string.feedback_subject)
                            + ": "
                            + getPackageName());
            // The type message/rfc822 limits the chooser to apps that send email.
            sendEmail.setType("message/rfc822");
            e = (Intent.createChooser(
                    sendEmail,
                    getResources().getString(
                            R.string.send_email_chooser)));

        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu",
                        "Click", "Settings");
            }

            e = new Intent(ChaptersActivity.this, SettingsActivity.class);

        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu",
                        "Click", "Remove ads");
            }
            String appID = context
                    .getResources().getString(
                            R.string.billing_id);

            String prjPass = context
                    .getResources().getString(
                            R.string.billing_key);
            // If either billing resource is empty, the item does nothing and the subscription
            // screen is not opened.
            if (appID.equals("") || prjPass.equals("")) {
                return true;
            }
            e = new Intent(this, SubscriptionActivity.class);

        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click",
                        "Store");
            }

            appUtils.openFeature(context, "str");

            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click",
                        "Video");
            }

            appUtils.openFeature(context, "vid");

            return true;
        } else if (id == android.R.id.home) {
            // The up arrow behaves like back, including the "Remember" redirect, before the
            // default handling.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);

        }

        startActivity(e);
        return true;

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Each return to this screen closes it and relaunches it with the same intent. The grid,
        // highlight, theme and font are then rebuilt from the stored preferences.
        finish();
        startActivity(getIntent()); 
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scale grows by a tenth for each size step; for example, letraSize 5 gives 1.5 and 0
        // gives 1.0.
        float fontScale = 1 + letraSize / 10f;
        appUtils.applyFontScale(this,
         getResources() .getConfiguration(), fontScale);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Same release as onDestroy, so the book picker's resources are also freed when the screen
        // is merely stopped.
        if (needRefresh)
            AdManager.INSTANCE.dismissAndRelease();

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
            Cursor data) {
        // Only an open cursor is put into the adapter; its row count becomes the chapter count
        // sent with each opened chapter.
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            capitulos = data.getCount();

        }
    }

}
