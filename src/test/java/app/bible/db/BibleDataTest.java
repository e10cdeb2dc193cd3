/*
 * Robolectric tests of the installed bible.db, read through the content resolver and called
 * through BibleDatabase: install flags, the upgrade script and its rollback, books, chapters and
 * verses, bookmark and mark toggles, notes, daily verse rotation and search highlighting. setUp
 * reinstalls the database through DataRule before every test, so no test sees another's changes.
 * query and column read provider rows into strings, and the upgrade tests reset the singletons and
 * the isUpgraded flag so that startInit runs the install work again on the existing file.
 */
package app.bible.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jallara.sermons.cdgiproclam.NeighbDream;

@RunWith(RobolectricTestRunner.class)
public class BibleDataTest {
    private Context context;
    private ContentResolver resolver;
    private BibleDatabase database;
    private final NeighbDream uris = NeighbDream.getInstance();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // install resets the singletons and waits until StreetProphe.initialized is true, so the
        // file is in place before any query.
        database = DataRule.install();
    }

    /**
     * The provider behind these URIs reads selection and sortOrder as values, not SQL:
     * chaptersAndVersesOfABookInOrder passes chapter "3" and book "43" this way.
     */
    private Cursor query(Uri uri, String selection, String sortOrder) {
        return resolver.query(uri, null, selection, null, sortOrder);
    }

    /**
     * Walks the rows from first to after-last, so an empty cursor gives an empty list, and closes
     * the cursor, which cannot be read again afterwards.
     */
    private List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void firstRunInstallsTheDatabaseAndSetsItsFlags() {
        SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(context);
        assertTrue(context.getDatabasePath("bible.db").exists());
        assertTrue(prefs.getBoolean("isUpgraded", false));
        assertTrue(prefs.getBoolean("donwardZeruia", false));
        // bookTotal records the 66 books the install found.
        assertEquals(66, prefs.getInt("bookTotal", 0));
    }

    @Test
    public void anUpgradeFillsTheDailyVersesFromTheScript() {
        // Emptying bless and clearing isUpgraded makes the next init run the upgrade script again.
        DataRule.execute("DELETE FROM bless");
        AppUtils.INSTANCE.getPreferences(context).edit().putBoolean("isUpgraded", false).commit();
        // reset also clears StreetProphe.initialized, so awaitInstall waits for this second init
        // and does not return on the first one.
        DataRule.reset();
        BibleDatabase.getInstance(context).startInit();
        DataRule.awaitInstall();
        assertTrue(AppUtils.INSTANCE.getPreferences(context).getBoolean("isUpgraded", false));
        // The script inserts 20 daily verses, each with sent 0.
        assertEquals(20, DataRule.count("SELECT count(*) FROM bless WHERE sent = 0"));
    }

    @Test
    public void aFailingUpgradeScriptLeavesNoPartOfItAndRunsAgain() {
        // a bless table of another shape, so the script's inserts fail
        DataRule.execute("DROP TABLE bless");
        DataRule.execute("CREATE TABLE bless (id INTEGER PRIMARY KEY, note TEXT)");
        AppUtils.INSTANCE.getPreferences(context).edit().putBoolean("isUpgraded", false).commit();
        DataRule.reset();
        BibleDatabase.getInstance(context).startInit();
        DataRule.awaitInstall();
        // With true as the default, this passes only while the flag is stored as false, which is
        // how it was left before the init.
        assertFalse(AppUtils.INSTANCE.getPreferences(context).getBoolean("isUpgraded", true));
        // No row is left in the table from the script's inserts.
        assertEquals(0, DataRule.count("SELECT count(*) FROM bless"));
    }

    @Test
    public void bookTabsSplitAtTheLastOldTestamentBook() {
        // 39 old and 27 new books add up to the 66 of the full list, and the new tab starts at _id
        // 40, the book right after the 39 old ones.
        List<String> all = column(query(uris.booksUri, null, null), "_id");
        List<String> old = column(query(uris.booksOldUri, null, null), "_id");
        List<String> newer = column(query(uris.booksNewUri, null, null), "_id");
        assertEquals(66, all.size());
        assertEquals(39, old.size());
        assertEquals(27, newer.size());
        assertEquals("40", newer.get(0));
        assertEquals("Genesis", column(query(uris.booksUri, null, null), "nombre").get(0));
    }

    @Test
    public void chaptersAndVersesOfABookInOrder() {
        // Book 43 in this data holds chapters 1 to 3, returned in order.
        assertEquals(List.of("1", "2", "3"), column(query(uris.chaptersUri, null, "43"), "capitulo"));
        List<String> numbers = column(query(uris.versesUri, "3", "43"), "numero");
        assertTrue(numbers.size() >= 3);
        // Verse numbers run 1, 2, 3 and so on with no gap, in reading order.
        for (int i = 0; i < numbers.size(); i++) {
            assertEquals(String.valueOf(i + 1), numbers.get(i));
        }
        Cursor verses = query(uris.versesUri, "1", "1");
        verses.moveToFirst();
        assertTrue(verses.getString(verses.getColumnIndexOrThrow("texto")).startsWith("In the beginning"));
        verses.close();
    }

    @Test
    public void bookmarkAndMarkTogglesShowInTheirLists() {
        String id = column(query(uris.versesUri, "1", "43"), "_id").get(0);
        // Each toggle returns the new state: true when the bookmark is set and false when it is
        // cleared, and the favourites list follows it.
        assertTrue(database.toggleBookmark(id));
        assertEquals(List.of(id), column(query(uris.favoritesUri, null, null), "_id"));
        assertFalse(database.toggleBookmark(id));
        assertTrue(column(query(uris.favoritesUri, null, null), "_id").isEmpty());

        // The colour is a resource id looked up by name, and the mark column stores that id as
        // given.
        int blue = AppUtils.INSTANCE.getResourceId("spxqhiSpears");
        assertTrue(database.toggleMark(id, blue));
        Cursor marked = query(uris.highlightsUri, null, null);
        assertEquals(1, marked.getCount());
        marked.moveToFirst();
        assertEquals(blue, marked.getInt(marked.getColumnIndexOrThrow("mark")));
        marked.close();
        // Passing 0 clears the blue mark just as the colour itself would.
        assertFalse(database.toggleMark(id, 0));
        assertTrue(column(query(uris.highlightsUri, null, null), "_id").isEmpty());
        // a marked verse of any colour is cleared by the next toggle
        assertTrue(database.toggleMark(id, blue));
        assertFalse(database.toggleMark(id, blue));
        assertTrue(column(query(uris.highlightsUri, null, null), "_id").isEmpty());
    }

    @Test
    public void noteSavedUpdatedAndDeletedShowsInNotes() {
        // getBookNumber turns book id 43 into the numbering notas uses, and the notes URI maps it
        // back, so libro reads "43".
        int john = database.getBookNumber(43);
        database.saveNote(john, 3, 3, "first");
        assertEquals(List.of("first"), column(query(uris.notesUri, null, null), "notas"));
        // A second save on the same verse replaces the text, so the count stays at 1.
        database.saveNote(john, 3, 3, "second");
        Cursor notes = query(uris.notesUri, null, null);
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals("second", notes.getString(notes.getColumnIndexOrThrow("notas")));
        assertEquals("3", notes.getString(notes.getColumnIndexOrThrow("numero")));
        assertEquals("43", notes.getString(notes.getColumnIndexOrThrow("libro")));
        notes.close();
        // getNoteText gives the text followed by a bar and further fields.
        assertTrue(database.getNoteText(john, 3, 3).startsWith("second|"));
        database.deleteNote(database.findNoteId(john, 3, 3));
        assertEquals(0, query(uris.notesUri, null, null).getCount());
    }

    @Test
    public void dailyBlessingHandsOutTheLeastSentVerseAndCountsIt() {
        // The calls below go to the database directly, not through the provider, so it is opened
        // here first.
        database.openDatabase();
        int rows = DataRule.count("SELECT count(*) FROM bless");
        List<String> handed = new ArrayList<>();
        // One draw per row of bless; the key joins items 1, 2 and 0, which together name the
        // verse.
        for (int i = 0; i < rows; i++) {
            ArrayList<String> verse = database.getDailyBlessing();
            assertEquals(5, verse.size());
            handed.add(verse.get(1) + ":" + verse.get(2) + ":" + verse.get(0));
        }
        // each verse once before any is sent twice
        assertEquals(rows, handed.stream().distinct().count());
        // After one full round every row shows sent 1, so each draw counts its verse exactly once.
        assertEquals(0, DataRule.count("SELECT count(*) FROM bless WHERE sent <> 1"));
        ArrayList<String> verse = database.getDailyBlessing();
        // Item 3 is the name of the book whose number is item 1, and item 4 is never empty.
        assertEquals(database.getBookName(Integer.parseInt(verse.get(1))), verse.get(3));
        assertNotEquals("", verse.get(4));
    }

    @Test
    public void searchKeepsOnlyMatchingVersesWithTheMatchWrapped() {
        database.openDatabase();
        // Every row returned wraps the match in a font tag coloured #3f51b5 followed by a closing
        // span, and rows without a match are left out.
        Cursor found = database.searchHighlighted(1, 1, "light");
        assertTrue(found.getCount() > 0);
        for (found.moveToFirst(); !found.isAfterLast(); found.moveToNext()) {
            String text = found.getString(found.getColumnIndexOrThrow("texto"));
            assertTrue(text, text.contains("<font color='#3f51b5'>light</font></span>"));
        }
        found.close();
        // the query is plain text, not a pattern
        assertEquals(0, database.searchHighlighted(1, 1, "light)").getCount());
        // As a pattern "l.ght" would match "light" and "light)" would not compile; both give no
        // rows.
        assertEquals(0, database.searchHighlighted(1, 1, "l.ght").getCount());
    }
}
