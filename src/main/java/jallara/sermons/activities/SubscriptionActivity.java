/*
 * Shows the subscription screen and drives one purchase through BillingHelper, with this activity
 * as its callback. onBillingInitialized sets billingReady, and the buy button only starts a
 * subscription once that flag, connectivity, service availability and subscription support all
 * pass. A validated purchase is saved to preferences as an encoded pipe-joined record plus an
 * isPurchased flag. After that, a non-cancelable dialog schedules a relaunch of the splash screen
 * and exits the process. Failed validation and billing errors are logged to the tracker and shown
 * as a toast, and onDestroy releases the billing helper.
 */
package jallara.sermons.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.PurchaseInfo;

import billing.BillingHelper;

import jallara.sermons.BaseActivity;
import jallara.sermons.R;
import jallara.sermons.StreetProphe;
import jallara.sermons.ads.PersecuNation;
import jallara.sermons.splash.SplashActivity;

public class SubscriptionActivity extends BaseActivity implements BillingHelper.Callback {
    /**
     * Static, set in onCreate and read by both click handlers, so it holds the last value loaded
     * by any instance.
     */
    private static String productId;
    private BillingHelper billing;
    private AppCompatActivity hostActivity;
    /**
     * Stays false until the billing callback fires, so taps before then do nothing.
     */
    private boolean billingReady;
    private String deviceId;
    private int fontSize;

    /**
     * The dialog cannot be cancelled, so its OK button is the only way out, and that path always
     * ends the process.
     */
    private void showRestartDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.servan_before, null);

        Button okButton = dialogLayout.findViewById(R.id.bfourteChoraz);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Schedule a relaunch of the app shortly after exiting the process.
                Intent intent = new Intent(SubscriptionActivity.this, SplashActivity.class);
                PendingIntent pendingIntent;
                // From Android 12 (API 31) a PendingIntent must declare its mutability, so
                // FLAG_IMMUTABLE is added only there. FLAG_CANCEL_CURRENT replaces any earlier
                // intent with the same request code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, 3432456, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, 3432456, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                }
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                if (alarmManager != null) {
                    // An RTC alarm 100 ms ahead reopens SplashActivity after the exit; if no
                    // AlarmManager is returned, the process still exits without a relaunch.
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                }
                // Ends the whole process so the next launch starts fresh and reads the isPurchased
                // flag just saved.
                System.exit(0);
            }
        });

        dialog.setContentView(dialogLayout);
        dialog.setCancelable(false);

        // Showing a dialog for a finishing activity fails on Android, so it is skipped then.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.remnant_soundne);
        // Resets a shared static tab index to 0 whenever this screen opens.
        StreetProphe.tabIndex = 0;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        hostActivity = this;
        utils.applyWindowStyle(context, getWindow());
        if (tracker != null) {
            tracker.logScreenView(this, "Subscription");
        }
        productId = context.getResources().getString(R.string.xgoodnesGates);

        String base64EncodedPublicKey = context.getResources().getString(R.string.rkorahPhare);

        boolean isPurchased = preferences.getBoolean("isPurchased", false);

        // A stored canbuy of 0, also the default, disables the buy button below.
        final int icanbuy = preferences.getInt("canbuy", 0);

        boolean canbuy = icanbuy != 0;

        deviceId = utils.getDeviceId(context);

        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.ujcquAstonis)));

        // Written every time the screen is created, before any purchase happens.
        preferences.edit().putInt("removeAds", 1).apply();

        billing = new BillingHelper(context.getApplicationContext(),
                "YOUR_LICENSE_KEY", base64EncodedPublicKey, this);
        billing.initialize();

        Button button = (Button) findViewById(R.id.buy);

        if (isPurchased || !canbuy)
            button.setEnabled(false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failed check makes the tap do nothing, with no message to the user.
                if (billing != null && utils.isOnline(context) && billingReady && BillingHelper.isServiceAvailable(context.getApplicationContext())) {
                    if (billing.isInitialized()) {
                        if (billing.isSubscriptionSupported()) {
                            billing.subscribe(hostActivity, productId);
                        }
                    }
                }
            }
        });

        TextView manage = (TextView) findViewById(R.id.xfrahdRoaste);

        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (utils.isOnline(context)) {
                    // Opens the store's subscription management page for this product and package;
                    // offline taps do nothing.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + context.getPackageName()));
                    startActivity(browserIntent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (billing != null) {
            billing.release();
            // Nulling the helper makes the buy handler's null check skip any later tap.
            billing = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        float fontScale = 1 + fontSize / 10f;
        utils.applyFontScale(this, getResources().getConfiguration(), fontScale);

        // Clears ExtraData on every resume, not only the first.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onProductPurchased(String s, PurchaseInfo purchaseInfo) {

        boolean verified = false;

        if (purchaseInfo != null) {
            // A null purchaseInfo leaves verified false and takes the error branch.
            verified = billing.isValidPurchase(purchaseInfo);
        }

        if (verified) {
            long milliseconds = purchaseInfo.purchaseData.purchaseTime.getTime();
            String orderId = purchaseInfo.purchaseData.orderId;
            String purchaseDate = String.valueOf(purchaseInfo.purchaseData.purchaseTime);
            // Holds the purchase signature despite its name.
            String googleProductId = purchaseInfo.signature;
            String purchasedMilliseconds = String.valueOf(milliseconds);
            String token = purchaseInfo.purchaseData.purchaseToken;
            String transactionState = String.valueOf(purchaseInfo.purchaseData.purchaseState);
            boolean purchased = purchaseInfo.purchaseData.autoRenewing;

            // Fields in order: device id, product id, order id, purchase date text, purchase time
            // in milliseconds, signature, token, purchase state, and 1 or 0 for auto-renewing.
            // Example: a renewing purchase ends in "|1".
            String transactionInfo = deviceId + '|' + s + '|' + orderId + '|' + purchaseDate + '|' + purchasedMilliseconds + '|' + googleProductId + '|' + token + '|' + transactionState + '|' + (purchased ? 1 : 0);
            SharedPreferences.Editor editPrefs = preferences.edit();
            editPrefs.putString("purchaseInfo", utils.encode(transactionInfo));
            editPrefs.putBoolean("isPurchased", true);
            editPrefs.apply();
            // Runs only after the purchase record and flag are saved.
            PersecuNation.getInstance().register(context);
            if (tracker != null) {
                tracker.trackEvent(context, "Subscription", "Result", "Success");
            }
            showRestartDialog();

        } else {
            if (tracker != null) {
                tracker.trackEvent(context, "Subscription", "Result", "Error: Invalid market");
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.jtawqbJehieli), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable th) {
        if (tracker != null) {
            // The throwable is joined as text, so a null one logs "Error: null".
            tracker.trackEvent(context, "Subscription", "Result", "Error: " + th);
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.jtawqbJehieli), Toast.LENGTH_LONG).show();
    }
}
