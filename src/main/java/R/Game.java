package R;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Canvas;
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

/**
 * MIDlet entry point and main loop holder; all game and menu state lives in static fields shared
 * with the other classes.
 */
public class Game extends MIDlet implements Runnable {
  public static Graphics graphics;
  
  public static GameCanvas canvas;
  
  public static Thread thread;
  
  /**
   * Last pressed key code, or -1 when no key is pending; each handler resets it to -1 once it has
   * consumed the key.
   */
  public static int key = -1;
  
  public static boolean ready = false;
  
  public static long now = System.currentTimeMillis();
  
  public static long readyAt = now + 3000L;
  
  public static Image logo = null;
  
  public static long timeToSleep;
  
  public static long timeOfLastFrame;
  
  public static TextBox menu = null;
  
  public static boolean inOption = false;
  
  public static TextBox optionsMenu = null;
  
  public static RecordStore recordStore;
  
  public static String dataBaseName = "ssss";
  
  public static byte dataBaseIndex = 0;
  
  public static String recordText = "";
  
  public static boolean isPlaySoundEnabled = true;
  
  public static boolean isPlayVibrateEnabled = true;
  
  public static String[] mainMenuString = new String[] { "Start",  "Options",  "Load",  "Help",  "Exit" };
  
  public static String[] gameMenuString = new String[] { "Resume",  "Options",  "Save",  "Load",  "Help",  "Exit" };
  
  public static String[] gameMenuString_BattleState = new String[] { "Resume",  "Options",  "Load",  "Help",  "Exit" };
  
  public static boolean requestDraw = false;
  
  public static boolean started = false;
  
  public static boolean runing = false;
  
  public static boolean threadStarted = false;
  
  /**
   * Only ever set back to 0 by the shown code.
   */
  public static int state = 0;
  
  public static boolean inMenu = false;
  
  public static boolean gameLoaded = false;
  
  public static boolean visible = true;
  
  public static boolean firstPaint = true;
  
  public static boolean startLoading = true;
  
  public static int drawAttemt = 0;
  
  public static boolean drawingStarted = false;
  
  public static SpriteSheet ss = null;
  
  public static boolean paint = true;
  
  public static boolean firstPaint2 = true;
  
  public static boolean rePaint = false;
  
  public static boolean letsRead = false;
  
  public static int difficulty = 0;
  
  public static boolean splashVisible = true;
  
  public static Image backgroundImage = null;
  
  /**
   * Creates the canvas before ScreenBounds.setup, which reads its width and height.
   */
  public Game() {
    System.gc();
    canvas = new GameCanvas();
    ScreenBounds.setup();
    thread = new Thread(this);
    key = -1;
    // Static handlers such as update and loadGame reach the MIDlet through this reference, so it
    // must be set before the thread runs.
    instance = this;
  }
  
  protected void destroyApp(boolean unconditional) {
    instance.notifyDestroyed();
  }
  
  protected void pauseApp() {
    notifyPaused();
  }
  
  /**
   * Loads images before the canvas is shown; a missing image is ignored here and leaves the field
   * null.
   */
  protected void startApp() {
    GameLoop.dialogs = new TextLoader();
    try {
      logo = Image.createImage("/R/res/f.png");
      _mainMenu = Image.createImage("/R/res/mainmenu.png");
    } catch (Exception e) {}
    setDisplay();
    runing = true;
    startDrawing();
    // run returns at once unless this flag is set, so it must be true before thread.start.
    threadStarted = true;
    thread.start();
  }
  
  public void commandAction(Command c, Displayable d) {}
  
