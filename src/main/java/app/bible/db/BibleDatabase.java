/*
 * Provides access to a bundled Bible database: it puts the asset file in place, adds a blessing
 * table from a script, and answers queries about books, verses, notes, marks, bookmarks,
 * commentary and subheadings. startInit checks the on-disk file and the "isUpgraded" preference,
 * then either marks the app initialized at once or runs InitTask to copy the asset or apply the
 * script. Later calls share one SQLiteDatabase handle, opened by openDatabase under a reference
 * count and closed by closeDatabase. Book names, ids, numbers and chapter counts are cached in
 * SharedPreferences after their first lookup, and stored text passes through prefsHelper.decrypt
 * with StreetProphe.key before it is returned.
 */
package app.bible.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import jallara.sermons.R;
import jallara.sermons.StreetProphe;

/**
 * One shared instance, reached through getInstance, keeps the handle and the caches; its query
 * methods use the database field as it stands, so callers open it first.
 */
public class BibleDatabase extends SQLiteOpenHelper {

	private static final java.lang.String DATABASE_NAME = "bible.db";
	private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
	private final AppUtils prefsHelper = AppUtils.INSTANCE;
	private static BibleDatabase instance;
	/**
	 * Counts nested openDatabase calls: the file is opened when the count goes from 0 to 1 and
	 * closed when it falls back to 0.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	/**
	 * The shared handle; it stays null until an open succeeds, and every query method reads it.
	 */
	private SQLiteDatabase database;
	/**
	 * Copy of the "isUpgraded" preference; runBlessScript and getDailyBlessing reload it before
	 * use because InitTask may change it on another thread.
	 */
	private boolean upgraded;
	private SharedPreferences prefs;
	private Context context;
	/**
	 * Full path of the database file, derived from getDatabasePath, so the direct opens and the
	 * asset copy all target the same file the helper would use.
	 */
	private String path;

	/**
	 * Reads the upgraded flag and the shared StreetProphe.key from preferences, then creates the
	 * database directory so the asset copy can write the file there.
	 */
	public BibleDatabase(final Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
		this.prefs = this.prefsHelper.getPreferences(context);
		this.upgraded = this.prefs.getBoolean("isUpgraded", false);
		StreetProphe.key = this.prefs.getString("mwonderfZjnuv", "DEFAULT");
		final File file = context.getDatabasePath(DATABASE_NAME);
		if (file != null) {
			this.path = file.toString();
			file.getParentFile().mkdirs();
		}
	}

	/**
	 * Returns false when the file is missing, is a directory, or fails to open read-write with an
	 * SQLiteException; any other exception reaches the caller.
	 */
	private boolean isDatabaseValid() {
		boolean isValid = true;
		SQLiteDatabase db = null;
		try {
			final File dbFile = new File(this.path);
			if (!dbFile.exists()) {
				return false;
			}
			if (dbFile.isDirectory()) {
				return false;
			}
			db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READWRITE);
			db.setLocale(Locale.getDefault());
			db.setLockingEnabled(true);
			// Opening here also stamps user_version 1, which matches the version passed to the
			// helper constructor.
			db.setVersion(1);
		} catch (SQLiteException e) {
			this.logger.logEvent(this.context, "DB Helper", "Db exists?", "Error: " + e);
		}
		if (db != null) {
			db.close();
		}
		if (db == null) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Synchronized lazy creation; only the first call's context is kept, and later contexts are
	 * ignored.
	 */
	public static synchronized BibleDatabase getInstance(final Context context) {
		if (instance == null) {
			instance = new BibleDatabase(context);
		}
		return instance;
	}

	/**
	 * Fast path when the file opens and the script was already applied; otherwise the copy or the
	 * script runs on a background thread, and initialization is flagged only in onPostExecute.
	 */
	public void startInit() {
		if (this.isDatabaseValid() && this.upgraded) {
			this.prefs.edit().putBoolean("donwardZeruia", true).apply();
			StreetProphe.initialized = true;
		} else {
			new InitTask(this).execute();
		}
	}

