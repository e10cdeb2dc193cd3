/*
 * Robolectric tests of the note editor dialog opened from the reader, notes, favourites and
 * highlights screens. They cover saving with a date, editing in place, deleting, refusing blank
 * text and cancelling, and check which screen the editor starts afterwards and with which extras.
 * Screens, context menus and the next started intent come from the UntakenAppearTest helpers,
 * while the rows in notas are counted straight from the file through DataRule. A fresh install
 * before each test keeps notas empty, so the counts are exact.
 */
package app.dialogs;

import static jallara.sermons.esteemdevou.UntakenAppearTest.choose;
import static jallara.sermons.esteemdevou.UntakenAppearTest.contextMenu;
import static jallara.sermons.esteemdevou.UntakenAppearTest.next;
import static jallara.sermons.esteemdevou.UntakenAppearTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.bible.db.DataRule;
import jallara.sermons.R;
import jallara.sermons.activities.HighlightsActivity;
import jallara.sermons.activity.ChapterActivity;
import jallara.sermons.activity.ChapterActivityTest;
import jallara.sermons.esteemdevou.UntakenAppear;
import jallara.sermons.screens.NotesActivity;

@RunWith(RobolectricTestRunner.class)
public class NoteControllerTest {
    private Application app;

    @Before
    public void setUp() {
        DataRule.install();
        app = RuntimeEnvironment.getApplication();
    }

    // the editor opened from the row's context menu item, its text replaced and the button pressed
    private static Dialog edit(Activity activity, String item, String text, int button) {
        // Picks the item by title from the context menu of row 0, and the editor is the dialog
        // that opens last; null text keeps what the editor shows, as for a delete.
        choose(contextMenu(activity, 0), item);
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        if (text != null) {
            ((EditText) editor.findViewById(R.id.pcleaveReturn)).setText(text);
        }
        editor.findViewById(button).performClick();
        return editor;
    }

    @Test
    public void aNewNoteFromTheReaderIsSavedWithItsDateAndTheReaderIsBroughtBack() {
        ChapterActivity reader = ChapterActivityTest.open(ChapterActivityTest.reader(1, 1, 0, 3, "Genesis"));
        android.widget.ListView list = reader.findViewById(android.R.id.list);
        // The child at index 1 is verse 2, the one starting "And the earth", so the note is saved
        // to that verse.
        list.showContextMenuForChild(list.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        choose((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), "Add note");
        Dialog editor = ShadowDialog.getLatestDialog();
        // The editor's header shows the book name and the text of the chosen verse.
        assertEquals("Genesis", ((TextView) editor.findViewById(R.id.zseparatBlessin)).getText().toString());
        assertTrue(((TextView) editor.findViewById(R.id.rrejoicReasone)).getText().toString().startsWith("And the earth"));
        ((EditText) editor.findViewById(R.id.pcleaveReturn)).setText("Formless");
        editor.findViewById(R.id.ok).performClick();
        // Genesis is stored as book_number 10 in notas, and saving fills in a non-empty date.
        assertEquals(1, DataRule.count("SELECT count(*) FROM notas WHERE book_number = 10 AND chapter = 1 AND verse = 2 AND text = 'Formless' AND date <> ''"));
        Intent back = next();
        assertEquals(ChapterActivity.class.getName(), back.getComponent().getClassName());
        // After a save npreveMjbf is 1 and Ver carries verse 2; REORDER_TO_FRONT brings the
        // existing reader forward instead of stacking a new one.
        assertEquals(1, back.getIntExtra("npreveMjbf", 0));
        assertEquals(2, back.getIntExtra("Ver", 0));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertFalse(editor.isShowing());
    }

    @Test
    public void editingFromTheNotesUpdatesTheNoteAndDeleteRemovesIt() {
        // A note is seeded directly so the notes list has a row 0 to edit.
        DataRule.execute("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 1, 'Remember this', '2026-01-01 10:00:00')");
        NotesActivity notes = open(NotesActivity.class, 1);
        choose(contextMenu(notes, 0), "Edit note");
        Dialog editor = ShadowDialog.getLatestDialog();
        assertEquals("Remember this", ((EditText) editor.findViewById(R.id.pcleaveReturn)).getText().toString());
        ((EditText) editor.findViewById(R.id.pcleaveReturn)).setText("Changed");
        editor.findViewById(R.id.ok).performClick();
        assertEquals(1, DataRule.count("SELECT count(*) FROM notas WHERE text = 'Changed'"));
        // Still one row, so editing changed the note in place and did not add a second one.
        assertEquals(1, DataRule.count("SELECT count(*) FROM notas"));
        Intent saved = next();
        assertEquals(NotesActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals(1, saved.getIntExtra("npreveMjbf", 0));

        // With text null, the editor keeps the note's text and only the delete button is pressed.
        edit(notes, "Edit note", null, R.id.delete);
        assertEquals(0, DataRule.count("SELECT count(*) FROM notas"));
        // A delete reports npreveMjbf 2, where a save reports 1.
        assertEquals(2, next().getIntExtra("npreveMjbf", 0));
    }

    @Test
    public void anEmptyNoteIsRefusedCancelClosesAndFavouritesAreBroughtBack() {
        // Setting bis on verse 1 gives the favourites list the row the menu opens on.
        DataRule.execute("UPDATE versiculos SET bis = 1 WHERE _id = 1");
        UntakenAppear favourites = open(UntakenAppear.class, 1);
        // Blank text closes the editor without starting a screen, and the count of 0 below shows
        // that nothing was saved.
        Dialog empty = edit(favourites, "Add note", "   ", R.id.ok);
        assertFalse(empty.isShowing());
        assertNull(next());
        // Cancel closes the editor without saving and without starting a screen.
        Dialog cancelled = edit(favourites, "Add note", "Kept?", R.id.cancel);
        assertFalse(cancelled.isShowing());
        assertEquals(0, DataRule.count("SELECT count(*) FROM notas"));
        edit(favourites, "Add note", "Kept", R.id.ok);
        Intent back = next();
        assertEquals(UntakenAppear.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("npreveMjbf", 0));
    }

    @Test
    public void aNoteFromTheHighlightsBringsTheHighlightsBack() {
        // mark 1 on verse 1 puts it in the highlights list.
        DataRule.execute("UPDATE versiculos SET mark = 1 WHERE _id = 1");
        HighlightsActivity highlights = open(HighlightsActivity.class, 1);
        edit(highlights, "Add note", "Marked", R.id.ok);
        // HighlightsActivity extends UntakenAppear, so the exact class name shows that the editor
        // returns to the highlights and not to the favourites.
        assertEquals(HighlightsActivity.class.getName(), next().getComponent().getClassName());
    }
}
