/*
 * Base for characters that move on a grid of 16-pixel cells. setCell places a sprite on a cell.
 * startMove picks a direction, a frame set and a target pixel, and moves the logical cell at once.
 * updateMove, called each frame, steps the pixel position by speed until it reaches the target,
 * then copies the cell into col and row, returns to the idle frames and regains stamina; paint
 * draws the current frames relative to the view origin.
 */
package R;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public boolean moving = false;
    public boolean visible = true;
    /**
     * Stamina starts full at 135.
     */
    public int col = 0, row = 0, target, stamina = 135, maxStamina = 135;
    public int pixelX, pixelY;
    public int regenRate = 9;
    public int cellX, cellY;
    protected int offsetX, offsetY;
    public int speed, moveDir;
    public int lastCol = 0, lastRow = 0, tileCol = 0, tileRow = 0;
    public static final int DIR_NONE = 0, DIR_LEFT = 1, DIR_RIGHT = 2, DIR_UP = 3, DIR_DOWN = 4;
    public AnimatedSprite idleFrames, currentFrames, leftFrames, rightFrames, upFrames, downFrames;
    public AnimatedSprite[] frameSets;

    public Sprite() {}

    /**
     * currentFrames starts on the idle set, so a new sprite is drawn idle.
     */
    public Sprite(String[] idle, String[] left, String[] right, String[] up, String[] down) {
        idleFrames = new AnimatedSprite(idle);
        leftFrames = new AnimatedSprite(left);
        rightFrames = new AnimatedSprite(right);
        upFrames = new AnimatedSprite(up);
        downFrames = new AnimatedSprite(down);
        currentFrames = idleFrames;
    }
    public void setCell(int col, int row) {
        cellX = col;
        cellY = row;
        // Pixel position is the cell times 16 plus the subclass offset; cell 3 with offset 0 gives
        // 48.
        pixelX = col * 16 + offsetX;
        pixelY = row * 16 + offsetY;
        this.col = col;
        this.row = row;
        // All cell copies agree after placement, so no move is pending.
        lastCol = col;
        lastRow = row;
        tileCol = col;
        tileRow = row;
    }

    public void paint(Graphics g, int sx, int sy) {
        if (currentFrames != null && visible) {
            currentFrames.x = pixelX - sx;
            currentFrames.y = pixelY - sy;
            currentFrames.draw(g);
        }
    }

    public void updateMove() {
        if (moveDir != DIR_NONE) {
            boolean reached = false;
            if (moveDir == DIR_LEFT) {
                // Each step moves speed pixels. If speed does not divide 16, the position passes
                // the target before the stop is seen: with speed 5, going from 0 toward 16 it ends
                // at 20.
                if (pixelX > target) pixelX -= speed; else reached = true;
            } else if (moveDir == DIR_RIGHT) {
                if (pixelX < target) pixelX += speed; else reached = true;
            } else if (moveDir == DIR_UP) {
                if (pixelY > target) pixelY -= speed; else reached = true;
            } else if (moveDir == DIR_DOWN) {
                if (pixelY < target) pixelY += speed; else reached = true;
            }
            if (reached) {
                moving = false;
                target = 0;
                moveDir = 0;
                // col and row change only on arrival, while cellX and cellY already hold the
                // destination set by startMove.
                this.col = cellX;
                this.row = cellY;
                currentFrames = idleFrames;
                regenerate();
            }
        }
    }

    public void startMove(int direction) {
        // A new direction is ignored until the current step finishes.
        if (moveDir != DIR_NONE) return;
        moveDir = direction;
        if (direction != DIR_NONE) {
            if (direction == DIR_LEFT) {
                currentFrames = leftFrames;
                target = pixelX - 16;
                cellX--;
            } else if (direction == DIR_RIGHT) {
                currentFrames = rightFrames;
                target = pixelX + 16;
                cellX++;
            } else if (direction == DIR_UP) {
                currentFrames = upFrames;
                target = pixelY - 16;
                cellY--;
            } else if (direction == DIR_DOWN) {
                currentFrames = downFrames;
                target = pixelY + 16;
                cellY++;
            }
        }
    }
    public void regenerate() {
        // No stamina is regained on map 5. Otherwise each finished step adds regenRate * 2, capped
        // at maxStamina: from 120 with rate 9 the sum is 138, cut to 135.
        if (GameLoop.currentMap == 5) return;
        if (stamina < maxStamina) {
            stamina += regenRate * 2;
            if (stamina > maxStamina) stamina = maxStamina;
        }
    }
}
