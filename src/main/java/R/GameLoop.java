/*
 * Runs the game frame by frame from static state shared with GameWorld, QuestState,
 * SkillController and the menus. updateGame picks one input handler per frame by a fixed priority
 * of open overlays, and renderGame draws either the scrolling tile world with its enemies or the
 * screen chosen by gameState. Map changes and battles go through loadMap, startBattleAt and
 * startRandomBattle, which set gameState to 0 and transitioning to true while the level loads. A
 * battle then runs through updateBattleFlow until endBattle either chains another random battle or
 * reloads the map the player came from. initGame must run first, because it creates the loader and
 * the Random and computes the screen geometry the other methods use.
 */
package R;

import java.util.Random;

/**
 * Every member is static, so the class holds one game session shared by all callers.
 */
public class GameLoop {
    /**
     * Created in initGame and reused for every map, battle arena and sprite load.
     */
    static LevelLoader loader;
    /**
     * Pixel size of a tile; renderGame divides the camera origin by it to find the first visible
     * column and row.
     */
    public static final int tileSize = 16;
    public static final int tileHeight = 16;
    
    //  Initialise all game subsystems from scratch.
    
    public static void initGame(){
        // Must run before any other method here: loadMap and both battle starters use loader, and
        // the rolls in endBattle, startRandomBattle and showBattleText use random.
        loader = new LevelLoader();
        
        GameLoop.random = new Random();
        
        // Whole tiles that fit on screen, e.g. 176 / 16 = 11 for a 176-pixel-wide screen;
        // renderGame walks from startX to startX + viewTilesX + 1 inclusive, so it covers 13
        // columns and the partly visible edge tiles.
        viewTilesX = ScreenBounds.width  / tileSize;
        viewTilesY = ScreenBounds.height / tileSize;
        halfScreenWidth  = ScreenBounds.width  / 2;
        halfScreenHeight = ScreenBounds.height / 2;
        
        // Initial player sprites for each direction.
        String[] left = { "peasant04L.png" };
        String[] right = { "peasant04R.png" };
        String[] up = { "peasant04U.png" };
        String[] down = { "peasant04D.png" };
        // The down frames are passed twice, as both the first and the last argument.
        GameWorld.initSprites(down, left, right, up, down);
        GameWorld.resetStats();
        QuestState.clearState();
        
	// The session starts on a MenuController menu rather than in the world.
	MenuController.openMenu(0, 0);
    }
        
    //  Main frame update.
    
    public static void updateGame(){
        
	// Start the intro music on the first run.
        if (firstRun) {
            // Cleared before playing so the intro track starts only on the first frame.
            firstRun = false;
            playMusic(3);
        }
        
        //  If no overlay/menu is open, ensure the world returns to normal state.
        
        if ((itemMenuOpen == false)
                && (skillMenuOpen == false)
                && (mapMenuOpen == false)
                && (pauseDialogOpen == false)
                && (heroPaused == false)
                && (textBoxOpen == false)
                && (messageVisible == false)) {
            // Falls back to the world scene (1) whenever no overlay flag is set, before any
            // handler runs this frame.
            gameState = 1;
        }
        
        // Check for quest events
        QuestState.checkEvents();
        
        // Exactly one handler runs per frame, in this priority: dialog, text input, pause or hero
        // pause, map menu, item menu, skill menu, battle flow, then the overworld. An open dialog
        // therefore blocks every other handler, and battleEnded being true (it is set when a
        // battle starts) sends frames to updateBattleFlow.
        if (messageVisible) {
            // Dialog Menu
            handleDialogInput();
            
        } else if (textBoxOpen) {
            // Text Input Menu
            QuestState.handleTextInput();
            
        } else if (pauseDialogOpen || heroPaused) {
	    // Pause, hero pause and the map menu all use GameWorld.handleMenu; the branches differ
	    // only in priority.
	    GameWorld.handleMenu();
           
        } else if (mapMenuOpen) {
            GameWorld.handleMenu();
            
        } else if (itemMenuOpen) {
            MenuController.update();
            
        } else if (skillMenuOpen) {
            SkillController.handleSkillInput();
            
        } else if (battleEnded){
            // battleEnded stays true for the whole fight; endBattle clears it only when no further
            // random battle follows.
            updateBattleFlow();
            
        } else {  //  Default: standard overworld exploration.
            GameWorld.update();
            
            // The null check lets the overworld update run while no enemy array exists.
            if (enemies != null) {
                for (int i = 0; i < enemies.length; i++) {
                    enemies[i].checkInteraction();
                }
            }
            
            // Repeated after the world and enemy updates, so a flag either of them set this frame
            // keeps gameState from being forced to 1.
            if (itemMenuOpen == false
                    && skillMenuOpen == false
                    && mapMenuOpen == false
                    && pauseDialogOpen == false
                    && heroPaused == false
                    && textBoxOpen == false
                    && messageVisible == false) {
                gameState = 1;
            }
        }
    }
    
