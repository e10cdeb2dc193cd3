/*
 * Tests the AnotheEntreat screen's verse title, text and buttons. Random mode picks a verse from
 * the bless table, another verse comes on request, and the verse survives a recreate; daily mode
 * shows a verse from intent extras. Clicking the verse opens ChapterActivity with the verse's
 * place. The share button targets a particular package only when it is installed. title() idles
 * the main looper before reading R.id.gjhdezCountry, so verses loaded through posted work are
 * already shown.
 */
package jallara.sermons.esteemdevou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.bible.db.BibleDatabase;
import app.bible.db.DataRule;
import jallara.sermons.R;
import jallara.sermons.activity.ChapterActivity;

@RunWith(RobolectricTestRunner.class)
public class AnotheEntreatTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String title(AnotheEntreat screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(R.id.gjhdezCountry)).getText().toString();
    }

    @Test
    public void theRandomScreenShowsAVerseOfTheDailyBlessingAndAnotherOnRequest() {
        BibleDatabase database = DataRule.install();
        // Every bless row but those of book 20 chapter 3 is marked sent once, leaving that chapter
        // least sent, so the random screen shows "Exodus 3:2" rather than a verse drawn by chance.
        DataRule.execute("UPDATE bless SET sent = 1 WHERE NOT (book = 20 AND chapter = 3)");
        AnotheEntreat screen = Robolectric.buildActivity(AnotheEntreat.class,
                new Intent(app, AnotheEntreat.class).putExtra("npreveMjbf", "Random")).setup().get();
        assertEquals("Exodus 3:2", title(screen));
        // sent once more than the others now, so the least sent is another verse (not a tie drawn at random)
        DataRule.execute("UPDATE bless SET sent = 2 WHERE book = 20 AND chapter = 3");

        // onathanMindful given the R.id.ywhensoeZqgo view asks for another verse.
        screen.onathanMindful(screen.findViewById(R.id.ywhensoeZqgo));
        String other = title(screen);
        assertNotEquals("Exodus 3:2", other);

        // the reader opens at the new verse, with its own book's chapter count
        screen.findViewById(R.id.ytheseHither).performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        int book = reader.getIntExtra("Book", 0);
        // The book name, chapter and verse extras put together must equal the title the screen
        // showed.
        assertEquals(other, reader.getStringExtra("BookName") + " " + reader.getIntExtra("Chap", 0) + ":" + reader.getIntExtra("Ver", 0));
        // ChapQuant must equal the database's chapter count for the book in the Book extra.
        assertEquals(database.getChapterCount(book), reader.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void aRecreatedRandomScreenKeepsItsVerse() {
        DataRule.install();
        ActivityController<AnotheEntreat> screen = Robolectric.buildActivity(AnotheEntreat.class,
                new Intent(app, AnotheEntreat.class).putExtra("npreveMjbf", "Random")).setup();
        String shown = title(screen.get());
        // recreate destroys and rebuilds the activity, so an equal title shows that the verse is
        // kept across the rebuild and not drawn again.
        screen.recreate();
        assertEquals(shown, title(screen.get()));
    }

    @Test
    public void theDailyVerseIsShownFromItsExtras() {
        DataRule.install();
        // The title is built from b_name, c_number and v_number, here "Genesis 1:3", and v_text is
        // shown in quotes.
        Intent daily = new Intent(app, AnotheEntreat.class).putExtra("npreveMjbf", "Daily").putExtra("v_text", "Let there be light")
                .putExtra("b_name", "Genesis").putExtra("v_number", 3).putExtra("c_number", 1).putExtra("b_id", 1)
                .putExtra("ChapQuant", 3).putExtra("imgBg", 2);
        AnotheEntreat screen = Robolectric.buildActivity(AnotheEntreat.class, daily).setup().get();
        assertEquals("Genesis 1:3", title(screen));
        assertEquals("\"Let there be light\"", ((TextView) screen.findViewById(R.id.ytheseHither)).getText().toString());
    }

    @Test
    public void shareGoesToTheAppItNamesWhenInstalledElseToAnyApp() {
        DataRule.install();
        AnotheEntreat screen = Robolectric.buildActivity(AnotheEntreat.class,
                new Intent(app, AnotheEntreat.class).putExtra("npreveMjbf", "Random")).setup().get();
        // With the named package not installed, the chooser's inner intent has no package, so any
        // app that accepts it can take the share.
        screen.onathanMindful(screen.findViewById(R.id.ochrisMizpe));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(null, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        android.content.pm.PackageInfo whatsapp = new android.content.pm.PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once that package is installed, the same button targets it with an ACTION_SEND intent,
        // still inside a chooser.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        screen.onathanMindful(screen.findViewById(R.id.ochrisMizpe));
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }
}
