/*
 * Builds the current map from a resource stream into the shared GameLoop tables and fills the
 * enemy list. loadLevel reads the map size and one code per cell, rewrites codes according to the
 * current map, the previous map and QuestState flags, and creates a Tile for each cell; it then
 * sizes GameLoop.enemies and calls loadSprites, which turns enemy codes in tileMap into Npc or
 * Enemy objects and shows hints through showHint. hasItemAt looks up records in GameLoop.npcs,
 * which persist across loads, so earlier pickups and kind-1 records change what a reload produces.
 * hasTrap and hasInnerDoor are set during the tile pass and read later by showHint, so the tile
 * pass must finish first.
 */
package R;

import java.io.IOException;
import java.io.InputStream;

public class LevelLoader {

    /**
     * Set while reading map 3 when a code-13 cell has no kind-1 record and guardReady is false;
     * showHint uses it to choose between two map-3 dialogs. It is reset at the start of every tile
     * pass.
     */
    private boolean hasTrap = false;
    /**
     * Set while reading map 11 when a code-13 cell has a kind-1 record; showHint picks the map-11
     * dialog from it. Nothing in this class sets it back to false.
     */
    private boolean hasInnerDoor = false;


    /**
     * Expects a classpath resource laid out as one width byte, one height byte, width*height tile
     * codes column by column (x outer, y inner), one further byte, and one sprite-count byte. When
     * the resource is missing, the map tables stay as they were and only the movement and camera
     * resets at the end run.
     */
    public void loadLevel(String filename) {
        System.gc();

        // Allocated once and kept for later loads, so the records it holds survive map changes.
        if (GameLoop.npcs == null) {
            GameLoop.npcs = new ItemSpawn[70];
        }

        int skippedCount = 0;
        try {
            InputStream is = getClass().getResourceAsStream(filename);

            if (is != null) {

                // read returns 0 to 255 for a present byte, so each side holds at most 255 cells.
                GameLoop.mapWidth = (short) is.read();
                GameLoop.mapHeight = (short) is.read();


                // Both tables are replaced on every load, dropping the previous map's contents.
                GameLoop.tileMap = new byte[GameLoop.mapWidth][GameLoop.mapHeight];
                GameLoop.tileObjects = new Tile[GameLoop.mapWidth][GameLoop.mapHeight];
                System.gc();

                hasTrap = false;
                // Cells are read in the same x-outer, y-inner order as they appear in the stream.
                for (int x = 0; x < GameLoop.mapWidth; x++) {
                    for (int y = 0; y < GameLoop.mapHeight; y++) {
                        // Progress runs from 0 toward 75 across the columns; for width 20, column
                        // 10 reports 75*10/20 = 37 and the last column reports 71.
                        Tile.setProgress(75 * x / GameLoop.mapWidth);
                        byte tileType;
                        tileType = (byte) is.read();

                        // Arriving on map -1 from map 1 or 3 outside a random battle turns codes
                        // 0, 7, 8, 9 and 10 into 96 before anything is stored.
                        if (!GameLoop.randomBattle && (GameLoop.previousMap == 1 || GameLoop.previousMap == 3) && GameLoop.currentMap == -1) {
                            if (tileType == 7 || tileType == 8 || tileType == 9 || tileType == 10 || tileType == 0) {
                                tileType = 96;
                            }
                        }
                        // Only tileMap gets 0 here; tileType stays 13, so the Tile built below and
                        // the later checks still see 13.
                        if (GameLoop.currentMap == 2 && QuestState.monkDone && tileType == 13) {
                            GameLoop.tileMap[x][y] = 0;
                        } else {
                            GameLoop.tileMap[x][y] = tileType;
                        }
                        // Catches the 0 codes that the arrival rule above left alone, storing 7 in
                        // both places.
                        if (GameLoop.currentMap == -1 && tileType == 0) {
                            GameLoop.tileMap[x][y] = 7;
                            tileType = 7;
                        }




                        // Fixed cells on maps 6, 8 and 11 are forced to set codes in both tileMap
                        // and tileType. loadSprites later rewrites some of these same cells in
                        // tileMap to enemy codes, while the Tile objects keep the codes chosen
                        // here.
                        if (GameLoop.currentMap == 6) {
                            if (x == 2 && y == 1) {
                                GameLoop.tileMap[2][1] = 7;
                                tileType = 7;

                            } else if (x == 8 && y == 3) {
                                GameLoop.tileMap[8][3] = 7;
                                tileType = 7;

                            } else if ((x == 2) && (y == 4)) {
                                GameLoop.tileMap[2][4] = 7;
                                tileType = 7;
                            }
                        } else if (GameLoop.currentMap == 8 || GameLoop.currentMap == 11) {
                            if ((x == 2) && (y == 3)) {
                                GameLoop.tileMap[2][3] = 9;
                                tileType = 9;

                            } else if (x == 8 && y == 3) {
                                GameLoop.tileMap[8][3] = 7;
                                tileType = 7;

                            } else if ((x == 5) && (y == 2)) {
                                GameLoop.tileMap[5][2] = 73;
                                tileType = 73;
                            }
                        }

                        // Code 3 first goes to GameWorld.setTile with the cell. It is then
                        // replaced on the listed maps: by 96 when arriving on -1 from 1 or 3
                        // outside a random battle, otherwise by 7. On map 3 it becomes 96, and on
                        // any other map it stays 3.
                        if (tileType == 3) {
                            GameWorld.setTile(x, y);

                            if (GameLoop.currentMap == 0 || GameLoop.currentMap == 6 || GameLoop.currentMap == 2 || GameLoop.currentMap == 1 || GameLoop.currentMap == 7 || GameLoop.currentMap == 5 || GameLoop.currentMap == 8 || GameLoop.currentMap == 9 || GameLoop.currentMap == 10 || GameLoop.currentMap == 11 || GameLoop.currentMap == 20 || GameLoop.currentMap == -1) {

                                if (!GameLoop.randomBattle) {
                                    if ((GameLoop.previousMap == 1 || GameLoop.previousMap == 3) && GameLoop.currentMap == -1) {
                                        GameLoop.tileMap[x][y] = 96;
                                        tileType = 96;
                                    } else {
                                        GameLoop.tileMap[x][y] = 7;
                                        tileType = 7;
                                    }
                                } else {
                                    GameLoop.tileMap[x][y] = 7;
                                    tileType = 7;
                                }

                            } else if (GameLoop.currentMap == 3) {
                                GameLoop.tileMap[x][y] = 96;
                                tileType = 96;
                            }
                        }

                        // Map 1 keeps code 90 only once the cortege is done or the monastery is
                        // noted; before that the cell becomes 96.
                        if (tileType == 90 && GameLoop.currentMap == 1) {
                            if (!(QuestState.cortegeDone || QuestState.smonastryNoted)) {
                                tileType = 96;
                                GameLoop.tileMap[x][y] = 96;
                            } else {
                                tileType = 90;
                            }
                        }

                        // Map 3 keeps code 91 only for player classes 12 and 13; for any other
                        // class it becomes 0.
                        if (tileType == 91 && GameLoop.currentMap == 3) {
                            if (GameWorld.playerClass == 12 || GameWorld.playerClass == 13) {
                                tileType = 91;
                            } else {
                                tileType = 0;
                                GameLoop.tileMap[x][y] = 0;
                            }
                        }
                        // Once the cortege is done or the monastery is noted, cell (7,13) on map 1
                        // becomes 96. It is also counted in skippedCount so that the enemy array
                        // shrinks by one.
                        if (GameLoop.currentMap == 1 && x == 7 && y == 13) {
                            if (QuestState.cortegeDone || QuestState.smonastryNoted) {
                                skippedCount++;
                                tileType = 96;
                                GameLoop.tileMap[x][y] = 96;
                            }
                        }
                        // These flag checks run after all rewrites, so they see the final code
                        // chosen for the cell.
                        if (tileType == 13 && GameLoop.currentMap == 3 && QuestState.guardReady == false && hasItemAt(x, y, 1) == false) {
                            hasTrap = true;
                        }
                        if (tileType == 13 && GameLoop.currentMap == 11 && hasItemAt(x, y, 1) == true) {
                            hasInnerDoor = true;
                        }

                        // A kind-2 record for this cell, as saveItem writes when an item is picked
                        // up, makes the Tile code 0 so the item does not come back on reload;
                        // tileMap still holds the code from the stream.
                        if (hasItemAt(x, y, 2) == false) {
                            GameLoop.tileObjects[x][y] = new Tile(tileType, x, y);
                        } else {
                            GameLoop.tileObjects[x][y] = new Tile((byte) 0, x, y);
                        }
                    }
                }

                // gameState is set to 0 once the tile pass finishes; MenuController.exitMenu later
                // sets it to 1.
                GameLoop.gameState = 0;

                // This byte is consumed so that the next read lands on the sprite count.
                short item_count = (short) is.read();
                short spriteCount = (short) is.read();

                // With a zero sprite count, enemies keeps whatever array it held before and
                // loadSprites is not called.
                if (spriteCount > 0) {
                    // Each kind-1 record for this map marks an enemy cell that loadSprites will
                    // skip, so its slot is subtracted. Example: a count of 5 with two such records
                    // and the map-1 cell (7,13) cleared gives 5 - 3 = 2 slots.
                    for (int i = 0; i < GameLoop.npcCount; i++) {
                        if (GameLoop.npcs[i].map == GameLoop.currentMap && GameLoop.npcs[i].kind == 1) {
                            skippedCount++;
                        }
                    }
                    // On map 2, once the monk is done, no enemies are loaded and enemies is empty.
                    if (!(GameLoop.currentMap == 2 && QuestState.monkDone)) {
                        // loadSprites fills enemies by index, so this size has to equal the number
                        // of enemy cells it does not skip.
                        GameLoop.enemies = new Npc[spriteCount - skippedCount];
                        // loadSprites builds the enemies from the codes now in tileMap.
                        loadSprites(is);
                    } else {
                        GameLoop.enemies = new Npc[0];
                    }
                }



                is.close();
            }
        } catch (IOException ex) {
            System.out.println("Fuck in Loading Level! ");
        }
        // These resets run on every call, even when the resource was missing or a read failed.
        GameWorld.moveState = 0;
        GameWorld.currentSprites = GameWorld.idleSprites;
        // Puts the point 10 pixels right of and below the player's pixel position at the middle of
        // the screen: with pixelX 160 and halfScreenWidth 88 the origin is 160 + 10 - 88 = 82.
        ScreenBounds.originX = (short) (GameWorld.pixelX + 10 - GameLoop.halfScreenWidth);
        ScreenBounds.originY = (short) (GameWorld.pixelY + 10 - GameLoop.halfScreenHeight);
        System.gc();
    }


