/*
 * Saves a game through the in-game menu or Game.saveGame, changes the state, loads it back and
 * checks each saved value. Also checks that Load from the main menu with nothing stored starts a
 * new game with the introduction, and that thirty ItemSpawn records survive the round trip.
 */
package R;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest extends GameHarness {
    /** Chooses an entry of the in-game menu, opened with the centre key. */
    static void chooseInGameMenu(String entry) {
        press(8);
        Game.frame();
        // Key 6 steps down at most six times until the wanted entry is current, then key 8 chooses
        // it.
        for (int i = 0; i < 6 && !entry.equals(Game.menu.currentLine()); i++) press(6);
        assertEquals(entry, Game.menu.currentLine());
        press(8);
    }

    @Test
    public void loadRestoresWhatSaveWrote() {
        newGame();
        WorldTest.bumpIntoTheOldMan();
        press(9);
        press(10);
        // Three steps with key 1 and one with key 5 reach the knife; key 9 in its menu (state 1)
        // takes it.
        for (int i = 0; i < 3; i++) walk(1);
        walk(5);
        assertEquals(1, MenuController.state);
        press(9);
        // Rolls of 99 let the trip to Thugs pass without a battle, so the save is made on map 6.
        GameLoop.random = fixed(99);
        GameWorld.enterLocation("Thugs");
        GameWorld.experience = 1200;
        GameWorld.level = 2;
        GameWorld.strength = 11;
        int dexterity = GameWorld.dexterity, intelligence = GameWorld.intelligence;
        chooseInGameMenu("Save");
        assertTrue(Game.inMenu);

        GameWorld.newGame();
        GameLoop.loadMap(0, false);
        press(10);
        assertEquals(0, MenuController.itemCount);
        chooseInGameMenu("Load");

        assertTrue(Game.inMenu);
        assertEquals(6, GameLoop.currentMap);
        assertEquals(2, GameLoop.enemies.length);
        assertEquals(1, MenuController.itemCount);
        assertEquals("Knife(1-3)", MenuController.items[0]);
        assertEquals(2, GameWorld.locationCount);
        assertEquals("Thugs", GameWorld.locationNames[1]);
        assertTrue(QuestState.hooliganNoted);
        assertEquals("Hooligans", QuestState.locationName);
        assertEquals(1200, GameWorld.experience);
        assertEquals(2, GameWorld.level);
        assertEquals(11, GameWorld.strength);
        // maxLife is rebuilt from strength: 11 times 10 is 110.
        assertEquals(110, GameWorld.maxLife);
        assertEquals(dexterity, GameWorld.dexterity);
        assertEquals(intelligence, GameWorld.intelligence);
        assertEquals(11, GameWorld.playerClass);
        // The one record is the knife's pickup, so back on map 0 its cell (6,6) stays empty.
        assertEquals(1, GameLoop.npcCount);
        GameLoop.loadMap(0, false);
        assertEquals("the weapon picked up stays gone", 0, GameLoop.tileMap[6][6]);
    }

    @Test
    public void loadFromTheMainMenuWithAnEmptyStoreStartsANewGame() throws Exception {
        try {
            // The store may not exist yet, so a failed delete is ignored.
            RecordStore.deleteRecordStore(Game.dataBaseName);
        } catch (Exception e) {
        }
        mainMenu();
        // With introPending set, a Load that finds nothing starts a new game on map 0 and shows
        // the Introduction.
        GameLoop.introPending = true;
        press(6);
        press(6);
        assertEquals("Load", Game.menu.currentLine());
        press(8);
        assertTrue(Game.inMenu);
        assertEquals(0, GameLoop.currentMap);
        assertEquals("Introduction", GameLoop.dialogMenu.title);
    }

    /** A long game: thirty records of beaten enemies and taken items, past record 127 of the store. */
    @Test
    public void aSaveOfMoreThan127RecordsLoadsBack() {
        newGame();
        // Each record holds four values, so thirty of them go past record 127; record 29 gets x 29
        // % 11 = 7 and y 29 % 8 = 5, the values checked after loading.
        for (int i = 0; i < 30; i++) GameLoop.npcs[GameLoop.npcCount++] = new ItemSpawn(7, i % 11, i % 8, 1 + i % 2);
        GameWorld.experience = 3456;
        GameLoop.loadMap(9, false);
        Game.saveGame();
        GameWorld.experience = 0;
        Game.loadGame();
        assertEquals(30, GameLoop.npcCount);
        assertEquals(7, GameLoop.npcs[29].x);
        assertEquals(5, GameLoop.npcs[29].y);
        assertEquals(3456, GameWorld.experience);
        assertEquals(9, GameLoop.currentMap);
    }
}
