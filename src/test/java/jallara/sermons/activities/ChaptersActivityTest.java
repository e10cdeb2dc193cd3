/*
 * Robolectric tests of ChaptersActivity, the chapter grid of one book: how the last chapter read
 * is drawn, taps into ChapterActivity, the title's book picker, the options menu and back.
 * chapters() builds the screen with the Book, BookName and "npreveMjbf" extras. grid() waits on
 * DataRule.await for an exact chapter count, and started intents are read through
 * MainActivityTest.nextStarted.
 */
package jallara.sermons.activities;

import static app.bible.db.DataRule.await;
import static jallara.sermons.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.bible.db.DataRule;
import jallara.sermons.MainActivity;
import jallara.sermons.R;
import jallara.sermons.activity.ChapterActivity;

@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {

    @Before
    public void setUp() {
        DataRule.install();
    }

    /**
     * Book is the 1-based book number, and source goes into the "npreveMjbf" extra unchanged.
     */
    static ChaptersActivity chapters(int book, String name, String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChaptersActivity.class)
                .putExtra("Book", book).putExtra("BookName", name).putExtra("npreveMjbf", source);
        return Robolectric.buildActivity(ChaptersActivity.class, intent).setup().get();
    }

    static GridView grid(ChaptersActivity chapters, int rows) {
        GridView grid = chapters.findViewById(R.id.chapters_grid);
        // Waits for the exact count, e.g. 3 chapters for book 43 in this data.
        await(() -> grid.getAdapter().getCount() == rows);
        return grid;
    }

    @Test
    public void tappingAChapterOpensTheReaderAndTheLastOneReadIsDrawnAsCurrent() {
        // The key is "last" followed by the book name, holding the last chapter read as a string,
        // here chapter 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE)
                .edit().putString("lastJohn", "2").apply();
        ChaptersActivity chapters = chapters(43, "John", "Main");
        GridView grid = grid(chapters, 3);
        // Position 1 is chapter 2, the stored value, so that cell is checked and its number is
        // drawn white.
        View second = grid.getAdapter().getView(1, null, grid);
        assertTrue(grid.isItemChecked(1));
        TextView number = second.findViewById(R.id.chapter_number);
        assertEquals(chapters.getResources().getColor(android.R.color.white), number.getCurrentTextColor());
        View third = grid.getAdapter().getView(2, null, grid);
        // Tapping position 2 opens chapter 3. ChapQuant carries the book's chapter count, 3, and
        // Book and BookName pass through.
        grid.performItemClick(third, 2, grid.getAdapter().getItemId(2));
        Intent reader = nextStarted();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("John", reader.getStringExtra("BookName"));
    }

    // the plain chapter cell as the grid draws it at night (the current and selected cells keep white on their colours)
    @Test
    public void atNightAPlainChapterIsLightTextOnADarkCell() {
        // A copy of the application's configuration with night mode on. Inflating item_chapter
        // through a context made from it picks the night resources without any activity.
        android.content.res.Configuration config = new android.content.res.Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES | android.content.res.Configuration.UI_MODE_TYPE_NORMAL;
        Context night = RuntimeEnvironment.getApplication().createConfigurationContext(config);
        TextView number = (TextView) android.view.LayoutInflater.from(night).inflate(R.layout.item_chapter, null).findViewById(R.id.chapter_number);
        assertEquals(0xFFEEEEEE, number.getCurrentTextColor());
        // The cell background is a GradientDrawable, and its fill colour is read from the
        // ColorStateList's default.
        assertEquals(0xFF424242, ((android.graphics.drawable.GradientDrawable) number.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void theTitleOpensTheBookPickerWhichOpensTheBookTapped() {
        ChaptersActivity chapters = chapters(1, "Genesis", "Main");
        chapters.getSupportActionBar().getCustomView().findViewById(R.id.title_text).performClick();
        // The picker dialog's grid uses the same nfirstbLazar id as the home screen and lists all
        // 66 books.
        GridView books = ShadowDialog.getLatestDialog().findViewById(R.id.nfirstbLazar);
        assertEquals(66, books.getAdapter().getCount());
        books.getAdapter().getView(0, null, books);
        // Book 1, the book open, is the checked cell at position 0.
        assertTrue(books.isItemChecked(0));
        View exodus = books.getAdapter().getView(1, null, books);
        // Position 1 is book 2, "Exodus". The pick starts a new ChaptersActivity and is also
        // written as lastBook.
        books.performItemClick(exodus, 1, books.getAdapter().getItemId(1));
        Intent next = nextStarted();
        assertEquals(ChaptersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("Book", 0));
        assertEquals("Exodus", next.getStringExtra("BookName"));
        assertEquals(2, chapters.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getInt("lastBook", 0));
    }

    @Test
    public void itsMenuGoesHomeAsWellAsToHomesScreens() {
        ChaptersActivity chapters = chapters(1, "Genesis", "Main");
        // menu_home starts MainActivity, and menu_fav starts UntakenAppear from this screen as
        // well.
        org.robolectric.Shadows.shadowOf(chapters).clickMenuItem(R.id.menu_home);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        org.robolectric.Shadows.shadowOf(chapters).clickMenuItem(R.id.menu_fav);
        assertEquals(jallara.sermons.esteemdevou.UntakenAppear.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backFromARememberedChapterGoesHome() {
        ChaptersActivity chapters = chapters(1, "Genesis", "Remember");
        // With "npreveMjbf" set to "Remember", back starts MainActivity and passes "Remember" on
        // in the same extra.
        chapters.onBackPressed();
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Remember", home.getStringExtra("npreveMjbf"));
    }
}
