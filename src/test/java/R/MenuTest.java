/*
 * Drives the main menu, the Options and Help screens and the in-game menu through posted keys,
 * checking the lines each shows and the flags its entries set. mainMenu or newGame resets the
 * shared state first. Game.frame runs after the in-game menu is opened so that its lines exist
 * before they are read. The last test counts the media players the host creates to see that music
 * starts only while sound is on.
 */
package R;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

public class MenuTest extends GameHarness {
    @Test
    public void mainMenuHasFiveEntriesAndOpensTheOneChosen() {
        mainMenu();
        assertArrayEquals(new String[] {"Start", "Options", "Load", "Help", "Exit"}, Game.menu.lines);
        assertTrue("drawn on mainmenu.png", Game.menu.showPortrait);
        press(6);
        press(9);
        assertTrue(Game.inOption);
        assertNotNull(Game.optionsMenu);
    }

    @Test
    public void optionsToggleAndShowTheNewValueThenClose() {
        mainMenu();
        // Key 8 opens Options; each further key 8 on the first line flips between Hard and Easy,
        // and key 9 on the second line flips Sound.
        press(6);
        press(8);
        press(8);
        assertEquals("Difficulty(Hard)", Game.optionsMenu.lines[0]);
        assertEquals(1, Game.difficulty);
        press(8);
        assertEquals("Difficulty(Easy)", Game.optionsMenu.lines[0]);
        assertEquals(0, Game.difficulty);
        press(6);
        press(9);
        assertEquals("Sound(Off)", Game.optionsMenu.lines[1]);
        assertFalse(Game.isPlaySoundEnabled);
        press(9);
        assertEquals("Sound(On)", Game.optionsMenu.lines[1]);
        assertTrue(Game.isPlaySoundEnabled);
        press(6);
        // Key 8 on the third line, Exit, closes Options; key 10 closes it too and leaves the
        // cursor on Options.
        press(8);
        assertFalse("Exit closes Options", Game.inOption);
        press(8);
        assertTrue(Game.inOption);
        press(10);
        assertFalse("key 10 closes Options", Game.inOption);
        assertEquals("Options", Game.menu.currentLine());
    }

    @Test
    public void helpPagesAndClosesBackToTheMenuItCameFrom() {
        mainMenu();
        // Three steps down reach Help, and key 8 opens it.
        press(6);
        press(6);
        press(6);
        press(8);
        assertTrue(Game.showingHelp);
        assertTrue("more than one page", Game.linesCount > Game.linesMax);
        assertTrue(Game.linesCount <= 110);
        // Key 6 turns one page, moving scrollOffset by linesMax; key 10 pages on but stops at the
        // last page, and key 1 turns back one page.
        press(6);
        assertEquals(Game.linesMax, Game.scrollOffset);
        for (int i = 0; i < 10; i++) press(10);
        assertTrue("stays inside the text", Game.scrollOffset < Game.linesCount);
        assertTrue(Game.scrollOffset + Game.linesMax >= Game.linesCount);
        int last = Game.scrollOffset;
        press(1);
        assertEquals(last - Game.linesMax, Game.scrollOffset);
        press(9);
        assertFalse(Game.showingHelp);
        assertEquals("Help", Game.menu.currentLine());
    }

    @Test
    public void inGameMenuResumesWhereThePlayerWas() {
        newGame();
        int x = GameWorld.tileX, y = GameWorld.tileY;
        press(8);
        Game.frame();
        assertFalse(Game.inMenu);
        assertArrayEquals(Game.gameMenuString, Game.menu.lines);
        // The first entry, Resume, returns to the map with the hero on the same cell.
        press(8);
        assertTrue(Game.inMenu);
        assertEquals(0, GameLoop.currentMap);
        assertEquals(x, GameWorld.tileX);
        assertEquals(y, GameWorld.tileY);
        press(53);
        Game.frame();
        assertFalse("key 53 opens it too", Game.inMenu);
    }

    /** The host runs startApp again when the MIDlet resumes after a pause, such as a call. */
    @Test
    public void aResumeAfterAPauseGoesOnWithTheGame() {
        newGame();
        int x = GameWorld.tileX;
        ((Game) Game.instance).startApp();
        // Calling startApp again leaves the game running, and key 5 still walks the hero one cell
        // right.
        assertTrue(Game.inMenu);
        walk(5);
        assertEquals(x + 1, GameWorld.tileX);
    }

    @Test
    public void inGameMenuInBattleHasNoSaveAndItsEntriesKeepTheirMeaning() {
        newGame();
        GameLoop.random = fixed(99);
        GameLoop.startRandomBattle();
        press(10);
        for (int i = 0; i < 40 && GameLoop.gameState != 1; i++) pass();
        press(8);
        Game.frame();
        // In battle the in-game menu uses its own line list without Save, yet Help and Load still
        // do what their names say.
        assertArrayEquals(Game.gameMenuString_BattleState, Game.menu.lines);
        press(6);
        press(6);
        press(6);
        assertEquals("Help", Game.menu.currentLine());
        press(8);
        assertTrue("Help opens Help", Game.showingHelp);
        press(9);
        // scrollUp moves the cursor from Help to Load.
        Game.menu.scrollUp();
        assertEquals("Load", Game.menu.currentLine());
        press(8);
        // With nothing saved, Load leaves the battle running.
        assertTrue("Load, with an empty store, goes back to the battle", Game.inMenu);
        assertTrue(GameWorld.inBattle);
    }

    @SuppressWarnings("unchecked")
    static int playersCreated() throws Exception {
        Field f = org.microemu.MIDletBridge.class.getDeclaredField("players");
        f.setAccessible(true);
        return ((List<Object>) f.get(null)).size();
    }

    @Test
    public void musicPlaysOnlyWhileSoundIsOn() throws Exception {
        // players is the host's list of created media players; one playMusic call with sound on
        // adds one.
        int before = playersCreated();
        GameLoop.playMusic(3);
        assertEquals(before + 1, playersCreated());
        mainMenu();
        // Key 6 then 8 opens Options, and key 6 then 8 again turns Sound off.
        press(6);
        press(8);
        press(6);
        press(8);
        assertFalse(Game.isPlaySoundEnabled);
        // With sound off, no music number from 0 to 4 creates a player.
        for (int m = 0; m <= 4; m++) GameLoop.playMusic(m);
        assertEquals(before + 1, playersCreated());
    }
}
