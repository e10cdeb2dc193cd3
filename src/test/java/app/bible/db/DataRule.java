package app.bible.db;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jallara.sermons.BaseActivity;
import jallara.sermons.StreetProphe;

// Each test gets a fresh app folder: forget the database of the test before and install bible.db anew.
public final class DataRule {
    private DataRule() {
    }

    public static BibleDatabase install() {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        BibleDatabase database = BibleDatabase.getInstance(context);
        database.startInit();
        awaitInstall();
        return database;
    }

    public static void reset() {
        try {
            Field instance = BibleDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // the note editor and the link handler reach the database through BaseActivity's own singleton
            Field base = BaseActivity.class.getDeclaredField("sInstance");
            base.setAccessible(true);
            base.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        StreetProphe.initialized = false;
        StreetProphe.retryCount = 0;
    }

    private static SQLiteDatabase open() {
        Context context = RuntimeEnvironment.getApplication();
        return SQLiteDatabase.openDatabase(context.getDatabasePath("bible.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static void execute(String sql, Object... args) {
        SQLiteDatabase db = open();
        db.execSQL(sql, args);
        db.close();
    }

    // a count read straight from the installed file
    public static int count(String sql) {
        SQLiteDatabase db = open();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    // idles the main looper, its clock moving on, until the condition holds: loaders, Volley and the
    // install work on their own threads and answer on the main looper
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    public static void awaitInstall() {
        long deadline = System.currentTimeMillis() + 10000;
        while (!StreetProphe.initialized && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("bible.db installed", StreetProphe.initialized);
    }
}
