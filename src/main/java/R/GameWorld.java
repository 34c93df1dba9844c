/*
 * Runs the hero side of a tile-based game from shared static state: position, step animation,
 * stats, menus and quest triggers. update() is the per-tick entry point. It settles queued battle
 * actions and opens menus for pending keys or a map edge. It then advances the two-pixel step
 * animation through updateMovement and reacts to both the tile under the hero and the tile in
 * front (cursorX/cursorY, set by tryMove). Every menu shares the one TextBox in menu, and
 * menuState (1 encounter or dialog, 2 locations, 3 stats, 4 battle messages) tells
 * handleMenuSelection how to read the chosen line. Positions are kept as tiles and as pixels, 16
 * pixels per tile plus offsetX/offsetY, and setTile re-derives the pixels whenever tiles are
 * assigned directly.
 */
package R;

public class GameWorld
{
  /**
   * Direction codes shared by moveState, lastMove, tryMove and startMove; 0 means no step is in
   * progress. The same values are written as plain numbers throughout the methods below.
   */
  public static final int MOVE_NONE = 0;
  public static final int MOVE_LEFT = 1;
  public static final int MOVE_RIGHT = 2;
  public static final int MOVE_UP = 3;
  public static final int MOVE_DOWN = 4;

  /**
   * Pixel coordinate where the current step ends: on the x axis for directions 1 and 2, on the y
   * axis for 3 and 4. It is reset to 0 when the step finishes.
   */
  public static int targetPixel;
  /**
   * Drawing position, moved 2 pixels per update during a step, so one 16-pixel tile takes eight
   * updates.
   */
  public static int pixelX;
  public static int pixelY;

  /**
   * Tile the hero occupies. startMove changes it when a step begins, so during the animation it
   * already names the destination tile.
   */
  public static int tileX;
  public static int tileY;

  /**
   * Pixel offsets added to tile*16; respawn and newGame zero them before calling setTile.
   */
  protected static int offsetX = 0;
  protected static int offsetY = 0;

  /**
   * 0 when idle, otherwise the direction code of the step being animated.
   */
  public static int moveState;

  /**
   * currentSprites points at one of these five; startMove picks the directional set and
   * updateMovement restores idleSprites when a step ends.
   */
  public static AnimatedSprite idleSprites;
  public static AnimatedSprite currentSprites;
  public static AnimatedSprite leftSprites;
  public static AnimatedSprite rightSprites;
  public static AnimatedSprite upSprites;
  public static AnimatedSprite downSprites;

  /**
   * Direction of the last step that tryMove accepted.
   */
  public static int lastMove = 0;

  /**
   * Set by initSprites and cleared at the start of each update that is not skipped.
   */
  public static boolean needsRedraw;

  public static int saveRequested;
  public static int retryCount;

  /**
   * Tile recorded by updateMovement each time it is idle, i.e. where the hero stood before the
   * next step.
   */
  static int previousTileX = 0;
  static int previousTileY = 1;
  /**
   * Item tile whose menu was opened last, so standing on it does not reopen the menu every update;
   * reset to 0,0 once the hero is off item tiles.
   */
  static int lastDoorX = 0;
  static int lastDoorY = 0;
  /**
   * Hero tile from which the encounter menu was last opened; set to -1 when the tile in front is
   * not an encounter tile.
   */
  static int lastEncounterX = 0;
  static int lastEncounterY = 0;

  /**
   * Neighbour tile last examined by tryMove, clamped onto the map at edges; read by
   * isTargetAtCursor, the Attack choice and getDialogLines.
   */
  static int targetTileX = 0;
  static int targetTileY = 0;

  /**
   * canMove is cleared after each battle action or battle step; inBattle switches update and
   * tryMove into battle handling.
   */
  public static boolean canMove = true;
  public static boolean inBattle = false;
  /**
   * Battle action requests consumed by the next update while in battle; encounterPending is
   * checked first, and both are cleared afterwards.
   */
  public static boolean attackPending = false;
  public static boolean encounterPending = false;
  public static boolean hudVisible = false;
  /**
   * Opponent chosen by isTargetAtCursor and read by attack().
   */
  public static Enemy currentEnemy;

  /**
   * Starting values; resetStats and levelUp replace them, deriving life, energy, attack and
   * defense from strength and dexterity.
   */
  public static int strength = 10;
  public static int dexterity = 10;
  public static int intelligence = 10;
  public static int life = 100;
  public static int maxLife = 100;
  public static int energy = 150;
  public static int maxEnergy = 150;
  public static int attack = 30;
  public static int defense = 20;
  public static int level = 1;
  /**
   * Class code 11 to 14; openStatsMenu labels these Peasant, Samurai, Ninja and Monk.
   */
  public static int playerClass = 11;
  public static int experience = 0;
  public static boolean skillUsed = false;

  /**
   * Gates drawing in updateSprites.
   */
  public static boolean spritesDirty = true;
  /**
   * Set by tryMove when a step would leave the map; the next update opens the location menu, and
   * closeMenu clears it.
   */
  public static boolean blocked = false;

  /**
   * The single text box every menu uses; opening a menu replaces the previous one.
   */
  public static TextBox menu;
  /**
   * Names shown by the location menu; only the first locationCount entries are listed.
   */
  public static String[] locationNames;
  public static int locationCount = 0;
  /**
   * Which menu is open: 0 none, 1 encounter or dialog, 2 locations, 3 stats, 4 battle messages.
   */
  public static int menuState = 0;
  /**
   * Tile where the last step finished.
   */
  public static int lastStepX = 0;
  public static int lastStepY = 0;
  /**
   * While true in battle, update shows the opponent's pending messages instead of resolving
   * actions; showMessages clears it when there is nothing to show, and a selection in menuState 4
   * clears it too.
   */
  public static boolean dialogAllowed = true;
  /**
   * Deferred battle: while nonzero, encounter-menu selections are ignored, and closing the menu
   * spawns an ItemSpawn of kind 1 at pendingX,pendingY and starts a battle there.
   */
  public static int hasPending = 0;
  public static int pendingX = 0;
  public static int pendingY = 0;
  /**
   * Tile in front of the hero as last set by tryMove; update checks it for encounter tiles 11 to
   * 14.
   */
  public static int cursorX = 0;
  public static int cursorY = 0;

  /**
   * Set by update for the faced encounter tile. openEncounterMenu reads them inverted: a set flag
   * omits its menu line and is then cleared.
   */
  public static boolean speechPending = false;
  public static boolean canAttack = false;
  public static boolean canTalk = false;
  /**
   * Both start at -1; enterLocation copies the old targetArea into previousArea, and respawn
   * returns to previousArea, using 0 if none was set.
   */
  public static int targetArea = -1;
  public static int previousArea = -1;
  /**
   * Set when "Attack" is chosen in the encounter menu.
   */
  public static boolean attacking = false;
  public static boolean attackSelected = false;
  /**
   * Allows a single redirect to area 5 for class 11 in enterLocation; respawn and newGame re-arm
   * it.
   */
  public static boolean firstMonasteryVisit = true;

  /**
   * Builds the five animations from frame file names and starts on the idle set. The location list
   * is created with "Village" only on the first call, so later calls, such as newGame's, keep the
   * list that newGame rebuilt.
   */
  public static void initSprites(String[] idle, String[] left, String[] right,
          String[] up, String[] down)
  {
    idleSprites = new AnimatedSprite(idle);
    leftSprites = new AnimatedSprite(left);
    rightSprites = new AnimatedSprite(right);
    upSprites = new AnimatedSprite(up);
    downSprites = new AnimatedSprite(down);

    currentSprites = idleSprites;
    needsRedraw = true;

    if (locationNames == null)
    {
      // Room for 12 names; the count starts at 1 with "Village".
      locationNames = new String[12];
      locationNames[locationCount] = "Village";
      locationCount++;
    }
  }