    /**
     * Draws one frame from gameState: 0 draws nothing (used while loading), 1 and 2 draw the
     * visible part of the tile world plus enemies or the battle opponent, and 3, 6, 7 to 9, 10 and
     * 11 hand off to the item menu, skill menu, GameWorld menus, text box or dialog painter; any
     * other value, including 4, leaves the screen as it is.
     */
    public static void renderGame() {
        
	// An open dialog overrides whatever gameState holds, so it is drawn even if an update set the
	// world scene this frame.
	if (messageVisible)  //  Dialog overlay – highest-priority screen.
            gameState = 11;
        
        if (gameState > 2 || gameState == 0) {
            // dropCount restarts whenever a non-world screen or the loading state is shown.
            dropCount = 0;
        }
        
        if (gameState == 0) {
            return;
        }
        
        if (gameState == 1 ||
                gameState == 2) {
            // Every 5000 ms the idle count is reset to 0, which lets a still screen be repainted
            // twice more.
            lastFrameTime = System.currentTimeMillis();
            
            if (lastFrameTime >= nextFpsReset) {
                GameLoop.frameCount = 0;
                lastFrameTime = System.currentTimeMillis();
                nextFpsReset = lastFrameTime + 5000L;
            }
            
            // skipFrame suppresses world drawing entirely; loadMap clears it when a load finishes.
            if (GameLoop.skipFrame) return;
            
            //  Stop redrawing after three idle frames unless a redraw is forced.
            if (GameLoop.keepFrame == false && GameLoop.skipRender == false) {
                // Example with the player standing still outside battle: frameCount goes 0 to 1
                // and 1 to 2 with a paint each, and on reaching 3 the method returns before
                // clearing the screen, so the last image stays. Any movement, needsRedraw,
                // keepFrame or skipRender restarts drawing.
                if (GameLoop.needsRedraw == false) {
                    if (GameWorld.moveState == 0 &&
                            GameWorld.inBattle == false) {
                        if (GameLoop.frameCount < 3){
                            GameLoop.frameCount++;
                        }
                        if (GameLoop.frameCount == 3) {
                            return;
                        }
                    }else if (GameWorld.inBattle &&
                            GameLoop.opponent.moveDir == 0 &&
                            GameWorld.moveState == 0){
                
                        // Battle idle frames are counted the same way, but only when the
                        // opponent's moveDir is 0 as well as the player's moveState.
                        if (GameLoop.frameCount < 3) {
                            GameLoop.frameCount = GameLoop.frameCount + 1;
                        }
                        if (GameLoop.frameCount == 3) {
                            return;
                        }
                    } else {
                        // Movement resets the count so drawing resumes on every frame.
                        GameLoop.frameCount = 0;
                    }
                } else {
                    // needsRedraw is one-shot: it is consumed here, forces this paint and restarts
                    // the idle count.
                    GameLoop.needsRedraw = false;
                    GameLoop.frameCount = 0;
                }
            }
        
            // keepFrame and skipRender bypass the idle check for one frame only.
            GameLoop.keepFrame = false;
            GameLoop.skipRender = false;
            
            // The screen is filled with color 0 before the tiles, so cells without a Tile object
            // show that fill.
            Game.graphics.setColor(0);
            Game.graphics.fillRect(0, 0, ScreenBounds.width, ScreenBounds.height);
            
            
            // Centres the camera on the player after adding +7 and +11 to the player's pixel
            // position. Example: pixelX 200 on a 176-pixel screen gives 200 + 7 - 88 = 119, so
            // startX = 119 / 16 = 7.
            ScreenBounds.originX = (short) (GameWorld.pixelX + 7 - halfScreenWidth);
            ScreenBounds.originY = (short) (GameWorld.pixelY + 11 - halfScreenHeight);
            int startX = ScreenBounds.originX / tileSize;
            int startY = ScreenBounds.originY / tileSize;
            
            // Integer division rounds toward zero, so origins from -1 to -15 already give 0; the
            // clamp handles origins further left or above.
            if (startX < 0) startX = 0;
            if (startY < 0) startY = 0;
            
            int endX = startX + viewTilesX + 1;
            int endY = startY + viewTilesY + 1;
            
            // Clamps to the last valid index because the loops below include endX and endY.
            if (endX >= mapWidth) endX = mapWidth - 1;
            if (endY >= mapHeight) endY = mapHeight - 1;
            
            //  Paint visible tiles.
            for (int y = startY; y <= endY; y++) {
                for (int x = startX; x <= endX; x++) {
                    // tileObjects is indexed [x][y]; empty cells are null and skipped.
                    if (tileObjects[x][y] != null) {
                        tileObjects[x][y].draw();
                    }
                }
            }
            // In battle only the opponent is drawn; the overworld enemies are drawn only outside
            // battle.
            if (GameWorld.inBattle) {
                if (opponent != null) {
                    opponent.render();
                }
            } else {
                //  Draw all overworld enemies.
                if (enemies != null) {
                    for (int i = 0; i < enemies.length; i++) {
                            enemies[i].paint();
                    }
                }
            }
            
            // Runs after tiles and enemies, so anything it paints lands on top of them.
            GameWorld.updateSprites();
            return;
        }
        
        switch(gameState) {
            case 3:                MenuController.drawMenu();                break;
            case 4:                break;
            case 6:                SkillController.paintSkillMenu();                break;            
            case 7:
            case 8:
            case 9:                GameWorld.drawMenu();                break;
            case 10:                QuestState.paintTextBox();                   break;
            case 11:                paintDialog();                                 break;
        }
    }
    
