/*
 * Runs the MIDlet: a background thread polls input through update() and asks the canvas to
 * repaint, while frame() draws the splash and menus, the help pages or the game itself, pacing
 * each frame to about 25 ms. All state lives in static fields shared with GameLoop, GameWorld,
 * QuestState and the canvas. pendingKey carries one key at a time, and each handler sets it back
 * to -1 once it acts on it. Menu choices start, save or load a game: saveGame writes each value as
 * text in its own RecordStore record and loadGame reads them back in the same order, so the two
 * lists must change together.
 */
package R;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Game extends MIDlet implements Runnable {
  public static Graphics graphics;
  
  public static GameCanvas canvas;
  
  public static Thread thread;
  
  /**
   * Last key waiting to be handled; -1 means none, and every handler that consumes a key resets it
   * to -1.
   */
  public static int pendingKey = -1;
  
  public static boolean ready = false;
  
  public static long now = System.currentTimeMillis();
  
  /**
   * Time until which the splash logo stays up; render resets it to one second after its first
   * call.
   */
  public static long readyAt = now + 3000L;
  
  public static Image logo = null;
  
  public static long timeToSleep;
  
  public static long timeOfLastFrame;
  
  /**
   * Current main or in-game menu; null makes render build a fresh one, which is how the menu
   * switches from the start list to the in-game list.
   */
  public static TextBox menu = null;
  
  public static boolean inOption = false;
  
  public static TextBox optionsMenu = null;
  
  public static RecordStore recordStore;
  
  public static String dataBaseName = "ssss";
  
  /**
   * Id of the last record read by readRecordValue; it must be 0 before a load so the first read
   * takes record 1.
   */
  public static int dataBaseIndex = 0;
  
  /**
   * Text result of readRecordValue(false); callers copy it and clear it.
   */
  public static String recordText = "";
  
  public static boolean isPlaySoundEnabled = true;
  
  public static boolean isPlayVibrateEnabled = true;
  
  public static String[] mainMenuString = new String[] { "Start",  "Options",  "Load",  "Help",  "Exit" };
  
  public static String[] gameMenuString = new String[] { "Resume",  "Options",  "Save",  "Load",  "Help",  "Exit" };
  
  public static String[] gameMenuString_BattleState = new String[] { "Resume",  "Options",  "Load",  "Help",  "Exit" };
  
  /**
   * Set whenever a menu, options or help change needs drawing; render returns at once while it is
   * false.
   */
  public static boolean requestDraw = false;
  
  /**
   * True once a game has been started or loaded, which makes createMainMenu offer the in-game list
   * instead of the start list.
   */
  public static boolean started = false;
  
  /**
   * While false, run() keeps polling input but requests no repaints.
   */
  public static boolean runing = false;
  
  /**
   * Set just before the thread starts; run() and frame() do nothing while it is false.
   */
  public static boolean threadStarted = false;
  
  public static int state = 0;
  
  /**
   * True while gameplay runs (update and frame hand over to GameLoop) and false while a Game menu
   * is shown.
   */
  public static boolean inMenu = false;
  
  public static boolean gameLoaded = false;
  
  public static boolean visible = true;
  
  public static boolean firstPaint = true;
  
  public static boolean startLoading = true;
  
  public static int drawAttemt = 0;
  
  public static boolean drawingStarted = false;
  
  public static SpriteSheet spriteSheet = null;
  
  public static boolean paint = true;
  
  public static boolean firstPaint2 = true;
  
  public static boolean rePaint = false;
  
  public static boolean letsRead = false;
  
  /**
   * 0 for easy, 1 for hard, toggled in the options menu.
   */
  public static int difficulty = 0;
  
  public static boolean splashVisible = true;
  
  /**
   * Width of the loading bar in pixels, set by Tile.setProgress and drawn by GameCanvas.paint.
   */
  public static int tick = 0;
  
  public static int frameCount = 0;
  
  public static boolean paused = false;
  
  public static boolean menuOpen = false;
  
  public static boolean exitRequested = false;
  
  public static Image backgroundImage = null;
  
  /**
   * ScreenBounds.setup reads the canvas size, so it must run after the canvas is created.
   */
  public Game() {
    System.gc();
    canvas = new GameCanvas();
    ScreenBounds.setup();
    thread = new Thread(this);
    pendingKey = -1;
    instance = this;
  }
  
  protected void destroyApp(boolean unconditional) {
    instance.notifyDestroyed();
  }
  
  protected void pauseApp() {
    notifyPaused();
  }
  
  /**
   * Image load errors are ignored, leaving logo or _mainMenu null.
   */
  protected void startApp() {
    GameLoop.dialogs = new TextLoader();
    try {
      logo = Image.createImage("/R/res/f.png");
      _mainMenu = Image.createImage("/R/res/mainmenu.png");
    } catch (Exception e) {}
    setDisplay();
    // startApp runs again when the MIDlet resumes after a pause: the game and its thread go on.
    if (thread.isAlive())
      return; 
    // threadStarted must be true before thread.start, or run() returns at once.
    runing = true;
    startDrawing();
    threadStarted = true;
    thread.start();
  }
  
  public void commandAction(Command c, Displayable d) {}
  
  /**
   * Each pass handles input through update(), but only once graphics has been set; while runing is
   * true, every third pass calls repaint and then serviceRepaints, which waits for that paint to
   * finish.
   */
  public void run() {
    if (!threadStarted)
      return; 
    synchronized (this) {
      int paintAttemt = 0;
      while (true) {
        Thread.yield();
        if (graphics != null)
          update(); 
        if (!runing)
          continue; 
        if (paintAttemt == 2) {
          paintAttemt = 0;
          canvas.repaint();
          canvas.serviceRepaints();
          continue;
        } 
        paintAttemt++;
      } 
    } 
  }
  
  /**
   * Help scrolling takes the key first; otherwise the key goes to gameplay, the options menu, or
   * the start or in-game menu, in that order.
   */
  public static void update() {
    if (scrollingHelpScreen) {
      handleHelpInput();
      return;
    } 
    if (inMenu) {
      GameLoop.updateGame();
      // Key 8 or 53 (the same numbers as MIDP FIRE and the 5-key code) leaves gameplay for the
      // menu, but only when GameLoop.gameState is 1 and no ending has begun.
      if ((pendingKey == 8 || pendingKey == 53) && 
        !QuestState.endingStarted && GameLoop.gameState == 1) {
        state = 0;
        inMenu = false;
        pendingKey = -1;
        // On the first return to the menu the start menu is dropped, so render rebuilds it as the
        // in-game menu.
        if (!started)
          menu = null; 
        started = true;
        requestDraw = true;
      } 
    } else if (!inOption) {
      if (started) {
        handleGameMenuInput();
      } else {
        handleMenuInput();
      } 
    } else {
      handleOptionInput();
    } 
  }
  
  /**
   * The highlighted entry is topLine, matching the order set in createSubMenuOption: 0 difficulty,
   * 1 sound, 2 exit. Keys 6/56 move down, 1/50 up, 8/9 select, and 10 closes the menu.
   */
  public static void handleOptionInput() {
    if (optionsMenu == null)
      return; 
    if (pendingKey == 6 || pendingKey == 56) {
      optionsMenu.scrollDown();
      pendingKey = -1;
      requestDraw = true;
    } else if (pendingKey == 1 || pendingKey == 50) {
      optionsMenu.scrollUp();
      pendingKey = -1;
      requestDraw = true;
    } else if (pendingKey == 8 || pendingKey == 9) {
      pendingKey = -1;
      int stringIndex = optionsMenu.topLine;
      if (stringIndex == 2) {
        inOption = false;
        optionsMenu = null;
        requestDraw = true;
      } else if (stringIndex == 1) {
        if (optionsMenu.lines[1] == "Sound(On)") {
          optionsMenu.lines[1] = "Sound(Off)";
          isPlaySoundEnabled = false;
        } else {
          optionsMenu.lines[1] = "Sound(On)";
          isPlaySoundEnabled = true;
        } 
        requestDraw = true;
      } else if (stringIndex == 0) {
        if (optionsMenu.lines[0].compareTo("Difficulty(Easy)") == 0) {
          optionsMenu.lines[0] = "Difficulty(Hard)";
          difficulty = 1;
        } else {
          optionsMenu.lines[0] = "Difficulty(Easy)";
          difficulty = 0;
        } 
        requestDraw = true;
      } 
    } else if (pendingKey == 10) {
      pendingKey = -1;
      inOption = false;
      optionsMenu = null;
      requestDraw = true;
    } 
  }
  
  /**
   * Entries follow mainMenuString: 0 Start, 1 Options, 2 Load, 3 Help, 4 Exit.
   */
  public static void handleMenuInput() {
    if (menu == null)
      return; 
    if (pendingKey == 6 || pendingKey == 56) {
      menu.scrollDown();
      pendingKey = -1;
      requestDraw = true;
    } else if (pendingKey == 1 || pendingKey == 50) {
      menu.scrollUp();
      pendingKey = -1;
      requestDraw = true;
    } else if (pendingKey == 8 || pendingKey == 9) {
      pendingKey = -1;
      int stringIndex = menu.topLine;
      if (stringIndex == 0)
        startGame(); 
      if (stringIndex == 1) {
        inOption = true;
        createSubMenuOption();
      } 
      if (stringIndex == 2) {
        // With no saved records loadGame returns false and a new game starts instead.
        if (!loadGame())
          startGame(); 
        inMenu = true;
        gameLoaded = true;
      } 
      if (stringIndex == 3) {
        showingHelp = true;
        scrollingHelpScreen = true;
        scrollOffset = 0;
        fillHelpScreenArray();
      } 
      if (stringIndex == 4)
        instance.notifyDestroyed(); 
    } 
  }
  
  /**
   * Example: in battle the list is Resume, Options, Load, Help, Exit, so Load sits at 2 and
   * matches 3 - 1, while the Save branch at 2 is skipped because inBattle is true.
   */
  public static void handleGameMenuInput() {
    // The battle menu has no "Save" entry, so later entries move up by one.
    int menuOffsetByState = 0;
    if (GameWorld.inBattle)
      menuOffsetByState = 1; 
    if (menu == null)
      return; 
    if (pendingKey == 6 || pendingKey == 56) {
      menu.scrollDown();
      pendingKey = -1;
      requestDraw = true;
    } else if (pendingKey == 1 || pendingKey == 50) {
      menu.scrollUp();
      pendingKey = -1;
      requestDraw = true;
    } else if (pendingKey == 8 || pendingKey == 9) {
      pendingKey = -1;
      int stringIndex = menu.topLine;
      if (stringIndex == 0) {
        inMenu = true;
        menu = null;
        GameLoop.keepFrame = true;
      } 
      if (stringIndex == 1) {
        inOption = true;
        createSubMenuOption();
      } 
      if (stringIndex == 2)
        if (!GameWorld.inBattle) {
          saveGame();
          inMenu = true;
          menu = null;
          GameLoop.keepFrame = true;
        }  
      if (stringIndex == 3 - menuOffsetByState) {
        loadGame();
        inMenu = true;
        menu = null;
        GameLoop.keepFrame = true;
      } 
      if (stringIndex == 4 - menuOffsetByState) {
        showingHelp = true;
        scrollingHelpScreen = true;
        scrollOffset = 0;
        fillHelpScreenArray();
      } 
      if (stringIndex == 5 - menuOffsetByState)
        instance.notifyDestroyed(); 
    } else if (pendingKey == 10 || pendingKey == 11 || pendingKey == 12) {
      pendingKey = -1;
      inMenu = true;
      menu = null;
      GameLoop.keepFrame = true;
    } 
  }
  
  /**
   * Sleeps for whatever is left of 25 ms after drawing: if drawing took 10 ms, timeToSleep is 15
   * ms; when drawing took 25 ms or more there is no sleep.
   */
  public static void frame() {
    if (!threadStarted)
      return; 
    if (showingHelp) {
      drawHelp();
      return;
    } 
    if (inMenu) {
      GameLoop.renderGame();
    } else {
      render();
    } 
    Thread.yield();
    timeToSleep = 25L - (System.currentTimeMillis() - timeOfLastFrame);
    if (timeToSleep > 0L)
      try {
        Thread.sleep(timeToSleep);
      } catch (Exception e) {} 
    timeOfLastFrame = System.currentTimeMillis();
  }
  
  /**
   * Paints the splash logo on a white screen until readyAt has passed, then once loads the sprite
   * sheet and menu background, and after that paints the options menu or the main menu.
   */
  public static void render() {
    if (!requestDraw)
      return; 
    if (!drawingStarted)
      return; 
    Graphics g = graphics;
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, ScreenBounds.width, ScreenBounds.height);
    if (firstPaint) {
      firstPaint = false;
      now = System.currentTimeMillis();
      readyAt = now + 1000L;
    } 
    graphics.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
    now = System.currentTimeMillis();
    canvas.repaint();
    // Keep the splash image up until its display time has passed.
    if (now <= readyAt)
      return; 
    splashVisible = false;
    if (startLoading) {
      startLoading = false;
      spriteSheet = new SpriteSheet("/R/res/res");
      spriteSheet.preload(33280);
      backgroundImage = spriteSheet.loadImage("menu.png");
    } 
    if (menu == null)
      createMainMenu(); 
    if (inOption) {
      if (optionsMenu == null)
        return; 
      optionsMenu.paint(g);
    } else {
      menu.paint(g);
    } 
    // The first menu paint leaves requestDraw set, so the menu is drawn on two calls in a row
    // before drawing stops until the next request.
    if (!firstPaint2)
      requestDraw = false; 
    firstPaint2 = false;
  }
  
  /**
   * The battle check comes after the started check, so the battle list wins whenever inBattle is
   * true.
   */
  public static void createMainMenu() {
    String[] strings = mainMenuString;
    if (started)
      strings = gameMenuString; 
    if (GameWorld.inBattle)
      strings = gameMenuString_BattleState; 
    int menuHeight = strings.length;
    menu = new TextBox(menuHeight, "Menu", true, 13, 0, 1);
    menu.showPortrait = true;
    for (int i = 0; i < menuHeight; i++)
      menu.addLine(strings[i]); 
  }
  
  protected final void setDisplay() {
    Display display = Display.getDisplay(this);
    display.setCurrent(canvas);
  }
  
  /**
   * Labels reflect the current settings; their order fixes the indices handleOptionInput tests.
   */
  public static void createSubMenuOption() {
    optionsMenu = null;
    optionsMenu = new TextBox(3, "Options", true, 13, 0, 1);
    if (difficulty == 0) {
      optionsMenu.addLine("Difficulty(Easy)");
    } else {
      optionsMenu.addLine("Difficulty(Hard)");
    } 
    if (isPlaySoundEnabled) {
      optionsMenu.addLine("Sound(On)");
    } else {
      optionsMenu.addLine("Sound(Off)");
    } 
    optionsMenu.addLine("Exit");
    requestDraw = true;
  }
  
  /**
   * Marks the menu screen as ready to draw and leaves gameplay mode.
   */
  public static void startDrawing() {
    canvas.active = false;
    inMenu = false;
    canvas.active = false;
    drawingStarted = true;
    requestDraw = true;
    ready = true;
  }
  
  /**
   * Shows the logo, sets up a new game on map 0, then switches to gameplay.
   */
  public static void startGame() {
    graphics.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
    GameLoop.transitioning = true;
    GameLoop.initGame();
    GameLoop.loadMap(0, false);
    inMenu = true;
    gameLoaded = true;
    GameLoop.transitioning = false;
  }
  
  /**
   * If the store already holds records it is deleted and reopened, so the new records again start
   * from the first id and line up with readRecordValue. Store errors are ignored, and each write
   * also ignores its own errors.
   */
  public static void saveGame() {
    try {
      recordStore = RecordStore.openRecordStore(dataBaseName, true);
      int recordCount = recordStore.getNumRecords();
      recordStore.closeRecordStore();
      if (recordCount != 0)
        RecordStore.deleteRecordStore(dataBaseName); 
      recordStore = RecordStore.openRecordStore(dataBaseName, true);
    } catch (Exception e) {}
    // Each value goes into its own record; loadGame reads them back in this order.
    writeRecord(GameLoop.npcCount, "");
    for (int n = 0; n < GameLoop.npcCount; n++) {
      // Four records per NPC, in the order map, x, y, kind, as ItemSpawn is rebuilt in loadGame.
      writeRecord(GameLoop.npcs[n].map, "");
      writeRecord(GameLoop.npcs[n].x, "");
      writeRecord(GameLoop.npcs[n].y, "");
      writeRecord(GameLoop.npcs[n].kind, "");
    } 
    writeRecord(MenuController.itemCount, "");
    for (int k = 0; k < MenuController.itemCount; k++)
      writeRecord(0, MenuController.items[k]); 
    writeRecord(boolToInt(GameLoop.dungeonIntroPending), "");
    writeRecord(boolToInt(GameLoop.secondDungeonPending), "");
    writeRecord(boolToInt(GameLoop.hideTipPending), "");
    writeRecord(boolToInt(GameLoop.wolfPending), "");
    writeRecord(boolToInt(GameLoop.thirdDungeonPending), "");
    writeRecord(GameWorld.locationCount, "");
    for (int j = 0; j < GameWorld.locationCount; j++)
      writeRecord(0, GameWorld.locationNames[j]); 
    writeRecord(0, QuestState.locationName);
    writeRecord(0, QuestState.pendingDialog);
    writeRecord(boolToInt(QuestState.hooligansReached), "");
    writeRecord(boolToInt(QuestState.thiefsReached), "");
    writeRecord(boolToInt(QuestState.routeMarked), "");
    writeRecord(boolToInt(QuestState.cortegeReady), "");
    writeRecord(boolToInt(QuestState.cortegeDone), "");
    writeRecord(boolToInt(QuestState.monkReached), "");
    writeRecord(boolToInt(QuestState.monkDone), "");
    writeRecord(boolToInt(QuestState.scortegeReady), "");
    writeRecord(boolToInt(QuestState.guardReady), "");
    writeRecord(boolToInt(QuestState.stepOneDone), "");
    writeRecord(boolToInt(QuestState.stepTwoDone), "");
    writeRecord(boolToInt(QuestState.stepThreeDone), "");
    writeRecord(boolToInt(QuestState.valleyReady), "");
    writeRecord(boolToInt(QuestState.monkCompleted), "");
    writeRecord(boolToInt(QuestState.castleKnown), "");
    writeRecord(boolToInt(QuestState.smonastryReached), "");
    writeRecord(boolToInt(QuestState.fortressKnown), "");
    writeRecord(QuestState.routeChoice, "");
    writeRecord(boolToInt(QuestState.guardSpawn), "");
    writeRecord(boolToInt(QuestState.hooliganNoted), "");
    writeRecord(boolToInt(QuestState.thiefNoted), "");
    writeRecord(boolToInt(QuestState.monasteryNoted), "");
    writeRecord(boolToInt(QuestState.wellDone), "");
    writeRecord(boolToInt(QuestState.cortegeNoted), "");
    writeRecord(boolToInt(QuestState.swordMasterDone), "");
    writeRecord(boolToInt(QuestState.guardNoted), "");
    writeRecord(boolToInt(QuestState.valleyNoted), "");
    writeRecord(boolToInt(QuestState.smonastryNoted), "");
    writeRecord(boolToInt(QuestState.caravanNoted), "");
    writeRecord(boolToInt(GameWorld.firstMonasteryVisit), "");
    writeRecord(GameWorld.strength, "");
    writeRecord(GameWorld.dexterity, "");
    writeRecord(GameWorld.intelligence, "");
    writeRecord(GameWorld.experience, "");
    writeRecord(GameWorld.level, "");
    writeRecord(GameWorld.playerClass, "");
    writeRecord(GameLoop.currentMap, "");
    try {
      recordStore.closeRecordStore();
    } catch (Exception e) {}
  }
  
  /**
   * Returns false only when the store is empty. Otherwise it resets battle and movement state,
   * reads every record in saveGame's order, reloads the saved map and derives the stats from the
   * saved attributes. Any exception, such as a failed parse or a count larger than the arrays,
   * ends the read early, resets dataBaseIndex and closes the store, yet true is still returned.
   */
  public static boolean loadGame() {
    System.gc();
    try {
      recordStore = RecordStore.openRecordStore(dataBaseName, true);
      int recordCount = recordStore.getNumRecords();
      if (recordCount == 0) {
        recordStore.closeRecordStore();
        return false;
      } 
      GameLoop.introPending = false;
      if (!gameLoaded)
        GameLoop.initGame(); 
      GameLoop.battleEnded = false;
      GameWorld.menuState = 0;
      GameWorld.cursorX = 0;
      GameWorld.cursorY = 0;
      QuestState.rewardExperience = 0;
      GameLoop.transitioning = true;
      GameWorld.inBattle = false;
      int readed = readRecordValue(true);
      GameLoop.npcCount = readed;
      // The array holds 70 entries, so at most 70 saved NPCs can be restored.
      GameLoop.npcs = new ItemSpawn[70];
      if (readed != 0)
        for (int n = 0; n < GameLoop.npcCount; n++) {
          readed = readRecordValue(true);
          int map = readed;
          readed = readRecordValue(true);
          int x = readed;
          readed = readRecordValue(true);
          int y = readed;
          readed = readRecordValue(true);
          GameLoop.npcs[n] = new ItemSpawn(map, x, y, readed);
        }  
      // Room for 12 items; the same limit holds for location names below.
      MenuController.items = new String[12];
      readed = readRecordValue(true);
      MenuController.itemCount = (short)readed;
      for (int k = 0; k < MenuController.itemCount; k++) {
        readRecordValue(false);
        MenuController.items[k] = recordText;
        recordText = "";
      } 
      readed = readRecordValue(true);
      GameLoop.dungeonIntroPending = intToBool(readed);
      readed = readRecordValue(true);
      GameLoop.secondDungeonPending = intToBool(readed);
      readed = readRecordValue(true);
      GameLoop.hideTipPending = intToBool(readed);
      readed = readRecordValue(true);
      GameLoop.wolfPending = intToBool(readed);
      readed = readRecordValue(true);
      GameLoop.thirdDungeonPending = intToBool(readed);
      readed = readRecordValue(true);
      GameWorld.locationCount = (short)readed;
      GameWorld.locationNames = new String[12];
      for (int m = 0; m < GameWorld.locationCount; m++) {
        readRecordValue(false);
        GameWorld.locationNames[m] = recordText;
        recordText = "";
      } 
      // An empty text was stored as "0" by writeRecord.
      readRecordValue(false);
      if (recordText.compareTo("0") == 0) {
        QuestState.locationName = "";
      } else {
        QuestState.locationName = recordText;
      } 
      recordText = "";
      readRecordValue(false);
      if (recordText.compareTo("0") == 0) {
        QuestState.pendingDialog = "";
      } else {
        QuestState.pendingDialog = recordText;
      } 
      recordText = "";
      readed = readRecordValue(true);
      QuestState.hooligansReached = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.thiefsReached = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.routeMarked = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.cortegeReady = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.cortegeDone = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.monkReached = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.monkDone = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.scortegeReady = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.guardReady = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.stepOneDone = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.stepTwoDone = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.stepThreeDone = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.valleyReady = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.monkCompleted = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.castleKnown = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.smonastryReached = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.fortressKnown = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.routeChoice = readed;
      readed = readRecordValue(true);
      QuestState.guardSpawn = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.hooliganNoted = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.thiefNoted = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.monasteryNoted = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.wellDone = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.cortegeNoted = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.swordMasterDone = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.guardNoted = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.valleyNoted = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.smonastryNoted = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.caravanNoted = intToBool(readed);
      readed = readRecordValue(true);
      GameWorld.firstMonasteryVisit = intToBool(readed);
      readed = readRecordValue(true);
      GameWorld.strength = readed;
      readed = readRecordValue(true);
      GameWorld.dexterity = readed;
      readed = readRecordValue(true);
      GameWorld.intelligence = readed;
      readed = readRecordValue(true);
      GameWorld.experience = readed;
      readed = readRecordValue(true);
      GameWorld.level = readed;
      readed = readRecordValue(true);
      GameWorld.playerClass = readed;
      readed = readRecordValue(true);
      GameLoop.currentMap = (short)readed;
      GameLoop.loadMap(GameLoop.currentMap, false);
      // Derived stats: strength 5 gives life 50 and energy 75 (50 * 3 / 2); dexterity 4 gives
      // attack 12 and defense 8.
      GameWorld.life = GameWorld.strength * 10;
      GameWorld.maxLife = GameWorld.life;
      GameWorld.energy = GameWorld.life * 3 / 2;
      GameWorld.maxEnergy = GameWorld.energy;
      GameWorld.attack = GameWorld.dexterity * 3;
      GameWorld.defense = GameWorld.dexterity * 2;
      // Classes 11, 12 and 13 each set a default skill and four facing sprites; the down-facing
      // image is passed both first and last. Other values change neither.
      if (GameWorld.playerClass == 11) {
        SkillController.defaultSkill = "Fear";
        String[] st = new String[1];
        st[0] = "peasant04L.png";
        String[] st2 = new String[1];
        st2[0] = "peasant04R.png";
        String[] sb = new String[1];
        sb[0] = "peasant04U.png";
        String[] sa = new String[1];
        sa[0] = "peasant04D.png";
        GameWorld.initSprites(sa, st, st2, sb, sa);
      } else if (GameWorld.playerClass == 12) {
        SkillController.defaultSkill = "Sword Master";
        String[] st = new String[1];
        st[0] = "samurai01L.png";
        String[] st2 = new String[1];
        st2[0] = "samurai01R.png";
        String[] sb = new String[1];
        sb[0] = "samurai01U.png";
        String[] sa = new String[1];
        sa[0] = "samurai01D.png";
        GameWorld.initSprites(sa, st, st2, sb, sa);
      } else if (GameWorld.playerClass == 13) {
        SkillController.defaultSkill = "Hide";
        String[] st = new String[1];
        st[0] = "ninja01L.png";
        String[] st2 = new String[1];
        st2[0] = "ninja01R.png";
        String[] sb = new String[1];
        sb[0] = "ninja01U.png";
        String[] sa = new String[1];
        sa[0] = "ninja01D.png";
        GameWorld.initSprites(sa, st, st2, sb, sa);
      } 
      SkillController.skillTimer = 0;
      GameWorld.moveState = 0;
      GameWorld.attacking = false;
      GameWorld.offsetX = 0;
      GameWorld.offsetY = 0;
      // Places the player on its current tile after the offsets are cleared.
      GameWorld.setTile(GameWorld.tileX, GameWorld.tileY);
      GameWorld.moveState = 0;
      // Reset so the next load starts again from record 1.
      dataBaseIndex = 0;
      recordStore.closeRecordStore();
    } catch (Exception rmse) {
      dataBaseIndex = 0;
      try {
        recordStore.closeRecordStore();
      } catch (Exception e) {}
    } 
    System.gc();
    return true;
  }
  
  /**
   * Any nonzero value reads as true.
   */
  public static boolean intToBool(int flag) {
    if (flag == 0)
      return false; 
    return true;
  }
  
  /**
   * Reads the next record by pre-incrementing dataBaseIndex, turning each byte into a char. With
   * digit true it returns the parsed number; otherwise it returns 0 and leaves the text in
   * recordText. When dataBaseIndex is already past the record count it returns 0 without reading.
   */
  public static int readRecordValue(boolean digit) {
    String stringResult = "";
    int fromStr = 0;
    try {
      int recordCount = recordStore.getNumRecords();
      if (dataBaseIndex > recordCount)
        return 0; 
      dataBaseIndex = dataBaseIndex + 1;
      byte[] b = recordStore.getRecord(dataBaseIndex);
      for (int i = 0; i < b.length; i++) {
        stringResult += (char)b[i];
      } 
    } catch (Exception exception) {}
    if (digit) {
      // A non-numeric or empty record makes parseInt throw NumberFormatException, which is not
      // caught here.
      fromStr = Integer.parseInt(stringResult);
    } else {
      fromStr = 0;
      recordText = stringResult;
    } 
    return fromStr;
  }
  
  public static int boolToInt(boolean flag) {
    if (flag)
      return 1; 
    return 0;
  }
  
  /**
   * An empty str selects number mode (tested with ==, so it matches the interned literal the
   * callers pass), and val is stored as its decimal digits; otherwise str is stored, with null
   * written as "0". Each char is cut to one byte.
   */
  public static void writeRecord(int val, String str) {
    byte[] byteString = null;
    String tmp = "";
    if (str == "") {
      tmp = new Integer(val).toString();
      byteString = new byte[tmp.length()];
    } else {
      if (str == null)
        str = "0"; 
      byteString = new byte[str.length()];
      tmp = str;
    } 
    for (int k = 0; k < tmp.length(); k++)
      byteString[k] = (byte)tmp.charAt(k); 
    try {
      recordStore.addRecord(byteString, 0, byteString.length);
    } catch (Exception exception) {}
  }
  
  /**
   * Builds a new player on each call and plays the resource once; failures are only printed.
   */
  public static final void playSound(String soundName, String type) {
    try {
      Player player = Manager.createPlayer(instance.getClass().getResourceAsStream(soundName), type);
      player.setLoopCount(1);
      player.prefetch();
      player.start();
      player = null;
    } catch (Exception e) {
      System.out.println("simpleTone(" + soundName + ", " + type + ") ERROR: " + e);
    } 
  }
  
  /**
   * Reads the help text once and keeps it, but measures the screen and splits it into lines on
   * every call. Example: a 176-pixel canvas with 6-pixel characters gives charSymbolsMax 28; a
   * 208-pixel height with a 13-pixel font gives lineHeight 16 and linesMax (208 - 10) / 16 = 12.
   */
  public static void fillHelpScreenArray() {
    firstHelpPaint = true;
    if (_helpScreenString != null)
      return; 
    try {
      DataInputStream is = new DataInputStream(instance.getClass().getResourceAsStream("/R/res/help"));
      String lineData = "";
      try {
        String lLineData;
        // readUTF signals the end of the stream with EOFException, which ends the loop.
        while ((lLineData = is.readUTF()) != null)
          lineData = lineData + lLineData + "\n"; 
      } catch (EOFException eofe) {} 
      _helpScreenString = lineData;
      is.close();
    } catch (Exception e) {} 
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // Line width is estimated from the width of the text's first character.
    int hCharWidth = graphics.getFont().charWidth(_helpScreenString.charAt(0));
    charSymbolsMax = canvas.getWidth() / hCharWidth - 1;
    lineHeight = graphics.getFont().getHeight() + 3;
    linesMax = (canvas.getHeight() - 10) / lineHeight;
    scrollOffset = 0;
    // At most 110 screen lines fit in the array.
    _lineStrings = new String[110];
    int lineStart = 0;
    int lineStart2 = 0;
    int lineEnd = 0;
    int lastSpacePos = 0;
    int longStringLines = 0;
    // Split the help text into screen lines, breaking at the last space when a line is too long.
    for (int i = 0; i < _helpScreenString.length(); i++) {
      // When a line runs past charSymbolsMax it breaks at the last space after lineStart, or cuts
      // exactly charSymbolsMax characters when there is none; on a newline the loop also jumps
      // back to go on from the new lineStart.
      if (_helpScreenString.charAt(i) == '\n' && i - lineStart > charSymbolsMax) {
        if (lineStart < lastSpacePos - 1) {
          lineEnd = lastSpacePos - 1;
          lineStart2 = lineStart;
          lineStart = lastSpacePos + 1;
        } else {
          lineEnd = lineStart + charSymbolsMax - 1;
          lineStart2 = lineStart;
          lineStart += charSymbolsMax;
        } 
        i = lineStart;
      } else if (_helpScreenString.charAt(i) == '\n') {
        // A line of exactly one character is not stored; its slot stays null, and drawHelp skips
        // it, leaving a blank row.
        if (lineStart != i - 1) {
          lineEnd = i - 1;
          lineStart2 = lineStart;
        } else {
          longStringLines++;
        } 
        lineStart = i + 1;
      } else if (_helpScreenString.charAt(i) == ' ' && i - lineStart > charSymbolsMax) {
        if (lineStart < lastSpacePos - 1) {
          lineEnd = lastSpacePos - 1;
          lineStart2 = lineStart;
          lineStart = lastSpacePos + 1;
        } else {
          lineEnd = lineStart + charSymbolsMax - 1;
          lineStart2 = lineStart;
          lineStart += charSymbolsMax;
        } 
      } else if (_helpScreenString.charAt(i) == ' ') {
        lastSpacePos = i;
      } 
      // lineEnd works as a flag: any nonzero value means one line is ready to store.
      if (lineEnd != 0) {
        _lineStrings[longStringLines] = _helpScreenString.substring(lineStart2, lineEnd + 1);
        longStringLines++;
        lineEnd = 0;
      } 
    } 
    linesCount = longStringLines;
  }
  
  /**
   * Keys 6, 56 and 10 page down and 1 and 50 page up by linesMax lines; key 9 closes help.
   * Example: with 30 lines and 12 per page the offset goes 0, 12, 24 and stops, since 36 is not
   * below 30.
   */
  public static void handleHelpInput() {
    if (pendingKey == 6 || pendingKey == 56 || pendingKey == 10) {
      if (scrollOffset + linesMax < linesCount) {
        scrollOffset += linesMax;
        firstHelpPaint = true;
      } 
      pendingKey = -1;
    } 
    if (pendingKey == 1 || pendingKey == 50) {
      if (scrollOffset - linesMax >= 0) {
        scrollOffset -= linesMax;
        firstHelpPaint = true;
      } 
      pendingKey = -1;
    } 
    if (pendingKey == 9) {
      pendingKey = -1;
      showingHelp = false;
      firstHelpPaint = true;
      scrollingHelpScreen = false;
      requestDraw = true;
    } 
  }
  
  /**
   * Repaints only after a page change, clearing the screen to near-white and drawing up to
   * linesMax lines from scrollOffset, with the two key labels in the bottom corners.
   */
  public static void drawHelp() {
    if (!firstHelpPaint)
      return; 
    firstHelpPaint = false;
    graphics.setColor(16711422);
    graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    graphics.setColor(0);
    for (int i = scrollOffset; i - scrollOffset < linesMax && i < linesCount; i++) {
      if (_lineStrings[i] != null)
        graphics.drawString(_lineStrings[i], 3, (i - scrollOffset) * lineHeight, 20); 
    } 
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    graphics.drawString(exitLabel, 0, canvas.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    graphics.drawString(pageDownLabel, canvas.getWidth(), canvas.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
  }
  
  /**
   * Set on every page change so drawHelp redraws once.
   */
  public static boolean firstHelpPaint = true;
  
  public static Image _mainMenu = null;
  
  public static String exitLabel = "Exit";
  
  public static String pageDownLabel = "PgDown";
  
  public static String _helpScreenString;
  
  public static String[] _lineStrings;
  
  public static int charSymbolsMax;
  
  public static int linesMax;
  
  public static int linesCount;
  
  public static int lineHeight;
  
  /**
   * Index of the first help line shown; it always moves by linesMax.
   */
  public static int scrollOffset;
  
  public static boolean scrollingHelpScreen = false;
  
  public static boolean showingHelp = false;
  
  public static MIDlet instance;
}
