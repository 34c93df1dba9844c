/*
 * Drives the game through its shared static state to check the opening introduction, single-cell
 * movement with the view following and walls blocking, talking to the old man, travel between
 * locations, picking up a weapon and the stats dialog. Each test starts from mainMenu or newGame,
 * then feeds input through press, walk and pass and reads the results straight from fields of
 * GameLoop, GameWorld, MenuController and ScreenBounds. Because that state is shared, fields such
 * as introPending, random, strength and experience are set before the input that depends on them.
 */
package R;

import static org.junit.Assert.*;

import org.junit.Test;

public class WorldTest extends GameHarness {
    @Test
    public void startShowsTheIntroductionThenTheVillage() {
        mainMenu();
        // introPending is forced true before the starting input, so the next thing expected is the
        // dialog titled Introduction rather than the map.
        GameLoop.introPending = true;
        press(8);
        assertTrue(GameLoop.messageVisible);
        assertEquals("Introduction", GameLoop.dialogMenu.title);
        press(11);
        assertFalse(GameLoop.messageVisible);
        assertEquals(0, GameLoop.currentMap);
        assertEquals(4, GameWorld.tileX);
        assertEquals(4, GameWorld.tileY);
        assertEquals("life refilled on closing", GameWorld.maxLife, GameWorld.life);
    }

    @Test
    public void walkingMovesOneCellTheViewFollowsAndWallsStop() {
        newGame();
        // The three passes run before originX is sampled, so the later comparison measures only
        // the step itself.
        pass();
        pass();
        pass();
        int originX = ScreenBounds.originX;
        walk(5);
        assertEquals(5, GameWorld.tileX);
        // A single step right moves the view origin by exactly 16.
        assertEquals(originX + 16, ScreenBounds.originX);
        // From (5,4) these two steps end at (4,5), one cell left and one cell down.
        walk(52);
        walk(56);
        assertEquals(4, GameWorld.tileX);
        assertEquals(5, GameWorld.tileY);
        // The hero is placed at (7,9), right beside the wall cell (8,9) named in the assertion
        // below.
        GameWorld.setTile(7, 9);
        walk(54);
        assertEquals("the wall at (8,9) stops the hero", 7, GameWorld.tileX);
        walk(1);
        assertEquals(8, GameWorld.tileY);
    }

    /** The hero walks up to the old man at (5,10) and bumps into him. */
    static void bumpIntoTheOldMan() {
        // Starting from (4,4), five steps down reach y 9 and one step right reaches x 5, so the
        // last step runs into the old man at (5,10).
        for (int i = 0; i < 5; i++) walk(6);
        walk(5);
        assertEquals(9, GameWorld.tileY);
        walk(6);
    }

    @Test
    public void talkingShowsThePersonsTextAndAddsTheNextPlace() {
        newGame();
        bumpIntoTheOldMan();
        assertTrue("the encounter menu gets the keys", GameLoop.mapMenuOpen);
        assertEquals(7, GameLoop.gameState);
        assertArrayEquals(new String[] {"Start talking", "Exit"}, GameWorld.menu.lines);
        press(9);
        assertEquals("Old man:", GameWorld.menu.lines[0]);
        assertEquals(7, GameLoop.gameState);
        // Talking raises locationCount from 1 to 2, and Thugs becomes the second entry.
        assertEquals(2, GameWorld.locationCount);
        assertEquals("Thugs", GameWorld.locationNames[1]);
        press(12);
        assertFalse(GameLoop.mapMenuOpen);
        assertEquals(1, GameLoop.gameState);
    }

    @Test
    public void walkingOffTheEdgeOpensTheLocationsAndChoosingOneTravels() {
        newGame();
        bumpIntoTheOldMan();
        press(9);
        press(10);
        // Five steps left take x from 4 to 0, so the sixth step goes off the edge and opens the
        // menu instead of moving.
        for (int i = 0; i < 5; i++) walk(2);
        assertEquals(0, GameWorld.tileX);
        walk(2);
        assertTrue(GameLoop.mapMenuOpen);
        assertEquals("Location", GameWorld.menu.title);
        for (int i = 0; i < 3; i++) pass();
        assertEquals("the menu stays open", 7, GameLoop.gameState);
        press(6);
        assertEquals("Thugs", GameWorld.menu.currentLine());
        // The random source is pinned so the arrival is repeatable; the fixed(0) used later is
        // what leads to a battle.
        GameLoop.random = fixed(99);
        press(9);
        assertEquals(6, GameLoop.currentMap);
        assertEquals(2, GameLoop.enemies.length);
        assertFalse(GameLoop.mapMenuOpen);
        // The loop stops at the bottom row, mapHeight - 1, with ten steps as a limit, and the step
        // after that leaves the map.
        for (int i = 0; i < 10 && GameWorld.tileY < GameLoop.mapHeight - 1; i++) walk(6);
        walk(6);
        assertEquals("Village", GameWorld.menu.currentLine());
        GameLoop.random = fixed(0);
        press(9);
        assertTrue("a random battle comes first", GameWorld.inBattle);
    }

    @Test
    public void aWeaponPickedUpGoesIntoTheInventoryAndStaysGone() {
        newGame();
        // These steps go from (4,4) to (6,5), and the second step down bumps the knife lying at
        // (6,6).
        walk(5);
        walk(5);
        walk(6);
        walk(6);
        assertEquals(1, MenuController.state);
        assertEquals("Knife(1-3)", MenuController.menu.title);
        press(9);
        assertEquals(1, MenuController.itemCount);
        assertEquals("Knife(1-3)", MenuController.items[0]);
        assertEquals(2, GameLoop.npcs[GameLoop.npcCount - 1].kind);
        // Reloading map 0 checks that the pickup persists: cell (6,6) is cleared and its object
        // stays hidden.
        GameLoop.loadMap(0, false);
        assertEquals(0, GameLoop.tileMap[6][6]);
        assertFalse(GameLoop.tileObjects[6][6].visible);
        press(9);
        assertEquals("key 1 opens the inventory", 2, MenuController.state);
        assertArrayEquals(new String[] {"Knife(1-3)", "Exit"}, MenuController.menu.lines);
        press(10);
        // Back at (6,5), the same step down now lands on (6,6).
        GameWorld.setTile(6, 5);
        walk(6);
        assertEquals(6, GameWorld.tileY);
        assertEquals("nothing left to pick up", 0, MenuController.state);
    }

    @Test
    public void statsShowTheHerosFiguresAndClose() {
        newGame();
        // The dialog reads these fields when it opens, so they must be set before press(10).
        GameWorld.strength = 9;
        GameWorld.experience = 250;
        press(10);
        assertTrue(GameLoop.pauseDialogOpen);
        assertEquals("Hero Stats", GameWorld.menu.title);
        assertEquals("Strength: 9", GameWorld.menu.lines[0]);
        assertEquals("Level: 1", GameWorld.menu.lines[7]);
        assertEquals("Next lvl: 750", GameWorld.menu.lines[8]);
        assertEquals("Class: Peasant", GameWorld.menu.lines[10]);
        // The key that opened the dialog also closes it, returning gameState to 1.
        press(10);
        assertFalse(GameLoop.pauseDialogOpen);
        assertEquals(1, GameLoop.gameState);
    }
}