  /**
   * Per-tick hero logic, run in this order: queued battle actions, the edge menu, movement,
   * triggers on the tile under the hero, item tiles, key-driven menus, and last the encounter
   * check on the tile in front.
   */
  public static void update()
  {
    // While the opponent is moving, nothing runs, not even the needsRedraw reset, so no action
    // resolves mid-animation.
    if ((inBattle) && (GameLoop.opponent.moving))
    {
      return;
    }

    needsRedraw = false;

    if (inBattle)
    {
      // Pending opponent messages go first, and the queued action flags stay set until
      // showMessages finds nothing left and clears dialogAllowed.
      if (dialogAllowed)
      {
        showMessages();
        return;
      }

      // The defeat check runs before any queued action.
      if (life <= 0)
      {
        respawn();
      }

      if (encounterPending)
      {
        // Skill use costs energy whether applySkill succeeds or not: 170/intelligence plus
        // 2*intelligence, using integer division, so intelligence must be nonzero. For example,
        // intelligence 10 costs 17 + 20 = 37. On failure the hero is also stopped and paused.
        boolean check = SkillController.applySkill(playerClass, true, energy,
                intelligence, level, life, maxLife, 0, strength);
        if (!check)
        {
          SkillController.success = false;

          canMove = false;
          energy -= 170 / intelligence;
          energy -= intelligence * 2;

          GameLoop.setHeroPaused(true);
        }
        else
        {
          energy -= 170 / intelligence;
          energy -= intelligence * 2;
        }

        if (energy < 0)
        {
          energy = 0;
        }
      }
      else if (attackPending)
      {
        attack();
      }
      // Both requests are cleared whichever one ran, so each request gives at most one action.
      encounterPending = false;
      attackPending = false;
    }

    // tryMove hit a map edge on an earlier update. The location menu opens, and setting pendingKey
    // to -1 discards the key.
    if (blocked)
    {
      Game.pendingKey = -1;
      GameLoop.needsRedraw = true;
      GameLoop.gameState = 7;
      GameLoop.mapMenuOpen = true;
      openLocationMenu();
    }

    updateMovement();

    // updateMovement has already run and startMove updates tileX/tileY when a step begins, so
    // these triggers fire as soon as a step toward the tile starts.
    int tile = GameLoop.tileMap[tileX][tileY];

    // Tiles 89, 90 and 91 each fire once, guarded by their own step flag. Music, dialog and the
    // 7000 reward run only while one of the other two steps is still undone, so the last of the
    // three only sets its flag and pendingDialog.
    if ((!QuestState.stepOneDone) && (tile == 89))
    {
      QuestState.stepOneDone = true;
      QuestState.pendingDialog = "MainQuest1";

      if ((!QuestState.stepThreeDone) || (!QuestState.stepTwoDone))
      {
        GameLoop.playMusic(2);
        GameLoop.dialogs.showDialog("/R/res/dialog3", 35);
        QuestState.showTextBox();
        QuestState.rewardExperience = 7000;
      }

      // Replacing the tile with 0 keeps it walkable (isObstacle treats 0 as free) and stops the
      // trigger firing again; npcs must have room at npcCount for the appended ItemSpawn.
      GameLoop.tileMap[tileX][tileY] = 0;
      MenuController.clearItemFlags(tileX, tileY);

      GameLoop.npcs[GameLoop.npcCount] = new ItemSpawn(GameLoop.currentMap,
              tileX, tileY, 2);
      GameLoop.npcCount++;
    }
    else if ((!QuestState.stepTwoDone) && (tile == 90))
    {
      QuestState.stepTwoDone = true;
      QuestState.pendingDialog = "MainQuest2";

      if ((!QuestState.stepOneDone) || (!QuestState.stepThreeDone))
      {
        GameLoop.playMusic(2);
        GameLoop.dialogs.showDialog("/R/res/dialog4", 1);
        QuestState.showTextBox();
        QuestState.rewardExperience = 7000;
      }

      GameLoop.tileMap[tileX][tileY] = 0;
      MenuController.clearItemFlags(tileX, tileY);

      GameLoop.npcs[GameLoop.npcCount] = new ItemSpawn(GameLoop.currentMap,
              tileX, tileY, 2);
      GameLoop.npcCount++;
    }
    else if ((!QuestState.stepThreeDone) && (tile == 91))
    {
      QuestState.stepThreeDone = true;
      QuestState.pendingDialog = "MainQuest3";

      if ((!QuestState.stepOneDone) || (!QuestState.stepTwoDone))
      {
        GameLoop.playMusic(2);
        GameLoop.dialogs.showDialog("/R/res/dialog3", 37);
        QuestState.showTextBox();
        QuestState.rewardExperience = 7000;
      }

      GameLoop.tileMap[tileX][tileY] = 0;
      MenuController.clearItemFlags(tileX, tileY);

      GameLoop.npcs[GameLoop.npcCount] = new ItemSpawn(GameLoop.currentMap,
              tileX, tileY, 2);
      GameLoop.npcCount++;
    }

    // The item menu opens once per arrival; lastDoorX/lastDoorY hold the tile until the hero
    // stands on a non-item tile.
    if (isItemTile(tileX, tileY))
    {
      if ((tileX != lastDoorX) || (tileY != lastDoorY))
      {
        Game.pendingKey = -1;
        lastDoorX = tileX;
        lastDoorY = tileY;

        GameLoop.gameState = 3;
        GameLoop.itemMenuOpen = true;
        MenuController.state = 1;
        MenuController.openMenu(tileX, tileY);
      }
    }
    else
    {
      lastDoorX = 0;
      lastDoorY = 0;
    }

    // Keys 9, 10 and 11 survive the key clearing at the end of updateMovement, so they reach these
    // checks. Key 9 opens the item menu outside battle, key 11 opens the skill menu in battle
    // without the pause dialog, and key 10 opens the stats menu.
    if ((Game.pendingKey == 9) && (!inBattle))
    {
      Game.pendingKey = -1;
      GameLoop.gameState = 3;
      GameLoop.itemMenuOpen = true;
      MenuController.state = 2;
      MenuController.openMenu(0, 0);
    }

    if ((Game.pendingKey == 11) && (!GameLoop.pauseDialogOpen) && (inBattle))
    {
      Game.pendingKey = -1;
      GameLoop.skillMenuOpen = true;
      GameLoop.gameState = 6;
      SkillController.openSkillMenu();
    }

    if (Game.pendingKey == 10)
    {
      Game.pendingKey = -1;
      GameLoop.pauseDialogOpen = true;
      GameLoop.gameState = 8;
      openStatsMenu();
    }

    // The encounter check uses the faced tile (cursorX,cursorY), not the hero's tile.
    if (!GameLoop.battleEnded)
    {
      tile = GameLoop.tileMap[cursorX][cursorY];
      // tryMove refuses to step onto codes 11 to 14, except 13 on map 3 before guardSpawn, so the
      // hero usually ends up facing them.
      if ((tile == 11) || (tile == 12) || (tile == 13) || (tile == 14))
      {
        // The first matching branch sets canTalk/canAttack, so order matters. For example, on map
        // 1 as class 13 facing (7,13), the third branch fails because of its exclusion, and the
        // branch for (7,13) sets canAttack.
        if (((GameLoop.currentMap == 0) && (cursorX == 5) && (cursorY == 10) && (playerClass == 11))
                || ((GameLoop.currentMap == 2) && (cursorX == 7)
                && (cursorY == 9) && ((playerClass == 13) || (playerClass == 11)))
                || ((GameLoop.currentMap == 3) && (cursorX == 10)
                && (cursorY == 4) && ((playerClass == 12) || (playerClass == 11))))
        {
          canTalk = false;
          canAttack = true;
        }
        else if (GameLoop.currentMap == 5)
        {
          // On map 5 only a single remaining enemy sets the flags; otherwise they keep their
          // earlier values.
          if ((GameLoop.enemies != null) && (GameLoop.enemies.length == 1))
          {
            canTalk = false;
            canAttack = true;
          }
        }
        else if (((GameLoop.currentMap == 3) && (playerClass == 13))
                || ((GameLoop.currentMap == 1) && (playerClass == 13)
                && ((cursorX != 7) || (cursorY != 13)))
                || ((GameLoop.currentMap == 11) && (playerClass == 12)
                && (cursorX == 0) && (cursorY == 2)))
        {
          canTalk = true;
          canAttack = false;
        }
        else if ((GameLoop.currentMap == 11) && (playerClass == 12)
                && (cursorX != 0) && (cursorY != 1))
        {
          canTalk = false;
          canAttack = true;
        }
        else if ((GameLoop.currentMap == 1) && (playerClass == 11))
        {
          canTalk = false;
          canAttack = true;
        }
        else if ((GameLoop.currentMap == 3) && (playerClass == 12)
                && (((cursorX == 7) && (cursorY == 2)) || ((cursorX == 1) && (cursorY == 6))))
        {
          canAttack = false;
          canTalk = true;
        }
        else if ((GameLoop.currentMap == 2) && (playerClass == 12))
        {
          canAttack = false;
          canTalk = true;
        }
        else if ((GameLoop.currentMap == 1) && (cursorX == 7) && (cursorY == 13) && ((playerClass == 12) || (playerClass == 13)))
        {
          canTalk = false;
          canAttack = true;
        }
        else
        {
          canTalk = false;
          canAttack = false;
        }
        // && binds tighter than ||. The check returns if tileX equals lastEncounterX, or tileY
        // equals lastEncounterY, or the faced tile is 13 on map 3 while guardSpawn is false.
        if (((tileX == lastEncounterX) || (tileY == lastEncounterY) || (GameLoop.tileMap[cursorX][cursorY] == 13)
                && (GameLoop.currentMap == 3) && (QuestState.guardSpawn) != true))
        {
          return;
        }

        // The hero tile is recorded, and the cursor then moves onto the hero's own tile until
        // tryMove runs again.
        lastEncounterX = tileX;
        lastEncounterY = tileY;

        GameLoop.needsRedraw = true;
        GameLoop.gameState = 7;
        GameLoop.mapMenuOpen = true;
        openEncounterMenu();
        cursorX = tileX;
        cursorY = tileY;
      }
      else
      {
        // -1 matches no tile, so facing an encounter tile again opens the menu.
        lastEncounterX = -1;
        lastEncounterY = -1;
      }
    }
  }

