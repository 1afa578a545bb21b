/*
 * Cuts frames out of a sprite sheet, with an optional mirrored sheet, and draws one frame at a
 * time. The constructor works out each frame's top-left position in the sheet. Then draw clips the
 * canvas to the frame's size at the target point and paints the whole sheet shifted so only that
 * frame shows. When frameWidths is given, frames can differ in width and its length replaces
 * frameCount.
 */
package lormerel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	
	private Image normalImage;
	private Image flippedImage;
	
	public int frameCount;
	public int frameWidth;
	public int frameHeight;
	/**
	 * When set, draw copies the current frame's entry into frameWidth, so frameWidth then holds
	 * the last drawn frame's width.
	 */
	public byte[] frameWidths;
	
	private String name;
	
	private int[] offsetX;
	private int[] offsetY;

	public AnimatedSprite(String mClipName, int mClipFrameCount, int initialOffsetX, int initialOffsetY, int maxColumnCount, int mClipFrameWidth, int mClipFrameHeight, boolean flipped, byte[] mClipSplitSequence, byte[] mClipFrameWidths) {
		
		int column = 0;
		int row = 0;
		int currentOffsetX = 0;
			
		name = mClipName;

		frameWidth = mClipFrameWidth;
		frameHeight = mClipFrameHeight;
		frameWidths = mClipFrameWidths;
		frameCount = mClipFrameCount;
		
		
		try {
			// Load failures are swallowed and leave the image null.
			normalImage = Image.createImage("/lormerel/png/" + mClipName + ".png");
			if (flipped) {
				flippedImage = Image.createImage("/lormerel/png/" + mClipName + "_flip.png");
			} else {
				flippedImage = null;
			}
		} catch (Exception ex) {
		}
		
		if (frameWidths != null) {
			frameCount = frameWidths.length;
		}
		
		offsetX = new int[frameCount];
		offsetY = new int[frameCount];
		
		// Frames run row by row, maxColumnCount to a row. With 3 columns, width 10, height 12 and
		// zero initial offsets, frame 2 sits at (20, 0) and frame 3 wraps to (0, 12).
		for (int idx = 0; idx < frameCount; idx++) {			
			offsetY[idx] = (short)((row * frameHeight) + initialOffsetY);
			offsetX[idx] = (short)(currentOffsetX + initialOffsetX);
				
			if (frameWidths != null) {
				frameWidth = frameWidths[idx];
			}
				
			currentOffsetX += frameWidth;
				
			column++;
			if (column > maxColumnCount - 1) {
				currentOffsetX = 0;
				column = 0;
				row++;
			}
		}
	}
	
	public void draw(Graphics g, int frameIndex, int xPos, int yPos, int mirror, boolean centered) {
		
		int clipAnchor = Graphics.TOP | Graphics.LEFT;

		if (frameWidths != null) {
			frameWidth = frameWidths[frameIndex];
		}
			
		if (centered) {
			// Moving back by half the size puts the frame's centre on the given point, so a width
			// of 20 moves x left by 10.
			xPos -= frameWidth >> 1;
			yPos -= frameHeight >> 1;
		}
		
		try {
			g.setClip(xPos, yPos, frameWidth, frameHeight);
			
			if (mirror == -1) {
				// Subtracting the frame's sheet offset lands that frame exactly inside the clip
				// set above.
				g.drawImage(flippedImage, xPos - (int)offsetX[frameIndex], yPos - (int)offsetY[frameIndex], clipAnchor);
			} else {
				g.drawImage(normalImage, xPos - (int)offsetX[frameIndex], yPos - (int)offsetY[frameIndex], clipAnchor);					
			}
				
			// Restores a fixed 176 by 208 clip for later drawing.
			g.setClip(0, 0, 176, 208);
		} catch (Exception ex) {
			System.out.println("error pintando frame " + frameIndex + " de mClip " + name);
		}
	}
}
