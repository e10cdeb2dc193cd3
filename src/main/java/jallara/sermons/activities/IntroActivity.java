/*
 * Builds a first-run intro pager whose pages depend on permission flags passed as intent extras
 * and on saved settings. onCreate collects page type codes into pageTypes, hands them to
 * IntroPagerAdapter, and links the pager to the tab strip and the next button. Each tap moves
 * forward one page. When the last page is showing with the finish label, the tap closes the screen
 * through utils.finishScreen. The saved font size is applied as a font scale every time the
 * activity resumes.
 */
package jallara.sermons.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import adapters.IntroPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jallara.sermons.BaseActivity;
import jallara.sermons.R;

public class IntroActivity extends BaseActivity {
    /**
     * find and state gate the location, state and overlay pages; both stay 0 when preferences is
     * null, which drops those pages.
     */
    private int findSetting;
    private boolean hasLocationPerm;
    private boolean hasOverlayPerm;
    private boolean hasStatePerm;
    private boolean hasChinesePerm;
    private boolean isChinese = false;
    /**
     * Page count reported by the adapter; it is always at least 2 because pages 0 and 6 are always
     * added.
     */
    private int pageCount;
    private ViewPager pager;
    private Button nextButton;
    private int stateSetting;
    private int fontSize;
    private List<Integer> pageTypes = new ArrayList<>();
    private boolean hasXiaomiPerm;
    private boolean isXiaomi = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shede_bethmaa);
        utils.applyWindowStyle(context, getWindow());
        if (tracker != null) {
            tracker.logScreenView(this, "Intro");
        }

        Bundle extras = getIntent().getExtras();

        // With no extras, every permission and device flag stays false, so each optional page
        // appears whenever its setting asks for it.
        if (extras != null && !extras.isEmpty()) {
            hasLocationPerm = extras.getBoolean("Perm_Location");

            hasStatePerm = extras.getBoolean("Perm_State");

            hasOverlayPerm = extras.getBoolean("Perm_Overlay");

            hasChinesePerm = extras.getBoolean("Perm_Chinese");

            hasXiaomiPerm = extras.getBoolean("Perm_Xiaomi");

            isChinese = extras.getBoolean("Is_Chinese");

            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }
        if (preferences != null) {
            // Defaults come from string resources parsed with Integer.parseInt, so each must hold
            // a plain integer or onCreate throws NumberFormatException.
            findSetting = preferences.getInt("find", Integer.parseInt(getString(R.string.ccityEthio)));
            stateSetting = preferences.getInt("state", Integer.parseInt(getString(R.string.hkindleShem)));
            fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.ujcquAstonis)));
        }
        // The first and last pages are always shown; the others only when a permission is still missing.
        pageTypes.add(0);

        // Example: find = 1, state = 0, no location permission and both device flags false gives
        // pageTypes [0, 1, 6] and a pageCount of 3.
        if (!hasLocationPerm && findSetting == 1) {
            pageTypes.add(1);
        }

        if (!hasStatePerm && stateSetting == 1) {
            pageTypes.add(2);
        }

        // The overlay page is gated by the state setting, not by a setting of its own.
        if (!hasOverlayPerm && stateSetting == 1) {
            pageTypes.add(3);
        }

        if (isChinese && !hasChinesePerm) {
            pageTypes.add(4);
        }

        if (isXiaomi && !hasXiaomiPerm) {
            pageTypes.add(5);
        }

        pageTypes.add(6);

        pager = findViewById(R.id.vxoyvgChron);
        TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);
        IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), 0, pageTypes);
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        pageCount = pagerAdapter.getCount();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs both the finish label and the last index; only onPageSelected sets the
                // label, so until the first page change the text comes from the layout.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.yconsciFound)) && pager.getCurrentItem() + 1 == pageCount) {
                    utils.finishScreen(context, "IntroActivity");
                }
                if (pager.getCurrentItem() < pageCount) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Going back from the last page restores the next label, so the finish check no
                // longer passes.
                if (position == pageCount - 1) {
                    nextButton.setText(R.string.yconsciFound);
                } else {
                    nextButton.setText(R.string.fjeduthuDragons);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // fontSize counts tenths above normal: a saved 2 gives a scale of 1.2, and 0 leaves text
        // at 1.0.
        float fontScale = 1 + fontSize / 10f;
        utils.applyFontScale(this, getResources().getConfiguration(), fontScale);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