  /**
   * Has two phases: advance the step in progress, then, if idle (possibly just now), read a
   * direction key and try a new step. Finishing and starting can happen in the same update.
   */
  protected static void updateMovement()
  {
    if (moveState != 0)
    {
      // Each axis moves 2 pixels toward targetPixel; done is detected on the update after it is
      // reached. For example, pixelX 48 to target 32 takes eight updates of -2, and the ninth sees
      // pixelX not greater than 32.
      boolean done = false;
      if (moveState == 1)
      {
        if (pixelX > targetPixel)
        {
          pixelX -= 2;
        }
        else
        {
          done = true;
        }
      }
      else if (moveState == 2)
      {
        if (pixelX < targetPixel)
        {
          pixelX += 2;
        }
        else
        {
          done = true;
        }
      }
      else if (moveState == 3)
      {
        if (pixelY > targetPixel)
        {
          pixelY -= 2;
        }
        else
        {
          done = true;
        }
      }
      else if (moveState == 4)
      {
        if (pixelY < targetPixel)
        {
          pixelY += 2;
        }
        else
        {
          done = true;
        }
      }

      // In battle, each finished step ends the hero's turn by stopping and pausing the hero.
      if (done)
      {
        targetPixel = 0;
        moveState = 0;
        currentSprites = idleSprites;
        lastStepX = tileX;
        lastStepY = tileY;

        if (inBattle)
        {
          canMove = false;
          GameLoop.setHeroPaused(true);
        }

      }

    }

    if (moveState == 0)
    {
      previousTileX = tileX;
      previousTileY = tileY;

      int dir = 0;
      // pendingKey holds one value, so at most one pair matches: 1/50 up (3), 6/56 down (4), 2/52
      // left (1), 5/54 right (2).
      if ((Game.pendingKey == 1) || (Game.pendingKey == 50))
      {
        dir = 3;
      }
      if ((Game.pendingKey == 6) || (Game.pendingKey == 56))
      {
        dir = 4;
      }
      if ((Game.pendingKey == 2) || (Game.pendingKey == 52))
      {
        dir = 1;
      }
      if ((Game.pendingKey == 5) || (Game.pendingKey == 54))
      {
        dir = 2;
      }

      // tryMove may set blocked, cursorX/cursorY or targetTileX/targetTileY, or open a menu, even
      // when it refuses the step.
      if ((dir != 0) && (dir != moveState) && (tryMove(dir)))
      {
        lastMove = dir;
        startMove(dir);
      }

    }

    // Keys 53, -6, -7, 8, 9, 10 and 11 are kept for later handlers; any other key is consumed
    // here, whether or not it moved the hero.
    if ((Game.pendingKey != 53) && (Game.pendingKey != -6) && (Game.pendingKey != -7)
            && (Game.pendingKey != 8) && (Game.pendingKey != 9)
            && (Game.pendingKey != 10) && (Game.pendingKey != 11))
    {
      Game.pendingKey = -1;
    }
  }

  /**
   * Places the sprite relative to the screen origin in ScreenBounds and draws it only while
   * spritesDirty is set.
   */
  public static void updateSprites()
  {
    if (spritesDirty)
    {
      currentSprites.x = (pixelX - ScreenBounds.originX);
      currentSprites.y = (pixelY - ScreenBounds.originY);
      currentSprites.draw(Game.graphics);
    }
  }

  /**
   * Sets the tile and derives the pixels directly, without animation. For example, tile (3,5) with
   * zero offsets gives pixel (48,80); moveState is not touched.
   */
  public static void setTile(int newX, int newY)
  {
    tileX = newX;
    tileY = newY;
    pixelX = (tileX * 16 + offsetX);
    pixelY = (tileY * 16 + offsetY);
  }

