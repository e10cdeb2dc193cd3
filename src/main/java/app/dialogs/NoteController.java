/*
 * Opens a dialog for one verse showing its book, chapter, number and decrypted text, along with
 * any stored note. The user can save, delete or cancel. The verse fields are read from the cursor
 * once while the dialog is built. One return intent, whose target screen is chosen by type, is
 * prepared in advance and shared by the save and delete handlers; each adjusts it, starts it and
 * then releases the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.db.BibleDatabase;

import jallara.sermons.BaseActivity;
import jallara.sermons.R;
import jallara.sermons.StreetProphe;
import jallara.sermons.activities.HighlightsActivity;
import jallara.sermons.activity.ChapterActivity;
import jallara.sermons.esteemdevou.UntakenAppear;
import jallara.sermons.screens.NotesActivity;

/**
 * Dialog manager to show, edit, save and remove verse notes.
 * Usage: NoteController.INSTANCE.showNoteDialog(context, verseId, type)
 */
public enum NoteController {
	INSTANCE;

	private Dialog dialog;
	/**
	 * Set only when a stored note is loaded, and left unchanged for verses without a note, whose
	 * delete button is disabled.
	 */
	private int noteId = 0;

	private Cursor cursor;
	private BibleDatabase repository;

	/**
	 * Closes the verse cursor, then dismisses and forgets the dialog. Dismissing also runs the
	 * dismiss listener, which closes the cursor again.
	 */
	public void release() {
		if (cursor != null) {
			cursor.close();
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}

	/**
	 * Show the note editor dialog for the verse with the given ID.
	 * 
	 * @param context activity context
	 * @param verseId database id of the verse to edit
	 * @param type origin screen identifier to determine intent to return to
	 */
	public void showNoteDialog(final Context context, final int verseId, final int type) {
		// The cast requires an AppCompatActivity context; any other Context throws
		// ClassCastException.
		final Activity actv = (AppCompatActivity) context;
		final BaseActivity act = BaseActivity.getInstance();

		repository = act.database;
		if (repository == null) {
			repository = act.initDatabase(context);
		}
		// The reads below never move the cursor, so it has to be positioned on the verse row when
		// it is returned.
		cursor = repository.getVerseById(verseId);

		dialog = new Dialog(context, R.style.tstwnhGyhsi);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cursor != null) {
					cursor.close();
				}
			}
		});

		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.eshtaul_people, null);
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// For example, 3000 / 2.0 gives a minimum height of 1500 px.
		int minHeight = (int) (3000 / scale);
		layout.setMinimumHeight(minHeight);

		final String verseNumber = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
		// The book, chapter and verse columns are read as text and parsed, so a non-numeric value
		// throws NumberFormatException.
		final int bookSelected = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
		final String chapterSelected = cursor.getString(cursor.getColumnIndexOrThrow("capitulo"));
		final String bookNameSelected = repository.getBookName(bookSelected);
		// Notes are keyed by getBookNumber of the book column plus chapter and verse, and saveNote
		// uses the same key.
		final int bookId = repository.getBookNumber(bookSelected);
		// The stored verse text is decrypted with StreetProphe.key before display.
		String verseText = act.settings.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("texto")), StreetProphe.key);
		// A null result means the verse has no note, which selects the branch below.
		String noteValue = repository.getNoteText(bookId, Integer.parseInt(chapterSelected), Integer.parseInt(verseNumber));

		TextView verseTextView = (TextView) layout.findViewById(R.id.rrejoicReasone);
		TextView verseNumberView = (TextView) layout.findViewById(R.id.uthirsCarbunc);
		TextView chapterView = (TextView) layout.findViewById(R.id.egileadExhor);
		TextView bookNameView = (TextView) layout.findViewById(R.id.zseparatBlessin);
		final EditText editText = (EditText) layout.findViewById(R.id.pcleaveReturn);
		TextView dateView = (TextView) layout.findViewById(R.id.kephodHills);

		Button butt_okay = (Button) layout.findViewById(R.id.ok);
		Button butt_cancel = (Button) layout.findViewById(R.id.cancel);
		Button butt_delete = (Button) layout.findViewById(R.id.delete);

		ImageView closeButton = (ImageView) layout.findViewById(R.id.bijpzxRhtwu);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override 
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		// Shows a Done action on the keyboard. setRawInputType sets the keyboard class without
		// changing the view's key listener.
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setRawInputType(InputType.TYPE_CLASS_TEXT);

		bookNameView.setText(bookNameSelected);
		// The chapter is shown with a trailing colon, for example "3:", before the verse number.
		chapterView.setText(String.format("%s:", chapterSelected));
		verseNumberView.setText(verseNumber);
		verseTextView.setText(verseText);

		if (noteValue != null) {
			// A stored note has the form text|date|id. Part 0 fills the editor, part 1
			// becomes the date label and part 2 becomes noteId. Fewer than three
			// parts throws.
			String[] parts = noteValue.split("\\|");
			editText.setText(parts[0]);
			String rawDate = parts[1];
			String dateLabel = "(" + act.settings.formatDate(rawDate) + ")";
			noteId = Integer.parseInt(parts[2]);
			dateView.setText(dateLabel);
		} else {
			// Without a note, the date label is hidden and delete is disabled.
			dateView.setVisibility(android.view.View.GONE);
			butt_delete.setEnabled(false);
			butt_delete.setTextColor(context.getResources().getColor(R.color.ksavedHarlo));
		}

		// On a finishing activity the dialog is not shown and release frees the cursor at once.
		// The intent and button handlers below are still set up.
		dialog.setContentView(layout);
		if (!actv.isFinishing()) {
			dialog.show();
		} else {
			release();
		}

		// Built once, before any button is pressed, so save and delete share this instance and
		// only change its extras and flags.
		Intent intent;
		// Types 1, 2 and 3 choose their own screens; any other value returns to the reader.
		switch (type) {
		case 1:
			intent = new Intent(context, UntakenAppear.class);
			break;
		case 2:
			intent = new Intent(context, NotesActivity.class);
			break;
		case 3:
			intent = new Intent(context, HighlightsActivity.class);
			break;
		default:
			intent = new Intent(context, ChapterActivity.class);
			break;
		}

		intent.putExtra("Book", bookSelected);
		intent.putExtra("Chap", Integer.parseInt(chapterSelected));
		// "ChapQuant" carries the book's chapter count from the repository.
		intent.putExtra("ChapQuant", repository.getChapterCount(bookSelected));
		intent.putExtra("BookName", bookNameSelected);
		intent.putExtra("Ver", Integer.parseInt(verseNumber));
		// "npreveMjbf" starts as the string "ModalNotes". Save overwrites it with the int 1 and
		// delete with the int 2, so the same key may hold a String or an Integer.
		intent.putExtra("npreveMjbf", "ModalNotes");
		butt_okay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = editText.getText().toString().trim();
				// Input that is empty after trimming saves nothing and opens no screen, but the
				// dialog is still released.
				if (!value.equals("")) {
					repository.saveNote(bookId, Integer.parseInt(chapterSelected), Integer.parseInt(verseNumber), value);
					intent.putExtra("npreveMjbf", 1);
					// setFlags replaces any earlier flags. REORDER_TO_FRONT brings an existing
					// instance of the target activity forward instead of creating a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					context.startActivity(intent);
				}
				editText.setCursorVisible(false);
				release();
			}
		});

		butt_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes by the note id parsed from the stored note, not by the verse
				// position.
				repository.deleteNote(noteId);
				intent.putExtra("npreveMjbf", 2);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
				editText.setCursorVisible(false);
				release();
			}
		});

		butt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setCursorVisible(false);
				// Cancel writes nothing and opens no screen.
				release();
			}
		});
	}
}
