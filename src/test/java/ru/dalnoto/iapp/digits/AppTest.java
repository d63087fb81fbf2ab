/*
 * Robolectric tests of start and quit: the app comes up on the menu with its music and a billing
 * query that finds no premium, and quitting disposes the open screen and clears the cached sounds.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.badlogic.gdx.audio.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 1 and 13: the app starts into the menu, and quitting disposes the game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class AppTest {

    @Test
    public void startShowsTheMenuWithItsMusicAndUnpaidBilling() throws Exception {
        Device d = new Device().start(true);

        assertTrue(d.screen() instanceof MenuScreen);
        // The game view is placed inside the layout with id main.
        assertSame(d.activity.findViewById(R.id.main), d.view.getParent());
        assertTrue((d.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // One inventory query at start, and it reports the user as not premium.
        assertEquals(1, Device.logged("Query inventory was successful."));
        assertEquals(1, Device.logged("User is NOT PREMIUM"));
        assertFalse(d.activity.isPremium());
        Music music = Device.field(d.screen(), "music");
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
    }

    @Test
    public void quitDisposesTheScreenAndTheSounds() throws Exception {
        Device d = new Device().start(true);
        MyGdxGame game = d.game();
        // Opening the board caches sounds in mm, so the later emptiness proves quit cleared them.
        d.open("btn1");
        assertFalse(game.mm.sounds.isEmpty());

        d.quit();

        // Quit disposes the board, which is the screen open at that point, and the activity is
        // destroyed.
        assertEquals(1, Device.logged("Disposing screen: BoardScreen"));
        assertEquals(1, Device.logged("Call clearSounds"));
        assertTrue(game.mm.sounds.isEmpty());
        assertTrue(d.activity.isDestroyed());
    }
}