    /**
     * Replaces the current level with map mapID: it blocks rendering (gameState 0, transitioning
     * true), resets the per-map tracking in GameWorld, loads the map file, clears the tileMap
     * cells of the NPCs listed for this map and shows at most one pending story text.
     */
    static void loadMap(int mapID, boolean isMapTeleport) {        
	transitioning = true;
        gameState = 0;
        
        Tile.loadLevel(mapID);
        
        // Requests a collection between dropping the old level and loading the new one; System.gc
        // is only a hint to the JVM.
        System.gc();
        
        //  Reset interaction tracking
        GameWorld.previousTileX = 0;
        GameWorld.previousTileY = 1;
        GameWorld.lastDoorX = 0;
        GameWorld.lastDoorY = 0;
        GameWorld.lastEncounterX = 0;
        GameWorld.lastEncounterY = 0;
        GameWorld.targetTileX = 0;
        GameWorld.targetTileY = 0;
        
        GameWorld.cursorX = 0;
        GameWorld.cursorY = 0;
        
        // currentMap has to be set before the NPC loop, which compares each NPC's map against it.
        currentMap = (short) mapID;
        //  Load new map data from map file
        loader.loadLevel("/R/res/" + String.valueOf(mapID));
        
        //  Clear tiles of NPCs that belong to this map
        for (int i = 0; i < npcCount; i++) {
            // Only the first npcCount entries of npcs are checked, and a matching NPC's cell in
            // tileMap is set to 0.
            if (npcs[i].map == currentMap)
                tileMap[npcs[i].x][npcs[i].y] = 0;
        }
        
        QuestState.checkGuardQuest();
        
        
        
        //  One-time story texts shown on map entry.
        if (introPending) {
            // The else-if chain shows at most one story text per load, and each flag is cleared
            // once its text has been shown. The introduction has no map condition, so it shows on
            // the first loadMap call.
            showBattleText(0, 3, 0);
            introPending = false;
        }else if (dungeonIntroPending && currentMap == 5) {
            showBattleText(1, 3, 0);
            dungeonIntroPending = false;
        } else if (secondDungeonPending && currentMap == 9) {
            // If the class is neither 13 nor 12, no text is shown but the flag is still cleared.
            if (GameWorld.playerClass == 13) {
                showBattleText(2, 3, 0);
            }else if (GameWorld.playerClass == 12) {
                showBattleText(6, 3, 0);
            }
            
            secondDungeonPending = false;
        } else if (hideTipPending && currentMap == 2 && GameWorld.playerClass == 13) {
            showBattleText(3, 3, 0);
            hideTipPending = false;
        }else if (wolfPending && currentMap == 11) {
            showBattleText(4, 3, 0);
            wolfPending = false;
        }else if (thirdDungeonPending && currentMap == 2 && GameWorld.playerClass == 12) {
            showBattleText(5, 3, 0);
            thirdDungeonPending = false;
        }
        
        //  Release map load lock and prepare rendering
        transitioning = false;
        // Clearing skipFrame lets renderGame draw the world again; gameState stays 0 until the
        // overlay check in updateGame sets it back to 1.
        skipFrame = false;
        
        System.gc();
    }
    
