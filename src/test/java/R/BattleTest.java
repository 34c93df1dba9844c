/*
 * Drives battles through the shared harness loop: each test starts a fight by bumping into a map
 * person and choosing Attack, by startRandomBattle, or by a trip through enterLocation. It then
 * posts keys and runs passes until flags such as opponent.moving, heroPaused, messageVisible or
 * inBattle change. GameLoop.random is replaced with fixed rolls so each fight plays out the same
 * way every run. The helpers keep the order the battle needs: the opponent's turn must end and its
 * messages close before the player's next key is taken.
 */
package R;

import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest extends GameHarness {
    /** Closes the battle messages and texts that wait for a key. */
    static void closeMessages() {
        // Each key 10 closes one message or paused text; the cap of ten presses keeps a test from
        // hanging if something keeps reopening them.
        for (int i = 0; i < 10 && (GameLoop.heroPaused || GameLoop.messageVisible); i++) press(10);
    }

    /** Runs the loop through the opponent's turn and closes what it said. */
    static void opponentsTurn() {
        // The opponent walks over several passes, so this loop is capped; the assert turns a turn
        // that never ends into a failure.
        for (int i = 0; i < 60 && GameLoop.opponent.moving; i++) pass();
        assertFalse("the opponent's turn ends", GameLoop.opponent.moving);
        // One more pass lets the loop post what the opponent did before closeMessages clears it.
        pass();
        closeMessages();
    }

    /** On the Thugs map, the hero bumps into the peasant at (8,3) and chooses Attack. */
    static void attackThePeasantOnTheThugsMap() {
        newGame();
        MenuController.items[0] = "Knife(1-3)";
        MenuController.itemCount = 1;
        // Map 6 is the Thugs map; three steps with key 5 move the hero right, and three with key 1
        // bring him against the peasant.
        GameLoop.loadMap(6, false);
        for (int i = 0; i < 3; i++) walk(5);
        walk(1);
        walk(1);
        walk(1);
        // The bump opens a menu whose second line is Attack; key 6 moves down to it and key 9
        // chooses it.
        assertEquals("Attack", GameWorld.menu.lines[1]);
        press(6);
        press(9);
    }

    /** A random battle on travel: the opponent moves first, then the turn comes back to the player. */
    @Test
    public void opponentsTurnEndsAndHandsTheTurnBack() {
        newGame();
        GameLoop.random = fixed(99);
        GameLoop.startRandomBattle();
        assertTrue(GameWorld.inBattle);
        assertTrue("the opponent's taunt shows first", GameLoop.messageVisible);
        assertTrue("the opponent moves first", GameLoop.opponent.moving);
        // Closing the taunt with key 10 lets the opponent begin its turn.
        press(10);
        int startCol = GameLoop.opponent.col;
        for (int i = 0; i < 40 && GameLoop.opponent.moving; i++) pass();
        assertFalse("the opponent's turn ended", GameLoop.opponent.moving);
        // One turn moves the opponent one column toward the hero.
        assertEquals("it stepped toward the hero", startCol + 1, GameLoop.opponent.col);
        // Key 2 steps into the opponent, which opens the weapon list (MenuController.state 2)
        // instead of moving the hero.
        press(2);
        assertTrue("the player's move into the opponent opens the weapon list", GameLoop.itemMenuOpen);
        assertEquals(2, MenuController.state);
    }

    @Test
    public void attackStartsABattleWithTheOpponentTwoCellsAway() {
        attackThePeasantOnTheThugsMap();
        assertTrue(GameWorld.inBattle);
        // A battle runs on map -1 and keeps the map it left in previousMap.
        assertEquals(-1, GameLoop.currentMap);
        assertEquals(6, GameLoop.previousMap);
        assertEquals(11, GameLoop.opponent.type);
        assertEquals(GameWorld.tileX, GameLoop.opponent.col);
        assertEquals("the peasant was above the hero", GameWorld.tileY - 2, GameLoop.opponent.row);
        assertFalse("the player moves first", GameLoop.opponent.moving);
        // The peasant's cell is recorded as beaten (kind 1, map 6, cell (8,3)) as soon as the
        // battle starts, before any blow.
        ItemSpawn record = GameLoop.npcs[GameLoop.npcCount - 1];
        assertEquals(6, record.map);
        assertEquals(8, record.x);
        assertEquals(3, record.y);
        assertEquals(1, record.kind);
    }

    @Test
    public void winningAwardsExperienceAndReturnsToTheMapWithoutThatOpponent() {
        attackThePeasantOnTheThugsMap();
        GameLoop.random = fixed(99);
        // Stepping with key 1 spends the player's move, so the opponent's turn follows.
        walk(1);
        opponentsTurn();
        assertTrue("the opponent struck", GameWorld.life < GameWorld.maxLife);
        // One hit point and 900 experience set up a kill that crosses a level: the win adds 100 to
        // reach 1000, and closing its message raises the hero to level 2.
        GameLoop.opponent.hp = 1;
        GameWorld.experience = 900;
        press(1);
        assertEquals("the weapon list", 2, MenuController.state);
        press(9);
        pass();
        assertEquals("You attacked", GameWorld.menu.lines[0]);
        assertEquals("Life: 0.", GameWorld.menu.lines[4]);
        press(10);
        for (int i = 0; i < 10 && !GameLoop.messageVisible; i++) pass();
        assertEquals("You have won", GameLoop.dialogMenu.lines[0]);
        assertEquals(1000, GameWorld.experience);
        press(10);
        assertEquals("closing it runs the level-up check", "You gained a", GameLoop.dialogMenu.lines[0]);
        assertEquals(2, GameWorld.level);
        // Level 2 sets the life ceiling to ten times strength.
        assertEquals(GameWorld.strength * 10, GameWorld.maxLife);
        press(10);
        for (int i = 0; i < 10 && GameWorld.inBattle; i++) pass();
        assertFalse(GameWorld.inBattle);
        assertEquals(6, GameLoop.currentMap);
        // The map reloads without the beaten peasant: one opponent is left, tileMap (indexed
        // [x][y]) holds 0 at (8,3), and the other peasant stays at (2,1).
        assertEquals(1, GameLoop.enemies.length);
        assertEquals("the beaten peasant's cell is empty", 0, GameLoop.tileMap[8][3]);
        assertEquals(11, GameLoop.tileMap[2][1]);
        // The hero comes back at (8,4), beside the beaten peasant's cell.
        assertEquals(8, GameWorld.tileX);
        assertEquals(4, GameWorld.tileY);
    }

    /** A won random battle may run straight into another; both keep the map that the trip left. */
    @Test
    public void aRandomBattleThatFollowsAnotherKeepsTheMapTheTripLeft() {
        newGame();
        // A roll of 0 makes the trip to Thugs start a random battle, and the roll stays 0 for the
        // whole test.
        GameLoop.random = fixed(0);
        GameWorld.enterLocation("Thugs");
        press(10);
        Enemy first = GameLoop.opponent;
        first.hp = 0;
        GameLoop.setHeroPaused(true);
        for (int i = 0; i < 5 && !GameLoop.messageVisible; i++) pass();
        closeMessages();
        // With rolls still 0, another battle follows the win, so the loop runs until the opponent
        // object changes.
        for (int i = 0; i < 10 && GameLoop.opponent == first; i++) pass();
        assertNotSame(first, GameLoop.opponent);
        assertTrue(GameWorld.inBattle);
        // The second battle keeps previousMap 0, the village the trip left, not the first battle's
        // -1.
        assertEquals(-1, GameLoop.currentMap);
        assertEquals(0, GameLoop.previousMap);
    }

    /** The hero, with one life point left, uses Fear, which fails; the opponent's blow kills him. */
    static void loseARandomBattle(int difficulty) {
        newGame();
        Game.difficulty = difficulty;
        GameWorld.experience = 500;
        // Rolls of 99 let the trip to Thugs pass without a battle; a roll of 0 then starts one on
        // the way back to the village.
        GameLoop.random = fixed(99);
        GameWorld.enterLocation("Thugs");
        GameLoop.random = fixed(0);
        GameWorld.enterLocation("Village");
        assertTrue(GameWorld.inBattle);
        // Back at 99 before the taunt closes, the opponent's blows land and Fear fails.
        GameLoop.random = fixed(99);
        press(10);
        opponentsTurn();
        GameWorld.life = 1;
        // Key 11 opens the skill list, whose first line is Fear; key 9 uses it.
        press(11);
        press(9);
        pass();
        assertEquals("Your Fear", GameWorld.menu.lines[0]);
        closeMessages();
        opponentsTurn();
        assertEquals(0, GameWorld.life);
        pass();
    }

    @Test
    public void losingOnEasyBringsTheHeroHomeWithFullLife() {
        loseARandomBattle(0);
        assertFalse(GameWorld.inBattle);
        // On Easy the hero wakes at home, on map 0 at column 4, with life refilled and experience
        // kept.
        assertEquals("a peasant's home is the village", 0, GameLoop.currentMap);
        assertEquals(GameWorld.maxLife, GameWorld.life);
        assertEquals(4, GameWorld.tileX);
        assertEquals("the hero keeps his experience", 500, GameWorld.experience);
    }

    @Test
    public void losingOnHardStartsAgainFromTheVillage() {
        loseARandomBattle(1);
        assertFalse(GameWorld.inBattle);
        assertEquals(0, GameLoop.currentMap);
        // On Hard the game restarts: the introduction shows again and experience is back to 0.
        assertTrue("the introduction shows again", GameLoop.messageVisible);
        assertEquals(0, GameWorld.experience);
    }

    @Test
    public void aSuccessfulFearMakesTheOpponentFleeAndEndsTheBattle() {
        newGame();
        GameLoop.random = fixed(0);
        GameWorld.enterLocation("Thugs");
        press(10);
        opponentsTurn();
        press(11);
        assertEquals("Fear", SkillController.skillMenu.lines[0]);
        press(9);
        pass();
        assertEquals("Your Fear", GameWorld.menu.lines[0]);
        assertTrue(GameLoop.opponent.fled);
        // Rolls of 99 here, unlike the 0 in the follow-on battle test, let the trip end on map 6
        // with no further battle.
        GameLoop.random = fixed(99);
        closeMessages();
        for (int i = 0; i < 10 && GameWorld.inBattle; i++) pass();
        assertFalse(GameWorld.inBattle);
        assertEquals(6, GameLoop.currentMap);
        assertEquals("no experience for a fled opponent", 0, GameWorld.experience);
    }

    @Test
    public void anOpponentShortOfStaminaRestsAndOneWithStaminaStrikes() {
        newGame();
        GameLoop.random = fixed(99);
        GameLoop.startRandomBattle();
        press(10);
        opponentsTurn();
        // With no stamina, the opponent rests: the loop stops at gameState 9 with the hero paused,
        // and stamina goes from 0 to twice regenRate while the hero's life is untouched.
        GameLoop.opponent.stamina = 0;
        GameLoop.setHeroPaused(true);
        for (int i = 0; i < 5 && GameLoop.opponent.moving; i++) pass();
        pass();
        assertEquals(9, GameLoop.gameState);
        assertTrue(GameLoop.heroPaused);
        assertEquals("The opponent", GameWorld.menu.lines[0]);
        assertEquals("it rested", 2 * GameLoop.opponent.regenRate, GameLoop.opponent.stamina);
        assertEquals(GameWorld.maxLife, GameWorld.life);
        closeMessages();
        // With full stamina the same turn ends in a blow, reported as You received.
        GameLoop.opponent.stamina = GameLoop.opponent.maxStamina;
        GameLoop.setHeroPaused(true);
        for (int i = 0; i < 5 && GameLoop.opponent.moving; i++) pass();
        pass();
        assertEquals("You received ", GameWorld.menu.lines[0]);
        assertTrue(GameWorld.life < GameWorld.maxLife);
    }

    /** The Club declined on the Thieves map stays there, and the next battle's end takes nothing. */
    @Test
    public void aDeclinedWeaponIsLeftWhereItLies() {
        newGame();
        // Map 7 is the Thieves map; five steps with key 1 and eight with key 5 reach the Club,
        // which opens its own menu.
        GameLoop.loadMap(7, false);
        closeMessages();
        for (int i = 0; i < 5; i++) walk(1);
        for (int i = 0; i < 8; i++) walk(5);
        assertEquals("Club(3-4)", MenuController.menu.title);
        // Key 12 declines the Club; settle waits for the hero to stand still again.
        press(12);
        settle();
        for (int i = 0; i < 4; i++) walk(6);
        walk(2);
        walk(2);
        press(6);
        press(9);
        assertTrue(GameWorld.inBattle);
        GameLoop.opponent.hp = 0;
        GameLoop.setHeroPaused(true);
        for (int i = 0; i < 5 && !GameLoop.messageVisible; i++) pass();
        closeMessages();
        for (int i = 0; i < 10 && GameWorld.inBattle; i++) pass();
        assertEquals(7, GameLoop.currentMap);
        // Nothing was taken: the item list is empty and the Club's code 5 is still at (9,1).
        assertEquals(0, MenuController.itemCount);
        assertEquals(5, GameLoop.tileMap[9][1]);
        // Stepping with key 1 from (9,2) reaches the Club again, and key 9 takes it into the first
        // item slot.
        GameWorld.setTile(9, 2);
        walk(1);
        press(9);
        assertEquals("Club(3-4)", MenuController.items[0]);
    }
}
