/*
 * Checks Croller.progressForTouch, which takes a touch's x and y relative to the dial's centre (y
 * grows downward) and a maximum, and maps the touch angle onto a 270-degree dial running clockwise
 * from lower left to lower right.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.croller;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The knob's drag rule: a touch's angle around the dial's centre gives the progress. */
public class CrollerTest {

    @Test
    public void touchAngleMapsOntoTheDial() {
        assertEquals(0, Croller.progressForTouch(-10, 10, 14));   // start, lower left
        assertEquals(7, Croller.progressForTouch(0, -10, 14));    // straight up, the middle
        assertEquals(12, Croller.progressForTouch(10, 0, 14));    // three o'clock: 225 of 270 degrees, rounded
        assertEquals(14, Croller.progressForTouch(10, 10, 14));   // end, lower right
        assertEquals(8, Croller.progressForTouch(0, -10, 15));    // the middle of an odd range rounds up
    }

    @Test
    public void touchInTheGapGoesToTheNearerEnd() {
        // Just right of straight down gives the end and just left gives the start, so a touch in
        // the bottom gap snaps to the nearer end.
        assertEquals(14, Croller.progressForTouch(1, 10, 14));
        assertEquals(0, Croller.progressForTouch(-1, 10, 14));
    }
}
