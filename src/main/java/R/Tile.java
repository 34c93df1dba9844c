/*
 * Each instance is one 16-pixel map cell. The constructor translates the raw map byte into an
 * index into the shared tiles array, using a table chosen by the static levelId. draw blits that
 * image at the cell's position minus the ScreenBounds origin. loadLevel must run first: it sets
 * levelId and, while levelLoaded is false, reads a comma list of 85 tile names and loads each
 * image through Game.spriteSheet, reporting progress to the canvas. Once levelLoaded is true,
 * later calls only change levelId and keep the images already loaded.
 */
package R;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class Tile {
   /**
    * Shared by all cells and sized to the 85 names in loadLevel; a slot stays null when its image
    * could not be loaded.
    */
   public static Image[] tiles;
   /**
    * Selects the mapping table in the constructor, while draw branches on GameLoop.currentMap
    * instead.
    */
   public static int levelId = 0;
   public static boolean levelLoaded = false;

   /**
    * Zero-based index into tiles after the constructor's final decrement; a type with no rule in a
    * mapped table ends at -1.
    */
   int tileIndex;
   int pixelX;
   int pixelY;
   public boolean visible = true;
   public int column = 0;
   public int row = 0;
   public static boolean cached = false;

   // Maps the raw map byte to an index into the tile images of the current tile set
   public Tile(byte type, int column, int row) {
      // Type 0 still receives an index below, but draw checks this flag and paints only a base
      // tile, or nothing, for such cells.
      if (type == 0) {
         this.visible = false;
      }

      // Each table block writes a one-based value and then decrements it; a levelId with no block
      // keeps 0 and is not decremented.
      this.tileIndex = 0;
      this.column = column;
      this.row = row;
      // Cells are 16 pixels square, so column 3, row 2 sits at map pixel 48, 32.
      this.pixelX = 16 * column;
      this.pixelY = 16 * row;
      // Rules run in order, so the last matching one wins. Type 8 gives 8 + 48 = 56, then 55; type
      // 30 gives 16, then 15; type 72 gives 4, then 3.
      if (levelId == 0) {
         if (type == 11 || type == 3 || type == 0) {
            this.tileIndex = 55;
         }

         if (type == 4) {
            // Type 4 ends at 75, the index that draw on map 0 paints over tiles[56].
            this.tileIndex = 76;
         }

         if (type >= 7 && type <= 10) {
            this.tileIndex = type + 48;
         }

         if (type == 19 || type == 20) {
            this.tileIndex = type - 13;
         }

         if (type >= 29 && type <= 36) {
            this.tileIndex = type - 14;
         }

         if (type == 55) {
            this.tileIndex = 51;
         }

         if (type >= 61 && type <= 64) {
            this.tileIndex = type + 7;
         }

         if (type == 67) {
            this.tileIndex = 46;
         }

         if (type >= 71 && type <= 73) {
            this.tileIndex = type - 68;
         }

         if (type == 65 || type == 66) {
            this.tileIndex = type + 7;
         }

         if (type == 95) {
            this.tileIndex = type - 47;
         }

         // Turns the one-based table values into array indexes; type 0 here ends at 54.
         --this.tileIndex;
      } else if (levelId == 6) {
         if (type >= 31 && type <= 36) {
            this.tileIndex = type - 14;
         }

         if (type >= 59 && type <= 60) {
            this.tileIndex = type - 6;
         }

         if (type >= 61 && type <= 64) {
            this.tileIndex = type + 7;
         }

         if (type == 6) {
            // Type 6 gives 77, then 76, the index that draw on map 6 paints over tiles[56]; type
            // 100 gives 100 - 39 = 61, then 60.
            this.tileIndex = type + 71;
         }

         if (type == 67) {
            this.tileIndex = type - 21;
         }

         if (type >= 7 && type <= 10) {
            this.tileIndex = type + 48;
         }

         if (type == 98) {
            this.tileIndex = type - 39;
         }

         if (type == 100 || type == 101) {
            this.tileIndex = type - 39;
         }

         if (type == 103 || type == 104) {
            this.tileIndex = type - 39;
         }

         if (type == 106) {
            this.tileIndex = type - 39;
         }

         if (type == 0) {
            // Type 0 is matched only by this last rule, giving 55 after the decrement.
            this.tileIndex = 56;
         }

         --this.tileIndex;
      } else if (levelId == 7) {
         // Types 11 and 3 map only while GameLoop.currentMap is 7; on other maps they keep 0 and
         // end at -1.
         if ((type == 11 || type == 3) && GameLoop.currentMap == 7) {
            this.tileIndex = 55;
         }

         if (type == 5) {
            // Type 5 ends at 74, the index that draw on map 7 paints over tiles[56].
            this.tileIndex = 75;
         }

         if (type >= 7 && type <= 10) {
            this.tileIndex = type + 48;
         }

         if (type >= 30 && type <= 36) {
            this.tileIndex = type - 14;
         }

         if (type >= 59 && type <= 60) {
            this.tileIndex = type - 6;
         }

         if (type >= 61 && type <= 64) {
            this.tileIndex = type + 7;
         }

         if (type == 83) {
            this.tileIndex = type - 3;
         }

         if (type == 86) {
            this.tileIndex = type - 5;
         }

         if (type == 88) {
            this.tileIndex = type - 6;
         }

         if (type == 98) {
            this.tileIndex = type - 39;
         }

         if (type == 100 || type == 101) {
            this.tileIndex = type - 39;
         }

         if (type == 103 || type == 104) {
            this.tileIndex = type - 39;
         }

         if (type == 106) {
            this.tileIndex = type - 39;
         }

         if (type == 0) {
            this.tileIndex = 55;
         }

         --this.tileIndex;
      } else if (levelId == 5) {
         // This is the smallest table: only this blank group and types 7 to 10 and 61 to 64 map,
         // and every other type ends at -1.
         if (type == 11 || type == 3 || type == 12 || type == 13 || type == 0) {
            this.tileIndex = 55;
         }

         if (type >= 7 && type <= 10) {
            this.tileIndex = type + 48;
         }

         if (type >= 61 && type <= 64) {
            this.tileIndex = type + 7;
         }

         --this.tileIndex;
      } else if (levelId == 2) {
         if (type == 11 || type == 3 || type == 12 || type == 13) {
            this.tileIndex = 55;
         }

         if (type == 92) {
            // Types 92 and 89 end at 73 and 82, the two indexes that draw on map 2 paints over
            // tiles[56].
            this.tileIndex = type - 18;
         }

         if (type >= 7 && type <= 10) {
            this.tileIndex = type + 48;
         }

         if (type >= 29 && type <= 33) {
            this.tileIndex = type - 14;
         }

         if (type >= 35 && type <= 36) {
            this.tileIndex = type - 14;
         }

         if (type >= 61 && type <= 64) {
            this.tileIndex = type + 7;
         }

         if (type == 89) {
            this.tileIndex = type - 6;
         }

         if (type == 59) {
            this.tileIndex = type - 6;
         }

         if (type == 34) {
            // Type 34 lies between the 29 to 33 and 35 to 36 ranges and uses the same offset, so
            // it lands at 20, then 19.
            this.tileIndex = type - 14;
         }

         if (type == 0) {
            this.tileIndex = 55;
         }

         --this.tileIndex;
      } else if (levelId == 8) {
         // Tile sets 8 and 11 use identical tables.
         if (type == 11 || type == 3 || type == 12 || type == 13 || type == 0) {
            this.tileIndex = 55;
         }

         if (type >= 7 && type <= 10) {
            this.tileIndex = type + 48;
         }

         if (type == 19 || type == 20) {
            this.tileIndex = type - 13;
         }

         if (type == 55 || type == 56) {
            this.tileIndex = type - 4;
         }

         if (type >= 61 && type <= 64) {
            this.tileIndex = type + 7;
         }

         if (type == 66) {
            this.tileIndex = type + 7;
         }

         if (type >= 69 && type <= 73) {
            // This range extends tile set 0's 71 to 73 rule downward, so types 69 and 70 end at 0
            // and 1.
            this.tileIndex = type - 68;
         }

         if (type == 95) {
            this.tileIndex = type - 47;
         }

         if (type == 65) {
            // Type 65 gets 72 directly, which equals the 65 + 7 used in other tables.
            this.tileIndex = 72;
         }

         if (type == 94) {
            this.tileIndex = 47;
         }

         --this.tileIndex;
      } else if (levelId == 9) {
         if (type == 11 || type == 3 || type == 14 || type == 13 || type == 12 || type == 0) {
            this.tileIndex = 55;
         }

         if (type >= 7 && type <= 10) {
            this.tileIndex = type + 48;
         }

         if (type == 55) {
            // The reassignment changes only the local parameter, and 51 matches no later rule, so
            // type 55 ends at 50.
            type = 51;
            this.tileIndex = 51;
         }

         if (type >= 61 && type <= 64) {
            this.tileIndex = type + 7;
         }

         if (type == 65) {
            this.tileIndex = type + 7;
         }

         if (type == 66) {
            this.tileIndex = type + 7;
         }

         if (type == 93) {
            // Types 93 and 17 end at 78 and 77, the indexes that draw on map 9 paints over
            // tiles[56].
            this.tileIndex = type - 14;
         }

         if (type == 17) {
            this.tileIndex = type + 61;
         }

         --this.tileIndex;
      } else if (levelId == 3) {
         // This group maps to 49 only while currentMap is 3, but type 0 is also caught
         // unconditionally below, so on other maps only types 3, 11, 12 and 13 end at -1.
         if ((type == 13 || type == 11 || type == 3 || type == 0 || type == 12 || type == 13) && GameLoop.currentMap == 3) {
            this.tileIndex = 49;
         }

         if (type == 21) {
            this.tileIndex = type - 13;
         }

         if (type >= 23 && type <= 28) {
            this.tileIndex = type - 14;
         }

         if (type >= 37 && type <= 40) {
            this.tileIndex = type - 11;
         }

         if (type >= 43 && type <= 49) {
            this.tileIndex = type - 13;
         }

         if (type >= 51 && type <= 53) {
            this.tileIndex = type - 13;
         }

         if (type >= 77 && type <= 80) {
            this.tileIndex = type - 35;
         }

         if (type == 91) {
            // Types 91 and 16 end at 84 and 73, which draw on map 3 paints over tiles[48].
            this.tileIndex = 85;
         }

         if (type == 16) {
            this.tileIndex = type + 58;
         }

         if (type == 96) {
            this.tileIndex = type - 47;
         }

         if (type == 41) {
            // Type 41 falls outside 37 to 40 here, so it gets 50 and ends at 49; in tile set 1 it
            // falls in 37 to 41 and ends at 29.
            this.tileIndex = 50;
         }

         if (type == 0) {
            this.tileIndex = 49;
         }

         --this.tileIndex;
      } else if (levelId == 10) {
         if (type == 13 || type == 11 || type == 3 || type == 0 || type == 14) {
            this.tileIndex = 55;
         }

         if (type >= 7 && type <= 10) {
            this.tileIndex = type + 48;
         }

         if (type >= 61 && type <= 64) {
            this.tileIndex = type + 7;
         }

         if (type == 90) {
            // Type 90 ends at 83, the index that draw on map 10 paints over tiles[56].
            this.tileIndex = 84;
         }

         --this.tileIndex;
      } else if (levelId == 11) {
         if (type == 11 || type == 3 || type == 12 || type == 13 || type == 0) {
            this.tileIndex = 55;
         }

         if (type >= 7 && type <= 10) {
            this.tileIndex = type + 48;
         }

         if (type == 19 || type == 20) {
            this.tileIndex = type - 13;
         }

         if (type == 55 || type == 56) {
            this.tileIndex = type - 4;
         }

         if (type >= 61 && type <= 64) {
            this.tileIndex = type + 7;
         }

         if (type == 66) {
            this.tileIndex = type + 7;
         }

         if (type >= 69 && type <= 73) {
            this.tileIndex = type - 68;
         }

         if (type == 95) {
            this.tileIndex = type - 47;
         }

         if (type == 65) {
            this.tileIndex = 72;
         }

         if (type == 94) {
            this.tileIndex = 47;
         }

         --this.tileIndex;
      } else if (levelId == 1) {
         if (type == 13 || type == 11 || type == 3 || type == 12 || type == 14) {
            // Base types map to 49 and then to 48, the same tiles[48] that draw uses beneath index
            // 83 and for invisible cells on map 1.
            this.tileIndex = 49;
         }

         if (type >= 7 && type <= 10) {
            this.tileIndex = type + 48;
         }

         if (type == 21) {
            this.tileIndex = type - 13;
         }

         if (type >= 23 && type <= 28) {
            this.tileIndex = type - 14;
         }

         if (type >= 37 && type <= 41) {
            this.tileIndex = type - 11;
         }

         if (type >= 43 && type <= 54) {
            this.tileIndex = type - 13;
         }

         if (type >= 61 && type <= 64) {
            this.tileIndex = type + 7;
         }

         if (type >= 74 && type <= 76) {
            this.tileIndex = type - 51;
         }

         if (type >= 78 && type <= 80) {
            this.tileIndex = type - 35;
         }

         if (type == 90) {
            this.tileIndex = 84;
         }

         if (type == 96) {
            this.tileIndex = 49;
         }

         if (type == 97) {
            this.tileIndex = 50;
         }

         if (type == 0) {
            this.tileIndex = 49;
         }

         --this.tileIndex;
         // Prints the raw type of any cell this table leaves unmapped.
         if (this.tileIndex == -1) {
            System.out.println(type);
         }
      } else if (levelId == 20) {
         // Only the blank group, types 7 to 10 and type 96 map; type 96 ends at 48.
         if (type == 13 || type == 11 || type == 3 || type == 0 || type == 12 || type == 14) {
            this.tileIndex = 55;
         }

         if (type >= 7 && type <= 10) {
            this.tileIndex = type + 48;
         }

         if (type == 96) {
            this.tileIndex = 49;
         }

         --this.tileIndex;
      }

   }

   /**
    * Screen position is the cell's map pixel position minus the ScreenBounds origin; anchor 20
    * equals Graphics.TOP | Graphics.LEFT.
    */
   public void draw() {
      // A cell whose image slot is null draws nothing, whether visible or not.
      if (tiles[tileIndex] == null) {
         return;
      }

      if (this.visible) {
         // On several maps, visible cells with specific indexes get a base tile drawn first, so
         // the cell's own image lands on top. Maps 0, 6, 7, 2, 9 and 10 use tiles[56] beneath
         // indexes 75, 76, 74, 73 and 82, 77 and 78, and 83. Map 3 uses tiles[48] beneath 73 and
         // 84, and map 1 uses tiles[48] beneath 83.
         if (GameLoop.currentMap == 0) {
            if (this.tileIndex == 75) {
               Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
            }

            Game.graphics.drawImage(tiles[this.tileIndex], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
         } else if (GameLoop.currentMap == 6) {
            if (this.tileIndex == 76) {
               Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
            }

            Game.graphics.drawImage(tiles[this.tileIndex], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
         } else if (GameLoop.currentMap == 3) {
            if (this.tileIndex == 73 || this.tileIndex == 84) {
               Game.graphics.drawImage(tiles[48], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
            }

            Game.graphics.drawImage(tiles[this.tileIndex], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
         } else if (GameLoop.currentMap == 2) {
            if (this.tileIndex == 73 || this.tileIndex == 82) {
               Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
            }

            Game.graphics.drawImage(tiles[this.tileIndex], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
         } else if (GameLoop.currentMap == 7) {
            if (this.tileIndex == 74) {
               Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
            }

            Game.graphics.drawImage(tiles[this.tileIndex], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
         } else if (GameLoop.currentMap == 9) {
            if (this.tileIndex == 77 || this.tileIndex == 78) {
               Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
            }

            Game.graphics.drawImage(tiles[this.tileIndex], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
         } else if (GameLoop.currentMap == 10) {
            if (this.tileIndex == 83) {
               Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
            }

            Game.graphics.drawImage(tiles[this.tileIndex], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
         } else if (GameLoop.currentMap == 1) {
            if (this.tileIndex == 83) {
               Game.graphics.drawImage(tiles[48], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
            }

            Game.graphics.drawImage(tiles[this.tileIndex], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
         } else {
            // Maps not listed above draw only the cell's own image.
            Game.graphics.drawImage(tiles[this.tileIndex], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
         }
      } else if (this.column == 6 && this.row == 6 && GameLoop.currentMap == 0) {
         Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
      } else if (this.column == 1 && this.row == 3 && GameLoop.currentMap == 6) {
         Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
      } else if (GameLoop.currentMap == 3) {
         Game.graphics.drawImage(tiles[48], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
      } else if (GameLoop.currentMap == 2) {
         Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
      } else if (GameLoop.currentMap == 7) {
         Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
      } else if (GameLoop.currentMap == 9) {
         Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
      } else if (GameLoop.currentMap == 10) {
         Game.graphics.drawImage(tiles[56], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
      } else if (GameLoop.currentMap == 1) {
         Game.graphics.drawImage(tiles[48], this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, 20);
      }

   }

   public static void loadLevel(int level) {
      // levelId is set before the guard, so a later call switches the constructor's table while
      // tiles keeps the images loaded the first time.
      levelId = level;
      if (levelLoaded) {
         return;
      }

      System.gc();
      levelId = level;
      String[] names = null;
      int start = 0;

      try {
         DataInputStream in = new DataInputStream(Game.instance.getClass().getResourceAsStream("/R/res/levels"));
         if (in != null) {
            // Holds 85 names; a list with fewer commas leaves the remaining entries null.
            names = new String[85];
         }

         String text = readLevelText(in, 0);

         // Comma-separated list of tile image names
         for(int index = 0; index < names.length; ++index) {
            // Each search starts one past the previous comma, so every name after the first begins
            // with a comma that is stripped below. For "a,b,c," this yields a, b and c; text after
            // the last comma is not taken.
            int end = text.indexOf(',', start + 1);
            if (end == -1 || start == -1) {
               break;
            }

            names[index] = text.substring(start, end);
            if (names[index].charAt(0) == ',') {
               names[index] = names[index].substring(1);
            }

            start = end;
         }

         in.close();
      } catch (Exception e) {
      }

      // tiles always gets 85 slots, one per entry of names, including null names.
      tiles = new Image[names.length];
      loadTiles(names);
      levelLoaded = true;
      System.gc();
   }

   public static void loadTiles(String[] names) {
      setProgress(0);

      try {
         for(int index = 0; index < names.length; ++index) {
            // A null name becomes "null.png" through string concatenation; unless the sheet has
            // such an entry, that slot stays null and draw skips the cell.
            tiles[index] = Game.spriteSheet.loadImage(names[index] + ".png");
            // Progress climbs from 0 to 75 * 84 / 85 = 74 for 85 names, matching the 75-pixel bar
            // that GameCanvas draws from Game.tick.
            setProgress(75 * index / names.length);
         }
      } catch (Exception e) {
      }

      // Resetting to 0 stops the splash, since the canvas draws the bar only while tick is
      // nonzero.
      setProgress(0);
   }

   public static String readLevelText(DataInputStream in, int unused) throws Exception {
      // Reads at most 1099 bytes, so names beyond that point in a longer list are never parsed.
      byte[] data = new byte[1099];
      // Trailing zero bytes end up in the string.
      SpriteSheet.readAll(in, data);
      return new String(data);
   }

   public static void setProgress(int progress) {
      Game.tick = progress;
      // Calling serviceRepaints after repaint makes the canvas paint the bar before this returns,
      // so progress shows while the load blocks.
      Game.canvas.repaint();
      Game.canvas.serviceRepaints();
   }
}
