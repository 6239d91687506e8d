/*
 * Stand-in for Mobile Processing's image2 library, processing.image2.PImage2, which no registry
 * serves: an image whose ARGB pixels the sketch reads and writes.
 */
package processing.image2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import processing.core.PImage;

public class PImage2 extends PImage{
	public int[] pixels;

	public PImage2(int width, int height){
		super(width, height);
		pixels=new int[width*height];
	}
	public PImage2(PImage img){
		this(img.width, img.height);
		img.copyPixels(pixels);
	}
	public int get(int x, int y){
		if(x<0 || y<0 || x>=width || y>=height){ return 0; }
		return pixels[y*width+x];
	}
	public void set(int x, int y, int c){
		if(x>=0 && y>=0 && x<width && y<height){ pixels[y*width+x]=c; }
	}
	protected void draw(Graphics g, int x, int y){
		g.drawImage(Image.createRGBImage(pixels, width, height, true), x, y,
			Graphics.TOP|Graphics.LEFT);
	}
	public void copyPixels(int[] into){
		System.arraycopy(pixels, 0, into, 0, pixels.length);
	}
}
