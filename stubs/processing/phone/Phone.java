/*
 * Stand-in for Mobile Processing's phone library, processing.phone.Phone, which no registry
 * serves.
 */
package processing.phone;

import processing.core.PMIDlet;

public class Phone{
	PMIDlet sketch;

	public Phone(PMIDlet sketch){ this.sketch=sketch; }
	/** The sketch's canvas takes the whole screen. */
	public void fullscreen(){ sketch.canvas.setFullScreenMode(true); }
}
