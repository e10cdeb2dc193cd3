/*
 * A read-only ContentProvider that serves Bible data under the authority "jallara.sermons". The
 * UriMatcher maps each path to an integer code, and query switches on that code to pick a
 * BibleDatabase call. Numeric ids come in through the sortOrder and selection arguments instead of
 * SQL. The insert, update, delete and getType methods do nothing.
 */
package jallara.sermons.cdgiproclam;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.bible.db.BibleDatabase;

import jallara.sermons.R;
import jallara.sermons.StreetProphe;

public class NeighbDream extends ContentProvider {

    /**
     * Assigned in onCreate; query checks it for null before any use.
     */
    BibleDatabase database;

    /**
     * These Uri constants use the same paths that the matcher below registers.
     */
    public final String authority = "jallara.sermons";
    public final String baseUri = "content://" + authority;
    public final Uri booksUri = Uri.parse(baseUri + "/books");
    public final Uri chaptersUri = Uri.parse(baseUri + "/chaps");
    public final Uri versesUri = Uri.parse(baseUri + "/vers");
    public final Uri favoritesUri = Uri.parse(baseUri + "/favs");
    public final Uri notesUri = Uri.parse(baseUri + "/nots");
    public final Uri highlightsUri = Uri.parse(baseUri + "/high");
    public final Uri booksOldUri = Uri.parse(baseUri + "/books_old");
    public final Uri booksNewUri = Uri.parse(baseUri + "/books_new");

    private static NeighbDream instance = null;

    /**
     * Filled in by the instance initializer. Codes 1 to 8 are not in path order: "high" is 8,
     * "books_old" is 6 and "books_new" is 7. An unknown path matches NO_MATCH (-1) and falls
     * through query's switch.
     */
    private final UriMatcher uriMatcher;
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "books", 1);
        uriMatcher.addURI(authority, "chaps", 2);
        uriMatcher.addURI(authority, "vers", 3);
        uriMatcher.addURI(authority, "favs", 4);
        uriMatcher.addURI(authority, "nots", 5);
        uriMatcher.addURI(authority, "high", 8);
        uriMatcher.addURI(authority, "books_old", 6);
        uriMatcher.addURI(authority, "books_new", 7);
    }

    /**
     * Lazily creates a single shared instance. The method is synchronized so that two first calls
     * at once do not each create one.
     */
    public static synchronized NeighbDream getInstance() {
        if (instance == null) instance = new NeighbDream();
        return instance;
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the system that the provider loaded.
        database = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        Cursor cursor = null;

        // Reads the split point from a string resource on every query and stores it in the static
        // field. Integer.parseInt throws if the resource is not numeric.
        splitPoint = Integer.parseInt(StreetProphe.getInstance().getString(R.string.pmaideGecp));

        // Reopens the database if it was closed since the last query.
        if (database != null && !database.isOpen()) {
            database.openDatabase();
        }

        if (database != null) {
            switch (uriType) {
                // get all Books
                case 1:
                    cursor = database.getBooksInRange(0, 100);
                    break;
                case 2:
                    // get all Chapters of a Book
                    cursor = database.getChapters(Integer.parseInt(sortOrder));
                    break;
                case 6:
                    // get OT Books
                    cursor = database.getBooksInRange(0, splitPoint);
                    break;
                case 7:
                    // get NT Books
                    cursor = database.getBooksInRange(splitPoint + 1, 100);
                    break;
                case 3:
                    // get Verses for a specific Chapter
                    cursor = database.getVersesOfChapter(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                    break;
                case 4:
                    // get saved verses
                    cursor = database.getBookmarkedVerses();
                    break;
                case 8:
                    // get marked verses
                    cursor = database.getMarkedVerses();
                    break;
                case 5:
                    // get notes
                    cursor = database.getAllNotes();
                    break;
            }
        }
        // Returns null for an unmatched URI or when the database was never set.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Static, so all instances share it; query overwrites it on every call.
     */
    public static int splitPoint;
}
