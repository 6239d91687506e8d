/*
 * Stand-in for Mobile Processing's core, processing.core.PMIDlet, which no registry serves.
 * Written from what qdots calls, on the MIDP 2.0 API that MicroEmulator implements: a canvas
 * with an off-screen buffer, setup() once, then draw() on a thread of its own.
 */
package processing.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class PMIDlet extends MIDlet implements Runnable{
	public static final int CORNER=2;
	public int width, height, pointerX, pointerY;
	public Canvas canvas;
	Image buffer;
	Graphics g;
	volatile Thread looping;
	int fillColor=0xFFFFFFFF, strokeColor=0xFF000000;
	boolean filled=true, stroked=true;
	PFont font;

	public void setup(){}
	public void draw(){}
	public void pointerPressed(){}
	public void pointerDragged(){}
	public void pointerReleased(){}
	public void destroy(){}
	public void resume(){}

	protected void startApp(){
		if(canvas!=null){ resume(); return; }
		canvas=new Screen();
		synchronized(this){
			resize(canvas.getWidth(), canvas.getHeight());
			setup();
		}
		// Shown after setup(), so that the phone sizes a full-screen canvas before painting it.
		Display.getDisplay(this).setCurrent(canvas);
		loop();
	}
	protected void pauseApp(){ looping=null; }
	protected void destroyApp(boolean unconditional){
		looping=null;
		destroy();
	}
	public void exit(){
		destroyApp(true);
		notifyDestroyed();
	}
	public void loop(){
		if(looping==null){
			looping=new Thread(this);
			looping.start();
		}
	}
	public void run(){
		while(looping==Thread.currentThread()){
			synchronized(this){ draw(); }
			show();
			try{ Thread.sleep(50); }catch(InterruptedException e){ return; }
		}
	}
	void resize(int w, int h){
		Image old=buffer;
		buffer=Image.createImage(w, h);
		g=buffer.getGraphics();
		if(old!=null){ g.drawImage(old, 0, 0, Graphics.TOP|Graphics.LEFT); }
		width=w; height=h;
	}
	void show(){ canvas.repaint(); }
	void pointer(int kind, int x, int y){
		synchronized(this){
			pointerX=x; pointerY=y;
			if(kind==0){ pointerPressed(); }
			else if(kind==1){ pointerDragged(); }
			else{ pointerReleased(); }
		}
		show();
	}
	class Screen extends Canvas{
		protected void paint(Graphics screen){
			synchronized(PMIDlet.this){ screen.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT); }
		}
		protected void sizeChanged(int w, int h){
			synchronized(PMIDlet.this){ resize(w, h); }
		}
		protected void pointerPressed(int x, int y){ pointer(0, x, y); }
		protected void pointerDragged(int x, int y){ pointer(1, x, y); }
		protected void pointerReleased(int x, int y){ pointer(2, x, y); }
	}

	/** 0..255 with no alpha byte is a grey level; any other value is 0xAARRGGBB. */
	int argb(int c){ return (c>=0 && c<256) ? color(c) : c; }
	public int color(int gray){ return color(gray, gray, gray); }
	public int color(int r, int g, int b){ return 0xFF000000|(r<<16)|(g<<8)|b; }
	public void background(int c){
		g.setColor(argb(c));
		g.fillRect(0, 0, width, height);
	}
	public void background(PImage img){ img.draw(g, 0, 0); }
	public void fill(int c){ fillColor=argb(c); filled=true; }
	public void noFill(){ filled=false; }
	public void stroke(int c){ strokeColor=argb(c); stroked=true; }
	public void noStroke(){ stroked=false; }
	/** qdots draws only in CORNER mode, x and y being the top left corner, which rect() takes. */
	public void rectMode(int mode){}
	public void rect(int x, int y, int w, int h){
		if(filled){ g.setColor(fillColor); g.fillRect(x, y, w, h); }
		if(stroked){ g.setColor(strokeColor); g.drawRect(x, y, w, h); }
	}
	public void line(int x1, int y1, int x2, int y2){
		if(stroked){ g.setColor(strokeColor); g.drawLine(x1, y1, x2, y2); }
	}
	public void image(PImage img, int x, int y){ img.draw(g, x, y); }
	public void image(PImage img, int sx, int sy, int sw, int sh, int dx, int dy){
		g.setClip(dx, dy, sw, sh);
		img.draw(g, dx-sx, dy-sy);
		g.setClip(0, 0, width, height);
	}
	public void textFont(PFont f){ font=f; }
	public void text(String s, int x, int y){
		g.setFont(font.font);
		g.setColor(font.color);
		g.drawString(s, x, y, Graphics.BASELINE|Graphics.LEFT);
	}
	public int textWidth(String s){ return font.font.stringWidth(s); }

	public PImage loadImage(String name){
		try{ return new PImage(Image.createImage("/"+name)); }
		catch(IOException e){ throw new RuntimeException(name+": "+e.getMessage()); }
	}
	public PFont loadFont(String name){ return loadFont(name, 0xFF000000); }
	/** The .mvlw glyphs are not read: the text is drawn in the phone's default font. */
	public PFont loadFont(String name, int color){
		InputStream in=getClass().getResourceAsStream("/"+name);
		if(in==null){ throw new RuntimeException(name+" not found"); }
		try{ in.close(); }catch(IOException e){}
		return new PFont(color);
	}

	public int second(){ return Calendar.getInstance().get(Calendar.SECOND); }
	public String str(int i){ return String.valueOf(i); }
	public String str(char c){ return String.valueOf(c); }
	public String[] str(int[] a){
		String[] s=new String[a.length];
		for(int i=0; i<a.length; i++){ s[i]=str(a[i]); }
		return s;
	}
	public int length(int[] a){ return a.length; }
	public void print(String s){ System.out.print(s); }
	public void println(int i){ System.out.println(i); }
	public void println(String s){ System.out.println(s); }

	/** Fixed point numbers, with 8 fractional bits. */
	public int itofp(int i){ return i<<8; }
	public int fptoi(int f){ return f>>8; }
	public int sqrt(int f){ return (int)Math.sqrt(((long)f)<<8); }
	public int round(int f){ return (f+128)&~0xFF; }
}
