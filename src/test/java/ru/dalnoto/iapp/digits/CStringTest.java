/*
 * Unit tests of CString.CalcCoord, which turns "x,y" text into a point. Each part is either a
 * keyword (left, center, right, top, bottom) plus or minus an offset, or a plain number.
 */
package ru.dalnoto.iapp.digits;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** CString.CalcCoord, which places the menu's items and the balloons' task. */
public class CStringTest {

    /**
     * Size 1280x800 fixes the keywords: right is 1280, center is 640 and 400, and top is 800.
     */
    private static String calc(String s) {
        CString cs = new CString();
        cs.setParam("Size", new CPoint(1280, 800));
        CPoint p = cs.CalcCoord(s);
        return p.x + "," + p.y;
    }

    @Test
    public void keywordsTakeTheSizeAndOffsetsAddOrSubtract() {
        assertEquals("640,400", calc("center,center"));
        // top is the full height here, so y grows upward: 800-20 gives 780.
        assertEquals("650,780", calc("center+10, top-20"));
        assertEquals("1180,7", calc("right-100,bottom+7"));
        // Spaces around the parts are trimmed: left+5 gives 5, and top gives 800.
        assertEquals("5,800", calc(" left+5 , top "));
    }

    @Test
    public void theSignOfOnePartDoesNotCarryIntoTheNext() {
        // The minus of the x part does not carry into the y part: 640-10 gives 630, and 800+5
        // gives 805.
        assertEquals("630,805", calc("center-10,top+5"));
    }

    @Test
    public void plainNumbersAreTakenAsTheyAre() {
        assertEquals("12,34", calc("12,34"));
        assertEquals("-5,-6", calc("-5,-6"));
    }

    @Test
    public void aPartThatIsNoNumberLeavesItsCoordinateAtZero() {
        // "1a" and "middle" fail to parse, so x stays 0 while y is still read.
        assertEquals("0,7", calc("1a,7"));
        assertEquals("0,9", calc("middle,9"));
    }
}
