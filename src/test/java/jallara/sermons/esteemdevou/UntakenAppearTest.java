/*
 * Tests the bookmarked-verse list screen UntakenAppear and the highlights screen, and provides
 * static helpers that other tests can reuse. open builds a screen, then settle waits until the
 * list's adapter holds a header plus the expected rows and lays the list out at a fixed size, so
 * that getChildAt returns real row views. row reads a row's view holder, contextMenu, titles and
 * choose drive the long-press menu, clip reads the clipboard, and next takes the next started
 * activity. Tests change the verse and note tables with DataRule before opening a screen, then
 * check what each row shows and what each menu item does.
 */
package jallara.sermons.esteemdevou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import adapters.VerseAdapter;
import app.bible.db.AppUtils;
import app.bible.db.DataRule;
import jallara.sermons.R;
import jallara.sermons.activities.HighlightsActivity;
import jallara.sermons.activity.ChapterActivity;

@RunWith(RobolectricTestRunner.class)
public class UntakenAppearTest {
    private Application app;

    @Before
    public void setUp() {
        DataRule.install();
        app = RuntimeEnvironment.getApplication();
    }

    // the list screen once its loader has delivered `rows` rows under the header, laid out
    public static <T extends Activity> T open(Class<T> screen, int rows) {
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        settle(activity, rows);
        return activity;
    }

    public static void settle(Activity activity, int rows) {
        ListView list = activity.findViewById(R.id.nnazaretAbroad);
        // The loader delivers its rows off the main thread, so the count is polled until it equals
        // rows plus one, the extra being the header at position 0.
        DataRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a measure and layout the list has no children and getChildAt returns null; the
        // 4000 pixel height leaves room for every row the tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    public static VerseAdapter.VerseViewHolder row(Activity activity, int row) {
        ListView list = activity.findViewById(R.id.nnazaretAbroad);
        // Position 0 is the header, so data row n is child n plus one; its tag is the view holder
        // the adapter set on it.
        return (VerseAdapter.VerseViewHolder) list.getChildAt(row + 1).getTag();
    }