    /**
     * Moves to the battle arena for the encounter on tile (xPos, yPos). It saves the return point,
     * reads the encounter byte from the old tileMap before the arena replaces it, puts that byte
     * two cells from the player on the matching side while setTile and loadSprites run, then
     * erases it.
     */
    public static void startBattleAt(int xPos, int yPos) {          //  Battle start triggered by direct map interaction.
        transitioning = true;
        // Game.canvas.dirty stays true for the whole setup and is cleared at the end.
        Game.canvas.dirty = true;
        
        playMusic(2);
        
        //  Clear current world (prepare battle map).
        gameState = 0;
        
        Tile.loadLevel(20);
        
        System.gc();
        
        //  Store opponent + return location.
        byte encounterType = tileMap[xPos][yPos];
        
        // Must happen before loader.loadLevel replaces tileMap and before currentMap becomes -1.
        savedX = GameWorld.tileX;
        savedY = GameWorld.tileY;
        previousMap = currentMap;
        // -1 marks the arena; startRandomBattle checks it to keep the first saved return point
        // when battles chain.
        currentMap = -1;
        
        Game.canvas.repaint();
        
        // Determine approach direction (affects spawn cell).
        boolean fromTop = false; 
        boolean fromRight = false; 
        boolean fromBottom = false;
        
        // Only the tiles above, right and below are tested; any other position, including the tile
        // to the left, falls to the left-hand placement.
        if (xPos == GameWorld.tileX && yPos == GameWorld.tileY - 1) {
            fromTop = true;
        }else if (yPos == GameWorld.tileY && xPos == GameWorld.tileX + 1) {
            fromRight = true;
        }else if (xPos == GameWorld.tileX && yPos == GameWorld.tileY + 1) {
            fromBottom = true;
        }
        
        //  Build battle environment.
        loader.loadLevel("/R/res/0battle1");
        
        // Place opponent at correct relative battle position
        if (fromTop) {
            // The arena is laid out around the player's current tile, so there must be at least
            // two cells between the player and that edge of the arena map or the array index
            // fails.
            tileMap[GameWorld.tileX][GameWorld.tileY - 2] = encounterType;
        }else if (fromRight) {
            tileMap[GameWorld.tileX + 2][GameWorld.tileY] = encounterType;
        }else if (fromBottom) {
            tileMap[GameWorld.tileX][GameWorld.tileY + 2] = encounterType;
        }else{
            tileMap[GameWorld.tileX - 2][GameWorld.tileY] = encounterType;
        }
        
        // Configure battle world layout.
        GameWorld.inBattle = true;
        // Battle camera offsets; endBattle sets both back to 0.
        GameWorld.offsetX = 2;
        GameWorld.offsetY = -4;
        
        GameWorld.setTile(GameWorld.tileX, GameWorld.tileY);
        
        loader.loadSprites(null);
        
        gameState = 0;
        
        // Remove enemy from map after setup
        if (fromTop) {
            tileMap[GameWorld.tileX][GameWorld.tileY - 2] = (byte) 0;
        }else if (fromRight) {
            tileMap[GameWorld.tileX + 2][GameWorld.tileY] = (byte) 0;
        }else if (fromBottom) {
            tileMap[GameWorld.tileX][GameWorld.tileY + 2] = (byte) 0;
        }else{
            tileMap[GameWorld.tileX - 2][GameWorld.tileY] = (byte) 0;
        }
        
        // initStats receives the encounter's map coordinates, not arena coordinates.
        opponent.stunned = true;
        opponent.initStats(xPos, yPos);
        
        // From the next frame this routes updateGame into updateBattleFlow.
        battleEnded = true;
        
        gameState = 1;
        transitioning = false;
        Game.canvas.dirty = false;
        
        
        System.gc();
    }
    
