/*
 * Holds frame images and draws the current one at x,y, stepping to the next frame after every
 * frameDelay draws while animating is set. Frames are either given directly or loaded by name
 * through Game.spriteSheet.
 */
package R;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite
{
	public int x;
	public int y;
	public int frameDelay=2;
	public int frameTick;
	public int frameIndex;
	public int frameCount;
	public boolean animating=true;
	public Image frames[];
	
	public void draw(Graphics graphics)
	{
		graphics.drawImage(frames[frameIndex],x,y,Graphics.TOP | Graphics.LEFT);
		// advance to the next frame every frameDelay draws, wrapping at the end
		if (animating)
		{
			 frameTick+=1;
			 if (frameTick==frameDelay)
			 {
				 // Each frame shows for frameDelay draws: with frameCount 3 and frameDelay 2,
				 // successive draws show frames 0,0,1,1,2,2,0.
				 if (frameIndex!=frameCount-1) frameIndex+=1;
				 else frameIndex=0;
				 frameTick=0;
			 }
		}
	}

	public int getHeight()
	{
		return frames[frameIndex].getHeight();
	}

	public int getWidth()
	{
		return frames[frameIndex].getWidth();
	}
	public void update()
	{
	}
	
	public AnimatedSprite(Image[] framesSet)
	{
		 frames=framesSet;
		 // draw and the size getters index into frames, so at least one frame is needed.
		 frameCount=frames.length;
	}

	public AnimatedSprite(String[] framesSet)
	{
		frameCount=framesSet.length;
		frames=new Image[frameCount];
		for (int i=0;i<frameCount;i++)
		{
			try 
			{
				// Any loading exception is swallowed, so that slot stays null.
				frames[i]=Game.spriteSheet.loadImage(framesSet[i]);
			}
			catch (Exception e)
			{
			}
		}
	}
}
