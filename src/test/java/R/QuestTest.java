/*
 * Runs the story by setting quest flags and the hero's cell directly, talking through
 * QuestState.updateNameEvents, and checking the places added to GameWorld.locationNames and the
 * flags each event sets. beatAll marks a map's opponents as beaten with kind-1 ItemSpawn records,
 * the same records a battle leaves, so the tests can skip the fights. Arrival texts are closed
 * with key 10 before the next step, because an open text holds back the loop.
 */
package R;

import static org.junit.Assert.*;

import org.junit.Test;

public class QuestTest extends GameHarness {
    static String lastPlace() {
        // The place added last sits at the last used slot of the name list.
        return GameWorld.locationNames[GameWorld.locationCount - 1];
    }

    /** Loads a map as travel does and closes the story text it may show. */
    static void enter(int map) {
        GameLoop.loadMap(map, false);
        closeTexts();
    }

    /** Closes the story text and messages that arriving on a map may show. */
    static void closeTexts() {
        for (int i = 0; i < 3 && (GameLoop.messageVisible || GameLoop.textBoxOpen); i++) press(10);
    }

    /** Talking to the person at (x, y) of the current map, as "Start talking" does. */
    static void talkTo(int x, int y) {
        // Sets the cell being talked to and runs the name events directly, without walking or
        // menus.
        GameWorld.targetTileX = x;
        GameWorld.targetTileY = y;
        QuestState.updateNameEvents();
    }

    /** Records the map's opponents as beaten, reloads the map and runs one loop pass. */
    static void beatAll(int map) {
        GameLoop.loadMap(map, false);
        // Each opponent's cell is recorded as beaten; the second loadMap leaves them all out,
        // which the assert checks.
        for (int i = 0; i < GameLoop.enemies.length; i++)
            GameLoop.npcs[GameLoop.npcCount++] = new ItemSpawn(map, GameLoop.enemies[i].column, GameLoop.enemies[i].row, 1);
        GameLoop.loadMap(map, false);
        assertEquals(0, GameLoop.enemies.length);
        // Clears any arrival text so the pass can run the map's events; key 10 then closes what
        // they show.
        GameLoop.messageVisible = false;
        pass();
        press(10);
    }

    @Test
    public void theOldMansNotesAddEachPlaceOnceItsForerunnerIsBeaten() {
        newGame();
        // The person at (5,10) on map 0 adds Thugs as the second place; a second talk adds nothing
        // while the thugs stand.
        talkTo(5, 10);
        assertEquals("Thugs", lastPlace());
        talkTo(5, 10);
        assertEquals("nothing new before the thugs are beaten", 2, GameWorld.locationCount);
        // Beating the thugs of map 6 sets hooligansReached; only then is Thieves added, and after
        // map 7 Monastery, for four places.
        beatAll(6);
        assertTrue(QuestState.hooligansReached);
        GameLoop.loadMap(0, false);
        talkTo(5, 10);
        assertEquals("Thieves", lastPlace());
        beatAll(7);
        GameLoop.loadMap(0, false);
        talkTo(5, 10);
        assertEquals("Monastery", lastPlace());
        assertEquals(4, GameWorld.locationCount);
    }

    @Test
    public void beatingTheNinjaOfTheFirstMonasteryVisitOpensTheCastle() {
        newGame();
        QuestState.monasteryNoted = true;
        GameLoop.random = fixed(99);
        GameWorld.enterLocation("Monastery");
        assertEquals(5, GameLoop.currentMap);
        press(10);
        GameWorld.setTile(7, 3);
        // The ninja's cell (7,2) is recorded as beaten, and startBattleAt starts the fight with a
        // type 13 opponent.
        GameLoop.npcs[GameLoop.npcCount++] = new ItemSpawn(5, 7, 2, 1);
        GameLoop.startBattleAt(7, 2);
        assertEquals(13, GameLoop.opponent.type);
        GameLoop.opponent.hp = 0;
        GameLoop.setHeroPaused(true);
        for (int i = 0; i < 5 && !GameLoop.messageVisible; i++) pass();
        press(10);
        for (int i = 0; i < 5 && GameWorld.inBattle; i++) pass();
        assertEquals(5, GameLoop.currentMap);
        // The win sets routeChoice to 2; the next pass adds Castle to the places.
        assertEquals(2, QuestState.routeChoice);
        pass();
        assertEquals("Castle", lastPlace());
    }

