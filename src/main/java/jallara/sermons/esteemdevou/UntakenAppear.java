/*
 * Shows the user's bookmarked verses in a list filled from a CursorLoader on the favorites URI,
 * and offers per-verse actions: bookmark toggling, sharing, copying, notes, colour marking and
 * sharing as an image. An anonymous VerseAdapter subclass redraws each row with the book name,
 * mark colour, commentary and note, and wires its row, menu and share clicks. Long-press and the
 * row menu icon open a context menu whose choices act on the adapter's cursor row. Choosing to
 * mark an unmarked verse calls showVerseSheet, which saves the verse details under "ver_*"
 * preferences before showing a colour sheet; that sheet's button handler, ivfmgVengean, reads them
 * back. Most actions finish by calling the loader manager with id 112, the same id used in
 * onCreate.
 */
package jallara.sermons.esteemdevou;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseAdapter;
import app.dialogs.NoteController;

import jallara.sermons.BaseActivity;
import jallara.sermons.R;
import jallara.sermons.activities.HighlightsActivity;
import jallara.sermons.activities.SubscriptionActivity;
import jallara.sermons.StreetProphe;
import jallara.sermons.MainActivity;
import jallara.sermons.cdgiproclam.NeighbDream;
import jallara.sermons.screens.NotesActivity;
import jallara.sermons.common.SettingsActivity;

/**
 * Implements the loader callbacks itself, so the activity is passed as the callback wherever
 * loader id 112 is used.
 */
