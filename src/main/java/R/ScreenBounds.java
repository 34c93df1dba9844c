/*
 * Caches the canvas size once, with origin at zero; call setup only after Game.canvas exists.
 */
package R;

public class ScreenBounds {
  public static short height;
  
  public static short originY;
  
  public static short originX;
  
  public static short width;
  
  public static void setup() {
    originX = 0;
    originY = 0;
    width = (short)Game.canvas.getWidth();
    height = (short)Game.canvas.getHeight();
  }
}
