package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * A cursor adapter whose rows keep a ViewHolder as their tag; the holder's title is the view the
 * first column is bound to.
 */
public class CursorListAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView title;
    }

    /** Told of the rows a screen picks. */
    public interface Listener {
    }

    private final int titleId;

    public CursorListAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
        titleId = to[0];
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.title = view.findViewById(titleId);
        view.setTag(holder);
        return view;
    }
}
