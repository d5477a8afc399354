/*
 * Drives MenuCanvas by key events: the logo screen is selected 0, the entries are 1 to 4, and help
 * shows as 5.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends MidletHarness {

    @Test
    public void logoThenMenuWhoseHighlightWraps() {
        assertTrue(current() instanceof MenuCanvas);
        assertEquals(0, get(menu(), "selected"));
        action(Canvas.FIRE);
        assertEquals(1, get(menu(), "selected"));
        // UP from entry 1 wraps to 4, and DOWN from 4 wraps back to 1.
        action(Canvas.UP);
        assertEquals(4, get(menu(), "selected"));
        action(Canvas.DOWN);
        assertEquals(1, get(menu(), "selected"));
        action(Canvas.DOWN);
        assertEquals(2, get(menu(), "selected"));
    }

    @Test
    public void startGameShowsTheGameWithFreshValuesAndItsStory() {
        menuEntry(1);
        waitFor("game screen", 5000, () -> current() instanceof GameScreen);
        // A new game starts from the same values record() writes, at task 1, part 1, on the home
        // map at (98, 425).
        assertArrayEquals(new int[] {1, 100, 100, 50, 20, 0, 500, 0}, ints("playerStats"));
        assertArrayEquals(new int[] {0, 1, 0, 0, 0, 98, 425}, ints("progress"));
        assertEquals("5", items("powerItems")[0][1]);
        // The game draws into the buffer the host shows, not a white one beside it.
        waitFor("drawn screen", 5000, () -> pixel(88, 100) != 0xFFFFFF);
        // The opening story ends the next morning at (240, 260) on the home map.
        waitFor("story over", 30000, () -> get(game(), "player") != null && heroX() == 240 && heroY() == 260);
        assertNotEquals(0xFFFFFF, pixel(88, 100));
    }

    @Test
    public void helpReturnsToItsOwnEntry() {
        menuEntry(3);
        // FIRE on help returns to entry 3, not to entry 1.
        assertEquals(5, get(menu(), "selected"));
        action(Canvas.FIRE);
        assertEquals(3, get(menu(), "selected"));
    }

    @Test
    public void quitDestroysTheMidlet() {
        menuEntry(4);
        // Quitting clears both the static instance and the MIDlet's menu canvas.
        assertNull(xiaoyi.instance);
        assertNull(get(midlet, "menuCanvas"));
    }
}
