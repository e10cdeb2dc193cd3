/*
 * Robolectric tests of SubscriptionActivity against the billing library's PurchaseInfo. Both a buy
 * tap and a purchase the screen refuses end in the jtawqbJehieli toast, with isPurchased left
 * false. The buy button is disabled when isPurchased is already true or canbuy is 0. offer() sets
 * canbuy to 1 in "BiblePreferences" before each build.
 */
package jallara.sermons.activities;

import static jallara.sermons.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jallara.sermons.R;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    // the offer, with the config's "shop" on
    static SubscriptionActivity offer() {
        // canbuy must be written before the build, because the screen reads it when it sets up the
        // buy button.
        prefs().edit().putInt("canbuy", 1).apply();
        return Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
    }

    @Test
    public void buyingWithTheBillingStandInFailsAndLeavesTheAdsOn() {
        SubscriptionActivity offer = offer();
        offer.findViewById(R.id.buy).performClick();
        assertEquals(offer.getString(R.string.jtawqbJehieli), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("isPurchased", false));
    }

    @Test
    public void aPurchaseTheBillingCannotVerifyIsRefused() {
        SubscriptionActivity offer = offer();
        // Calls the purchase callback directly with a PurchaseInfo built from the string
        // "signature" and an empty PurchaseData. The purchase is refused: neither isPurchased nor
        // purchaseInfo is stored.
        offer.onProductPurchased("remove_ads", new PurchaseInfo("signature", new PurchaseData()));
        assertEquals(offer.getString(R.string.jtawqbJehieli), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("isPurchased", false));
        assertFalse(prefs().contains("purchaseInfo"));
    }

    @Test
    public void buyIsOffWhenBoughtOrNotForSaleAndManageOpensTheStore() {
        prefs().edit().putBoolean("isPurchased", true).apply();
        SubscriptionActivity offer = offer();
        assertFalse(offer.findViewById(R.id.buy).isEnabled());
        // xfrahdRoaste opens a view intent whose data contains "sku=" followed by the
        // xgoodnesGates string.
        offer.findViewById(R.id.xfrahdRoaste).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("sku=" + offer.getString(R.string.xgoodnesGates)));
        // Clearing isPurchased and setting canbuy to 0 shows that canbuy 0 alone also disables buy
        // on a fresh screen.
        prefs().edit().putBoolean("isPurchased", false).putInt("canbuy", 0).apply();
        assertFalse(Robolectric.buildActivity(SubscriptionActivity.class).setup().get().findViewById(R.id.buy).isEnabled());
    }
}