  /**
   * Busy loop that never exits: every pass runs update once graphics exists, and every third pass
   * while runing it forces a synchronous repaint.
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
        // Counts passes so repaint and serviceRepaints run only on every third one.
        if (paintAttemt == 2) {
          paintAttemt = 0;
          ((Canvas)canvas).repaint();
          ((Canvas)canvas).serviceRepaints();
          continue;
        } 
        paintAttemt++;
      } 
    } 
  }
  
  /**
   * Routes the pending key: help screen first, then in-game updates, then the options menu or the
   * main or game menu.
   */
  public static void update() {
    if (scrollingHelpScreen) {
      handleHelpInput();
      return;
    } 
    if (inMenu) {
      GameLoop.updateGame();
      // Keys 8 and 53 open the menu only when no ending sequence runs and gameState is 1.
      if ((key == 8 || key == 53) && 
        !QuestState.endingStarted && GameLoop.gameState == 1) {
        state = 0;
        inMenu = false;
        key = -1;
        // The main menu is dropped on first entry so render rebuilds it with the in-game entries.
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
   * Options menu: up and down scroll, 8 or 9 act on the selected line, 10 closes it.
   */
  public static void handleOptionInput() {
    if (optionsMenu == null)
      return; 
    if (key == 6 || key == 56) {
      optionsMenu.scrollDown();
      key = -1;
      requestDraw = true;
    } else if (key == 1 || key == 50) {
      optionsMenu.scrollUp();
      key = -1;
      requestDraw = true;
    } else if (key == 8 || key == 9) {
      key = -1;
      // The selected entry is the TextBox topLine: 0 difficulty, 1 sound, 2 exit.
      int stringIndex = optionsMenu.topLine;
      if (stringIndex == 2) {
        inOption = false;
        optionsMenu = null;
        requestDraw = true;
      } else if (stringIndex == 1) {
        // Compares references, so only the literal placed by createSubMenuOption or this method
        // matches.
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
    } else if (key == 10) {
      key = -1;
      inOption = false;
      optionsMenu = null;
      requestDraw = true;
    } 
  }
  
  /**
   * Main menu before a game has started; indexes follow mainMenuString.
   */
  public static void handleMenuInput() {
    if (menu == null)
      return; 
    if (key == 6 || key == 56) {
      menu.scrollDown();
      key = -1;
      requestDraw = true;
    } else if (key == 1 || key == 50) {
      menu.scrollUp();
      key = -1;
      requestDraw = true;
    } else if (key == 8 || key == 9) {
      key = -1;
      int stringIndex = menu.topLine;
      if (stringIndex == 0)
        startGame(); 
      if (stringIndex == 1) {
        inOption = true;
        createSubMenuOption();
      } 
      if (stringIndex == 2) {
        // Load falls back to a new game when the store holds no records.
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
   * In-game menu; indexes follow gameMenuString, or gameMenuString_BattleState during battle.
   */
  public static void handleGameMenuInput() {
    // The battle menu has no "Save" entry, so later entries move up by one.
    int menuOffsetByState = 0;
    if (GameWorld.inBattle)
      menuOffsetByState = 1; 
    if (menu == null)
      return; 
    if (key == 6 || key == 56) {
      menu.scrollDown();
      key = -1;
      requestDraw = true;
    } else if (key == 1 || key == 50) {
      menu.scrollUp();
      key = -1;
      requestDraw = true;
    } else if (key == 8 || key == 9) {
      key = -1;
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
      // Save is index 2 only outside battle; in battle index 2 is Load and is handled through the
      // offset below.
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
    } else if (key == 10 || key == 11 || key == 12) {
      key = -1;
      inMenu = true;
      menu = null;
      GameLoop.keepFrame = true;
    } 
  }
  
  /**
   * Draws one frame and sleeps out the rest of a 25 ms slot, so frames come at most about 40 per
   * second.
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
    // Example: if the last frame ended 10 ms ago, the sleep is 15 ms; a negative value skips the
    // sleep.
    timeToSleep = 25L - (System.currentTimeMillis() - timeOfLastFrame);
    if (timeToSleep > 0L)
      try {
        Thread.sleep(timeToSleep);
      } catch (Exception e) {} 
    timeOfLastFrame = System.currentTimeMillis();
  }
  
  /**
   * Draws the splash, then after it expires loads the sprite sheet once and paints the main or
   * options menu.
   */
  public static void render() {
    if (!requestDraw)
      return; 
    if (!drawingStarted)
      return; 
    Graphics g = graphics;
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, ScreenBounds.surface_width, ScreenBounds.surface_height);
    if (firstPaint) {
      firstPaint = false;
      // The splash timer restarts at the first paint, so the logo shows one second from then
      // rather than from class load.
      now = System.currentTimeMillis();
      readyAt = now + 1000L;
    } 
    graphics.drawImage(logo, 0, 0, 20);
    now = System.currentTimeMillis();
    ((Canvas)canvas).repaint();
    // Keep the splash image up until its display time has passed.
    if (now <= readyAt)
      return; 
    splashVisible = false;
    if (startLoading) {
      startLoading = false;
      ss = new SpriteSheet("/R/res/res");
      ss.preload(33280);
      backgroundImage = ss.loadImage("menu.png");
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
    // The first menu paint keeps requestDraw set so the next frame paints again; after that each
    // request draws once.
    if (!firstPaint2)
      requestDraw = false; 
    firstPaint2 = false;
  }
  
  /**
   * Builds the menu from the string set for the current state; the battle set wins over the
   * in-game set.
   */
  public static void createMainMenu() {
    String[] strings = mainMenuString;
    if (started)
      strings = gameMenuString; 
    if (GameWorld.inBattle)
      strings = gameMenuString_BattleState; 
    int menuHeight = strings.length;
    menu = new TextBox(menuHeight, "Menu", true, 13, 0, 1);
    menu.backFlag = true;
    for (int i = 0; i < menuHeight; i++)
      menu.addLine(strings[i]); 
  }
  
  protected final void setDisplay() {
    Display display = Display.getDisplay(this);
    display.setCurrent(canvas);
  }
  
  /**
   * Lines are added in the order handleOptionInput expects: difficulty, sound, exit.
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
  
  public static void startDrawing() {
    canvas.active = false;
    inMenu = false;
    canvas.active = false;
    drawingStarted = true;
    requestDraw = true;
    ready = true;
  }
  
  /**
   * transitioning stays true while the first map loads.
   */
  public static void startGame() {
    graphics.drawImage(logo, 0, 0, 20);
    GameLoop.transitioning = true;
    GameLoop.initGame();
    GameLoop.loadMap(0, false);
    inMenu = true;
    gameLoaded = true;
    GameLoop.transitioning = false;
  }
  
  /**
   * Writes the whole game state as one record per value in a fixed order after emptying the store.
   */
  public static void saveGame() {
    int current = 0;
    try {
      recordStore = RecordStore.openRecordStore(dataBaseName, true);
      int errorCode = recordStore.getNumRecords();
      recordStore.closeRecordStore();
      // Deleting and reopening the store restarts record ids at 1, which loadGame relies on when
      // it reads from id 1 upward.
      if (errorCode != 0)
        RecordStore.deleteRecordStore(dataBaseName); 
      recordStore = RecordStore.openRecordStore(dataBaseName, true);
      int i = recordStore.getNumRecords();
    } catch (Exception e) {}
    current = 0;
    // Each value goes into its own record; loadGame reads them back in this order.
    writeRecord(GameLoop.npcCount, "");
    for (int n = 0; n < GameLoop.npcCount; n++) {
      writeRecord((GameLoop.npcs[n]).x, "");
      writeRecord((GameLoop.npcs[n]).y, "");
      writeRecord((GameLoop.npcs[n]).type, "");
      writeRecord((GameLoop.npcs[n]).amount, "");
    } 
    writeRecord(GameWorld.itemCount, "");
    for (int k = 0; k < GameWorld.itemCount; k++)
      writeRecord(0, GameWorld.items[k]); 
    writeRecord(boolToInt(GameLoop.dialogPossible), "");
    writeRecord(boolToInt(GameLoop.secondTimeDialog), "");
    writeRecord(boolToInt(GameLoop.thirdTimeDialog), "");
    writeRecord(boolToInt(GameLoop.fourthTimeDialog), "");
    writeRecord(boolToInt(GameLoop.fifthTimeDialog), "");
    writeRecord(MenuController.entryCount, "");
    for (int j = 0; j < MenuController.entryCount; j++)
      writeRecord(0, MenuController.entries[j]); 
    writeRecord(0, QuestState.firstQuestText);
    writeRecord(0, QuestState.secondQuestText);
    writeRecord(boolToInt(QuestState.firstQuestFlag), "");
    writeRecord(boolToInt(QuestState.secondQuestFlag), "");
    writeRecord(boolToInt(QuestState.thirdQuestFlag), "");
    writeRecord(boolToInt(QuestState.fourthQuestFlag), "");
    writeRecord(boolToInt(QuestState.fifthQuestFlag), "");
    writeRecord(boolToInt(QuestState.sixthQuestFlag), "");
    writeRecord(boolToInt(QuestState.seventhQuestFlag), "");
    writeRecord(boolToInt(QuestState.eighthQuestFlag), "");
    writeRecord(boolToInt(QuestState.ninthQuestFlag), "");
    writeRecord(boolToInt(QuestState.tenthQuestFlag), "");
    writeRecord(boolToInt(QuestState.eleventhQuestFlag), "");
    writeRecord(boolToInt(QuestState.twelfthQuestFlag), "");
    writeRecord(boolToInt(QuestState.thirteenthQuestFlag), "");
    writeRecord(boolToInt(QuestState.fourteenthQuestFlag), "");
    writeRecord(boolToInt(QuestState.fifteenthQuestFlag), "");
    writeRecord(boolToInt(QuestState.sixteenthQuestFlag), "");
    writeRecord(boolToInt(QuestState.seventeenthQuestFlag), "");
    writeRecord(QuestState.questProgress, "");
    writeRecord(boolToInt(QuestState.eighteenthQuestFlag), "");
    writeRecord(boolToInt(QuestState.nineteenthQuestFlag), "");
    writeRecord(boolToInt(QuestState.twentiethQuestFlag), "");
    writeRecord(boolToInt(QuestState.twentyFirstQuestFlag), "");
    writeRecord(boolToInt(QuestState.twentySecondQuestFlag), "");
    writeRecord(boolToInt(QuestState.twentyThirdQuestFlag), "");
    writeRecord(boolToInt(QuestState.twentyFourthQuestFlag), "");
    writeRecord(boolToInt(QuestState.twentyFifthQuestFlag), "");
    writeRecord(boolToInt(QuestState.twentySixthQuestFlag), "");
    writeRecord(boolToInt(QuestState.twentySeventhQuestFlag), "");
    writeRecord(boolToInt(QuestState.twentyEighthQuestFlag), "");
    writeRecord(boolToInt(GameWorld.firstTimeDemonMon), "");
    writeRecord(GameWorld.vitality, "");
    writeRecord(GameWorld.power, "");
    writeRecord(GameWorld.agility, "");
    writeRecord(GameWorld.experience, "");
    writeRecord(GameWorld.gold, "");
    writeRecord(GameWorld.heroClass, "");
    writeRecord(GameLoop.mapIndex, "");
    try {
      recordStore.closeRecordStore();
    } catch (Exception e) {}
  }
  
  /**
   * Reads the records in the order saveGame wrote them; returns false only when the store is
   * empty, and true even if reading fails partway.
   */
  public static boolean loadGame() {
    System.gc();
    int skillTimer = 0;
    int comboState = 0;
    int comboTimer = 0;
    int prevGameState = 0;
    int backupX = 0;
    try {
      recordStore = RecordStore.openRecordStore(dataBaseName, true);
      int errorCode = recordStore.getNumRecords();
      if (errorCode == 0) {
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
      QuestState.rewardTimer = 0;
      GameLoop.transitioning = true;
      GameWorld.inBattle = false;
      int readed = readRecordValue(true);
      GameLoop.npcCount = readed;
      // Tables are fixed sizes, so a saved count above 70 NPCs or 12 items or entries would
      // overrun them.
      GameLoop.npcs = new ItemSpawn[70];
      if (readed != 0)
        for (int n = 0; n < GameLoop.npcCount; n++) {
          readed = readRecordValue(true);
          int n0 = readed;
          readed = readRecordValue(true);
          int n1 = readed;
          readed = readRecordValue(true);
          int n2 = readed;
          readed = readRecordValue(true);
          GameLoop.npcs[n] = new ItemSpawn(n0, n1, n2, readed);
        }  
      GameWorld.items = new String[12];
      readed = readRecordValue(true);
      GameWorld.itemCount = readed;
      for (int k = 0; k < GameWorld.itemCount; k++) {
        readRecordValue(false);
        GameWorld.items[k] = recordText;
        recordText = "";
      } 
      readed = readRecordValue(true);
      GameLoop.dialogPossible = intToBool(readed);
      readed = readRecordValue(true);
      GameLoop.secondTimeDialog = intToBool(readed);
      readed = readRecordValue(true);
      GameLoop.thirdTimeDialog = intToBool(readed);
      readed = readRecordValue(true);
      GameLoop.fourthTimeDialog = intToBool(readed);
      readed = readRecordValue(true);
      GameLoop.fifthTimeDialog = intToBool(readed);
      readed = readRecordValue(true);
      MenuController.entryCount = (short)readed;
      MenuController.entries = new String[12];
      for (int m = 0; m < MenuController.entryCount; m++) {
        readRecordValue(false);
        MenuController.entries[m] = recordText;
        recordText = "";
      } 
      // An empty text was stored as "0" by writeRecord.
      readRecordValue(false);
      if (recordText.compareTo("0") == 0) {
        QuestState.firstQuestText = "";
      } else {
        QuestState.firstQuestText = recordText;
      } 
      recordText = "";
      readRecordValue(false);
      if (recordText.compareTo("0") == 0) {
        QuestState.secondQuestText = "";
      } else {
        QuestState.secondQuestText = recordText;
      } 
      recordText = "";
      readed = readRecordValue(true);
      QuestState.firstQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.secondQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.thirdQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.fourthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.fifthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.sixthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.seventhQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.eighthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.ninthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.tenthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.eleventhQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.twelfthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.thirteenthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.fourteenthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.fifteenthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.sixteenthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.seventeenthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.questProgress = readed;
      readed = readRecordValue(true);
      QuestState.eighteenthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.nineteenthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.twentiethQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.twentyFirstQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.twentySecondQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.twentyThirdQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.twentyFourthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.twentyFifthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.twentySixthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.twentySeventhQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      QuestState.twentyEighthQuestFlag = intToBool(readed);
      readed = readRecordValue(true);
      GameWorld.firstTimeDemonMon = intToBool(readed);
      readed = readRecordValue(true);
      GameWorld.vitality = readed;
      readed = readRecordValue(true);
      GameWorld.power = readed;
      readed = readRecordValue(true);
      GameWorld.agility = readed;
      readed = readRecordValue(true);
      GameWorld.experience = readed;
      readed = readRecordValue(true);
      GameWorld.gold = readed;
      readed = readRecordValue(true);
      GameWorld.heroClass = readed;
      readed = readRecordValue(true);
      GameLoop.mapIndex = (short)readed;
      GameLoop.loadMap(GameLoop.mapIndex, false);
      // Derived stats are rebuilt from saved attributes, e.g. vitality 5 gives life 50, energy 75;
      // power 4 gives attack 12, defense 8.
      GameWorld.life = GameWorld.vitality * 10;
      GameWorld.maxLife = GameWorld.life;
      GameWorld.energy = GameWorld.life * 3 / 2;
      GameWorld.maxEnergy = GameWorld.energy;
      GameWorld.attack = GameWorld.power * 3;
      GameWorld.defense = GameWorld.power * 2;
      // Hero classes 11, 12 and 13 pick the skill name and sprites; other values keep the current
      // ones.
      if (GameWorld.heroClass == 11) {
        SkillController.skillName = "Fear";
        String[] st = new String[1];
        st[0] = "peasant04L.png";
        String[] st2 = new String[1];
        st2[0] = "peasant04R.png";
        String[] sb = new String[1];
        sb[0] = "peasant04U.png";
        String[] sa = new String[1];
        sa[0] = "peasant04D.png";
        // The down-facing set is passed as both the first and last argument.
        GameWorld.initSprites(sa, st, st2, sb, sa);
      } else if (GameWorld.heroClass == 12) {
        SkillController.skillName = "Sword Master";
        String[] st = new String[1];
        st[0] = "samurai01L.png";
        String[] st2 = new String[1];
        st2[0] = "samurai01R.png";
        String[] sb = new String[1];
        sb[0] = "samurai01U.png";
        String[] sa = new String[1];
        sa[0] = "samurai01D.png";
        GameWorld.initSprites(sa, st, st2, sb, sa);
      } else if (GameWorld.heroClass == 13) {
        SkillController.skillName = "Hide";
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
      GameWorld.moving = false;
      GameWorld.attacking = false;
      GameWorld.preserveXL = 0;
      GameWorld.preserveYL = 0;
      GameWorld.placeHero(GameWorld.startX, GameWorld.startY);
      GameWorld.moving = false;
      dataBaseIndex = 0;
      recordStore.closeRecordStore();
    } catch (Exception rmse) {
      dataBaseIndex = 0;
    } 
    System.gc();
    return true;
  }
  
  public static boolean intToBool(int flag) {
    if (flag == 0)
      return false; 
    return true;
  }
  
  /**
   * Reads the next record by advancing dataBaseIndex, storing each byte as one char; digit mode
   * parses an int, text mode leaves the text in recordText.
   */
  public static int readRecordValue(boolean digit) {
    String stringResult = "";
    int fromStr = 0;
    boolean flagOnlyDigits = false;
    try {
      int i2 = recordStore.getNumRecords();
      // Stops once the index runs past the record count; record ids in RecordStore start at 1.
      if (dataBaseIndex > i2)
        return 0; 
      dataBaseIndex = (byte)(dataBaseIndex + 1);
      char[] ch = null;
      byte[] b = recordStore.getRecord(dataBaseIndex);
      ch = new char[b.length];
      for (int i = 0; i < b.length; i++) {
        ch[i] = (char)b[i];
        stringResult = String.valueOf(stringResult) + ch[i];
      } 
      ch = null;
    } catch (Exception exception) {}
    if (digit) {
      Integer integer = new Integer(0);
      // A non-numeric or empty record makes this constructor throw NumberFormatException, which is
      // not caught here.
      integer = new Integer(stringResult);
      fromStr = ((Integer)integer).intValue();
      integer = null;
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
   * Appends one record: the decimal text of val when str is the literal "", otherwise str itself.
   */
  public static void writeRecord(int val, String str) {
    byte[] byteString = null;
    String tmpString = "";
    int errorCode = 0;
    String tmp = "";
    boolean flag = false;
    Integer integer = null;
    if (str == "") {
      tmp = new Integer(val).toString();
      byteString = new byte[tmp.length()];
    } else {
      // A null string is stored as "0"; loadGame reads "0" back as empty quest text.
      if (str == null)
        str = "0"; 
      byteString = new byte[str.length()];
      tmp = str;
    } 
    for (int k = 0; k < tmp.length(); k++)
      byteString[k] = (byte)tmp.charAt(k); 
    try {
      recordStore.addRecord(byteString, 0, byteString.length);
      errorCode = 0;
      int i = recordStore.getNumRecords();
    } catch (Exception exception) {}
  }
  
  /**
   * Plays the resource once; failures are logged and ignored.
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
   * Reads the help text once, then rewraps it to the current font and canvas size into
   * _lineStrings.
   */
  public static void fillHelpScreenArray() {
    firstHelpPaint = true;
    if (_helpScreenString != null)
      return; 
    try {
      DataInputStream is = new DataInputStream(instance.getClass().getResourceAsStream("/R/res/help"));
      String lineData = "";
      String aLineData = "";
      try {
        String lLineData;
        // readUTF never returns null; the loop ends when EOFException is thrown at the end of the
        // stream.
        while ((lLineData = is.readUTF()) != null)
          lineData = String.valueOf(lineData) + String.valueOf((String.valueOf(lLineData) + "\n")); 
      } catch (EOFException eofe) {} 
      _helpScreenString = lineData;
      is.close();
    } catch (Exception e) {} 
    graphics.setFont(Font.getFont(64, 0, 8));
    int hCharWidth = graphics.getFont().charWidth(_helpScreenString.charAt(0));
    // Width is measured from the first character, so lines of wider characters may still overflow.
    charSymbolsMax = ((Canvas)canvas).getWidth() / hCharWidth - 1;
    lineHeight = graphics.getFont().getHeight() + 3;
    // Keeps 10 pixels at the bottom for the soft key labels.
    linesMax = (((Canvas)canvas).getHeight() - 10) / lineHeight;
    scrollOffset = 0;
    // Holds at most 110 wrapped lines; longer help text would overrun it.
    _lineStrings = new String[110];
    int lineStart = 0;
    int lineStart2 = 0;
    int lineEnd = 0;
    int lastSpacePos = 0;
    int longStringLines = 0;
    // Split the help text into screen lines, breaking at the last space when a line is too long.
    for (int i = 0; i < _helpScreenString.length(); i++) {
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
      if (lineEnd != 0) {
        _lineStrings[longStringLines] = _helpScreenString.substring(lineStart2, lineEnd + 1);
        longStringLines++;
        lineEnd = 0;
      } 
    } 
    linesCount = longStringLines;
  }
  
  /**
   * Keys 6, 56 and 10 page down and 1 or 50 page up, one full screen at a time, staying inside the
   * text; 9 closes help.
   */
  public static void handleHelpInput() {
    if (key == 6 || key == 56 || key == 10) {
      if (scrollOffset + linesMax < linesCount) {
        scrollOffset += linesMax;
        firstHelpPaint = true;
      } 
      key = -1;
    } 
    if (key == 1 || key == 50) {
      if (scrollOffset - linesMax >= 0) {
        scrollOffset -= linesMax;
        firstHelpPaint = true;
      } 
      key = -1;
    } 
    if (key == 9) {
      key = -1;
      showingHelp = false;
      firstHelpPaint = true;
      scrollingHelpScreen = false;
      requestDraw = true;
    } 
  }
  
  /**
   * Draws only when a page change or opening set firstHelpPaint, so unchanged pages are not
   * redrawn each frame.
   */
  public static void drawHelp() {
    if (!firstHelpPaint)
      return; 
    firstHelpPaint = false;
    graphics.setColor(16711422);
    graphics.fillRect(0, 0, ((Canvas)canvas).getWidth(), ((Canvas)canvas).getHeight());
    graphics.setFont(Font.getFont(64, 0, 8));
    graphics.setColor(0);
    for (int i = scrollOffset; i - scrollOffset < linesMax && i < linesCount; i++) {
      if (_lineStrings[i] != null)
        graphics.drawString(_lineStrings[i], 3, (i - scrollOffset) * lineHeight, 20); 
    } 
    graphics.setFont(Font.getFont(64, 0, 0));
    graphics.drawString(exitLabel, 0, ((Canvas)canvas).getHeight(), 36);
    graphics.drawString(pageDownLabel, ((Canvas)canvas).getWidth(), ((Canvas)canvas).getHeight(), 40);
  }
  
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
  
  public static int scrollOffset;
  
  public static boolean scrollingHelpScreen = false;
  
  public static boolean showingHelp = false;
  
  public static MIDlet instance;
}
