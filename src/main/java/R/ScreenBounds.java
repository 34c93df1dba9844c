package R;

import javax.microedition.lcdui.Canvas;

public class ScreenBounds {
  public static short surface_height;
  
  public static short surface_y;
  
  public static short surface_x;
  
  public static short surface_width;
  
  /**
   * Must run after the canvas exists; values are narrowed to short.
   */
  public static void setup() {
    surface_x = 0;
    surface_y = 0;
    surface_width = (short)((Canvas)Game.canvas).getWidth();
    surface_height = (short)((Canvas)Game.canvas).getHeight();
  }
}