    @Test
    public void theMastersMakeThePeasantANinjaOrASamurai() {
        newGame();
        GameLoop.loadMap(2, false);
        // Talking to the person at (7,9) on map 2 makes the hero class 13, with Hide as the
        // default skill.
        talkTo(7, 9);
        assertEquals(13, GameWorld.playerClass);
        assertEquals("Hide", SkillController.defaultSkill);
        GameLoop.loadMap(0, false);
        // From (3,2) on map 0, key 2 steps to the well, which sets cortegeReady and queues the
        // Well dialog.
        GameWorld.setTile(3, 2);
        walk(2);
        assertTrue("the ninja looked into the well", QuestState.cortegeReady);
        assertEquals("Well", QuestState.pendingDialog);
        press(10);
        GameLoop.loadMap(2, false);
        talkTo(7, 9);
        assertEquals("Convoy", lastPlace());

        // A second new game tries the other master: (10,4) on map 3 gives class 12 with Sword
        // Master, and adds the place Convoy with a trailing space.
        newGame();
        GameLoop.loadMap(3, false);
        talkTo(10, 4);
        assertEquals(12, GameWorld.playerClass);
        assertEquals("Sword Master", SkillController.defaultSkill);
        assertEquals("Convoy ", lastPlace());
    }

    @Test
    public void theThreeSecretsEndTheGameAndClosingTheEndingRestartsIt() {
        newGame();
        GameWorld.playerClass = 12;
        QuestState.smonastryNoted = true;
        QuestState.hooliganNoted = true;
        GameWorld.locationNames[GameWorld.locationCount++] = "Thugs";
        enter(2);
        // Each secret is a step onto a cell: key 5 from (9,2) on map 2, key 5 from (4,5) on map 1,
        // and key 2 from (2,1) on map 3.
        GameWorld.setTile(9, 2);
        walk(5);
        assertTrue(QuestState.stepOneDone);
        press(10);
        enter(1);
        GameWorld.setTile(4, 5);
        walk(5);
        assertTrue(QuestState.stepTwoDone);
        press(10);
        enter(3);
        GameWorld.setTile(2, 1);
        walk(2);
        assertTrue(QuestState.stepThreeDone);
        assertTrue("the ending starts", QuestState.endingStarted);
        assertEquals("The End.", QuestState.textBox.lines[0]);
        // Closing the ending resets the game: map 0, class 11, one place, every step and noted
        // flag cleared and an empty locationName.
        press(10);
        assertFalse(QuestState.endingStarted);
        assertEquals(0, GameLoop.currentMap);
        assertEquals(11, GameWorld.playerClass);
        assertEquals(1, GameWorld.locationCount);
        assertFalse(QuestState.stepOneDone || QuestState.stepTwoDone || QuestState.stepThreeDone);
        assertFalse(QuestState.smonastryNoted || QuestState.hooliganNoted);
        assertEquals("", QuestState.locationName);
        // Key 10 closes the new introduction; the in-game menu then still opens and draws.
        press(10);
        press(8);
        Game.frame();
        assertEquals("the in-game menu draws", "Resume", Game.menu.lines[0]);
    }

    @Test
    public void afterTheMonkTheNinjasVillageHoldsNobodyFromTheMapBefore() {
        newGame();
        GameLoop.loadMap(3, false);
        QuestState.monkDone = true;
        GameLoop.loadMap(2, false);
        assertEquals(0, GameLoop.enemies.length);
    }

    @Test
    public void theNinjasConvoyShowsTheMonasterysSecret() {
        newGame();
        GameWorld.playerClass = 13;
        QuestState.cortegeDone = true;
        enter(1);
        // Map 1 holds code 90 at (5,5), the cell the key 5 step from (4,5) reaches, which finds
        // the second secret.
        assertEquals(90, GameLoop.tileMap[5][5]);
        GameWorld.setTile(4, 5);
        walk(5);
        assertTrue(QuestState.stepTwoDone);
    }

    @Test
    public void beforeTheMonkTheNinjaCanStillChooseTheConvoy() {
        newGame();
        GameWorld.playerClass = 13;
        QuestState.wellDone = QuestState.cortegeReady = true;
        enter(2);
        talkTo(7, 9);
        assertEquals("Convoy", lastPlace());
        GameLoop.random = fixed(99);
        // With blocked set, one pass brings up a choice; key 6 then key 9 picks the second entry,
        // which leads to map 8.
        GameWorld.blocked = true;
        pass();
        press(6);
        press(9);
        assertEquals(8, GameLoop.currentMap);
        closeTexts();
        GameWorld.blocked = true;
        pass();
        // Key 9 on the first entry leads to map 9.
        press(9);
        assertEquals("any other place leads to the monk", 9, GameLoop.currentMap);
    }

    @Test
    public void theSamuraiMustBeatTheMonasterysMonkBeforeItsReward() {
        newGame();
        GameWorld.playerClass = 12;
        QuestState.smonastryNoted = true;
        enter(1);
        // Map 1 holds one opponent, and smonastryReached stays false until it is beaten.
        assertEquals(1, GameLoop.enemies.length);
        assertFalse(QuestState.smonastryReached);
        GameWorld.setTile(8, 8);
        // Key 6 from (8,8) bumps into the monk, whose dialog starts with Monk:.
        walk(6);
        assertEquals("Monk:", GameWorld.menu.lines[0]);
        beatAll(1);
        assertTrue(QuestState.smonastryReached);
    }
}
