/*
 * Robolectric tests of shared parts. CMusicManager caches one Music per path and by default stops
 * the other clip when it plays one. AbstractScreen.loadSettings tries a file for the screen size,
 * then the generic file, and throws when neither exists.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** CMusicManager and AbstractScreen.loadSettings, which every screen rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class SharedPartsTest {

    @Test
    public void musicManagerPlaysOneClipAtATimeCachedByPath() throws Exception {
        CMusicManager mm = new Device().start(false).game().mm;

        // Playing ok2 stops ok1, and ok1's path then returns the cached object, not a new one.
        Music ok1 = mm.playSound("data/mp3/ok1.mp3");
        Music ok2 = mm.playSound("data/mp3/ok2.mp3");
        assertFalse(ok1.isPlaying());
        assertTrue(ok2.isPlaying());
        assertSame(ok1, mm.playSound("data/mp3/ok1.mp3"));
        assertTrue(ok1.isPlaying());
        assertFalse(ok2.isPlaying());
        assertEquals(2, mm.sounds.size());

        // With stop false, ok1 keeps playing next to ok2.
        mm.playSound("data/mp3/ok2.mp3", 0.5f, false);
        assertTrue("stop=false keeps the other clip", ok1.isPlaying());
        // stopSound stops only the last clip played, ok2; stopAllSound then stops the rest.
        mm.stopSound();
        assertFalse(ok2.isPlaying());
        assertTrue(ok1.isPlaying());
        mm.stopAllSound();
        assertFalse(ok1.isPlaying());

        // After clearSounds the cache is empty, so the same path builds a new Music.
        mm.clearSounds();
        assertTrue(mm.sounds.isEmpty());
        assertNotSame(ok1, mm.playSound("data/mp3/ok1.mp3"));
    }

    @Test
    public void settingsFallBackFromTheScreenSizeToTheGenericFile() throws Exception {
        AbstractScreen menu = new Device().start(false).current();

        // %s is filled with the screen size first; that file is not found, so the generic file
        // loads and both steps are logged.
        menu.loadSettings("data/ru/%s/board.json");
        assertEquals(1, Device.logged("find: data/ru/1280x800/board.json"));
        assertEquals(1, Device.logged("load: data/ru/%s/board.json"));
        assertEquals("data/mp3/board.mp3", menu.settings.getString("snd"));

        try {
            menu.loadSettings("data/ru/%s/none.json");
            throw new AssertionError("a missing generic file must throw");
        } catch (GdxRuntimeException e) {
            // A failed load throws GdxRuntimeException and leaves the previous settings in place.
            assertEquals("data/mp3/board.mp3", menu.settings.getString("snd"));
        }
    }
}