    /**
     * Scans the tile map for enemy codes 11-14. In battle, each match replaces GameLoop.opponent with
     * an Enemy, so the last match wins. Otherwise, each match fills the next slot in enemies. The
     * method always returns null.
     */
    public Sprite loadSprites(InputStream is) {
        int index = 0;
        String[] leftTurn = null;
        String[] rightTurn = null;
        String[] upTurn = null;
        String[] downTurn = null;
        String idleFile = null;
        // Before scanning, fixed cells on maps 6, 8 and 11 get enemy codes 11 or 12 in tileMap
        // unless a kind-1 record exists there; loadLevel had set their Tile codes to 7, 9 or 73.
        // On map 6 only two of the three cells forced in loadLevel are marked.
        if (GameLoop.currentMap == 6) {
            if (!hasItemAt(2, 1, 1)) {
                GameLoop.tileMap[2][1] = 11;
            }
            if (!hasItemAt(8, 3, 1)) {
                GameLoop.tileMap[8][3] = 11;
            }
        }else if (GameLoop.currentMap == 8 || GameLoop.currentMap == 11) {
            if (!hasItemAt(2, 3, 1)) {
                GameLoop.tileMap[2][3] = 12;
            }
            if (!hasItemAt(8, 3, 1)) {
                GameLoop.tileMap[8][3] = 12;
            }
            if (!hasItemAt(5, 2, 1)) {
                GameLoop.tileMap[5][2] = 12;
            }
        }
        // Each flag makes only the first enemy of its type in scan order show a hint. The special
        // cell for a type always shows one and clears the flag, so the next enemy of that type
        // after it shows one too.
        boolean PeasantFlag = false;
        boolean SamuraiFlag = false;
        boolean ninjaFlag = false;
        boolean monkFlag = false;
        for (int x = 0; x < GameLoop.mapWidth; x++) {
            for (int y = 0; y < GameLoop.mapHeight; y++) {
                // Cells with a kind-1 record are skipped, matching the slots loadLevel subtracted.
                // In battle hasItemAt is always false, so nothing is skipped.
                if (!hasItemAt(x, y, 1)) {


                    byte spriteType = GameLoop.tileMap[x][y];
                    if (spriteType == 11) {

                        String[] names = {"Knife(1-3)", "Club(3-4)", "Sickle(2-4)"};
                        String[] skills = {"Fear"};
                        // The same down-facing array serves as both the idle and the down frames
                        // of the Enemy.
                        if (GameWorld.inBattle) {
                            leftTurn = new String[]{"peasant04L.png"};
                            rightTurn = new String[]{"peasant04R.png"};
                            upTurn = new String[]{"peasant04U.png"};
                            downTurn = new String[]{"peasant04D.png"};
                            GameLoop.opponent = new Enemy(downTurn, leftTurn, rightTurn, upTurn, downTurn, 11, names, skills);
                        } else {
                            idleFile = "peasant04D.png";
                            if (x == 5 && y == 10 && GameLoop.currentMap == 0) {
                                showHint(spriteType, x, y);
                                PeasantFlag = false;
                            } else if (!PeasantFlag) {
                                showHint(spriteType, x, y);
                                PeasantFlag = true;
                            }
                            // index points at the next free slot; it only advances in the check
                            // below, after this assignment.
                            GameLoop.enemies[index] = new Npc(idleFile, 11, x, y);
                        }
                    } else if (spriteType == 12) {

                        String[] names = {"Katana(4-6)", "Spear(5-7)"};
                        String[] skills = {"Sword Master"};
                        if (GameWorld.inBattle) {
                            leftTurn = new String[]{"samurai01L.png"};
                            rightTurn = new String[]{"samurai01R.png"};
                            upTurn = new String[]{"samurai01U.png"};
                            downTurn = new String[]{"samurai01D.png"};
                            GameLoop.opponent = new Enemy(downTurn, leftTurn, rightTurn, upTurn, downTurn, 12, names, skills);
                        } else {
                            idleFile = "samurai01D.png";
                            if (x == 10 && y == 4 && GameLoop.currentMap == 3) {
                                showHint(spriteType, x, y);
                                SamuraiFlag = false;
                            } else if (!SamuraiFlag) {
                                showHint(spriteType, x, y);
                                SamuraiFlag = true;
                            }
                            GameLoop.enemies[index] = new Npc(idleFile, 12, x, y);
                        }
                    } else if (spriteType == 13) {

                        String[] names = {"NinjaSword(4-6)", "Suriken(3-5)"};
                        String[] skills = {"Hide"};
                        if (GameWorld.inBattle) {
                            leftTurn = new String[]{"ninja01L.png"};
                            rightTurn = new String[]{"ninja01R.png"};
                            upTurn = new String[]{"ninja01U.png"};
                            downTurn = new String[]{"ninja01D.png"};
                            GameLoop.opponent = new Enemy(downTurn, leftTurn, rightTurn, upTurn, downTurn, 13, names, skills);
                        } else {
                            idleFile = "ninja01D.png";
                            if (x == 7 && y == 9 && GameLoop.currentMap == 2) {
                                showHint(spriteType, x, y);
                                ninjaFlag = false;
                            } else if (!ninjaFlag) {
                                showHint(spriteType, x, y);
                                ninjaFlag = true;
                            }
                            GameLoop.enemies[index] = new Npc(idleFile, 13, x, y);

                            // On map 3 ninjas stay hidden until guardNoted is set.
                            if ((GameLoop.currentMap == 3) && QuestState.guardNoted == false) {
                                GameLoop.enemies[index].visible = false;
                            }
                        }
                    } else if (spriteType == 14) {

                        String[] names = {"Staff", "Punch", "Kick", "Slide", "Jump-kick"};
                        String[] skills = {"Healing", "Iron Shirt"};
                        if (GameWorld.inBattle) {
                            leftTurn = new String[]{"monk01L.png"};
                            rightTurn = new String[]{"monk01R.png"};
                            upTurn = new String[]{"monk01U.png"};
                            downTurn = new String[]{"monk01D.png"};
                            GameLoop.opponent = new Enemy(downTurn, leftTurn, rightTurn, upTurn, downTurn, 14, names, skills);
                        } else {
                            idleFile = "monk01D.png";
                            if (x == 7 && y == 13 && GameLoop.currentMap == 1) {
                                showHint(spriteType, x, y);
                                monkFlag = false;
                            } else if (!monkFlag) {
                                showHint(spriteType, x, y);
                                monkFlag = true;
                            }
                            GameLoop.enemies[index] = new Npc(idleFile, 14, x, y);
                        }
                    } else {
                        // Any other code is set to 0 so that the slot counter below is left alone.
                        spriteType = 0;
                    }

                    // Only a cell that produced an enemy advances index; in battle it also places
                    // opponent on that cell.
                    if (spriteType != 0) {
                        if (GameWorld.inBattle) {
                            if (GameLoop.opponent != null) {
                                GameLoop.opponent.setCell(x, y);
                                index++;
                            }
                        } else {
                            if (GameLoop.enemies != null) {
                                index++;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Chooses at most one dialog, or sets battleMessages, for an enemy of type spriteType found at
     * (x, y), based on the map, the player class and the QuestState stage. Branches are tested in
     * order and each ends at its first action. Some combinations do nothing, such as map 10 or map
     * 1 away from (7,13).
     */
    public void showHint(int spriteType, int x, int y) {
        // On map 0 for class 11, each quest stage has a pair of dialog entries: the cell (5,10)
        // gets the first and every other enemy gets the entry two above it, for example 27 and 29
        // before the hooligan is noted.
        if (GameLoop.currentMap == 0 && (GameWorld.playerClass == 11)) {
            if (!QuestState.hooliganNoted) {
                if (x == 5 && y == 10) {
                    GameLoop.dialogs.showDialog("/R/res/dialog4", 27);
                    return;
                }
                GameLoop.dialogs.showDialog("/R/res/dialog4", 29);
                return;
            } else if (QuestState.hooliganNoted && !QuestState.hooligansReached) {
                if (x == 5 && y == 10) {
                    GameLoop.dialogs.showDialog("/R/res/dialog4", 31);
                    return;
                }
                GameLoop.dialogs.showDialog("/R/res/dialog4", 33);
                return;
            } else if (QuestState.hooligansReached && !QuestState.thiefNoted) {
                if (x == 5 && y == 10) {
                    GameLoop.dialogs.showDialog("/R/res/dialog4", 35);
                    return;
                }
                GameLoop.dialogs.showDialog("/R/res/dialog4", 37);
                return;
            } else if (QuestState.thiefNoted && !QuestState.thiefsReached) {
                if (x == 5 && y == 10) {
                    GameLoop.dialogs.showDialog("/R/res/dialog4", 39);
                    return;
                }
                GameLoop.dialogs.showDialog("/R/res/dialog4", 41);
                return;
            } else if (QuestState.thiefsReached && !QuestState.monasteryNoted) {
                if (x == 5 && y == 10) {
                    GameLoop.dialogs.showDialog("/R/res/dialog5", 1);
                    return;
                }
                GameLoop.dialogs.showDialog("/R/res/dialog5", 3);
                return;
            } else if (QuestState.monasteryNoted) {
                if (x == 5 && y == 10) {
                    GameLoop.dialogs.showDialog("/R/res/dialog5", 5);
                    return;
                }
                GameLoop.dialogs.showDialog("/R/res/dialog5", 7);
                return;
            }
        } else if (GameLoop.currentMap == 6) {
            GameLoop.dialogs.showDialog("/R/res/dialog2", 7);
            return;
        } else if (GameLoop.currentMap == 7) {
            GameLoop.dialogs.showDialog("/R/res/dialog5", 11);
            return;
        } else if (GameLoop.currentMap == 5) {
            // On map 5 the route choice decides which enemy type gets a dialog; for example,
            // routeChoice 1 with a type-12 enemy falls through to the greeting below.
            if (QuestState.routeChoice == 0) {
                if (spriteType == 12) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 23);
                    return;
                } else if (spriteType == 13) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 25);
                    return;
                }
            } else if (QuestState.routeChoice == 1) {
                if (spriteType == 13) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 29);
                    return;
                }
            } else if (QuestState.routeChoice == 2) {
                if (spriteType == 12) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 27);
                    return;
                }
            }
            GameLoop.battleMessages = new String[]{
                    "Good day,",
                    "Fujiyama!"
            };
            return;
        } else if (GameLoop.currentMap == 2 && !QuestState.monkDone && (GameWorld.playerClass == 13 || GameWorld.playerClass == 11)) {
            if (!QuestState.wellDone) {
                if (x == 7 && y == 9) {
                    GameLoop.dialogs.showDialog("/R/res/dialog2", 37);
                    return;
                }
                GameLoop.dialogs.showDialog("/R/res/dialog2", 39);
                return;
            } else if (QuestState.wellDone && !QuestState.cortegeReady) {
                if (x == 7 && y == 9) {
                    GameLoop.dialogs.showDialog("/R/res/dialog2", 41);
                    return;
                }
                GameLoop.dialogs.showDialog("/R/res/dialog2", 39);
                return;
            } else if (QuestState.cortegeReady && !QuestState.cortegeNoted) {
                if (x == 7 && y == 9) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 1);
                    return;
                }
                GameLoop.dialogs.showDialog("/R/res/dialog3", 3);
                return;
            } else if (QuestState.cortegeNoted && !QuestState.cortegeDone) {
                if (x == 7 && y == 9) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 5);
                    return;
                }
                GameLoop.dialogs.showDialog("/R/res/dialog3", 7);
                return;
            }
            GameLoop.battleMessages = new String[]{
                    "Good day,",
                    "Fujiyama!"
            };
            return;
        } else if (GameLoop.currentMap == 8) {
            GameLoop.dialogs.showDialog("/R/res/dialog2", 21);
            return;
        } else if (GameLoop.currentMap == 9) {
            // Map 9 shows a dialog only for classes 13 and 12; other classes get nothing.
            if (GameWorld.playerClass == 13) {
                GameLoop.dialogs.showDialog("/R/res/dialog3", 31);
                return;
            } else if (GameWorld.playerClass == 12) {
                GameLoop.dialogs.showDialog("/R/res/dialog3", 33);
                return;
            }
        } else if (GameLoop.currentMap == 10) {
            return;
        } else if (GameLoop.currentMap == 3 && (GameWorld.playerClass == 12 || GameWorld.playerClass == 11)) {
            if (!QuestState.swordMasterDone) {
                if (x == 10 && y == 4) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 9);
                    return;
                } else if (spriteType == 12) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 11);
                    return;
                }
            } else if (QuestState.swordMasterDone && !QuestState.scortegeReady) {
                if (x == 10 && y == 4) {
                    // This stage sets battleMessages instead of opening a dialog.
                    GameLoop.battleMessages = new String[]{"Go immediately!"};
                    return;
                } else if (spriteType == 12) {
                    GameLoop.dialogs.showDialog("/R/res/dialog5", 13);
                    return;
                }
            } else if (QuestState.scortegeReady && !QuestState.guardNoted) {
                if (x == 10 && y == 4) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 13);
                    return;
                } else if (spriteType == 12) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 15);
                    return;
                }

            } else if (hasTrap && QuestState.guardNoted) {
                if (x == 10 && y == 4) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 17);
                    return;
                } else if (spriteType == 12) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 15);
                    return;
                }
            } else if (!hasTrap && QuestState.guardNoted && !QuestState.valleyNoted) {
                if (x == 10 && y == 4) {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 19);
                    return;
                } else {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 21);
                    return;
                }
            } else if (QuestState.valleyNoted && !QuestState.valleyReady) {
                if (x == 10 && y == 4) {
                    GameLoop.dialogs.showDialog("/R/res/dialog2", 25);
                    return;
                } else {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 21);
                    return;
                }
            } else if (QuestState.valleyReady && !QuestState.smonastryNoted) {
                if (x == 10 && y == 4) {
                    GameLoop.dialogs.showDialog("/R/res/dialog2", 27);
                    return;
                } else {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 21);
                    return;
                }
            } else if ((QuestState.smonastryNoted && !QuestState.smonastryReached)) {
                if (x == 10 && y == 4) {
                    GameLoop.dialogs.showDialog("/R/res/dialog2", 29);
                    return;
                } else {
                    GameLoop.dialogs.showDialog("/R/res/dialog3", 21);
                    return;
                }
            } else if (QuestState.smonastryReached) {
                if (x == 10 && y == 4) {
                    GameLoop.dialogs.showDialog("/R/res/dialog5", 21);
                    return;
                } else {
                    GameLoop.dialogs.showDialog("/R/res/dialog2", 19);
                    return;
                }
            }
        } else if (GameLoop.currentMap == 11 && (GameWorld.playerClass == 12)) {
            if ((spriteType == 12 || spriteType == 13)) {
                if (!hasInnerDoor) {
                    GameLoop.dialogs.showDialog("/R/res/dialog2", 35);
                } else {
                    GameLoop.dialogs.showDialog("/R/res/dialog5", 19);
                }
                return;
            }
        } else if (GameLoop.currentMap == 12 && (GameWorld.playerClass == 12)) {
            return;
        } else if (GameLoop.currentMap == 1) {
            if (x == 7 && y == 13) {
                if (GameWorld.playerClass == 12) {
                    GameLoop.dialogs.showDialog("/R/res/dialog4", 3);
                } else if (GameWorld.playerClass == 13) {
                    GameLoop.dialogs.showDialog("/R/res/dialog4", 5);
                } else if (GameWorld.playerClass == 11) {
                    GameLoop.dialogs.showDialog("/R/res/dialog4", 7);
                }
                return;
            }
        } else {
            GameLoop.battleMessages = new String[]{
                    "Good day,",
                    "Fujiyama!"
            };
            return;
        }
    }

    /**
     * True when a record of this kind exists for cell (x, y) of the current map. Records never
     * match during battle.
     */
    public boolean hasItemAt(int x, int y, int kind) {
        if (GameWorld.inBattle) {
            return false;
        }

        // Linear scan of the first npcCount records; the first match returns, so duplicate records
        // behave like one. loadLevel and loadSprites call this for each cell, so the cost grows
        // with map size times record count.
        for (int i = 0; i < GameLoop.npcCount; i++) {
            if ((GameLoop.npcs[i].map == GameLoop.currentMap) &&
                    (GameLoop.npcs[i].kind == kind) &&
                    (GameLoop.npcs[i].x == x) &&
                    (GameLoop.npcs[i].y == y)) {
                return true;
            }
        }
        return false;
    }
}
