/*
 * Routes device input into Game.pendingKey and renders frames. paint points Game.graphics at a
 * screen-sized offscreen image, runs Game.frame, then copies that image to the screen. During a
 * level transition with a nonzero Game.tick, it also draws a logo splash with a progress bar,
 * which Tile.setProgress drives by repainting synchronously. keyReleased writes -1, so pendingKey
 * holds only the latest pressed key.
 */
package R;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements CommandListener {
   public boolean dirty;
   /**
    * Both commands have the same label, type and priority, so commandAction can tell them apart
    * only by object identity.
    */
   public static Command selectCommand = new Command("", Command.OK, 1);
   public static Command backCommand = new Command("", Command.OK, 1);
   Image offscreen;
   Graphics offscreenGraphics;
   public boolean needsLoad;
   public boolean active;

   public GameCanvas() {
      this.dirty = true;
      this.needsLoad = true;
      this.setCommandListener(this);
      this.addCommand(selectCommand);
      this.addCommand(backCommand);

      try {
         this.offscreen = Image.createImage(this.getWidth(), this.getHeight());
         this.offscreenGraphics = this.offscreen.getGraphics();
         this.offscreenGraphics.setColor(0);
         this.offscreenGraphics.fillRect(0, 0, ScreenBounds.width, ScreenBounds.height);
      } catch (Exception e) {
      }

      System.gc();
   }

   public void commandAction(Command command, Displayable displayable) {
      if (!Game.inMenu && !Game.inOption && !Game.showingHelp) {
         // Outside menus, options and help, every command yields 8; inside them, the select
         // command yields 9 and any other command yields 10.
         Game.pendingKey = 8;
      } else if (command == selectCommand) {
         Game.pendingKey = 9;
      } else {
         Game.pendingKey = 10;
      }

   }

   protected void paint(Graphics graphics) {
      if (Game.threadStarted && Game.runing) {

         if (GameLoop.transitioning) {
            if (Game.tick != 0) {

               // Splash screen with the loading progress bar
               Game.graphics.drawImage(Game.logo, 0, 0, Graphics.TOP | Graphics.LEFT);
               Game.graphics.setColor(16777215);
               Game.graphics.drawRect(25, 115, 75, 2);
               // The outline is 75 pixels wide and the fill is Game.tick wide; loadTiles keeps
               // tick between 0 and 75 * 84 / 85 = 74 for 85 names.
               Game.graphics.fillRect(25, 115, Game.tick, 2);
               this.needsLoad = true;
            }
         } else {
            this.dirty = true;
         }

         // The splash above is drawn to whatever Game.graphics held before this swap, which is the
         // offscreen graphics after the first painted frame.
         Game.graphics = this.offscreenGraphics;
         Game.frame();
         graphics.drawImage(this.offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
      }

   }

   protected void keyPressed(int keyCode) {
      int gameAction = this.getGameAction(keyCode);
      // Number keys 1, 3, 7 and 9 give 9 to 12, overlapping the command codes; other keys give
      // their game action, or the raw key code when that action is 0.
      if (keyCode == KEY_NUM1) {
         Game.pendingKey = 9;
      } else if (keyCode == KEY_NUM3) {
         Game.pendingKey = 10;
      } else if (keyCode == KEY_NUM7) {
         Game.pendingKey = 11;
      } else if (keyCode == KEY_NUM9) {
         Game.pendingKey = 12;
      } else if (gameAction == 0) {
         Game.pendingKey = keyCode;
      } else {
         Game.pendingKey = gameAction;
      }

   }

   protected void keyReleased(int keyCode) {
      Game.pendingKey = -1;
   }
}
