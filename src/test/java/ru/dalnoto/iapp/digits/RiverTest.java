/*
 * Robolectric test of the river game. Leaves tapped in order move the frog across. The last leaf
 * logs FINISH, then SUPER FINISH shows the success button with the frog at frog2. A further tap
 * resets the frog's position and expected leaf.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 11: leaves in order move the frog to the bank. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class RiverTest {

    @Test
    public void leavesInOrderTakeTheFrogAcrossAndTheNextTapStartsAgain() throws Exception {
        Device d = new Device().start(false).open("btn5");
        RiverScreen river = (RiverScreen) d.screen();
        ArrayList<Button> leaves = Device.field(river, "digits");
        Button frog = Device.field(river, "frog");
        // Kept to check that the reset brings the frog back here.
        float startX = frog.getX();

        d.tap(frog);
        assertEquals(1, Device.logged("Call playSound: data/mp3/kva.mp3"));

        // Leaf index 1 is leaf 2, which is out of order, so the bad sound plays and the frog's
        // name stays 1, the next leaf expected.
        d.tap(leaves.get(1));
        assertEquals(1, Device.logged("Call playSound: data/mp3/bad"));
        assertEquals("1", frog.getName());

        for (int k = 1; k <= leaves.size(); k++) {
            d.tap(leaves.get(k - 1));
            // 600 ms per leaf let each jump finish before the next tap.
            d.waitMs(600);
        }
        assertEquals(1, Device.logged("FINISH"));
        d.waitMs(1000);
        // SUPER FINISH comes about a second after FINISH.
        assertEquals(1, Device.logged("SUPER FINISH"));
        Button finish = Device.field(river, "success");
        assertTrue(finish.isVisible());
        assertEquals(Device.<Button>field(river, "frog2").getX(), frog.getX(), 0.5f);

        // While finished, a tap resets the game: is_finished is cleared, success is hidden and the
        // frog is back at the start expecting leaf 1.
        d.tap(640, 100);
        assertFalse(Device.<Boolean>field(river, "is_finished"));
        assertFalse(finish.isVisible());
        assertEquals("1", frog.getName());
        assertEquals(startX, frog.getX(), 0.5f);
        assertTrue(leaves.size() >= 4);
    }
}
