/*
 * Lists the verse rows returned by NeighbDream's notesUri through a CursorLoader, and lets each
 * verse be bookmarked, color-marked, copied, shared or given a note. onCreate builds the list, a
 * header that cannot be selected and a full-screen spinner overlay, then starts loader 112.
 * onLoadFinished hides the overlay and swaps the cursor into the adapter, whose getView decrypts
 * and styles each row from the cursor's mark, bis and libro columns. Actions from the long-press
 * menu (onContextItemSelected) and from the mark sheet (ivfmgVengean) change the database and then
 * restart loader 112 so the list redraws. showMarkSheet hands verse data to ivfmgVengean through
 * the ver_* SharedPreferences keys.
 */
package jallara.sermons.screens;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import adapters.VerseAdapter;
import app.dialogs.NoteController;

import jallara.sermons.BaseActivity;
import jallara.sermons.MainActivity;
import jallara.sermons.R;
import jallara.sermons.StreetProphe;
import jallara.sermons.activities.HighlightsActivity;
import jallara.sermons.activities.SubscriptionActivity;
import jallara.sermons.cdgiproclam.NeighbDream;
import jallara.sermons.common.SettingsActivity;
import jallara.sermons.esteemdevou.UntakenAppear;

public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set to this activity in onCreate. It supplies the LoaderManager for every restartLoader
     * call, and its isFinishing check stops showMarkSheet from showing a sheet on a closing
     * screen.
     */
    private AppCompatActivity host;

    private VerseAdapter adapter;
    private TextView titleView;
    /**
     * Background of an unmarked row. getView paints it, and onCreateContextMenu compares a row's
     * background against it to choose the mark item's title.
     */
    private int defaultColor;
    private ListView listView;
    /**
     * Position to scroll to after the list is built, taken from the "Ver" extra. It stays 0 when
     * the extra is absent, and 0 means no scroll.
     */
    private int initialVerse;
    private ViewGroup rootView;
    /**
     * Font size preference read once in onCreate. onResume turns it into a font scale.
     */
    private int fontSize;

    /**
     * Shared by getView, onContextItemSelected and onDestroy. Whichever ran last leaves the
     * adapter's current cursor here, and onDestroy closes that cursor.
     */
    private Cursor cursor;
    /**
     * Holder of the row most recently built by getView. onDestroy clears it.
     */
    private VerseAdapter.VerseViewHolder currentHolder;
    /**
     * The mark sheet while it is open, otherwise null. Every path that closes it (ivfmgVengean,
     * onPause, onDestroy) dismisses it, cancels it and then nulls it, so later calls see no sheet.
     */
    private BottomSheetDialog bottomSheet;

    private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * Last message runnable posted by onNewIntent. onPause and onDestroy remove it from the
     * handler so it cannot run after the screen has gone.
     */
    private Runnable pendingRunnable;

    private RelativeLayout emptyContainer;
    /**
     * Set once a note dialog has been opened from this screen. onDestroy then releases
     * NoteController.
     */
    private boolean notesChanged;

    /**
     * Cursor columns that the adapter binds. Each one pairs by index with viewIds below, so
     * "texto" goes to the first id and "date" to the fifth. Both arrays must keep the same length
     * and order.
     */
    String[] columnNames = {"texto", "numero", "capitulo", "notas", "date"};
    int[] viewIds = {R.id.rrejoicReasone, R.id.uthirsCarbunc, R.id.egileadExhor, R.id.pcleaveReturn, R.id.kephodHills};

    /**
     * Handler that holds the activity only through a WeakReference, so messages still queued do
     * not keep the activity strongly reachable. onNewIntent posts its delayed messages here.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<NotesActivity> activityRef;

        public ActivityHandler(NotesActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

    }

    // Handles clicks from the mark bottom sheet
    public void ivfmgVengean(View v) {

        // Close the sheet before acting on the tap. Nulling it keeps onPause and onDestroy from
        // dismissing it a second time.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
        }

         // Read back the verse data that showMarkSheet stored. The defaults ("1", 0, the default
         // color) apply only if the keys were never written. The int under ver_capitulo holds the
         // verse number that onContextItemSelected parsed from numverse.
         String id = prefs.getString("ver_id_color", "1");
         String chap = prefs.getString("uthirsCarbuncber", "1");
         String text = prefs.getString("ver_text", "");
         String book = prefs.getString("ver_nombre_libro", "");
         int position = prefs.getInt("ver_position_color", 0);
         int oldcolor = prefs.getInt("ver_prior_color", defaultColor);
         int chapter = prefs.getInt("ver_capitulo", 0);
         int book_id = prefs.getInt("ver_id_libro", 0);

         // Uses the list position saved by showMarkSheet to find the on-screen row to animate.
         View verseRow = appUtils.getViewAt(position, listView);
         // chapter+"" fills the same slot that numverse fills in onContextItemSelected, so both
         // paths build the share text from the same pieces.
         String shareBody = appUtils.buildShareText(appContext, "Other", book, chapter+"", chap, text);

         // Each color case works the same way with its own color name. When toggleMark returns
         // true, the row animates over 300 ms from the prior color to the chosen one and a message
         // shows. When it returns false, the row animates from the chosen color back to the prior
         // one. Each tap ID has a second ID that runs the same action.
         switch (v.getId()) {
             case R.id.gray:
                 if (bibleDb.toggleMark(id, appUtils.getResourceId("dczsjtCalamit"))) {
                     appUtils.animateBackground(appContext, verseRow, oldcolor, appUtils.resolveColor(appContext, "dczsjtCalamit"), 300, 0);
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
                 } else {
                     appUtils.animateBackground(appContext, verseRow, appUtils.resolveColor(appContext, "dczsjtCalamit"), oldcolor, 300, 0);
                 }
                 break;

             case R.id.blue:
                 if (bibleDb.toggleMark(id, appUtils.getResourceId("spxqhiSpears"))) {
                     appUtils.animateBackground(appContext, verseRow, oldcolor, appUtils.resolveColor(appContext, "spxqhiSpears"), 300, 0);
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
                 } else {
                     appUtils.animateBackground(appContext, verseRow, appUtils.resolveColor(appContext, "spxqhiSpears"), oldcolor, 300, 0);
                 }
                 break;

             case R.id.skyblue:
                 if (bibleDb.toggleMark(id, appUtils.getResourceId("kzbrcpVztd"))) {
                     appUtils.animateBackground(appContext, verseRow, oldcolor, appUtils.resolveColor(appContext, "kzbrcpVztd"), 300, 0);
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
                 } else {
                     appUtils.animateBackground(appContext, verseRow, appUtils.resolveColor(appContext, "kzbrcpVztd"), oldcolor, 300, 0);
                 }
                 break;

             case R.id.marineblue:
                 if (bibleDb.toggleMark(id, appUtils.getResourceId("ssureIzsvj"))) {
                     appUtils.animateBackground(appContext, verseRow, oldcolor, appUtils.resolveColor(appContext, "ssureIzsvj"), 300, 0);
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
                 } else {
                     appUtils.animateBackground(appContext, verseRow, appUtils.resolveColor(appContext, "ssureIzsvj"), oldcolor, 300, 0);
                 }
                 break;

             case R.id.brown:
                 if (bibleDb.toggleMark(id, appUtils.getResourceId("hliliesHypoc"))) {
                     appUtils.animateBackground(appContext, verseRow, oldcolor, appUtils.resolveColor(appContext, "hliliesHypoc"), 300, 0);
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
                 } else {
                     appUtils.animateBackground(appContext, verseRow, appUtils.resolveColor(appContext, "hliliesHypoc"), oldcolor, 300, 0);
                 }
                 break;

             case R.id.yellow:
                 if (bibleDb.toggleMark(id, appUtils.getResourceId("zadonikaDeadly"))) {
                     appUtils.animateBackground(appContext, verseRow, oldcolor, appUtils.resolveColor(appContext, "zadonikaDeadly"), 300, 0);
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
                 } else {
                     appUtils.animateBackground(appContext, verseRow, appUtils.resolveColor(appContext, "zadonikaDeadly"), oldcolor, 300, 0);
                 }
                 break;

             case R.id.orange:
                 if (bibleDb.toggleMark(id, appUtils.getResourceId("tbpfdgTrust"))) {
                     appUtils.animateBackground(appContext, verseRow, oldcolor, appUtils.resolveColor(appContext, "tbpfdgTrust"), 300, 0);
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
                 } else {
                     appUtils.animateBackground(appContext, verseRow, appUtils.resolveColor(appContext, "tbpfdgTrust"), oldcolor, 300, 0);
                 }
                 break;

             case R.id.pink:
                 if (bibleDb.toggleMark(id, appUtils.getResourceId("onakednAmazem"))) {
                     appUtils.animateBackground(appContext, verseRow, oldcolor, appUtils.resolveColor(appContext, "onakednAmazem"), 300, 0);
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
                 } else {
                     appUtils.animateBackground(appContext, verseRow, appUtils.resolveColor(appContext, "onakednAmazem"), oldcolor, 300, 0);
                 }
                 break;

             case R.id.violet:
                 if (bibleDb.toggleMark(id, appUtils.getResourceId("eexceediAlway"))) {
                     appUtils.animateBackground(appContext, verseRow, oldcolor, appUtils.resolveColor(appContext, "eexceediAlway"), 300, 0);
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
                 } else {
                     appUtils.animateBackground(appContext, verseRow, appUtils.resolveColor(appContext, "eexceediAlway"), oldcolor, 300, 0);
                 }
                 break;

             case R.id.green:
                 if (bibleDb.toggleMark(id, appUtils.getResourceId("ybabyloObtaine"))) {
                     appUtils.animateBackground(appContext, verseRow, oldcolor, appUtils.resolveColor(appContext, "ybabyloObtaine"), 300, 0);
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ehungryGerhy)), "SHORT", 3);
                 } else {
                     appUtils.animateBackground(appContext, verseRow, appUtils.resolveColor(appContext, "ybabyloObtaine"), oldcolor, 300, 0);
                 }
                 break;

             // Copies only the raw verse text. The context-menu copy puts the formatted shareBody
             // on the clipboard instead.
             case R.id.tunbelChain:
             case R.id.txt_copy:
                 if (analytics != null) {
                     analytics.trackEvent(appContext, "Chapter", "Menu", "Copy");
                 }
                 ClipboardManager cm = (ClipboardManager) NotesActivity.this.getSystemService(NotesActivity.CLIPBOARD_SERVICE);
                 if (cm != null) {
                     cm.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), text));
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.vchaseVdyti)), "SHORT", 0);
                 }
                 break;

             case R.id.rhamorProvisi:
             case R.id.txt_note:
                 if (analytics != null) {
                     analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Notes");
                 }
                 // id defaults to "1", so it always parses. The note dialog's result is not
                 // awaited here; the flag only makes onDestroy release NoteController.
                 NoteController.INSTANCE.showNoteDialog(appContext, Integer.parseInt(id), 2);
                 notesChanged = true;
                 break;

             case R.id.preadeGaves:
             case R.id.txt_favorites:
                 if (analytics != null) {
                     analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Favorites");
                 }
                 // toggleBookmark's boolean chooses between two messages.
                 if (bibleDb.toggleBookmark(id)) {
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.jhateFellows)), "SHORT", 1);
                 } else {
                     appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bdesirouFdqpg)), "SHORT", 1);
                 }
                 break;

             case R.id.mforasUtterly:
             case R.id.benclosiGoeth:
                 if (analytics != null) {
                     analytics.trackEvent(appContext, "Chapter", "Menu", "Share");
                 }
                 Intent sharingIntent = new Intent();
                 sharingIntent.setAction(Intent.ACTION_SEND);
                 sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.awentesGibeon));
                 sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                 sharingIntent.setType("text/plain");
                 startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.xslainLodebar)));
                 break;

             case R.id.erendereRamothg:
             case R.id.txt_img:
                 if (analytics != null) {
                     analytics.trackEvent(appContext, "Chapter", "Menu", "Share as img");
                 }
                 // The chapter count of the book goes to the image renderer together with a
                 // randomly chosen background.
                 int maxChap = bibleDb.getChapterCount(book_id);
                 int theme = appUtils.getRandomBackground(appContext);
                 appUtils.shareVerseImage(appContext, "Verse", maxChap, text, book, chap, chapter, book_id, theme);
                 break;

         }

         // The reload runs after every action in the switch, copy and share included, so the list
         // always shows the latest mark and bookmark state.
         v.setSelected(true);
         LoaderManager.getInstance(host).restartLoader(112, null, this);

    }

    // Paint lines
    public void showMarkSheet(final String id, final int position, final int oldcolor, final String chap,  final String text, final String book, final int chapter, final int book_id) {
        // Posted to the UI thread because it builds and shows a dialog, so callers off the main
        // thread can use it too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. That means ivfmgVengean can read these values right away when a
                // sheet button is tapped.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", id);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", oldcolor);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", book_id);
                editor.putString("uthirsCarbuncber", chap);
                editor.putString("ver_text", text);
                editor.putString("ver_nombre_libro", book);
                editor.apply();

                int layout;
                // Two sheet layouts, chosen by whether the platform is at least Lollipop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.oppres_again;
                } else {
                    layout = R.layout.israel_righteo;
                }

                View view = getLayoutInflater().inflate(layout, null);
                bottomSheet = new BottomSheetDialog(NotesActivity.this);
                bottomSheet.setContentView(view);
                // Showing a dialog on an activity that is finishing would fail, so the sheet is
                // only created and kept.
                if (host != null && !host.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id is ignored. It queries every column of notesUri with no selection and the
        // provider's default order.
        return new CursorLoader(appContext, NeighbDream.getInstance().notesUri, null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back behavior. The Up button in onOptionsItemSelected also
        // calls it.
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position counts the header view, so the first verse row is position 1.
        int index = info.position;

        cursor = adapter.getCursor();
        // With the header shifted out, row position 1 maps to cursor row 0. The cursor must sit on
        // this row before the mark and libro columns are read below.
        cursor.moveToPosition(index-1); // The list header shifts positions by one

        if (cursor.getCount()==0 || cursor == null) {
            return super.onContextItemSelected(item);
        }

        LinearLayout linearLayout = (LinearLayout) info.targetView;
        // The row's view holder, set by the adapter, gives the texts exactly as getView displayed
        // them.
        VerseAdapter.VerseViewHolder holder = (VerseAdapter.VerseViewHolder) linearLayout.getTag();

        TextView chapter = holder.chapterView;
        TextView verse = holder.verseView;
        TextView comment = holder.commentView;
        TextView note = holder.noteView;
        TextView numver = holder.numberView;
        TextView book = holder.bookView;

        // The adapter's item id for the row serves as the verse id for the bookmark, mark and note
        // calls.
        String id = String.valueOf(info.id);
        String chap = String.valueOf(chapter.getText());
        // getView shows the verse number with a trailing colon, so "16:" becomes "16" before it is
        // used in share text or parsed.
        String numverse = String.valueOf(numver.getText()).replace(":","");
        String text = String.valueOf(verse.getText());
        String nombrelibro = String.valueOf(book.getText());
        String commenttext = String.valueOf(comment.getText());
        String notetext = String.valueOf(note.getText());
        // Three variants of the share text are built up front, one each for the Facebook, generic
        // and WhatsApp paths.
        String shareBodyFB = appUtils.buildShareText(appContext, "FB", nombrelibro, numverse, chap, text);
        String shareBody = appUtils.buildShareText(appContext, "Other", nombrelibro, numverse, chap, text);
        String shareBodyWA = appUtils.buildShareText(appContext, "WA", nombrelibro, numverse, chap, text);

        switch (item.getItemId()) {
            case R.id.fav:
                if (bibleDb.toggleBookmark(id)) {
                    appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.jhateFellows)), "SHORT", 1);
                } else {
                    appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bdesirouFdqpg)), "SHORT", 1);
                }
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            case R.id.share:
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.awentesGibeon));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.xslainLodebar)));
                return true;
            case R.id.whats:
                // The WhatsApp intent is only sent when the app is detected. A missing activity is
                // swallowed, and the menu item is consumed either way.
                if (appUtils.isWhatsAppInstalled(appContext)) {
                    try {
                        if (analytics != null) {
                            analytics.trackEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareBodyWA);
                        whatsappIntent.setType("text/plain");
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.face:
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Facebook");
                }
                // The Facebook share carries the verse as a quote plus a store link for this
                // package, with referrer parameters already URL-encoded.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(shareBodyFB)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(content);
                return true;
            case R.id.mark:
                // getView colors rows with setBackgroundColor, which leaves a ColorDrawable
                // background, so the cast reads back the row's current color.
                ColorDrawable actualColor = (ColorDrawable) linearLayout.getBackground();
                int oldcolor = actualColor.getColor();
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String libro = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int book_id = Integer.parseInt(libro);
                // An unmarked verse ("0") opens the color sheet and passes along the row position
                // and current color. A marked verse is cleared to 0 and animated back to the
                // default color.
                if (mark.equals("0")) {
                    showMarkSheet(id, index, oldcolor, chap, text, nombrelibro, Integer.parseInt(numverse), book_id);
                } else {
                    bibleDb.toggleMark(id, 0);
                    appUtils.animateBackground(appContext, linearLayout, oldcolor, defaultColor, 300, 0);
                    appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ainstantExcell)), "SHORT", 3);
                }
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            case R.id.share_as_img:
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Share with img");
                }
                // libro is the book id column. It is parsed to look up the chapter count for the
                // image.
                String libro2 = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int book_id2 = Integer.parseInt(libro2);
                int maxChap = bibleDb.getChapterCount(book_id2);
                int theme = appUtils.getRandomBackground(appContext);
                appUtils.shareVerseImage(appContext, "Verse", maxChap, text, nombrelibro, chap, Integer.parseInt(numverse), book_id2, theme);
                return true;
            case R.id.note:
                NoteController.INSTANCE.showNoteDialog(appContext, Integer.parseInt(id), 2);
                notesChanged = true;
                return true;
            // Unlike the sheet's copy, this puts the formatted share text on the clipboard.
            case R.id.copy:
                ClipboardManager cm = (ClipboardManager) NotesActivity.this.getSystemService(NotesActivity.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareBody));
                    appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.vchaseVdyti)), "SHORT", 0);
                }
                return true;
            // Copies the commentary shown in the row. onCreateContextMenu hides this item when the
            // text is empty.
            case R.id.copycom:
                // Skip an empty comment
                if (!commenttext.equals("")) {
                    ClipboardManager cmu = (ClipboardManager) NotesActivity.this.getSystemService(NotesActivity.CLIPBOARD_SERVICE);
                    if (cmu != null) {
                        cmu.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), commenttext));
                        appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.vchaseVdyti)), "SHORT", 0);
                    }
                }
                return true;
            // Id of the item that onCreateContextMenu adds only when the row shows a note. It
            // copies the note text as displayed, surrounding quotes included.
            case 7777:
                ClipboardManager cmu = (ClipboardManager) NotesActivity.this.getSystemService(NotesActivity.CLIPBOARD_SERVICE);
                if (cmu != null) {
                    cmu.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), notetext));
                    appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.vchaseVdyti)), "SHORT", 0);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sabbat_dresse);
        // host must be set before any loader restart or sheet display, since both use it.
        host = NotesActivity.this;

        // Window colors
        appUtils.applyWindowStyle(appContext, getWindow());

        // Custom action bar title
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.sinneth_betwee, null);
            // titleView is only found when an action bar exists. The title set below relies on it.
            titleView = view.findViewById(R.id.qforthAbsent);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Reset tab
        StreetProphe.tabIndex = 0;

        // Analytics
        if (analytics != null) {
            analytics.logScreenView(this, "Notes");
        }

        // Set label
        titleView.setText(getResources().getString(R.string.rbrutishEvgck));

        // Font size
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.ujcquAstonis)));

        // Font type
        StreetProphe.key = prefs.getString("mwonderfZjnuv", "DEFAULT");

        // Start loading notes
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        // Default color
        defaultColor = getResources().getColor(R.color.zryotdMoney);

        // Root view
        rootView = findViewById(android.R.id.content);

        // Verse to scroll to
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when "Ver" is missing, which leaves scrolling off.
            initialVerse =  extras.getInt("Ver");
        }

        // List
        listView = findViewById(R.id.nnazaretAbroad);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Full page progress bar
        emptyContainer = new RelativeLayout(this);
        emptyContainer.setBackgroundColor(getResources().getColor(R.color.zryotdMoney));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams lb = new RelativeLayout.LayoutParams(100, 100);
        lb.addRule(RelativeLayout.CENTER_IN_PARENT);
        emptyContainer.addView(progressBar, lb);
        rootView.addView(emptyContainer);

        // Header / Title
        final TextView titleHeader = new TextView(this);
        titleHeader.setText(getResources().getString(R.string.rbrutishEvgck));
        titleHeader.setTextSize(34);
        titleHeader.setTextColor(getResources().getColor(R.color.bbackwaUnright));
        titleHeader.setPadding(appUtils.dpToPx(appContext, 15), appUtils.dpToPx(appContext, 15), 0, appUtils.dpToPx(appContext, 15));
        titleHeader.setGravity(Gravity.START);
        AbsListView.LayoutParams alv = (AbsListView.LayoutParams) titleHeader.getLayoutParams();
        if (alv != null) {
            alv.width = AbsListView.LayoutParams.MATCH_PARENT;
            alv.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            alv = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        titleHeader.setLayoutParams(alv);
        // The header is added with isSelectable false. It shifts every verse position by one,
        // which onContextItemSelected corrects.
        listView.addHeaderView(titleHeader, null, false);

        // Verses adapter
        adapter = new VerseAdapter(NotesActivity.this, R.layout.neither_calleth, null,
                columnNames, viewIds, 2, 2){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Stores the adapter's cursor in the shared field. super.getView has already moved
                // it to this row, so the getString calls below read this verse.
                cursor = getCursor();
                View rowView = super.getView(position, convertView, parent);
                currentHolder = (VerseAdapter.VerseViewHolder) rowView.getTag();
                TextView verse = currentHolder.verseView;
                TextView chapter = currentHolder.chapterView;
                TextView numver = currentHolder.numberView;
                TextView book = currentHolder.bookView;
                TextView comment = currentHolder.commentView;
                TextView note = currentHolder.noteView;
                ImageView menuBtn = currentHolder.menuButton;
                ImageView shareBtn = currentHolder.shareButton;
                // These read texts that super.getView bound from the cursor. numverse and chap
                // must be numeric strings for the parseInt calls below.
                String numverse = numver.getText().toString();
                String chap = chapter.getText().toString();

                String text = verse.getText().toString();
                // The bound text is decrypted with StreetProphe.key and then rendered as HTML.
                String text_other = appUtils.decrypt(text, StreetProphe.key);

                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                int verse_number = Integer.parseInt(numverse);
                int chapter_number = Integer.parseInt(chap);

                String libro = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                 // libro is turned into a book id, then into the book's number and name. The
                 // number is used for the commentary and note lookups.
                 int book_id = Integer.parseInt(libro);
                 int book_number = bibleDb.getBookNumber(book_id);
                final String book_name = bibleDb.getBookName(book_id);

                verse.setText(Html.fromHtml(text_other));

                // Book name
                book.setText(book_name);

                // Adds the colon that onContextItemSelected strips back off.
                numver.setText( String.format("%s:", numverse) );

                // Mark lines
                if (!mark.equals("0")) {
                    // A non-zero mark is a color code mapped to a color resource. When the modType
                    // preference is 2, the icons and labels switch to contrasting colors on the
                    // tinted row.
                    rowView.setBackgroundColor(appUtils.resolveColor(appContext, appUtils.getColorResId(Integer.parseInt(mark))));
                    if (prefs.getInt("modType", 1) == 2) {
                        shareBtn.setColorFilter(appContext.getResources().getColor(R.color.opoabhUpwar));
                        menuBtn.setColorFilter(appContext.getResources().getColor(R.color.mfornicPossib));
                        numver.setTextColor(appContext.getResources().getColor(R.color.mfornicPossib));
                        chapter.setTextColor(appContext.getResources().getColor(R.color.mfornicPossib));
                        book.setTextColor(appContext.getResources().getColor(R.color.mfornicPossib));
                    }
                } else {
                    rowView.setBackgroundColor(defaultColor);
                    // Icons color
                    shareBtn.setColorFilter(appContext.getResources().getColor(R.color.kfoolApprov));
                    menuBtn.setColorFilter(appContext.getResources().getColor(R.color.bbackwaUnright));
                    numver.setTextColor(appContext.getResources().getColor(R.color.opoabhUpwar));
                    chapter.setTextColor(appContext.getResources().getColor(R.color.opoabhUpwar));
                    book.setTextColor(appContext.getResources().getColor(R.color.opoabhUpwar));
                }
                // bis "1" shows the verse in italics. Every other value resets it to normal, which
                // matters for recycled rows.
                if (bis.equals("1")) {
                    verse.setTypeface(null, Typeface.ITALIC);
                } else {
                    verse.setTypeface(null, Typeface.NORMAL);
                }

                // Show commentary
                if (getResources().getString(R.string.qioqcbJames).equals("1")) {
                    // Commentary is looked up only when the resource flag is "1". The text is
                    // cleared when it is hidden, because onCreateContextMenu decides on the
                    // copy-commentary item from this text.
                    String commentary = bibleDb.getCommentary(book_number, verse_number, chapter_number);
                    if (commentary != null) {
                        comment.setVisibility(View.VISIBLE);
                        comment.setText(Html.fromHtml(commentary));
                    } else {
                        comment.setVisibility(View.GONE);
                        comment.setText("");
                    }
                } else {
                    comment.setVisibility(View.GONE);
                    comment.setText("");
                }

                // Show note
                if (getResources().getString(R.string.pvkibzSmitten).equals("1")) {
                    // Only the part before the first "|" is shown, in quotes. For example, "Read
                    // again|extra" shows as "Read again" with quotation marks.
                    String noteText = bibleDb.getNoteText(book_number, verse_number, chapter_number);
                    if (noteText != null) {
                        note.setVisibility(View.VISIBLE);
                        String n = noteText.split("\\|")[0];
                        note.setText(String.format("\"%s\"", n));
                    } else {
                        note.setVisibility(View.GONE);
                    }
                } else {
                    note.setVisibility(View.GONE);
                }

                // A tap on the row opens the verse's chapter in "Note" mode, passing the book's
                // chapter count.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Quick note
                        appUtils.openChapter(appContext, book_name, verse_number, book_id, chapter_number, bibleDb.getChapterCount(book_id), 0, "Note");
                    }
                });

                // Opens the same context menu as a long press, which registerForContextMenu
                // enables on the list.
                menuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Menu
                        openContextMenu(view);
                    }
                });

                // Shares the decrypted text to Facebook, using the same store link as the
                // context-menu Facebook item.
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Share Facebook
                        String shareBody = appUtils.buildShareText(appContext, "FB", book_name, numverse, chap, text_other);
                        analytics.trackEvent(appContext, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareBody)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(NotesActivity.this);
                        shareDialog.show(content);
                    }
                });

                return rowView;
            }
        };

        listView.setAdapter(adapter);
        // Needed for long presses and the row menu button to produce onCreateContextMenu and
        // onContextItemSelected callbacks.
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
            }
        });

        // Go to verse
        if (initialVerse != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialVerse);
                }
            });
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The menu is inflated fresh for each row, and its items are then shown, hidden or
        // retitled to fit that row.
        inflater.inflate(R.menu.through_mourn, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem wha = menu.findItem(R.id.whats);
        MenuItem not = menu.findItem(R.id.note);
        MenuItem com = menu.findItem(R.id.copycom);
        MenuItem lis = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        LinearLayout linearLayout = (LinearLayout) info.targetView;
        VerseAdapter.VerseViewHolder holder = (VerseAdapter.VerseViewHolder) linearLayout.getTag();

        TextView comment = holder.commentView;
        TextView note = holder.noteView;

        String id = String.valueOf(info.id);
        String commenttext = String.valueOf(comment.getText());
        String notetext = String.valueOf(note.getText());

        // Listen is hidden
        lis.setVisible(false);

        // Show commentary
        if (getResources().getString(R.string.qioqcbJames).equals("0")) {
            com.setVisible(false);
        }

        if (!commenttext.equals("") && !commenttext.contentEquals(appContext.getResources().getText(R.string.vchaseVdyti))) {
            // Show commentary
        } else {
            com.setVisible(false);
        }

        // Show note
        if (getResources().getString(R.string.pvkibzSmitten).equals("0")) {
            not.setVisible(false);
        } else {
            if (!notetext.equals("")) {
                not.setTitle(getResources().getText(R.string.jreviveEndur));
                menu.add(0, 7777, 9, appContext.getResources().getText(R.string.mbaptizeHazor));
            }
        }

        wha.setVisible(appUtils.isWhatsAppInstalled(appContext));

        // Check if it's bookmarked
        if (bibleDb.isBookmarked(id)) {
            fav.setTitle(getResources().getText(R.string.wnahorsAzari));
        }

        // Check if color
        ColorDrawable actualColor = (ColorDrawable) linearLayout.getBackground();
        int oldcolor = actualColor.getColor();
        // A row whose background equals the default color counts as unmarked, which decides the
        // mark item's title.
        if (oldcolor == defaultColor) {
            mark.setTitle(getResources().getText(R.string.chandsAltar));
        } else {
            mark.setTitle(getResources().getText(R.string.farrowOdrsc));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows dividers between menu groups wherever the menu implementation supports it.
        MenuCompat.setGroupDividerEnabled(menu, true);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shoulde_another, menu);

        MenuItem item = menu.findItem(R.id.menu_notes);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // The store and video entries appear only when their features are enabled.
        if (!appUtils.isFeatureEnabled(appContext, "str")) {
            storeItem.setVisible(false);
        }
        if (!appUtils.isFeatureEnabled(appContext, "vid")) {
            videoItem.setVisible(false);
        }

        // menu_notes is always hidden on this screen.
        item.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a message still waiting from onNewIntent so it cannot run against a destroyed
            // screen.
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
        if (adapter != null) {
            // Detaches the cursor from the adapter before the shared cursor field is closed.
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        // Release view
        if (currentHolder != null) {
            currentHolder = null;
        }
        // Clean up (memory)
        if (notesChanged) {
            NoteController.INSTANCE.release();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the new intent.
        setIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            final int value = extras.getInt("npreveMjbf");
            // A non-zero npreveMjbf value reloads the list and, 300 ms later, shows one of two
            // messages: the first for value 1, the second for any other non-zero value.
            if (value != 0) {
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                final int messageRes = (value == 1 ? R.string.esorroBalaam : R.string.tfounderGibeo);
                // Kept in a field so onPause and onDestroy can cancel it before it runs.
                pendingRunnable = () -> appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(messageRes)), "LONG", 0);
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;
        int id = item.getItemId();

        // Each branch logs the choice when analytics exists, then opens its screen or feature and
        // consumes the item.
        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Favorites");
            }
            i = new Intent(this, UntakenAppear.class);
            startActivity(i);
            return true;
        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Marked");
            }
            i = new Intent(this, HighlightsActivity.class);
            startActivity(i);
            return true;
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Feedback");
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Builds a feedback email to an address taken from a string resource. Its subject is
            // another resource string followed by the package name.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.fyouDamsel)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lvisionForgot) + ": " + getPackageName());
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.kaijhQtjbe)));
            return true;
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Settings");
            }
            // Settings
            i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            return true;
        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Store");
            }
            appUtils.openFeature(appContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Video");
            }
            appUtils.openFeature(appContext, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Remove ads");
            }
            // Remove ads
            if (!appContext.getResources().getString(R.string.xgoodnesGates).equals("")
                    && !appContext.getResources().getString(R.string.rkorahPhare).equals("")) {
                i = new Intent(this, SubscriptionActivity.class);
                startActivity(i);
            }
            return true;
        } else if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Home");
            }
            i = new Intent(this, MainActivity.class);
            startActivity(i);
            return true;
        } else if (id == android.R.id.home) {
            // The Up arrow acts like back.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden on every load result, even when no usable cursor arrives.
        emptyContainer.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            // swapCursor hands the new cursor to the adapter. A closed cursor is skipped, and
            // getView then reads this cursor.
            adapter.swapCursor(cursor);
            // An empty result leaves the list empty and shows a long message.
            if (cursor.getCount() == 0) {
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.nlovingMaste)), "LONG", 0);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(adapter != null) {
            // Detaches the cursor and closes it, since the loader is invalidating its data.
            Cursor old = adapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clean pending tasks
        if (handler != null) {
            // Cancels a waiting onNewIntent message and closes the mark sheet, so neither outlives
            // the visible screen.
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each font-size step adds a tenth to the scale: a stored size of 3 gives 1 + 3/10 = 1.3,
        // and 0 gives 1.0.
        float fontScale = 1 + fontSize / 10f;
        Configuration configuration = getResources().getConfiguration();
       appUtils.applyFontScale( NotesActivity.this, configuration, fontScale);
        // Clears the ExtraData preference each time the screen resumes.
        prefs.edit().putString("ExtraData","").apply();
    }

    @Override
    public void onStop() {
        // Only delegates to the default stop handling.
        super.onStop();
    }

}
