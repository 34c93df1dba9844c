/*
 * Global quest progress kept in static flags, plus the text box that reports each quest step.
 * updateNameEvents reacts when the player reaches certain tiles, either switching the player's
 * class or appending names to GameWorld.locationNames. checkEvents and checkGuardQuest react when
 * a map's enemies are cleared: they load a dialog, open the text box and stage an experience
 * reward. handleTextInput scrolls or closes that box, and closeTextBox grants the staged reward
 * or, after the ending, restarts the game. Flags set by one step gate the next, so the steps
 * unlock in order, and clearState resets them for a new game.
 */
package R;

public class QuestState {
    /**
     * locationName holds the latest step name set by updateNameEvents or checkEvents;
     * pendingDialog records which enemy-clear step fired last.
     */
    public static String locationName = "";
    public static String pendingDialog = "";

    public static boolean hooligansReached = false;
    public static boolean thiefsReached = false;
    public static boolean routeMarked = false;
    public static boolean cortegeReady = false;
    public static boolean cortegeDone = false;
    public static boolean monkReached = false;
    public static boolean monkDone = false;
    public static boolean scortegeReady = false;
    public static boolean guardReady = false;
    public static boolean stepOneDone = false;
    public static boolean stepTwoDone = false;
    public static boolean stepThreeDone = false;
    public static boolean endingStarted = false;
    public static boolean valleyReady = false;
    public static boolean monkCompleted = false;
    public static boolean castleKnown = false;
    public static boolean smonastryReached = false;
    public static boolean fortressKnown = false;

    public static int routeChoice = 0;
    public static TextBox textBox = null;
    /**
     * rewardExperience is staged when a step opens the text box, and closeTextBox pays it out and
     * resets it to 0.
     */
    public static int rewardExperience = 0;

    public static boolean guardSpawn = false;

    /**
     * The Noted flags let each step of updateNameEvents fire at most once, so each name is
     * appended to GameWorld.locationNames only one time.
     */
    public static boolean hooliganNoted = false;
    public static boolean thiefNoted = false;
    public static boolean monasteryNoted = false;
    public static boolean wellDone = false;
    public static boolean cortegeNoted = false;
    public static boolean swordMasterDone = false;
    public static boolean guardNoted = false;
    public static boolean valleyNoted = false;
    public static boolean smonastryNoted = false;
    public static boolean caravanNoted = false;

    QuestState() {}

    /**
     * Puts every quest field back to its start value. endingStarted is kept: closeTextBox clears
     * it after the restart that runs through here.
     */
    public static void clearState() {
        locationName = "";
        pendingDialog = "";
        hooligansReached = false;
        thiefsReached = false;
        routeMarked = false;
        cortegeReady = false;
        cortegeDone = false;
        monkReached = false;
        monkDone = false;
        scortegeReady = false;
        guardReady = false;
        stepOneDone = false;
        stepTwoDone = false;
        stepThreeDone = false;
        valleyReady = false;
        monkCompleted = false;
        castleKnown = false;
        smonastryReached = false;
        fortressKnown = false;
        routeChoice = 0;
        textBox = null;
        rewardExperience = 0;
        guardSpawn = false;
        hooliganNoted = false;
        thiefNoted = false;
        monasteryNoted = false;
        wellDone = false;
        cortegeNoted = false;
        swordMasterDone = false;
        guardNoted = false;
        valleyNoted = false;
        smonastryNoted = false;
        caravanNoted = false;
    }