	/**
	 * Creates the bless table and runs every line of the bless.sql asset inside one transaction,
	 * setting "isUpgraded" only when all lines succeed.
	 */
	private void runBlessScript() {
		this.upgraded = this.prefs.getBoolean("isUpgraded", false);
		if (!this.upgraded) {
			try {
				this.openDatabase();
				// If any statement throws, the transaction ends without being marked successful,
				// so the table creation and all inserted rows roll back together.
				this.database.beginTransactionNonExclusive();
				this.database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
				final InputStream inputStream = this.context.getResources().getAssets().open("bless.sql");
				final String str = readStream(inputStream);
				// the script holds one SQL statement per line
				final Scanner sc = new Scanner(str);
				while (sc.hasNextLine()) {
					final String statement = sc.nextLine();
					this.database.execSQL(statement);
				}
				sc.close();
				this.database.setTransactionSuccessful();
				// Setting the flag after setTransactionSuccessful means a failed run is retried
				// the next time this method is called.
				this.prefs.edit().putBoolean("isUpgraded", true).apply();
			} catch (IOException | SQLiteException e) {
				this.logger.logEvent(this.context, "DB Helper", "Add update", "Error: " + e);
				e.printStackTrace();
			} finally {
				// Ends the transaction and drops the open count taken above, on success and on
				// failure alike.
				this.database.endTransaction();
				this.closeDatabase();
			}
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text in 2048-char chunks and closes the input stream even if
	 * reading fails.
	 */
	private static String readStream(final InputStream is) throws IOException {
		final Writer writer = new StringWriter();
		final char[] buffer = new char[2048];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return writer.toString();
	}

	/**
	 * Both helper callbacks stay empty because the methods here open the file directly with
	 * SQLiteDatabase.openDatabase rather than through the helper's own open path.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	// only the first of nested callers actually opens the database
	public void openDatabase() {
		// With openCount at 2 after two calls, only the first call opened the file; a failed open
		// is logged and leaves the database field as it was.
		if (this.openCount.incrementAndGet() == 1) {
			try {
				this.database = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READWRITE);
				// Write-ahead logging lets reads proceed while the note, mark and bless updates
				// write.
				this.database.execSQL("PRAGMA journal_mode=WAL;");
			} catch (SQLiteException e) {
				this.logger.logEvent(this.context, "DB Helper", "Open db", "Error: " + e);
			}
		}
	}

	public boolean isOpen() {
		return this.database != null && this.database.isOpen();
	}

	/**
	 * Closes the file only when the count returns to 0, so an inner close does not pull the handle
	 * out from under an outer caller.
	 */
	public void closeDatabase() {
		if (this.openCount.decrementAndGet() == 0 && this.database != null) {
			this.database.close();
		}
	}

	/**
	 * Closes the handle directly whatever openCount holds, then lets the helper close its own
	 * state.
	 */
	@Override
	public synchronized void close() {
		if (this.database != null) {
			this.database.close();
		}
		super.close();
	}

	/**
	 * Overwrites the file at path with the bible.db asset in 1024-byte chunks.
	 */
	private void copyDatabaseFromAssets() {
		try {
			final InputStream databaseInput = this.context.getAssets().open("bible.db");
			final OutputStream databaseOutput = new FileOutputStream(this.path);
			final byte[] buffer = new byte[1024];
			int length;
			while ((length = databaseInput.read(buffer)) > 0) {
				databaseOutput.write(buffer, 0, length);
			}
			databaseOutput.flush();
			databaseOutput.close();
			databaseInput.close();
		} catch (IOException e) {
			this.logger.logEvent(this.context, "DB Helper", "Copy db file", "Error: " + e);
			// Turning the IOException into an Error stops doInBackground before it sets
			// "isUpgraded".
			throw new Error("Problem copying database from resource file: " + e.getMessage());
		}
	}

	/**
	 * Looks up the name by the libros _id, unlike getBookNameByNumber, which keys on book_number;
	 * each caches under its own preference prefix.
	 */
	public String getBookName(final int book) {
		String name = this.prefs.getString("sephesuObedie_" + book, null);
		if (name == null) {
			if (this.database == null || !this.database.isOpen()) {
				this.openDatabase();
			}
			if (this.database != null && this.database.isOpen()) {
				final Cursor c = this.database.rawQuery("SELECT nombre FROM libros WHERE _id = " + book, null);
				if (c != null && c.moveToFirst()) {
					name = this.prefsHelper.decrypt(c.getString(0), StreetProphe.key);
					this.prefs.edit().putString("sephesuObedie_" + book, name).apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return name;
	}

	public String getBookNameByNumber(final int book) {
		// Returns null when there is no cached value and no row exists, or when the database
		// cannot be opened.
		String name = this.prefs.getString("hspiriLambs_" + book, null);
		if (name == null) {
			if (this.database == null || !this.database.isOpen()) {
				this.openDatabase();
			}
			if (this.database != null && this.database.isOpen()) {
				final Cursor c = this.database.rawQuery("SELECT nombre FROM libros WHERE book_number = " + book, null);
				if (c != null && c.moveToFirst()) {
					name = this.prefsHelper.decrypt(c.getString(0), StreetProphe.key);
					this.prefs.edit().putString("hspiriLambs_" + book, name).apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return name;
	}

	public int getBookId(final int book) {
		// Maps a book_number to its libros _id; a cached 0 counts as absent, so a lookup that
		// finds nothing queries again on every call.
		int id = this.prefs.getInt("cbelieUxhkn_" + book, 0);
		if (id == 0) {
			if (this.database == null || !this.database.isOpen()) {
				this.openDatabase();
			}
			if (this.database != null && this.database.isOpen()) {
				final Cursor c = this.database.rawQuery("SELECT _id FROM libros WHERE book_number = " + book, null);
				if (c != null && c.moveToFirst()) {
					id = c.getInt(0);
					this.prefs.edit().putInt("cbelieUxhkn_" + book, id).apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return id;
	}

	/**
	 * Reverse of getBookId: from _id to book_number, with the same rule that 0 means nothing is
	 * cached.
	 */
	public int getBookNumber(final int id) {
		int book = this.prefs.getInt("oransomeInstea_" + id, 0);
		if (book == 0) {
			if (this.database == null || !this.database.isOpen()) {
				this.openDatabase();
			}
			if (this.database != null && this.database.isOpen()) {
				final Cursor c = this.database.rawQuery("SELECT book_number FROM libros WHERE _id = " + id, null);
				if (c != null && c.moveToFirst()) {
					book = c.getInt(0);
					this.prefs.edit().putInt("oransomeInstea_" + id, book).apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return book;
	}

	/**
	 * BETWEEN is inclusive, so start 1 and end 5 return ids 1 to 5; the cursor is left on its
	 * first row and the caller must close it.
	 */
	public Cursor getBooksInRange(final int start, final int end) {
		final String[] columns = { "_id", "nombre" };
		if (this.database == null || !this.database.isOpen()) {
			this.openDatabase();
		}
		Cursor cursor = null;
		if (this.database != null && this.database.isOpen()) {
			cursor = this.database.query("libros", columns, "_id BETWEEN " + start + " AND " + end, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		}
		return cursor;
	}

	/**
	 * Unlike the lookups above, this does not open the database; onPostExecute brackets it with
	 * openDatabase and closeDatabase.
	 */
	public int getBookCount() {
		int count = 0;
		if (this.database != null) {
			final Cursor c = this.database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
			if (c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
			if (c != null) {
				c.close();
			}
		}
		return count;
	}

	/**
	 * Counts distinct capitulo values for the libros _id given; a count of 0 is never treated as
	 * cached.
	 */
	public int getChapterCount(final int book) {
		int count = this.prefs.getInt("rgloriouFlowet_" + book, 0);
		if (count == 0) {
			if (this.database == null || !this.database.isOpen()) {
				this.openDatabase();
			}
			if (this.database != null && this.database.isOpen()) {
				final Cursor c = this.database.rawQuery("SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + book, null);
				if (c != null && c.moveToFirst()) {
					count = c.getInt(0);
					this.prefs.edit().putInt("rgloriouFlowet_" + book, count).apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return count;
	}

	/**
	 * Grouping by capitulo gives one row per chapter, with _id taken from one of that chapter's
	 * verse rows.
	 */
	public Cursor getChapters(final int book) {
		final String[] columns = { "_id", "capitulo" };
		final Cursor cursor = this.database.query("versiculos", columns, "libro = " + book, null, "capitulo", null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor getVerseById(final int id) {
		final String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis" };
		final Cursor cursor = this.database.query("versiculos", columns, "_id = " + id, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Takes a book_number and turns it into the libros _id through getBookId before matching, so
	 * callers pass the number, not the id.
	 */
	public Cursor getVerse(final int book, final int chapter, final int verse) {
		final int bookId = this.getBookId(book);
		final String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		final Cursor cursor = this.database.query("versiculos", columns, "libro = " + bookId + " AND capitulo = " + chapter + " AND numero = " + verse, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Unlike getVerse, the book argument here is matched against libro directly, and each row's
	 * texto is decrypted into an in-memory copy before the source cursor is closed.
	 */
	public Cursor getVersesOfChapter(final int book, final int chapter) {
		// Preferences are fetched again here before reading the verses.
		this.prefs = this.prefsHelper.getPreferences(this.context);
		final MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" });
		final String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		final Cursor c = this.database.query("versiculos", columns, "libro = " + book + " AND capitulo = " + chapter, null, null, null, null);
		if (c != null) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				final String verse = this.prefsHelper.decrypt(c.getString(c.getColumnIndexOrThrow("texto")), StreetProphe.key);
				final int id = c.getInt(c.getColumnIndexOrThrow("_id"));
				final int number = c.getInt(c.getColumnIndexOrThrow("numero"));
				final int chap = c.getInt(c.getColumnIndexOrThrow("capitulo"));
				final int bid = c.getInt(c.getColumnIndexOrThrow("libro"));
				final int bis = c.getInt(c.getColumnIndexOrThrow("bis"));
				final int mark = c.getInt(c.getColumnIndexOrThrow("mark"));
				matrixCursor.addRow(new Object[] { id, number, chap, bid, verse, bis, mark });
			}
			c.close();
		}
		return matrixCursor;
	}

	// returns only the verses of the chapter that match the query, with each match wrapped in highlight markup
	public Cursor searchHighlighted(final int book, final int chapter, final String query) {
		// Both colours are reduced to six hex digits of RGB for the inline style markup.
		int count = 0;
		int foreground = ContextCompat.getColor(this.context, R.color.bbackwaUnright);
		// Masking with 0xFFFFFF drops the alpha byte; toHexString does not pad, so a colour of
		// 0xFF00FF00 becomes "ff00".
		foreground &= 0xFFFFFF;
		final String hexForeground = Integer.toHexString(foreground);
		int background = ContextCompat.getColor(this.context, R.color.dmidiaDropp);
		background &= 0xFFFFFF;
		final String hexBackground = Integer.toHexString(background);
		final MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" });
		final Cursor c = this.getVersesOfChapter(book, chapter);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				final String verse = c.getString(c.getColumnIndexOrThrow("texto"));
				// The query is quoted, so its characters match literally, and (?i) makes the match
				// case-insensitive; $0 puts back the text as it appears in the verse, so "Love"
				// searched as "love" keeps its capital.
				final String highlighted = verse.replaceAll("(?i)" + Pattern.quote(query), "<span style='background-color: #" + hexBackground + "'><font color='#" + hexForeground + "'>" + "$0" + "</font></span>");
				final int id = c.getInt(c.getColumnIndexOrThrow("_id"));
				final int number = c.getInt(c.getColumnIndexOrThrow("numero"));
				final int chap = c.getInt(c.getColumnIndexOrThrow("capitulo"));
				final int bid = c.getInt(c.getColumnIndexOrThrow("libro"));
				final int bis = c.getInt(c.getColumnIndexOrThrow("bis"));
				final int mark = c.getInt(c.getColumnIndexOrThrow("mark"));
				// A verse is kept only if the replacement changed it, that is, only if it
				// contained at least one match.
				if (!highlighted.equals(verse)) {
					cursor.addRow(new Object[] { id, number, chap, bid, highlighted, bis, mark });
					++count;
				}
				c.moveToNext();
			}
			// When no verse matched, the cursor is closed before it is returned, so callers get a
			// closed, empty cursor rather than null.
			if (count == 0) {
				cursor.close();
			}
		}
		return cursor;
	}

	/**
	 * Any mark value other than the string "0" counts as marked, so every colour stored by
	 * toggleMark reads as true.
	 */
	public boolean isMarked(final String id) {
		final String[] columns = { "mark" };
		final String[] args = { id };
		final Cursor cursor = this.database.query("versiculos", columns, "_id = ?", args, null, null, null);
		boolean isMarked = false;
		if (cursor != null && cursor.moveToFirst()) {
			// Mark values are compared as strings, so the stored colour and the unmarked "0" are
			// both read back as text.
			isMarked = !cursor.getString(0).equals("0");
		}
		if (cursor != null) {
			cursor.close();
		}
		return isMarked;
	}

	/**
	 * Stores the given colour when the verse is unmarked and "0" when it is marked, then returns
	 * the new state; the color argument is ignored when unmarking.
	 */
	public boolean toggleMark(final String id, final int color) {
		final ContentValues values = new ContentValues();
		boolean isMarked;
		if (!this.isMarked(id)) {
			values.put("mark", color);
			isMarked = true;
		} else {
			values.put("mark", "0");
			isMarked = false;
		}
		try {
			this.database.beginTransaction();
			this.database.update("versiculos", values, "_id = ?", new String[] { id });
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
		return isMarked;
	}

	/**
	 * Returns "text|date|id" joined with pipes, or null when the verse has no note; a pipe inside
	 * the note text adds extra fields when callers split the result.
	 */
	public String getNoteText(final int book, final int chapter, final int verse) {
		final Cursor c = this.database.rawQuery("SELECT _id,text,date FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);
		String data = null;
		if (c != null && c.moveToFirst()) {
			data = c.getString(1) + "|" + c.getString(2) + "|" + c.getString(0);
		}
		if (c != null) {
			c.close();
		}
		return data;
	}

	/**
	 * Returns 0 when no note exists; saveNote relies on that 0 to choose insert over update.
	 */
	public int findNoteId(final int book, final int chapter, final int verse) {
		final Cursor c = this.database.rawQuery("SELECT _id FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);
		int id = 0;
		if (c != null && c.moveToFirst()) {
			id = c.getInt(0);
		}
		if (c != null) {
			c.close();
		}
		return id;
	}

	/**
	 * Joins each note, in _id order, with its verse through getVerse, using the note's
	 * book_number, and adds the note text and a bracketed, formatted date as two extra columns.
	 */
	public Cursor getAllNotes() {
		final MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date" });
		final String[] columns = { "_id", "book_number", "chapter", "verse", "text", "date" };
		final Cursor note = this.database.query("notas", columns, null, null, null, null, "_id");
		Cursor verse = null;
		if (note != null) {
			for (note.moveToFirst(); !note.isAfterLast(); note.moveToNext()) {
				verse = this.getVerse(note.getInt(note.getColumnIndexOrThrow("book_number")), note.getInt(note.getColumnIndexOrThrow("chapter")), note.getInt(note.getColumnIndexOrThrow("verse")));
				final int id = verse.getInt(verse.getColumnIndexOrThrow("_id"));
				final int number = verse.getInt(verse.getColumnIndexOrThrow("numero"));
				final int chap = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
				final int bid = verse.getInt(verse.getColumnIndexOrThrow("libro"));
				final String text = verse.getString(verse.getColumnIndexOrThrow("texto"));
				final int bis = verse.getInt(verse.getColumnIndexOrThrow("bis"));
				final int mark = verse.getInt(verse.getColumnIndexOrThrow("mark"));
				// formatDate receives the stored "yyyy-MM-dd HH:mm:ss" string, and the result is
				// wrapped in parentheses, as in "(…)".
				final String date = "(" + this.prefsHelper.formatDate(note.getString(note.getColumnIndexOrThrow("date"))) + ")";
				matrixCursor.addRow(new Object[] { id, number, chap, bid, text, bis, mark, note.getString(note.getColumnIndexOrThrow("text")), date });
				verse.close();
			}
			note.close();
		}
		if (verse != null) {
			verse.close();
		}
		return matrixCursor;
	}

	/**
	 * Keeps at most one note per verse: an existing note for the same book, chapter and verse is
	 * overwritten rather than duplicated.
	 */
	public void saveNote(final int book, final int chapter, final int verse, final String text) {
		// The default locale is used for formatting, so the stored date string depends on the
		// device's locale setting.
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		final Date date = new Date();
		final int noteId = this.findNoteId(book, chapter, verse);
		final ContentValues values = new ContentValues();
		values.put("book_number", book);
		values.put("chapter", chapter);
		values.put("verse", verse);
		values.put("text", text);
		values.put("date", df.format(date));
		// on success the transaction is ended once after the branch
		if (noteId == 0) {
			try {
				this.database.beginTransaction();
				this.database.insert("notas", null, values);
				this.database.setTransactionSuccessful();
			} catch (Throwable e) {
				this.database.endTransaction();
				throw e;
			}
		} else {
			try {
				this.database.beginTransaction();
				this.database.update("notas", values, "_id = " + noteId, null);
				this.database.setTransactionSuccessful();
			} catch (Throwable e) {
				this.database.endTransaction();
				throw e;
			}
		}
		this.database.endTransaction();
	}

	/**
	 * Deletes by note id inside its own transaction; an id with no row deletes nothing.
	 */
	public void deleteNote(final int noteId) {
		try {
			this.database.beginTransaction();
			this.database.delete("notas", "_id = " + noteId, null);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	/**
	 * Any nonzero mark counts, matching the rule in isMarked; the cursor starts on its first row.
	 */
	public Cursor getMarkedVerses() {
		final String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		final Cursor cursor = this.database.query("versiculos", columns, "mark != 0", null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Bookmarks are rows where bis equals 1, the value toggleBookmark writes.
	 */
	public Cursor getBookmarkedVerses() {
		final String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		final Cursor cursor = this.database.query("versiculos", columns, "bis = 1", null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Only the exact string "1" counts as bookmarked.
	 */
	public boolean isBookmarked(final String id) {
		final String[] columns = { "bis" };
		final String[] args = { id };
		final Cursor cursor = this.database.query("versiculos", columns, "_id = ?", args, null, null, null);
		boolean isBookmarked = false;
		if (cursor != null && cursor.moveToFirst()) {
			isBookmarked = cursor.getString(0).equals("1");
		}
		if (cursor != null) {
			cursor.close();
		}
		return isBookmarked;
	}

	/**
	 * Flips bis between "1" and "0" and returns the new state.
	 */
	public boolean toggleBookmark(final String id) {
		final ContentValues values = new ContentValues();
		boolean isBookmarked;
		if (!this.isBookmarked(id)) {
			values.put("bis", "1");
			isBookmarked = true;
		} else {
			values.put("bis", "0");
			isBookmarked = false;
		}
		try {
			this.database.beginTransaction();
			this.database.update("versiculos", values, "_id = ?", new String[] { id });
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
		return isBookmarked;
	}

	// picks the least-sent blessing verse at random and increments its sent counter
	public ArrayList<String> getDailyBlessing() {
		// On success the list holds five strings in this order: verse number, libros id, chapter,
		// book name and decrypted verse text.
		final ArrayList<String> blessing = new ArrayList<>();
		this.upgraded = this.prefs.getBoolean("isUpgraded", false);
		if (this.database != null) {
			// Both the flag and the table must be present; when the flag is set but the table is
			// missing, the else branch runs the script and this call returns an empty list.
			if (this.upgraded && this.tableExists(this.database, "bless")) {
				try {
					// Sorting by sent and then by RANDOM() picks uniformly among the rows sent the
					// fewest times, so every blessing is used once before any is used twice.
					final Cursor c = this.database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
					Cursor cursor = null;
					if (c != null && c.moveToFirst()) {
						// Bless columns by position: 0 id, 1 book, 2 chapter, 3 verse, 4 sent; the
						// verse column is TEXT but is read with getInt.
						final int bookNumber = c.getInt(1);
						final int chapter = c.getInt(2);
						final int verse = c.getInt(3);
						// The bless row stores a book number, which getVerse converts to the
						// libros id.
						cursor = this.getVerse(bookNumber, chapter, verse);
						if (cursor != null && cursor.moveToFirst()) {
							// Values are read as strings even where the column is numeric, so the
							// list holds only text.
							blessing.add(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
							blessing.add(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
							blessing.add(cursor.getString(cursor.getColumnIndexOrThrow("capitulo")));
							final int bid = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
							blessing.add(this.getBookName(bid));
							final String verseText = this.prefsHelper.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("texto")), StreetProphe.key);
							blessing.add(verseText);
							final ContentValues values = new ContentValues();
							// Raises the counter of the chosen row by one, so next time the
							// least-sent ordering moves on to other rows; the update happens only
							// after a verse was found.
							values.put("sent", c.getInt(4) + 1);
							final String[] args = { String.valueOf(c.getInt(0)) };
							try {
								this.database.beginTransaction();
								this.database.update("bless", values, "id=?", args);
								this.database.setTransactionSuccessful();
							} finally {
								this.database.endTransaction();
							}
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					if (c != null) {
						c.close();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// retry with another random pick, at most 10 times over the app's lifetime
				if (blessing.isEmpty() && ++StreetProphe.retryCount < 10) {
					return this.getDailyBlessing();
				}
			} else {
				// When the flag is unset but the table already exists, nothing is run and an empty
				// list is returned.
				if (!this.tableExists(this.database, "bless")) {
					this.runBlessScript();
				}
				return blessing;
			}
		}
		return blessing;
	}

	/**
	 * Looks the name up in sqlite_master with a bound argument, so the name is matched exactly and
	 * any table of that name counts.
	 */
	public boolean tableExists(final SQLiteDatabase db, final String tableName) {
		final String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		final Cursor cursor = db.rawQuery(query, new String[] { tableName });
		boolean tableExists = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				tableExists = true;
			}
			cursor.close();
		}
		return tableExists;
	}

	/**
	 * Returns null when the comentarios table is absent or has no row starting at this book,
	 * chapter and verse.
	 */
	public String getCommentary(final int book, final int chapter, final int verse) {
		String commentary = null;
		if (this.tableExists(this.database, "comentarios")) {
			final Cursor cursor = this.database.rawQuery("SELECT text FROM comentarios WHERE book_number = " + book + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse, null);
			if (cursor != null && cursor.moveToFirst()) {
				commentary = this.prefsHelper.decrypt(cursor.getString(0), StreetProphe.key);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return commentary;
	}

	public String getSubheading(final int book, final int chapter, final int verse) {
		// Creating the table when it is missing lets the query below run against an empty table
		// instead of failing, so the result is null.
		this.database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
		final Cursor cursor = this.database.rawQuery("SELECT subheading FROM cabezales WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);
		String subHeading = null;
		if (cursor != null && cursor.moveToFirst()) {
			subHeading = this.prefsHelper.decrypt(cursor.getString(0), StreetProphe.key);
		}
		if (cursor != null) {
			cursor.close();
		}
		return subHeading;
	}

	/**
	 * Runs the slow copy or the script off the main thread, then records initialization back on
	 * the main thread.
	 */
	private class InitTask extends AsyncTask<Void, Void, Void> {
		private final WeakReference<BibleDatabase> instance;

		InitTask(final BibleDatabase instance) {
			this.instance = new WeakReference<>(instance);
		}

		@Override
		protected Void doInBackground(final Void... params) {
			// A missing or unopenable file is replaced by the asset copy and marked upgraded
			// without running the script; a file that opens gets the script instead.
			if (!BibleDatabase.this.isDatabaseValid()) {
				BibleDatabase.this.copyDatabaseFromAssets();
				BibleDatabase.this.prefs.edit().putBoolean("isUpgraded", true).apply();
			} else {
				BibleDatabase.this.runBlessScript();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// These flags are set even when the script failed, since runBlessScript only logs its
			// errors.
			BibleDatabase.this.prefs.edit().putBoolean("donwardZeruia", true).apply();
			StreetProphe.initialized = true;
			// The book total is computed once; while the stored value is 0 it is recounted after
			// each initialization.
			if (BibleDatabase.this.prefs.getInt("bookTotal", 0) == 0) {
				BibleDatabase.this.openDatabase();
				BibleDatabase.this.prefs.edit().putInt("bookTotal", BibleDatabase.this.getBookCount()).apply();
				BibleDatabase.this.closeDatabase();
			}
		}
	}
}
