/*
 * Checks how the ad banner, its close button and the remove-ads purchase behave on the Lekhoni
 * chooser, under Robolectric. Each test builds a fresh chooser through chooser(). Purchases
 * recorded by IabPersistenceHelper persist between calls, so a purchase stored after the first
 * chooser decides what the second one shows. Billing is reached by binding to the STORE component:
 * one test removes that service, and another binds an anonymous PlayStoreStandIn under it. The
 * purchase flow is then driven through the dialog's Yes button and an activity result sent by the
 * test.
 */
package com.belvatec.barnaparichay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.belvatec.barnaparichay.iab.IabActivity;
import com.belvatec.barnaparichay.iab.IabPersistenceHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Component the app binds to for billing. Removing its service from the package manager makes
     * billing unavailable, and binding a service under it replaces the store the app talks to.
     */
    private static final ComponentName STORE = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
    /**
     * Purchase JSON naming the remove-ads SKU, used both in the store's purchase list and in the
     * result intent sent back after the buy flow.
     */
    private static final String FORGED = "{\"productId\":\"remove_ads\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.install(app);
    }

    /** Home (which queries the inventory), then the Lekhoni chooser through Home's button. */
    private Activity chooser() throws Exception {
        Activity home = Host.launch(new Intent(app, HomeActivity.class));
        // Settling after each launch lets the work the screen started, such as Home's inventory
        // query, run before the button is clicked or the chooser is inspected.
        Host.settle(200);
        home.findViewById(R.id.button_1).performClick();
        Activity chooser = Host.follow();
        Host.settle(200);
        return chooser;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerLoadsWithCloseButtonAndHidesWhenAdsRemoved() throws Exception {
        Activity chooser = chooser();
        assertEquals(View.VISIBLE, visibility(chooser, R.id.ad_banner));
        assertEquals(View.VISIBLE, visibility(chooser, R.id.ad_close));
        assertEquals(View.INVISIBLE, visibility(chooser, R.id.logo));
        Host.draw(chooser, "fingerpaint_chooser");

        // Recording the purchase locally, with no store call, is enough for a newly built chooser
        // to swap the banner and close button for the logo.
        IabPersistenceHelper.addPurchase(app, "remove_ads");
        chooser = chooser();
        assertEquals(View.INVISIBLE, visibility(chooser, R.id.ad_banner));
        assertEquals(View.GONE, visibility(chooser, R.id.ad_close));
        assertEquals(View.VISIBLE, visibility(chooser, R.id.logo));
    }

    @Test
    public void removeAdsDialogEndsUnpaidAndNeedsAStore() throws Exception {
        Activity chooser = chooser();
        chooser.findViewById(R.id.ad_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove ads", text(dialog, R.id.dialog_title));
        assertEquals("Play without ads", text(dialog, R.id.dialog_message));
        assertEquals("Yes, for \u20b9100", text(dialog, R.id.dialog_yes));
        // Tapping Yes closes the dialog, but no purchase completes, so the close button stays
        // visible and nothing is recorded as bought.
        dialog.findViewById(R.id.dialog_yes).performClick();
        Host.settle(100);
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, visibility(chooser, R.id.ad_close));
        assertFalse(IabPersistenceHelper.isPurchased(app, "remove_ads"));

        // Once the billing service is gone, the same close button opens the billing-unavailable
        // dialog instead of the remove-ads offer.
        shadowOf(app.getPackageManager()).removeService(STORE);
        chooser = chooser();
        chooser.findViewById(R.id.ad_close).performClick();
        assertEquals(app.getString(R.string.title_dialog_billing_unavailable),
                text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
    }

    @Test
    public void forgedPurchasesAreRefused() throws Exception {
        // A store that lists and sells a purchase whose signature is not the store's.
        PlayStoreStandIn forger = new PlayStoreStandIn() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle bundle = new Bundle();
                // An empty intent wrapped in an immutable PendingIntent gives the app a buy intent
                // it can launch, so the flow reaches the point where a result is delivered.
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                // Starting from the parent's bundle keeps whatever else it puts there; only the
                // purchase and signature lists are replaced with the single forged entry.
                Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(FORGED)));
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("AAAA")));
                return bundle;
            }
        };
        // Stocking the SKU gives the store the title, description and raw price used to build the
        // dialog.
        forger.stock("remove_ads", "Remove ads", "Play without ads", "Rs. 100.00");
        shadowOf(app).setComponentNameAndServiceForBindService(STORE, forger);

        IabActivity chooser = (IabActivity) chooser();
        // The inventory query has already dropped the listed purchase, because its signature does
        // not verify.
        assertFalse(chooser.getInventory().hasPurchase("remove_ads"));
        chooser.findViewById(R.id.ad_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", FORGED).putExtra("INAPP_DATA_SIGNATURE", "AAAA");
        // Delivers the result to the request code of the last intent sender the chooser started,
        // as if the store screen had returned RESULT_OK. The app must still leave the ads in place
        // and record nothing.
        shadowOf(chooser).callOnActivityResult(shadowOf(chooser).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, data);
        assertEquals(View.VISIBLE, visibility(chooser, R.id.ad_close));
        assertFalse(IabPersistenceHelper.isPurchased(app, "remove_ads"));
    }

    @Test
    public void pricesShowTheRupeeSign() throws Exception {
        FullScreenActivity home = (FullScreenActivity) Host.launch(new Intent(app, HomeActivity.class));
        // getItemPriceSpanned replaces the "Rs." prefix, with or without a following space, by the
        // rupee sign, and drops only a ".00" fraction. So "Rs. 100.00" becomes "₹100", while ".50"
        // and even ".xx" are kept.
        assertEquals("\u20b9100", home.getItemPriceSpanned("Rs. 100.00").toString());
        assertEquals("\u20b9100.50", home.getItemPriceSpanned("Rs.100.50").toString());
        assertEquals("\u20b9100.xx", home.getItemPriceSpanned("Rs. 100.xx").toString());
        assertEquals("\u20b9100", home.getItemPriceSpanned("Rs. 100").toString());
    }
}
