package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import jallara.sermons.R;

/**
 * The verse rows of the favourites, highlights and notes lists: binds the from-columns to the
 * to-views and keeps a VerseViewHolder as each row's tag.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    /**
     * The row's views. The favourites screen reads them as text, number, chapter, ...; the notes
     * screen reads the same views under its own names, where chapterView is the verse number and
     * numberView the chapter.
     */
    public static class VerseViewHolder {
        public TextView text, number, chapter, book, comment, note;
        public ImageView menuIcon, shareIcon;
        public TextView verseView, chapterView, numberView, bookView, commentView, noteView;
        public ImageView menuButton, shareButton;
    }

    /** The callers pass their flags twice: the second copy changes nothing. */
    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int sameFlags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        VerseViewHolder holder = new VerseViewHolder();
        holder.text = holder.verseView = row.findViewById(R.id.rrejoicReasone);
        holder.number = holder.chapterView = row.findViewById(R.id.uthirsCarbunc);
        holder.chapter = holder.numberView = row.findViewById(R.id.egileadExhor);
        holder.book = holder.bookView = row.findViewById(R.id.zseparatBlessin);
        holder.comment = holder.commentView = row.findViewById(R.id.verse_comment);
        holder.note = holder.noteView = row.findViewById(R.id.pcleaveReturn);
        holder.menuIcon = holder.menuButton = row.findViewById(R.id.verse_menu);
        holder.shareIcon = holder.shareButton = row.findViewById(R.id.verse_share);
        row.setTag(holder);
        return row;
    }
}
