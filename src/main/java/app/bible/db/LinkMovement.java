/*
 * Handles touches on text that contains scripture links. On finger release it finds the URLSpan
 * under the touch point. For links starting with "B" it parses book, chapter and verse, resolves
 * them through the BibleDatabase held by BaseActivity, stores the last position in preferences and
 * opens ChapterActivity. All other events, including links that do not start with "B", go to a
 * gesture detector instead of the default link handling.
 */
package app.bible.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import jallara.sermons.BaseActivity;
import jallara.sermons.StreetProphe;
import jallara.sermons.activity.ChapterActivity;

public class LinkMovement extends LinkMovementMethod {

    private static LinkMovement instance;

    /**
     * Reports flings as consumed and ignores long presses. Its result is what onTouchEvent returns
     * for every event that is not handled as a link.
     */
    final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    });

    public static LinkMovement getInstance() {
        // The instance is created lazily on the first call, and the null check is not
        // synchronized.
        if (instance == null) {
            instance = new LinkMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        //On finger release, open a tapped scripture link; otherwise the gesture detector handles the event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //Get the event's coordinates and offset them by the widget's position.
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to text-layout coordinates by subtracting padding and
            // adding scroll. For example, a touch at y=50 with 10 padding and 200 scrolled maps to
            // y=240.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            //Get the link that was clicked.
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A zero-length range returns the spans that cover the touched character offset; only
            // the first one is used.
            URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);

            if (links.length != 0) {
                //Handle the click.
                URLSpan span = links[0];
                final String link = span.getURL();

                if (link.startsWith("B")) {
                    Context context = StreetProphe.getAppContext();
                    BaseActivity base = BaseActivity.getInstance();

                    BibleDatabase bibleDb = base.database;
                    SharedPreferences prefs = base.getPreferences(context);

                    if (bibleDb == null) {
                        // Opens the database when BaseActivity does not hold one yet.
                        bibleDb = base.initDatabase(context);
                    }

                    // The link must have the form "B:<book number> <chapter>:<verse>", with an
                    // optional "-<end verse>". For example, "B:43 3:16-18" gives book number 43,
                    // chapter 3 and verse 16. A link that lacks any of these parts throws.
                    String[] scriptureSplit = link.split(" ");
                    String[] bookParts = scriptureSplit[0].split(":");
                    String link_chapter = scriptureSplit[1];
                    String[] chapAndVerse = link_chapter.split(":");
                    int chapter_int = Integer.parseInt(chapAndVerse[0]);
                    int verse = Integer.parseInt(chapAndVerse[1].split("-")[0]);
                    String bookName = bibleDb.getBookNameByNumber(Integer.parseInt(bookParts[1]));
                    int book_code = bibleDb.getBookId(Integer.parseInt(bookParts[1]));
                    int allChapters = bibleDb.getChapterCount(book_code);

                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    // Remembers the chapter for each book name, and the code of the last book
                    // opened.
                    prefsEdit.putString("last" + bookName, String.valueOf(chapter_int));
                    prefsEdit.putInt("lastBook", book_code);
                    prefsEdit.apply();

                    Intent intent = new Intent(context, ChapterActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Book", book_code);
                    intent.putExtra("Chap", chapter_int);
                    intent.putExtra("Ver", verse);
                    intent.putExtra("ChapQuant", allChapters);
                    intent.putExtra("BookName", bookName);
                    context.startActivity(intent);

                    return true;
                }
            }
        }
        return gestureDetector.onTouchEvent(event);
    }
}