public class UntakenAppear extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Column names paired by index with columnViewIds and handed to the VerseAdapter constructor,
     * so "texto" goes to the first id, "numero" to the second and "capitulo" to the third.
     */
    String [] columnNames = {"texto","numero","capitulo"};
    int [] columnViewIds = {jallara.sermons.R.id.rrejoicReasone, jallara.sermons.R.id.uthirsCarbunc,jallara.sermons.R.id.egileadExhor };
    /**
     * Reassigned to the adapter's current cursor in getView and onContextItemSelected, and closed
     * in onDestroy.
     */
    private Cursor cursor;
    private VerseAdapter verseAdapter;
    private TextView headerView;
    private ListView verseList;
    /**
     * Target list position from the "Ver" intent extra; 0 means no extra, and then no scroll is
     * done.
     */
    private int requestedVerse;
    private RelativeLayout loadingContainer;
    /**
     * Read once in onCreate; onResume turns it into the fractional digits of the font scale.
     */
    private int fontSize;
    private BottomSheetDialog bottomSheet;
    /**
     * Holder of the most recently bound row, overwritten on every getView and cleared in
     * onDestroy.
     */
    private VerseAdapter.VerseViewHolder rowHolder;
    /**
     * Background of an unmarked row; onCreateContextMenu compares a row's background against it to
     * pick the mark item's title.
     */
    private int unmarkedColor;
    /**
     * Set to this in onCreate; used to look up the loader manager and to check isFinishing before
     * a sheet is shown.
     */
    private AppCompatActivity hostActivity;
    private ViewGroup rootView;
    /**
     * Set whenever the note dialog is opened, so onDestroy calls release on the note controller
     * only if it was used.
     */
    private boolean noteDialogOpened;

    /**
     * Detaches the cursor from the adapter and closes the one swapCursor hands back, so no cursor
     * remains open once the loader has released its data.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (verseAdapter!=null) {
            Cursor oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor!=null) {
                oldCursor.close();
            }
        }
    }

    // Click handler of the highlight bottom sheet buttons, bound from its layout
    public void ivfmgVengean(View target){
        // Dismissing and nulling the sheet first means a button acts once per sheet, and onPause
        // or onDestroy will not dismiss it a second time.
        if (bottomSheet!=null){
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet=null;
        }

        // Everything below comes from the preferences written by showVerseSheet; the defaults
        // ("1", "", 0, unmarkedColor) apply only if no sheet has ever stored values.
        String verseID = preferences.getString("ver_id_color","1");

        String numero = preferences.getString("uthirsCarbuncber","1");
        String texto = preferences.getString("ver_text","");
        String libro = preferences.getString("ver_nombre_libro","");
        int position = preferences.getInt("ver_position_color",0);
        // Row colour captured when the sheet was opened; each colour branch animates from it when
        // a mark is set and back to it when the mark is removed.
        int prior = preferences.getInt("ver_prior_color",unmarkedColor);
        int capitulo = preferences.getInt("ver_capitulo",0);
        int libroint = preferences.getInt("ver_id_libro",0);
        // position is the list position saved by the context menu, header included, so it matches
        // the list's own indexing in getViewAt.
        View v = settings.getViewAt(position,verseList);
        // Built for every button but only the plain-share branch sends it.
        String shareMessage = settings.buildShareText(activeContext,"Other",libro,String.valueOf(capitulo),numero,texto);

        // Every colour branch follows one pattern: toggleMark with that colour's resource id. A
        // true result animates the row from prior to the colour and shows a snackbar. A false
        // result animates from the colour back to prior. For example, tapping gray on a white row
        // fades it to the gray colour, and a second tap fades it back.
        if (target.getId()==R.id.gray){
            if (database.toggleMark(verseID,settings.getResourceId("dczsjtCalamit"))){
                settings.animateBackground(activeContext,v,prior,settings.resolveColor(activeContext,"dczsjtCalamit"),300,0);
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.ehungryGerhy)),"SHORT",3);
            }
            else {
                settings.animateBackground(activeContext,v,settings.resolveColor(activeContext,"dczsjtCalamit"),prior,300,0);
            }
        }
        else if (target.getId()==R.id.blue){
            if (database.toggleMark(verseID,settings.getResourceId("spxqhiSpears"))){
                settings.animateBackground(activeContext,v,prior,settings.resolveColor(activeContext,"spxqhiSpears"),300,0);
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.ehungryGerhy)),"SHORT",3);
            }
            else {
                settings.animateBackground(activeContext,v,settings.resolveColor(activeContext,"spxqhiSpears"),prior,300,0);
            }
        }
        else if (target.getId()==R.id.pink){
            if (database.toggleMark(verseID,settings.getResourceId("onakednAmazem"))){
                settings.animateBackground(activeContext,v,prior,settings.resolveColor(activeContext,"onakednAmazem"),300,0);
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.ehungryGerhy)),"SHORT",3);
            }
            else {
                settings.animateBackground(activeContext,v,settings.resolveColor(activeContext,"onakednAmazem"),prior,300,0);
            }
        }
        else if (target.getId()==R.id.skyblue){
            if (database.toggleMark(verseID,settings.getResourceId("kzbrcpVztd"))){
                settings.animateBackground(activeContext,v,prior,settings.resolveColor(activeContext,"kzbrcpVztd"),300,0);
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.ehungryGerhy)),"SHORT",3);
            }
            else {
                settings.animateBackground(activeContext,v,settings.resolveColor(activeContext,"kzbrcpVztd"),prior,300,0);
            }
        }
        else if (target.getId()==R.id.marineblue){
            if (database.toggleMark(verseID,settings.getResourceId("ssureIzsvj"))){
                settings.animateBackground(activeContext,v,prior,settings.resolveColor(activeContext,"ssureIzsvj"),300,0);
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.ehungryGerhy)),"SHORT",3);
            }
            else {
                settings.animateBackground(activeContext,v,settings.resolveColor(activeContext,"ssureIzsvj"),prior,300,0);
            }
        }
        else if (target.getId()==R.id.yellow){
            if (database.toggleMark(verseID,settings.getResourceId("zadonikaDeadly"))){
                settings.animateBackground(activeContext,v,prior,settings.resolveColor(activeContext,"zadonikaDeadly"),300,0);
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.ehungryGerhy)),"SHORT",3);
            }
            else {
                settings.animateBackground(activeContext,v,settings.resolveColor(activeContext,"zadonikaDeadly"),prior,300,0);
            }
        }
        else if (target.getId()==R.id.orange){
            if (database.toggleMark(verseID,settings.getResourceId("tbpfdgTrust"))){
                settings.animateBackground(activeContext,v,prior,settings.resolveColor(activeContext,"tbpfdgTrust"),300,0);
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.ehungryGerhy)),"SHORT",3);
            }
            else {
                settings.animateBackground(activeContext,v,settings.resolveColor(activeContext,"tbpfdgTrust"),prior,300,0);
            }
        }
        else if (target.getId()==R.id.violet){
            if (database.toggleMark(verseID,settings.getResourceId("eexceediAlway"))){
                settings.animateBackground(activeContext,v,prior,settings.resolveColor(activeContext,"eexceediAlway"),300,0);
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.ehungryGerhy)),"SHORT",3);
            }
            else {
                settings.animateBackground(activeContext,v,settings.resolveColor(activeContext,"eexceediAlway"),prior,300,0);
            }
        }
        else if (target.getId()==R.id.green){
            if (database.toggleMark(verseID,settings.getResourceId("ybabyloObtaine"))){
                settings.animateBackground(activeContext,v,prior,settings.resolveColor(activeContext,"ybabyloObtaine"),300,0);
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.ehungryGerhy)),"SHORT",3);
            }
            else {
                settings.animateBackground(activeContext,v,settings.resolveColor(activeContext,"ybabyloObtaine"),prior,300,0);
            }
        }
        else if (target.getId()==R.id.brown){

            if (database.toggleMark(verseID,settings.getResourceId("hliliesHypoc"))){
                settings.animateBackground(activeContext,v,prior,settings.resolveColor(activeContext,"hliliesHypoc"),300,0);
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.ehungryGerhy)),"SHORT",3);
            }
            else {
                settings.animateBackground(activeContext,v,settings.resolveColor(activeContext,"hliliesHypoc"),prior,300,0);
            }
        }
        else if (target.getId()==R.id.preadeGaves || target.getId()==R.id.txt_favorites){
            // The boolean returned by toggleBookmark picks which of the two snackbar strings is
            // shown, so the message always reflects the state after the toggle.
            if (analytics!=null){ analytics.logEvent(activeContext,"Chapter","Bottom menu","Favorites");}
            if (database.toggleBookmark(verseID)){
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.jhateFellows)),"SHORT",1);
            }
            else{
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.bdesirouFdqpg)),"SHORT",1);
            }
        }
        else if (target.getId()==R.id.rhamorProvisi || target.getId()==R.id.txt_note){
            if (analytics!=null){ analytics.logEvent(activeContext,"Chapter","Bottom menu","Notes");}
            // verseID must be a numeric string here; a non-numeric stored value would throw from
            // parseInt. The flag makes onDestroy release the note controller.
            NoteController.INSTANCE.showNoteDialog(activeContext,Integer.parseInt(verseID), noteType());
            noteDialogOpened=true;
        }
        else if (target.getId()==R.id.tunbelChain || target.getId()==R.id.txt_copy){
            if (analytics!=null){ analytics.logEvent(activeContext,"Chapter","Menu","Copy");}
            // Copies only the raw verse text, whereas the context menu copy places the formatted
            // share text on the clipboard.
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard!=null){
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name),texto);
                clipboard.setPrimaryClip(clip);
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.vchaseVdyti)),"SHORT", 0);
            }
        }
        else if (target.getId()==R.id.mforasUtterly || target.getId()==R.id.benclosiGoeth){

            if (analytics!=null){ analytics.logEvent(activeContext,"Chapter","Menu","Share");}
            // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app.
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.awentesGibeon));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.xslainLodebar)));
        }
        else if (target.getId()==R.id.erendereRamothg || target.getId()==R.id.txt_img){

            if (analytics!=null){ analytics.logEvent(activeContext,"Chapter","Menu","Share as img");}
            // Passes the chapter count of the stored book together with the verse fields and the
            // current background style to the image sharer.
            settings.shareVerseImage(activeContext,"Verse",database.getChapterCount(libroint),texto,libro,numero,capitulo,libroint,settings.getRandomBackground(activeContext));
        }

        // Runs after any button, including ones that matched no branch, followed by the loader
        // call with id 112.
        target.setSelected(true);
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
    }

    // What the list shows: the favourites here, the marked verses in HighlightsActivity.
    protected Uri listUri() {
        return NeighbDream.getInstance().favoritesUri;
    }

    protected int titleRes() {
        return R.string.cmaschilOvercom;
    }

    protected int emptyRes() {
        return R.string.uenviesQeuzs;
    }

    // The screen type NoteController brings back to the front after a note is saved or deleted.
    protected int noteType() {
        return 1;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Ignores the id and bundle, so every loader made here reads the same URI, listUri().

	// Null projection, selection and sort order return every column of every row, in the
	// provider's default order.
	return new CursorLoader(activeContext,listUri(),null,null,null,null);
    }

    @Override
    public void onBackPressed() {
        // Only delegates; the toolbar home button also ends up here.
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Positions from the context menu include the non-selectable header at list position 0.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int cpos = info.position;
        cursor = verseAdapter.getCursor();
        // Subtracting one turns the list position into a cursor row; the first verse is list
        // position 1 and cursor row 0. The "mark" and "libro" reads below depend on this
        // placement.
        cursor.moveToPosition(cpos-1);
        if (cursor.getCount()!=0 && cursor!=null) {
            // The row is assumed to be a LinearLayout whose tag is the VerseViewHolder set by the
            // adapter.
            LinearLayout currentRow = (LinearLayout) info.targetView;
            VerseAdapter.VerseViewHolder rowHolder =  (VerseAdapter.VerseViewHolder) currentRow.getTag();
            TextView numberView = rowHolder.number;
            TextView textView = rowHolder.text;
            TextView textComment = rowHolder.comment;
            TextView textNote = rowHolder.note;
            TextView capituloView = rowHolder.chapter;
            TextView libroView = rowHolder.book;

            // The list's row id for the item is the key passed to toggleBookmark, showNoteDialog
            // and toggleMark.
            String verseId = String.valueOf(info.id);
            String numero = String.valueOf(numberView.getText());

            String verseText =String.valueOf(textView.getText());
            // bookName takes the book view's text, and chapter takes the chapter view's text without
            // the colon that getView adds, so "3:" becomes "3".
            String bookName =String.valueOf(libroView.getText());
            String comment =String.valueOf(textComment.getText());
            String note =String.valueOf(textNote.getText());
            String chapter =String.valueOf(capituloView.getText()).replace(":","");

            // The same verse is formatted three times with different channel tags, and each branch
            // below uses one of them.
            String fbMessage =  settings.buildShareText(activeContext,"FB", bookName, chapter, numero, verseText);
            String shareMessage =  settings.buildShareText(activeContext,"Other", bookName, chapter, numero, verseText);
            String wpMessage =  settings.buildShareText(activeContext,"WA", bookName, chapter, numero, verseText);

            int itemId = item.getItemId();
            // Toggles the bookmark, reports the new state, then calls the loader with id 112.
            if (itemId == R.id.fav) {
                if (database.toggleBookmark(verseId)){
                    settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.jhateFellows)),"SHORT",1);
                }
                else{
                    settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.bdesirouFdqpg)),"SHORT",1);
                }
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.share) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.awentesGibeon));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.xslainLodebar)));
                return true;
            }
            // The branch runs only when the app check passes. A missing target activity is
            // swallowed, and true is returned whether or not anything was sent.
            if (itemId == R.id.whats) {
                if (settings.isWhatsAppInstalled(activeContext)) {
                    try {
                        if (analytics!=null){ analytics.logEvent(activeContext,"Chapter","Menu","Whatsapp");}
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.setPackage("com.whatsapp");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, wpMessage);
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);
                    }
                    catch (ActivityNotFoundException ex){
                    }
                }
                return true;
            }
            // Builds link content with the Facebook-formatted text and a store link whose id and
            // referrer term are both the package name.
            if (itemId == R.id.face) {
                if (analytics!=null){ analytics.logEvent(activeContext,"Chapter","Menu","Facebook");}
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(fbMessage)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()))
                        .build();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(content);
                return true;
            }
            // Uses the row id as the note key; opening the dialog sets the flag checked in
            // onDestroy.
            if (itemId == R.id.note) {
                NoteController.INSTANCE.showNoteDialog(activeContext,Integer.parseInt(verseId), noteType());
                noteDialogOpened=true;
                return true;
            }
            // Copies the full share text, including its reference formatting, rather than the bare
            // verse.
            if (itemId == R.id.copy) {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard!=null){
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name),shareMessage);
                    clipboard.setPrimaryClip(clip);
                    settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.vchaseVdyti)),"SHORT", 0);
                }
                return true;
            }
            // An empty comment copies nothing, yet the item is still treated as handled.
            if (itemId == R.id.copycom) {
                if (!comment.equals("")){
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard!=null){
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name),comment);
                        clipboard.setPrimaryClip(clip);
                        settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.vchaseVdyti)),"SHORT", 0);
                    }
                }
                return true;
            }
            // 7777 is the item added at run time by onCreateContextMenu when the row shows a note;
            // it copies that note's visible text.
            if (itemId == 7777) {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard!=null){
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name),note);
                    clipboard.setPrimaryClip(clip);
                    settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.vchaseVdyti)),"SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.mark) {
                // mark verses
                ColorDrawable cd = (ColorDrawable) currentRow.getBackground();

                int rowColor = cd.getColor();
                String hiColor = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int bookNumber= Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // A "mark" value of "0" means unmarked, so the colour sheet opens. Any other value
                // clears the mark with 0 and fades the row back to unmarkedColor.
                if (hiColor.equals("0")){
                    // cpos is the list position including the header, which is the form
                    // ivfmgVengean later passes to getViewAt.
                    showVerseSheet(verseId,cpos,rowColor,numero,verseText,bookName,Integer.parseInt(chapter),bookNumber);
                }
                else {
                    database.toggleMark(verseId,0);
                    settings.animateBackground(activeContext,currentRow,rowColor,unmarkedColor,300,0);
                    settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(R.string.ainstantExcell)),"SHORT",3);
                }
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.share_as_img) {
                if (analytics!=null){ analytics.logEvent(activeContext,"Chapter","Menu","Share with img");}
                // The "libro" column of the current row supplies both the book number and the
                // lookup for its chapter count.
                int bookNumber= Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                settings.shareVerseImage(activeContext,"Verse",database.getChapterCount(bookNumber),verseText,bookName,numero,Integer.parseInt(chapter),bookNumber,settings.getRandomBackground(activeContext));
                return true;
            }
        }

        // Reached when the cursor is empty or the item id matched none of the branches above.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmxov_notabl);
        // Resets a shared static tab index that other screens read.
        StreetProphe.tabIndex =0;
        hostActivity = this;
        settings.applyWindowStyle(activeContext,getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null){
            // The custom title view is inflated here, and headerView is taken from it before it is
            // set on the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.sinneth_betwee,null);
            headerView = view.findViewById(R.id.qforthAbsent);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (analytics!=null){analytics.logScreenView(this,"Favorites");}

        headerView.setText(getResources().getString(titleRes()));
        // The default font size comes from a string resource parsed as an int, so that resource
        // must hold digits only.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.ujcquAstonis)));
        // Static value read later by getView when it formats verse text.
        StreetProphe.key = preferences.getString("mwonderfZjnuv", "DEFAULT");
        // Uses the same loader id, 112, as every later loader call in this class.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        unmarkedColor =getResources().getColor(R.color.zryotdMoney);
        rootView = findViewById(android.R.id.content);

		// Only the "Ver" int extra is read; when it is absent, requestedVerse stays 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			    requestedVerse = extras.getInt("Ver");
		}

        verseList = findViewById(R.id.nnazaretAbroad);
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // The loading overlay spans the content root and is hidden by onLoadFinished. The progress
        // bar is also the list's empty view.
        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.zryotdMoney));
        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress.setIndeterminate(true);
        verseList.setEmptyView(progress);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(100,100);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(progress,loadingParams);
        rootView.addView(loadingContainer);
        // Title header that is not selectable, which is why list positions run one ahead of cursor
        // rows.
        TextView notesHeader = new TextView(this);
        notesHeader.setText(getResources().getString(titleRes()));
        notesHeader.setTextSize(34);
        notesHeader.setTextColor(getResources().getColor(R.color.bbackwaUnright));
        notesHeader.setPadding(settings.dpToPx(activeContext,15),settings.dpToPx(activeContext,15),0,settings.dpToPx(activeContext,15));
        notesHeader.setGravity(Gravity.START);
        // A newly created view has no layout params, so normally the else branch builds
        // AbsListView params, which the list needs for header views.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams)notesHeader.getLayoutParams();
         if (params!=null){
             params.width = ViewGroup.LayoutParams.MATCH_PARENT;
             params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
         }
         else {
             params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
         }
        notesHeader.setLayoutParams(params);
        verseList.addHeaderView(notesHeader,null,false);
        // Created with a null cursor; rows appear only after onLoadFinished swaps in the loaded
        // cursor.
        verseAdapter = new VerseAdapter(this,R.layout.stretch_fathers, null,columnNames, columnViewIds, 0,0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Keeps the activity's cursor field pointing at the adapter's cursor. The column
                // reads below rely on super.getView having moved it to this row.
                cursor = this.getCursor();
                View row = super.getView(position, convertView, parent);
                rowHolder =  (VerseViewHolder) row.getTag();
                TextView verseView = rowHolder.text;
                TextView verseNumberView = rowHolder.number;
                TextView chapterView = rowHolder.chapter;
                TextView bookView = rowHolder.book;
                TextView textComment = rowHolder.comment;
                TextView textNote = rowHolder.note;
                ImageView menuIcon = rowHolder.menuIcon;
                ImageView shareIcon = rowHolder.shareIcon;
                // Chapter and verse numbers are read back from views the superclass has just
                // bound, and both must parse as ints.
                final String capituloint =chapterView.getText().toString();
                final String numero =verseNumberView.getText().toString();
                String text = verseView.getText().toString();
                final String texto = settings.decrypt(text,StreetProphe.key);
                String hiColor = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final int chapInt = Integer.parseInt(capituloint);
                int verseInt = Integer.parseInt(numero);
                // The "libro" column gives the key for the book number used in the commentary and
                // note lookups, and for the displayed book name.
                int libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                int libroint = database.getBookNumber(libro);
                final String nombre = database.getBookName(libro);
                verseView.setText(Html.fromHtml(texto));
                bookView.setText(nombre);
                // The colon added here is stripped again in onContextItemSelected.
                chapterView.setText(String.format("%s:",capituloint));
                int ncolor = Integer.parseInt(hiColor);

                // A marked row gets the colour that getColorResId maps from the mark value; when
                // the "modType" preference is 2, its icons and texts are recoloured too. An
                // unmarked row resets every colour, since recycled rows can arrive with a previous
                // row's colours.
                if (!hiColor.equals("0")){
                    row.setBackgroundColor(settings.resolveColor(activeContext,settings.getColorResId(ncolor)));
                    if (preferences.getInt("modType",1)==2){
                        shareIcon.setColorFilter(activeContext.getResources().getColor(R.color.opoabhUpwar));
                        menuIcon.setColorFilter(activeContext.getResources().getColor(R.color.mfornicPossib));

                        chapterView.setTextColor(activeContext.getResources().getColor(R.color.mfornicPossib));
                        verseNumberView.setTextColor(activeContext.getResources().getColor(R.color.mfornicPossib));
                        bookView.setTextColor(activeContext.getResources().getColor(R.color.mfornicPossib));
                    }
                }
                else {
                    row.setBackgroundColor(unmarkedColor);
                    shareIcon.setColorFilter(activeContext.getResources().getColor(R.color.kfoolApprov));
                    menuIcon.setColorFilter(activeContext.getResources().getColor(R.color.bbackwaUnright));
                    chapterView.setTextColor(activeContext.getResources().getColor(R.color.opoabhUpwar));
                    verseNumberView.setTextColor(activeContext.getResources().getColor(R.color.opoabhUpwar));
                    bookView.setTextColor(activeContext.getResources().getColor(R.color.opoabhUpwar));

                }

                String comment;
                // Commentary shows only when the flag resource is "1" and the lookup returns
                // non-null; the assignment happens inside the condition.
                if (getResources().getString(R.string.qioqcbJames).equals("1")
                        && (comment = database.getCommentary(libroint,chapInt,verseInt))!=null){
                    textComment.setVisibility(View.VISIBLE);
                    textComment.setText(Html.fromHtml(comment));
                }
                else {
                    textComment.setVisibility(View.GONE);
                    // Clearing the text matters because onCreateContextMenu treats an empty
                    // comment view as no commentary and hides the copy item.
                    textComment.setText("");
                }

                String nota;
                if (getResources().getString(R.string.pvkibzSmitten).equals("1")
                        && (nota = database.getNoteText(libroint,chapInt,verseInt))!=null){
                    textNote.setVisibility(View.VISIBLE);
                    // Stored notes hold '|'-separated parts and only the first is shown; for
                    // example "Remember this|extra" shows "Remember this".
                    String notaFinal=nota.split("\\|")[0];
                    textNote.setText(notaFinal);
                }
                else {
                    textNote.setVisibility(View.GONE);
                    textNote.setText("");
                }

                row.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){

                        // Opens the verse with its book's chapter count, tagged as coming from
                        // this screen with "Fav".
                        settings.openChapter(activeContext,nombre,chapInt,libro,Integer.parseInt(numero),database.getChapterCount(libro),0,"Fav");
                    }
                });

                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Gives a tap on the menu icon the same menu as a long press on the row.
                        openContextMenu(v);
                    }
                });

                shareIcon.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Shares through a dialog using the Facebook-formatted text and the same
                        // store link as the context menu.
                        String fbMessage = settings.buildShareText(activeContext,"FB",nombre, capituloint, numero, texto);
                        analytics.logEvent(activeContext,"Verse","Menu","Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(fbMessage)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(UntakenAppear.this);
                        shareDialog.show(content);
                    }
                });

            return row;
            }
        };
        // Registration makes long presses on rows call onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(verseList);
        verseList.setAdapter(verseAdapter);
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id){
                // Marks the tapped row, then calls the loader with id 112.
                v.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, UntakenAppear.this);

            }
        });
        if (requestedVerse !=0){
            // Posted so the selection is applied after the list has been laid out. The value
            // counts the header as position 0.
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(requestedVerse);
                }
            });
    }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The "listen" item is always hidden. Copy-comment is hidden when the flag resource is
        // "0", when the comment is empty, or when it equals the copied-confirmation string.
        super.onCreateContextMenu(menu, v, menuInfo);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.through_mourn, menu);
            MenuItem fav = menu.findItem(R.id.fav);
            MenuItem mark = menu.findItem(R.id.mark);
            MenuItem wa = menu.findItem(R.id.whats);
            MenuItem note = menu.findItem(R.id.note);
            MenuItem copyComment = menu.findItem(R.id.copycom);
            MenuItem listen = menu.findItem(R.id.listen);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            LinearLayout currentRow = (LinearLayout) info.targetView;
            VerseAdapter.VerseViewHolder rowHolder =  (VerseAdapter.VerseViewHolder) currentRow.getTag();
            TextView textComment = rowHolder.comment;
            TextView textNote = rowHolder.note;
            String verseId = String.valueOf(info.id);
            String commentText = String.valueOf(textComment.getText());
            String noteText = String.valueOf(textNote.getText());
            listen.setVisible(false);
            if (getResources().getString(R.string.qioqcbJames).equals("0")){ copyComment.setVisible(false);}
            else {
                if (commentText.equals("")){ copyComment.setVisible(false);}
                else if (commentText.contentEquals(activeContext.getResources().getText(R.string.vchaseVdyti))){
                    copyComment.setVisible(false);
                }
            }

        // When the flag resource allows notes and the row shows a real note (not empty and not the
        // placeholder string), the note item is retitled and the 7777 copy-note item is added with
        // order 9.
        if (getResources().getString(R.string.pvkibzSmitten).equals("0")){ note.setVisible(false);}
        else {
            if (!noteText.equals("") && !noteText.contentEquals(activeContext.getResources().getText(R.string.yresurDroppi))){
                note.setTitle(getResources().getText(R.string.jreviveEndur));
                menu.add(0, 7777, 9, activeContext.getResources().getText(R.string.mbaptizeHazor));
            }
        }
            // The share item appears only when the app check succeeds, so onContextItemSelected
            // rarely sees it otherwise.
            wa.setVisible(settings.isWhatsAppInstalled(activeContext));
            // Bookmark status is looked up by the row id, the same key toggleBookmark uses.
            if (database.isBookmarked(verseId)){ fav.setTitle(getResources().getText(R.string.wnahorsAzari));}
            ColorDrawable cd = (ColorDrawable) currentRow.getBackground();
            // A background equal to unmarkedColor means unmarked and gets one title; any other
            // colour gets the other. This matches the "0" test in onContextItemSelected.
            if (cd.getColor()==unmarkedColor){
                mark.setTitle(getResources().getText(R.string.chandsAltar));
            }
            else {
                mark.setTitle(getResources().getText(R.string.farrowOdrsc));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu_fav item is always hidden on this screen; store and video depend on feature
        // flags.
        MenuCompat.setGroupDividerEnabled(menu,true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.shoulde_another, menu);
        MenuItem item = menu.findItem(R.id.menu_fav);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        if (!settings.isFeatureEnabled(activeContext,"str")){ store.setVisible(false); }
        if (!settings.isFeatureEnabled(activeContext,"vid")){ video.setVisible(false); }
        item.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter's cursor and closes the last cursor stored in the field, then drops
        // the adapter, the holder and any open sheet.
        super.onDestroy();
        if (verseAdapter!=null){ verseAdapter.swapCursor(null);}
        if (cursor!=null){ cursor.close(); }
        if (verseList!=null){ verseList.setAdapter(null);}
        if (rowHolder!=null){ rowHolder=null; }
        // The note controller is released only if a note dialog was opened during this activity.
        if (noteDialogOpened){ NoteController.INSTANCE.release(); }
        if (bottomSheet!=null){
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet=null;
        }
    }

    // NoteController brings this screen back with npreveMjbf 1 (note saved) or 2 (note deleted).
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getInt("npreveMjbf") != 0) {
            final int message = extras.getInt("npreveMjbf") == 1 ? R.string.esorroBalaam : R.string.tfounderGibeo;
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(message)), "LONG", 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Branches that set intent fall through to a single startActivity; the others return
        // early.
        final int id = item.getItemId();
        Intent intent;
        if (id == R.id.menu_high) {
            if (analytics!=null){ analytics.logEvent(activeContext,"Fav menu","Click","Marked");}
            intent = new Intent(this, HighlightsActivity.class);
        }
        else if (id == R.id.menu_notes) {
            if (analytics!=null){ analytics.logEvent(activeContext,"Fav menu","Click","Notes");}
            intent = new Intent(this, NotesActivity.class);
        }
        else if (id == R.id.menu_feedback) {
            if (analytics!=null){ analytics.logEvent(activeContext,"Fav menu","Click","Feedback");}
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.fyouDamsel)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lvisionForgot) +": "+ getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.kaijhQtjbe));
        }
        else if (id == R.id.menu_settings) {
            if (analytics!=null){ analytics.logEvent(activeContext,"Fav menu","Click","Settings");}
            intent = new Intent(this, SettingsActivity.class);
        }

        else if (id == R.id.menu_store){
            if (analytics!=null){ analytics.logEvent(activeContext,"Fav menu","Click","Store");}
            settings.openFeature(activeContext,"str");
            return true;
        }
        else if (id == R.id.menu_video){
            if (analytics!=null){ analytics.logEvent(activeContext,"Fav menu","Click","Video");}
            settings.openFeature(activeContext,"vid");
            return true;
        }
        else if (id == R.id.menu_ads){
            if (analytics!=null){ analytics.logEvent(activeContext,"Fav menu","Click","Remove ads");}

            // The remove-ads screen opens only when both string resources are non-empty; otherwise
            // the click is consumed and nothing happens.
            if (!activeContext.getResources().getString(R.string.xgoodnesGates).equals("")&& !activeContext.getResources().getString(R.string.rkorahPhare).equals("")){
                intent = new Intent(this, SubscriptionActivity.class);
            }
            else { return true;}

        }
        else if (id == R.id.menu_home) {
            if (analytics!=null){ analytics.logEvent(activeContext,"Fav menu","Click","Home");}
            intent = new Intent(this, MainActivity.class);
        }
        else if (id == android.R.id.home) {
            // Runs the back action first, then lets the superclass handle the home item as well.
            this.onBackPressed();
            return super.onOptionsItemSelected(item);
        }

        else {return super.onOptionsItemSelected(item);}

        startActivity(intent);
        return true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // No sheet survives a pause; showVerseSheet creates a fresh one each time it is called.
        if (bottomSheet!=null){
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet=null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        float fontScale = 1 + fontSize / 10f;
        settings.applyFontScale(this,getResources().getConfiguration(),fontScale);
        // Clears the "ExtraData" preference each time the screen comes to the foreground.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        // Only delegates to the superclass.
        super.onStop();
    }

    public void showVerseSheet(final String verseID,final int clickedPosition,final int favColor,final String number,final String verseText,final String verseBook,final int chapter,final int book){
        // Runs on the UI thread because the sheet is a dialog. The preferences are written before
        // the sheet is created, so ivfmgVengean later reads this verse's values. apply updates the
        // in-memory preferences at once.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ver_id_color", verseID);
                editor.putInt("ver_position_color", clickedPosition);
                editor.putInt("ver_prior_color", favColor);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", book);
                editor.putString("uthirsCarbuncber", number);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", verseBook);
                editor.apply();
                int sheetLayout;

                // Picks the sheet layout by platform version, with Lollipop as the dividing line.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { sheetLayout = R.layout.oppres_again; }
                else { sheetLayout = R.layout.israel_righteo; }
                final View view = getLayoutInflater().inflate(sheetLayout, null);
                bottomSheet = new BottomSheetDialog(UntakenAppear.this);
                bottomSheet.setContentView(view);
                // Shown only when the activity is still alive; otherwise the sheet is created but
                // never displayed.
                if (hostActivity!=null && !hostActivity.isFinishing()){ bottomSheet.show();}

            }
        });

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden for every result, including a null or closed cursor.
        loadingContainer.setVisibility(View.INVISIBLE);
        if (cursor!=null && !cursor.isClosed()){
            // An open cursor goes to the adapter; an empty one also triggers a long snackbar, and
            // the list then shows its empty view.
            verseAdapter.swapCursor(cursor);
            if (cursor.getCount()==0){
                settings.showMessage(activeContext,rootView,String.valueOf(getResources().getText(emptyRes())),"LONG",0);
            }
        }
    }
}
