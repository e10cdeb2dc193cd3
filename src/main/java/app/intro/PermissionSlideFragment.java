/*
 * Shows one slide of an intro pager, chosen by its position, and turns a tap on its image or
 * button into a permission or settings action. Four parallel resource arrays are indexed by that
 * position. The slide's title resource doubles as the key that picks the action in
 * runActionForTitle. When a slide becomes visible, its title is stored as a pending code on the
 * application object; each new instance reads that code in onCreate and replays it when it becomes
 * visible, and onDestroy resets it to 0. Runtime permission results pass through EasyPermissions
 * back into the granted and denied callbacks, which log analytics by request code.
 */
package app.intro;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import app.bible.db.AnalyticsTracker;
import app.bible.db.AppUtils;
import jallara.sermons.R;
import jallara.sermons.StreetProphe;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionSlideFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Parallel arrays of seven entries each, all indexed by slidePosition, so a position outside
     * 0–6 throws in onViewCreated. Entries here also select the action: runActionForTitle and
     * setUserVisibleHint compare them by resource id, not by text.
     */
    private static final int slideTitles[] = {
            R.string.mlifteGrassho,
            R.string.xprayeAbiding,
            R.string.tamoriMischi,
            R.string.hpromiseSight,
            R.string.jleshemBabblin,
            R.string.wmattaniRepenta,
            R.string.ccontainGlory
    };

    private static final int slideDescriptions[] = {
            R.string.ordntpBetray,
            R.string.npreeminWhorin,
            R.string.bopvycApnwo,
            R.string.icarcasJotham,
            R.string.oishmaUttera,
            R.string.oishmaUttera,
            R.string.kunpunisWrote
    };

    private static final int slideImages[] = {
            R.drawable.forests_mischie,
            R.drawable.bfaye_deposed,
            R.drawable.instru_urhvp,
            R.drawable.entered_enteri,
            R.drawable.hittit_thousan,
            R.drawable.togeth_jordan,
            R.drawable.visions_others
    };

    private static final int slideBackgrounds[] = {
            R.drawable.mornin_familie,
            R.drawable.mornin_familie,
            R.drawable.mornin_familie,
            R.drawable.mornin_familie,
            R.drawable.mornin_familie,
            R.drawable.mornin_familie,
            R.drawable.mornin_familie
    };

    /**
     * Set in onCreate only when getContext() returns non-null; the later null checks on prefs
     * cover the case where it stays unset.
     */
    private SharedPreferences prefs;
    /**
     * Size step read from the preferences and turned into a font scale in onResume.
     */
    private int fontSize;

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils permissionHelper = AppUtils.INSTANCE;
    private int slidePosition;
    private Context context;
    /**
     * Pending action code shared through the application object; 0 matches no branch in
     * runActionForTitle, so replaying it does nothing.
     */
    private int currentStep = 0;
    private final SlideHandler handler = new SlideHandler(this);
    private Runnable pendingRunnable;

    /**
     * The argument keys written here must match the ones read back in onCreate.
     */
    public static PermissionSlideFragment newInstance(int position, int quantity) {
        PermissionSlideFragment fragment = new PermissionSlideFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", quantity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();

        if (context != null) {
            prefs = permissionHelper.getPreferences(context);
            // The fallback size comes from a string resource parsed as an int.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ujcquAstonis)));
        }

        // Read before this instance becomes visible, so setUserVisibleHint replays the code stored
        // by an earlier slide rather than this one's.
        currentStep = ((StreetProphe) requireActivity().getApplication()).getPendingCode();
        if (getArguments() != null) {
            slidePosition = getArguments().getInt("slider-position");
            int slideQuantity = getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offende_ntpmz, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any queued runnable, then clears the shared pending code so that no later slide
        // replays a stale action.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        currentStep = 0;
        ((StreetProphe) requireActivity().getApplication()).setPendingCode(currentStep);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Position 0 neither replays a pending action nor stores a new one.
            if (slidePosition > 0) {
                //Execute the pending permission action
                runActionForTitle(currentStep);

                // Only the five action titles are stored as the next pending code; any other
                // title, such as the last slide's, returns early and leaves the stored code
                // unchanged. Example: becoming visible at position 2 stores the phone-state title,
                // which a later instance passes to runActionForTitle.
                int titleInt = R.string.xprayeAbiding;
                if (slideTitles[slidePosition] == R.string.xprayeAbiding) {
                    titleInt = R.string.xprayeAbiding;
                } else if (slideTitles[slidePosition] == R.string.tamoriMischi) { //state
                    titleInt = R.string.tamoriMischi;
                } else if (slideTitles[slidePosition] == R.string.hpromiseSight) { //overlay
                    titleInt = R.string.hpromiseSight;
                } else if (slideTitles[slidePosition] == R.string.jleshemBabblin) { //auto launch
                    titleInt = R.string.jleshemBabblin;
                } else if (slideTitles[slidePosition] == R.string.wmattaniRepenta) { //other permission
                    titleInt = R.string.wmattaniRepenta;
                } else {
                    return;
                }

                ((StreetProphe) requireActivity().getApplication()).setPendingCode(titleInt);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any queued runnable so it cannot fire while the fragment is paused.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Enforce current set font size
        if (context != null) {
            // Example: a stored fontSize of 2 gives 1 + 2/10 = 1.2; a value of 0 keeps the scale
            // at 1.0.
            float fontScale = 1 + fontSize / 10f;
            permissionHelper.applyFontScale(context, getResources().getConfiguration(), fontScale);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Background, title, description and image all come from the same index in their arrays.
        view.setBackground(androidx.core.content.ContextCompat.getDrawable(context, slideBackgrounds[slidePosition]));

        final TextView title = view.findViewById(R.id.bmorningAfter);
        final TextView description = view.findViewById(R.id.description);
        final ImageView image = view.findViewById(R.id.aleadetNkfsz);
        title.setText(slideTitles[slidePosition]);
        description.setText(slideDescriptions[slidePosition]);
        image.setImageResource(slideImages[slidePosition]);

        final TextView moreButton = view.findViewById(R.id.mfwcpiJhvoa);
        if (moreButton != null) {
            // The first slide hides the button and the last slide relabels it; that label is what
            // the click handler later tests.
            if (slideTitles[slidePosition] == R.string.mlifteGrassho) { //hide this
                moreButton.setVisibility(View.GONE);
            } else if (slideTitles[slidePosition] == R.string.ccontainGlory) {
                moreButton.setText(getText(R.string.clibnaAbrah));
            }
        }

        if (moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Picks the branch by comparing the button's current text with the relabel
                    // string, so only the relabelled button opens the opt-out dialog and every
                    // other slide runs its action.
                    if (moreButton.getText().toString().equals(context.getText(R.string.clibnaAbrah).toString())) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.tstwnhGyhsi);
                        builder.setTitle(context.getString(R.string.ocrsnzLiest));
                        builder.setMessage(context.getString(R.string.qepdyaConceiv));
                        // Back presses and outside taps cannot dismiss the dialog; only the
                        // positive button writes neverPermissions and logs the choice, while the
                        // negative button just closes it.
                        builder.setCancelable(false)
                                .setPositiveButton(context.getString(R.string.kseventyMightil), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (prefs != null) {
                                            prefs.edit().putBoolean("neverPermissions", true).apply();
                                        }
                                        analytics.trackEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.ualmightHrqts), null)
                                .show();
                    } else {
                        runActionForPosition(slidePosition);
                    }
                }
            });
        }

        // Runs the slide's action directly, without the text check; for the first and last slides
        // no branch in runActionForTitle matches, so nothing happens.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runActionForPosition(slidePosition);
            }
        });
    }

    /**
     * Keeps the fragment only through a weak reference, so the handler itself holds no strong
     * reference to it.
     */
    private static class SlideHandler extends Handler {
        private final WeakReference<PermissionSlideFragment> fragmentRef;

        public SlideHandler(PermissionSlideFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    private void requestPhoneStatePermission() {
        // Requests phone state only when it is not yet granted; request code 35 ties the result to
        // the State analytics labels.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    public void runActionForPosition(final int position) {
        // Cancels any queued runnable before starting a new action.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        final int titleInt = slideTitles[position];

        // The overlay case is handled here, not in runActionForTitle, so that a true result from
        // requestOverlayPermission can be logged as granted; a replay through setUserVisibleHint
        // skips this logging.
        if (titleInt == R.string.hpromiseSight) { //overlay
            if (permissionHelper.requestOverlayPermission(context, this)) {
                analytics.trackEvent(context, "Permission", "Overlay", "Granted");
            }
        } else {
            runActionForTitle(titleInt);
        }
    }

    /**
     * Maps a title resource to its action; any other value, including 0, matches no branch and
     * does nothing.
     */
    private void runActionForTitle(final int titleInt) {

        if (titleInt == R.string.xprayeAbiding) { //location
            // Request code 25 ties the result to the Location analytics labels.
            if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
            }
        } else if (titleInt == R.string.tamoriMischi) { //state
            requestPhoneStatePermission();
        } else if (titleInt == R.string.hpromiseSight) { //overlay
            permissionHelper.requestOverlayPermission(context, this);
        } else if (titleInt == R.string.jleshemBabblin) { //auto launch
            // Launches only the first intent that resolves to an activity, records that in both
            // preference stores and stops; if none resolves, nothing is launched or stored.
            for (Intent intent : permissionHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) prefs.edit().putInt("chinesePermission", 1).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleInt == R.string.wmattaniRepenta) { //xiaomi other permissions
            // Opens a permission editor by explicit action and component, passing this app's
            // package name, then records in both preference stores that it was shown.
            final Intent intentXiaomi = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intentXiaomi.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intentXiaomi.putExtra("extra_pkgname", context.getPackageName());

            startActivity(intentXiaomi);
            if (prefs != null) prefs.edit().putInt("xiaomiPermission", 1).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only codes 25 and 35 are logged; any other code returns without tracking.
        switch (requestCode) {
            case 25:
                analytics.trackEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.trackEvent(context, "Permission", "State", "Granted");
                break;
            default:
                return;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Unknown codes skip logging, but the toast below is shown for every denial.
        switch (requestCode) {
            case 25:
                analytics.trackEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                analytics.trackEvent(context, "Permission", "State", "Denied");
                break;
            default:
                break;
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.ymeaneNaphta)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On API 23 and later, shows the same toast whenever overlay drawing is still not allowed,
        // whatever the request code, so returning from any launched activity can trigger it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.ymeaneNaphta)), Toast.LENGTH_LONG).show();
            }
        }
    }
}