    public static void updateNameEvents() {
        // Each branch acts only when the player's target tile equals one fixed tile on that map,
        // and the else-if chain advances at most one step per call. GameWorld.locationCount is the
        // next free slot and goes up by one with each appended name.
        if (GameLoop.currentMap == 0 && GameWorld.playerClass == 11) {
            if (GameWorld.targetTileX == 5 && GameWorld.targetTileY == 10) {
                // The first visit notes the hooligans. Later visits move on to the thieves once
                // checkEvents has set hooligansReached, and then to the monastery once
                // thiefsReached is set.
                if (locationName.compareTo("Hooligans") != 0 && !hooliganNoted) {
                    locationName = "Hooligans";
                    hooliganNoted = true;
                    GameWorld.locationNames[GameWorld.locationCount] = "Thugs";
                    GameWorld.locationCount++;
                } else if (hooligansReached && !thiefNoted) {
                    locationName = "Thiefs";
                    thiefNoted = true;
                    GameWorld.locationNames[GameWorld.locationCount] = "Thieves";
                    GameWorld.locationCount++;
                } else if (thiefsReached && !monasteryNoted) {
                    locationName = "Monastry";
                    monasteryNoted = true;
                    GameWorld.locationNames[GameWorld.locationCount] = "Monastery";
                    GameWorld.locationCount++;
                }
            }
        } else if (GameLoop.currentMap == 2 && (GameWorld.playerClass == 13 || GameWorld.playerClass == 11)) {
            if (GameWorld.targetTileX == 7 && GameWorld.targetTileY == 9) {
                // The first visit to the well swaps the player's sprites to the ninja01 set and
                // sets playerClass to 13 and the default skill to Hide. Because this branch also
                // admits class 11, this is where class 11 becomes 13.
                if (!wellDone) {
                    locationName = "Well";
                    wellDone = true;
                    String[] left = new String[] { "ninja01L.png" };
                    String[] right = new String[] { "ninja01R.png" };
                    String[] up = new String[] { "ninja01U.png" };
                    String[] down = new String[] { "ninja01D.png" };
                    GameWorld.initSprites(new String[] { "ninja01D.png" }, left, right, up, down);
                    GameWorld.playerClass = 13;
                    SkillController.defaultSkill = "Hide";
                    System.gc();
                } else if (cortegeReady && !cortegeNoted) {
                    locationName = "Cortege";
                    cortegeNoted = true;
                    GameWorld.locationNames[GameWorld.locationCount] = "Convoy";
                    GameWorld.locationCount++;
                }
            }
        } else if (GameLoop.currentMap == 3 && (GameWorld.playerClass == 12 || GameWorld.playerClass == 11)) {
            if (GameWorld.targetTileX == 10 && GameWorld.targetTileY == 4) {
                // In the same way, the first visit here switches to the samurai01 sprites,
                // playerClass 12 and the Sword Master skill, and also appends a location name.
                if (!swordMasterDone) {
                    String[] left = new String[] { "samurai01L.png" };
                    String[] right = new String[] { "samurai01R.png" };
                    String[] up = new String[] { "samurai01U.png" };
                    String[] down = new String[] { "samurai01D.png" };
                    GameWorld.initSprites(new String[] { "samurai01D.png" }, left, right, up, down);
                    GameWorld.playerClass = 12;
                    SkillController.defaultSkill = "Sword Master";
                    System.gc();
                    locationName = "SCortege";
                    swordMasterDone = true;
                    GameWorld.locationNames[GameWorld.locationCount] = "Convoy ";
                    GameWorld.locationCount++;
                } else if (scortegeReady && !guardNoted) {
                    locationName = "Guard";
                    guardNoted = true;
                    // Sets guardSpawn and makes every enemy of type 13 visible; checkEvents
                    // completes this step once no type 13 enemy remains on map 3.
                    guardSpawn = true;
                    if (GameLoop.enemies != null) {
                        for (int i = 0; i < GameLoop.enemies.length; i++) {
                            if (GameLoop.enemies[i].type == 13) {
                                GameLoop.enemies[i].visible = true;
                            }
                        }
                    }
                } else if (guardReady && !valleyNoted) {
                    locationName = "NinjaValley";
                    valleyNoted = true;
                    GameWorld.locationNames[GameWorld.locationCount] = "Ninja's Village";
                    GameWorld.locationCount++;
                } else if (valleyReady && !smonastryNoted) {
                    // This last step sets only the name and its flag; nothing is appended to
                    // locationNames.
                    locationName = "SMonastry";
                    smonastryNoted = true;
                }
            }
        }
    }

