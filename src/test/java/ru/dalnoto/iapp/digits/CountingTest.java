/*
 * Robolectric test of the counting game: a container holds n objects, and a wrong digit makes that
 * digit fade. The right digit plays the ok sound, brings a new object type and count, and makes
 * the faded digit visible again.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 9: tap the digit equal to the number of objects. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class CountingTest {

    @Test
    public void theRightCountGivesANewTaskAndAWrongDigitFades() throws Exception {
        Device d = new Device().start(false).open("btn3");
        CountingScreen counting = (CountingScreen) d.screen();
        // The buttons are in digit order, so index i is digit i+1, and the right answer for n is
        // index n-1.
        ArrayList<Button> digits = Device.field(counting, "btns");
        Group objects = Device.field(counting, "container");
        int n = Device.field(counting, "n");
        int type = Device.field(counting, "prev");
        assertEquals(n, objects.getChildren().size);

        // n%10 is always another index than n-1: for n=3 it is index 3, digit 4; for n=10 it is
        // index 0, digit 1.
        Button wrong = digits.get(n % 10);
        d.tap(wrong);
        // 700 ms let the wrong digit fade to alpha 0.
        d.waitMs(700);
        assertEquals(1, Device.logged("BAD"));
        assertEquals(1, Device.logged("Call playSound: data/mp3/bad"));
        assertEquals(0f, wrong.getColor().a, 0.01f);
        // A wrong answer keeps the same count.
        assertEquals(n, (int) Device.field(counting, "n"));

        d.tap(digits.get(n - 1));
        d.waitMs(300);
        assertEquals(1, Device.logged("GOOD"));
        assertEquals(1, Device.logged("Call playSound: data/mp3/ok"));
        // prev holds the last object type, so a new task must use another type.
        assertNotEquals("another object", type, (int) Device.field(counting, "prev"));
        assertEquals((int) Device.field(counting, "n"), objects.getChildren().size);
        assertEquals("the faded digit is back", 1f, wrong.getColor().a, 0.01f);
    }
}
