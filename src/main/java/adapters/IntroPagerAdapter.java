/*
 * Supplies the intro pager with one PermissionSlideFragment per entry of pageTypes, passing each
 * slide its own type and the total page count. The pager asks getCount for the number of pages and
 * getItem for each position.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import app.intro.PermissionSlideFragment;

/**
 * The intro's pages: one permission slide for each page type.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {
    private final List<Integer> pageTypes;

    public IntroPagerAdapter(FragmentManager fragmentManager, int behavior, List<Integer> pageTypes) {
        super(fragmentManager, behavior);
        this.pageTypes = pageTypes;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie in 0..getCount()-1, or get throws.
        return PermissionSlideFragment.newInstance(pageTypes.get(position), pageTypes.size());
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }
}