    //  Main battle update loop. Handles player move, AI, battle end.
	protected static void updateBattleFlow() {
        // With no attack selected, the opponent's state decides the frame: nothing happens while
        // battleEnded is false, the battle ends once battleOver is set, the opponent moves while
        // moving is true, and otherwise the world updates. A selected attack always updates the
        // world.
        boolean doUpdate = false;
        if (!GameWorld.attackSelected && opponent != null) {
            if (!battleEnded) {
                return;
            }
            //  If opponent defeated -> end battle sequence.
            if (opponent.battleOver) {
                endBattle();
                return;
            }
            
            if (opponent.moving) {
                if (!opponent.fled)
                    opponent.updateMove();
                //  If opponent fled -> force transition to battle end.
                if (opponent.fled) {
                    // A fled opponent gets one more world update; battleOver then makes the next
                    // frame call endBattle.
                    GameWorld.update();
                    opponent.battleOver = true;
                    return;
                }
            } else {
                doUpdate = true;
            }
        }
        
        if (doUpdate || GameWorld.attackSelected)
            GameWorld.update();
        
        // Unlike the check in updateGame, textBoxOpen is not tested here.
        if (itemMenuOpen == false && skillMenuOpen == false
                && mapMenuOpen == false
                && pauseDialogOpen == false
                && heroPaused == false
                && messageVisible == false)
            gameState = 1;
    }
    
    /**
     * Copies the flag into opponent.moving, so an opponent must exist; pausing also drops any
     * selected attack, and regenEnergy runs on every call whether paused or not.
     */
    public static void setHeroPaused(boolean paused) {
        opponent.moving = paused;
        if (paused)  //   Cancel attack selection during forced pause
            GameWorld.attackSelected = false;
            
        GameWorld.regenEnergy();
    }
    
