package jallara.sermons.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import jallara.sermons.R;
import jallara.sermons.cdgiproclam.NeighbDream;
import jallara.sermons.esteemdevou.UntakenAppear;

/**
 * The highlighted (marked) verses: the favourites list on the provider's marked-verses URI, under
 * its own title. Its menu leads to the favourites instead of to itself.
 */
public class HighlightsActivity extends UntakenAppear {

    @Override
    protected Uri listUri() {
        return NeighbDream.getInstance().highlightsUri;
    }

    @Override
    protected int titleRes() {
        return R.string.label_highlighted;
    }

    @Override
    protected int emptyRes() {
        return R.string.no_highlights;
    }

    @Override
    protected int noteType() {
        return 3;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_fav).setVisible(true);
        menu.findItem(R.id.menu_high).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_fav) {
            startActivity(new Intent(this, UntakenAppear.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
