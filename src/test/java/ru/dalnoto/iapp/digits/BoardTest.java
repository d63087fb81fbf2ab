/*
 * Robolectric tests of the board of digits and each digit's page: the links and navigation, the
 * voiced pictures played in turn, and next and prev wrapping between 0 and 9. Sounds are checked
 * by counting SND log lines.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 6 and 7: the board of digits and the page of each digit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class BoardTest {

    /**
     * btn1 opens the board from the menu.
     */
    private static Device board() throws Exception {
        return new Device().start(false).open("btn1");
    }

    private static int digit(Device d) throws ReflectiveOperationException {
        return Device.<Integer>field(d.screen(), "num");
    }

    @Test
    public void digitsOpenTheirPageHomeGoesToTheMenuAndLogoToTheLink() throws Exception {
        Device d = board();

        d.tap("logo");
        // The logo starts a view intent whose data is the home_url resource.
        assertEquals(d.activity.getString(R.string.home_url), shadowOf(d.activity).getNextStartedActivity().getDataString());

        d.open("c3");
        assertTrue(d.screen() instanceof DetailsScreen);
        assertEquals(3, digit(d));

        d.back();

        // Back starts a transition; 400 ms let the board become current.
        d.waitMs(400);
        assertTrue(d.screen() instanceof BoardScreen);
        d.tap("home");
        assertTrue(d.screen() instanceof MenuScreen);
    }

    @Test
    public void picturesPlayInTurnAndATapEndsTheTurns() throws Exception {
        Device d = board();
        d.tap("c4");
        // 2600 ms cover the digit's voice and then each of the three pictures' sounds in turn.
        d.waitMs(2600);

        DetailsScreen details = (DetailsScreen) d.screen();
        assertEquals(3, details.buttons.size());
        assertEquals(1, Device.logged("SND: data/mp3/d4.mp3"));
        assertEquals(1, Device.logged("SND: data/mp3/apple.mp3"));
        assertEquals(1, Device.logged("SND: data/mp3/ball.mp3"));
        // Waiting longer plays nothing more, so each picture plays once.
        d.waitMs(1200);
        assertEquals("three at most", 1, Device.logged("SND: data/mp3/ball.mp3"));

        d.open("next");
        assertEquals(5, digit(d));
        // Tapping the third picture on digit 5 plays the ball and ends the turns.
        d.tap(((DetailsScreen) d.screen()).buttons.get(2));
        d.waitMs(2200);
        assertEquals(1, Device.logged("SND: data/mp3/d5.mp3"));
        // The ball now counts 2 (one from digit 4, one from the tap), and apple stays at the 1
        // from digit 4.
        assertEquals("only the tap plays the ball", 2, Device.logged("SND: data/mp3/ball.mp3"));
        assertEquals(1, Device.logged("SND: data/mp3/apple.mp3"));
    }

    @Test
    public void nextAndPrevWrapAroundAndHomeReturnsToTheBoard() throws Exception {
        Device d = board();
        d.open("c9");
        // Kept to check that leaving the page frees the pictures' textures, which then report
        // handle 0.
        TextureAtlas pictures = Device.field(d.screen(), "atlas2");

        d.open("next");
        // next from 9 wraps to 0, and prev from 0 wraps back to 9.
        assertEquals(0, digit(d));
        for (Texture t : pictures.getTextures()) assertEquals("freed", 0, t.getTextureObjectHandle());
        d.open("prev");
        assertEquals(9, digit(d));
        d.open("prev");
        assertEquals(8, digit(d));

        d.tap("home");
        assertTrue(d.screen() instanceof BoardScreen);
    }
}
