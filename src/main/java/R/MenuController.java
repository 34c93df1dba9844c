/*
 * Runs the item menu in two modes chosen by state: 1 offers to pick up the item under the player
 * and 2 lists the carried items. A caller sets state and calls openMenu, which builds a TextBox.
 * update then consumes Game.pendingKey each frame to scroll, confirm through useItem or leave
 * through exitMenu, and drawMenu paints while a menu exists. Picking up appends the name to items,
 * clears the map cell, hides its Tile and writes a kind-2 record that LevelLoader reads on the
 * next load, so the item stays gone.
 */
package R;

public class MenuController {
    /**
     * Fixed-size store of carried item names, allocated by openMenu with maxItems slots; only the
     * first itemCount entries are filled.
     */
    public static String[] items ;
    /**
     * Name of the inventory entry chosen during battle; useItem sets it together with
     * attackPending.
     */
    public static String pendingItem;

    public static short itemCount = 0;
    public static short maxItems = 20;
    public static byte state = 0; // 0=none, 1=pickup, 2=inventory

    /**
     * Name and cell of the item offered by the pickup menu; pendingX and pendingY come from
     * openMenu's arguments.
     */
    public static String pendingName = null;
    public static int pendingX = 0;
    public static int pendingY = 0;
    /**
     * Index of the inventory line under the cursor, updated only during battle; it stays -1 until
     * something sets it.
     */
    public static int selectedIndex = -1;

    public static TextBox menu;

    public static void update() {
        if (menu == null) return;

        if (state != 0) {

            // Each handled key is reset to -1 so that a single press acts once. Keys not listed
            // here are left in pendingKey.
            if (Game.pendingKey == 6 || Game.pendingKey == 56) {
                menu.scrollDown();
                Game.pendingKey = -1;
                if (GameWorld.inBattle) {
                    selectedIndex = menu.topLine;
                }
            } else if (Game.pendingKey == 1 || Game.pendingKey == 50) {
                menu.scrollUp();
                Game.pendingKey = -1;
                if (GameWorld.inBattle) {
                    selectedIndex = menu.topLine;
                }
            } else if (Game.pendingKey == 9) {
                useItem();
                Game.pendingKey = -1;
            } else if (Game.pendingKey == 10
                    || Game.pendingKey == 11
                    || Game.pendingKey == 12) {
                Game.pendingKey = -1;
                exitMenu();
            }
        }
    }

    private static void useItem() {
        if (state == 0 || menu == null) return;

        // Pickup menu lines are 0 for the pickup and 1 for Exit.
        if (state == 1) {
            if (menu.topLine == 1) {
                exitMenu();
            } else if (menu.topLine == 0) {
                saveItem();
                exitMenu();
            }
        } else if (state == 2) {
            if (items == null) {
                exitMenu();
                return;
            }

            if (menu.topLine == itemCount) {
                exitMenu();
            } else if (GameWorld.inBattle) {
                pendingItem = items[menu.topLine];
                selectedIndex = menu.topLine;
                GameWorld.attackPending = true;
                exitMenu();
            }
        }
    }

    static void saveItem() {
        // When maxItems (20) items are held, the call returns at once and keeps pendingName.
        if (itemCount >= maxItems) return;

        if (pendingName != null) {
            // Assumes openMenu has already allocated items. saveItem is reached from a menu that
            // openMenu built, and from Enemy.releaseResources after initGame's openMenu.
            items[itemCount] = pendingName;
            itemCount++;
            // Clears the cell in the live map and hides its Tile; the record written next keeps
            // the cell cleared after a reload.
            GameLoop.tileMap[pendingX][pendingY] = 0;
            clearItemFlags(pendingX, pendingY);

            GameLoop.npcs[GameLoop.npcCount] = new ItemSpawn(
                    GameLoop.currentMap, pendingX, pendingY, 2
            );
            GameLoop.npcCount++;
            pendingX = 0;
            pendingY = 0;
        }
        pendingName = null;
    }

    private static void exitMenu() {
        // Resets the game and combat state, forgets a pickup that was not taken and drops the
        // TextBox so the next openMenu starts fresh.
        GameLoop.gameState = 1;
        state = 0;
        pendingName = null;
        GameLoop.itemMenuOpen = false;
        if (menu != null) {
            menu.lines = null;
        }
        menu = null;
        GameLoop.needsRedraw = true;
        System.gc();
    }

    public static void drawMenu() {
        if (menu == null) return;

        menu.paint(Game.graphics);
    }

    /**
     * state must be set before this call. With any other state the old menu is dropped and none is
     * built, leaving menu null so that update and drawMenu do nothing.
     */
    public static void openMenu(int x, int y) {
        pendingX = x;
        pendingY = y;

        if (menu != null) {
            menu.lines = null;
            menu = null;
        }
        System.gc();

        if (items == null) {
            items = new String[maxItems];
        }

        if (state == 1) {
            // The item name comes from the player's current tile, while the cell cleared later is
            // the one passed in as x, y.
            pendingName = getItemName(GameWorld.tileX, GameWorld.tileY);
            menu = new TextBox(2, pendingName, true, 13, 0, 0);
            menu.addLine("Pick up item");
            menu.addLine("Exit");
        } else if (state == 2) {
            int count = (itemCount == 0) ? 0 : itemCount;
            // One line per item plus Exit, so the Exit index equals itemCount as useItem expects.
            menu = new TextBox(count + 1, "Inventory", true, 13, 0, 0);
            for (int i = 0; i < count; i++) {
                menu.addLine(items[i]);
            }
            menu.addLine("Exit");
        }
        System.gc();
    }

    /**
     * Maps item tile codes to weapon names, the same names used in LevelLoader's enemy weapon
     * lists; any other code yields an empty string.
     */
    public static String getItemName(int TX, int TY) {
        if (GameLoop.tileMap[TX][TY] == 4) return "Knife(1-3)";
        if (GameLoop.tileMap[TX][TY] == 5) return "Club(3-4)";
        if (GameLoop.tileMap[TX][TY] == 6) return "Sickle(2-4)";
        if (GameLoop.tileMap[TX][TY] == 15) return "Bow";
        if (GameLoop.tileMap[TX][TY] == 16) return "Katana(4-6)";
        if (GameLoop.tileMap[TX][TY] == 17) return "Spear(5-7)";
        if (GameLoop.tileMap[TX][TY] == 18) return "Vakidzashi";
        if (GameLoop.tileMap[TX][TY] == 92) return "NinjaSword(4-6)";
        if (GameLoop.tileMap[TX][TY] == 93) return "Suriken(3-5)";
        return "";
    }

    /**
     * Checks every Tile on the map and hides any whose column and row match the cell, not only the
     * one stored at [col][row].
     */
    public static void clearItemFlags(int col, int row) {
        for (int y = 0; y < GameLoop.mapHeight; y++) {
            for (int x = 0; x < GameLoop.mapWidth; x++) {
                if (GameLoop.tileObjects[x][y] != null) {
                    if (GameLoop.tileObjects[x][y].column == col && GameLoop.tileObjects[x][y].row == row) {
                        GameLoop.tileObjects[x][y].visible = false;
                    }
                }
            }
        }
    }
}
