/*
 * Robolectric tests of ChapterActivity, the chapter reader: verse rows with marks, favourites,
 * notes and commentary, chapter turning by bar and swipe, the pickers, speech, the colour sheet,
 * the context menu, search and returns from the note editor. Each test starts from the
 * BibleDatabase that DataRule.install returns. open() builds the reader from a reader() intent,
 * waits until its loader fills the list, and lays the list out so the rows exist as children
 * tagged with VerseViewHolder objects. Actions that reload the list are followed by another wait
 * and layout, and started intents, Snackbar text and dialogs are read only after idling the main
 * looper. In Genesis 1 of this data, list positions 0 to 4 are verses 1 to 5 with versiculos _id 1
 * to 5.
 */
package jallara.sermons.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import adapters.VerseCursorAdapter;
import app.bible.db.AppUtils;
import app.bible.db.BibleDatabase;
import app.bible.db.DataRule;
import app.bible.db.LinkMovement;
import jallara.sermons.R;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {
    /**
     * Both fields are set before each test. db reads book names and bookmarks and saves notes in
     * the installed data.
     */
    private Application app;
    private BibleDatabase db;

    @Before
    public void setUp() {
        db = DataRule.install();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Book and Chap are 1-based, Ver names the verse drawn as current, and ChapQuant is the book's
     * chapter count, e.g. 3 for Genesis in this data.
     */
    public static Intent reader(int book, int chap, int ver, int quant, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class)
                .putExtra("Book", book).putExtra("Chap", chap).putExtra("Ver", ver)
                .putExtra("ChapQuant", quant).putExtra("BookName", name);
    }

    // the reader as the program starts it, once its loader has filled the list and the rows are laid out
    public static ChapterActivity open(Intent intent) {
        ChapterActivity activity = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter can be null until the loader delivers, so null is checked before the count.
        DataRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        layout(list);
        return activity;
    }

    /**
     * Idles posted work, then measures and lays out the list at 480 by 4000 pixels. That height
     * makes every row of these short chapters a child, so getChildAt(4) exists.
     */
    public static void layout(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    public static VerseCursorAdapter.VerseViewHolder row(ChapterActivity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        // Children are indexed from the first visible row, so the position is shifted by
        // getFirstVisiblePosition. The tag is the holder the adapter attached to that row.
        return (VerseCursorAdapter.VerseViewHolder) list.getChildAt(position - list.getFirstVisiblePosition()).getTag();
    }

    @Test
    public void theChapterShowsItsVersesWithNumbersSubheadingAndCommentary() {
        ChapterActivity activity = open(reader(1, 1, 2, 3, "Genesis"));
        ListView list = activity.findViewById(android.R.id.list);
        // Genesis 1 has five verses here. Row 0 carries the subheading and the commentary, and row
        // 2 has no commentary.
        assertEquals(5, list.getAdapter().getCount());
        VerseCursorAdapter.VerseViewHolder first = row(activity, 0);
        assertEquals("1", first.numberText.getText().toString());
        assertTrue(first.verseText.getText().toString().startsWith("In the beginning"));
        assertEquals(View.VISIBLE, first.titleText.getVisibility());
        assertEquals(View.VISIBLE, first.commentText.getVisibility());
        assertEquals(View.GONE, row(activity, 2).commentText.getVisibility());
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.qforthAbsent);
        assertEquals("Genesis 1", title.getText().toString());
    }

    // the Snackbar text the screen shows last
    public static String message(ChapterActivity activity) {
        // Idled first, so a Snackbar posted by the action is attached. Returns null when no
        // snackbar_text view exists.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    Intent next() {
        // Idled first, so starts posted to the main looper have happened. Returns null when none
        // is queued.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    public static void assertReader(Intent intent, int book, int chap, int quant, String name) {
        assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(chap, intent.getIntExtra("Chap", 0));
        assertEquals(quant, intent.getIntExtra("ChapQuant", 0));
        assertEquals(name, intent.getStringExtra("BookName"));
    }

    /**
     * Drags from (240, 400) by (dx, dy) with four moves of a quarter each, 10 ms apart, then the
     * up at 50 ms. For example, dx -300 passes x 165, 90 and 15 and ends at -60.
     */
    public static void swipe(View view, float dx, float dy) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = 240, y = 400;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private int color(int res) {
        return app.getResources().getColor(res);
    }

    @Test
    public void theRequestedVerseMarksAndFavouritesShowInTheirRows() {
        // The value stored in versiculos.mark is the resource id that getResourceId gives for a
        // colour name, not the colour itself.
        int blue = AppUtils.INSTANCE.getResourceId("spxqhiSpears");
        DataRule.execute("UPDATE versiculos SET mark = ? WHERE _id = 3", blue);
        DataRule.execute("UPDATE versiculos SET bis = 1 WHERE _id = 4");
        ChapterActivity activity = open(reader(1, 1, 2, 3, "Genesis"));
        ListView list = activity.findViewById(android.R.id.list);
        // Row 1 is verse 2, the intent's Ver, drawn in bjydScnru. Row 2 is _id 3, drawn in the
        // resolved mark colour.
        assertEquals(color(R.color.bjydScnru), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(AppUtils.INSTANCE.resolveColor(app, "spxqhiSpears"), ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
        // Row 3 is _id 4, whose bis = 1 makes its verse italic.
        assertEquals(Typeface.ITALIC, row(activity, 3).verseText.getTypeface().getStyle());
        // A row with no typeface set counts as normal.
        assertEquals(Typeface.NORMAL, row(activity, 0).verseText.getTypeface() == null ? Typeface.NORMAL : row(activity, 0).verseText.getTypeface().getStyle());
    }

    @Test
    public void theBottomBarOpensTheNextAndPreviousChapterAndKeepsTheLastRead() {
        // From chapter 2 of 3, next opens chapter 3 and prev opens chapter 1. Each press also
        // writes its target to lastGenesis, while this activity stays on chapter 2.
        ChapterActivity activity = open(reader(1, 2, 0, 3, "Genesis"));
        activity.findViewById(R.id.next).performClick();
        assertReader(next(), 1, 3, 3, "Genesis");
        assertEquals("3", AppUtils.INSTANCE.getPreferences(app).getString("lastGenesis", null));
        activity.findViewById(R.id.prev).performClick();
        assertReader(next(), 1, 1, 3, "Genesis");
        assertEquals("1", AppUtils.INSTANCE.getPreferences(app).getString("lastGenesis", null));
    }

    @Test
    public void swipesTurnTheChapterAndHideOrShowTheBottomBar() {
        ChapterActivity activity = open(reader(1, 2, 0, 3, "Genesis"));
        ListView list = activity.findViewById(android.R.id.list);
        // dx -300 is a leftward drag, to the next chapter, and +300 goes to the previous one. dy
        // -300 drags upward and hides vgatheriThought, and +300 shows it again.
        swipe(list, -300, 0);
        assertReader(next(), 1, 3, 3, "Genesis");
        swipe(list, 300, 0);
        assertReader(next(), 1, 1, 3, "Genesis");
        swipe(list, 0, -300);
        assertEquals(View.GONE, activity.findViewById(R.id.vgatheriThought).getVisibility());
        swipe(list, 0, 300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgatheriThought).getVisibility());
    }

    @Test
    public void theLastChapterLeadsIntoTheNextBookAndTheFirstBackIntoThePrevious() {
        // Chapter 3 of 3 is the last, so next opens chapter 1 of book 2 with its name from db.
        // From there prev opens Genesis 3 and records it in lastGenesis.
        open(reader(1, 3, 0, 3, "Genesis")).findViewById(R.id.next).performClick();
        assertReader(next(), 2, 1, 3, db.getBookName(2));
        open(reader(2, 1, 0, 3, db.getBookName(2))).findViewById(R.id.prev).performClick();
        assertReader(next(), 1, 3, 3, "Genesis");
        assertEquals("3", AppUtils.INSTANCE.getPreferences(app).getString("lastGenesis", null));
    }

    @Test
    public void theBibleEndsAtTheFirstChapterOfGenesisAndTheLastOfTheLastBook() {
        // At Genesis 1, prev is tinted mthanksgCjvhq with SRC_ATOP and its click starts nothing.
        // Book 66 opened with ChapQuant 1 gives the same result for next.
        ChapterActivity first = open(reader(1, 1, 0, 3, "Genesis"));
        assertNotNull(((android.widget.ImageView) first.findViewById(R.id.prev)).getColorFilter());
        // PorterDuffColorFilter equality compares colour and mode, so a fresh filter can be
        // asserted against the icon's.
        assertEquals(new android.graphics.PorterDuffColorFilter(color(R.color.mthanksgCjvhq), android.graphics.PorterDuff.Mode.SRC_ATOP), ((android.widget.ImageView) first.findViewById(R.id.prev)).getColorFilter());
        first.findViewById(R.id.prev).performClick();
        assertNull(next());
        ChapterActivity last = open(reader(66, 1, 0, 1, db.getBookName(66)));
        assertEquals(new android.graphics.PorterDuffColorFilter(color(R.color.mthanksgCjvhq), android.graphics.PorterDuff.Mode.SRC_ATOP), ((android.widget.ImageView) last.findViewById(R.id.next)).getColorFilter());
        last.findViewById(R.id.next).performClick();
        assertNull(next());
    }

    @Test
    public void theTitleOpensTheChapterPickerAndHomeTheHomeScreen() {
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        // The title shows a dialog grid with the book's 3 chapters. Position 1 opens chapter 2 and
        // closes the picker; the item click needs no view, so null is passed.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.qforthAbsent).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.GridView grid = picker.findViewById(R.id.nfirstbLazar);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertReader(next(), 1, 2, 3, "Genesis");
        assertFalse(picker.isShowing());
        // The bottom bar's home button starts MainActivity.
        activity.findViewById(R.id.home).performClick();
        assertEquals(jallara.sermons.MainActivity.class.getName(), next().getComponent().getClassName());
    }

    // the speech engine the reader made, once it reports ready
    public static org.robolectric.shadows.ShadowTextToSpeech engine() {
        // Takes the latest TextToSpeech the shadow recorded and calls its init listener with
        // SUCCESS. The idle that follows runs the speech the reader starts on init.
        android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        org.robolectric.shadows.ShadowTextToSpeech shadow = shadowOf(tts);
        shadow.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return shadow;
    }

    @Test
    public void listenReadsTheChapterInTheSettingsLanguageAndAgainAfterwards() {
        // These settings live in the default shared preferences, not "BiblePreferences": speed 15,
        // voice 12 and language "es", which becomes Locale "es".
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("pref_audio_speed", 15).putInt("pref_audio_voice", 12).putString("pref_audio_lang", "es").apply();
        ChapterActivity activity = open(reader(1, 2, 0, 3, "Genesis"));
        activity.findViewById(R.id.sound).performClick();
        org.robolectric.shadows.ShadowTextToSpeech tts = engine();
        assertEquals(new java.util.Locale("es"), tts.getCurrentLanguage());
        java.util.List<String> spoken = tts.getSpokenTextList();
        // Reading starts with the title "Genesis 2", includes the subheading "The Seventh Day" and
        // ends with the verse starting "And God blessed".
        assertEquals("Genesis 2", spoken.get(0));
        assertTrue(spoken.contains("The Seventh Day"));
        assertTrue(spoken.get(spoken.size() - 1).startsWith("And God blessed"));
        // a second listen after the whole chapter reads it again from the start
        activity.findViewById(R.id.sound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow keeps the first reading and adds the second, so the list doubles to 2 times
        // its first size.
        assertEquals(2 * spoken.size(), tts.getSpokenTextList().size());
    }

    // taps the row at the position, as the list does, and returns the colour sheet it opens (or null)
    public static android.app.Dialog tap(ChapterActivity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        // getChildAt(position) assumes the first visible row is 0, which holds after layout at
        // this height.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only a showing BottomSheetDialog counts, so an older dialog or a closed sheet gives
        // null.
        return sheet instanceof com.google.android.material.bottomsheet.BottomSheetDialog && sheet.isShowing() ? sheet : null;
    }

    // a button of the sheet, clicked through its android:onClick
    public static void press(ChapterActivity activity, android.app.Dialog sheet, int id) {
        sheet.findViewById(id).performClick();
        ListView list = activity.findViewById(android.R.id.list);
        // The sheet's actions can reload the list, so the rows are awaited and laid out again
        // before the caller reads a holder.
        DataRule.await(() -> list.getAdapter().getCount() > 0);
        layout(list);
    }

    @Test
    public void tappingAnUnmarkedVerseOpensTheColourSheetAndAColourMarksIt() {
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        // Position 1 is verse 2, _id 2. The blue button stores the resource id for "spxqhiSpears",
        // which DataRule.count returns as the query's single value.
        android.app.Dialog sheet = tap(activity, 1);
        assertNotNull(sheet);
        press(activity, sheet, R.id.blue);
        assertEquals(AppUtils.INSTANCE.getResourceId("spxqhiSpears"), DataRule.count("SELECT mark FROM versiculos WHERE _id = 2"));
        assertEquals(app.getString(R.string.ehungryGerhy), message(activity));
        assertEquals(AppUtils.INSTANCE.resolveColor(app, "spxqhiSpears"), ((ColorDrawable) ((ListView) activity.findViewById(android.R.id.list)).getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void tappingAMarkedVerseRemovesItsMark() {
        DataRule.execute("UPDATE versiculos SET mark = ? WHERE _id = 2", AppUtils.INSTANCE.getResourceId("spxqhiSpears"));
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        // Tapping a marked verse opens no sheet; it clears the mark to 0 and shows ainstantExcell.
        assertNull(tap(activity, 1));
        assertEquals(0, DataRule.count("SELECT mark FROM versiculos WHERE _id = 2"));
        assertEquals(app.getString(R.string.ainstantExcell), message(activity));
    }

    @Test
    public void theSheetTogglesTheFavouriteOpensTheNoteCopiesSharesAndMakesAnImage() {
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        // Each action opens a fresh sheet on row 0, verse 1. preadeGaves toggles the bookmark of
        // id "1" on and then off.
        press(activity, tap(activity, 0), R.id.preadeGaves);
        assertTrue(db.isBookmarked("1"));
        assertEquals(app.getString(R.string.jhateFellows), message(activity));
        press(activity, tap(activity, 0), R.id.preadeGaves);
        assertFalse(db.isBookmarked("1"));

        // tunbelChain copies the verse text to the clipboard.
        press(activity, tap(activity, 0), R.id.tunbelChain);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("In the beginning"));

        // mforasUtterly shares through a chooser whose wrapped intent's text contains "Genesis
        // 1:1".
        press(activity, tap(activity, 0), R.id.mforasUtterly);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:1"));

        // erendereRamothg starts AnotheEntreat with v_number 1, the verse number.
        press(activity, tap(activity, 0), R.id.erendereRamothg);
        Intent image = next();
        assertEquals(jallara.sermons.esteemdevou.AnotheEntreat.class.getName(), image.getComponent().getClassName());
        assertEquals(1, image.getIntExtra("v_number", 0));

        // rhamorProvisi opens a dialog of another kind than the sheet.
        press(activity, tap(activity, 0), R.id.rhamorProvisi);
        android.app.Dialog editor = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        assertFalse(editor instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
    }

    @Test
    public void theTogglesHideCommentsAndNumbersAndAreKept() {
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        ListView list = activity.findViewById(android.R.id.list);
        // Each toggle reloads the list, so the rows are awaited and laid out again before the
        // holders are read.
        activity.findViewById(R.id.comments).performClick();
        DataRule.await(() -> list.getAdapter().getCount() > 0);
        layout(list);
        assertEquals(View.GONE, row(activity, 0).commentText.getVisibility());
        activity.findViewById(R.id.numbers).performClick();
        DataRule.await(() -> list.getAdapter().getCount() > 0);
        layout(list);
        // Numbers are hidden with INVISIBLE, which keeps their space, while comments use GONE.
        // Both toggles are stored as false.
        assertEquals(View.INVISIBLE, row(activity, 0).numberText.getVisibility());
        assertFalse(AppUtils.INSTANCE.getPreferences(app).getBoolean("showComments", true));
        assertFalse(AppUtils.INSTANCE.getPreferences(app).getBoolean("showNumbers", true));
    }

    @Test
    public void theNotesToggleRefusesWithoutNotes() {
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        activity.findViewById(R.id.notes).performClick();
        // With no notes, the toggle refuses with nlovingMaste and showNotes keeps its default
        // true.
        assertEquals(app.getString(R.string.nlovingMaste), message(activity));
        assertTrue(AppUtils.INSTANCE.getPreferences(app).getBoolean("showNotes", true));
        // Notes use book_number 10 for book 1, as in the other note rows here, so this note is for
        // Genesis 1:1. Once it exists, the same click turns showNotes off.
        db.saveNote(10, 1, 1, "Remember this");
        activity.findViewById(R.id.notes).performClick();
        assertFalse(AppUtils.INSTANCE.getPreferences(app).getBoolean("showNotes", true));
    }

    @Test
    public void aSavedNoteShowsUnderItsVerse() {
        DataRule.execute("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 2, 'Remember this', '2026-01-01')");
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        // The note for chapter 1, verse 2 appears in row 1, and row 0 shows no note.
        assertEquals(View.VISIBLE, row(activity, 1).noteText.getVisibility());
        assertEquals("Remember this", row(activity, 1).noteText.getText().toString());
        assertEquals(View.GONE, row(activity, 0).noteText.getVisibility());
    }

    @Test
    public void theTextSizeDialogStoresTheStepAndReopensTheReaderAtTheSamePlace() {
        // The reader opens at chapter 2, verse 3. Progress 10 is stored as fontSize, and the
        // reader starts again with the same Book, Chap, Ver and ChapQuant.
        ChapterActivity activity = open(reader(1, 2, 3, 3, "Genesis"));
        activity.findViewById(R.id.text).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.SeekBar slider = dialog.findViewById(R.id.uhztqmPgdsw);
        slider.setProgress(10);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(10, AppUtils.INSTANCE.getPreferences(app).getInt("fontSize", 0));
        Intent again = next();
        assertReader(again, 1, 2, 3, "Genesis");
        assertEquals(3, again.getIntExtra("Ver", 0));
        // the largest step is the largest scale
        assertEquals(2.0f, open(again).getResources().getConfiguration().fontScale, 0.001f);
    }

    public static androidx.appcompat.widget.SearchView search(ChapterActivity activity) {
        // The options menu is built on a fresh MenuBuilder. Setting a query on ccityEthio's
        // SearchView drives the reader's filter.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return (androidx.appcompat.widget.SearchView) menu.findItem(R.id.ccityEthio).getActionView();
    }

    /**
     * Runs the action, then waits until the list holds exactly expected rows. It lays the list out
     * and returns that count.
     */
    public static int rowsAfter(ChapterActivity activity, Runnable action, int expected) {
        ListView list = activity.findViewById(android.R.id.list);
        action.run();
        DataRule.await(() -> list.getAdapter().getCount() == expected);
        layout(list);
        return list.getAdapter().getCount();
    }

    @Test
    public void searchKeepsTheMatchingVersesHighlightedAndClearingRestoresTheChapter() {
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        androidx.appcompat.widget.SearchView search = search(activity);
        // "light" keeps 3 of the 5 rows. The first kept row starts "And God said" and has two
        // matches, each a BackgroundColorSpan, and an empty query brings all 5 back.
        rowsAfter(activity, () -> search.setQuery("light", false), 3);
        CharSequence text = row(activity, 0).verseText.getText();
        assertTrue(text.toString().startsWith("And God said"));
        assertEquals(2, ((android.text.Spanned) text).getSpans(0, text.length(), android.text.style.BackgroundColorSpan.class).length);
        rowsAfter(activity, () -> search.setQuery("", false), 5);
    }

    @Test
    public void oneLetterKeepsTheWholeChapterAndSearchStillFiltersAfterAToggle() {
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        androidx.appcompat.widget.SearchView search = search(activity);
        // A one-letter query leaves all 5 rows. After the numbers toggle reloads the list,
        // "darkness" still filters it down to 3.
        rowsAfter(activity, () -> search.setQuery("l", false), 5);
        rowsAfter(activity, () -> activity.findViewById(R.id.numbers).performClick(), 5);
        rowsAfter(activity, () -> search.setQuery("darkness", false), 3);
    }

    // long-presses the row at the position and returns the context menu's dialog
    public static android.app.AlertDialog contextMenu(ChapterActivity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        // The menu opens through the list's context-menu path, as a long press would, and is shown
        // as an AlertDialog read from the shadow.
        list.showContextMenuForChild(list.getChildAt(position));
        shadowOf(Looper.getMainLooper()).idle();
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    public static java.util.List<String> titles(android.app.AlertDialog menu) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        // The dialog's list holds MenuItem objects, and their titles are collected in order.
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(String.valueOf(((android.view.MenuItem) items.getItem(i)).getTitle()));
        }
        return titles;
    }

    public static void choose(android.app.AlertDialog menu, String title) {
        // Fails with the title as its message when the item is absent. Otherwise it clicks that
        // index and idles so the action's posted work runs.
        int index = titles(menu).indexOf(title);
        assertTrue(title, index >= 0);
        shadowOf(menu).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String clip() {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void theContextMenuTitlesFollowTheVersesFavouriteMarkNoteAndCommentary() {
        // Row 0 is _id 1, made a favourite with mark 3 and given a note, and it has commentary.
        // Row 2 has none of these, so it gets the add titles and no copy items.
        DataRule.execute("UPDATE versiculos SET bis = 1, mark = 3 WHERE _id = 1");
        DataRule.execute("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 1, 'Remember this', '2026-01-01')");
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        java.util.List<String> marked = titles(contextMenu(activity, 0));
        assertTrue(marked.containsAll(java.util.Arrays.asList("Remove from favorites", "Remove highlight", "Edit note", "Copy note", "Copy comment")));
        // No messaging-app package is installed in this test, so that item is missing.
        assertFalse(marked.contains("WhatsApp"));
        java.util.List<String> plain = titles(contextMenu(activity, 2));
        assertTrue(plain.containsAll(java.util.Arrays.asList("Add to favorites", "Highlight", "Add note")));
        assertFalse(plain.contains("Copy note"));
        assertFalse(plain.contains("Copy comment"));
        // the verse opened with Ver is drawn in the current-verse colour, unmarked all the same
        assertTrue(titles(contextMenu(open(reader(1, 1, 2, 3, "Genesis")), 1)).contains("Highlight"));
    }

    @Test
    public void theContextMenuMarkActsOnTheLongPressedRow() {
        DataRule.execute("UPDATE versiculos SET mark = 3 WHERE _id = 5");
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        // Highlight on row 0 opens the colour sheet and marks nothing by itself.
        choose(contextMenu(activity, 0), "Highlight");
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
        assertEquals(0, DataRule.count("SELECT mark FROM versiculos WHERE _id = 1"));
        // Remove highlight on row 4, _id 5, clears that row's mark only.
        choose(contextMenu(activity, 4), "Remove highlight");
        assertEquals(0, DataRule.count("SELECT mark FROM versiculos WHERE _id = 5"));
        assertEquals(app.getString(R.string.ainstantExcell), message(activity));
    }

    @Test
    public void theContextMenuBookmarksCopiesSharesListensAndSendsToWhatsApp() {
        DataRule.execute("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 1, 'Remember this', '2026-01-01')");
        android.content.pm.PackageInfo whatsApp = new android.content.pm.PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package record under that name makes the item appear, and its intent
        // targets that package.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        choose(contextMenu(activity, 0), "Add to favorites");
        assertTrue(db.isBookmarked("1"));
        choose(contextMenu(activity, 0), "Copy");
        // Copy puts a reference containing "Genesis 1:1" on the clipboard. The copy items for
        // comment and note copy the commentary and the note text.
        assertTrue(clip().contains("Genesis 1:1"));
        choose(contextMenu(activity, 0), "Copy comment");
        assertTrue(clip().startsWith("The beginning of all things"));
        choose(contextMenu(activity, 0), "Copy note");
        assertEquals("Remember this", clip());
        choose(contextMenu(activity, 0), "WhatsApp");
        assertEquals("com.whatsapp", next().getPackage());
        choose(contextMenu(activity, 0), "Share");
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        choose(contextMenu(activity, 0), "Share as image");
        assertEquals(jallara.sermons.esteemdevou.AnotheEntreat.class.getName(), next().getComponent().getClassName());
        choose(contextMenu(activity, 0), "Facebook");
        // This share item starts no activity here, so next() gives null.
        assertNull(next());
        // Listen speaks the long-pressed verse: row 1 is verse 2 and row 2 is verse 3. The second
        // Listen is read from the same shadow.
        choose(contextMenu(activity, 1), "Listen");
        org.robolectric.shadows.ShadowTextToSpeech tts = engine();
        assertTrue(tts.getLastSpokenText().startsWith("And the earth was without form"));
        choose(contextMenu(activity, 2), "Listen");
        assertTrue(tts.getLastSpokenText().startsWith("And God said"));
    }

    @Test
    public void aCommentaryLinkOpensTheReaderAtTheLinkedBookByItsId() {
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        TextView comment = row(activity, 0).commentText;
        android.text.Spannable text = (android.text.Spannable) comment.getText();
        android.text.style.URLSpan link = text.getSpans(0, text.length(), android.text.style.URLSpan.class)[0];
        // "B:430 1:1" opens book 43, chapter 1, verse 1, with ChapQuant 3, and stores 43 as
        // lastBook.
        assertEquals("B:430 1:1", link.getURL());
        // Robolectric's text layout places no glyph where a device would: the row keeps just its link, so a tap at its start hits it
        comment.setText(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)));
        layout((ListView) activity.findViewById(android.R.id.list));
        text = (android.text.Spannable) comment.getText();
        long t = android.os.SystemClock.uptimeMillis();
        // One pixel inside the padding lands on the first character, where the link now starts.
        // ACTION_UP there returns true when the link handles the tap.
        float x = comment.getTotalPaddingLeft() + 1, y = comment.getTotalPaddingTop() + 1;
        assertTrue(LinkMovement.getInstance().onTouchEvent(comment, text, android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0)));
        Intent john = next();
        assertReader(john, 43, 1, 3, db.getBookName(43));
        assertEquals(1, john.getIntExtra("Ver", 0));
        assertEquals(43, AppUtils.INSTANCE.getPreferences(app).getInt("lastBook", 0));
    }

    @Test
    public void returningFromTheNoteEditorReloadsAndTellsSavedOrDeleted() {
        org.robolectric.android.controller.ActivityController<ChapterActivity> controller = Robolectric.buildActivity(ChapterActivity.class, reader(1, 1, 0, 3, "Genesis")).setup();
        ChapterActivity activity = controller.get();
        DataRule.await(() -> ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        // The note is inserted before the new intent, so the reload it triggers finds it for verse
        // 3.
        DataRule.execute("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 3, 'Saved', '2026-01-01')");
        // newIntent delivers the return from the note editor. "npreveMjbf" 1 shows esorroBalaam
        // and reloads the list, and 2 shows tfounderGibeo.
        controller.newIntent(reader(1, 1, 3, 3, "Genesis").putExtra("npreveMjbf", 1));
        // Advancing the looper 400 ms runs work delayed up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(app.getString(R.string.esorroBalaam), message(activity));
        ListView list = activity.findViewById(android.R.id.list);
        // The layout is redone on each poll because the reload replaces the rows.
        DataRule.await(() -> { layout(list); return "Saved".contentEquals(row(activity, 2).noteText.getText()); });
        controller.newIntent(reader(1, 1, 3, 3, "Genesis").putExtra("npreveMjbf", 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(app.getString(R.string.tfounderGibeo), message(activity));
    }

    @Test
    public void tenBacksInARowAskToLeaveAndBackFromARememberLeadsToTheChapters() {
        // tabIndex is static and is preset before each open. At 0, back from a "Remember" reader
        // starts ChaptersActivity for book 1.
        jallara.sermons.StreetProphe.tabIndex = 0;
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis").putExtra("npreveMjbf", "Remember"));
        activity.onBackPressed();
        Intent chapters = next();
        assertEquals(jallara.sermons.activities.ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(1, chapters.getIntExtra("Book", 0));
        // At 9, back from a plain reader shows the exit dialog with its yes button.
        jallara.sermons.StreetProphe.tabIndex = 9;
        ChapterActivity other = open(reader(1, 2, 0, 3, "Genesis"));
        other.onBackPressed();
        android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(exit.findViewById(R.id.yes));
        assertTrue(exit.isShowing());
    }

    @Test
    public void aSpeechErrorOnTheEnginesThreadShowsItsToast() throws InterruptedException {
        ChapterActivity activity = open(reader(1, 1, 0, 3, "Genesis"));
        activity.findViewById(R.id.sound).performClick();
        android.speech.tts.UtteranceProgressListener listener = engine().getUtteranceProgressListener();
        // onError runs on a separate thread, which is joined before the main looper is idled. The
        // toast then read is the first entry of mlengthVwbdg.
        Thread binder = new Thread(() -> listener.onError("Chapter"));
        binder.start();
        binder.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getResources().getStringArray(R.array.mlengthVwbdg)[0], org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
