/*
 * Stand-in for Mobile Processing's core, processing.core.PFont, which no registry serves:
 * the phone's default font, drawn in one colour.
 */
package processing.core;

import javax.microedition.lcdui.Font;

public class PFont{
	Font font=Font.getDefaultFont();
	int color;

	PFont(int color){ this.color=color; }
}