    public static void checkEvents() {
        // The ending check runs before, and apart from, the map chain. Once all three step flags
        // are set, it plays track 1, loads the ending dialog and opens the text box a single time,
        // guarded by endingStarted.
        if (stepOneDone && stepTwoDone && stepThreeDone && !endingStarted) {
            GameLoop.playMusic(1);
            endingStarted = true;
            GameLoop.dialogs.showDialog("/R/res/dialog5", 9);
            showTextBox();
        }

        // In the chain below, each step fires once, guarded by its own flag, and only on its own
        // map; most need the map's enemy array to be empty. Each step stages its reward after
        // opening the box, and the reward is paid when the box is closed.
        if (GameLoop.currentMap == 6 && !hooligansReached) {
            if (GameLoop.enemies.length == 0) {
                pendingDialog = "Hooligans";
                hooligansReached = true;
                GameLoop.dialogs.showDialog("/R/res/dialog4", 9);
                showTextBox();
                rewardExperience = 600;
            }
        } else if (GameLoop.currentMap == 7 && !thiefsReached) {
            if (GameLoop.enemies.length == 0) {
                pendingDialog = "Thiefs";
                thiefsReached = true;
                GameLoop.dialogs.showDialog("/R/res/dialog4", 11);
                showTextBox();
                rewardExperience = 600;
            }
        } else if (GameLoop.currentMap == 5 && !routeMarked) {
            // Here one remaining enemy is enough, but a route must have been chosen: 1 appends
            // Ninja's Village, 2 appends Castle, and no text box opens.
            if (GameLoop.enemies.length <= 1 && routeChoice != 0) {
                routeMarked = true;
                if (routeChoice == 1) {
                    GameWorld.locationNames[GameWorld.locationCount] = "Ninja's Village";
                    GameWorld.locationCount++;
                } else if (routeChoice == 2) {
                    GameWorld.locationNames[GameWorld.locationCount] = "Castle";
                    GameWorld.locationCount++;
                }
            }
        } else if (GameLoop.currentMap == 8 && !cortegeDone) {
            if (GameLoop.enemies.length <= 0) {
                pendingDialog = "Cortege";
                cortegeDone = true;
                GameLoop.dialogs.showDialog("/R/res/dialog4", 15);
                showTextBox();
                rewardExperience = 2000;
            }
        } else if (GameLoop.currentMap == 9 && !monkDone && GameWorld.playerClass == 13) {
            if (GameLoop.enemies != null && GameLoop.enemies.length <= 0) {
                pendingDialog = "Monk";
                monkDone = true;
                monkReached = true;
                GameLoop.dialogs.showDialog("/R/res/dialog4", 17);
                showTextBox();
                GameLoop.hideTipPending = true;
                rewardExperience = 1000;
                locationName = "Caravan";
                caravanNoted = true;
                GameWorld.locationNames[GameWorld.locationCount] = "Caravan";
                GameWorld.locationCount++;
                GameWorld.locationNames[GameWorld.locationCount] = "Castle";
                GameWorld.locationCount++;
            }
        } else if (GameLoop.currentMap == 3 && !guardReady) {
            // Completes the guard step when no enemy of type 13 is left, whether they were
            // defeated or never present.
            boolean spawnVisible = false;
            if (GameLoop.enemies != null) {
                for (int i = 0; i < GameLoop.enemies.length; i++) {
                    if (GameLoop.enemies[i].type == 13) {
                        spawnVisible = true;
                    }
                }
            }
            if (spawnVisible == false) {
                pendingDialog = "Guard";
                guardReady = true;
                guardSpawn = false;
                GameLoop.dialogs.showDialog("/R/res/dialog4", 21);
                showTextBox();
                rewardExperience = 2000;
            }
        } else if (GameLoop.currentMap == 2 && !valleyReady && GameWorld.playerClass == 12) {
            if (GameLoop.enemies.length <= 0) {
                pendingDialog = "NinjaValley";
                valleyReady = true;
                GameLoop.dialogs.showDialog("/R/res/dialog4", 23);
                showTextBox();
                rewardExperience = 3000;
            }
        } else if (GameLoop.currentMap == 9 && !monkDone && GameWorld.playerClass == 12) {
            if (GameLoop.enemies != null && GameLoop.enemies.length <= 0) {
                pendingDialog = "Monk";
                monkDone = true;
                monkCompleted = true;
                // Unlike the other steps, this one stages no reward of its own.
                GameLoop.dialogs.showDialog("/R/res/dialog4", 25);
                showTextBox();
            }
        } else if (GameLoop.currentMap == 1 && !smonastryReached && GameWorld.playerClass == 12) {
            if (GameLoop.enemies.length <= 0) {
                pendingDialog = "SMonastry";
                smonastryReached = true;
                GameLoop.dialogs.showDialog("/R/res/dialog5", 23);
                showTextBox();
                rewardExperience = 3000;
            }
        }
    }