  /**
   * Decides whether the hero may step in dir. It records the neighbour in targetTileX/targetTileY
   * and cursorX/cursorY even when refusing; an unknown dir returns false before recording
   * anything.
   */
  public static boolean tryMove(int dir)
  {
    int nx = tileX;
    int ny = tileY;

    if (dir == 1)
    {
      nx--;
    }
    else if (dir == 2)
    {
      nx++;
    }
    else if (dir == 3)
    {
      ny--;
    }
    else if (dir == 4)
    {
      ny++;
    }
    else
    {
      return false;
    }

    targetTileX = nx;
    targetTileY = ny;
    cursorX = nx;
    cursorY = ny;

    // In battle this stays 0; outside battle it is the length of enemies, or 0 when there is none.
    int enemyCount = 0;

    if (inBattle)
    {
      if (GameLoop.opponent == null)
      {
        enemyCount = 0;
      }
    }
    else if (GameLoop.enemies == null)
    {
      enemyCount = 0;
    }
    else
    {
      enemyCount = GameLoop.enemies.length;
    }

    // Walking off a map edge asks for the location menu, unless enemies still hold the area
    if (nx < 0)
    {
      // The edge request is suppressed in battle, on map 9 while any enemy remains, on map 5 while
      // more than one remains, and on map 11 while exactly five remain.
      if (((GameLoop.currentMap != 9) || (enemyCount == 0))
              && ((GameLoop.currentMap != 5) || (enemyCount <= 1))
              && (!inBattle)
              && ((GameLoop.currentMap != 11) || (enemyCount != 5)))
      {
        blocked = true;
      }
      // Clamping onto the edge keeps update's tileMap[cursorX][cursorY] lookup in range.
      targetTileX = 0;
      cursorX = 0;
      return false;
    }

    if (ny < 0)
    {
      if (((GameLoop.currentMap != 9) || (enemyCount == 0))
              && ((GameLoop.currentMap != 5) || (enemyCount <= 1))
              && (!inBattle)
              && ((GameLoop.currentMap != 11) || (enemyCount != 5)))
      {
        blocked = true;
      }
      targetTileY = 0;
      cursorY = 0;
      return false;
    }

    if (nx >= GameLoop.mapWidth)
    {
      if (((GameLoop.currentMap != 9) || (enemyCount == 0))
              && ((GameLoop.currentMap != 5) || (enemyCount <= 1))
              && (!inBattle)
              && ((GameLoop.currentMap != 11) || (enemyCount != 5)))
      {
        blocked = true;
      }
      targetTileX = (GameLoop.mapWidth - 1);
      cursorX = (GameLoop.mapWidth - 1);
      return false;
    }

    if (ny >= GameLoop.mapHeight)
    {
      if (((GameLoop.currentMap != 9) || (enemyCount == 0))
              && ((GameLoop.currentMap != 5) || (enemyCount <= 1))
              && (!inBattle)
              && ((GameLoop.currentMap != 11) || (enemyCount != 5)))
      {
        blocked = true;
      }
      targetTileY = (GameLoop.mapHeight - 1);
      cursorY = (GameLoop.mapHeight - 1);
      return false;
    }

    // This check comes before the obstacle test, so merely trying to step toward tile 67 as class
    // 13 fires it, once, guarded by cortegeReady.
    if ((!QuestState.cortegeReady) && (GameLoop.tileMap[nx][ny] == 67)
            && (playerClass == 13))
    {
      GameLoop.playMusic(2);
      QuestState.cortegeReady = true;
      QuestState.pendingDialog = "Well";
      GameLoop.dialogs.showDialog("/R/res/dialog4", 13);
      QuestState.showTextBox();
      QuestState.rewardExperience = 1000;
    }

    int tile = GameLoop.tileMap[nx][ny];

    // Tile 13 on map 3 before guardSpawn is enterable and skips the obstacle and encounter-tile
    // checks.
    if ((tile == 13) && (GameLoop.currentMap == 3)
            && (QuestState.guardSpawn != true))
    {
      return true;
    }

    if (isObstacle(nx, ny))
    {
      return false;
    }

    if (tile >= 0)
    {
      // In battle with the opponent idle, a step toward the opponent opens the item menu (state 2)
      // instead of moving. isTargetAtCursor also stores currentEnemy.
      if ((inBattle) && (!GameLoop.opponent.moving))
      {
        Game.pendingKey = -1;

        if ((inBattle) && (isTargetAtCursor()))
        {
          GameLoop.gameState = 3;
          GameLoop.itemMenuOpen = true;
          MenuController.state = 2;
          MenuController.openMenu(0, 0);
          return false;
        }
      }

      // Encounter codes 11 to 14 and negative codes are refused, so the hero stops facing them.
      if ((tile != 11) && (tile != 12) && (tile != 13)
              && (tile != 14))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Ignored while a step is in progress. The tile changes at once and targetPixel comes from the
   * new tile; for example, tileX 4 moving left becomes 3 with targetPixel 48 when offsetX is 0.
   */
  public static void startMove(int dir)
  {
    if (moveState != 0)
    {
      return;
    }

    moveState = dir;

    // Direction 0 leaves moveState at 0 and changes nothing else.
    if (dir == 0)
    {
      return;
    }

    if (dir == 1)
    {
      currentSprites = leftSprites;
      tileX -= 1;
      targetPixel = (tileX * 16 + offsetX);
    }
    else if (dir == 2)
    {
      currentSprites = rightSprites;
      tileX += 1;
      targetPixel = (tileX * 16 + offsetX);
    }
    else if (dir == 3)
    {
      currentSprites = upSprites;
      tileY -= 1;
      targetPixel = (tileY * 16 + offsetY);
    }
    else if (dir == 4)
    {
      currentSprites = downSprites;
      tileY += 1;
      targetPixel = (tileY * 16 + offsetY);
    }
  }

  /**
   * Codes 4 to 6, 15 to 18, 92 and 93. isObstacle also treats all of these as walkable, so the
   * hero can stand on them and trigger the item menu.
   */
  public static boolean isItemTile(int x, int y)
  {
    int tile = GameLoop.tileMap[x][y];
    if (((tile >= 4) && (tile <= 6)) || ((tile >= 15) && (tile <= 18))
            || (tile == 92) || (tile == 93))
    {
      return true;
    }

    return false;
  }

  /**
   * Compares the opponent's col/row with the tile tryMove last examined. currentEnemy changes only
   * on a match and otherwise keeps its old value.
   */
  public static boolean isTargetAtCursor()
  {
    if ((GameLoop.opponent.col != targetTileX)
            || (GameLoop.opponent.row != targetTileY))
    {
      return false;
    }

    currentEnemy = GameLoop.opponent;
    return true;
  }

  /**
   * Resolves a queued attack with the weapon named in MenuController.pendingItem. The energy cost
   * is weaponDamage*strength and is checked before the hit roll; for example, damage 3 and
   * strength 10 cost 30, so energy 25 gives the "not enough" message and costs nothing.
   */
  public static void attack()
  {
    if (MenuController.pendingItem != null)
    {
      int weaponDamage = Combat.weaponRoll(MenuController.pendingItem,
              playerClass);

      if (energy - weaponDamage * strength < 0)
      {
        String[] messages =
        {
          "You don't have", "enough energy", "to strike."
        };

        currentEnemy.dialogText = messages;
        showMessages();
      }
      else if (Combat.rollHit(currentEnemy.fleeThreshold, attack, playerClass, true))
      {
        if (currentEnemy != null)
        {
          energy -= weaponDamage * strength;

          if (energy < 0)
          {
            energy = 0;
          }

          String[] messages =
          {
            "You missed."
          };

          currentEnemy.dialogText = messages;
          showMessages();
        }

      }
      else
      {
        // Damage is reduced by the enemy's defense and armor, doubled when the critical flag is
        // set, and enemy hp is clamped at 0.
        int damage = Combat.reduceDamage(strength, weaponDamage,
                currentEnemy.defense, currentEnemy.armor);
        if (SkillController.critical)
        {
          damage *= 2;
        }

        currentEnemy.hp -= damage;
        if (currentEnemy.hp <= 0)
        {
          currentEnemy.hp = 0;
        }

        energy -= weaponDamage * strength;
        if (energy < 0)
        {
          energy = 0;
        }

        if (currentEnemy != null)
        {
          // The weapon name is the text before "(", so pendingItem must contain "("; otherwise
          // indexOf gives -1 and substring throws.
          int parenIndex = MenuController.pendingItem.indexOf("(");

          String weaponName = MenuController.pendingItem.substring(0,
                  parenIndex);

          // The last line shows the enemy's stamina under the label "Energy".
          String[] messages =
          {
            "You attacked", "with the", weaponName + '.',
            "Damage: " + damage + '.',
            "Life: " + currentEnemy.hp + '.',
            "Energy:" + currentEnemy.stamina + '.'
          };

          currentEnemy.dialogText = messages;

          showMessages();
        }

        canMove = false;
      }

      // Clearing the critical flag here limits it to this one attack.
      SkillController.critical = false;
    }

    // The hero's turn ends after every call, even when no weapon was pending.
    canMove = false;

    GameLoop.setHeroPaused(true);

    attackPending = false;

    System.gc();
  }

  /**
   * On difficulty 1 the whole game restarts through newGame. Otherwise the hero returns to the
   * class's home map with life and energy refilled, keeping level and experience.
   */
  public static void respawn()
  {
    GameLoop.playMusic(0);
    GameLoop.skipRender = true;

    if (Game.difficulty == 1)
    {
      newGame();
      return;
    }
    else
    {
      if ((QuestState.cortegeNoted)
              && (QuestState.monkReached)
              && GameLoop.hideTipPending)
      {
        GameLoop.hideTipPending = true;
      }
      
      // Re-arms these flags so their events can play again after the return.
      GameLoop.dungeonIntroPending = true;
      GameLoop.secondDungeonPending = true;
      GameLoop.wolfPending = true;
      GameLoop.thirdDungeonPending = true;

      GameLoop.transitioning = true;
      firstMonasteryVisit = true;
      GameLoop.battleEnded = false;
      inBattle = false;
      GameLoop.cameraOffsetX = 0;
      GameLoop.cameraOffsetY = 0;
      GameLoop.savedY = 0;
      GameLoop.savedX = 0;

      // After a battle that was not random, the last npcs entry, appended when the battle started,
      // is removed; npcCount must be at least 1.
      if ((!GameLoop.randomBattle) && ((GameLoop.npcs[(GameLoop.npcCount - 1)].kind != 2) || (!GameLoop.randomBattle)))
      {
        GameLoop.npcs[(GameLoop.npcCount - 1)] = null;
        GameLoop.npcCount -= 1;
      }

      GameLoop.randomBattle = false;

      if (previousArea == -1)
      {
        previousArea = 0;
      }
      targetArea = previousArea;

      // Class 11 goes to map 0, class 12 to map 3 and class 13 to map 2; class 14 loads no map
      // here.
      if (playerClass == 11)
      {
        GameLoop.loadMap(0, false);
      }
      else if (playerClass == 12)
      {
        GameLoop.loadMap(3, false);
      }
      else if (playerClass == 13)
      {
        GameLoop.loadMap(2, false);
      }
      // setTile re-derives the pixels from whatever tile loadMap left, now that the offsets are
      // zero.
      life = maxLife;
      energy = maxEnergy;
      skillUsed = false;
      hudVisible = false;
      offsetX = 0;
      offsetY = 0;
      setTile(tileX, tileY);
      GameLoop.gameState = 0;
    }
    System.gc();
  }

  /**
   * Refills life and energy on every call, even when hudVisible returns early. Types 11 to 14 give
   * 100, 200, 300 or 400 per enemy level, and type 100 adds expValue as is; for example, type 12
   * at enemy level 3 gives 600.
   */
  public static void awardExperience(int type, int enemyLevel,
          int expValue)
  {
    life = maxLife;
    energy = maxEnergy;

    if (hudVisible)
    {
      return;
    }

    int gained = 0;
    if (type == 11)
    {
      gained = 100 * enemyLevel;
    }
    else if (type == 12)
    {
      gained = 200 * enemyLevel;
    }
    else if (type == 13)
    {
      gained = 300 * enemyLevel;
    }
    else if (type == 14)
    {
      gained = 400 * enemyLevel;
    }
    else if (type == 100)
    {
      gained = expValue;
    }

    if (gained != 0)
    {
      if (type != 100)
      {
        GameLoop.playMusic(4);
      }

      if (type != 100)
      {
        GameLoop.showBattleText(type, 1, gained);
        experience += gained;
      }
      else if (type == 100)
      {
        experience += gained;
      }

    }

    // Level checks are skipped while a message is visible, and each call applies at most one
    // threshold. Levels 2 to 10 start at 1000, 3000, 7000, 12000, 20000, 30000, 45000, 65000 and
    // 100000.
    if (GameLoop.messageVisible)
    {
      return;
    }

    if ((experience >= 1000) && (experience < 3000) && (level != 2))
    {
      // levelUp runs before level is updated, so it rolls for every level skipped. For example,
      // level 1 reaching 3500 takes the level 3 branch and rolls twice.
      levelUp(2);
      level = 2;
      GameLoop.showBattleText(0, 2, gained);
    }
    else if ((experience >= 3000) && (experience < 7000) && (level != 3))
    {
      levelUp(3);
      level = 3;
      GameLoop.showBattleText(0, 2, gained);
    }
    else if ((experience >= 7000) && (experience < 12000) && (level != 4))
    {
      levelUp(4);
      level = 4;
      GameLoop.showBattleText(0, 2, gained);
    }
    else if ((experience >= 12000) && (experience < 20000) && (level != 5))
    {
      levelUp(5);
      level = 5;
      GameLoop.showBattleText(0, 2, gained);
    }
    else if ((experience >= 20000) && (experience < 30000) && (level != 6))
    {
      levelUp(6);
      level = 6;
      GameLoop.showBattleText(0, 2, gained);
    }
    else if ((experience >= 30000) && (experience < 45000) && (level != 7))
    {
      levelUp(7);
      level = 7;
      GameLoop.showBattleText(0, 2, gained);
    }
    else if ((experience >= 45000) && (experience < 65000) && (level != 8))
    {
      levelUp(8);
      level = 8;
      GameLoop.showBattleText(0, 2, gained);
    }
    else if ((experience >= 65000) && (experience < 100000) && (level != 9))
    {
      levelUp(9);
      level = 9;
      GameLoop.showBattleText(0, 2, gained);
    }
    else if ((experience >= 100000) && (level != 10))
    {
      levelUp(10);
      level = 10;
      GameLoop.showBattleText(0, 2, gained);
    }
  }

  /**
   * Adds 2*intelligence per call and caps at maxEnergy; for example, intelligence 10 at 140/150
   * gives 150.
   */
  public static void regenEnergy()
  {
    if (energy < maxEnergy)
    {
      energy += intelligence * 2;

      if (energy > maxEnergy)
      {
        energy = maxEnergy;
      }

    }
  }

  /**
   * Routes keys for the open menu: 6/56 scroll down, 1/50 scroll up, 9 selects except in menuState
   * 4, and 10, 11 or 12 closes. Other keys are left in pendingKey.
   */
  public static void handleMenu()
  {
    if (menu == null)
    {
      return;
    }

    if ((Game.pendingKey == 6) || (Game.pendingKey == 56))
    {
      menu.scrollDown();
      Game.pendingKey = -1;
    }
    else if ((Game.pendingKey == 1) || (Game.pendingKey == 50))
    {
      menu.scrollUp();
      Game.pendingKey = -1;
    }
    else if ((Game.pendingKey == 9) && (menuState != 4))
    {
      handleMenuSelection();
      Game.pendingKey = -1;
    }
    else if (((Game.pendingKey == 10) || (Game.pendingKey == 11) || (Game.pendingKey == 12)) && (menu != null))
    {

      Game.pendingKey = -1;

      closeMenu();

      // Closing the menu with a deferred battle spawns an ItemSpawn of kind 1 and starts that
      // battle, then clears the request.
      if (hasPending != 0)
      {
        GameLoop.npcs[GameLoop.npcCount] = new ItemSpawn(GameLoop.currentMap,
                pendingX, pendingY, 1);
        GameLoop.npcCount++;
        GameLoop.startBattleAt(pendingX, pendingY);
        hasPending = 0;
        pendingX = 0;
        pendingY = 0;
      }

    }

  }

  public static void handleMenuSelection()
  {
    if (menu == null)
    {
      return;
    }

    // topLine is saved before any action that could replace the menu; only the menuState 3/4
    // branch reads it.
    int savedLine = menu.topLine;
    String label = menu.currentLine();

    if (menuState == 1)
    {
      // A deferred battle blocks every encounter choice until the menu is closed by key.
      if (hasPending != 0)
      {
        return;
      }

      // compareTo(...) == 0 is an exact, case-sensitive match.
      if (label.compareTo("Exit") == 0)
      {
        closeMenu();

        if (hasPending != 0)
        {
          GameLoop.npcs[GameLoop.npcCount] = new ItemSpawn(GameLoop.currentMap,
                  pendingX, pendingY, 1);
          GameLoop.npcCount++;
          GameLoop.startBattleAt(pendingX, pendingY);
          hasPending = 0;
          pendingX = 0;
          pendingY = 0;
        }

      }
      else if (label.compareTo("Attack") == 0)
      {
        attacking = true;
        attackSelected = true;
        closeMenu();
        // The ItemSpawn is appended at the faced tile before the battle starts there; respawn
        // later removes the last npcs entry after a non-random battle.
        GameLoop.npcs[GameLoop.npcCount] = new ItemSpawn(GameLoop.currentMap,
                targetTileX, targetTileY, 1);
        GameLoop.npcCount++;
        GameLoop.startBattleAt(targetTileX, targetTileY);
      }
      else if (label.compareTo("Start talking") == 0)
      {
        closeMenu();
        // Passing null makes openDialog look up the enemy standing on the faced tile.
        openDialog(null, null);
        QuestState.updateNameEvents();
      }

    }
    else if (menuState == 2)
    {
      String target = menu.currentLine();
      closeMenu();

      // Some quest states replace the chosen destination with "Monk": for class 13 when the
      // cortege flags are set and the monk is not reached, unless "Convoy" was chosen, and for
      // class 12 when the valley flags are set and the monk is not completed.
      if ((!QuestState.monkReached)
              && (playerClass == 13)
              && (target.compareTo("Convoy") != 0)
              && (QuestState.cortegeNoted)
              && (QuestState.cortegeReady))
      {
        QuestState.pendingDialog = "Monk";
        enterLocation("Monk");
      }
      else if ((!QuestState.monkCompleted)
              && (playerClass == 12)
              && (QuestState.valleyNoted)
              && (QuestState.valleyReady))
      {
        QuestState.pendingDialog = "Monk";
        enterLocation("Monk");
      }
      else
      {
        enterLocation(target);
      }
    }
    else if ((menuState == 3) || (menuState == 4))
    {
      // Messages and stats close only when topLine equals the last line index; for example, a
      // 12-line stats box closes at topLine 11. Mode 4 also clears dialogAllowed so update resumes
      // battle actions.
      if (menuState == 4)
      {
        dialogAllowed = false;
      }

      if (savedLine == menu.lineCount - 1)
      {
        closeMenu();
      }

    }

  }

  /**
   * Maps a location label to an area number. An unknown label leaves targetArea unchanged but
   * still copies it into previousArea. "Convoy " with a trailing space is a separate label from
   * "Convoy".
   */
  public static void enterLocation(String location)
  {
    previousArea = targetArea;

    if (location.compareTo("Village") == 0)
    {
      // Class 14 is sent to area 13 on its first "Village" choice only.
      if ((!QuestState.fortressKnown) && (playerClass == 14))
      {
        QuestState.fortressKnown = true;
        targetArea = 13;
      }
      else
      {
        targetArea = 0;
      }
    }
    else if (location.compareTo("Thugs") == 0)
    {
      targetArea = 6;
    }
    else if (location.compareTo("Thieves") == 0)
    {
      targetArea = 7;
    }
    else if (location.compareTo("Monastery") == 0)
    {
      // Class 11 goes to area 5 on its first eligible visit, then to area 1.
      if ((firstMonasteryVisit)
              && (playerClass == 11)
              && (QuestState.monasteryNoted)
              && (!QuestState.monkDone))
      {
        firstMonasteryVisit = false;
        targetArea = 5;
      }
      else
      {
        targetArea = 1;
      }
    }
    else if (location.compareTo("Ninja's Village") == 0)
    {
      targetArea = 2;
    }
    else if (location.compareTo("Castle") == 0)
    {
      targetArea = 3;
    }
    else if (location.compareTo("Convoy") == 0)
    {
      targetArea = 8;
    }
    else if (location.compareTo("Monk") == 0)
    {
      targetArea = 9;
    }
    else if (location.compareTo("Caravan") == 0)
    {
      targetArea = 10;
    }
    else if (location.compareTo("Convoy ") == 0)
    {
      targetArea = 11;
    }
    else if (location.compareTo("Guard") == 0)
    {
      targetArea = 12;
    }
    else if (location.compareTo("ns") == 0)
    {
      targetArea = 5;
    }

    // Abs of (nextInt() % 100 + 1) lies in 0 to 100, and values up to 50 start a random battle
    // instead of loading the area. Choosing the current area only closes the menu.
    if (targetArea != GameLoop.currentMap)
    {
      // Travelling to another area may be interrupted by a random battle
      if (Math.abs(GameLoop.random.nextInt() % 100 + 1) <= 50)
      {
        GameLoop.startRandomBattle();
      }
      else
      {
        GameLoop.loadMap(targetArea, true);
        GameLoop.keepFrame = true;
      }

    }
    else
    {
      closeMenu();
    }
  }

  /**
   * Returns to gameState 1 and clears every menu flag, menuState and blocked, so an edge request
   * does not reopen the location menu. The menu object itself stays until the next menu replaces
   * it.
   */
  public static void closeMenu()
  {
    GameLoop.needsRedraw = false;
    GameLoop.pauseDialogOpen = false;
    GameLoop.mapMenuOpen = false;
    GameLoop.heroPaused = false;
    GameLoop.gameState = 1;
    menuState = 0;
    blocked = false;
    GameLoop.keepFrame = true;
    System.gc();
  }

  public static void drawMenu()
  {
    if (menu != null)
    {
      menu.paint(Game.graphics);
    }
  }

  public static void openEncounterMenu()
  {
    // Drops the old box and its lines before building the new one.
    if (menu != null)
    {
      menu.lines = null;
      menu = null;
    }

    menuState = 1;
    int conversationOption = 0;

    // The capacity is 2 when either flag is set and 3 otherwise, matching the lines added, since a
    // set flag omits its line. Both flags are consumed here.
    if ((canAttack) || (canTalk))
    {
      conversationOption = 2;
    }
    else
    {
      conversationOption = 3;
    }

    menu = new TextBox(conversationOption, "***", true, 13, 0, 0);

    if (canTalk)
    {
      canTalk = false;
    }
    else
    {
      menu.addLine("Start talking");
    }

    if (canAttack)
    {
      canAttack = false;
    }
    else
    {
      menu.addLine("Attack");
    }

    menu.addLine("Exit");
  }

  /**
   * Shows dialog lines in a box using menuState 1. With lines null, the lines come from enemy or
   * from the enemy on the faced tile, and one must be found, since a null result fails at length.
   */
  public static void openDialog(Npc enemy, String[] lines)
  {
    menuState = 1;
    String[] dialogLines;

    if (lines == null)
    {
      dialogLines = getDialogLines(enemy);
    }
    else
    {
      dialogLines = lines;
    }

    int count = dialogLines.length;
    menu = new TextBox(count, "***", true, 13, 1, 0);

    for (int i = 0; i < count; i++)
    {
      menu.addLine(dialogLines[i]);
    }

    GameLoop.needsRedraw = true;
    GameLoop.gameState = 7;
    GameLoop.mapMenuOpen = true;
    System.gc();
  }

  /**
   * Linear search of GameLoop.enemies for the entry whose column/row equals
   * targetTileX/targetTileY. It returns null when none matches, and enemies must be non-null when
   * enemy is null.
   */
  public static String[] getDialogLines(Npc enemy)
  {
    if (enemy == null)
    {
      for (int i = 0; i < GameLoop.enemies.length; i++)
      {
        if ((GameLoop.enemies[i].column != targetTileX)
                || (GameLoop.enemies[i].row != targetTileY))
        {
          continue;
        }

        return GameLoop.enemies[i].dialogLines;
      }

      return null;
    }

    return enemy.dialogLines;
  }

  public static void openLocationMenu()
  {
    if (menu != null)
    {
      menu.lines = null;
      menu = null;
    }

    menuState = 2;
    // The box is sized to locationCount and lists the names in the order they were added.
    menu = new TextBox(locationCount, "Location", true, 13, 0, 0);

    for (int i = 0; i < locationCount; i++)
    {
      menu.addLine(locationNames[i]);
    }

  }

  public static void openStatsMenu()
  {
    if (menu != null)
    {
      menu.lines = null;
      menu = null;
    }

    // The box capacity matches the line count: 8 stat lines, "Next lvl" below level 10, "Exp" and
    // the class lines. Class 12 adds a third line, "Master", giving 13.
    if (playerClass == 12)
    {
      menu = new TextBox(13, "Hero Stats", true, 13, 1, 0);
    }
    else
    {
      menu = new TextBox(12, "Hero Stats", true, 13, 1, 0);
    }

    menu.addLine("Strength: " + GameLoop.intToString(strength));
    menu.addLine("Dexterity: " + GameLoop.intToString(dexterity));
    menu.addLine("Intelligence: " + GameLoop.intToString(intelligence));
    menu.addLine("Life: " + GameLoop.intToString(life));
    menu.addLine("Energy: " + GameLoop.intToString(energy));
    menu.addLine("Attack: " + GameLoop.intToString(attack));
    menu.addLine("Defense: " + GameLoop.intToString(defense));
    menu.addLine("Level: " + GameLoop.intToString(level));

    // Shows the threshold of the next level minus experience; for example, level 2 with 1800
    // experience shows 1200. Level 10 shows no line.
    if (level == 1)
    {
      menu.addLine("Next lvl: "
              + GameLoop.intToString(1000 - experience));
    }
    else if (level == 2)
    {
      menu.addLine("Next lvl: "
              + GameLoop.intToString(3000 - experience));
    }
    else if (level == 3)
    {
      menu.addLine("Next lvl: "
              + GameLoop.intToString(7000 - experience));
    }
    else if (level == 4)
    {
      menu.addLine("Next lvl: "
              + GameLoop.intToString(12000 - experience));
    }
    else if (level == 5)
    {
      menu.addLine("Next lvl: "
              + GameLoop.intToString(20000 - experience));
    }
    else if (level == 6)
    {
      menu.addLine("Next lvl: "
              + GameLoop.intToString(30000 - experience));
    }
    else if (level == 7)
    {
      menu.addLine("Next lvl: "
              + GameLoop.intToString(45000 - experience));
    }
    else if (level == 8)
    {
      menu.addLine("Next lvl: "
              + GameLoop.intToString(65000 - experience));
    }
    else if (level == 9)
    {
      menu.addLine("Next lvl: "
              + GameLoop.intToString(100000 - experience));
    }

    menu.addLine("Exp: " + GameLoop.intToString(experience));

    if (playerClass == 11)
    {
      menu.addLine("Class: Peasant");
      menu.addLine("Skill: Fear");
    }
    else if (playerClass == 12)
    {
      menu.addLine("Class: Samurai");
      menu.addLine("Skill: Sword");
      menu.addLine("Master");
    }
    else if (playerClass == 13)
    {
      menu.addLine("Class: Ninja");
      menu.addLine("Skill: Hide");
    }
    else if (playerClass == 14)
    {
      menu.addLine("Class: Monk");
    }

    menuState = 3;
  }

  /**
   * Copies the opponent's dialogText into a new box, then clears it so each message is shown once.
   * It switches to menuState 4 and gameState 9. With no opponent, no text or an empty array, it
   * clears dialogAllowed instead, which lets update resolve the queued battle action.
   */
  public static void showMessages()
  {
    if (GameLoop.opponent == null)
    {
      dialogAllowed = false;

      return;
    }

    Enemy opponent = GameLoop.opponent;

    if (opponent == null)
    {
      dialogAllowed = false;

      return;
    }

    if (opponent.dialogText == null)
    {
      dialogAllowed = false;

      return;
    }

    if (opponent.dialogText != null)
    {
      String[] message = opponent.dialogText;
      int count = message.length;

      if (count == 0)
      {
        dialogAllowed = false;
        return;
      }

      menu = new TextBox(count, "***", true, 13, 1, 0);

      for (int i = 0; i < count; i++)
      {
        if (opponent.dialogText == null)
        {
          continue;
        }

        menu.addLine(opponent.dialogText[i]);
      }

      GameLoop.opponent.dialogText = null;

      menuState = 4;
      GameLoop.heroPaused = true;
      GameLoop.gameState = 9;
      System.gc();
    }
    else
    {
      dialogAllowed = false;
    }

  }

  /**
   * For each level gained, strength, dexterity and intelligence each gain 1 or 2. nextInt() % 2 +
   * 1 is 0, 1 or 2, and 0 is raised to 1. With no levels gained the loop does nothing, but the
   * derived values are still recomputed.
   */
  public static void levelUp(int toLevel)
  {
    int levels = toLevel - level;
    int gained = 0;

    for (int i = 0; i < levels; i++)
    {
      gained = Math.abs(GameLoop.random.nextInt() % 2 + 1);

      if (gained == 0)
      {
        gained = 1;
      }

      strength += gained;

      gained = Math.abs(GameLoop.random.nextInt() % 2 + 1);

      if (gained == 0)
      {
        gained = 1;
      }

      dexterity += gained;

      gained = Math.abs(GameLoop.random.nextInt() % 2 + 1);

      if (gained == 0)
      {
        gained = 1;
      }

      intelligence += gained;
    }

    // Derived values: life = strength*10, energy = life*3/2, attack = dexterity*3, defense =
    // dexterity*2; for example, strength 12 gives life 120 and energy 180.
    life = (strength * 10);
    maxLife = life;
    energy = life * 3 / 2;
    maxEnergy = energy;
    attack = (dexterity * 3);
    defense = (dexterity * 2);
  }

  /**
   * Each base stat becomes 7 plus abs(nextInt() % 3 + 1), where the abs part is 0 to 3, so each
   * stat is 7 to 10. For example, dexterity 9 gives attack 27 and defense 18. It also sets class
   * 11 and level 1 but leaves experience unchanged.
   */
  public static void resetStats()
  {
    int gained = 0;

    gained = Math.abs(GameLoop.random.nextInt() % 3 + 1);
    gained += 7;
    strength = gained;

    gained = Math.abs(GameLoop.random.nextInt() % 3 + 1);
    gained += 7;
    dexterity = gained;

    gained = Math.abs(GameLoop.random.nextInt() % 3 + 1);
    gained += 7;
    intelligence = gained;

    life = (strength * 10);
    maxLife = life;
    energy = life * 3 / 2;
    maxEnergy = energy;
    attack = (dexterity * 3);
    defense = (dexterity * 2);

    playerClass = 11;
    level = 1;
  }

  /**
   * Starts as blocked and frees the listed codes, including every item and quest tile. Tile 39 is
   * blocked except at three fixed spots on maps 3 and 1.
   */
  public static boolean isObstacle(int x, int y)
  {
    boolean obstacle = true;
    int tile = GameLoop.tileMap[x][y];

    if ((tile >= 7) && (tile <= 10))
    {
      obstacle = false;
    }
    else if (tile == 0)
    {
      obstacle = false;
    }
    else if (tile == 73)
    {
      obstacle = false;
    }
    else if ((tile >= 74) && (tile <= 76))
    {
      obstacle = false;
    }
    else if ((tile == 22) || (tile == 25))
    {
      obstacle = false;
    }
    else if ((tile == 68) || (tile == 88))
    {
      obstacle = false;
    }
    else if (((tile == 4) || (tile == 5) || (tile == 6))
            || ((tile >= 15) && (tile <= 18))
            || (tile == 89) || (tile == 90)
            || (tile == 91) || (tile == 92)
            || (tile == 93))
    {
      obstacle = false;
    }
    else if (tile == 95)
    {
      obstacle = false;
    }
    else if ((tile >= 98) && (tile <= 106))
    {
      obstacle = false;
    }

    if (tile == 96)
    {
      obstacle = false;
    }

    if (tile == 94)
    {
      obstacle = false;
    }

    if (tile == 39)
    {
      if (((((x == 14) && (y == 12)) || ((x == 16) && (y == 3)))
              && (GameLoop.currentMap == 3))
              || ((GameLoop.currentMap == 1) && (x == 7) && (y == 11)))
      {
        obstacle = false;
      }
      else
      {
        obstacle = true;
      }
    }

    return obstacle;
  }

  /**
   * Resets the game to a fresh class-11 start: world and battle flags, a location list holding
   * only "Village", items, quest flags, skill state, peasant sprites and stats. A map is loaded
   * only on difficulty 1 or once the ending has started.
   */
  public static void newGame()
  {
    GameLoop.firstRun = true;
    GameLoop.introPending = true;
    MenuController.pendingItem = "";
    GameLoop.battleEnded = false;
    inBattle = false;
    GameLoop.cameraOffsetX = 0;
    GameLoop.cameraOffsetY = 0;
    GameLoop.savedY = 0;
    GameLoop.savedX = 0;
    GameLoop.npcs = null;
    GameLoop.npcCount = 0;

    // Every name is blanked so stale locations cannot show, then "Village" is restored at index 0.
    for (int i = 0; i < locationNames.length; i++)
    {
      locationNames[i] = "";
    }

    locationCount = 0;

    locationNames[0] = "Village";
    locationCount++;
    menuState = 0;
    cursorX = 0;
    cursorY = 0;

    GameLoop.dungeonIntroPending = true;
    GameLoop.secondDungeonPending = true;
    GameLoop.hideTipPending = false;
    GameLoop.wolfPending = true;
    GameLoop.thirdDungeonPending = true;
    GameLoop.transitioning = true;

    MenuController.items = null;
    MenuController.itemCount = 0;

    QuestState.pendingDialog = null;
    QuestState.routeChoice = 0;
    QuestState.guardSpawn = false;
    QuestState.hooligansReached = false;
    QuestState.thiefsReached = false;
    QuestState.monkDone = false;
    QuestState.cortegeReady = false;
    QuestState.cortegeReady = false;
    QuestState.monkReached = false;
    QuestState.cortegeNoted = false;
    QuestState.cortegeDone = false;
    QuestState.caravanNoted = false;
    QuestState.stepOneDone = false;
    QuestState.stepTwoDone = false;
    QuestState.stepThreeDone = false;
    QuestState.valleyReady = false;
    QuestState.monkCompleted = false;
    QuestState.castleKnown = false;
    QuestState.wellDone = false;
    QuestState.routeChoice = 0;
    QuestState.fortressKnown = false;
    QuestState.textBox = null;
    QuestState.rewardExperience = 0;
    QuestState.guardSpawn = false;
    QuestState.guardReady = false;
    QuestState.smonastryReached = false;
    QuestState.monasteryNoted = false;
    QuestState.cortegeNoted = false;
    QuestState.swordMasterDone = false;
    QuestState.valleyNoted = false;

    SkillController.defaultSkill = "Fear";
    SkillController.skillTimer = 0;

    QuestState.clearState();
    MenuController.openMenu(0, 0);

    playerClass = 11;
    firstMonasteryVisit = true;
    skillUsed = false;
    hudVisible = false;

    String[] left = {"peasant04L.png"};
    String[] right = {"peasant04R.png"};
    String[] up = {"peasant04U.png"};
    String[] down = {"peasant04D.png"};
    // The down frames are passed as the idle set too, so the idle hero faces down.
    initSprites(down, left, right, up, down);

    // Each resetStats call rolls new stats; the values from the last call are the ones kept.
    resetStats();
    level = 1;
    experience = 0;
    resetStats();

    if ((!QuestState.endingStarted) && (Game.difficulty == 1))
    {
      GameLoop.loadMap(0, false);
    }

    if (QuestState.endingStarted)
    {
      GameLoop.loadMap(0, false);
    }

    // Without a map load, the existing tileX/tileY are kept and only the pixels are re-derived.
    offsetX = 0;
    offsetY = 0;
    setTile(tileX, tileY);
    skillUsed = false;
    System.gc();

    GameLoop.battleEnded = false;
    inBattle = false;
    GameLoop.cameraOffsetX = 0;
    GameLoop.cameraOffsetY = 0;
    GameLoop.savedY = 0;
    GameLoop.savedX = 0;
    GameLoop.randomBattle = false;
    life = maxLife;
    energy = maxEnergy;
    hudVisible = false;
    offsetX = 0;
    offsetY = 0;
    setTile(tileX, tileY);

    // Once the ending has started, the main loop flags are reset so play resumes from frame 0 with
    // no pending key or menu.
    if (QuestState.endingStarted)
    {
      Game.frameCount = 0;
      Game.paused = false;
      Game.pendingKey = -1;
      Game.menuOpen = false;
      Game.runing = true;
      Game.exitRequested = false;
    }

    System.gc();
  }
}
