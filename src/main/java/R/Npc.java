/*
 * A map sprite set on a 16-pixel tile grid that can open dialogs or start encounters when the
 * player comes within reach. The constructor fixes its pixel position and loads its image, and
 * paint draws it relative to the ScreenBounds origin. checkInteraction compares its tile with
 * GameWorld.tileX/tileY. Depending on GameWorld.playerClass and GameLoop.currentMap, it opens a
 * dialog through GameWorld.openDialog and may queue a pending encounter in GameWorld.
 */
package R;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Npc {
    int column = 0;
    int row = 0;
    public String[] dialogLines;
    /**
     * active stays true while the player is out of reach; checkInteraction clears it after opening
     * a dialog, so the dialog does not open again until the player leaves and comes back.
     */
    public boolean active = true;
    public int type = 0;
    public Image image;
    public int pixelX = 0;
    public int pixelY = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean visible = true;
    public int step = 1;

    public Npc(String imagePath, int npcType, int tileX, int tileY) {
        this.type = npcType;
        // Holds a reference to whatever array GameLoop.battleMessages points to now; a later
        // reassignment of that field is not seen here.
        this.dialogLines = GameLoop.battleMessages;
        this.column = tileX;
        this.row = tileY;
        // offsetX and offsetY are still 0 at this point, so tile (3, 2) maps to pixel (48, 32).
        this.pixelX = this.column * 16 + offsetX;
        this.pixelY = this.row * 16 + offsetY;
        try {
            this.image = Game.spriteSheet.loadImage(imagePath);
        } catch (Exception e) {
            // Image load failed; image will remain null and paint() will no-op.
        }
    }

    public void paint() {
        try {
            if (this.visible) {
                // The screen position is the world pixel minus the view origin; any exception from
                // drawing is swallowed, including the one a null image causes.
                Game.graphics.drawImage(this.image, this.pixelX - ScreenBounds.originX, this.pixelY - ScreenBounds.originY, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
        }
    }

    public void update() {
    }

    public boolean checkInteraction() {
        int distance;

        // Two separate if-chains run on each call, so one call can trigger one branch from each
        // chain. Reach is checked per axis: the player must be within the given number of tiles
        // both horizontally and vertically.
        if (GameWorld.playerClass == 11 && GameLoop.currentMap == 6) {
            // no-op for this map/class combination
        } else if (GameWorld.playerClass == 11 && GameLoop.currentMap == 5) {
            // With exactly one enemy left on the map, the reach widens from 1 tile to 4.
            if (GameLoop.enemies != null && GameLoop.enemies.length == 1) {
                distance = 4;
            } else {
                distance = 1;
            }
            if (Math.abs(column - GameWorld.tileX) > distance || Math.abs(row - GameWorld.tileY) > distance) {
                active = true;
            } else {
                if (active) {
                    GameWorld.openDialog(this, null);
                }
                active = false;
            }
        } else if ((GameWorld.playerClass == 13 || GameWorld.playerClass == 12) && GameLoop.currentMap == 0) {
            // The encounter branches have no active guard, so they run again on every call while
            // the player stays adjacent. Each one records the NPC's type and tile in GameWorld and
            // sets GameWorld.attacking.
            if (Math.abs(column - GameWorld.tileX) <= 1 && Math.abs(row - GameWorld.tileY) <= 1) {
                if (GameWorld.playerClass == 13) {
                    GameLoop.dialogs.showDialog("/R/res/dialog2", 23);
                } else if (GameWorld.playerClass == 12) {
                    GameLoop.dialogs.showDialog("/R/res/dialog5", 15);
                }
                GameWorld.openDialog(this, GameLoop.battleMessages);
                GameWorld.hasPending = type;
                GameWorld.pendingX = column;
                GameWorld.pendingY = row;
                GameWorld.attacking = true;
            }
        } else if (GameWorld.playerClass == 13 && GameLoop.currentMap == 8) {
            if (Math.abs(column - GameWorld.tileX) <= 1 && Math.abs(row - GameWorld.tileY) <= 1) {
                GameWorld.openDialog(this, null);
                GameWorld.hasPending = type;
                GameWorld.pendingX = column;
                GameWorld.pendingY = row;
                GameWorld.attacking = true;
            }
        }

        if (GameLoop.currentMap == 9) {
            if (Math.abs(column - GameWorld.tileX) > 1 || Math.abs(row - GameWorld.tileY) > 1) {
                active = true;
            } else {
                if (active) {
                    GameWorld.openDialog(this, null);
                }
                active = false;
            }
        } else if (GameWorld.playerClass == 13 && GameLoop.currentMap == 10) {
            if (Math.abs(column - GameWorld.tileX) <= 1 && Math.abs(row - GameWorld.tileY) <= 1) {
                GameLoop.dialogs.showDialog("/R/res/dialog2", 33);
                GameWorld.openDialog(this, GameLoop.battleMessages);
                GameWorld.hasPending = type;
                GameWorld.pendingX = column;
                GameWorld.pendingY = row;
                GameWorld.attacking = true;
            }
        } else if (GameWorld.playerClass == 12 && GameLoop.currentMap == 1) {
            // The NPC standing on tile (7, 13) is left out of this encounter.
            if ((column != 7 || row != 13) && Math.abs(column - GameWorld.tileX) <= 1 && Math.abs(row - GameWorld.tileY) <= 1) {
                GameLoop.dialogs.showDialog("/R/res/dialog2", 31);
                GameWorld.openDialog(this, GameLoop.battleMessages);
                GameWorld.hasPending = type;
                GameWorld.pendingX = column;
                GameWorld.pendingY = row;
                GameWorld.attacking = true;
            }
        } else if (GameWorld.playerClass == 13 && GameLoop.currentMap == 3 && type == 12 && Math.abs(column - GameWorld.tileX) <= 1 && Math.abs(row - GameWorld.tileY) <= 1) {
            GameLoop.dialogs.showDialog("/R/res/dialog5", 17);
            GameWorld.openDialog(this, GameLoop.battleMessages);
            GameWorld.hasPending = type;
            GameWorld.pendingX = column;
            GameWorld.pendingY = row;
            GameWorld.attacking = true;
        }

        // Always false; every result is delivered through side effects on GameWorld.
        return false;
    }
}