    public static void showTextBox() {
        // Does nothing when no messages are loaded. The box gets exactly one slot per message; the
        // ending box has no title and every other box uses ***. With selectedLine 1, paint draws
        // no line in bold. gameState 10 and textBoxOpen mark the box as open.
        if (GameLoop.battleMessages == null) {
            return;
        }
        int count = GameLoop.battleMessages.length;
        if (endingStarted) {
            textBox = new TextBox(count, "", true, 13, 1, 0);
        } else {
            textBox = new TextBox(count, "***", true, 13, 1, 0);
        }
        for (int i = 0; i < count; i++) {
            textBox.addLine(GameLoop.battleMessages[i]);
        }
        GameLoop.textBoxOpen = true;
        GameLoop.gameState = 10;
    }

    public static void handleTextInput() {
        if (textBox == null) {
            return;
        }
        // Codes 6 and 56 scroll down, 1 and 50 scroll up, and 10 to 12 close the box. Game.pendingKey
        // is reset to -1 so the key is consumed once.
        if (Game.pendingKey == 6 || Game.pendingKey == 56) {
            textBox.scrollDown();
            Game.pendingKey = -1;
        } else if (Game.pendingKey == 1 || Game.pendingKey == 50) {
            textBox.scrollUp();
            Game.pendingKey = -1;
        } else if (Game.pendingKey == 10 || Game.pendingKey == 11 || Game.pendingKey == 12) {
            Game.pendingKey = -1;
            closeTextBox();
        }
    }

    public static void closeTextBox() {
        GameLoop.textBoxOpen = false;
        // Returns to gameState 1 and resets frameCount before granting the reward or restarting.
        GameLoop.frameCount = 0;
        GameLoop.gameState = 1;
        System.gc();
        // Closing after the ending reloads the menu image and restarts the game. Otherwise it
        // grants the pending reward and clears rewardExperience.
        if (endingStarted) {
            try {
                Game.backgroundImage = Game.spriteSheet.loadImage("menu.png");
            } catch (Exception e) {
            }
            GameWorld.newGame();
            endingStarted = false;
        } else {
            GameWorld.awardExperience(100, 0, rewardExperience);
            rewardExperience = 0;
        }
    }

    public static void paintTextBox() {
        // Draws nothing until showTextBox has created a box.
        if (textBox != null) {
            textBox.paint(Game.graphics);
        }
    }

    public static void checkGuardQuest() {
        // On map 11 the escort step completes once no type 13 enemy remains; scortegeReady then
        // lets updateNameEvents move on to the guard step on map 3.
        if (GameLoop.currentMap == 11 && !scortegeReady) {
            boolean guardVisible = false;
            if (GameLoop.enemies != null) {
                for (int i = 0; i < GameLoop.enemies.length; i++) {
                    if (GameLoop.enemies[i].type == 13) {
                        guardVisible = true;
                    }
                }
            }
            if (guardVisible == false) {
                pendingDialog = "SCortege";
                scortegeReady = true;
                GameLoop.dialogs.showDialog("/R/res/dialog4", 19);
                showTextBox();
                rewardExperience = 1000;
            }
        }
    }
}
