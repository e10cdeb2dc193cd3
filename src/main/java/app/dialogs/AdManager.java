/*
 * Shows a single-choice grid of books from the database with the current book checked. Tapping a
 * book saves it as "lastBook", opens the chapters screen and releases the dialog. The enum
 * singleton keeps the dialog, cursor and adapter of the latest call in fields. dismissAndRelease,
 * the dismiss listener and the adapter's getView all read these fields when they run.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.db.BibleDatabase;

import jallara.sermons.BaseActivity;
import jallara.sermons.R;
import jallara.sermons.activities.ChaptersActivity;
import adapters.CursorListAdapter;

public enum AdManager {
    INSTANCE;
    /**
     * These fields are overwritten by each showBookPicker call. Listeners read them when an event
     * fires, not when the listener was created.
     */
    private Dialog dialog;
    private Cursor cursor;
    private CursorListAdapter adapter;

    /**
     * Detaches the cursor from the adapter before closing it, then dismisses and forgets the
     * dialog. Dismissing also runs the dismiss listener, which repeats the detach and close. The
     * cursor and adapter fields stay set.
     */
    public void dismissAndRelease() {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    public void showBookPicker(final Context context, final int selected) {
        // The cast requires an AppCompatActivity context; any other Context throws
        // ClassCastException.
        final Activity actv = (AppCompatActivity) context;

        final BaseActivity act = BaseActivity.getInstance();

        // Uses the database shared through BaseActivity, creating it on first use.
        BibleDatabase repository = act.database;
        if (repository == null) {
            repository = act.initDatabase(context);
        }
        // The cursor stays open until dismissAndRelease or the dismiss listener closes it.
        cursor = repository.getBooksInRange(0, 100);

        final SharedPreferences preferences = act.getPreferences(context);
        dialog = new Dialog(context, R.style.tstwnhGyhsi);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fejdx_tabern, null);
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // The minimum height shrinks as scaled density grows. For example, 4000 / 2.0 gives 2000
        // px, and 4000 / 3.0 truncates to 1333 px.
        int minHeight = (int) (4000 / scale);
        layout.setMinimumHeight(minHeight);
        dialog.setContentView(layout);
        // Runs on every dismissal, including a back press and the close button, so the cursor is
        // freed even when no book was picked.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adapter != null) {
                    adapter.swapCursor(null);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        });

        // The desired columns to be bound
        String[] columns = new String[] { "nombre" };
        // the XML defined views which the data will be bound to
        int[] to = new int[] { R.id.hahiahMaket };

        final GridView list = (GridView) layout.findViewById(R.id.nfirstbLazar);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter starts without data; the books cursor is attached later through
        // swapCursor(cursor).
        adapter = new CursorListAdapter(
                context,
                R.layout.stree_sacrif,
                null,
                columns,
                to,
                0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The enum's adapter field is assigned only once construction returns, hence the
                // null check. The row whose item id, narrowed to int, equals selected is marked
                // checked, so the current book shows as chosen.
                if (adapter != null) {
                    if ((int) adapter.getItemId(position) == selected) {
                        list.setItemChecked(position, true);
                    }
                }
                return row;
            }
        };

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped row's tag must be the adapter's ViewHolder, whose title text becomes
                // the book name passed on.
                CursorListAdapter.ViewHolder holder = (CursorListAdapter.ViewHolder) v.getTag();
                String bookNameSelected = holder.title.getText().toString();
                SharedPreferences.Editor editor = preferences.edit();
                // Stores the tapped row id, narrowed to int, and writes it asynchronously with
                // apply.
                editor.putInt("lastBook", (int) id);
                editor.apply();
                v.setSelected(true);

                Intent intent = new Intent(context, ChaptersActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The chapters screen receives the book id as "Book" and its displayed name as
                // "BookName".
                intent.putExtra("Book", (int) (id));
                intent.putExtra("BookName", bookNameSelected);

                context.startActivity(intent);
                dismissAndRelease();
            }
        });
        adapter.swapCursor(cursor);
        list.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the grid has laid out. It scrolls to two positions
                // before selected; for example, selected 10 scrolls to position 8.
                list.setSelection(selected - 2);
            }
        });

        ImageView closeButton = (ImageView) layout.findViewById(R.id.bijpzxRhtwu);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog field may already be null if dismissAndRelease ran.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The dialog is not shown on a finishing activity; the books cursor is released at once.
        if (!actv.isFinishing()) {
            dialog.show();
        } else {
            dismissAndRelease();
        }
    }
}
