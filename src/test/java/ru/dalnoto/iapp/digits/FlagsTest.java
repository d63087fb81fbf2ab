/*
 * Robolectric test of the flags game. The ball shows cifra, the left flag wants cifra-1 and the
 * right flag cifra+1. The current flag is named -1 or 1. After both answers, a new ball starts
 * again at the left flag.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 10: one less for the left flag, then one more for the right. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class FlagsTest {

    /**
     * The digit buttons are the actors at y 31, named by their number; any other actor with that
     * name is skipped.
     */
    private static Actor digit(Device d, int k) {
        for (Actor a : d.current().stage.getActors()) {
            if (a.getY() == 31 && Integer.toString(k).equals(a.getName())) return a;
        }
        throw new AssertionError("no digit " + k);
    }

    /**
     * The current flag's name is -1 for the left flag and 1 for the right one.
     */
    private static String flag(Device d) throws ReflectiveOperationException {
        return Device.<Button>field(d.screen(), "current").getName();
    }

    @Test
    public void leftThenRightThenANewBallStartingAtTheLeftAgain() throws Exception {
        Device d = new Device().start(false).open("btn4");
        int ball = Device.field(d.screen(), "cifra");
        // A ball from 2 to 9 keeps both ball-1 and ball+1 in the range 1 to 10.
        assertTrue(ball >= 2 && ball <= 9);

        // Answers follow the flags in order, so the right flag's digit counts as wrong while the
        // left flag is current.
        d.tap(digit(d, ball + 1));
        assertEquals("the right flag's digit is wrong first", 1, Device.logged("BAD"));
        assertEquals("-1", flag(d));

        d.tap(digit(d, ball - 1));
        assertEquals(1, Device.logged("GOOD"));
        assertEquals("1", flag(d));
        // Once the right flag is current, the left answer is wrong.
        d.tap(digit(d, ball - 1));
        assertEquals(2, Device.logged("BAD"));
        assertEquals(2, Device.logged("Call playSound: data/mp3/bad"));

        d.tap(digit(d, ball + 1));
        assertEquals(2, Device.logged("GOOD"));
        // Both answers bring out the mouse.
        assertTrue(Device.<Button>field(d.screen(), "mouse").isVisible());

        // 1800 ms let the reset run: a different ball, and the left flag current again.
        d.waitMs(1800);
        assertEquals(1, Device.logged("Reset"));
        int next = Device.field(d.screen(), "cifra");
        assertNotEquals("a new ball", ball, next);
        assertEquals("-1", flag(d));
        d.tap(digit(d, next - 1));
        assertEquals(3, Device.logged("GOOD"));
    }
}