    /**
     * Tears down the arena: it releases the opponent, updates each overworld enemy and refills
     * life and energy, then either chains a new random battle or reloads the map the player came
     * from.
     */
    public static void endBattle() {
        opponent.releaseResources();
        
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++)
                enemies[i].update();
        }
        
        System.gc();
        
        // Restore player stats
        GameWorld.life = GameWorld.maxLife;
        GameWorld.energy = GameWorld.maxEnergy;
        
        // Chance to trigger another random battle
        if (Math.abs(random.nextInt() % 100 + 1) <= 30 && GameWorld.attacking == false) {
            startRandomBattle();
        } else {
            GameWorld.attacking = false;
            GameWorld.inBattle = false;
            GameWorld.attackSelected = false;
            
            if (randomBattle) {
                // Random battles return to GameWorld.targetArea at the player's current tile
                // instead of savedX and savedY.
                loadMap(GameWorld.targetArea, true);                
                currentMap = (short) GameWorld.targetArea;
                
                randomBattle = false;
                GameWorld.offsetX = 0;
                GameWorld.offsetY = 0;
                GameWorld.setTile(GameWorld.tileX, GameWorld.tileY);
            }else{
                loadMap(previousMap, false);                        //  Normal battle returns to previous map
                GameWorld.offsetX = 0;
                GameWorld.offsetY = 0;
                
                GameWorld.setTile(savedX, savedY);                  //  Restore saved return position
                currentMap = previousMap;
            }
            
            //  Reset battle control
            battleEnded = false;
            GameWorld.offsetX = 0;
            GameWorld.offsetY = 0;
            GameWorld.spritesDirty = true;
            
            //  Story progression
            if (previousMap == 5 && enemies.length == 1) {
                if (enemies[0].type == 12) {
                    QuestState.routeChoice = 2;
                }else{
                    QuestState.routeChoice = 1;
                }
            }
        
            //  Return control to world.
            if (messageVisible == false &&
                    textBoxOpen == false)
                gameState = 0;
            
            // gameState is not reset to 0 while a story dialog opened by loadMap or a text box is
            // showing, so that screen stays up; needsRedraw forces the next paint even if the idle
            // frame limit had been reached.
            needsRedraw = true;
        }
    }
    
    public static String intToString(int integer) {
        return Integer.toString(integer);
    }
    
    //  Starts a random battle with varying parameters.
    
    public static void startRandomBattle() {
        // Same arena setup as startBattleAt, except that the opponent type and spawn side are
        // rolled, randomBattle makes endBattle return to GameWorld.targetArea, and an opening
        // taunt is shown.
        playMusic(2);
        
        gameState = 0;
        
        Tile.loadLevel(20);
        
        System.gc();
        
        randomBattle = true;
        // This local int shadows the opponent field, which is why the Enemy is reached below as
        // GameLoop.opponent.
        int opponent;
        
        // Class 11 always meets opponent 11.
        if (GameWorld.playerClass == 11) {
            opponent = 11;
        } else {
            // abs(nextInt() % 4 + 1) gives 0 to 4: 1, 2 and 3 map to opponents 11, 12 and 13,
            // while 0 and 4 both give 14.
            int attacker = Math.abs(random.nextInt() % 4 + 1);
            
            if (attacker == 1) {
                opponent = 11;
            } else if (attacker == 2) {
                opponent = 12;
            } else if (attacker == 3) {
                opponent = 13;
            } else {
                opponent = 14;
            }
        }
        
        // Spawn direction relative to player.
        int spawnSide = Math.abs(random.nextInt() % 4 + 1);
        
        // Store the return state, unless this battle follows another inside the arena.
        if (currentMap != -1) {
            // Skipped when currentMap is -1, as in a battle chained from endBattle, so the player
            // still returns to where the first battle started.
            savedX = GameWorld.tileX;
            savedY = GameWorld.tileY;
            previousMap = currentMap;
        }
        currentMap = -1;
        
        Game.canvas.repaint();
        
        // Pause gameplay while loading battle map
        gameState = 0;
        
        // Load battle arena map
        loader.loadLevel("/R/res/0battle1");
        
        // Place enemy on the battle map at a relative position.
        if (spawnSide == 0) {
            // spawnSide 0 places the opponent above, 1 right, 2 below, and 3 or 4 left; e.g.
            // nextInt() % 4 == -1 gives abs(0) = 0.
            tileMap[GameWorld.tileX][GameWorld.tileY - 2] = (byte) opponent;
        } else if (spawnSide == 1) {
            tileMap[GameWorld.tileX + 2][GameWorld.tileY] = (byte) opponent;
        } else if (spawnSide == 2) {
            tileMap[GameWorld.tileX][GameWorld.tileY + 2] = (byte) opponent;
        } else {
            tileMap[GameWorld.tileX - 2][GameWorld.tileY] = (byte) opponent;
        }
        
        System.gc();
        
        // Configure battle system
        GameWorld.inBattle = true;
        GameWorld.offsetX = 2;
        GameWorld.offsetY = -4;
        
        GameWorld.setTile(GameWorld.tileX, GameWorld.tileY);
        
        loader.loadSprites(null);
        System.gc();
        
        // Remove enemy from the tile map after the sprites are loaded
        if (spawnSide == 0) {
            tileMap[GameWorld.tileX][GameWorld.tileY - 2] = (byte) 0;
        } else if (spawnSide == 1) {
            tileMap[GameWorld.tileX + 2][GameWorld.tileY] = (byte) 0;
        } else if (spawnSide == 2) {
            tileMap[GameWorld.tileX][GameWorld.tileY + 2] = (byte) 0;
        } else {
            tileMap[GameWorld.tileX - 2][GameWorld.tileY] = (byte) 0;
        }
        
        // Battle setup final steps
        GameLoop.opponent.stunned = true;
        // (0, 0) is passed where startBattleAt passes the encounter's map tile.
        GameLoop.opponent.initStats(0, 0);
        
        battleEnded = true;
        gameState = 1;
        
        //  Show the opponent's opening text.
        showBattleText(opponent, 0, 0);
        // The taunt dialog is opened first; moving set to true sends updateBattleFlow down the
        // opponent-move path.
        GameLoop.opponent.moving = true;
        
        System.gc();
    }
    
    //  Builds the dialog window: 0 = opponent taunt, 1 = experience, 2 = level up, 3 = story text.
    public static void showBattleText(int textId, int textType, int experience) {
        // textType 0 picks one of three taunts for opponent ids 11 to 14, types 1 and 2 build
        // fixed texts, and type 3 loads story ids 0 to 6. For types 0 and 3 the lines are whatever
        // battleMessages holds right after dialogs.showDialog, and a taunt for any other opponent
        // id leaves lines null so no dialog opens.
        String title = "***";
        if (dialogMenu != null) {
            dialogMenu = null;
        }
        String[] lines = null;
        // abs(nextInt() % 3 + 1) gives 0 to 3, and 0 is folded into 1, so variant is 1, 2 or 3.
        int variant = Math.abs(random.nextInt() % 3 + 1);
        if (variant == 0) {
            variant = 1;
        }
        if (textType == 0) {
            if (textId == 11) {
                if (variant == 1) {
                    dialogs.showDialog("/R/res/dialog1", 15);
                    lines = battleMessages;
                } else if (variant == 2) {
                    dialogs.showDialog("/R/res/dialog1", 17);
                    lines = battleMessages;
                } else {
                    dialogs.showDialog("/R/res/dialog1", 19);
                    lines = battleMessages;
                }
            } else if (textId == 12) {
                if (variant == 1) {
                    dialogs.showDialog("/R/res/dialog1", 21);
                    lines = battleMessages;
                } else if (variant == 2) {
                    dialogs.showDialog("/R/res/dialog1", 23);
                    lines = battleMessages;
                } else {
                    dialogs.showDialog("/R/res/dialog1", 25);
                    lines = battleMessages;
                }
            } else if (textId == 13) {
                if (variant == 1) {
                    dialogs.showDialog("/R/res/dialog1", 27);
                    lines = battleMessages;
                } else if (variant == 2) {
                    dialogs.showDialog("/R/res/dialog1", 3);
                    lines = battleMessages;
                } else {
                    dialogs.showDialog("/R/res/dialog1", 5);
                    lines = battleMessages;
                }
            } else if (textId == 14) {
                if (variant == 1) {
                    dialogs.showDialog("/R/res/dialog1", 7);
                    lines = battleMessages;
                } else if (variant == 2) {
                    dialogs.showDialog("/R/res/dialog1", 9);
                    lines = battleMessages;
                } else {
                    dialogs.showDialog("/R/res/dialog1", 11);
                    lines = battleMessages;
                }
            }
        } else if (textType == 1) {
            // experience is used only by this text type.
            lines = new String[]{"You have won",
                    "and get " + experience, "experience",
                    "points."};
        } else if (textType == 2) {
            lines = new String[]{"You gained a", "new level!"};
        } else if (textType == 3) {
            if (textId == 0) {
                dialogs.showDialog("/R/res/dialog1", 71);
                title = "Introduction";
            } else if (textId == 1) {
                dialogs.showDialog("/R/res/dialog2", 15);
                title = "***";
            } else if (textId == 2) {
                dialogs.showDialog("/R/res/dialog2", 17);
                title = "***";
            } else if (textId == 3) {
                dialogs.showDialog("/R/res/dialog2", 13);
                title = "***";
            } else if (textId == 4) {
                dialogs.showDialog("/R/res/dialog1", 73);
                title = "***";
            } else if (textId == 5) {
                dialogs.showDialog("/R/res/dialog2", 9);
                title = "***";
            } else if (textId == 6) {
                dialogs.showDialog("/R/res/dialog2", 11);
                title = "***";
            }
            // For a story id outside 0 to 6 no dialog is loaded and battleMessages is taken as it
            // stands.
            lines = battleMessages;
        }
        // Null lines open no dialog and leave gameState and messageVisible unchanged.
        if (lines == null) {
            return;
        }
        int length = lines.length;
        // A new TextBox sized to the line count replaces the previous dialog; gameState 11 and
        // messageVisible make renderGame draw it and updateGame send input to it.
        dialogMenu = new TextBox(length, title, false, 13, 1, 0);
        for (int i = 0; i < length; i++) {
            dialogMenu.addLine(lines[i]);
        }
        gameState = 11;
        messageVisible = true;
        System.gc();
    }
    
    /**
     * Keys 6 or 56 scroll down, 1 or 50 scroll up, and 10, 11 or 12 close the dialog; each handled
     * key is consumed by setting pendingKey to -1, and other keys stay pending.
     */
    public static void handleDialogInput() {
        if (dialogMenu == null) {
            return;
        }
        if (Game.pendingKey == 6 || Game.pendingKey == 56) {
            dialogMenu.scrollDown();
            Game.pendingKey = -1;
        } else if (Game.pendingKey == 1 || Game.pendingKey == 50) {
            dialogMenu.scrollUp();
            Game.pendingKey = -1;
        } else if (Game.pendingKey == 10 || Game.pendingKey == 11 || Game.pendingKey == 12) {
            // Closing drops both the TextBox and battleMessages, calls
            // GameWorld.awardExperience(0, 0, 0) and sets gameState 0 with needsRedraw so the
            // world is repainted.
            Game.pendingKey = -1;
            messageVisible = false;
            dialogMenu = null;
            battleMessages = null;
            System.gc();
            GameWorld.awardExperience(0, 0, 0);
            gameState = 0;
            needsRedraw = true;
        }
    }
    
    public static void paintDialog() {
        if (dialogMenu != null) {
            dialogMenu.paint(Game.graphics);
        }
    }
    
    /**
     * Used by every roll in GameLoop and SkillController.
     */
    public static Random random;
    /**
     * The enemy of the current battle; renderGame draws it only while GameWorld.inBattle is true.
     */
    public static Enemy opponent; 
    /**
     * Overworld enemies: updateGame checks each for interaction, and renderGame paints each
     * outside battle.
     */
    static Npc[]  enemies;
    
    public static short mapWidth;
    public static short mapHeight;
    public static byte[][] tileMap;         //  Logical tile map (walkability, blocking, encounters, etc.).
    public static Tile[][] tileObjects;     //  Visual tile objects (drawn on screen).
    /**
     * Set to -1 while the player is in the battle arena.
     */
    public static short currentMap = 1;
    
    public static boolean itemMenuOpen = false;
    
    //  Screen geometry
    static int viewTilesX;              //  How many tiles fit horizontally.
    static int viewTilesY;              //  How many tiles fit vertically.
    
    static int halfScreenWidth;         //  Half of screen width for centering.
    static int halfScreenHeight;        //  Half of screen height for centering.
    
    /**
     * 0 loading (nothing drawn), 1 and 2 world, 3 item menu, 6 skill menu, 7 to 9 GameWorld menus,
     * 10 text box, 11 dialog.
     */
    static byte gameState = 1;          //  Game scene
    
    /**
     * True for the whole time a battle runs; it routes updateGame to updateBattleFlow.
     */
    public static boolean battleEnded = false;
    public static boolean skillMenuOpen = false;        //  Skill menu
    public static boolean mapMenuOpen = false;
    public static boolean pauseDialogOpen = false;
    public static boolean heroPaused = false;
    public static boolean textBoxOpen = false;
    
    /**
     * Map to return to after a battle that was not random.
     */
    public static short previousMap = 0;
    
    public static int cameraOffsetX = 0;
    public static int cameraOffsetY = 0;
    
    public static int savedX = 0;           //  Player tile saved on entering a battle, restored when it ends.
    public static int savedY = 0;
    
    /**
     * Only the first npcCount entries are read.
     */
    public static ItemSpawn[] npcs;
    public static int npcCount = 0;
    public static boolean randomBattle = false;
    
    public static TextBox dialogMenu;       //  Multi-line dialog window
    
    /**
     * True while a showBattleText dialog is open; it takes priority in both updateGame and
     * renderGame.
     */
    public static boolean messageVisible = false;
    public static boolean firstRun = true;
    public static boolean introPending = true;
    public static TextLoader dialogs;
    
    /**
     * Filled through dialogs.showDialog and read right after it; handleDialogInput sets it back to
     * null.
     */
    public static String[] battleMessages = null;
    /**
     * One-shot story flags consumed by loadMap; hideTipPending starts false, so its tip can show
     * only after it is set true.
     */
    public static boolean dungeonIntroPending = true;
    public static boolean secondDungeonPending = true;
    public static boolean hideTipPending = false;
    public static boolean wolfPending = true;
    public static boolean thirdDungeonPending = true;
    
    //  Render optimization flags.
    public static boolean transitioning = true;
    /**
     * Forces one repaint past the idle frame limit in renderGame.
     */
    public static boolean needsRedraw = false;
    public static boolean skipUpdate = false;
    public static boolean skipRender = false;
    public static boolean skipFrame = false;
    public static boolean keepFrame = false;
    
    //  Animation / FPS tracking.
    public static  int dropCount = 0;
    public static int frameCount = 0;
    public static long lastFrameTime = System.currentTimeMillis();
    /**
     * The first idle-count reset comes 3000 ms after the class loads; renderGame then uses 5000 ms
     * windows.
     */
    public static long nextFpsReset = lastFrameTime + 3000L;
    
    /**
     * Music ids 0 to 4 map to fixed MIDI resources, other ids play nothing, and nothing plays
     * while sound is disabled.
     */
    public static void playMusic(int music) {
        if (!Game.isPlaySoundEnabled) return;
        
        if (music == 0) {
            Game.playSound("/R/res/die.mid", "audio/midi");
        } else if (music == 1) {
            Game.playSound("/R/res/end.mid", "audio/midi");
        } else if (music == 2) {
            Game.playSound("/R/res/new.mid", "audio/midi");
        } else if (music == 3) {
            Game.playSound("/R/res/intro.mid", "audio/midi");
        } else if (music == 4) {
            Game.playSound("/R/res/win.mid", "audio/midi");
        }
    }
}
