package R;

import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest extends GameHarness {
    /** A random battle on travel: the opponent moves first, then the turn comes back to the player. */
    @Test
    public void opponentsTurnEndsAndHandsTheTurnBack() {
        newGame();
        GameLoop.random = fixed(99);
        GameLoop.startRandomBattle();
        assertTrue(GameWorld.inBattle);
        assertTrue("the opponent moves first", GameLoop.hero.moving);
        press(10);
        int startCol = GameLoop.hero.col;
        for (int i = 0; i < 40 && GameLoop.hero.moving; i++) pass();
        assertFalse("the opponent's turn ended", GameLoop.hero.moving);
        assertEquals("it stepped toward the hero", startCol + 1, GameLoop.hero.col);
        press(2);
        assertTrue("the player's move into the opponent opens the weapon list", GameLoop.inCombat);
        assertEquals(2, MenuController.state);
    }
}
