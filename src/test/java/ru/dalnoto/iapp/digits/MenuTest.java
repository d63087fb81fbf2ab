/*
 * Robolectric tests of the menu. Each of the six buttons, in order, opens its game, and BACK
 * returns to the menu after its transition. The logo and the item buttons start a browser view
 * intent.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 2 and 3: the menu opens each game, BACK comes back, and the links open the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class MenuTest {

    @Test
    public void eachButtonOpensItsGameAndBackReturns() throws Exception {
        Device d = new Device().start(false);
        // btn1 to btn6 in this order.
        Class<?>[] games = {BoardScreen.class, TrainScreen.class, CountingScreen.class,
                FlagsScreen.class, RiverScreen.class, BalloonsScreen.class};
        for (int i = 0; i < games.length; i++) {
            d.open("btn" + (i + 1));
            assertEquals(games[i], d.screen().getClass());
            d.back();
            // 400 ms let the back transition finish before the menu is checked.
            d.waitMs(400);
            assertTrue(d.screen() instanceof MenuScreen);
        }
    }

    @Test
    public void logoAndItemsOpenTheirUrls() throws Exception {
        Device d = new Device().start(false);

        d.tap("logo");
        // The logo's intent is ACTION_VIEW with the home_url resource as data.
        Intent home = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals(d.activity.getString(R.string.home_url), home.getDataString());

        // An item opens its own link and leaves the menu in place.
        d.tap("i2");
        assertEquals("https://example.com/app2", shadowOf(d.activity).getNextStartedActivity().getDataString());
        assertTrue(d.screen() instanceof MenuScreen);
    }
}
