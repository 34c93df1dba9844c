package R;

import java.util.Random;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, inside the test's JVM, then parks its
 * game loop so that each test drives the same loop body (Game.update, and every third pass
 * Game.frame, which GameCanvas.paint runs) from its own thread, one key at a time. The canvas
 * is left not running, so the repaints of the loading bar return at once.
 */
public abstract class GameHarness {
    static boolean started;

    /** A menu whose scrollDown never returns: the MIDlet's own loop waits in it from then on. */
    static class ParkingMenu extends TextBox {
        ParkingMenu() {
            super(5, "Menu", true, 13, 0, 1);
        }

        public void scrollDown() {
            // notifyAll wakes startMidlet waiting on this menu. The wait then parks the MIDlet's
            // thread here for good.
            synchronized (this) {
                notifyAll();
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @BeforeClass
    public static synchronized void startMidlet() throws Exception {
        if (started) return;
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "R.Game"});
        long end = System.currentTimeMillis() + 30000;
        while (Game.menu == null || Game.splashVisible) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the main menu never showed");
            Thread.sleep(50);
        }
        ParkingMenu parking = new ParkingMenu();
        synchronized (parking) {
            Game.menu = parking;
            // Key 6 makes the MIDlet's loop scroll the menu down, which enters
            // ParkingMenu.scrollDown.
            Game.pendingKey = 6;
            parking.wait(10000);
        }
        Game.pendingKey = -1;
        Game.menu = null;
        Game.requestDraw = true;
        // With runing false, the repaints of the loading bar return at once, as the class comment
        // describes.
        Game.runing = false;
        started = true;
    }

    static int passes;

    /** One pass of Game.run's loop: update, and every third pass a frame. */
    static void pass() {
        Game.update();
        if (++passes % 3 == 0) Game.frame();
    }

    /** Posts a key code as GameCanvas does and runs the loop until a handler has taken it. */
    static void press(int code) {
        Game.pendingKey = code;
        // A pendingKey of -1 means a handler took the key. After 50 passes the assertion reports
        // the state that refused it.
        for (int i = 0; i < 50 && Game.pendingKey != -1; i++) pass();
        if (Game.pendingKey != -1) throw new AssertionError("key " + code + " was not taken: gameState " + GameLoop.gameState + " inMenu " + Game.inMenu + " msg " + GameLoop.messageVisible + " opt " + GameLoop.textBoxOpen + " map " + GameLoop.mapMenuOpen + " battle " + GameWorld.inBattle + " " + GameLoop.battleEnded + " move " + GameWorld.moveState + " menu " + Game.menu);
        // One extra pass lets the handler's effects show up before the caller checks them.
        pass();
    }

    /** Runs the loop until the hero stands still on a cell. */
    static void settle() {
        for (int i = 0; i < 40 && GameWorld.moveState != 0; i++) pass();
        pass();
    }

    static void walk(int code) {
        press(code);
        settle();
    }

    /** Random whose nextInt always gives the same value, so rolls in the code come out as chosen. */
    static Random fixed(final int value) {
        // Only nextInt() is overridden. Random's nextInt(int) and the other methods still draw
        // through next and stay random.
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /** The main menu as the MIDlet shows it after the splash. */
    static void mainMenu() {
        Game.inMenu = Game.started = Game.inOption = false;
        Game.showingHelp = Game.scrollingHelpScreen = false;
        Game.optionsMenu = null;
        Game.difficulty = 0;
        Game.isPlaySoundEnabled = true;
        GameWorld.inBattle = false;
        Game.menu = null;
        Game.requestDraw = true;
        Game.frame();
    }

    /**
     * A game just started from the main menu, with the introduction closed, on the village map.
     * The first call chooses Start as a player does; later ones reset the game through
     * GameWorld.newGame, as the program does after the ending.
     */
    static void newGame() {
        mainMenu();
        // A null loader means no game was ever started, so Start is chosen from the main menu.
        if (GameLoop.loader == null) {
            press(8);
        } else {
            Game.inMenu = true;
            GameLoop.messageVisible = GameLoop.textBoxOpen = GameLoop.itemMenuOpen = false;
            GameLoop.skillMenuOpen = false;
            GameWorld.attackSelected = GameWorld.attacking = false;
            GameWorld.closeMenu();
            QuestState.endingStarted = false;
            GameWorld.newGame();
            GameLoop.loadMap(0, false);
        }
        press(10);
        // The fixed seed makes later rolls the same on every run unless a test swaps in fixed().
        GameLoop.random = new Random(1);
    }
}
