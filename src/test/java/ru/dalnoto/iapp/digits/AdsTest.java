/*
 * Robolectric tests of the banner and interstitial, run through Device on a 1280x800 screen and
 * checked by reading the activity's private fields by reflection. The first test starts with the
 * config server and follows the banner from the menu to the board. The second feeds admob settings
 * straight into the menu's changeAdmobState. The third starts without the server and expects the
 * app's built-in publisher id and no interstitial call.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: banners from each screen's admob setting, and the remote config's interstitial. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class AdsTest {

    /**
     * Reads the activity's private adView field, the RelativeLayout that holds the banner; the
     * tests read it again after each change instead of keeping the first one.
     */
    private static RelativeLayout banner(Device d) throws ReflectiveOperationException {
        return Device.field(d.activity, "adView");
    }

    /**
     * getRules is indexed by the RelativeLayout verbs, so RelativeLayout.TRUE at ALIGN_PARENT_TOP
     * means the banner is pinned to the top.
     */
    private static int[] rules(RelativeLayout banner) {
        return ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
    }

    @Test
    public void eachScreenShowsItsBannerAndTheInterstitialIsShown() throws Exception {
        Device d = new Device().start(true);

        // The interstitial from the remote config is shown exactly once at start, logged with its
        // ad unit id.
        assertEquals(1, Device.logged("interstitial shown: ca-app-pub-0000000000000000/2222222222"));
        assertEquals("ca-app-pub-0000000000000000/1111111111", Device.field(d.activity, "adMobId"));
        RelativeLayout banner = banner(d);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // On this 1280-wide screen the menu gets a leaderboard, centred at the top.
        assertEquals(AdSize.LEADERBOARD, Device.field(d.activity, "lastAdSize"));
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, banner.getGravity());
        assertEquals(RelativeLayout.TRUE, rules(banner)[RelativeLayout.ALIGN_PARENT_TOP]);

        d.tap("btn1");
        // A short wait lets the board take over and apply its own admob setting.
        d.waitMs(100);

        banner = banner(d);
        assertEquals(AdSize.BANNER, Device.field(d.activity, "lastAdSize"));
        assertEquals(RelativeLayout.TRUE, rules(banner)[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void posSetsGravityMarginsScaleAndSizeAndDisabledHides() throws Exception {
        Device d = new Device().start(false);
        AbstractScreen menu = d.current();

        // The pos string holds gravity, four margins in the order top, right, bottom, left, then
        // the scale and a size mode; mode 2 yields FULL_BANNER.
        menu.changeAdmobState(new JSONObject("{enabled: true, pos: 'right|bottom,5,6,7,8,0.5,2'}"));
        d.waitMs(50);
        RelativeLayout banner = banner(d);
        assertEquals(AdSize.FULL_BANNER, Device.field(d.activity, "lastAdSize"));
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, banner.getGravity());
        assertEquals(RelativeLayout.TRUE, rules(banner)[RelativeLayout.ALIGN_PARENT_RIGHT]);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // top, right, bottom, left in the string; the view's order is left, top, right, bottom
        assertArrayEquals(new int[] {8, 5, 6, 7}, new int[] {lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin});
        assertEquals(0.5f, banner.getScaleX(), 0);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Mode 9 maps to no size, so the screen-width choice of LEADERBOARD stays.
        menu.changeAdmobState(new JSONObject("{enabled: true, pos: 'left|center,0,0,0,0,1,9'}"));
        d.waitMs(50);
        assertEquals("an unknown mode keeps the size for the screen's width", AdSize.LEADERBOARD, Device.field(d.activity, "lastAdSize"));
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, banner(d).getGravity());

        // enabled false hides the banner with GONE rather than removing it.
        menu.changeAdmobState(new JSONObject("{enabled: false}"));
        d.waitMs(50);
        assertEquals(View.GONE, banner(d).getVisibility());
    }

    @Test
    public void withoutTheConfigServerTheAppStartsWithItsDefaults() throws Exception {
        Device d = new Device().start(false);

        assertTrue(d.screen() instanceof MenuScreen);
        assertEquals(d.activity.getString(R.string.admob_publisher_id), Device.field(d.activity, "adMobId"));
        // Without the config server, showInterstitialAd is never called.
        assertEquals(0, Device.logged("call showInterstitialAd"));
        assertEquals(View.VISIBLE, banner(d).getVisibility());
    }
}
