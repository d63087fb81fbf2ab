/*
 * Robolectric tests of the premium purchase. Whether the billing side grants premium is set with
 * IabHelper.grantForTest. A grant hides the banner, shows a thanks dialog, and at start suppresses
 * the interstitial.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.dalnoto.iapp.digits.util.IabHelper;

/** Job 4: the premium purchase against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class PurchaseTest {

    /**
     * The grant is static state, so it is cleared after each test and cannot reach the next one.
     */
    @After
    public void takeBackTheGrant() {
        IabHelper.grantForTest(null);
    }

    private static int banner(Device d) throws ReflectiveOperationException {
        return Device.<View>field(d.activity, "adView").getVisibility();
    }

    @Test
    public void unpaidPurchaseLogsTheErrorAndKeepsTheAds() throws Exception {
        Device d = new Device().start(true);

        // The stop button starts the purchase flow.
        d.tap("stop");

        assertEquals(1, Device.logged("Error purchasing"));
        assertFalse(d.activity.isPremium());
        // A failed purchase shows no dialog and keeps the banner.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, banner(d));
    }

    @Test
    public void paidPurchaseThanksAndHidesTheAds() throws Exception {
        Device d = new Device().start(true);
        // Granted after start, so only the purchase sees premium, not the start-up inventory
        // query.
        IabHelper.grantForTest("premium");

        d.tap("stop");

        assertEquals(1, Device.logged("Purchase is premium upgrade"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The dialog shows the msgThanks text.
        assertEquals(d.activity.getString(R.string.msgThanks),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(d.activity.isPremium());
        assertEquals(View.GONE, banner(d));
    }

    @Test
    public void premiumOwnedAtStartHidesTheBannerAndTheInterstitial() throws Exception {
        // Granted before start, so the start-up query already finds premium.
        IabHelper.grantForTest("premium");
        Device d = new Device().start(true);

        assertTrue(d.activity.isPremium());
        // displayInterstitial is still called, but nothing is shown.
        assertEquals(1, Device.logged("call displayInterstitial"));
        assertEquals(0, Device.logged("interstitial shown"));
        assertEquals(View.GONE, banner(d));
    }
}