    public static AlertDialog contextMenu(Activity activity, int row) {
        ListView list = activity.findViewById(R.id.nnazaretAbroad);
        list.showContextMenuForChild(list.getChildAt(row + 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The context menu is read as the latest AlertDialog, so each call reopens it and returns
        // a fresh dialog.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static List<String> titles(AlertDialog menu) {
        List<String> titles = new ArrayList<>();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Each list item is a MenuItem, and String.valueOf turns a null title into "null"
            // rather than throwing.
            titles.add(String.valueOf(((MenuItem) items.getItem(i)).getTitle()));
        }
        return titles;
    }

    public static void choose(AlertDialog menu, String title) {
        int index = titles(menu).indexOf(title);
        // The title serves as the failure message, so a missing entry fails with its name instead
        // of clicking index -1.
        assertTrue(title, index >= 0);
        shadowOf(menu).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String clip() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // This throws if nothing has been copied, since getPrimaryClip then gives null.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    // the activity the screen started, once the main looper is idle
    public static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aBookmarkedVerseShowsWithItsPlaceMarkCommentaryAndNote() {
        // Verse _id 1 is bookmarked with mark 2, and the note row's book_number 10, chapter 1,
        // verse 1 attaches to that same verse.
        DataRule.execute("UPDATE versiculos SET bis = 1, mark = 2 WHERE _id = 1");
        DataRule.execute("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 1, 'Remember this', '2026-01-01')");
        UntakenAppear activity = open(UntakenAppear.class, 1);
        VerseAdapter.VerseViewHolder row = row(activity, 0);
        assertEquals("Genesis", row.book.getText().toString());
        assertTrue(row.text.getText().toString().startsWith("In the beginning"));
        assertEquals(View.VISIBLE, row.comment.getVisibility());
        assertEquals("Remember this", row.note.getText().toString());
        ListView list = activity.findViewById(R.id.nnazaretAbroad);
        // A row's background colour comes from the theme attribute named "spxqhiSpears", resolved
        // through AppUtils.
        assertEquals(AppUtils.INSTANCE.resolveColor(app, "spxqhiSpears"), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void tappingAFavouriteOpensTheReaderAtItsVerse() {
        DataRule.execute("UPDATE versiculos SET bis = 1 WHERE _id = 7");
        UntakenAppear activity = open(UntakenAppear.class, 1);
        ((ListView) activity.findViewById(R.id.nnazaretAbroad)).getChildAt(1).performClick();
        Intent reader = next();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        // Verse _id 7 opens at book 1, chapter 2, verse 2, and ChapQuant 3 is that book's chapter
        // count in the test data.
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("Ver", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        // the share icon hands the verse to the Facebook share stand-in, which shows nothing
        row(activity, 0).shareIcon.performClick();
        assertNull(next());
    }

    @Test
    public void theContextMenuCopiesAndUnbookmarksAndTheListFollows() {
        DataRule.execute("UPDATE versiculos SET bis = 1 WHERE _id IN (1, 2)");
        DataRule.execute("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 1, 'Remember this', '2026-01-01')");
        UntakenAppear activity = open(UntakenAppear.class, 2);
        // The first row's view is kept, so it can later be handed back to the adapter as a view
        // for reuse.
        View noted = ((ListView) activity.findViewById(R.id.nnazaretAbroad)).getChildAt(1);
        List<String> titles = titles(contextMenu(activity, 0));
        assertTrue(titles.contains("Remove from favorites"));
        assertTrue(titles.contains("Edit note"));
        assertFalse(titles.contains("WhatsApp"));
        // Choosing an item closes the menu, so each action opens it again on the same row.
        choose(contextMenu(activity, 0), "Copy note");
        assertEquals("Remember this", clip());
        choose(contextMenu(activity, 0), "Copy comment");
        assertTrue(clip().startsWith("The beginning of all things"));
        choose(contextMenu(activity, 0), "Copy");
        assertTrue(clip().contains("Genesis 1:1"));
        choose(contextMenu(activity, 0), "Share");
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        choose(contextMenu(activity, 0), "Share as image");
        assertEquals(AnotheEntreat.class.getName(), next().getComponent().getClassName());
        choose(contextMenu(activity, 0), "Remove from favorites");
        // Removing a bookmark reloads the list, so settle waits for one row and lays out again
        // before the remaining verse is read.
        settle(activity, 1);
        assertTrue(row(activity, 0).text.getText().toString().startsWith("And the earth"));
        // the row that showed the note, reused for a verse without one, has no note to copy
        ListView list = activity.findViewById(R.id.nnazaretAbroad);
        // getView is given the old noted view as convertView, so the adapter has to clear the note
        // text when the row is reused.
        View reused = list.getAdapter().getView(1, noted, list);
        assertEquals("", ((VerseAdapter.VerseViewHolder) reused.getTag()).note.getText().toString());
    }

    @Test
    public void theMarkSheetColoursAVerseAndTheMarkItemRemovesIt() {
        DataRule.execute("UPDATE versiculos SET bis = 1 WHERE _id IN (1, 2)");
        UntakenAppear activity = open(UntakenAppear.class, 2);
        // Row 1 is verse _id 2, so only that verse's mark changes and verse _id 1 stays at 0.
        choose(contextMenu(activity, 1), "Highlight");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        sheet.findViewById(R.id.green).performClick();
        settle(activity, 2);
        // Green is stored as the resource id that AppUtils gives for "ybabyloObtaine".
        assertEquals(AppUtils.INSTANCE.getResourceId("ybabyloObtaine"), DataRule.count("SELECT mark FROM versiculos WHERE _id = 2"));
        assertEquals(0, DataRule.count("SELECT mark FROM versiculos WHERE _id = 1"));
        choose(contextMenu(activity, 1), "Remove highlight");
        assertEquals(0, DataRule.count("SELECT mark FROM versiculos WHERE _id = 2"));        // a label under an icon acts as its icon
        choose(contextMenu(activity, 1), "Highlight");
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_copy).performClick();
        assertTrue(clip().startsWith("And the earth"));
    }

    @Test
    public void aMarkedVerseShowsInTheHighlightsUnderTheirOwnTitle() {
        // Verse _id 13 is marked but not bookmarked, and _id 1 is bookmarked but unmarked; the
        // highlights list holds only the first, so it selects by mark and not by bookmark.
        DataRule.execute("UPDATE versiculos SET mark = 4 WHERE _id = 13");
        DataRule.execute("UPDATE versiculos SET bis = 1 WHERE _id = 1");
        HighlightsActivity activity = open(HighlightsActivity.class, 1);
        assertTrue(row(activity, 0).text.getText().toString().startsWith("Now these are the names"));
        ListView list = activity.findViewById(R.id.nnazaretAbroad);
        // Child 0 is the header, and here it is a TextView with label_highlighted.
        assertEquals(app.getString(R.string.label_highlighted), ((android.widget.TextView) list.getChildAt(0)).getText().toString());
    }
}
