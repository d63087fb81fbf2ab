/*
 * Robolectric tests of the balloons game. They find balloons by name among the stage's actors, tap
 * them, and check stars and sounds. They drive updateTaskInfo directly to reach the three-task
 * gift. Waits run game frames through Device.waitMs, while Thread.sleep lets real time pass with
 * no frame.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 12: balloons with the task digit give stars; three tasks give a gift. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class BalloonsTest {

    /**
     * btn6 is the sixth menu button, which opens the balloons screen.
     */
    private static Device balloons() throws Exception {
        return new Device().start(false).open("btn6");
    }

    /**
     * A flying balloon whose digit is, or with right=false is not, the task's, low enough that its
     * middle stays on the screen while it is tapped.
     */
    private static Group balloon(Device d, boolean right) throws Exception {
        // Polls up to 100 times with 200 ms of game time between passes, so it gives up after
        // about 20 s and returns null.
        for (int i = 0; i < 100; i++) {
            // The task digit is read again on each pass, because a finished task can change it.
            int task = Device.field(d.screen(), "l_num");
            for (Actor a : d.current().stage.getActors()) {
                // Balloons are named Groups that are not Buttons, and the name is their digit; the
                // first child's y plus the group's y gives the balloon's height, and keeping it
                // between 100 and 600 of the 800 keeps its middle tappable.
                if (a instanceof Group && !(a instanceof Button) && a.getName() != null
                        && a.getName().equals(Integer.toString(task)) == right
                        && ((Group) a).getChildren().get(0).getY() + a.getY() > 100
                        && ((Group) a).getChildren().get(0).getY() + a.getY() < 600) {
                    return (Group) a;
                }
            }
            d.waitMs(200);
        }
        return null;
    }

    /**
     * Counts balloons by the same rule as balloon, ignoring the digit.
     */
    private static int flying(AbstractScreen screen) {
        int balloons = 0;
        for (Actor a : screen.stage.getActors()) {
            if (a instanceof Group && !(a instanceof Button) && a.getName() != null) balloons++;
        }
        return balloons;
    }

    @Test
    public void aRightBalloonGivesAStarAndAWrongOneShakes() throws Exception {
        Device d = balloons();
        BalloonsScreen screen = (BalloonsScreen) d.screen();
        // The prompt already plays when the screen opens, so the count is taken first and the tap
        // on slon must add exactly one.
        int prompts = Device.logged("Call playSound: data/mp3/balloons.mp3");
        d.tap("slon");
        assertEquals(prompts + 1, Device.logged("Call playSound: data/mp3/balloons.mp3"));

        Group wrong = balloon(d, false);
        // A wrong balloon plays the bad sound and stays on the stage with no star.
        d.tap(wrong.getChildren().get(0));
        assertEquals(1, Device.logged("Call playSound: data/mp3/bad"));
        assertNotNull(wrong.getParent());
        assertEquals(0, (int) Device.field(screen, "stars"));

        Group right = balloon(d, true);
        d.tap(right.getChildren().get(0));
        // A right balloon pops at volume 0.25, leaves the stage and adds one star.
        assertEquals(1, Device.logged("Call playSound: data/mp3/pop.mp3 vol: 0.25"));
        assertNull(right.getParent());
        assertEquals(1, (int) Device.field(screen, "stars"));
        assertTrue("five at most", flying(screen) <= 5);
    }

    @Test
    public void balloonsStartOnlyInAFrame() throws Exception {
        Device d = balloons();
        BalloonsScreen screen = (BalloonsScreen) d.screen();
        int before = flying(screen);
        // Four real seconds with no frame add no balloon, so spawning is driven by frames and not
        // by the wall clock.
        Thread.sleep(4000);
        assertEquals(before, flying(screen));
        d.waitMs(100);
        assertTrue(flying(screen) > before);
    }

    @Test
    public void allStarsGiveANewTaskAndThreeTasksTheGiftUntilATap() throws Exception {
        Device d = balloons();
        BalloonsScreen screen = (BalloonsScreen) d.screen();
        int task = Device.field(screen, "l_num");
        int total = Device.field(screen, "total_stars");
        // Each task needs two or three stars.
        assertTrue(total == 2 || total == 3);

        // Called directly, as a completed task would call it: it picks a different digit and
        // resets stars to 0.
        screen.updateTaskInfo();
        assertTrue(task != (int) Device.field(screen, "l_num"));
        assertEquals(0, (int) Device.field(screen, "stars"));
        screen.updateTaskInfo();
        // Two tasks are not yet enough to pause.
        assertFalse(Device.<Boolean>field(screen, "paused"));

        screen.updateTaskInfo();
        // The third task pauses play and brings in the gift button, podarok.
        assertTrue(Device.<Boolean>field(screen, "paused"));
        Button gift = Device.field(screen, "podarok");
        // 700 ms let the gift fade in to full alpha and be marked ready.
        d.waitMs(700);
        assertEquals("ready", gift.getName());
        assertEquals(1f, gift.getColor().a, 0.01f);

        // A tap while the gift is ready resumes play, fades the gift out and counts one gift.
        d.tap(640, 100);
        assertFalse(Device.<Boolean>field(screen, "paused"));
        assertEquals(0f, gift.getColor().a, 0.01f);
        assertEquals(1, (int) Device.field(screen, "counter"));
    }
}
