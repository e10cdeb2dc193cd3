/*
 * Robolectric tests of NotesActivity against the database DataRule installs, where setUp always
 * adds one note (book 10, chapter 1, verse 1) that every test builds on. The tests drive the
 * screen through UntakenAppearTest's helpers, passing open and settle the number of notes the
 * table holds at that point. The first test checks how a row is shown and where a click leads. The
 * second checks the context menu's highlight, copy and share actions. The third checks the reload
 * and the message after a new intent comes back.
 */
package jallara.sermons.screens;

import static jallara.sermons.esteemdevou.UntakenAppearTest.choose;
import static jallara.sermons.esteemdevou.UntakenAppearTest.clip;
import static jallara.sermons.esteemdevou.UntakenAppearTest.contextMenu;
import static jallara.sermons.esteemdevou.UntakenAppearTest.next;
import static jallara.sermons.esteemdevou.UntakenAppearTest.open;
import static jallara.sermons.esteemdevou.UntakenAppearTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import adapters.VerseAdapter;
import app.bible.db.AppUtils;
import app.bible.db.DataRule;
import jallara.sermons.R;
import jallara.sermons.activity.ChapterActivity;
import jallara.sermons.esteemdevou.UntakenAppearTest;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {
    private Application app;

    @Before
    public void setUp() {
        DataRule.install();
        app = RuntimeEnvironment.getApplication();
        // This note is the only one in the second test and the first of two in the others, so row
        // counts there include it.
        DataRule.execute("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 1, 'Remember this', '2026-01-01 10:00:00')");
    }

    @Test
    public void aNoteShowsWithItsVerseCommentaryAndDateAndOpensTheReaderThere() {
        DataRule.execute("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 2, 3, 'Rest', '2026-01-02 10:00:00')");
        // The 2 matches the notes present now: the one from setUp and the one just inserted.
        NotesActivity activity = open(NotesActivity.class, 2);
        VerseAdapter.VerseViewHolder first = row(activity, 0);
        // The note text is shown wrapped in double quotes, the same form the copy action puts on
        // the clipboard.
        assertEquals("\"Remember this\"", first.noteView.getText().toString());
        assertEquals(View.VISIBLE, first.commentView.getVisibility());
        VerseAdapter.VerseViewHolder second = row(activity, 1);
        // From the inserted values (10, 2, 3): numberView holds the chapter with a colon, "2:",
        // and chapterView holds the verse, "3".
        assertEquals("2:", second.numberView.getText().toString());
        assertEquals("3", second.chapterView.getText().toString());
        // The date view kephodHills is looked up through noteView's parent, so it must sit in the
        // same row layout; only the year from the date column is checked.
        assertTrue(((TextView) ((View) second.noteView.getParent()).findViewById(R.id.kephodHills)).getText().toString().contains("2026"));
        ((ListView) activity.findViewById(R.id.nnazaretAbroad)).getChildAt(2).performClick();
        Intent reader = next();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        // The default 0 in getIntExtra makes a missing extra fail the assertion instead of passing
        // by chance.
        assertEquals(2, reader.getIntExtra("Chap", 0));
        assertEquals(3, reader.getIntExtra("Ver", 0));
    }

    @Test
    public void theSheetMarksTheNotedVerseAndTheMenuCopiesAndSharesIt() {
        NotesActivity activity = open(NotesActivity.class, 1);
        // a label under an icon acts as its icon
        choose(contextMenu(activity, 0), "Highlight");
        // The first Highlight dialog's favorites entry writes bis 1 on the versiculos row with _id
        // 1; DataRule.count is compared here with the selected column's value.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_favorites).performClick();
        assertEquals(1, DataRule.count("SELECT bis FROM versiculos WHERE _id = 1"));
        // After each change the test settles on the one-row list again before it opens the next
        // context menu.
        UntakenAppearTest.settle(activity, 1);
        choose(contextMenu(activity, 0), "Highlight");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        sheet.findViewById(R.id.blue).performClick();
        // The stored mark is the resource id AppUtils resolves for that name, not a color value.
        assertEquals(AppUtils.INSTANCE.getResourceId("spxqhiSpears"), DataRule.count("SELECT mark FROM versiculos WHERE _id = 1"));
        UntakenAppearTest.settle(activity, 1);
        choose(contextMenu(activity, 0), "Copy note");
        assertEquals("\"Remember this\"", clip());
        choose(contextMenu(activity, 0), "Share");
        // Share starts a chooser, and the real share intent travels inside it as EXTRA_INTENT,
        // which is where the subject is read from.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.awentesGibeon), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void returningFromTheEditorReloadsAndTellsSaved() {
        ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class).setup();
        UntakenAppearTest.settle(controller.get(), 1);
        DataRule.execute("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 2, 'Saved', '2026-01-02 10:00:00')");
        // A new intent carrying npreveMjbf 1 reaches the running activity the way a return from
        // the editor does, after a second note was inserted behind its back.
        controller.newIntent(new Intent(app, NotesActivity.class).putExtra("npreveMjbf", 1));
        // A count of 3 is the leading child plus both notes, so the wait ends only once the list
        // has reloaded.
        DataRule.await(() -> ((ListView) controller.get().findViewById(R.id.nnazaretAbroad)).getAdapter().getCount() == 3);
        // Advances the main looper 400 ms of fake time so delayed posts run before the snackbar's
        // text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TextView message = controller.get().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.esorroBalaam), message.getText().toString());
    }
}
