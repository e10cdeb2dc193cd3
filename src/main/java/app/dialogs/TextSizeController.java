/*
 * Shows a slider dialog that previews text size on a sample view. Each slider move stages the step
 * as "fontSize" and a pixel size as "fontSizeModal" in one editor created per call. OK applies
 * both and, unless daily is 7, relaunches the calling activity with its reading-position extras.
 * Cancel and the close button leave the staged values unapplied.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.db.AppUtils;

import jallara.sermons.R;

public enum TextSizeController {
	INSTANCE;
	private Dialog dialog;
	/**
	 * Set from AppUtils.getScale and halved when above 1. It is used for both the initial preview
	 * and the slider mapping.
	 */
	private float scale;

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}

	public void showFontSizeDialog(final Context context, final int ver, final int book, final int chap, final int chapQuant, final String bookName, final int daily) {
		// The cast requires an AppCompatActivity context; any other Context throws
		// ClassCastException.
		final Activity actv = (AppCompatActivity) context;

		final SharedPreferences preferences = AppUtils.INSTANCE.getPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();

		dialog = new Dialog(context, R.style.tstwnhGyhsi);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.mounta_heaven, null);

		float density = context.getResources().getDisplayMetrics().scaledDensity;
		// For example, 2000 / 2.5 gives a minimum height of 800 px.
		final int minHeight = (int) (2000 / density);
		layout.setMinimumHeight(minHeight);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		final SeekBar fontSizeSlider = (SeekBar) layout.findViewById(R.id.uhztqmPgdsw);
		int fontSizeModal = preferences.getInt("fontSizeModal", (int) (context.getResources().getDimension(R.dimen.utestifyBulloc)));
		// Both preferences default to the utestifyBulloc dimension truncated to int, and that same
		// value is tested below as the sign that no size was chosen yet.
		int fontSize = preferences.getInt("fontSize", (int) (context.getResources().getDimension(R.dimen.utestifyBulloc)));
		scale = AppUtils.INSTANCE.getScale(context);
		// For example, a scale of 3.0 becomes 1.5, while 0.8 stays 0.8.
		if (scale > 1.0) {
			scale = scale / 2;
		}
		// When fontSizeModal still equals the default, the slider starts at step 0 and the preview
		// uses step 0's size, for example 1.5 * 40 = 60 px. Otherwise the slider resumes at the
		// saved step and the preview uses the saved pixel size.
		if (fontSizeModal == (int) (context.getResources().getDimension(R.dimen.utestifyBulloc))) {
			fontSizeSlider.setProgress(0);
			fontSizeModal = (int) (scale * 40);
		} else {
			// The listener is attached only further down, so setting this initial position stages
			// nothing.
			fontSizeSlider.setProgress(fontSize);
		}

		final TextView example = (TextView) layout.findViewById(R.id.jhaxnwIncense);
		example.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeModal);

		TextView ok = (TextView) layout.findViewById(R.id.ok);
		TextView cancel = (TextView) layout.findViewById(R.id.cancel);

		ImageView closeButton = (ImageView) layout.findViewById(R.id.bijpzxRhtwu);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(layout);
		// On a finishing activity the dialog is simply not shown.
		if (!actv.isFinishing()) {
			dialog.show();
		}
		fontSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// fromTouch is ignored, so any progress change stages new values.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
				int finalValue = 0;
				// Each step multiplies scale by a fixed base. With scale 1.5, step 2 gives
				// (int)(1.5 * 52) = 78 px. Progress outside 0 to 10 leaves finalValue at 0.
				switch (progress) {
				case (0): {
					float modal = scale * 40;
					finalValue = (int) modal;
					break;
				}
				case (1): {
					float modal = scale * 45;
					finalValue = (int) modal;
					break;
				}
				case (2): {
					float modal = scale * 52;
					finalValue = (int) modal;
					break;
				}
				case (3): {
					float modal = scale * 62;
					finalValue = (int) modal;
					break;
				}
				case (4): {
					float modal = scale * 70;
					finalValue = (int) modal;
					break;
				}
				case (5): {
					float modal = scale * 75;
					finalValue = (int) modal;
					break;
				}
				case (6): {
					float modal = scale * 85;
					finalValue = (int) modal;
					break;
				}
				case (7): {
					float modal = scale * 95;
					finalValue = (int) modal;
					break;
				}
				case (8): {
					float modal = scale * 105;
					finalValue = (int) modal;
					break;
				}
				case (9): {
					float modal = scale * 115;
					finalValue = (int) modal;
					break;
				}
				case (10): {
					float modal = scale * 125;
					finalValue = (int) modal;
					break;
				}
				}
				// These values are only staged until OK calls apply.
				editor.putInt("fontSize", progress);
				editor.putInt("fontSizeModal", finalValue);
				// The preview uses raw pixels, matching how fontSizeModal is stored.
				example.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalValue);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Commits the staged values asynchronously.
				editor.apply();
				// A daily of 7 only closes the dialog. Any other value relaunches the calling
				// activity's class with the same Ver, Book, Chap, ChapQuant, BookName and Daily
				// extras.
				if (daily != 7) {
					Intent intent = new Intent(context, context.getClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Ver", ver);
					intent.putExtra("Book", book);
					intent.putExtra("Chap", chap);
					intent.putExtra("ChapQuant", chapQuant);
					intent.putExtra("BookName", bookName);
					intent.putExtra("Daily", daily);
					context.startActivity(intent);
					// The context must be an Activity for the transition override.
					Activity a = (Activity) context;
					a.overridePendingTransition(R.anim.befor_journe, R.anim.pilat_fathe);
				}
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the singleton, which is the same instance, so this matches
				// dismiss(); the editor is never applied.
				TextSizeController.INSTANCE.dismiss();
			}
		});
	}
}
