/*
 * Shows a dialog with a grid of chapters 1 to chapterCount of one book. Tapping a chapter saves it
 * as the book's last chapter, closes the dialog and starts ChapterActivity at that chapter. The
 * single enum instance keeps only the dialog from the latest show call and dismisses any earlier
 * one first.
 */
package controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.bible.db.AppUtils;

import jallara.sermons.R;
import jallara.sermons.activity.ChapterActivity;

/**
 * Enum singleton. The chapter picker of the reader: a grid of the book's chapters; a tap opens the
 * reader at that chapter. The dialog belongs to the latest show call.
 */
public enum ChapterPickerController {
    INSTANCE;
    /**
     * Null when nothing is shown; show sets it and dismiss clears it, so a second dismiss does
     * nothing.
     */
    private Dialog dialog;

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show(final Context context, final int book, final int chapterCount, final String bookName) {
        // Closes the dialog from any earlier call, so the field is not overwritten while that
        // dialog is still open.
        dismiss();
        dialog = new Dialog(context, R.style.tstwnhGyhsi);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fejdx_tabern, null);
        dialog.setContentView(layout);

        List<String> chapters = new ArrayList<>();
        // Labels start at 1; a chapterCount of 0 or less leaves the grid empty.
        for (int chapter = 1; chapter <= chapterCount; chapter++) {
            chapters.add(String.valueOf(chapter));
        }
        GridView grid = layout.findViewById(R.id.nfirstbLazar);
        grid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.stree_sacrif, R.id.hahiahMaket, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0, so tapping position 2 opens chapter 3.
                int chapter = position + 1;
                // Stored as text under "last" plus the book name, so a book named Ruth uses the
                // key lastRuth; apply writes in the background.
                AppUtils.INSTANCE.getPreferences(context).edit().putString("last" + bookName, String.valueOf(chapter)).apply();
                Intent intent = new Intent(context, ChapterActivity.class);
                intent.putExtra("Book", book);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                intent.putExtra("npreveMjbf", "Chap");
                // Closes whatever dialog the singleton holds at this moment and clears the field
                // before the activity starts.
                dismiss();
                context.startActivity(intent);
            }
        });

        ImageView close = layout.findViewById(R.id.bijpzxRhtwu);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Shown for any non-Activity context, but skipped when the Activity is finishing; the
        // dialog stays in the field, so dismiss still reaches it.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
