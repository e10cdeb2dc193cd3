/*
 * Binds cursor columns to a verse row's views through SimpleCursorAdapter. Each time a row view is
 * inflated, it looks those views up once and stores them in a VerseViewHolder as the row's tag.
 * Code that later handles the row reads the holder from the tag instead of searching the view tree
 * again.
 */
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
 * The reader's verse rows: binds the from/to columns and keeps each row's views in a
 * {@link VerseViewHolder} set as the row's tag.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        // Only newly inflated rows get a holder here; recycled rows keep the one set when they
        // were made.
        row.setTag(new VerseViewHolder(row));
        return row;
    }

    public static class VerseViewHolder {
        public TextView verseText;
        public TextView numberText;
        public TextView commentText;
        public TextView noteText;
        public TextView titleText;
        public ImageView menuButton;
        public ImageView shareButton;

        /**
         * If an id is absent from the row's layout, its field stays null, because findViewById
         * returns null for it.
         */
        public VerseViewHolder(View row) {
            verseText = row.findViewById(R.id.rrejoicReasone);
            numberText = row.findViewById(R.id.lgeneratExpres);
            commentText = row.findViewById(R.id.verse_comment);
            noteText = row.findViewById(R.id.pcleaveReturn);
            titleText = row.findViewById(R.id.verse_title);
            menuButton = row.findViewById(R.id.verse_menu);
            shareButton = row.findViewById(R.id.verse_share);
        }
    }
}
