/*
 * Stand-in for Mobile Processing's core, processing.core.PImage, which no registry serves:
 * an image of the phone (MIDP), as loadImage gives it.
 */
package processing.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PImage{
	public int width, height;
	Image image;

	protected PImage(int width, int height){
		this.width=width; this.height=height;
	}
	public PImage(Image image){
		this(image.getWidth(), image.getHeight());
		this.image=image;
	}
	protected void draw(Graphics g, int x, int y){
		g.drawImage(image, x, y, Graphics.TOP|Graphics.LEFT);
	}
	/** Copies the pixels, row by row, as ARGB. */
	public void copyPixels(int[] into){
		image.getRGB(into, 0, width, 0, 0, width, height);
	}
}
