/*
 * Checks that the Exit entries of the in-game menu and of the main menu each end the MIDlet.
 */
package R;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class ExitTest extends GameHarness {
    static boolean destroyed() throws Exception {
        // Reads the MIDlet's private destroyed flag by reflection and then clears it, so each
        // check sees only the exit just chosen.
        Field f = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        boolean was = f.getBoolean(Game.instance);
        f.setBoolean(Game.instance, false);
        return was;
    }

    @Test
    public void exitEndsTheMidletFromBothMenus() throws Exception {
        newGame();
        press(8);
        Game.frame();
        for (int i = 0; i < 5; i++) press(6);
        assertEquals("Exit", Game.menu.currentLine());
        assertFalse(destroyed());
        press(8);
        assertTrue("the in-game menu's Exit", destroyed());
        mainMenu();
        for (int i = 0; i < 4; i++) press(6);
        assertEquals("Exit", Game.menu.currentLine());
        press(9);
        assertTrue("the main menu's Exit", destroyed());
    }
}
