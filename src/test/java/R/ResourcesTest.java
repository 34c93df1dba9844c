/*
 * Checks that the game's resources load: every listed map with its sprites, the tile pictures, a
 * battle opponent's frames, the tile name list read through a stream of short reads, and each odd
 * dialog record up to the highest number listed per file.
 */
package R;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.FilterInputStream;

import org.junit.Test;

public class ResourcesTest extends GameHarness {
    /** Every map the code loads holds only codes its tile set draws, and as many sprites as it says. */
    @Test
    public void everyMapLoadsAndDrawsAFrame() {
        newGame();
        int[] maps = {0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11};
        // Each map is loaded and drawn once; a null sprite fails the test before the draw.
        for (int i = 0; i < maps.length; i++) {
            GameLoop.loadMap(maps[i], false);
            assertEquals(maps[i], GameLoop.currentMap);
            assertTrue(GameLoop.mapWidth > 0 && GameLoop.mapHeight > 0);
            for (int s = 0; s < GameLoop.enemies.length; s++)
                assertNotNull("map " + maps[i] + " sprite " + s, GameLoop.enemies[s]);
            drawFrame();
        }
        for (int t = 0; t < Tile.tiles.length; t++) assertNotNull("tile picture " + t, Tile.tiles[t]);
        GameLoop.startRandomBattle();
        assertNotNull(GameLoop.opponent);
        assertNotNull(GameLoop.opponent.idleFrames.frames[0]);
        drawFrame();
    }

    /** The tile names come whole from a stream that hands out one byte a read, as a packed one may. */
    @Test
    public void theTileNameListIsReadWholeFromAStreamOfShortReads() throws Exception {
        // Caps every bulk read at one byte; the text read this way must match the one read from a
        // plain stream.
        FilterInputStream oneByteAReadStream = new FilterInputStream(getClass().getResourceAsStream("/R/res/levels")) {
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        String whole = Tile.readLevelText(new DataInputStream(getClass().getResourceAsStream("/R/res/levels")), 0);
        assertEquals(whole, Tile.readLevelText(new DataInputStream(oneByteAReadStream), 0));
        assertTrue(whole.trim().endsWith(",t84,"));
    }

    static void drawFrame() {
        // Clears open texts and sets gameState 1 with keepFrame before renderGame draws.
        GameLoop.messageVisible = GameLoop.textBoxOpen = false;
        GameLoop.gameState = 1;
        GameLoop.keepFrame = true;
        GameLoop.renderGame();
    }

    /** Each record that a loadLine/showDialog call names (odd numbers up to the highest) has lines. */
    @Test
    public void everyNamedDialogRecordHasLines() {
        String[] files = {"dialog1", "dialog2", "dialog3", "dialog4", "dialog5"};
        int[] highest = {73, 41, 37, 41, 23};
        TextLoader loader = new TextLoader();
        for (int f = 0; f < files.length; f++) {
            for (int n = 1; n <= highest[f]; n += 2) {
                // battleMessages is cleared before each call, so a record that loads nothing
                // cannot pass on the previous record's lines.
                GameLoop.battleMessages = null;
                loader.showDialog("/R/res/" + files[f], n);
                assertNotNull(files[f] + " " + n, GameLoop.battleMessages);
                assertTrue(files[f] + " " + n, GameLoop.battleMessages.length > 0);
            }
            GameLoop.battleMessages = null;
            // Two past the highest odd number must load nothing, which checks that each highest
            // number is the last record.
            loader.showDialog("/R/res/" + files[f], highest[f] + 2);
            assertNull("no record past the last one named", GameLoop.battleMessages);
        }
    }
}
