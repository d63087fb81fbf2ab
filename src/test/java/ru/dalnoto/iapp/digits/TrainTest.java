/*
 * Robolectric test of the train game. Animals are dragged with Device.drag onto carriages; an
 * animal stays only in the carriage of its number and otherwise returns home. Five placed animals
 * start the train. The next frame after the train leaves resets count and makes a new set of five.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 8: animals dragged to the carriage of their number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class TrainTest {

    /** Drags the animal so that it lands on the carriage named carriage, as a finger would. */
    private static void drop(Device d, TrainScreen train, Actor animal, int carriage) throws Exception {
        // The drop point is the carriage's place inside trainGroup plus the group's offset,
        // shifted by half widths and small offsets so the animal lands over the carriage.
        Group trainGroup = Device.field(train, "trainGroup");
        Actor place = train.mesta.get(carriage - 1);
        float x = place.getX() + trainGroup.getX() - place.getWidth() / 2 + animal.getWidth() / 2 - 15;
        float y = place.getY() + trainGroup.getY() - place.getHeight() / 2 + 10;
        float cx = animal.getWidth() / 2, cy = animal.getHeight() / 2;
        // drag uses screen coordinates with y down from the top of the 800-high screen, so stage y
        // is turned into 800 - y - cy at the animal's centre.
        d.drag(animal.getX() + cx, 800 - animal.getY() - cy, x + cx, 800 - y - cy);
        // 400 ms let the drop's animation finish.
        d.waitMs(400);
    }

    @Test
    public void animalsRideOnlyInTheirCarriageAndFiveSendTheTrainOff() throws Exception {
        Device d = new Device().start(false);
        d.tap("btn2");
        // 4300 ms let the train arrive and the animals appear before any drag.
        d.waitMs(4300);
        TrainScreen train = (TrainScreen) d.screen();
        Group trainGroup = Device.field(train, "trainGroup");
        // Copied, because zveri is refilled with new actors on reset.
        ArrayList<Actor> first = new ArrayList<Actor>(train.zveri);

        Actor one = d.find("1");
        // positions holds each animal's starting place, so animal 1 at index 1 should fall back
        // there.
        Point home = train.positions[1];
        drop(d, train, one, 2);
        // A wrong carriage leaves the animal on the stage root, at home, with no crystal sound.
        assertSame(train.stage.getRoot(), one.getParent());
        assertEquals(home.x, one.getX(), 0.5f);
        assertEquals(home.y, one.getY(), 0.5f);
        assertEquals(0, Device.logged("crystal.mp3"));

        for (int n = 1; n <= 5; n++) {
            Actor animal = train.stage.getRoot().findActor(Integer.toString(n));
            drop(d, train, animal, n);
            // A right carriage moves the animal into trainGroup, and each one adds a crystal
            // sound.
            assertSame(trainGroup, animal.getParent());
            assertEquals(n, Device.logged("Call playSound: data/mp3/crystal.mp3"));
        }
        assertEquals(1, Device.logged("Call playSound: data/mp3/tutu.mp3"));
        // After the fifth animal the tutu sound plays and the group moves off left.
        assertTrue("the train leaves", trainGroup.getX() < 179);

        Thread.sleep(4300);
        // Real time alone does not reset the game; the next frame does, setting count to 0.
        assertEquals("the reset waits for a frame", 5, train.count);
        d.waitMs(100);
        assertEquals(0, train.count);
        assertEquals(5, train.zveri.size());
        // The five animals are new actors, not the first ones.
        assertFalse(first.contains(train.zveri.get(0)));

        int prompts = Device.logged("Call playSound: data/mp3/train.mp3");
        d.tap("neznayka");
        // Tapping neznayka replays the train prompt once.
        assertEquals(prompts + 1, Device.logged("Call playSound: data/mp3/train.mp3"));
    }
}
